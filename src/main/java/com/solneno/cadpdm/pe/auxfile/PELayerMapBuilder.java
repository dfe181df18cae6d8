/*
 * Applies a pro_layer element to the enclosing export command: it maps the status word to a PFC
 * DisplayStatus and calls setPELayer with the layer name. It creates no member of its own.
 * newMapMember returns null, addToMap does nothing, and walkNode's second argument is the command
 * being configured.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.ptc.pfc.pfcLayer.DisplayStatus;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PELayerMapBuilder
    implements MapBuilder
{
    public PELayerMapBuilder() {
    }

    public String getNodeName() {
        return "pro_layer";
    }

    public Object newMapMember() {
        return null;
    }

    public void walkNode(Element element, Object map)
        throws ConfigurationException
    {
        if (!element.getNodeName().equals(getNodeName())) {
            return;
        }

        PEAbstractExportCommand cmd = (PEAbstractExportCommand)map;

        // we need to get the name attribute
        String name = null;

        Node attr = element.getAttributes().getNamedItem("name");
        if (attr != null) {
            name = attr.getNodeValue();

            if (ObjectUtil.isEmpty(name)) {
                name = null;
            }
        }

        // and we need to get the status attribute
        String statusStr = null;

        attr = element.getAttributes().getNamedItem("status");
        if (attr != null) {
            statusStr = attr.getNodeValue();

            if (ObjectUtil.isEmpty(statusStr)) {
                statusStr = null;
            }
        }

        // We will convert statusStr into the right DisplayStatus
        DisplayStatus status = null;
        // Case is ignored, so name="DIMS" with status="Hidden" gives LAYER_HIDDEN. An unknown word
        // throws a ConfigurationException even when name is missing, because this check runs
        // before the name test.
        if (statusStr != null) {
            if (statusStr.equalsIgnoreCase("show")) {
                status = DisplayStatus.LAYER_DISPLAY;
            }
            else if (statusStr.equalsIgnoreCase("blank")) {
                status = DisplayStatus.LAYER_BLANK;
            }
            else if (statusStr.equalsIgnoreCase("hidden")) {
                status = DisplayStatus.LAYER_HIDDEN;
            }
            else {
                throw new ConfigurationException("Unrecognized " + getNodeName() + " display value: " + statusStr);
            }
        }

        // If the name or the status is missing or empty, the element is ignored without error.
        if ((name != null)
                && (status != null)) {
            cmd.setPELayer(name, status);
        }
    }

    public void addToMap(Element element, Object map, Object mapMember) {
        // nothing required
    }
}
