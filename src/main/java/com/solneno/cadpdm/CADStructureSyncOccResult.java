package com.solneno.cadpdm;

import java.util.ResourceBundle;

/**
 * Represent the result of structure sync for an occurrence.
 *
 */
public class CADStructureSyncOccResult implements Comparable<CADStructureSyncOccResult>
{
    /**
    * Values for the result status of a sync occurrence.
    */
    public static final int NO_CHANGE = 0;
    public static final int ADDED_OCCURRENCE = 1;
    public static final int REMOVED_OCCURRENCE = 2;
    public static final int MODIFIED_OCCURRENCE_ATTRIBUTE = 3;
    public static final int REPLACED_OCCURRENCE = 4;     // both the replacing child and replaced child CAD identifiers are set
    public static final int SKIPPED_ADD_OR_REPLACE_OCCURRENCE = 5;
    public static final int SKIPPED_REMOVE_EXCLUDE_FROM_BOM_OCCURRENCE = 6;
    public static final int SKIPPED_NON_NATIVE_OCCURRENCE = 7;
    public static final int HIDE_OCCURRENCE = 8;
    public static final int SUPPRESSED_OCCURRENCE = 9;


    private CADIdentifier _parentID = null;
    private CADIdentifier _childID = null;
    private CADOccIdentifier _childOccID = null;
    /**
     * A new result starts as NO_CHANGE with no error.
     */
    private int _result = NO_CHANGE;
    private boolean _errorFlag = false;
    /**
     * The error code is kept non-null: the setter maps null to "" and the getter guards as well.
     */
    private String _errorCode = "";
    private CADIdentifier _replacingChildID = null;

    public static final String MSG_ADD = "com.solneno.cadpdm.CADStructureSyncOccResult.msgAdd";
    public static final String MSG_REMOVE = "com.solneno.cadpdm.CADStructureSyncOccResult.msgRemove";
    public static final String MSG_MODIFIED_OCCURRENCE = "com.solneno.cadpdm.CADStructureSyncOccResult.msgModifiedOccurrence";
    public static final String MSG_PRESERVE = "com.solneno.cadpdm.CADStructureSyncOccResult.msgPreserve";
    public static final String MSG_REPLACED = "com.solneno.cadpdm.CADStructureSyncOccResult.msgReplaced";
    public static final String MSG_SUPPRESSED = "com.solneno.cadpdm.CADStructureSyncOccResult.msgSuppressed";


    public CADStructureSyncOccResult()
    {
    }

    /**
     * Get the parent CADIdentifier for the CAD occurrence being synced.
     * @return The parent CADIdentifier for the occurrence being synced.
     */
    public CADIdentifier getParentCADIdentifier()
    {
    	return _parentID ;
    }

    /**
     * Set the parent CADIdentifier for the CAD occurrence being synced.
     * @param parentID The parent CADIdentifier for the occurrence being synced.
     */
    public void setParentCADIdentifier(CADIdentifier parentID)
    {
    	_parentID = parentID;
    }

    /**
     * The CADIdentifier of the new child for the replaced occurrence.
     * @return The child CADIdentifier that has been added to replace the old occurrence.
     */
    public CADIdentifier getReplacingChildCADIdentifier()
    {
    	return _replacingChildID;
    }

    /**
     * Set the CADIdentifier of the replacing child occurrence for the replaced occurrence.
     * @param childID The CADIdentifier of the newly added occurrence that replaced the old one.
     */
    public void setReplacingChildCADIdentifier(CADIdentifier childID)
    {
    	_replacingChildID = childID;
    }

    /**
     * Get the CADIdentifier of the child occurrence being manipulated.
     * @return The CADIdentifier of the child occurrence being manipulated.
     */
    public CADIdentifier getChildCADIdentifier()
    {
	return _childID;
    }

    /**
     * Set the child occurrence CADIdentifier.
     * @param childID The child occurrence CADIdentifier.
     */
    public void setChildCADIdentifier(CADIdentifier childID)
    {
    	_childID = childID;
    }

    /**
     * Get the CAD occurrence identifier of the occurrence being manipulated.
     * @return The CAD occurrence identifier.
     */
    public CADOccIdentifier getChildCADOccIdentifier()
    {
	return _childOccID;
    }

