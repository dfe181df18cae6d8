/*
 * A text column that shows the CAD file path of each operation element.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;

public class FilePathColumnModel extends DefaultOperationCollectionColumnModel
{
  private static final String LABEL_TITLE 
      = "com.solneno.cadpdm.gui.FilePathColumnModel.lblTitle";

  /** Creates a new instance of FilePathColumnModel */
  public FilePathColumnModel()
  {
    super(ServiceManagerHolder.get().getResourceBundle().
        getString(LABEL_TITLE),null, String.class, false);
  }

  /**
   * A path is returned only for master elements that have a CADFile; any other element, and a
   * master element without a file, gets null.
   */
  protected Object getValueByElement(OperationElement elem)
  {
    String result = null;
    
    // Just the model
    if(elem.isMaster())
    {
          
      // Make the representation
      CADFile f = elem.getCADFile();
      if(f != null)
      {
        result = f.getPath();
      }
    }
    return result;    
  }

}
