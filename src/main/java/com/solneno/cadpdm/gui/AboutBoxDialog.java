/*
 * Shows a single shared dialog with text in a scroll pane, a checkbox that turns on logging for
 * technical support, an optional always-on-top checkbox and a close button. display() creates the
 * shared instance once through the synchronized newDialog(), then sets the text and shows it on
 * the event dispatch thread. When called from another thread, display() hands itself to the event
 * dispatch thread with invokeAndWait, first updating the operation monitor when isSwim() is true.
 * The logging checkbox saves the logging state and suppression level when checked and restores
 * them when unchecked, and setVisible re-syncs both checkboxes each time the dialog is shown.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Dialog that displays information about the running application.
 */
public class AboutBoxDialog extends AbstractDialog
{
  /**
   * Resource bundle keys: the labels, the title and the resource name of the icon that is set on
   * the owner frame.
   */
  public static final String ICON_MINIMIZED = "com.solneno.cadpdm.gui.AboutBoxDialog.iconMin";
  public static final String LABEL_TITLE = "com.solneno.cadpdm.gui.AboutBoxDialog.lblTitle";
  public static final String LABEL_CLOSE = "com.solneno.cadpdm.gui.AboutBoxDialog.lblClose";
  public static final String LABEL_LOGGING = "com.solneno.cadpdm.gui.AboutBoxDialog.lblLogging";
  public static final String LABEL_ALWAYS_ON_TOP = "com.solneno.cadpdm.gui.AboutBoxDialog.alwaysontop";

  /* This default log suppression level for technical support displays. */
  private static final int TECH_SUPPORT_LEVEL = 8;

  /** Display logging state. */
  private JCheckBox _btnLog = null;
  /** Display alwaysontop state. */
  private JCheckBox _btnAlwaysOnTop = null;
  /** The text to display. */
  private JTextArea _aboutText = null;
  /* Current logging state. */
  private boolean _savedLogging = true;
  /* Current log suppression level. */
  private int _savedSuppressionLevel = TECH_SUPPORT_LEVEL;

  /** The one and only AboutBoxDialog. */
  private static AboutBoxDialog _dialog = null;


  /**
   * Class constructor.
   *
   * @param about The text to show in the dialog.
   */
  public AboutBoxDialog(final String about)
  {
    // The owner is the application's root frame and the title comes from the resource bundle, so
    // both must be available before the first dialog is built.
    super(GUIUtil.getRootFrame(),
          ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          true);
    createDialog(about);
  }

