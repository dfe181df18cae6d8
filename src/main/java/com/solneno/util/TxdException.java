/*
 * Checked exception that carries a message plus zero or more wrapped throwables. The cause given
 * to the constructor lives in its own field. addException copies it into a lazily created list
 * ahead of later ones, and getWrappedExceptionList shows both forms as one list.
 */
package com.solneno.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class which can wrap exceptions throw by invoke calls.
 */

public class 
TxdException extends Exception
{
   public
   TxdException()
   {
      super();
   }
   
   public 
   TxdException(String message)
   {
      super(message);
   }
   
   public 
   TxdException(String message, Throwable wrappedException)
   {
      super(message);
      _wrappedException = wrappedException;      
   }
   
   public Throwable
   getWrappedException()
   {
      return _wrappedException;
   }
   
   public List
   getWrappedExceptionList()
   {
      // On the first call with a single cause, this builds a one-item list so that later
      // addException calls append to it.
      if(_wrappedExceptionList == null && _wrappedException !=null) {
         _wrappedExceptionList = new ArrayList(1);
         _wrappedExceptionList.add(_wrappedException);
      }
      
     
      // Returns the shared immutable empty list when nothing was wrapped.
      return (_wrappedExceptionList == null)
             ? Collections.EMPTY_LIST
             : _wrappedExceptionList;
   }
   
   public void
   addException(Throwable e)
   {
      // Null and the constructor's own cause are skipped, but any other repeated throwable is
      // appended again.
      if(e == null || e == _wrappedException) {
         return;
      }

      if(_wrappedExceptionList == null) {
         _wrappedExceptionList = new ArrayList(2);

         //convert first exception was in place
         if(_wrappedException !=null) {
            _wrappedExceptionList.add(_wrappedException);
         }
      }


      _wrappedExceptionList.add(e);
   }

   private Throwable                      _wrappedException     = null;    
   private List                           _wrappedExceptionList = null;    
}
