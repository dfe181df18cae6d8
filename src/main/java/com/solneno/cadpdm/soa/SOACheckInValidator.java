/*
 * Decides whether a check-in collection may be saved to PDM by running a fixed chain of checks and
 * recording failures through AbstractValidator's newError and newWarning. validate() first checks
 * each operand, and each non-operand child of an operand, for item ID, revision, type, name and
 * name length. It then runs the collection-wide checks in order. A later check runs only while the
 * result is still true, or when suppressGeneralMessage() is set; in that mode it runs anyway and
 * usually records warnings instead of opening dialogs. Some checks change the collection as they
 * go: long item names are truncated, family tables may gain members that then get create-desc
 * values, and relation old names are cleared and then restored.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationAnalyzer;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.FamilyTableDeleteInstanceException;
import com.solneno.cadpdm.FamilyTableExpandException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * One instance validates one collection; the localized texts and the long-name limit are fixed at
 * construction, while _longItemNameElems is rebuilt on each validate() call.
 */
public class SOACheckInValidator extends AbstractValidator
{
	/**
	 * OK comes first and Cancel second in every button array built from these keys, so the
	 * confirmMessage and confirm calls below treat a return of 0 as OK.
	 */
	private static final String LABEL_OK = "com.solneno.cadpdm.soa.SOACheckInValidator.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.SOACheckInValidator.lblCancel";
	/**
	 * Localization
	 */
	public static final String MSG_ERROR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgError";
	/**
	 * These are resource bundle keys, not texts. Some are resolved here with rb.getString or
	 * StringUtil.replace; others are passed as keys to newError, newWarning, AlertHandler,
	 * ListPrinter or DetailMessageData.
	 */
	public static final String MSG_FAMILY_TABLE_CHECKIN_VALIDATION_ERROR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgFamilyTableCheckInValidationError";
	/**
	 * The bundle key says "Master" where the constant says "GENERIC"; both mean the model that
	 * validateFamilyTableRequireGeneric reaches through getMasterDependency.
	 */
	public static final String MSG_FAMILY_TABLE_REQUIRE_GENERIC_VALIDATION_ERROR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgFamilyTableRequireMasterValidationError";
	public static final String MSG_FAMILY_TABLE_DELETE_INSTANCE_ERROR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgFamilyTableDeleteInstanceValidationError";
	public static final String MSG_MODEL_ALREADY_EXISTS_DETAIL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgModelAlreadyExistsDtl";
	public static final String MSG_MISSING_ITEM_ID = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMissingItemID";
	public static final String MSG_MISSING_REV_ID = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMissingRevID";  
	public static final String MSG_MULTIPLE_REV = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMultipleRev";
	public static final String MSG_MULTIPLE_TYPE = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMultipleType";
	public static final String MSG_MULTIPLE_NAME = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMultipleName";
	private static final String MSG_TC_OVERWRITE_FTINSTANCE = "com.solneno.cadpdm.soa.SOACheckInValidator.msgOverwriteTCFTInstance";
	private static final String MSG_TC_OVERWRITE_STANDALONE = "com.solneno.cadpdm.soa.SOACheckInValidator.msgOverwriteTCStandalone";   
	private static final String MSG_USER_DATA_ERROR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgUserDataError";	
	private static final String MSG_TC_DEFERRED_RENAME_CONDITION_EXISTS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgTcDeferredRenameConditionExists";
	private static final String MSG_TC_DEFERRED_RENAME_CONDITION_EXISTS_DETAIL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgTcDeferredRenameConditionExistsDtl";   
	private static final String MSG_SAVE_ABORTED_DUE_TO_DEFERRED_RENAME_CONDITIONS_EXISTS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgSaveAbortedDueToDeferredRenameConditionsExists";
	private static final String MSG_SAVE_ABORTED_DUE_TO_USER_CANCELLED_INSTANCE_TO_STANDALONE = "com.solneno.cadpdm.soa.SOACheckInValidator.msgSaveAbortedDueToUserCancelledInstanceToStandAlone";
	private static final String MSG_SAVE_ABORTED_DUE_TO_USER_CANCELLED_STANDALONE_TO_INSTANCE = "com.solneno.cadpdm.soa.SOACheckInValidator.msgSaveAbortedDueToUserCancelledStandAloneToInstance";   
	private static final String MSG_TC_DEFERRED_RENAME_CIRCULAR_CONDITION_EXISTS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgTcDeferredRenameCircularConditionExists";   
	private static final String MSG_TC_DEFERRED_RENAME_CIRCULAR_CONDITION_EXISTS_DETAIL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgTcDeferredRenameCircularConditionExistsDtl";   
	private static final String MSG_SAVE_ABORTED_DUE_TO_DEFERRED_RENAME_CIRCULAR_CONDITIONS_EXISTS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgSaveAbortedDueToDeferredRenameCircularConditionsExists";
	private static final String MSG_LONG_NAME_ITEMS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgLongItemNames";
	private static final String MSG_LONG_NAME_ITEMS_DETAIL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgLongItemNamesDtl";
	private static final String MSG_LONG_NAME_ITEMS_ERROR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgLongItemNamesErr";
	private static final String MSG_REQUIRED_PROPS_VALUES_EMPTY = "com.solneno.cadpdm.soa.SOACheckInValidator.msgRequiredPropValueEmpty";
	private static final String MSG_REQUIRED_PROPS_VALUES_EMPTY_DETAIL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgRequiredPropValueEmptyDtl";	
	private static final String MSG_MISSING_CHILD_DR_ERR = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMissingChildDrErr"; 
	private static final String MSG_MISSING_CHILD_DR_ERR_DTL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMissingChildDrErrDtl";
	private static final String MSG_MISSING_CHILD_DUP_WRN = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMissingChildKnownDuplicateWrn";   
	private static final String MSG_MISSING_CHILD_DUP_WRN_DTL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgMissingChildKnownDuplicateWrnDtl";   
	private static final String MSG_ERROR_VALIDATING_USEREXITS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgErrorOccuredValidatingUserExits";
	private static final String MSG_VALIDATE_USEREXIT = "com.solneno.cadpdm.soa.SOACheckInValidator.msgValidateUserExit";
	private static final String MSG_VALIDATE_OTHER_VALIDATIONS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgValidateOtherValidations";
	/**
	 * Unlike the other keys, this one is outside this class's key namespace. It is the only button
	 * of the error dialog in validateParentForDrMissingChildren.
	 */
	private static final String BUTTON_LABEL_OK="label.cancel.ok";
	/**
	 * These two column headers label the parent/child rows that validateParentForDrMissingChildren
	 * builds, one row for each missing child.
	 */
	private static final String PARENT_MODEL_COLUMN_HEADER_NAME= "com.solneno.cadpdm.soa.SOACheckInValidator.lblParentModel";
	private static final String CHILD_MODEL_COLUMN_HEADER_NAME= "com.solneno.cadpdm.soa.SOACheckInValidator.lblChildModel";

	/**
	 * This header key is borrowed from ListPrinter's namespace. It labels the model column in most
	 * single-model error rows here.
	 */
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	private static final String LBL_COLUMN_OBJECT = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderObject";
	private static final String LBL_UNSET_REQ_PROP = "com.solneno.cadpdm.soa.SOACheckInValidator.lblUnsetRequiredProp";
	private static final String LBL_ITEM = "com.solneno.cadpdm.soa.SOACheckInValidator.lblItem";
	private static final String MSG_INVALID_ACTION_MODELS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgInvalidActionModels";	
	private static final String MSG_NOT_UNIQUE_MFK_MODELS = "com.solneno.cadpdm.soa.SOACheckInValidator.msgNotUniqueMFKModels";
	private static final String MSG_NOT_IN_WORKSPACE_DTL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgErrorModelNotInWorkspaceDtl";
	private static final String LBL_COLUMN_MODEL_PATH = "com.solneno.cadpdm.soa.SOACheckInValidator.lblColumnModelPath";

