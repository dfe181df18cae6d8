package com.solneno.cadpdm;

import java.util.Collection;

/**
 * Mutable interface for {@link AuxFileMap} containing a mapping of CAD types
 * and lists of auxiliary files associated with them.
 * Setter methods should be called by implementation initialization only.
 * 
 * <p>
 */
public interface MutableAuxFileMap extends AuxFileMap {
    /**
     * Adds specified AuxFileInfo entries to the collection for the specified type of primary file.
     * If the collection already contains AuxFileInfo entries for the specified type of primary file,
     * only those AuxFileInfo entries that are not already in the collection will be added.
     * 
     * @param primaryCADType CAD type of primary file
     * @param auxFileInfoLst List of AuxFileInfo objects
     */
    public void addAuxFileInfo(CADType primaryCADType, Collection auxFileInfoLst);

    /**
     * Adds the specified AuxFileInfo to the collection for the specified type of primary file.
     * If the collection already contains the specified AuxFileInfo for the type of primary file,
     * the specified AuxFileInfo will not be added.
     * 
     * @param primaryCADType CAD type of primary file
     * @param auxFileInfo an AuxFileInfo object
     */
    public void addAuxFileInfo(CADType primaryCADType, AuxFileInfo auxFileInfo);
    
    /**
     * Sets the list of AuxFileInfo associated with this CAD type (i.e. for checking in
     * a file of the specified type, we should also include the files in
     * <code>colAuxFiles</code>).
     * <p>
     * <b>Warning:</b> This method should <b>only</b> be used during initialization
     * of the OperationHandler - e.g. by {@link CADPDMFactory#newAuxFileMap()}.
     *
     * @param primaryCADType Type of CAD file being discovered (could also be "*" as wildcard)
     * @param colAuxFiles Collection of {@link AuxFileInfo} objects
     */
    public void setAuxFileInfo(CADType primaryCADType, Collection colAuxFiles);

}
