package com.solneno.util;

/**
 * Base exception class for the different reasons a user might interrupt the execution flow,
 * e.g. cancel, pause
 */
public class 
UserInterruptException extends TxdException
{
	
	/**
	 * Catching this type also catches cancel, pause and re-execute.
	 */
	public 
	UserInterruptException(){
		super();
	}
	
	public 
	UserInterruptException(String msg){
    super(msg);
  }
}
