/*
 * Computes which component paths a simplified representation of a CAD assembly leaves out. Callers
 * record a default action, per-component leaves with their own actions, and nested substitute reps
 * placed at given paths. setExclusionComponentPaths then builds the exclusion list in three
 * ordered steps: an optional fill of every path when the default is exclude, leaf edits in
 * insertion order, and a recursive pass over the substitutes whose own exclusions are merged in.
 * isExclude turns each pairing of default and leaf action into add or remove, and
 * getExclusionComponentPaths hands out the resulting list.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.OperationElement;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A simplified rep instance representation of a 3D CAD model.
 */
public class PESimplifiedRepImpl implements PESimplifiedRep {
    /**
     * With this initial value setExclusionComponentPaths skips the full fill, and isExclude
     * decides from the leaf action alone, so EXCLUDE and REVERSE leaves give false and end up
     * removing their paths.
     */
    private String _defaultActionType = "UNKNOWN";
    /**
     * Holds String[] component paths, added through the helper's unique-add calls and removed by
     * StringUtil.removePath; nothing in this class clears it, so repeated calls build on earlier
     * results.
     */
    private Collection _exclusionComponentPaths = new ArrayList();
    private String _name = null;

    private Collection<PESimplifiedRepLeaf> _simplifiedRepLeafs = new ArrayList<PESimplifiedRepLeaf>();
    /**
     * A HashMap gives the substitutes no fixed processing order, and PESimplifiedRepImpl keys
     * compare by identity, so adding the same object again replaces its path.
     */
    private Map<PESimplifiedRep, String[]> _substituteSimplifiedReps = new HashMap<PESimplifiedRep, String[]>();
    
    /**
     * setExclusionComponentPaths and isExclude call equals on the default action, so the value
     * given here must not be null.
     */
    public PESimplifiedRepImpl(String name, String defaultActionType) {
        _name = name;
        _defaultActionType = defaultActionType;
    }

    public PESimplifiedRepImpl(String name) {
        _name = name;
    }

    public PESimplifiedRepImpl() {

    }

    /**
     * Returns the live list, not a copy; a parent rep reads it to merge this rep's exclusions into
     * its own.
     */
    public Collection getExclusionComponentPaths() {
        return _exclusionComponentPaths;
    }

    public void setName(String name) {
        _name = name;
    }
    
    public String getName() {
        return _name;
    }

    public void addSimplifiedRepLeaf(String componentActionType, String[] componentPath) {
        PESimplifiedRepLeaf leaf = new PESimplifiedRepLeaf (componentActionType, componentPath);
        _simplifiedRepLeafs.add(leaf);
    }
        
    public void addSubstituteSimplifiedRep(PESimplifiedRep srep, String[] componentPath) {
        _substituteSimplifiedReps.put(srep, componentPath);
    }


    /**
     * Sets the default component action type (exclude, include, reverse, ...)
     * @param componentActionType The component action type (e.g. PESimplifiedRepType.SIMPREP_REVERSE).
     */
    public void setDefaultComponentActionType(String componentActionType) {
        _defaultActionType = componentActionType;
    }
    
    /**
     * Computes the component exclusions paths for the supplied path.  These exclusion paths determine which components are
     * excluded from the simplified representation.
     */
    public boolean setExclusionComponentPaths(OperationElement topElem, OperationElement substElem, String[] parentComponentPath) {
        boolean result = false;
        
        // Only an EXCLUDE default pre-fills the list, and this step by itself never makes the
        // method return true.
        if (_defaultActionType.equals(PESimplifiedRepType.SIMPREP_EXCLUDE)) {
            if (parentComponentPath == null) {
                // Exclude all paths in the specified topLevelElement.  Parent component path is null, so the topLevelElement is
                //  always the top-most element.
                PESimplifiedRepHelper.addUniquePaths(_exclusionComponentPaths, PESimplifiedRepHelper.getAllPaths(topElem, null, 0));
            } else {
                // Construct complete exclusion paths.  Parent component path may have multiple levels paths.
                Collection exclusionComponentPaths = PESimplifiedRepHelper.getAllPaths(substElem, null, 0);
                // Paths from substElem are relative to it, so each is prefixed with
                // parentComponentPath to line up with the topElem-based paths used by leaves and
                // substitutes.
                Iterator iter = exclusionComponentPaths.iterator();
                while (iter.hasNext()) {
                    String[] childPath = (String[])iter.next();
                    String[] completePath = PESimplifiedRepHelper.makeCompletePath(parentComponentPath, childPath);
                    PESimplifiedRepHelper.addUniquePath(_exclusionComponentPaths, completePath);
                }
            }
        }

        // Now process the leaves.
        boolean processedLeafs = false;
        boolean processedSubstitutes = false;
        
        // Leaves run before substitutes, so exclusions merged from a substitute afterwards win
        // over leaf inclusions at the same path.
        processedLeafs = processLeafs (topElem);
        processedSubstitutes = processSubstituteSreps (topElem, parentComponentPath);
        
        if (processedLeafs || processedSubstitutes)
            result = true;
        else
            result = false;

        return result;
    }
    
