package com.solneno.util;

/**
 * Unchecked exception for conditions that only a coding error can cause.
 */
public class ProgrammerException extends TxdRuntimeException {

	public ProgrammerException() {
		super();
	}

	public ProgrammerException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so a reflection or crypto failure keeps its stack trace.
	 */
	public ProgrammerException(String message, Throwable wrappedException) {
		super(message, wrappedException);
	}
}
