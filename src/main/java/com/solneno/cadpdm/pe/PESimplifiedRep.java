package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Logable;

import java.util.Collection;

/**
 * A simplified rep instance representation of a 3D CAD model.
 */
public interface PESimplifiedRep extends Cloneable, Logable {
    /**
     * Sets the name of the simplified rep.
     * @param name the name.
     */
    public void setName(String name);
    
    /**
     * Get the name of the simplified rep.
     * @return the name.
     */
    public String getName();

    /**
     * Adds a simplified representation leaf. 
     * @param componentActionType The type of action to perform on the component or components that the siplified rep leaf
     *  represents.
     * @param componentPath The path to the component or components.
     */
    public void addSimplifiedRepLeaf(String componentActionType, String[] componentPath);
        
    /**
     * Adds a substitute simplified representation.
     * @param simplifiedRep The simplified rep object.
     * @param componentPath The path to the substitute simplified rep.
     */
    public void addSubstituteSimplifiedRep(PESimplifiedRep simplifiedRep, String[] componentPath);
    
    
    /**
     * Sets the default component action type (exclude, include, reverse, ...)
     * @param componentActionType The component action type (e.g. PESimplifiedRepType.SIMPREP_REVERSE).
     */
    public void setDefaultComponentActionType(String componentActionType);
    
    /**
     * Sets the component exclusions paths for the supplied path.  These exclusion paths determine which components are
     * excluded from the simplified representation.
     */    
    public boolean setExclusionComponentPaths (OperationElement topElement, OperationElement substituteElement, String[] pathToSubstituteElement);
    
    /**
     * Retrieves the collection of paths that need to be excluded.
     * @return The exclusion paths.
     */
    public Collection getExclusionComponentPaths();
}
