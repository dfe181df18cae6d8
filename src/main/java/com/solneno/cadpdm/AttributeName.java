package com.solneno.cadpdm;

/**
 * An AttributeName is a name that identifies a single attribute.  Using
 * a separate class allows PDM vendors to use whatever name
 * they need to in order to identify their attributes.
 *
 * An AttributeName MUST be able to tell if it equals another AttributeName.  
 * As part of this, the subclass MAY need to save the operationElement at 
 * creation time.
 *
 */
public abstract class AttributeName {
    /**
     * Takes the operation element so a subclass can compare names whose meaning depends on the
     * element being processed.
     */
    abstract public boolean equals( AttributeName attrName, OperationElement elem );
}