	/**
	 * The next three headers label the columns of the table in
	 * validateNonMasterForCADAndPDMMaster: the checked model, its CAD master, and the top master
	 * found in PDM.
	 */
	private static String DIFF_CADANDPDM_MASTER_MSG = "com.solneno.cadpdm.soa.SOACheckInValidator.msgDiffCadandpdmMaster";
	private static String DIFF_CADANDPDM_MASTER_MSG_DETAIL = "com.solneno.cadpdm.soa.SOACheckInValidator.msgDiffCadandpdmMasterDtl";
	private static String NON_MASTER_DIFF_CADANDPDM_MASTER_HEADER = "com.solneno.cadpdm.soa.SOACheckInValidator.lblColumnNonMaster";
	private static String MASTER_DIFF_CADANDPDM_MASTER_HEADER = "com.solneno.cadpdm.soa.SOACheckInValidator.lblColumnMaster";
	private static String MASTER_IN_TC_DIFF_CADANDPDM_MASTER_HEADER = "com.solneno.cadpdm.soa.SOACheckInValidator.lblColumnMasterInTc";
	private static String LABEL_YES = "label.yesno.yes";
	private static String LABEL_NO = "label.yesno.no";
	/**
	 * CheckIn collection
	 */
	private CheckInCollection _collection = null;

	/**
	 * Set by both constructors to 128 when the preference allows longer IDs, otherwise 32.
	 * validateWorker compares item name lengths against it with a strict greater-than, so a name
	 * of exactly 32 characters passes the 32 limit.
	 */
	private int MAX_LONG_NAME_LENGTH;
	/**
	 * Map of all the elements with long Item names.  Longer than MAX_LONG_NAME_LENGTH chars 
	 */
	private Map _longItemNameElems = null; 
	
	// Localized Strings
	protected String _msgNotInWorkspaceDtl = null;
	/**
	 * These fields hold finished texts, not keys. The first constructor resolves them from the
	 * bundle, the second takes them as given. newError receives them ready to use, except that
	 * validateCheckOutExportWorkspace first fills the workspace name into _msgNotInWorkspaceDtl.
	 */
	protected String _msgMultipleRev = null;
	protected String _msgMultipleType = null;
	protected String _msgMultipleName = null;
	protected String _msgRequiredPropsValuesEmptyDetail = null;
	protected String _msgFamilyTableRequireGenericValidationError = null;
	protected String _msgInvalidActionModels= null;	
	protected String _msgNotUniqueMfkModels = null;	
	
	/**
	 * Constructor
	 * @param c the save collection that is being validated.
	 */
	public SOACheckInValidator(CheckInCollection c)
	{
		_collection = c;
		// The preference is read once here, so a change made after construction does not affect
		// this validator.
		MAX_LONG_NAME_LENGTH = SOAServiceManagerHolder.get().getSOAPreferenceManager().getAllowLongerId() ? 128 : 32;

		// ResourceBundle.getString throws MissingResourceException for an absent key, so each of
		// the eight lookups below must find its key or construction fails.
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		// Localized Strings

		_msgNotInWorkspaceDtl = rb.getString(MSG_NOT_IN_WORKSPACE_DTL);		
		_msgMultipleRev = rb.getString(MSG_MULTIPLE_REV);	
		_msgMultipleType = rb.getString(MSG_MULTIPLE_TYPE);	
		_msgMultipleName = rb.getString(MSG_MULTIPLE_NAME);	
		_msgRequiredPropsValuesEmptyDetail = rb.getString(MSG_REQUIRED_PROPS_VALUES_EMPTY_DETAIL);
		_msgFamilyTableRequireGenericValidationError = rb.getString(MSG_FAMILY_TABLE_REQUIRE_GENERIC_VALIDATION_ERROR);
		_msgInvalidActionModels = rb.getString(MSG_INVALID_ACTION_MODELS);
		_msgNotUniqueMfkModels = rb.getString(MSG_NOT_UNIQUE_MFK_MODELS);
		
		
	}

	/**
	 * This constructor does no resource lookups; the caller supplies all eight texts. It still
	 * reads the long-ID preference, so the SOA service manager must be available.
	 */
	public SOACheckInValidator(CheckInCollection c, String msgNotInWorkspaceDtl, String msgMultipleRev,
			String msgMultipleType, String msgMultipleName,
			String msgRequiredPropsValuesEmptyDetail,
			String msgFamilyTableRequireGenericValidationError,
			String msgInvalidActionModels,
			String msgNotUniqueMfkModels)
	{
	
		_collection = c;
		
		// The same 128-or-32 rule as the first constructor.
		MAX_LONG_NAME_LENGTH = SOAServiceManagerHolder.get().getSOAPreferenceManager().getAllowLongerId() ? 128 : 32;

		_msgNotInWorkspaceDtl	= msgNotInWorkspaceDtl	;				
		_msgMultipleRev			= msgMultipleRev		;					
		_msgMultipleType		= msgMultipleType		;				
		_msgMultipleName		= msgMultipleName		;				
		_msgRequiredPropsValuesEmptyDetail=	msgRequiredPropsValuesEmptyDetail;	
		_msgFamilyTableRequireGenericValidationError=	msgFamilyTableRequireGenericValidationError;
		_msgInvalidActionModels =msgInvalidActionModels;
		_msgNotUniqueMfkModels 	= msgNotUniqueMfkModels;
	}

	/**
	 * Validate the user elements for processing
	 */
	public boolean validate()
	{
		// Starts true and is only ever ANDed with later check results, so one failure keeps it
		// false for the rest of the run.
		boolean result = true;
		LogHolder.entering("SOACheckInValidator.validate");
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getOperationMonitor().update(MSG_VALIDATE_OTHER_VALIDATIONS);
		// Maps a multi-field key ID to the SOAInfo of the first element seen with that ID. Both
		// passes below share it, so a child is compared against operands with the same item as
		// well as against other children.
		Map itemIDMap = new HashMap(_collection.getSize());
		// Keyed by CADIdentifier, so a child referenced by several operands is stored once and
		// validated once.
		Map childMap = new HashMap(_collection.getSize());
		// Rebuilt on each call, so names collected by an earlier validate() do not carry over.
		_longItemNameElems = new HashMap();
		// The first pass covers operands only; non-operand dependencies are gathered into childMap
		// for the second pass.
		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		while (iter.hasNext()) // create the child map
		{
			OperationElement elem = (OperationElement)iter.next();
			// validateWorker is called for every element even after a failure, so all per-element
			// errors are collected in a single run.
			if (!validateWorker(elem,itemIDMap)) // validate the worker elements
			{
				result = false;			
			}
			CADIdentifier children[] = elem.getDependencies();
			for (int i=0;i<children.length;i++)
			{
				// getAny may return null for a dependency that is not in the collection; such
				// children are skipped. Operand children are skipped because this loop already
				// covers them.
				OperationElement childElem = _collection.getAny(children[i]);
				if (childElem != null && !childElem.isOperand())
				{
					childMap.put(children[i],childElem);
				}
			}
		}
		// The second pass runs validateWorker over each non-operand child once, adding to the same
		// itemIDMap and _longItemNameElems.
		iter = childMap.values().iterator();
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			if (!validateWorker(elem,itemIDMap)) // validate the worker elements
			{
				result = false;			
			}
		}
		if (!_longItemNameElems.isEmpty())
		{
			AlertHandler ah = sm.getAlertHandler();
			ResourceBundle rb = sm.getResourceBundle();
			
			// The limit is placed into both texts. For example, with longer IDs disabled the user
			// sees 32 as the allowed length.
			String msg = StringUtil.replace(rb,MSG_LONG_NAME_ITEMS,
					new Object[] { new Integer(MAX_LONG_NAME_LENGTH) });
			String detailMsg = StringUtil.replace(rb,MSG_LONG_NAME_ITEMS_DETAIL,
					new Object[] { new Integer(MAX_LONG_NAME_LENGTH) });
			MessagePrinter mp = new ListPrinter(detailMsg,_longItemNameElems.keySet(),
					new String[] { LBL_COLUMN_MODEL });
			
			
			// When messages are suppressed, the || short-circuits and no dialog is shown; each
			// long-named model becomes a warning instead. Otherwise Cancel records one general
			// error. Either way the result becomes false.
			if (suppressGeneralMessage() || !ah.confirmOKCancel(AlertHandler.WARNING,msg,mp))
			{
				if (suppressGeneralMessage())
				{
					Iterator msgs = _longItemNameElems.keySet().iterator();
					while (msgs.hasNext())
					{
						newWarning(detailMsg,new String[] { LBL_COLUMN_MODEL },new Object[] { msgs.next() });
					}
				}
				else
				{
				newError(MSG_LONG_NAME_ITEMS_ERROR,
						new Object[] { new Integer(MAX_LONG_NAME_LENGTH) });
				}				
				result = false;			
			}
			else
			{
				// On OK, each collected element's item name is replaced with the output of
				// SOADatasetHelper.truncateName, and the check does not fail. This relies on
				// getPDMInfo returning an SOAInfo for these elements.
				Iterator longNameIter = _longItemNameElems.keySet().iterator();
				while (longNameIter.hasNext()) // Change item name
				{
					OperationElement elem = (OperationElement)longNameIter.next();
					SOAInfo info = (SOAInfo)elem.getPDMInfo();
					String itemName = (String)_longItemNameElems.get(elem);
					info.setItemName(SOADatasetHelper.truncateName(itemName),null);
				}
			}			
		}
		// The workspace check runs only when the integration supports a single checkout workspace.
		if (sm.getIntegrationCharacteristics().isSingleCheckOutWorkspaceSupported() && (result || suppressGeneralMessage()))
		{
			// Calling the check before "&& result" makes it run even when result is already false
			// under suppression. Written the other way round, the && would skip the check and its
			// messages. Every check below follows the same pattern.
			result = validateCheckOutExportWorkspace() && result;
		}        
		
