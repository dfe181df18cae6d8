package com.solneno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains static methods for logging messages, with the support of multiple logging levels.  The messages
 * are written to an instance of {@link com.solneno.util.Log Log}.
 * <p>
 * LogHolder is initialized with a default implementation of {@link com.solneno.util.Log Log}, but can
 * be set to a user implementation via {@link #set(Log) LogHolder.set(myLogger)}.
 * <p>
 * Example lifecycle of LogHolder that enables logging and sets an explicit log file via LogImpl:
 * <pre><code language="java">
 * LogHolder.setLogging( true );                   // global switch to pass all log calls through
 * Log log = new LogImpl( logFile );               // explicit log file if you wish
 * LogHolder.set( log );                           // set instance
 * LogHolder.setSuppressionLevel( 2 );             // log only messages with a level below 2
 * </code></pre>
 *
 * @ingroup logging
 */
public class

LogHolder

{
    // static class, so no constructor

    private LogHolder(){}

    /**
     * @name Low-level logger definition/creation
     */
    /// @{
    /**
     * Obtain the singleton Log instance.
     * @return the instance of the logger
     */
    public static Log get()
    {
        // The unsynchronized null check keeps the common path lock-free; only the first callers
        // take the lock in createDefaultLogger().
        if( _theLogger == null )
        {
            createDefaultLogger();
        }

        return _theLogger;
    }

    /**
     * Creates the fallback logger lazily so that logging works even if set() was never called.
     */
    protected static synchronized void createDefaultLogger()
    {
        // Re-check inside the synchronized section so that concurrent callers of get() create only one logger.
        if( _theLogger == null )
        {
            // default to LogImpl writing directly to the out stream
            _theLogger = new LogImpl();
        }
    }

    /**
     * Set the logger instance to be used.  A synchronized operation, so that there is no corruption in the singleton.
     * @param logImpl a user-supplied implementation that supports com.solneno.util.Log
     */
    public static synchronized void set(Log logImpl)
    {
        // Passing null here is allowed; the next get() then falls back to a fresh default LogImpl.
        _theLogger = logImpl;
    }

    /**
     * Global logging switch to turn on and off all calls to the provided methods.  Default is <b>false</b>.
     * @return the state of the global logging switch
     */
    public static boolean isLoggingEnabled()
    {
        return _enableLogging;
    }

    /**
     * Set the global logging switch to turn on and off all calls to the provided methods.
     * @param setToState state to set logging switch; <b>true</b> means enabled.
     */
    public static void setLogging(boolean setToState)
    {
        _enableLogging = setToState;
    }

    // global switch to disable all logging prior to a log() call
    private static boolean _enableLogging = false;

    /**
     * This flag is never read or written elsewhere in this class.
     */
    private static boolean _enableAlwaysOnTop = false;

    /**
     * Check whether messages at the given level are suppressed.
     * @param level the log level to check
     * @return <b>true</b> if the level is not below the global suppression level
     */
    public static boolean isSuppressed( int level )
    {
        // A message passes only when its level is strictly below the suppression level. With the
        // default of 3, levels 0, 1 and 2 are logged and 3 (debug) and above are dropped.
        return _suppressionLevel <= level;
    }

    /**
     * Get the global suppression level
     * @return the global suppression level
     */
    public static int getSuppressionLevel()
    {
        return _suppressionLevel;
    }

    /**
     * Set the global suppression level
     * @param setLevelTo the new suppression level
     */
    public static void setSuppressionLevel( int setLevelTo )
    {
        // Raising this to 4 lets debug() output through; 100 is needed for entering(), exiting()
        // and debug(Map), which log at level 99.
        _suppressionLevel = setLevelTo;
    }

    // only messages with a level below this value are logged
    private static int _suppressionLevel = 3;



    // used by the various entity recorders and root implementation to log events
    private static Log _theLogger = null;

    /**
     * Get the output stream of the Log instance, depending upon its suppression level.
     * @param level the log level requested
     * @return the OutputStream of the logger if the level is not suppressed.  Otherwise, returns null.
     */
    public static OutputStream getOutputStream( int level )
    {
        OutputStream result = null;

        // Callers must handle a null result whenever logging is off or the level is suppressed.
        if( _enableLogging && !isSuppressed( level ) )
        {
            result = get().getOutputStream();
        }

        return result;
    }
    /// @}


    /**
     * @name Context of when an event occurs.
     *       For instance, a thread and time, records the context.</p>
     */
    /// @{
    private static long _time0 = System.currentTimeMillis();
    /**
     * Milliseconds since class load or the last resetTimer(), not wall-clock time; this relative
     * value is what LogImpl prints as seconds.
     */
    public static long getTimeStamp()
    {
        return System.currentTimeMillis() - _time0;
    }

    public static void resetTimer()
    {
        // Only later time stamps are affected; lines already written keep their old offsets.
        _time0 = System.currentTimeMillis();
    }
    /// @}


    /**
     * Set the global indent level of a log message.</p>
     */
    private static int _indent = 0;
    public static int getIndent()
    {
        return _indent;
    }
    /**
     * No bounds are enforced here; pad() clamps the value when it is used.
     */
    public static void setIndent( int indent )
    {
        _indent = indent;
    }
    /**
     * Calls must be paired (true then false) or the indent drifts; an unbalanced decrement can go
     * negative, which pad() treats as zero.
     */
    public static void indent( boolean indent )
    {
        if( indent )
        {
            _indent++;
        }
        else
        {
            _indent--;
        }
    }
    /**
     * Entry i holds 2*i spaces, so the deepest visible indent is 10 levels (20 spaces).
     */
    private static final String[] PADDING =
    {
        "", "  ", "    ", "      ",
        "        ", "          ", "            ",
        "              ", "                ",
        "                  ", "                    "
    };
    /**
     * Clamps the indent into 0..10. For example, an indent of -2 gives "" and an indent of 15
     * gives the 20-space entry.
     */
    public static String pad()
    {
        int i = _indent;
        if( i < 0 )
        {
            i = 0;
        }
        else if( i > ( PADDING.length - 1 ) )
        {
            i = PADDING.length - 1;
        }
        return PADDING[ i ];
    }



    /**
     * @name methods
     */
    /// @{

    public static void logCreoPerfStart(final String methodName)
    {
         log( Log.INFO, "PERF: CREO call starts - " + methodName);
    }

    public static void logCreoPerfEnd(final String methodName)
     {
           log( Log.INFO, "PERF: CREO call ends - " + methodName);
     }

    /**
     * Log an exception.  This method uses level 0 (error) as a default.
     * @param e any exception to output to the log
     */
    public static void log( Throwable e )
    {
        // Level 0 is only suppressed if the suppression level is set to 0 or below.
        log( Log.ERROR, e );
    }

    /**
     * Log an exception at a specific level.
     * @param level the level of the report, for the logger's suppression level
     * @param e any exception to output to the log
     */
    public static void log( int level, Throwable e )
    {
        if( _enableLogging && !isSuppressed( level ) )
        {
            get().log( level, getTimeStamp(), e );
        }
    }

    /**
     * Log a loggable object.
     * @param obj any loggable data, see Logable's log() method for more details of user options
     */
    public static void log( Logable obj)
    {
        // The level is asked of the object only after the null check, and log() on it is called
        // only when that level passes.
        if( _enableLogging && obj != null && !isSuppressed( obj.getLogMessageLevel() ) )
        {
            obj.log();
        }
    }

    /**
     * Log a single object at the "debug" level. This method is typically used only for statically (as opposed
     * to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj an object
     */
    public static void debug(Object obj)
    {
        // The check is repeated inside log(); doing it here first keeps the call cheap when debug
        // output is off.
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj );
        }
    }
    /**
     * Log a pair of objects at the "debug" level. This method is typically used only for statically (as opposed
     * to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     */
    public static void debug(Object obj1, Object obj2)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2 );
        }
    }
    /**
     * Log a triple of objects at the "debug" level. This method is typically used only for statically (as opposed
     * to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     */
    public static void debug(Object obj1, Object obj2, Object obj3)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3 );
        }
    }
    /**
     * Log a 4-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4 );
        }
    }
    /**
     * Log a 5-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5 );
        }
    }
    /**
     * Log a 6-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6 );
        }
    }
    /**
     * Log a 7-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     * @param obj7 a seventh object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6, Object obj7)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6, obj7 );
        }
    }
    /**
     * Log a 8-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     * @param obj7 a seventh object
     * @param obj8 an eighth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6, Object obj7, Object obj8)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8 );
        }
    }

    /**
     * Log a 9-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     * @param obj7 a seventh object
     * @param obj8 an eighth object
     * @param obj9 an ninth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6, Object obj7, Object obj8,
                             Object obj9)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8, obj9 );
        }
    }
    /**
     * Log a 10-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     * @param obj7 a seventh object
     * @param obj8 an eighth object
     * @param obj9 an ninth object
     * @param obj10 a tenth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6, Object obj7, Object obj8,
                             Object obj9, Object obj10)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8, obj9, obj10 );
        }
    }
    /**
     * Log a 11-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     * @param obj7 a seventh object
     * @param obj8 an eighth object
     * @param obj9 an ninth object
     * @param obj10 a tenth object
     * @param obj11 an eleventh object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6, Object obj7, Object obj8,
                             Object obj9, Object obj10, Object obj11)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8, obj9, obj10, obj11 );
        }
    }

    /**
     * Log a 12-tuple of objects at the "debug" level. This method is typically used only for statically
     * (as opposed to dynamic runtime specifications of level) coded log messages that are meant as debug details.
     * @param obj1 a first object
     * @param obj2 a second object
     * @param obj3 a third object
     * @param obj4 a fourth object
     * @param obj5 a fifth object
     * @param obj6 a sixth object
     * @param obj7 a seventh object
     * @param obj8 an eighth object
     * @param obj9 an ninth object
     * @param obj10 a tenth object
     * @param obj11 an eleventh object
     * @param obj12 a twelth object
     */
    public static void debug(Object obj1, Object obj2, Object obj3, Object obj4,
                             Object obj5, Object obj6, Object obj7, Object obj8,
                             Object obj9, Object obj10, Object obj11, Object obj12)
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            log( Log.DEBUG, obj1, obj2, obj3, obj4, obj5, obj6, obj7, obj8, obj9, obj10, obj11, obj12 );
        }
    }

    /**
     * Log each entry of a map at level 99, masking any password argument of "sun.java.command".
     * @param map the map to log
     */
    public static void debug( Map map )
    {
        // The guard uses level 3, but the entries themselves are written at level 99 and are
        // checked again against the suppression level. With the default level of 3, nothing is
        // printed.
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            if( map == null)
            {
                log(Log.DEVELOPER_DEBUG,"null");
            }
            else
            {
                Iterator iter = map.entrySet().iterator();     // Iterating on map entries set

                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();

                    // mask password
                    if( !entry.getKey().toString().equalsIgnoreCase("sun.java.command" ) )
                    {
                        log(Log.DEVELOPER_DEBUG, entry.getKey() , " = " , entry.getValue()) ;
                    }
                    else
                    {
                        // The command line is split on whitespace, so runs of spaces collapse to
                        // one space in the output.
                        String[] valueArray = entry.getValue().toString().split("\\s+");

                        String passwordRemoved = "";
                        // The first token (the main class or jar) is never masked, even if it
                        // starts with "-p=".
                        if( valueArray.length > 0) passwordRemoved = valueArray[0];

                        for( int ii=1; ii < valueArray.length; ++ii )
                        {
                            // Only tokens in the exact form "-p=value" are masked. A password
                            // given as "-p value" (separate token) or in any other spelling is
                            // logged as it is.
                            if( valueArray[ii].startsWith("-p=") )
                            {
                                passwordRemoved = passwordRemoved.concat(" -p=********");
                            }
                            else
                            {
                                passwordRemoved = passwordRemoved.concat(" " + valueArray[ii]);
                            }
                        }

                        log(Log.DEVELOPER_DEBUG, entry.getKey() , " = " , passwordRemoved) ;
                    }
                }
            }

        }
    }

    public static void entering( String name )
    {
        // Enter and exit traces use level 99 and, unlike log(), add no pad() indent.
        if( _enableLogging && !isSuppressed( Log.DEVELOPER_DEBUG ) )
        {
            get().log( Log.DEVELOPER_DEBUG, getTimeStamp(), new Object[]{ "Entering ", name });
        }
    }

    public static void exiting( String name )
    {
        if( _enableLogging && !isSuppressed( Log.DEVELOPER_DEBUG ) )
        {
            get().log( Log.DEVELOPER_DEBUG, getTimeStamp(), new Object[]{ "Exiting ", name });
        }
    }

    /**
     * The prefix goes after the indent, so filtering on it has to allow leading spaces.
     */
    private static final String _ActiveWorkspacePrefix = "AW: ";
    // when dumping logs, it's nice to be able to filter lines based upon the leading prefix.

    public static void logActiveWorkspace( int level, final Object arg1 )
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), _ActiveWorkspacePrefix, arg1 });
        }
    }

    public static void logActiveWorkspace( int level, final Object arg1, final Object arg2 )
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), _ActiveWorkspacePrefix, arg1, arg2 });
        }
    }

    public static void logActiveWorkspace( int level,
                                             final Object arg1, final Object arg2, final Object arg3 )
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), _ActiveWorkspacePrefix, arg1, arg2, arg3 });
        }
    }

    public static void logActiveWorkspace( int level,
                                             final Object arg1, final Object arg2, final Object arg3, final Object arg4  )
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), _ActiveWorkspacePrefix, arg1, arg2, arg3, arg4 });
        }
    }

    public static void stack()
    {
        if( _enableLogging && !isSuppressed( Log.DEBUG ) )
        {
            try
            {
                // An exception is thrown and caught so that its stack trace records where stack()
                // was called from.
                throw new Exception( "Current stack location" );
            }
            catch (Exception e)
            {
                get().log( Log.DEBUG, getTimeStamp(), e );
            }
        }
    }


    public static void log(int level, final Object arg1)
    {
        // pad() is evaluated at call time, so the indent in effect when the message is logged is
        // the one recorded.
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6} );
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6, arg7 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7,
                                            final Object arg8)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6, arg7, arg8 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7,
                                             final Object arg8, final Object arg9)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6, arg7, arg8, arg9 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7,
                                               final Object arg8, final Object arg9, final Object arg10)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6, arg7, arg8, arg9, arg10 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7,
                                                final Object arg8, final Object arg9, final Object arg10, final Object arg11)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6, arg7, arg8, arg9, arg10, arg11 });
        }
    }

    public static void log(int level, final Object arg1, final Object arg2, final Object arg3, final Object arg4, final Object arg5, final Object arg6, final Object arg7,
                                                final Object arg8, final Object arg9, final Object arg10, final Object arg11, final Object arg12)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), new Object[]{ pad(), arg1, arg2, arg3, arg4,
                                                                    arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12  });
        }
    }

    /**
     * The array is passed as it is, with no pad() indent; a null array prints "null".
     */
    public static void log(int level, final Object[] objArray)
    {
        if( _enableLogging && !isSuppressed( level ))
        {
            get().log( level, getTimeStamp(), objArray );
        }
    }

    /**
     * A null path is logged as "null" even when logging is disabled, because log() applies its own
     * checks.
     */
    public static void readFile(int level, String pFileToRead)
    {
        // Read a file and write the contents to the log.  If null is passed then the null is placed into
        // the log.
        if( pFileToRead == null)
        {
            // If the input file is null then we just simply log a null to be consistent with the log method.
            LogHolder.log( level, pFileToRead );
        }
        else if( _enableLogging && !isSuppressed( level ))
        {
            OutputStream logStream = LogHolder.get().getOutputStream();
            // Nothing is written if the logger cannot provide a stream. The bytes are copied raw,
            // with no level prefix, time stamp or trailing newline.
            if( logStream != null)
            {
                FileInputStream fis = null;

                // The file is opened through FileSanitizer rather than directly; a null stream
                // from it means nothing is copied.
                FileSanitizer fileSanitizer = new FileSanitizerImpl();

                try
                {
                    fis = fileSanitizer.newFileInputStream( pFileToRead );

                    if( fis != null )
                    {
                        byte [] b = new byte [8192]; // 8k buffer
                        int read = fis.read( b );
                        while ( read != -1)
                        {
                            logStream.write( b, 0, read );
                            read = fis.read( b );
                        }
                    }
                }
                catch( Exception e )
                {
                    // Read or write failures are logged at the caller's level instead of being
                    // thrown.
                    LogHolder.log( level, e );
                }
                finally
                {
                    try
                    {
                        if( fis != null) fis.close();
                    }
                    catch( Exception e2 )
                    {
                        // Just eat the close exception.
                    }
                }
            }
        }
    }

    /**
     * The whole file is buffered in memory and logged as one message.
     */
    public static void readFileAndWriteToLog(int level, String pFileToRead)
    {
        // Read a file and write the contents to the log.  If null is passed then the null is placed into
        // the log.
        if( pFileToRead == null)
        {
            // If the input file is null then we just simply log a null to be consistent with the log method.
            LogHolder.log( level, pFileToRead );
        }
        else if( _enableLogging && !isSuppressed( level ))
        {
            BufferedReader br = null;

            FileSanitizer fileSanitizer = new FileSanitizerImpl();

            try
            {
                String curRead = null;
                StringBuffer strBuf = new StringBuffer();
                br = new BufferedReader( fileSanitizer.newFileReader( pFileToRead ));
                do
                {
                    curRead = br.readLine();
                    // readLine() strips line terminators, so every line, including the last, ends
                    // with a single "\n" here.
                    if( curRead != null ) strBuf.append( curRead + "\n");
                }
                while( curRead != null );
                // The content is always logged at level 2, whatever level was passed in; the
                // passed level only gates entry and error reporting.
                LogHolder.log( Log.INFO, strBuf.toString() );
            }
            catch( Exception e )
            {
                LogHolder.log( level, e );
            }
            finally
            {
                try
                {
                    if( br != null) br.close();
                }
                catch( Exception e2 )
                {
                    // Just eat the close exception.
                }
            }
        }
    }

    public static void readFile(int level, File pFileToRead)
    {
        // Read a file and write the contents to the log.
        if( pFileToRead == null)
        {
            // If the input file is null then we just simply log a null to be consistent with the log method.
            LogHolder.log( level, pFileToRead );
        }
        else
        {
            // The File overload delegates by path, so it follows the same rules as the String
            // version.
            readFile(level, pFileToRead.getPath());
        }
    }

    public static Object wrap(int level, boolean value)
    {
        // Boxing is skipped (null is returned) when the message would be dropped anyway, so
        // callers avoid allocating for suppressed messages.
        return (_enableLogging && !isSuppressed( level ))
                    ? (value ? Boolean.TRUE : Boolean.FALSE)
                    : null;
    }

    public static Object wrap(boolean value)
    {
        // The overloads without a level use the debug level 3.
        return (_enableLogging && !isSuppressed( Log.DEBUG ))
                    ? (value ? Boolean.TRUE : Boolean.FALSE)
                    : null;
    }

    public static Object wrap(int level, char value)
    {
        return (_enableLogging && !isSuppressed( level ))
                    ? new Character(value)
                    : null;
    }

    public static Object wrap(char value)
    {
        return (_enableLogging && !isSuppressed( Log.DEBUG ))
                    ? new Character(value)
                    : null;
    }

    public static Object wrap(int level, double value)
    {
        return (_enableLogging && !isSuppressed( level ))
                ? new Double(value)
                : null;
    }

    public static Object wrap(double value)
    {
        return (_enableLogging && !isSuppressed( Log.DEBUG ))
                ? new Double(value)
                : null;
    }

    public static Object wrap(int level, int value)
    {
        return (_enableLogging && !isSuppressed( level ))
                ? new Integer(value)
                : null;
    }

    public static Object wrap(int value)
    {
        return (_enableLogging && !isSuppressed( Log.DEBUG ))
                ? new Integer(value)
                : null;
    }

    /**
     * A paused sum also counts as in progress.
     */
    public static boolean isPerfSumInProgress()
    {
        boolean result = true;
        if( LogHolder._perfSumState == PerfSumState_e.INACTIVE)
        {
            result = false;
        }
        return result;
    }

    public static void beginPerfSum(String portion)
    {
        LogHolder.log(Log.INFO, "PERF: Teamcenter -> ",
                portion, " begins");
        LogHolder.beginPerfSum();
    }

    public static void beginPerfSum()
    {
        // Log the fact that the method was started and then start the time.
        LogHolder.log(Log.DEBUG, "Beginning PERF SUM");
        // Starting again discards any sum already running, without printing it.
        LogHolder._perfStartTime = Calendar.getInstance().getTimeInMillis();
        LogHolder._perfSumTime = 0;
        LogHolder._perfSumSOA = 0;
        LogHolder._perfSumState = PerfSumState_e.ACTIVE;
    }

    public static void pausePerfSum()
    {
        if( LogHolder._perfSumState == PerfSumState_e.ACTIVE )
        {
            LogHolder.log(Log.DEBUG, "Pausing PERF SUM");
            Calendar now = Calendar.getInstance();
            // The elapsed time is added in seconds. For example, 1500 ms gives 1.5.
            LogHolder._perfSumTime += ((double)(now.getTimeInMillis() - LogHolder._perfStartTime))/1000;
            LogHolder._perfStartTime = 0;
            LogHolder._perfSumState = PerfSumState_e.PAUSED;
        }
    }
    public static void resumePerfSum()
    {
        // Resuming is ignored unless the sum is paused, so calling it twice does not reset the
        // start time.
        if( LogHolder._perfSumState == PerfSumState_e.PAUSED )
        {
            LogHolder.log(Log.DEBUG, "Resuming PERF SUM");
            LogHolder._perfStartTime = Calendar.getInstance().getTimeInMillis();
            LogHolder._perfSumState = PerfSumState_e.ACTIVE;
        }
    }

    public static void incSOAPerfSum()
    {
        // SOA calls made while paused or inactive are not counted.
        if( LogHolder._perfSumState == PerfSumState_e.ACTIVE )
        {
            LogHolder.log(Log.DEBUG, "Incrementing PERF SUM SOA count");
            LogHolder._perfSumSOA++;
        }
    }

    public static void printPerfSum( String perfSumName)
    {
        if( LogHolder._perfSumState != PerfSumState_e.INACTIVE )
        {
            // Cause the sum to become current plus log a summary.
            LogHolder.pausePerfSum();
            // Printed at level 2 with three decimal places. For example, 2.5 s and 4 calls gives
            // "time=2.500, SOA count=4".
            LogHolder.log(Log.INFO, "PERFSUM: " + perfSumName
                             + ", time=" + _perfSumPrintFormat.format(_perfSumTime)
                             + ", SOA count=" + _perfSumSOA);

            // Now reset the in-memory variables.
            LogHolder._perfStartTime = 0;
            LogHolder._perfSumTime = 0;
            LogHolder._perfSumSOA = 0;
            // After printing, the state is fully reset; a new sum needs beginPerfSum().
            LogHolder._perfSumState = PerfSumState_e.INACTIVE;
        }
    }

    private static long _perfStartTime = 0;
    private static double _perfSumTime = 0;
    private static int _perfSumSOA = 0;
    private enum PerfSumState_e
    {
        ACTIVE,
        INACTIVE,
        PAUSED;
    }
    private static PerfSumState_e _perfSumState = PerfSumState_e.INACTIVE;
    /**
     * DecimalFormat is not thread-safe, and this shared instance is used without a lock.
     */
    private static final DecimalFormat _perfSumPrintFormat = new DecimalFormat("0.000");
    /// @}
}
