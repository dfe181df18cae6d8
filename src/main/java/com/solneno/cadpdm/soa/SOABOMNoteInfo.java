/*
 * Holds a BOM note type and format text; a null format always becomes an empty string, while a
 * null type is allowed at construction but makes getNoteType throw a ProgrammerException.
 */
package com.solneno.cadpdm.soa;

import com.solneno.util.ProgrammerException;

/**
 * Information about BOM line notes.
 */
public class SOABOMNoteInfo
{
    private String _type = null;
    
    private String _format = null;
    
    public SOABOMNoteInfo()
    {
        // Leaves the type null, so getNoteType throws until setNoteType supplies one.
        this (null, null);
    }
    
    public SOABOMNoteInfo(String type, String format)
    {
        _type = type;
        _format = format == null ? "" : format;
    }

    public String getNoteType()
    {
        if (_type == null)
        {
            throw new ProgrammerException ("Null BOM note type");
        }
        return _type;
    }

    public void setNoteType(String type)
    {
        if (type == null)
        {
            throw new ProgrammerException ("Null BOM note type");
        }
        _type = type;
    }

    public String getNoteFormat()
    {
        return _format;
    }

    public void setNoteFormat(String format)
    {
        _format = format == null ? "" : format;
    }
}
