/*
 * Drives the check-in checkbox column. Editability comes from the PDM handler: canCheckIn, or
 * canCheckInAuxFiles when CAD check-in is switched off. An uncheck from a single cell can be
 * refused with a warning when the configuration requires master parents and the element has master
 * parent operands. Checking a cell synchronises mandatory flags, while unchecking, or any change
 * in auxiliary-only mode, clears the workflow flag. getValueByElement also works out several
 * blocking conditions into instance fields, and ColoredCheckBoxRenderer reads them to draw a red
 * check, so those fields describe the element whose value was fetched most recently.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.CheckBoxRenderer;
import com.solneno.gui.ColoredCheckIcon;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class SaveColumnModel extends OperandColumnModel {

    CheckBoxRenderer _renderer = null;

    private final String LABEL_OK = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";
    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.SaveColumnModel.lblTitle";
    private static final String ICON_TITLE = "com.solneno.cadpdm.gui.SaveColumnModel.iconTitle";
    private static final String MSG_MASTER_PARENT_OPERANDS =
            "com.solneno.cadpdm.gui.SaveColumnModel.msgMasterParentOperands";
    private static final String TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.SaveColumnModel.tooltipEnabled";
    private static final String TOOLTIP_DISABLED = "com.solneno.cadpdm.gui.SaveColumnModel.tooltipDisabled";
    private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.cadpdm.gui.SaveColumnModel.tooltipHeaderCheckBox";

    /**
     * When false the column deals with auxiliary files only: editability uses canCheckInAuxFiles,
     * and checking a cell clears workflow instead of synchronising mandatory flags.
     */
    private boolean _cadCheckInEnabled = true;

    /**
     * These blocking conditions are written by getValueByElement and combined with OR by
     * ColoredCheckBoxRenderer. They start false and keep their values until the next fetch
     * overwrites them.
     */
    private boolean _isNotInCheckoutExportWorkspace = false;
    private boolean _invalidLengthUnits = false;
    boolean isRequiredPropEmpty = false;
    private boolean _isMissingChildRenamed = false;
    private boolean _isInValidActionState = false;
    private boolean _isMultiFieldKeyIDNotUnique = false;
    /**
     * Constructor.
     */
    public SaveColumnModel() {
        this(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), ServiceManagerHolder.get().getResourceBundle().getString(ICON_TITLE));
    } // constructor

    /**
     * Constructor.
     */
    public SaveColumnModel(String columnTitle, String columnHeaderIconResourceName) {
        // The tooltip texts come from protected getters that subclasses can override, and empty
        // strings become null.
        super(columnTitle, GUIUtil.newImageIconFromResource(columnHeaderIconResourceName));
        //tooltips
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getResourceBundle();
        String ttEnabled = getEnabledCheckboxTooltip();
        String ttDisabled = getDisabledCheckBoxTooltip();
        if (ObjectUtil.isEmpty(ttEnabled))
            ttEnabled = null;
        if (ObjectUtil.isEmpty(ttDisabled))
            ttDisabled = null;
        setToolTipText(ttEnabled, ttDisabled);
        setHeaderCheckBoxToolTipText(getHeaderCheckBoxTooltip());
} // constructor


    @Override
    protected boolean isCellEditableByElement(OperationElement elem) {
        boolean result = false;
        try {
            PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
            // A CADPDMException leaves the cell not editable.
            if (isCADCheckInEnabled()) {
                result = pdm.canCheckIn(elem);
            } else {
                result = pdm.canCheckInAuxFiles(elem);
            }
        } catch (CADPDMException e) {
            // Not editable on error.
        }
        return result;
    } // isCellEditableByElement

    @Override
    protected void setValueByElement(Object aValue, OperationElement elem) {
        // Plain single-cell edits go through the guarded three-argument form with singleContext
        // set to true.
        setValueByElement( aValue,elem, true );
    }
    /**
     * Set flag. Unchecking is refused when master parent operands are required.
     * The workflow flag is cleared when the element is not checked in.
     * @param aValue
     * @param elem
     */
    @Override
    protected void setValueByElement(Object aValue, OperationElement elem, boolean singleContext) {
        // Only an uncheck in single context is guarded; checking, and calls with singleContext
        // false, skip the master-parent test.
        if ( singleContext && ((Boolean)aValue) == false )
        {
            Config cfg = ServiceManagerHolder.get().getConfig();
            Approval required = cfg.getCheckInRequireMaster();
            Approval requireAll = cfg.getCheckInFamilyTableRequireAll();
            // The guard applies when either the require-master or the family-table require-all
            // setting is always. If hasMasterParentOperands throws, the element is treated as
            // having none and the uncheck goes ahead.
            if ( required.isAlways() || requireAll.isAlways() ) {
                CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
                boolean hasMasterParentOperandValue = false;
                try {
                    hasMasterParentOperandValue = cad.hasMasterParentOperands(elem);
                } catch (Exception e) {
                    // Cannot determine if master parent operands exist at this point
                    LogHolder.debug("Error while setting mandatory flag", e);
                    LogHolder.log(Log.DEBUG, e);
                }
                if( hasMasterParentOperandValue){
                    ServiceManager sm = ServiceManagerHolder.get();
                    ResourceBundle rb = sm.getResourceBundle();
                    String msg = com.solneno.util.StringUtil.replace(rb, MSG_MASTER_PARENT_OPERANDS, null);
                    String[] buttons=new String[1];
                    buttons[0]=rb.getString(LABEL_OK);
                    // The warning is shown and the method returns before the parent stores
                    // anything, so the checkbox stays checked.
                    sm.getAlertHandler().confirmMessage(AlertHandler.WARNING, msg, null, buttons);
                    return;
                }
            }
        }
        super.setValueByElement(aValue, elem);
        // After the value is stored, a check with CAD check-in enabled triggers mandatory-flag
        // synchronisation, whose failures are only logged. Any uncheck, or any change while CAD
        // check-in is disabled, clears the workflow flag.
        if (((Boolean)aValue) && isCADCheckInEnabled()) {
            // Keep the workflow flag if it was already set.
            try {
                if(!((CheckInElement)elem).isWorkflow())
                    ((CheckInElement)elem).setWorkflow(false);
                
                ServiceManagerHolder.get().getSynchronizationHandler().setMandatory(elem, null);
            } catch (Exception e) {
                // Cannot automatically set mandatory flags here
                LogHolder.debug("Error while setting mandatory flags", e);
                LogHolder.log(Log.DEBUG, e);
            }            
        } else if (!((Boolean)aValue) || !(isCADCheckInEnabled())){
            ((CheckInElement)elem).setWorkflow(false);
        }
    } // setValueByElement

    public boolean isCADCheckInEnabled() {
        return _cadCheckInEnabled;
    } // isCADCheckInEnabled

    public void setCADCheckInEnabled(boolean enabled) {
        _cadCheckInEnabled = enabled;
    } // setCADCheckInEnabled

    /**
     * getter; also records the conditions that prevent saving.
     */
    @Override
    protected Object getValueByElement( OperationElement elem  ) {
        Object result = super.getValueByElement( elem );
        try {
            CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
            if ( elem.getCADUnits() != null && !cad.isDrawing( elem ) ) {
                // A units code of 0 marks invalid length units. Drawings and elements without
                // units skip this test and keep the previous value.
                _invalidLengthUnits = elem.getCADUnits().getCode() == 0;
            }
            PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
            // The conditions are worked out again on each fetch. An exception stops the remaining
            // updates, so the fields after the call that threw keep their values from the previous
            // element.
            _isNotInCheckoutExportWorkspace = !pdm.isInCheckOutExportWorkspace( elem );
            isRequiredPropEmpty =  pdm.isRequiredPropEmpty(elem,new ArrayList<>());
            PDMOperationHandler.DRCheck drCond = pdm.hasParentMissingDRChildren(elem,new ArrayList<>());
            // Only the DRConditionTXR outcome counts as a renamed missing child; every other
            // DRCheck result clears the flag.
            _isMissingChildRenamed = drCond == PDMOperationHandler.DRCheck.DRConditionTXR;
            _isInValidActionState=!pdm.isValidSaveActionState(elem);
            _isMultiFieldKeyIDNotUnique = !pdm.isMultiFieldKeyIDUnique(elem);
        }
        catch ( Exception e ) {
            LogHolder.log( Log.DEBUG,e );
        }

        return result;
    } // getValueByElement

    @Override
    public TableColumn newTableColumn( final int modelIndex ) {
        final TableColumn result = super.newTableColumn( modelIndex );
        // Replaces the default renderer so that blocked elements show a red check.
        result.setCellRenderer( new ColoredCheckBoxRenderer() );

        return result;
    }


    /**
     * Render using non-editing renderer.
     *
     * @param elem
     * @return
     */
    @Override
    protected Object getValueByElementReadOnly(OperationElement elem) {
        // This calls the parent's getter, so read-only rendering does not refresh the
        // blocking-condition fields.
        return super.getValueByElement(elem);
    } // getValueByElementReadOnly


    /**
     * Shows a red check when the element cannot be saved.
     */
    public class ColoredCheckBoxRenderer extends CheckBoxRenderer {

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value , boolean isSelected , boolean hasFocus , int row , int column ) {
            Component result = super.getTableCellRendererComponent( table , value , isSelected , hasFocus , row , column );

            // Any single condition is enough to block saving, and each one reflects the most
            // recent getValueByElement call.
            final boolean cannotSave = isRequiredPropEmpty || _isMissingChildRenamed || _isInValidActionState
                                            || _isMultiFieldKeyIDNotUnique || _isNotInCheckoutExportWorkspace || _invalidLengthUnits;
            if ( result instanceof CheckBoxRenderer ) {
                CheckBoxRenderer cbRenderer = ( CheckBoxRenderer )result;
                if ( cannotSave ) {
                    // A new red icon is created on every render, and the else branch clears the
                    // icon so a normal cell drawn after a blocked one looks normal again.
                    Icon redCheck = new ColoredCheckIcon();
                    cbRenderer.setIcon( redCheck );
                }
                else {
                    cbRenderer.setIcon( null );
                }
            }

            return result;
        }

    } // inner class ColoredCheckBoxRenderer


    /**
     * Determines what is the header checkbox tooltip
     *
     * @return
     */
    protected String getHeaderCheckBoxTooltip() {
        return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER_CHECKBOX);
    }

    /**
     * Determines what is the enabled checkbox tooltip
     *
     * @return
     */
    protected String getEnabledCheckboxTooltip() {
        return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_ENABLED);
    }

    /**
     * Determines what is the disabled checkbox tooltip
     *
     * @return
     */
    protected String getDisabledCheckBoxTooltip() {
        return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_DISABLED);
    }

} // class SaveColumnModel
