/*
 * Pairs a master value from stored data with an optional localized display value;
 * getLocalizedValue and toString fall back to the master when no localized value is set.
 * setPropertyValue replaces both unless the incoming master matches the current one, in which case
 * the master is kept and only a non-null localized value is taken.
 */
package com.solneno.cadpdm;

import java.util.ArrayList;

public class PropertyValue {
    private Object _masterValue;          // Value obtained from the stored response
    private Object _localizedValue;       // Value obtained from localizer.   If null, then _masterValue is localizedValue
    
    public PropertyValue()
    {
        this(null, null);
    }
    
    public PropertyValue(Object masterValue, Object localizedValue)
    {
        _masterValue = masterValue;
        _localizedValue = localizedValue;
    }
    
    public Object getMasterValue()
    {
        return _masterValue;
    }
    
    public String getMasterValueString()
    {
        // Gives an empty string rather than "null" when no master value is set.
        return _masterValue == null ? "" : _masterValue.toString();
    }
    
    public Object getLocalizedValue()
    {
        return (_localizedValue != null ? _localizedValue : getMasterValue());
    }
    
    public String toString()
    {
        // Prefers the localized value, then the master, then an empty string.
        String result = "";
        if(_localizedValue != null)
        {
            result = _localizedValue.toString();
        }
        else if( _masterValue != null)
        {
            result = _masterValue.toString();
        }
        return result;
    }
    
    /**
     * A null masterValue clears both fields whatever localizedValue is. Example: with master
     * "Steel" and localized "Acier", calling with ("STEEL", null) keeps both because the match
     * ignores case, while ("Iron", null) stores "Iron" and clears the localized value.
     */
    public void setPropertyValue(Object masterValue, Object localizedValue)
    {
        if(masterValue != null)
        {
            if( isMasterValueEqual( masterValue ) == true )
            {
                //  In this case, update just the localized value, and keep
                //  original master value.
                if(localizedValue != null)
                {
                    _localizedValue = localizedValue;
                }
            }
            else
            {
                _masterValue = masterValue;
                _localizedValue = localizedValue;
            }
        }
        else
        {
            _masterValue = null;
            _localizedValue = null;
        }
    }
    
    /**
     * Two nulls or the same reference count as equal, and a null master never equals a non-null
     * value. Strings compare ignoring case, ArrayList masters use list equality, and anything else
     * uses equals.
     */
    private boolean isMasterValueEqual(Object valueObj)
    {
    	boolean result = false;
    	if(_masterValue == valueObj)
    	{
    		result = true;
    	}
    	else if(_masterValue != null)
    	{
    		if(_masterValue instanceof ArrayList)
    		{
    			result = ((ArrayList<?>)_masterValue).equals(valueObj);
    		}
    		else if(_masterValue instanceof String && valueObj instanceof String)
    		{
    			result = ((String)_masterValue).equalsIgnoreCase((String)valueObj);
    		}
    		else
    		{
    			result = _masterValue.equals(valueObj);
    		}
    	}
    	else if(valueObj == null)
    	{
    		result = true;
    	}
    	
    	return result;
    }
}
