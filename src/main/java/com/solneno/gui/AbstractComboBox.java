/*
 * Shows a list of LOV entries in a Swing combo box and turns the editor text back into a
 * Character, Double, Integer or String value, depending on the type code. buildPanel filters the
 * entries by _index, puts a blank entry first, installs a custom editor and renderer, then fits
 * the editor with a document chosen by type. Changes are reported as property change events
 * through the action listener and a document listener, and also through focus and Enter-key
 * listeners for multi-field key properties. A "various" mode shows a localized placeholder in the
 * disabled text colour. The fields _oldValue, _isVarious, _isVariousListenersActive and
 * _firsttimeEditingStarted are shared by all these listeners to decide when a change is real.
 */
package com.solneno.gui;

import com.solneno.cadpdm.PropertyValue;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The implementation of the CAD property combo box and the base class for the
 * property combo box
 * 
 */

public class AbstractComboBox extends JComboBox implements JProperty, MultiFieldKeyProperty {

	private static final long serialVersionUID = 1L;

	/**
	 * Type code that picks the editor document and the conversion in getValue: 1 character, 3
	 * double, 5 integer, 8 string; any other code keeps the default document and returns text.
	 */
	int _type;

	/**
	 * Whether the user may type into the editor; the combo itself is always made editable so that
	 * its editor component is a text component.
	 */
	boolean _editable = false;

	String[] _values = null;

	private PropertyValue _value = new PropertyValue();

	/**
	 * Positions into the LOV array passed to the constructor; when non-null, only those entries
	 * are kept, in this order.
	 */
	int[] _index = null;

	String _defaultSelection = null;

	/**
	 * When true, addBlankEntry puts an empty LOV entry at position 0 so that the selection can be
	 * cleared.
	 */
	boolean _addBlankValue = true;

	/**
	 * Set by setVarious and cleared when a real change fires; while it is set, setDocument does
	 * not reapply the default selection.
	 */
	private boolean _isVariousListenersActive = false;

	private boolean _isVarious = false;

	/**
	 * Stops the item listener from reacting while focusGained clears the selection in code.
	 */
	boolean _ignoreEvent = false;

	/**
	 * Set when focus clears the placeholder; if focus is then lost with empty text, the
	 * placeholder is restored.
	 */
	private boolean _firsttimeEditingStarted = false;

	private LOVValue[] _lovValues = null;

	private boolean _mfkProperty = false;

	/**
	 * Last committed text, compared by the action, focus and key listeners to decide whether a
	 * change event should fire.
	 */
	private String _oldValue = null;

	private int _maxLength = -1;

	/**
	 * The combo is sized by this string rather than by its longest entry.
	 */
	private String _prototypeDispValue = "XXXXXXXXX";

	public AbstractComboBox(int type) {
		this(type, false, null);
	}

	public AbstractComboBox(int type, boolean editable, String defaultSelection) {
		this(type, editable, defaultSelection, null, -1);
	}

	public AbstractComboBox(int type, boolean editable, String defaultSelection, LOVValue[] lovValues, int maxLength) {
		this(type, editable, defaultSelection, null, lovValues, maxLength);
	}

	public AbstractComboBox(int type, boolean editable, String defaultSelection, int[] index, LOVValue[] lovValues, int maxLength) {
		// All fields must be assigned before buildPanel, which reads them.
		_type = type;
		_editable = editable;
		_defaultSelection = defaultSelection;
		_lovValues = lovValues;
		_index = index;
		_maxLength = maxLength;

		buildPanel();
	}

	/**
	 * 
	 * Initializes the Abstract Combo Box value, adds listener, document and
	 * renderer
	 */
	public void buildPanel() {

		// Filtering by _index runs before the blank entry is added, so indexes refer to the
		// caller's array; index {2,0} on A,B,C gives C,A and then "",C,A.
		setValues();
		addBlankEntry();
		ComboBoxModel model = new DefaultComboBoxModel(_lovValues);
		setModel(model);
		setPrototypeDisplayValue(_prototypeDispValue);
		setRenderer(new ComboListCellRenderer(this));
		// Always true so that getEditorComponent is a text field; the real editability is passed
		// to the custom editor.
		setEditable(true);
		setEditor(new AbstractComboboxEditor(_editable));
		// Runs after setEditor, because it replaces the document of the new editor's text
		// component.
		setDocument();

		addActionListener(comboListener);
	}

