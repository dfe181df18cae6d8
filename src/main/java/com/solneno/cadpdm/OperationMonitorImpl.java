package com.solneno.cadpdm;

import com.solneno.gui.GUIUtil;
import com.solneno.gui.ProgressBar;
import com.solneno.gui.ProgressMonitor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.awt.Component;
import java.awt.Point;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.swing.SwingUtilities;

/**
 * Controls the displays of what is going on to the user.
 */
public class OperationMonitorImpl implements OperationMonitor {

  //********************************************************************************************************
  //*****************************************   Class Attributes   *****************************************
  //********************************************************************************************************

  /** Length in milliseconds to show popup. */
  private static final int POPUP_DELAY = 2000;
  /**
   * Time in milliseconds before the progress monitor decides whether it needs to pop up at all.
   */
  private static final int POPUP_DECISION_DELAY = 500;

  private ProgressMonitor _monitor = null;

  private ProgressBar _embeddedProgressBar = null;

  /**
   * Steps start at 1; invokeStartOnEventThread resets them to 1 of 50 on every start.
   */
  private int _step = 1;
  private int _stepMax = 0;
  private long _startTime = 0;
  private long _updateTime = 0;
  /**
   * These two delays count down across monitors that replace each other within one operation, so a
   * chain of short steps still pops up on time.
   */
  private int _popUpDecisionDelay = POPUP_DECISION_DELAY;
  private int _popUpDelay = POPUP_DELAY;
  /**
   * Read from the configuration once, in the constructor; delay() sleeps this long after each
   * shown update.
   */
  private int _updateDelay = 0;

  /**
   * Both start true, so nothing is shown until enable() is called.
   */
  private boolean _disabled = true;
  private boolean _disabledCAD = true;

  private boolean _canceled = false;
  private boolean _paused = false;

  private boolean _cancelButtonState = false;
  private boolean _pauseButtonState = false;

  private Component _parent = null;

  private Point _oldLocation = null;
  
  /**
   * This field is never read in this class.
   */
  private Long lastTimeDataSentToCad = 0L;
  
  /**
   * Holds the messages saved by disable() and pushCurrentMessageAndUpdate(); start() clears it.
   */
  private Stack<String> _messages = new Stack<>();

  //********************************************************************************************************
  //*********************************************   Constants   ********************************************
  //********************************************************************************************************

  private static final String MSG_COMPLETE = OperationMonitorImpl.class.getName();

  //********************************************************************************************************
  //************************************    Class Methods and Functions   **********************************
  //********************************************************************************************************

  public OperationMonitorImpl() {
    // The constructor needs ServiceManagerHolder to be set up already, or this call fails.
    _updateDelay = ServiceManagerHolder.get().getConfig().getOperationMonitorDelay();
  }

  //********************************************************************************************************
  //**************************************************  Methods  *******************************************
  //********************************************************************************************************


  /**
   * @see OperationMonitor#enable(Component)
   */
  public void enable( final Component parent ) {
    ServiceManager sm = ServiceManagerHolder.get();
    // The popup and the CAD status bar are turned on separately; the CAD one is only used in a
    // graphical session.
    _disabled = !sm.getConfig().getOperationMonitorShow();
    if ( sm.isGraphical() ) {
      _disabledCAD = !sm.getConfig().getOperationMonitorCADShow();
    }
    else {
      _disabledCAD = true;
    }
    
    // In a swim rename, the popup is always forced on and the CAD status bar is always forced off,
    // whatever the configuration says.
    if ( sm.isSwim() && sm.getOperationType() == OperationType.UTILRENAME) {
      _disabled = false;
      _disabledCAD = true;
    }
    
    // Figure out parent
    if ( parent == null ) {
      _parent = GUIUtil.getRootFrame();
    }
    else {
      _parent = parent;
    }

    // Reset cancel and pause
    _canceled = false;
    // Clears any cancel or pause left from the last operation, so it does not stop the new one.
    _paused = false;

    LogHolder.log( Log.DEVELOPER_DEBUG, "OperationMonitor enabled" );
  }

  /**
   * @see OperationMonitor#disable()
   */
  public void disable() {
    // The message is saved before end() sets _monitor to null, because after that it can no longer
    // be read.
    if ( _monitor != null ) {
      // Keep the current message so that reEnable() can restore it
      pushMessage( _monitor.getMessage() );
    }
    end();
    _disabled = true;
    LogHolder.log( Log.DEVELOPER_DEBUG, "OperationMonitor disabled" );
  }


  /**
   * @see OperationMonitor#reEnable()
   */
  public void reEnable() {
    // Only acts when the monitor has been closed and a message was saved; otherwise it does
    // nothing.
    if ( _monitor == null ) {
      String message = popMessage();

      if ( message != null ) {
        enable( _parent );
        // -1 is passed as the step count; invokeStartOnEventThread ignores it and always uses 50
        // steps.
        startMonitor( message, -1 );
      }
    }
  }
  

