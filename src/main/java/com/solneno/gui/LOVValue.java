package com.solneno.gui;

import com.solneno.util.ObjectUtil;

/**
 * Description:
 *   <p>Contains 'Lov/code' pairs for values. The name and value in this object can be different.
 *   Combo boxes in JSC controls like {link: JListOfValuesComboBox} and {link: JMultiValuedComboBox}
 *   use this. For example, today the value of Base Status could be "Unreleased" and "Unavailable".
 *   In future, we might need other level of states of Base Status to e stored in the database.
 *   Instead of storing the value "Unreleased" and "Unavailable" in database and tracing it back
 *   by further queries, we will be taking the codes of "Unreleased" and "Unavailable" , say "U" and "UA"
 *   respectively and store it in the database. This enables easy seeing the Base Status as well as indication
 *   that it is the additional status along with the code.</p>
 */
public class LOVValue
{
    private Object _actualValue = null;
    private String _displayValue = null;
    private String _actualValueDesc = null;
    private String _displayValueDesc = null;
    /**
     * Separator used between the display value and its description unless the constructor receives
     * a non-null one.
     */
    private String _lovValueDescSeparator = "/";
    private boolean _lovDescHide = false;

    /**
     * Constructor.
     * @param actualValue Actual value
     * @param displayValue Display value
     * @param actualValueDesc Actual value Description
     * @param displayValueDesc Display Value Description
     * @param separator String used to separate the display value and the value description
     *   when display value and the value description is displayed.
     * @param hideDesc indicates whether the value description must be hidden.
     *   If true, then only the display value is shown.
     */
    public LOVValue( Object actualValue,
                     String displayValue,
                     String actualValueDesc,
                     String displayValueDesc,
                     String separator,
                     boolean hideDesc )
    {
        _actualValue = actualValue;
        _displayValue = displayValue;
        _actualValueDesc = actualValueDesc;
        _displayValueDesc = displayValueDesc;
        // The check is put just because, the default value of _lovValueDescSeparator
        // is set as "/". It can be overwritten when there is any value for separator.
        if ( separator != null)
        {
            _lovValueDescSeparator = separator;
        }
        _lovDescHide = hideDesc;

    }

    private Object getActualValue()
    {
        return _actualValue;
    }

    private String getDisplayValue()
    {
        return _displayValue;
    }

    private String getActualValueDesc()
    {
        return _actualValueDesc;
    }

    private String getDisplayValueDesc()
    {
        return _displayValueDesc;
    }

    private String getLOVValueDescSeparator()
    {
        return _lovValueDescSeparator;
    }

    private boolean isLOVDescHide()
    {
        return _lovDescHide;
    }


    public String toString()
    {
        String result = getDisplayValue();
        // With descriptions shown, the display description wins over the actual value description;
        // for example "U" and "Unreleased" give "U/Unreleased".
        if ( ! isLOVDescHide() )
        {
            if ( ! ObjectUtil.isEmpty( getDisplayValueDesc() ) )
            {
                result = getDisplayValue() + getLOVValueDescSeparator() + getDisplayValueDesc();
            }
            else if ( ! ObjectUtil.isEmpty( getActualValueDesc() ) )
            {
                result = getDisplayValue() + getLOVValueDescSeparator() + getActualValueDesc();
            }
        }
        return result;
    }


    public Object getActualValue( boolean isLOVDescAttached )
    {
        Object result = null;
        if ( isLOVDescAttached )
        {
        	
            // With the flag set this returns the description, not the value, so it may be null
            // even when a value exists.
            result = getActualValueDesc();
            
        }
        else
        {
        	
            result = getActualValue();
            
        }
        return result;
    }


    public String getDisplayValue(boolean isLOVDescAttached)
    {
        String result = null;
        if ( isLOVDescAttached )
        {
            result = getDisplayValueDesc();
        }
        else
        {
            result = getDisplayValue();
        }
        return result;
    }

    /**
     * Equality uses only the actual value, so entries with different display text but the same
     * code are equal; a null actual value throws a NullPointerException.
     */
    public boolean equals(Object object)
    {
        boolean result = false;
        LOVValue cmpVal = null;
        if (this == object)
        {
            result = true;
        }
        else if ((object == null) || ( getClass() != object.getClass() ) )
        {
            result = false;
        }
        else
        {
            cmpVal = (LOVValue)object;
            result = _actualValue.equals( cmpVal.getActualValue() );
        }
        return result;
    }

    public int hashCode()
    {
        return ( _actualValue == null ) ? 0 : _actualValue.hashCode();
    }

}
