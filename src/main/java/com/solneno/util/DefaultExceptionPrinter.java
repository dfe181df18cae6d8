package com.solneno.util;

import java.io.PrintStream;

/**
 * The default exception printer reports no details as available and prints the stack trace of any
 * exception.
 */
public class DefaultExceptionPrinter implements ExceptionPrinter {

	/** A no-op that always returns <code>false</code>. * */
	@Override
	public boolean isDetailAvailable(Throwable e) {
		// Reporting false lets a collection fall through to another printer.
		return false;
	}

	/**
	 * Calls the {@link Throwable#printStackTrace(PrintStream)} method to display information about
	 * the exception.
	 */
	@Override
	public void printExceptionDetails(PrintStream s, Throwable e) {
		e.printStackTrace(s);
	}

}
