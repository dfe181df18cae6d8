// Stand-in for the PLM server's SOA client API (not the real one): a path or command refused by Sanitizer.
package com.teamcenter.utility;

public class SanitizationException extends Exception {
	public SanitizationException(String message) {
		super(message);
	}
}
