/*
 * Converts a StampImpl to and from the attributes of a stamp XML element. walkNode reads an
 * element's attributes into the stamp that newMapMember creates, and buildElement writes a stamp's
 * set fields back under the same attribute names. Dates travel as milliseconds since the epoch and
 * versions as decimal integers. The exists and modified-in-session states are neither written nor
 * read here.
 */
package com.solneno.ipemsoa;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DocumentBuilder;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StampBuilder implements MapBuilder, DocumentBuilder
{
	private static final String NODE_NAME = "stamp";
	private static final String ATTR_DS_VER = "ds_version";
	private static final String ATTR_DS_MOD = "ds_mod_time";
	private static final String ATTR_METADATA_FORM_CREATE_TIME = "metadata_form_creation_time";
	private static final String ATTR_REV_UID = "rev_uid";
	private static final String ATTR_REV = "rev";
	private static final String ATTR_LATEST_REV = "latest_rev";
	private static final String ATTR_ITEM_TYPE = "item_type";
	private static final String ATTR_VER_STAMP = "ver_stamp";
	private static final String ATTR_INTEGRATION_MOD = "integration_mod";
	private static final String ATTR_FILE_VER = "file_version";
	private static final String ATTR_FILE_MOD = "file_mod_time";

	public String getNodeName()
	{
		return NODE_NAME;
	}

	public Object newMapMember()
	{
		return new StampImpl();
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so each isEmpty check
	 * skips absent values and leaves that field of the stamp as it was. A present but non-numeric
	 * version or time throws NumberFormatException.
	 */
	public void walkNode(Element element, Object map)
		throws ConfigurationException
	{
		StampImpl s = (StampImpl)map;

		String value = null;

		value = element.getAttribute(ATTR_DS_VER);
		if (!ObjectUtil.isEmpty(value))
			s.setIManDatasetVersion(new Integer(value));

		value = element.getAttribute(ATTR_DS_MOD);
		if (!ObjectUtil.isEmpty(value))
			s.setIManDatasetModificationDate(new Date(Long.parseLong(value)));

		value = element.getAttribute(ATTR_METADATA_FORM_CREATE_TIME);
		if (!ObjectUtil.isEmpty(value))
			s.setMetadataFormCreationDate(new Date(Long.parseLong(value)));

		value = element.getAttribute(ATTR_REV_UID);
		if (!ObjectUtil.isEmpty(value)) {
			// Revision UIDs pass through cleanUid only when read; buildElement writes the stored
			// value unchanged.
			value = SOAModelManagerHelper.cleanUid(value);
			s.setIManItemRevisionUID(value);
		}

		value = element.getAttribute(ATTR_REV);
		if (!ObjectUtil.isEmpty(value))
			s.setIManItemRevision(value);

		value = element.getAttribute(ATTR_LATEST_REV);
		if (!ObjectUtil.isEmpty(value))
			s.setIManLatestItemRevision(value);
		
		value = element.getAttribute(ATTR_ITEM_TYPE);
		if (!ObjectUtil.isEmpty(value))
			s.setIManItemType(value);

		value = element.getAttribute(ATTR_VER_STAMP);
		if (!ObjectUtil.isEmpty(value))
			s.setPEVersionStampStr(value);

		value = element.getAttribute(ATTR_INTEGRATION_MOD);
		// The values go through the setters' precedence rules, so attr does not replace a stamp
		// already marked other. Unrecognized values are ignored.
		if (!ObjectUtil.isEmpty(value)) {
			if (value.equals(StampImpl.IntegrationModNone))
				s.setIntegrationModNone();
			else if (value.equals(StampImpl.IntegrationModAttr))
				s.setIntegrationModAttr();
			else if (value.equals(StampImpl.IntegrationModOther))
				s.setIntegrationModOther();
		}

		value = element.getAttribute(ATTR_FILE_VER);
		if (!ObjectUtil.isEmpty(value))
			s.setPEFileVersion(new Integer(value));

		value = element.getAttribute(ATTR_FILE_MOD);
		if (!ObjectUtil.isEmpty(value))
			s.setPEModificationDate(new Date(Long.parseLong(value)));
	}

	/**
	 * Stamps are only filled in by walkNode and are never added as map members, so this always
	 * throws.
	 */
	public void addToMap(Element element, Object map, Object mapMember)
	{
		throw new ProgrammerException("Cannot add StampImpl to map");
	}

	public Element buildElement(Document doc, Object obj)
	{
		// Creates an empty stamp element and fills it through the overload below.
		Element result = doc.createElement(getNodeName());
		return buildElement(doc, result, obj);
	}

	/**
	 * Writes only the fields that are set. For example, a dataset modification date of 1000 ms
	 * becomes ds_mod_time="1000", and a null file version adds no file_version attribute.
	 */
	public Element buildElement(Document doc, Element elem, Object obj)
	{
		StampImpl s = (StampImpl)obj;

		// Dataset version #
		Integer dsVer = s.getIManDatasetVersion();
		if (!ObjectUtil.isEmpty(dsVer))
			elem.setAttribute(ATTR_DS_VER, dsVer.toString());

		Date dsMod = s.getIManDatasetModificationDate();
		if (!ObjectUtil.isEmpty(dsMod))
			elem.setAttribute(ATTR_DS_MOD, Long.toString(dsMod.getTime()));

		Date metadataFormCreation = s.getMetadatFormCreationDate();
		if (!ObjectUtil.isEmpty(metadataFormCreation))
			elem.setAttribute(ATTR_METADATA_FORM_CREATE_TIME, Long.toString(metadataFormCreation.getTime()));

		String revUID = s.getIManItemRevisionUID();
		if (!ObjectUtil.isEmpty(revUID))
			elem.setAttribute(ATTR_REV_UID, revUID);

		String rev = s.getIManItemRevision();
		if (!ObjectUtil.isEmpty(rev))
			elem.setAttribute(ATTR_REV, rev);

		String latestRev = s.getIManLatestItemRevision();
		if (!ObjectUtil.isEmpty(latestRev))
			elem.setAttribute(ATTR_LATEST_REV, latestRev);
		
		String itemtype = s.getIManItemType();
		if(!ObjectUtil.isEmpty(itemtype))
			elem.setAttribute(ATTR_ITEM_TYPE,itemtype);

		String verStamp = s.getPEVersionStampStr();
		if (!ObjectUtil.isEmpty(verStamp))
			elem.setAttribute(ATTR_VER_STAMP, verStamp);

		String integrationMod = s.getIntegrationModStr();
		if (!ObjectUtil.isEmpty(integrationMod))
			elem.setAttribute(ATTR_INTEGRATION_MOD, integrationMod);

		Integer fileVer = s.getPEFileVersion();
		if (!ObjectUtil.isEmpty(fileVer))
			elem.setAttribute(ATTR_FILE_VER, fileVer.toString());

		Date fileMod = s.getPEModificationDate();
		if (!ObjectUtil.isEmpty(fileMod))
			elem.setAttribute(ATTR_FILE_MOD, Long.toString(fileMod.getTime()));

		return elem;
	}
}
