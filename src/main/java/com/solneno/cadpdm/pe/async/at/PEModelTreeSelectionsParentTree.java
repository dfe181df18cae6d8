/*
 * Input for PEModelTreeSelectionsCommand: a map from level to CAD id for the chain of parents,
 * where level 0 is the top assembly, plus the child occurrences to select under the last parent.
 * The child list is created on the first add and is null until then.
 */
package com.solneno.cadpdm.pe.async.at;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PEModelTreeSelectionsParentTree {
	
	private Map<Integer, String> _parentCadIdMap; 
	private List<PEModelTreeSelectionsChildOcc> _childOccs = null;
	
	public void setParentCadId(Map<Integer, String> parentCadIdMap) {
		_parentCadIdMap = parentCadIdMap;
	}
	
	public Map<Integer, String> getParentCadIdMap() {
		return _parentCadIdMap;
	}
	
	public void addChildOcc(PEModelTreeSelectionsChildOcc childOcc) {
		if (_childOccs == null) {
			_childOccs = new ArrayList<PEModelTreeSelectionsChildOcc>();
		}
		_childOccs.add(childOcc);
	}
	
	public List<PEModelTreeSelectionsChildOcc> getChildOccs() {
		return _childOccs;
	}
	
    public void clear() {
    	_parentCadIdMap = null;
    	_childOccs = null;
    }
}
