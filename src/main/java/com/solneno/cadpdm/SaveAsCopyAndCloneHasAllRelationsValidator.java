/*
 * Builds the error rows for elements whose relations could not all be determined during
 * save-as-copy and clone. Each row pairs the element's original name and identifier with its new
 * display name and the identifier it is to be renamed to. It extends HasAllRelationsValidator and
 * overrides only the per-element error construction. Unlike the CAD units variant, the rows have
 * four columns and no error-text column.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.soa.OperationElementDisplayName;

import java.util.ResourceBundle;

public class SaveAsCopyAndCloneHasAllRelationsValidator extends HasAllRelationsValidator
{
    
    //<editor-fold defaultstate="collapsed" desc="Property Keys">
    public static final String MSG_NOT_DETERMINED = "com.solneno.cadpdm.SaveAsCopyAndCloneHasAllRelationsValidator.msgNotDetermined";
    private static final String LBL_COLUMN_ORIGINAL_OBJECT = "com.solneno.cadpdm.SaveAsCopyAndCloneHasAllRelationsValidator.lblColumnOrgObject";
    private static final String LBL_COLUMN_ORIGINAL_MODEL = "com.solneno.cadpdm.SaveAsCopyAndCloneHasAllRelationsValidator.lblColumnOrgModel";
    private static final String LBL_COLUMN_NEW_OBJECT = "com.solneno.cadpdm.SaveAsCopyAndCloneHasAllRelationsValidator.lblColumnNewObject";
    private static final String LBL_COLUMN_NEW_MODEL = "com.solneno.cadpdm.SaveAsCopyAndCloneHasAllRelationsValidator.lblColumnNewModel";
    //</editor-fold>
    
    private String _validationFailureMessage = null;
    
    public SaveAsCopyAndCloneHasAllRelationsValidator(OperationCollection c)
    {
        super(c);
        
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        // ResourceBundle.getString throws MissingResourceException when MSG_NOT_DETERMINED is
        // missing from the bundle.
        _validationFailureMessage = rb.getString(MSG_NOT_DETERMINED);
    }
    
    public SaveAsCopyAndCloneHasAllRelationsValidator(OperationCollection c, String failureMessage)
    {
        super(c);
        
        _validationFailureMessage = failureMessage;
    }
    
    @Override
    protected void constructErrorMessage(OperationElement elem)
    {
        // Four header keys that match, by position, the four values passed to newError below.
        String[] columnHeader = {LBL_COLUMN_ORIGINAL_OBJECT, LBL_COLUMN_ORIGINAL_MODEL, LBL_COLUMN_NEW_OBJECT, LBL_COLUMN_NEW_MODEL};
        // Format the item's display name
        boolean displayId = false;
        boolean displayAllIds = true;
        OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, displayId, displayAllIds);
        String newName = displayNameFormat.getDisplayName(true);

        CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem);
        // The cast fails with ClassCastException for any element that is not a CheckInElement.
        String originalName = ((CheckInElement)elem).getOriginalDisplayName();
        CADIdentifier originalId = elem.getCADIdentifier();                
        newError(_validationFailureMessage,
                columnHeader,
                new Object[]{originalName,  
                             originalId, 
                             newName, 
                             newidTo});
    }

}
