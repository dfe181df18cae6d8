// Stand-in for the PLM server's SOA client API (not the real one): an error inside the server.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class InternalServerException extends RuntimeException {
	public InternalServerException(String message) {
		super(message);
	}
}
