/*
 * Editable combo box for picking a naming pattern, with a "various" mode and type-ahead filtering.
 * The action listener reacts to each real selection change: it fires a "comboBoxChanged" property
 * change and passes the pattern to the NamingPatternModels set through setNamingPatternModel. That
 * model must be set before any non-various selection reaches the listener, because the listener
 * calls it without a null check. In various mode the editor shows a localized label in the
 * disabled color; a focus listener clears the label on focus gained and puts it back on focus lost
 * if the text was left empty. ComboAutoFillHandler keeps a snapshot of the full pattern list and
 * swaps filtered models into the box as the user types.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.StringDocument;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.JTextComponent;

public class NamingPatternComboBox extends JComboBox<String>{
  
  private static final long serialVersionUID = 1L;
  /**
   * Read by setVariousListeners and focusGained; nothing in this class sets it to false, so the
   * focus handling stays active.
   */
  private boolean   _editable = true;
  /**
   * Last value announced through firePropertyChange, or the various label while in various mode;
   * used as the "old" value of the next change event.
   */
  protected String _oldCbValue = null;
  protected boolean _isVarious = false;
  protected boolean _isVariousListenersActive = false;
  protected boolean _firstTimeEditingStarted = false;
  
  boolean _ignoreEvent = false;
  
  static final ResourceBundle _rb = ServiceManagerHolder.get().getResourceBundle();
  static final String LABEL_VARIOUS = "com.solneno.gui.JProperty.lblVarious";
  
  private ComboAutoFillHandler comboAutoFillHandler = null;
  private ComboBoxModel<String> comboBoxModel = null;
  protected NamingPatternModels _nrPatternModelCol =  null;
  /**
   * Constructor.
   */
  public NamingPatternComboBox() {
    // Field initializers, including comboActionListener, have already run at this point, so
    // buildComboBox can register that listener.
    buildComboBox();
  }
    
  /**
   * Constructor.
   * @param comboModel
   */
  public NamingPatternComboBox(DefaultComboBoxModel<String> comboModel) {
    super(comboModel);
    buildComboBox(); 
  }
  
  private void buildComboBox(){
    setComboBoxListener();    
    OperationType operation = ServiceManagerHolder.get().getOperationType();
    // The prototype value sets the box's preferred width: twelve characters for register-new
    // operations, otherwise one.
    String dispValue = operation.isRegisterNew() ? "XXXXXXXXXXXX" : "X";
    
    setPrototypeDisplayValue(dispValue);    
    setEditable(_editable);
    setEditor(new PatternComboboxEditor(true));
    setRenderer(new ComboListCellRenderer(this));
    setBorder(BorderFactory.createLineBorder(Color.GRAY));  
    
     // Autofill on lookup    
    Component textComponent = getEditor().getEditorComponent();
    if (textComponent instanceof JTextComponent) {
      textComponent = (JTextComponent) textComponent;
    
      // create and store the ComboAutoFillHandler for autofill the combobox from given patterns list
      comboAutoFillHandler = new ComboAutoFillHandler(this);
      // The key listener goes on the editor's text component rather than the combo, so it sees
      // each keystroke typed into the field.
      textComponent.addKeyListener(comboAutoFillHandler);
    }
    
  }
  
  /**
   * Model for the NamingPattern ComboBox
   * @param patternCbModel the new model
   */
  public void setPatternComboModel(ComboBoxModel<String> patternCbModel) {
    
    this.comboBoxModel = patternCbModel;
    // The handler sets the same model again and rebuilds its pattern snapshot from it; if the
    // snapshot is not refreshed, typing would filter against the old patterns.
    this.setModel(comboBoxModel);
    if (comboBoxModel != null && comboAutoFillHandler != null) {
      // Update comoboAutofill handler patternList 
      comboAutoFillHandler.setComboBoxModel(comboBoxModel);
    }
    
  }
  
  /**
   * Model for the NamingPattern List
   * @param nrPatternModelCol the new model
   */
  public void setNamingPatternModel(NamingPatternModels nrPatternModelCol) {
    this._nrPatternModelCol = nrPatternModelCol;
  }
  
  /**
   * Sets the given JComboBox to the various state
   */
  public void setVarious() {
    // The flag keeps repeated calls from adding the focus listener again while various mode is
    // already active.
    if (!_isVariousListenersActive) {
      _isVariousListenersActive = true;
      setEditable(true);
      setVariousLabel();
    }
  }
  
  private void setVariousLabel() {
    JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();

    editor.setForeground(editor.getDisabledTextColor());
    // Selecting the label fires the action listener, which ignores it because the item equals the
    // various label.
    setSelectedItem(_rb.getString(LABEL_VARIOUS));    
    setVariousListeners();
    _isVarious = true;
    // Recording the label as the old value lets the next real selection pass the check in the
    // action listener and fire a change.
    _oldCbValue = _rb.getString(LABEL_VARIOUS);
  }
  
    private void setVariousListeners() {
        JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
        if (_editable) {
          textComponent.addFocusListener(variousStateFocusAdapter);    
        }              
    }
    
    FocusAdapter variousStateFocusAdapter = new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        JTextComponent editor = (JTextComponent) fe.getSource();
        // The label comes back only if editing started in this focus cycle and the field was left
        // empty. For example, the user clicks in, types nothing and tabs away.
        if (ObjectUtil.isEmpty(editor.getText()) && _firstTimeEditingStarted) {
          setVariousLabel();        
        }
        _firstTimeEditingStarted = false;
      }
      
      public void focusGained(FocusEvent fe) {
        
        // Runs only once per various cycle, because it clears _isVarious, so later focus gains
        // leave typed text alone.
        if (_isVariousListenersActive && _isVarious&_editable) {                  
          JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();          
          editor.setDocument(new StringDocument(-1));          
          // _ignoreEvent is true only while the selection is being cleared. Clearing the selection
          // gives the action listener a null item, so it does nothing.
          _ignoreEvent = true;
          
          setSelectedItem(null);
          editor.setForeground(Color.BLACK);
          
          _ignoreEvent = false;
          _isVarious = false;
          _firstTimeEditingStarted = true;          
        }
      }
    };
  
  /**
   * The focus listener stays attached, but it becomes inert, because focusGained checks
   * _isVariousListenersActive and focusLost checks _firstTimeEditingStarted.
   */
  public void setNonVariousState(){
    _isVarious = false;
    _isVariousListenersActive = false;
    _firstTimeEditingStarted = false;
    _ignoreEvent = false;

    JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
    editor.setForeground(Color.BLACK);    
  }
    
  ActionListener comboActionListener = new ActionListener() {
    // Evaluated once when the listener is built: it holds the model's initial selection, or an
    // empty string when none is selected.
    String oldCbValue = getSelectedItem() != null ? getSelectedItem()
                                                             .toString() : "";
    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == "comboBoxChanged") {
        String selectedItem = (String) getSelectedItem();
                      
        if (selectedItem != null) {      
          
          if (!selectedItem.equals(_rb.getString(LABEL_VARIOUS))) {
            _isVarious = false;
            
            // boolean flags
            boolean isNewValueEmpty =
              ObjectUtil.isEmpty(selectedItem) && _oldCbValue != null &&
              _oldCbValue.equals(_rb.getString(LABEL_VARIOUS));
            boolean isOldValueEmpty =
              ObjectUtil.isEmpty(_oldCbValue) && selectedItem.equals(_rb.getString(LABEL_VARIOUS));
            
  
            // post validation for editor changes && to avoid lots of fireProperty changed generation
            // if we simply call "selectItem"
            
            if (!isNewValueEmpty && !isOldValueEmpty) {
              // The change fires only if the item differs from the last value this listener saw,
              // or if the box is leaving various mode. Example: in various state, picking "AB-###"
              // fires a change with the label as the old value and "AB-###" as the new one.
              if (!selectedItem.equals(oldCbValue) || _rb.getString(LABEL_VARIOUS).equals(_oldCbValue)) {
                // Leaving various mode turns off the focus handling, so a later focus gain does
                // not wipe the chosen pattern.
                _isVariousListenersActive = false;
                firePropertyChange("comboBoxChanged",                          
                                   _oldCbValue, selectedItem);
                                   
                // _nrPatternModelCol must be non-null here.
                _nrPatternModelCol.setSelectedPattern(selectedItem);
                oldCbValue = (String)getSelectedItem();
                _firstTimeEditingStarted = false;
                _oldCbValue = (String)getSelectedItem();   
              }
            }
          }
        }
      }
    }
  };
  
  /**
   * The editor that is placed in textfield of the ComboBox
   */
  private class PatternComboboxEditor extends BasicComboBoxEditor {
    private PatternComboboxEditor(boolean isEditable) {
      super();
      editor.setEditable(isEditable);
      editor.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
      if (!isEditable) {
        editor.setBackground(Color.WHITE);
      }
    }

    /**
     * Putting the caret at 0 keeps the start of a long pattern visible. The tooltip call resolves
     * to the enclosing combo box, because BasicComboBoxEditor is not a component, so hovering the
     * combo shows the full text.
     */
    public void setItem(Object anObject) {
      String value = (String) anObject;
      super.setItem(value);
      editor.setCaretPosition(0);
      setToolTipText(editor.getText());
    }
  }
  
  /**
   * The ListCellRenderer that will be set by default
   */
  private class ComboListCellRenderer extends BasicComboBoxRenderer {
    private static final long serialVersionUID = 1L;
    private JComboBox<String> combo;

    public ComboListCellRenderer(JComboBox<String> comboBox) {
      super();
      combo = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      
      // Index -1 is the value painted in the closed box, not a popup row, so the list tooltip is
      // left alone for it.
      if (index > -1) {
        if (value == null || ObjectUtil.isEmpty(value.toString())) {        
          list.setToolTipText(null);        
        } else {
          list.setToolTipText(value.toString());
        }
      }
      Rectangle textRect = new Rectangle(combo.getWidth(), getPreferredSize().height);
      String text = value != null ? value.toString() : "";
      // layoutCompoundLabel clips the text to the combo's width and ends it with an ellipsis if it
      // does not fit, so long patterns do not widen the popup.
      String shortText = SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), text, null,
                                                            getVerticalAlignment(),
                                                            getHorizontalAlignment(),
                                                            getVerticalTextPosition(), getHorizontalTextPosition(),
                                                            textRect, new Rectangle(), textRect, getIconTextGap());
      super.setText(shortText);
      return this;
    }
  }

  /**
   * Auto Fill handler for the combobox model
   */
  private class ComboAutoFillHandler extends KeyAdapter {
    private final JComboBox<String> comboBox;
    /**
     * Full list of patterns from the last model given to the handler. keyTyped replaces the
     * combo's model with filtered ones, so this list is the only source for rebuilding
     * suggestions.
     */
    private final List<String> patternList = new ArrayList<String>();
    private boolean hidePopUp;
    
    
    public ComboAutoFillHandler(JComboBox<String> patternComboBox) {
      this.comboBox = patternComboBox;
      updatePatternsList();
    }

    public void setComboBoxModel(ComboBoxModel<String> patternModel) {
      comboBox.setModel(patternModel);
      updatePatternsList();
    }

    private void updatePatternsList() {
      // update interval list to match the model in the Combobox
      patternList.clear();
      ComboBoxModel<String> patternModel = comboBox.getModel();
      // getItemAt reads from the combo's current model, which is the model fetched just above, so
      // the snapshot matches it.
      for (int i = 0; i < patternModel.getSize(); i++) {
        patternList.add(comboBox.getItemAt(i));
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void keyTyped(final KeyEvent event) {
      // invoke later needed because updating the model while inside a key event
      // handler will fail
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          String inputStr = ((JTextComponent) event.getComponent()).getText();
          ComboBoxModel<String> comboBoxModel;
          // An empty field restores every pattern and opens the popup, so deleting all the text
          // brings the full list back.
          if (inputStr.isEmpty()) {
            String[] array =
              patternList.toArray(new String[patternList.size()]);
            comboBoxModel = new DefaultComboBoxModel<String>(array);
            setSuggestionModel(comboBox, comboBoxModel, "");
            comboBox.showPopup();
          } else {
            comboBoxModel = getSuggestedModel(patternList, inputStr);
            setSuggestionModel(comboBox, comboBoxModel, inputStr);
            // hidePopUp was set by keyPressed for the same keystroke, which runs before this
            // deferred task, so Escape keeps the popup closed.
            if (comboBoxModel.getSize() == 0 || hidePopUp) {
              comboBox.hidePopup();
            } else {
              comboBox.showPopup();
            }
          }
        }
      });
    }

    /**
     * This method is used to set the interval items which starts with text typed
     * into the combobox editor
     * @param comboBox
     * @param comboBoxModel
     */
    private void setSuggestionModel(JComboBox<String> comboBox,
                                    ComboBoxModel<String> comboBoxModel,
                                    String inputStr) { 
       
      // Swapping the model can change the editor text, so the deselect and the text reset that
      // follow keep what the user typed.
      comboBox.setModel(comboBoxModel);          
      comboBox.setSelectedIndex(-1);   
      
      ((JTextComponent) comboBox.getEditor().getEditorComponent()).setText(inputStr);
    }

    /**
    * Loops through the pattern list and get the items that are started with given text and creates
    * ComboBoxModel
    *
    * @param patternList
    * @param inputStr
    * @return
    */
    private ComboBoxModel<String> getSuggestedModel(List<String> patternList, String inputStr) {   
      DefaultComboBoxModel<String> defComboBoxModel = new DefaultComboBoxModel<String>();
      
      // Matching is a case-sensitive prefix test. Example: with patterns "AB-###", "AC-###" and
      // "B-###", the input "A" yields the first two, in list order.
      for (String str : patternList) {
        if (str.startsWith(inputStr)) {
          defComboBoxModel.addElement(str);
        }
        if (ObjectUtil.isEmpty(inputStr)) {
          defComboBoxModel.addElement(str);
        }
      }
      return defComboBoxModel;
    }
      
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void keyPressed(KeyEvent event) {
      JTextComponent textComponent = (JTextComponent) event.getComponent();
      String text = textComponent.getText();
      // Reset on each key press, so only an Escape in the current keystroke hides the popup.
      hidePopUp = false;

      // escape hides the popup, right arrow completes the text with the first matching pattern
      switch (event.getKeyCode()) {
      case KeyEvent.VK_ESCAPE:
        hidePopUp = true;
        break;

      case KeyEvent.VK_RIGHT:
        // Right arrow fills the field with the first pattern, in list order, that starts with the
        // current text, and stops there. Example: "A" becomes "AB-###".
        for (String str : patternList) {
          if (str.startsWith(text)) {
            textComponent.setText(str);
            return;
          }
        }
        break;
      }
    }
  }
  
  /**
   * Sets Text component for Combo Box.
   * @param component
   */
  protected void setTextComponent(JComponent component) {
  }
  
  /**
   * Adds action listener for Combo Box.
   */
  protected void setComboBoxListener() {
    // Called from buildComboBox during construction, so an override changes how selection changes
    // are wired.
    addActionListener(comboActionListener);
  }
    

}
