package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.ServiceManagerHolder;

/**
 * Cell and column information for CAD file CAD type.
 *
 */
public class CADTypeColumnModel extends DefaultOperationCollectionColumnModel {

  private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.CADTypeColumnModel.lblTitle";

//
// CONSTRUCTORS.
//

  /**
   * Constructor.
   */
  public CADTypeColumnModel() {
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null,
          String.class, false);
  }

//
// METHODS.
//

  /**
   * Returns the CAD type string of the row's child.
   */
  public Object getValue(Object rowObject) {
    // The row object must be a CADRelation; no element or empty-value check is made.
    return ((CADRelation) rowObject).getChild().getCADType().getString();
  }
}
