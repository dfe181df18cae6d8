/*
 * Names one target occurrence: the child CAD id, used in error messages, and its feature id as a
 * string, which PEModelTreeSelectionsCommand parses as an int.
 */
package com.solneno.cadpdm.pe.async.at;

public class PEModelTreeSelectionsChildOcc {
	
	private String _childCadId = null;
	private String _featureId = null;

	public void setChildCadId(String childCadId) {
		_childCadId = childCadId;
	}
	
	public String getChildCadId() {
		return _childCadId;
	}
	
	public void setFeatureId(String featureId) {
		_featureId = featureId;
	}
	
	public String getFeatureId() {
		return _featureId;
	}
	
    public void clear() {
    	_childCadId = null;
    	_featureId = null;
    }
}
