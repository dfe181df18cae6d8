/*
 * Thrown by NameValueReader.error for malformed lines; both constructors pass straight to
 * TxdException.
 */
package com.solneno.util;

public class NameValueReaderException
    extends TxdException
{
    public NameValueReaderException() {
        super();
    }

    public NameValueReaderException (String message) {
        super(message);
    }
}
