package com.solneno.cadpdm;

import com.solneno.util.ProcessMinder;

import java.io.OutputStream;

/**
 * A ProcessMinder whose wait can be ended by a cancel on the operation monitor.
 */
public class OperationMonitorProcessMinder extends ProcessMinder {

  public OperationMonitorProcessMinder() {
    super();
  }
  
  public OperationMonitorProcessMinder(OutputStream echo) {
    super(echo);
  }
  

  /**
   * Launches monitor on another thread, this allows this
   * class to optional handle the user cancel but not force
   * the calling class to know about the ability. Although
   * if available, Exceptions will be thrown
   */
  public int wait(Process p) throws InterruptedException {
    // The watcher thread is a daemon, so it never keeps the JVM running, and it stops polling once
    // the process is no longer alive.
    Monitor m = new Monitor( Thread.currentThread() );
    Thread t = new Thread( m );
    t.setDaemon( true );
    t.start();

    // On cancel, this call ends with an InterruptedException, raised by the watcher thread's
    // interrupt.
    return super.wait( p );
  }



  
  /**
   * Thread to monitor ProcessMinder and to interrupt waiting
   * thread if a cancel of the operation monitor is requested.
   */
  private class Monitor implements Runnable {
    /**
     * The cancel check is polled every 500 ms, so a cancel can take up to that long to take
     * effect.
     */
    public static final int MAX_DELAY = 500;    

    private Thread _waitingThread = null;
    private OperationMonitor _om = null;
    
    
    protected Monitor( Thread t ) {
      _waitingThread = t;
      // Gets the monitor when the watcher is built, on the waiting thread, before the new thread
      // starts.
      _om = ServiceManagerHolder.get().getOperationMonitor();
    }
    
    public void run() {
      try{
        // Poll while the process is running
        while (isProcessAlive()) {
          // Check for cancel
          if ( _om.isCanceled() ) {
            // Interrupts only the waiting thread; the child process itself is not stopped here.
            _waitingThread.interrupt();
            return;
          }
          
          Thread.sleep( MAX_DELAY );
        }
      }
      catch ( InterruptedException ex ) {}
    }
    
  }
}
