package com.solneno.xml;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Logs warnings and goes on; errors and fatal errors stop the parse.
 */
public class XmlErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException e)
	{
		// Only the message is logged, and the parse goes on.
		LogHolder.log(Log.DEBUG, "XML warning at line " + e.getLineNumber() + ": ", e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException
	{
		// Rethrowing makes recoverable errors stop the parse. Without a handler, SAX would ignore
		// them.
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		throw e;
	}
}
