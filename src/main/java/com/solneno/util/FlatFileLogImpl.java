/*
 * Writes each row of objects as one line to the file path given at construction, or to standard
 * output when no path is given or the file cannot be opened. The stream is opened on the first
 * enabled log call, not in the constructor. Nested arrays are flattened into the same row, and the
 * lastObj flag decides which value is printed without the trailing separator.
 */
package com.solneno.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;

public class FlatFileLogImpl implements FlatFileLog
{

	/**
	 * Whether logging to the flat file is enabled.
	 */
	private boolean _loggingEnabled = true;

	/**
	 * Output stream.
	 */
	private PrintStream _out = null;

	/**
	 * The flat file file path.
	 */
	private String _logFile = null;

	/**
	 * The separator between the objects values in a row data.
	 */
	private String _separator = " ";

	/**
	 * Constructor
	 */
	public FlatFileLogImpl() 
	{
	}


	public FlatFileLogImpl(String file, String separator) 
	{
		_logFile = file;
		// A null separator keeps the default single space.
		if (separator != null)
		{
			_separator = separator;
		}
	}

	public FlatFileLogImpl(String file) 
	{
		_logFile = file;
	}

	public FlatFileLogImpl(String file, boolean enable) 
	{
		_logFile = file;
		_loggingEnabled = enable;
	}

	public FlatFileLogImpl(String file, String separator, boolean enable) 
	{
		_logFile = file;
		if (separator != null)
		{
			_separator = separator;
		}
		_loggingEnabled = enable;
	}

	/**
	 * Logs array of elements separated by the separator
	 */
	public void log(Object[] objArray) 
	{
		// When disabled, nothing is written and no file is ever opened.
		if (_loggingEnabled) 
		{
			if (_out == null) 
			{
				// log is not synchronized itself; setOutputStream rechecks _out inside its lock
				// before opening anything.
				setOutputStream();
			}

			if (objArray == null) 
			{
				// A null row still ends with a line break, giving a line that reads "null".
				_out.print("null");
			}
			else 
			{
				int n = objArray.length;
				for (int i=0; i<n; i++) 
				{
					if (i + 1 == n) 
					{
						// Only the last top-level element is printed without a separator; with the
						// default separator, the row {1, 2} gives "1 2".
						logObject(objArray[i], _separator, true);
					}
					else 
					{
						logObject(objArray[i], _separator, false);
					}
				}
			}
			_out.println();
		}
	}

	/**
	 * Prepares to write the given flat file.
	 */
	private synchronized void setOutputStream () 
	{

		if (_out == null) 
		{
			if (_logFile != null) 
			{
				try 
				{
					FileSanitizer fileSanitizer = new FileSanitizerImpl();
					OutputStream out = fileSanitizer.newFileOutputStream(_logFile);
					_out = new PrintStream(out);
				}
				catch (IOException ioe) 
				{
					System.err.println("Cannot open log \"" + _logFile + "\"");
				}
			}
			if (_out == null) 
			{
				// This fallback runs after a missing path or a failed open, so later prints have a
				// stream to write to.
				_out = System.out;
			}
		}

	}

	/**
	 * Log Object with supplied separator.
	 */
	private void logObject(Object obj, String separator, boolean lastObj) 
	{
		if (obj == null) 
		{
			_out.print("null");
		} 
		else 
			if (obj.getClass().isArray()) 
			{
				int n = Array.getLength(obj);
				if (n > 0) 
				{
					for (int i=0; i<n; i++) {
						// Only the final element of an array that is itself last in the row
						// inherits lastObj; the row {1, {2, 3}} prints "1 2 3".
						if (i + 1 == n && lastObj) 
						{
							logObject(Array.get(obj, i), separator, true);
						} 
						else 
						{
							logObject(Array.get(obj, i), separator, false);
						}
					}
				}
			}
			else 
				if (lastObj) 
				{
					_out.print(obj);
				} 
				else 
				{
					_out.print(obj + separator);
				}
	}
}
