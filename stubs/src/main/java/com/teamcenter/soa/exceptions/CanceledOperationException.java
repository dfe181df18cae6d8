// Stand-in for the PLM server's SOA client API (not the real one): the user canceled an operation (e.g. the login prompt).
package com.teamcenter.soa.exceptions;

public class CanceledOperationException extends Exception {
	public CanceledOperationException() {
		super("Operation canceled");
	}

	public CanceledOperationException(String message) {
		super(message);
	}
}
