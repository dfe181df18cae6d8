/*
 * Presents a RandomAccessFile's read methods as an InputStream, passing each call straight
 * through. Reads move the file pointer shared with the writer, and close is not overridden, so
 * closing this stream leaves the pipe open.
 */
package com.solneno.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class NamedPipeInputStreamAdapter
     extends InputStream
{
    private RandomAccessFile _namedPipe = null;

    public NamedPipeInputStreamAdapter(RandomAccessFile namedPipe)
    {
        _namedPipe = namedPipe;
    }

    public int read()
        throws IOException
    {  
        return _namedPipe.read(); 
    }  

    public int read(byte[] b)
        throws IOException
    {  
        return _namedPipe.read(b); 
    }  

    public int read(byte[] b, int off, int len)
        throws IOException
    {  
        return _namedPipe.read(b, off, len); 
    } 
}
