package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * A Validator to check if ItemID entered by user for expert mode checkin already exists in TC.
 */
public class ItemExistsInTCValidator extends AbstractValidator 
{
    public static final String MSG_ITEM_EXISTS_IN_TC = "com.solneno.cadpdm.soa.ItemExistsInTCValidator.msgItemExistsInTC";
	
	private static final String LBL_COLUMN_ORIGINAL_OBJECT ="com.solneno.cadpdm.soa.ItemExistsInTCValidator.lblColumnOrgObject";
	private static final String LBL_COLUMN_ORIGINAL_MODEL ="com.solneno.cadpdm.soa.ItemExistsInTCValidator.lblColumnOrgModel";
	private static final String LBL_COLUMN_NEW_OBJECT ="com.solneno.cadpdm.soa.ItemExistsInTCValidator.lblColumnNewObject";
	private static final String LBL_COLUMN_NEW_MODEL ="com.solneno.cadpdm.soa.ItemExistsInTCValidator.lblColumnNewModel";
	
	/**
	 * The OperationCollection.
	 **/
	private OperationCollection _collection = null;
	
	/**
	 * The message to return to the UI.
	 */
	private String _validationFailureMessage = null;

	/**
	 * Create a new instance of this validator using the OperationCollection provided.
	 * @param c The OperationCollection to validate
	 **/
	public ItemExistsInTCValidator(OperationCollection c)
	{
		_collection = c;
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		_validationFailureMessage = rb.getString(MSG_ITEM_EXISTS_IN_TC);
	}
	
	/**
	 * This constructor allows the caller to pass in a custom failure message.
	 * @param c The OperationCollection to validate
	 * @param failureMessage Message to display when the validation fails.
	 **/
	public ItemExistsInTCValidator(OperationCollection c, String failureMessage)
	{
		_collection = c;
		_validationFailureMessage = failureMessage;
	}

	/**
	 * Perform the validation as described above.
	 * @return True if no operand with a user-entered Item ID already has an Item or Item Revision in TC.
	 **/
	@Override
	public boolean validate()
	{
		boolean result = true;
		String[] columnHeader = {
				LBL_COLUMN_ORIGINAL_OBJECT,
				LBL_COLUMN_ORIGINAL_MODEL,
				LBL_COLUMN_NEW_OBJECT,
				LBL_COLUMN_NEW_MODEL
		};
		
		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		while(iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			SOAInfo info = (SOAInfo)elem.getPDMInfo();
			
			// If ItemID is blank, there is no need to check. Also, only Item and ItemRevision has to be checked.
			if(!info.isAutoAssignItemID() && (info.getIMANComponentItemRevision() != null || info.getIMANComponentItem() != null))
			{
				// The new name is what the element is about to become; the original name and ID
				// come from before the rename, so the error row shows both.
				OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, false, true);
				String newName = displayNameFormat.getDisplayName(true);
				CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem);

				String originalName = ((CheckInElement)elem).getOriginalDisplayName();
				CADIdentifier originalId =  elem.getCADIdentifier();
				
				// Every element that qualifies is reported as a conflict.
				newError(_validationFailureMessage, columnHeader, new Object[] { originalName,originalId,newName,newidTo});
				
				result = false;
			}
		}
		
		return result;
	}
}