  public void pushCurrentMessageAndUpdate(final  String newKey ) {
    // If no monitor is showing, the new key is neither saved nor shown.
    if ( _monitor != null ) {
      String oldmsg = _monitor.getMessage(); 
      pushMessage( oldmsg );
      update( newKey );
    }
  }



  public void popMessageAndUpdate() {
    String message = popMessage();
    if(ObjectUtil.isEmpty( message ))
      return;

    update( message );
  }


  /**
   * @see OperationMonitor#start(String, int)
   */
  public void start( final String key, final int steps ) {
    LogHolder.log( Log.DEVELOPER_DEBUG, "OperationMonitor started: ", key );
    // Clears any saved messages, so an earlier disable() cannot bring back an old message into
    // this operation.
    _messages.clear();
    startMonitor( key, null, steps );
  }

  /**
   * Note that the use of this method is unusual.
   * 
   */
  public void start( final String key, final String monitorTitle, final int steps ) {
    LogHolder.log( Log.DEVELOPER_DEBUG, "OperationMonitor started: ", key );
    _messages.clear();
    startMonitor( key, monitorTitle, steps );
  }


  private void startMonitor( final String key, final int steps ) {
    startMonitor( key, null, steps );
  }

  private void startMonitor( final String key, final String monitorTitle, final int steps ) {
    ServiceManager sm = ServiceManagerHolder.get();

    // Manager operations that have an embedded progress bar use that bar instead of the popup
    // window.
    if ( sm.getOperationType().isManager() && (_embeddedProgressBar != null )) {
      _embeddedProgressBar.startUpdatingProgressBar();
      String msg = getMessageFromResourceBundle( key );
      _embeddedProgressBar.setMessage( msg );
    }
    else {
      if ( !_disabled ) {
        invokeStartOnEventThread( key, monitorTitle );
      }
    }

    // The key goes to sendMessageTextToCAD, which looks it up in the resource bundle itself.
    if ( !_disabledCAD ) {
      sendMessageTextToCAD( key );
    }
  }

  /**
   * @see OperationMonitor#update(String)
   */
  public void update( final String key ) {
    String msg = getMessageFromResourceBundle( key );
    
    // When an embedded bar is set, the popup is never updated, even if this is not a manager
    // operation.
    if ( _embeddedProgressBar != null ) {
      if ( _embeddedProgressBar.isOperationInProgress() ) {
        _embeddedProgressBar.setMessage( msg );
      }
    }
    else {
      if ( !_disabled ) {
        invokeUpdateOnEventThread( key );
        delay();
      }
    }

    if ( !_disabledCAD ) {
      sendMessageTextToCAD( key );
    }

    // Logging is wrapped in a try so that a logging failure never stops the operation.
    try {
      LogHolder.log( Log.INFO, "OperationMonitor Message: ", msg );
    }
    catch ( Exception e ) {
      // Log errors from logging
      LogHolder.log( Log.ERROR, e );
    }
  }

  /**
   * @see OperationMonitor#update(Object)
   */
  public void update( final Object obj ) {}

  /**
   * @see OperationMonitor#information( String )
   */
  public void information( final String key ) {
    if ( !_disabled ) {
      String msg = getMessageFromResourceBundle( key );
      // The message has already been looked up here; invokeUpdateOnEventThread(String, int) uses
      // it as it is.
      invokeUpdateOnEventThread( msg, _step );
      delay();
    }

    if ( !_disabledCAD ) {
      String msg = getMessageFromResourceBundle( key );
      // The looked-up text is passed as a key and looked up again; when it is missing from the
      // bundle, the text itself is used.
      sendMessageTextToCAD( msg );
    }
  }

  /**
   * Marks the embedded progress bar completed and closes the monitor.
   */
  protected void end() {
    ServiceManager sm = ServiceManagerHolder.get();

    if ( _embeddedProgressBar != null ) {
      _embeddedProgressBar.setOperationCompleted();
    }
    if ( _monitor != null ) {
      // The monitor is copied to a local before _monitor is cleared, so that close() can still
      // reach it later on the event thread.
      final ProgressMonitor monitor = _monitor;

      // End monitor
      _monitor = null;
      _canceled = false;
      _paused = false;
      runLaterOnEventThread( new Runnable() {
        public void run() {
          // Save the old location, on the event thread that shows and closes the monitor
          if ( monitor.isShowing() ) {
            // The screen position is saved so the next monitor opens in the same place.
            _oldLocation = monitor.getLocationOnScreen();
          }
          monitor.close();
        }
      } );
    }
  }

