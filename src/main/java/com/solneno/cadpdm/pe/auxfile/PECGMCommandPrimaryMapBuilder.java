/*
 * Turns a cgm configuration element into a PECGMCommand and registers it with the AuxFileInfo as
 * the command factory for the IN_CAD phase. newMapMember creates the command and gives it the
 * replacement string passed to the constructor. walkNode copies the element's attributes onto that
 * command, and addToMap stores it. The casts in walkNode and addToMap expect the object from
 * newMapMember and an AuxFileInfo map.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.pfc.pfcModel.CGMExportType;
import com.ptc.pfc.pfcModel.CGMScaleType;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PECGMCommandPrimaryMapBuilder
    implements MapBuilder
{
    private AuxFileReplacementString _rs = null;

    public PECGMCommandPrimaryMapBuilder(AuxFileReplacementString rs) {
        _rs = rs;
    }

    public String getNodeName() {
        return "cgm";
    }

    public Object newMapMember() {
        PECGMCommand result = new PECGMCommand();
        result.setAuxFileReplacementString(_rs);
        return result;
    }

    /**
     * Elements with any other name are skipped, so this builder can be offered every element.
     * getAttribute returns an empty string for a missing attribute, and the isEmpty checks treat
     * that as not set.
     */
    public void walkNode(Element element, Object mapMember)
        throws CADPDMException
    {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        PECGMCommand cmd = (PECGMCommand)mapMember;
        Node attr = null;
        // With no file_name attribute, the command keeps the name it would generate itself.
        String nameTemplate = element.getAttribute("file_name");
        if (!ObjectUtil.isEmpty(nameTemplate)) {
            cmd.setFileNameTemplate(nameTemplate);
        }

        // sheets defaults to all and is always applied. It is matched ignoring case: "Current"
        // gives false, and a word like "some" throws a ConfigurationException that names the node
        // and both allowed words.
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

        // Unlike sheets, the export type here and the scale type below are set only when their
        // attribute is present, so the command's own default is left otherwise. An unrecognized
        // word throws a ConfigurationException.
        CGMExportType exportType = null;
        String exportTypeStr = element.getAttribute("file_structure");
        if (!ObjectUtil.isEmpty(exportTypeStr)) {
            String clearText = "cleartext";
            String milSpec = "milspec";

            if (exportTypeStr.equalsIgnoreCase(clearText)) {
                exportType = CGMExportType.EXPORT_CGM_CLEAR_TEXT;
            }
            else if (exportTypeStr.equalsIgnoreCase(milSpec)) {
                exportType = CGMExportType.EXPORT_CGM_MIL_SPEC;
            }
            else {
                throw new ConfigurationException(getNodeName() + " file_structure value " + exportTypeStr
                                                 + " not recognized, must be " + clearText + " or " + milSpec);
            }
            cmd.setCGMExportType(exportType);
        }

        // coordinates follows the same pattern: "abstract" or "metric", in any case, maps to the
        // matching CGMScaleType.
        CGMScaleType scaleType = null;
        String scaleTypeStr = element.getAttribute("coordinates");
        if (!ObjectUtil.isEmpty(scaleTypeStr)) {
            String abstractScale = "abstract";
            String metricScale = "metric";

            if (scaleTypeStr.equalsIgnoreCase(abstractScale)) {
                scaleType = CGMScaleType.EXPORT_CGM_ABSTRACT;
            }
            else if (scaleTypeStr.equalsIgnoreCase(metricScale)) {
                scaleType = CGMScaleType.EXPORT_CGM_METRIC;
            }
            else {
                throw new ConfigurationException(getNodeName() + " coordinates value " + scaleTypeStr
                                                 + " not recognized, must be " + metricScale + " or " + abstractScale);
            }
            cmd.setCGMScaleType(scaleType);
        }
    }

    /**
     * Only a cgm element registers its command; map must be the AuxFileInfo being built.
     */
    public void addToMap(Element element, Object map, Object mapMember) {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        AuxFileInfo info = (AuxFileInfo)map;
        PECGMCommand cmd = (PECGMCommand)mapMember;
        info.setCommandFactory(AuxFileCommandPhase.IN_CAD, cmd);
    }
}
