/*
 * Holds the state that a check-in operation gathers for one CAD identifier: the live Model handle,
 * simplified rep names and exclusions, family table flags and container, BOM dependency sets per
 * type, and three-state flags for how precise the BOM and relations are. setModel keeps the
 * inherited inCAD flag in step with whether a model handle is held. rename drops that handle and
 * the PDM dataset fields so they can be looked up again for the new identity. copyFrom and
 * copyFromWithRelations take flags and relations from another element, which must also be an
 * SOAOperationElement. getAllGenerics, isVariable and isFamilyTableConvertedModel read relations,
 * the shared Config and the StampMediator from ServiceManagerHolder.
 */
package com.solneno.ipemsoa.pe;

import com.ptc.cipjava.intseq;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AbstractCheckInElement;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.FamilyTableContainer;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.pe.PECADRelation;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOACheckInElement;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

/**
 * Check-in element that also serves the SOA and PE element interfaces; most members are plain
 * accessors over the fields below, and the logic sits in copying, renaming, generic lookup, the
 * assembly feature check and the stamp check.
 */
public class CheckInElementImpl extends AbstractCheckInElement implements SOACheckInElement, PEOperationElement
{
    /**
     * Live CAD model handle; write it only through setModel so that the inherited inCAD flag
     * follows it.
     */
    private Model            _peModel = null;
    private String[]         _simpRepNames = null;
    private boolean          _simpRepActive = false;
    /**
     * Set and returned as given; this class never reads its contents.
     */
    private Collection       _simpRepExclusions = null;
    private int              _subType = 0;
    private boolean          _generic = false;
    private boolean          _instance = false;
    private Hashtable        _genInstMap = null;
    private String           _peHeaderType = null;
    /**
     * Array-backed map from a BOM dependency type to its Set, grown through
     * ObjectUtil.putInArrayMap; null means no set is stored for any type.
     */
    private Object[]         _bomItems = null;
    private boolean          _assemblyComponent = false;
    /**
     * The three precision flags start as UNKNOWN until a caller sets them to TRUE or FALSE.
     */
    private ThreeState       _preciseBOM = ThreeState.UNKNOWN;
    private ThreeState       _preciseRelation = ThreeState.UNKNOWN;
    private ThreeState       _preciseRelationMaster = ThreeState.UNKNOWN;
    private boolean          _assemblyFeature = false;
    /**
     * Created on the first setSubSimplifiedRepNameAndPath call and kept parallel to
     * _subSimpfliedRepPaths, so entry i of the names goes with entry i of the paths.
     */
    private Collection       _subSimpfliedRepNames = null;
    private Collection       _subSimpfliedRepPaths = null;
    private FamilyTableContainer _ftc = null;
    private boolean _ipemClonedFT = false;
    private String[] _ipemRetainInstances = null;
    private String[] _ipemRetainInstancesNewNames = null;

