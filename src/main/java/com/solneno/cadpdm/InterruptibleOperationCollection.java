package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A composite implementation of InterruptibleOperation.
 * Executes one InterruptibleOperation at a time.
 */
public class InterruptibleOperationCollection implements InterruptibleOperation {

  /**
   * Holds the operations in execution order. Only the Collection constructor shares the caller's
   * collection; the other constructors copy the operations into a new list.
   */
  private Collection _ops = null;
  /**
   * This iterator is created at construction and renewed by add() over the operations not yet
   * passed, so operations already passed are not revisited.
   */
  private Iterator _iter = null;
  /**
   * The operation being worked on, or null when none has been chosen yet or the last one finished.
   */
  private InterruptibleOperation _current = null;

  /**
   * Construct an empty collection
   */
  public InterruptibleOperationCollection() {
    // Passing three nulls gives an empty list, and hasMore() then returns false straight away.
    this(null, null, null);
  }

  /**
   * Convenience constructor for a collection with two items.
   * If both items are null, the collection is empty.
   */
  public InterruptibleOperationCollection(InterruptibleOperation op1, InterruptibleOperation op2) {
    this(op1, op2, null);
  }

  /**
   * Convenience constructor for a collection with three items.
   */
  public InterruptibleOperationCollection(InterruptibleOperation op1,
                                          InterruptibleOperation op2,
                                          InterruptibleOperation op3) {

    _ops = new ArrayList(3);
    if (op1 != null) {
       _ops.add(op1);
    }
    if (op2 != null) {
       _ops.add(op2);
    }
    if (op3 != null) {
       _ops.add(op3);
    }
    // The iterator is taken after the list is filled; add() renews it when operations are added later.
    _iter = _ops.iterator();
  }

  public InterruptibleOperationCollection(InterruptibleOperation[] ops) {
    // Null entries in the array are kept, unlike in the three-argument constructor, and would
    // throw NullPointerException in hasMore(). A null array throws here.
    _ops = new ArrayList(ops.length);
    for (int i = 0; i < ops.length; i++) {
       _ops.add(ops[i]);
    }
    _iter = _ops.iterator();
  }

  /**
   * @param ops is a collection of InterruptibleOperation items.
   */
  public InterruptibleOperationCollection(Collection ops) {
    _ops = ops;
    _iter = ops.iterator();
  }

  /**
   * Add an operation to the list
   */
  public void add(InterruptibleOperation op){
    // The operations not yet passed are taken from _iter before adding, and _iter is renewed over
    // them and the new operation, so iteration carries on from the same place.
    ArrayList rest = new ArrayList();
    while (_iter.hasNext()) {
      rest.add(_iter.next());
    }
    _ops.add(op);
    rest.add(op);
    _iter = rest.iterator();
  }

  /**
   * Check to see if there are items to process.
   * Return true if any InterruptibleOperations have unprocessed items.
   * Only the current InterruptibleOperation is handled by the collection;
   * once the current InterruptibleOperation is finished, the next
   * InterruptibleOperation becomes the current operation.
   *
   * @return true if there are items to process. False otherwise.
   */
  public boolean hasMore() {
    if (_current != null) {
      if (_current.hasMore()) {
         return true;
      }
      // Once the current operation is exhausted it is dropped, so the search can move on to the
      // next operation.
      _current = null;
    }

    // continue to loop through until an interruptible object needs to be processed...
    while (_current == null && _iter.hasNext()) {
      InterruptibleOperation op = (InterruptibleOperation) _iter.next();
      // Operations with nothing to do are skipped and consumed, so they are never looked at again.
      if (op.hasMore()) {
        _current = op;
        break;
      }
    }

    return _current != null;
  }

  /**
   * Execute all of the items in the operation without interruptions.
   *
   * Return true if any InterruptibleOperations have unprocessed items.
   * Only the current InterruptibleOperation is handled by the collection;
   * once the current InterruptibleOperation is finished, the next
   * InterruptibleOperation becomes the current operation.
   *
   * @return true if execute did some part of the processing.
   * False otherwise.
   * @throws com.solneno.cadpdm.InvalidInstructionException if the instruction file has information that is invalid.
   *         CAD-specific implementations may not throw a checked InvalidInstructionException.
   * @throws com.solneno.util.UserCancelException if the process is canceled by the user
   */
  public boolean execute()
    throws CADException, PDMException, CADPDMException, UserCancelException, UserPauseException {

    boolean result = false;

    // continue to loop through until an instruction has been processed
    // and there are no further interruptible objects left to process...
    while (hasMore()) {

      // hasMore() has just set _current to a non-null operation, so this call cannot hit a null.
      if (_current.execute()) {
         result = true;
      }
      // If the operation stops early, for example because of its limit, control goes back to the
      // caller; finished operations let the loop move on to the next one.
      if (_current.hasMore()) {
         break;
      }
    }
    return result;
  }

  /**
   * Execute all of the items in the operation without interruptions.
   * For example, process all items one at a time, working around
   * the monitor as necessary at suitable points.
   *
   * Return true if any InterruptibleOperations have unprocessed items.
   * Only the current InterruptibleOperation is handled by the collection;
   * once the current InterruptibleOperation is finished, the next
   * InterruptibleOperation becomes the current operation.

   * @return true if execute did some part of the processing.
   * False otherwise.
   * @throws com.solneno.cadpdm.InvalidInstructionException if the instruction file has information that is invalid.
   *         CAD-specific implementations may not throw a checked InvalidInstructionException.
   * @throws com.solneno.util.UserCancelException if the process is canceled by the user
   */
  public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException {

    boolean result = false;

    // loop through until an instruction has been processed
    // and there are no further interruptible objects left to process...
    while (hasMore()) {

      if (_current.executeWithMonitor()) {
         result = true;
      }
      if (_current.hasMore()) {
         break;
      }
    }
    return result;
  }

  /**
   * Gets the limit of the first operation in the collection.
   * @return the maximum number of operations, or -1 if there is no limit
   */
  public int getLimit(){

    // With an empty collection there is no operation to ask, so -1 (no limit) is returned.
    int result = -1;

    // ...first operation Limit is the one to set...
    Iterator iter = _ops.iterator();
    if (iter.hasNext()) {
       InterruptibleOperation op = (InterruptibleOperation) iter.next();
       result = op.getLimit();
    }

    return result;

  }

  /**
   * Set the limit on the number of operations that can be performed in one execute().
   * @param limit to set.
   */
  public void setLimit(int limit) {
     // The same limit is applied to every operation, while getLimit reports only the first
     // operation's limit.
     Iterator iter = _ops.iterator();
     while(iter.hasNext()){
        InterruptibleOperation op = (InterruptibleOperation) iter.next();
        op.setLimit(limit);
     }
  }

}
