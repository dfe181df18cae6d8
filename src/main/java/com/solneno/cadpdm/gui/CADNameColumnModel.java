package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;

/**
 * Cell and column information for CAD file names.
 *
 */
public class CADNameColumnModel extends DefaultOperationCollectionColumnModel {

  private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.CADNameColumnModel.lblTitle";

//
// CONSTRUCTORS.
//

  /**
   * Constructor.
   */
  public CADNameColumnModel() {
    // Title comes from the resource bundle; a missing key throws MissingResourceException at
    // construction.
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null,
          String.class, false);
  }

//
// METHODS.
//

  /**
   * Returns the CAD name of the row's child, unless the value should be empty.
   */
  public Object getValue(Object rowObject) {
    Object result = null;
    OperationElement elem = getOperationElement(rowObject);
    // The row object must be a CADRelation; the cast happens only when the value is not empty.
    if (!this.shouldValueBeEmpty(elem)) {
      result = ((CADRelation) rowObject).getChild().getCADName();
    }
    return result;
  }
}
