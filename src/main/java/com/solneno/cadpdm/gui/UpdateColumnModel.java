/*
 * Models the update checkbox column of a structure element. The constructor sets the header label,
 * icon and tooltips, whose choice depends on sm.isSwim(). Cell editing requires the superclass
 * check, export permission from the PDM handler, and CAD type rules, and some rules also clear the
 * element's operand flag. Setting a value sets the operand and, depending on the value and
 * operation type, the synchronization handler's mandatory flags.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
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
 * Column for update flag of a structure element.
 */
public class UpdateColumnModel extends OperandColumnModel {

	private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.UpdateColumnModel.lblTitle";
	private static final String ICON_TITLE = "com.solneno.cadpdm.gui.UpdateColumnModel.iconTitle";
	private static final String TOOLTIP_ENABLED = "com.solneno.cadpdm.gui.UpdateColumnModel.tooltipEnabled";
	/** Tooltip for disabled update selection. */
	private static final String TOOLTIP_DISABLED = "com.solneno.cadpdm.gui.UpdateColumnModel.tooltipDisabled";
	/** Tooltip for disabled update checkbox. */
	private static final String TOOLTIP_DISABLED_BOX = "com.solneno.cadpdm.gui.UpdateColumnModel.tooltipDisabledBox";

	/** Tooltip key for header checkbox. */
	private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.cadpdm.gui.UpdateColumnModel.tooltipHeaderCheckBox";

	public UpdateColumnModel() {
		this(false, true);
	}

	public UpdateColumnModel(boolean autoDisplayOn, boolean autoDisplayOff) {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), GUIUtil
				.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().getString(ICON_TITLE)));
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		String ttEnabled = rb.getString(TOOLTIP_ENABLED);
		// The disabled tooltip comes from one of two keys, picked by sm.isSwim().
		String ttDisabled = sm.isSwim() ? rb.getString(TOOLTIP_DISABLED) : rb.getString(TOOLTIP_DISABLED_BOX);

		// Empty resolved tooltips are turned into null before being passed on.
		if (ObjectUtil.isEmpty(ttEnabled)) {
			ttEnabled = null;
		}
		if (ObjectUtil.isEmpty(ttDisabled)) {
			ttDisabled = null;
		}

		setToolTipText(ttEnabled, ttDisabled);

		if (sm.isSwim()) {
			// The header checkbox gets its own tooltip only when sm.isSwim() is true.
			setHeaderCheckBoxToolTipText(rb.getString(TOOLTIP_HEADER_CHECKBOX));
		}

	}

	@Override
	protected boolean isCellEditableByElement(OperationElement elem) {
		boolean result = false;

		if (super.isCellEditableByElement(elem)) {
			try {
				ServiceManager sm = ServiceManagerHolder.get();
				result = sm.getPDMOperationHandler().canExport(elem);
				if (result) {
					// operation types 10 and 11 only allow updating certain CAD types
					String type = elem.getCADIdentifier().getCADType().getString();

					// Compares "GPH", "PRT" and "ASM" case-sensitively, but "sldtbx" ignoring
					// case.
					if (!type.equals("GPH") && sm.getOperationType().getInt() == OperationType.UDF_INT) {
						result = false;
					} else if (!type.equals("PRT") && !type.equals("ASM")
							&& sm.getOperationType().getInt() == OperationType.ASSEMBLE_COMP_INT) {
						result = false;
					} else if (type.equalsIgnoreCase("sldtbx")) {
						elem.setOperand(false);
						result = false;
					} else if (sm.getCADOperationHandler().getCADIDsUnableToUpdate() != null) {
						try {
							OperationCollection c = elem.getOperationCollection();
							OperationElement topGenElem = c.getMaster(elem);
							CADIdentifier topGenID = topGenElem.getCADIdentifier();

							if (sm.getCADOperationHandler().getCADIDsUnableToUpdate().contains(topGenID)) {
								elem.setOperand(false);
								result = false;
							}
						} catch (Exception e) {
							// do nothing
						}
					}
				}
			} catch (CADPDMException e) {
				// do nothing
			}
		}

		return result;
	}

	@Override
	protected void setValueByElement(Object aValue, OperationElement elem) {

		// The value must be a Boolean; any other type fails the cast.
		boolean value = ((Boolean) aValue).booleanValue();

		setFetch((CheckOutElement) elem, value);

		ServiceManager sm = ServiceManagerHolder.get();
		try {
			if (value) {
				// Checking a row passes the element to setMandatory with null as the second
				// argument.
				sm.getSynchronizationHandler().setMandatory(elem, null);
			}
			// For a SYNC operation, setOrUnsetOperandOfAllMandatoryElems is called with true
			// whether the box was checked or cleared. The type is compared by identity.
			if (sm.getOperationType() == OperationType.SYNC) {
				sm.getSynchronizationHandler().setOrUnsetOperandOfAllMandatoryElems(elem, true);
			}
		} catch (Exception e) {
			LogHolder.debug("Error while setting mandatory flags", e);
			LogHolder.log(Log.DEBUG, e);
		}
	}

	/**
	 * Passes the fetch flag straight to the element's operand flag.
	 */
	public void setFetch(CheckOutElement elem, boolean fetch) {
		if (fetch) {
			elem.setOperand(true);
		} else {
			elem.setOperand(false);
		}
	}

}
