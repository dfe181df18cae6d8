/*
 * A text field whose input rules and value type come from an integer type code: the code picks a
 * document class in buildPanel and a parser in getValue. A document listener compares each edit
 * with _oldValue and fires property changes. In normal mode every edit fires "propValueChanged".
 * In multi-field-key mode edits fire "mfkPropValueEditing", and "mfkPropValueChanged" fires only
 * on a permanent focus loss or on Enter. A separate "various" state shows the bundle's lblVarious
 * text in the disabled colour. Gaining focus clears that text, and losing focus with nothing typed
 * puts it back.
 */
package com.solneno.gui;

import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class AbstractTextBox extends JTextField implements JProperty,
		MultiFieldKeyProperty {
	private static final long serialVersionUID = 1L;

	/**
	 * Types 1, 3, 5 and 8 each have a case in buildPanel and getValue; any other code keeps the
	 * field's existing document, and getValue then returns "".
	 */
	int _type;

	String _defaultText = null;

	/**
	 * Read only for type 8, where it goes to StringDocument; the shorter constructors pass -1.
	 */
	int _maxlength = -1;

	char[] _invalidCharsArr = null;

	String _upperLimit;

	String _lowerLimit;

	/**
	 * Makes setVarious act once; a committed multi-field-key change clears it so a later
	 * setVarious can run again.
	 */
	private boolean _isVariousListenersActive = false;
	
	private boolean _isVarious = false;
	
	/**
	 * Set when focus clears the various label and reset on focus loss or a committed change; it
	 * tells focusLost the user began editing from the label.
	 */
	private boolean _firsttimeEditingStarted = false;
	
	/**
	 * Baseline for change events: the last committed text, or the lblVarious text while the label
	 * is shown.
	 */
	String _oldValue = null;
	
	private boolean _mfkProperty = false;

	public AbstractTextBox(int type) {
		this(type, null);
	}

	public AbstractTextBox(int type, String defaultText) {
		this(type, defaultText, -1, null);
	}

	public AbstractTextBox(int type, String defaultText, int maxlength,
			char[] invalidCharsArr) {
		this(type, defaultText, maxlength, invalidCharsArr, null, null);
	}

	public AbstractTextBox(int type, String defaultText, int maxLength,
			char[] invalidCharsArr, String upperbound, String lowerbound) {

		_type = type;
		_defaultText = defaultText;
		_maxlength = maxLength;
		_invalidCharsArr = invalidCharsArr;
		_upperLimit = upperbound;
		_lowerLimit = lowerbound;

		// The document must be installed here, before any text is written.
		buildPanel();
	}

	/**
	 * Also called when the various state ends, replacing the label's StringDocument with the
	 * type's document before real text goes back in.
	 */
	public void buildPanel() {
		setColumns(10);
		switch (_type) {
		case 3:
			setDocument(new DoubleDocument());

			break;
		case 5:
			setDocument(new IntegerDocument());

			break;
		case 1:
			setDocument(new CharacterDocument());

			break;
		case 8:
			setDocument(new StringDocument(_maxlength, _invalidCharsArr,
					_invalidCharsArr));

			break;

		}
		// The default text is set after the document is installed, so it is entered into the
		// type's document.
		if (_defaultText != null) {
			setText(_defaultText);

		}
		getDocument().addDocumentListener(new TextDocumentListener());
	}

	/**
	 * Returns "" for empty text and also when parsing throws: with type 5, "42" gives Integer 42
	 * and "12a" gives "".
	 */
	public Object getValue() {
		Object result = "";
		String value = getText();
		if (!ObjectUtil.isEmpty(value)) {
			try {
				switch (this._type) {
				case 1:
					result = value;
					break;
				case 3:
					result = value != null ? Double.valueOf(Double
							.parseDouble(value)) : null;
					break;
				case 5:
					result = value != null ? Integer.valueOf(Integer
							.parseInt(value)) : null;
					break;
				case 8:
					result = value != null ? value : null;
					break;
				}
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * A null value clears the text only outside the various state. A non-null value with empty
	 * text is ignored while various, so the label stays. Any other value ends the various state
	 * first.
	 */
	public void setValue(Object value) {
		if (value != null ) {
			if(!_isVarious || !ObjectUtil.isEmpty(value.toString())) {
			  if (_isVarious) {
			    _isVarious = false;
			    buildPanel();
			    setForeground(Color.BLACK);
			  }
			  setText(value.toString());
			  // The baseline is taken after setText, so it matches the text actually shown.
			  _oldValue = getText();
			}
		} else {
			if (!_isVarious)
				setText(null);
		}
	}

	private class TextDocumentListener implements DocumentListener {

		public void insertUpdate(DocumentEvent e) {

			fireChanged(e);

		}

		public void removeUpdate(DocumentEvent e) {
			fireChanged(e);
		}

		public void changedUpdate(DocumentEvent e) {
			fireChanged(e);
		}

		/**
		 * The text is re-read from the event's document, replacing the getText result taken just
		 * before.
		 */
		private void fireChanged(DocumentEvent e) {
			try {
				String newValue = AbstractTextBox.this.getText();
				Document doc = e.getDocument();

				newValue = doc.getText(0, doc.getLength());

				// Events are skipped in three cases: the text was emptied while the label was the
				// baseline, the label was written over an empty baseline, or the text did not
				// change.
				if ((ObjectUtil.isEmpty(newValue))
						&& (_oldValue != null)
						&& (_oldValue.equals(JProperty._rb
								.getString("com.solneno.gui.JProperty.lblVarious")))) {
					// do nothing
				} else if ((ObjectUtil.isEmpty(_oldValue))
						&& (newValue.equals(JProperty._rb
								.getString("com.solneno.gui.JProperty.lblVarious")))) {
					// do nothing
				} else if (newValue.equals(_oldValue)) {
					// do nothing
				} else if (_mfkProperty == false) {
					// In normal mode the baseline moves with every edit, so each event reports the
					// previous edit as its old value.
					firePropertyChange("propValueChanged", _oldValue, newValue);
					_oldValue = newValue;
					_firsttimeEditingStarted = false;
				} else {
					// The baseline is left unchanged here, so every editing event reports the last
					// committed value as old until focus loss or Enter commits.
					firePropertyChange("mfkPropValueEditing", _oldValue,
							newValue);
				}

			} catch (BadLocationException BL) {
			}
		}

	}
	
	private class TextFocusListener implements FocusListener {

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			fireChanged(fe);
		}

		private void fireChanged(FocusEvent fe) {

			String newValue = AbstractTextBox.this.getText();

			boolean emptyNewValue = ((ObjectUtil.isEmpty(newValue))
					&& (_oldValue != null) && (_oldValue.equals(JProperty._rb
					.getString("com.solneno.gui.JProperty.lblVarious"))));

			boolean emptyOldValue = ((ObjectUtil.isEmpty(_oldValue)) && (newValue
					.equals(JProperty._rb
							.getString("com.solneno.gui.JProperty.lblVarious"))));

			// Temporary focus loss is ignored, so only a permanent move away commits.
			if (fe.isTemporary() == false && emptyNewValue != true
					&& emptyOldValue != true
					&& !newValue.equals(_oldValue)) {
				_isVariousListenersActive = false;
				_firsttimeEditingStarted = false;
				firePropertyChange("mfkPropValueChanged", _oldValue, newValue);
				_oldValue = AbstractTextBox.this.getText();
			}

		}
	}

	/**
	 * Only PropertyChangeListener entries are registered; other listener types in the array are
	 * ignored.
	 */
	public void addListeners(EventListener[] eva) {
		// check if any listeners need to be added to eva

		for (int i = 0; i < eva.length; i++) {
			if (eva[i] instanceof PropertyChangeListener)
				addPropertyChangeListener((PropertyChangeListener) eva[i]);
		}

		addMultiFieldKeyPropListener();

	}

	public void setVarious() {
		if (!_isVariousListenersActive) {
			_isVariousListenersActive = true;
			setVariousLabel(this);
			setVariousListeners();
		}
	}

	private void setVariousListeners() {

		

		this.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				if (fe.getSource() instanceof AbstractTextBox) {
					
							// Restores the label only if editing began from the label and the
							// field was left empty.
							if ((ObjectUtil
									.isEmpty(((AbstractTextBox) fe.getSource())
											.getText()))
									&& _firsttimeEditingStarted) {
								AbstractTextBox tbox = (AbstractTextBox) fe
										.getSource();
								setVariousLabel(tbox);
							}
							_firsttimeEditingStarted = false;
						
					
					
				}

			}

			public void focusGained(FocusEvent e) {

				// Acts only while the label is showing: the type's document is rebuilt, and the
				// visible text is then cleared after _isVarious is reset.
				if (_isVariousListenersActive && _isVarious) {
					buildPanel();
					setForeground(Color.BLACK);
					_isVarious = false;
					setText("");
					_firsttimeEditingStarted = true;
					addMultiFieldKeyPropListener();
				}

			}
		});

	}

	private void setVariousLabel(AbstractTextBox tbox) {
		if (tbox != null) {
			// Swaps in a StringDocument(-1) before writing the label, so the label is not entered
			// into the type's document.
			tbox.setDocument(new StringDocument(-1));

			tbox.setForeground(tbox.getDisabledTextColor());

			tbox.setText(_rb
					.getString("com.solneno.gui.JProperty.lblVarious"));
			_isVarious = true;
			_oldValue = _rb
					.getString("com.solneno.gui.JProperty.lblVarious");
		}
	}
	/**
	 * While various, null or empty text is dropped, so the label can only be replaced by non-empty
	 * text.
	 */
	public void setText(String t) {
		if (!_isVarious || !ObjectUtil.isEmpty(t)) {
			super.setText(t);
		}

	}
	public void setNonValidatedValue(Object value) {
		
	}
	/**
	 * Only has an effect if setMFKProperty(true) was called first.
	 */
	public void addMultiFieldKeyPropListener() {
		// do this only for MultiFieldKeyProperty
		if (_mfkProperty) {
			addFocusListener(new TextFocusListener());
			addKeyListener(new KeyEventListener());
		}

	}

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
   
			// Enter commits with the same skip rules as focus loss, but has no temporary-focus
			// check.
			if (ke.getKeyCode() == KeyEvent.VK_ENTER) {

				String newValue = AbstractTextBox.this.getText();

					boolean emptyNewValue = ((ObjectUtil.isEmpty(newValue))
							&& (_oldValue != null) && (_oldValue
							.equals(JProperty._rb
									.getString("com.solneno.gui.JProperty.lblVarious"))));

					boolean emptyOldValue = ((ObjectUtil.isEmpty(_oldValue)) && (newValue
							.equals(JProperty._rb
									.getString("com.solneno.gui.JProperty.lblVarious"))));
					
					if (emptyNewValue == true || emptyOldValue == true || newValue.equals(_oldValue)) {
					}
					else {

					_isVariousListenersActive = false;
					firePropertyChange("mfkPropValueChanged", _oldValue,
							newValue);
					_firsttimeEditingStarted = false;
					_oldValue = AbstractTextBox.this.getText();
					}
				}
		}
		
	}

	/**
	 * Sets only the flag; the document, colour and text are left as they are.
	 */
	public void setVariousFlag(boolean value) {

		_isVarious = value;
	}
	
	public Object getLocalizedValue() {
		return getValue();
	}

}
