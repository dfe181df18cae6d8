/*
 * Represents a seed built from a PDM identifier, a file, or neither, and renders it as text: the
 * identifier's string when set, otherwise the file's absolute path, otherwise a localized default
 * label.
 */
package com.solneno.cadpdm;

import java.io.File;

public class Seed {
    private PDMIdentifier _seedID = null;
    private File _seedFile = null;

    /**
     * Static, so one default label is shared by every Seed; it is filled on the first toString
     * call that finds neither identifier nor file set.
     */
    private static String _defaultString = null;

    // /////////////////////////////////////////////////////////////////////////
    // ResourceBundle keys.
    // ////////////////////////////////////////////////////////////////////////
    
    private static final String MSG_DEFAULT = 
        "com.solneno.cadpdm.Seed.msgDefault";    

    // /////////////////////////////////////////////////////////////////////////
    // Constructors.
    // /////////////////////////////////////////////////////////////////////////

    public Seed() {
    }

    /**
     * Leaves the identifier null, so toString falls back to this file's absolute path.
     */
    public Seed(File f) {
        _seedFile = f;
    }

    public Seed(PDMIdentifier id) {
        _seedID = id;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Public methods.
    // /////////////////////////////////////////////////////////////////////////

    public File getFile()
    {
        return _seedFile;
    }

    public PDMIdentifier getPDMIdentifier()
    {
        return _seedID;
    }

    @Override
    public String toString() {
        if (_seedID != null)
            return _seedID.toString();
        else if (_seedFile != null)
            return _seedFile.getAbsolutePath();
        else {
            // The resource bundle is read only once; later fallback calls reuse the cached string.
            if (_defaultString == null) {
                _defaultString = ServiceManagerHolder.get().getResourceBundle().
                        getString(MSG_DEFAULT);

            }
            return _defaultString;
        }
    }

}
