package com.solneno.cadpdm.iman;

import java.util.Set;

/**
 * IManOperationElement
 * + public Set getBOMDependenciesSet(String)
 * + public void setBOMDependenciesSet(String, Set)
 * + public void clearBOMDependenciesSet()
 * + public boolean isAssemblyComponent()
 * + public void setAssemblyComponent(boolean)
 */
public interface IManOperationElement {

    /**
     * ********************************************************************
     * This method returns the dependencies set for a given key.
     *
     * @param (String) depKey - determines which dependencies set is returned
     * @returns (Set) the dependencies set for the depKey param passed in.
     * ********************************************************************
     */
    public Set getBOMDependenciesSet(String depKey);

    /**
     * ********************************************************************
     * This method stores the dependencies set for a given key.
     *
     * @param (String) depKey - determines which dependencies set is stored
     * @param (Set) depSet - the dependencies set to store for this element
     * ********************************************************************
     */
    public void setBOMDependenciesSet(String depKey, Set depSet);

    /**
     ********************************************************************
     * This method clears the dependencies sets for this operation element.
     ********************************************************************
     */
    public void clearBOMDependenciesSet();

    /**
     * ********************************************************************
     * This method returns the assembly component flag for this element (1-st level)
     *
     * @returns (boolean) flag that indicates if this element is a 1-st level component
     * of an assembly. Valid only after a getBOM() is invoked
     * ********************************************************************
     */
    public boolean isAssemblyComponent();

    /**
     * ********************************************************************
     * This method stores the assembly component flag for this element
     *
     * @param (boolean) componentFlag - flag that indicates if this element is a 1-st level component
     * of an assembly. Valid only after a getBOM() is invoked
     * ********************************************************************
     */
    public void setAssemblyComponent(boolean componentFlag);
}
