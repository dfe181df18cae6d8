package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;

import java.util.Iterator;
import java.util.List;

/**
 * An attribute value includes the attribute definition and the value.
 */
public class AttributeValue{
    private AttributeInfo _info = null;
    private PropertyValue _value = null;
    
    /**
     * Constructor.
     * @param attribute AttributeInfo for this IPA.
     */
    public AttributeValue( AttributeInfo attribute ){
        // Starts with an empty PropertyValue so getValue returns whatever an empty PropertyValue
        // yields rather than failing on a null holder.
        _info = attribute;
        _value = new PropertyValue();
    }

    /**
     * Constructor.
     * @param attribute AttributeInfo for this IPA.
     * @param valueObj The value of this IPA.
     */
    public AttributeValue( AttributeInfo attribute, Object valueObj ){
        _info = attribute;
        if( valueObj instanceof PropertyValue ){
            _value = (PropertyValue) valueObj;
        }else{
            // A plain object is used as both master and localized value, so getDisplayValue shows
            // it unchanged.
            _value = new PropertyValue( valueObj, valueObj );
        }
    }

    /**
     * Constructor.
     * @param attribute AttributeInfo for this IPA.
     * @param value The value of this IPA.
     */
    public AttributeValue( AttributeInfo attribute, PropertyValue value ){
        _info = attribute;
        _value = value;
    }
    
    /**
     * Returns the AttributeInfo for this AttributeValue
     */
    public AttributeInfo getAttributeInfo(){
        return _info;
    }

    /**
     * Convenience method that executes getAttributeInfo().getCADName()
     */
    public Object getCADName(){
        return _info.getCADName();
    }

    /**
     * Convenience method that executes getAttributeInfo().getPDMName()
     */
    public Object getPDMName(){
        return _info.getPDMName();
    }

    /**
     * Returns the actual value for this attribute
     */
    public Object getValue(){
        Object result = null;
        
        if( _value != null ){
            result = _value.getMasterValue();
        }
        return result;
    }

    /**
     * Sets the actual value for this attribute.  Note that if the value is of
     * type PropertyValue, then this call will replace the old PropertyValue with
     * the new PropertyValue.  However if it's a straight object, then it is set as
     * the master value of the existing PropertyValue.
     */
    public void setValue( Object valueObj ){
        // A PropertyValue argument replaces the holder outright; any other value, including null,
        // is written as master with a null localized value.
        if( valueObj instanceof PropertyValue ){
            _value = (PropertyValue) valueObj;
        }else{
            if( _value == null ){
                _value = new PropertyValue();
            }
            _value.setPropertyValue( valueObj, null );
        }
    }

    /**
     * Get whatever value is contained within this object and determine if it 
     * is of the same type that the caller tells us to be.
     *
     * @param type A Class that the value is expected to be
     * @return true if this value is configured to be of the expected Class, or false otherwise
     */
    public boolean compatibleType( Class type ){
        // Returns true when there is no value at all, so an unset attribute counts as compatible
        // with any type.
        boolean result = true;
        
        if( _value != null ){
            Object actualValue = _value.getMasterValue();
            if( actualValue != null ){
                // Exact class match: a subclass of the requested type yields false.
                result = actualValue.getClass() == type;
            }
        }
        return result;
    }

    public String[] getValues(){
        // Returns an empty array when there is no value, one element for a scalar, and one per
        // list entry otherwise.
        String[] result = new String[ 0 ];
        if ( (_value != null) && (_value.getMasterValue() instanceof List) ){
            List listValues = (List)(_value.getMasterValue());
            
            result = new String[ listValues.size() ];
            int count = 0;
            for( Iterator iter = listValues.iterator(); iter.hasNext(); ){
                Object value = iter.next();
                if( value != null ){
                    result[ count++ ] = value.toString();
                }else{
                    // Null list entries leave a null slot so positions still line up, e.g. [a,
                    // null, c] gives {"a", null, "c"}.
                    count++;
                }
            }
        }else if ( (_value != null) && (_value.getMasterValue() != null) ){
            result = new String[ 1 ];
            result[ 0 ] = _value.getMasterValue().toString();
        }
        
        return result;
    }


    /**
     * A null array stores null as both master and localized value, clearing the attribute.
     */
    public void setValues( String[] values ){
        Object result = null;
        
        if( values != null ){
            result = ObjectUtil.asList( values );
        }
        
        if( _value == null ){
            _value = new PropertyValue();
        }
        
        _value.setPropertyValue( result, result );
    }

    public Object getDisplayValue(){
        Object result = null;
        
        if( _value != null ){
            Object localizedValue = _value.getLocalizedValue();
            result = (localizedValue != null) ? localizedValue : _value.getMasterValue();
        }
        
        
        // For array attributes the list form replaces the scalar result computed above, even if
        // that was set.
        if ( _info.isArray() ){
            result = getDisplayValues();
        }

        
        return result;
    }

    /**
     * Uses localized values only; if none are set the result is an empty list, with no fallback to
     * the master value.
     */
    public Object getDisplayValues(){
        String[] result = new String[ 0 ];
        
        if( (_value != null) && (_value.getLocalizedValue() instanceof List) ){
            List listValues = (List)(_value.getLocalizedValue());
            
            result = new String[ listValues.size() ];
            int count = 0;
            for( Iterator iter = listValues.iterator(); iter.hasNext(); ){
                Object value = iter.next();
                if( value != null ){
                    result[ count++ ] = value.toString();
                }else{
                    count++;
                }
            }
        }else if ( (_value != null) && (_value.getLocalizedValue() != null) ){
            result = new String[ 1 ];
            result[ 0 ] = _value.getLocalizedValue().toString();
        }
        
        return ObjectUtil.asList( result );
    }
    
    /**
     * True when both value and configured default are null, or their strings match ignoring case;
     * otherwise a non-empty xmlDefault is tried the same way.
     */
    public boolean isValueSetToDefault(String xmlDefault)
    {
        boolean isDefault = false;
        if(getValue() == null)
        {
            if (_info != null && _info.getDefaultValue() == null)
                isDefault = true;
        }
        else
        {
            if(_info != null && _info.getDefaultValue() != null)
            {
                String currValue = getValue().toString();
                String defaultValue = _info.getDefaultValue().toString();
                if (currValue.equalsIgnoreCase(defaultValue))
                        isDefault = true;
            }
        }
        
        if (!isDefault)
        {
            if (!ObjectUtil.isEmpty(xmlDefault))
            {
                //if we are processing from the xml file we need to check it first
                if (getValue() != null)
                {
                    String currValue = getValue().toString();
                    if (currValue.equalsIgnoreCase(xmlDefault))
                    {
                        isDefault = true;
                    }
                }
            }
        }
        
        return isDefault;
    }

    public PropertyValue toPropertyValue(){
        return _value;
    }
}
