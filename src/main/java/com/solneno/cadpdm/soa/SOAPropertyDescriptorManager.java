package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.teamcenter.soa.client.model.strong.ListOfValuesChar;
import com.teamcenter.soa.client.model.strong.ListOfValuesDate;
import com.teamcenter.soa.client.model.strong.ListOfValuesDouble;
import com.teamcenter.soa.client.model.strong.ListOfValuesFilter;
import com.teamcenter.soa.client.model.strong.ListOfValuesInteger;
import com.teamcenter.soa.client.model.strong.ListOfValuesString;
import com.teamcenter.soa.client.model.strong.ListOfValuesTagExtent;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*******
 * The <code>SOAPropertyDescriptorManager<code> is the manager of the Create, Save As and Revise Descriptors
 * It is responsible of mapping an Operation element to the appropriate Descriptor
 * 
 *******/
public class SOAPropertyDescriptorManager {

    private final SOADescriptor _createDescriptor = new SOACreateDescriptor();

    private final SOADescriptor _saveAsDescriptor = new SOASaveAsDescriptor();

    private final SOADescriptor _reviseDescriptor = new SOAReviseDescriptor();
    
    /**
     * Holds the UIDs of LOVs whose properties were already requested from the server, so later
     * passes skip them; it grows until refresh() clears it.
     */
    private HashSet<String> _lovLoadedList = new HashSet<String>();

    /**
     * Gets the Create descriptor
     * 
     * @return The Create descriptor
     */
    public SOADescriptor getCreateDescriptor() {
        return _createDescriptor;
    }

    /**
     * Gets the SaveAs descriptor
     * 
     * @return The SaveAs descriptor
     */
    public SOADescriptor getSaveAsDescriptor() {
        return _saveAsDescriptor;
    }

    /**
     * Gets the Revise descriptor
     * 
     * @return The Revise descriptor
     */
    public SOADescriptor getReviseDescriptor() {
        return _reviseDescriptor;
    }
    
    
    /**
     * Get LOV ModelObjects to be ignored or already loaded
     * 
     * @return LOV List
     */
    private HashSet<String> getLovLoadedList() {
        return _lovLoadedList;
    }
    
    /**
     * Records each loaded LOV by UID, so the same LOV is not loaded twice even when reached
     * through different descriptors or nesting levels.
     */
    private void addToLovLoadedList(ModelObject[] lovs) {
        for (int i=0; i < lovs.length; i++) {
            _lovLoadedList.add(lovs[i].getUid());
        }
    }
    
    
    /**
     * Clear the LOV List
     */
    private void refreshLov() {
        _lovLoadedList.clear();
    }

    /**
     * Refreshes the Revise, SaveAs and Create definitions
     */
    public void refresh() {
        // The three descriptors, the LOV cache and the naming rule patterns are cleared together,
        // so that no stale LOV UID points into a descriptor that was reloaded.
        getCreateDescriptor().refresh();
        getSaveAsDescriptor().refresh();
        getReviseDescriptor().refresh();
        refreshLov();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ssm.getNamingRulePatternManager().clear();
        ((SOACreateDescriptor)getCreateDescriptor()).loadDescriptors();
    }

