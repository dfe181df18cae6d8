package com.solneno.ipemsoa;

import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SyncCollectionHelper;
import com.solneno.util.LogHolder;

/**
 * Primary implementation of the SyncCollection interface.
 */
class SyncCollectionImpl extends CheckOutCollectionImpl implements SyncCollection
{
    private SyncCollectionHelper _helper;

    /**
     * Under the MANAGER operation, models in the collection are not all opened.
     */
    SyncCollectionImpl()
    {
        _helper = new SyncCollectionHelper();
        if (ServiceManagerHolder.get().getOperationType() == OperationType.MANAGER)
            setOpenAll(false);
    }

    @Override
    protected void logHead()
    {
        super.logHead();
        LogHolder.debug("Collection name: ", this);
        _helper.log();
    }

    /**
     * Get the root-source setting.
     * @return     An int representing the root-source setting.
     * @see SyncCollection#getRootSource
     */
    @Override
    public int getRootSource()
    {
        return _helper.getRootSource();
    }

    /**
     * Set the root-source setting.
     * @param roots    An int representing the root-source setting.
     * @see SyncCollection#setRootSource
     */
    @Override
    public void setRootSource(int roots)
    {
        _helper.setRootSource(roots);
    }

    /**
     * Get the display name of this collection.
     * @return the display name of this collection.
     */
    @Override
    public String toString()
    {
        // The display name comes from the helper, which is passed this collection.
        return _helper.getName(this);
    }

}
