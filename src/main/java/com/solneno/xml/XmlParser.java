package com.solneno.xml;

import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**<p>
 * <b>Title:</b>&nbsp;XmlParser
 *
 * Generic XML parser.
 */
public class XmlParser
{
	private XmlParser()
	{
	}

	/** Gets the root XML element from the specified input source
	  * @param	src	a ref to a Xml source
	  * @return	an element object
	  * @throws	Exception
	  */
	public static Element getDocumentElement(Object src) throws Exception
	{
		Element result = null;
		Document document = parse(src);

		result = document.getDocumentElement();

		return result;
	}

	/** Parses the specified source into a Document
	  * @param	src	a ref to a Xml source
	  * @return	a Document object
	  * @throws	Exception
	  */
	private static Document parse(Object src)	throws Exception
	{
		Document doc = null;

		try
		{
			InputSource inSrc = null;

			// A String is taken as a system identifier such as a URI, not as XML text.
			if (src instanceof String)
			{
				inSrc = new InputSource((String)src);
			}
			else

			if(src instanceof InputStream)
			{
				inSrc = new InputSource((InputStream)src);
			}
			else

			if(src instanceof Reader)
			{
				inSrc = new InputSource((Reader)src);
			}
			else

			if(src == null)
			{
				throw new ProgrammerException("No source for XML input");
			}
			else
			{
				throw new ProgrammerException("Unknown class for XML source: " +
											  src.getClass().getName());
			}

			DOMParser parser = new DOMParser();

			// Do not resolve external entities
			parser.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);

			// XmlErrorHandler decides which parse problems are reported and which stop parsing.
			parser.setErrorHandler(new XmlErrorHandler());
			parser.parse(inSrc);

			doc = parser.getDocument();
		}
		catch(SAXParseException spe)
		{
			LogHolder.debug(spe.getMessage(), spe);
			throw new Exception(spe.getMessage(), spe);
		}
		catch(SAXException se)
		{
			LogHolder.debug(se.getMessage(), se);
			throw new Exception(se.getMessage(), se);
		}
		catch(IOException ioe)
		{
			LogHolder.debug(ioe.getMessage(), ioe);
			throw new Exception(ioe.getMessage(), ioe);
		}
		catch(Exception e)
		{
			LogHolder.debug(e.getMessage(), e);
			throw new Exception(e.getMessage(), e);
		}

		return doc;
	}
}
