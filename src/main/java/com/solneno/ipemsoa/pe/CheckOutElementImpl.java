/*
 * Holds the state that a check-out operation gathers for one CAD identifier: the live Model
 * handle, simplified rep names, family table flags and container, BOM dependency sets, the name
 * for an interchange component and a short file. setModel ties the inherited inCAD flag to whether
 * a model is held. rename clears that handle and the PDM dataset name and status for the new
 * identity. Simplified rep exclusions, assembly features and sub simplified reps are not tracked:
 * their setters discard input and their getters return null or false, and
 * isFamilyTableConvertedModel also returns false. getAllGenerics follows master relations through
 * an OperationCollection.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.intseq;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AbstractCheckOutElement;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.ipro.IProOperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

/**
 * Check-out element serving the PE, SOA and IPro element interfaces; apart from copying, renaming
 * and generic lookup, its members are field accessors or stubs with fixed results.
 */
public class CheckOutElementImpl extends AbstractCheckOutElement implements PEOperationElement, SOAOperationElement, IProOperationElement
{
    /**
     * Write through setModel so that inCAD is updated with it.
     */
    private Model            _peModel = null;
	private String[]         _simpRepNames = null;
	private boolean          _simpRepActive = false;
    private int              _subType = 0;
    private boolean          _generic = false;
    private boolean          _instance = false;
    private String           _peHeaderType = null;
    private Hashtable        _genInstMap = null;
    /**
     * Array-backed map from a BOM dependency type to its Set; null means no sets are held.
     */
    private Object[]         _bomItems = null;
    private boolean          _assemblyComponent = false;
    /**
     * Stored and logged as given; nothing in this class derives it.
     */
    private File             _shortFile = null;
    private FamilyTableContainer _ftc = null;
    private String _newNameForInterChangeComp = null;
    private boolean _ipemClonedFT = false;
    private String[] _ipemRetainInstances = null;
    /** current names of the retained instances */
    private String[] _ipemRetainInstancesNewNames = null;

    public CheckOutElementImpl(CADIdentifier id)
    {
        super(id);
    }

    /**
     * Override superclass copyFrom() behavior so that
     * _assemblyComponent, the family table flags and the master flag are copied as well.
     */
    public void copyFrom(OperationElement elem)
    {
        super.copyFrom(elem);
        // Only raises the assembly component flag, never clears it; elem has to be an
        // SOAOperationElement for the casts to succeed.
        if (((SOAOperationElement)elem).isAssemblyComponent()) setAssemblyComponent(true);
        setFamilyTableGeneric(((SOAOperationElement) elem).isFamilyTableGeneric());
        setFamilyTableInstance(((SOAOperationElement) elem).isFamilyTableInstance());
        setMaster(elem.isMaster());
    }

    /**
     * Override copyFromWithRelations() to add explicit add of the relations.
     */
    public void copyFromWithRelations(OperationElement elem)
    {
        // Relations are added after the flags, and the all-relations flag is copied last so that
        // it matches the relations just added.
        copyFrom(elem);
        CADRelation[] rels = elem.getRelations();
        for (int ii = 0;  ii < rels.length;  ii++)
        {
            addRelation(rels[ii]);
        }
        setAllRelations(elem.hasAllRelations());
    }

    /**
     * Modified to clear _peModel and _inCAD and the PDM dataset info.
     */
    public void rename(CADIdentifier newID)
    {
        super.rename(newID);
        // setModel(null) marks inCAD as FALSE, and the next line turns it into UNKNOWN; this order
        // leaves the final state unknown.
        setModel(null);
        setInCAD(ThreeState.UNKNOWN);
        // Only the dataset name and its in-PDM status are reset here; the PDM info must be an
        // SOAInfo.
        SOAInfo info = (SOAInfo)getPDMInfo();
        info.setDatasetName(null);
        info.setDatasetInPDMUnknown();
    }

    public Model getModel()
    {
        return _peModel;
    }

    public void setModel(Model mdl)
    {
        _peModel = mdl;
        setInCAD( ((mdl != null) ? ThreeState.TRUE : ThreeState.FALSE) );
    }

    public String[] getSimpRepNames()
    {
        return _simpRepNames;
    }

    /**
     * Exclusions are not kept for check-out: this always returns null, and setSimpRepExclusions
     * ignores its input.
     */
    public Collection getSimpRepExclusions()
    {
        return null;
    }

    public void setSimpRepNames(String[] names)
    {
        _simpRepNames = names;
    }

    public void setSimpRepExclusions(Collection ids)
    {
    }

    public boolean isSimpRepActive()
    {
        return _simpRepActive;
    }

    public void setIsSimpRepActive(boolean b)
    {
        _simpRepActive = b;
    }

    public int getPESubType()
    {
        return _subType;
    }

    public void setPESubType(int t)
    {
        _subType = t;
    }

    public boolean isFamilyTableGeneric() {
        return _generic;
    }

    public void setFamilyTableGeneric(boolean generic) {
        _generic = generic;
    }

