package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMRuntimeException;

/**
 * <p>SOA layer CADPDMRuntimeException.</p>
 */
public class SOARuntimeException extends CADPDMRuntimeException {

    /**
     * <p>Constructor without a message.</p>
     */
    public SOARuntimeException() {
        // Unchecked, so SOA-layer code can throw it without declaring it.
        super();
    }

    /**
     * <p>Constructor for new exception.</p>
     * @param message Error message for this level (if any).
     */
    public SOARuntimeException( String message ) {
        super( message );
    }

    /**
     * <p>Constructor for new exception.</p>
     * @param message Error message for this level (if any).
     * @param args optional message arguments
     */
    public SOARuntimeException( String message, Object[] args ) {
        // args fill in the message; handled by CADPDMRuntimeException.
        super( message, args);
    }

    /**
     * <p>Constructor for new exception with a previous exception.</p>
     * @param message Error message for this level (if any).
     * @param e Previous exception (if any)
     */
    public SOARuntimeException( String message, Throwable e ) {
        // Keeps e as the cause so the original stack trace survives.
        super( message, e);
    }
}
