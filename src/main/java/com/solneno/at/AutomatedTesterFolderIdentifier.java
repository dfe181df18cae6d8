/*
 * Identifies a folder for the CADIdentifier interface by its name and CAD type, with no container:
 * setting a container name does nothing and getting it returns null. Equality ignores the case of
 * the name and compares the types by their string form. The hash code is computed once, from the
 * same lowercased form, so identifiers that are equal also hash alike.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;

public class AutomatedTesterFolderIdentifier implements CADIdentifier
{
    // Identifier data
    private String _folderName = null;
    private CADType _cadType = null;
    /**
     * Computed only in the constructor; both fields it depends on are set nowhere else, so the
     * cached value stays valid.
     */
    private int _hashcode = 0;

    /**
     * Creates a folder identifier.
     * @param folderName the name of the folder
     * @param cadType the type of the folder
     */
    public AutomatedTesterFolderIdentifier(String folderName, CADType cadType)
    {
        _folderName = folderName;
        _cadType = cadType;
        // For example, "Parts" and "PARTS" with the same type string both hash "parts_" plus that
        // string. A null name or type throws NullPointerException here.
        _hashcode = (_folderName.toLowerCase() + "_" + _cadType.getString()).hashCode();
    }
    
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADIdentifier#getCADName()
     */
    public String getCADName()
    {
        return _folderName;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADIdentifier#getCADType()
     */
    public CADType getCADType()
    {
        return _cadType;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADIdentifier#setContainerName(java.lang.String)
     */
    public void setContainerName(String containerName)
    {
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADIdentifier#getContainerName()
     */
    public String getContainerName()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADIdentifier#getCADIdForMessage()
     */
    public String getCADIdForMessage()
    {
        return "Folder " + _folderName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (this == obj)
        {
            result = true;
        }
        else if (obj != null && getClass() == obj.getClass())
            result = _folderName.equalsIgnoreCase(((AutomatedTesterFolderIdentifier)obj)._folderName)
                && _cadType.getString().equals(((AutomatedTesterFolderIdentifier)obj)._cadType.getString());
        
        return result;
    }

    public int compareTo(Object obj)
    {
        // A non-null object that is not a folder identifier always compares as greater (1).
        int result = 1;
        if (obj instanceof AutomatedTesterFolderIdentifier)
        {
            AutomatedTesterFolderIdentifier other = (AutomatedTesterFolderIdentifier)obj;
            // Sorts by type first; names break ties case-sensitively, unlike in equals.
            result = _cadType.compareTo(other._cadType);
            if (result == 0)
                result = _folderName.compareTo(other._folderName);
        }
        
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return _hashcode;
    }

}
