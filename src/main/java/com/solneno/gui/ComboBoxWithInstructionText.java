package com.solneno.gui;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.JTextComponent;

public class ComboBoxWithInstructionText extends JComboBox {

  private static final long serialVersionUID = 1L;

  /** A boolean to denote if this component is editable or not */
  boolean _editable = false;

  /**
   * A boolean flag to denote that the Ghost Text Checking Listeners are active
   * right now. This needs to be used as a flag to avoid adding duplicate
   * listeners.
   */
  protected boolean _isDisplayingInstructionListenersActive = false;

  /** A flag to denote that the focus and item listeners have been added once already */
  private boolean _instructionListenersAdded = false;

  /**
   * A boolean member to denote state of display of the Ghost Text/Instruction
   * at current time in the combo box
   */
  private boolean _isDisplayingInstruction = true;

  /** A flag to denote whether to ignore the item fired events or not */
  boolean _ignoreEvent = false;

  /** A member to keep track of the previous text that was in the combo box */
  private String _oldValue = null;

  /** A member to keep track of the maximum length allowed for the combo box. */
  private int _maxLength = -1;

  /** This holds the prototype display value that determines the size of the combo box */
  private String _prototypeDispValue = "XXXXXXXXX";

  /**
   * The instruction text displayed in the combo box when nothing is
   * written
   */
  private String _instructionText = null;

  /**
   * Give me a model if you want to override the default combo box model. This is
   * only a reference and so should not be set back to null.
   */
  protected ComboBoxModel _model = null;

  public ComboBoxWithInstructionText(String instructionText) {
    this(instructionText, null);
  }

  public ComboBoxWithInstructionText(String instructionText, ComboBoxModel model) {
    this(false, instructionText, model);
  }

  public ComboBoxWithInstructionText(boolean editable, String ghostText, ComboBoxModel model) {
    this(editable, -1, ghostText, model);
  }

  public ComboBoxWithInstructionText(boolean editable, int maxLength, String ghostText, ComboBoxModel model) {
    _instructionText = ghostText;
    _editable = editable;
    _maxLength = maxLength;
    _model = model;
    buildPanel();
  }

  public void buildPanel() {
    ComboBoxModel model = getComboBoxModel();
    if (model != null) {
      setModel(model);
    }
    setPrototypeDisplayValue(_prototypeDispValue);
    setRenderer(new ComboListCellRenderer(this));
    // Always editable at the combo level so the instruction text can appear in the editor field;
    // whether the user may type is set on the editor's text field from _editable.
    setEditable(true);
    // The editor must be installed before setInstructionText, because setInstructionLabel writes
    // the ghost text into this editor's component.
    setEditor(new AbstractComboboxEditor(_editable));
    addActionListener(comboListener);
    setInstructionText();
  }

  protected ComboBoxModel getComboBoxModel() {
    return _model;
  }

  /**
   * Returns null when the field is empty or still shows the instruction text, so the ghost text
   * never counts as a value.
   */
  public Object getValue() {

    Object result = null;
    JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
    String value = textComponent.getText();
    if (value != null && !ObjectUtil.isEmpty(value) && !value.equals(_instructionText)) {
      result = getSelectedItem();
    }
    return result;
  }

  /**
   * A non-empty value is applied only when the box is editable; a null clears the selection, and
   * an empty non-null value leaves it unchanged.
   */
  public void setValue(Object object) {
    if (!ObjectUtil.isEmpty(object)) {
      String value = object.toString();
      String selection = value.trim();
      if (_editable) {
        setSelectedItem(selection);
      } else {
        LogHolder.log(Log.ERROR, "The ComboBoxWithInstructionText is non editable hence cannot set value");
      }
      // Recorded even when the value was not applied, so the action listener compares against the
      // current selection.
      _oldValue = getSelectedItem() != null ? getSelectedItem().toString() : "";
    } else if (object == null) {
      setSelectedIndex(-1);
    }
  }