  /**
   * Creates the dialog.
   *
   * @param about The text to show in the dialog.
   */
  private void createDialog(final String about)
  {
    setSize(500, 500);

    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    // Only an owner that is a Frame gets the icon; if newImageIconFromResource returns null, the
    // frame keeps its current icon.
    Container c = getParent();
    if (c instanceof Frame)
    {
      ImageIcon icon =
        GUIUtil.newImageIconFromResource(rb.getString(ICON_MINIMIZED));
      if (icon != null)
        ((Frame)c).setIconImage(icon.getImage());
    }
    LogHolder.debug(about);

    _aboutText = new JTextArea(about);
    _aboutText.setEditable(false);
    _aboutText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JScrollPane sp = new JScrollPane();
    sp.getViewport().add(_aboutText);

    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    // The text cell takes all extra width and height, so only the text grows when the dialog is
    // resized; the rows below keep their natural size.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    cp.add(sp, gbc);

    // The logging state is captured at creation too, so unchecking a box that started checked
    // restores the startup values.
    _savedLogging = LogHolder.isLoggingEnabled();
    _savedSuppressionLevel = LogHolder.getSuppressionLevel();
    // The box starts checked only when logging is on and level TECH_SUPPORT_LEVEL is not
    // suppressed, the same test setVisible uses.
    _btnLog = new JCheckBox(rb.getString(LABEL_LOGGING),
          LogHolder.isLoggingEnabled() && !LogHolder.isSuppressed(TECH_SUPPORT_LEVEL));
    _btnLog.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {
        Object src = e.getSource();
        if (src instanceof JCheckBox)
        {
          boolean enabled = ((JCheckBox)src).isSelected();
          if (enabled)
          {
            Config cfg = ServiceManagerHolder.get().getConfig();
            // The state is saved again on each check, so unchecking returns to whatever was in
            // effect just before this check.
            _savedLogging = LogHolder.isLoggingEnabled();
            _savedSuppressionLevel = LogHolder.getSuppressionLevel();
            LogHolder.setLogging(true);
            // A saved level of 5 or 8 is raised to 9, while a saved level of 12 is left as is.
            if (_savedSuppressionLevel <= TECH_SUPPORT_LEVEL)
              LogHolder.setSuppressionLevel(TECH_SUPPORT_LEVEL+1);

            LogHolder.log(Log.INFO, "Logging enabled by user.");
            // After logging is enabled, the dialog text, the system properties and the
            // configuration are written to the log.
            LogHolder.log(Log.INFO, _aboutText.getText());
            LogHolder.debug(System.getProperties());
            LogHolder.log(cfg);
          }
          else
          {
            // Restores the values from the last check, or from dialog creation if the box was
            // never checked here.
            LogHolder.setLogging(_savedLogging);
            LogHolder.setSuppressionLevel(_savedSuppressionLevel);
          }
        }
      }
    });
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    cp.add(_btnLog, gbc);

    //Add "always on top" option checkbox.
    ServiceManager sm = ServiceManagerHolder.get();
    // When this is false, _btnAlwaysOnTop stays null, which is why setVisible checks it before
    // use.
    if(!sm.isSwim() && sm.getConfig().getAlwaysOnTop())
    {
      _btnAlwaysOnTop = new JCheckBox(rb.getString(LABEL_ALWAYS_ON_TOP), true);
      _btnAlwaysOnTop.addActionListener(new ActionListener()
      {
        public void actionPerformed(final ActionEvent e)
        {
          Object src = e.getSource();
          if (src instanceof JCheckBox)
          {
            boolean enabled = ((JCheckBox)src).isSelected();
            if (enabled)
            {
              ServiceManagerHolder.get().getSessionOptionMgr().setAlwaysOnTopEnabled(true);
              LogHolder.log(Log.INFO, "Always on top enabled by user.");
            }
            else
            {
              ServiceManagerHolder.get().getSessionOptionMgr().setAlwaysOnTopEnabled(false);
            }
          }
        }
      });

      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0;
      gbc.weighty = 0;
      cp.add(_btnAlwaysOnTop, gbc);
    }

    JButton btnClose = new JButton(rb.getString(LABEL_CLOSE));
    btnClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {
        closeAction();
      }
    });
    // Closing the window takes the same path as the close button, so the dialog is only hidden and
    // the shared instance stays reusable.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(final WindowEvent e)
      {
        closeAction();
      }
    });

    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    cp.add(btnClose, gbc);
  }

  /**
   * Honor the request to close the dialog.
   */
  protected void closeAction()
  {
    setVisible(false);
  }

  /**
   * Sets the visibility of the dialog.
   * 
   * @param display Desired display state
   */
  public void setVisible(final boolean display)
  {
    if (display)
    {
      // Logging can change elsewhere while the dialog is hidden, so the checkbox is read again on
      // every show.
      _btnLog.setSelected(LogHolder.isLoggingEnabled()
          && !LogHolder.isSuppressed(TECH_SUPPORT_LEVEL));

      boolean isAlwaysOnTopEnabled = ServiceManagerHolder.get().getSessionOptionMgr().isAlwaysOnTopEnabled();
      // The box is only set when the option is enabled; if it is disabled, the checkbox keeps
      // whatever state it already had.
      if(_btnAlwaysOnTop != null && isAlwaysOnTopEnabled)
      {
        _btnAlwaysOnTop.setSelected(isAlwaysOnTopEnabled);
      }
    }
    super.setVisible(display);
  }

  /**
   * Displays the information in the given string.
   * 
   * @param about Text to be shown in the dialog.
   */
  public void setText(final String about)
  {
    _aboutText.setText(about);
    // Besides the text, the font is reset and the caret moves to 0 so the view starts at the top.
    _aboutText.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
    _aboutText.setCaretPosition(0);
  }

  /**
   * Displays the information in the given string, creating the
   * dialog, if necessary.
   * 
   * @param about Text to be shown in the dialog.
   * @throws InterruptedException if another thread has interrupted
   *           the current thread
   * @throws InvocationTargetException if an exception is thrown
   *           when the target method is invoked
   */
  public static void display(final String about)
                             throws InterruptedException,
                                    InvocationTargetException
  {
    // This check takes no lock; newDialog checks again under synchronization, so racing callers
    // still build only one dialog.
    if (_dialog == null)
      newDialog(about);

    if (SwingUtilities.isEventDispatchThread())
    {
      // The dialog is registered as a related window only for the duration of the setVisible call.
      GUIUtil.addRelatedWindow(_dialog);
      GUIUtil.raise();
      _dialog.setText(about);
      _dialog.setVisible(true);
      GUIUtil.removeRelatedWindow(_dialog);
    }
    else
    {
      Runnable doDisplay = new Runnable()
      {
        // Runs on the event dispatch thread, so the recursive display call takes the first branch
        // and cannot loop.
        public void run()
        {
          sendMsgToOperationMonitior();

          try
          {
            display(about);
          }
          catch (Exception e)
          {
            // Exceptions from the nested display are logged here and do not reach the thread that
            // called invokeAndWait.
            LogHolder.log(e);
          }
        }
      };
      // The calling thread blocks until the runnable has finished on the event dispatch thread.
      SwingUtilities.invokeAndWait(doDisplay);
    }
  }

  /**
   * Creates a new dialog.
   * 
   * @param about Informational text to display.
   */
  protected static synchronized void newDialog(final String about)
  {
    if (_dialog == null)
    {
      _dialog = new AboutBoxDialog(about);
      GUIUtil.center(_dialog);
    }
  }
  
  /**
   * Send msg to operation monitor for update
   */
  private static void sendMsgToOperationMonitior()
  {
    // By this point display has already created _dialog, so the monitor is updated with the dialog
    // title unless the title is empty.
    if (_dialog != null && !ObjectUtil.isEmpty(_dialog.getTitle()))
    {
      ServiceManager sm = ServiceManagerHolder.get();
      if (sm.isSwim())
      {
        OperationMonitor om = sm.getOperationMonitor();
        om.update(_dialog.getTitle());
      }
    }
  }


}
