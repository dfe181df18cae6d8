// Stand-in for the PLM server's SOA client API (not the real one): a file transfer failed.
package com.teamcenter.fms.util;

public class FMSException extends Exception {
	public FMSException(String message) {
		super(message);
	}
}
