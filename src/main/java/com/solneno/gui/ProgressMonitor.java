package com.solneno.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * <p>
 * This class is responsible for displays the progress of an asynch activity in a non-modal window.
 * It contains a progress bar and an optional message.
 * </p>
 */
public class ProgressMonitor
{
   private ProgressMonitor root = null;
   private JDialog dialog = null;

   private JProgressBar majorBar = null;
   private JProgressBar minorBar = null;

   private ActionListener cancelListener = null;

   private JTextArea msgLabel = null;

   private Component parent;

   private String message = null;               // Operation message to be displayed

   private String majorTitle = null;
   private JLabel majorLabel = null;

   private String minorTitle = null;
   private JLabel minorLabel = null;

   private JButton pauseButton = null;
   private JButton cancelButton = null;

   private String dialogTitle = null;

   private long T0 = 0;
   
   /**
    * These popup timings are stored and returned by accessors only; nothing in this class reads
    * them to delay showing the dialog.
    */
   private int millisToDecideToPopup = 500;
   private int millisToPopup = 2000;

   private int minMajor = 0;
   private int maxMajor = 0;

   private int v = 0;
   private int lastDisp = 0;
   private int reportDelta = 0;

   private boolean isDone = false;
   private boolean isCanceled = false;
   private boolean isPaused = false;
   
   /**
    * Left at 0, so setProgress resets v to 0 for any non-negative result and the minor bar stays
    * at 0.
    */
   private int max = 0;                            // Value at which the progress wraps to zero
   private int majorCurrent = 0;                   // Major progress bar current value

   private int minMinor = 0;                       // Minor progress bar minimum  value
   private int maxMinor = 0;                       // Minor progress bar maximum value

   private Container contentPane = null;
   private GridBagLayout layout = null;
   
   public static final String LABEL_CANCEL = "com.solneno.gui.ProgressMonitor.lblCancel";
   public static final String LABEL_PAUSE = "com.solneno.gui.ProgressMonitor.lblPause";
   private static final String MSG_TITLE = "com.solneno.gui.ProgressMonitor.msgTitle";
   
   /**
    * Constructor
    * @param parent Parent
    * @param message Display message
    * @param monitorTitle Title of the progress bar
    * @param majorTitle Major title bar
    * @param notUsed Unused datatype
    * @param min Minor progress minimum value
    * @param max Minor progress maximum value
    */
   public ProgressMonitor(
      Component parent,
      String message,
      String monitorTitle, 
      String majorTitle, 
      String notUsed,
      int min,
      int max)
   {
      // The notUsed argument is dropped and no minor title is passed; min and max become the minor
      // range.
      this(parent, message, monitorTitle, majorTitle, null, null, 0, 0, min, max, null);
   }

   /**
    * Constructor
    * @param parent Parent
    * @param message Display message
    * @param monitorTitle Title of the progress bar
    * @param majorTitle Major title bar
    * @param notUsed Unused datatype
    * @param minorTitle Minor title bar
    * @param minMajor Major progress minimum value
    * @param maxMajor Major progress maximum value
    * @param minMinor Minor progress minimum value
    * @param maxMinor Minor progress maximum value
    */
   public ProgressMonitor(
      Component parent,
      String message,
      String monitorTitle, 
      String majorTitle, 
      String notUsed,
      String  minorTitle, 
      int minMajor, 
      int maxMajor,
      int minMinor,
      int maxMinor)
   {
      this(parent, message,monitorTitle,
         majorTitle, null, minorTitle, 
         minMajor, maxMajor, minMinor, maxMinor, null);
   }

   /**
    *
    * @param parent Parent
    * @param message Display message
    * @param monitorTitle Title of the progress bar
    * @param majorTitle Major title bar
    * @param notUsed Unused datatype
    * @param minorTitle Minor title bar
    * @param minMajor Major progress minimum value
    * @param maxMajor Major progress maximum value
    * @param minMinor Minor progress minimum value
    * @param maxMinor Minor progress maximum value
    */
   private ProgressMonitor(
      Component parent,
      String message,
      String monitorTitle, 
      String majorTitle, 
      String notUsed,
      String minorTitle, 
      int minMajor,
      int maxMajor,
      int minMinor,
      int maxMinor,
      ProgressMonitor group)
   {
      ServiceManager sm = ServiceManagerHolder.get();
      ResourceBundle rb = sm.getResourceBundle();
      
      // Set the parent
      this.parent = parent;
      
      // If title is null load the default title from properties
      if (monitorTitle == null)
      {
         // Falls back to the localized default title whenever the caller passes null.
         monitorTitle = sm.getResourceBundle().getString(MSG_TITLE);
      }

      this.dialogTitle = monitorTitle;   // Set the dialog Title
      this.majorTitle = majorTitle;         // Save parent dialog(major) title
      this.message = message;               // Save in progress message
      this.minorTitle = minorTitle;         // Save the Child dialog(minor) title
      
      this.minMajor = minMajor;
      this.maxMajor = maxMajor;

      this.minMinor = minMinor;
      this.maxMinor = maxMinor;

      minorBar = new JProgressBar(0, 100);
      // Indeterminate mode animates on its own, so values passed to setProgress are not shown
      // while it stays on.
      minorBar.setIndeterminate(true);
      minorBar.setStringPainted(true);        // Shows the message
      minorBar.setString(message);            // Set the message

      msgLabel = new JTextArea(2,1);
      msgLabel.setMargin(new Insets(5, 5, 5, 5));
      msgLabel.setEditable(false);
      msgLabel.setText(message);
      msgLabel.setLineWrap(true);
      msgLabel.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
      // The button must exist before createDialog, which adds it to the layout.
      cancelButton = new JButton(rb.getString(LABEL_CANCEL));
      dialog = createDialog();        // Create the dialog

      // Pressing cancel marks the monitor as canceled and hides it.
      if (cancelButton != null)
      {
         cancelButton.addActionListener(new ProgressMonitorCancelAction(this));
      }
   }
   
