// Stand-in for the PLM server's SOA client API (not the real one): the errors of one failed input of a service call.
package com.teamcenter.soa.client.model;

public class ErrorStack {
	private final ModelObject associatedObject;
	private final String clientId;
	private final int clientIndex;
	private final ErrorValue[] values;

	/** clientId or clientIndex (-1 when unused) name the input that failed; object may be null. */
	public ErrorStack(ModelObject associatedObject, String clientId, int clientIndex, ErrorValue... values) {
		this.associatedObject = associatedObject;
		this.clientId = clientId;
		this.clientIndex = clientIndex;
		this.values = values;
	}

	public ModelObject getAssociatedObject() {
		return associatedObject;
	}

	public String getClientId() {
		return clientId;
	}

	public int getClientIndex() {
		return clientIndex;
	}

	public ErrorValue[] getErrorValues() {
		return values;
	}

	public int[] getCodes() {
		int[] a = new int[values.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = values[i].getCode();
		}
		return a;
	}

	public int[] getLevels() {
		int[] a = new int[values.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = values[i].getLevel();
		}
		return a;
	}

	public String[] getMessages() {
		String[] a = new String[values.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = values[i].getMessage();
		}
		return a;
	}
}
