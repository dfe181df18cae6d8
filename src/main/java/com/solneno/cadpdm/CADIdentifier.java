package com.solneno.cadpdm;

import java.io.Serializable;

/**
 * CADIdentifier is an object that provides descriptive Information
 * about a CAD file or CAD object, so that CAD data can be related to the PDM data.
 * CADIdentifiers contains information to create the PDM representation of the CAD element
 */

public interface CADIdentifier extends Comparable, Serializable {

    /**
     * Returns the CAD name as cached from outside the CAD API
     */
    public String getCADName();

    /**
     * Gets the CAD type as cached from outside the CAD API
     */
    public CADType getCADType();

    /**
     * Gets the Container Name if cached
     */
    public String getContainerName();

    /**
     * Gets the CAD name to be used for messages
     * @return the cad id for messages
     */
    public String getCADIdForMessage();
    
    /**
     * Sets the Container Name
     */
    public void setContainerName(String containerName);

}
