/*
 * Copies every byte written to each of a fixed set of streams, in order, and passes flush and
 * close on to all of them.
 */
package com.solneno.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

public class MultiOutputStream
    extends OutputStream
{

    private OutputStream[] _streams = null;

    public MultiOutputStream(OutputStream out1, OutputStream out2) {
        super();
        _streams = new OutputStream[] {out1, out2};
    }

    /**
     * Copies the array, so later changes to the caller's array do not change the targets.
     */
    public MultiOutputStream(OutputStream[] out) {
        super();

        int n = out.length;
        _streams = new OutputStream[n];
        System.arraycopy(out, 0, _streams, 0, n);
    }

    /**
     * Targets follow the collection's iteration order. An element that is not an OutputStream
     * fails the cast with ClassCastException.
     */
    public MultiOutputStream(Collection out) {
        super();

        _streams = new OutputStream[out.size()];
        Iterator iter = out.iterator();
        for (int i = 0; iter.hasNext(); i++) _streams[i] = (OutputStream)iter.next();
    }

    public void write(int b)
        throws IOException
    {
        OutputStream[] s = _streams;
        int n = _streams.length;
        // An exception from one stream ends the loop, so the streams after it miss this write.
        for (int i = 0; i < n; i++) s[i].write(b);
    }

    public void write(byte[] b)
        throws IOException
    {
        OutputStream[] s = _streams;
        int n = _streams.length;
        for (int i = 0; i < n; i++) s[i].write(b);
    }

    public void write(byte[] b, int off, int len)
        throws IOException
    {
        OutputStream[] s = _streams;
        int n = _streams.length;
        for (int i = 0; i < n; i++) s[i].write(b, off, len);
    }

    public void flush()
        throws IOException
    {
        OutputStream[] s = _streams;
        int n = _streams.length;
        for (int i = 0; i < n; i++) s[i].flush();
    }

    public void close()
        throws IOException
    {
        IOException ioe = null;
        OutputStream[] s = _streams;
        int n = _streams.length;
        // Each stream gets a close attempt even if an earlier one fails. If several fail, the last
        // IOException is thrown: with three streams whose second and third fail, the third's.
        for (int i = 0; i < n; i++) {
            try {s[i].close();} catch (IOException e) {ioe = e;}
        }
        if (ioe != null) throw ioe;
    }
}
