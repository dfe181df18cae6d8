package com.solneno.cadpdm;

/**
 * UnsupportedTypeException is an exception thrown when the
 * user requests an unsupported type of a CAD document.
 */
public class UnsupportedTypeException extends BridgeException
{
   /**
    * Default constructor.
    */
   public UnsupportedTypeException()
   {
      // Each constructor passes its arguments straight to BridgeException without change.
      super();
   }

   /**
    * @param message String
    */
   public UnsupportedTypeException(String message)
   {
      super(message);
   }

   /**
    * @param message String
    * @param args Object[]
    */
   public UnsupportedTypeException(String message, Object[] args)
   {
      // The args array is handed to BridgeException together with the message.
      super(message, args);
   }

   /**
    * @param message String
    * @param ex Throwable
    */
   public UnsupportedTypeException(String message, Throwable ex)
   {
      super(message, ex);
   }
}
