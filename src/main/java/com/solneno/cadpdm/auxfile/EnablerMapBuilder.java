/*
 * Reads a cadtopdm_control element into the AuxFileInfo passed to walkNode, setting its enabling
 * label, its default state and an optional configuration key, which AuxFileMapImpl.newEnablingMap
 * later turns into an enabling entry. It creates no member of its own and adds nothing to the map.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EnablerMapBuilder implements MapBuilder
{
   public String getNodeName()
   {
      return "cadtopdm_control";
   }

   public Object newMapMember()
   {
      return null;
   }

   public void walkNode(Element element, Object map) throws CADPDMException
   {
      if(!element.getNodeName().equals(getNodeName())) return;
      AuxFileInfo info = (AuxFileInfo)map;
      Node n = element.getAttributes().getNamedItem("label");
      String label = null;

      if(n != null)
      {
         label = n.getNodeValue();
      }

      // Without a label nothing else on the element is read, so the default and the preference
      // name are ignored.
      if(ObjectUtil.isEmpty(label))
      {
         LogHolder.log(Log.WARNING, getNodeName(), " has no label attribute.");
      }
      else
      {
         info.setEnablingLabel(label);

         String state = null;
         n = element.getAttributes().getNamedItem("user_preference_default");

         if(n != null)
         {
            state = n.getNodeValue();
         }

         if(ObjectUtil.isEmpty(state))
         {
            state = "true";
         }

         // The comparison is exact and case-sensitive: a missing value counts as true, but "TRUE"
         // or "yes" sets false.
         info.setEnablingDefault(state.equals("true"));

         String pref = null;
         n = element.getAttributes().getNamedItem("user_preference_name");

         if(n != null)
         {
            pref = n.getNodeValue();
         }

         if(!ObjectUtil.isEmpty(pref))
         {
            info.setEnablingDefaultConfigKey(pref);
         }
      }
   }

   public void addToMap(Element element, Object map, Object mapMember)
   {
      // not applicable - nop.
   }
}
