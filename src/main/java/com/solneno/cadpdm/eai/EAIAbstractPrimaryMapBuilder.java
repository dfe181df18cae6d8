/*
 * Abstract builder for the jt_file element of the auxiliary-file XML. newMapMember creates an
 * AuxFileInfo wired to a fresh EAICommand, walkNode copies the element's action, save and eai_dir
 * attributes onto that command, and addToMap registers the info under each listed CAD type.
 * Subclasses supply the AuxFileInfo, the replacement-string object and the PDM location. The
 * sibling EAI builders reach the same EAICommand through the info's command factory for the EAI
 * phase, so they depend on this member having been built first.
 */
package com.solneno.cadpdm.eai;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutableAuxFileMap;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class EAIAbstractPrimaryMapBuilder implements MapBuilder
{
    public String getNodeName()
    {
        return "jt_file";
    }

    /**
     * The command gets its replacement string before it is registered. ResourceBundle.getString
     * throws MissingResourceException for an absent key, and in that case no info is returned.
     */
    public Object newMapMember()
    {
        AuxFileInfo info = newAuxFileInfo();
        EAICommand eai = new EAICommand();
        // Add variable-interpolation capability to the EAICommand instance
        eai.setAuxFileReplacementString(getAuxFileReplacementString(eai));

        // Get resource file information for the EAICommand instance
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        String pattern = rb.getString("com.solneno.cadpdm.eai.EAICommand.dataFilePattern");
        info.setPattern(pattern);
        AuxFileCommandPhase phase = EAITranslationHelper.getEAICommandPhase();
        // Registering the command under the EAI phase lets walkNode here, and the sibling
        // builders, retrieve it with the same phase lookup.
        info.setCommandFactory(phase, eai);
        String label = rb.getString("com.solneno.cadpdm.eai.EAICommand.lblEnabler");
        info.setEnablingLabel(label);
        String key = rb.getString("com.solneno.cadpdm.eai.EAICommand.dataEnablerKey");
        info.setEnablingDefaultConfigKey(key);
        // Get location where the auxiliary files will reside on the PDM directory
        initPDMLocation(info);
        return info;
    }

    /**
     * Each attribute is optional. A missing or empty action means translate, and values other than
     * none, translate and create_scripts only log a warning, leaving the command's action
     * unchanged.
     */
    public void walkNode(Element element, Object mapMember)
    {
        if (!element.getNodeName().equals(getNodeName())) return;
        AuxFileInfo info = (AuxFileInfo)mapMember;
        AuxFileCommandPhase phase = EAITranslationHelper.getEAICommandPhase();
        EAICommand eai = (EAICommand)info.getCommandFactory(phase);
        Node attr = null;
        // action
        String actionStr = null;
        attr = element.getAttributes().getNamedItem("action");
        if (attr != null) actionStr = attr.getNodeValue();
        if (ObjectUtil.isEmpty(actionStr)) actionStr = "translate";
        if (actionStr.equals("none")) eai.setAction(EAICommand.ACTION_NONE);
        else if (actionStr.equals("translate")) eai.setAction(EAICommand.ACTION_TRANSLATE);
        else if (actionStr.equals("create_scripts"))  eai.setAction(EAICommand.ACTION_CREATE_SCRIPTS);
        else LogHolder.log(Log.WARNING, "Unrecognized jt_file action: ", actionStr);
        // save
        String saveStr = null;
        attr = element.getAttributes().getNamedItem("save");
        if (attr != null) saveStr = attr.getNodeValue();
        if (ObjectUtil.isEmpty(saveStr)) saveStr = "true";
        // save is true when missing or empty. The test is an exact equals, so any other text,
        // including TRUE, sets it false.
        eai.setSave(saveStr.equals("true"));
        // EAI dir
        String eaiDir = null;
        attr = element.getAttributes().getNamedItem("eai_dir");
        if (attr != null)
        {
            eaiDir = attr.getNodeValue();
            // An empty eai_dir is stored as null, just like an absent one.
            if (ObjectUtil.isEmpty(eaiDir)) eaiDir = null;
        }
        eai.setEAIDir(eaiDir);
    }

    public void addToMap(Element element, Object map, Object mapMember)
    {
        if (!element.getNodeName().equals(getNodeName())) return;
        MutableAuxFileMap auxMap = (MutableAuxFileMap)map;
        AuxFileInfo info = (AuxFileInfo)mapMember;
        // cad_type holds colon-separated type names. For example, prt:asm adds the same
        // AuxFileInfo, and so the same EAICommand, under two CAD types.
        String types = element.getAttribute("cad_type");
        String[] typeArray = StringUtil.splitToArray(types, ":");
        TypeFactory tf = TypeFactory.getFactory();
        for (int i=0;i<typeArray.length;i++)
        {
            CADType cadType = tf.getCADType(typeArray[i]);
            auxMap.addAuxFileInfo(cadType, info);
        }
    }

    protected abstract AuxFileReplacementString getAuxFileReplacementString(EAICommand eaiCommand);
    protected abstract AuxFileInfo newAuxFileInfo();
    protected abstract void initPDMLocation(AuxFileInfo info);
}
