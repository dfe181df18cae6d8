/*
 * CADPDMException subtype whose constructors forward the message, arguments or cause unchanged to
 * the parent.
 */
package com.solneno.cadpdm;

public class BridgeException extends CADPDMException {
	
	public BridgeException() {
	}
	
	public BridgeException(String message) {
		super(message);
	}
	
	public BridgeException(String message, Object[] args) {
		super(message, args);
	}
	
	public BridgeException(String message, Throwable e) {
		super(message, e);
	}
	
}
