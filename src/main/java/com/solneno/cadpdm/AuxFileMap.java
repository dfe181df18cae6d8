package com.solneno.cadpdm;

import java.util.Collection;
import java.util.Map;

/**
 * Interface for AuxFileInfo containers.
 * 
 */
public interface AuxFileMap
{

    /**
     * Ensures that the state is correct for the instance.
     * 
     * @throws CADPDMException
     */
    public void validate() throws CADPDMException;

    /**
     * Return a collection of AuxFileInfos for the given CAD type.
     * 
     * @return a Collection of AuxFileInfo instances.
     * @throws CADPDMException
     */
    public Collection getAuxFileInfoCollection(CADType cadType) throws CADPDMException;

    /**
     * Create a new map for auxiliary file checkin/checkout enabling/disabling.
     * 
     * @return Map a map containing the auxiliary file enabling information.
     */
    public Map newEnablingMap();

}
