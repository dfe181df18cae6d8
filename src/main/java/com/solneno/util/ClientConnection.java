package com.solneno.util;

import com.solneno.cadpdm.CADPDMException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client connections are things that provide a reference to a streaming data
 * communication used generally by a client to the server.
 * Connections can be opened and closed.
 */
public interface ClientConnection {
    /**
     * Implementations open the stream connection here; the stream getters may also throw
     * CADPDMException.
     */
    void connect() throws CADPDMException;
    boolean isConnected();
    void close();
    InputStream getInputStream() throws CADPDMException;
    OutputStream getOutputStream() throws CADPDMException;
}
