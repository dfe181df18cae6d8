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
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads Teamcenter attribute values for operation elements through the CAD DataManagement SOA
 * service. Results are cached in static maps keyed by CAD identifier, so the cache is shared by
 * every instance and lives until it is cleared.
 */
public class SOAOperationHandlerImpl implements SOAOperationHandler
{
    // Holds the cached attribute values per element.
    // The key of this map is the CAD identifier of the element.
    // The value is the attribute value collection read from Teamcenter.
    private static final HashMap _cadIDAttrValuesMap = new HashMap(); 
    // Holds, per CAD identifier, the revision ID the cached values were read for.
    private static final HashMap _opElValuesMap = new HashMap(); 
    /**
     * Records which mode filled the cache. It is true while the cache holds attribute-map results.
     * A column-mapping call sets it back to false, so the next attribute-map call clears the cache
     * before it uses it. Because it is static and public, any caller can change when the cache is
     * cleared.
     */
    public static boolean _isattrMap = false;
    /**
     * Resolves the CAD attribute mapping definitions that match the requested infos for one
     * element. Returns a map from attribute title to value. The map is empty when the CAD type has
     * no mappings, no definition matches, or the element has no existing dataset and item
     * revision.
     */
    public HashMap getAttributeValues(OperationElement elem, AttributeInfoCollection info) throws CADPDMException
    {
        LogHolder.entering("SOAOperationHandlerImpl.getAttributeValues");
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        DataManagementService dms = ism.getCadDataManagementService();
        //Hashmap to hold Attribute name as key and Attribute Values as its value
        HashMap AttributeNameValue = new HashMap();
        // The return value is ignored. The call only comes before the static map lookup below.
        ServiceManagerHolder.get().getAttributeMapReader();
        HashMap map =
            AbstractAttributeMapReader.getAttrInfoCadAttrDefMap();
        CADType cadType = elem.getCADIdentifier().getCADType();
        // Maps each AttributeInfo to either one definition or a list of candidate definitions for
        // this CAD type.
        HashMap cadAttrInfoSOAAttrInfoMap = (HashMap)map.get(cadType);
        if(cadAttrInfoSOAAttrInfoMap != null)
        {
            ArrayList defsList = new ArrayList();
            Iterator iter = info.getIterator();
            while(iter.hasNext())
            {
                AttributeInfo inf = (AttributeInfo)iter.next();
                Object obj = cadAttrInfoSOAAttrInfoMap.get(inf);
                CadAttrMappingDefinition cadDef = null;
                // A list holds several candidates, and the helper picks the one for this element.
                // Any other value is cast directly to a single definition.
                if(obj != null && obj instanceof ArrayList)
                {
                    cadDef =  getElemCadAttrMappingDefinition((ArrayList)obj, elem, inf);
                }
                else
                {
                    cadDef = 
                            (CadAttrMappingDefinition)cadAttrInfoSOAAttrInfoMap.get(inf);
                }
                if(cadDef != null)
                {
                    defsList.add(cadDef);
                }
            }
            if(defsList != null )
            {
                int numDefs = defsList.size();
                if(numDefs > 0)
                {
                    try
                    {
                         // Both an existing dataset and an existing item revision are required. If
                         // either is missing, nothing is resolved and an empty map is returned.
                         Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                        if(ds != null)
                        {
                            ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
                            if(ir != null)
                            {
                                LogHolder.debug("-- Resolving Property Attribute Mappings --"  + elem);
                                // All definitions go in one request for a single item revision and
                                // dataset pair, so there is one service round trip per element.
                                ResolveAttrMappingsInfo[] resolveMappingsInfo = new ResolveAttrMappingsInfo[1];
                                resolveMappingsInfo[0] = new ResolveAttrMappingsInfo();

                                resolveMappingsInfo[0].itemRev = ir;
                                resolveMappingsInfo[0].dataset = ds;
                                resolveMappingsInfo[0].mappingDefinitionInfos = new CadAttrMappingDefinitionInfo[numDefs];

                                 for(int i=0; i<numDefs; ++i)
                                 {
                                    resolveMappingsInfo[0].mappingDefinitionInfos[i] = new CadAttrMappingDefinitionInfo();
                                    // The client ID is the only link between request and response.
                                    // The result loop below looks up exactly "Mapping"+i, so both
                                    // places must build the same string.
                                    resolveMappingsInfo[0].mappingDefinitionInfos[i].clientId="Mapping"+i;
                                    resolveMappingsInfo[0].mappingDefinitionInfos[i].cadAttrMappingDefinition=(CadAttrMappingDefinition)defsList.get(i);                                     
                                    com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition cadAttrMappingDef = resolveMappingsInfo[0].mappingDefinitionInfos[i].cadAttrMappingDefinition;
                                    LogHolder.debug("attr title: " + cadAttrMappingDef.get_attr_title());
                                    LogHolder.debug("PDM PROP NAME: " + getPDMPropName(cadAttrMappingDef));                                    
                                }
                               ResolveAttrMappingsResponse resolveResp = dms.resolveAttrMappings(resolveMappingsInfo);
                              // Service errors with a code in this list are passed to the helper
                              // as allowed. Other errors go through its normal error handling.
                              int[] allowedErrorCodes = { 60005 };
                            SOAExceptionHelper.handleServiceError(
                                    resolveResp.serviceData, allowedErrorCodes );
                            // Shared across loop iterations and set by each handled type before it
                            // is stored.
                            Object objValue=new Object();
                             //Looping through result to retrieve values
                             for(int i=0; i<numDefs; ++i)
                             {
                                 // Relies on the response holding an entry for every client ID
                                 // sent. A missing entry makes pi null here.
                                 MappedDatasetAttrPropertyInfo pi = (MappedDatasetAttrPropertyInfo)resolveResp.resolvedMappingsMap.get("Mapping"+i);
                                 LogHolder.debug("Mapping "+pi.cadAttrMappingDefinition.get_attr_title()+" : "+SOAModelManagerHelper.reflectGetProperty(pi.resolvedObject, pi.resolvedPropertyName).getStringValue());
                                 
                                 
                                 // The resolved object and property name say where the value
                                 // lives, which may be a different object from the dataset or
                                 // revision sent.
                                 Property prop = SOAModelManagerHelper.reflectGetProperty(pi.resolvedObject, pi.resolvedPropertyName);
                                 PropertyDescription propType = prop.getPropertyDescription();
                                 boolean isArray = propType.isArray();                                 
                                 
                                  // Scalars are converted by type code. Arrays always use the
                                  // displayable values, whatever the type.
                                  switch (propType.getType()) {
                                    case 1:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {

                                            objValue = (prop.getDisplayableValue());
                                        }
                                        break;                          
                                    case 2:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = (prop.getDisplayableValue());
                                        }
                                        break;
                                    case 3:
                                        // Numeric values parsed from the displayable value
                                        if (isArray)
                                            objValue =
                                                SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                        else 
                                            {   
                                            String temp = prop.getDisplayableValue();
                                                
                                            // An empty displayable value becomes 0.0. Otherwise
                                            // the text is trimmed and parsed, so " 2.5 " gives
                                            // 2.5. Text that is not a number throws
                                            // NumberFormatException, which this method does not
                                            // catch.
                                            if(temp.length()>0)
                                                {
                                                    double d = Double.valueOf(temp.trim()).doubleValue();
                                                                objValue = new Double(d);
                                                } else {
                                                            double d = 0.0;
                                                            objValue = new Double(d);
                                                        }
                                            
                                            }
                                            break;
                                    case 4:
                                        // Numeric values parsed from the displayable value
                                        if (isArray)
                                            objValue =
                                                SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                        else 
                                            {
                                            String temp = prop.getDisplayableValue();
                                                    // Same rule as the previous numeric case: empty
                                                    // gives 0.0 and other text is trimmed and parsed.
                                                    if(temp.length()>0)
                                                    {
                                                        double d = Double.valueOf(temp.trim()).doubleValue();
                                                        objValue = new Double(d);
                                            
                                                    } else {
                                                        double d = 0.0;
                                                        objValue = new Double(d);
                                                    }
                                            }
                                        break;
                                    case 5:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = new Integer(prop.getIntValue());
                                        }
                                        break;
                                    case 6:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = new Boolean(prop.getBoolValue());
                                        }
                                        break;
                                    case 7:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            // A short value is widened and stored as an Integer.
                                            objValue = new Integer(prop.getShortValue());
                                        }
                                        break;
                                    case 8:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = prop.getDisplayableValue();
                                            // Falls back to the raw string value when there is no
                                            // displayable form.
                                            if(objValue==null)
                                                {
                                                objValue=prop.getStringValue();
                                                }
                                        }
                                        break;
                                    // The value is still stored, but this type is logged as
                                    // unsupported.
                                    case 9:
                                        if (isArray)
                                        {
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                             LogHolder.debug(
                                                    "Unsupported TcEng attribute type for ",
                                                     prop);
                                        }
                                        else {
                                            objValue = prop.getDisplayableValue();
                                            LogHolder.debug(
                                                    "Unsupported TcEng attribute type for ",
                                                     prop);
                                        }
                                        break;
                                    default:
                                        LogHolder.debug("Unsupported TcEng attribute type for ",
                                         prop);
                                        break;
                                }
                                // Keyed by attribute title. If two definitions share a title, the
                                // later one overwrites the earlier.
                                AttributeNameValue.put (pi.cadAttrMappingDefinition.get_attr_title(), objValue);
                             }
                                
                            }
                        }
                    }
                    catch (NotLoadedException e)
                    {
                      // A property that is not loaded stops the remaining mappings. The values
                      // gathered so far are returned, and the exception is not logged or rethrown.
                      e.getLocalizedMessage();
                    }
                }
            }
        }
        LogHolder.exiting("SOAOperationHandlerImpl.getAttributeValues");
        return AttributeNameValue;
    }
  /**
   ** To get Column attribute values for particular operation Element.
   */
    public void getModelAttributeValues(OperationElement elem,
                                        AttributeInfoCollection infoColl,
                                        AttributeValueCollection values) throws CADPDMException
    {
        // Fills values with Teamcenter attribute values for one element. When the element has no
        // cached values or its revision has changed, it reads them for every element in the
        // operation collection.
        LogHolder.entering("SOAOperationHandlerImpl.getModelAttributeValues");
        ServiceManager sm =
            (ServiceManager)ServiceManagerHolder.get();
        SOAServiceManager ssm =
            (SOAServiceManager)SOAServiceManagerHolder.get();
        
        // If any requested attribute has no CAD name or a String CAD name,
        // the tag to attribute name (column) mapping is used.
        boolean columnMapping = false;
        // One requested attribute without a CAD name, or with a String CAD name, is enough to
        // switch the whole call to column mapping.
        Iterator infoiter = infoColl.getIterator();
        while (infoiter.hasNext())
          {
            AttributeInfo attrinfo = (AttributeInfo)infoiter.next();
            if (attrinfo.getCADName() == null ||
                attrinfo.getCADName() instanceof String)
              {
                columnMapping = true;
                break;
              }
          }
        
        // Entering attribute-map mode from the other mode clears the cache, so values read under
        // column mapping are never served as attribute-map values.
        if(!columnMapping && !_isattrMap) {
            clearOperationElementAttrValuesMap();
            _isattrMap = true;
        } else if(columnMapping) {
            _isattrMap = false;
        }
            
        // Read the values when none are cached for the element or its revision has changed
        if (_cadIDAttrValuesMap == null || 
            ( _cadIDAttrValuesMap.get(elem.getCADIdentifier()) == null) || 
                ( (_cadIDAttrValuesMap != null && _cadIDAttrValuesMap.get(elem.getCADIdentifier()) != null) && 
                    _opElValuesMap.get(elem.getCADIdentifier()) != null && !_opElValuesMap.get(elem.getCADIdentifier()).equals(SOAItemHelper.getExistingRevID(elem))) )
        {
        // When attribute sync is disabled, nothing is read and only values already cached are
        // returned.
        boolean tcAttrSync = 
            sm.getConfig().isTCAttrubuteSyncEnabled();
        if (tcAttrSync)
        {
            OperationCollection coll =
                elem.getOperationCollection();
            AbstractAttributeMapReader mapReader =
                (AbstractAttributeMapReader)sm.getAttributeMapReader();

            String[] tagArray =
                (String[])sm.getColumnMap().getTagLabelArray();

            Iterator iter =
                coll.getPDMToCADAttributeMappingIterator(coll.getIterator());
            // If we are using column mapping then we must not refer to attr mapping file.
            // Instead the list of models and infos is built below from the full collection.
            if (columnMapping && tagArray != null && tagArray.length > 0)
            {
                iter = coll.getIterator();
            }
            
            ArrayList elemsArr = new ArrayList();
            ArrayList infosArr = new ArrayList(); 
            boolean retrieveAttrMap = false;
            // Only these operation types take their infos from the PDM-to-CAD attribute map. Any
            // other type relies on column infos alone.
            if (sm.getOperationType() == OperationType.CHECKOUT
                    || sm.getOperationType() == OperationType.CHECKOUT_WO_GUI
                    || sm.getOperationType() == OperationType.SYNC
                    || sm.getOperationType() == OperationType.ASSEMBLE_COMP
                    || sm.getOperationType() == OperationType.MANAGER
                    || sm.getOperationType().isSwToDXF()
                    || sm.getOperationSubType().isProeToDXF()
                    || sm.getOperationType().isInsert()
                    || sm.getOperationType().isCheckIn() )
                {            
                    retrieveAttrMap = true;
                }      
            
            while (iter.hasNext())
            {
                OperationElement model = (OperationElement)iter.next();

                // Elements known not to be in PDM are left out of the request and get no cache
                // entry.
                if (((SOAInfo)model.getPDMInfo()).isItemInPDM().isFalse())
                {
                    continue;
                }
                   
                CADType ctype =
                    model.getCADIdentifier().getCADType();
                AttributeInfoCollection info = null;
                
                if (retrieveAttrMap && !columnMapping) 
                    {
                        info =
                            sm.getAttributeMap().pdmToCAD(ctype);
                    } 
                // An empty collection is used instead of null so that column infos can be added
                // and the element still goes into the request.
                if(ObjectUtil.isEmpty(info)) 
                    {
                        info = new AttributeInfoCollectionImpl();
                    } 
                // Column infos are added only in column-mapping mode. Outside it, this loop still
                // calls pdmToColumn for every tag.
                if(tagArray != null) 
                    {
                        for(int i=0; i<tagArray.length; i++)
                            {
                                AttributeInfoCollection colinfo =
                                sm.getColumnMap().pdmToColumn(tagArray[i]);
                                if (columnMapping && !ObjectUtil.isEmpty(colinfo)) 
                                {
                                    AttributeInfoCollection cadTypeColumnCollection = 
                                        (AttributeInfoCollection)ssm.getSOATypeMap().getColumnInfoCollectionForFolderTypes(colinfo, ctype);
                                    Iterator coliter = null;
                                    if(cadTypeColumnCollection != null)
                                        coliter = cadTypeColumnCollection.getIterator();
                                    else
                                        coliter = colinfo.getIterator();
                                
                                    while(coliter.hasNext())
                                        {                       
                                            AttributeInfo attrInfo =
                                            (AttributeInfo)coliter.next();

                                            // For items and item revisions, skip attributes
                                            // that belong to another item type.
                                            String itemType = null;
                                            // For items and item revisions, an attribute tied to
                                            // an item type is added only when that type matches
                                            // the model's own item type. An attribute with no item
                                            // type always applies.
                                            if (ctype == IManFolderIdentifier.ITEM_TYPE || ctype == IManFolderIdentifier.ITEM_REVISION_TYPE) 
                                                {
                                                    itemType = ((SOAAttributeName)attrInfo.getPDMName()).getItemType();
                                                    if(itemType != null && !SOAItemHelper.getItemTypeString(model).equals(itemType))
                                                        continue;                        
                                                } 
                                            info.add(attrInfo);
                                        }
                                }
                        }
                } 
                // elemsArr and infosArr grow together, so index i in one always belongs to index i
                // in the other.
                elemsArr.add(model);
                infosArr.add(info);
            }
            OperationElement[] elems = new OperationElement[elemsArr.size()];
            com.solneno.cadpdm.AttributeInfoCollection[] infos = new com.solneno.cadpdm.AttributeInfoCollection[infosArr.size()];
            elems = (OperationElement[])elemsArr.toArray(elems);
            infos = (AttributeInfoCollection[])infosArr.toArray(infos);
            // Reads values for the whole batch at once. The result is keyed by the element object
            // itself.
            HashMap elemsAttributeValues = getElemsAttributeValues(elems, infos);
            for(int inx=0; inx < elems.length; inx++)
            {
                OperationElement model = (OperationElement)elems[inx];
                HashMap cadNameValueMap = (HashMap)elemsAttributeValues.get(model);
                // An element with no returned values gets no cache entry and will be re-read on
                // the next call.
                if (cadNameValueMap != null)
                {

                AttributeValueCollection TCvalues =
                    (AttributeValueCollection)mapReader.createAttributeValueCollection(infos[inx],
                                                                                   cadNameValueMap);
                _cadIDAttrValuesMap.put(elems[inx].getCADIdentifier(), TCvalues);
                // The revision ID is stored alongside the values. The staleness check above
                // compares against it.
                _opElValuesMap.put(elems[inx].getCADIdentifier(), SOAItemHelper.getExistingRevID(elems[inx]));
                }
            }  
        } //If TCAttr Sync
    }
      
       // Appends the cached values, if any, whether they were read just now or earlier.
       if(_cadIDAttrValuesMap != null ) 
           {
                AttributeValueCollection elemValues = (AttributeValueCollection)_cadIDAttrValuesMap.get(elem.getCADIdentifier()); 
                if (elemValues != null && elemValues.getSize() > 0)
                {
                    Iterator iter = elemValues.getIterator();
                    while(iter.hasNext())
                    values.add((AttributeValue)iter.next());
                } 
           }
        LogHolder.exiting("SOAOperationHandlerImpl.getModelAttributeValues");
    }
    /*
     * To get operation element attribute collection values
     */
    public void getModelAttributeValues(OperationElement[] elemsForAttr,
                                        AttributeValueCollection[] values) throws CADPDMException
    {
            // Batch form: fills values[jj] for elemsForAttr[jj]. It always works in attribute-map
            // mode, and values must be at least as long as elemsForAttr.
            LogHolder.entering("SOAOperationHandlerImpl.getModelAttributeValues(OperationElement[], AttributeValueCollection[])");
            ServiceManager sm = (ServiceManager)ServiceManagerHolder.get();
            // The return value is ignored.
            SOAServiceManagerHolder.get();
        
            AbstractAttributeMapReader mapReader = (AbstractAttributeMapReader)sm.getAttributeMapReader();
            // Always uses attribute-map mode, so cache contents left by a column-mapping call are
            // cleared first.
            if(!_isattrMap) {
                clearOperationElementAttrValuesMap();
                _isattrMap = true;
            }
            ArrayList elemsArr = new ArrayList();
            ArrayList infosArr = new ArrayList();
            OperationElement elem = null;
            for(int jj=0; jj<elemsForAttr.length; jj++)
            {
                elem = elemsForAttr[jj];
                // Read the values when none are cached for the element or its revision has changed
                if (_cadIDAttrValuesMap == null || 
                    ( _cadIDAttrValuesMap.get(elem.getCADIdentifier()) == null) || 
                        ( (_cadIDAttrValuesMap != null && _cadIDAttrValuesMap.get(elem.getCADIdentifier()) != null) && 
                            _opElValuesMap.get(elem.getCADIdentifier()) != null && !_opElValuesMap.get(elem.getCADIdentifier()).equals(SOAItemHelper.getExistingRevID(elem))) )
                {
                    boolean tcAttrSync = sm.getConfig().isTCAttrubuteSyncEnabled();
                    if (tcAttrSync)
                    { 
                        CADType ctype = elem.getCADIdentifier().getCADType();
                        AttributeInfoCollection info = sm.getAttributeMap().pdmToCAD(ctype);
                        // CAD types with no PDM-to-CAD mapping are skipped. Those elements only
                        // get values that are already cached.
                        if(info != null ) {
                            elemsArr.add(elem);
                            infosArr.add(info);
                        }
                    }
                }
            }
            
            if(!ObjectUtil.isEmpty(elemsArr)) 
            {
                OperationElement[] elems = new OperationElement[elemsArr.size()];
                com.solneno.cadpdm.AttributeInfoCollection[] infos = 
                       new com.solneno.cadpdm.AttributeInfoCollection[infosArr.size()];
                elems = (OperationElement[])elemsArr.toArray(elems);
                infos = (AttributeInfoCollection[])infosArr.toArray(infos);
                // One batch read covers every element that needs refreshing, instead of one read
                // per element.
                HashMap elemsAttributeValues = getElemsAttributeValues(elems, infos);
                for(int inx=0; inx < elems.length; inx++)
                {
                    OperationElement model = (OperationElement)elems[inx];
                    HashMap cadNameValueMap = (HashMap)elemsAttributeValues.get(model);
                    // Elements with no returned values stay uncached and are read again on the
                    // next call.
                    if (cadNameValueMap != null)
                    {
                        AttributeValueCollection TCvalues =
                            (AttributeValueCollection)mapReader.createAttributeValueCollection(infos[inx],
                                                                                           cadNameValueMap);

                       _cadIDAttrValuesMap.put(elems[inx].getCADIdentifier(), TCvalues);
                       _opElValuesMap.put(elems[inx].getCADIdentifier(), SOAItemHelper.getExistingRevID(elems[inx]));
                    }
                }
            }
            if(_cadIDAttrValuesMap != null ) {
                // The values are appended in input order. Elements with nothing cached leave their
                // collection unchanged.
                for(int jj=0; jj<elemsForAttr.length; jj++)
                {
                    elem = elemsForAttr[jj];
                    AttributeValueCollection elemValues = 
                           (AttributeValueCollection)_cadIDAttrValuesMap.get(elem.getCADIdentifier()); 
                    if (elemValues != null && elemValues.getSize() > 0)
                    {
                        Iterator iter = elemValues.getIterator();
                        while(iter.hasNext())
                            values[jj].add((AttributeValue)iter.next());
                    }     
                }
            }
            LogHolder.exiting("SOAOperationHandlerImpl.getModelAttributeValues(OperationElement[], AttributeValueCollection[])");
    }
}
