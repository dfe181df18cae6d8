/*
 * Presents a RandomAccessFile's write methods as an OutputStream, passing each call straight
 * through. Writes move the file pointer shared with the reader, and close is not overridden, so
 * closing this stream leaves the pipe open.
 */
package com.solneno.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class NamedPipeOutputStreamAdapter
     extends OutputStream
{
    private RandomAccessFile _namedPipe = null;

    public NamedPipeOutputStreamAdapter(RandomAccessFile namedPipe)
    {
        _namedPipe = namedPipe;
    }

    public void write(int b)
        throws IOException
    {  
        _namedPipe.write(b); 
    }  

    public void write(byte[] b)
        throws IOException
    {  
        _namedPipe.write(b); 
    }  

    public void write(byte[] b, int off, int len)
        throws IOException
    {  
        _namedPipe.write(b, off, len);
    } 
}
