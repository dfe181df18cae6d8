/*
 * Base filter action that turns a three-state condition plus a trigger mode into a call to action,
 * to counterAction, or to neither, and reports which one ran. Subclasses override action and/or
 * counterAction, whose defaults do nothing. The trigger mode defaults to action-if-true, and
 * setTriggerMode only ever stores one of the three supported modes.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterAction;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

/**
 * Partial implementation for OperationElementFilterAction's. This implementation provides the basic implementation for
 * trigger modes as well as default implementations for the execution of actions.
 */

public class AbstractOperationElementFilterAction
   implements OperationElementFilterAction
{

   private int _triggerMode = TRIGGER_ACTION_IF_TRUE;


   @Override
   public int getTriggerMode()
   {
      return _triggerMode;
   }


   @Override
   public void setTriggerMode(int mode)
   {
      // Any other value throws ProgrammerException and leaves the current mode unchanged.
      switch (mode) {
         case TRIGGER_ACTION_IF_TRUE:
         case TRIGGER_COUNTER_ACTION_IF_TRUE:
         case TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE:
            _triggerMode = mode;
            return;
         default:
            throw new ProgrammerException("Invalid trigger mode " + mode);
      }
   }


   @Override
   public int evaluate(ThreeState condition,
      OperationElement parent,
      CADRelation rel,
      OperationElement elem)
      throws CADPDMException
   {

      // 0: nothing done, 1: action done, 2: counter action done
      int result = EXECUTE_NONE;

      // condition is unknown don't do anything
      if (condition.isUnknown())
         return result;

      // An unknown condition has already returned EXECUTE_NONE. For FALSE: action-if-true and
      // counter-action-if-true both return EXECUTE_NONE, while the combined mode runs
      // counterAction and returns EXECUTE_COUNTER_ACTION.
      switch (getTriggerMode()) {
         case TRIGGER_ACTION_IF_TRUE:
            if (condition.isTrue()) {
               action(parent, rel, elem);

               result = EXECUTE_ACTION;
            }
            break;
         case TRIGGER_COUNTER_ACTION_IF_TRUE:
            if (condition.isTrue()) {
               counterAction(parent, rel, elem);

               result = EXECUTE_COUNTER_ACTION;
            }
            break;
         case TRIGGER_ACTION_IF_TRUE_COUNTER_ACTION_IF_FALSE:
            if (condition.isTrue()) {
               action(parent, rel, elem);

               result = EXECUTE_ACTION;
            } else {
               counterAction(parent, rel, elem);

               result = EXECUTE_COUNTER_ACTION;
            }
            break;
         // Reached only if getTriggerMode is overridden to return something the setter would
         // reject.
         default:
            // this is a programmer error.
            throw new ProgrammerException("Invalid trigger mode.");

      }

      return result;

   }


   /**
    * Left empty so a subclass can override just one of the two hooks.
    */
   @Override
   public void action(OperationElement parent, CADRelation rel, OperationElement elem) throws CADPDMException
   {
      // Default implementation does nothing

   }


   @Override
   public void counterAction(OperationElement parent, CADRelation rel, OperationElement elem) throws CADPDMException
   {
      // Default implementation does nothing

   }
}
