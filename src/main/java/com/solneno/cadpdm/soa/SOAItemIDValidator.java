/*
 * Checks item IDs and revision IDs with one call to the Teamcenter DataManagement validateValues
 * service, and records an error for each element that fails. Only elements with no existing item
 * revision are checked. Each of them yields an item input, unless a save is revising it, and
 * always a revision input. Inputs get client IDs "0", "1", "2" and so on, in element order. The
 * result loop repeats the same counting with the same isItemIDValidated decisions, so each
 * response entry is matched to its element by that key.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2013_05.DataManagement;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidateInput;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidateValuesResponse;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidationResults;
import com.teamcenter.services.strong.core._2013_05.DataManagement.ValidationStatus;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class SOAItemIDValidator extends AbstractValidator
{
	public static final String MSG_INVALID =
		"com.solneno.cadpdm.soa.SOAItemIDValidator.msgInvalid";
	
	public static final String MSG_ERROR =
		"com.solneno.cadpdm.soa.SOAItemIDValidator.msgError";
	
	public static final String LBL_ITEM_ID = 
		"com.solneno.cadpdm.soa.SOAItemIDValidator.lblItemID";

	public static final String LBL_REV_ID = 
		"com.solneno.cadpdm.soa.SOAItemIDValidator.lblRevisionID";

	/**
	 * Collection whose operands validate() checks; it is set once by the constructor.
	 */
	private	OperationCollection	_collection = null;

    /**
     * Value status codes as reported in the server's validation results; the debug logs spell them
     * out as 0-valid, 1-invalid, 2-override, 3-duplicate.
     */
    public static final int VALIDATE_VALUE_STATUS_VALID			= 0;
    public static final int VALIDATE_VALUE_STATUS_INVALID		= 1;
    public static final int VALIDATE_VALUE_STATUS_OVERRIDE		= 2;
    public static final int VALIDATE_VALUE_STATUS_DUPLICATE		= 3;

	public SOAItemIDValidator(OperationCollection c)
	{
		_collection = c;
	}
	
	/**
	 * Collects the elements that need checking, reads their current item and revision IDs, and
	 * hands all of them to the array overload in one request. A CADPDMException is turned into a
	 * recorded error and a false result instead of propagating.
	 */
	public boolean	validate()
	{
		boolean result = true;
		
		try
		{
			List elemList = null;
			Iterator iter =
				IteratorHelper.newOperandIterator(
						_collection.getIterator());

			while(iter.hasNext())
			{
				OperationElement elem =
					(OperationElement)iter.next();

				// Elements that already have an item revision are skipped entirely.
				if(SOAItemHelper.getExistingItemRev(elem) == null)
				{
					// no existing item revision, validate its ids
					if(elemList == null)
					{
						// The list is created only when the first element needs checking, so it
						// stays null when none do.
						elemList = new ArrayList();
					}
					elemList.add(elem);
				}
			}

			// Nothing to check means the collection counts as valid.
			if(ObjectUtil.isEmpty(elemList))
			{
				return result;
			}
							
			int n = elemList.size();
			
			OperationElement[] elems = new OperationElement[n];
			
			elemList.toArray(elems);
							
			String[] itemIDs = new String[n];
			String[] revIDs = new String[n];
			
			for(int i = 0; i < n; i++)
			{
				itemIDs[i] = 
					SOAItemHelper.getExistingItemID(elems[i]);
				
				revIDs[i] = 
					SOAItemHelper.getExistingRevID(elems[i]);
			}
									
			if(!validate(elems, itemIDs, revIDs))
			{
				result = false;
			}
		}
		catch(CADPDMException e)
		{
			result = false;
			newError(e.getMessage(), null);
			LogHolder.log(Log.DEBUG, e);
		}
		
		return result;
	}
	/**
	 * 
	 * @param elems OperationElement Array
	 * @param itemIDs  item Ids
	 * @param revIDs revision Ids
	 * @return boolean true if valid, false otherwise
	 * @throws CADPDMException In case of PDM Error
	 */
	public boolean	validate(
			OperationElement[] elems, 
			String[] itemIDs, 
			String[] revIDs)
		throws CADPDMException
	{
		// Any element that fails sets this to false, but the remaining elements are still checked
		// so each gets its own error.
		boolean result = true;
		
		List<ValidateInput> inputList = new ArrayList<ValidateInput>();
		
		// Running client ID counter. For example, with a new element followed by one being revised
		// in a save, the inputs are "0" item and "1" revision for the first, then "2" revision for
		// the second.
		int count = 0;
		for(int j = 0; j < elems.length; j++)
		{
			ValidateInput input = null;
			if(isItemIDValidated(elems[j]))
			{
				// item object
				input = new ValidateInput();
	
				// The item input uses the element's item type as the business object name.
				input.businessObjectName = 
					SOAItemHelper.getItemTypeString(elems[j]);
							
				input.clientId = new String(Integer.toString(count++));
				
				int operationType =
					elems[j].getValidateInputOperationType(true, true);
				
				input.operationType = operationType;
				
				SOAInfo info =
					(SOAInfo)elems[j].getPDMInfo();
				
				MultiFieldKeyID mfkId =
					info.getMultiFieldKeyID();
				
				String[] propNames =
					mfkId.getPropertyNames();
				
				// All the mfk property values should be set to validate item id
				for(int i =0; i < propNames.length; i++)
				{
					// Every multi-field key property except item_id is sent. Empty values go as an
					// empty string, so the server sees the full key.
					String propName =
						propNames[i];
					
					if("item_id".equals(propName))
					{
						continue;
					}
					
					String propValue =
						mfkId.getPropertyValue(propName);
					
					if(!ObjectUtil.isEmpty(propValue))
					{
						input.propValuesMap.put(
								propName, 
								new String[] { propValue });
					}
					else
					{
						// empty values are sent as an empty string
						input.propValuesMap.put(
								propName, 
								new String[] { "" });
					}
				}
				
				// item_id is added after the other key properties and takes its value from the
				// itemIDs array, not from the multi-field key.
				input.propValuesMap.put(
						"item_id", 
						new String[] { itemIDs[j] });
				
				inputList.add(input);
			}

			// revision object
			input = new ValidateInput();

			// A revision input is built for every element, whether or not its item input was sent.
			String itemRevisionType =
				SOAItemHelper.getItemRevTypeString(elems[j]);
			
			input.businessObjectName =
				itemRevisionType;
			
			input.clientId = new String(Integer.toString(count++));

			// set revision id
			int operationType =
				elems[j].getValidateInputOperationType(true, false);
			
			// The revision input carries only item_revision_id, plus the existing item's UID below
			// when the operation is a revise.
			input.operationType = operationType;
			
			input.propValuesMap.put(
					"item_revision_id", 
					new String[] { revIDs[j] });
			
			// pass the existing item along for revision id validation
			if(operationType == AbstractOperationElement.VALIDATE_INPUT_OPERATION_TYPE_REVISE)
			{
				// With no existing item UID, the revise input goes without viriItemObject.
				if(SOAItemHelper.getExistingItemUID(elems[j]) != null)
				{
					input.propValuesMap.put(
							"viriItemObject",
							new String[] {
								SOAItemHelper.getExistingItemUID(elems[j])});
				}
			}			
			inputList.add(input);
		}
		
		int n = inputList.size();
		
		ValidateInput[] inputArray = new ValidateInput[n];
		
		inputArray = inputList.toArray(inputArray);

		DataManagement dmService =
			SOAServiceManagerHolder.get().getDataManagementService();
		
		ValidateValuesResponse resp = null;
		
		try
		{	
				// A failing service call is only logged; the null response it leaves is reported
				// by the check below.
				resp = dmService.validateValues(inputArray);
		}
		catch (Exception e)
		{
			LogHolder.log(e);
		}
		
		// A null response or an empty result map stops the whole validation with a PDMException.
		if (resp == null || resp.validationResults.isEmpty ())
		{
			throw new PDMException(
				"Empty response validating item Id and revision Id.");
		}
		
		////////////////////////////////////////////////////////////////
		// Dispatch the validation result to operation elements.
		////////////////////////////////////////////////////////////////
		boolean itemIDvalidated = false;
		
		ResourceBundle rb = 
			ServiceManagerHolder.get().getResourceBundle();
		
		// Column label for error messages, built as the item ID label, a slash and the revision ID
		// label.
		String columnItemIDRevID = 
			rb.getString(LBL_ITEM_ID)+"/"+rb.getString(LBL_REV_ID);
		
		// Restarts the counter so the lookups below produce the same client IDs as the inputs
		// built above.
		count = 0;
		for(int j = 0; j < elems.length; j++)
		{
			boolean status = true;

			ValidationResults validationResultsItemID = null;
			ValidationStatus[] validationStatusItemID = null;

			itemIDvalidated = isItemIDValidated(elems[j]);
			
			if(itemIDvalidated)
			{
				validationResultsItemID =
					(ValidationResults)resp.validationResults.get(
							Integer.toString(count++));
				
				validationStatusItemID =
					validationResultsItemID.validationStatus;

			}
				
			ValidationResults validationResultsRevID = 
				(ValidationResults)resp.validationResults.get(
					Integer.toString(count++));
			ValidationStatus[] validationStatusRevID =
					validationResultsRevID.validationStatus;
			
			int validationStatusCountMfkId = 0;
			int validationStatusCountRevId = 0;
			
			if(validationStatusItemID != null){
				validationStatusCountMfkId = validationStatusItemID.length;
			}
			if(validationStatusRevID != null){
				validationStatusCountRevId = validationStatusRevID.length;
			}
			
			// The first invalid status decides the result; checking stops there.
			for(int k = 0; k < validationStatusCountMfkId && status; k++)
			{
				// For the item, valid, override and duplicate are all accepted; invalid or any
				// other code marks the element invalid.
				String propName = 
						validationStatusItemID[k].propName;
				int valueStatusItemID = 
					validationStatusItemID[k].valueStatus;
				LogHolder.log(
						Log.HIGH_LEVEL_DEBUG, 
						"Status for property ", 
						propName, " is " + valueStatusItemID
						+ " meaning 0-valid, 1-invalid, 2-override, 3-duplicate");			
					
				switch (valueStatusItemID)
				{
				case VALIDATE_VALUE_STATUS_VALID:
				case VALIDATE_VALUE_STATUS_OVERRIDE:
				case VALIDATE_VALUE_STATUS_DUPLICATE:
					LogHolder.debug(
							"Value for property ", 
							propName, " is valid");
					status = true;
					break;
				default:
					LogHolder.debug(
							"Value for property ", 
							propName, " is invalid");
					status = false;
					break;
				}
			}
			
			if(status)
			{
				// Revision statuses are read only if the item statuses passed. Here only valid and
				// duplicate are accepted, so an override on the revision ID marks it invalid.
				for(int k = 0; k < validationStatusCountRevId ; k++)
				{
					String propNameRevID = 
						validationStatusRevID[k].propName;

					int valueStatusRevID = 
					validationStatusRevID[k].valueStatus;
					LogHolder.log(
							Log.HIGH_LEVEL_DEBUG, 
							"Status for property ", 
							propNameRevID, " is " + valueStatusRevID
							+ " meaning 0-valid, 1-invalid, 2-override, 3-duplicate");				
					switch (valueStatusRevID)
					{
					case VALIDATE_VALUE_STATUS_VALID:
					case VALIDATE_VALUE_STATUS_DUPLICATE:
						LogHolder.debug(
								"Value for property ", propNameRevID, 
								" is valid");
						status = true;
						break;
			
					default:
						LogHolder.debug("Value for property ", propNameRevID, 
								" is invalid");
						status = false;
						break;
					}
				}
			}
			
			// details starts empty, so the error raised is MSG_INVALID with the column label and
			// the element's IDs, e.g. "A100/B".
			if(!status)
			{
				result = false;
				String details = "";
				
				if(ObjectUtil.isEmpty(details))
				{
					newError(
							MSG_INVALID,
							new String[] {
									columnItemIDRevID
							},
							new Object[] {
									itemIDs[j] + "/" + revIDs[j]
							});
				}
				else
				{
					newError(details, null);
				}
			}
		}

		return result;
	}
	
	/**
	 * Maps one server status to the value to use. Valid and duplicate keep the value, invalid
	 * gives null, and override gives the first server-modified value. For example, override with
	 * {"A101"} returns "A101", while override with an empty array keeps the original.
	 * modifiedValue must not be null when the status is override.
	 */
	public static String checkPropertyValueStatus(
			int valueStatus, 
			String value, 
			String[] modifiedValue,
			String propName)
	{
		String result = value;
		
		switch (valueStatus)
		{
		case VALIDATE_VALUE_STATUS_VALID:
			LogHolder.debug("Property value ", value, 
					" for property ", propName, " is valid");
			break;
		case VALIDATE_VALUE_STATUS_INVALID:
			result = null;
			LogHolder.debug("Property value ", value, 
					" for property ", propName, " is invalid");
			break;
		case VALIDATE_VALUE_STATUS_OVERRIDE:
			// use the value proposed by the server
			if(modifiedValue.length > 0)
			{
				String newIDModified = modifiedValue[0];
				result = newIDModified;
			}
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * During a save, an element whose save-as action is a revise has its item ID left out of
	 * validation; every other case validates it. The cast requires save elements to be
	 * CheckInElement.
	 */
	private boolean isItemIDValidated(OperationElement elem)
	{
		boolean result = true;
		
		if(ServiceManagerHolder.get().getOperationType().isSave())
		{
			SaveActionState action = 
				((CheckInElement)elem).getSaveAsInfo().getActionState();
			
			if(action.isReviseState())
			{
				result = false;
			}
		}
		
		return result;
	}
}
