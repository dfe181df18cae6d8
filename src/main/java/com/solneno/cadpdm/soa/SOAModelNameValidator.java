/*
 * Checks model names for an operation collection in a fixed order: invalid characters, then, only
 * for a rename, whether a dataset with the name already exists, then length. The first failing
 * stage records an error through newError and skips the later stages. A name given to the
 * constructor is checked for every element; otherwise each element's own CAD name is used. The
 * existence check asks Teamcenter through SOADatasetHelper, either in one batch or element by
 * element, depending on configuration.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.gui.SOAItemIDHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @admin.notdocumented
 */
public class SOAModelNameValidator extends AbstractValidator
{
    //collection of OperationElements to validate.
    private OperationCollection _collection = null;
    /**
     * When non-null, this name replaces each element's CAD name in every check. The
     * single-argument constructor leaves it null.
     */
    private String _modelName = null;
    /**
     * Fixed at construction from SOAItemIDHelper.MAX_MODEL_NAME_LENGTH.
     */
    private int MAX_ALLOWED_LENGTH;
    /**
     * The modelname exceeds the max allowed length.
     * Parameter: 'Name of the model', 'The max allowed length of the Model Name'.
     */
    private static final String MSG_LONG_NAME =
        "com.solneno.cadpdm.soa.SOAModelNameValidator.msgLongName";

	private static final String MSG_MODELNAME_EXIST_IN_TC =
		"com.solneno.cadpdm.soa.SOAModelNameValidator.msgNewModelNameExist";

	private static final String MSG_INVALID_CHARS_IN_MODELNAME = 
		"com.solneno.cadpdm.soa.SOAModelNameValidator.msgInvalidChars";
	
    public SOAModelNameValidator(OperationCollection collection)
    {
        _collection = collection;
		MAX_ALLOWED_LENGTH = SOAItemIDHelper.MAX_MODEL_NAME_LENGTH;
    }

	public SOAModelNameValidator(OperationCollection collection, String modelName)
	{
		_collection = collection;
		_modelName = modelName;
		MAX_ALLOWED_LENGTH = SOAItemIDHelper.MAX_MODEL_NAME_LENGTH;
	}
    /**
     * Validates the modelname for Invalid chars, duplicate names and long names.
     * Returns true if all of them passes.
     */
    @Override
    public boolean validate()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        // Only a utility rename runs the existence check below.
        boolean isRename = sm.getOperationType().isUtilRename();
        
		   if(result)
		   {
			   Iterator iter = _collection.getIterator();
			   while(iter.hasNext())
			   {
				   // Each element gets a fresh buffer, so the error lists only the characters of
				   // the element that failed.
				   StringBuffer invalidCharsPresent = new StringBuffer();
				   OperationElement elem = (OperationElement)iter.next();
				   String nameToBeValidated = (_modelName != null) ?_modelName :elem.getCADIdentifier().getCADName();
				   // Non-master elements are checked against the handler's non-master set of
				   // invalid characters.
				   boolean nonMaster = (elem.isMaster())?false: true ;
				   result = validateModelNameForInvalidChars(nameToBeValidated,nonMaster, invalidCharsPresent);
				   if(!result)
				   {
					   newError(MSG_INVALID_CHARS_IN_MODELNAME, new String[] { invalidCharsPresent.toString()});
					   
					   // Only the first element with bad characters is reported.
					   break;
				   }
			   }
		   }
       
      
		
