// Stand-in for the PLM server's SOA client API (not the real one): login refused (user, password, group or
// role).
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class InvalidCredentialsException extends ServiceException {
	public InvalidCredentialsException(int code, int level, String message) {
		super(error(code, level, message));
	}

	public Error getError() {
		return getErrors()[0];
	}
}
