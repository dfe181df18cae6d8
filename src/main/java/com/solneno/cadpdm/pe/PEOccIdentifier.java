package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADOccIdentifier;

/**
 * Creo occurrence identifier based on a model item id.
 */
public class PEOccIdentifier implements CADOccIdentifier {
    
    /**
     * -1 is the id used when no model item id is given.
     */
    private int _modelItemID = -1;
    
    /**
     * Default ctor.
     */
    public PEOccIdentifier() {
    }
    
    /**
     * Construct with the model item id.
     * 
     * @param id    model item id
     */
    public PEOccIdentifier(int id) {
        _modelItemID = id;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        
        if (this == obj) {
            result = true;
        } else {
            if (obj == null || getClass() != obj.getClass()) {
                result = false;
            } else {
                // Equality depends only on the model item id, and subclasses never equal a parent
                // class instance.
                result = (_modelItemID == ((PEOccIdentifier) obj).getModelItemID() );
            }
        }
        
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The id itself serves as the hash, consistent with equals.
        return _modelItemID;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADOccIdentifier#isLegacy()
     */
    @Override
    public boolean isLegacy() {
        return false;
    }

    /**
     * Get the model item id.
     * 
     * @return model item id
     */
    public int getModelItemID() {
        return _modelItemID;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.valueOf(_modelItemID);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADOccIdentifier#getOccDatasetType()
     */
    @Override
    public String getOccDatasetType() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.CADOccIdentifier#getOccFileName()
     */
    @Override
    public String getOccFileName() {
        return null;
    }
    
}