		// If the operation is a rename then validate for already existing modelname.
		if (result && isRename)
		{
			// With a null _modelName, the unique-dataset path checks each element under its own
			// CAD name.
			result = validateModelNameExistence(_modelName);
			
			if (!result)
			{
				newError(MSG_MODELNAME_EXIST_IN_TC, null);
			}
		}
		
		
		if(result)
		{
			Iterator iter = _collection.getIterator();
			while(iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				String nameToBeValidated = (_modelName != null)? _modelName :elem.getCADIdentifier().getCADName(); 
				result = validateModelNameForLongLength(nameToBeValidated);
                if(!result) 
                {
                    // The error carries the name and the limit. A name exactly at the limit
                    // passes, and one character more fails.
                    newError(MSG_LONG_NAME, new Object[] {nameToBeValidated,MAX_ALLOWED_LENGTH});
					break;
                }
			}
		}
        return result;
    }
	/**
	 * @param elem
	 * @param newName
	 * @return true if the new name contains invalid characters
	 */
	public boolean hasInvalidModelNameChars(OperationElement elem, String newName)
	{
	    // Inverts validateModelNameForInvalidChars and passes no buffer, so the offending
	    // characters are not collected.
	    boolean result = false;
		String nameToBeValidated = newName;
		boolean nonMasterByDefault = (elem.isMaster())?false: true ; 
		result = !validateModelNameForInvalidChars(nameToBeValidated,nonMasterByDefault,null);
	
		return result;
	}

	/**
	 * @param newName
	 * @return true if the name contains none of the invalid characters
	 */
	public boolean validateModelNameForInvalidChars(String newName,boolean nonMaster, StringBuffer invalidCharsPresent)
	{
	    boolean result = true;
	    CADOperationHandler cadOH = ServiceManagerHolder.get().getCADOperationHandler();
	    char[] invalidChars = cadOH.getInValidModelNameChars(nonMaster);
	    if(invalidChars.length != 0)
	    {
		    for(int i=0;i<invalidChars.length;i++)
		    {
				if(newName.indexOf(invalidChars[i]) >= 0)
				{
					if(invalidCharsPresent != null)
						invalidCharsPresent.append(invalidChars[i]);
					result=false;
				}
		    }
	    }
		return result;
	}

	/**
	 * @param newName
	 * @return true if the name does not exceed the max allowed length
	 */
	public boolean validateModelNameForLongLength(String newName)
	{
		boolean result = true;
		// A null name passes the length check.
		if(newName != null)
			if (newName.length() > MAX_ALLOWED_LENGTH)
			{
				result = false;
			}
		return result;
	}

	/**
	 * @return false if a dataset with the model name already exists
	 */
	public boolean validateModelNameExistence(String newName)
	{
		// With unique datasets required, all elements' types and names go to
		// SOADatasetHelper.findAll in one call as parallel arrays, and any non-empty result fails
		// the check. Otherwise each element's identifier is copied with the new name, and the
		// first existing dataset found fails it. A CADPDMException also counts as a failure.
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		Iterator iter = _collection.getIterator();
		if(sm.getConfig().getCheckInRequireUniqueDataset())
		{
			ArrayList cadNamesList = null; 
			ArrayList cadTypesList = null;
			ArrayList errorModels = new ArrayList();;
			try
			{
				cadNamesList = new ArrayList();
				cadTypesList = new ArrayList();
				while(iter.hasNext())
				{
					OperationElement elem = (OperationElement)iter.next();
					String dsType = SOADatasetHelper.getDatasetTypeString(elem);
					// Without a given name, each element is checked under its own CAD name.
					String nameToCheck = ObjectUtil.isEmpty(newName) ? elem.getCADIdentifier().getCADName() : newName;
					cadNamesList.add(nameToCheck);
					cadTypesList.add(dsType);
				}
				String[] cadNamesArr = new String[cadNamesList.size()];
				cadNamesList.toArray(cadNamesArr);
				String[] cadTypesArr = new String[cadTypesList.size()];
				cadTypesList.toArray(cadTypesArr);
				
				Dataset ds[][] = SOADatasetHelper.findAll(cadTypesArr,cadNamesArr);
				if(ds != null && ds.length > 0)
				{
					for(int idx=0; idx < ds.length; idx++)
					{
						// Result row idx is paired with cadNamesArr[idx], so findAll's rows are
						// taken in input order.
						if(ds[idx] != null && ds[idx].length > 0)
						{
							errorModels.add(cadNamesArr[idx]);
						}
					}
				}
			}
			catch (CADPDMException e)
			{
				LogHolder.debug(0, "Error while validating modelname existence in Teamcenter: ", e);
				result = false;
			}
			if(errorModels.size()>0)
			{
				result = false;
				// The list is used only for its size, so it is cleared once the failure is
				// recorded.
				errorModels.clear();
			}
					
		}
		else
		{
			try
			{
				while(iter.hasNext())
				{
					OperationElement elem = (OperationElement)iter.next();
	    			IManIdentifier oldID = (IManIdentifier)elem.getPDMInfo().getPDMIdentifier();
	    			IManIdentifier imanID = new IManIdentifier(oldID.getItemID(),oldID.getItemRevision(),oldID.getPDMType(),newName,oldID.getMultiFieldKeyID());
	    			Dataset ds = SOADatasetHelper.getExistingDataset(imanID);
	    			if(ds != null)
	    			{
	    				result = false;
	    				break;//one existing dataset is enough
	    			}
				}   
			}
			catch (CADPDMException e)
			{
				LogHolder.debug(0, "Error while validating modelname existence in Teamcenter: ", e);
				result = false;
			}
		}
		return result;
	}
}
