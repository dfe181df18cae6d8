/*
 * Pairs one CAD id with an ordered list of PEAttribute entries for PEAttributeSyncCommand. The
 * list is created on the first addAttribute call, so getAttributes returns null until then and
 * again after clear.
 */
package com.solneno.cadpdm.pe.async.at;

import java.util.ArrayList;
import java.util.List;

public class PEAttributeSyncModelData {
	
	private String _cadId; 
	private List<PEAttribute> _attributes = null;
	
	public void setCadId(String cadId) {
		_cadId = cadId;
	}
	
	public String getCadId() {
		return _cadId;
	}
	
	public void addAttribute(String name, String value) {
		if (_attributes == null) {
			_attributes = new ArrayList<PEAttribute>();
		}
		PEAttribute attribute = new PEAttribute(name, value);
		_attributes.add(attribute);
	}
	
	public void addAttribute(String name, String value, String type, String ignore) {
		if (_attributes == null) {
			_attributes = new ArrayList<PEAttribute>();
		}
		PEAttribute attribute = new PEAttribute(name, value, type, ignore);
		_attributes.add(attribute);
	}
	
	public List<PEAttribute> getAttributes() {
		return _attributes;
	}
	
    public void clear() {
    	_cadId = null;
    	_attributes = null;
    }
}
