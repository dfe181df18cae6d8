package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.MissingResourceException;

/**
 * Gathers errors and warnings under message keys; each key keeps one detail entry, and entries
 * stay in first-insertion order.
 */
public abstract class  AbstractValidator implements Validator
{
    private int _errorCount = 0;
    private int _warningCount = 0;
    private ArrayList _errorList = new ArrayList();
    private ArrayList _warningList = new ArrayList();
    private boolean _suppressGeneralMessage = false;
    /**
     * LinkedHashMap keeps the keys in first-insertion order; putting an existing key again
     * replaces its value without moving the key.
     */
    private LinkedHashMap<String, DetailMessageData> _errorMessageMap = new LinkedHashMap<String, DetailMessageData>();
    private LinkedHashMap<String, DetailMessageData> _warningMessageMap = new LinkedHashMap<String, DetailMessageData>();

    public abstract boolean validate();

    /**
     * This counts every add, including rows appended to an existing key, so it can exceed the
     * number of entries the iterator returns.
     */
    public int getErrorCount()
    {
        return _errorCount;
    }

    public int getWarningCount()
    {
        return _warningCount;
    }

    /**
     * Returns a fresh list, so changes made through the iterator never reach the map.
     */
    public Iterator getErrorIterator()
    {
        ArrayList detailMsgData = new ArrayList();

        for ( Iterator iter = _errorMessageMap.keySet().iterator(); iter.hasNext(); )
        {
            String key = (String) iter.next();
            detailMsgData.add( _errorMessageMap.get( key ) );
        }
        return detailMsgData.iterator();
    }

    public Iterator getWarningIterator()
    {
        ArrayList detailMsgData = new ArrayList();

        for ( Iterator iter = _warningMessageMap.keySet().iterator(); iter.hasNext(); )
        {
            String key = (String) iter.next();
            detailMsgData.add( _warningMessageMap.get( key ) );
        }
        return detailMsgData.iterator();
    }

    protected void newError()
    {
        _errorCount += 1;

    }

    /**
     * Constructs and adds a String consistent of "message" and "args"
     * to the list of errors.
     * The "message" is searched for in the resource file so that if such
     * resource exists a localized message based on this key can be found.
     * <p/>
     * Typical usage is to place the message (key) in the resource file with normal {} placeholders
     * and pass the {} replacement values in a java Object[].
     *
     * @param message Message to concatenate to list of errors; uses placeholder for value that will be injected into.
     * @param args    Token objects that will be injected for the {} placeholders.
     */
    protected void newError( String message, Object[] args )
    {
        // The raw key is kept because the map is keyed by it, not by the localized text.
        String msgKey = message;
        try
        {
            // If the key is missing from the bundle, the key itself is used as the message text.
            message = ServiceManagerHolder.get().getResourceBundle().getString( message );
        }
        catch ( MissingResourceException e )
        {
            //no-op, handled gracefully
        }

        // consider the message part as if it it a template
        if ( !ObjectUtil.isEmpty( args ) )
        {
            message = StringUtil.replace( message, args );
        }

        // Populate details message in out object.
        if ( _errorMessageMap.get( msgKey ) == null )
        {
            DetailMessageData dmd = new DetailMessageData( message, null );
            appendMsgData( msgKey, dmd, true );
        }
        else
        {
            DetailMessageData dmd = _errorMessageMap.get( msgKey );
            String detailMessage = dmd.getDetailMessage() + "\n" + message;

            dmd = new DetailMessageData( detailMessage, null );
            appendMsgData( msgKey, dmd, true );
        }
    }

    /**
     * Adds a row of values to the detail table of the error stored under "msgKey",
     * creating the error with the given column headers if it does not exist yet.
     *
     * @param msgKey         errorMessage Message to concatenate to list of errors
     * @param columnHeaders  String[] that will displayed as the columnHeaders for the MessagePrinter
     * @param rowValues      Token Objects that will be injected into the MessagePrinter.
     */
    protected void newError( String msgKey, String[] columnHeaders, Object[] rowValues )
    {
        DetailMessageData dmd = _errorMessageMap.get( msgKey );
        // An existing entry is changed in place, and its original headers are kept.
        if ( dmd == null )
        {
            dmd = new DetailMessageData( msgKey, columnHeaders );
        }

        // Empty rows neither create an entry nor count as an error.
        if ( !ObjectUtil.isEmpty( rowValues ) )
        {
            dmd.addRowDataInDetailTable( rowValues );

            appendMsgData( msgKey, dmd, true );
        }
    }

    /**
     * Adds a row of values to the detail table of the error stored under "msgKey",
     * creating the error with the given column headers if it does not exist yet.
     *
     * @param msgKey         errorMessage Message to concatenate to list of errors
     * @param columnHeaders  String[] that will displayed as the columnHeaders for the MessagePrinter
     * @param rowValues      Token Objects that will be injected into the MessagePrinter.
     * @param  hideMessage  boolean if we need to show the message or not
     */
    protected void newError(String msgKey, String[] columnHeaders, Object[] rowValues, boolean hideMessage )
    {
    	DetailMessageData dmd = _errorMessageMap.get( msgKey );
      	if ( dmd == null )
        {
          	dmd = new DetailMessageData( msgKey, columnHeaders );
            // A hidden message keeps the headers but shows an empty title; the key still
            // identifies the entry.
            if ( hideMessage )
                dmd = new DetailMessageData( "", columnHeaders );
            	       
        }
       
        if ( !ObjectUtil.isEmpty( rowValues ) )
        {
            dmd.addRowDataInDetailTable( rowValues );

            appendMsgData( msgKey, dmd, true );
        }
    }
    
