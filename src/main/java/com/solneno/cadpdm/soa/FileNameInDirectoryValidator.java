/*
 * Checks whether renaming master models would clash with a file already in each model's directory.
 * validate takes its elements either from a list the caller supplies (item-id mode) or from the
 * operands of the collection. For each element it builds the target path from the new model name
 * plus the lowercased CAD type as extension, then tests whether that file exists. In normal mode
 * each clash becomes an error row. In item-id mode the element is added to the caller's failed
 * collection instead.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class FileNameInDirectoryValidator extends AbstractValidator {

  public static final String MSG_TOBE_MODEL_EXISTS_IN_DIRECTORY =
    "com.transcendate.cadpdm.soa.FileNameInDirectoryValidator.msgFileNameExistsInDirectory";
  private static final String LBL_COLUMN_ORIGINAL_OBJECT =
    "com.solneno.cadpdm.soa.FileNameInDirectoryValidator.lblColumnOrgObject";
  private static final String LBL_COLUMN_ORIGINAL_MODEL =
	"com.solneno.cadpdm.soa.FileNameInDirectoryValidator.lblColumnOrgModel";
  private static final String LBL_COLUMN_NEW_OBJECT =
	"com.solneno.cadpdm.soa.FileNameInDirectoryValidator.lblColumnNewObject";
  private static final String LBL_COLUMN_NEW_MODEL =
    "com.solneno.cadpdm.soa.FileNameInDirectoryValidator.lblColumnNewModel";
  
  private OperationCollection _collection     = null;
  private boolean   _validateItemIds          = false;
  /**
   * Elements to check in item-id mode; ignored unless _validateItemIds is true and this is
   * non-null.
   */
  private Collection _validateModelIds        = null;
  /**
   * Caller-owned collection that receives clashing elements in item-id mode; validate adds to it
   * without a null check.
   */
  private Collection _failedModelIds          = null;
  private String    _validationFailureMessage = null;
  
  public FileNameInDirectoryValidator(OperationCollection c, 
		boolean validateItemIds, Collection validateModelIds, 
		Collection failedModelIds) {
	_collection      = c;
	_validateItemIds = validateItemIds;
	_validateModelIds = validateModelIds;
	_failedModelIds = failedModelIds;
	ResourceBundle resourceBundle = ServiceManagerHolder.get().getResourceBundle();
	_validationFailureMessage = resourceBundle.getString(MSG_TOBE_MODEL_EXISTS_IN_DIRECTORY);
  }

  public FileNameInDirectoryValidator(OperationCollection c, 
		boolean validateItemIds, Collection validateModelIds, 
		Collection failedModelIds, String failureMessage) {
	// Delegates so every field is set, then replaces the message read from the bundle with the
	// caller's; the bundle key is still read there, so it must exist.
	this(c, validateItemIds, validateModelIds, failedModelIds);
	ServiceManagerHolder.get().getResourceBundle();
	_validationFailureMessage = failureMessage;
  }

  /**
   * Make the validation, return true if no models to check in will overwrite
   * existing files in directory. Return false if any files that would be written
   * already exist in the directory.
   * When _validateItemIds only the item ids of the models are validated. Add failed
   * models to _failedModelIds collection so they can be excluded from the checkin.
   */
  @Override
  public boolean validate() {
	boolean result = true;
	Iterator iter = null;
	// With item-id mode off, or with no list given, the operands of the collection are used;
	// clashes in item-id mode still go to _failedModelIds.
	if (_validateItemIds && (_validateModelIds != null)) {
	  iter = _validateModelIds.iterator();  
	} else {
	  iter = IteratorHelper.newOperandIterator(_collection.getIterator());  
	}
	String[] columnHeader = {LBL_COLUMN_ORIGINAL_OBJECT,LBL_COLUMN_ORIGINAL_MODEL, LBL_COLUMN_NEW_OBJECT, LBL_COLUMN_NEW_MODEL};
	FileSanitizer fileSanitizer = new FileSanitizerImpl();
	while (iter.hasNext()) {
      OperationElement elem = (OperationElement)iter.next();
      // Skip all non-masters and autoassign items
      if (!elem.isMaster() || ((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID()) {
    	continue;  
      }
      String   newName = elem.getNewCADModelName();
      CADFile  existingFile = elem.getCADFile();   
      // For a new name bracket and a CAD type whose text is PRT, this checks bracket.prt beside
      // the existing file.
      File toBeFileInDirectory = fileSanitizer.newFileLogError(existingFile.getParent(),newName + "." + elem.getCADIdentifier().getCADType().toString().toLowerCase());
      if (toBeFileInDirectory.exists()) {
    	// The loop goes on after the first clash, so every clash is reported or collected.
    	result = false;
    	if (!_validateItemIds) {
    	  OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, false, true);
    	  String newObjectName = displayNameFormat.getDisplayName(true);
    	  CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem);
      	  // In normal mode the element is cast to CheckInElement, so it must be one.
      	  String originalName = ((CheckInElement)elem).getOriginalDisplayName();
      	  CADIdentifier originalId = elem.getCADIdentifier();
          ServiceManagerHolder.get().getResourceBundle();
    	  // The row values follow the four column headers in order: original object, original
    	  // model, new object, new model.
    	  newError(_validationFailureMessage,columnHeader,new Object[]{originalName,originalId,newObjectName, newidTo});
      	} else {
      	  _failedModelIds.add(elem);
      	}
      }
    }
    return result;
  }
}
