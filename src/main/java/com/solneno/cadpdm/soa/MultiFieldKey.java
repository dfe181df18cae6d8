/*
 * Names a multi-field key by a domain and an ordered list of property names. Equality needs the
 * same domain, compared case-sensitively, and the same names in the same order, compared ignoring
 * case. hashCode uses only the upper-cased domain, so equal keys hash alike.
 */
package com.solneno.cadpdm.soa;

import java.util.Arrays;

public class MultiFieldKey {

    private String      _domain        = null;
    private String[]    _mfkPropNames  = null;

    MultiFieldKey(String domain, String[] propNames) {
        _domain = domain;
        _mfkPropNames = propNames;
    }

    public String getDomain() {
        return _domain;
    }

    public String[] getPropertyNames() {
        return _mfkPropNames;
    }
    
    /**
     * Exact, case-sensitive match, unlike the comparison in equals.
     */
    public boolean hasPropertyName(String propName) {
    	boolean result = false;
    	for (int i=0; i < _mfkPropNames.length; i++) {
    		if (_mfkPropNames[i].equals(propName)) {
    			result = true;
    			break;
    		}
    	}
    	return result;
    }

    /**
     * Orders keys by their toString text; for any argument that is not a MultiFieldKey it returns
     * 1, so this key counts as greater.
     */
    public int compareTo(Object obj) {
        if (obj instanceof MultiFieldKey) {
            return toString().compareTo(((MultiFieldKey) obj).toString());
        }
        else {
            return 1;
        }
    }

    public String toString() {
        return "MultiFieldKey [Domain=" + _domain
                    + ", Property Names=" + Arrays.toString(_mfkPropNames) + "]";
    }
    
    public int hashCode() {
    	return _domain.toUpperCase().hashCode();
    }
    
    /**
     * Case-sensitive and returns -1 when absent. For example, names ["item_id","rev"] give 1 for
     * "rev" and -1 for "REV".
     */
    public int getPropertyIndex(String propName) {
        int result = -1;
        for (int i=0; i < _mfkPropNames.length; i++) {
            if (_mfkPropNames[i].equals(propName)) {
                result = i;
                break;
            }
        }
        return result;
    }
    
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj)
            result = true;
        else if (obj == null || getClass() != obj.getClass())
            result = false;
        else if (getDomain().equals(((MultiFieldKey) obj).getDomain())) {
        	result = hasSamePropertyNames(((MultiFieldKey) obj).getPropertyNames());
        }
        return result;
    }
    
    /**
     * A null array or a length mismatch fails at once; otherwise each position is compared
     * ignoring case.
     */
    private boolean hasSamePropertyNames(String[] propertyNames) {
    	if (propertyNames == null || propertyNames.length != _mfkPropNames.length) return false;
    	boolean result = true;
    	for (int i=0; i < _mfkPropNames.length; i++) {
    		if ( _mfkPropNames[i] == null || !_mfkPropNames[i].equalsIgnoreCase(propertyNames[i]) ) result = false;
    	}
    	return result;
    }

}
