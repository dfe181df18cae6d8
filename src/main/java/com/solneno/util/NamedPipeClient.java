/*
 * Connects to a Windows named pipe by opening its path as a read-write RandomAccessFile. It
 * exposes the pipe as an input and an output stream through two adapters that share that file.
 * connect does nothing while already connected, close releases all three, and the stream getters
 * throw ProgrammerException until connect succeeds.
 */
package com.solneno.util;

import com.solneno.cadpdm.CADPDMException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class NamedPipeClient
    implements ClientConnection
{
    private RandomAccessFile    _namedPipe         = null;
    private String              _pipeName          = null;
    private InputStream         _input             = null;
    private OutputStream        _output            = null;

    public NamedPipeClient(String pipeName)
    {
        _pipeName = pipeName;
    }

    public synchronized void connect() throws CADPDMException
    {
        if (_namedPipe != null) return;

        try
        {
            // The literal yields \\.\pipe\ followed by the name, so the pipe name cad opens
            // \\.\pipe\cad.
            String pipeFilename = "\\\\.\\pipe\\" + _pipeName;
            _namedPipe = new RandomAccessFile(pipeFilename, "rw");

            _input = new NamedPipeInputStreamAdapter(_namedPipe);
            _output = new NamedPipeOutputStreamAdapter(_namedPipe);
        }
        catch (IOException e)
        {
            // Clears anything partly opened before reporting the failure as a CADPDMException.
            close();
            throw new CADPDMException("Couldn't connect to CADscript", e);
        }
    }

    public boolean isConnected()
    {
        return _namedPipe != null;
    }

    public synchronized void close()
    {
        if (_namedPipe != null)
        {
            try
            {
                // The adapters inherit a close that does nothing, so the pipe itself is closed two
                // steps later. If any close throws, the error is logged and the fields stay set,
                // so isConnected keeps returning true.
                if (_output != null) _output.close();
                if (_input != null) _input.close();
                _namedPipe.close();
                _output = null;
                _input = null;
                _namedPipe = null;
            }
            catch (Exception e) { LogHolder.log(Log.ERROR, e); }
        }
    }

    public InputStream getInputStream() throws ProgrammerException
    {
        if (_input == null) throw new ProgrammerException("No connection to the named pipe");

        return _input;
    }

    public OutputStream getOutputStream() throws ProgrammerException
    {
        if (_output == null) throw new ProgrammerException("No connection to the named pipe");

        return _output;
    }
}
