package com.solneno.cadpdm.pe;

import com.ptc.cipjava.intseq;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModel.ModelDescriptor;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.gui.PECreateFamilyTableColumnDialog;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * This class provides help operations related to Pro/E parameter obtains/sets.
 */
public class PEParameterHelper {

	
	// Constants used throughout when querying the parameter name.
	// TC_BOM_EXCLUDE is the BOM parameter used by both Pro/E and Creo.
	private static final String  _bomExclusionParameterName = "TC_BOM_EXCLUDE";
	private static final String  _bomExclusionParameterValueTrue = "TRUE";
	private static final String  _bomExclusionParameterValueFalse = "FALSE";
	/**
	 * Identifiers put here are skipped by the family table column prompt for the rest of the
	 * process; the dialog adds to this list, and nothing here ever removes entries.
	 */
	private static Collection<CADIdentifier> _listOfIdentifierToNeverAskAgainToCreateColumn =
			new ArrayList<CADIdentifier>();
	
	private PEParameterHelper (){
		// Do not instantiate an instance of this class
	}

	/**
	 * Returns the BOM parameter name related to exclusion. This is used for both
	 * Pro/E and Creo.
	 */
	public static String getExclusionParameterName()
	{
		return (_bomExclusionParameterName);
	}
	
	/**
	 * Returns the BOM parameter value to indicate that it is excluded. This
	 * is used for both Pro/E and Creo.
	 */
	public static String getExclusionParameterValueTrue()
	{
		return (_bomExclusionParameterValueTrue);
	}
	
	/**
	 * Returns the BOM parameter value to indicate that it is not excluded. This
	 * is used for both Pro/E and Creo.
	 */
	public static String getExclusionParameterValueFalse()
	{
		return (_bomExclusionParameterValueFalse);
	}
	
