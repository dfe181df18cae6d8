/*
 * A text column that shows each file's last-modified time, formatted with a date pattern read from
 * the resource bundle, and asks for a 150-pixel preferred width.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.table.TableColumn;

public class FileLastModifiedDateColumn extends FileCollectionColumnModel
{
  private static final String SIMPLE_DATE_FORMAT
      = "com.solneno.cadpdm.gui.FileLastModifiedDateColumn.simpleDateFormat";
  private static final String LABEL_TITLE 
      = "com.solneno.cadpdm.gui.FileLastModifiedDateColumn.lblTitle";
  
  public FileLastModifiedDateColumn()
  {
    super(ServiceManagerHolder.get().getResourceBundle().
          getString(LABEL_TITLE),String.class);
  }

  protected Object getValueByFile(File file)
  {
    Object result = null;
    if(file != null)
    {
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      // A new formatter is built on every call, so no formatter is shared between calls.
      // File.lastModified returns 0 for a missing file, which formats as the epoch start rather
      // than giving null.
      SimpleDateFormat dateFormat
          = new SimpleDateFormat(rb.getString(SIMPLE_DATE_FORMAT));
      
      // The last-modified time is shown.
      result = dateFormat.format(file.lastModified());
    }
    return result;
  }
  
  public TableColumn newTableColumn(int modelIndex)
  {
    TableColumn result = super.newTableColumn(modelIndex);
    if(result != null)
    {
      result.setPreferredWidth(150);
    }
    return result;
  }
}
