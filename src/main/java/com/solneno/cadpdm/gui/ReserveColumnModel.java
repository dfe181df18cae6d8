/*
 * Drives an editable Boolean table column in which the user reserves checked-out elements.
 * Editability needs four things in turn: the parent column's check, the PDM handler's canReserve,
 * a CAD type that fits the current operation type, and the latest version of the element. An
 * element that canReserve rejects has its reserved flag cleared during that check. Writing a cell
 * goes through setReserved, which asks canReserve again, stores the flag, marks reserved elements
 * as operand and selected and then fires a change event. A request to reserve also asks the
 * synchronization handler to set mandatory flags.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.MasterNotFoundException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

public class ReserveColumnModel extends EditCheckColumnModel {

    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.ReserveColumnModel.lblTitle";
    private static final String ICON_TITLE = "com.solneno.cadpdm.gui.ReserveColumnModel.iconTitle";
    private static final String TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.ReserveColumnModel.tooltipEnabled";
    private static final String TOOLTIP_DISABLED = "com.solneno.cadpdm.gui.ReserveColumnModel.tooltipDisabled";
    private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.cadpdm.gui.ReserveColumnModel.tooltipHeaderCheckBox";

    /**
     * When true, reserving an element that is not yet an operand also turns its display flag on;
     * it is set at construction or through setAutoDisplayOn.
     */
    protected boolean _autoDisplayOn = false;

    public ReserveColumnModel() {
        this(false);
    }

    public ReserveColumnModel(boolean autoDisplayOn) {
        // The header label and the icon come from resource keys, and the column holds Boolean
        // values.
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), GUIUtil.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().getString(ICON_TITLE)), Boolean.class , false);

        setEditableProtected(true); // Make editable.
        _autoDisplayOn = autoDisplayOn;

        //tooltips
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        String ttEnabled = rb.getString(TOOLTIP_ENABLED);
        String ttDisabled =rb.getString(TOOLTIP_DISABLED);
        // Empty tooltip strings become null before they are handed to setToolTipText.
        if (ObjectUtil.isEmpty(ttEnabled))
            ttEnabled = null;
        if (ObjectUtil.isEmpty(ttDisabled))
            ttDisabled = null;
        setToolTipText(ttEnabled, ttDisabled);
        setHeaderCheckBoxToolTipText(rb.getString(TOOLTIP_HEADER_CHECKBOX));

    }

    @Override
    protected boolean isCellEditableByElement(OperationElement elem) {
        // Editable flag.
        boolean result = false;
        // Each further test runs only when the parent class already counts the cell as editable;
        // otherwise the result stays false.
        if (super.isCellEditableByElement(elem)) {
            // Cell is enabled.
            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            try {
                // Element must be eligible for reserving, too.
                result = pdm.canReserve(elem);
                if (result) {
                    // The type checks run in order. Non-native CAD types are refused outright;
                    // under UDF only type GPH passes; under ASSEMBLE_COMP only PRT or ASM; under
                    // INSERT only sldasm or sldprt. For example, a PRT element during a UDF
                    // operation fails the second test, while the same element during ASSEMBLE_COMP
                    // falls through to the version check.
                    CADType cadType = elem.getCADIdentifier().getCADType();
                    boolean isNonNative = cadType.isNativeCAD() == false;
                    String type=cadType.getString();
                    int opTypeInt=sm.getOperationType().getInt();
                    // Only CAD types matching the current operation type may be reserved
                    if (isNonNative) {
                        result = false;
                    } else if (!type.equals("GPH")&& opTypeInt==OperationType.UDF_INT) {
                        result = false;
                    } else if (!isNonNative && !type.equals("PRT")&&!type.equals("ASM") && opTypeInt==OperationType.ASSEMBLE_COMP_INT) {
                        result = false;
                    } else if (!isNonNative && !type.equals("sldasm")&&!type.equals("sldprt") && opTypeInt==OperationType.INSERT_INT) {
                        result = false;
                    } else {
                        // Only the latest version may be reserved
                        try {
                            // A missing master counts as not reservable and is logged only at
                            // debug level.
                            result = ServiceManagerHolder.get().getPDMOperationHandler().isVersionLatest(elem);
                        } catch (MasterNotFoundException e) {
                            result = false;
                            LogHolder.log(Log.DEBUG, e);
                        }
                    }
                } 
                // Make sure the element is no longer reserved when it cannot be reserved
                else {
                    // This is a side effect of the editability query: an element that canReserve
                    // rejects loses any reservation it has, so the column no longer shows it as
                    // reserved.
                    if (elem instanceof CheckOutElement &&((CheckOutElement)elem).isReserved()) {
                        ((CheckOutElement)elem).setReserved(false);
                    }
                }

            } catch (CADPDMException e) {
                // Don't throw up a dialog.
            }
        } // if super.isCellEditableByElement(elem)
        // A CADPDMException is swallowed without a dialog, and the result is whatever was last
        // assigned before the throw, which is false when canReserve itself failed.
        return result;
    } // isCellEditableByElement

    @Override
    protected Object getValueByElement(OperationElement elem) {
        // Every element in this column is expected to be a CheckOutElement; any other type fails
        // the cast.
        return (((CheckOutElement)elem).isReserved()) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    protected void setValueByElement(Object aValue, OperationElement elem) {

        // The requested value, not the value setReserved ends up storing, decides whether
        // mandatory flags are synchronised below.
        boolean value = ((Boolean)aValue);
        setReserved(((CheckOutElement)elem), value);

            if(value)
            {
                try {
                    // A failure to set mandatory flags is only logged at debug level and leaves
                    // the reservation in place.
                    ServiceManagerHolder.get().getSynchronizationHandler().setMandatory(elem, null);
                } catch (Exception e) {
                    // Cannot automatically set mandatory flags here
                    LogHolder.debug("Error while setting mandatory flags", e);
                    LogHolder.log(Log.DEBUG, e);
                }
            }
    }

    public void setAutoDisplayOn(boolean autoDisplayOn) {
        _autoDisplayOn = autoDisplayOn;
    }

    public void setReserved(CheckOutElement elem, boolean reserved) {
        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        try {
            // A request to reserve becomes false when canReserve says no, and unreserving never
            // consults the handler. If canReserve throws, the requested value is kept.
            reserved = reserved && pdm.canReserve(elem);
        } catch (CADPDMException e) {
        }
        elem.setReserved(reserved);
        // Dependent flags are updated before the change event, so listeners see the element's
        // final state.
        updateOtherFlags(elem, reserved);
        getOperationCollectionModel().fireOperationCollectionDataChanged(elem);
    } // setReserved

    /**
     * Render using non-editing renderer.
     *
     * @param elem
     * @return
     */
    @Override
    protected Object getValueByElementReadOnly(OperationElement elem) {
        // Read-only rendering shows the same Boolean as the editable view.
        return getValueByElement(elem);
    } // getValueByElementReadOnly

    /**
     * Update other flags. If element is reserved, mark it as
     * operand and selected.
     *
     * @param elem
     * @param reserved
     */
    protected void updateOtherFlags(CheckOutElement elem, boolean reserved) {
        if (reserved) {
            // Order matters here: auto display may set display to true, and the ProGph check after
            // it forces display back to false. A reserved ProGph element therefore ends with
            // display false even when auto display is on.
            if (_autoDisplayOn && !elem.isOperand()) {
                elem.setDisplay(true);
            }
            if (elem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("ProGph")) {
                elem.setDisplay(false);
            }
            // Reserving always makes the element an operand and selected; unreserving leaves these
            // flags unchanged.
            elem.setOperand(true);
            elem.setSelect(true);
        }
    } // updateOtherFlags

} // class ReserveColumnModel
