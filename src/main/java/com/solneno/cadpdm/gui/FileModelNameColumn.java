/*
 * A text column that shows the CAD name of each file, found by wrapping the file in a CADFile and
 * asking the CAD operation handler for its identifier.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.io.File;

import javax.swing.table.TableColumn;

public class FileModelNameColumn extends FileCollectionColumnModel
{
  private static final String LABEL_TITLE 
      = "com.solneno.cadpdm.gui.FileModelNameColumn.lblTitle";
   
  public FileModelNameColumn()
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
      sm.getResourceBundle();
      // The name comes from a fresh lookup on the file, not from the row's CADIdentifier key; a
      // null file returns null before any service call is made.
      CADFile cadFile = sm.newCADFile(file);
      CADIdentifier cadId = sm.getCADOperationHandler().getCADIdentifer(cadFile);
      result = cadId.getCADName();
    }
    return result;
  }

  public TableColumn newTableColumn(int modelIndex)
  {
    TableColumn result = super.newTableColumn(modelIndex);
    if(result != null)
    {
      // Replaces the 40-pixel preferred width that the base newTableColumn sets.
      result.setPreferredWidth(240);
    }

    return result;
  }
}
