package com.solneno.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.text.FieldPosition;
import java.text.NumberFormat;

/**
 * Implements a default Log which writes to a stream.  Specifically, if an output
 * stream or log file is not supplied at instantiation, STDOUT is used.  If an existing stream
 * can be obtained, it can be provided via setOutputStream(OutputStream out).
 *
 * @note A user may override log level policies or style by subclassing this implementation.  A typical
 * use case would be to override logLevelString() or logExceptionDetails().
 *
 */
public class

LogImpl

implements
Log
{
    /**
     * Create an instance of this LogImpl and provide a named file path as the output stream
     * for log events.  This style is used when a user wants logging to leave the main
     * output stream available for "normal" outputs in console mode.
     * @param fileName target file name as a relative or absolute path name
     */
    public LogImpl( String fileName )
    {
        // The file is not opened here; setOutputStream() opens it on first use.
        _logFile = fileName;
        setTimeFormat();
    }

    /**
     * Create an instance of this LogImpl and provide a user defined stream
     * for log events.  This style is used when an existing output stream is
     * already a stream established beforehand.
     * @param out existing log output stream
     */
    public LogImpl(OutputStream out)
    {
        setTimeFormat();
        setOutputStream(out);
    }

    /**
     * Create an instance of this LogImpl. The normal java system out stream
     * is used for the log events.
     */
    public LogImpl()
    {
        setTimeFormat();
    }

    /**
     * Set the global time stamp option.  By default, the log outputs will embed a time stamp
     * in seconds with three digit milliseconds.
     * @param enable <b>true</b> to allow time stamp
     */
    @Override
    public void setTimeStampEnabled( boolean enable )
    {
        _addTimeStamp = enable;
    }

    /**
     * Get the global time stamp option.
     * @return the state of the time stamp option
     */
    @Override
    public boolean isTimeStampEnabled()
    {
        return _addTimeStamp;
    }

    /**
     * Record the information of the log.  This involves checking to see if the original
     * OutputStream has been established and adding the time stamp support if enabled.
     * @param level the level of the report, for the logger's suppression level
     * @param msTime time of the event in milliseconds
     * @param objArray any of several supported object types including array, null, or other objects
     */
    @Override
    public void log(int level, long msTime, Object[] objArray)
    {
        if ( _out == null )
        {
            // The stream is opened lazily on the first message, so a bad file path only shows up
            // then, as a fallback to System.out.
            setOutputStream();
        }
        logLevelString(level);
        if ( isTimeStampEnabled() )
        {
            _out.print( " (" );
            logTimeStamp( msTime );
            _out.print("): ");
        }
        else
        {
            _out.print( ": " );
        }
        if (objArray == null)
        {
            _out.print("null");
        }
        else
        {
            // Elements are printed back to back with no separator; callers add their own spacing
            // text.
            for (int i = 0, n = objArray.length; i < n; i++)
            {
                logObject(objArray[i]);
            }
        }
        _out.println();
    }

    /**
     * Record details of an exception.
     * @param level the level of the report, for the logger's suppression level
     * @param msTime time of the event in milliseconds
     * @param t an exception object
     */
    @Override
    public void log(int level, long msTime, Throwable t)
    {
        if ( _out == null )
        {
            setOutputStream();
        }

        // When a wrapped cause exists, two entries are written: first the original cause, then the
        // exception that was passed in.
        Throwable originalException = getOriginalWrappedException(t);
        if ( originalException != null) {
            logLevelString(level);
            if (isTimeStampEnabled()) {
                _out.print(" (");
                logTimeStamp(msTime);
                _out.print("): Original Exception ");
            }
            else
            {
                _out.print(": Original Exception ");
            }
            logExceptionDetails(originalException);
            _out.println("    ----------------------------------");
        }

        logLevelString(level);
        if ( isTimeStampEnabled() )
        {
            _out.print( " (" );
            logTimeStamp( msTime );
            _out.print("): ");
        }
        else
        {
            _out.print( ": " );
        }

        if (originalException != null) {
            _out.print("Final Exception ");
        }

        logExceptionDetails(t);
    }

    /**
     * Get the OutputStream of this logger.
     * @return the OutputStream of the logger
     */
    @Override
    public OutputStream getOutputStream()
    {
        if ( _out == null )
        {
            setOutputStream();
        }
        return _out;
    }

    /**
     * Synchronize the code checking for a stream and initializing it when it is necessary.
     */
    public synchronized void setOutputStream()
    {
        // Checked again under the lock so that concurrent first calls open the log file only once.
        if ( _out == null )
        {
            if ( _logFile != null)
            {
                FileSanitizer fileSanitizer = new FileSanitizerImpl(false);

                try
                {
                    OutputStream fos = fileSanitizer.newFileOutputStream(_logFile);
                    // If the file cannot be opened, _out stays null and the block below falls back
                    // to System.out.
                    if( fos != null) _out = new PrintStream( fos );
                }
                catch (IOException ioe)
                {
                    System.err.println("Cannot open log \""+_logFile+"\"");
                }
            }
            if ( _out == null )
            {
                _out = System.out;
            }
        }
    }

    /**
     * User supplied log output stream allows for logging to stream already open or
     * provided as a stream at the JVM level.
     * @param out OutputStream, usually either System.err or System.out
     */
    public synchronized void setOutputStream(OutputStream out)
    {
        if (_out != null)
        {
            // The JVM's shared console streams are flushed but never closed; any other previous
            // stream is closed before it is replaced.
            if ( (_out == System.out) || (_out == System.err) )
            {
                _out.flush();
            }
            else
            {
                _out.close();
            }
        }

        // A null argument sends output to System.out rather than leaving _out unset.
        if ((out == System.out) || (out == System.err))
        {
            _out = (PrintStream) out;
        }
        else if (out != null)
        {
            _out = new PrintStream(out);
        }
        else
        {
            _out = System.out;
        }
    }

    /**
     * Primary entry point for logging any object.  A local private implementation provides
     * specific options for support of a variety of object types.
     * @param obj an object
     */
    protected void logObject(Object obj)
    {
        if (obj == null)
        {
            _out.print("null");
        }
        else if (obj.getClass().isArray())
        {
            _out.print("[");
            int n = Array.getLength(obj);
            // Nested arrays print recursively, so an array that contains itself never ends.
            if (n > 0)
            {
                logObject(Array.get(obj, 0));
                for (int i = 1; i < n; i++)
                {
                    _out.print(", ");
                    logObject(Array.get(obj, i));
                }
            }
            _out.print("]");
        }
        else
        {
            _out.print(obj);
        }
    }

    /**
     * Specific implementation for an exception object.  Calls into ExceptionUtil,
     * thus consolidating policies of exception formats.
     * @note a class extending this LogImpl can override this method
     * @param t throwable object
     */
    protected void logExceptionDetails(Throwable t)
    {
        ExceptionUtil.printExceptionDetails(_out, t);
    }

    /**
     * If during an exception report the originating exception was a "wrapped" exception,
     * try to dig down and find it.
     * @param t the throwable object
     * @return either the original exception, or null if no sub-exception
     */
    protected Throwable getOriginalWrappedException(Throwable t)
    {
        return ExceptionUtil.getOriginalWrappedException(t);
    }

    /**
     * Write the logging level to the output stream as formatted strings.</p>
     * @note a class extending this LogImpl can override this method to provide customized formatting and policies
     * option.
     * @param level an integer value
     */
    protected void logLevelString(int level)
    {
        switch (level)
        {
            case ERROR:
                _out.print("ERROR");
                break;
            // 10 and 20 map to the same labels as 1 and 2; any other value prints as "LEVEL n".
            case WARNING:
            case WARNING_LOG_ONLY:
                _out.print("WARNING");
                break;
            case INFO:
            case INFO_CONSOLE:
                _out.print("INFO");
                break;
            case DEBUG:
                _out.print("DEBUG");
                break;
            default:
                _out.print("LEVEL ");
                _out.print(level);
                break;
        }
    }

    /**
     * Write a time stamp to the output stream as formatted digits.</p>
     * @note a class extending this LogImpl can override this method to customize the time stamp format.
     * @param msTime time of the event in milliseconds
     */
    protected synchronized void logTimeStamp(long msTime)
    {
        // synchronized because _timePosition is shared and changed by format().
        StringBuffer sb = new StringBuffer(32);
        _timeFormat.format(msTime/1000.0, sb, _timePosition);
        // The number is left-padded to 5 characters based on the integer part's end index. For
        // example, 12.345 s has an end index of 2, so 3 spaces are added before "12.345".
        int nSpace = 5 - _timePosition.getEndIndex();
        for (int i = 0; i < nSpace; i++)
        {
            _out.print(" ");
        }
        _out.print(sb.toString());
    }

    private void setTimeFormat()
    {
        // Time stamps are in seconds with 3 digits of fraction milliseconds.

        _timeFormat = NumberFormat.getNumberInstance();
        // Grouping is turned off so that long run times print without thousands separators.
        _timeFormat.setGroupingUsed(false);
        _timeFormat.setMinimumFractionDigits(3);
        _timeFormat.setMaximumFractionDigits(3);
        _timeFormat.setMinimumIntegerDigits(1);
        _timePosition = new FieldPosition(0);
    }

    @Override
    public String getLogFileNameWithPath()
    {
        String logFilePath = _logFile;

        FileSanitizer fileSanitizer = new FileSanitizerImpl();

        // If no File is produced, the path is returned as configured, which may be null for a
        // console logger.
        File logFile = fileSanitizer.newFileLogError(logFilePath);
        if (logFile != null) {
            try {
                logFilePath = logFile.getCanonicalPath();
            } catch (IOException e) {
                // A failure to resolve the path is written to the log rather than thrown, and the
                // configured path is returned instead.
                logExceptionDetails(e);
            }
        }

        return logFilePath;
    }

    // OutputStream destination for log points, Usually System.err, System.out, or a log file.
    private PrintStream _out = null;
    // name of the log file to write to, or null to use System.out
    private String _logFile  = null;
    // a flag controlling if each log will be prefixed by a time stamp
    private boolean _addTimeStamp = true;
    // formatting instance for decimal type times
    private NumberFormat _timeFormat = null;
    /**
     * Reused across calls to read where the integer part ends in the formatted time.
     */
    private FieldPosition _timePosition = null;

} // class LogImpl