    /**
     * Similar to newError except that it appended to the error list but does not increase the error count.
     *
     * @param key  the message key that is used to get the messge from resource file
     * @param args the object that will be used to intrusted into place holders in the message template
     * @see #newError(String,Object[])
     */
    protected void appendError( String key, Object[] args )
    {
        // Unlike newError, a missing key throws MissingResourceException here.
        String msg = ServiceManagerHolder.get().getResourceBundle().getString( key );
        appendErrorMessage( msg, args );
    }

    protected void appendErrorMessage( String msg, Object[] args )
    {
        if ( !ObjectUtil.isEmpty( args ) )
        {
            msg = StringUtil.replace( msg, args );
        }

        // Appends text, with no separator, to the last raw string in _errorList; that list is
        // separate from the detail map and is never read by the iterators.
        int last = _errorList.size() - 1;
        if ( last < 0 )
        {
            _errorList.add( msg ); // adds first error message
        }
        else
        {
            // append message to top of stack
            _errorList.set( last, _errorList.get( last ) + msg );
        }
    }

    protected void newWarning()
    {
        _warningCount += 1;

    }

    /**
     * Replaces args in the message string by calling {@link com.solneno.util.StringUtil#replace(String, Object[])}
     * and adds the message to the warnings.
     *
     * @param message message to replace and add to the warnings
     * @param args    Token objects to replace in message
     * @see #newError()
     * @see #newError(String,Object[])
     */
    protected void newWarning( String message, Object[] args )
    {
        String msgKey = message;

        try
        {
            message = ServiceManagerHolder.get().getResourceBundle().getString( message );
        }
        catch ( MissingResourceException e )
        {
            //No-op will be handled gracefully
        }

        // consider the message part as if it it a template
        if ( !ObjectUtil.isEmpty( args ) )
        {
            message = StringUtil.replace( message, args );
        }

        // Populate details message in out object.
        if ( _warningMessageMap.get( msgKey ) == null )
        {
            DetailMessageData dmd = new DetailMessageData( message, null );
            appendMsgData( msgKey, dmd, false );
        }
        else
        {
            DetailMessageData dmd = _warningMessageMap.get( msgKey );
            String detailMessage = dmd.getDetailMessage() + "\n" + message;

            dmd = new DetailMessageData( detailMessage, null );
            appendMsgData( msgKey, dmd, false );
        }
    }

    public void newWarning( String msgKey, String[] columnHeaders, Object[] rowValues )
    {
        DetailMessageData dmd = _warningMessageMap.get( msgKey );
        if ( dmd == null )
        {
            dmd = new DetailMessageData( msgKey, columnHeaders );
        }

        if ( !ObjectUtil.isEmpty( rowValues ) )
        {
            dmd.addRowDataInDetailTable( rowValues );

            appendMsgData( msgKey, dmd, false );
        }
    }
    
    public void newWarning( String msgKey, String[] columnHeaders, Object[] rowValues, boolean hideMessage  )
    {
        DetailMessageData dmd = _warningMessageMap.get( msgKey );
        if ( dmd == null )
        {
            dmd = new DetailMessageData( msgKey, columnHeaders );
            if ( hideMessage )
            	dmd = new DetailMessageData("", columnHeaders);
        }

        if ( !ObjectUtil.isEmpty( rowValues ) )
        {
            dmd.addRowDataInDetailTable( rowValues );

            appendMsgData( msgKey, dmd, false );
        }
    }

    /**
     * Similar to newWarning except that it appended to the warning list but does not increase the warning count.
     *
     * @param key  the message key that is used to get the messge from resource file
     * @param args the object that will be used to intrusted into place holders in the message template
     * @see #newWarning(String,Object[])
     * @see #newWarning(String,String[],Object[])
     */
    protected void appendWarning( String key, Object[] args )
    {
        String msg = ServiceManagerHolder.get().getResourceBundle().getString( key );

        appendWarningMessage( msg, args );
    }

    protected void appendWarningMessage( String msg, Object[] args )
    {
        if ( !ObjectUtil.isEmpty( args ) )
        {
            msg = StringUtil.replace( msg, args );
        }

        int last = _warningList.size() - 1;
        if ( last < 0 )
        {
            _warningList.add( msg ); // adds first warning message
        }
        else
        {
            // append message to top of stack
            _warningList.set( last, _warningList.get( last ) + msg );
        }
    }

    public boolean suppressGeneralMessage()
    {
        return _suppressGeneralMessage;
    }

    public void setSuppressGeneralMessage( boolean value )
    {
        _suppressGeneralMessage = value;
    }

    /**
     * Every store counts once, even when it replaces an existing key's entry.
     */
    private void appendMsgData( String msgKey, DetailMessageData detailMsgData, boolean isError )
    {
        if ( isError )
        {
            newError();
            _errorMessageMap.put( msgKey, detailMsgData );
        }
        else
        {
            newWarning();
            _warningMessageMap.put( msgKey, detailMsgData );
        }
    }

    public boolean hasAnyErrorOrWarningDetails()
    {
        return ( ( getErrorCount() > 0 ) || ( getWarningCount() > 0 ) );
    }

}