    /**
     * Loads the LOV values for the defined descriptor properties Since we need
     * the values to be displayed in the GUI. Note that the LOV load is done by
     * Item Type + Dataset Type + CAD_ID + Operation. Also if descriptor reload
     * on every export/import is need then the refresh method need to be called
     * before processing every CAD ID otherwise we may use the old
     * descriptor/LOV values if descriptor already exist
     * 
     * 
     * @param elem
     *            the operation element to load LOV 
     * @param itemType
     *            the item type in string
     * @param dsType
     *            the dataset type in string       
     * @throws CADPDMException
     *             if any error
     */
    public void loadDescriptorLOVs(OperationElement elem, String itemType, String dsType) throws CADPDMException {
        /* get list of LOVs not yet loaded that needs to be loaded
         * Compares only the LOV UID for optimization. If the LOV is loaded but
         * for a different descriptor, it will not be loaded again */
        
        Collection needLoadLOVs = findDescriptorLOVsToLoad(elem, itemType, dsType);
        
        // An empty result means every LOV for this element is already cached or none exists, so no
        // server call is made.
        if (!ObjectUtil.isEmpty(needLoadLOVs)) {
            loadPropertiesForLOVTypes(needLoadLOVs);
        }
    }
    /**
     * Finds the LOVs of the defined descriptor properties that are not yet
     * loaded. Dynamic LOVs are skipped.
     * 
     * 
     * @param elem
     *            the operation element to load LOV
     * @param itemType
     *            the item type in string
     * @param dsType
     *            the dataset type in string
     * @return Collection of {@link ListOfValues}
     * @throws CADPDMException
     *             if any error
     */
    private Collection findDescriptorLOVsToLoad(OperationElement elem, String itemType, String dsType) throws CADPDMException {
        // Collects the UIDs of the static LOVs that are not yet cached, removes duplicates, then
        // resolves them into model objects in one batch call.
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

        AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);

        Iterator attrInfoIter = attrInfos.getIterator();
        ArrayList needLoadLOVUids = new ArrayList();
        ArrayList needLoadLOVs = new ArrayList();
        

        HashSet<String> lovLoadedList = getLovLoadedList();        
        while (attrInfoIter.hasNext()) {
            AttributeInfo attrInfo = (AttributeInfo)attrInfoIter.next();
            SOAAttributeName attrName = (SOAAttributeName)attrInfo.getPDMName();
            SOAPropertyDescription propDesc = pdh.getPropertyDescription(attrName, itemType, dsType);
            // Dynamic LOVs are skipped because their values are not taken from a fixed LOV object.
            if (propDesc != null && propDesc.getLOV() != null && !propDesc.isDynamicLOV()) {
                SOALov lov = propDesc.getLOV();

                // Only the UID is checked, so an LOV shared by two properties or descriptors is
                // fetched once.
                if (!lovLoadedList.contains(lov.getUid()) && !needLoadLOVUids.contains(lov.getUid())) {
                    needLoadLOVUids.add(lov.getUid());
                }
            }
        }

