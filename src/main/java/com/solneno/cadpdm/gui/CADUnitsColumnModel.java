package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.CADUnitsException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ProgrammerException;

import javax.swing.table.TableColumn;

/**
 * Cell and column information for CAD file length units.
 */
public class CADUnitsColumnModel extends DefaultOperationCollectionColumnModel {

  private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.CADUnitsColumnModel.lblTitle";

//
// CONSTRUCTORS.
//

  /**
   * Constructor.
   */
  public CADUnitsColumnModel() {
    super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null,
          CADUnits.class, true);
  }

//
// METHODS.
//

   /**
    * Extends this method so that this column's editability depends upon the operation code.
    */
  public void setOperation(int code) {
    super.setOperation(code);
    // Editable only when the operation code is 3.
    setEditable(code == OP_CHECK_IN);
  }

  /**
   * Creates a table column for this model with a length units editor.
   */
  public TableColumn newTableColumn(int modelIndex) {
    TableColumn result = super.newTableColumn(modelIndex);
    if (result != null) {
      try {
        result.setCellEditor(new CADUnitsEditor());
      } catch (CADUnitsException e) {
        // A failure to build the editor is rethrown unchecked, so column creation stops.
        throw new ProgrammerException("Error creating editor for length units", e);
      }
    }
    return result;
  }

  /**
   * Returns true if the user is allowed to change the length units. This override
   * requires the element to have units and the configuration to allow editing them.
   */
  protected boolean isCellEditableByElement(OperationElement elem) {
    // Elements without units are never editable, whatever the configuration allows.
    boolean result = elem.getCADUnits() != null;
    if (result)
      result = ServiceManagerHolder.get().getConfig().getCheckInUnitsEditable();
    return result;
  }

  /**
   * Gets the length units of the CAD file in the proxy.
   */
  protected Object getValueByElement(OperationElement elem) {
    return elem.getCADUnits();
  }

  /**
   * Sets the length units of the CAD file in the proxy.
   */
  protected void setValueByElement(Object aValue, OperationElement elem) {
    elem.setCADUnits((CADUnits) aValue);
  }
}