   /**
    * Creates the JDialog if necessary, otherwise returns the current dialog.
    * @return Dialog
    */
   public JDialog createDialog()
   {
      // Repeat calls return the same dialog; close() sets it back to null, so a later call would
      // rebuild it.
      if (dialog == null)
      {
          Component c = this.parent;
          // Walks up the parent chain to the nearest Dialog or Frame owner; with no window
          // ancestor, or a null parent, the dialog gets no owner.
          while (dialog == null)
          {
              if (c == null)
              {
                  dialog = new JDialog((Frame)null, dialogTitle, false);
              }
              else if (c instanceof Dialog)
              {
                  dialog = new JDialog((Dialog)c, dialogTitle, false);
              }
              else if (c instanceof Frame)
              {
                  dialog = new JDialog((Frame)c, dialogTitle, false);
              }
              else 
              {
                  c = c.getParent();
              }
          }
          // Fixed 315 by 95 size with resizing off; the content is laid out for that size.
          dialog.setSize(315, 95);
          dialog.setResizable(false);

         layout = new GridBagLayout();
         contentPane = dialog.getContentPane();
         contentPane.setLayout(layout);

         GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                           new Insets(2, 2, 2, 2), 0, 0);

         int row = 0;
         gbc.gridwidth = 1;

         // Row 0 holds the bar and row 1 the cancel panel; msgLabel is never added to this dialog.
         gbc.gridy = row++;
         contentPane.add(minorBar, gbc);

         JPanel p = new JPanel(new GridBagLayout());
         p.add(cancelButton);
         gbc.gridx = 0;
         gbc.gridy = row++;
         contentPane.add(p, gbc);

        dialog.setLocationRelativeTo(this.parent);
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                // Closing the window counts as cancel and disposes the dialog through close().
                isCanceled = true;
                close();
            }
        });
      }
      return dialog;
   }

   /**
    * Advances the progress value by <i>nv</i>, wrapping it to zero at the
    * maximum, and shows the dialog if it is not yet visible.
    * @param nv Progress bar increment.
    */
   public void setProgress(int nv)
   {
      v += nv;                // Update progress value
      // Wraps rather than clamps, so repeated increments cycle the bar.
      if (v >= max)           // Possible overflow
      {
         v= 0;                // Reset progress
      }
      if (minorBar != null)   // Minor progress bar is not null
      {
         minorBar.setValue(v);// Display the progress
         // The first progress call is what shows the dialog; construction alone leaves it hidden.
         if (dialog != null && !dialog.isVisible())
         {
            dialog.setVisible(true);
         }
      }
   }

   /**
    * Closes and disposes of the dialog.
    */
   public void close()
   {
      if (dialog != null)
      {
         dialog.setVisible(false);
         dialog.dispose();
         // Cleared so later location and visibility calls become no-ops and the accessors return
         // defaults.
         dialog = null;
      }
   }

   /**
    * Gets the field <code>minMinor</code>.
    * @return minimum progress bar value
    */
   public int getMinMinor()
   {
      return minMinor;
   }
    
   /**
    * Sets the field <code>minMinor</code>.
    * @param m the value to set for minimum progress
    */    
   public void setMinMinor(int m)
   {
      minMinor = m;
   }
    
   /**
    * Gets the field <code>maxMinor</code>.
    * @return the maximum progress bar value
    */      
   public int getMaxMinor()
   {
      return maxMinor;
   }

   /**
    * Sets the field <code>maxMinor</code>.
    * @param m the maximum progress bar value
    */
   public void setMaxMinor(int m)
   {
      maxMinor = m;
   }
   
   /**
    * Gets the <code>dialog</code>'s horizontal location
    * as an integer.
    * @return horizontal location
    */
   public int getX()
   {
      return dialog == null ? 0 : dialog.getX();
   }
    
   /**
    * Gets the <code>dialog</code>'s vertical location
    * as an integer.
    * @return vertical location
    */      
   public int getY()
   {
      return dialog == null ? 0 : dialog.getY();
   }
   
   /**
    * Gets the <code>dialog</code>'s location.
    * @return location
    */
   public Point getLocation()
   {
      return dialog == null ? new Point(0, 0) : dialog.getLocation();
   }

   /**
    * Gets the location relative to screen of the <code>dialog</code>'s.
    * @return the location relative to screen
    */
   public Point getLocationOnScreen()
   {
      return dialog == null ? new Point(0, 0) : dialog.getLocationOnScreen();
   }

   /**
    * Moves the dialog to a new location, specified in the format
    * <code>x</code>, <code>y</code>.
    * @param x New horizontal location
    * @param y New vertical location
    */
   public void setLocation(int x, int y)
   {
      if (dialog != null)
      {
         dialog.setLocation(x, y);
      }
   }

   /**
    * Moves the dialog to a new location, specified using a point.
    */
   public void setLocation(Point p)
   {
      if (dialog != null)
      {
         dialog.setLocation(p);
      }
   }

   /**
    * Returns true if the dialog is being shown.
    * @return true if the dialog is shown, otherwise returns false
    */
   public boolean isShowing()
   {
      return dialog == null ? false : dialog.isShowing();
   }

    /**
     * Returns true if the dialog has been cancelled.
     * @return true if the dialog is canceled, otherwise returns false
     */
    public boolean isCanceled()
    {
        return isCanceled;
    }
    
    /**
     * Sets the <code>isCanceled</code> flag
     * @param isCanceled set to true if the operation is canceled
     */
    public void setIsCanceled(boolean isCanceled)
    {
        this.isCanceled = isCanceled;
    }
    
    /**
     * Sets the <code>isPaused</code> flag
     * @param isPaused set to true if the operation is paused
     */
    public void setIsPaused(boolean isPaused)
    {
        this.isPaused = isPaused;
    }    

    /**
     * Returns true if the dialog has been paused.
     * @return true if the dialog has been paused, otherwise returns false
     */
    public boolean isPaused()
    {
        return isPaused;
    }
    
    /**
     * Enables or disables the cancel button.
     * @param enable true sets the status to enabled, 
     * false sets the status to disabled
     */    
    public void setCancelEnabled(boolean enable)
    {
        // Fails if called with a null cancelButton; the constructor always creates one.
        cancelButton.setEnabled(enable);
    }
    
 
    public void setPauseEnabled(boolean enable)
    {
    }
    
    /**
     * Returns true if the dialog has been completed
     * @return true if the dialog has been completed, otherwise returns false.
     */
    public boolean isDone()
    {
        return isDone;
    }

    /**
     * Sets the number of milliseconds this process monitor waits before it decides whether to display the dialog or not.
     * @param millisToDecideToPopup Number of milliseconds to decide to popup or not
     */
    public void setMillisToDecideToPopup(int millisToDecideToPopup)
    {
        this.millisToDecideToPopup = millisToDecideToPopup;
    }

    /**
     * Returns the number of milliseconds this process monitor waits before it decides whether to display the dialog or not.
     * @return Number of milliseconds this process monitor waits before it decides whether to display the dialog or not.
     */
    public int getMillisToDecideToPopup()
    {
        return millisToDecideToPopup;
    }

    /**
     * Sets the number of milliseconds this process monitor should popup the dialog.
     * @param millisToPopup Number of milliseconds to popup the dialog
     */
    public void setMillisToPopup(int millisToPopup)
    {
        this.millisToPopup = millisToPopup;
    }

    /**
     * Returns the number of milliseconds this process monitor should popup the dialog.
     * @return the number of milliseconds this process monitor should popup the dialog.
     */
    public int getMillisToPopup()
    {
        return millisToPopup;
    }

    /**
     * Sets the message displayed on the progress bar.
     * @param message the message displayed on the progress bar
     */
    public void setMessage(String message)
    {
        this.message = message;
        // The text goes onto the progress bar, not msgLabel, since msgLabel is not part of this
        // dialog's layout.
        if (msgLabel != null)
        {
           minorBar.setString(message);
        }
    }

    /**
     * Returns the message displayed on the dialog or the message line.
     * @return the message displayed
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Adds an action listener to the pause button.
     * @param listener Adds an action listener to the pause button.
     */
    public void addPauseButtonActionListener(ActionListener listener)
    {
        if (pauseButton != null)
        {
            pauseButton.addActionListener(listener);
        }
    }
    
    /**
     * Adds an action listener to the cancel button.
     */
    public void addCancelButtonActionListener(ActionListener listener)
    {
        if (cancelButton != null)
        {
            // Only the latest listener is kept in the field, but every listener added stays
            // attached to the button.
            cancelListener = listener;
            cancelButton.addActionListener(cancelListener);
        }
    }
    
    public JDialog getDialog()
    {
       return dialog;
    }
    
    public void setVisible(boolean b)
    {
       if (dialog != null)
       {
          dialog.setVisible(b);
       }
    }
}
