package com.solneno.cadpdm.pe.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.IntegerDocument;
import com.solneno.gui.LongMessageDialog;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class defines the PE specific aspects of the Purge dialog mechanism.
 * In particular, the client is expected to initialize an instance of this
 * dialog via a public constructor, set the available elements details
 * via {@link #setDetails(Collection)}, activate the dialog, and upon
 * successful return from that call, query the maximum number of versions
 * to keep via {@link #getVersionsToKeep}.
 *
 */
public class PEPurgeDialog extends AbstractDialog {
  /**
   * The name of the (properties file) resource string bundle key
   * for the minimized icon.
   */
  public static final String ICON_MINIMIZED = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.iconMin";

  /**
   * The name of the (properties file) resource string bundle key
   * for the label that appears in the dialog's title bar.
   */
  public static final String LABEL_TITLE = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblTitle";

  /**
   * The name of the (properties file) resource string bundle key
   * for the label for the OK button.
   */
  public static final String LABEL_OK = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblOK";

  /**
   * The name of the (properties file) resource string bundle key
   * for the label for the Cancel button.
   */
  public static final String LABEL_CANCEL = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblCancel";

  /**
   * The label for the Details button.
   */
  public static final String LABEL_DETAILS = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblDetails";

  /**
   * The name of the (properties file) resource string bundle key
   * for the label for the text field that appears on the dialog.
   * This is the text that prompts the user for the number of
   * versions to keep.
   */
  public static final String LABEL_KEEP = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblKeep";

  /**
   * The title of the details dialog.
   */
  public static final String LABEL_DETAILS_TITLE = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblDetailsTitle";

  /**
   * The label on the close button for the details dialog.
   */
  public static final String LABEL_DETAILS_CLOSE = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.lblDetailsClose";

  /**
   * The label for the Save As button for the details dialog.
   */
  public static final String LABEL_DETAILS_SAVEAS = "com.solneno.cadpdm.AbstractAlertHandler.lblDetailsSaveAs";

  /**
   * The name of the (properties file) resource string bundle key
   * for the actual details text in the details dialog,
   */
  public static final String MSG_DETAILS = "com.solneno.cadpdm.pe.gui.PEPurgeDialog.msgDtl";

  /** The elements for the details table. */
  private Collection _elements = null;

  /** The text field that the user uses to supply the number of versions
   * to keep data. */
  private JTextField _keepField = null;

  /** The Details button */
  private JButton _dtlBtn = null;

  /** The details dialog */
  private LongMessageDialog _detailDialog = null;

  /** The resource key for the column header of the details table. */
  private static final String COLUMN_HEADERS_NAME = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

  /**
   * Creates a modal purge dialog.
   *
   * @param owner The window that owns this dialog.
   */
  public PEPurgeDialog(Frame owner) {
    // The title is looked up before the superclass runs, so the service manager and its bundle
    // must already be in place when this dialog is built.
    super(owner,
          ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          true);

    // Components are built only after the superclass constructor has set up the content and button
    // panes.
    createDialog();
  }

  /**
   * Creates a modal purge dialog.
   *
   * @param owner The window that owns this dialog.
   */
  public PEPurgeDialog(Dialog owner) {
    super(owner,
          ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
          true);

    createDialog();
  }

  /**
   * This is mostly an internal method, it creates the dialog
   * but does not make it visible. All of the programmer-specified
   * components (in this case, just the text field) are made available
   * for end-user interaction upon return from the constructor.
   */
  private void createDialog() {
    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();

    setSize(300,150);

    setIconImageFromResource(rb.getString(ICON_MINIMIZED));

    Container cp = getContentPane();

    cp.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets = new Insets(2,2,2,2);

    JLabel keepLbl = new JLabel(rb.getString(LABEL_KEEP));

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;

    cp.add(keepLbl,gbc);

    // The field starts with the configured purge count; the cast assumes the active configuration
    // is a PEConfig.
    int nKeep =((PEConfig)sm.getConfig()).getPEPurge();
    String str = String.valueOf(nKeep);

    IntegerDocument doc = new IntegerDocument();

    // Lower bound 1 means a keep count of zero or less cannot be typed, so a purge never keeps
    // nothing.
    doc.setLowerBound(1);   // don't allow 0 or "negative" values

    // Three columns fit values up to 999; the document rather than the width limits what is
    // accepted.
    _keepField = new JTextField(doc,str,3);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;

    cp.add(_keepField,gbc);

    // Re-validate the input whenever a key is released.
    _keepField.addKeyListener
    (
      new KeyListener()
      {
        public void keyTyped(KeyEvent e) {}
        public void keyPressed(KeyEvent e) {}

        public void keyReleased(KeyEvent e)
        {
          // Validation runs on key release so that the text already holds the typed character.
          onKeepTextFieldChanged();
        }
      }
    );

    // Now invoke our base class to add the standard buttons.
    addStandardButtons(rb.getString(LABEL_OK),
                       rb.getString(LABEL_CANCEL));

    // Add the Details button to the button pane after the standard buttons.
    _dtlBtn = new JButton(rb.getString(LABEL_DETAILS));

    _dtlBtn.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          showDetailDialog();
        }
      }
    );

    // The Details button must be added after addStandardButtons so it appears to the right of OK
    // and Cancel.
    getButtonPane().add(_dtlBtn);

    // disable the OK button until the user enters data
    onKeepTextFieldChanged();
  }

  /**
   * Enables OK only for a positive integer; blank or unparsable text leaves OK disabled, and a
   * parsed value of zero or less clears the field.
   */
  private void onKeepTextFieldChanged()
  {
    boolean isValidInput = false;

    String text = _keepField.getText();

    if (ObjectUtil.isEmpty(text) == false)
    {
      try
      {
        if (Integer.parseInt(text) > 0)
          isValidInput = true;
        else
          _keepField.setText("");     // reset the value to nothing
      }
      catch (NumberFormatException e)
      {
        // not a valid number; the OK button stays disabled
      }
    }

    // This relies on _btnOK having been created by addStandardButtons, so it must not be called
    // before that.
    _btnOK.setEnabled(isValidInput);
  }


  /**
   * This method is used by client classes to set the elements to
   * display in the details table.
   * @param elements The element collection to display.
   * The elements in the collection must be of type
   *    {@link com.solneno.cadpdm.OperationElement}.
   */
  public void setDetails(Collection elements)
  {
    _elements = elements;
  }


  /**
   * Every client of this class is expected to invoke this method
   * upon successful return from activating this dialog.
   * @return the number of versions of an element to keep
   */
  public int getVersionsToKeep()
  {
    // Zero is returned when the field is blank or holds only a minus sign; callers should treat
    // zero as no value given.
    int result = 0;

    // See if the user supplied us with a value, and if so, use it.
    String keepStr = _keepField.getText();

    if (keepStr != null)
    {
      keepStr = keepStr.trim();

      // A lone "-" is skipped because Integer.parseInt would throw on it; other non-numeric text
      // still throws NumberFormatException.
      if ((keepStr.length() > 0) && (!keepStr.equals("-")))
      {
        // Convert the user supplied value into our return value
        result = Integer.parseInt(keepStr);
      }
    }

    return result;
  }


  /**
   * This method is responsible for showing the Details dialog.
   */
  protected void showDetailDialog()
  {
    // The details dialog is built once and reused; its message is rebuilt on every show so later
    // setDetails calls are reflected.
    if (_detailDialog == null)
    {
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

      _detailDialog =
        new LongMessageDialog
        (
          rb.getString(LABEL_DETAILS_TITLE),
          rb.getString(LABEL_DETAILS_CLOSE),
          rb.getString(LABEL_DETAILS_SAVEAS)
        );

      _detailDialog.setSize(600,400);
    }

    // now display the detail info
    String[] columnHeadersName = {COLUMN_HEADERS_NAME};

    // If setDetails was never called, _elements is null and is passed to ListPrinter as is.
    ListPrinter lp = new ListPrinter(MSG_DETAILS,_elements,columnHeadersName);

    _detailDialog.setMessage(lp,true);

    try
    {
      // Failures while showing the details are only logged, so the purge dialog stays open.
      _detailDialog.activate();
    }
    catch (InvocationTargetException e)
    {
      LogHolder.log(e);
    }
    catch (InterruptedException e)
    {
      LogHolder.log(e);
    }
  }


  /**
   * Returns the dialog component registered under the given key,
   * or null for an unknown key.
   */
  @Override
  public Object getDialogComponent(String key)
  {
    Object result = null;

    // Switching on a null key throws NullPointerException, so callers must pass a non-null key.
    switch (key)
    {
      case "TEXT_FIELD_KEEP":
        result = _keepField;
        break;

      case "BUTTON_DETAILS":
        result = _dtlBtn;
        break;
    }

    return result;
  }
}
