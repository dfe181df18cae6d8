/*
 * Checked exception for parse failures that can carry the offending line text and its number; the
 * number stays -1 unless it is given.
 */
package com.solneno.at;

public class ParserException extends Exception {
	private String _line = null;
	private int _lineNumber = -1;

	public ParserException() {
		super();
	}

	public ParserException(String msg) {
		super(msg);
	}

	public ParserException(String msg, String line, int lineNumber) {
		super(msg);
		_line = line;
		_lineNumber = lineNumber;
	}

	public String getLine() {
		return _line;
	}

	public int getLineNumber() {
		return _lineNumber;
	}
}
