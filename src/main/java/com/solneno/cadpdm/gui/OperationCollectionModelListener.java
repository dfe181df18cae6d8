package com.solneno.cadpdm.gui;

import java.util.EventListener;

/**
 * Receives OperationCollectionModelEvent notices; check getType to see what changed.
 */
public interface OperationCollectionModelListener extends EventListener {

	/**
	 * Informs listener of a change in the
	 * operation collection model.
	 */
	public void collectionChanged(OperationCollectionModelEvent event);
	
}
