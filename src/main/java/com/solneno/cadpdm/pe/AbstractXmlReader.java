/*
 * Parses an XML source into a DOM tree with Xerces and passes the root element to a subclass's
 * walkNode, which fills one or two caller-supplied target objects. parse turns a String,
 * InputStream or Reader into an InputSource and keeps it in _inSrc, which each call overwrites.
 * The class is also the parser's SAX error handler: warnings go to the service manager's alert
 * handler, while errors and fatal errors are rethrown and end the parse. Failures reach callers as
 * ConfigurationException.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.xml.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Provides abstract implementation of the reading schemes.
 */
public abstract class AbstractXmlReader implements XmlReader, ErrorHandler {

    /**
     * Input source.
     */
    protected InputSource _inSrc;

    public AbstractXmlReader() {
        super();
    }

    public void readXmlFile(Object src, Object target)
            throws ConfigurationException {

        // Any exception is wrapped in a new ConfigurationException with the same message,
        // including a ConfigurationException already thrown by parse or by walkNode.
        try {
            Document document = parse(src);
            Element topLevel = document.getDocumentElement();
            walkNode(topLevel, target);
        } catch (Exception e) {
            throw new ConfigurationException(e.getMessage(), e);
        }

    }

    public void readXmlFile(Object src, Object target1, Object target2)
            throws ConfigurationException {

        try {
            Document document = parse(src);
            Element topLevel = document.getDocumentElement();
            walkNode(topLevel, target1, target2);
        } catch (Exception e) {
            throw new ConfigurationException(e.getMessage(), e);
        }

    }

    /**
     * Unlike readXmlFile, this does not wrap a second time: a ConfigurationException from parse
     * reaches the caller unchanged.
     */
    public Element getDocumentElement(Object src) throws ConfigurationException {

        Element result = null;

        Document document = parse(src);
        result = document.getDocumentElement();

        return result;
    }

    protected Document parse(Object src) throws ConfigurationException {

        Document doc = null;
        try {
            // A String is used as a system identifier (a URI or file location) to read from, not
            // as XML text.
            if (src instanceof String) {
                _inSrc = new InputSource((String) src);
            } else if (src instanceof InputStream) {
                _inSrc = new InputSource((InputStream) src);
            } else if (src instanceof Reader) {
                _inSrc = new InputSource((Reader) src);
            } else if (src == null) {
                throw new ProgrammerException("No source for XML input");
            } else {
                throw new ProgrammerException("Unknown class for XML source: "
                        + src.getClass().getName());
            }

            DOMParser parser = new DOMParser();

            // Do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // With this object as the handler, recoverable parse errors are rethrown by error()
            // and stop the parse instead of being passed over.
            parser.setErrorHandler(this);
            parser.parse(_inSrc);
            doc = parser.getDocument();

        } catch (SAXParseException spe) {
            LogHolder.debug(spe.getMessage(), spe);
            throw new ConfigurationException(spe.getMessage(), spe);
        } catch (SAXException se) {
            LogHolder.debug(se.getMessage(), se);
            throw new ConfigurationException(se.getMessage(), se);
        } catch (IOException ioe) {
            LogHolder.debug(ioe.getMessage(), ioe);
            throw new ConfigurationException(ioe.getMessage(), ioe);
        } catch (Exception e) {
            LogHolder.debug(e.getMessage(), e);
            throw new ConfigurationException(e.getMessage(), e);
        }

        return (doc);

    }

    protected abstract void walkNode(Node node, Object target) 
        throws ConfigurationException;
    
    protected abstract void walkNode(Node node, Object target1, Object target2) 
        throws ConfigurationException;

	/**
	 * A warning does not stop parsing; the alert gets the localized message plus the exception's
	 * full toString text.
	 */
	@Override
	public void warning(SAXParseException ex) {
		ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.WARNING,
                ex
                        .getLocalizedMessage(), ex.toString());
		
	}

	/**
	 * Rethrowing makes the parser abort on the first recoverable error, so readXmlFile never walks
	 * a document that had errors.
	 */
	@Override
	public void error(SAXParseException ex) throws SAXException {
		throw ex;
		
	}

	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		throw ex;
		
	}
}
