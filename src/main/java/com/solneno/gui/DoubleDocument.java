package com.solneno.gui;

import java.awt.Toolkit;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for inputting decimal values: an optional leading minus, digits and at most one
 * decimal point. Partial input such as "-" or "1." is accepted so a number can be typed.
 */
public class DoubleDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	/**
	 * The empty text matches too, so the field can always be cleared.
	 */
	private static final Pattern DECIMAL = Pattern.compile("-?[0-9]*\\.?[0-9]*");

	public DoubleDocument() {
		super();
	}

	/**
	 * Overrides insertString to verify that the text as it will read after the insert is a
	 * (partial) decimal number; otherwise nothing is inserted and a beep is given.
	 */
	@Override
	public void insertString(int offs, String insertText, AttributeSet attributes) throws BadLocationException {
		// A null or empty insert is dropped without a beep.
		if (insertText == null || insertText.length() == 0) {
			return;
		}
		String current = getText(0, getLength());
		// The whole resulting text is checked, not only the insert. For example, pasting "1.5"
		// into "2." gives "21.5." or "2.1.5", which is refused.
		String text = current.substring(0, offs) + insertText + current.substring(offs);
		if (DECIMAL.matcher(text).matches()) {
			super.insertString(offs, insertText, attributes);
		} else {
			try {
				// Only typing is checked. Deletions go through unchecked.
				Toolkit.getDefaultToolkit().beep();
			} catch (Exception e) {
				// ignore problems with beep
			}
		}
	}
}
