/*
 * Maps Teamcenter dataset types to the item types, workflows and relation types a CAD-PDM
 * operation may use, building each list lazily and caching it in instance fields. Lookups by
 * dataset type, by element or across all types fill _validItemTypes or _validWorkflows on first
 * use by calling the matching validate method. That method keeps only the entries from the
 * inherited allowed lists that Teamcenter also reports, and stores the server's spelling. The
 * reset methods drop a cache so the next lookup rebuilds it from the server, while no method here
 * clears the two relation-type arrays once built. The remaining methods answer BOM view questions
 * through the SOA type map, and check BOM view CAD types against the mapped CAD types.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AuxFileMap;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.iman.IManTypeMapImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SOATypeMapImpl
   extends  IManTypeMapImpl
   implements SOATypeMap
{

    /**
     * Cached string array of item revision to dataset relation
     * types, including aux file info types.
     */
    private String[] _itemRevisionToDatasetTypes = null;

    /**
     * Cached string array of item revision to aux file dataset types
     */
    private String[] _itemRevisionToAuxFileDatasetTypes = null;
     
    //hashmap containing valid item types pertaining to a dataset type
    private Map _validItemTypes = null;
     
    //hashmap containing valid workflows pertaining to a dataset type
    private Map _validWorkflows = null;

   /** 
    * {@inheritDoc}
    * @see com.solneno.cadpdm.soa.SOATypeMap#getItemTypeDefault(OperationElement) 
    */
   public String getItemTypeDefault(OperationElement elem) throws CADPDMException
   {
      // The first choice is the first entry of the validated item types for this element's dataset
      // type.
      String type = SOADatasetHelper.getDatasetTypeString(elem);
      // Gives the empty string when that dataset type has no validated item types, which sends
      // control to the attribute fallback below.
      String result = getItemTypeDefault(type);
      
      if (ObjectUtil.isEmpty(result))
      {
         // Fallback: read the item type from the CAD model's own attributes, using the attributes
         // mapped from its CAD type to the PDM item type.
         ServiceManager sm = ServiceManagerHolder.get();
         CADType cadType = elem.getCADIdentifier().getCADType();
         AttributeInfoCollection attrInfoColl =
            sm.getAttributeMap().cadToPDMItemTypeMapping(cadType);
         
         // A null or empty mapping leaves result as the empty string from the first lookup.
         if ((attrInfoColl != null) && (attrInfoColl.getSize() > 0))
         {
            CADOperationHandler cad = sm.getCADOperationHandler();
            AttributeValueCollection values = sm.newAttributeValueCollection();
            
            // Fills values from the CAD side for every mapped attribute, so the loop below can
            // look each one up by its PDM name.
            cad.getAttributes(elem, attrInfoColl, values);
            Iterator iter = attrInfoColl.getIterator();
            // Each non-empty value overwrites result, so when several mapped attributes carry
            // values the last one in iteration order wins.
            while (iter.hasNext()) 
            {
               AttributeInfo attrInfo = (AttributeInfo)iter.next();
               AttributeValue attrVal = values.getByPDMName(attrInfo.getPDMName());
               if (!ObjectUtil.isEmpty(attrVal))
               {
                  // The attribute value must be a String here, or the cast throws
                  // ClassCastException.
                  result = (String)attrVal.getValue();
               }
            }
         }
      }
      return result;
   }

   /** {@inheritDoc} */
   public String[] getItemRevisionToDatasetRelationTypes() throws CADPDMException
   {
      // Built once per instance and then reused. The HashSet removes duplicates, so the array
      // order is not defined and IMAN_specification need not come first.
      if (_itemRevisionToDatasetTypes == null)
      {
         Set types = new HashSet(4);
         //Always support the standard Teamcenter relation
         types.add("IMAN_specification");
         // An aux-file relation type equal to IMAN_specification merges with it into one entry.
         types.addAll(determineAuxFileDatasetRelationTypes());
         String[] typesArray = new String[types.size()];
         _itemRevisionToDatasetTypes = (String[])types.toArray(typesArray);
         LogHolder.debug("Relation types for datasets: ", _itemRevisionToDatasetTypes);
      }
      return _itemRevisionToDatasetTypes;
   }

   /**
    * {@inheritDoc}
    */
   public String[] getItemRevisionToAuxFileDatasetRelationTypes()
      throws CADPDMException
   {
      // Same caching as above but without the standard relation, so the array is empty when no
      // aux-file entry has a dataset type object.
      if (_itemRevisionToAuxFileDatasetTypes == null)
      {
         Set types = new HashSet(4);
         types.addAll(determineAuxFileDatasetRelationTypes());
         String[] typesArray = new String[types.size()];
         _itemRevisionToAuxFileDatasetTypes = (String[])types.toArray(typesArray);
         LogHolder.debug("Relation types for datasets: ",
                         _itemRevisionToAuxFileDatasetTypes);
      }
      return _itemRevisionToAuxFileDatasetTypes;
   }

   /**
    * Scans the aux-file info of every CAD type in the type map. A null collection is skipped, as
    * is each entry whose dataset type object is null, and each element must be an IManAuxFileInfo
    * or the cast fails.
    */
   private Set determineAuxFileDatasetRelationTypes() throws CADPDMException
   {
      Set types = new HashSet(4);
      ServiceManager sm = ServiceManagerHolder.get();
      AuxFileMap afm = sm.getAuxFileMap();
      CADType[] cadTypes = sm.getTypeMap().toCADTypeArray();
      
      for (int i = 0; i < cadTypes.length; i++)
      {
         Collection afic = afm.getAuxFileInfoCollection(cadTypes[i]);
         
         if (afic != null)
         {
            Iterator iter = afic.iterator();
            
            while (iter.hasNext())
            {
               IManAuxFileInfo afi = (IManAuxFileInfo)iter.next();
               
               if (afi.getDatasetTypeObject() != null)
               {
                  types.add(afi.getRelationType());
               }
            }
         }
      }
      
      return types;
   }

   
   /**
    * This method removes any invalid Item Types in the dataset.Item Type
    * association of typemap.xml from the hashmap "validitemtypes"
    */
   public void validateAllowedItemTypes()
   {
      try
      {
         // The map is replaced before any server call. A failure caught below therefore leaves it
         // holding only the dataset types done so far, and lookups for the rest return null.
         _validItemTypes = new HashMap(); 
         // List of all=item classes found in Teamcenter
         String[] allItemTypes = SOAServiceManagerHolder.get().
                                 getSOATypeManager().getAllowedItemTypes() ;

         // List of all dataset (PDM) types defined in typemap.xml
         String[] pdmTypes = ServiceManagerHolder.get().
                          getTypeMap().toPDMStringArray();
         
         // Example: typemap lists "item" and "Bogus" for a dataset type and Teamcenter reports
         // "Item". validTypes becomes ["Item"] and a warning is logged for "Bogus".
         for (int i = 0; i < pdmTypes.length; i++) 
         {
            String pdmType = pdmTypes[i];
            ArrayList itemTypes = getAllowedItemTypes(pdmType);
            ArrayList validTypes = new ArrayList();
            
            if (itemTypes != null) 
            {
               Iterator iter = itemTypes.iterator();
               
               while (iter.hasNext()) 
               {
                  String type = (String)iter.next();
                  boolean found = false;
                  // Linear, case-insensitive search; the first match stops it and the server's
                  // spelling is what gets stored.
                  for (int k = 0; k< allItemTypes.length; k++)
                  {
                     if (type.equalsIgnoreCase(allItemTypes[k]))
                     {
                        validTypes.add(allItemTypes[k]);
                        found = true;
                        break;
                     }
                  }
                  if (!found)
                  {
                     LogHolder.log(Log.WARNING,
                                   "Dataset Type: " + pdmType +
                                   " has invalid allowed Item Type specified : " +
                                   type );   
                  }
               } 
            }
            /*
             * If no itemTypes are specifed in typemap.xml, use itemTypes listed
             * in Teamcenter
             */
            if (ObjectUtil.isEmpty(validTypes) &&
                        TypeFactory.getFactory().getPDMType(pdmType).isForNativeCAD())
            {
              // Only native-CAD PDM types that end with no valid entries fall back to every
              // Teamcenter item type; other types keep an empty list. The cast needs
              // ObjectUtil.asList to return an ArrayList, else ClassCastException.
              validTypes = (ArrayList)ObjectUtil.asList(allItemTypes);
            }
            // Every PDM type reached before any failure gets an entry, which may be an empty list.
            _validItemTypes.put(pdmType,validTypes );
          }
      }
      catch(CADPDMException e)
      {
         // The exception is logged, not rethrown, so callers continue with a partial map.
         LogHolder.log(Log.ERROR,"validateAllowedItemTypes: " +
                       "Error while validatingallowed Item Types :" + e); 
      }
    }

   /**
    * This method removes any invalid workflows in the dataset.Workflow association
    * pertaining to the particular Dataset type
    */
   public void validateAllowedWorkFlows()
   {
      // Any CADPDMException is logged and not rethrown, leaving whatever was put into the map so far; missing
      // types then return null from getValidWorkFlows.
      try
      {
         // Replaced first for the same reason as in validateAllowedItemTypes.
         _validWorkflows = new HashMap(); 
         
         // Uses the names from getWorkFlowNames and asks for all workflow names only when that
         // result is empty.
         String[] allworkflownames = SOAWorkflowHelper.getWorkFlowNames();
         if(ObjectUtil.isEmpty(allworkflownames))
         {
            allworkflownames= SOAWorkflowHelper.getAllWorkflowNames();
         }
         LogHolder.log(Log.INFO, "Workflow List from Teamcenter Begins");
         LogHolder.log(Log.INFO, allworkflownames);
         LogHolder.log(Log.INFO, "Workflow List from Teamcenter Ends");
         
         String[] pdmTypes = ServiceManagerHolder.get().
               getTypeMap().toPDMStringArray();
         for (int i = 0; i < pdmTypes.length; i++) 
         {
            String pdmType = pdmTypes[i];
             ArrayList workflows = getAllowedWorkFlows(pdmType);
            ArrayList validWorkflows = new ArrayList(); 
            if (workflows != null) 
            {
               Iterator iter = workflows.iterator();
               while (iter.hasNext()) 
               {
                  String workflow = (String)iter.next();
                  boolean found = false;
                  // Same case-insensitive match as for item types, storing the server's spelling.
                  for (int k = 0; k< allworkflownames.length; k++)
                  {
                     if (workflow.equalsIgnoreCase(allworkflownames[k]))
                     {
                        validWorkflows.add(allworkflownames[k]);
                        found = true;
                        break;
                     }
                  }
                  if (!found)
                  {
                     LogHolder.log(Log.WARNING,
                                 "Dataset Type: " + pdmType +
                                 " has invalid allowed workflow specified : " +
                                 workflow );   
                  }
               }
               
            }
            // The filtered list is logged only when at least one configured workflow matched.
            if (!ObjectUtil.isEmpty(validWorkflows))
            {
               LogHolder.log(Log.INFO,
                           "Filtered Workflow List" + pdmType + "Begins");
               LogHolder.log(Log.INFO, validWorkflows);   
               LogHolder.log(Log.INFO,
               "Filtered Workflow List" + pdmType + "Ends");
            }
            // Unlike item types, every dataset type with no matching workflow falls back to the
            // full Teamcenter list, whatever its CAD kind. So an entry is empty only when that
            // list is itself empty.
            if(ObjectUtil.isEmpty(validWorkflows))
            {
               validWorkflows = (ArrayList)ObjectUtil.asList(allworkflownames);   
            }
            // Keyed by the PDM type string that getValidWorkFlows(String) later looks up.
            _validWorkflows.put(pdmType,validWorkflows);
         }
      }
      catch(CADPDMException e)
      {
         LogHolder.log(Log.ERROR,"validateAllowedWorkFlows: " +
                       "Error while validating allowed workflows :" + e); 
      }
      
   }

   /**
    * {@inheritDoc}
    */
   public String[] getValidWorkFlows(OperationElement elem) throws CADPDMException
   {
      // The dataset type must have a cache entry. A missing one gives null here, and addAll then
      // throws NullPointerException.
      String datasetType = SOADatasetHelper.getDatasetTypeString(elem);
      ArrayList allowedWorkflows = getValidWorkFlows(datasetType);
      ArrayList newWorkflows = new ArrayList();
      // Copying into a new list and array keeps callers from altering the cached list.
      newWorkflows.addAll(allowedWorkflows);
      String[]  workflows = new String[newWorkflows.size()];
      workflows = (String[])newWorkflows.toArray(workflows);
      return workflows;
   }
   
   
   /**
    * {@inheritDoc}
    */
   public String[] getValidItemTypes(OperationElement elem) throws CADPDMException
   {
      String datasetType = SOADatasetHelper.getDatasetTypeString(elem);
      // The element's current item type, when present, goes to the front if the list lacks it,
      // making it the first offered.
      String itemType = SOAItemHelper.getItemTypeString(elem);
      ArrayList allowedTypes = getValidItemTypes(datasetType);
      ArrayList newTypes = new ArrayList();
      newTypes.addAll(allowedTypes);
      // contains is case-sensitive, so a current type "item" is still added before a cached
      // "Item".
      if((itemType!= null) && (!newTypes.contains(itemType)))
      {
         newTypes.add(0, itemType);   
      }
      String[]  itemTypes = new String[newTypes.size()];
      itemTypes = (String[])newTypes.toArray(itemTypes);
      return itemTypes;
   }
   
   /**
    * This method takes a dataset type and returns a arraylist of valid item
    * types for the corresponding dataset type
    * @param  String datasetType
    * @return ArrayList
    */
   protected ArrayList getValidItemTypes(String datasetType)
   {

      // Lazy build on first call, or on the first call after resetValidItemTypes.
      if(_validItemTypes == null)
      {
         validateAllowedItemTypes(); 
      }
         
      // Returns the cached list itself, not a copy, so callers that change it change the cache.
      // Unknown dataset types give null.
      return (ArrayList)_validItemTypes.get(datasetType);  
         
   }
  
   /**
    * This method takes a PDM type object and returns a String array of valid item
    * types for the corresponding dataset type
    * @param  pdmType
    * @return String []
    */
   public String [] getValidItemTypes(PDMType pdmType)throws CADPDMException
   {
      // The same non-null entry is needed here, or toArray throws NullPointerException.
      String datasetType = pdmType.getString();
      ArrayList allowedTypes = getValidItemTypes(datasetType);
      return (String[])allowedTypes.toArray(
                                 new String[allowedTypes.size()]);
   }
   
 
   /**
    * This method takes a dataset type and returns a list of valid workflows
    * for the corresponding dataset type
    * @param  datasetType
    * @return ArrayList
    */
   protected ArrayList getValidWorkFlows(String datasetType)
   {
      // Lazy build on first call, or on the first call after resetValidWorkflows; like the
      // item-type lookup it returns the cached list itself.
      if(_validWorkflows ==  null)
      {
         validateAllowedWorkFlows();
      }
      return (ArrayList)_validWorkflows.get(datasetType);
   }
   
   /**
    * {@inheritDoc}
    */
   public void resetValidItemTypes()
   {
      // The next lookup rebuilds the item types from the server; the relation-type arrays are not
      // affected.
      _validItemTypes = null;  
   }
  
   /**
    * {@inheritDoc}
    */
   public void resetValidWorkflows()
   {
      // The next workflow lookup calls validateAllowedWorkFlows again.
      _validWorkflows = null;    
   }

   
   /**
    * {@inheritDoc}
    */
   public boolean isPdmtocadBOMAttrMappedinXml() throws CADPDMException
   {
      // Tests every parent/child view type pair for a pdmtocad CADPDM property mapping. The break
      // leaves only the inner loop, so outer passes still run after a match, but result stays
      // true.
      boolean result = false;
      // The lookups go through the SOA type map held by the service manager, not through this
      // instance.
      SOAServiceManager sm = SOAServiceManagerHolder.get();
      SOATypeMap typeMap = sm.getSOATypeMap();
      CADType[] parentViewType = typeMap.getParentViewCADTypes();
      CADType[] childViewType = typeMap.getViewCADTypes();
      String[] propNames = null;
      
      for (int i = 0; i < parentViewType.length; i++)
      {
         for (int j = 0; j < childViewType.length; j++)
         {
            propNames = 
               typeMap.getCADPDMPropNames(parentViewType[i], 
                                          childViewType[j],
                                          "pdmtocad", 
                                          "CADPDM");
            if (!ObjectUtil.isEmpty(propNames))
            {
               result = true;    
               break;
            }   
         }
      }

      return result;
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean isBOMAttrMappedForParentChildTypes(CADType parentType, 
                                                     CADType childType)
   throws ProgrammerException, CADPDMException
   {
      boolean result = false;
      // Same lookup as in isPdmtocadBOMAttrMappedinXml, for a single given pair.
      SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();
      
      String[] propNames = 
         typeMap.getCADPDMPropNames(parentType, 
                                    childType, 
                                    "pdmtocad",
                                    "CADPDM");
      if (!ObjectUtil.isEmpty(propNames))
      {
         result = true;    
      }
      
      return result;
   }

   /**
    * {@inheritDoc}
    */
   public String getDefaultBOMViewType(CADType modelType) throws CADPDMException
   {
      // Falls back to the literal "view" when the model type has no parent view types; otherwise
      // the first one is used.
      String view = "view";
      String[] views = getParentViewTypes(modelType);
      
      if (views.length >= 1)
      {
         view = views[0];
      }
      
      return view;
   }
   
   /**
    * {@inheritDoc}
    */
   public String getItemTypeDefault(String datasetType)
   {
      // Never null: returns the empty string when the dataset type has no entry or an empty list.
      String result = "";
      ArrayList allowedTypes = getValidItemTypes(datasetType);
      String[] itemTypes = StringUtil.EMPTY_STRING_ARRAY;
      
      if ((allowedTypes != null) && (allowedTypes.size() > 0))
      {
         itemTypes = (String[])allowedTypes.toArray(new String[allowedTypes.size()]);
         result = itemTypes[0];
      }
      
      return result;
   }
   
   /**
    * {@inheritDoc}
    */
   public AttributeInfoCollection getColumnInfoCollectionForFolderTypes(
                         AttributeInfoCollection columnAttrInfoCol, CADType type)
   {
      // Keeps Item and Item Master columns for item folders, and those plus the revision and
      // revision master columns for revision folders. Returns null, not an empty collection, when
      // nothing matches or the type is neither. Every PDM name must be an SOAAttributeName.
      AttributeInfoCollection result = null;
      
      Iterator iter = columnAttrInfoCol.getIterator();
      while (iter.hasNext())
      {
         AttributeInfo columnAttr = (AttributeInfo)iter.next();
         String componentClass =
            ((SOAAttributeName) columnAttr.getPDMName()).getRootComponentClass();
         // The folder types are compared by identity with the IManFolderIdentifier constants, so
         // an equal but distinct CADType object does not match.
         if ((type == IManFolderIdentifier.ITEM_TYPE &&
             (componentClass.equals(SOAAttributeName.ITEM.toString()) ||
              componentClass.equals(SOAAttributeName.ITEM_MASTER.toString()))) ||
             (type == IManFolderIdentifier.ITEM_REVISION_TYPE && 
              (componentClass.equals(SOAAttributeName.ITEM_REVISION.toString()) ||
               componentClass.equals(SOAAttributeName.ITEM_REVISION_MASTER.toString()) ||
               componentClass.equals(SOAAttributeName.ITEM.toString()) ||
               componentClass.equals(SOAAttributeName.ITEM_MASTER.toString()))))
         {
            if (result == null)
            {
               result = new AttributeInfoCollectionImpl();
            }
            result.add(columnAttr);
         }
      }
      
      return result;
   }
   
   /**
    * {@inheritDoc}
    */
   public String[] getAllValidItemTypes()
   {
      // Union of every cached list, with duplicates removed by the set, so the order is not
      // defined.
      HashSet itemTypes = new HashSet();
      
      if( _validItemTypes == null)
      {
         validateAllowedItemTypes();
      }
             
      Iterator iter = _validItemTypes.keySet().iterator();
      while (iter.hasNext())
      {
         itemTypes.addAll((Collection)_validItemTypes.get(iter.next()));
      }
      String[] tempType = new String[itemTypes.size()];
      tempType = (String[])itemTypes.toArray(tempType);
      return tempType;
   }
   
   /**
    * {@inheritDoc}
    */
   public String[] getAllValidItemAndDatasetTypes()
   {      
      // Adds the dataset type keys themselves, not just the item types mapped to them.
      HashSet allTypes = new HashSet();
      
      if( _validItemTypes == null)
      {
         validateAllowedItemTypes();
      }
      Iterator iter = _validItemTypes.keySet().iterator();
      while (iter.hasNext())
      {
         String datasetType =  (String)iter.next();
         allTypes.add(datasetType);
         allTypes.addAll((Collection)_validItemTypes.get(datasetType));
      }
      String[] tempType = new String[allTypes.size()];
      tempType = (String[])allTypes.toArray(tempType);
      return tempType;
   }
   
   /** 
    * {@inheritDoc}
    * @see com.solneno.cadpdm.soa.SOATypeMap#getBOMChildTypes() 
    */
   public Collection getBOMChildTypes() throws CADPDMException
   {
      // Stays null when there are no parent view types.
      Collection result = null;
      CADType[] modelTypes = getParentViewCADTypes();
      
      
      for (int i = 0; i < modelTypes.length; i++)
      {
         // The same view map is fetched again on each pass.
         Map viewTypes = getViewTypes();
         Map childMap = (Map)viewTypes.get(modelTypes[i]);
         if (childMap == null)
         {
            // A parent type with no entry of its own uses the map stored under the null key; if
            // that is missing too, the next line throws NullPointerException.
            childMap = (Map)viewTypes.get(null);
         }
         // Each pass overwrites result, so only the child types of the last parent view type are
         // returned.
         result = childMap.keySet();
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   public void validateBOMViewCADTypes(HashSet<CADType> notDefinedBOMViewCadTypesList,
                                       HashSet<CADType> notMappedNonNativeBOMViewCadTypesList)
   throws CADPDMException
   {
      // Fills the two caller-owned sets instead of returning a value: BOM view CAD types missing
      // from the type map, and mapped non-native CAD types that no BOM view covers.
      ServiceManager sm = ServiceManagerHolder.get();
      CADType[] bomViewCadTypes = SOAServiceManagerHolder.get().getSOATypeMap().getViewCADTypes();
      
      if(bomViewCadTypes != null){
         CADType[] mappedCADTypes = sm.getTypeMap().toCADTypeArray();
         // contains relies on CADType equals, unlike the identity tests in
         // getColumnInfoCollectionForFolderTypes.
         ArrayList<CADType> mappedCADTypesList = new ArrayList<CADType>(Arrays.asList(mappedCADTypes));
         for(int i=0 ; i< bomViewCadTypes.length ; i++){
            if(!mappedCADTypesList.contains(bomViewCadTypes[i])){
               notDefinedBOMViewCadTypesList.add(bomViewCadTypes[i]);
            }
         }
      }
      
      // When no BOM view types exist, every mapped non-native CAD type is reported as not mapped.
      CADType[] mappedNonNativeCADTypes = sm.getTypeMap().toNonNativeCADTypeArray();
      if(mappedNonNativeCADTypes != null){
         // no BOM view types defined means none of the non-native types is mapped
         ArrayList<CADType> bomViewCadTypesList = bomViewCadTypes != null
            ? new ArrayList<CADType>(Arrays.asList(bomViewCadTypes))
            : new ArrayList<CADType>();
         for(int i=0 ; i< mappedNonNativeCADTypes.length ; i++){
            if(!bomViewCadTypesList.contains(mappedNonNativeCADTypes[i])){
               notMappedNonNativeBOMViewCadTypesList.add(mappedNonNativeCADTypes[i]);
            }
         }
      }
      
   }
}
