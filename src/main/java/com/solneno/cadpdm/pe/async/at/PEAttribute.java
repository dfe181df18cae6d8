/*
 * Immutable holder for one name/value attribute plus a type and an ignore flag, all strings. The
 * two-argument constructor sets type to "String" and ignore to "0".
 */
package com.solneno.cadpdm.pe.async.at;

public class PEAttribute {
	
	String _name = "";
	String _value = "";
	String _type = "";
	String _ignore = "";
	
	public PEAttribute(String name, String value) {
		_name = name;
		_value = value;
		_type = "String";
		_ignore = "0";
	}
	
	public PEAttribute(String name, String value, String type, String ignore) {
		_name = name;
		_value = value;
		_type = type;
		_ignore = ignore;
	}
	
	public String getAttributeName() {
		return _name;
	}
	
	public String getAttributeValue() {
		return _value;
	}
	
	public String getAttributeType() {
		return _type;
	}
	
	public String getAttributeIgnore() {
		return _ignore;
	}
}