	/**
	 * addOrUpdateBOMParam( Model mdl, Session session, intseq intSeq, 
	 *             String paramNameStr, String paramValueStr)
	 *             This function does the working to either add or update the
	 *             BOM parameter value
	 * 
	 * @param mdl			The Creo model
	 * @param session		The PE Session
	 * @param intSeq		The integer sequence
	 * @param paramNameStr  The name of the parameter to update
	 * @param paramValueStr The value to update with
	 * 
	 * @return	boolean which tells if the function was successful
	 */
	public static boolean addOrUpdateBOMParam(Model mdl, Session session, intseq intSeq,
			                                 String paramNameStr, String paramValueStr) 
	{
		boolean result = false;
		try
		{
			CADIdentifier cadId = PEModelHelper.getCADIdentifier(mdl);
			ModelItem modelItem = PEModelItemHelper.getModelItem(mdl, session, intSeq,
					                        1);
			if (modelItem != null) 
			{
				ModelDescriptor modelDescriptor = ((ComponentFeat) modelItem)
						.GetModelDescr();

				CADIdentifier childCADId = PEModelHelper
						.getCADIdentifier(modelDescriptor);
				
				Parameter param = modelItem.GetParam(paramNameStr);
				boolean addFamilyTableColumn = false;
				PEConfig cfg = (PEConfig) ServiceManagerHolder.get().getConfig();
				// The prompt branch runs only when the model has a family table, the config is
				// PROMPT or ALWAYS, and the model has not been marked never-ask-again.
				if ( (PEModelHelper.hasFamilyTable(mdl))
						&& (cfg.getExcludeFromBOMFamilyTablePrompt() 
								== Approval.PROMPT 
							|| cfg.getExcludeFromBOMFamilyTablePrompt() 
							       == Approval.ALWAYS)
								&& !_listOfIdentifierToNeverAskAgainToCreateColumn.contains(cadId)) 
				{
					Model topGenericMdl = PEModelHelper.getTopGenericModel(mdl);
					CADIdentifier topGenericCadId = PEModelHelper
							.getCADIdentifier(topGenericMdl);
					// Comparing against the top generic limits column creation to the generic
					// itself; instances never get a prompt or a new column.
					if(topGenericCadId.equals(cadId)){
						//Only Prompt for columns that are directly on Top Generic
						boolean showDialog = false;
						if (param != null) 
						{
							if(!PEFamilyTableHelper.hasFamilyTableColumn(
									mdl, modelItem, paramNameStr)){
								showDialog = true;
							}
						}else{
							showDialog = true;
						}
						
						// A column is offered only when the parameter is missing or has no family
						// table column yet; any other Approval value leaves addFamilyTableColumn
						// false.
						if(showDialog && 
								cfg.getExcludeFromBOMFamilyTablePrompt() == Approval.PROMPT)
						{
							PECreateFamilyTableColumnDialog dialog = 
									new PECreateFamilyTableColumnDialog();
							addFamilyTableColumn = dialog.showInsertFamilyTableColumnDialog(
									cadId, childCADId,
					                _listOfIdentifierToNeverAskAgainToCreateColumn);   
						}
						else if (showDialog && 
								  cfg.getExcludeFromBOMFamilyTablePrompt() == Approval.ALWAYS)
						{
							addFamilyTableColumn = true;
						}
					}
				}

				// The parameter is written before the column is created, so a new column is added
				// for a parameter that already exists with the requested value.
				if (param != null) {
					String currentValue = getParameterStringValue(param);
					if (currentValue != null) 
					{
						// The comparison ignores case, so "true" against a stored "TRUE" causes no
						// write and result stays false.
						if (!paramValueStr.equalsIgnoreCase(currentValue)) {

							ParamValue pValue = param.GetValue();
							result = setBOMParameter(param, pValue, paramValueStr);
						}
					} else {
						// When the parameter exists but has no readable value, a boolean value is
						// built; any text other than "true" (ignoring case) parses to false.
						ParamValue pNewValue = pfcModelItem
								.CreateBoolParamValue(Boolean
										.parseBoolean(paramValueStr));
						result = setBOMParameter(param, pNewValue, paramValueStr);
					}
				} else {
					ParamValue pNewValue = pfcModelItem
							.CreateBoolParamValue(Boolean
									.parseBoolean(paramValueStr));
					// A newly created BOM parameter is always boolean, whatever type paramValueStr
					// suggests.
					modelItem.CreateParam(paramNameStr, pNewValue);
					result = true;
				}

				if (addFamilyTableColumn) {
					PEFamilyTableHelper.createFamilyTableColumn(mdl,
							modelItem, paramNameStr, paramValueStr);
				}
			}
		}
		catch(UserCancelException e)
		{
			// A user cancel is logged at level 99 and the method returns whatever result holds at
			// that point, false unless the parameter write already succeeded.
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		}
		catch(jxthrowable | ProgrammerException | CADPDMException e)
		{
			LogHolder.log(Log.WARNING, e);
		}
		return result;
	}
	
