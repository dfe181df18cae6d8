/*
 * Reads the attributes of a pdm_location configuration element straight into the IManAuxFileInfo
 * passed as the map object. It checks that a dataset name or suffix only appears together with a
 * pdm_type that resolves. newMapMember yields no member and addToMap does nothing, so walkNode
 * does all the work.
 */
package com.solneno.cadpdm.iman.auxfile;

import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.MapBuilder;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.util.ObjectUtil;

import org.w3c.dom.Element;

/**
 * Reads a pdm_location element into an IManAuxFileInfo.
 */
public class IManPDMLocationMapBuilder
   implements MapBuilder
{

   public String getNodeName()
   {
      return "pdm_location";
   }


   public Object newMapMember()
   {
      return null;
   }


   public void walkNode( Element element, Object map )
      throws ConfigurationException
   {
      // Elements with any other name are ignored and leave the map untouched.
      if( !element.getNodeName().equals(getNodeName()) ) return;

      // DOM getAttribute returns "" for a missing attribute, so each of these strings is non-null.
      String nr = element.getAttribute("named_ref");
      String rel = element.getAttribute("relation_type");
      String type = element.getAttribute("pdm_type");
      String name = element.getAttribute("dataset_name");
      String suffix = element.getAttribute("dataset_suffix");
      String singleStr = element.getAttribute("single_dataset");

      // PDMType can be empty, but if it is, then dataset name
      // and suffix must be empty too.
      PDMType typeObject = null;
      if( !ObjectUtil.isEmpty(type) ){
         // If the factory yields null, that is treated the same as an absent pdm_type in the check
         // below.
         typeObject = TypeFactory.getFactory().getPDMType(type);         
      }
      
      // Example: dataset_name="foo" with no pdm_type throws, while a resolvable pdm_type with an
      // empty name and suffix passes.
      if( typeObject == null ){
         
         if( !ObjectUtil.isEmpty(name) ){
            throw new ConfigurationException(getNodeName() +
                  " must specify pdm_type if dataset_name specified");      
         }
   
         if( !ObjectUtil.isEmpty(suffix) ){
            throw new ConfigurationException(getNodeName() +
                  " must specify pdm_type if dataset_suffix specified");      
         }
      }      

      // The map must be an IManAuxFileInfo; any other object fails the cast.
      IManAuxFileInfo imanInfo = (IManAuxFileInfo) map;      

      imanInfo.setNamedRef(nr);
      // An empty relation_type makes the setter fall back to "IMAN_Rendering".
      imanInfo.setRelationType(rel);
      imanInfo.setDatasetTypeObject(typeObject);
      imanInfo.setDatasetName(name);
      imanInfo.setDatasetSuffix(suffix);
      // A missing single_dataset leaves the flag as it was. Any value other than "true", in any
      // letter case, sets it false.
      if( !ObjectUtil.isEmpty(singleStr) ){
         imanInfo.setSingleDataset(
            singleStr.equalsIgnoreCase("true"));
      }
   }


   public void addToMap( Element element, Object map, Object mapMember )
   {
      // Nothing to add; walkNode sets the properties directly.
   }
}
