package com.solneno.util;

/**
 * Ends an operation that cannot go on; the message says why and is shown to the user.
 */
public class ProgrammerCancelledException extends ProgrammerException {

	/**
	 * Being a ProgrammerException, this is also caught by handlers of that type. Catch it first to
	 * show its message.
	 */
	public ProgrammerCancelledException(String message) {
		super(message);
	}
}
