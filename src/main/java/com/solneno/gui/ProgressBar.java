package com.solneno.gui;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

/**
 * <p>
 * This class creates a progress bar that is displayed during an asynchronous activity.
 * It also increments the progress bar until the activity is completed.
 * </p>
 */
public class ProgressBar
{
   private JPanel _panel;                         // Display the progress bar
   private JProgressBar _progressBar;             // Progress bar to be displayed
   private int _currProgressValue = 0;            // Current Progress value
   private int _incrementFactor = 1;              // Progress value increment factor
   private int _max = 100;                        // Max progress bar value
   private int _minProgressBarValue = 0;          // Min Progress bar value
   private int _maxProgressBarValue = 100;        // Max progress bar value
   
   private UpdateProgressBarTask  _updateProgressBarTask;   // Task to update progress value
   
   private boolean _operationInProgress = false;   // Progress bar in use
   
   /**
    * Nudges the bar every 100 ms while the operation flag is set; done() clears it once the loop
    * exits.
    */
   class UpdateProgressBarTask extends SwingWorker<Void,Void>
   {
      public Void doInBackground() 
      {
         while(_operationInProgress)
         {
             try 
             {
                 // An interrupt only cuts the current sleep short; the loop keeps running until
                 // the flag is cleared.
                 Thread.sleep(100);
             } 
             catch(InterruptedException ignore) {}
             // Runs on the worker thread rather than the event thread.
             setProgressValue();
         }      
         return null; 
      }
      public void done() 
      {
          resetProgressBar();
      }
  }
   
   public JPanel createProgressBar() 
   { 
      GridBagConstraints gbcpanel;
      
      _panel = new JPanel(new GridBagLayout());   
      gbcpanel = new GridBagConstraints();
      
     _progressBar = new JProgressBar(0, 100);
     _progressBar.setIndeterminate(false);
     _progressBar.setValue(0);
     _progressBar.setStringPainted(true);
     _progressBar.setMinimum(_minProgressBarValue);
     _progressBar.setMaximum(_maxProgressBarValue);
     // A blank string of spaces reserves room for text so the bar does not change height when a
     // message is set later.
     _progressBar.setString("                                                                       ");
     // Wrap point for setProgressValue; with the defaults the value climbs 1, 2, ... 99 and then
     // returns to 0.
     _max = _maxProgressBarValue;
  
      gbcpanel.gridx = 0;
      gbcpanel.gridy = 0;
      gbcpanel.anchor = GridBagConstraints.NORTHWEST;
      gbcpanel.fill = GridBagConstraints.HORIZONTAL;
      gbcpanel.weightx = 1.0;
      gbcpanel.weighty = 0.0;
      gbcpanel.insets = new Insets(0, 2, 2, 3);
      _panel.add(_progressBar, gbcpanel);
      // The panel is returned with the bar hidden; startUpdatingProgressBar makes it visible.
      setVisible(false);      
      return _panel;
   }
   
   /**
    * Sets the message in progress bar
    * @param message the display message.
    */
    public void setMessage(String message)
    {
       _progressBar.setString(message);       
    }
    
    /**
     * Displays the progress bar if the value is true
     * @param v the true or false value means progress bar is visible or not.
     */
    private void setVisible(boolean v)
    {
       _progressBar.setVisible(v);       
    }
    
    public void setOperationCompleted()
    {
       _operationInProgress = false;
       setVisible(false);
    }
    
    public boolean isOperationInProgress()
    {
       return _operationInProgress;
    }
    
    /**
     * Resets the progress bar
     */
    public void resetProgressBar()
    {
        _progressBar.setString("");
        _currProgressValue = 0;
        _progressBar.setValue(0);
    }

    /**
     * Starts displays the progress bar
     */
    public void startUpdatingProgressBar() 
    {
        // A second call while an operation is running is ignored, so only one update task exists
        // at a time.
        if (!_operationInProgress)
        {
           _operationInProgress = true;
           setVisible(true);
           resetProgressBar();
           _updateProgressBarTask = new UpdateProgressBarTask();
           LogHolder.log(Log.INFO,"TCM Thread: Starting Progress bar thread");
           // shutdown only stops new submissions; the submitted task keeps running until the flag
           // goes false.
           ExecutorService threadPool = Executors.newFixedThreadPool(1);
           threadPool.submit(_updateProgressBarTask);
           threadPool.shutdown();
           LogHolder.log(Log.INFO,"TCM Thread: Terminating Progress bar thread");
        }
    }

    /**
     * Keeps refreshing the progress bar with new value
     */
    private void setProgressValue()
    {
        _currProgressValue += _incrementFactor;
        // Counts up from 0 and wraps at _max, giving a repeating sweep rather than real completion
        // progress.
        if(_currProgressValue >= _max)
            _currProgressValue = 0;
        
        if(_progressBar!=null)           
            _progressBar.setValue(_currProgressValue);   
    }
}
