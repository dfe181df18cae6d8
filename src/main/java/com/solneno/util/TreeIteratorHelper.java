package com.solneno.util;

import java.util.NoSuchElementException;

/**
 * Inteface that states what objects must implement to be used with a {@link TreeIterator}
 */

public interface 
TreeIteratorHelper
{
   /**
    * Callers check hasNext; next declares NoSuchElementException for calls past the end.
    */
   boolean 
   hasNext();
   
   TreeIteratorNode
   next()
   throws NoSuchElementException;

}