  ActionListener comboListener = new ActionListener() {
    // Evaluated while the instance fields are initialised, before the constructor body runs
    // buildPanel and installs any model, so it reflects the default model at that point.
    String oldValue = getSelectedItem() != null ? getSelectedItem().toString() : "";

    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == "comboBoxEdited" || e.getActionCommand() == "comboBoxChanged") {
        String selectedItem = getComboBoxValue();
        if (selectedItem != null) {
          if (selectedItem.equals(_instructionText)) {
            oldValue = _instructionText;
          }
          if (!selectedItem.equals(_instructionText)) {
            ComboBoxWithInstructionText.this._isDisplayingInstruction = false;
            // Clearing the field right after the instruction was shown does not count as a new
            // value.
            boolean isNewValueEmpty = ObjectUtil.isEmpty(selectedItem) && _oldValue != null && _oldValue.equals(_instructionText);

            boolean isOldValueEmpty = ObjectUtil.isEmpty(_oldValue) && selectedItem.equals(_instructionText);

            // Only a real change of text is recorded, and it clears the active flag so the
            // instruction can be installed again later.
            if (!isNewValueEmpty && !isOldValueEmpty && !selectedItem.equals(oldValue)) {
              _isDisplayingInstructionListenersActive = false;
              oldValue = getComboBoxValue();
              _oldValue = getComboBoxValue();
            }
            JTextComponent textField = (JTextComponent) getEditor().getEditorComponent();
            // Typed or chosen values are drawn in normal colour, not the greyed instruction
            // colour.
            textField.setForeground(Color.BLACK);
          }
        }
      }
    }
  };

  private String getComboBoxValue() {
    String result = "";
    Object value = getSelectedItem();
    if (value != null) {
      result = value.toString();
    }
    return result;
  }

  /**
   * The flag lets the instruction label and its listeners be installed only while they are not
   * already active.
   */
  public void setInstructionText() {
    if (!_isDisplayingInstructionListenersActive) {
      _isDisplayingInstructionListenersActive = true;
      setEditable(true);
      setInstructionLabel();
    }
  }

  private void setDisplayInstructionListeners() {
    JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
    if (_editable) {
      if (_instructionListenersAdded) {
        return;
      }
      _instructionListenersAdded = true;
      textComponent.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent fe) {
          JTextComponent textField = (JTextComponent) fe.getSource();
          if (ObjectUtil.isEmpty(textField.getText())) {
            setInstructionLabel();
          }
        }

        // On first focus the ghost text is removed by giving the field a new empty document and
        // clearing the selection.
        public void focusGained(FocusEvent e) {
          if (_isDisplayingInstructionListenersActive && _isDisplayingInstruction & _editable) {
            JTextComponent textField = (JTextComponent) getEditor().getEditorComponent();
            textField.setDocument(new StringDocument(_maxLength));
            // Suppresses the item listener so clearing the instruction is not taken as the user
            // blanking the value.
            _ignoreEvent = true;
            setSelectedItem(null);
            textField.setForeground(Color.BLACK);
            _ignoreEvent = false;
            _isDisplayingInstruction = false;
          }
        }
      });
      addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (!_ignoreEvent) {
            // A blank item means the user emptied the box, so the instruction may be shown again
            // on the next setInstructionText call.
            if (ObjectUtil.isEmpty(e.getItem()) || ObjectUtil.isEmpty(e.getItem().toString())) {
              // This is to handle the situation in a case when the typed in
              // value is reset to blank
              _isDisplayingInstructionListenersActive = false;
              _ignoreEvent = true;
            }
          }
        }

      });
    } else {
      textComponent.setEditable(_editable);
    }
  }

  private void setInstructionLabel() {
    JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
    // A fresh document drops any text and limits left in the old one before the instruction is
    // written.
    textComponent.setDocument(new StringDocument(-1));
    // The instruction is drawn in the disabled colour to set it apart from real input.
    textComponent.setForeground(textComponent.getDisabledTextColor());
    setSelectedItem(_instructionText);
    setDisplayInstructionListeners();
    _isDisplayingInstruction = true;
    // Marks the instruction as the previous value, so an empty edit straight after it is not
    // treated as a change.
    _oldValue = _instructionText;
  }

  /**
   * Editor whose inner text field carries the real editability, since the combo itself is always
   * switched to editable so the ghost text can be shown.
   */
  private class AbstractComboboxEditor extends BasicComboBoxEditor {

    private AbstractComboboxEditor(boolean isEditable) {
      super();
      editor.setEditable(isEditable);
      editor.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
      if (!isEditable) {
        editor.setBackground(Color.WHITE);
      }
    }

    public void setItem(Object anObject) {
      super.setItem(anObject);
      // Keeps the start of long text visible instead of the end.
      editor.setCaretPosition(0);
      // The tooltip mirrors the full editor text, which the field may be too narrow to show.
      ComboBoxWithInstructionText.this.setToolTipText(editor.getText());
    }
  }

  /**
   * An empty tool tip text is replaced by null, which removes the tool tip.
   */
  @Override
  public void setToolTipText(String text) {
    // An empty text is turned into null so no blank tooltip appears.
    if (ObjectUtil.isEmpty(text)) {
      text = null;
    }
    super.setToolTipText(text);
  }

  private class ComboListCellRenderer extends BasicComboBoxRenderer {

    private ComboBoxWithInstructionText combo;

    public ComboListCellRenderer(ComboBoxWithInstructionText comboBox) {
      combo = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // Set the tooltip text only for entries in the list
      if (index > -1) {
        if (value != null && !ObjectUtil.isEmpty(value.toString())) {
          list.setToolTipText(value.toString());
        } else {
          list.setToolTipText(null);
        }
      }

      // Shorten the text so it fits into the width of the combo box
      FontMetrics fm = getFontMetrics(getFont());
      // The available width is the combo's width, so long entries are clipped to fit it.
      Rectangle textRect = new Rectangle(combo.getWidth(), getPreferredSize().height);
      // layoutCompoundLabel returns the text clipped with an ellipsis when it does not fit
      // textRect.
      String shortText = SwingUtilities.layoutCompoundLabel(this, fm, value == null ? "" : value.toString(), null, getVerticalAlignment(),
          getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), textRect, new Rectangle(), textRect,
          getIconTextGap());

      super.setText(shortText);
      return this;
    }
  }
}
