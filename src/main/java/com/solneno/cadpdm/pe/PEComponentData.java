/*
 * Holds the parent and child model identifiers and the occurrence identifier of one component
 * relation. It exposes their container, name, type and model item ID as strings. Each getter
 * returns null while its identifier is unset, so the setters may be called in any order and a
 * partly filled object can still be queried.
 */
package com.solneno.cadpdm.pe;

/**
 * Class encapsulating the data indicating component relations.
 */
public class PEComponentData {

	/** Parent Identifier */
	private PEIdentifier _parentIdentifier = null;

	/** Child Identifier */
	private PEIdentifier _childIdentifier = null;
	
	private PEOccIdentifier _occIdentifier = null;
	
	private String _componentRef = null;
	
	public PEComponentData() {
		super();
	}

	public PEIdentifier getParentIdentifier() {
		return _parentIdentifier;
	}

	public String getParentModelContainer() {
		String result = null;
		if (_parentIdentifier != null) {
			result = _parentIdentifier.getContainerName();
		}
		return result;
	}

	public String getParentModelName() {
		String result = null;
		if (_parentIdentifier != null) {
			result = _parentIdentifier.getCADName();
		}
		return result;
	}

	/**
	 * The type comes from the identifier's CAD type, which must be present once the identifier is
	 * set.
	 */
	public String getParentModelType() {
		String result = null;
		if (_parentIdentifier != null) {
			result = _parentIdentifier.getCADType().getString();
		}
		return result;
	}

	public PEIdentifier getChildIdentifier() {
		return _childIdentifier;
	}

	public String getChildModelContainer() {
		String result = null;
		if (_childIdentifier != null) {
			result = _childIdentifier.getContainerName();
		}
		return result;
	}

	public String getChildModelName() {
		String result = null;
		if (_childIdentifier != null) {
			result = _childIdentifier.getCADName();
		}
		return result;
	}

	public String getChildModelType() {
		String result = null;
		if (_childIdentifier != null) {
			result = _childIdentifier.getCADType().getString();
		}
		return result;
	}
	
	/**
	 * Uses the occurrence identifier and not the child identifier; its model item ID is written in
	 * decimal, so 42 gives "42".
	 */
	public String getChildPersistentId() {
		String result = null;
		if (_occIdentifier != null) {
			result = Integer.toString(_occIdentifier.getModelItemID());
		}
		return result;
	}


	/**
	 * @param childIdentifier The _childIdentifier to set.
	 */
	public void setChildIdentifier(PEIdentifier childIdentifier) {
		_childIdentifier = childIdentifier;
	}
	/**
	 * @param parentIdentifier The _parentIdentifier to set.
	 */
	public void setParentIdentifier(PEIdentifier parentIdentifier) {
		_parentIdentifier = parentIdentifier;
	}

	/**
	 * @param occIdentifier The _occIdentifier to set.
	 */
	public void setOccIdentifier(PEOccIdentifier occIdentifier) {
		_occIdentifier = occIdentifier;
	}


}
