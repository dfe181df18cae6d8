/*
 * Holds the fields of one child occurrence: a child CAD id, a feature id, a state string, a matrix
 * string and a map of named BOM attribute values.
 */
package com.solneno.cadpdm.pe.async.at;

import java.util.HashMap;
import java.util.Map;

public class PEVerifyFeatureTreeChildOcc {
	private String _childCadId;
	private String _featureId;
	private String _state;
	private String _matrix;
	private Map<String, String> _attributes = null;
	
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
	
	public void setState(String state) {
		_state = state;
	}
	
	public void setMatrix(String matrix) {
		_matrix = matrix;
	}
	
	public String getMatrix() {
		return _matrix;
	}
	
	public String getState() {
		return _state;
	}
	
	/**
	 * The map is created on the first add; adding an existing name again replaces its earlier
	 * value. getBOMAttributes returns null while nothing has been added.
	 */
	public void addBOMAttribute(String name, String value) {
		if (_attributes == null) {
			_attributes = new HashMap<String, String>();
		}
		_attributes.put(name, value);
	}
	
	public Map<String, String> getBOMAttributes() {
		return _attributes;
	}
	
	/**
	 * Resets every field to null, including the map, so the getters behave as on a new instance.
	 */
	public void clear() {
		_childCadId = null;
		_featureId = null;
		_state = null;
		_matrix = null;
		_attributes = null;
	}
}
