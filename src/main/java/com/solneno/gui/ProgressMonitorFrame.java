package com.solneno.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * <p>
 *   This class is responsible for displays the progress of an asynch activity in a frame.
 *   It contains a progress bar and an optional message.
 * </p>
 */
public class ProgressMonitorFrame
{
   private ProgressMonitorFrame root = null;
   private JFrame frame = null;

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
    * Wraps at 100, matching the minor bar range of 0 to 100.
    */
   private int max = 100;                          // Value at which the progress wraps to zero
   private int majorCurrent = 0;                   // Major progress bar current value

   private int minMinor = 0;                       // Minor progress bar minimum  value
   private int maxMinor = 0;                       // Minor progress bar maximum value

   private Container contentPane = null;
   private GridBagLayout layout = null;

   public static final String LABEL_CANCEL = "com.solneno.gui.ProgressMonitor.lblCancel";
   public static final String LABEL_PAUSE = "com.solneno.gui.ProgressMonitor.lblPause";
   private static final String MSG_TITLE = "com.solneno.gui.ProgressMonitor.msgTitle";
   private static final String ICON_MINIMIZED = "com.solneno.soa.gui.LoginWindow.iconMin";

   public ProgressMonitorFrame(
      String  message,
      String majorTitle,
      String notUsed,
      int min,
      int max)
   {
       this(message, majorTitle, null, null, 0, 0, min, max, null);
   }

   public ProgressMonitorFrame(
      String message,
      String majorTitle,
      String notUsed,
      String  minorTitle,
      int minMajor,
      int maxMajor,
      int minMinor,
      int maxMinor)
   {
      this(message, majorTitle, null, minorTitle,
         minMajor, maxMajor, minMinor, maxMinor, null);
   }

   private ProgressMonitorFrame(
      String message,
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
      
      // The parent parameter is absent from this constructor, so this assigns the field to itself
      // and it stays null.
      this.parent = parent;
      // The title always comes from the resource bundle; frames have no caller supplied title.
      this.dialogTitle = sm.getResourceBundle().getString(MSG_TITLE);
      this.majorTitle = majorTitle;
      this.message = message;
      this.minorTitle = minorTitle;

      this.minMajor = minMajor;
      this.maxMajor = maxMajor;

      this.minMinor = minMinor;
      this.maxMinor = maxMinor;

      minorBar = new JProgressBar(0, 100);
      minorBar.setIndeterminate(true);
      minorBar.setValue(0);

      msgLabel = new JTextArea(2,1);
      msgLabel.setMargin(new Insets(5, 5, 5, 5));
      msgLabel.setEditable(false);
      msgLabel.setText(message);
      msgLabel.setLineWrap(true);
      msgLabel.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
      msgLabel.setBackground(new Color(240, 240, 240));
      // The button is created but never added to the frame, so it cannot be pressed.
      cancelButton = new JButton(rb.getString(LABEL_CANCEL));
      frame = createFrame();        // Create the Frame

      if (cancelButton != null)
      {
      }
   }
   
   /**
    * Displays an animated progressbar that does not display percentage completed. 
    * @param value true enables the display of indeterminate progress, false is determinate
    */
   public void setIndeterminate(boolean value)
   {
      minorBar.setIndeterminate(value);
   }

   /**
    * Creates the JFrame if necessary, otherwise returns the current frame.
    * @return frame - the progress bar frame
    */ 
   public JFrame createFrame()
   {
      if (frame == null)
      {
          frame = new JFrame(dialogTitle);
          // The icon is only set when the resource loads; a null result leaves the default frame
          // icon.
          ImageIcon icon = GUIUtil.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().getString(ICON_MINIMIZED));  
          if (icon != null)
          {
             frame.setIconImage(icon.getImage());
          } 

          frame.setSize(315, 95);
          frame.setResizable(false);

         layout = new GridBagLayout();
         contentPane = frame.getContentPane();
         contentPane.setLayout(layout);

         GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                           new Insets(2, 2, 2, 2), 0, 0);

         int row = 0;
         gbc.gridwidth = 1;

         gbc.gridy = row++;
         contentPane.add(minorBar, gbc);
         
         // The message area sits in row 1, under the bar in row 0.
         gbc.gridy = row++; 
         contentPane.add(msgLabel, gbc);

         JPanel p = new JPanel(new GridBagLayout());
         // This empty panel reuses row 1 with the same constraints, so it shares that cell with
         // the message area.
         contentPane.add(p, gbc);

