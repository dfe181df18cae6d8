package com.solneno.util;

/**
 * Exception thrown when a user aborts the execution of some processing
 * and signals that the operation should be re-executed on return
 */
public class 
UserCancelAndReexecuteException extends UserInterruptException
{
	
	/**
	 * This extends UserInterruptException directly, so catching UserCancelException does not catch
	 * it.
	 */
	public 
	UserCancelAndReexecuteException() {
		super("Cancelled and re-executed the operation");
	}
}
