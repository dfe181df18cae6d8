/*
 * Writes each element's pending model name into instruction text as a modelname attribute. It also
 * reads model names back from parsed inputs and queues a delayed rename for any name that differs.
 * Item type changes named in the file are refused. Both the writing and the comparing take the
 * current name from getNewModelName, so they use the same source.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ModelPropertiesCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOADelayedRenameItemIDHelper;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

public class 
	SOAInstructionFileMediatorClone extends SOAInstructionFileMediator
{
	private static final String MSG_ITEM_TYPE_CHANGE_NOT_ALLOWED =
		"com.solneno.cadpdm.soa.SOAInstructionFileMediatorClone.msgItemTypeChangeNotAllowed";
	private static final String LBL_OK =
		"com.solneno.cadpdm.soa.SOAInstructionFileMediatorClone.lblBtnOk";
	
	/**
	 * Appends a leading space, then modelname, an equals sign and the quoted name; for the name
	 * bracket the buffer gains ` modelname="bracket"`.
	 */
	protected void	writeNewModelName(StringBuffer buf, OperationElement elem)
	{
		String equalsSymbol = "=";
		String quote = "\"";
		String newModelName = getNewModelName(elem);			
		
		buf.append(" ").append("modelname").append(equalsSymbol)
			.append(quote).append(newModelName)
			.append(quote);
	}	

	/**
	 * Asks a new RenameHelper for the identifier the element is to be renamed to and returns that
	 * identifier's CAD name.
	 */
	private String getNewModelName(OperationElement elem) 
	{
		String newMdlName = null;
		
		RenameHelper h = 
			ServiceManagerHolder.get().newRenameHelper();
		
		CADIdentifier cadId = 
			h.getToBeRenamedCadIdentifier(elem);
		
		newMdlName = cadId.getCADName();
		
		return newMdlName;
	}	


	/**
	 * Walks every element in the collection and reads the "modelname" property from the inputs
	 * that belong to the element's CAD identifier. All renames go through one
	 * SOADelayedRenameItemIDHelper.
	 */
	public void	setNewModelName(OperationCollection c,
							ModelPropertiesCollection inputs)
		throws CADPDMException
	{
		Iterator<OperationElement> iter = c.getIterator();
		
		SOADelayedRenameItemIDHelper h = new SOADelayedRenameItemIDHelper();
		
		while(iter.hasNext())
		{
			OperationElement elem = iter.next();
	
			String oldMdlName = getNewModelName(elem);
				
			Properties mdlProps = inputs.getModelProperties(elem.getCADIdentifier());
			
			String newMdlName = (String)mdlProps.get("modelname");
			
			// A missing or empty modelname means the element keeps its current name.
			if(!ObjectUtil.isEmpty(newMdlName))
			{
				// The comparison ignores case, so changing "Part1" to "PART1" queues no rename.
				if(!oldMdlName.equalsIgnoreCase(newMdlName))
				{
					// Rename for Model item; delay the 
					// pdm rename after data update
					SOAInfo info = (SOAInfo)elem.getPDMInfo();
					h.updateModelName(c, elem, newMdlName, info);
				}
			}
		}
	}	

	/**
	 * Accepts a modelname property in the instruction file.
	 */
	protected boolean	isModelNamePropertyValidInInstFile()
	{
		return true;
	}	

	/**
	 * After the base class has set the ID, the auto-assign item ID state on the info is reset. The
	 * cast requires info to be a SOAInfoImpl.
	 */
	protected String 
		setItemID(SOAInfo info, String itemID)
	{
		String ID = null;
		ID = super.setItemID(info, itemID);
		((SOAInfoImpl)info).resetAutoAssignItemID();
		
		return ID;
	}
	
	/**
	 * Returns true only when the file names no new item type for the element. Otherwise it shows
	 * an error alert with the model name and a single OK button, then throws UserCancelException.
	 * It therefore never returns false.
	 */
	protected boolean
		validateActionStateForItemTypeChange(
										OperationElement elem, 
										String newItemType) 
			throws UserCancelException, CADPDMException
	{
		if(!isNewItemTypeSpecifiedInInstructionFile(
								elem, newItemType))
		{
			return true;
		}
		
		ResourceBundle rb = 
			ServiceManagerHolder.get().getResourceBundle();

		String modelName = 
			elem.getCADIdentifier().getCADIdForMessage();
		
		String msg = StringUtil.replace(rb, 
				MSG_ITEM_TYPE_CHANGE_NOT_ALLOWED, new String[] {
					modelName});

		ServiceManagerHolder.get().getAlertHandler().confirmMessage(
				AlertHandler.ERROR, msg, null, 
				new String[] { LBL_OK });		

		throw new UserCancelException();
	}
}