        // With a null parent the frame is centered on the screen.
        frame.setLocationRelativeTo(this.parent);
        // Closing the window does not dispose it; it only flags the monitor as canceled.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
           public void windowClosing(WindowEvent we)
            {
                // Only the flag is set; the caller must poll isCanceled and call close() itself.
                isCanceled = true;
            }
        });
      }
      return frame;
   }

   /**
    * Advances the progress value by <i>nv</i>, wrapping it to zero at the
    * maximum, and shows the frame if it is not yet visible.
    * @param nv Progress bar increment.
    */
   public void setProgress(int nv)
   {
      v += nv;                // Update progress value
      // With max at 100, a value reaching 100 resets to 0; for example, 95 plus 10 shows 0 rather
      // than 105.
      if (v >= max)           // Possible overflow
      {
         v= 0;                // Reset progress
      }
      if (minorBar != null)   // Minor progress bar is not null
      {
         minorBar.setValue(v);// Display the progress
         // The first progress call is what shows the frame.
         if (frame != null && !frame.isVisible())
         {
            frame.setVisible(true);
         }
      }
   }

   /**
    * Closes and disposes of the frame.
    */
   public void close()
   {
      if (frame != null)
      {
         frame.setVisible(false);
         frame.dispose();
         frame = null;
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
    * Gets the <code>frame</code>'s horizontal location
    * as an integer.
    * @return horizontal location
    */
   public int getX()
   {
      return frame == null ? 0 : frame.getX();
   }

   /**
    * Gets the <code>frame</code>'s vertical location
    * as an integer.
    * @return vertical location
    */
   public int getY()
   {
      return frame == null ? 0 : frame.getY();
   }

   /**
    * Gets the <code>frame</code>'s location.
    * @return location
    */
   public Point getLocation()
   {
      return frame == null ? new Point(0, 0) : frame.getLocation();
   }

   /**
    * Gets the location relative to screen of the <code>frame</code>'s.
    * @return the location relative to screen
    */
   public Point getLocationOnScreen()
   {
      return frame == null ? new Point(0, 0) : frame.getLocationOnScreen();
   }

   /**
    * Moves the frame to a new location, specified in the format
    * <code>x</code>, <code>y</code>.
    * @param x New horizontal location
    * @param y New vertical location
    */
   public void setLocation(int x, int y)
   {
      if (frame != null)
      {
         frame.setLocation(x, y);
      }
   }

   /**
    * Moves the frame to a new location, specified using a point.
    */
   public void setLocation(Point p)
   {
      if (frame != null)
      {
         frame.setLocation(p);
      }
   }

   /**
    * Returns true if the frame is being shown.
    * @return true if the frame is shown, otherwise returns false
    */
   public boolean isShowing()
   {
      return frame == null ? false : frame.isShowing();
   }

    /**
     * Returns true if the monitor has been cancelled.
     * @return true if the monitor is canceled, otherwise returns false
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
     * Returns true if the monitor has been paused.
     * @return true if the monitor has been paused, otherwise returns false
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
        cancelButton.setEnabled(enable);
    }


    public void setPauseEnabled(boolean enable)
    {
    }

    /**
     * Returns true if the monitor has been completed
     * @return true if the monitor has been completed, otherwise returns false.
     */
    public boolean isDone()
    {
        return isDone;
    }

    /**
     * Sets the number of milliseconds this process monitor waits before it decides whether to display the frame or not.
     * @param millisToDecideToPopup Number of milliseconds to decide to popup or not
     */
    public void setMillisToDecideToPopup(int millisToDecideToPopup)
    {
        this.millisToDecideToPopup = millisToDecideToPopup;
    }

    /**
     * Returns the number of milliseconds this process monitor waits before it decides whether to display the frame or not.
     * @return Number of milliseconds this process monitor waits before it decides whether to display the frame or not.
     */
    public int getMillisToDecideToPopup()
    {
        return millisToDecideToPopup;
    }

    /**
     * Sets the number of milliseconds this process monitor should popup the frame.
     * @param millisToPopup Number of milliseconds to popup the frame
     */
    public void setMillisToPopup(int millisToPopup)
    {
        this.millisToPopup = millisToPopup;
    }

    /**
     * Returns the number of milliseconds this process monitor should popup the frame.
     * @return the number of milliseconds this process monitor should popup the frame.
     */
    public int getMillisToPopup()
    {
        return millisToPopup;
    }

    /**
     * Sets the message displayed on the message line.
     * @param message the message displayed on the message line
     */
    public void setMessage(String message)
    {
        this.message = message;
        if (msgLabel != null)
        {
            // Unlike the dialog variant, the message goes into the text area and the bar shows no
            // text.
            msgLabel.setText(message);
        }
    }

    /**
     * Returns the message displayed on the message line.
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
            cancelListener = listener;
            cancelButton.addActionListener(cancelListener);
        }
    }

    public JFrame getFrame()
    {
       return frame;
    }

    public void setVisible(boolean b)
    {
       if (frame != null)
       {
          frame.setVisible(b);
       }
    }
}
