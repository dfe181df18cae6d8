/*
 * Turns a dxf configuration element into a PEDXFCommand and registers it with the AuxFileInfo for
 * the IN_CAD phase. newMapMember creates the command with the replacement string given to the
 * constructor. walkNode applies the file_name and sheets attributes, and addToMap stores the
 * command. The casts in walkNode and addToMap expect that command and an AuxFileInfo.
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

public class PEDXFCommandPrimaryMapBuilder
    implements MapBuilder
{
    private AuxFileReplacementString _rs = null;

    public PEDXFCommandPrimaryMapBuilder(AuxFileReplacementString rs) {
        _rs = rs;
    }

    public String getNodeName() {
        return "dxf";
    }

    public Object newMapMember() {
        PEDXFCommand result = new PEDXFCommand();
        result.setAuxFileReplacementString(_rs);
        return result;
    }

    /**
     * Other element names are ignored. Missing attributes come back from getAttribute as empty
     * strings and leave the defaults in place.
     */
    public void walkNode(Element element, Object mapMember)
        throws CADPDMException
    {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        PEDXFCommand cmd = (PEDXFCommand)mapMember;
        Node attr = null;
        String nameTemplate = element.getAttribute("file_name");
        if (!ObjectUtil.isEmpty(nameTemplate)) {
            cmd.setFileNameTemplate(nameTemplate);
        }

        // sheets is always applied and defaults to all, matched ignoring case. No attribute or
        // "ALL" gives true, "current" gives false, and anything else throws a
        // ConfigurationException.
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
    }

    /**
     * Only a dxf element registers its command, as the factory for the IN_CAD phase.
     */
    public void addToMap(Element element, Object map, Object mapMember) {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        AuxFileInfo info = (AuxFileInfo)map;
        PEDXFCommand cmd = (PEDXFCommand)mapMember;
        info.setCommandFactory(AuxFileCommandPhase.IN_CAD, cmd);
    }
}
