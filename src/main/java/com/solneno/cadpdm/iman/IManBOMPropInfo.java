/*
 * Holds one BOM property mapping: a CAD-side name, a PDM-side name and a direction. Both names
 * reject null when set and when read. The direction is stored and returned exactly as given,
 * including null.
 */
package com.solneno.cadpdm.iman;

import com.solneno.util.ProgrammerException;

public class IManBOMPropInfo
{
    private String _cadName = null;
    private String _pdmName = null;
    private String _direction = null;

    public IManBOMPropInfo()
    {
        this(null, null, null);
    }

    public IManBOMPropInfo(String cadName, String pdmName, String direction)
    {
        _cadName = cadName;
        _pdmName = pdmName;
        _direction = direction;
    }

    public String getPropCadName()
    {
        // The no-argument constructor leaves both names null, so each name getter throws until its
        // setter has run.
        if (_cadName == null)
            throw new ProgrammerException("Null BOM prop cad name");
        return _cadName;
    }

    public void setPropCadName(String cadName)
    {
        if (cadName == null)
            throw new ProgrammerException("Null BOM prop cad name");
        _cadName = cadName;
    }

    public String getPropPdmName()
    {
        if (_pdmName == null)
            throw new ProgrammerException("Null BOM prop pdm name");
        return _pdmName;
    }

    public void setPropPdmName(String pdmName)
    {
        if (pdmName == null)
            throw new ProgrammerException("Null BOM prop pdm name");
        _pdmName = pdmName;
    }

    public String getPropDirection()
    {
        // May return null, and the direction value is not checked.
        return _direction;
    }

    public void setPropDirection(String direction)
    {
        _direction = direction;
    }
}
