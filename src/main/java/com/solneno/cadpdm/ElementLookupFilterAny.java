package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;

/**
 *	An element lookup any filter passes a cad id to an operation collection 
 * and returns the result of collection.getAny(cadid). Thus, the resulting 
 * object is always an Element.
 */
public class ElementLookupFilterAny implements ObjectFilter {

	private OperationCollection _collection = null;
	
	public ElementLookupFilterAny(OperationCollection collection) {
		_collection = collection;
	}
	
	/**
	 * The argument must be a CADIdentifier or a ClassCastException is thrown; lookup uses getAny
	 * rather than get.
	 */
	public Object filter(Object id) {
		return _collection.getAny((CADIdentifier)id);
	}

}
