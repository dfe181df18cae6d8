/*
 * Classifies a configured Creo attribute name as either a model parameter or one of a fixed set of
 * attribute functions, which are written with trailing parentheses and each mapped to an integer
 * code. The constructor does this classification once and rejects an unknown function name.
 * Instances compare and hash on the raw name alone.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.ConfigurationException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PEAttributeName {

    // attribute functions codes
    public static final int INVALID_FUNCTION = 0;

    public static final int VERSION_STAMP_FUNCTION = 1;
    public static final String VERSION_STAMP_NAME = "version_stamp()";

    public static final int IS_FAMILY_MEMBER_FUNCTION = 2;
    public static final String IS_FAMILY_MEMBER_NAME = "is_family_member()";

    public static final int IS_TOP_GENERIC_FUNCTION = 3;
    public static final String IS_TOP_GENERIC_NAME = "is_top_generic()";

    public static final int IS_GENERIC_FUNCTION = 4;
    public static final String IS_GENERIC_NAME = "is_generic()";

    public static final int IS_INSTANCE_FUNCTION = 5;
    public static final String IS_INSTANCE_NAME = "is_instance()";

    public static final int IS_BULK_FUNCTION = 6;
    public static final String IS_BULK_NAME = "is_bulk()";

    public static final int IS_EXT_SIMP_REP_FUNCTION = 7;
    public static final String IS_EXT_SIMP_REP_NAME = "is_ext_simp_rep()";

    public static final int IS_INTERCHANGE_FUNCTION = 8;
    public static final String IS_INTERCHANGE_NAME = "is_interchange()";

    public static final int IS_SKELETON_FUNCTION = 9;
    public static final String IS_SKELETON_NAME = "is_skeleton()";

    public static final int HAS_ALF_FUNCTION = 11;
    public static final String HAS_ALF_NAME = "has_alf()";

    private static final String SUFFIX = "()";
    private static final Pattern _validBOMAttributePattern =
        // attributes names may only contain alphanumeric characters and the underscore character
        // attrib
        // attrib0
        // attrib_0
        //
        // not these
        // 0attrib
        // _attrib
        // at*trib
        Pattern.compile("^[a-zA-Z]+[a-zA-Z0-9_]*$");
    /**
     * Keys are the exact function names, so lookup is case sensitive and neither 'Is_Bulk()' nor
     * 'is_bulk ()' is recognized.
     */
    private static final Map _funcs = new HashMap(17);
    // name(known list) or parameter
    private String _name = null;
    // true for parameter, false for functions
    private boolean _isParameter = true;
    private int _code = INVALID_FUNCTION;
    
    static {
        _funcs.put(VERSION_STAMP_NAME, new Integer(VERSION_STAMP_FUNCTION));
        _funcs.put(IS_FAMILY_MEMBER_NAME, new Integer(IS_FAMILY_MEMBER_FUNCTION));
        _funcs.put(IS_TOP_GENERIC_NAME, new Integer(IS_TOP_GENERIC_FUNCTION));
        _funcs.put(IS_GENERIC_NAME, new Integer(IS_GENERIC_FUNCTION));
        _funcs.put(IS_INSTANCE_NAME, new Integer(IS_INSTANCE_FUNCTION));
        _funcs.put(IS_BULK_NAME, new Integer(IS_BULK_FUNCTION));
        _funcs.put(IS_EXT_SIMP_REP_NAME, new Integer(IS_EXT_SIMP_REP_FUNCTION));
        _funcs.put(IS_INTERCHANGE_NAME, new Integer(IS_INTERCHANGE_FUNCTION));
        _funcs.put(IS_SKELETON_NAME, new Integer(IS_SKELETON_FUNCTION));
        _funcs.put(HAS_ALF_NAME, new Integer(HAS_ALF_FUNCTION));
    }

    /**
     * Any name ending in () must be in the table, or a ConfigurationException is thrown; every
     * other name is a parameter and keeps code INVALID_FUNCTION. For example, is_bulk() gives code
     * 6, and weight gives a parameter with code 0. A null name fails at endsWith.
     */
    public PEAttributeName(final String name) throws ConfigurationException {
        _name = name;
        // if name ends with () then it is not a parameter but a function
        if (name.endsWith(SUFFIX)) {
            _isParameter = false;
            Integer code = (Integer)_funcs.get(name);
            if (code == null) throw new ConfigurationException("Unrecognized Creo attribute function " + name);
            _code = code.intValue();
        } else {
            _isParameter = true;
        }
    }


    /**
     * Function names never pass, since parentheses are not allowed, and the whole name must match,
     * so a name with a trailing space also fails.
     */
    public boolean isValidBOMAttributeName() {
        return _validBOMAttributePattern.matcher(_name).matches();
    }


    /**
     * Two instances with the same name are equal whatever string object they were built from; a
     * subclass instance never equals an instance of this class, because the classes must match.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj)
            result = true;
        else if (obj == null || getClass() != obj.getClass())
            result = false;
        else
            result = _name.equals(((PEAttributeName)obj)._name);
        return result;
    }


    /**
     * Hashes the same name field that equals compares, which keeps the two consistent when
     * instances are used as map keys.
     */
    public int hashCode() {
        return _name.hashCode();
    }


    public boolean isParameter() {
        return _isParameter;
    }


    public int getFunctionCode() {
        return _code;
    }


    public String getName() {
        return _name;
    }


    public String toString() {
        return _name;
    }
}
