/*
 * Validates a check-in collection before saving. When the config disables nested family table
 * saving, it rejects the first operand that is a deep family table and names its generic. It then
 * rejects the check-in if the static model check or regeneration error flag is set. validate
 * clears all three static flags before it returns.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Iterator;

public class PECheckInValidator extends AbstractValidator {
	private static final String MSG_DEEP_FAMILYTABLE_CHECKIN = "com.solneno.cadpdm.pe.PECheckInValidator.msgDeepFamilytableCheckin"; //$NON-NLS-1$


	private CheckInCollection _collection = null;
	
	/**
	 * Static and public, so every instance shares them and other code can set them; here only
	 * validate resets them.
	 */
	public static boolean _mcValidated = false; 
	public static boolean _mcError = false; 
	public static boolean _regenError = false;

	// Messages for activity in the protk work env
	private static final String MSG_PROTK_MC_ERROR_ABORT_SAVE = "com.solneno.cadpdm.pe.PECheckInValidator.msgAbortSaveOnMcError"; //$NON-NLS-1$
	private static final String MSG_PROTK_REGEN_ERROR_ABORT_SAVE = "com.solneno.cadpdm.pe.PECheckInValidator.msgAbortSaveOnRegenError";	 //$NON-NLS-1$
	
	/**	
	 * @param c CheckinCollection
	 */
	public PECheckInValidator(CheckInCollection c) {
		super();
		_collection = c;
	}

	public boolean validate() {
		boolean result = true;
				
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();

		if (!cfg.getCheckInFamilyTableSaveNested()) {
			Iterator iter = _collection.getIterator();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
				try {
					// Only the first deep family table is reported, because of the break; for an
					// instance, the name comes from its master, the generic.
					if (elem.isOperand() && PEModelHelper.isDeepFamilyTable(elem)) {
						String genericName = elem.getCADIdentifier().getCADName();
						if (!elem.isMaster()) {
							OperationElement generic = elem.getOperationCollection().getMaster(elem);
							genericName = generic.getCADIdentifier().getCADName();
						}
						newError(MSG_DEEP_FAMILYTABLE_CHECKIN, new Object[] {genericName});
						result = false;
						break;
					}
				} catch (CADPDMException e) {
					// A failed lookup fails validation but does not stop the loop, so later
					// elements are still checked.
					AlertHandler ah = sm.getAlertHandler();
					ah.confirmOKCancel(AlertHandler.ERROR, "Model check-in exception");
					result = false;
					LogHolder.log(Log.ERROR, e);
				}
			}
		}

		// Each later check runs only while result is still true, so one call adds at most one
		// error through newError.
		if (result) {
			result = validateModelCheck();
		}
			
		if (result) {
			result = validateInstanceRegeneration();
		}
		
		// The flags are cleared on failure as well, so an old error cannot block the next
		// check-in.
		_mcError = false;
		_mcValidated = false;
		_regenError = false;
		
		return result;
		
	}

	/**
	 * Adds an error and returns false if model check errors occurred.
	 * Returns true otherwise.
	 */
	private boolean validateModelCheck() {
		boolean result = true;
		
		if ( _mcError) {
			newError(MSG_PROTK_MC_ERROR_ABORT_SAVE, null);
			result = false;
		}
		return result;
	}	
	
	// Validate regen performed on instance in session
	private boolean validateInstanceRegeneration() {
		boolean result = true;

		if ( _regenError ){
			newError(MSG_PROTK_REGEN_ERROR_ABORT_SAVE, null);
			result = false;
		}
		return result;

	}

	

}