	/**
	 * Replacing the document drops any text the editor held, so the default selection is applied
	 * afterwards.
	 */
	private void setDocument() {

		JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();

		switch (_type) {
			case 1:
				textComponent.setDocument(new CharacterDocument());
				break;

			case 3:
				textComponent.setDocument(new DoubleDocument());
				break;

			case 5:
				textComponent.setDocument(new IntegerDocument());
				break;

			case 8:
				textComponent.setDocument(new StringDocument(-1));
				break;

			default:
				break;
		}

		if (_editable) {
			// focusGained calls this method again, so a new document listener is attached to each
			// new document.
			textComponent.getDocument().addDocumentListener(new TextDocumentListener());
		}
		//only first-time _defaultSelection will be set
		if (!_isVariousListenersActive) {
			// A null default selection clears the selection through setValue.
			setValue(_defaultSelection);
		}

	}

	private void addBlankEntry() {

		// setValues always leaves _lovValues non-null, so an empty list gives an array holding
		// only the blank entry.
		LOVValue[] valuesAndBlank = _lovValues;
		if (_addBlankValue) {
			valuesAndBlank = new LOVValue[ _lovValues.length + 1];
			valuesAndBlank[0] = new LOVValue("", "", "", "", "", true);
			System.arraycopy(_lovValues, 0, valuesAndBlank, 1, _lovValues.length);
		}
		_lovValues = valuesAndBlank;
	}

	private void setValues() {

		ArrayList<LOVValue> newValues = new ArrayList<LOVValue>();

		// An index outside the LOV array throws ArrayIndexOutOfBoundsException.
		if (_index != null) {
			for (int i = 0; i < _index.length; i++) {
				int index = _index[i];
				newValues.add(_lovValues[index]);
			}
		}
		else if (_lovValues != null) {
			newValues = (ArrayList) ObjectUtil.asList(_lovValues);
		}

		// With neither an index nor values, this yields an empty array.
		_lovValues = new LOVValue[newValues.size()];
		_lovValues = newValues.toArray(_lovValues);
	}

	/**
	 * Returns null for empty text, for the placeholder, and for text the type cannot parse, such
	 * as "abc" for type 5.
	 */
	public Object getValue() {

		Object result = null;

		JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
		String value = textComponent.getText();

		if (value != null && !ObjectUtil.isEmpty(value) && !value.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious"))) {

			if (!ObjectUtil.isEmpty(_lovValues)) {
				int index = -1;
				// The first entry whose display text matches is replaced by its actual value
				// before conversion.
				for (int i = 0; i < _lovValues.length; i++) {
					if (_lovValues[i].getDisplayValue(false).equals(value)) {
						index = i;
						break;
					}
				}
				if (index >= 0) { // found
					value = _lovValues[index].getActualValue(false).toString();
				}
			}

			try {
				switch (_type) {
					case 1:
						// Type 1 keeps only the first character, so "Yes" gives 'Y'.
						result = new Character(value.charAt(0));
						break;

					case 3:
						result = new Double(value);
						break;

					case 5:
						result = new Integer(value);
						break;

					case 8:
						result = value;
						break;

					default:
						result = value;
						break;
				}
			}
			catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Matches the trimmed text against each entry's actual value, then its display text; the first
	 * match wins.
	 */
	public void setValue(Object object) {
		if (!ObjectUtil.isEmpty(object)) {
			String value = (object.toString());
			String selection = value.trim();
			boolean found = false;

			if (!ObjectUtil.isEmpty(_lovValues)) {
				// Clears the selection first, so a value that matches nothing on a non-editable
				// box leaves nothing selected.
				setSelectedIndex(-1);

				for (int i = 0; i < _lovValues.length; i++) {
					String actualValue = _lovValues[i].getActualValue(false).toString();
					String displayValue = _lovValues[i].getDisplayValue(false);
					if (selection.equals(actualValue) || selection.equals(displayValue)) {
						setSelectedIndex(i);
						found = true;
						break;
					}
				}
			}

			if (!found && _editable) {
				// Text that is not in the list is kept as a free value only when the editor is
				// editable.
				setSelectedItem(selection);
			}

			// assign OldValue to current selected value
			_oldValue = (getSelectedItem() != null ? getSelectedItem().toString() : "");

		}

		else
		/* a null value clears the selection */
		if (object == null) {
			// A non-null value that ObjectUtil.isEmpty reports as empty leaves the selection as it
			// was.
			setSelectedIndex(-1);
		}
	}

	public void addListeners(EventListener[] listeners) {

		// Only PropertyChangeListener instances are registered; other listener types are skipped.
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof PropertyChangeListener) {
				addPropertyChangeListener((PropertyChangeListener) listeners[i]);
			}
		}
		// Attaches listeners only if setMFKProperty(true) was called before this and the box is
		// editable.
		addMultiFieldKeyPropListener(); // Nested MultiField Key Property
										// Listeners
	}