	/**
	 * addOrUpdateBOMParamNeeded(Model mdl, Session session, intseq intSeq, 
	            String paramName, String expParamValue)
	 * 
	 * This function determines whether or not we actually need to add or update
	 * the BOM parameter value.
	 * 
	 * @param mdl				The Creo model
	 * @param session			The PE session
	 * @param intSeq			The integer Sequence
	 * @param paramName			The parameter name
	 * @param expParamValue		The expected parameter value
	 * @return true => We need to add or update the parameter
	 * @throws jxthrowable 
	 */
	public static boolean addOrUpdateBOMParamNeeded(Model mdl, Session session, intseq intSeq, 
			String paramName, String expParamValue)
	   throws jxthrowable 
	{
		// Defaults to true, so a missing model item or a parameter with no value means the update
		// is needed.
		boolean result = true;
		ModelItem mi = PEModelItemHelper.getModelItem(mdl, session, intSeq,
				1);
		if (mi != null) 
		{
			Parameter param = mi.GetParam(paramName);
			String currentValue = getParameterStringValue(param);
			if (currentValue != null) 
			{
				if (expParamValue.equalsIgnoreCase(currentValue)) 
				{
					// The expected value is already the current value
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * doesBOMParamExist(Model mdl, Session session, intseq intSeq, String paramName) throws jxthrowable 
	 * 
	 * This function determines whether or not we actually need to add or update
	 * the BOM parameter value.  It only cares whether the parameter exists or not.
	 * The value is not considered in the determination.
	 * 
	 * @param mdl				The Creo model
	 * @param session			The PE session
	 * @param intSeq			The integer Sequence
	 * @param paramName			The parameter name
	 * @return true =>  the parameter exists
	 * @throws jxthrowable 
	 */
	public static boolean doesBOMParamExist(Model mdl, Session session,
			intseq intSeq, String paramName) throws jxthrowable {
		boolean result = false;
		ModelItem mi = PEModelItemHelper.getModelItem(mdl, session, intSeq,
				1);
		if (mi != null) {
			Parameter param = mi.GetParam(paramName);
			// A parameter whose ParamValue is null counts as not existing here.
			String currentValue = getParameterStringValue(param);
			if (currentValue != null) 
			{
				// The parameter exists
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * doesBOMParamMatch(ModelItem modelItem, String paramName,
			String paramValue) throws jxthrowable
			
	 * This function determines whether or not we actually need to add or update
	 * the BOM parameter value.  It verifies that the parameter exists and has
	 * the expected value.
	 * 
	 * @param modelItem			The model item associated with the component if applicable
	 * @param paramName			The parameter name
	 * @param paramValue		The value of the parameter we're trying to match
	 * @return true if it the parameter exists exactly as requested 
	 * @throws jxthrowable 
	 */
	public static boolean doesBOMParamMatch(ModelItem modelItem, 
			String paramName, String paramValue) throws jxthrowable 
	{
		boolean result = false;
		if (modelItem != null) {
			Parameter param = modelItem.GetParam(paramName);
			String currentValue = getParameterStringValue(param);
			if (currentValue != null) 
			{
				if (currentValue.equalsIgnoreCase(paramValue))
				{
					// The value of the parameter matches
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same as setBOMParameter, but a failure is logged with the assembly, feature, name and value
	 * instead of the exception.
	 */
	public static boolean setBOMAttributes(CADIdentifier assemblyId, 
		String featureId, Parameter param, ParamValue pv, 
		String name, String value) 
        throws CADPDMException {
		boolean result = false;
		
		try {
			result = setBOMParameterWorker(param, pv, value);
		}
		catch(NumberFormatException|jxthrowable e) {
			LogHolder.log(
				Log.WARNING, "Failed to write BOM parameter for " +
				assemblyId + " Feat ID: " + featureId + " Name: " + name +
				" Value: " + value);
		}
		return result;
	}
	
	/**
	 * A value that fails to parse for a numeric type is logged and gives false instead of
	 * throwing.
	 */
	public static boolean setBOMParameter(
			Parameter param, ParamValue v, String valueStr) {
		boolean result = false;
		
		try {
			result = setBOMParameterWorker(param, v, valueStr);
		}
		catch(NumberFormatException|jxthrowable e) {
			LogHolder.log(Log.WARNING, "PEParameterHelper.setBOMAttributes() ", e);
		}
		return result;
	}
	
	/**
	 * @param featureId is the Id of the feature in PE. 
	 * @param instanceColumnNameToColumnMap  is the map of instance columns names to FamilyTableColumns 
	 *                                       (Object Map)
	 * @return It returns the FamilyTableColumn which contains "TC_BOM_EXCLUDE:FID_" 
	 *         for that feature in family table 
	 */
	public static FamilyTableColumn getExcludeColumnInFamilyTable (int featureId,
			Map<String, FamilyTableColumn> instanceColumnNameToColumnMap)
	{
		FamilyTableColumn result = null;
		if (instanceColumnNameToColumnMap==null) {
			return result;
		}
		
		// Column key is the exclusion name, ":FID_" and the feature id; for feature 42 it is
		// "TC_BOM_EXCLUDE:FID_42".
		String valueToFindInFamilyTable = getExclusionParameterName()+":FID_";
		valueToFindInFamilyTable += Integer.toString(featureId);
		result = instanceColumnNameToColumnMap.get(valueToFindInFamilyTable);
		
		return result;
	}
	
	/**
	 * @param familyTableColumn is the column in family table 
	 *        which contains "TC_BOM_EXCLUDE:FID_"
	 * @param instanceColumnToParamValueMap is the map of instance columns to the values 
	 *        for that instance (Value Map)
	 * @return It returns the boolean value for that specific instance
	 */
	public static boolean isExcludedInFamilyTable (FamilyTableColumn familyTableColumn,
			Map<String,ParamValue> instanceColumnToParamValueMap) 
	{
		boolean result = false;
		if (instanceColumnToParamValueMap==null) {
			return result;
		}
		
		if (familyTableColumn!=null) try
		{
			// The lookup key is the column object, not its name, though the map is declared with
			// String keys; a missing entry gives a null paramValue.
			ParamValue paramValue = instanceColumnToParamValueMap.get(familyTableColumn);
			result = paramValue.GetBoolValue();
		}
		catch(jxthrowable e)
		{
			LogHolder.log(Log.WARNING, "PEParameterHelper.setBOMAttributes() ", e);
		}
		return result;
	}

	private static boolean setBOMParameterWorker(
			Parameter param, ParamValue pv, String valueStr) 
	    throws NumberFormatException, jxthrowable {
		boolean result = false;
		
		// Returns false, writing nothing, when either argument is null.
		if ( (param != null) && (pv != null) ){            
            // Discriminator values are mapped as the case labels note: 1 integer, 2 boolean, 3
            // double, 4 note. Any other value is written as a string.
            switch ( pv.Getdiscr().getValue() ) {
            case 2: // boolean
                // Boolean.parseBoolean never throws; any text other than "true" (ignoring case)
                // becomes false.
                pv.SetBoolValue(Boolean.parseBoolean(valueStr));
                break;
            case 1: // integer
                pv.SetIntValue(Integer.parseInt(valueStr));
                break;
            case 4: // note
                pv.SetNoteId(Integer.parseInt(valueStr));
                break;
            case 3: // double
                pv.SetDoubleValue(Double.parseDouble(valueStr));
                break;
            default:
            	//NB: str param value can be set for void values as well!
                pv.SetStringValue(valueStr);
                break;		
            }
            // Setting the field on pv alone is not enough; the value has to be written back to the
            // parameter.
            param.SetValue(pv);
			result = true;
			return (true);
		}
		return(result);
	}
	
	/**
	 * Obtains and returns a String value of a parameter type independent of 
	 * its type. <br> The returned String combines the value of all the different
	 * parameter object types into a single String to avoid caller from having
	 * to know the Parameter object type in all cases.
	 * 
	 * @param param is the parameter to obtain its value
	 * @return String the String representation of the parameter
	 */
	private static String getParameterStringValue(Parameter param) throws jxthrowable {
		String result = null;
		if (param != null){
            ParamValue pValue = param.GetValue();
            if (pValue != null) {
                // Uses the same discriminator mapping as setBOMParameterWorker, so a value read
                // here can be written back there.
                switch ( pValue.Getdiscr().getValue() ) {
                case 2: // boolean
	                result = Boolean.toString(pValue.GetBoolValue());
	                break;
	            case 1: // integer
	                result = Integer.toString(pValue.GetIntValue());
	                break;
	            case 4: // note
	            	result = Integer.toString(pValue.GetNoteId());
	                break;
	            case 3: // double
	            	// Double.toString gives forms such as "1.0", so an input of "1" compared
	            	// case-insensitively against it will not match.
	            	result = Double.toString(pValue.GetDoubleValue());
	                break;
	            default:
	                result = pValue.GetStringValue();
	                break;		
	            }
            }
		}
		return (result);
	}

}
