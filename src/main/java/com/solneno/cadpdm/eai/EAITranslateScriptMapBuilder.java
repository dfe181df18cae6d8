/*
 * Copies the translate_script element's template, cmd and ignore_status attributes onto the
 * EAICommand stored in the current AuxFileInfo for the EAI phase. It creates no map member and
 * adds nothing to the map.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EAITranslateScriptMapBuilder implements MapBuilder
{
    public String getNodeName()
    {
        return "translate_script";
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
        eai.setTranslateScriptTemplate(path);
        // translate command
        String cmd = null;
        // As with the template, an empty cmd is stored as null, the same as a missing one.
        attr = element.getAttributes().getNamedItem("cmd");
        if (attr != null)
        {
            cmd = attr.getNodeValue();
            if (ObjectUtil.isEmpty(cmd)) cmd = null;
        }
        eai.setTranslateCommand(cmd);
        // ignore status
        String ignore = null;
        attr = element.getAttributes().getNamedItem("ignore_status");
        if (attr != null) ignore = attr.getNodeValue();
        // ignore_status defaults to false. Only the exact text true turns it on, so values such as
        // True or yes set it false.
        if (ObjectUtil.isEmpty(ignore)) ignore = "false";
        eai.setIgnoreStatus(ignore.equals("true"));
    }

    public void addToMap(Element element, Object map, Object mapMember)
    {
        // nothing to do
    }
}
