package com.solneno.cadpdm.soa.rename;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAItemIDValidator;
import com.solneno.cadpdm.soa.SOAModelNameValidator;
import com.solneno.cadpdm.soa.gui.SOAItemIDHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 
 * 
 * This class is a validator for Teamcenter SOA rename 
 *
 */
public class SOARenameValidator {

	/**
	 * These constants are resource-bundle keys, not display text.
	 */
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
	private static final String MSG_INVALID_ITEMID = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgInvalidItemID";
	
	private static final String MSG_CANNOT_CHECKOUT = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgCanNotCheckOut";
	private static final String MSG_REVISION_DATASET_COUNT = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgRevisionDatasetCount";
	private static final String MSG_NOT_ABLETO_CHECKOUT_DEPENDENCIES = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgNotAbleToCheckOut";
	private static final String MSG_DETAILS_CANNOT_CHECKOUT_MODELS = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgDetailsCanNotCheckoutModels";
	private static final String MSG_DETAILS_CANNOT_CHECKOUT_DEPENDENCIES = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgDetailsCanNotCheckoutDependencies";
	private static final String MSG_RENAME_NOT_ALLOWED = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgRenameNotAllowed";
	private static final String MSG_RENAME_NOT_ALLOWED_MULTIPLE_ITEMS_FOUND = "com.solneno.cadpdm.soa.rename.SOARenameValidator.msgRenameNotAllowedMultipleItemsFound";


	/**
	 * Checks all the validation criteria before the Teamcenter rename operation is performed
	 * 
	 * @return true if all of them are satisfied or false otherwise
	 * 
	 * @throws Exception
	 */
	public boolean validateRenameModels(OperationCollection c, RenameInfo renameInfo, boolean partialRenamed) throws Exception {

		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		AlertHandler ah = sm.getAlertHandler();
		
		// The revision/dataset count check is skipped for partial renames
		Collection failedModels = new ArrayList();
		
		// Partial renames skip the revision/dataset count check because only some revisions are
		// involved.
		if (result && !partialRenamed) {
			result = validateRevisionDatasetCount(c);
			if (!result) {
				ah.alert(AlertHandler.ERROR, StringUtil.replace(rb
					.getString(MSG_REVISION_DATASET_COUNT), new Object[] {
					renameInfo.getOldName(), renameInfo.getType() }));				
				LogHolder.log(Log.ERROR,"Not all Revisions have this Dataset:", renameInfo.getOldName(),
						" of type:",  renameInfo.getType(),
						". Rename operation not allowed ");
			}
		}
		if (result) {
			result = canCheckOutAll(c, failedModels, false);
			// Display names are built before the result is tested, so the list is ready for the
			// alert.
			Iterator iter = failedModels.iterator();
			Collection<String> failedModelsDisplayName = new ArrayList<String>();
			while (iter.hasNext()) {
				PDMIdentifier pdmID = (PDMIdentifier) iter.next();
				String modelDisplayName = pdmID.toDisplayString();
				failedModelsDisplayName.add(modelDisplayName);
			}
			if (!result) {
				MessagePrinter mp = new ListPrinter(
						MSG_DETAILS_CANNOT_CHECKOUT_MODELS, failedModelsDisplayName,
						new String[] { LBL_COLUMN_MODEL });
				ah.alert(AlertHandler.ERROR, MSG_CANNOT_CHECKOUT, mp);				
				LogHolder.log(Log.ERROR, "Some models cannot be checked out.");
			}
		}
		if (result) {
			result = validateItemID(c,renameInfo,partialRenamed);
			if(!result){
				ah.alert(AlertHandler.ERROR, MSG_INVALID_ITEMID);				
				LogHolder.log(Log.ERROR,"Cannot rename and change the item ID because the New Item ID is invalid or already exists in Teamcenter.");
			}
		}
		// Partial renames also skip the model-name check; when it fails, validateModelName raises
		// the alert itself.
		if (result && !partialRenamed) {
			result = validateModelName(c,renameInfo);
            if(!result){
            	LogHolder.log(Log.ERROR,"Rename operation cannot be completed. New model name failed for model name validation.");
            }
        }
		return result;
	}
	
