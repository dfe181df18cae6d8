/*
 * Handles the Update Attributes command: the active model must be native before
 * Operations.updateAttributesInit runs, and otherwise the user gets an informational alert and
 * nothing else happens.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEAbstractCommandActionListener;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.ipemsoa.Operations;

public class UpdateAttributesActionListener extends PEAbstractCommandActionListener
{

	/**
	 * Message key for the alert shown when the active model is not native.
	 */
	private static final String MSG_FOREIGN_FILE_UPDATE_FAILED = "com.solneno.ipemsoa.pe.UpdateAttributesActionListener.msgForeignFileUpdateFailed";

	@Override
	protected void executePECommand()
	{
		if(!commandAllowedForActiveModel())
			return; // Stop processing this command

		Operations.updateAttributesInit();
	}

	protected boolean commandAllowedForActiveModel()
	{
		boolean result = false;

		Model model = PEModelHelper.getActiveModel();

		// Non-native model: result stays false after an INFO alert.
		if(PEModelHelper.isNativeModel(model)) 
			result = true; //native Creo file can be Update attributed
        else
        	ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO, MSG_FOREIGN_FILE_UPDATE_FAILED);
		return result;
	}

}
