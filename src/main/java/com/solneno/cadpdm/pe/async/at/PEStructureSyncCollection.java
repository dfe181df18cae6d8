/*
 * Holds PEStructureSyncParent entries in insertion order. The list is created on the first add, so
 * getStructureSyncParents returns null before any add and after clear.
 */
package com.solneno.cadpdm.pe.async.at;

import java.util.ArrayList;
import java.util.List;

public class PEStructureSyncCollection {
	
	// Parent Occurrences
	private List<PEStructureSyncParent> _parents = null;
	
	public void addStructureSyncParent(PEStructureSyncParent parent) {
		if (_parents == null) {
			_parents = new ArrayList<PEStructureSyncParent>();
		}
		_parents.add(parent);
	}
	
	public List<PEStructureSyncParent> getStructureSyncParents() {
		return _parents;
	}
	
    public void clear() {
    	_parents = null;
    }
}
