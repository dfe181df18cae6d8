// Stand-in for the PLM server's SOA client API (not the real one): one error of an ErrorStack.
package com.teamcenter.soa.client.model;

public class ErrorValue {
	private final int code;
	private final int level;
	private final String message;

	public ErrorValue(int code, int level, String message) {
		this.code = code;
		this.level = level;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public int getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
