/*
 * Bridge exception for auxiliary file failures. Only the message-and-collection constructor
 * records failed elements, so getFailedElems returns null otherwise.
 */
package com.solneno.cadpdm;

import java.util.Collection;

public class AuxFileException extends BridgeException{
	private Collection _failedElems = null;

	public AuxFileException(){
	}

	public AuxFileException( String message ){
		super( message );
	}

	public AuxFileException( String message, Collection failedElems ){
		super( message );
		_failedElems = failedElems;
	}

	public AuxFileException( String message, Object[] args ){
		super( message, args );
	}

	public AuxFileException( String message, Throwable e ){
		super( message, e );
	}

	public Collection getFailedElems(){
		return _failedElems;
	}
}