	/**
	 * With checkReserved true only elements already reserved are examined; otherwise every element
	 * is checked for reservation and modify rights.
	 */
	public boolean canCheckOutAll(OperationCollection c, Collection failedModels, boolean checkReserved) throws Exception{

		boolean result = true;
		Iterator iter = c.getIterator();
		while (iter.hasNext()) {
			CheckOutElement elem = (CheckOutElement) iter.next();
			if (!checkReserved || elem.isReserved()) {
				PDMIdentifier pdmID = elem.getPDMInfo().getPDMIdentifier();
				// This replacement list is local, so a caller passing null never sees which models
				// failed, though the result still reflects them.
				if (failedModels == null) {
					failedModels = new ArrayList();
				}
				if (SOADatasetHelper.isReservedByAnyone(elem)) {
					LogHolder.log(Log.ERROR, elem, " in ", pdmID,
							" is reserved");
					// A model is listed once even if several of its elements fail.
					if (!failedModels.contains(pdmID)) {
						failedModels.add(pdmID);
					}
				} 
				else if (!SOADatasetHelper.canModify(elem)) {
					LogHolder.log(Log.ERROR, 
							"The user is not allowed to modify ", elem,
							" in ", pdmID);
					if (!failedModels.contains(pdmID)) {
						failedModels.add(pdmID);
					}
				}
			}
		}
		// The result depends on the whole list, so entries already in a list shared across calls
		// also make this call return false.
		if (!ObjectUtil.isEmpty(failedModels)) {
			result = false;
		}
		return result;
	}
	
