package com.solneno.cadpdm;

import java.io.File;

/**
 * Specifies an interface for defining the relationship between a file and its PDM object.
 */
public interface PDMIdentifierMap {
    
    /**
     * Gets all the PDM identifiers for a file.
     * 
     * @param modelFile
     * @return
     */
    public PDMIdentifier get(File modelFile, CADIdentifier cadID);
    
    /**
     * Adds all the PDM identifiers for a file.
     * 
     * @param modelFile
     * @param pdmID
     */
    public void add(File modelFile, CADIdentifier cadID, PDMIdentifier pdmID);
    
    /**
     * Removes all forward and backward references.
     * 
     * @param modelFile
     */
    public void remove(File modelFile, CADIdentifier cadID);
    
    /**
     * The in-sync state is keyed by the file together with the CAD identifier, the same pair used
     * by get, add and remove.
     */
    public boolean isInSync(File modelFile, CADIdentifier cadID);
    
    public void setInSync(File modelFile, CADIdentifier cadID, boolean inSync);
    
    public void update();
    
}
