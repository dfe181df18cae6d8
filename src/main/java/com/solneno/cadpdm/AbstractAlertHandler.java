package com.solneno.cadpdm;

import com.solneno.cadpdm.gui.DefaultAlertDialogModel;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.AlertDialog;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.LongMessageDialog;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;

/**
 * Provides most of the common alert handling used in CADPDM such as confirming messages and
 * displaying error messages.
 */

public class AbstractAlertHandler implements AlertHandler, ProgrammaticAlertHandler {

  /** Resource label to indicate the Close button label. */
  public static final String LABEL_CLOSE = "com.solneno.cadpdm.AbstractAlertHandler.lblClose";
  /** Resource label to indicate the OK button label. */
  public static final String LABEL_OK = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";
  /** Resource label to indicate the Cancel button label. */
  public static final String LABEL_CANCEL =
      "com.solneno.cadpdm.AbstractAlertHandler.lblCancel";
  /** Resource label to indicate the Details button label. */
  public static final String LABEL_DETAILS =
      "com.solneno.cadpdm.AbstractAlertHandler.lblDetails";
  /** Resource label to indicate the Details dialog title. */
  public static final String LABEL_DETAILS_TITLE =
      "com.solneno.cadpdm.AbstractAlertHandler.lblDetailsTitle";
  /**
   * Resource label to indicate the Close button label within the details dialog.
   */
  public static final String LABEL_DETAILS_CLOSE =
      "com.solneno.cadpdm.AbstractAlertHandler.lblDetailsClose";
  /**
   * Resource label to indicate the Save As button label within the details dialog.
   */
  public static final String LABEL_DETAILS_SAVEAS =
      "com.solneno.cadpdm.AbstractAlertHandler.lblDetailsSaveAs";
  /**
   * Default resource message for generic Error alert title and message.
   */
  public static final String MSG_DETAILS_ERROR_DEFAULT =
      "com.solneno.cadpdm.AbstractAlertHandler.msgDetailsErrorDefault";
  /**
   * Default resource message for generic Warning alert title and message.
   */
  public static final String MSG_DETAILS_WARNING_DEFAULT =
      "com.solneno.cadpdm.AbstractAlertHandler.msgDetailsWarningDefault";
  /**
   * Resource message to indicate that the next set of error messages are additional or important
   * to the original cause.
   */
  public static final String MSG_DETAILS_ADDITIONAL_ERRORS =
      "com.solneno.cadpdm.AbstractAlertHandler.msgDetailsAdditionalErrors";
  /**
   * Resource message to indicate that the next set of exception traces are the nested traces that
   * caused the original exception to be thrown.
   */
  public static final String MSG_DETAILS_ORIGINAL_TRACEBACK =
      "com.solneno.cadpdm.AbstractAlertHandler.msgDetailsOrigTrace";
  /**
   * Resource message to indicate that the next set of exception traces are the stack traces for the
   * exception that is displayed to the user.
   */
  public static final String MSG_DETAILS_FINAL_TRACEBACK =
      "com.solneno.cadpdm.AbstractAlertHandler.msgDetailsFinalTrace";
  /**
   * Resource label for the icon file location for any dialog displayed while the application is
   * minimized.
   */
  public static final String ICON_MINIMIZED = "com.solneno.cadpdm.AbstractAlertHandler.iconMin";
  public static final String LABEL_TITLE = "com.solneno.cadpdm.AbstractAlertHandler.lblTitle";

  /**
   * Indicates if the handler is active or inactive.
   */
  private boolean _enabled = true;
  private boolean _cadEnabled = true;

  /** The long message dialog used to display error details. */
  private LongMessageDialog _detailDialog = null;


  /**
   * True if this handler is not silent.
   *
   * @return True if this handler is not silent in this handler.
   */
  @Override
  public boolean isEnabled() {
    // Both the local flag and the service manager's graphical mode must be on. This check is made
    // at display time, not when the flag is set.
    return _enabled && ServiceManagerHolder.get().isGraphical();
  }

  @Override
  public boolean isCADEnabled() {
    // Same rule as isEnabled, applied to the CAD flag.
    return _cadEnabled && ServiceManagerHolder.get().isGraphical();
  }

  /**
   * Sets whether this handler is enabled.
   *
   * @param b True if the handler is active, false otherwise.
   */
  @Override
  public void setEnabled(boolean b) {
    _enabled = b;
  }

  /**
   * Sets whether this handler is enabled for CAD.
   *
   * @param b True if the handler is active, false otherwise.
   */
  @Override
  public void setCADEnabled(boolean b) {
    _cadEnabled = b;
  }

  /**
   * Displays an alert from a throwable.
   *
   * <p>
   * By default this displays a dialog with detailed exceptions.
   *
   * @param e The exception to display.
   * @param summaryKey The resource key that represents a meaningful message to the end user.
   */
  @Override
  public void alert(Throwable e, String summaryKey) {
    // A single Close button. The returned index is discarded.
    confirm(e, summaryKey, new String[] {LABEL_CLOSE});
  }



  /**
   * Displays an alert with the message provide by key.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param key the key into the resource bundle for the alert message to display.
   */
  @Override
  public void alert(int level, String key) {
    alert(level, key, (String) null);
  }


  /**
   * Displays an alert whose message is looked up in the configured resource bundle.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailKey Optional resource key to the details.
   */
  @Override
  public void alert(int level, String key, String detailKey) {
    if (ObjectUtil.isEmpty(key)) {
      return;
    }
    alertMessage(level, key, detailKey, true);
  }

  /**
   * Displays an alert with the message provide by key.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param key the key into the resource bundle for the alert message to display.
   * @param detailPrinter a message printer that will be used to generate a controlled set of
   *        details
   */
  @Override
  public void alert(int level, String key, MessagePrinter detailPrinter) {
    if (ObjectUtil.isEmpty(key)) {
      return;
    }
    alert(level, key, detailPrinter, true, true);
  }

