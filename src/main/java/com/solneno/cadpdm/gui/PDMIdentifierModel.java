package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;

import java.util.Iterator;

public class PDMIdentifierModel {
	private static final String COLUMN_NAME = "ambiguous";

	private OperationCollectionModel _collectionModel = null;

	/**
	 * Constructor.
	 * @param collection the operation collection underlying this model
	 */
	public PDMIdentifierModel(OperationCollection collection) {
		// Code 0 is passed unchanged to every column helper call.
		int code = 0;
		// The custom column, tree column and flat column are passed to getStandardColumns, which
		// merges them with the standard column set.
		OperationCollectionColumnModel[] cols = OperationCollectionColumnHelper.getStandardColumns(code,
			new OperationCollectionColumnModel[] {OperationCollectionColumnHelper.newColumnModel(COLUMN_NAME, code),
												  OperationCollectionColumnHelper.getTreeColumn(code),
												  OperationCollectionColumnHelper.getFlatColumn(code)});
		_collectionModel = new PDMIdentifierOperationCollectionModel(collection, cols);
	}

	/**
	 * Returns contained collection model
	 * @return collection model
	 */
	public OperationCollectionModel getOperationCollectionModel() {
		return _collectionModel;
	}

	/**
	 * Returns contained operation collection
	 * @return associated operation collection
	 */
	public OperationCollection getOperationCollection() {
		return _collectionModel.getOperationCollection();
	}

	/**
	 * Sets new operation collection
	 * @param collection the new operation collection
	 */
	public void setOperationCollection(OperationCollection collection) {
		// The collection is only replaced when it differs by identity, but rows are re-sorted
		// either way, so redisplaying the same collection still refreshes the order.
		if (collection != _collectionModel.getOperationCollection())
			_collectionModel.setOperationCollection(collection);
		_collectionModel.sortTableRows();
	}

	/**
	 * Checks model and returns {@code true} if it is valid, {@code false} otherwise
	 * @return {@code true} if model is ok
	 */
	public boolean validateModel() {
		// Always valid, so OK is never blocked by this model.
		return true;
	}

	private class PDMIdentifierOperationCollectionModel extends OperationCollectionModel {
		private PDMIdentifierOperationCollectionModel(OperationCollection collection, OperationCollectionColumnModel[] helpers) {
			super(collection, helpers);
		}
		/**
		 * @see com.solneno.cadpdm.gui.OperationCollectionModel getIterator()
		 */
		public Iterator getIterator() {
			// Iterates with the "Any" variants so the table lists every element of the collection;
			// getRowCount must use the matching size so row indices line up.
			return getOperationCollection().getIteratorAny();
		}
		/**
		 * @see com.solneno.cadpdm.gui.OperationCollectionModel getRowCount()
		 */
		public int getRowCount() {
			return getOperationCollection().getSizeAny();
		}
	}
}
