/*
 * An icon column for each file's type, with an empty header title, a header tool tip from the
 * resource bundle, and a fixed width of 20 pixels.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

import java.io.File;

import javax.swing.Icon;
import javax.swing.table.TableColumn;

public class FileModelTypeColumn extends FileCollectionColumnModel
{
  private static final String TOOLTIP_HEADER 
      = "com.solneno.cadpdm.gui.FileModelTypeColumn.toolTip";

  
  /** Creates a new instance of FileModelTypeColumn */
  public FileModelTypeColumn()
  {
    super("",Icon.class);
    // With an empty title the base getHeaderToolTipText would fall back to an empty string, which
    // newTableColumn skips, so an explicit tool tip is set.
    setHeaderToolTipText(ServiceManagerHolder.get().getResourceBundle().
        getString(TOOLTIP_HEADER));
    // Keeps this column out of the search in FileCollectionModel.getPreferredSortColumnIndex.
    setPreferredSortColumn(false);

  }

  protected Object getValueByFile(File file)
  {
    Object result = null;
    if(file != null)
    {
      result = IconHelper.getIcon(file);
    }
    return result;
  }  

  public TableColumn newTableColumn(int modelIndex)
  {
    TableColumn result = super.newTableColumn(modelIndex);
    if(result != null)
    {
      result.setPreferredWidth(20);
      // A maximum width equal to the preferred width keeps the icon column from growing past 20
      // pixels.
      result.setMaxWidth(20);
    }
    
    return result;
  }
 
}
