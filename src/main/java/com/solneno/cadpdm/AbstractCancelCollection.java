/*
 * Holds the after-cancel setting of a cancel-checkout collection: it is seeded from config, logged
 * with the header and can be changed by the setter. isAdapterUsed always answers true.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

public abstract class AbstractCancelCollection extends AbstractOperationCollection implements CancelCheckOutCollection {

    private int _afterCancel = 0;

    public AbstractCancelCollection() {
        Config cfg = ServiceManagerHolder.get().getConfig();
        _afterCancel = cfg.getCancelCheckOutAfter();
    }

    @Override
    protected void logHead() {
        super.logHead();
        LogHolder.debug("After cancel: ", LogHolder.wrap(_afterCancel));
    }

    @Override
    public boolean isAdapterUsed() {
        return true;
    }

    @Override
    public int getAfterCancel() {
        return _afterCancel;
    }

    @Override
    public void setAfterCancel(int afterCancel) {
        _afterCancel = afterCancel;
    }

}
