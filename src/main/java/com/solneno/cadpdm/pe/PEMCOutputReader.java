package com.solneno.cadpdm.pe;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.solneno.cadpdm.CADException;

/**
 * A helper class to read the output of PEManageabilityCheck and provide 
 * meaningful assembly structure details.
 */
public class PEMCOutputReader extends DefaultHandler{ 
	/**
	 * Maps a child instance name to its parent name, in document order.
	 */
	LinkedHashMap instMap = new LinkedHashMap();
	/**
	 * Maps an instance name to its verification status text.
	 */
	LinkedHashMap instVeriMap = new LinkedHashMap();
	LinkedHashMap tmpinstMap = null;
	LinkedHashMap tmpVeriMap = null;
	String _fileName = null;
	String _topGenName = null;
	String _lastInstanceName = null;
	StringBuffer buf = null;
	StringBuffer bufVeri = null;
	private String tempVal;
	
	public PEMCOutputReader(String fileName, String topGenName) throws CADException {
		_fileName = fileName;
		_topGenName = topGenName;
		// Parsing runs in the constructor. A file that cannot be read or parsed throws, so no
		// empty maps are handed on as a result.
		parseDocument();
	}
	
	private void parseDocument() throws CADException { 
		//get a factory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			//do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			//get a new instance of parser  
			SAXParser sp = spf.newSAXParser();
			//parse the file and also register this class for call backs  
			sp.parse(_fileName, this);
		}catch(SAXException se) {
			throw new CADException(_fileName + " could not be read", se, CADException.CADExceptionMsgPrefix.CAD_ERROR);
		}catch(ParserConfigurationException pce) {
			throw new CADException(_fileName + " could not be read", pce, CADException.CADExceptionMsgPrefix.CAD_ERROR);
		}catch (IOException ie) {
			throw new CADException(_fileName + " could not be read", ie, CADException.CADExceptionMsgPrefix.CAD_ERROR);
		}
	}
	
	
	public LinkedHashMap getInstDetails() {
		Iterator it=instMap.keySet().iterator();
		while(it.hasNext()) {
			String parent = (String)it.next();
			String child = (String) instMap.get(parent);
		}
		return instMap;
	}
	
	public boolean getVerificationDetails(){
		boolean verified = true;
		Iterator it=instVeriMap.keySet().iterator();
		while(it.hasNext()) {
			String parent = (String)it.next();
			String status = (String) instVeriMap.get(parent);
			// A status containing the character 'N' anywhere marks the whole result as unverified.
			// Empty maps count as verified.
			if(status.indexOf((int)'N') != -1) {
				verified=false;
				break;
			}
		}		
		return verified;
	}

	//Event Handlers
	public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
		//reset  
		tempVal = "";
		if(qName.equalsIgnoreCase("check")) {
			// Only FAMILY_INFO checks start collecting. The info1 and info2 elements in other
			// checks are ignored because the temporary maps stay null.
			if(attributes.getValue("name").equalsIgnoreCase("FAMILY_INFO")) {
				tmpinstMap = new LinkedHashMap();	
				tmpVeriMap = new LinkedHashMap();	
			}
		}
		else if(qName.equalsIgnoreCase("info1")) {
			if(tmpinstMap!=null) {
				buf = new StringBuffer();
			}
		}
		else if(qName.equalsIgnoreCase("info2")){
			if(tmpVeriMap!=null) {
				bufVeri = new StringBuffer();
			}
		}
	}

	public void characters(char[] ch, int start, int length)throws SAXException {
		if(buf!=null) {
			buf.append(ch, start, length);
		}
		if(bufVeri!=null) {
			bufVeri.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)throws SAXException {
		if(qName.equalsIgnoreCase("check")) {
			//check whether temp map exist or not
			if ( tmpinstMap!=null ) {
				// Entries are collected per check and merged into the result maps only when the
				// check element closes.
				instMap.putAll(tmpinstMap);
				instVeriMap.putAll(tmpVeriMap);
				tmpinstMap = null;
			}
		}
		else if(qName.equalsIgnoreCase("info1")) {
			//check whether temp map exist or not
			if ( tmpinstMap!=null ) {
				String val = buf.toString();
				buf = null;
				//Parse val string with | as delimeter to have an array of instances
				String[] names = val.split("\\|");
				if ( names!=null ) {
					if ( names.length==1 )
						tmpinstMap.put(names[0], _topGenName);
					else
						tmpinstMap.put(names[names.length-1], names[names.length-2]);
					// Remembered so that the following info2 status is stored under this instance.
					_lastInstanceName = names[names.length-1];
				}
			}
			
		}
		else if(qName.equalsIgnoreCase("info2")) {
			//check whether temp map exist or not
			if ( tmpVeriMap!=null ) {
				String val = bufVeri.toString();
				bufVeri = null;
				val.split("\\|");
				if ( val!=null ) {
					tmpVeriMap.put(_lastInstanceName, val);
				}
			}
			
		}
	}

	
}