        // The batch fetch happens only when at least one UID is missing, so an element whose LOVs
        // are all cached costs no server call.
        if (!ObjectUtil.isEmpty(needLoadLOVUids)) {
            String[] lovUids = new String[needLoadLOVUids.size()];

            lovUids = (String[])needLoadLOVUids.toArray(lovUids);

            List lovList = SOAModelManagerHelper.getOrLoadObjects(lovUids);          	

            needLoadLOVs.addAll(lovList);
        }
        return needLoadLOVs;
    }

    /**
     * Loads the LOV values for the defined descriptor properties Since we need
     * the values to be displayed in the GUI. Note that the LOV load is done by
     * Item Type + Dataset Type + CAD_ID + Operation. Also if descriptor reload
     * on every export/import is need then the refresh method need to be called
     * before processing every CAD ID otherwise we may use the old
     * descriptor/LOV values if descriptor already exist
     * 
     * 
     * @param elems
     *            the operation element array to load LOV
     * @throws CADPDMException
     *             if any error
     */
    public void loadDescriptorLOVs(OperationElement[] elems) throws CADPDMException {
        PDMOperationHandler pdmOH = ServiceManagerHolder.get().getPDMOperationHandler();
        // Elements that share item type, dataset type and descriptor get the same properties, so
        // each such key is looked up only once.
        ArrayList processedTypes = new ArrayList();
        // A set, so an LOV needed by several element keys is loaded once.
        HashSet needLoadLOVs = new HashSet();
        for (int i = 0; i < elems.length; i++) {
            OperationElement elem = elems[i];

            String itemType = SOAItemHelper.getItemTypeString(elem);
            String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            Descriptor descriptor = pdmOH.getDescriptor(elem);

            // Type names are upper-cased, so "Part" and "PART" map to one key, for example
            // "PART_UGMASTER_" followed by the descriptor text.
            String key = itemType.toUpperCase() + "_" + dsType.toUpperCase() + "_"
                    + descriptor.toString();

            if (!processedTypes.contains(key)) {               
                Collection toLoad = findDescriptorLOVsToLoad(elem, itemType, dsType);
                needLoadLOVs.addAll(toLoad);
                processedTypes.add(key);
            }
        }
        
        if (!ObjectUtil.isEmpty(needLoadLOVs)) {
            loadPropertiesForLOVTypes(needLoadLOVs);
        }
    }
    
    /**
     * Loads LOV properties in one batch, then recurses through base LOVs, sub-LOVs and the objects
     * tag extent LOVs refer to.
     */
    private void loadPropertiesForLOVTypes(Collection ListOfValueModelObjects) 
    {
    	
		if (!ObjectUtil.isEmpty(ListOfValueModelObjects)) {
			Set propNameList = new HashSet();
			ArrayList toLoadLOVList = new ArrayList();
			ArrayList filterLOVandTagExtentLOVList = new ArrayList();

			ArrayList subLOVList = new ArrayList();

			Iterator iter = ListOfValueModelObjects.iterator();

			while (iter.hasNext()) {
				
				ListOfValues lov = (ListOfValues) iter.next();
				// A tag extent LOV is not loaded with the standard property list; only its values,
				// or the LOV itself if its values are missing, are queued.
				if (lov instanceof ListOfValuesTagExtent) {
					
					getTagExtentLovAndPropNamesToLoad((ListOfValuesTagExtent)lov, toLoadLOVList, propNameList, filterLOVandTagExtentLOVList);
				} else {
					String[] propNames = { "lov_values", "lov_usage",
						"value_filters", "lov_name",
						"value_filters_indexes", "lov_lower_limit",
						"lov_upper_limit", "based_on_lov",
						"shown_value_indexes", "lov_value_descriptions" };
					ArrayList localList = new ArrayList();
					localList = (ArrayList) ObjectUtil.asList(propNames);
					// propName list for only first recursion
					if (!propNameList.containsAll(localList)) {
						propNameList.addAll(localList);
					}
					// A filter LOV needs its base LOV loaded next; "based_on_lov" is among the
					// properties fetched here.
					if (lov instanceof ListOfValuesFilter) {
						// array List of value filter and tagExtent
						// LOVvalues used for loading them at the end, for
						// looping
						filterLOVandTagExtentLOVList.add(lov);
					}

					// These typed LOVs can carry value filters, which are followed after this
					// first load.
					if (lov instanceof ListOfValuesChar
							|| lov instanceof ListOfValuesString
							|| lov instanceof ListOfValuesInteger
							|| lov instanceof ListOfValuesDouble
							|| lov instanceof ListOfValuesDate) {
						subLOVList.add(lov);
					}
					toLoadLOVList.add(lov);
				}

				
			}

			// An empty property name set means only tag extent LOVs were seen, and their values
			// were already loaded.
			if (!ObjectUtil.isEmpty(toLoadLOVList)
					&& !ObjectUtil.isEmpty(propNameList)) {
				ModelObject[] lovs = new ModelObject[toLoadLOVList.size()];
				String[] propNames = new String[propNameList.size()];
				lovs = (ModelObject[]) toLoadLOVList
						.toArray(lovs);
				propNames = (String[]) propNameList
						.toArray(propNames);

				// The base and sub-LOV pass must run after this load, because it reads
				// "based_on_lov" and "value_filters", which this call fetches.
				SOAModelManagerHelper.loadLovs(lovs, propNames);
				addToLovLoadedList(lovs);

				loadBaseLOVsAndSubLOVs(filterLOVandTagExtentLOVList, subLOVList,
						propNames);

			}
		}

	}

	/**
	 * @param filterLOVandTagExtentLOVList
	 *            list of Filter and tag extent LOVs
	 * @param subLovList
	 *            list of LOVs whose value filters are loaded
	 * @param propNames1
	 *            property names of the original property
	 */
	private void loadBaseLOVsAndSubLOVs(
			ArrayList filterLOVandTagExtentLOVList, ArrayList subLovList,
			String[] propNames1) {
		
		// Properties read here that are not loaded raise NotLoadedException; the LOV is logged and
		// skipped rather than ending the whole pass.
		ArrayList needLoadLOVList = new ArrayList();

		ArrayList newSubLOVList = new ArrayList();
		Set propNameListforTagExtentLOV = new HashSet();
		HashSet<String> lovLoadedList = getLovLoadedList();

		if (!ObjectUtil.isEmpty(filterLOVandTagExtentLOVList)) {

			Iterator iter = filterLOVandTagExtentLOVList.iterator();

			while (iter.hasNext()) {
				try {
					ListOfValues lov = (ListOfValues) iter.next();
					if (lov instanceof ListOfValuesFilter) {
						ListOfValues baseLOV = ((ListOfValuesFilter) lov)
								.get_based_on_lov();

						// A base LOV already cached is not fetched again; this also keeps filter
						// chains from going round in circles.
						if (!lovLoadedList.contains(baseLOV.getUid())) {
							needLoadLOVList.add(baseLOV);
						}
					}
					if (lov instanceof ListOfValuesTagExtent) {
						getTagExtentLovAndPropNamesToLoad((ListOfValuesTagExtent) lov, needLoadLOVList, propNameListforTagExtentLOV, null);
					}
				} catch (NotLoadedException e) {
					LogHolder.debug(e);
					continue;
				}
			}
		}

		if (!ObjectUtil.isEmpty(subLovList)) {

			Iterator iter = subLovList.iterator();

			while (iter.hasNext()) {
				ListOfValues lov = (ListOfValues) iter.next();

				ListOfValues[] subLovs = null;
				try {
					subLovs = lov.get_value_filters();
					// Each value filter is queued for loading if it is not cached, and is always
					// kept for the next level of recursion.
					if (subLovs != null && subLovs.length > 0) {
						// if subLov is not loaded,will load that along with Base
						// LOVs
						for (int i = 0; i < subLovs.length; i++) {

							if (!lovLoadedList.contains(subLovs[i].getUid())) {
								needLoadLOVList.add(subLovs[i]);
							}
							newSubLOVList.add(subLovs[i]);
						}
					}

				} catch (NotLoadedException e) {
					LogHolder.debug(e);
					continue;
				}

			}

		}
		if (!ObjectUtil.isEmpty(needLoadLOVList)) {

			ModelObject[] lovs = new ModelObject[needLoadLOVList.size()];
			lovs = (ModelObject[]) needLoadLOVList
					.toArray(lovs);
			String[] propNamesToLoad = propNames1;
			// When tag extent LOVs were queued, their extra property names are added to the base
			// names, so one call covers both.
			if (!ObjectUtil.isEmpty(propNameListforTagExtentLOV)) {
				String[] propNamesforUOM = new String[propNameListforTagExtentLOV
						.size()];
				propNamesforUOM = (String[])propNameListforTagExtentLOV
						.toArray(propNamesforUOM);
				propNamesToLoad = ObjectUtil.addArray(propNames1, propNamesforUOM);
			}

			SOAModelManagerHelper.loadLovs(lovs, propNamesToLoad);
			addToLovLoadedList(lovs);
		}
		// Recursion goes down one level of value filters per call and stops when an LOV has no
		// filters. Filters already cached are not loaded again, but they are still revisited.
		if (!ObjectUtil.isEmpty(newSubLOVList)) {
			loadBaseLOVsAndSubLOVs(null, newSubLOVList, propNames1);
		}

	}

	/**
	 * @param tagExtentLov
	 *            extent LOV
	 * @param toLoadLOVList
	 *            list of Model Objects to be loaded
	 * @param propNameList
	 *            list of property names to be loaded for the TagExtent LOVs
	 * @param filterLOVandTagExtentLOVList 
	 *            list the tag extent LOV is added to when it must be reloaded, may be null
	 */
	public void getTagExtentLovAndPropNamesToLoad(
			ListOfValuesTagExtent tagExtentLov, ArrayList toLoadLOVList,
			Set<String> propNameList, ArrayList filterLOVandTagExtentLOVList) 
	{
		// get the reference attribute name and values, if values not loaded, add the LOV itself to be loaded

			
		boolean addedModelObject = false;
		ModelObject[] values = null;

		String referenceAttr = null;
		
		try {
			// lov_values is read through reflection on the runtime class instead of a typed
			// getter. NotLoadedException then arrives wrapped in InvocationTargetException and is
			// unwrapped below.
			Method getValues = tagExtentLov.getClass().getMethod("get_lov_values", (Class[])null);
			values = (ModelObject[]) getValues.invoke(tagExtentLov, (Object[]) null);
			referenceAttr = tagExtentLov.get_lov_reference_attr();
		} catch (InvocationTargetException | NotLoadedException e) {
			Throwable targetException = e instanceof InvocationTargetException ? ((InvocationTargetException)e).getTargetException() : e;
			if (targetException instanceof NotLoadedException) {
				// If the values or reference attribute are not loaded, the tag extent LOV itself
				// is queued once with the properties it needs, unless it is already cached or
				// queued.
				if (!getLovLoadedList().contains(tagExtentLov.getUid()) && !toLoadLOVList.contains(tagExtentLov)) {
					toLoadLOVList.add(tagExtentLov);
					// The list is null when called from the base or sub-LOV pass, so the LOV is
					// not added to a list that is being iterated.
					if (filterLOVandTagExtentLOVList != null) {
						filterLOVandTagExtentLOVList.add(tagExtentLov);
					}
					propNameList.add("lov_values");
					propNameList.add("lov_usage");
					propNameList.add("lov_reference_attr");
					propNameList.add("lov_reference_class");

					LogHolder.log(Log.HIGH_LEVEL_DEBUG,"ListOfValuesTagExtent does not have its lov_values or lov_reference_attr property loaded. "
							+ "Hence reload its properties : ",targetException);
					
				}
				
			}
		} catch (Exception e) {
			LogHolder.debug(e);
		}
		
		// When both the values and the reference attribute are loaded, each referenced object not
		// yet cached is queued, and the reference attribute becomes a property to load.
		if (!ObjectUtil.isEmpty(values) && !ObjectUtil.isEmpty(referenceAttr) ) {
			Set<String> localPropNameList = new HashSet<>();
			localPropNameList.add(referenceAttr);
			LogHolder.debug("Reference property name for TagExtentLOV is : ", referenceAttr);
			for (int i = 0;i<values.length; i++) {
				ModelObject modelObject =values[i];
				if (modelObject != null) {
					if (!getLovLoadedList().contains(modelObject.getUid())) {
						if (!toLoadLOVList.contains(modelObject)) {
							toLoadLOVList.add(modelObject);							
							addedModelObject = true;
						}
						
					}
				}
			}
			
			// The reference attribute is added only if some object was actually queued, so a fully
			// cached extent adds no property name.
			if (addedModelObject && !propNameList.containsAll(localPropNameList)) {
				propNameList.addAll(localPropNameList);
			}
		}
		
		
	}

	/**
     * Gets the SOADescriptor for the given operation
     * 
     * @param operation
     *            the SOA operation string to get
     * @return The SOADescriptor of the given operation
     */
    public SOADescriptor getSOADescriptorForOperation(String operation) {
        // Any operation other than "Revise" or "SaveAs", in any case, gets the Create descriptor;
        // a null operation throws.
        SOADescriptor soaDescriptor = getCreateDescriptor();
        if (operation.equalsIgnoreCase("Revise")) {
            soaDescriptor = getReviseDescriptor();
        } else if (operation.equalsIgnoreCase("SaveAs")) {
            soaDescriptor = getSaveAsDescriptor();
        }
        return soaDescriptor;
    }

    
}
