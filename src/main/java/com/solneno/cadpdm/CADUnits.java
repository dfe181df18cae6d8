package com.solneno.cadpdm;

import com.solneno.cadpdm.pe.async.at.PEATCADUnits;

/**
 * Length units of a CAD model and their conversion into the reference unit system (meters).
 * <P>
 * The codes, labels, conversion table and rules are those of PEATCADUnits; this class reports a
 * label or code that is not a predefined unit as a CADUnitsException, as its callers expect.
 * </P>
 */
public class CADUnits extends PEATCADUnits {

    public CADUnits(int code) {
        super(code);
    }

    /**
     * Sets the user reference system, to which USER units are related. Any predefined
     * code but USER (and INVALID) is allowed.
     */
    public static void setUserReferenceSystem(int code) throws CADUnitsException {
        // INVALID is refused here, before PEATCADUnits is asked, so it is reported with this
        // message.
        if (code == INVALID) {
            throw new CADUnitsException("Illegal user reference system code " + code);
        }
        try {
            PEATCADUnits.setUserReferenceSystem(code);
        } catch (Exception e) {
            throw new CADUnitsException(e.getMessage());
        }
    }

    public static void setUserReferenceSystem(String label) throws CADUnitsException {
        // An unknown label already throws in getCode, so only predefined codes reach the other
        // overload.
        setUserReferenceSystem(getCode(label));
    }

    /**
     * @return the code of the predefined unit with this label, matched ignoring case
     */
    public static int getCode(String label) throws CADUnitsException {
        try {
            return PEATCADUnits.getCode(label);
        } catch (Exception e) {
            throw new CADUnitsException(e.getMessage());
        }
    }

    /**
     * Parses units: a number gives USER units with that many units per user reference
     * unit; anything else is taken as the label of a predefined unit.
     */
    public static CADUnits parse(String s) throws CADUnitsException {
        // METERS is only the starting value; PEATCADUnits.parse(s, units) sets it from s, and on
        // failure the object is dropped.
        CADUnits units = new CADUnits(METERS);
        try {
            PEATCADUnits.parse(s, units);
        } catch (Exception e) {
            throw new CADUnitsException(e.getMessage());
        }
        return units;
    }
}
