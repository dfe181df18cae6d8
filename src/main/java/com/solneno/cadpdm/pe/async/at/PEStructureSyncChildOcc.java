package com.solneno.cadpdm.pe.async.at;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one child occurrence for a structure sync. All fields are strings, and BOM attributes are
 * kept in a map.
 */
public class PEStructureSyncChildOcc {
	
	// Attributes
	private String _childCadId = null;
	private String _featureId = null;
	private String _matrix = null;
	private String _replaceCadId = null;
	private Map<String, String> _attributes = null;

	/**
	 * @param childCadId the child cadId to set
	 */
	public void setChildCadId(String childCadId) {
		_childCadId = childCadId;
	}

	/**
	 * @return the child cadId
	 */
	public String getChildCadId() {
		return _childCadId;
	}
	
	/**
	 * @param featureId the feature id to set
	 */
	public void setFeatureId(String featureId) {
		_featureId = featureId;
	}

	/**
	 * @return the feature id
	 */
	public String getFeatureId() {
		return _featureId;
	}
	
	/**
	 * @param matrix the matrix to set
	 */
	public void setMatrix(String matrix) {
		_matrix = matrix;
	}

	/**
	 * @return the matrix
	 */
	public String getMatrix() {
		return _matrix;
	}

	/**
	 * @param name attr name
	 * @param value attr value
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
	
    public void clear() {
    	_childCadId = null;
    	_featureId = null;
    	_matrix = null;
    	_replaceCadId = null;
    	_attributes = null;
    }
}
