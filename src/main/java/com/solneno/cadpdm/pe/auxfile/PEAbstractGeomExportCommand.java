package com.solneno.cadpdm.pe.auxfile;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcModel.GeomExportFlags;
import com.ptc.pfc.pfcModel.pfcModel;
import com.solneno.cadpdm.AuxFileException;

/**
 * Provides the common features for commands of geometry export from models.
 */
public abstract class PEAbstractGeomExportCommand extends PEAbstractExportCommand {

    /**
     * This maps onto GeomExportFlags.SetBezier in getGeomExportFlags.
     */
    private boolean _bezier = // export Bezier curves with Flex format
        false;
    /**
     * This maps onto GeomExportFlags.SetExtendSRF in getGeomExportFlags.
     */
    private boolean _extend = // extend surfaces beyond their natural edges
        false;


    /**
     * Returns the setting of whether Bezier curves should be exported with Flex
     * format.
     *
     * @return Whether Bezier curves should be exported with Flex format
     */
    public boolean getBezier() {
        return _bezier;
    }


    /**
     * Sets whether Bezier curves should be exported as Flex format.
     *
     * @param bezier Whether Bezier curves should be exported as Flex format
     */
    public void setBezier(final boolean bezier) {
        _bezier = bezier;
    }


    /**
     * Returns the setting of whether surfaces should be extended beyond its
     * natural surface edges for exporting.
     *
     * @return Whether surfaces should be extended
     */
    public boolean getExtendSrf() {
        return _extend;
    }


    /**
     * Sets whether surfaces should be extended beyond its natural surface edges
     * for exporting.
     *
     * @param extend Whether surfaces should be extended
     */
    public void setExtendSrf(final boolean extend) {
        _extend = extend;
    }


    /**
     * Creates a GeomExportFlags object from the Bezier and surface extension
     * settings.
     */
    protected GeomExportFlags getGeomExportFlags() throws AuxFileException {
        GeomExportFlags result = null;
        try {
            result = pfcModel.GeomExportFlags_Create();
            result.SetBezier(getBezier());
            result.SetExtendSRF(getExtendSrf());
            return result;
        }
        catch (jxthrowable e) {
            throw new AuxFileException("Error creating GeomExportFlags", e);
        }
    }


}
