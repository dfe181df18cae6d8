/*
 * Gathers parent paths in insertion order in a list created on the first add, so the getter
 * returns null before any add and again after clear.
 */
package com.solneno.cadpdm.pe.async.at;

import java.util.ArrayList;
import java.util.List;

public class PEVerifyFeatureTreeCollection {
	private List<PEVerifyFeatureTreeParentPath> _parents = null;
	
	public void addVerifyFeatureTreeParent(PEVerifyFeatureTreeParentPath parent) {
		if (_parents == null) {
			_parents = new ArrayList<PEVerifyFeatureTreeParentPath>();
		}
		_parents.add(parent);
	}
	
	public List<PEVerifyFeatureTreeParentPath> getVerifyFeatureTreeParents() {
		return _parents;
	}
	
	public void clear() {
		_parents = null;
	}
}
