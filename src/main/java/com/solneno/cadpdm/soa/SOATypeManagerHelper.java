/*
 * Builds the list of unit-of-measure display values and UIDs offered across all valid item types.
 * It collects the union of valid item types for every PDM type and reads each type's
 * "Item.uom_tag" property description to find its LOV. It gathers the distinct LOVs and loads
 * "lov_values" in one batch for those not yet loaded. It then maps each display value to its UID
 * and returns the pairs as rows of [display, uid]. The result is empty when nothing is found or an
 * error is caught.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.ListOfValuesTag;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Descriptor;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SOATypeManagerHelper
{
	/**
	 * returns an array of all allowed UOM type values and their uids for various item types.
	 */
	@SuppressWarnings("unchecked")
	public static String[][] getAllowedUOMTypesAndUIDs()
	{
		String[] uomtypes = null;
		// Default result, returned unchanged when no values are found or an exception is caught
		// before the copy.
		String[][] uomTypesAndUids = new String[0][2];
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
    	SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
	
		try
		{
	    	// The default property policy is set before any properties are read.
	    	ppm.setDefaultPropertyPolicy();
	    	ArrayList typesList = new ArrayList();
	    	PDMType[] pdmTypes = ServiceManagerHolder.get().getTypeMap().toPDMTypeArray();
	    	
	    	for(int ii = 0; ii < pdmTypes.length; ++ii)
	    	{
	    		String[] itemTypes = ssm.getSOATypeMap().getValidItemTypes(pdmTypes[ii]);
	    		for(int jj = 0; jj < itemTypes.length; ++jj)
	    		{
	    			// Deduplicates, so each item type is described only once even when several PDM
	    			// types allow it.
	    			if(!typesList.contains(itemTypes[jj]))
	    				typesList.add(itemTypes[jj]);
	    		}
	    	}	    	
	    	
	      	PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
	      	Map m = new HashMap();
	      	
	      	// Collect the UOM LOVs of all item types
      		ArrayList uomLOVsToLoad = new ArrayList();
      		ArrayList uomLOVs = new ArrayList();
    	    Iterator iter = typesList.iterator();
        	while(iter.hasNext())
        	{
        		String itemType = (String)iter.next();
        		SOAPropertyDescription propDesc = pdh.getPropertyDescription("Item.uom_tag", itemType, (String)null);

				if(propDesc==null)
        		{
 	        		// Falls back to the SAVEAS descriptor when the CREATE one has none. The
 	        		// replaced helper stays SAVEAS for all remaining item types.
 	        		pdh = new PropertyDescriptorHelper(Descriptor.SAVEAS);
			      	propDesc = pdh.getPropertyDescription("Item.uom_tag", itemType, (String)null);
        		}
 
        		if(propDesc!=null)
        		{
				    String propertyName = propDesc.getName();
					if("uom_tag".equals(propertyName) && propDesc.getLOV() != null) 
					{
						ListOfValuesTag uom_lov = (ListOfValuesTag)((Object)propDesc.getLOV().getListOfValues());
						
						// Save and check for the lov_values property in case we have some duplicates
				  		if(!uomLOVs.contains(uom_lov))
				  			uomLOVs.add(uom_lov);
					
						try
						{
							// Reading the property only probes whether it is loaded. A
							// NotLoadedException queues the LOV for the batch load below.
							uom_lov.getPropertyObject("lov_values");
						}
						catch(NotLoadedException e)
						{
							LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Property lov_values not loaded for UnitOfMeasure LOV", e);
							if(!uomLOVsToLoad.contains(uom_lov))
								uomLOVsToLoad.add(uom_lov);
						}
					}
        		}
        	}
        	
        	// If we have uom lovs that need to be loaded then load them
        	if(!ObjectUtil.isEmpty(uomLOVsToLoad))
        	{
        		ModelObject[] toLoadUOMLovArray = new ModelObject[uomLOVsToLoad.size()];
        		toLoadUOMLovArray = (ModelObject[])uomLOVsToLoad.toArray(toLoadUOMLovArray);
        		// One call loads "lov_values" for all queued LOVs, so the loop below can read them
        		// without a NotLoadedException.
        		SOAModelManagerHelper.loadLovs(toLoadUOMLovArray, new String[]{"lov_values"});
        	}

        	// Add the values for each lov to the uom map
        	for(int j=0; j < uomLOVs.size(); ++j)
        	{
        		ListOfValuesTag uom_lov = (ListOfValuesTag)uomLOVs.get(j);
	        
				Property uom_lov_values = uom_lov.getPropertyObject("lov_values");					
				List<String> uom_lov_values_disp = uom_lov_values.getDisplayableValues();
				ModelObject[] uom_lov_values_obj = uom_lov_values.getModelObjectArrayValue();
				for(int i = 0; i < uom_lov_values_obj.length; ++i)
				{
					// Displayable values and model objects share an index, so entry i of one
					// belongs to entry i of the other.
					String display = uom_lov_values_disp.get(i);
					String uid = uom_lov_values_obj[i].getUid();
					if (!ObjectUtil.isEmpty(display) && !ObjectUtil.isEmpty(uid))
					{
						// Keyed by display value, so when two LOVs list the same display value the
						// later UID overwrites the earlier one.
						m.put(display, uid);
					}
				}
        	}
        	if (m.size() > 0)
        	{
	        	// Rows follow the map's iteration order, not the order of the LOVs.
	        	uomTypesAndUids = new String[m.size()][2];
	        	Set maps = m.entrySet();
	        	iter = maps.iterator();
	        	int ii = 0;
	        	while(iter.hasNext()) 
	        	{
	        		Map.Entry entry = (Map.Entry) iter.next();
		  			String display = (String)entry.getKey();
			  		String uid = (String)entry.getValue();
			  		uomTypesAndUids[ii][0] = display;
			  		uomTypesAndUids[ii][1] = uid;
 			  		++ii;
		  		}
        	}
		}
		catch(NotLoadedException | CADPDMException e)
		{
			LogHolder.log(e);
		}
		return uomTypesAndUids;
	}
}
