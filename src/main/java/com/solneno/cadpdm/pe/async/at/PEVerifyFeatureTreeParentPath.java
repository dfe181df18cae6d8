package com.solneno.cadpdm.pe.async.at;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one parent path of a feature tree request: the cad ids from the top model down to the
 * target, and the child occurrences expected under that target.
 */
public class PEVerifyFeatureTreeParentPath
{
    private Map<Integer, String> _parentCadIdMap;
    private List<PEVerifyFeatureTreeChildOcc> _childOccs = null;

    /**
     * Set the Parent Cad Id Map of this parent.
     * 
     * @param parentCadIdMap the parent cad Id map to set.
     */
    public void setParentCadId(Map<Integer, String> parentCadIdMap)
    {
    	_parentCadIdMap = parentCadIdMap;
    }

    /**
     * Get the parent Cad Id Map of this parent path.
     * 
     * @return the parent cad ID map set for this parent path.
     */
    public Map<Integer, String> getParentCadIdMap()
    {
        return _parentCadIdMap;
    }

    /**
     * Add a CHILD_OCC to the PEVerifyFeatureTreeParentPath.
     * 
     * @param childOcc the CHILD_OCC to add.
     */
    public void addChildOcc(PEVerifyFeatureTreeChildOcc childOcc)
    {
         // The list stays null until the first child is added; callers treat null as "no children
         // listed".
         if (_childOccs == null)
        {
            _childOccs = new ArrayList<PEVerifyFeatureTreeChildOcc>();
        }

        _childOccs.add(childOcc);
    }

    /**
     * Get the List of Child Occurances for this PEVerifyFeatureTreeParentPath.
     * 
     * @return the list of child occurances.
     */
    public List<PEVerifyFeatureTreeChildOcc> getChildOccs()
    {
        return _childOccs;
    }

    /**
     * Clear the PEVerifyFeatureTreeParentPath.
     */
    public void clear()
    {
    	// Nulls both fields, so getChildOccs returns null again until the next addChildOcc.
    	_parentCadIdMap = null;
        _childOccs = null;
    }
}
