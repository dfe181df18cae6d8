package com.solneno.gui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for string input that limits the length and filters out invalid characters.
 * Characters of both invalid sets are dropped from inserted text, and so are line breaks
 * unless the document is multiline; text past the maximum length is cut. A beep tells the
 * user that something was dropped.
 */
public class StringDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	/** Maximum length; negative means unlimited. */
	private final int _maxLength;
	private final char[] _invalidChars;
	private final char[] _otherInvalidChars;
	private final boolean _multiline;

	/**
	 * @param maxLength maximum length, negative for unlimited
	 */
	public StringDocument(int maxLength) {
		this(maxLength, null, null, false);
	}

	/**
	 * @param invalidChars characters that may not be entered
	 * @param multiline true to allow line breaks
	 */
	public StringDocument(char[] invalidChars, boolean multiline) {
		this(-1, invalidChars, null, multiline);
	}

	/**
	 * @param maxLength maximum length, negative for unlimited
	 * @param invalidChars characters that may not be entered, may be null
	 * @param otherInvalidChars further characters that may not be entered, may be null
	 */
	public StringDocument(int maxLength, char[] invalidChars, char[] otherInvalidChars) {
		this(maxLength, invalidChars, otherInvalidChars, false);
	}

	/**
	 * @param maxLength maximum length, negative for unlimited
	 * @param invalidChars characters that may not be entered, may be null
	 * @param otherInvalidChars further characters that may not be entered, may be null
	 * @param multiline true to allow line breaks
	 */
	public StringDocument(int maxLength, char[] invalidChars, char[] otherInvalidChars, boolean multiline) {
		super();
		_maxLength = maxLength;
		_invalidChars = invalidChars;
		_otherInvalidChars = otherInvalidChars;
		_multiline = multiline;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null || str.length() == 0) {
			return;
		}
		StringBuilder accepted = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!isInvalid(c)) {
				accepted.append(c);
			}
		}
		if (_maxLength >= 0) {
			int room = Math.max(0, _maxLength - getLength());
			if (accepted.length() > room) {
				accepted.setLength(room);
			}
		}
		if (accepted.length() < str.length()) {
			try {
				Toolkit.getDefaultToolkit().beep();
			} catch (Exception e) {
				// ignore problems with beep
			}
		}
		if (accepted.length() > 0) {
			super.insertString(offs, accepted.toString(), a);
		}
	}

	private boolean isInvalid(char c) {
		if (!_multiline && (c == '\n' || c == '\r')) {
			return true;
		}
		return contains(_invalidChars, c) || contains(_otherInvalidChars, c);
	}

	private static boolean contains(char[] chars, char c) {
		if (chars != null) {
			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == c) {
					return true;
				}
			}
		}
		return false;
	}
}
