package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.util.ResourceBundle;

/**
 * Validates a CheckInCollection for SaveAsCopy and Clone.
 */
public class SOASaveAsCopyAndCloneValidator extends SOACheckInValidator {

    /**
     * Resource bundle key for the default existence-failure message, used by the constructors that
     * take no failureMessage.
     */
    private static final String MSG_MODEL_ALREADY_EXISTS_DETAIL =
"com.solneno.cadpdm.soa.SOASaveAsCopyAndCloneValidator.msgModelAlreadyExistsDtl"; //$NON-NLS-1$
    /**
     * The four label keys below name the columns of the error, in the same order as the values
     * passed to newError.
     */
    private static final String LBL_COLUMN_ORIGINAL_OBJECT =
"com.solneno.cadpdm.soa.SOASaveAsCopyAndCloneValidator.lblColumnOrgObject"; //$NON-NLS-1$
    private static final String LBL_COLUMN_ORIGINAL_MODEL =
"com.solneno.cadpdm.soa.SOASaveAsCopyAndCloneValidator.lblColumnOrgModel"; //$NON-NLS-1$
    private static final String LBL_COLUMN_NEW_OBJECT =
        "com.solneno.cadpdm.soa.SOASaveAsCopyAndCloneValidator.lblColumnNewObject"; //$NON-NLS-1$
    private static final String LBL_COLUMN_NEW_MODEL =
        "com.solneno.cadpdm.soa.SOASaveAsCopyAndCloneValidator.lblColumnNewModel"; //$NON-NLS-1$
    
    /**
     * The MessageFormat failure message to display if the CheckInCollection fails.
     */
    private String _validationFailureMessage = null;

    /**
     * Constructs a validator instance.
     * 
     * @param checkInCollection
     *            collection of each check in element and its summary
     */
    public SOASaveAsCopyAndCloneValidator(CheckInCollection checkInCollection) {
        super(checkInCollection);
        
        // The message is looked up at construction, so a missing key fails the constructor rather
        // than a later validation.
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        _validationFailureMessage = rb.getString(MSG_MODEL_ALREADY_EXISTS_DETAIL);
    }
    
    /**
     * Constructs a validator instance.
     * 
     * @param checkInCollection
     *            collection of each check in element and its summary
     * @param msgNotInDefaultTargetDirectoryDtl
     *            MessageFormat message checking element not in default target
     *            folder
     * @param msgRequiredPropsValuesEmptyDetail
     *            MessageFormat message checking missing required properties
     * @param msgMultipleRev
     *            MessageFormat message to indicate checking multiple revisions
     * @param msgMultipleType
     *            MessageFormat message to indicate checking multiple types
     * @param msgMultipleName
     *            MessageFormat message to indicate checking multiple names
     * @param msgFamilyTableRequireGenericValidationError
     *            MessageFormat message to indicate the requirement of generics
     *            during re-use configurations
     * @param msgInvalidActionModels
     *            MessageFormat message to indicate the invalid action models
     * @param msgNotUniqueMfkModels
     *            MessageFormat message to indicate duplicate object identifer
     */
    public SOASaveAsCopyAndCloneValidator(CheckInCollection checkInCollection,
            String msgNotInDefaultTargetDirectoryDtl,
            String msgMultipleRev,String msgMultipleType,
            String msgMultipleName,
            String msgRequiredPropsValuesEmptyDetail,
            String msgFamilyTableRequireGenericValidationError,
            String msgInvalidActionModels,
            String msgNotUniqueMfkModels) {
        // The argument order here differs from this constructor's parameter order:
        // msgRequiredPropsValuesEmptyDetail comes after msgMultipleName, as the superclass
        // expects.
        super(checkInCollection, msgNotInDefaultTargetDirectoryDtl,
                 msgMultipleRev,
                msgMultipleType, msgMultipleName, msgRequiredPropsValuesEmptyDetail,
                msgFamilyTableRequireGenericValidationError,
                msgInvalidActionModels,
                msgNotUniqueMfkModels);
        
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        _validationFailureMessage = rb.getString(MSG_MODEL_ALREADY_EXISTS_DETAIL);
    }
    
