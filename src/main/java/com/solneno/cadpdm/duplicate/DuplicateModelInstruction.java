package com.solneno.cadpdm.duplicate;

import com.solneno.cadpdm.PermanentIdentifier;

/**
 * Holds one row of a duplicate request: the old item, revision and model name, the duplicated
 * counterparts, the model type and whether the duplicate was resolved. Equality and hashing rest
 * only on the identifier.
 */
public class DuplicateModelInstruction 
{
    private String          _oldItemID = null;
    private String          _oldItemRevID = null;
    private String          _oldModelName = null;
    private String          _duplicatedItemID = null; 
    private String          _duplicatedItemRevID = null;
    private String          _duplicatedModelName = null;
    private String          _modelType = null;
    private boolean         _isDuplicatedModelResolved = false;
    /**
     * Must be set before the instruction is compared, hashed or put in a hash collection, since
     * equals and hashCode read it without a null check.
     */
    private PermanentIdentifier _identifier = null;

    /***
     * @return Returns the _oldItemID.
     */
    public String getOldItemID() {
        return _oldItemID;
    }

    /***
     * @param itemID The _oldItemID to set.
     */
    public void setOldItemID(String itemID) {
        _oldItemID = itemID;
    }

    /***
     * @return Returns the _oldItemRevID.
     */
    public String getOldItemRevID() {
        return _oldItemRevID;
    }

    /***
     * @param itemRevID The _oldItemRevID to set.
     */
    public void setOldItemRevID(String itemRevID) {
        _oldItemRevID = itemRevID;
    }

    /***
     * @return Returns the _identifier.
     */
    public PermanentIdentifier getIdentifier() {
        return _identifier;
    }

    /***
     * @param id The _identifier to set.
     */
    public void setIdentifier(PermanentIdentifier id) {
        _identifier = id;
    }

    /***
     * @return Returns the _oldModelName.
     */
    public String getOldModelName() {
        return _oldModelName;
    }

    /***
     * @param modelName The _oldModelName to set.
     */
    public void setOldModelName(String modelName) {
        _oldModelName = modelName;
    }

    
    
    /***
     * @return Returns the _modelType.
     */
    public String getModelType() {
        return _modelType;
    }

    
    /***
     * @param modelType The _modelType to set.
     */
    public void setModelType(String modelType) {
        _modelType = modelType;
    }

    
    
    /***
     * @return Returns the _duplicatedItemID.
     */
    public String getDuplicatedItemID() {
        return _duplicatedItemID;
    }

    /***
     * @param duplicatedItem The _duplicatedItemID to set.
     */
    public void setDuplicatedItemID(String duplicatedItem) {
        _duplicatedItemID = duplicatedItem;
    }

    /***
     * @return Returns the _duplicatedItemRevID.
     */
    public String getDuplicatedItemRevID() {
        return _duplicatedItemRevID;
    }

    /***
     * @param duplicatedItemRevID The _duplicatedItemRevID to set.
     */
    public void setDuplicatedItemRevID(String duplicatedItemRevID) {
        _duplicatedItemRevID = duplicatedItemRevID;
    }

    /***
     * @return Returns the _duplicatedModelName.
     */
    public String getDuplicatedModelName() {
        return _duplicatedModelName;
    }

    /***
     * @param duplicatedModelName The _duplicatedModelName to set.
     */
    public void setDuplicatedModelName(String duplicatedModelName) {
        _duplicatedModelName = duplicatedModelName;
    }
    
    
     /***
     * @return Returns the _isDuplicatedModelResolved.
     */
    public boolean isDuplicatedModelResolvedInTC() {
        return _isDuplicatedModelResolved;
    }

    /***
     * @param isDuplicatedModelResolved The _isDuplicatedModelResolved to set.
     */
    public void setDuplicatedModelResolvedInTC(boolean isDuplicatedModelResolved) {
        _isDuplicatedModelResolved = isDuplicatedModelResolved;
    }

    
    
    /**
     * Two instructions are equal when their identifiers are equal, whatever their item IDs or
     * model names hold. This is why a set of instructions keeps one entry per identifier.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (this == obj)
        {
            result = true;
        }
        else if (obj != null && this.getClass() == obj.getClass())
        {
            PermanentIdentifier pdmID = ((DuplicateModelInstruction) obj).getIdentifier();
            // The other object's identifier is the receiver here, so a null identifier on the
            // argument throws NullPointerException.
            result = pdmID.equals(getIdentifier());
        }

        return result;
    }

    /**
     * This agrees with equals because both use only the identifier; it throws when the identifier
     * is null.
     */
    public int hashCode()
    {
        return getIdentifier().hashCode();
    }

    
}
