/*
 * Reads the command_file element's template attribute into the EAICommand that the jt_file builder
 * attached to the AuxFileInfo for the EAI phase. It creates no map member of its own and adds
 * nothing to the map. A missing or empty template leaves the command's template null, and a second
 * argument that is not such an AuxFileInfo fails the cast.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EAICommandFileMapBuilder implements MapBuilder
{
    public String getNodeName()
    {
        return "command_file";
    }

    public Object newMapMember()
    {
        return null;
    }

    public void walkNode(Element element, Object map)
    {
        if (!element.getNodeName().equals(getNodeName())) return;
        AuxFileInfo info = (AuxFileInfo)map;
        EAICommand eai = (EAICommand)info.getCommandFactory(EAITranslationHelper.getEAICommandPhase());
        // template
        String path = null;
        Node attr = element.getAttributes().getNamedItem("template");
        if (attr != null)
        {
            path = attr.getNodeValue();
            if (ObjectUtil.isEmpty(path)) path = null;
        }
        eai.setCommandFileTemplate(path);
    }

    public void addToMap(Element element, Object map, Object mapMember)
    {
        // nothing to do
    }
}
