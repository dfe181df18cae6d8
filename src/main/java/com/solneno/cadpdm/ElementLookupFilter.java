package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;

/**
 *	An element lookup filter passes a cad id to an operation collection 
 * and returns the result of collection.get(cadid). Thus, the resulting 
 * object is always an Element.
 */
public class ElementLookupFilter implements ObjectFilter {

	private OperationCollection _collection = null;
	
	public ElementLookupFilter(OperationCollection collection) {
		_collection = collection;
	}
	
	/**
	 * The argument must be a CADIdentifier or a ClassCastException is thrown; a miss returns
	 * whatever get returns.
	 */
	public Object filter(Object id) {
		return _collection.get((CADIdentifier)id);
	}

}
