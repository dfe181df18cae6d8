package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutSelectionValidator;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReportedException;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

import java.util.ResourceBundle;

public class SimpleOpenDialogModel extends BaseCheckOutDialogModel
{
	protected static final String MSG_CHECKOUT_NO_OPERAND_NO_DISPLAY = "com.solneno.ipemsoa.gui.SimpleOpenDialogModel.msgCheckoutNoOperandNoDisplay";
	
	/**
	* Create a new model.
	*
	* @param c the check-out collection to operate upon.
	* @param cols the check out columns.
	* @param disableChangeToBOMDiff whether changing to the BOM difference is disabled.
	*/
	public SimpleOpenDialogModel(CheckOutCollection c, OperationCollectionColumnModel[] cols, boolean disableChangeToBOMDiff)
	{
		super(c, cols, false, disableChangeToBOMDiff);
	}
	
	
	/**
	 * Returns false when validation fails; errors are thrown to the caller.
	 */
	public boolean onOpenButtonPressed() throws CADPDMException, UserCancelException, ReportedException
	{
		LogHolder.log( Log.INFO, "PERF: Open Button clicked" );
		LogHolder.beginPerfSum();

		// Set the JT revisions before validating the selection.
		SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		// JT revisions are set only when DIC checkout is on, and before validation so validation
		// sees them.
		if (icfg.getCheckoutEnableDIC()) {
			setNXJTs();
		}
		
		// Validate that the directory is okay.
		if (!validateDirectory())
		{
			return false;
		}
		if (!validateSelections())
		{
			return false;
		}
		
		// The collection is changed only after both validations pass.
		updateOperationCollection();
		//set the proficiency level
		getSOACheckOutOptionsView().applyLevels();
		return true;
	}
	
	public boolean onOpenRepButtonPressed() throws UserCancelException, CADPDMException
	{
		LogHolder.log( Log.INFO, "PERF: Open Rep Button clicked" );
		LogHolder.beginPerfSum();
		if (!validateSelections())
		{
			return false;
		}
		
		if(!validateSimplifiedRep())
		{
			return false;
		}
		// Update from BOM is turned off for open rep even if the user selected it.
		if (getSOACheckOutOptionsView().isUpdateFromBOMSelected())
		{
			setOverrideUpdateFromBOM(ThreeState.FALSE);
			LogHolder.debug("Disabled UpdateAssemblyFromBOM as assembly is opened using Open Rep");
		}
		updateOperationCollection();
		return true;
		
	}
	
	
	public void updateOperationCollection()	throws UserCancelException, CADPDMException
	{
		// Remove unselected rows.
		removeUnselected();
		// Create tree from the rows.
		super.updateOperationCollection();
	}	
	
	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.gui.BaseOperationCollectionModel#createSelectionValidator()
	 */
	protected Validator createSelectionValidator(CheckOutCollection c)
	{
		// Return a validator with a specific no-fetch and no-display message.
		CheckOutSelectionValidator result = new CheckOutSelectionValidator(c);
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		result.setNoFetchAndNoDisplayMessage(rb.getString(MSG_CHECKOUT_NO_OPERAND_NO_DISPLAY));
		return result;
	}
}