  /**
   * Displays an alert with the message provide by key.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param key the key into the resource bundle for the alert message to display.
   * @param detailPrinter a message printer that will be used to generate a controlled set of
   *        details
   * @param closeProgressMeter flag to close the handler if the current alert handler has an
   *        operationmonitor
   * @param wordWrap True if the lines in the details dialog should be wrapped across multiple lines
   *        as needed. If false, the details will be displayed in a single line with horizontal
   *        scrolling.
   */
  @Override
  public void alert(int level, String key, MessagePrinter detailPrinter, boolean closeProgressMeter,
      boolean wordWrap) {
    if (ObjectUtil.isEmpty(key)) {
      return;
    }
    ArrayList<DetailMessageData> detailMessageDataList = null;
    if (detailPrinter != null) {
      detailMessageDataList = new ArrayList<DetailMessageData>();
      detailMessageDataList.addAll(detailPrinter.getDetailMessages());
    }
    alert(level, key, detailMessageDataList, closeProgressMeter, wordWrap);
  }

  /**
   * Displays an alert with the message already formulated.
   *
   * @param alertLevel The alert level.
   * @param msgKey The title to display and resource key to the message to display.
   * @param detailKey Optional resource key to the details.
   * @param closeProgressMeter flag to close the handler if the current alert handler has an
   *        operationmonitor
   */
  @Override
  public void alertMessage(int alertLevel, String msgKey, String detailKey,
      boolean closeProgressMeter) {

    if (ObjectUtil.isEmpty(msgKey)) {
      return;
    }

    DetailMessageData dialogData = null;

    if (!ObjectUtil.isEmpty(detailKey)) {
      // The detail key is passed through unresolved, as the detail text itself.
      dialogData = new DetailMessageData(detailKey, (String[]) null);
    }

    alert(alertLevel, msgKey, dialogData, closeProgressMeter);
  }

  /**
   * Displays an alert with the message already formulated.
   *
   * @param alertLevel The alert level.
   * @param msg The title to display and resource key to the message to display.
   * @param detailMsg Optional resource key to the details.
   */
  @Override
  public void alertMessage(int alertLevel, String msg, String detailMsg) {
    if (ObjectUtil.isEmpty(msg)) {
      return;
    }
    alertMessage(alertLevel, msg, detailMsg, true);
  }


  /**
   * Prompts for OK or CANCEL.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @return True if OK was pressed, false otherwise.
   */
  @Override
  public boolean confirmOKCancel(int level, String key) {
    return confirmOKCancel(level, key, (String) null);
  }

  /**
   * Prompts for OK or CANCEL.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailKey Optional resource key to the details.
   * @return True if OK was pressed, false otherwise.
   */
  @Override
  public boolean confirmOKCancel(int level, String key, String detailKey) {
    String[] buttonKeys = {LABEL_OK, LABEL_CANCEL};
    // OK is index 0, so any other result, including Cancel, closing the dialog (-1) or the Details
    // index, counts as false.
    return (confirm(level, key, detailKey, buttonKeys) == 0);
  }

  /**
   * Prompts for OK or CANCEL.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailPrinter A message printer that will be used to generate a controlled set of
   *        details.
   * @return True if OK was pressed, false otherwise.
   */
  @Override
  public boolean confirmOKCancel(int level, String key, MessagePrinter detailPrinter) {
    String[] buttonKeys = {LABEL_OK, LABEL_CANCEL};
    return (confirm(level, key, detailPrinter, buttonKeys) == 0);
  }

  @Override
  public int confirm(Throwable e, String summaryKey, String[] buttonKeys) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

    StringBuffer msgBuffer = new StringBuffer();
    if (!ObjectUtil.isEmpty(summaryKey)) {
      try {
        // A summary key without a resource is shown as literal text. Two spaces separate the
        // summary from the exception text.
        msgBuffer.append(rb.getString(summaryKey));
      } catch (java.util.MissingResourceException dummy) {
        msgBuffer.append(summaryKey);
      }
      msgBuffer.append("  ");
    }

    // The message text comes from the innermost wrapped exception when one exists, otherwise from
    // e. An empty localized message falls back to toString().
    Throwable original = ExceptionUtil.getOriginalWrappedException(e);
    String localMsg = null;
    if (original != null) {
      localMsg = original.getLocalizedMessage();
      if (ObjectUtil.isEmpty(localMsg)) {
        localMsg = original.toString();
      }
    } else {
      localMsg = e.getLocalizedMessage();
      if (ObjectUtil.isEmpty(localMsg)) {
        localMsg = e.toString();
      }
    }
    msgBuffer.append(localMsg);
    String msg = msgBuffer.toString();

    // The detail text holds, in order: the message, any additional wrapped errors, the original
    // trace, and then the final trace of e. The final-trace heading is printed only when an
    // original exception exists.
    ByteArrayOutputStream detailBuffer = new ByteArrayOutputStream();
    PrintStream detailWriter = new PrintStream(detailBuffer);
    detailWriter.println(msg);
    detailWriter.println();
    java.util.List originalList =
        new java.util.ArrayList<Throwable>();
    ExceptionUtil.appendOriginalWrappedException(e, originalList);

    if (!originalList.isEmpty()) {
      detailWriter.println(rb.getString(MSG_DETAILS_ADDITIONAL_ERRORS));
      Iterator iter = originalList.iterator();
      while (iter.hasNext()) {
        Throwable aCause = (Throwable) iter.next();
        localMsg = aCause.getLocalizedMessage();
        if (ObjectUtil.isEmpty(localMsg)) {
          localMsg = aCause.toString();
        }
        detailWriter.println(localMsg);
      }
      detailWriter.println();
    }
    detailWriter.println(rb.getString(MSG_DETAILS_ORIGINAL_TRACEBACK));
    if (original != null) {
      ExceptionUtil.printExceptionDetails(detailWriter, original);
      detailWriter.println();
      detailWriter.println(rb.getString(MSG_DETAILS_FINAL_TRACEBACK));
    }
    ExceptionUtil.printExceptionDetails(detailWriter, e);

