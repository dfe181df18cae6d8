/*
 * Plain holder of three public flags, the result type of OperationCollection.getStatus().
 */
package com.solneno.cadpdm;

public class OperationCollectionStatus {

    public boolean hasNew;
    
    public boolean hasCheckOut;
    
    public boolean hasInCAD;
    
}