    /**
     * Set the CAD occurrence identifier of the occurrence being manipulated.
     * @param childOccID The CAD occurrence identifier.
     */
    public void setChildCADOccIdentifier(CADOccIdentifier childOccID)
    {
    	_childOccID = childOccID;
    }

    /**
     * Get the Result status of the occurrence.
     * @return The Result code synced occurrence
     */
    public int getResult()
    {
	return _result;
    }

    /**
     * Get the Result status of the occurrence as a string.
     * @return The Result string for synced occurrence
     */
	public String getResultString()
	{
		   ServiceManager sm = ServiceManagerHolder.get();
		   ResourceBundle rb = sm.getResourceBundle();
		   // Statuses without their own message fall back to the preserve text, including the
		   // skipped, hide and modified-attribute codes. A bundle missing a key throws
		   // MissingResourceException.
		   String result = rb.getString(MSG_PRESERVE);
		   if (_result == CADStructureSyncOccResult.ADDED_OCCURRENCE)
		   {
			   result = rb.getString(MSG_ADD);
		   }
		   else if (_result == CADStructureSyncOccResult.REMOVED_OCCURRENCE)
		   {
			   result = rb.getString(MSG_REMOVE);
		   }
		   else if (_result == CADStructureSyncOccResult.REPLACED_OCCURRENCE)
		   {
			   result = rb.getString(MSG_REPLACED);
		   }
		   else if (_result == CADStructureSyncOccResult.SUPPRESSED_OCCURRENCE)
		   {
			   result = rb.getString(MSG_SUPPRESSED);
		   }

		   return result;
	}


    /**
     * Set the result status code of the synced occurrence.
     * @param result The result status code, must be a value from this class ALL CAPS members.
     */
    public void setResult(int result)
    {
    	_result = result;
    }

     /**
     * If the command has encountered an error processing the occurrence
     * @return true If the command encountered an error processing the occurrence.
     */
    public boolean isErrorFlagSet()
    {
	    return _errorFlag;
    }

    
    /**
     * Set whether an error was encountered processing the occurrence.
     * @param errorFlag
     */
    public void setErrorFlag(boolean errorFlag)
    {
    	_errorFlag = errorFlag;
    }


    /**
     * Get the error message if an error occurred during processing.
     * @return The error message
     */
    public String getErrorCode()
    {
	return (_errorCode == null) ? "" : _errorCode;
    }

    /**
     * Set the error message if an error occurred during processing.
     * @param errorCode The value to be set as the error code.
     */
    public void setErrorCode(String errorCode)
    {
	_errorCode = (errorCode == null) ? "" : errorCode;
    }


	/**
	 * The CADStructureSyncOccResult prompted a structural change in the synchronized model.
	 * This is either an occurrence add, remove or replace.
	 * 
	 * @return true if this result has indicated a structure change
	 */
	public boolean isStructureModified()
	{
		// Only add, remove and replace count as structural; suppress and hide do not.
		return  _result == ADDED_OCCURRENCE
					||  _result == REMOVED_OCCURRENCE 
					||  _result == REPLACED_OCCURRENCE;
	}

	/**
	 * The CADStructureSyncOccResult only modified occurrence attributes.
	 * @return true if only occurrence attributes were modified
	 */
    public boolean isOnlyAttributeModified()
    {
        return  _result == MODIFIED_OCCURRENCE_ATTRIBUTE;
    }

    public int compareTo(CADStructureSyncOccResult obj){
        // Ordering joins parent and child strings, so parent "AB" with child "C" ties with parent
        // "A" with child "BC". The occurrence ID and status play no part in the ordering.
        String thisIdentifier = "";
        if (getParentCADIdentifier() != null){
            thisIdentifier += getParentCADIdentifier().toString();
        }
        if(getChildCADIdentifier() != null){
            thisIdentifier += getChildCADIdentifier().toString();
        }
        String objIdentifier = "";
        if (obj.getParentCADIdentifier() != null){
            objIdentifier += obj.getParentCADIdentifier().toString();
        }
        if(obj.getChildCADIdentifier() != null){
            objIdentifier += obj.getChildCADIdentifier().toString();
        }
        
        // A null parent or child counts as empty text, so compareTo never throws for missing
        // identifiers.
        return thisIdentifier.compareTo(objIdentifier);

    }

}
