/*
 * Unchecked exception holding a message and an optional wrapped throwable. The wrapped throwable
 * stays null unless the two-argument constructor is used.
 */
package com.solneno.util;

/**
 * Holds the runtime exceptions
 */
public class 
TxdRuntimeException extends RuntimeException
{
   public 
   TxdRuntimeException()
   {
      super();
   }

   public 
   TxdRuntimeException(String message)
   {
      super(message);
   }
   
   public 
   TxdRuntimeException(String message, Throwable wrappedException)
   {
      super(message);
      _wrappedException = wrappedException;      
   }
   
   public Throwable
   getWrappedException()
   {
      return _wrappedException;
   }
   
   private Throwable _wrappedException = null;    
}
