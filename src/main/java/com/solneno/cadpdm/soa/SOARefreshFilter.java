/*
 * Refreshes the PDM-side state of the elements of an OperationCollection in bulk. When asked to,
 * it returns the elements found to be missing in Teamcenter. The optional wrapped filter runs
 * first. Then every relation has its derived fields cleared and folder objects are refreshed. Two
 * passes follow: one looks up each element's existing Item and ItemRevision, the other its
 * Dataset. Each pass gathers model objects into one set, refreshes them with a single forceRefresh
 * call, and then writes the fresh values back into the element's SOAInfo. An element dropped in
 * one pass is removed from elemstoBeRefreshed, so later passes skip it.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

// Filter to reload all data in PDM for collection

public class SOARefreshFilter implements ObjectFilter
{	
	/**
	 * When true, elements whose Item, ItemRevision or Dataset is missing, or whose lookup throws,
	 * go into the returned set; when false, filter always returns an empty set.
	 */
	private boolean _returnNonExistent = false;
	/**
	 * Runs before this filter; its output is cast to OperationCollection, so it must return one.
	 */
	private ObjectFilter _filter = null;
	/**
	 * Overwritten by every call to filter, so it holds only the last collection processed.
	 */
	private OperationCollection _oc = null;
	
	public SOARefreshFilter ()
	{
		this (false, null);
	}
	
	public SOARefreshFilter (boolean returnNonExistent)
	{
		this (returnNonExistent, null);
	}
	
	public SOARefreshFilter (boolean returnNonExistent, ObjectFilter filter)
	{
		_returnNonExistent = returnNonExistent;
		_filter = filter;
	}
	
	/** Filter out OperationElements in the collection that do not exist
	    in Teamcenter PDM. After filtering, collection of non-existent 
	    OperationElements in teamcenter PDM will be returned.
*/
	public Object filter(Object obj)
	{
		// Null input gives null, not an empty collection.
		if (obj == null)
		{
			return null;
		}
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();
		
		if (_filter != null)
		{
			obj = _filter.filter(obj);
		}	
		
		// Throws ClassCastException if the input, after the wrapped filter, is not an
		// OperationCollection.
		_oc = (OperationCollection)obj;
		
		//Perform iteration looking for the Items and do a Refresh on the Item in bulk to
		//enhance the performance of the filter. 
		Collection loopElems = new HashSet();
		//Collectionto hold existing components' item, item revisions, forms to be refreshed in bulk
		Collection objectstoBeRefreshed = new HashSet();
		//Collection to hold elements whose Datasets are refreshed in bulk.
		Collection elemstoBeRefreshed = new HashSet();
		//Collection to hold key value pairs of item, item revisions and forms and its soainfo 
		//which will be used to re-populate the soainfo.
		Map soaInfoMap = new HashMap();
		ModelObject rcomp = null;
		// A HashSet, so an element added in both passes appears once.
		Collection filteredoc = new HashSet();		
		
		Iterator iter = _oc.getIterator();
		while (iter.hasNext())
		{
			OperationElement el = (OperationElement)iter.next();
			CADRelation[] rels = el.getRelations();
			int n = rels.length;
			for (int i=0; i<n; ++i)
			{
				((SOARelation)rels[i]).clearDerivedFields();
			}
			// Folder elements are refreshed through their folder object only and never enter the
			// Item or Dataset passes.
			if (IManFolderIdentifier.isFolder(el))
			{
				objectstoBeRefreshed.add(((SOAFolderElement)el).getFolderObject());
			}
			else
			{
				elemstoBeRefreshed.add(el);
			}
		}
		rm.forceRefresh(objectstoBeRefreshed);
		
		// Iterating over the copy in loopElems lets the loop remove entries from
		// elemstoBeRefreshed without a ConcurrentModificationException.
		loopElems.addAll(elemstoBeRefreshed);
		Iterator oiter = loopElems.iterator();
		// The set is reused to gather the Item-level objects for the second bulk refresh.
		objectstoBeRefreshed.clear();
		
		while (oiter.hasNext())
		{
			OperationElement e = (OperationElement)oiter.next();
			
			try
			{
				rcomp = SOAItemHelper.getExistingItem(e);
				if (rcomp == null)
				{
					((SOAInfo)e.getPDMInfo()).setItemInPDMUnknown();
					if (_returnNonExistent)
					{
						filteredoc.add(e);
					}
					// Removing the element here keeps it out of the Dataset pass.
					elemstoBeRefreshed.remove(e);
				}
				else
				{
					// Item and ItemRevision of the same element both map to its SOAInfo; if two
					// elements share an Item, the later put replaces the earlier info.
					soaInfoMap.put(rcomp,(SOAInfo)e.getPDMInfo());
    				objectstoBeRefreshed.add(rcomp);
					// Only a master form that is already loaded is added to the batch.
					if (SOAFormHelper.isMasterFormLoaded(rcomp))
					{
						rcomp = SOAFormHelper.getMasterForm(rcomp);
						objectstoBeRefreshed.add(rcomp);
					}
					
					// The ItemRevision is looked up only once the Item exists.
					rcomp = SOAItemHelper.getExistingItemRev(e);
					if (rcomp == null)
					{
						((SOAInfo)e.getPDMInfo()).setItemInPDMUnknown();
						if (_returnNonExistent)
						{
							filteredoc.add(e);
						}
						elemstoBeRefreshed.remove(e);
					}
					else
					{
						soaInfoMap.put(rcomp,(SOAInfo)e.getPDMInfo());
	    				objectstoBeRefreshed.add(rcomp);
						if (SOAFormHelper.isMasterFormLoaded(rcomp))
						{
							rcomp = SOAFormHelper.getMasterForm(rcomp);
							objectstoBeRefreshed.add(rcomp);
						}
					}
				}
			}
			catch (CADPDMException ex)
			{
				((SOAInfo)e.getPDMInfo()).setItemInPDMUnknown();
				// On an exception the element is marked unknown but stays in elemstoBeRefreshed,
				// so the Dataset pass tries it again.
				if (_returnNonExistent)
				{
					filteredoc.add(e);
				}
				LogHolder.debug(ex.getMessage());
			}
		}
		
		//Do a refresh on the Item, ItemRevision and MasterForms in bulk to improve performance.
		rm.forceRefresh(objectstoBeRefreshed);
		
		//Refresh PSBOMViewRevisions and PSBOMViews for the ItemRevisions.
		refreshBVRAndBV(objectstoBeRefreshed);
		
		// Runs after the bulk refresh, so the IDs, names and revision copied here come from the
		// refreshed objects.
		Iterator infoiter = soaInfoMap.keySet().iterator();
		while (infoiter.hasNext())
		{
			ModelObject mapobj = (ModelObject)infoiter.next();
			SOAInfo inf = (SOAInfo)soaInfoMap.get(mapobj);
			try
			{
				if (mapobj instanceof Item)
				{
					inf.setItemID(SOAItemHelper.getExistingItemID((Item)mapobj));
					//Null is passed as the object type to use the type of the Existing mapobject
					inf.setItemName(SOAItemHelper.getName(mapobj),null);
					inf.setMultiFieldKeyID(SOAItemHelper.getExistingMFKID((Item)mapobj));
                }
				else if (mapobj instanceof ItemRevision)
				{
					inf.setItemRevision(SOAItemHelper.getExistingRevID((ItemRevision)mapobj));
				}
			}
			catch (CADPDMException ex)
			{
				// A failure marks only this info unknown; the loop goes on with the remaining
				// objects.
				inf.setItemInPDMUnknown();
				LogHolder.debug(ex.getMessage());
			}
		}		
		
		// Only elements that passed both Item and ItemRevision lookups, or that threw, reach the
		// Dataset pass.
		loopElems.clear();
		loopElems.addAll(elemstoBeRefreshed);
		oiter = loopElems.iterator();
		objectstoBeRefreshed.clear();
		soaInfoMap.clear();
		
		while (oiter.hasNext())
		{
			OperationElement e = (OperationElement)oiter.next();
			
			try
			{
				rcomp = SOADatasetHelper.getExistingDataset(e);
				if (rcomp == null)
				{
					// A missing Dataset is reported only for elements that are not BOM parents;
					// either way the element is removed from elemstoBeRefreshed.
					if (_returnNonExistent &&
							!SOABOMHelper.isBOMParent(e))
					{
						filteredoc.add(e);
					}
					elemstoBeRefreshed.remove(e);
				}
				else
				{
					soaInfoMap.put(rcomp,(SOAInfo)e.getPDMInfo());
    				objectstoBeRefreshed.add(rcomp);
    				// The dataset's reference objects join the same batch, and so do those of the
    				// component dataset version when the SOAInfo has one.
    				ModelObject[] ref = SOADatasetHelper.getRefList((Dataset)rcomp);
    				objectstoBeRefreshed.addAll(Arrays.asList(ref));
    				rcomp = ((SOAInfo)e.getPDMInfo()).getIMANComponentDatasetVersion();
    				if (rcomp != null)
    				{
    					objectstoBeRefreshed.add(rcomp);
        				ref = SOADatasetHelper.getRefList((Dataset)rcomp);
        				objectstoBeRefreshed.addAll(Arrays.asList(ref));
    				}
    				((SOAOperationElement)e).clearBOMDependenciesSet();
				}
			}
			catch (CADPDMException ex)
			{
				((SOAInfo)e.getPDMInfo()).setItemInPDMUnknown();
				if (_returnNonExistent)
				{
					filteredoc.add(e);
				}
				LogHolder.debug(ex.getMessage());
			}
		}
		
		// Third bulk refresh, for datasets and their references.
		rm.forceRefresh(objectstoBeRefreshed);
        
		infoiter = soaInfoMap.keySet().iterator();
        while (infoiter.hasNext())
        {
            ModelObject mapobj = (ModelObject)infoiter.next();
            SOAInfo inf = (SOAInfo)soaInfoMap.get(mapobj);
            if (mapobj instanceof Dataset)
            {
                // If the refreshed dataset is not known to be in PDM, the item-level state is
                // marked unknown, and both permanent identifiers are cleared.
                if (inf.isDatasetInPDM().isFalseOrUnknown())
                {
                    inf.setItemInPDMUnknown();   
                }
                inf.setPermanentCADIdentifier(null);
                inf.setPermanentPDMIdentifier(null);
            }
            
            if (inf != null)
            {
                // Status and component form are reset for each mapped info.
                inf.resetStatus();
                inf.resetComponentForm();
            }
        }
		
		// Empty unless _returnNonExistent is set.
		return filteredoc;
	}
	
	/**
	 * Follows IMAN_reference relations and keeps objects whose reflected type string is exactly
	 * "Form"; returns an empty set when none match.
	 */
	private Collection getForms (ModelObject comp) throws CADPDMException
	{
		Collection formobj = new HashSet();		
		ModelObject [] itm_forms= null;
		itm_forms = SOARelationCache.getRelated(comp, "IMAN_reference");
		int n = itm_forms.length;
		for(int ii =0;ii < n; ii++)
		{
			if (SOAModelManagerHelper.reflectGetType(itm_forms[ii]).toString().equals("Form"))
			{
				formobj.add(itm_forms[ii]);
			}
		}
		return formobj;
	}
	
	/**
	 * This method refresh the PSBOMViews and PSBOMViewRevisions for refreshed ItemRevisions.
	 * @param toRefresh
	 */
	private void refreshBVRAndBV (Collection toRefresh)
	{
		Collection doRefresh = new HashSet();
        Iterator iter = toRefresh.iterator();		
		try
		{
			SOAServiceManager ism = SOAServiceManagerHolder.get();
			SOARefreshManager srm = ism.getSOARefreshManager();
			ism.getSOARevisionRuleManager();
			SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();			
			Collection allBVTypes = new HashSet();
			//Get the ViewTypes to be refreshed in bulk.
			CADType [] modelTypes = tm.getParentViewCADTypes();
			// Gathers the view type names of all parent-view CAD types into one set, so a name
			// shared by several types is looked up once.
			for (int i=0; i < modelTypes.length; i++)
			{
				allBVTypes.addAll(Arrays.asList(tm.getParentViewTypes(modelTypes[i])));
			}
            while (iter.hasNext())
            {
                ModelObject mo = (ModelObject)iter.next();
                // Only ItemRevisions in the given set lead to BOM view lookups; Items and forms
                // are skipped.
                if (mo instanceof ItemRevision)
                {
                	ItemRevision ir = (ItemRevision)mo;
                	//Get the BVR for each view type.
					Iterator jter = allBVTypes.iterator();
					while (jter.hasNext())
					{
						String viewType = (String)jter.next();
						// For each view type that has a BOM view revision, both that revision and
						// its BOMView go into the batch.
						PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(ir,viewType);
						if (bvr != null)
						{
							doRefresh.add(bvr);
							doRefresh.add(SOABOMHelper.getBOMView(bvr));
						}
					}
               }
            }
            srm.forceRefresh(doRefresh);
		}
		catch(Exception e)
		{
		    // Any exception stops the remaining BOM view refresh, but it is only logged at debug,
		    // so the caller's filter carries on.
		    LogHolder.debug("Error while Refreshing BOMViews and BOMView Revisions");
            LogHolder.debug(e);
		}
	}
}
