package com.solneno.cadpdm;

import com.solneno.util.Comparators;
import com.solneno.util.ProgrammerException;

/**
 * Length units of a CAD model and their conversion into a reference unit system.
 * <P>
 * Units are either one of the predefined codes, or USER, in which case the number of
 * units per user reference unit is given explicitly. Results are returned in the
 * reference system (meters); USER units are related to the user reference system,
 * which can be set.
 * </P>
 */
public class CADUnits implements Comparable {

    // codes are indices into the conversion table

    public static final int INVALID = 0;
    public static final int USER = 1;
    public static final int ANGSTROMS = 2;
    public static final int NANOMETERS = 3;
    public static final int MICROMETERS = 4;
    public static final int MILLIMETERS = 5;
    public static final int CENTIMETERS = 6;
    public static final int DECIMETERS = 7;
    public static final int METERS = 8;
    public static final int DEKAMETERS = 9;
    public static final int HECTOMETERS = 10;
    public static final int KILOMETERS = 11;
    public static final int MICROINCHES = 12;
    public static final int MILS = 13;
    public static final int INCHES = 14;
    public static final int FEET = 15;
    public static final int YARDS = 16;
    public static final int MILES = 17;

    /**
     * Labels by code; getCode() matches them case-insensitively, so they must differ
     * regardless of case.
     */
    private static final String[] LABELS = {
        "INVALID!", "user", "angstroms", "nm", "micron", "mm", "cm", "decimeter", "m",
        "dekameters", "hectometers", "km", "microinches", "mil", "in", "ft", "yards", "mile"
    };

    /**
     * Number of these units in one meter, by code; 100 for centimeters.
     */
    private static final double[] UNITS_PER_METER = {
        1, 1, 1E10, 1E09, 1E06, 1000.0, 100.0, 10.0, 1, 0.1, 0.01, 0.001,
        3.9370078740157485E07, 39370.07874015748, 39.37007874015748, 3.2808398950131235,
        1.0936132983377078, 0.000621371192237334
    };

    /**
     * The code of the reference system in which results are returned.
     */
    private static final int REFERENCE_UNITS_CODE = METERS;

    /**
     * The code of the user reference system, to which USER units are related.
     */
    private static int _userUnitsCode = METERS;

    private int _code = METERS;

    /**
     * The number of these units per user reference unit.
     */
    private double _unitsPerUserReferenceUnit = 1.;

    /**
     * USER units only: the stored number is to be inverted (user reference units per unit).
     */
    private boolean _invert = false;

    public CADUnits(int code) {
        setUnits(code);
    }

    /**
     * Sets the code; a different code also resets the number of units per user
     * reference unit to that code's units per meter.
     */
    private void setUnits(int code) {
        if (_code != code) {
            checkCode(code);
            _code = code;
            _unitsPerUserReferenceUnit = UNITS_PER_METER[code];
        }
    }

    public int getCode() {
        return _code;
    }

    public String getLabel() {
        return LABELS[_code];
    }

    public void setUnitsPerUserReferenceUnit(double unitsPerUserReferenceUnit) {
        _unitsPerUserReferenceUnit = unitsPerUserReferenceUnit;
    }

    /**
     * Sets whether the number of units per user reference unit is to be inverted;
     * this only counts for USER units.
     */
    public void setInvertUnitsPerUserReferenceUnit(boolean invert) {
        _invert = invert;
    }

    private boolean isInvert() {
        return _invert && (_code == USER);
    }

    /**
     * The number of these units per unit of the reference system (meters); for
     * millimeters 1000. USER units are first converted through the user reference system.
     */
    public double getUnitsPerReferenceUnit() {
        double result = _unitsPerUserReferenceUnit;
        if (_code == USER) {
            double userPerMeter = UNITS_PER_METER[_userUnitsCode];
            result = isInvert() ? userPerMeter / result : result / userPerMeter;
        }
        return result / UNITS_PER_METER[REFERENCE_UNITS_CODE];
    }

    /**
     * Two units are equal if they have the same code; USER units must also agree on the
     * inversion and, within a tolerance, on the number of units per user reference unit.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            CADUnits other = (CADUnits) obj;
            if (_code == other._code) {
                result = (_code != USER)
                    || (isInvert() == other.isInvert()
                        && Math.abs(_unitsPerUserReferenceUnit - other._unitsPerUserReferenceUnit) < 0.00000001);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return _code;
    }

    /**
     * Orders by label, ignoring case; equal units compare as 0.
     */
    @Override
    public int compareTo(Object obj) {
        int result = 0;
        if (!equals(obj)) {
            result = Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(getLabel(), ((CADUnits) obj).getLabel());
        }
        return result;
    }

    /**
     * @return the text parse() turns back into these units
     */
    @Override
    public String toString() {
        return toParse(this);
    }

    /**
     * Sets the user reference system, to which USER units are related. Any predefined
     * code but USER (and INVALID) is allowed.
     */
    public static void setUserReferenceSystem(int code) throws CADUnitsException {
        if (code <= USER || code >= LABELS.length) {
            throw new CADUnitsException("Illegal user reference system code " + code);
        }
        _userUnitsCode = code;
    }

    public static void setUserReferenceSystem(String label) throws CADUnitsException {
        setUserReferenceSystem(getCode(label));
    }

    /**
     * @return the code of the predefined unit with this label, matched ignoring case
     */
    public static int getCode(String label) throws CADUnitsException {
        for (int code = 0; code < LABELS.length; code++) {
            if (LABELS[code].equalsIgnoreCase(label)) {
                return code;
            }
        }
        throw new CADUnitsException(label + " is not a predefined unit");
    }

    public static String getLabel(int code) {
        checkCode(code);
        return LABELS[code];
    }

    /**
     * Parses units: a number gives USER units with that many units per user reference
     * unit; anything else is taken as the label of a predefined unit.
     */
    public static CADUnits parse(String s) throws CADUnitsException {
        CADUnits units;
        try {
            double unitsPerUserReferenceUnit = Double.parseDouble(s);
            units = new CADUnits(USER);
            units.setUnitsPerUserReferenceUnit(unitsPerUserReferenceUnit);
        } catch (NumberFormatException e) {
            units = new CADUnits(getCode(s));
        }
        return units;
    }

    /**
     * @return the number of units per user reference unit for USER units, else the label
     */
    public static String toParse(CADUnits units) {
        String s = units.getLabel();
        if (units.getCode() == USER) {
            s = Double.toString(units._unitsPerUserReferenceUnit);
        }
        return s;
    }

    private static void checkCode(int code) {
        if (code < 0 || code >= LABELS.length) {
            throw new ProgrammerException("No conversion data for code " + code);
        }
    }
}
