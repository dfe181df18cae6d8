// Stand-in for the PLM server's SOA client API (not the real one): a service call failed as a whole.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class ServiceException extends Exception {
	private final Error[] errors;

	public ServiceException(Error... errors) {
		super(messages(errors).length == 0 ? null : String.join("\n", messages(errors)));
		this.errors = errors;
	}

	/** One error of level 3 and code 0. */
	public ServiceException(String message) {
		this(error(0, 3, message));
	}

	public Error[] getErrors() {
		return errors;
	}

	public String[] getMessages() {
		return messages(errors);
	}

	static Error error(int code, int level, String message) {
		Error e = new Error();
		e.code = code;
		e.level = level;
		e.message = message;
		return e;
	}

	private static String[] messages(Error[] errors) {
		String[] m = new String[errors.length];
		for (int i = 0; i < m.length; i++) {
			m[i] = errors[i].message;
		}
		return m;
	}
}
