package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

/**
 * The <code>OperandColumnModel</code> for the operations that have a Fetch
 * column. Depending on the auto-display settings, turning fetch on or off
 * may also change the display flag.
 */
public class FetchColumnModel extends OperandColumnModel {
	/**
	 * The Label for the FetchColumn
	 */
	private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.FetchColumnModel.lblTitle";

	/**
	 * The Image for the FetchColumn
	 */
	private static final String ICON_TITLE = "com.solneno.cadpdm.gui.FetchColumnModel.iconTitle";

	/**
	 * The ToolTip for FetchColumn when enabled
	 */
	private static final String TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.FetchColumnModel.tooltipEnabled";

	/**
	 * The ToolTip for FetchColumn when disabled
	 */
	private static final String TOOLTIP_DISABLED = "com.solneno.cadpdm.gui.FetchColumnModel.tooltipDisabled";

	private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.cadpdm.gui.FetchColumnModel.tooltipHeaderCheckBox";

	/**
	 * Controls whether cell display checkboxes should auto-turn on when fetch
	 * checkbox is selected.
	 */
	private boolean _autoDisplayOn = false;

	/**
	 * Controls whether cell display checkboxes should auto-turn off when fetch
	 * checkbox is deselected.
	 */
	private boolean _autoDisplayOff = true;

	/**
	 * The default constructor uses the resource bundle to set the title and
	 * tool tips.
	 */
	public FetchColumnModel() {
		this(false, true);
	}

	/**
	 * Constructor with parameters for controlling columns auto-display based on
	 * fetch checkbox. Uses the resource bundle to set the title and tool tips.
	 * 
	 * @param autoDisplayOn
	 *            turn display checkbox on(TRUE) or leave it unchanged(FALSE)
	 *            when fetch checkbox is selected
	 * @param autoDisplayOff
	 *            - turn display checkbox off(TRUE) or leave it unchanged(FALSE)
	 *            when fetch checkbox is deselected
	 */
	public FetchColumnModel(boolean autoDisplayOn, boolean autoDisplayOff) {
		// set the title and icon
		super(ServiceManagerHolder.get().getResourceBundle().getString(
				LABEL_TITLE), GUIUtil.newImageIconFromResource(ServiceManagerHolder.get()
				.getResourceBundle().getString(ICON_TITLE)));
		_autoDisplayOn = autoDisplayOn;
		_autoDisplayOff = autoDisplayOff;
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		// set the tooltips
		String ttEnabled = rb.getString(TOOLTIP_ENABLED);
		String ttDisabled = rb.getString(TOOLTIP_DISABLED);
		// Empty bundle strings become null, so getToolTipText falls back to the element tooltip.
		if (ObjectUtil.isEmpty(ttEnabled))
			ttEnabled = null;
		if (ObjectUtil.isEmpty(ttDisabled))
			ttDisabled = null;
		setToolTipText(ttEnabled, ttDisabled);
		setHeaderCheckBoxToolTipText(rb.getString(TOOLTIP_HEADER_CHECKBOX));
	}

	/**
	 * Editable only if the model can be exported and the operation and type
	 * allow it.
	 */
	protected boolean isCellEditableByElement(OperationElement elem) {
		boolean result = false;
		if (super.isCellEditableByElement(elem)) {
			try {
				// A CADPDMException from the export check leaves the cell not editable.
				result = canExportModel(elem);
				if (result)
					result = isCellEditableByElementForOperationAndType(elem);
			} catch (CADPDMException e) {
			}
		}
		return result;
	}

	/**
	 * Returns whether model can be exported.
	 */
	protected boolean canExportModel(OperationElement elem) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		return sm.getPDMOperationHandler().canExport(elem);
	}

	/**
	 * Returns cell editable flag according to value based in the operation and
	 * type
	 */
	protected boolean isCellEditableByElementForOperationAndType(OperationElement elem) {
		boolean result = true;
		// if UDF, then only GPH models can be checked
		OperationType opType = ServiceManagerHolder.get().getOperationType();
		CADType cadType = elem.getCADIdentifier().getCADType();
		String type = cadType.getString();
		boolean isNonNative = !cadType.isNativeCAD();
		// UDF operations allow only GPH rows. Native CAD rows are limited to PRT and ASM for
		// assemble-component and to sldasm and sldprt for insert.
		if (!type.equals("GPH") && opType.isUDF())
			result = false;
		else if (!isNonNative && !type.equals("PRT") && !type.equals("ASM")
				&& opType.isAssembleComponent())
			result = false;
		else if (!isNonNative && !type.equals("sldasm") && !type.equals("sldprt")
				&& opType.isInsert())
			result = false;
		// don't allow toolbox parts to ever be downloaded.
		else if (type.equalsIgnoreCase("sldtbx"))
			result = false;
		return result;
	}

	protected void setValueByElement(Object aValue, OperationElement elem) {
		boolean value = ((Boolean) aValue).booleanValue();
		setFetch((CheckOutElement)elem, value);
		// Mandatory flags are queried only when fetch is turned on; a failure is logged and does
		// not undo the fetch.
		if (value) {
			try {
				// Query out the mandatory flags (if any).
				ServiceManagerHolder.get().getSynchronizationHandler().setMandatory(elem,
						null);
			} catch (Exception e) {
				LogHolder.debug("Error while setting mandatory flags", e);
				LogHolder.log(Log.DEBUG, e);

			}
		}
	}

	/**
	 * Sets whether cell display checkboxes should auto-turn on when fetch
	 * checkbox is selected.
	 * 
	 * @param autoDisplayOn
	 *            boolean.
	 */
	public void setAutoDisplayOn(boolean autoDisplayOn) {
		_autoDisplayOn = autoDisplayOn;
	}

	/**
	 * Sets whether cell display checkboxes should auto-turn off when fetch
	 * checkbox is deselected.
	 * 
	 * @param autoDisplayOff
	 *            boolean.
	 */
	public void setAutoDisplayOff(boolean autoDisplayOff) {
		_autoDisplayOff = autoDisplayOff;
	}

	/**
	 * Sets the fetch checkbox of the specified row. Depending on the value of
	 * the auto-display bit, may also auto-turn on the row's display.
	 */
	public void setFetch(CheckOutElement elem, boolean fetch) {
		if (fetch) {
			// Display is turned on only for rows that were not already operands.
			if (_autoDisplayOn && !elem.isOperand())
				elem.setDisplay(true);
			// ProGph rows always end with display off, even when auto-display has just turned it
			// on.
			if(elem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("ProGph"))
			{
				elem.setDisplay(false);				
			}
			elem.setOperand(true);
		} else {
			elem.setOperand(false);
			// Turning fetch off also clears the reserved flag.
			elem.setReserved(false);
			if (_autoDisplayOff)
				elem.setDisplay(false);
		}
	}

}
