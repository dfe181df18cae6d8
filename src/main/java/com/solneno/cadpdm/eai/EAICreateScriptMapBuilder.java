/*
 * Copies the create_script element's template and cmd attributes onto the EAICommand held by the
 * current AuxFileInfo for the EAI phase. It makes no map member and adds nothing to the map.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EAICreateScriptMapBuilder implements MapBuilder
{
    public String getNodeName()
    {
        return "create_script";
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
        eai.setCreateScriptTemplate(path);
        // create command
        String cmd = null;
        attr = element.getAttributes().getNamedItem("cmd");
        if (attr != null)
        {
            cmd = attr.getNodeValue();
            if (ObjectUtil.isEmpty(cmd)) cmd = null;
        }
        eai.setCreateCommand(cmd);
    }

    public void addToMap(Element element, Object map, Object mapMember)
    {
        // nothing to do
    }
}
