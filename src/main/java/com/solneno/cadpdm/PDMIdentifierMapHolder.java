package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Holds one PDMIdentifierMap for the whole process. All access is static and unsynchronized.
 */
public class PDMIdentifierMapHolder
{
    /**
     * Stays null until set() or a successful read(InputStream). While it is null, both write
     * methods do nothing.
     */
    private static PDMIdentifierMap _map = null;

    private PDMIdentifierMapHolder()
    {}

    public static PDMIdentifierMap get()
    {
        return _map;
    }

    public static void set(PDMIdentifierMap theMap)
    {
        _map = theMap;
    }

    public static void updateLater()
    {
        // Do nothing for now.
    }

    /**
     * Read and load a PDMIdentifierMap.  The returned object should be set using the set() method.
     * @param theFile identifies the file containing the PDMIdentifierMap
     * @return a PDMIdentifierMap or null
     */
    public static PDMIdentifierMap read(File theFile)
    {
        PDMIdentifierMap result = null;
        FileInputStream in = null;

        try
        {
            FileSanitizer fSan = new FileSanitizerImpl();
            in = fSan.newFileInputStream(theFile);

            // A null stream means there is nothing to read. The result then stays null and the
            // held map is not touched.
            if(in != null)
                result = read(in);
        }
        catch(Exception e)
        {
            // Failures are only logged at debug level. The caller just sees a null result.
            LogHolder.debug(e);
        }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(Exception e)
            {
                LogHolder.debug(e);
            }
        }

        return result;
    }

    /**
     * Read a PDMIdentifierMap.  The returned object should be set using the set() method.
     * @param theInputStream is the source of the PDMIdentifierMap
     * @return a PDMIdentifierMap or null
     */
    public static PDMIdentifierMap read(InputStream theInputStream)
    {
        try
        {
            ObjectInputStream oStream = new ObjectInputStream(theInputStream);
            // This replaces the held map as a side effect. If reading or the cast fails, the
            // previous map is kept and returned, which is not necessarily null.
            _map = (PDMIdentifierMap)oStream.readObject();
        }
        catch(Exception e)
        {
            LogHolder.debug(e);
        }

        return _map;
    }

    /**
     * Write a PDMIdentifierMap.  The input should be obtained using the get() method.
     * @param theFile identifies the file which will contain the PDMIdentifierMap
     */
    public static void write(File theFile)
    {
        // Ensure the PDMIdentifierMap is non-null.
        if(_map != null)
        {
            FileOutputStream out = null;

            try
            {
                FileSanitizer fSan = new FileSanitizerImpl();
                out = fSan.newFileOutputStream(theFile);
                write(out);
            }
            catch(Exception e)
            {
                LogHolder.debug(e);
            }
            finally
            {
                try
                {
                    if(out != null)
                        out.close();
                }
                catch(Exception e)
                {
                    LogHolder.debug(e);
                }
            }
        }
    }

    /**
     * A map that is not Serializable is skipped without any log entry.
     */
    public static void write(OutputStream theOutputStream)
    {
        // Ensure the PDMIdentifierMap is non-null and serializable.
        if(_map != null &&
           _map instanceof Serializable)
        {
            ObjectOutputStream oStream = null;

            try
            {
                // The object stream is only flushed, never closed, so the caller's stream stays
                // open. The File variant closes its own stream afterwards.
                oStream = new ObjectOutputStream(theOutputStream);
                oStream.writeObject(_map);
            }
            catch(Exception e)
            {
                LogHolder.debug(e);
            }
            finally
            {
                try
                {
                    if(oStream != null)
                        oStream.flush();
                }
                catch(Exception e)
                {
                    LogHolder.debug(e);
                }
            }
        }
    }

}
