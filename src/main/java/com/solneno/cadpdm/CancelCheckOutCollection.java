package com.solneno.cadpdm;

/**
 * A model collection for cancel checkout, carrying what happens to the models afterwards.
 */
public interface CancelCheckOutCollection extends OperationCollection
{
    /**
     * Returns the code of the action done after the cancel (see AfterCancelMenu).
     */
    int getAfterCancel();

    /**
     * Takes a code of the same kind getAfterCancel returns.
     */
    void setAfterCancel(int afterCancel);
}
