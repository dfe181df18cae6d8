package com.solneno.util;

import java.io.PrintStream;

/**
 * Provides detailed information about exceptions. The {@link DefaultExceptionPrinter
 * DefaultExceptionPrinter} provides default implementations. All implementations must ensure that
 * {@link #printExceptionDetails printExceptionDetails} never itself throws an exception.
 */
public interface ExceptionPrinter {
   public boolean isDetailAvailable(Throwable e);

   /**
    * Must never throw; callers rely on this while already handling an error.
    */
   public void printExceptionDetails(PrintStream s, Throwable e);
}
