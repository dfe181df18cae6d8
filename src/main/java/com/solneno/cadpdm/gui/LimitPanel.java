package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.gui.IntegerDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * LimitPanel represents the GUI for user-input of relational and recursive
 * levels.
 */
public class LimitPanel extends JPanel
{
  private final static String MSG_LIMIT_ERROR = 
      "com.solneno.cadpdm.gui.LimitPanel.msgLimitError";

  /** Text field for the limit. */
  private JTextField _limitField = null;

  /** Show options flag, if someting like traversal levels is needed. */
  private boolean _showOptions = false;

  private Class _clazz = null;

  /** Apply the limit whenever the text field is changed. */
  private boolean _applyOnChange = false;

  /**
   * Create the limit panel.
   * 
   * @param label label to be used for the panel or its frame title.
   * @param showFrame Whether a container frame should be shown
   * @param clazz The class whose interruptible operation limit is represented.
   * @param applyOnChange If true, changed value will be applied to global
   *          interruptible operation handler
   */
  public LimitPanel(String label, boolean showFrame, Class clazz,
      boolean applyOnChange)
  {
    super(new GridBagLayout());
    _clazz = clazz;
    _applyOnChange = applyOnChange;
    buildPanel(showFrame, label);
  }

  /**
   * Create the limit panel.
   * 
   * @param label label to be used for the panel or its frame title.
   * @param showFrame Whether a container frame should be shown
   * @param clazz The class whose interruptible operation limit is represented.
   * @param applyOnChange If true, changed value will be applied to global
   *          interruptible operation handler
   * @param options Extra options to allow for other peicese, as in
   *          recursive/relational special pick dialog
   */
  public LimitPanel(String label, boolean showFrame, Class clazz,
      boolean applyOnChange, boolean options)
  {
    super(new GridBagLayout());
    _clazz = clazz;
    _applyOnChange = applyOnChange;
    _showOptions = options;
    buildPanel(showFrame, label);
  }

  /**
   * Get the current limit.
   * 
   * @return Return the currently set limit.
   */
  public int getLimit()
  {
    // -1 means there is no limit; this is returned for an empty field or a lone "-" that cannot be
    // parsed.
    int result = -1;
    String limitStr = _limitField.getText();
    if (limitStr != null)
    {
      limitStr = limitStr.trim();
      if (limitStr.length() > 0 && !limitStr.equals("-"))
      {
        // Example: " 12 " gives 12. The integer-only document keeps other characters out, although
        // a value past the int range would still fail to parse.
        result = Integer.parseInt(limitStr);
      }
    }
    return result;
  }

  /**
   * Apply the limit.
   */
  public void apply()
  {
    int limit = getLimit();
    // With apply on change, this runs on every insert or remove, so clearing the field sets the
    // limit to -1.
    InterruptibleOperationHelper.setLimit(_clazz, limit);
  }
  
  public void updateLimit()
  {
    int limit = InterruptibleOperationHelper.getLimit(_clazz);
    String str = "";
    // A negative limit appears as an empty field, which getLimit reads back as -1.
    if(limit >= 0)
    {
      str = String.valueOf(limit);
    }
    _limitField.setText(str);
  }

  /**
   * Get the dialog component of a given string name.
   * 
   * @param str The string literal of the label, text field,...
   */
  public Object getDialogComponent(String str)
  {
    Object result = null;
    // Only "TEXT_FIELD_LEVELS" is recognized; any other name gives null.
    switch (str)
    {
    case "TEXT_FIELD_LEVELS":

      result = _limitField;
      break;

    default:

      break;
    }

    return result;
  }

  /**
   * Build the panel.
   * 
   * @param showFrame boolean indicating whether a frame should be shown
   * @param label label or frame title to display
   */
  private void buildPanel(boolean showFrame, String label)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 2, 0, 2);

    int col = 0;
    Border empty = BorderFactory.createEmptyBorder();
    // With a frame, the label is used as the border title; without one, it becomes a separate
    // JLabel in the first column.
    if (showFrame)
    {
      setBorder(BorderFactory.createTitledBorder(label));
    }
    else
    {
      setBorder(empty);
      JLabel limitLbl = new JLabel(label);
      limitLbl.setBorder(empty);
      gbc.gridx = col++;
      gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 0;
      gbc.weighty = 0;
      add(limitLbl, gbc);
    }
    
    int limit = InterruptibleOperationHelper.getLimit(_clazz);
    String str = "";
    if(limit >= 0)
    {
      str = String.valueOf(limit);
    }

    // Create the integer-only field
    IntegerDocument doc = new IntegerDocument();
    // The field is created with a width of 3 columns and filled with the current limit for _clazz.
    _limitField = new JTextField(doc, str, 3);
    gbc.gridx = col++;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0;
    gbc.weighty = 0;
    if (_showOptions)
    {
      // The extra 12 pixels of padding widen the field when the panel is used with options.
      gbc.ipadx = 12;
    }
    else
    {
      gbc.ipadx = 0;
    }
    add(_limitField, gbc);

    if (_applyOnChange)
    {
      doc.addDocumentListener(new DocumentListener()
      {
        public void insertUpdate(DocumentEvent e)
        {
          // Each edit of the field is applied at once, so partial input such as "1" before "12" is
          // applied in turn.
          apply();
        }

        public void removeUpdate(DocumentEvent e)
        {
          apply();
        }

        public void changedUpdate(DocumentEvent e)
        {
          // nothing
        }
      });
    }

  }

  /**
   * Set the limit value to the panel.
   * 
   * @param limit Limit to set.
   */
  public void updateLimit(int limit)
  {
    String str = "";
    if (limit >= 0)
    {
      str = String.valueOf(limit);
    }
    _limitField.setText(str);
  }

}
