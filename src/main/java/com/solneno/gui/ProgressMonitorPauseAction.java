/*
 * Sets the monitor's paused flag and hides its dialog without disposing it. The no-argument
 * constructor leaves the monitor null, so firing that instance does nothing.
 */
package com.solneno.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ProgressMonitorPauseAction extends AbstractAction
{
   private ProgressMonitor monitor = null;
   public ProgressMonitorPauseAction()
   {
      monitor = null;
   }
   public ProgressMonitorPauseAction(ProgressMonitor monitor)
   {
      this.monitor = monitor;
   }
   public void actionPerformed(ActionEvent e)
   {
      if (monitor != null)
      {
         monitor.setIsPaused(true);
         monitor.setVisible(false);
      }
   }
}
