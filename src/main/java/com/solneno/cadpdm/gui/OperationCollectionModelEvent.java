/*
 * Carries a change notice from an OperationCollectionModel to its listeners. The one-argument
 * constructor marks a general CHANGE, while the three-argument constructor marks CHANGE_COLLECTION
 * and keeps the new and old collections.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;

import java.util.EventObject;

public class OperationCollectionModelEvent extends EventObject {

	/**
	 * General change
	 * total rebuild
	 */
	public static final int CHANGE = 0;

	/**
	 * Collection changed
	 * all rows replaced
	 */
	public static final int CHANGE_COLLECTION = 1;
	
	/**
	 * Changed element
	 * no add or remove
	 */
	public static final int CHANGE_ELEMENT = 2;
	
	/**
	 * Add element
	 */
	public static final int ADD_ELEMENT = 3;
	
	/**
	 * Remove element
	 */
	public static final int REMOVE_ELEMENT = 4;


	/**
	 * The constructors here set only CHANGE or CHANGE_COLLECTION; any other type has to be written
	 * into this protected field by a subclass.
	 */
	protected int _type;

	protected OperationCollection _currentCollection = null;
	protected OperationCollection _previousCollection = null;

	public OperationCollectionModelEvent(OperationCollectionModel source) {
		super(source);
		_type = CHANGE;
	}
	
	public OperationCollectionModelEvent(OperationCollectionModel source, OperationCollection current, OperationCollection previous) {
		super(source);
		_type = CHANGE_COLLECTION;
		_currentCollection = current;
		_previousCollection = previous;
	}

	public int getType() {
		return _type;
	}

}