	public boolean validateItemID(OperationCollection coll, RenameInfo renameInfo, boolean partialRenamed) throws Exception{

		// Build the new MultiFieldKeyID from the renamed item ID and item name
		MultiFieldKeyID oldMFKID = (MultiFieldKeyID)renameInfo.getMFKID();
		// The copy keeps the original key untouched while the changed fields are tested for
		// uniqueness.
		MultiFieldKeyID newMFKID = oldMFKID.createCopy();
		boolean mfkIDChanged = false;
		String itemID = null;
		if(renameInfo.isAutoRenameItemID()){
			// New item ID derived from the renamed model name
			itemID = StringUtil.newObjectName(renameInfo.getItemID(),
					renameInfo.getOldName(),
					renameInfo.getNewName(),
					true, SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
			if(itemID != null){
				// A new value is applied only when the key's definition includes that property;
				// otherwise the generated ID is ignored for the key check.
				if(oldMFKID.getMultiFieldKey().hasPropertyName("item_id")){
					newMFKID.setPropertyValues("item_id", itemID);
					mfkIDChanged = true;
				}
			}
		}
		if(renameInfo.isAutoRenameItemName()){
			// New item name derived from the renamed model name
			String oldItemName = renameInfo.getItemName();
			if(oldItemName != null){
				String itemName = StringUtil.newObjectName(renameInfo.getItemName(),
						renameInfo.getOldName(),
						renameInfo.getNewName(),
						true, SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
				if(itemName != null){
					if(oldMFKID.getMultiFieldKey().hasPropertyName("object_name")){
						newMFKID.setPropertyValues("object_name", itemName);
						mfkIDChanged = true;
					}
				}
			}
		}
		// The changed MultiFieldKeyID must be unique in Teamcenter
		if(mfkIDChanged){
			PDMOperationHandler.ItemValidationStatus[] uniqueMFK = SOAItemIDHelper.validateUniqueMultiFieldKey(new MultiFieldKeyID[]{newMFKID});
			// Only a fully unique key passes; any other validation status rejects the rename.
			if(uniqueMFK[0] != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM){
				return false;
			}
		}
		
		/*
		 * A partial rename with no elements in the collection has nothing more to check
		 */
		if (partialRenamed && coll.getSize() == 0) {
			return true;
		} 
		
		List elemList = new ArrayList();
		boolean result = true;
		SOAItemIDValidator v = new SOAItemIDValidator(coll);
		Iterator iter = coll.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			elemList.add(elem);
		}
		// Arrays are sized from getSize, which is assumed to match the number of elements the
		// iterator returned.
		int n = coll.getSize();
		OperationElement[] elems = new OperationElement[n];
		elemList.toArray(elems);
		String[] oldID = new String[n];
		String[] revID = new String[n];
		String[] newID = new String[n];
		for (int i = 0; i < n; i++) {
			oldID[i] = SOAItemHelper.getExistingItemID(elems[i]);
			revID[i] = SOAItemHelper.getExistingRevID(elems[i]);
			// Each element's new item ID is derived by replacing the old model name with the new
			// one inside its existing item ID, bounded by MAX_ACTUAL_NAME_LENGTH.
			newID[i] = StringUtil.newObjectName(oldID[i],
					renameInfo.getOldName(),
					renameInfo.getNewName(),
					true, SOADatasetHelper.MAX_ACTUAL_NAME_LENGTH);
		}
		// Per-element IDs are validated only when the item ID is auto-renamed and a new ID was
		// produced.
		if(itemID != null && !v.validate(elems, newID, revID)){
			result = false;
		}
		// Errors are logged at level 0 and warnings at level 1, and only when validation failed.
		if (!result) {
			Iterator msgIter = v.getErrorIterator();
			while (msgIter.hasNext()) {
				LogHolder.log(Log.ERROR, msgIter.next());
			}
			msgIter = v.getWarningIterator();
			while (msgIter.hasNext()) {
				LogHolder.log(Log.WARNING, msgIter.next());
			}
		}
		return result;
	}
	
	public boolean validateModelName(OperationCollection c,RenameInfo renameInfo){
		
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		String newName = renameInfo.getNewName();
		SOAModelNameValidator modelNameValidator = new SOAModelNameValidator(c,newName);
		
		if(!modelNameValidator.validate()){
		
			MessagePrinter mp = new ValidatorPrinter("Error: ",null, modelNameValidator);
			sm.getAlertHandler().alert(AlertHandler.ERROR, MSG_RENAME_NOT_ALLOWED,mp);
			result = false;
		}
		return result;
	}

	/**
	 * Checks that the number of revisions of each item is the same as the
	 * number of models being renamed, so that the dataset is not associated
	 * with only some revisions and not with others.
	 * 
	 * @param modelsToRename
	 * @return true if the counts match for every model and false otherwise
	 * @throws Exception
	 */
	public boolean validateRevisionDatasetCount(OperationCollection modelsToRename) throws Exception {
		boolean result =  true;
		Iterator modelIterToCheck = modelsToRename.getIterator();
		while(modelIterToCheck.hasNext()){
			OperationElement elem = (OperationElement)modelIterToCheck.next();
			Item it = ((SOAInfo) elem.getPDMInfo()).getIMANComponentItem();
			int numRevs = it.get_revision_list().length;
			// Each item's revision count must equal the number of models being renamed; for
			// example, 3 revisions with 2 models fails. The first mismatch ends the loop.
			if(numRevs != modelsToRename.getSize()){
				result = false;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Validates if all the parent models can be checked out before performing the rename operation.
	 * The models to be checked are divided into 2 groups - those which are already checked out (so
	 * for them, the test is if they are reserved by someone) and those which aren't (for them, the test
	 * is if they can be checked out )
	 * 
	 * @param dependencyMap
	 * @param checkReserved
	 * @return true if all validations pass and false otherwise
	 */
	public boolean validateDependencies(Map dependencyMap, boolean checkReserved) throws ReportedException, Exception {
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		// One list is shared across all collections, so the alert lists failures from every
		// dependency group together.
		Collection failedModels = new ArrayList();
		Iterator iter = dependencyMap.values().iterator();
		while (iter.hasNext()) {
			OperationCollection c = (OperationCollection) iter.next();
			// No early exit, so every collection is checked and all failures are collected.
			if (!canCheckOutAll(c, failedModels, checkReserved)) {
				result = false;
			}
		}
		if (failedModels.size() > 0) {
			MessagePrinter mp = new ListPrinter(
					MSG_DETAILS_CANNOT_CHECKOUT_DEPENDENCIES, failedModels,
					new String[] { LBL_COLUMN_MODEL });
			ah.alert(AlertHandler.ERROR, MSG_NOT_ABLETO_CHECKOUT_DEPENDENCIES, mp);
		}
		return result;
	}

	/**
	 * Checks to make sure there aren't multiple Items in Teamcenter associated with
	 * the models or files being renamed
	 * 
	 * @param modelsToRename
	 * @param renInfo
	 * @return true if there aren't any multiple Items present and false otherwise
	 */
	public boolean validateMultipleItems(OperationCollection modelsToRename, RenameInfo renInfo){
		
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		ResourceBundle rb = sm.getResourceBundle();
		boolean result = true;
		
		try{
			// The multiple-item check applies only when no item UID is set; otherwise the rename
			// is assumed to target one item.
			if(ObjectUtil.isEmpty(renInfo.getItemUID())){
				MultiFieldKeyID mfkID = null;
				Iterator modelIter = modelsToRename.getIterator();
				while(modelIter.hasNext()){
					OperationElement elem = (OperationElement)modelIter.next();
					MultiFieldKeyID mfkIDElem = SOAItemHelper.getExistingMFKID(elem);
					// Each key is compared with the one before it, so any two differing keys mean
					// more than one item is involved.
					if(mfkID != null && !mfkID.equals(mfkIDElem)){
						result = false;
						break;
					}
					mfkID = mfkIDElem;
				}
				if(!result){
					ah.alert(AlertHandler.ERROR, StringUtil.replace(rb
							.getString(MSG_RENAME_NOT_ALLOWED_MULTIPLE_ITEMS_FOUND), new String[]{
									renInfo.getItemID()}));
				}
				return result;
			}
		}
		catch(CADPDMException e){
			LogHolder.debug(e);
		}
		return result;
	}
}
