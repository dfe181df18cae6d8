/*
 * Reads the temp_dir element's path attribute into the EAICommand attached to the current
 * AuxFileInfo for the EAI phase, storing a missing or empty path as null. It makes no map member
 * and adds nothing to the map. EAIReplacementString resolves the stored value through toFile for
 * the eai_temp_dir key.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EAITempDirMapBuilder implements MapBuilder
{
    public String getNodeName()
    {
        return "temp_dir";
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
        // path
        String path = null;
        Node attr = element.getAttributes().getNamedItem("path");
        if (attr != null)
        {
            path = attr.getNodeValue();
            if (ObjectUtil.isEmpty(path)) path = null;
        }
        eai.setTempDir(path);
    }

    public void addToMap(Element element, Object map, Object mapMember)
    {
        // nothing to do
    }
}
