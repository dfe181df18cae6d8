/*
 * Sets the monitor's canceled flag and hides its dialog without disposing it. ProgressMonitor
 * attaches one of these to its cancel button; built with no monitor, firing it does nothing.
 */
package com.solneno.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ProgressMonitorCancelAction extends AbstractAction
{
   private ProgressMonitor monitor = null;
   public ProgressMonitorCancelAction()
   {
      monitor = null;
   }
   public ProgressMonitorCancelAction(ProgressMonitor monitor)
   {
      this.monitor = monitor;
   }
   public void actionPerformed(ActionEvent e)
   {
      if (monitor != null)
      {
         monitor.setIsCanceled(true);
         monitor.setVisible(false);
      }
   }
}
