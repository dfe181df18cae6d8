/*
 * Listener interface that receives collection-wide or single-element data change events.
 */
package com.solneno.cadpdm.gui;

import java.util.EventListener;

public interface OperationCollectionDataChangeListener extends EventListener
{
    /**
     * Check getChangeType(); getChangedElement() is null for collection-wide changes.
     */
    public void dataChanged(OperationCollectionDataChangeEvent e);
}
