// Stand-in for the PLM server's SOA client API (not the real one): a call made without a valid session.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class InvalidUserException extends ServiceException {
	public InvalidUserException(String message) {
		super(message);
	}
}