    /**
     * Constructs a validator instance.
     * 
     * @param checkInCollection
     *            collection of each check in element and its summary
     * @param failureMessage
     *            MessageFormat string that will be used in place of the normal
     *            error message for a model that has failed the existence test.
     * @param msgNotInDefaultTargetDirectoryDtl
     *            MessageFormat message checking element not in default target
     *            folder
     * @param msgRequiredPropsValuesEmptyDetail
     *            MessageFormat message checking missing required properties
     * @param msgMultipleRev
     *            MessageFormat message to indicate checking multiple revisions
     * @param msgMultipleType
     *            MessageFormat message to indicate checking multiple types
     * @param msgMultipleName
     *            MessageFormat message to indicate checking multiple names
     * @param msgFamilyTableRequireGenericValidationError
     *            MessageFormat message to indicate the requirement of generics
     *            during re-use configurations
     * @param msgInvalidActionModels
     *            MessageFormat message to indicate the invalid action models
     * @param msgNotUniqueMfkModels
     *            MessageFormat message to indicate duplicate object identifer
     */
    public SOASaveAsCopyAndCloneValidator(CheckInCollection checkInCollection, String failureMessage,
            String msgNotInDefaultTargetDirectoryDtl,
            String msgMultipleRev, String msgMultipleType,
            String msgMultipleName,
            String msgRequiredPropsValuesEmptyDetail,
            String msgFamilyTableRequireGenericValidationError,
            String msgInvalidActionModels,
            String msgNotUniqueMfkModels) {
        super(checkInCollection, msgNotInDefaultTargetDirectoryDtl,
                 msgMultipleRev,
                msgMultipleType, msgMultipleName, msgRequiredPropsValuesEmptyDetail,
                msgFamilyTableRequireGenericValidationError,
                msgInvalidActionModels,
                msgNotUniqueMfkModels);
        
        // The caller's string replaces the bundle message; a null passed here is stored as it is.
        _validationFailureMessage = failureMessage;
    }
    
    /**
     * Family table completeness is not validated for SaveAsCopy and Clone.
     * 
     * @return true
     */
    @Override
    protected boolean validateCompleteFamilyTable()  {
        // Each override below returns true without checking, so the check it replaces never
        // reports a failure for these actions.
        return true;
    }

    /**
     * Family table consistency is not validated for SaveAsCopy and Clone.
     * 
     * @return true
     */
    @Override
    protected boolean validateFamilyTablesConsistent()  {
        return true;
    }

    /**
     * The safe to check in validation is not performed for SaveAsCopy and Clone.
     * 
     * @return true
     */
    @Override
    protected boolean validateSafeToCheckIn() {
        return true;
    }

    /**
     * Deferred rename conditions are not validated for SaveAsCopy and Clone.
     * 
     * @return true
     */
    @Override
    protected boolean validateDeferredRenameConditions()  {
        return true;
    }
    
    /**
     * Missing children of parents are not validated for SaveAsCopy and Clone.
     * 
     * @return true
     */
    @Override
    protected boolean validateParentForDrMissingChildren(OperationCollection operationCollection)  throws CADPDMException {
        return true;
    }
    

    /**
     * Non-master elements of CAD and PDM master actions are not validated for
     * SaveAsCopy and Clone.
     * 
     * @return true.
     */
    @Override
    protected boolean validateNonMasterForCADAndPDMMaster()  throws CADPDMException{
        return true;
    }


    /**
     * Adds an error for a model whose new name already exists, listing the
     * original and new names and identifiers.
     *
     * @param opElem The OperationElement being validated
     */
    @Override
    protected void addErrorMessageForModelNameExistenceValidation(OperationElement opElem)  {
        // Builds the new display name. Its flags differ from those of the original name, which is
        // read from the element as saved.
        OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(opElem,
                false, true);
        String newName = displayNameFormat.getDisplayName(true);
        CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(opElem);
        // This cast assumes every element checked here is a CheckInElement; any other
        // OperationElement throws ClassCastException.
        String originalName = ((CheckInElement)opElem).getOriginalDisplayName();
        CADIdentifier originalId = opElem.getCADIdentifier();
        
        // The values line up with the labels: original name, original identifier, new name,
        // identifier after rename.
        newError(_validationFailureMessage,
                new String[] { LBL_COLUMN_ORIGINAL_OBJECT,
                        LBL_COLUMN_ORIGINAL_MODEL,
                        LBL_COLUMN_NEW_OBJECT,
                        LBL_COLUMN_NEW_MODEL },
                        new Object[] {originalName, originalId, newName, newidTo});
    }
    
    
}
