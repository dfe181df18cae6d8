/*
 * Builds the AuxFileInfo for each auxiliary_file element. newMapMember creates it through the
 * subclass hook, walkNode sets its check-in and check-out flags from the direction attribute, and
 * addToMap registers it in a MutableAuxFileMap under every CAD type listed in cad_type. Both
 * walkNode and addToMap ignore elements with any other node name.
 */
package com.solneno.cadpdm.auxfile;

import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.MutableAuxFileMap;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import org.w3c.dom.Element;

public abstract class AbstractAuxFilePrimaryMapBuilder implements MapBuilder
{
   public String getNodeName()
   {
      return "auxiliary_file";
   }

   public Object newMapMember()
   {
      return newAuxFileInfo();
   }

   public void walkNode(Element element, Object mapMember) throws ConfigurationException
   {
      if(!element.getNodeName().equals(getNodeName())) return;
      AuxFileInfo info = (AuxFileInfo)mapMember;

      String direction = element.getAttribute("direction");
      boolean toCAD = false;
      boolean toPDM = true;     // cadtopdm is default

      // Direction is matched case-insensitively: an empty value or cadtopdm gives check-in only,
      // pdmtocad gives check-out only, and both sets both flags; anything else throws
      // ConfigurationException before the info is changed.
      if(!ObjectUtil.isEmpty(direction) && !direction.equalsIgnoreCase("cadtopdm"))
      {
         if(direction.equalsIgnoreCase("pdmtocad"))
         {
            toCAD = true;
            toPDM = false;
         }
         else if(direction.equalsIgnoreCase("both"))
         {
            toCAD = true;
            toPDM = true;
         }
         else
         {
            throw new ConfigurationException(direction +
               " is not a valid auxiliary file direction");
         }
      }

      info.setCheckOut(toCAD);
      info.setCheckIn(toPDM);
   }

   public void addToMap(Element element, Object map, Object mapMember)
   {
      if(!element.getNodeName().equals(getNodeName())) return;
      MutableAuxFileMap auxMap = (MutableAuxFileMap)map;
      AuxFileInfo info = (AuxFileInfo)mapMember;

      String types = element.getAttribute("cad_type");
      // The same info object is added under each type, so cad_type="a:b" maps both types to one
      // shared instance.
      String[] typeArray = StringUtil.splitToArray(types, ":");
      TypeFactory tf = TypeFactory.getFactory();

      for(int i = 0; i < typeArray.length; i++)
      {
         CADType cadType = tf.getCADType(typeArray[i]);
         auxMap.addAuxFileInfo(cadType, info);
      }
   }

   protected abstract AuxFileInfo newAuxFileInfo();
}
