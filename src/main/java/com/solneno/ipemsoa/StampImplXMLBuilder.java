/*
 * Writes a StampImpl as an XML element with a tag name the caller chooses. The element records the
 * stamp's class name and each field as a string attribute through BaseXMLBuilder's
 * setStringAttribute.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.BaseXMLBuilder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampXMLBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StampImplXMLBuilder extends BaseXMLBuilder implements StampXMLBuilder
{
	private static final String EXISTS = "exists";
	private static final String MODIFIED = "modified";
	private static final String PE_VER_STAMP_STR = "peVerStampStr";
	private static final String PE_VER_STAMP_INT = "peVerStampInt";
	private static final String PE_FILE_VERSION = "peFileVersion";
	private static final String PE_MOD_TIME = "peModTime";
	private static final String DS_VERSION = "dsVersion";
	private static final String DS_MOD_TIME = "dsModTime";
	private static final String REV_UID = "revUID";
	private static final String MODEL_REV = "modelRev";
	private static final String LATEST_REV = "latestRev";
	private static final String INTEGRATION_MOD_STR = "integrationModStr";

	public Element generateXMLElement(Document doc, String tagName, Stamp st)
	{
		Element node = doc.createElement(tagName);
		
		// A Stamp of any other type fails this cast with ClassCastException.
		StampImpl stamp = (StampImpl)st;		
		node.setAttribute("className", stamp.getClass().getName());
		
		// These four go through setStringAttribute, like the rest.
		setStringAttribute(node, REV_UID, stamp.getIManItemRevisionUID());
		setStringAttribute(node, MODEL_REV, stamp.getIManItemRevision());
		setStringAttribute(node, LATEST_REV, stamp.getIManLatestItemRevision());
		setStringAttribute(node, INTEGRATION_MOD_STR, stamp.getIntegrationModStr());
		
		setStringAttribute(node, EXISTS, stamp.exists());			
		setStringAttribute(node, MODIFIED, stamp.isModifiedInSession());		
		setStringAttribute(node, PE_VER_STAMP_STR, stamp.getPEVersionStampStr());
		// getPEVersionStampInt parses the string stamp on first use, so a non-numeric stamp throws
		// here, while a numeric one is parsed and then cached on the stamp.
		setStringAttribute(node, PE_VER_STAMP_INT, stamp.getPEVersionStampInt());
		setStringAttribute(node, PE_FILE_VERSION, stamp.getPEFileVersion());
		setStringAttribute(node, PE_MOD_TIME, stamp.getPEModificationDate());
		setStringAttribute(node, DS_VERSION, stamp.getIManDatasetVersion());
		setStringAttribute(node, DS_MOD_TIME, stamp.getIManDatasetModificationDate());
		
		return node;
	}
	
}
