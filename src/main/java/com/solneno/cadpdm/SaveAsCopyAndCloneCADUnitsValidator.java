/*
 * Builds the error rows for CAD unit validation failures during save-as-copy and clone. Each row
 * shows the failing element twice: first by its original name and identifier, then by its new
 * display name and the identifier it is to be renamed to. It extends CADUnitsValidator and
 * overrides only the column headers and how each error row is built. The failure message comes
 * from the service manager's resource bundle, or from the caller in the second constructor.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.soa.OperationElementDisplayName;

import java.util.ResourceBundle;

public class SaveAsCopyAndCloneCADUnitsValidator extends CADUnitsValidator
{
    //<editor-fold defaultstate="collapsed" desc="Property Keys">
    private static final String KEY_CAD_UNITS_VALIDATION = "com.solneno.cadpdm.SaveAsCopyAndCloneCADUnitsValidator.keyCadUnitsValidation";
    /**
     * The header constants hold resource keys, not display text, and getColumnHeaders returns them
     * unresolved.
     */
    private static final String LBL_COLUMN_ORIGINAL_OBJECT = "com.solneno.cadpdm.SaveAsCopyAndCloneCADUnitsValidator.lblColumnOrgObject";
    private static final String LBL_COLUMN_ORIGINAL_MODEL = "com.solneno.cadpdm.SaveAsCopyAndCloneCADUnitsValidator.lblColumnOrgModel";
    private static final String LBL_COLUMN_NEW_OBJECT = "com.solneno.cadpdm.SaveAsCopyAndCloneCADUnitsValidator.lblColumnNewObject";
    private static final String LBL_COLUMN_NEW_MODEL = "com.solneno.cadpdm.SaveAsCopyAndCloneCADUnitsValidator.lblColumnNewModel";
    //</editor-fold>
    
    private String _validationFailureMessage = null;
    
    public SaveAsCopyAndCloneCADUnitsValidator(OperationCollection c)
    {
        super(c);
        
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        // ResourceBundle.getString throws MissingResourceException if the bundle lacks this key,
        // so constructing the validator fails.
        _validationFailureMessage = rb.getString(KEY_CAD_UNITS_VALIDATION);
    }
    
    public SaveAsCopyAndCloneCADUnitsValidator(OperationCollection c, String failureMessage)
    {
        super(c);
        
        _validationFailureMessage = failureMessage;
    }
    
    @Override
    protected String[] getColumnHeaders()
    {
        // The five headers line up by position with the five values built in
        // constructErrorMessage, so their order must match. The last key belongs to the base
        // validator's error column.
        return new String[]{LBL_COLUMN_ORIGINAL_OBJECT, 
                            LBL_COLUMN_ORIGINAL_MODEL, 
                            LBL_COLUMN_NEW_OBJECT,
                            LBL_COLUMN_NEW_MODEL,
                            "com.solneno.cadpdm.CADUnitsValidator.lblColumnHeaderError"};
    }
    
    @Override
    protected void constructErrorMessage(OperationElement elem, String[] columnHeaders, String errorMsg)
    {
        // Format the item's display name
        boolean displayId = false;
        boolean displayAllIds = true;
        OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, displayId, displayAllIds);
        String newName = displayNameFormat.getDisplayName(true);
        CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem);
        // The cast assumes every element checked here is a CheckInElement; any other element type
        // throws ClassCastException.
        String originalName = ((CheckInElement)elem).getOriginalDisplayName();
        CADIdentifier originalId = elem.getCADIdentifier();
        // Values follow the header order: original name, original identifier, new name, new
        // identifier, then the error text passed in by the caller.
        newError(_validationFailureMessage,
                columnHeaders,
                new Object[]{originalName,  
                             originalId, 
                             newName, 
                             newidTo,
                             errorMsg});
    }
}
