package com.solneno.util;

/**
 * Exception thrown when a user aborts the execution of some processing
 * and signals that the operation can be continued
 */
public class 
UserPauseException extends UserInterruptException
{
	
	/**
	 * Uses a fixed message; pause means the operation can be continued.
	 */
	public 
	UserPauseException(){
		super("Paused by user");
	}
}