    public CheckInElementImpl(CADIdentifier id)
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
        // The assembly component flag is only raised here, never cleared, so an element that is
        // already flagged stays flagged even when elem is not; elem must be an SOAOperationElement
        // or the cast fails.
        if (((SOAOperationElement) elem).isAssemblyComponent()) setAssemblyComponent(true);
        setFamilyTableGeneric(((SOAOperationElement) elem).isFamilyTableGeneric());
        setFamilyTableInstance(((SOAOperationElement) elem).isFamilyTableInstance());
        setMaster(elem.isMaster());
    }

    /**
     * Override copyFromWithRelations() to add explicit add of the relations.
     */
    public void copyFromWithRelations(OperationElement elem)
    {
        // Flags are copied first, then each relation of elem is added one at a time, and the
        // all-relations flag is copied last so that it describes the relations just added.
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

        // setModel(null) sets inCAD to FALSE, and the next line overrides it to UNKNOWN; swapping
        // the two would leave a renamed model marked as not in CAD.
        setModel(null);
        setInCAD(ThreeState.UNKNOWN);

        // The dataset name, the component dataset and the in-PDM status belonged to the old
        // identifier, so they are cleared to be looked up again; the PDM info must be an SOAInfo.
        SOAInfo info = (SOAInfo) getPDMInfo();
        info.setDatasetName(null);
        info.setIMANComponentDataset(null);
        info.setDatasetInPDMUnknown();
    }

    public void setGenAndInstMaps(Hashtable map)
    {
        _genInstMap = map;
    }

    public Hashtable getGenAndInstMaps()
    {
        return _genInstMap;
    }

    public Set getBOMDependenciesSet(String type)
    {
        return (Set) ObjectUtil.getFromArrayMap(_bomItems, type);
    }

    public void setBOMDependenciesSet(String type, Set items)
    {
        // The field is replaced by the array that putInArrayMap returns.
        _bomItems = ObjectUtil.putInArrayMap(_bomItems, type, items);
    }

    public void clearBOMDependenciesSet()
    {
        // Drops the sets for every type at once.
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

    public ThreeState getPreciseBOM()
    {
        return _preciseBOM;
    }

    public void setPreciseBOM(ThreeState precise)
    {
		_preciseBOM = precise;
	}

    public ThreeState getPreciseRelation()
    {
        return _preciseRelation;
    }

    public void setPreciseRelation(ThreeState precise)
    {
        _preciseRelation = precise;
    }

    public ThreeState getPreciseRelationMaster()
    {
        return _preciseRelationMaster;
    }

    public void setPreciseRelationMaster(ThreeState precise)
    {
        _preciseRelationMaster = precise;
    }

    /*
     * Walks the master relations of a family table instance and collects
     * its generics found in the operation collection.
     */
    public Collection getAllGenerics(OperationElement elem, OperationCollection oc)
    {
        // Stays empty when any of the conditions below fails.
        Collection result = new ArrayList();

        /*
         * only if there are all relations should we return generics
         */
        SOAOperationElement element = (SOAOperationElement) elem;

        // Generics are looked up only when elem holds its complete relations, is flagged as a
        // family table instance, and a collection is given.
        if (elem.hasAllRelations() && element.isFamilyTableInstance() && oc != null)
        {
            //if we are GETTING the generics the current member is
            // an instance
            OperationElement childElem;
            // Climbs the master chain one step per pass, using only the first master relation, and
            // stops when an element has no master relations or its child is missing from oc. For
            // example, instance I → G1 → G2, where G2 has no master relations, yields [G1, G2]; if
            // G2 is not in oc, the result is [G1].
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

    public Model getModel()
    {
        return _peModel;
    }

    public void setModel(Model mdl)
    {
        _peModel = mdl;
        // Any non-null model means the element is in CAD; null means it is not.
        setInCAD( (mdl != null) ? ThreeState.TRUE : ThreeState.FALSE );
    }

    public String[] getSimpRepNames()
    {
        return _simpRepNames;
    }

    public Collection getSimpRepExclusions()
    {
        return _simpRepExclusions;
    }

    public void setSimpRepNames(String[] names)
    {
        _simpRepNames = names;
    }

    public void setSimpRepExclusions(Collection ids)
    {
        _simpRepExclusions = ids;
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

    public void setFamilyTableContainer(FamilyTableContainer ftc)
    {
        _ftc = ftc;
    }

    public FamilyTableContainer getFamilyTableContainer()
    {
        return _ftc;
    }

    /**
     * Check-in elements keep no interchange name: the setter discards its argument and the getter
     * always returns null.
     */
    public void setNewNameForInterChangeComp(String name)
    {
    }

    public String getNewNameForInterChangeComp()
    {
        return null;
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

    public boolean isVariable(int childModelItemID)
    {
        boolean results = false;
        Config cfg = ServiceManagerHolder.get().getConfig();
        // Assembly features are considered only when the configuration enables checking in aux
        // files for them; otherwise the result is false.
        if (cfg.getCheckInAuxfilesAssemblyFeature())
        {
            CADRelation[] rels = getRelations();
            for (int ii = 0; ii < rels.length; ii ++)
            {
                // Each relation is cast to PECADRelation; the first one whose model item ID
                // matches and whose assembly feature value is positive makes the result true.
                PECADRelation cr = (PECADRelation)rels[ii];
                int id = cr.getModelItemID();
                if (id == childModelItemID)
                {
                    if (cr.getAssemblyFeature() > 0)
                    {
                        results = true;
                        break;
                    }
                }
            }
        }
        return results;
    }

    public boolean hasAssemblyFeature()
    {
        return _assemblyFeature;
    }

    public void setAssemblyFeature(boolean b)
    {
        _assemblyFeature = b;
    }

    public Collection getSubSimplifiedRepNames()
    {
        return _subSimpfliedRepNames;
    }

    public Collection getSubSimplifiedRepPaths()
    {
        return _subSimpfliedRepPaths;
    }

    /**
     * Names and paths are appended together so that both lists keep the same length and line up by
     * index; a repeated name is appended again rather than merged.
     */
    public void setSubSimplifiedRepNameAndPath(String name, intseq ids)
    {
        if (_subSimpfliedRepNames == null)
        {
            _subSimpfliedRepNames = new ArrayList();
        }
        if (_subSimpfliedRepPaths == null)
        {
            _subSimpfliedRepPaths = new ArrayList();
        }
        _subSimpfliedRepNames.add(name);
        _subSimpfliedRepPaths.add(ids);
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

    /**
    * Logs the information stored in this element.
    */
    protected void logHead()
    {
        // Base fields are logged first, then this element's own flags.
        super.logHead();

        LogHolder.debug("Assembly component flag: ", LogHolder.wrap(isAssemblyComponent()));
        LogHolder.debug("Precise BOM? ", getPreciseBOM());
        LogHolder.debug("Precise relations? ", getPreciseRelation());
        LogHolder.debug("Precise master relations? ", getPreciseRelationMaster());

        LogHolder.debug("Simprep names: ", getSimpRepNames());
        LogHolder.debug("Subtype: ", LogHolder.wrap(getPESubType()));

        LogHolder.debug("Is generic? ", LogHolder.wrap(isFamilyTableGeneric()));
        LogHolder.debug("Is instance? ", LogHolder.wrap(isFamilyTableInstance()));
    }

    public boolean isFamilyTableConvertedModel()
    {
        boolean result = false;
        // Fetches the shared StampMediator to compare this element's CAD stamp with the stamp
        // recorded in PDM.
        StampMediator m = ((StampMediator) ServiceManagerHolder.get().
                           getMediator(StampMediator.class));
        Stamp cadStamp = getCADStamp();
        Stamp pdmStamp = getPDMInfo().getPDMStamp();
        StampComparison stampComparison = m.compareCADToPDM(cadStamp, pdmStamp, this);
        // Only a mismatch in master status counts as converted: CAD non-master with PDM master, or
        // the reverse; every other comparison result gives false.
        if ( (stampComparison == StampComparison.CADNONMASTER_PDMMASTER)
             || (stampComparison == StampComparison.CADMASTER_PDMNONMASTER))
        {
            result = true;
        }
        return result;
    }
}
