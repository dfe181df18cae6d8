/*
 * Reads a generate_command element and, when it names at least one of cmd, cad_type, pre_cmd or
 * post_cmd, builds a GenerateTypeCommand and installs it on the AuxFileInfo passed to walkNode
 * under the chosen phase. Every command it builds shares the single AuxFileReplacementString given
 * to the constructor.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.AuxFileReplacementString;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

public class GenerateTypeCommandMapBuilder implements MapBuilder
{
   private AuxFileReplacementString _rs;

   public GenerateTypeCommandMapBuilder(AuxFileReplacementString rs)
   {
      _rs = rs;
   }

   public String getNodeName()
   {
      return "generate_command";
   }

   /**
    * Always return null since we want to reconfigure the same!
    */
   public Object newMapMember()
   {
      return null;
   }

   public void walkNode(Element element, Object map) throws CADPDMException
   {
      if(!element.getNodeName().equals(getNodeName())) return;
      AuxFileInfo info = (AuxFileInfo)map;

      String cmd = element.getAttribute("cmd");

      // Empty attributes become null, so the constructor and the check below treat absent and
      // blank values alike.
      if(ObjectUtil.isEmpty(cmd)) cmd = null;

      //getting the type
      String type = element.getAttribute("cad_type");
      if(ObjectUtil.isEmpty(type)) type = null;

      String preCmd = element.getAttribute("pre_cmd");

      if(ObjectUtil.isEmpty(preCmd)) preCmd = null;

      String postCmd = element.getAttribute("post_cmd");

      if(ObjectUtil.isEmpty(postCmd)) postCmd = null;

      String phaseStr = element.getAttribute("phase");
      AuxFileCommandPhase phase;

      if(ObjectUtil.isEmpty(phaseStr)) phaseStr = null;

      // Phase is matched case-insensitively, and an absent value means in_directory; it is checked
      // even when no command gets built, so an unknown phase still throws.
      if(phaseStr == null || phaseStr.equalsIgnoreCase("in_directory"))
      {
         phase = AuxFileCommandPhase.IN_DIRECTORY;
      }
      else if(phaseStr.equalsIgnoreCase("in_cad"))
      {
         phase = AuxFileCommandPhase.IN_CAD;
      }
      else if(phaseStr.equalsIgnoreCase("in_pdm"))
      {
         phase = AuxFileCommandPhase.IN_PDM;
      }
      else
      {
         throw new ConfigurationException("Unrecognized phase for " +
            getNodeName() + ": " + phaseStr);
      }

      if(preCmd != null || cmd != null || type != null || postCmd != null)
      {
         GenerateTypeCommand psc =
             new GenerateTypeCommand(preCmd, cmd, type, postCmd, _rs);
         // This replaces any factory already set on the info for this phase.
         info.setCommandFactory(phase, psc);

         String ignore = element.getAttribute("ignore_status");
         if(ObjectUtil.isEmpty(ignore)) ignore = "false";

         // Only the exact lowercase string "true" makes the command ignore a non-zero exit status.
         psc.setIgnoreStatus(ignore.equals("true"));
      }
   }

   public void addToMap(Element element, Object map, Object mapMember)
   {
      // nop - these are filled in already..
   }
}
