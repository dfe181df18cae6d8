package com.solneno.cadpdm;

/**
 * The <code>SyncCollection</code> interface assures content and some methods for
 * collections that relate to Synchronize operations. Collections involved in synchronize
 * operations can use <code>SyncCollectionHelper</code> and <code>CheckOutCollectionHelper</code>
 *  so there is no duplication of code where the information is still fairly generic.
 */
public interface SyncCollection extends CheckOutCollection {

    /**
     * Get the root source code (one of the constants on <code>SynchronizationHandler</code>)
     * indicating which operation the collection came from.
     * @return One of the <code>SynchronizationHandler</code> root source constants
     */
    int getRootSource();

    /**
     * Set the root source.
     * @see #getRootSource()
     * @param roots One of the <code>SynchronizationHandler</code> root source constants
     */
    void setRootSource(int roots);

}
