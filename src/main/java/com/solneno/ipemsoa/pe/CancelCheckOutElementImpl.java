/*
 * Provides the PE and SOA operation element used for cancel check-out. It keeps the loaded Model,
 * simplified-rep names and flag, subtype, family-table flags, header type, BOM dependency sets and
 * the assembly-component flag, mostly as plain field accessors. setModel keeps the in-CAD state in
 * step with the model, rename drops the model and dataset data tied to the old identifier, and
 * copyFrom carries over the assembly-component flag. getAllGenerics follows master relations
 * upward from a family-table instance. Many of the remaining interface methods store nothing and
 * answer null or false.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.intseq;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AbstractCancelElement;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public class CancelCheckOutElementImpl
    extends AbstractCancelElement
    implements PEOperationElement, SOAOperationElement
{
    /** The actual model instance */
    private Model _peModel = null;

    /** SimpRep names */
    private String[] _simpRepNames = null;

    /** SimpRep active flag */
    private boolean _simpRepActive = false;

    /** Subtype */
    private int _subType = 0;

    /** Family table gen flag */
    private boolean _generic = false;

    /** Family table instance flag */
    private boolean _instance = false;

    /** Header type for config pro string */
    private String _peHeaderType = null;

    /** BOM items set */
    private Object[] _bomItems = null;

    /** Assembly component flag */
    private boolean _assemblyComponent = false;

    public CancelCheckOutElementImpl(CADIdentifier id)
    {
        super(id);
    }

    /**
     * Casts the source to SOAOperationElement, so any other kind of element throws
     * ClassCastException. The flag is only ever turned on, never cleared, by copying.
     */
    public void copyFrom(OperationElement element)
    {
        super.copyFrom(element);
        boolean isAsmComp = ((SOAOperationElement)element).isAssemblyComponent();
        if (isAsmComp)
        {
            this.setAssemblyComponent(true);
        }
    }

    /**
     * After a rename, the cached model and the dataset data no longer describe the new identifier,
     * so they are reset. setInCAD must follow setModel(null), because setModel sets FALSE and the
     * state should end UNKNOWN.
     */
    public void rename(CADIdentifier newID)
    {
        // rename file
        super.rename(newID);
        // unset data items
        setModel(null);
        setInCAD(ThreeState.UNKNOWN);
        // Assumes the PDM info attached to this element is an SOAInfo.
        SOAInfo info = (SOAInfo)this.getPDMInfo();
        info.setDatasetName(null);
        info.setDatasetInPDMUnknown();
    }

    /**
     * @return The model instance
     */
    public Model getModel()
    {
        return _peModel;
    }

    /**
     * @param mdl The model instance
     */
    public void setModel(Model mdl)
    {
        _peModel = mdl;
        // The in-CAD state follows the model: a non-null model gives TRUE, and null gives FALSE.
        this.setInCAD((mdl != null) ? ThreeState.TRUE
                                   : ThreeState.FALSE);
    }

    /**
     * @return SimpRep names
     */
    public String[] getSimpRepNames()
    {
        return _simpRepNames;
    }

    /** Unsupported, returns null */
    public java.util.Collection getSimpRepExclusions()
    {
        return null;
    }

    /** Unsupported, does nothing */
    public void setSimpRepExclusions(java.util.Collection ids)
    {
        // do nothing
    }

    /**
     * @param names SimpRep names
     */
    public void setSimpRepNames(String[] names)
    {
        _simpRepNames = names;
    }

    /**
     * @return If SimpRep was active
     */
    public boolean isSimpRepActive()
    {
        return _simpRepActive;
    }

    /**
     * @param b If SimpRep was active
     */
    public void setIsSimpRepActive(boolean b)
    {
        _simpRepActive = b;
    }

    /**
     * @return Subtype
     */
    public int getPESubType()
    {
        return _subType;
    }

    /**
     * @param t Subtype
     */
    public void setPESubType(int t)
    {
        _subType = t;
    }

    /**
     * @return If a family table generic
     */
    public boolean isFamilyTableGeneric()
    {
        return _generic;
    }

    /**
     * @param generic If a family table generic
     */
    public void setFamilyTableGeneric(boolean generic)
    {
        _generic = generic;
    }

    /**
     * @return If a family table instance
     */
    public boolean isFamilyTableInstance()
    {
        return _instance;
    }

    public void setGenAndInstMaps(Hashtable map)
    {
    }

    public Hashtable getGenAndInstMaps()
    {
        return null;
    }

    /**
     * @param instance If a family table instance
     */
    public void setFamilyTableInstance(boolean instance)
    {
        _instance = instance;
    }

    /**
     * @return Header type for config pro string
     */
    public String getHeaderTypeString()
    {
        return _peHeaderType;
    }

    /**
     * @param header Header type for config pro string
     */
    public void setHeaderTypeString(String header)
    {
        _peHeaderType = header;
    }

    /**
     * Returns false for every ID. Through getIpemRetainInstancesCurrentNames, the setters discard
     * their arguments and the getters answer null or false whatever was set.
     */
    public boolean isVariable(int childModelItemID)
    {
        return false;
    }

    public boolean hasAssemblyFeature()
    {
        return false;
    }

    public void setAssemblyFeature(boolean b)
    {

    }

    public java.util.Collection getSubSimplifiedRepNames()
    {
        return null;
    }

    public java.util.Collection getSubSimplifiedRepPaths()
    {
        return null;
    }

    public void setSubSimplifiedRepNameAndPath(String name, intseq ids)
    {

    }

    public void setFamilyTableContainer(FamilyTableContainer ftc)
    {

    }

    public FamilyTableContainer getFamilyTableContainer()
    {
        return null;
    }

    public void setNewNameForInterChangeComp(String name)
    {

    }

    public String getNewNameForInterChangeComp()
    {
        return null;
    }

    public void setIpemClonedFT(Boolean b)
    {

    }

    public boolean getIpemClonedFT()
    {
        return false;
    }

    public void setIpemRetainInstances(String[] instNames)
    {

    }

    public String[] getIpemRetainInstances()
    {
        return null;
    }

    public void setIpemRetainInstancesCurrentNames(String[] instNames)
    {

    }

    public String[] getIpemRetainInstancesCurrentNames()
    {
        return null;
    }

    public Set getBOMDependenciesSet(String type)
    {
        // BOM dependency sets are kept in an array map keyed by type string. It is null until the
        // first set and reset by clearBOMDependenciesSet.
        return (Set)ObjectUtil.getFromArrayMap(_bomItems, type);
    }

    public void setBOMDependenciesSet(String type, Set items)
    {
        // putInArrayMap returns the array to keep, so the field is reassigned on each call.
        _bomItems = ObjectUtil.putInArrayMap(_bomItems, type, items);
    }

    public void clearBOMDependenciesSet()
    {
        _bomItems = null;
    }

    /**
     * @return If is assembly component
     */
    public boolean isAssemblyComponent()
    {
        return _assemblyComponent;
    }

    /**
     * @param component If is assembly component
     */
    public void setAssemblyComponent(boolean component)
    {
        _assemblyComponent = component;
    }

    /**
     * Get generic counter part for instance
     * 
     * @return Collection of generics
     */
    public Collection getAllGenerics(OperationElement elem, OperationCollection oc)
    {
        Collection result = new ArrayList();
        SOAOperationElement element = (SOAOperationElement)elem;
        if (elem.hasAllRelations() && element.isFamilyTableInstance() && (oc != null))
        {
            CADRelation[] cadRels = elem.getMasterRelations();
            while (cadRels.length != 0)
            {
                // Only the first master relation at each level is followed.
                CADRelation cRel = cadRels[0];
                CADIdentifier childId = cRel.getChild();
                OperationElement childElem = oc.get(childId);
                if (childElem == null)
                {
                    // A child missing from the collection ends the walk, and the generics found so
                    // far are returned.
                    break;
                }
                result.add(childElem);
                cadRels = childElem.getMasterRelations();
            }
        }
        return result;
    }

    /**
     * Print PE specific attributes along with base class ones.
     */
    protected void logHead()
    {
        // Base attributes are logged first, then the PE-specific flags and names.
        super.logHead();
        LogHolder.debug("Assembly component flag: ", LogHolder.wrap(this.isAssemblyComponent()));
        LogHolder.debug("Simprep names: ", this.getSimpRepNames());
        LogHolder.debug("Subtype: ", LogHolder.wrap(this.getPESubType()));
        LogHolder.debug("Is generic? ", LogHolder.wrap(this.isFamilyTableGeneric()));
        LogHolder.debug("Is instance? ", LogHolder.wrap(this.isFamilyTableInstance()));

    }

	@Override
	public boolean isFamilyTableConvertedModel() {
		// Always reports false: this element never treats its model as a converted family-table
		// model.
		return false;
	}

}