    /**
     * Calls each nested rep's setExclusionComponentPaths with the same topElem and the
     * substitute's location. When that call reports a change, this rep's exclusions beneath that
     * location are cleared, and then every nested exclusion path is added. Returns true if any
     * nested call returned true or any path was merged; parentComponentPath is not read here.
     */
    private boolean processSubstituteSreps (OperationElement topElem, String[] parentComponentPath) {
        boolean result = false;
        
        Set<PESimplifiedRep> subSreps = _substituteSimplifiedReps.keySet();
        Iterator<PESimplifiedRep> subSrepIter = subSreps.iterator();
        while (subSrepIter.hasNext()) {
            PESimplifiedRep substSrep = subSrepIter.next();
            String[] whereIsSubst = _substituteSimplifiedReps.get(substSrep);
            OperationElement substElem = PESimplifiedRepHelper.getTargetChildElem(topElem, whereIsSubst);
            
            if (substSrep.setExclusionComponentPaths(topElem, substElem, whereIsSubst)) {
                // Need to remove children paths from exclusion set.
                Collection allChildrenPaths = PESimplifiedRepHelper.getAllChildPaths(topElem, whereIsSubst);
                Iterator iter = allChildrenPaths.iterator();
                while (iter.hasNext()) {
                    // This removal comes before the merge below, so for that subtree the nested
                    // rep's result replaces what this rep had decided.
                    StringUtil.removePath(_exclusionComponentPaths, (String[])iter.next());
                }
                result = true;
            }

            // Add substPaths to our exclusionset.
            Iterator iter2 = substSrep.getExclusionComponentPaths().iterator();
            // result also becomes true when the nested rep has at least one exclusion path to
            // merge.
            while (iter2.hasNext()) {
                PESimplifiedRepHelper.addUniquePath(_exclusionComponentPaths, (String[])iter2.next());
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Applies leaves in insertion order, so a later leaf on the same path can undo an earlier one.
     * Excluding leaves add the path and all its children, ASSEM_ONLY keeps the path but excludes
     * its children without setting the result, NONE is skipped, and every other action removes the
     * path and its children. Returns true if any branch that sets the result ran.
     */
    private boolean processLeafs (OperationElement elem) {
        boolean result = false;
        
        Iterator iter = getLeafIterator();
        while (iter.hasNext()) {
            PESimplifiedRepLeaf leaf = (PESimplifiedRepLeaf)iter.next();
           
            // Example: under an EXCLUDE default a REVERSE leaf gives isExclude false, so the leaf
            // and its children drop out of the list filled at the start; under an INCLUDE default
            // the same leaf gives true and adds them.
            if (isExclude(leaf.getLeafComponentActionType())) {
                PESimplifiedRepHelper.addUniquePath(_exclusionComponentPaths, leaf.getLeafComponentPaths());
                
                // Now find any children underneath the leaf and exclude those as well...
                Collection childDerivedExclusions = PESimplifiedRepHelper.getAllChildPaths (elem, leaf.getLeafComponentPaths());
                PESimplifiedRepHelper.addUniquePaths(_exclusionComponentPaths, childDerivedExclusions);
                result = true;
            } 
            else if (leaf.getLeafComponentActionType().equals(PESimplifiedRepType.SIMPREP_NONE)) {
                // Do nothing.
            }
            else if (leaf.getLeafComponentActionType().equals(PESimplifiedRepType.SIMPREP_ASSEM_ONLY)) {
                StringUtil.removePath(_exclusionComponentPaths, leaf.getLeafComponentPaths());

                // Keep the assembly itself but exclude all its children.
                Collection childDerivedExclusions = PESimplifiedRepHelper.getAllChildPaths (elem, leaf.getLeafComponentPaths());
                PESimplifiedRepHelper.addUniquePaths(_exclusionComponentPaths, childDerivedExclusions);
            }
            else {
                // Must remove this from the exclusionComponentPaths.
                StringUtil.removePath(_exclusionComponentPaths, leaf.getLeafComponentPaths());

                // Must also remove all children from exclusion list
                Collection childDerivedInclusions = PESimplifiedRepHelper.getAllChildPaths (elem, leaf.getLeafComponentPaths());
                if (childDerivedInclusions != null && !childDerivedInclusions.isEmpty()) {
                    Iterator iterChildDerivedInclusions = childDerivedInclusions.iterator();
                    while (iterChildDerivedInclusions.hasNext()) {
                        String[] parentPath = (String[])iterChildDerivedInclusions.next();
                        StringUtil.removePath(_exclusionComponentPaths, parentPath);    
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public void log() {
        
    }

    public int getLogMessageLevel()
    {
        return 0;
    }
    
    /**
     * Decides from the default and the leaf action together. NONE on either side gives false;
     * under an INCLUDE default EXCLUDE and REVERSE give true, while under an EXCLUDE default
     * EXCLUDE gives true and REVERSE false. Otherwise SYMB, BOUNDBOX and DEFENV give true, and any
     * other pairing gives false, including EXCLUDE or REVERSE when the default is neither INCLUDE
     * nor EXCLUDE.
     */
    private boolean isExclude (String simplifiedRepActionType) {
        if (_defaultActionType.equals(PESimplifiedRepType.SIMPREP_NONE) || simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_NONE)) {
            return false;
        }
        else if (_defaultActionType.equals(PESimplifiedRepType.SIMPREP_INCLUDE) && simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_EXCLUDE)) {
            return true;
        }
        else if (_defaultActionType.equals(PESimplifiedRepType.SIMPREP_INCLUDE) && simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_REVERSE)) {
            return true;
        }
        else if (_defaultActionType.equals(PESimplifiedRepType.SIMPREP_EXCLUDE) && simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_EXCLUDE)) {
            return true;
        }
        else if (_defaultActionType.equals(PESimplifiedRepType.SIMPREP_EXCLUDE) && simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_REVERSE)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_SUBST_INTERCHG)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_SUBST_NONE)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_SUBST_PRT_REP)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_GEOM)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_GRAPHICS)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_SYMB)) {
            return true;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_BOUNDBOX)) {
            return true;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_DEFENV)) {
            return true;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_LIGHT_GRAPH)) {
            return false;
        }
        else if (simplifiedRepActionType.equals(PESimplifiedRepType.SIMPREP_ASSEM_ONLY)) {
            return false;
        }
        
        return false;
    }
    
    /**
     * Represents a leaf of the simplified representation.  Leaf components are identified by the component path array and
     * markup with the action that should apply to the component (e.g. exclude, reverse, ...).
     */
    class PESimplifiedRepLeaf {
        private String _componentActionType = null;
        private String[] _componentPaths = null;

        /**
         * Keeps the caller's array itself, so later changes to that array change the leaf's path.
         */
        PESimplifiedRepLeaf (String actionType, String[] componentPaths) {
            _componentActionType = actionType;
            _componentPaths = componentPaths;
        }
        
        String getLeafComponentActionType () {return _componentActionType;};
        String[] getLeafComponentPaths () {return _componentPaths;};
    }
    
    private Iterator<PESimplifiedRepLeaf> getLeafIterator () {
        return _simplifiedRepLeafs.iterator();
    }
    

}
