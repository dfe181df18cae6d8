/*
 * Declares the action side of a filter: OperationElementFilter calls evaluate with the condition's
 * result only when that result is not UNKNOWN, and it ignores the returned int.
 */
package com.solneno.cadpdm;

import com.solneno.util.ThreeState;

public interface OperationElementFilterAction {
    /**
     * Bit flags: EXECUTE_ACTION is 1 and EXECUTE_COUNTER_ACTION is 2, so both can be ORed into 3,
     * with 0 meaning neither.
     */
    int EXECUTE_NONE                            = 0x0;
    int EXECUTE_ACTION                          = 0x1 << 0;
    int EXECUTE_COUNTER_ACTION                  = 0x1 << 1;

    /**
     * Trigger modes are sequential values 0 to 2 for setTriggerMode, not bits, so they cannot be
     * combined.
     */
    int TRIGGER_ACTION_IF_TRUE                  = 0;
    int TRIGGER_COUNTER_ACTION_IF_TRUE          = 1;
    int TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE = 2;
            
    public int getTriggerMode();
    
    public void setTriggerMode(int mode);
    
    /** Evaluate a filter to see if it's action applies. */
    public int evaluate(ThreeState result,
                                   OperationElement parentElem, 
                                   CADRelation rel, 
                                   OperationElement elem) throws com.solneno.cadpdm.CADPDMException;
    
     /** Perform a filter action. */
    public void action(OperationElement parentElem, 
                       CADRelation rel, 
                       OperationElement elem) throws com.solneno.cadpdm.CADPDMException ;
    
    public void counterAction(OperationElement parentElem, 
                       CADRelation rel, 
                       OperationElement elem) throws com.solneno.cadpdm.CADPDMException ;
}
