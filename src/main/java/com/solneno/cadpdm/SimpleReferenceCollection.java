package com.solneno.cadpdm;

import java.util.Map;

/**
 * Reference collection that looks up elements in an underlying operation
 * collection by CAD identifier only.
 */
public class SimpleReferenceCollection 
	implements ReferenceOperationCollection
{
	private OperationCollection _collection = null ; 

	/**
	* Wraps the given operation collection.
	*/
	public SimpleReferenceCollection( OperationCollection c ) 
	{
		_collection = c ;
	}

	/**
	 * The parent is ignored; the element is looked up by the new element's
	 * CAD identifier.
	 */
	public OperationElement getReferenceElement( OperationElement parent, OperationElement newElement ) 
	{
		// Only the new element's CAD identifier is used, so the same element is found whatever the
		// parent.
		return _collection.get( newElement.getCADIdentifier() ) ;
	}

	/**
	 * Passes the rename identifiers down to the underlying collection.
	 */
	public void rename( Map identifiers ) 
	{
		_collection.rename( identifiers ) ;
	}
}
