/*
 * Holds one BOM note's type and format. The type rejects null when set or read, while a null
 * format is stored as an empty string.
 */
package com.solneno.cadpdm.iman;

import com.solneno.util.ProgrammerException;

public class IManBOMNoteInfo
{
    private String _type = null;
    private String _format = null;

    public IManBOMNoteInfo()
    {
        this(null, null);
    }

    public IManBOMNoteInfo(String type, String format)
    {
        _type = type;
        _format = (format == null ? "" : format);
    }

    public String getNoteType()
    {
        // The no-argument constructor leaves the type null, so reading it before setNoteType
        // throws.
        if (_type == null)
            throw new ProgrammerException("Null BOM note type");
        return _type;
    }

    public void setNoteType(String type)
    {
        if (type == null)
            throw new ProgrammerException("Null BOM note type");
        _type = type;
    }

    public String getNoteFormat()
    {
        return _format;
    }

    public void setNoteFormat(String format)
    {
        _format = (format == null ? "" : format);
    }
}
