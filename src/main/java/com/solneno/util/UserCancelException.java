package com.solneno.util;

/**
 * Exception thrown when a user aborts the execution of some processing
 */
public class 
UserCancelException extends UserInterruptException
{
	
	public 
	UserCancelException() {
		super("Cancelled by user");
	}
	
	/**
	 * Lets subclasses supply their own message.
	 */
	protected
	UserCancelException(String msg) {
      super(msg);
   }
}
