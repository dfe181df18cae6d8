// Stand-in for the PLM server's SOA client API (not the real one): a property read before it was loaded.
package com.teamcenter.soa.exceptions;

public class NotLoadedException extends Exception {
	public NotLoadedException(String message) {
		super(message);
	}
}
