/*
 * Declares the SOA-specific state an operation element carries. This covers BOM dependency sets
 * keyed by BOM type, flags for the assembly component and for the family table generic and
 * instance roles, the family table container, and generic-to-instance maps. It also declares a
 * lookup of all generics for an element within a collection. Most members are getter and setter
 * pairs over this state.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public interface SOAOperationElement 
{
    public Set getBOMDependenciesSet(final String bomType);

    public void setBOMDependenciesSet(final String bomType, final Set models);

    public void clearBOMDependenciesSet();

    public boolean isAssemblyComponent();

    public void setAssemblyComponent(final boolean value);

    public boolean isFamilyTableGeneric();

    public void setFamilyTableGeneric(final boolean value);

    public boolean isFamilyTableInstance();

    public void setFamilyTableInstance(final boolean value);

    public void setFamilyTableContainer(final FamilyTableContainer container);

    public FamilyTableContainer getFamilyTableContainer();
    
    public void setGenAndInstMaps (final Hashtable genAndInstMaps);

    public Hashtable getGenAndInstMaps();

    @SuppressWarnings("rawtypes")
	public Collection getAllGenerics(final OperationElement opElement, final OperationCollection bcComEls);
    
}
