/*
 * Holds one named, typed session setting and notifies registered listeners whenever its value is
 * set. The type code, one of the four SESSION_OPTION_TYPE constants, decides which wrapper class a
 * value must have and how it converts to and from a string form. setValue accepts either a
 * matching object or a string, converting the string first, then stores the value and calls each
 * listener in the order added.
 */
package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionOption
{
    /* PUBLIC VARIABLES */
    public static final int SESSION_OPTION_TYPE_BOOLEAN    = 0 ; 
    public static final int SESSION_OPTION_TYPE_STRING  = 1 ; 
    public static final int SESSION_OPTION_TYPE_INTEGER = 2 ;
    public static final int SESSION_OPTION_TYPE_DOUBLE  = 3 ;
    
    /* PRIVATE VARIABLES */
    private String _name = null ;
    private Object _value = null ;
    private int _optionType = -1 ;
    
    private List<SessionOptionChangedListener> _listenersOptionChanged = null ;
    
    public SessionOption(String name, Object defaultValue, int optionType)
    {
        _name = name ;
        _value = defaultValue ;
        // Neither the type code nor the default value is checked. With a code outside 0 to 3,
        // objectValueMatchesType returns false, convertOptionValueToString returns an empty string
        // and convertStringToOptionValue returns null.
        _optionType = optionType ;
        _listenersOptionChanged = new ArrayList<SessionOptionChangedListener>() ;
    }
    
    public String getName()
    {
        return _name ;
    }
    
    public Object getValue()
    {
        return _value ;
    }
    
    public int getOptionType()
    {
        return _optionType ;
    }
    
    /**
     * A null value never matches, since instanceof is false for null.
     */
    public boolean objectValueMatchesType(Object value)
    {
        boolean result = false ;
        
        switch (getOptionType()) 
        {
        case SESSION_OPTION_TYPE_BOOLEAN:
            result = (value instanceof Boolean) ;
            break ;
        case SESSION_OPTION_TYPE_STRING:
            result = (value instanceof String) ;
            break ;
        case SESSION_OPTION_TYPE_INTEGER:
            result = (value instanceof Integer) ;
            break ;
        case SESSION_OPTION_TYPE_DOUBLE:
            result = (value instanceof Double) ;
            break ;
        }
        
        return result ;
    }
    
    public String convertOptionValueToString()
    {
        String result = "" ;
        
        switch (getOptionType()) 
        {
        case SESSION_OPTION_TYPE_BOOLEAN:
        	// Booleans are written as "1" or "0", the same form convertStringToOptionValue
        	// accepts; for example, TRUE gives "1". Unboxing a null value here throws
        	// NullPointerException.
        	result = ((Boolean)getValue() ? "1" : "0") ;
            break ;
        case SESSION_OPTION_TYPE_STRING:
            result = (String)getValue() ;
            break ;
        case SESSION_OPTION_TYPE_INTEGER:
            result = Integer.toString((Integer)getValue()) ;
            break ;
        case SESSION_OPTION_TYPE_DOUBLE:
            result = Double.toString((Double)getValue()) ;
            break ;
        }
        
        return result ;
    }
    
    /**
     * Parses the string form written by convertOptionValueToString; for example, "42" on an
     * integer option gives Integer 42. Non-numeric text makes parseInt or parseDouble throw
     * NumberFormatException, which is not wrapped in CADPDMException.
     */
    public Object convertStringToOptionValue(String value) throws CADPDMException
    {
        Object result = null ;
        
        switch (getOptionType()) 
        {
        case SESSION_OPTION_TYPE_BOOLEAN:
            {
                if (value.equals("1"))
                {
                    result = true ;
                }
                else if (value.equals("0"))
                {
                    result = false ;
                }
                else
                {
                    throw new CADPDMException("Boolean string format must be a \"0\" or a \"1\"") ;
                }
            }
            break ;
        case SESSION_OPTION_TYPE_STRING:
            result = value ;
            break ;
        case SESSION_OPTION_TYPE_INTEGER:
            result = Integer.parseInt(value) ;
            break ;
        case SESSION_OPTION_TYPE_DOUBLE:
            result = Double.parseDouble(value) ;
            break ;
        }
        
        return result ;
    }

    /**
     * A value that is neither of the option's type nor a String is ignored, without error or
     * notification. A String given to a string option matches directly; for other types it is
     * parsed first, so "1" on a boolean option stores TRUE.
     */
    public void setValue(Object value) throws CADPDMException
    {
        if (objectValueMatchesType(value))
        {
            setValueAndNotify(value) ;
        }
        else if (value instanceof String) // convenience for string values
        {
            setValueAndNotify(convertStringToOptionValue((String)value)) ;
        }
    }

    private void setValueAndNotify(Object value)
    {
        // Listeners are called even when the new value equals the old one.
        _value = value ;
        
        onSessionOptionChanged() ;
    }
    
    // listener containers used notifying anyone interested in the option state changing
    public interface SessionOptionChangedListener
    {
        void optionChanged(SessionOptionChangedEvent e) ;
    }
    
    /**
     * Being a non-static inner class, an event can only be created with an enclosing SessionOption
     * instance.
     */
    public class SessionOptionChangedEvent
    {
        private SessionOption _option = null ;
        
        public SessionOptionChangedEvent(SessionOption option)
        {
            _option = option ;
        }
        
        public SessionOption getOption()
        {
            return _option ;
        }
    }
    
    /* EVENT HANDLERS */
    private void onSessionOptionChanged()
    {
        Iterator<SessionOptionChangedListener> iter = _listenersOptionChanged.iterator() ;
        while (iter.hasNext())
        {
            SessionOptionChangedListener listener = iter.next() ;
            
            // Each listener gets its own event object. A listener that adds or removes listeners
            // during this loop makes the ArrayList iterator throw ConcurrentModificationException.
            listener.optionChanged(new SessionOptionChangedEvent(this)) ;
        }
    }
    
    public void addSessionOptionChangedListener(SessionOptionChangedListener listener)
    {
        _listenersOptionChanged.add(listener) ;
    }
    
    public void removeSessionOptionChangedListener(SessionOptionChangedListener listener)
    {
        _listenersOptionChanged.remove(listener) ;
    }
}
