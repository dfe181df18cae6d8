package com.solneno.cadpdm;

import com.solneno.gui.ProgressBar;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.awt.Component;

/**
 * Manages all displays, whether GUI, text, or other formats seen by the user
 * regarding the operation requested.  For example, shows GUI message that
 * explains to the user what the operation is doing.
 */
public interface OperationMonitor {
  
  //********************************************************************************************************
  //********************************************    Methods    *********************************************
  //********************************************************************************************************

  /**
   * Enables monitor. This method can be used
   * to change parent of monitor or to effectively restart the monitor.
   * @param parent Component that will be used as the "parent" of the monitor.
   *               If null, parent used will be the root frame, which will normally be the CAD application main frame.
   */
  public void enable( Component parent );

  /**
   * Disables monitor, closing down any monitor if it is currently shown on the screen.
   */
  public void disable();
  
  /**
   * Re-Enables monitor setting only if disable() was called.
   */
  public void reEnable();
  
  /**
   * Saves the message now shown so popMessageAndUpdate() can show it again later; the pushes and
   * pops should come in pairs.
   */
  public void pushCurrentMessageAndUpdate(String newKey);
  
  /**
   * Shows the last saved message again; does nothing if there is none.
   */
  public void popMessageAndUpdate();

  /**
   * Begins monitor-ing new operation.
   * Default UI will be a small popup window that shows the current step the operation is on.
   */
  public void start( String key, int steps );

  /**
   * Updates monitor to show progress on current step
   */
  public void update( String key );
  
  /**
   * Updates the monitor to show progress on the current step
   */
  public void update( Object obj );

  /**
   *  Displays a message only, does not update progress.
   */
  public void information( String key );

  /**
   *  Returns true if monitor has been canceled
   */
  public boolean isCanceled();

  /**
   *  Returns true if monitor has been paused
   */
  public boolean isPaused();

  /**
   * Throws UserCancelException if user canceled the monitor.
   * Throws UserPauseException if user paused the monitor.
   */
  public void handleInterrupt() throws UserCancelException, UserPauseException;

  /**
   * Handles the Cancel button, but ignores the Pause button.
   * Throws UserCancelException if user canceled the monitor.
   */
  public void handleCancel() throws UserCancelException;

  /**
   * Sets the embedded progress bar used to show messages to the user.
   */
  public void setProgressBar(ProgressBar progressBar);

}