	ActionListener comboListener = new ActionListener() {

		// Set during field initialization, before buildPanel sets the model, so it starts from the
		// default model's selection.
		String oldValue = getSelectedItem() != null ? getSelectedItem().toString() : "";

		public void actionPerformed(ActionEvent e) {

			// Reacts to the two action commands JComboBox sends, one for a selection change and
			// one for an editor edit.
			if (e.getActionCommand() == "comboBoxEdited" || e.getActionCommand() == "comboBoxChanged") {
				String selectedItem = getComboBoxValue();
				if (selectedItem != null) {
					if (selectedItem.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious"))) {
						// Picking the placeholder makes it the old value, so the next real choice
						// is reported as a change from it.
						oldValue = JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious");
					}

					if (!selectedItem.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious"))) { // ignore

						// "various" string
						// content's
						_isVarious = false;

						// Moving from the placeholder to empty text, or from empty to the
						// placeholder, is not treated as a change.
						boolean isNewValueEmpty = (ObjectUtil.isEmpty(selectedItem) && _oldValue != null && _oldValue.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")));
						boolean isOldValueEmpty = (ObjectUtil.isEmpty(_oldValue) && selectedItem.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")));

						if (!isNewValueEmpty && !isOldValueEmpty && !selectedItem.equals(oldValue)) {

							_isVariousListenersActive = false;

							// Multi-field key properties report under a separate event name so
							// that listeners can tell them apart.
							if (_mfkProperty) {
								firePropertyChange("mfkPropValueChanged", oldValue, selectedItem);
							}
							else {
								// fire property change for change event
								firePropertyChange("propValueChanged", oldValue, selectedItem);
							}

							// Both the listener's own old value and the shared _oldValue move to
							// the new text, so repeating an action does not fire again.
							oldValue = getComboBoxValue();
							_firsttimeEditingStarted = false;
							_oldValue = getComboBoxValue();
						}
					}
				}
			}
		}
	};

	/**
	 * Returns the display text of an LOV item, the string itself otherwise, and "" when nothing is
	 * selected.
	 */
	private String getComboBoxValue() {

		String result = "";
		Object value = getSelectedItem();

		if (value != null) {

			if (value instanceof LOVValue) {
				value = ((LOVValue) value).getDisplayValue(false);
			}
			else {
				value = (String) value;
			}

			result = value.toString();
		}

		return result;

	}

	public void setVarious() {
		// Only the first call acts until a real change clears the flag.
		if (!_isVariousListenersActive) {
			_isVariousListenersActive = true;

			setEditable(true);

			setVariousLabel();

		}
	}

	/**
	 * On an editable box this adds focus and item listeners; otherwise it only locks the text
	 * field.
	 */
	private void setVariousListeners() {

		JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();

		if (_editable) {
			textComponent.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent fe) {
					JTextComponent textComponent = (JTextComponent) fe.getSource();
					if (ObjectUtil.isEmpty((textComponent).getText())) {
						// Restores the placeholder only when focus had cleared it and the user
						// left the field empty.
						if (_firsttimeEditingStarted) {
							setVariousLabel();
						}
					}
					_firsttimeEditingStarted = false;
				}

				public void focusGained(FocusEvent e) {

					// Clears the placeholder when the user enters the field, so typing starts from
					// empty text.
					if (_isVariousListenersActive & _isVarious & _editable) {
						JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
						// A plain document is installed first so the selection can be cleared
						// without the type-specific document.
						textComponent.setDocument(new StringDocument(-1));
						_ignoreEvent = true;
						setSelectedItem(null);
						textComponent.setForeground(Color.BLACK);
						_ignoreEvent = false;
						// Puts back the type document, which also reattaches the document listener
						// when the box is editable.
						setDocument();
						_isVarious = false;
						_firsttimeEditingStarted = true;
						addMultiFieldKeyPropListener();
					}
				}
			});

			addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {

					// Fires a change to "" only for an empty item and only when the change was not
					// made in code.
					if (!_ignoreEvent && (ObjectUtil.isEmpty(e.getItem()) || ObjectUtil.isEmpty(e.getItem().toString()))) {
						_firsttimeEditingStarted = false;
						_isVariousListenersActive = false;
						// Left set, so later empty-item events are ignored until focusGained
						// clears it.
						_ignoreEvent = true;

						if (_mfkProperty) {
							firePropertyChange("mfkPropValueChanged", null, "");
						}
						else {

							firePropertyChange("propValueChanged", null, "");

						}
					}
				}

			});

		}
		else {
			textComponent.setEditable(_editable);
		}

	}

	private void setVariousLabel() {
		JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();
		// A plain string document holds the placeholder, so the type-specific document cannot
		// reject it.
		textComponent.setDocument(new StringDocument(-1));
		textComponent.setForeground(textComponent.getDisabledTextColor());
		setSelectedItem(_rb.getString("com.solneno.gui.JProperty.lblVarious"));
		setVariousListeners();
		_isVarious = true;
		_oldValue = (_rb.getString("com.solneno.gui.JProperty.lblVarious"));

	}

	private class TextDocumentListener implements DocumentListener {

		/**
		 * Captured when the listener is created and used as the first old value.
		 */
		String oldValue = ((JTextComponent) getEditor().getEditorComponent()).getText();

		public void insertUpdate(DocumentEvent e) {
			fireChanged(e);
		}

		public void removeUpdate(DocumentEvent e) {
			fireChanged(e);
		}

		public void changedUpdate(DocumentEvent e) {
			fireChanged(e);
		}

		private void fireChanged(DocumentEvent e) {

			try {

				Document doc = e.getDocument();
				String newValue = doc.getText(0, doc.getLength());

				// Placeholder text is ignored; any other text ends the various state.
				if (!newValue.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious"))) { // ignore
					// "Various"
					// string
					// content's
					_isVarious = false;

					if (!newValue.equals(oldValue)) {
						if (!_mfkProperty) {
							// fire property change for change event
							firePropertyChange("propValueChanged", oldValue, newValue);
							// Only non-MFK changes advance the old value; for MFK each keystroke
							// fires against the same old value, so typing "1" then "12" reports
							// (old,"1") and (old,"12").
							oldValue = newValue;
							_firsttimeEditingStarted = false;
							_oldValue = ((JTextComponent) getEditor().getEditorComponent()).getText();
						}
						else {
							// fire property change for value change event
							firePropertyChange("mfkPropValueEditing", oldValue, newValue);
						}
					}
				}
			}
			catch (BadLocationException e1) {
			}
		}
	}

	private class TextFocusListener implements FocusListener {

		public void focusGained(FocusEvent fe) {
			fireChanged(fe);
		}

		public void focusLost(FocusEvent fe) {
			fireChanged(fe);
		}

		private void fireChanged(FocusEvent fe) {
			String newValue = ((JTextComponent) fe.getSource()).getText();

			boolean emptyNewValue = (ObjectUtil.isEmpty(newValue) && _oldValue != null && _oldValue.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")));
			boolean emptyOldValue = (ObjectUtil.isEmpty(_oldValue) && newValue.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")));
			// Temporary focus changes, such as switching windows, do not fire.
			if (!fe.isTemporary() && !emptyNewValue && !emptyOldValue && !newValue.equals(_oldValue)) {
				// fire then exit various state listener
				_isVariousListenersActive = false;
				firePropertyChange("mfkPropValueChanged", _oldValue, newValue);
				_firsttimeEditingStarted = false;
				_oldValue = ((JTextComponent) getEditor().getEditorComponent()).getText();
			}
		}
	}

	private class AbstractComboboxEditor extends BasicComboBoxEditor {

		private AbstractComboboxEditor(boolean isEditable) {

			// The editor field is BasicComboBoxEditor's text field; a non-editable one gets a
			// white background so it does not look disabled.
			editor.setEditable(isEditable);
			editor.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			if (!isEditable) {
				editor.setBackground(Color.WHITE);
			}
		}

		public void setItem(Object anObject) {

			String value = "";

			// LOV entries show their display text; other items are cast to String.
			if (anObject instanceof LOVValue) {
				value = ((LOVValue) anObject).getDisplayValue(false);
			}
			else {
				value = (String) anObject;
			}
			super.setItem(value);
			// Moves the caret to the start so that the beginning of long text is shown.
			editor.setCaretPosition(0);
			setToolTipText(editor.getText());
		}
	}

	public void setToolTipText(String text) {

		// Empty text becomes null, which removes the tooltip instead of showing an empty one.
		if (ObjectUtil.isEmpty(text)) {
			text = null;
		}

		super.setToolTipText(text);
	}

	private class ComboListCellRenderer extends BasicComboBoxRenderer {

		private AbstractComboBox combo;

		public ComboListCellRenderer(AbstractComboBox combo) {
			this.combo = combo;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Index -1 is the closed box's display cell, which gets no list tooltip.
			if (index > -1) {
				if (value == null || ObjectUtil.isEmpty(value.toString())) {
					list.setToolTipText(null);
				}
				else {
					list.setToolTipText(value.toString());
				}
			}

			Rectangle textRect = new Rectangle(combo.getWidth(), getPreferredSize().height);

			// Fits the text to the combo's width, which shortens long entries with an ellipsis.
			String shortText = SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), value.toString(), null, getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), textRect, new Rectangle(), textRect, getIconTextGap());

			super.setText(shortText);
			return this;
		}

	}

	/**
	 * Sets the model's item directly, with no LOV matching and no update to _oldValue.
	 */
	public void setNonValidatedValue(Object value) {

		getModel().setSelectedItem(value);
	}

	public void addMultiFieldKeyPropListener() {

		JTextComponent textComponent = (JTextComponent) getEditor().getEditorComponent();

		// Each call adds another focus and key listener pair; addListeners and focusGained both
		// call this.
		if (_editable && _mfkProperty) {

			textComponent.addFocusListener(new TextFocusListener());

			textComponent.addKeyListener(new KeyEventListener());

		}

	}

	/**
	 * Must be called before addListeners, since MFK listeners are only attached when this flag is
	 * set.
	 */
	public void setMFKProperty(boolean mfkProperty) {
		_mfkProperty = mfkProperty;
	}

	private class KeyEventListener implements KeyListener {

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {

			fireChanged(e);
		}

		public void keyReleased(KeyEvent e) {

		}

		private void fireChanged(KeyEvent ke) {

			// Only the Enter key commits, with the same guards as the focus listener.
			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
				String newValue = ((JTextComponent) getEditor().getEditorComponent()).getText();

				boolean emptyNewValue = (ObjectUtil.isEmpty(newValue) && _oldValue != null && _oldValue.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")));
				boolean emptyOldValue = (ObjectUtil.isEmpty(_oldValue) && newValue.equals(JProperty._rb.getString("com.solneno.gui.JProperty.lblVarious")));
				if (!emptyNewValue && !emptyOldValue && !newValue.equals(_oldValue)) {
					// fire then exit various state listener
					_isVariousListenersActive = false;
					firePropertyChange("mfkPropValueChanged", _oldValue, newValue);
					_firsttimeEditingStarted = false;
					_oldValue = ((JTextComponent) getEditor().getEditorComponent()).getText();
				}
			}
		}

	}

	@Override
	public void setVariousFlag(boolean value) {

		_isVarious = value;
	}

	@Override
	public Object getLocalizedValue() {

		return getComboBoxValue();
	}

}
