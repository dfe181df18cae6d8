// Stand-in for the PLM server's SOA client API (not the real one): a service call failed as a whole.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class ServiceException extends Exception {
	private final String[] messages;

	public ServiceException(String... messages) {
		super(String.join("\n", messages));
		this.messages = messages;
	}

	public String[] getMessages() {
		return messages;
	}
}
