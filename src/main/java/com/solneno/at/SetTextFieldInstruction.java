package com.solneno.at;

import com.solneno.gui.AbstractTextBox;
import com.solneno.gui.DialogComponentModel;
import com.solneno.util.ObjectUtil;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTextField;

/**
 * Instruction to automatically perform sets into TextFields.
 * <ul>
 * <li><i>textFieldKey</i> is the key of the TextField to set</li>
 * <li><i>text</i> is the text to set into the TextField</li>
 * </ul>
 */
public class SetTextFieldInstruction extends DialogInstruction {
	
    private String _textFieldKey = null;
    
    private String _text = null;

	/**
	 * 
	 * @param command -- Instruction
	 * @param instructionLineNumber -- Line # in script
	 * @param instructionMgr  -- Progress mgr for this script
	 * @param dialogClass  -- Dialog class that this instruction applies to
	 * @param textFieldKey -- Key of the text field to set
	 * @param text -- Text to set into the text field
	 */
	public SetTextFieldInstruction(String command, 
			int instructionLineNumber, InstructionProgressMgr instructionMgr, 
			Class dialogClass, String textFieldKey, String text) {
		
		super(command, instructionLineNumber, instructionMgr, dialogClass);
		_textFieldKey = textFieldKey;
		_text = text;
	}

	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		try {
			Object component = dialog.getDialogComponent(_textFieldKey);				
			if (component != null) {
				// AbstractTextBox is checked before JTextField, so a component that is both takes
				// the property-change path.
				if (component instanceof AbstractTextBox) {
					AbstractTextBox textBox = (AbstractTextBox)component;
					if (textBox.isEnabled()) {
						String oldValue = textBox.getText();
						textBox.setText(_text);
						// Listeners are fired by hand with "propValueChanged", old and new text,
						// because setText alone is not relied on to notify them.
						sendPostExecuteSuccess(this);
						PropertyChangeListener[] listeners = 
							textBox.getPropertyChangeListeners();
						PropertyChangeEvent event = new PropertyChangeEvent(component, 
								"propValueChanged", 
								oldValue, _text);
						for (int i = 0; i < listeners.length; i++) {
							PropertyChangeListener listener = listeners[i];
							listener.propertyChange(event);
						}
					} else {
						sendPostExecuteFailure(this, "Text field not enabled", 
								   "Text field " + _textFieldKey + " " + 
								   			"is not enabled so it cannot be modified");
					}
				} else if (component instanceof JTextField) {
					JTextField textField = ((JTextField)component);
					if (textField.isEnabled()) {
						FocusListener[] listeners = textField.getFocusListeners();
						// Focus-gained is delivered straight to each listener, not through the
						// event queue, so focus handlers run before the text changes.
						FocusEvent fe = new FocusEvent(textField, FocusEvent.FOCUS_GAINED, false);
						for (int i = 0; i < listeners.length; i++) {
							FocusListener listener = listeners[i];
							listener.focusGained(fe);
						}
						
						Collection<KeyListener> txdKeyListeners = new ArrayList<KeyListener>();
						
						KeyListener[] keyListeners = textField.getKeyListeners();
						if (!ObjectUtil.isEmpty(keyListeners)) {
							for (KeyListener keyListener : keyListeners) {
								// Only listeners from com.solneno classes get synthetic key
								// events; Swing's own listeners are left out.
								if (keyListener.getClass().getName().startsWith("com.solneno")) {
									txdKeyListeners.add(keyListener);
								}
							}
						}
						if (!ObjectUtil.isEmpty(txdKeyListeners)) {
							// If there is a custom keyListener, send the keyEvents
							// one character at a time
							boolean containsText = !ObjectUtil.isEmpty(textField.getText());			
							// The field is cleared first, then rebuilt one character at a time, so
							// a listener sees each prefix: "ab" gives "a", then "ab".
							textField.setText("");
							if (ObjectUtil.isEmpty(_text)) {
								// An empty target on a field that held text is sent as one
								// backspace so listeners see the deletion; an empty field sends no
								// events.
								if (containsText) {
									notifyKeyPressListeners(txdKeyListeners, textField, '\b');
								}
							} else {
								for (int i = 0; i < _text.length(); i++) {
									char c = _text.charAt(i);
									textField.setText(textField.getText() + c);
									notifyKeyPressListeners(txdKeyListeners, textField, c);
								}
							}
						} else {
							// Just do a basic set
							textField.setText(_text);
						}
						// Focus leaves the field as a user's next click takes it, so the field's
						// focus handlers take the new text.
						fe = new FocusEvent(textField, FocusEvent.FOCUS_LOST, false);
						for (int i = 0; i < listeners.length; i++) {
							listeners[i].focusLost(fe);
						}
						sendPostExecuteSuccess(this);
					} else {
						sendPostExecuteFailure(this, "Text field not enabled", 
								   "Text field " + _textFieldKey + " " + 
								   			"is not enabled so it cannot be modified");
					}
				} else {
					sendPostExecuteFailure(this, "Unsupported component type", 
							"Component " + _textFieldKey + " is not a text field so it cannot be set");
				}
			} else {
				sendPostExecuteFailure(this, "GUI component not found", 
						getErrorDetailsMissingComponent(_textFieldKey, dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", 
					   	 getErrorDetailsException(e));
		}
	}


	private void notifyKeyPressListeners(Collection<KeyListener> keyListeners, JTextField textField, char c) {
		for (KeyListener keyListener : keyListeners) {
			// One KEY_TYPED event is reused for the pressed, released and typed calls; its key
			// code is 0 and its timestamp 1.
			KeyEvent ke = new KeyEvent(textField, KeyEvent.KEY_TYPED, 1, 0, 0, c);
		    keyListener.keyPressed(ke);
		    keyListener.keyReleased(ke);
		    keyListener.keyTyped(ke);
		}
	}
}
