/*
 * Turns a create_text_file configuration element into a TextCommand and registers it on the
 * AuxFileInfo under the phase the element names. walkNode ignores elements with any other name. Of
 * the header, body and footer templates, at least one is required, and file_name is required too.
 * Every TextCommand it builds shares the replacement string given to the constructor.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

public class TextCommandMapBuilder implements MapBuilder
{
	private AuxFileReplacementString _rs = null;

	public TextCommandMapBuilder(AuxFileReplacementString rs)
	{
		_rs = rs;
	}

	public String getNodeName()
	{
		return "create_text_file";
	}

	public Object newMapMember()
	{
		return null;
	}

	public void addToMap(Element element, Object map, Object mapMember)
	{}

	public void walkNode(Element element, Object map) throws CADPDMException
	{
		if (!element.getNodeName().equals(getNodeName()))
		{
			return;
		}

		// The map passed in must be an AuxFileInfo; any other type fails this cast with a
		// ClassCastException.
		AuxFileInfo info = (AuxFileInfo) map;
		String s;

		// Get the header. The header is optional.
		String header = "header";						
		String body = "body";
		String footer = "footer";
		String path = "file_name";

		String headerTemplate = element.getAttribute(header);
		// DOM getAttribute returns "" for a missing attribute, so each empty template is set to
		// null for the check below.
		if (ObjectUtil.isEmpty(headerTemplate))
		{
			headerTemplate = null;
		}	
		String bodyTemplate = element.getAttribute(body);
		if (ObjectUtil.isEmpty(bodyTemplate))
		{
			bodyTemplate = null;
		}
		String footerTemplate = element.getAttribute(footer);
		if (ObjectUtil.isEmpty(footerTemplate))
		{
			footerTemplate = null;
		}
		if (headerTemplate == null && bodyTemplate == null && footerTemplate ==null)
		{
			throw new ConfigurationException(getNodeName() + " must specify at least one of "
				+ header + ", " + body + ", or " + footer);
		}
			
		String fileName = element.getAttribute(path);
		if (ObjectUtil.isEmpty(fileName))
		{
			throw new ConfigurationException(
				getNodeName() + " " + path + " must be specified");
		}	


		s = element.getAttribute ("separate_files");
		if (ObjectUtil.isEmpty (s))
			s = "false";
		// Only an exact, case-sensitive "true" enables separate files; "TRUE" or "yes" yields
		// false.
		boolean separate = s.equals ("true");


		s = element.getAttribute ("phase");
		if (ObjectUtil.isEmpty (s))
			s = null;
		AuxFileCommandPhase phase = AuxFileCommandPhase.IN_DIRECTORY;
		// Matching ignores case, so "IN_CAD" selects IN_CAD, while "in-cad" reaches the exception
		// below.
		if (s == null || s.equalsIgnoreCase ("in_directory"))
			phase = AuxFileCommandPhase.IN_DIRECTORY;
		else
		if (s.equalsIgnoreCase ("in_cad"))
			phase = AuxFileCommandPhase.IN_CAD;
		else
		if (s.equalsIgnoreCase ("in_pdm"))
			phase = AuxFileCommandPhase.IN_PDM;
		else
			throw new ConfigurationException ("Unrecognized phase for "
				+ getNodeName () + ": " + s);


		TextCommand tc  = new TextCommand (fileName, separate, headerTemplate, bodyTemplate, footerTemplate, _rs);
		info.setCommandFactory(phase, tc);
	}
}
