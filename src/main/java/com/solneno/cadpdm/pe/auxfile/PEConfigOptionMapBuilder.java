/*
 * Applies a pro_config element's name and value to the enclosing export command through
 * setPEConfig. No object of its own is created, so newMapMember returns null and addToMap does
 * nothing. walkNode's second argument is the command being configured, not a new member.
 */
package com.solneno.cadpdm.pe.auxfile;

import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PEConfigOptionMapBuilder
    implements MapBuilder
{
    public PEConfigOptionMapBuilder() {
    }

    public String getNodeName() {
        return "pro_config";
    }

    public Object newMapMember() {
        return null;
    }

    public void walkNode(Element element, Object map) {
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

        // and we need to get the value attribute
        String value = null;

        attr = element.getAttributes().getNamedItem("value");
        if (attr != null) {
            value = attr.getNodeValue();

            if (ObjectUtil.isEmpty(value)) {
                value = null;
            }
        }

        // Both attributes must be present and non-empty. If either is missing, the element is
        // ignored without any error and nothing is set.
        if ((name != null)
                && (value != null)) {
            // now we can set the properties
            cmd.setPEConfig(name, value);
        }
    }

    public void addToMap(Element element, Object map, Object mapMember) {
        // nothing required
    }
}