    public boolean isFamilyTableInstance() {
        return _instance;
    }

    public void setFamilyTableInstance(boolean instance) {
        _instance = instance;
    }

    public String getHeaderTypeString()
    {
        return _peHeaderType;
    }

    public void setHeaderTypeString(String header)
    {
        _peHeaderType = header;
    }

    /**
     * Check-out never treats a child as variable, whatever the model item ID.
     */
    public boolean isVariable(int ModelItemID)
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

    /**
     * No sub simplified reps are recorded, so both getters return null and
     * setSubSimplifiedRepNameAndPath discards its arguments.
     */
    public Collection getSubSimplifiedRepNames()
    {
        return null;
    }

    public Collection getSubSimplifiedRepPaths()
    {
        return null;
    }

    public void setSubSimplifiedRepNameAndPath(String str, intseq ids)
    {
    }

    public void setFamilyTableContainer(FamilyTableContainer ftc)
    {
        _ftc = ftc;
    }

    public FamilyTableContainer getFamilyTableContainer()
    {
        return _ftc;
    }

    /**
     * Stores the name given for an interchange component; it stays null until set.
     */
    public void setNewNameForInterChangeComp(String name)
    {
    	_newNameForInterChangeComp = name;
    }

    public String getNewNameForInterChangeComp()
    {
    	return _newNameForInterChangeComp;
    }

    public void setIpemClonedFT(Boolean b)
    {
      // b is unboxed into the primitive field, so it must not be null.
      _ipemClonedFT = b;
    }

    public boolean getIpemClonedFT()
    {
      return _ipemClonedFT;
    }

    public void setIpemRetainInstances(String[] instNames)
    {
        _ipemRetainInstances = instNames;
    }

    public String[] getIpemRetainInstances()
    {
        return _ipemRetainInstances;
    }

    public void setIpemRetainInstancesCurrentNames(String[] instNames)
    {
        _ipemRetainInstancesNewNames = instNames;
    }

    public String[] getIpemRetainInstancesCurrentNames()
    {
        return _ipemRetainInstancesNewNames;
    }

    public Set getBOMDependenciesSet(String type)
    {
        return (Set) ObjectUtil.getFromArrayMap(_bomItems, type);
    }

    public void setBOMDependenciesSet(String type, Set items)
    {
        // The field takes the array that putInArrayMap returns.
        _bomItems = ObjectUtil.putInArrayMap(_bomItems, type, items);
    }

    public void clearBOMDependenciesSet()
    {
        _bomItems = null;
    }

    public boolean isAssemblyComponent()
    {
        return _assemblyComponent;
    }

    public void setAssemblyComponent(boolean component)
    {
        _assemblyComponent = component;
    }

    public void setGenAndInstMaps(Hashtable map)
    {
        _genInstMap = map;
    }

    public Hashtable getGenAndInstMaps()
    {
        return _genInstMap;
    }

    /*
     * Walks the master relations of a family table instance and collects
     * its generics found in the operation collection.
     */
    public Collection getAllGenerics(OperationElement elem, OperationCollection oc)
    {
        // Stays empty unless all three conditions below hold.
        Collection result = new ArrayList();

/*
         * only if there are all relations should we return generics
         */
        SOAOperationElement element = (SOAOperationElement) elem;
        if ( elem.hasAllRelations() &&
                         element.isFamilyTableInstance() &&
                         oc != null )
        {
            //if we are GETTING the generics the current member is
            // an instance
            OperationElement childElem;
            // Follows only the first master relation at each step, so instance I → G1 → G2 returns
            // [G1, G2], and a child missing from oc ends the walk with what has been found so far.
            for (CADRelation[] cadRels = elem.getMasterRelations();
                 cadRels.length != 0;
                 cadRels = childElem.getMasterRelations())
            {
                CADRelation cRel = cadRels[0];
                CADIdentifier childId = cRel.getChild();
                childElem = oc.get(childId);
                if (childElem != null)
                {
                    result.add(childElem);
                }
                else
                {
                    break;
                }
            }
        }
        return result;
  }

    public File getShortFile()
    {
        return _shortFile;
    }

    public void setShortFile(File f)
    {
        _shortFile = f;
    }

    /**
    * Logs the information stored in this element.
    */
    protected void logHead()
    {
      // Base fields are logged first, then this element's flags and short file.
      super.logHead();
      LogHolder.debug("Assembly component flag: ", LogHolder.wrap(isAssemblyComponent()));
      LogHolder.debug("Simprep names: ", getSimpRepNames());
      LogHolder.debug("Subtype: ", LogHolder.wrap(getPESubType()));
      LogHolder.debug("Is generic? ", LogHolder.wrap(isFamilyTableGeneric()));
      LogHolder.debug("Is instance? ", LogHolder.wrap(isFamilyTableInstance()));
      LogHolder.debug("Short file: ", getShortFile());

    }

    /**
     * Check-out elements never report a family table conversion; no stamps are compared.
     */
    public boolean isFamilyTableConvertedModel()
    {
        return false;
    }
}
