package com.solneno.util.stredit;

import com.solneno.util.TxdException;

/**
 * Exception thrown when a string edit encounters a problem (e.g., malformed
 * string, application programmer error, library problem, etc.).
 * <p/>
 *
 */
public class StrEditException extends TxdException {

    /**
     * Constructs a new <CODE>StrEditException</CODE> with no specified detail
     * message.
     */
    public StrEditException() {
    }

    /**
     * Constructs a new <CODE>StrEditException</CODE> with the specified detail
     * message.
     *
     * @param message the detail message
     */
    public StrEditException(String message) {
        // The message goes to TxdException unchanged.
        super(message);
    }

    /**
     * Constructs a new <CODE>StrEditException</CODE> with the specified detail
     * message and cause.
     *
     * @param message         the detail message
     * @param cause the exception that is the cause of this one
     */
    public StrEditException(String message, Throwable cause) {
        // The cause is passed on so the original failure stays in the chain.
        super(message, cause);
    }
}
