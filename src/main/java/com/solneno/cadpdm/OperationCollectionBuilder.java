package com.solneno.cadpdm;

/**
 * Interface for building and querying the states of OperationCollections.
 *
 */
public interface OperationCollectionBuilder extends MapBuilder, DocumentBuilder {

    /**
     * Set the kind of the operation; i.e. Check In, Checkout, etc.
     * 
     * 
     * @param operation
     *            <code>String</code> that describes the operation.
     */
    public void setOperation(String operation);

    /**
     * Set the requested Action, typically used with ReleaseAll operations.
     * 
     * 
     * @param action
     *            <code>String</code> that describes the action.
     */
    public void setAction(String action);

    /**
     * Get the kind of the operation; i.e. Check In, Checkout, etc.
     * 
     * 
     * @return <code>String</code> that describes the operation.
     */
    public String getOperation();

    /**
     * Get the requested action, typically used with ReleaseAll operations.
     * 
     * 
     * @return <code>String</code> that describes the Action.
     */
    public String getAction();

}
