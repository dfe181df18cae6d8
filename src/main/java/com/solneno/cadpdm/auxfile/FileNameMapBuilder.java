/*
 * Reads a file_name element into the AuxFileInfo passed to walkNode, setting its name pattern and
 * version code; it creates no member and adds nothing to the map.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FileNameMapBuilder implements MapBuilder
{
   public String getNodeName()
   {
      return "file_name";
   }

   public Object newMapMember()
   {
      return null;
   }

   public void walkNode(Element element, Object map) throws ConfigurationException
   {
      if(!element.getNodeName().equals(getNodeName())) return;
      AuxFileInfo info = (AuxFileInfo)map;
      Node n = null;

      n = element.getAttributes().getNamedItem("pattern");
      String pattern = n != null ? n.getNodeValue() : null;

      // An empty or absent pattern leaves any pattern already set on the info unchanged.
      if(!ObjectUtil.isEmpty(pattern))
      {
         info.setPattern(pattern);
      }

      String version = null;
      final String all = "all";
      final String latest = "latest";

      n = element.getAttributes().getNamedItem("version");

      if(n != null)
      {
         version = n.getNodeValue();
      }

      if(ObjectUtil.isEmpty(version))
      {
         version = all;
      }

      // Matching ignores case: an absent value or "all" stores 0 and "latest" stores 1; any other
      // text throws ConfigurationException after the pattern has already been set.
      if(version.equalsIgnoreCase(all))
      {
         info.setVersion(0);
      }
      else if(version.equalsIgnoreCase(latest))
      {
         info.setVersion(1);
      }
      else
      {
         throw new ConfigurationException("Unrecognized value " + version + " for version attribute in " + getNodeName());
      }
   }

   public void addToMap(Element element, Object map, Object mapMember)
   {
      // not applicable - nop.
   }
}
