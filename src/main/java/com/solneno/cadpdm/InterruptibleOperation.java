package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

/**
 * Implement this interface for operations that can decide
 * to abort before they are finished.  For example, a
 * synchronization operation might not complete in a single
 * transaction, forcing the user to "pause" the transaction
 * and host to "resume" where it left off.
 */
public interface InterruptibleOperation {

  /**
   * Check to see if there are items to process.
   *
   * @return true if there are items to process. False otherwise.
   */
  public boolean hasMore();

  /**
   * Execute all of the items in the operation without interruptions.
   * For example, process all items one at a time, working around
   * the monitor as necessary at suitable points.
   *
   * @return true if execute did some part of the processing.
   * False otherwise.
   * @throws com.solneno.cadpdm.InvalidInstructionException if the instruction file has information that is invalid.
   *         CAD-specific implementations may not throw a checked InvalidInstructionException.
   * @throws com.solneno.util.UserCancelException if the process is canceled by the user
   * @see #executeWithMonitor()
   */
  public boolean execute() throws CADPDMException, UserCancelException, UserPauseException;

  /**
   * Execute all of the items in the operation without interruptions.
   * For example, process all items one at a time, working code requests suitable points.
   * Use this method in preference to execute() for an execution that triggers
   * monitor responses from the PDM.  The difference between this method and
   * execute() is that this method asserts that the monitor does not need to
   * be "swept" by an execution pause, and the UserPauseException can be safely
   * allowed to propagate.
   *
   * @return true if execute did some part of the processing.
   * False otherwise.
   * @throws com.solneno.cadpdm.InvalidInstructionException if the instruction file has information that is invalid.
   *         CAD-specific implementations may not throw a checked InvalidInstructionException.
   * @throws com.solneno.util.UserCancelException if the process is canceled by the user
   * @throws com.solneno.util.UserPauseException if the process is paused by the User
   * @see #execute()
   */
  public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException;

  /**
   * Gets the limit on number of operations that can be performed.  The limit affects execute() only.
   * @return the maximum number of operations, or -1 if there is no limit
   */
  public int getLimit();

  /**
   * Sets the limit on the number of operations that can be performed in one execute().
   * The limit only affects calls to execute(), not executeWithMonitor()
   * @param limit to set.
   */
  public void setLimit(int limit);

}
