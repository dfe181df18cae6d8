package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses XML documents into DOM documents and reports parse problems to the user.
 */
public class DOMHelper implements ErrorHandler {
    public static final String MSG_PARSE_ERROR = "com.solneno.cadpdm.DOMHelper.msgParseErr";
    public static final String MSG_PARSE_WARNING = "com.solneno.cadpdm.DOMHelper.msgParseWrn";
    
    private boolean _validation = false;

    /**
     * Static, so after the first parse error reported by any instance, later errors are only
     * logged and thrown.
     */
    private static boolean _parseErrorReported = false;
    

    /**
     * Indicates whether the parser performs validation or only comformance checking to the XML 1.0 recommendation.
     * By default, the parser does conformance checking only; therefore, this method returns false by default.
     */
    public boolean isParseValidation() {
		return _validation;
	}

	/**
	 * Sets whether the parser performs validation. 
	 * <pre>
	 * <b>WARNING: you should only change the validation opion to true if you understand it and use it. 
	 * It is for use by this class for advanced cases only.</b>
	 * </pre>
	 * Validation can significantly decrease the performance of your parser since it must look at various schemas and DTDs 
	 * to resolve entities (including namespaces). 
	 */
	public void setParseValidation(boolean validate) {
		_validation = validate;
	}

	/**
	 * Parses the document read from a Reader.
	 * @param reader The reader from which to read the document.
	 * @param id The id of the Reader, used as system id and in error messages.
	 * @return A DOM Document.
	 */
	public Document parse(Reader reader, String id) throws CADPDMException {
		Document doc = null;
		
		// A null id is turned into an empty string so error messages never hold null; an empty id
		// sets no system id.
		if (id == null) id = "";
		
		try {   
			InputSource source = new InputSource(reader);
	        if (! ObjectUtil.isEmpty(id))
	        	source.setSystemId(id);
	        
	        DOMParser parser = new DOMParser();
	        // External general entities are turned off for every parser in this class, so entity
	        // references to external files are not expanded.
	        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        if (isParseValidation())
	        	parser.setFeature("http://xml.org/sax/features/validation", true);
	        parser.setErrorHandler(this);
	        parser.parse(source);
	        
	        doc = parser.getDocument();
		}	
		catch (SAXParseException spe) {
			LogHolder.log(spe);
			Object[] args = { id, spe.getLocalizedMessage() };
	    	alertUserForConfigurationError(args, spe);
	    	throw new ConfigurationException(MSG_PARSE_ERROR, args);
	    }
		catch (SAXException se) {
		    LogHolder.log(se);
		    Object[] args = { id, se.getLocalizedMessage() };
		    alertUserForConfigurationError(args, se);
		    throw new ConfigurationException(MSG_PARSE_ERROR, args);
		} 
		catch (IOException ioe) {
		    LogHolder.log(ioe);
		    Object[] args = { id, ioe.getLocalizedMessage() };
		    alertUserForConfigurationError(args, ioe);
		    throw new ConfigurationException(MSG_PARSE_ERROR, args);
		}
		
		return doc;
	}

	/**
	 * Throw errors to calling application.
	 * @param e 
	 * @throws SAXException
	 */    
	public void error(SAXParseException e) throws SAXException {
		throw e;
	}
	
	/**
	 * Do not throw warnings, but report them back to user, otherwise they are lost. 
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 * @param e
	 */    
	public void warning (SAXParseException e)  {
		LogHolder.log(Log.WARNING,e);
		
		ServiceManager sm = ServiceManagerHolder.get();
		Object[] args = { e.getLocalizedMessage() };
		String msg = StringUtil.replace(sm.getResourceBundle(), MSG_PARSE_WARNING, args);
		sm.getAlertHandler().alert(AlertHandler.WARNING, msg, e.toString());
	}
	
