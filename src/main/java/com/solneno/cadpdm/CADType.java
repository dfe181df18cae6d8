package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Represents a CAD model or CAD document type.
 *
 */
public class CADType extends EnumeratedType {

    private String _displayString = null;
    /*
     * Field indicating whether this CAD Type is a native CAD.
     */
    private boolean _isNativeCAD = true;
    
    private String _displayCADTypeString = null;

    public CADType(String valueString, int valueInt)
    {
	super(valueString, valueInt);
    }

    public int compareTo(Object obj) throws ClassCastException
    {
        // Comparing against something that isn't a CADType throws ClassCastException.
        CADType other = (CADType)obj;
        return super.compareTo(other);
    }

    /**
     * The CADType string converted to a different string to display to the user.
     * The lookup is a resource bundle lookup. If the string cannot be converted
     * the original string is kept.
     */
    public String toDisplayString()
    {
        // The result is cached on first call, so later changes to the resource bundle are not
        // picked up.
        if (_displayString == null)
        {
            String result = toString();
            try
            {
                final ServiceManager sm = ServiceManagerHolder.get();
                final ResourceBundle rb = sm.getResourceBundle();
                String format = rb.getString("com.solneno.cadpdm.CADType."+result);
                // The bundle entry is a format that receives the raw type string as its argument.
                result = StringUtil.replace(format, new Object[]{result});
            }
            catch (MissingResourceException e)
            {
                    // Keep the original string.
            }
            _displayString = result;
        }
        return _displayString;
    }

    /**
     * Retrieves the localized CAD type label from the resource bundle.
     * 
     * @return the localized label, or the CADType string if none is found
     */
    public String toDisplayCADTypeString()
    {
        if (_displayCADTypeString == null)
        {
            String result = toString();
            try
            {
                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
                // The key uses the "lbl" prefix directly on the type string; a missing key gives
                // the raw string and a debug log entry.
                result = rb.getString("com.solneno.cadpdm.CADType.lbl"+result);
            }
            catch (MissingResourceException e)
            {
                LogHolder.debug("The CADType string value will be used.", e);
                    // Keep the original string.
            }
            _displayCADTypeString = result;
        }
        return _displayCADTypeString;
    }

    /**
     * returns true if the CADType is native CAD
     * @return boolean
     */
    public boolean isNativeCAD()
    {
        return _isNativeCAD;
    }
    
    /**
     * sets as native CAD type for this object
     * @param value
     */
    public void setIsNativeCAD(boolean value)
    {
        _isNativeCAD = value;
    }

}