    DetailMessageData detailMsgData = null;
    if (!ObjectUtil.isEmpty(detailBuffer.toString())) {
      detailMsgData = new DetailMessageData(detailBuffer.toString(), (String[]) null);
    }
    // Level -1 shows as an error dialog. Button keys are resolved here, but msg is already final
    // text and is passed as-is.
    return confirm(INTERNAL, msg, detailMsgData, getStrings(buttonKeys));
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param key the key into the resource bundle for the title of the message to display.
   * @param buttonKeys the keys into the resource bundle to use as buttons.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, String[] buttonKeys) {
    return confirm(level, key, (String) null, buttonKeys);
  }

  @Override
  public int confirm(String title, int level, String key, String[] buttonKeys,
      String checkBoxMessage) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    String msg = key;
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }
    String titleLookup = title;
    if (!ObjectUtil.isEmpty(titleLookup)) {
      try {
        titleLookup = rb.getString(titleLookup);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }

    return showMessageDialogWithCheckBox(level, titleLookup, msg, getStrings(buttonKeys), null, checkBoxMessage);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param key the key into the resource bundle for the title of the message to display.
   * @param detailKey the key into the resource bundle for the details to display.
   * @param buttonKeys the keys into the resource bundle to use as buttons.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, String detailKey, String[] buttonKeys) {
    DetailMessageData detailMessageData = null;
    if (!ObjectUtil.isEmpty(detailKey)) {
      detailMessageData = new DetailMessageData(detailKey, (String[]) null);
    }
    return confirm(level, key, detailMessageData, buttonKeys);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param key the key into the resource bundle for the title of the message to display.
   * @param mp a message printer that will be used to generate a controlled set of details.
   * @param buttonkeys the keys into the resource bundle to use as buttons.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, MessagePrinter mp, String[] buttonkeys) {
    return confirm(level, key, mp, buttonkeys, true, null);
  }

  @Override
  public int confirm(int level, String key, MessagePrinter detailPrinter, String[] buttonKeys,
      boolean wordWrap, String defaultSelectedButton) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    String msg = key;
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }
    ArrayList<DetailMessageData> detailMessageDataList = null;
    if (detailPrinter != null) {
      detailMessageDataList = new ArrayList<DetailMessageData>();
      detailMessageDataList.addAll(detailPrinter.getDetailMessages());
    }

    String[] buttons = getStrings(buttonKeys);
    return confirm(level, msg, detailMessageDataList, buttons, wordWrap, defaultSelectedButton);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level the level of the status of the alert message. e.g. Info, Warning, Error
   * @param msg the message to display.
   * @param detailMsg the details to display.
   * @param buttons the actual values to use for the buttons.
   * @return The index of the button pressed.
   */
  @Override
  public int confirmMessage(int level, String msg, String detailMsg, String[] buttons) {
    DetailMessageData detailMessageData = null;
    if (!ObjectUtil.isEmpty(detailMsg)) {
      detailMessageData = new DetailMessageData(detailMsg, (String[]) null);
    }
    return confirm(level, msg, detailMessageData, buttons);
  }

  /**
   * Displays a validator's result in an OK Cancel type confirmation dialog.
   *
   * @param errorKey The error message's title.
   * @param warningKey The warning message's title.
   * @param errorDetailKey The error details resource description.
   * @param warningDetailKey The warning details resource description.
   * @param v The validator containing the error results.
   * @return True if the validator's results would allow a client to continue an operation (Warnings
   *         or No errors). This would either be shown with a warning dialog or a informational
   *         dialog.
   */
  @Override
  public boolean confirmValidatorOKCancel(String errorKey, String warningKey, String errorDetailKey,
      String warningDetailKey, Validator v) {
    return confirmValidatorOKCancel(errorKey, warningKey, errorDetailKey, warningDetailKey, v,
        false);
  }

  /**
   * Displays a validator's result.
   *
   * @param errorKey The error message's title.
   * @param warningKey The warning message's title.
   * @param errorDetailKey The error details resource description.
   * @param warningDetailKey The warning details resource description.
   * @param v The validator containing the error results.
   * @param warningIsBlocker true if validator returned warnings are to be treated as blocking
   *        issues.
   * @return True if the validation succeeded or only has warnings. False if there are some errors
   *         or if warnings are set as blockers.
   */
  @Override
  public boolean confirmValidatorOKCancel(String errorKey, String warningKey, String errorDetailKey,
      String warningDetailKey, Validator v, boolean warningIsBlocker) {
    boolean result = true;
    int nErrors = v.getErrorCount();
    int nWarnings = v.getWarningCount();
    MessagePrinter mp = new ValidatorPrinter(errorDetailKey, warningDetailKey, v);

    // Errors take precedence over warnings. With neither present, no dialog is shown and true is
    // returned.
    if (nErrors > 0) {
      result = false;
      alert(ERROR, errorKey, mp);
    } else if (nWarnings > 0) {
      if (warningIsBlocker) {
        // Blocking warnings are still shown, but with only a Close button, and the result is false
        // whatever is pressed.
        confirm(WARNING, warningKey, mp, new String[] {LABEL_CLOSE});
        result = false;
      } else {
        result = confirmOKCancel(WARNING, warningKey, mp);
      }
    }
    return result;
  }

  @Override
  public void status(String key) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    String msg = key;
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }
    statusMessage(msg);
  }

  @Override
  public void status(String key, Object[] args) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    String msg = key;
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);
        // Arguments are substituted only when the key resolves to a resource. An unresolved key is
        // shown without substitution.
        msg = StringUtil.replace(msg, args);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }
    statusMessage(msg);
  }

  /**
   * Displays a page status message
   *
   * @param msg status message to be displayed.
   */
  @Override
  public void statusMessage(String msg) {
    // Does nothing. It is the responsibility of the subclasses to implement the handler.
  }



  /**
   * Returns the resource values for the given keys; keys without a resource are kept as they are.
   *
   * @return the resolved array of Strings.
   */
  protected String[] getStrings(String[] keys) {
    int n = keys.length;
    String[] result = new String[n];
    // Output starts as a copy of the keys, so any key that is empty or lacks a resource is kept as
    // its literal text at the same index.
    System.arraycopy(keys, 0, result, 0, n);

    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    for (int i = 0; i < n; i++) {
      if (!ObjectUtil.isEmpty(keys[i])) {
        // Try to find a value in the resource bundle.
        try {
          result[i] = rb.getString(keys[i]);
        } catch (java.util.MissingResourceException dummy) {
          // If the key does not map to a resource, then just carry on.
        }
      }
    }
    return result;
  }


  /**
   * Holder for the dialog result, so the anonymous Runnable can write a value that the enclosing
   * method reads after invokeAndWait returns; locals captured by the Runnable must be final.
   */
  private class AlertResult {
    public int result;

    public AlertResult(int initialResult) {
      result = initialResult;
    }
  }

  /**
   * Joins a string map together using a specified delimiter between the keys and values and between
   * each key-value pair.
   *
   * @param map The map to be joined.
   * @param delimiter1 The string used to join the map keys and values.
   * @param delimiter2 The string used to join the map key-value pairs.
   * @return The concatenated string.
   */
  protected String join(Map<Object, Collection> map, String delimiter1, String delimiter2) {
    String result = new String();
    Set keys = map.keySet();
    Iterator iterKey = keys.iterator();

    while (iterKey.hasNext()) {
      Object key = iterKey.next();
      Collection valueList = map.get(key);

      // Each value is prefixed with its key, and every pair ends with delimiter2. For example,
      // {A:[x,y]} with ":" and ";" gives "A:x;A:y;".
      String skey = (key instanceof CADIdentifier) ? ((CADIdentifier) key).getCADIdForMessage()
          : key.toString();
      result = result.concat(skey + delimiter1
          + join(valueList.iterator(), delimiter2 + skey + delimiter1) + delimiter2);
    }
    return result;
  }


  /**
   * Joins an iterator of objects with a specified delimiter.
   *
   * @param iter Iterator of objects to be joined.
   * @param delimiter the separating object to be placed between the concatenated objects.
   * @return The concatenated string.
   */
  protected String join(Iterator iter, String delimiter) {
    String buf = new String();
    if (iter != null) {
      if (delimiter == null) {
        delimiter = "";
      }
      boolean foundStart = false;
      while (iter.hasNext()) {
        Object obj = iter.next();
        String sobj =
            (obj instanceof CADIdentifier) ? ((CADIdentifier) obj).getCADIdForMessage()
                : obj.toString();

        // Null string forms are skipped, and no delimiter is added for them. A null iterator
        // returns an empty string, and a null delimiter is treated as empty.
        if (sobj != null) {
          if (foundStart) {
            buf = buf.concat(delimiter);
          }
          buf = buf.concat(sobj);
          foundStart = true;
        }
      }
    }
    return buf;
  }

  protected int showMessageDialog(int level, final String msg,
      final ArrayList<DetailMessageData> detailMessageDataList, String[] buttons,
      final boolean closeOnDetail, boolean closeProgressMeter, final boolean wordWrap,
      String defaultSelectedButton) {

    if (closeProgressMeter) {
      ServiceManager sm = ServiceManagerHolder.get();
      OperationMonitor om = sm.getOperationMonitor();
      om.disable();
    }

    int jopLevel = JOptionPane.PLAIN_MESSAGE;
    int logLevel = Log.INFO;
    // Maps the handler's levels to JOptionPane message types (0 ERROR_MESSAGE, 1
    // INFORMATION_MESSAGE, 2 WARNING_MESSAGE) and to log levels. An unknown level keeps jopLevel
    // -1 (PLAIN_MESSAGE, no icon) and log level 2. Levels -1 and 0 both show as errors.
    switch (level) {
      case INTERNAL:
      case ERROR:
        jopLevel = JOptionPane.ERROR_MESSAGE;
        logLevel = Log.ERROR;
        break;
      case WARNING:
        jopLevel = JOptionPane.WARNING_MESSAGE;
        logLevel = Log.WARNING;
        break;
      case INFO:
        jopLevel = JOptionPane.INFORMATION_MESSAGE;
        logLevel = Log.INFO;
        break;
      case WARNING_LOG_ONLY:
        jopLevel = JOptionPane.WARNING_MESSAGE;
        logLevel = Log.WARNING_LOG_ONLY;
        break;
      case INFO_CONSOLE:
        jopLevel = JOptionPane.INFORMATION_MESSAGE;
        logLevel = Log.INFO_CONSOLE;
        break;
      default:
        LogHolder.debug("Unknown message level ", new Integer(level));
        break;
    }

    // Log the message to the client log for debugging.
    LogHolder.log(logLevel, msg);

    String[] allButtons = buttons;
    // The Details label, when added, always goes after the caller's buttons, so its index equals
    // buttons.length. With buttons {Yes, No} it is index 2, and any result of 2 means "show
    // details" rather than a caller choice.
    int detailIndex = buttons.length;
    boolean addDetailsBtn = false;
    if (detailMessageDataList != null) {
      Iterator iter = detailMessageDataList.iterator();
      while (iter.hasNext()) {
        DetailMessageData detailMessageData = (DetailMessageData) iter.next();
        // Only entries with a non-empty message or table count. A list holding only nulls or empty
        // entries adds no Details button.
        if (!ObjectUtil.isEmpty(detailMessageData)) {
          String detailMessage = detailMessageData.getDetailMessage();
          TableModel detailTableModel = detailMessageData.getDetailTableData();
          if (ObjectUtil.isEmpty(detailMessage) && ObjectUtil.isEmpty(detailTableModel)) {
            continue;
          }

          // Log the details as well for debugging.
          int detailLogLevel = logLevel;
          // Details for level 20 are logged at level 2, while the main message itself is still
          // logged at 20.
          if (detailLogLevel == 20) {
            detailLogLevel = 2;
          }

          LogHolder.log(detailLogLevel, (detailMessageData.toString()));

          addDetailsBtn = true;
        }
      }
    }

    if (addDetailsBtn) {
      allButtons = new String[buttons.length + 1];
      System.arraycopy(buttons, 0, allButtons, 0, buttons.length);
      allButtons[detailIndex] =
          ServiceManagerHolder.get().getResourceBundle().getString(LABEL_DETAILS);
    }

    // The default button is kept only if it matches one of the displayed labels exactly; otherwise
    // null is passed and JOptionPane uses its own default.
    final String finalDefaultSelectedButton =
        ObjectUtil.asList(allButtons).contains(defaultSelectedButton) ? defaultSelectedButton : null;

    final int jopLevelFinal = jopLevel;
    final String[] allButtonsFinal = allButtons;

    // Starts at the Details index. The result is overwritten only when the option dialog returns
    // normally.
    final AlertResult alertResult = new AlertResult(detailIndex);


    final ProgrammaticAlertHandler ah = this;

    Runnable r = new Runnable() {
      @Override
      public void run() {
        LogHolder.pausePerfSum();
        do {
          AlertEventManager.fireAlertActivatedEvent(msg, allButtonsFinal, ah);
          try {
            // Call 'show' and 'hide' on the Abstract frame to allow the
            // font to register itself. This is a hack to set the font so
            // all dialogs will be rendered in the correct font.
            AbstractFrame parent = new AbstractFrame();
            parent.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
            ImageIcon icon = GUIUtil.newImageIconFromResource(
                ServiceManagerHolder.get().getResourceBundle().getString(ICON_MINIMIZED));
            parent.setIconImage(icon.getImage());
            parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            // Activation events are turned off on this temporary parent frame. It is shown and
            // hidden only so its font takes effect before the font metrics are read.
            parent.setEnableActivationEvent(false);
            parent.setVisible(true);
            parent.setVisible(false);

            // Word wrap the message.
            FontMetrics fm = parent.getFontMetrics(parent.getFont());
            String displayedMsg = getWrappedMessage(msg, fm, wordWrap);

            int result =
                JOptionPane.showOptionDialog(parent, displayedMsg,
                    ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), -1,
                    jopLevelFinal, null, allButtonsFinal, finalDefaultSelectedButton);

            // A result set through setAlertResultProgrammatically replaces whatever the user
            // pressed. It is used once and reset to -1, so it affects only the next dialog shown.
            if (_programmaticAlertResult >= 0) {
              result = _programmaticAlertResult;
              _programmaticAlertResult = -1;
            }
            alertResult.result = result;
            parent.dispose();
          } catch (Exception ex) {
            // A failure while building or showing the dialog is reported through the service
            // manager's alert handler.
            ServiceManagerHolder.get().getAlertHandler().alert(ex, null);
          }

          // Pressing Details opens the shared detail dialog. The loop then shows the main dialog
          // again unless closeOnDetail is set, so the caller only ever receives the Details index
          // when closeOnDetail is true.
          if (alertResult.result == detailIndex) {
            showDetailDialog(detailMessageDataList, wordWrap);
          }
        } while (alertResult.result == detailIndex && !closeOnDetail);
        LogHolder.resumePerfSum();
      }
    };

    // When the handler is disabled or the session is not graphical, no dialog is shown and 0 is
    // returned. Callers see this as the first button, so confirmOKCancel returns true.
    if (isEnabled()) {
      // If we are on the event thread, display the dialog in this thread.
      if (SwingUtilities.isEventDispatchThread()) {
        // On the event dispatch thread the Runnable runs directly, because
        // SwingUtilities.invokeAndWait cannot be called from that thread.
        r.run();
      } else {
        try {
          // Off the event thread the caller blocks until the dialog closes. If invokeAndWait
          // throws, the initial Details index is returned.
          SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
          // Just don't display the alert.
        }
      }
    } else {
      alertResult.result = 0;
    }
    return alertResult.result;
  }


  /**
   * Shows the alert with the options provided.
   *
   * @param args {@link AlertArguments}
   * @return The button index pressed from the list of buttons from {@link AlertArguments}.
   */
  @Override
  public int showAlert(AlertArguments args) {
    int level = args.getLevel();
    String msg = args.getMessage();
    ArrayList<DetailMessageData> detailMessageDataList = args.getDetails();
    String[] buttons = args.getButtons();
    boolean closeOnDetail = args.getCloseOnDetail();
    boolean closeProgressMeter = args.getCloseProgressMeter();
    String defaultSelectedButton = args.getDefaultSelectedButton();

    if (closeProgressMeter) {
      ServiceManager sm = ServiceManagerHolder.get();
      OperationMonitor om = sm.getOperationMonitor();
      om.disable();
    }

    int logLevel = Log.INFO;
    switch (level) {
      case INTERNAL:
      case ERROR:
        logLevel = Log.ERROR;
        break;
      case WARNING:
        logLevel = Log.WARNING;
        break;
      case INFO:
        logLevel = Log.INFO;
        break;
      case WARNING_LOG_ONLY:
        logLevel = Log.WARNING_LOG_ONLY;
        break;
      case INFO_CONSOLE:
        logLevel = Log.INFO_CONSOLE;
        break;
      default:
        LogHolder.debug("Unknown message level ", new Integer(level));
        break;
    }

    // Log the message to the client log for debugging.
    LogHolder.log(logLevel, msg);

    String[] allButtons = buttons;
    int detailIndex = buttons.length;
    boolean addDetailsBtn = false;
    if (detailMessageDataList != null) {
      Iterator iter = detailMessageDataList.iterator();
      while (iter.hasNext()) {
        DetailMessageData detailMessageData = (DetailMessageData) iter.next();
        if (!ObjectUtil.isEmpty(detailMessageData)) {
          String detailMessage = detailMessageData.getDetailMessage();
          TableModel detailTableModel = detailMessageData.getDetailTableData();
          if (ObjectUtil.isEmpty(detailMessage) && ObjectUtil.isEmpty(detailTableModel)) {
            continue;
          }

          // Log the details as well for debugging.
          int detailLogLevel = logLevel;
          if (detailLogLevel == 20) {
            detailLogLevel = 2;
          }

          LogHolder.log(detailLogLevel, (detailMessageData.toString()));

          addDetailsBtn = true;
        }
      }
    }

    final AlertResult alertResult = new AlertResult(detailIndex);

    // Unlike showMessageDialog, this runs the dialog on the calling thread without switching to
    // the event dispatch thread.
    if (isEnabled()) {
      LogHolder.pausePerfSum();
      if (addDetailsBtn) {
        allButtons = new String[buttons.length + 1];
        System.arraycopy(buttons, 0, allButtons, 0, buttons.length);
        allButtons[detailIndex] =
            ServiceManagerHolder.get().getResourceBundle().getString(LABEL_DETAILS);
      }

      final String finalDefaultSelectedButton =
          ObjectUtil.asList(allButtons).contains(defaultSelectedButton) ? defaultSelectedButton
              : null;

      // The activation event receives the caller's buttons without the Details label, whereas
      // showMessageDialog passes the full list.
      AlertEventManager.fireAlertActivatedEvent(msg, buttons, this);


      do {
        try {
          // Call 'show' and 'hide' on the Abstract frame to allow the
          // font to register itself.
          AbstractFrame parent = new AbstractFrame();
          ImageIcon icon = GUIUtil.newImageIconFromResource(
              ServiceManagerHolder.get().getResourceBundle().getString(ICON_MINIMIZED));
          parent.setIconImage(icon.getImage());
          parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
          parent.setEnableActivationEvent(false);
          parent.setVisible(true);
          parent.setVisible(false);

          // Word wrap the message.
          FontMetrics fm = parent.getFontMetrics(parent.getFont());
          // Both the message and the warning are always word wrapped here.
          String displayedMsg = getWrappedMessage(msg, fm, true);

          DefaultAlertDialogModel model = new DefaultAlertDialogModel(level, displayedMsg, allButtons);

          String warningMsg = getWrappedMessage(args.getWarning(), fm, true);
          model.setWarning(warningMsg);
          model.setCheckbox(args.getCheckBoxText());

          // Icons are keyed by button index. The Details button, when present, sits at index
          // buttons.length.
          for (int buttonIndex : args.getButtonIconMap().keySet()) {
            Icon buttonIcon = args.getButtonIconMap().get(buttonIndex);
            model.setButtonIcon(buttonIndex, buttonIcon);
          }

          AlertDialog dialog = new AlertDialog(model, parent);
          model.setAlertDialogView(dialog);
          dialog.activate();

          int result = model.getPressedButtonIndex();

          if (_programmaticAlertResult >= 0) {
            result = _programmaticAlertResult;
            _programmaticAlertResult = -1;
          }
          alertResult.result = result;
          parent.dispose();
        } catch (Exception ex) {
          ServiceManagerHolder.get().getAlertHandler().alert(ex, null);
        }

        // Same Details loop as showMessageDialog. The detail dialog is always wrapped here.
        if (alertResult.result == detailIndex) {
          showDetailDialog(detailMessageDataList, true);
        }
      } while (alertResult.result == detailIndex && !closeOnDetail);
      LogHolder.resumePerfSum();
    } else {
      // Disabled or non-graphical returns 0 without a dialog, just as showMessageDialog does.
      alertResult.result = 0;
    }
    return alertResult.result;
  }

  /**
   * Shows details of the details dialog.
   *
   * @param detailMessageDataList The list of detail messages to display.
   * @param wordWrap True if the lines in the details dialog should be wrapped across multiple lines
   *        as needed. If false, the details will be displayed in a single line with horizontal
   *        scrolling.
   */
  protected void showDetailDialog(ArrayList<DetailMessageData> detailMessageDataList,
      boolean wordWrap) {
    // One detail dialog is created per handler and reused. Its titles, button labels and 600x400
    // size are fixed at creation, and later calls only replace the message.
    if (_detailDialog == null) {
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      _detailDialog = new LongMessageDialog(rb.getString(LABEL_DETAILS_TITLE),
          rb.getString(LABEL_DETAILS_CLOSE), rb.getString(LABEL_DETAILS_SAVEAS),
          detailMessageDataList, wordWrap);
      _detailDialog.setSize(600, 400);
    }
    // With a null list the reused dialog keeps showing the previous details.
    if (detailMessageDataList != null) {
      _detailDialog.setMessage(detailMessageDataList, wordWrap);
    }
    try {
      _detailDialog.activate();
    } catch (java.lang.reflect.InvocationTargetException e) {
      LogHolder.log(e);
    } catch (java.lang.InterruptedException e) {
      LogHolder.log(e);
    }
  }

  /**
   * Displays an alert whose message is looked up in the configured resource bundle.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageDataList List of {@link DetailMessageData}.
   * @param closeProgressMeter flag to close the handler if the current alert handler has an
   *        operationmonitor
   * @param wordWrap Ignored; the message is always wrapped.
   */
  @Override
  public void alert(int level, String key, ArrayList<DetailMessageData> detailMessageDataList,
      boolean closeProgressMeter, boolean wordWrap) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    String msg = key;
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }

    // Nothing is shown when the key resolves to an empty message. A key without a resource is
    // shown as literal text.
    if (ObjectUtil.isEmpty(msg)) {
      return;
    }

    // The caller's wordWrap value is ignored; the message is always wrapped.
    wordWrap = true;
    String close = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_CLOSE);
    // A single Close button is used with closeOnDetail true, so choosing Details ends the alert
    // after the detail dialog closes.
    showMessageDialog(level, msg, detailMessageDataList, new String[] {close}, true, closeProgressMeter,
        wordWrap, null);
  }

  /**
   * Displays an alert whose message is looked up in the configured resource bundle.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageData {@link DetailMessageData}.
   * @param closeProgressMeter flag to close the handler if the current alert handler has an
   *        operationmonitor
   */
  @Override
  public void alert(int level, String key, DetailMessageData detailMessageData,
      boolean closeProgressMeter) {
    if (ObjectUtil.isEmpty(key)) {
      return;
    }
    ArrayList<DetailMessageData> detailMessageDataList = new ArrayList<DetailMessageData>();
    detailMessageDataList.add(detailMessageData);
    // A null entry is kept in the list and is then skipped when deciding whether to add Details.
    alert(level, key, detailMessageDataList, closeProgressMeter, true);
  }

  /**
   * Displays an alert whose message is looked up in the configured resource bundle.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageDataList List of {@link DetailMessageData}.
   */
  @Override
  public void alert(int level, String key, ArrayList<DetailMessageData> detailMessageDataList) {
    if (ObjectUtil.isEmpty(key)) {
      return;
    }
    alert(level, key, detailMessageDataList, true, true);
  }


  /**
   * Displays an alert whose message is looked up in the configured resource bundle.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageData {@link DetailMessageData}
   */
  @Override
  public void alert(int level, String key, DetailMessageData detailMessageData) {
    if (ObjectUtil.isEmpty(key)) {
      return;
    }
    alert(level, key, detailMessageData, true);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageData {@link DetailMessageData}.
   * @param buttonKeys The keys into the resource bundle to use as buttons.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, DetailMessageData detailMessageData,
      String[] buttonKeys) {
    return confirm(level, key, detailMessageData, buttonKeys, null);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageData {@link DetailMessageData}.
   * @param buttonKeys The keys into the resource bundle to use as buttons.
   * @param defaultSelectedButton The default selected button.
   *
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, DetailMessageData detailMessageData, String[] buttonKeys,
      String defaultSelectedButton) {
    return confirm(level, key, detailMessageData, buttonKeys, true, defaultSelectedButton);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level The alert level.
   * @param msg The message to display.
   * @param detailMessageDataList List of {@link DetailMessageData}.
   * @param buttons The labels to use as buttons.
   * @param wordWrap True if the lines in the details dialog should be wrapped across multiple lines
   *        as needed. If false, the details will be displayed in a single line with horizontal
   *        scrolling.
   * @param defaultSelectedButton The default selected button.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String msg, ArrayList<DetailMessageData> detailMessageDataList,
      String[] buttons, boolean wordWrap, String defaultSelectedButton) {
    // Confirmations pass closeOnDetail false, so the prompt reappears after Details until a real
    // button or -1 is chosen. The operation monitor is always disabled.
    int result =
        showMessageDialog(level, msg, detailMessageDataList, buttons, false, true, wordWrap, defaultSelectedButton);
    // Only real button choices are logged. The Details index and -1 fall outside the range and are
    // not logged.
    if (result >= 0 && result < buttons.length) {
      LogHolder.log(Log.INFO, buttons[result], " selected");
    }
    return result;
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageData {@link DetailMessageData}.
   * @param buttonKeys The keys into the resource bundle to use as buttons.
   * @param wordWrap True if the lines in the details dialog should be wrapped across multiple lines
   *        as needed. If false, the details will be displayed in a single line with horizontal
   *        scrolling.
   * @param defaultSelectedButton The default selected button.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, DetailMessageData detailMessageData, String[] buttonKeys,
      boolean wordWrap, String defaultSelectedButton) {
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    String msg = key;
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);

      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }

    ArrayList<DetailMessageData> detailMessageDataList = null;
    if (detailMessageData != null) {
      detailMessageDataList = new ArrayList<DetailMessageData>();
      detailMessageDataList.add(detailMessageData);
    }
    return confirm(level, msg, detailMessageDataList, getStrings(buttonKeys), wordWrap,
        defaultSelectedButton);
  }

  /**
   * Prompts for OK or CANCEL.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageData {@link DetailMessageData}.
   * @return True if OK was pressed, false otherwise.
   */
  @Override
  public boolean confirmOKCancel(int level, String key, DetailMessageData detailMessageData) {
    String[] buttonKeys = {LABEL_OK, LABEL_CANCEL};
    return (confirm(level, key, detailMessageData, buttonKeys) == 0);
  }

  /**
   * Prompts for OK or CANCEL.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageDataList List of {@link DetailMessageData}.
   * @return True if OK was pressed, false otherwise.
   */
  @Override
  public boolean confirmOKCancel(int level, String key,
      ArrayList<DetailMessageData> detailMessageDataList) {
    String[] buttonKeys = {LABEL_OK, LABEL_CANCEL};
    return (confirm(level, key, detailMessageDataList, buttonKeys) == 0);
  }

  /**
   * Prompts from a list of buttons.
   *
   * @param level The alert level.
   * @param key The title to display and resource key to the message to display.
   * @param detailMessageDataList List of {@link DetailMessageData}.
   * @param buttonKeys The keys into the resource bundle to use as buttons.
   * @return The index of the button pressed.
   */
  @Override
  public int confirm(int level, String key, ArrayList<DetailMessageData> detailMessageDataList,
      String[] buttonKeys) {
    String msg = key;
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    if (!ObjectUtil.isEmpty(key)) {
      try {
        msg = rb.getString(key);
      } catch (java.util.MissingResourceException dummy) {
        // If the key does not map to a resource, then just carry on.
      }
    }
    return confirm(level, msg, detailMessageDataList, getStrings(buttonKeys), true, null);
  }

  protected int showMessageDialogWithCheckBox(int level, final String title, final String msg,
      String[] buttons, String defaultSelectedButton, String checkBoxText) {

    // Unlike showMessageDialog, this always disables the operation monitor; there is no flag to
    // keep it.
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    om.disable();


    int jopLevel = JOptionPane.PLAIN_MESSAGE;
    int logLevel = Log.INFO;
    switch (level) {
      case INTERNAL:
      case ERROR:
        jopLevel = JOptionPane.ERROR_MESSAGE;
        logLevel = Log.ERROR;
        break;
      case WARNING:
        jopLevel = JOptionPane.WARNING_MESSAGE;
        logLevel = Log.WARNING;
        break;
      case INFO:
        jopLevel = JOptionPane.INFORMATION_MESSAGE;
        logLevel = Log.INFO;
        break;
      case WARNING_LOG_ONLY:
        jopLevel = JOptionPane.WARNING_MESSAGE;
        logLevel = Log.WARNING_LOG_ONLY;
        break;
      case INFO_CONSOLE:
        jopLevel = JOptionPane.INFORMATION_MESSAGE;
        logLevel = Log.INFO_CONSOLE;
        break;
      default:
        LogHolder.debug("Unknown message level ", new Integer(level));
        break;
    }

    // Log the message to the client log for debugging.
    LogHolder.log(logLevel, msg);

    String[] allButtons = buttons;

    final String finalDefaultSelectedButton =
        ObjectUtil.asList(allButtons).contains(defaultSelectedButton) ? defaultSelectedButton : null;

    final int jopLevelFinal = jopLevel;
    final String[] allButtonsFinal = allButtons;

    // So that callers can tell whether the checkbox was selected, the returned index is
    // incremented by one when the checkbox is selected and the index is at least that of the
    // last button.
    final AlertResult alertResult = new AlertResult(buttons.length + 1);

    Runnable r = new Runnable() {
      @Override
      public void run() {
        LogHolder.pausePerfSum();

        AbstractFrame parent = null;
        try {
          parent = new AbstractFrame();
          ImageIcon icon = GUIUtil.newImageIconFromResource(
              ServiceManagerHolder.get().getResourceBundle().getString(ICON_MINIMIZED));
          parent.setIconImage(icon.getImage());
          parent.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
          parent.setVisible(true);
          parent.setVisible(false);
          // The font is set after the frame is shown and hidden, and it is read back for the wrap
          // metrics below.
          parent.setFont(GUIUtil.getDefaultUIFont(Font.PLAIN));
          // Word wrap the message.
          FontMetrics fm = parent.getFontMetrics(parent.getFont());
          String displayedMsg = getWrappedMessage(msg, fm, true);


          JCheckBox checkbox = new JCheckBox(checkBoxText);
          checkbox.setHorizontalAlignment(JLabel.CENTER);
          checkbox.setFont(GUIUtil.getDefaultUIFont(Font.ITALIC));
          Object[] params = {displayedMsg, checkbox};


          alertResult.result =
              JOptionPane.showOptionDialog(parent, params, title, JOptionPane.DEFAULT_OPTION,
                  jopLevelFinal, null, allButtonsFinal, finalDefaultSelectedButton);
          // With a checkbox the returned index can point one past the last button. For buttons
          // {OK, Cancel}, pressing Cancel (1) with the box ticked returns 2, and pressing OK
          // returns 0 either way. A dialog closed without a button returns -1, which is never
          // shifted.
          if (alertResult.result >= buttons.length - 1) {
            if (checkbox.isSelected()) {
              alertResult.result++;
            }
          }

        } catch (Exception ex) {
          ServiceManagerHolder.get().getAlertHandler().alert(ex, null);
        } finally {
          parent.dispose();
        }
        LogHolder.resumePerfSum();
      }
    };

    // When disabled or non-graphical, 0 is returned with no dialog and the checkbox state is not
    // reported.
    if (isEnabled()) {
      // If we are on the event thread, display the dialog in this thread.
      if (SwingUtilities.isEventDispatchThread()) {
        r.run();
      } else {
        try {
          SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
          // Just don't display the alert.
        }
      }
    } else {
      alertResult.result = 0;
    }

    return alertResult.result;
  }

  /**
   * Shared by every dialog this handler shows. It is consumed by the next dialog that returns, and
   * -1 means no override.
   */
  private int _programmaticAlertResult = -1;

  @Override
  public void setAlertResultProgrammatically(int result) {
    _programmaticAlertResult = result;
  }

  @Override
  public void closeAlertDialog() {
    Window[] windows = Window.getWindows();

    for (Window window : windows) {
      if (window.isVisible() && (window instanceof JDialog)) {
        JDialog dialog = (JDialog) window;
        // Only the first visible JOptionPane-based dialog or AlertDialog found is closed; other
        // open alerts stay up.
        if (dialog.getContentPane().getComponentCount() == 1
            && dialog.getContentPane().getComponent(0) instanceof JOptionPane) {
          dialog.dispose();
          return;
        } else if (dialog instanceof AlertDialog) {
          dialog.dispose();
          return;
        }

      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDisplayingAlerts() {
    // This always returns true here, whether the handler is enabled or not.
    return true;
  }

  /**
   * Checks whether an alert dialog is currently visible.
   * {@inheritDoc}
   */
  @Override
  public boolean isAlertActive() {
    boolean alertActive = false;
    Window[] windows = Window.getWindows();
    for (Window window : windows) {
      if (window.isVisible() && (window instanceof JDialog)) {
        JDialog dialog = (JDialog) window;
        // A visible dialog counts as an alert when its content is a single JOptionPane or when it
        // is an AlertDialog. The detail dialog matches neither test unless it is one of those
        // types.
        if ((dialog.getContentPane().getComponentCount() == 1)
            && (dialog.getContentPane().getComponent(0) instanceof JOptionPane)) {
          alertActive = true;
          return alertActive;
        } else if (dialog instanceof AlertDialog) {
          alertActive = true;
          return alertActive;
        }
      }
    }
    return alertActive;
  }



  @Override
  public void alertWithLogPath(Exception e, boolean showSummary, String msgKey,
      String detailMsgKey) {
    if (ObjectUtil.isEmpty(msgKey)) {
      return;
    }
    String errorMsg = e.getMessage();
    if (ObjectUtil.isEmpty(errorMsg)) {
      // An exception without a message is described by its stack trace elements instead.
      errorMsg = Arrays.toString(e.getStackTrace());
    }

    ServiceManager sm = ServiceManagerHolder.get();
    boolean graphical = sm.isGraphical();

    // Forcing graphical mode makes isEnabled true, so the summary shows even in non-graphical
    // sessions. The previous mode is restored afterwards.
    if (showSummary) {
      sm.setGraphical(true);
    }

    String logFile = LogHolder.get().getLogFileNameWithPath();
    String[] stringArgs = {errorMsg, logFile};

    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    // Unlike the other alert methods, this lookup has no fallback, so a missing key is not caught
    // here.
    String msg = rb.getString(msgKey);
    String detailMsg = null;
    if (!ObjectUtil.isEmpty(detailMsgKey)) {
      // The detail resource receives the error text and then the log file path as its substitution
      // arguments.
      detailMsg = StringUtil.replace(rb, rb.getString(detailMsgKey), stringArgs);
    }
    // The message is already resolved here, and alertMessage then looks it up again as a key,
    // falling back to the text itself.
    alertMessage(ERROR, msg, detailMsg);

    sm.setGraphical(graphical);
  }

  public String getWrappedMessage(String message, FontMetrics fontMetrics, boolean wordWrap) {
    String result = message;
    if (!ObjectUtil.isEmpty(message)) {
      if (wordWrap) {
        // Wraps at 900 pixels in the parent font.
        result = StringUtil.wordWrap(message, 900, fontMetrics);

        // If the last line is very short, join it onto the previous line
        // and let the dialog wrap it.
        String[] newLines = result.split("\n");
        String lastLine = newLines[newLines.length - 1];
        int lastLineWidth = fontMetrics.stringWidth(lastLine);

        // If the last wrapped line is under 100 pixels wide, it is joined to the line before with
        // a space, and the result ends with a space. For example, lines "A", "B", "c" become "A\nB
        // c ". A single line is never joined.
        if (newLines.length > 1 && lastLineWidth < 100) {
          StringBuffer buf = new StringBuffer();

          for (int i = 0; i < newLines.length; i++) {
            buf.append(newLines[i]);

            // A newline goes after every line except the last two; those get spaces instead.
            if (i < newLines.length - 2) {
              buf.append("\n");
            } else {
              buf.append(" ");
            }
          }

          result = buf.toString();
        }
      }

      // Applied even when wordWrap is false, as long as the message is non-empty.
      result = StringUtil.formatLeftToRight(result);
    }
    return result;
  }

}
