// Stand-in for the PLM server's SOA client API (not the real one): login refused: unknown user, wrong password, group or role.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class InvalidCredentialsException extends ServiceException {
	private final Error error = new Error();

	public InvalidCredentialsException(int code, int level, String message) {
		super(message);
		error.code = code;
		error.level = level;
		error.message = message;
	}

	public Error getError() {
		return error;
	}
}
