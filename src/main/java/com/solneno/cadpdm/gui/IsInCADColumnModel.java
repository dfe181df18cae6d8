package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ThreeState;

/**
 * Column model showing whether an operation element is in CAD.
 */
public class IsInCADColumnModel extends
    DefaultOperationCollectionColumnModel
{

  /**
   * The title of the column. The header of the column will be set to this value.
   */
  private static final String LABEL_TITLE = 
      "com.solneno.cadpdm.gui.IsInCADColumnModel.lblTitle";

  /**
   * The column shows text of type String and has no icon.
   */
  public IsInCADColumnModel()
  {
    // Derive the column title from the resource bundle
    super(ServiceManagerHolder.get().getResourceBundle().getString(
        LABEL_TITLE),
        null, String.class, false);
  }

  /**
   * Return the value for the cell in the OperationCollection for the element.
   * Called by getValueAt(). Implementation of ColumnModel interface method.
   * 
   * @param elem
   *          The OperationElement whose value is to be returned.
   * @return Object The value of the cell.
   */
  protected Object getValueByElement(OperationElement elem)
  {
    String result = null;
    // Rows for which shouldValueBeEmpty is true always show an empty cell.
    if (!shouldValueBeEmpty(elem))
    {
      ThreeState inCAD = elem.isInCAD();
      // False gives null, so only true or unknown states show text.
      if (inCAD.isTrueOrUnknown())
      {
        result = inCAD.getString();
      }
    }
    return result;
  }
}