  /**
   * @see OperationMonitor#isCanceled()
   */
  public synchronized boolean isCanceled() {
    // Reports true if the cancel flag was carried over from an older monitor or if the current
    // monitor was canceled.
    if ( _monitor == null ) {
      return false;
    }
    else if ( (!_canceled) && (!_monitor.isCanceled()) ) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * @see OperationMonitor#isPaused()
   */
  public boolean isPaused() {
    if ( _monitor == null ) {
      return false;
    }
    else if ( (!_paused) && (!_monitor.isPaused()) ) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * @see OperationMonitor#handleInterrupt()
   */
  public void handleInterrupt() throws UserCancelException, UserPauseException {
    // Cancel is checked first, so when both cancel and pause are set, UserCancelException is
    // thrown.
    enableInterrupt();
    handleCancelWorker();
    if ( isPaused() ) {
      throw new UserPauseException();
    }
  }

  /**
   * @see OperationMonitor#handleCancel()
   */
  public void handleCancel() throws UserCancelException {
    enableCancel();
    handleCancelWorker();
  }

  /**
   * Invokes start dialog on event thread
   */
  protected synchronized void invokeStartOnEventThread( final String key, final String monitorTitle ) {
    // Create new monitor to replace old
    String msg = getMessageFromResourceBundle( key );
    final ProgressMonitor oldMonitor = _monitor;
    _step = 1;
    _stepMax = 50;
    // A new ProgressMonitor always replaces the old one; both buttons start disabled until
    // handleInterrupt or handleCancel is called.
    _monitor = new ProgressMonitor( _parent, msg, monitorTitle, "", "", _step, _stepMax );
    _monitor.setCancelEnabled( false );
    _monitor.setPauseEnabled( false );
    _cancelButtonState = false;
    _pauseButtonState = false;

    // On a fresh start the full delays are used again; on a replacement, the time already spent is
    // subtracted from them.
    if ( oldMonitor == null ) {
      // Restore the location
      if ( _oldLocation != null ) {
        _monitor.setLocation( _oldLocation );
      }

      // Reset timers and delays
      _startTime = System.currentTimeMillis();
      _popUpDecisionDelay = POPUP_DECISION_DELAY;
      _popUpDelay = POPUP_DELAY;
    }
    else {
      _monitor.setLocation( oldMonitor.getX(), oldMonitor.getY() );
      // A pause or cancel on the old monitor is kept, so it is not lost when the monitor is
      // replaced.
      if ( oldMonitor.isPaused() ) {
        _paused = true;
      }
      if ( oldMonitor.isCanceled() ) {
        _canceled = true;
      }

      runLaterOnEventThread( new Runnable() {
        public void run() {
          oldMonitor.close();
        }
      } );

      // Accumulate delays
      int dt = (int) (System.currentTimeMillis() - _startTime);
      // Example: if 300 ms passed, the decision delay goes from 500 to 200; if 700 ms passed, it
      // drops to 0 and the popup delay goes from 2000 to 1300. dt is measured from the first
      // start, so repeated replacements can subtract time twice.
      _popUpDecisionDelay = _popUpDecisionDelay - dt;
      if ( _popUpDecisionDelay <= 0 ) {
        _popUpDecisionDelay = 0;
        _popUpDelay = _popUpDelay - dt;
        if ( _popUpDelay <= 0 ) {
          _popUpDelay = 0;
        }
      }
    }

    // Reset timers
    _updateTime = System.currentTimeMillis();
    _monitor.setMillisToDecideToPopup( _popUpDecisionDelay );
    _monitor.setMillisToPopup( _popUpDelay );

    // Make sure we can access the monitor and step no matter what
    final ProgressMonitor newMonitor = _monitor;
    // This local is never used.
    final int step = _step;

    // Show the monitor
    runLaterOnEventThread( new Runnable() {
      public void run() {
        newMonitor.setVisible( true );
      }
    } );
  }

  /**
   * Sends the message text to the CAD status bar
   */
  protected synchronized void sendMessageTextToCAD( final String key ) {
    String msg = getMessageFromResourceBundle( key );

    ServiceManager sm = ServiceManagerHolder.get();

    // Update the CAD
    try {
      // In swim auto-refresh operations, the CAD status bar is never updated.
      if ( sm.isSwim() && sm.getOperationType().isAutoRefresh() ) {
        return;
      }
      sm.getCADOperationHandler().setStatusBarData( msg );
    }
    catch ( CADPDMException e ) {
      // Ignore errors here but log in debug mode
      LogHolder.debug( "Send Message Text to CAD: ", e );
    }
  }

  /**
   * Invokes update dialog on event thread
   */
  protected synchronized void invokeUpdateOnEventThread( final String key ) {
    if ( _monitor == null ) {
      return;
    }

    // Update monitor
    String msg = getMessageFromResourceBundle( key );
    invokeUpdateOnEventThread( msg, _step );
  }

  /**
   * Invokes update dialog on event thread
   * @param obj Description of amount of work this monitor is responsible for
   *            can be a number for percent or String which describes the amount of work
   */
  protected synchronized void invokeUpdateOnEventThread( final Object obj ) {}

  /**
   * Sends progress to the CAD
   * @param obj Description of amount of work this monitor is responsible for
   *            can be a number for percent or String which describes the amount of work
   */
  protected synchronized void sendMessageTextToCAD( final Object obj ) {}

  /**
   * Invokes update dialog on event thread
   */
  private synchronized void invokeUpdateOnEventThread( final String msg, final int step ) {
    // Record the time of the last update
    _updateTime = System.currentTimeMillis();

    // Copy data for ensuring in-scope values
    final ProgressMonitor monitor = _monitor;

    // An empty message only updates the time of the last update, so handleCancelWorker can use a
    // null message as a keep-alive.
    if ( monitor != null && !ObjectUtil.isEmpty( msg ) ) {
      runLaterOnEventThread( new Runnable() {
        public void run() {
          monitor.setMessage( msg );
        }
      } );
    }
  }

  /**
   * Checks the cancel status.  If cancel, then throws UserCancelException
   */
  protected void handleCancelWorker() throws UserCancelException {
    // Do we really need to do anything?
    if ( isCanceled() ) {
      throw new UserCancelException();
    }

    // Do we really need to suggest updating the GUI
    if ( System.currentTimeMillis() - _updateTime > POPUP_DELAY ) {
      // Update the GUI
      invokeUpdateOnEventThread( (String) null );
    }
  }

  /**
   * Enables the cancel button.
   */
  protected void enableInterrupt() {
    // Do we really need to do anything?
    if ( (_monitor != null) && ((!_cancelButtonState) || (_pauseButtonState)) ) {
      // The cancel button is turned on and the pause button is left off, the same as in
      // enableCancel.
      _cancelButtonState = true;
      _pauseButtonState = false;

      // Update the GUI
      final ProgressMonitor monitor = _monitor;
      runLaterOnEventThread( new Runnable() {
        public void run() {
          monitor.setCancelEnabled( true );
          monitor.setPauseEnabled( false );
        }
      } );
    }
  }

  /**
   * Enables the cancel and disables the pause button
   */
  protected void enableCancel() {
    if ( (_monitor != null) && ((!_cancelButtonState) || (_pauseButtonState)) ) {
      _cancelButtonState = true;
      _pauseButtonState = false;

      // Update the GUI
      final ProgressMonitor monitor = _monitor;
      runLaterOnEventThread( new Runnable() {
        public void run() {
          monitor.setCancelEnabled( true );
          monitor.setPauseEnabled( false );
        }
      } );
    }
  }

  /**
   * Runs Runnable now if on the event thread, else runs it later on the event thread.
   */
  protected void runLaterOnEventThread( Runnable r ) {
    // Execute code
    if ( SwingUtilities.isEventDispatchThread() ) {
      // On the event thread the code runs at once, so the order of the calls is kept.
      r.run();
    }
    else {
      SwingUtilities.invokeLater( r );
    }
  }

  /**
   * Sleeps for the configured update delay
   */
  protected void delay() {
    if ( _updateDelay > 0 ) {
      try {
        // An interrupt during this sleep is swallowed, and the thread's interrupt flag is not
        // restored.
        Thread.sleep( _updateDelay );
      }
      catch ( Exception e ) {}
    }
  }

  /**
   *  Gets the message from ResourceBundle
   */
  protected String getMessageFromResourceBundle( final String key ) {
    String msg = "";

    if ( !ObjectUtil.isEmpty( key ) ) {
      try {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        msg = rb.getString( key );
      }
      catch ( MissingResourceException dummy ) {
        // A missing key is shown as it is, so literal text can be passed as a key.
        msg = key;
      }
    }

    return msg;
  }

  /**
   * @see OperationMonitor#setProgressBar(ProgressBar)
   */
  public void setProgressBar( ProgressBar progressBar ) {
    _embeddedProgressBar = progressBar;
  }
  
  /**
   * Returns null when the stack is empty.
   */
  private String popMessage() {
    String result = null;
    if ( !ObjectUtil.isEmpty ( _messages ) ) {
      result = _messages.pop();
    }
    
    return result;
  }
  
  private void pushMessage(final  String newMessage ) {
    // Empty messages are never saved, so popMessage never returns an empty string.
    if ( !ObjectUtil.isEmpty ( newMessage ) ) { 
      _messages.push( newMessage );
    }
  }
}
