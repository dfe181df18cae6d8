/*
 * Keeps a static table of operation limits keyed by class, applies them to
 * InterruptibleOperations, and runs operations while recording on an OperationCollection whether
 * each one is left unfinished. setLimit(Class,int) fills the table, getLimit(op) looks it up, and
 * setLimit(op) writes the result onto the operation. executeOperation applies the limit, runs
 * execute() or executeWithMonitor(), then records the operation on the collection if it still has
 * more. The NoPause variants repeat that call until it finishes without a pause.
 */
package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.List;

public class InterruptibleOperationHelper {

  /**
   * Parallel to _limitClasses: the value at index i is the limit for the class at index i, and
   * setLimit(Class,int) keeps the two lists the same length.
   */
  private static List _limitValues = new ArrayList(5);
  private static List _limitClasses = new ArrayList(5);
  /**
   * Shared by all callers; when false, setLimit(op) leaves every operation's own limit untouched.
   */
  private static boolean _canSetLimit = true;

  private InterruptibleOperationHelper() {
    /* don't instantiate */
  }

  /**
   * Uses the first registered class the op is an instance of, in registration order; with classes
   * [A, B] and values [10, 20], an op that is both A and B gets 10. If none match, the op's
   * current limit comes back, so setLimit(op) changes nothing.
   */
  public static int getLimit(InterruptibleOperation op) {
     int n = _limitClasses.size();
     for (int i = 0; i < n; i++) {
        Class c = (Class) _limitClasses.get(i);
        if (c.isInstance(op)) {
           return  ((Integer) _limitValues.get(i)).intValue();
        }
     }
     return op.getLimit();
  }

  /**
   * Uses equals, so only the exact registered class matches, not subclasses or implementers; -1 if
   * the class is unregistered.
   */
  public static int getLimit(Class clazz) {
     int n = _limitClasses.size();
     for (int i = 0; i < n; i++) {
        Class c = (Class) _limitClasses.get(i);
        if (c.equals(clazz)) {
           return  ((Integer) _limitValues.get(i)).intValue();
        }
     }
     return -1;
  }

  public static void setLimit(InterruptibleOperation op) {
     if (_canSetLimit){
        op.setLimit(getLimit(op));
     }
  }

  /**
   * A class already present keeps its position and only its value is replaced, so its priority in
   * getLimit(op) does not change.
   */
  public static void setLimit(Class c, int limit) {
     int i = _limitClasses.indexOf(c);
     if (i < 0) {
        _limitClasses.add(c);
        _limitValues.add(new Integer(limit));
     } else {
        _limitValues.set(i, new Integer(limit));
     }
  }

  public static boolean isLimitEnabled() {
    return _canSetLimit;
  }

  public static void setLimitEnabled(boolean state){
    _canSetLimit = state;
  }


  /**
   * Returns false without running when op has nothing to do. A pause leaves op recorded on c
   * before rethrowing, so it can be resumed, while a cancel clears it; other exceptions pass
   * through without touching c.
   */
  public static boolean executeOperation(InterruptibleOperation op, OperationCollection c,
                                          boolean withMonitor, boolean withLimit)
     throws CADPDMException, UserCancelException, UserPauseException {

    boolean result = false;

    try {
       if (op.hasMore()) {
          if (withLimit){
             setLimit(op);
          }
          result = withMonitor ? op.executeWithMonitor() : op.execute();
       }
       // After a normal run, c keeps op only while op.hasMore() is still true.
       if (c != null) {
          c.setInterruptibleOperation(op.hasMore() ? op : null);
       }
    } catch (UserPauseException e) {
       if (c != null) {
          c.setInterruptibleOperation(op);
       }
       throw e;
    } catch (UserCancelException e) {
       if (c != null) {
          c.setInterruptibleOperation(null);
       }
       throw e;
    }

    return result;
  }

  public static boolean executeOperation(InterruptibleOperation op, OperationCollection c)
     throws CADPDMException, UserCancelException, UserPauseException {
     return executeOperation(op, c, false, true);
  }

  public static boolean executeOperationWithMonitor(InterruptibleOperation op, OperationCollection c)
     throws CADPDMException, UserCancelException, UserPauseException {
     return executeOperation(op, c, true, true);
  }

  /**
   * Each UserPauseException leads to another executeOperation call on the same op, with the limit
   * applied again. The loop ends only when a call returns normally or throws something other than
   * a pause.
   */
  public static boolean executeOperationNoPause(InterruptibleOperation op, OperationCollection c,
                                                boolean withMonitor, boolean withLimit)
     throws CADPDMException, UserCancelException {

    boolean result = false;
    boolean paused;
    // keep resuming the operation until it finishes without a pause
    do {
       paused = false;
       try {
          result = executeOperation(op, c, withMonitor, withLimit);
       } catch (UserPauseException e) {
          paused = true;
       }
    } while (paused);
    return result;
  }

  public static boolean executeOperationNoPause(InterruptibleOperation op, OperationCollection c)
     throws CADPDMException, UserCancelException {
     return executeOperationNoPause(op, c, false, true);
  }

  public static boolean executeOperationWithMonitorNoPause(InterruptibleOperation op, OperationCollection c)
     throws CADPDMException, UserCancelException{
     return executeOperationNoPause(op, c, true, true);
  }

  //--------------------------------------------------------------------------------
  //
  // Marker classes set with setLimit(Class,int) for *typical* assignments.

  /**
   * Marker interface for operations that perform cad package searches.
   * Override this interface to specify setting for cad-specific search operation
   */
  public interface SearchOperation {}

  /**
   * Marker interface for operations that involve a hierarchical traversal.
   * Override this interface to specify setting for cad-specific hierarchical traversal
   * such as expand model, get dependencies, etc...
   */
  public interface HierarchicalTraversalOperation {}
}
