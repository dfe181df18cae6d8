/*
 * Copies the configuration_file element's template and assembly_template attributes onto the
 * EAICommand held by the current AuxFileInfo for the EAI phase. It makes no map member and adds
 * nothing to the map, and it stores empty or missing attributes as null.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EAIConfigFileMapBuilder implements MapBuilder
{
    public String getNodeName()
    {
        return "configuration_file";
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
        eai.setConfigFileTemplate(path);
        // assembly template
        path = null;
        attr = element.getAttributes().getNamedItem("assembly_template");
        if (attr != null)
        {
            path = attr.getNodeValue();
            if (ObjectUtil.isEmpty(path)) path = null;
        }
        eai.setConfigFileTemplateAsm(path);
    }

    public void addToMap(Element element, Object map, Object mapMember)
    {
        // nothing to do
    }
}