	/**
	 * Throw errors to calling application
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 * @param e
	 * @throws SAXException
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}

	/**
	 * Parses the document pointed by the given URI reference.
	 * @param uri A URI reference, which typically points to a file.
	 * @return DOM Document. 
	 */
	public Document parse(String uri) throws CADPDMException { 
		Document doc = null;
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setValidating(isParseValidation());
	    
	    try { 
	    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	javax.xml.parsers.DocumentBuilder documentBuilder = factory.newDocumentBuilder();
	    	documentBuilder.setErrorHandler(this);
	    	ServiceManager sm = ServiceManagerHolder.get(); 
	    	// The DTD name follows the integration type, such as an integration type plus ".dtd".
	    	final String dtdFileName = sm.getConfig().getIntegrationType() +".dtd";
	    	
			// Resolve the integration DTD from the class directory
			documentBuilder.setEntityResolver(new EntityResolver() {
			    @Override
				public InputSource resolveEntity(String publicId,String systemId) throws SAXException, IOException {
			    	// Only the integration DTD is redirected to the class directory; returning
			    	// null lets the parser resolve other entities in its default way.
			    	if (systemId.contains(dtdFileName))
			    	{
				    	String pathdtd = FileUtil.findClassDirectory(ServiceManagerHolder.get().getClass()).toString();
				        FileSanitizer fileSanitizer = new FileSanitizerImpl();
				        FileReader fileReader = fileSanitizer.newFileReader(pathdtd + java.io.File.separator +  dtdFileName); 
			            return new InputSource (fileReader);  
			    	}
			    	else
			    	{
			    		return null;
			    	}
			    }
			});
			
	    	doc = documentBuilder.parse(uri);
	    } 
	    catch (ParserConfigurationException pce) { 
	    	LogHolder.log(pce);
	    	Object[] args = { uri, pce.getLocalizedMessage() };
	    	throw new ConfigurationException(MSG_PARSE_ERROR, args);
	    } 
	    catch (SAXParseException spe) { 
	    	LogHolder.log(spe);
	    	Object[] args = { uri, spe.getLocalizedMessage() };
	    	alertUserForConfigurationError(args, spe);
	    	throw new ConfigurationException(MSG_PARSE_ERROR, args);
	    } 
	    catch (SAXException se) { 
	    	LogHolder.log(se);
	    	Object[] args = { uri, se.getLocalizedMessage() };
	    	alertUserForConfigurationError(args, se);
	    	throw new ConfigurationException(MSG_PARSE_ERROR, args);
	    } 
	    catch (IOException ioe) { 
	    	LogHolder.log(ioe);
	    	Object[] args = { uri, ioe.getLocalizedMessage() };
	    	alertUserForConfigurationError(args, ioe);
	    	throw new ConfigurationException(MSG_PARSE_ERROR, args);
	    } 
	    
	    return doc;
	}

	/**
	 * Parses the document read from a InputStream.
	 * @param in The inputstream from which to read the document.
	 * @param id The id of the InputStream, used in error messages.
	 * @return A DOM Document.
	 */
	public Document parse(InputStream in,String id) throws CADPDMException {
		Document doc = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(isParseValidation());
      
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			javax.xml.parsers.DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			documentBuilder.setErrorHandler(this);
			doc = documentBuilder.parse(in);
		}
		catch (ParserConfigurationException pce) { 
			LogHolder.log(pce);
			Object[] args = { id, pce.getLocalizedMessage() };
			throw new ConfigurationException(MSG_PARSE_ERROR, args);
		} 
		catch (SAXParseException spe) { 
			LogHolder.log(spe);
			Object[] args = { id, spe.getLocalizedMessage() };
			alertUserForConfigurationError(args, spe);
			throw new ConfigurationException(MSG_PARSE_ERROR, args);
		}
		catch (SAXException se) { 
			LogHolder.log(se);
			Object[] args = { id, se.getLocalizedMessage() };
			alertUserForConfigurationError(args, se);
			throw new ConfigurationException(MSG_PARSE_ERROR, args);
		} 
		catch (IOException ioe) { 
			LogHolder.log(ioe);
			Object[] args = { id, ioe.getLocalizedMessage() };
			alertUserForConfigurationError(args, ioe);
			throw new ConfigurationException(MSG_PARSE_ERROR, args);
		} 

		return doc;
	}

	/**
	 * Shows at most one parse error alert for the life of the class; callers still receive the
	 * exception.
	 */
	private void alertUserForConfigurationError(Object[] args, Exception e) {
		if (! _parseErrorReported) {
			// Only the first parse error is reported to the user
			_parseErrorReported = true;
			
			ServiceManager sm = ServiceManagerHolder.get();
			String msg = StringUtil.replace(sm.getResourceBundle(), MSG_PARSE_ERROR, args);
			sm.getAlertHandler().alert(AlertHandler.ERROR, msg, e.toString());
		}
	}

}
