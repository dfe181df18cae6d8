package com.solneno.cadpdm.pe;

import com.ptc.cipjava.intseq;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.FamilyTableContainer;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Extension to the Operation Element interface.
 */

public interface PEOperationElement {

    /**
     * Get the model from the operation.
     * 
     * @return the model from the active operation
     */
    public Model getModel();
    
    /**
     * Set the model on the operation.
     * 
     * @param model  model to set
     */
    public void setModel(Model model);
    
    /**
     * Get simplified representation names.
     * 
     * @return  the simplified rep names
     */
    public String[] getSimpRepNames();

    /**
     * @return Collection of CADIdentifiers for the exclusions
     */
    public Collection getSimpRepExclusions();

    /**
     * Set the simplified representation names for this operation element.
     * 
     * @param names  names to set
     */
    public void setSimpRepNames(String[] names);

    /**
     * Set the simplified representation exclusions for this operation element.
     * 
     * @param exclusions  exclusions to set
     */
    public void setSimpRepExclusions(Collection exclusions);

    /**
     * Get whether the simplified representation is active.
     * 
     * @return true if simp rep is active
     */
    public boolean isSimpRepActive();

    /**
     * Set whether the simplified representation is active.
     * 
     * @param active  value to set
     */
    public void setIsSimpRepActive(boolean active);

    /**
     * Get the sub type for the Creo Element.
     * 
     * @return type concrete type for the element
     */
    public int getPESubType();

    /**
     * Set the sub type for the Creo Element.
     * 
     * @param subType  sub type of element
     */
    public void setPESubType(int subType);

    /**
     * Get is this family table generic.
     * 
     * @return true if family table is generic; otherwise false
     */
    public boolean isFamilyTableGeneric();

    /**
     * Set is this family table generic.
     * 
     * @param generic  value to set
     */
    public void setFamilyTableGeneric(boolean generic);

    /**
     * Get is this family table instance.
     * 
     * @return true if family table is instance; otherwise false
     */
    public boolean isFamilyTableInstance();

    /**
     * Set is this family table instance.
     * 
     * @param instance value to set
     */
    public void setFamilyTableInstance(boolean instance);

    /**
     * Get the type of header to write for this element.
     * 
     * @return header type
     */
    public String getHeaderTypeString();

    /**
     * Set the type of header to write for this element.
     * 
     * @param headerType header type to set
     */
    public void setHeaderTypeString(String headerType);

    /**
     * Is PE element variable.
     * 
     * @return true if variable
     */
    public boolean isVariable(int index);

    /**
     * Does the PE element have an assembly feature.
     * 
     * @return true if it has an assembly feature
     */
    public boolean hasAssemblyFeature();

    /**
     * Set whether the PE element has an assembly feature.
     * 
     * @param assemblyFeature value to set
     */
    public void setAssemblyFeature(boolean assemblyFeature);

    /**
     * Get the sub simplified rep names.
     * 
     * @return names collection
     */
    public Collection getSubSimplifiedRepNames();
    
    /**
     * Paths returned here are expected to line up with the names from getSubSimplifiedRepNames.
     */
    public Collection getSubSimplifiedRepPaths();
    
    /**
     * The name and path are set together so the two collections stay paired.
     */
    public void setSubSimplifiedRepNameAndPath(String name, intseq path);
    
    
    /**
     * The table pairs family table generics with their instances.
     */
    public void setGenAndInstMaps(Hashtable genAndInstMaps);
    
    public Hashtable getGenAndInstMaps();
    
    public void setFamilyTableContainer(FamilyTableContainer container);
    
    public FamilyTableContainer getFamilyTableContainer();
    
    /**
     * The name is used for an interchange component.
     */
    public void setNewNameForInterChangeComp(String compName);
    
    public String getNewNameForInterChangeComp();
    
    /**
     * Set as a Boolean object but read back as a primitive boolean.
     */
    public void setIpemClonedFT( Boolean isClonedFT);
    
    public boolean getIpemClonedFT( );
    
    /**
     * These are the instance names to retain.
     */
    public void setIpemRetainInstances(String[] ipemRetainInstances);
    
    public String[] getIpemRetainInstances( );
    
    /**
     * Current names are expected to line up with the names from getIpemRetainInstances.
     */
    public void setIpemRetainInstancesCurrentNames(String[] currentNames);

    public String[] getIpemRetainInstancesCurrentNames( );
    
    /**
     * True for a model converted to or from a family table.
     */
    public boolean isFamilyTableConvertedModel();

}
