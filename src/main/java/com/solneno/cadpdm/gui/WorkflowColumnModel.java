package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

/**
 * This class controls the behavior of workflow column.
 */
public class WorkflowColumnModel extends EditCheckColumnModel {
    /**
     * Name for bundle key of label title. {@value}
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.WorkflowColumnModel.lblTitle";

    /**
     * Name for bundle key of icon title. {@value}
     */
    private static final String ICON_TITLE = "com.solneno.cadpdm.gui.WorkflowColumnModel.iconTitle";

    /**
     * Tool Tip Text for enabled Workflow selection check boxes. {@value}
     */
    private static final String TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.WorkflowColumnModel.tooltipEnabled";

    /**
     * Tool Tip Text for disabled Workflow selection check boxes. {@value}
     */
    private static final String TOOLTIP_DISABLED = "com.solneno.cadpdm.gui.WorkflowColumnModel.tooltipDisabled";

    /**
     * Tool Tip Text for Workflow selection header. {@value}
     */
    private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.cadpdm.gui.WorkflowColumnModel.tooltipHeaderCheckBox";

    /**
     * Flag indicating that workflow selection mode for file model table is enabled or not.
     */
    private boolean _cadSubmitToWorkflowEnabled = false;

    /**
     * Initializes a new instance of the <code>WorkflowColumnModel</code> class.
     */
    public WorkflowColumnModel() {
        // Boolean cells rendered with a check box; the title and icon come from the resource
        // bundle.
        super(
            ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
            GUIUtil.newImageIconFromResource(
                ServiceManagerHolder.get().getResourceBundle().getString(ICON_TITLE)
            ),
            Boolean.class,
            true
        );

        this.setEditableProtected(true);

        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        String ttEnabled = rb.getString(TOOLTIP_ENABLED);
        String ttDisabled = rb.getString(TOOLTIP_DISABLED);

        // Empty bundle texts are turned into null so that no tool tip is set for that state.
        if (ObjectUtil.isEmpty(ttEnabled) == true) {
            ttEnabled = null;
        }

        if (ObjectUtil.isEmpty(ttDisabled) == true) {
            ttDisabled = null;
        }

        this.setToolTipText(ttEnabled, ttDisabled);

        // Workflow submission starts enabled for every new column instance.
        this._cadSubmitToWorkflowEnabled = true;

        this.setHeaderCheckBoxToolTipText(rb.getString(TOOLTIP_HEADER_CHECKBOX));
    }

    /**
     * Returns value indicating that the cell is editable.
     * @param elem operation element.
     * @return value indicating that the cell is editable.
     */
    protected boolean isCellEditableByElement(OperationElement elem) {
        // Editable only when the parent rules allow it and the PDM handler allows check-in; any
        // handler error leaves the cell read-only.
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdm;
        boolean result = false;

        if ( super.isCellEditableByElement(elem) == true ) {
            try {
                pdm = sm.getPDMOperationHandler();

                // Both branches make the same call, so the flag has no effect on the result here.
                if ( this.isCADSubmitToWorkflowEnabled() == true ) {
                    result = pdm.canCheckIn( elem );
                }
                else {
                    result = pdm.canCheckIn( elem );
                }
            }
            catch (CADPDMException e) {
            }
        }

        return( result );
    }

    /**
     * The cast assumes every element shown in this column is a check-in element; any other type
     * throws.
     */
    protected Object getValueByElement(OperationElement elem) {
        return( ((CheckInElement)elem).isWorkflow()? Boolean.TRUE : Boolean.FALSE );
    }

    /**
     * The value must be a Boolean and the element a check-in element, or the casts throw.
     */
    protected void setValueByElement(Object aValue, OperationElement elem) {
        super.setValueByElement(aValue, elem);

        boolean value = ((Boolean)aValue).booleanValue();
        this.setCADSubmitToWorkflowEnabled( (CheckInElement)elem, value );

        // Mandatory flags are set only when the box was ticked; a failure is logged and does not
        // undo the tick.
        if ( value == true && this.isCADSubmitToWorkflowEnabled() ) {
            // If elem is set to submit to workflow, then set the mandatory flags for the elem
            try {
                ServiceManagerHolder.get().getSynchronizationHandler().setMandatory(elem,null);
            } catch (Exception e) {
                LogHolder.debug("Error while setting mandatory flags", e);
                LogHolder.log(Log.DEBUG, e);
            }
        }
    }

    /**
     * Makes sure whether CAD submit to workflow item is enabled or disabled.
     *
     * @return boolean value indicating that whether CAD Submit to workflow item is enabled or disabled.
     */
    public boolean isCADSubmitToWorkflowEnabled() {
        return(_cadSubmitToWorkflowEnabled);
    }

    /**
     * Makes workflow submission for CAD Files.
     *
     * @param elem check-in element.
     * @param enabled value indicating that the workflow submission is enabled or disabled.
     */
    public void setCADSubmitToWorkflowEnabled(CheckInElement elem, boolean enabled) {
        // The field is shared by the whole column, so the last row that changed decides the flag
        // for every row.
        _cadSubmitToWorkflowEnabled = enabled;

        // Even when asked to enable, a row that is not editable ends up with workflow off.
        if ( enabled == true ) {
            enabled = this.isCellEditableByElement( elem );
        }

        if ( enabled == true ) {
            elem.setWorkflow( true );
            elem.setOperand( true );
        }
        else {
            elem.setWorkflow( false );
            // Clearing workflow never clears the operand flag; a row already marked as operand
            // stays marked.
            if ( elem.isOperand() == true ) {
                elem.setOperand( true );
            }
        }

        // Fires a change event so the table repaints the row after its flags change.
        this.getOperationCollectionModel().fireOperationCollectionDataChanged(elem);

    }

    /**
     * Returns the same value as in editable mode.
     */
    protected Object getValueByElementReadOnly(OperationElement elem) {
        return (getValueByElement(elem));
    }

}
