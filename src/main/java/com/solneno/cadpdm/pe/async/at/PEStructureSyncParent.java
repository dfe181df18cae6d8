/*
 * Holds one parent model's CAD id, its sync and delete action strings and the child occurrences to
 * sync under it; the structure sync command reads these to build one parent element. Null actions
 * are replaced by defaults at that point, not here. The child list is created on the first add, so
 * getChildOccs returns null until then and again after clear.
 */
package com.solneno.cadpdm.pe.async.at;

import java.util.ArrayList;
import java.util.List;

public class PEStructureSyncParent {
	private String _parentCadId;
	private String _action;
	private String _deleteAction;
	private List<PEStructureSyncChildOcc> _childOccs = null;
	
	public void setParentCadId(String parentCadId) {
		_parentCadId = parentCadId;
	}
	
	public String getParentCadId() {
		return _parentCadId;
	}
	
	public void setStructureSyncAction(String action) {
		_action = action;
	}
	
	public String getStructureSyncAction() {
		return _action;
	}

	public void setStructureSyncDeleteAction(String deleteAction) {
		_deleteAction = deleteAction;
	}
	
	public String getStructureSyncDeleteAction() {
		return _deleteAction;
	}
	
	public void addChildOcc(PEStructureSyncChildOcc childOcc) {
		if (_childOccs == null) {
			_childOccs = new ArrayList<PEStructureSyncChildOcc>();
		}
		_childOccs.add(childOcc);
	}
	
	public List<PEStructureSyncChildOcc> getChildOccs() {
		return _childOccs;
	}
	
	public void clear() {
		_parentCadId = null;
		_action = null;
		_deleteAction = null;
		_childOccs = null;
	}
}
