/*
 * Keeps session options in a map keyed by name and reacts to changes of the always-on-top option.
 * addOption attaches a listener to each new option, so every later setValue reaches
 * onOptionChangedOrAdded. For the EnableTopMostWindows option, that method pushes the Boolean
 * value to the dialog, frame and alert window classes. The convenience methods read and write that
 * option and log failures instead of throwing.
 */
package com.solneno.cadpdm;

import com.solneno.gui.AbstractDialog;
import com.solneno.gui.AbstractFrame;
import com.solneno.gui.AlertDialog;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A manager class used for managing session options. Options are added with
 * <code>addOption</code> and looked up by name.
 */
public class SessionOptionMgr 
{
    public static final String SESSION_OPTION_ENABLE_TOP_MOST_WINDOWS = "EnableTopMostWindows" ;
    public static final String SESSION_OPTION_ENABLE_AUTOMATED_TESTER = "EnableAutomatedTester";

    private HashMap<String, SessionOption> _optionMap = null ;
    
    public SessionOptionMgr()
    {
        _optionMap = new HashMap<String, SessionOption>() ;
    }

    public boolean hasOption( String name )
    {
        return _optionMap.containsKey( name ) ;
    }

    public void addOption( SessionOption option )
    {
        // An option whose name is already present is ignored, so the first one added wins and no
        // second listener is attached.
        if ( hasOption( option.getName() ) == false ) 
        {
            _optionMap.put(option.getName(), option) ;

            // initial notification handler for new options
            option.addSessionOptionChangedListener(
                    new SessionOption.SessionOptionChangedListener() 
                    {
                        public void optionChanged(SessionOption.SessionOptionChangedEvent e) 
                        {
                            onOptionChangedOrAdded( e.getOption() ) ;
                        }
                    } ) ;

            // force notifications for first time added
            onOptionChangedOrAdded( option ) ;
        }
    }
    
    private void onOptionChangedOrAdded( SessionOption option )
    {
        if ( option.getName().equals( SESSION_OPTION_ENABLE_TOP_MOST_WINDOWS ) )
        {
            // The cast assumes this option holds a Boolean; a null value throws
            // NullPointerException when unboxed.
            AbstractDialog.enableAlwaysOnTop(  (Boolean)option.getValue() ) ;
            AbstractFrame.enableAlwaysOnTop(   (Boolean)option.getValue() ) ;
            AlertDialog.enableAlwaysOnTop( (Boolean)option.getValue() ) ;
        }
    }
    
    /**
     * Unlike hasOption, an unknown name raises CADPDMException rather than returning a flag.
     */
    public SessionOption getOption( String name ) throws CADPDMException
    {
        SessionOption result = null ;
        
        if ( hasOption( name ) )
        {
            result = _optionMap.get( name ) ;
        }
        else
        {
            throw new CADPDMException( "Session option \"" + name + "\" does not exist in the option manager") ;
        }
        
        return result ;
    }
    
    public Iterator getOptionIterator()
    {
        return _optionMap.values().iterator() ;
    }
    
    // convenience methods for the always-on-top option
    public boolean isAlwaysOnTopEnabled()
    {
        // Stays false when the option was never added or reading it fails; the failure is logged.
        boolean result = false ;
        
        try
        {
            if ( hasOption( SESSION_OPTION_ENABLE_TOP_MOST_WINDOWS ) )
            {
                result = ((Boolean)getOption( SESSION_OPTION_ENABLE_TOP_MOST_WINDOWS ).getValue()).booleanValue() ;
            }
        }
        catch (Exception e)
        {
            LogHolder.log(Log.ERROR, e) ;
        }
        
        return result ;
    }
    
    /**
     * Does nothing when the option was never added. Otherwise setValue notifies the listener,
     * which applies always-on-top again to the window classes.
     */
    public void setAlwaysOnTopEnabled(boolean enable)
    {
        try
        {
            if ( hasOption( SESSION_OPTION_ENABLE_TOP_MOST_WINDOWS ) )
            {
                getOption( SESSION_OPTION_ENABLE_TOP_MOST_WINDOWS ).setValue(enable) ;
            }
        }
        catch (Exception e)
        {
            LogHolder.log(Log.ERROR, e) ;
        }
    }
}
