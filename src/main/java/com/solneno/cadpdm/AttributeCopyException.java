/*
 * Signals a failed attribute copy, optionally with a second, detailed message.
 */
package com.solneno.cadpdm;

public class AttributeCopyException extends BridgeException {
	private String _detailedMsg = null;

	public AttributeCopyException() {
		super();
	}

	public AttributeCopyException(String msg) {
		super(msg);
	}

	public AttributeCopyException(String msg, Object args[]) {
		super(msg, args);
	}

	/**
	 * Only this constructor sets the detailed message; with every other constructor
	 * getDetailedMessage returns null.
	 */
	public AttributeCopyException(String msg, String detailedMsg) {
		super(msg);
		_detailedMsg = detailedMsg;
	}

	public AttributeCopyException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public String getDetailedMessage() {
		return _detailedMsg;
	}
}
