/*
 * Turns a pdf configuration element into a PEPDFCommand and registers it with the AuxFileInfo for
 * the IN_CAD phase. newMapMember creates the command with the constructor's replacement string.
 * walkNode applies file_name, sheets and create_separate_files, and addToMap stores the command.
 * The casts expect that command and an AuxFileInfo.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PEPDFCommandPrimaryMapBuilder
    implements MapBuilder
{
    private AuxFileReplacementString _rs = null;

    public PEPDFCommandPrimaryMapBuilder(AuxFileReplacementString rs) {
        _rs = rs;
    }

    public String getNodeName() {
        return "pdf";
    }

    public Object newMapMember() {
        PEPDFCommand result = new PEPDFCommand();
        result.setAuxFileReplacementString(_rs);
        return result;
    }

    /**
     * Other element names are ignored. file_name and sheets are read through getAttribute, where a
     * missing attribute is an empty string and keeps the default.
     */
    public void walkNode(Element element, Object mapMember)
        throws CADPDMException
    {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        PEPDFCommand cmd = (PEPDFCommand)mapMember;
        Node attr = null;
        String nameTemplate = element.getAttribute("file_name");
        if (!ObjectUtil.isEmpty(nameTemplate)) {
            cmd.setFileNameTemplate(nameTemplate);
        }

        // sheets is always applied and defaults to all. Case is ignored, and an unknown word
        // throws a ConfigurationException.
        boolean allSheets = true;
        String sheets = element.getAttribute("sheets");
        if (!ObjectUtil.isEmpty(sheets)) {
            String all = "all";
            String current = "current";

            if (sheets.equalsIgnoreCase(all)) {
                allSheets = true;
            }
            else if (sheets.equalsIgnoreCase(current)) {
                allSheets = false;
            }
            else {
                throw new ConfigurationException(getNodeName() + " sheets value " + sheets
                                                 + " not recognized, must be " + all + " or " + current);
            }
        }
        cmd.setAllSheets(allSheets);

        // Separate files default to true. Without this attribute, PEPDFCommand therefore sends
        // sheet value 0 even when sheets="all". Any non-empty value other than "true", in any
        // case, counts as false, so "yes" gives false without an error.
        String separateStr = null;
        Boolean separate = Boolean.TRUE;
        attr = element.getAttributes().getNamedItem("create_separate_files");
        if (attr != null) {
            separateStr = attr.getNodeValue();
        }

        if (!ObjectUtil.isEmpty(separateStr)) {
            separate = separateStr.equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
        }
        cmd.setSeparatePlotFiles(separate);
    }

    /**
     * Only a pdf element registers its command, as the IN_CAD phase factory.
     */
    public void addToMap(Element element, Object map, Object mapMember) {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        AuxFileInfo info = (AuxFileInfo)map;
        PEPDFCommand cmd = (PEPDFCommand)mapMember;
        info.setCommandFactory(AuxFileCommandPhase.IN_CAD, cmd);
    }
}