		// User-exit validation is skipped for dispatcher-duplicate subtypes and for ETS
		// operations. The monitor message pushed here is popped after the check, so the previous
		// progress text comes back.
		if (	   (result || suppressGeneralMessage())
				&& !sm.getOperationSubType().isDispatcherDuplicate()
				&& !sm.getOperationType().ETS()) {
			sm.getOperationMonitor().pushCurrentMessageAndUpdate(MSG_VALIDATE_USEREXIT);		
			UserExitValidator userExitValidator = new UserExitValidator(_collection);
			if (!userExitValidator.validate()) {
				result=false;
				String errMsg=userExitValidator.getExceptionString();
				// An error is added only when the user-exit validator reports exception text. A
				// plain false with no text fails the check without adding a message here.
				if (!ObjectUtil.isEmpty(errMsg)) {
					newError(MSG_ERROR_VALIDATING_USEREXITS, new Object[] { errMsg });
				}
			}
			sm.getOperationMonitor().popMessageAndUpdate();
		}
		
		if (result || suppressGeneralMessage())
		{
			Config cfg = sm.getConfig();
			// Duplicate dataset names are checked only when the configuration requires unique
			// datasets on check-in.
			if (cfg.getCheckInRequireUniqueDataset())
			{
				result = validateModelNameExistence() && result;
			}
		}
		if (result || suppressGeneralMessage()) {
			try {
				// A CADPDMException from this check is only logged at debug level, and result
				// keeps its previous value, so the exception does not block the save.
				result = validateNonMasterForCADAndPDMMaster() && result;
			} catch (CADPDMException e) {
				LogHolder.debug(e);
			}
		}
		if (result || suppressGeneralMessage())
		{
			// This runs before the family table expansion below. It therefore sees only the
			// operands the user chose, before resolveCompleteFamilyTable can add members.
			result = validateFamilyTableRequireGeneric() && result;
		}
		if (result || suppressGeneralMessage())
		{
			// The expansion runs before the consistency check, so consistency is verified on the
			// expanded collection.
			result = validateCompleteFamilyTable() && result;
		}
		// The consistency check is skipped for ETS operations, as the user-exit check is.
		if ((result || suppressGeneralMessage()) && !ServiceManagerHolder.get().getOperationType().ETS())
		{
			result = validateFamilyTablesConsistent() && result;
		}
		if (result || suppressGeneralMessage())
		{
			result = validateSafeToCheckIn() && result;
		}
		if (result || suppressGeneralMessage())
		{
			result = validateItemsForUniqueMFK()  && result;
		}
		if (result || suppressGeneralMessage())
		{
			result = validateSaveActionState() && result;
		}
		if (result || suppressGeneralMessage())
		{
			// This runs after the save action state is validated. It may prompt the user and
			// temporarily changes relation old names, which it restores before returning.
			result = validateDeferredRenameConditions() && result;
		}

