package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad.DataManagementService;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.CadAttrMappingDefinitionInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.MappedDatasetAttrPropertyInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.ResolveAttrMappingsInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.ResolveAttrMappingsResponse;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractAttributeMapReader;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class SOAOperationHandlerImpl implements SOAOperationHandler
{
   
   /**
    * These maps are static and shared by every instance. _cadIDAttrValuesMap and _opElValuesMap
    * are keyed by CAD identifier and are emptied only by clearOperationElementAttrValuesMap.
    */
   private static final HashMap _TCAttributeInfoItemTypeMap = new HashMap();
   
   private static final HashMap _cadIDAttrValuesMap = new HashMap();
   private static final HashMap _opElValuesMap = new HashMap();
   
   public HashMap getElemsAttributeValues( OperationElement[] elems, AttributeInfoCollection[] infos ) throws CADPDMException
   {
      LogHolder.entering( "SOAOperationHandlerImpl.getElemsAttributeValues" );
      
      SOAServiceManager ism = SOAServiceManagerHolder.get();
      DataManagementService dms = ism.getCadDataManagementService();
         
      HashMap xmlSOAAttributeInfoMap = new HashMap();
      
      // The call is kept for its side effect of initialising the reader before the static
      // definition map is read.
      ServiceManagerHolder.get().getAttributeMapReader();
      HashMap map = AbstractAttributeMapReader.getAttrInfoCadAttrDefMap();

      HashMap elementCADDefinitionListMap = new HashMap();
      
      for( int inx = 0; inx < elems.length; inx++ )
      {
         OperationElement elem = elems[ inx ];
         AttributeInfoCollection info = infos[ inx ];
         
         CADType cadType = elem.getCADIdentifier().getCADType();
            
         HashMap cadAttrInfoSOAAttrInfoMap = (HashMap)map.get(cadType);

         // Definitions are gathered only when the CAD type has a mapping table and the element's
         // values are not yet cached, or the cached revision id differs from the element's current
         // existing revision id. Elements whose cached values match their revision are left out of
         // the result map entirely.
         if( cadAttrInfoSOAAttrInfoMap != null &&
             (_cadIDAttrValuesMap.get( elem.getCADIdentifier() ) == null ||
             _opElValuesMap.get( elem.getCADIdentifier() ) == null ||
             !_opElValuesMap.get( elem.getCADIdentifier() ).equals( SOAItemHelper.getExistingRevID( elem ) )) )
         {
            ArrayList defsList = new ArrayList();

            //Iterate all operation element (AttributeInfo) attributes and find
            //the matching definitions
            Iterator iter = info.getIterator();
            while( iter.hasNext() )
            {
               AttributeInfo inf = (AttributeInfo)iter.next();
               //skip reserved-constraint properties unless the element is reserved by the user in the directory
               if(inf.isReservedConstraint() && !(SOADatasetHelper.isReservedByUserInDirectory(elem)) )
               {
                  continue;
               }
               
               Object obj = cadAttrInfoSOAAttrInfoMap.get( inf );
               CadAttrMappingDefinition cadDef = null;
               if( obj != null && obj instanceof ArrayList )
               {
                  cadDef = getElemCadAttrMappingDefinition( (ArrayList)obj, elem, inf );
               }
               else
               {
                  cadDef = (CadAttrMappingDefinition)cadAttrInfoSOAAttrInfoMap.get( inf );
                  
                  if( cadDef != null )
                  {
                     //Build a new Definitions list given an attribute and get match
                     ArrayList singleElemArr = new ArrayList();
                     singleElemArr.add(cadDef);
                     cadDef = getElemCadAttrMappingDefinition( singleElemArr, elem, inf );
                     singleElemArr.clear();
                  }
               }
               if( cadDef != null)
               {
                  defsList.add( cadDef );
                  xmlSOAAttributeInfoMap.put( cadDef, inf );
               }
               else
               {
                  LogHolder.log( 99, "Skipping Missing Definitions for " + elem );
                  LogHolder.log( 99, "attr title: " + inf.getCADName().toString() );
                  LogHolder.log( 99, "PDM PROP NAME: " + inf.getPDMName().toString() );
               }
            }

            if( defsList.size() > 0 )
            {
               elementCADDefinitionListMap.put( elem, defsList );
            }
         }
      }

      int elementsToResolveSize = elementCADDefinitionListMap.size();
      HashMap elemAttributeNameValue = new HashMap();
      if( elementsToResolveSize > 0 )
      {
         OperationElement[] elementsToResolve = new OperationElement[elementsToResolveSize];
         elementsToResolve = (OperationElement[])
                                      elementCADDefinitionListMap.keySet().toArray(elementsToResolve);

         ArrayList resolveMappingsInfoList = new ArrayList();      
         // Existing item revisions are looked up in one batch before the per-element loop, so
         // getExistingItemRev below can answer for each element.
         SOAItemHelper.findExistingItemRevs( elementsToResolve );
         
         for( int iny = 0; iny < elementsToResolveSize; iny++ )
         {
            OperationElement elem = elementsToResolve[iny];
            ArrayList defsList = (ArrayList)elementCADDefinitionListMap.get( elem );
            if( defsList != null )
            {
               int numDefs = defsList.size();
               if( numDefs > 0 )
               {
                  ItemRevision ir;
                  try
                  {
                     ir = SOAItemHelper.getExistingItemRev( elem );
                     
                     if( ir != null )
                     {
                        Dataset ds = null;
                        // Folders have no dataset, so the mapping is resolved against the item
                        // revision alone with a null dataset.
                        if( !IManFolderIdentifier.isFolder(elem.getCADIdentifier().getCADType() ) )
                        {
                           ds = SOADatasetHelper.getExistingDataset( elem );
                        }
                        LogHolder.debug("-- Resolving Property Attribute Mappings --" + elem);
                        ResolveAttrMappingsInfo temInfo = new ResolveAttrMappingsInfo();
                        temInfo = new ResolveAttrMappingsInfo();
                        temInfo.itemRev = ir;
                        temInfo.dataset = ds;
                        temInfo.mappingDefinitionInfos = new CadAttrMappingDefinitionInfo[numDefs];
                        
                        for( int i = 0; i < numDefs; i++ )
                        {
                           temInfo.mappingDefinitionInfos[i] = new CadAttrMappingDefinitionInfo();
                           // The client id is the element's position in elementsToResolve plus the
                           // definition's index, for example "2Mapping0". The response is read
                           // back with the same key, so the order of elementsToResolve and
                           // defsList must not change between building the request and reading the
                           // response.
                           temInfo.mappingDefinitionInfos[i].clientId = iny + "Mapping" + i;
                           temInfo.mappingDefinitionInfos[i].cadAttrMappingDefinition = (CadAttrMappingDefinition)defsList.get(i);
                           LogHolder.log( 99, "attr title: " + temInfo.mappingDefinitionInfos[i].cadAttrMappingDefinition.get_attr_title());
                           LogHolder.log( 99, "PDM PROP NAME: " + this.getPDMPropName( temInfo.mappingDefinitionInfos[i].cadAttrMappingDefinition));
                        }
                        resolveMappingsInfoList.add(temInfo);
                     }
                  }
                  catch (NotLoadedException e)
                  {
                     // A NotLoadedException drops this element from the request without any
                     // logging. With no request entry, the response loop finds no values for it
                     // and falls back to defaults.
                     e.getLocalizedMessage();
                  }
               }
            }
         }
            
         if( resolveMappingsInfoList.size() > 0 )
         {
            ResolveAttrMappingsInfo[] resolveMappingsInfo = new ResolveAttrMappingsInfo[resolveMappingsInfoList.size()];
            resolveMappingsInfo = (ResolveAttrMappingsInfo[])resolveMappingsInfoList.toArray(resolveMappingsInfo);
      
            SOAPropertyPolicyManager ppm = ism.getSOAPropertyPolicyManager();            
            // The empty property policy is in force only for the resolve call and is restored
            // straight after it. If resolveAttrMappings throws, the default policy is not
            // restored.
            ppm.setEmptyPropertyPolicy();
            ResolveAttrMappingsResponse resolveResp = dms.resolveAttrMappings(resolveMappingsInfo);
            ppm.setDefaultPropertyPolicy();
            // These two service error codes are tolerated, so a partial failure does not abort the
            // whole batch. Any other error is handled by SOAExceptionHelper.
            int[] allowedErrorCodes = {60005, 38015};
            SOAExceptionHelper.handleServiceError(resolveResp.serviceData, allowedErrorCodes);
      
            for( int inz = 0; inz < elementsToResolveSize; inz++ )
            {
               OperationElement elem = elementsToResolve[inz];
               ArrayList defsList = (ArrayList)elementCADDefinitionListMap.get(elem);
               HashMap AttributeNameValue = new HashMap();
               if( defsList != null )
               {
                  try
                  {
                     ItemRevision ir = SOAItemHelper.getExistingItemRev( elem );
                     // Elements without an existing revision were never sent, so they get an empty
                     // value map.
                     if( ir == null )
                     {
                        continue;
                     }
                     int numDefs = defsList.size();
                     for( int i = 0; i < numDefs; i++ )
                     {
                        PropertyValue propertyValue = new PropertyValue();
                        Object objValue = null;
                        // A missing entry means the server resolved nothing for this definition.
                        // The else branch then falls back to the attribute's default value.
                        MappedDatasetAttrPropertyInfo pi = (MappedDatasetAttrPropertyInfo)resolveResp.resolvedMappingsMap.get(inz + "Mapping" + i );
                        if(pi !=null && pi.resolvedObject != null)
                        {
                           AttributeInfo info = (AttributeInfo)xmlSOAAttributeInfoMap.get( pi.cadAttrMappingDefinition );
                           
                           Property prop = (Property)SOAModelManagerHelper.reflectGetProperty( pi.resolvedObject, pi.resolvedPropertyName );
                           
                           PropertyDescription propType = prop.getPropertyDescription();
                           boolean isArray = propType.isArray();
                           // isColumnMapping is computed here but not used anywhere in this
                           // method.
                           boolean isColumnMapping = info.getCADName() == null || info.getCADName() instanceof String;
                           
                           switch(propType.getType())
                           {
                               case 8: // string
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       Object localizedValue = (prop.getDisplayableValue() != null) ? prop.getDisplayableValue() : prop.getStringValue();
                                       propertyValue = new PropertyValue( prop.getStringValue(), localizedValue);
                                   }
                                   break;
                               }
                   
                               case 1: // char
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       char charValue = prop.getCharValue();
                                       // A zero char is treated as "no value" and becomes null.
                                       // The check at line 405 then substitutes the default value.
                                       objValue = (charValue != 0) ? new Character(charValue) : null;
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 7: // short
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue( objValue , objValue );
                                   }
                                   else
                                   {
                                       objValue = new Integer( prop.getShortValue() );
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 5: // int
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue( objValue, objValue );
                                   }
                                   else
                                   {
                                       objValue = new Integer( prop.getIntValue() );
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   
                                   break;
                               }
                   
                               case 4: // floating point
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       String temp = prop.getDisplayableValue();
                                      // A blank displayable value becomes 0.0. Non-numeric text
                                      // makes Double.valueOf throw a NumberFormatException that is
                                      // not caught here.
                                      if(temp.length()>0)
                                      {
                                         double d= Double.valueOf(temp.trim());
                                         objValue = new Double(d);
                                       }
                                      else
                                         objValue = new Double(0);
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 3: // floating point
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                     String temp = prop.getDisplayableValue();
                                      if(temp.length()>0)
                                      {
                                         double d= Double.valueOf(temp.trim());
                                         objValue = new Double(d);
                                       }
                                      else
                                         objValue = new Double(0);
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 2: // date
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                      Calendar cal = SOAModelManagerHelper.reflectGetCalendarValue(prop);
                                      if (cal != null)
                                      {
                                         Date dt = cal.getTime();
                                         objValue = SOAGUIHelper.getDateFormat().format( dt );
                                      }
                                      else
                                      {
                                         objValue = prop.getDisplayableValue();
                                      }
                                      propertyValue = new PropertyValue( objValue, prop.getDisplayableValue() );
                                   }
                                    
                                   // This is a second chance to read the calendar for a date that
                                   // is still null, for instance an empty displayable value when
                                   // no calendar was returned first.
                                   if(objValue == null && SOAModelManagerHelper.reflectGetCalendarValue(prop) !=null)
                                   {
                                      Date dt = SOAModelManagerHelper.reflectGetCalendarValue(prop).getTime();                             
                                      if (dt != null)
                                      {
                                         objValue = SOAGUIHelper.getDateFormat().format( dt );
                                         propertyValue = new PropertyValue( objValue, prop.getDisplayableValue() );
                                      }
                                   }
                                   
                                   break;                                
                               }
                   
                               case 6: // boolean
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       // The display value is Boolean parsed from the text, so
                                       // anything other than "true" (ignoring case) displays as
                                       // false.
                                       propertyValue = new PropertyValue(new Boolean(prop.getBoolValue()),
                                                                           new Boolean(prop.getDisplayableValue()));
                                   }
                                   break;
                               }
                   
                               case 9: // typed reference
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                       LogHolder.debug("Unsupported TcEng attribute type for ", prop.getPropertyDescription().getName());
                                   }
                                   else
                                   {
                                       objValue = prop.getDisplayableValue();
                                       propertyValue = new PropertyValue(objValue, objValue);
                                       LogHolder.debug("Unsupported TcEng attribute type for ", prop.getPropertyDescription().getName());
                                   }
                                   break;
                               }
                   
                               default:
                               {
                                   LogHolder.debug("Unsupported TcEng attribute type for ", prop.getPropertyDescription().getName());
                                   break;
                               }
                   
                           }//switch end
                           
                           // An empty master value, whether a resolved but blank property or a
                           // type the switch left as an empty PropertyValue, is replaced by the
                           // attribute's default value, or by "" when no default is configured, so
                           // every resolved mapping yields an entry.
                           if(info != null && (ObjectUtil.isEmptyValue(propertyValue.getMasterValue()) || propertyValue.getMasterValue() == ""))
                           {
                              objValue = info.getDefaultValue() != null ? info.getDefaultValue() : "";
                              propertyValue = new PropertyValue( objValue, objValue );
                              LogHolder.log( 99, "Mapping: setting default value for " + pi.cadAttrMappingDefinition.get_attr_title() );
                           }
                           AttributeNameValue.put( info , propertyValue );
                           LogHolder.log( 99, "Mapping " + pi.cadAttrMappingDefinition.get_attr_title() + " : " + propertyValue.toString() );
                        }
                        else
                        {
                           AttributeInfo info = (AttributeInfo)xmlSOAAttributeInfoMap.get( (CadAttrMappingDefinition)defsList.get(i) );
                           if(info != null)
                           {
                              Object value = info.getDefaultValue() != null ? info.getDefaultValue() : "";
                              // A value already stored for the same AttributeInfo, for example one
                              // resolved by an earlier definition, is never overwritten by a
                              // default.
                              if(AttributeNameValue.get(info) == null)
                              {
                                 propertyValue = new PropertyValue( value, value );
                                 AttributeNameValue.put( info , propertyValue );
                              }
                              LogHolder.log( 99, "Mapping: setting default value for " + ((CadAttrMappingDefinition)defsList.get(i)).get_attr_title() );
                           }
                           // propertyValue is the fresh empty instance here unless a default was
                           // just stored, so this logs the empty value in that case.
                           LogHolder.log( 99, "Mapping " + ((CadAttrMappingDefinition)defsList.get(i)).get_attr_title() + " : " + propertyValue.toString() );
                        }
                     }
                  }
                  catch (NotLoadedException e)
                  {
                     LogHolder.debug(e.getLocalizedMessage());
                  }
               }
               // Every element that had definitions gets an entry here, even if that entry is
               // empty.
               elemAttributeNameValue.put(elem, AttributeNameValue);
            }
         }
      }

      LogHolder.exiting( "SOAOperationHandlerImpl.getElemsAttributeValues" );
      return elemAttributeNameValue;
   }
   
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#getOperationElementAttrValuesMap()
     */
    @Override
    public HashMap getOperationElementAttrValuesMap()
    {
      // This returns the live shared map, not a copy.
      return SOAOperationHandlerImpl._cadIDAttrValuesMap;
   }
   
    /* (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#clearOperationElementAttrValuesMap()
     */
   @Override
   public void clearOperationElementAttrValuesMap()
   {
      SOAOperationHandlerImpl._cadIDAttrValuesMap.clear();
      SOAOperationHandlerImpl._opElValuesMap.clear();
      
   }

      
   /* Returns the corresponding pdm property name of the CADName
    * in the property mapping file
    */
   @Override
   public String getPDMPropertyName(OperationElement elem, AttributeInfo info)
   {
      
      // A null CAD name throws a NullPointerException here. The result is the mapped definition's
      // attribute title when one matches, the CAD name when the CAD type has no mapping table, and
      // null when no definition matches.
      String prop = info.getCADName().toString();
      
      ServiceManagerHolder.get().getAttributeMapReader();
      HashMap map = AbstractAttributeMapReader.getAttrInfoCadAttrDefMap();

        
      CADType cadType = elem.getCADIdentifier().getCADType();
         
      HashMap cadAttrInfoSOAAttrInfoMap = (HashMap)map.get(cadType);
      if( cadAttrInfoSOAAttrInfoMap != null)
      {
         Object obj = cadAttrInfoSOAAttrInfoMap.get( info );
         CadAttrMappingDefinition cadDef = null;
         if( obj != null && obj instanceof ArrayList )
            {
               cadDef = getElemCadAttrMappingDefinition( (ArrayList)obj, elem, info );
            }
            else
            {
               cadDef = (CadAttrMappingDefinition)cadAttrInfoSOAAttrInfoMap.get( info );
               
               if( cadDef != null )
               {
                  //Build a new Definitions list given an attribute and get match
                  ArrayList singleElemArr = new ArrayList();
                  singleElemArr.add(cadDef);
                  cadDef = getElemCadAttrMappingDefinition( singleElemArr, elem, info );
                  singleElemArr.clear();
               }
            }
            if(cadDef != null)
            {
               String pdmCadName = "";
               try
               {
                  pdmCadName = cadDef.get_attr_title();
               }
               catch (NotLoadedException e)
               {
                  LogHolder.debug(e.getLocalizedMessage());
               }
               // The comparison ignores case, so the original CAD name is kept when the two differ
               // only in case.
               if(!pdmCadName.equalsIgnoreCase(prop))
                  prop = pdmCadName;
            }
            else
            {
               prop = null;
            }
      }
      return prop;
   }
   
   @Override
   public String getAttributePropName(AttributeInfo info)
   {
      SOAAttributeName infPDMNameObj = (SOAAttributeName)info.getPDMName();
      String className = infPDMNameObj.getComponentClass();
      String propName = infPDMNameObj.getPropertyName();
      // This builds "componentClass.propertyName". It requires a PDM name of type
      // SOAAttributeName, or the cast fails.
      String newPropName = className.concat(".").concat(propName);      
      
      return newPropName;
   }
   

   /**
    * Picks the definition for one attribute from the candidates. A title match restricted to
    * ALLTYPES or to the element's item type is taken first; a later candidate overrides an earlier
    * one. A definition for the exact item type that also passes isTypeCADAttrDefMatch wins over
    * any title match. The method returns null when nothing qualifies.
    */
   private CadAttrMappingDefinition getElemCadAttrMappingDefinition(
                                                final ArrayList cadAttrDefList, 
                                                final OperationElement elem, 
                                                final AttributeInfo attrInfo)
   {
      CadAttrMappingDefinition cDef = null;

      SOAInfo info = (SOAInfo)elem.getPDMInfo();
      String itemType = info.getItemType();
      SOAAttributeName infPDMNameObj = (SOAAttributeName)attrInfo.getPDMName();
      String type = infPDMNameObj.getItemType();
      // When the item type is not set yet, getItemTypeString is expected to fill it into the
      // element's SOAInfo. A failure leaves it null, and then only ALLTYPES definitions can match.
      if( itemType == null )
      {
         try 
         {
            SOAItemHelper.getItemTypeString( elem );
            itemType = info.getItemType();
         } 
         catch (CADPDMException e) 
         {
         }
      }
      
      CadAttrMappingDefinition defaultcDef = null; 
      CadAttrMappingDefinition customcDef = null;
      for( int inx = 0; inx < cadAttrDefList.size(); inx++  )
      {
         CadAttrMappingDefinition localcDef = (CadAttrMappingDefinition)cadAttrDefList.get( inx );
         
         // The item type is looked up per definition in the static _TCAttributeInfoItemTypeMap. No
         // entry gives null, and the equalsIgnoreCase calls below then throw a
         // NullPointerException.
         String cDefItemType =  (String)_TCAttributeInfoItemTypeMap.get(localcDef);
         
         // An attribute with no item type of its own accepts definitions of every item type.
         if( type == null || type.equalsIgnoreCase(cDefItemType) )
         {
            try
            {
               String pdmName = getPDMPropName( localcDef );
               String infPDMName = attrInfo.getPDMName().toString();
               String newPropName = getAttributePropName(attrInfo); 
               
               // The definition's PDM property name only has to occur somewhere in either form of
               // the attribute's name, so this is a substring match rather than an equality test.
               if( (infPDMName.lastIndexOf(pdmName.toString()) != -1 || newPropName.lastIndexOf(pdmName.toString()) != -1) && 
                   (cDefItemType.equalsIgnoreCase("ALLTYPES") || cDefItemType.equalsIgnoreCase(itemType)) )
               {
                  cDef = localcDef;
               }

               if( cDefItemType.equalsIgnoreCase(itemType))
                  {
                     if(isTypeCADAttrDefMatch(localcDef,attrInfo))
                           customcDef = localcDef;
                  }               
            }
            catch (NotLoadedException e)
            {
               LogHolder.debug(e.getLocalizedMessage());
            }
         }             
      }
      
      if(customcDef != null)
         cDef = customcDef;
                   
      return cDef;
   }

}
