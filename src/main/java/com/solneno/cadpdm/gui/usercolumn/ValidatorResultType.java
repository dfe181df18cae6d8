package com.solneno.cadpdm.gui.usercolumn;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * Closed set of validation outcomes whose int values order ERROR before WARNING before VALID.
 */
public class ValidatorResultType extends EnumeratedType{

    /** static int values for types that defines default ordering of results. */
    public static final int UNKNOWN_INT = 0;
    public static final int ERROR_INT   = 1;
    public static final int WARNING_INT = 2;
    public static final int VALID_INT   = 3;

    /** all defined types are obtained from the factory, to ensure a singular instance of each valid type. */
    public static final ValidatorResultType UNKNOWN;
    public static final ValidatorResultType ERROR;
    public static final ValidatorResultType WARNING;
    public static final ValidatorResultType VALID;

    static {
        // The factory key must match this class's full name, so it has to follow any rename or
        // move.
        EnumeratedTypeFactory f = new EnumeratedTypeFactory(
                "com.solneno.cadpdm.gui.usercolumn.ValidatorResultType");
        UNKNOWN = (ValidatorResultType)f.getMember("unknown",UNKNOWN_INT);
        ERROR = (ValidatorResultType)f.getMember("error",ERROR_INT);
        WARNING = (ValidatorResultType)f.getMember("warning",WARNING_INT);
        VALID = (ValidatorResultType)f.getMember("valid",VALID_INT);
    }

    public ValidatorResultType(String s, int i) throws ProgrammerException {
        super(s, i);
        // Only the static initializer may create instances; once all four constants are set,
        // further construction throws.
        if (UNKNOWN!=null && ERROR!=null && WARNING!=null && VALID!=null){
            // ensure no more instances are constructed after initial construction. We have
            // limited list of possible types, so additional instances should not be created.
            throw new ProgrammerException("Illegal to create more ValidatorResultType instances, "+s+" not instantiated");
        }
    }

    @Override
    public int compareTo(Object o) throws ClassCastException {
        // Sorting by int puts ERROR (1) ahead of WARNING (2) and VALID (3). Subtraction is safe
        // here because the values are small.
        ValidatorResultType that = (ValidatorResultType)o;
        return this.getInt() - that.getInt();
    }
}