		if (result || suppressGeneralMessage())
		{
			result = validateRequiredPropValues()&&result;
		}
		if (result || suppressGeneralMessage()) {
			try {
				// The collection is passed in explicitly because the method takes any
				// OperationCollection. Its declared CADPDMException is only logged, as with the
				// master check above.
				result = validateParentForDrMissingChildren(_collection) && result;
			} catch (CADPDMException e) {
				LogHolder.debug(e);
			}
		}
		
		
		LogHolder.exiting("SOACheckInValidator.validate");
		return result;
	}
	/**
	 * Check to see if all models are in the right workspace
	 */
	private boolean validateCheckOutExportWorkspace()
	{
		LogHolder.entering("SOACheckInValidator.validateCheckOutExportWorkspace");
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();
		// The workspace name is placed into the detail text once and shared by every error row
		// below.
		String targetWorkspace = 
			sm.getCacheWorkspaceManager().getCurrentWorkspaceName();

		// Substitute the workspace name into the already localized detail message.
		String detailErrorWithTargetWorkspace = StringUtil.replace(_msgNotInWorkspaceDtl,
				new String[] { targetWorkspace } );

		String[] columnHeader = new String[] {LBL_COLUMN_MODEL, LBL_COLUMN_MODEL_PATH};
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		// Only operands are tested. Each operand outside the workspace adds its own error row: its
		// message identifier and the parent directory of its CAD file.
		Iterator<?> iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			boolean isInCheckOutExportWorkspace = pdm.isInCheckOutExportWorkspace(elem);
			if (!isInCheckOutExportWorkspace) {
				result = false;
				String[] detailsRow = new String[] {sm.newRenameHelper().getToBeRenamedCadIdentifier(elem).getCADIdForMessage(), elem.getCADFile().getParent()};
				newError(detailErrorWithTargetWorkspace,
						columnHeader, detailsRow);
			}
		}
		LogHolder.exiting("SOACheckInValidator.validateCheckOutExportWorkspace");
		return result;
	}
	/**
	 * Validate whether a model name of the collection exists in the database
	 */
	private boolean validateModelNameExistence()
	{
		boolean result = true;
		LogHolder.entering("SOACheckInValidator.validateModelNameExistence");
		try
		{
			// These three lists stay parallel: index i of each refers to the same element.
			// findAll's result is read with the same index.
			ArrayList cadNamesList = new ArrayList();
			ArrayList cadTypesList = new ArrayList();
			ArrayList mdlNamesList = new ArrayList();
			// Prepare the arrays of cadNames and cadTypes for "save new" operands
			Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());			
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
				SaveActionState actionState  = ((CheckInElement)elem).getSaveAsInfo().getActionState();
				// Only elements reported as not in PDM and not in revise state are queried, so
				// models that already have a PDM record are not flagged as duplicates.
				if (   elem.getPDMInfo().isInPDM().isFalse() && !actionState.isReviseState() ) {
					// this condition is arrived at when model does not exist in TC first time before creation
					CADIdentifier cadID = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem);
					String dsType = SOADatasetHelper.getDatasetTypeString(elem);
					cadNamesList.add(cadID.getCADName());
					cadTypesList.add(dsType);
					mdlNamesList.add(elem);
				}
			}			
			if (!ObjectUtil.isEmpty(cadNamesList)) {
				String[] cadNamesArr = new String[cadNamesList.size()];
				cadNamesList.toArray(cadNamesArr);
				String[] cadTypesArr = new String[cadTypesList.size()];
				cadTypesList.toArray(cadTypesArr);
				OperationElement[] mdlNameArr = new OperationElement[mdlNamesList.size()];
				mdlNamesList.toArray(mdlNameArr);
				// After this call ds[][] holds the datasets that already exist; if we have content in ds we report an error
				Dataset[][] ds = SOADatasetHelper.findAll(cadTypesArr, cadNamesArr);
				if (ds!=null && ds.length > 0) {
					for (int idx = 0; idx < ds.length; idx++) {
						if (ds[idx]!=null && ds[idx].length > 0) {
							addErrorMessageForModelNameExistenceValidation(mdlNameArr[idx]);
							if (result) {
								result = false;
							}
						}
					}
				}
			}
		}
		catch(CADPDMException e)
		{
			// Do nothing if we couldn't get the model names
		}
		LogHolder.exiting("SOACheckInValidator.validateModelNameExistence");
		return result;
	}
	/**
	 * invoked when a dataset with the name of the model being checked-in already exists in PDM
	 * @param opElem
	 */
	protected void addErrorMessageForModelNameExistenceValidation(OperationElement opElem)
	{
		newError(MSG_MODEL_ALREADY_EXISTS_DETAIL,
				new String[] { LBL_COLUMN_MODEL }, new Object[] { opElem });
	}
	/**
	 * Validate if the family table is complete
	 */
	protected boolean validateCompleteFamilyTable()
	{
		boolean result = true;
		LogHolder.entering("SOACheckInValidator.validateCompleteFamilyTable");
		ServiceManager sm = ServiceManagerHolder.get();
		// Records the identifiers of the operands before expansion, so
		// populateCreateDescValuesForNewFTMembers can tell which operands
		// resolveCompleteFamilyTable added.
		Collection savedModelCADIds = new ArrayList();
		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		while (iter.hasNext()){
			OperationElement elem = (OperationElement)iter.next();
			savedModelCADIds.add(sm.newRenameHelper().getToBeRenamedCadIdentifier(elem));
		}
		try
		{
			// May add family table members to _collection as operands. With suppression on, the
			// flag is passed through so the handler can avoid prompting.
			sm.getSynchronizationHandler().resolveCompleteFamilyTable(_collection, suppressGeneralMessage());
		}
		catch(FamilyTableExpandException e)
		{
			result = false;
			newError(MSG_FAMILY_TABLE_CHECKIN_VALIDATION_ERROR,null);
		}
		catch(Exception e)
		{
			sm.getAlertHandler().alert(e,null);
			result = false;
		}
		// Called even when expansion failed, so members added before the failure still get their
		// create-desc values.
		populateCreateDescValuesForNewFTMembers(savedModelCADIds);
		LogHolder.exiting("SOACheckInValidator.validateCompleteFamilyTable");
		return result;
	}
	/**
	 * set the createdesc attributes,newly added family table instances during check-in (Family Table Expand). 
	 * these elements were not present in the initial 'Save' Collection.
	 * @param existingCADIds -- passed in from 'validateCompleteFamilyTable' - 
	 *       all the cadidentifiers of the elements saved by the user
	 */
	private void populateCreateDescValuesForNewFTMembers(Collection existingCADIds)
	{
		try
		{			
			PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
			Collection newElements = new ArrayList();
			Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement) iter.next();
				// An operand counts as new when its identifier is not in the snapshot;
				// Collection.contains uses CADIdentifier's equals.
				if (!existingCADIds.contains(ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem)))
				{
					newElements.add(elem);
				}
			}
			if (!ObjectUtil.isEmpty(newElements))
			{		
				// setAttributesAndUpdateMFK fills this map and setNewMFKIDsAndFind then reads it,
				// so the two calls must stay in this order.
				HashMap cadIDVsNewMFKIDs = new HashMap();
				//set the attributes
				pdmOH.setAttributesAndUpdateMFK(newElements,cadIDVsNewMFKIDs);
				//set the mfkids into the elements and find the fields that are empty
				pdmOH.setNewMFKIDsAndFind(newElements, cadIDVsNewMFKIDs);
				// The save action is set for the new elements before their create-desc values are
				// populated.
				pdmOH.setSaveAction(_collection, newElements);
				OperationElement[] elemArr = new OperationElement[newElements.size()];
				elemArr = (OperationElement[])newElements.toArray(elemArr);
				pdmOH.populateCreateDescPropValues(elemArr,null);
			}
			// This setSaveAction call with null runs even when nothing was added, so it is made on
			// every check-in that reaches this method.
			pdmOH.setSaveAction(_collection, null);
		}
		catch(CADPDMException e)
		{
			LogHolder.log(Log.DEBUG,"Error populating CreateDesc values for new FT members added in collection",e);
		}
	}
	/**
	 * Validate if family tables are consistent
	 */
	protected boolean validateFamilyTablesConsistent()
	{
		boolean result = true;
		LogHolder.entering("SOACheckInValidator.validateFamilyTablesConsistent");
		ServiceManager sm = ServiceManagerHolder.get();
		try
		{
			// Any family table deletion the handler rejects surfaces as
			// FamilyTableDeleteInstanceException and becomes the delete-instance error. Other
			// exceptions are shown in an alert and fail the check.
			sm.getSynchronizationHandler().verifyConsistentFamilyTables(_collection,false,null, suppressGeneralMessage());
		}
		catch(FamilyTableDeleteInstanceException e)
		{
			result = false;
			newError(MSG_FAMILY_TABLE_DELETE_INSTANCE_ERROR,null);
		}
		catch(Exception e)
		{
			sm.getAlertHandler().alert(e,null);
			result = false;
		}
		LogHolder.exiting("SOACheckInValidator.validateFamilyTablesConsistent");
		return result;
	}
	/**
	 * Check to see if saving a non master will overwrite a Teamcenter master file.
	 */
	protected boolean validateSafeToCheckIn()
	{
		boolean result = true;
		// result holds the outcome of the current element's prompt; finalResult collects the
		// outcome across all elements.
		boolean finalResult = true;
		ServiceManager sm = ServiceManagerHolder.get();
		Collection ftOverwriteElements = new ArrayList();
        // finalResult is still true at this point, so the block always runs.
        if (finalResult) {
    		StampMediator m = (StampMediator)sm.getMediator(StampMediator.class);
    		Iterator iter = _collection.getIterator();
            ResourceBundle rb = sm.getResourceBundle();
    		while (iter.hasNext()) {
    			OperationElement elem = (OperationElement)iter.next();
    			if (!elem.isOperand()){
    				//process only operands 
    				continue;
    			}
                Stamp cadStamp = elem.getCADStamp();
    			Stamp pdmStamp = elem.getPDMInfo().getPDMStamp();
    			// Only two stamp comparisons matter here: a CAD non-master over a PDM master, and
    			// a CAD master over a PDM non-master. Every other comparison passes without a
    			// prompt.
    			StampComparison cmp = m.compareCADToPDM(cadStamp,pdmStamp,elem);
    			if (cmp.equals(StampComparison.CADNONMASTER_PDMMASTER))
    			{
                    String msg = StringUtil.replace(rb,
                    				MSG_TC_OVERWRITE_STANDALONE,
                    				new String[] {sm.newRenameHelper().getToBeRenamedCadIdentifier(elem).getCADName()} );                        
                    String[] buttons = new String[] {rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL)};
                    // Under suppression no dialog is shown, and the element counts as refused. Its
                    // prompt text is recorded as a warning instead of the abort error.
                    if (!suppressGeneralMessage()) {
                        int b = sm.getAlertHandler().confirmMessage(AlertHandler.WARNING, msg,null, buttons);
                        // Only button 0 (OK) allows the overwrite; any other return refuses it.
                        switch(b) {
                        case 0:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                        }
                    } else {
                        result = false;
                    }
    				if (!result) {
                        if (suppressGeneralMessage()) {
                            newWarning(msg,null);                             
                        } else {
                            newError(MSG_SAVE_ABORTED_DUE_TO_USER_CANCELLED_STANDALONE_TO_INSTANCE,null);
                        }                        
    					// A refusal fails the check but does not stop the loop, so the user is
    					// still asked about each remaining mismatched operand.
    					finalResult = false;
    				}
    			}
                else if (cmp.equals(StampComparison.CADMASTER_PDMNONMASTER)) {
    				// This branch mirrors the one above, with the family-table-instance prompt and
    				// the matching abort error.
    				ftOverwriteElements.add(elem);
                    String msg = StringUtil.replace(rb,
                                    MSG_TC_OVERWRITE_FTINSTANCE,
                                    new String[] {sm.newRenameHelper().getToBeRenamedCadIdentifier(elem).getCADName()} );                        
                    String[] buttons = new String[] {rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL)};
                    if (!suppressGeneralMessage()) {
                        int b = sm.getAlertHandler().confirmMessage(AlertHandler.WARNING, msg,null, buttons);
                        switch(b) {
                        case 0:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                        }
                    } else {
                        result = false;
                    }
    				if (!result) {
                        if (suppressGeneralMessage()) {
                            newWarning(msg,null);                                  
                        } else {
                            newError(MSG_SAVE_ABORTED_DUE_TO_USER_CANCELLED_INSTANCE_TO_STANDALONE,null);
                        }                           
    					finalResult = false;
    				}
    			}
    		}
        }
		return finalResult;
	}
	/**
	 * @return true if TC DR Save rules enabled and deferred rename conditions absent, 
	 * 			false if TC DR save rules enabled and deferred rename conditions existant
	 * 			always returns true when DR on Save rules disabled
	 */
	protected boolean validateDeferredRenameConditions()
	{
		boolean result = true;
		SOAConnection connection = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
		// Returns true at once when deferred rename on save is disabled, before the entering log
		// call, so no matching exiting log is written.
		if (!connection.isDeferredRenameEnabledOnSave())
		{
			return result;
		}
		LogHolder.entering("SOACheckInValidator.validateDeferredRenameConditions");
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		
		// For each element, maps each relation's child identifier to the old name that relation
		// held before clearing; the finally block puts these back.
		HashMap elemToChildOldNameMap= new HashMap(); 
		//save child oldname on the respective relations for each element and set the 
		//childoldname to null for all the relations so that metadatahandlerbase method does not
		//populate oldnames on any relations
		try
		{
			Iterator elemIter = _collection.getIteratorNonMissing();
			// Clears every relation's old name before getRelMetaData runs. A non-null old name
			// found below therefore comes from that call, or from an element the non-missing
			// iterator did not return.
			setOldNameOnCADRelations(elemIter,elemToChildOldNameMap);
		
			SOAMetadataMediator metadataMediator = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);			
			metadataMediator.getRelMetaData(_collection.toArray());
			Iterator iter = _collection.getIterator();
			Collection parentsWithDrConditions = new ArrayList();
			Object [] msgArgs = null;
		
			while (iter.hasNext()){
				OperationElement elem = (OperationElement)iter.next();
				// Operands are skipped, so only non-operand elements are checked. Each one is
				// listed once, at its first relation with an old name.
				if (elem.isOperand()){
					//process only  parents
					continue;
				}
				CADRelation[] rels = elem.getRelations();
				for (int i = 0; i < rels.length; i++) {
					if (rels[i].getOldName() != null) {
						parentsWithDrConditions.add(elem);
						break;
					}
				}
			}
			// With suppression, each listed model becomes a warning. Otherwise Cancel on the
			// dialog adds the abort error; OK lets the method go on to the circular check.
			if (parentsWithDrConditions != null && parentsWithDrConditions.size() > 0){
				MessagePrinter mp = new ListPrinter(MSG_TC_DEFERRED_RENAME_CONDITION_EXISTS_DETAIL,parentsWithDrConditions,
						new String[] {LBL_COLUMN_MODEL });
				if (!suppressGeneralMessage()) {
				    result = sm.getAlertHandler().confirmOKCancel(AlertHandler.WARNING,
				            MSG_TC_DEFERRED_RENAME_CONDITION_EXISTS,
				            mp);
				} else {
				    result = false;
				}
				if (!result){
				    if (suppressGeneralMessage()) {
				        Iterator msgs = parentsWithDrConditions.iterator();
				        while (msgs.hasNext()) {
				            newWarning(MSG_TC_DEFERRED_RENAME_CONDITION_EXISTS_DETAIL,
		                            new String[] {LBL_COLUMN_MODEL }, 
		                            new Object[] {msgs.next()});						            
				        }
				        // Returning inside the try still runs the finally block, so old names are
				        // restored; only the exiting log is skipped.
				        return result;
				    } else {
					    newError(MSG_SAVE_ABORTED_DUE_TO_DEFERRED_RENAME_CONDITIONS_EXISTS,null);
					    return result;				    
				    }
				}
					
			}
			//check for circular conditions for only root parent. getCadRelations may not be efficient 
			//as relations of the child elements will be refetched. 
			iter = _collection.getIteratorRootOnly();
			// Non-operand parents of every circular element under every root are added. Being a
			// list, it can hold the same parent more than once.
			ArrayList needToBeSaved = new ArrayList();
			
			while (iter.hasNext()){
				OperationElement root = (OperationElement)iter.next();
				// Builds a relation analyzer for each root and reads its circular elements, each
				// mapped to a collection of parents.
				CADRelationAnalyzer crAr = new CADRelationAnalyzer(root);
				Hashtable cElemsWithParents = crAr.getCircularElems();
				Enumeration e = cElemsWithParents.keys();
				while (e.hasMoreElements()){
					OperationElement cElem = (OperationElement)e.nextElement();
					Collection parents = (Collection)cElemsWithParents.get(cElem);
					Iterator parentsIter = parents.iterator();
					while (parentsIter.hasNext()) {
					OperationElement parent = (OperationElement) parentsIter.next();
					if (!parent.isOperand())
					needToBeSaved.add(parent);
					}
				}
		
			}
			if (needToBeSaved != null && needToBeSaved.size() > 0){
				MessagePrinter mp = new ListPrinter(MSG_TC_DEFERRED_RENAME_CIRCULAR_CONDITION_EXISTS_DETAIL,needToBeSaved,
						new String[] {LBL_COLUMN_MODEL });
				// Unlike the other checks, suppression does not turn this into a warning. The
				// dialog is skipped, but the error is recorded and the check fails either way.
				if (!suppressGeneralMessage()) {
    				sm.getAlertHandler().alert(AlertHandler.ERROR,
    						MSG_TC_DEFERRED_RENAME_CIRCULAR_CONDITION_EXISTS
    						,mp);
    			}
				result = false;
				newError(MSG_SAVE_ABORTED_DUE_TO_DEFERRED_RENAME_CIRCULAR_CONDITIONS_EXISTS,null);
				return result;
			}			
			
		}
		catch (CADPDMException ex)
		{
            // The user decides whether a data error blocks the save: 0 (OK) passes and 1 (Cancel)
            // fails. Any other return leaves result at its current value.
            String[] buttons = new String[] {rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL)};
		    if (!suppressGeneralMessage()) {
        		int b = sm.getAlertHandler().confirmMessage(AlertHandler.WARNING, 
        				rb.getString(MSG_USER_DATA_ERROR),null, buttons);
        		switch(b)
        		{
        			case 0:
        				result = true;
        				break;
        			case 1:
        				result = false;
        				break;
        		}
		    } else {
		        result = false;
		    }
		    if (!result) {
		        if (suppressGeneralMessage()) {
	                newWarning(MSG_USER_DATA_ERROR,null);                         		            
		        } else {
		            newError(MSG_USER_DATA_ERROR,null);
		        }               
		    }
		}
		finally
		{
			//reset the oldname on the relations with saved values so that 
			//DeferredRenameCheckInPreMapProvider can use them
			Iterator iter = elemToChildOldNameMap.keySet().iterator();
			// For every element snapshotted earlier, each relation is first set to null and then
			// gets its saved old name back when its child was recorded. A recorded null value is
			// restored as null.
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				HashMap childOldNameMap = (HashMap) elemToChildOldNameMap.get(elem);
				CADRelation[] rels = elem.getRelations();
				for( int r = 0; r < rels.length; r++ ) {
					rels[r].setOldName(null);
					CADIdentifier child =rels[r].getChild();
					if (childOldNameMap != null && childOldNameMap.size() > 0 && childOldNameMap.containsKey(child))
					{
						String oldName = (String) childOldNameMap.get(child);
						rels[r].setOldName(oldName);
					}
				}
			}	
		}
		LogHolder.exiting("SOACheckInValidator.validateDeferredRenameConditions");
		return result;
	}
	/**
	 * Validate each element to see if it is ready for a save operation
	 */
	private boolean validateWorker(OperationElement elem, Map mfkIDMap)
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();
		try
		{
			// Any of these four lookups may throw CADPDMException. The element then gets one
			// MSG_ERROR carrying the exception's message, and the cross checks below are skipped.
			MultiFieldKeyID mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);
			String revID = SOAItemHelper.getExistingRevID(elem);
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String itemName = SOAItemHelper.getName(elem);
			// With no MFK ID, the error is added and the method returns at once, so the long-name
			// check is also skipped for this element.
			if (ObjectUtil.isEmpty(mfkID))
			{
				result = false;
				newError(MSG_MISSING_ITEM_ID,
						new String[] { LBL_COLUMN_MODEL }, new Object[] { elem });
				return result;
			}
			// Only elements with an existing revision ID join the cross check; elements without
			// one are never added to mfkIDMap.
			if (!ObjectUtil.isEmpty(revID)) // existing item
			{
				// The first element with a given MFK ID registers its PDM info. Each later one is
				// compared with it, and each mismatch adds its own error for the later element.
				SOAInfo sibling = (SOAInfo)mfkIDMap.get(mfkID);
				String displayName = elem.toPDMDisplayString(false);
				if (sibling != null) // previous item already did the cross checking
				{
					String siblingRevID = sibling.getItemRevision();
					// Revisions compare case-insensitively. For example, "a" against "A" passes,
					// but "A" against "B" adds the multiple-revision error.
					if (!revID.equalsIgnoreCase(siblingRevID))
					{
						result = false;
						newError(_msgMultipleRev,
								new String[] { LBL_ITEM }, new Object[] { displayName });												
					}
					String siblingItemType= sibling.getItemType();
					// An empty type on either side counts as a mismatch, so two elements with no
					// type still fail. The name check below follows the same rule.
					if (   ObjectUtil.isEmpty(itemType) 
							|| ObjectUtil.isEmpty(siblingItemType)
							|| !itemType.equalsIgnoreCase(siblingItemType)) 
					{
						result = false;
						newError(_msgMultipleType,
								new String[] { LBL_ITEM }, new Object[] { displayName });												
					}
					String siblingItemName= sibling.getItemName();
					if (   ObjectUtil.isEmpty(itemName) 
							|| ObjectUtil.isEmpty(siblingItemName)
							|| !itemName.equalsIgnoreCase(siblingItemName)) 
					{
						result = false;
						newError(_msgMultipleName,
								new String[] { LBL_ITEM }, new Object[] { displayName });												
					}
				}
				else
				{
					// HashMap lookup uses MultiFieldKeyID's equals and hashCode, so two elements
					// share an entry only when their IDs are equal by those methods.
					mfkIDMap.put(mfkID,elem.getPDMInfo());
				}
			}
			// Only names strictly longer than the limit on elements not known to be in PDM are
			// collected; an unknown isInPDM state counts as not in PDM. For example, with a limit
			// of 32, a 40-character name on a new model is recorded.
			if (    !ObjectUtil.isEmpty(itemName) 
				 && itemName.length() > MAX_LONG_NAME_LENGTH
				 && !elem.getPDMInfo().isInPDM().isTrue()) 
			{
				_longItemNameElems.put(elem,itemName);
			}

		}
		catch (CADPDMException e)
		{
			result = false;
			newError(MSG_ERROR,
					new Object[] { elem, e.getLocalizedMessage()});
			LogHolder.log(Log.DEBUG,e);
		}
		return result;
	}
	/**
	 * Validate the required property values
	 * @return true if the required property values are filled , else false.
	 */
	private boolean validateRequiredPropValues()
	{
		boolean result = true;
		LogHolder.entering("SOACheckInValidator.validateRequiredProperties");
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		ArrayList modelsWithEmptyPropValues = new ArrayList();
		// This prefix is dropped from property names shown to the user. For example, "Teamcenter
		// Attribute Weight" becomes "Weight".
		String stringToCheck = "Teamcenter Attribute " ;
		try
		{
			Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();
				ArrayList emptyProps = new ArrayList();
				// isRequiredPropEmpty fills emptyProps. Each empty property adds one row, pairing
				// the model's identifier with the property name.
				if (pdm.isRequiredPropEmpty(elem, emptyProps)) {
					Iterator propIter = emptyProps.iterator();
					while (propIter.hasNext()) {
					    
						SOAAttributeName prop = (SOAAttributeName)propIter.next();
						String propName = prop.toString();
						int index = propName.lastIndexOf( stringToCheck );
						if ( index != -1 )
						    propName = propName.substring( stringToCheck.length() );
						Object [] dtlMsgRowData = new Object[] {sm.newRenameHelper().getToBeRenamedCadIdentifier(elem),propName};
						modelsWithEmptyPropValues.add(dtlMsgRowData);
					}
					result = false;
				}
			}
		}
		catch(CADPDMException e)
		{
			result = false;
			newError(MSG_REQUIRED_PROPS_VALUES_EMPTY,null);
		}
		catch(Exception e)
		{
			sm.getAlertHandler().alert(e,null);
			result = false;
		}
		// Adds one error for each model and empty property pair. For example, a model with two
		// unset properties gets two rows.
		if (!result)
		{
			Iterator iter = modelsWithEmptyPropValues.iterator();
			while (iter.hasNext()) {
				Object[] modelAndEmptyProp = (Object[])iter.next();
				newError(_msgRequiredPropsValuesEmptyDetail,
						new String[] { LBL_COLUMN_MODEL, LBL_UNSET_REQ_PROP},
						modelAndEmptyProp);
			}
		}
		LogHolder.exiting("SOACheckInValidator.validateRequiredProperties");
		return result;
	}
	/**
	 * Validate if family table contains a generic
	 * @return true if it does , else false.
	 */
	protected boolean validateFamilyTableRequireGeneric(){
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();						
		Config cfg = sm.getConfig();
		Approval requireAll = cfg.getCheckInFamilyTableRequireAll();				
		Approval requireGen = cfg.getCheckInRequireMaster();

		// Runs only when either the require-master or the require-all setting is "always"; with
		// both set to anything else the check passes.
		if (requireGen.isAlways() || requireAll.isAlways())
		{
			Iterator<CheckInCollection> iter = _collection.getIterator();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				String type = sm.newRenameHelper().getToBeRenamedCadIdentifier(elem).getCADType().toString();
				// Skips models of type "sldtbx" (case-insensitive), non-operands and masters, so
				// only non-master operands are checked.
				if (  type.equalsIgnoreCase("sldtbx")	
					|| !elem.isOperand()
					|| elem.isMaster() ) {
					continue;
				}
				// Reads the element's master through its master dependency, expecting it in the
				// collection.
				OperationElement generic  = _collection.get(elem.getMasterDependency());
				CADIdentifier genId = sm.newRenameHelper().getToBeRenamedCadIdentifier(generic);

				// check whether the master has been checked in 
				if (!generic.isOperand()) {
						result = false;
						CADIdentifier nonMasterId = sm.newRenameHelper().getToBeRenamedCadIdentifier(elem);
						String masterName = genId.getCADIdForMessage();
						String nonMasterName = nonMasterId.getCADName(); 
						newError(_msgFamilyTableRequireGenericValidationError
								, new String[] {NON_MASTER_DIFF_CADANDPDM_MASTER_HEADER, MASTER_DIFF_CADANDPDM_MASTER_HEADER}
								, new Object[] {nonMasterName, masterName});												
					
				}
			}
		}
		return result;
	}

	/**
	 * Validate that no saved parent has children missing under deferred rename conditions
	 * @return true if the save may go on, else false.
	 */
	protected boolean validateParentForDrMissingChildren(OperationCollection c) throws CADPDMException
	{
		LogHolder.entering("SOACheckInValidator.validateParentForDrMissingChildren");
		boolean result = true;
		boolean stopSave = false;
		boolean isCloned = false;
		ServiceManager sm = ServiceManagerHolder.get();

		// This validation is not done for SWIM
		if (sm.isSwim())
		{
			LogHolder.exiting("SOACheckInValidator.validateParentForDrMissingChildren");
			return result;
		}

		ResourceBundle rb = sm.getResourceBundle();

		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		PDMOperationHandler.DRCheck drCheck = null;
		// Maps each operand whose check reports any condition other than DRConditionNone to the
		// missing child IDs the check filled in.
		HashMap<CADIdentifier, Collection> parentChildMap = new HashMap<CADIdentifier, Collection>(); // HashMap of models that have missing children	

		Iterator<OperationElement> colIter = IteratorHelper.newOperandIterator(c.getIterator());		
		while (colIter.hasNext())
		{
			OperationElement parent = colIter.next();
			ArrayList missingChildIDs = new ArrayList();
			drCheck = pdm.hasParentMissingDRChildren(parent,missingChildIDs);
			if (drCheck != PDMOperationHandler.DRCheck.DRConditionNone)
				parentChildMap.put(sm.newRenameHelper().getToBeRenamedCadIdentifier(parent),missingChildIDs);
			// Any TXR condition stops the save. A cloned condition only leads to a warning, and
			// only when there is no TXR condition anywhere, because stopSave is tested first
			// below.
			if (drCheck == PDMOperationHandler.DRCheck.DRConditionTXR)
			{
				stopSave = true;
			}
			else if (drCheck == PDMOperationHandler.DRCheck.DRConditionCloned)
			{
				isCloned = true;
			}
		}

		Set keys = parentChildMap.keySet();
		Iterator iterKey = keys.iterator ();
		ArrayList tableRowData = new ArrayList();
		while (iterKey.hasNext ()) {
			Object key = iterKey.next ();
			// Keys here are CADIdentifiers. The instanceof fallback uses toString for any other
			// key or child value.
			String skey = (key instanceof CADIdentifier) ? ((CADIdentifier)key).getCADIdForMessage() : key.toString();
			Collection valueList = parentChildMap.get(key);
			Iterator iterValue = valueList.iterator();
			while (iterValue.hasNext ()) {
				Object obj=iterValue.next();
				String value = (obj instanceof CADIdentifier) ? ((CADIdentifier)obj).getCADIdForMessage() : obj.toString();
				// One row per parent and missing child. For example, P missing C1 and C2 gives
				// rows [P, C1] and [P, C2].
				tableRowData.add(new String[]{skey,value});
			}

		}
		// With a TXR condition, the error dialog has a single OK button and the check fails
		// whatever the user clicks.
		if (stopSave)
		{
			result=false;
			String[] columnHeadersName={PARENT_MODEL_COLUMN_HEADER_NAME,CHILD_MODEL_COLUMN_HEADER_NAME};
			DetailMessageData  detailMessageData=new DetailMessageData(MSG_MISSING_CHILD_DR_ERR_DTL,columnHeadersName);
			Iterator mapIter=tableRowData.iterator();
			while (mapIter.hasNext()) {
				String[] values=(String[])mapIter.next();
				detailMessageData.addRowDataInDetailTable(values);
			}
			AlertHandler alertHandler = sm.getAlertHandler();
			alertHandler.confirm(AlertHandler.ERROR, MSG_MISSING_CHILD_DR_ERR, detailMessageData,
					new String[]{rb.getString(BUTTON_LABEL_OK)}, true, null);
			
			newError(MSG_MISSING_CHILD_DR_ERR,null);
		}
		else if(isCloned)
		{
			String[] columnHeadersName={PARENT_MODEL_COLUMN_HEADER_NAME,CHILD_MODEL_COLUMN_HEADER_NAME};
			DetailMessageData  detailMessageData=new DetailMessageData(MSG_MISSING_CHILD_DUP_WRN_DTL,columnHeadersName);
			Iterator mapIter=tableRowData.iterator();
			while (mapIter.hasNext()) {
				String[] values=(String[])mapIter.next();
				detailMessageData.addRowDataInDetailTable(values);
			}
			String[] buttons = new String[] {rb.getString(LABEL_OK), rb
					.getString(LABEL_CANCEL)};
			int userChoice=sm.getAlertHandler().confirm(AlertHandler.WARNING,MSG_MISSING_CHILD_DUP_WRN, detailMessageData,
					buttons, true, rb.getString(LABEL_CANCEL));
			
			// In a non-graphical session the check fails whatever confirm returns. In a graphical
			// one only button 0 (OK) lets it pass.
			result = sm.isGraphical() ? (userChoice==0) :false;

			if (!result)
				newError(MSG_MISSING_CHILD_DR_ERR,null);
		}

		LogHolder.exiting("SOACheckInValidator.validateParentForDrMissingChildren");
		return result;
	}
	/*
	 *For TcDRSave rules this methods validates the SaveActionState of the
	 *elements in the collection(to check whether they are Revise,SaveAs Or Create) operations
	 *and returns false if any element does not have a valid save state set
	 */ 
	private boolean validateSaveActionState() {
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdmOH= sm.getPDMOperationHandler();


		Iterator iter = _collection.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			// Every element is checked, not only operands. Each invalid one adds its own error row
			// with its identifier.
			if (!pdmOH.isValidSaveActionState(elem))
			{
				result = false;
				newError(_msgInvalidActionModels,
						new String[] { LBL_COLUMN_MODEL },
						new CADIdentifier[] { sm.newRenameHelper().getToBeRenamedCadIdentifier(elem)});

			}
		}
		return result;
	}
	
	/**
	 * Validation for TcDRSaveRules
	 */ 
	private boolean validateItemsForUniqueMFK() {
		boolean result = true;
		LogHolder.entering("SOACheckInValidator.validateItemsForUniqueMFK");
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		try
		{
			Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement)iter.next();	
				// Only operands are checked. Each one reported NOTUNIQUEITEM adds a row with its
				// identifier and its PDM display name.
				if(pdm.validateIsMultiFieldKeyIDUnique(elem).equals(PDMOperationHandler.ItemValidationStatus.NOTUNIQUEITEM)) 
				{
					//Item is already in Teamcenter
					String displayName = elem.toPDMDisplayString(false);
					Object [] dtlMsgRowData = new Object[] {sm.newRenameHelper().getToBeRenamedCadIdentifier(elem),displayName};
					newError(_msgNotUniqueMfkModels,
							new String[] { LBL_COLUMN_MODEL,  LBL_ITEM},dtlMsgRowData);
					result = false;
				}
			}
		}
		catch(Exception e)
		{
			sm.getAlertHandler().alert(e,null);
			result = false;
		}
		LogHolder.exiting("SOACheckInValidator.validateItemsForUniqueMFK");
		return result;
	}
	/**
	 * Removes the childoldnames on all the relations for each element and sets the saved value 
	 * of the oldname in the map so that it can be reset later 
	 * @param iter element iterator
	 * @param elemToChildOldNameMap
	 */
	private void setOldNameOnCADRelations(Iterator iter,HashMap elemToChildOldNameMap)
	{
		while (iter.hasNext()) 
		{
			OperationElement elem = (OperationElement) iter.next();
			// Each element is recorded only once. A second visit would otherwise store the already
			// cleared nulls and lose the saved names.
			if (!elemToChildOldNameMap.containsKey(elem))
			{
				CADRelation[] rels = elem.getRelations();
				HashMap childOldNameMap = new HashMap(); 

				for (int r = 0; r < rels.length; r++) 
				{
					// The map is keyed by child identifier, so two relations to the same child
					// keep only the old name of the later one.
					childOldNameMap .put(rels[r].getChild(),rels[r].getOldName());
					rels[r].setOldName(null);

				}
				elemToChildOldNameMap.put(elem,childOldNameMap);
			}
		}
	}
	
	/**
	 * Collects the operands, their children and the non masters of saved masters
	 * whose CAD master has to be compared with the PDM dataset master.
	 * @return OperationElement[] of the models to check
	 */
	private OperationElement[] getModelsWithDiffCADAndPDMMaster()
	{
		OperationElement[] modelsWithDiffCADAndPDMMasterArr = new OperationElement[0];
		// Both collections are HashSets, so an element reached both as an operand and as a child
		// is checked once.
		Collection modelsWithDiffCADAndPDMMaster = new HashSet ();

		Collection elemsToVerify = new HashSet ();
		Iterator elems = _collection.getIterator( );
		while (elems.hasNext()) 
		{
			OperationElement elem = (OperationElement) elems.next();
			if (elem.isOperand( )) 
			{
				elemsToVerify.add(elem);
				CADRelation[] rels = elem.getRelations( );
				for (CADRelation rel : rels) 
				{
					CADIdentifier childId = rel.getChild( );
					// Children of operands are included only when the collection holds them.
					OperationElement child = _collection.getAny(childId);
					// only add to the list if child is not null; the child may not be
					// in the collection for every checkin use case.
					if(child != null)
						elemsToVerify.add(child );
				}
			}
			else if (!elem.isMaster( )) 
			{
				CADIdentifier masterId = elem.getMasterDependency();
				if (masterId != null) 
				{
					OperationElement master = _collection.get(masterId);
					if (master.isOperand( ))
						elemsToVerify.add(elem);
				}
			}
		}
		elems = elemsToVerify.iterator( );
		while (elems.hasNext( )) 
		{
			OperationElement elem = (OperationElement) elems.next( );
			// Only candidates whose PDM info returns false from isConfAssociatedToDifferentDocInTC
			// are kept in the result.
			if (!elem.getPDMInfo( ).isConfAssociatedToDifferentDocInTC()) 
				modelsWithDiffCADAndPDMMaster.add(elem);
		}
		// Returns an empty array when nothing qualifies, so the caller's ObjectUtil.isEmpty test
		// skips all further work.
		if (!ObjectUtil.isEmpty(modelsWithDiffCADAndPDMMaster))
			modelsWithDiffCADAndPDMMasterArr = (OperationElement []) modelsWithDiffCADAndPDMMaster
					.toArray(modelsWithDiffCADAndPDMMasterArr);
		return modelsWithDiffCADAndPDMMasterArr;
	}
	/**
	 * Only display elements among the candidates fail the check and appear in the table. In a
	 * graphical session, a suppressed run adds one error per table row, and an unsuppressed run
	 * shows one error dialog and adds no error. In a non-graphical session any non-empty candidate
	 * set fails the check and the table is logged, even when no candidate is a display element.
	 * For example, three candidates of which one is a display element give a false result with one
	 * row.
	 */
	protected boolean validateNonMasterForCADAndPDMMaster () throws CADPDMException
	{
		boolean result = true;
		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
		ServiceManager sm = ServiceManagerHolder.get();
		OperationElement[] elems = getModelsWithDiffCADAndPDMMaster();
		if (!ObjectUtil.isEmpty(elems)) {
			ArrayList<OperationElement> displayElemsList = new ArrayList<OperationElement>();
			for (int i=0; i<elems.length; i++) {
				OperationElement elem = elems[i];
				if(((CheckInElement) elem).isDisplay()) {
					result = false;
					displayElemsList.add(elem);
				} 
			}
			elems = displayElemsList.toArray(new OperationElement[0]);
			// tcMaster[i] is read for elems[i], so the returned array must follow the order of the
			// array passed in.
			IManIdentifier[] tcMaster = getTcMasters(elems);
			String[] columnHeadersName={NON_MASTER_DIFF_CADANDPDM_MASTER_HEADER,MASTER_DIFF_CADANDPDM_MASTER_HEADER, MASTER_IN_TC_DIFF_CADANDPDM_MASTER_HEADER};
			DetailMessageData  detailMsg = new DetailMessageData(DIFF_CADANDPDM_MASTER_MSG_DETAIL,columnHeadersName);
			for (int i=0 ; i<elems.length; i++) {
				Object [] rowValues = new  Object[3];
				String elemId = sm.newRenameHelper().getToBeRenamedCadIdentifier(elems[i]).getCADIdForMessage();
				CADIdentifier masterId = cad.getMasterCADIdentifier(sm.newRenameHelper().getToBeRenamedCadIdentifier(elems[i]));
				// A model with no CAD master shows an empty master column, and one with no PDM
				// master an empty third column.
				String masterIdStr =	masterId==null ? "" : masterId.getCADIdForMessage();
				rowValues[0] = elemId;
				rowValues[1] = masterIdStr;
				rowValues[2] = tcMaster[i]!=null ? tcMaster[i].getDatasetName() : new String();
				detailMsg.addRowDataInDetailTable(rowValues);
			}
			if(ServiceManagerHolder.get().isGraphical()){
				if(!suppressGeneralMessage()){
					AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
					if (!result) {
							ah.alert(AlertHandler.ERROR, DIFF_CADANDPDM_MASTER_MSG, detailMsg);
					}
				}else{
					if (!result) {
						TableModel tm = detailMsg.getDetailTableData();
						for(int i=0; i<tm.getRowCount() ; i++){
							Object[] row = {tm.getValueAt(i, 0), tm.getValueAt(i, 1), tm.getValueAt(i, 2)};
							newError(detailMsg.getDetailMessage(), columnHeadersName, row);
						}
					}
				}
			}else{
				result = false;
				LogHolder.log(Log.ERROR, detailMsg );
			}
		}
		return result;
	}
	private IManIdentifier[] getTcMasters (OperationElement[] elems) throws CADPDMException {
		// get the top level master of each model within TC
		IManIdentifier[] elemsPdmIds = new IManIdentifier[elems.length];
		for (int i=0; i<elems.length; i++) {
			// Assumes every element's PDM identifier is an IManIdentifier; the cast fails
			// otherwise.
			elemsPdmIds[i] = (IManIdentifier)(elems[i].getPDMInfo()).getPDMIdentifier();
		}
		IManIdentifier[] tcMasters = new IManIdentifier[0];
		if (!ObjectUtil.isEmpty(elemsPdmIds)){
			tcMasters = new IManIdentifier[elemsPdmIds.length];
			LogHolder.debug("PERF: Calling SOAItemCollector.getTopTeamcenterGeneric to get masters");
			// Every element's identifier is sent in one call; the caller reads the result by the
			// same index.
			tcMasters = (IManIdentifier[])(SOAItemCollector.getTopTeamcenterGeneric(elemsPdmIds));
			LogHolder.debug("PERF: Call to SOAItemCollector.getTopTeamcenterGeneric ends");
		}
		return (tcMasters);
	}

}
