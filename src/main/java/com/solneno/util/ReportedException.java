package com.solneno.util;

/**
 * Thrown after the problem has already been reported to the user, so callers only stop and do
 * not alert again.
 */
public class ReportedException extends TxdException {

	/**
	 * Carries no message or cause: the report is done, so this only unwinds the callers.
	 */
	public ReportedException() {
		super();
	}
}
