/*
 * Enumerated PDM type built from a string and an int through EnumeratedType, carrying a mutable
 * native-CAD flag.
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;

public class PDMType extends EnumeratedType
{
    /**
     * Defaults to true, so a type counts as native CAD until setIsForNativeCAD(false) is called.
     */
    boolean _isTypeForNativeCAD = true;

    public PDMType(String valueString, int valueInt)
    {
	super(valueString, valueInt);
    }

    /**
     * The cast means that comparing with any non-PDMType object throws ClassCastException.
     */
    public int compareTo(Object otherEnumeratedType) throws ClassCastException
    {
	return super.compareTo((PDMType) otherEnumeratedType);
    }

    public boolean isForNativeCAD()
    {
	return _isTypeForNativeCAD;
    }
    
    public void setIsForNativeCAD(boolean value)
    {
	_isTypeForNativeCAD = value;
    }
}
