package com.solneno.cadpdm;

import com.solneno.util.ThreeState;

/**
 * Tri-state test applied to an element in the context of its parent and relation.
 */
public interface OperationElementFilterCondition {
    
    /** Get the operation Element filter condition's name id. */
    public java.lang.String getName();
    
    /** Set the OperationElementFilterCondition's name. */
    public void setName(java.lang.String name);
    
   /**
    * Evaluate the condition, return the ThreeState result. Implementors of 
    * this interface are responsible for caching the values the need and
    * returning the same result every time for this instance.
    * @returns whether the condition was met (TRUE) by the arguments or not 
    * (FALSE); or unknown (UNKNOWN) marker to indicate the filter should be 
    * skipped. 
    */
    public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement elem) throws com.solneno.cadpdm.CADPDMException;

}
