package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * CollectionHelper contains code used to help out in the business of using Collections. 
 * 
 */
public class CollectionHelper
{
    /**
     * Accumulates every master moved from the missing set into the collection, across all calls on
     * this helper, and is never cleared here.
     */
    private Collection<OperationElement> _addedToColFromMissing = new HashSet<OperationElement>();
    
    /**
     * Method to remove non-checkout models from OperationCollection.
     * @param c OperationCollection
     * @param retainModels Collection of models that are marked non-checkout but can 
     * be kept if they are already in Collection. Skipped if empty.
     * @return Set of removed models (does not include non-PDM models)
     * @throws CADPDMException If it cannot determine a set of non-checkout Models
     */
    public Collection<OperationElement> removeNonCheckoutModelsFromCollection(OperationCollection c,
        Collection<CADIdentifier> retainModels) throws CADPDMException
    {
        // filter models in collection not checked out and also allowed to be retained
        Collection<OperationElement> modelsToRemove = getNonCheckedOutModelsInCollection(c);
        
        // Retained identifiers are dropped from the removal set before anything is removed, so a
        // retained model stays in the collection even though it is not checked out.
        if (!ObjectUtil.isEmpty(retainModels)) 
        {
            Iterator modelsToRemoveIter = modelsToRemove.iterator();
            OperationElement elem;
            while (modelsToRemoveIter.hasNext())
            {
                elem = (OperationElement)modelsToRemoveIter.next();
                // The match is on CADIdentifier, not on the element, so retainModels only needs
                // identifiers, such as those from getPermittedNonCheckedOutModels.
                if (retainModels.contains(elem.getCADIdentifier())) modelsToRemoveIter.remove();
            }
        }
        
        // removes models and any related linked models
        removeModelsFromCollection(c, modelsToRemove);
        
        // The returned set is the one passed to removeModelsFromCollection, so masters kept back
        // for remaining non-masters are already missing from it.
        return modelsToRemove;
    }

    /**
     * Collects the models in the collection that are related drawings from CAD and
     * so may remain in the collection even if not checked out.
     * @param c OperationCollection
     * @return Set of CADIdentifiers that can remain in collection
     */
    public Collection<CADIdentifier> getPermittedNonCheckedOutModels(OperationCollection c)
    {
        Collection<CADIdentifier> result = new ArrayList<CADIdentifier>();
        
        Iterator iter = c.getIterator();
        while (iter.hasNext())
        {
        	OperationElement elem = (OperationElement)iter.next();
        	if (elem.isRelatedDrawingFromCAD()) result.add(elem.getCADIdentifier());
        }
        
        return result;
    }
    
    /**
     * Method to remove models not referenced in CAD from OperationCollection.  This 
     * will occur if a CAD model in collection merely has the PDM properties but is 
     * not referenced in any CAD document or searched on disk for CAD models without 
     * these properties. 
     */
    public Collection<OperationElement> removeNotInCADModelsFromCollection(OperationCollection c)
     throws CADPDMException
    {
        Collection<OperationElement> modelsToRemove = getNotInCADModelsInCollection(c);
        
        // removes models and any related linked models
        removeModelsFromCollection(c, modelsToRemove); 

        return modelsToRemove;
    }
    
    /**
     * The models in the Collection are checked if they are checked out. 
     * Models not checked out by the user are returned in a collection.
     * 
     * @returns Collection<OperationElement> of not checked out models (does not include non-PDM models)
     */
    private Collection<OperationElement> getNonCheckedOutModelsInCollection(OperationCollection c)
    throws CADPDMException
    {
        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();        
        HashSet<OperationElement> nonCheckedOutModels = new HashSet<OperationElement>();
        Iterator<OperationElement> elems = c.getIterator();

        while (elems.hasNext())
        {
            OperationElement elem = elems.next();
            // The test is !isFalse rather than isTrue, so models whose PDM state is unknown are
            // treated as in PDM and removed if not reserved. Models known not to be in PDM are
            // never returned.
            if (!elem.getPDMInfo().isInPDM().isFalse() && !pdm.isDatasetReservedByUser(elem))
            {
                nonCheckedOutModels.add(elem);
            }
        }
        
        return nonCheckedOutModels;
    }
    
    /**
     * The models in the Collection that do not have a pointer to CAD are returned.
     * @returns Collection<OperationElement> of models not in CAD
     */
    private Collection<OperationElement> getNotInCADModelsInCollection(OperationCollection c)
     throws CADPDMException
    {
        HashSet<OperationElement> notCADModels = new HashSet<OperationElement>();
        // Walks every element in the collection, not only the regular iterator, and uses !isTrue,
        // so an unknown CAD state counts as not in CAD.
        Iterator<OperationElement> iter = c.getIteratorAllInCollection();
        OperationElement elem;
        while (iter.hasNext())
        {
            elem = iter.next();
            if (!elem.isInCAD().isTrue())
            {
                notCADModels.add(elem);
            }
        }
        
        return notCADModels;
    }
    
    /**
     * If any non-masters (e.g. derived patters) were getting handled be sure that the master 
     * (e.g. base part for derived patterns) was also keep in the collection, unless it already is
     * or is being removed. All non-masters are based the forward-pointers and can be follow to their masters.
     * @param c OperationCollection that contains models that should be after call
     * @param modelsToRemove Collection of models to be removed from the collection; masters
     * of remaining non-masters are taken out of this set. 
     */
    public void verifyMasterInCollectionForAllNonMasters(
    		OperationCollection c,
    		Collection<OperationElement> modelsToRemove)
    {
    	// Nothing is being removed, so no master needs protecting.
    	if (ObjectUtil.isEmpty(modelsToRemove)) return;
    	
    	// make sure not removing masters from non-masters
    	Iterator<OperationElement> elems = Arrays.asList(c.toArray()).iterator();
    	while (elems.hasNext())
    	{
    		OperationElement elem = elems.next();
    		
    		String elemType = elem.getCADIdentifier().getCADType().getString();
    		// Elements whose CAD type is sldtbx, compared case-insensitively, are skipped and
    		// never pull their master back.
    		if (elemType.equalsIgnoreCase("sldtbx"))
    			continue;
    		
    		if (elem.isMaster() || modelsToRemove.contains(elem)) 
    			continue;		// model is a master or being removed
    		
    		// This may move the master from the missing set into the collection; the loop
    		// walks a snapshot of the collection.
    		OperationElement master = getAndAddMasterInCollectionForNonMaster(elem);
    		// Once a master is taken out of the removal set, a kept non-master never ends up
    		// without its base model.
    		if (master != null)
    			modelsToRemove.remove(master);
    	}
    }
    
    /**
     * If any non-masters (e.g. derived patters) were getting handled be sure that the master 
     * (e.g. base part for derived patterns) was also keep in the collection, unless it already is.
     * All non-masters are based the forward-pointers and can be follow to their masters.
     * @param c OperationCollection that contains models that should also have their masters in the collection
     */
    public void verifyMastersInCollectionForAllNonMasters(OperationCollection c)
    {    	
    	// Takes a snapshot array because getAndAddMasterInCollectionForNonMaster can add masters
    	// to the collection during the loop.
    	OperationElement[] elems = c.toArray();
    	for (OperationElement elem : elems)
    	{
    		getAndAddMasterInCollectionForNonMaster(elem);
    	}
    }

	/**
	 * Non-master models such as derived patterns can be related back to a base part.
	 * Use the master relation to find the master; if it is only among the missing
	 * models it is moved into the collection.
	 * @param elem OperationElement to look up master of. 
	 * @return OperationElement of master if found; null if elem is a master, not found or error occurs.
	 */
	private OperationElement getAndAddMasterInCollectionForNonMaster(OperationElement elem)
	{		
		OperationElement master = null; 
		OperationCollection c = elem.getOperationCollection();
		if (!elem.isMaster())
		{
		    CADIdentifier masterId = elem.getMasterDependency();
		    // Returns null, with a log entry, when the master relation is not set up, rather than
		    // throwing.
		    if (masterId == null)
		    {
		        LogHolder.log(Log.ERROR, "Master Relation not initialized for non-master: "+elem);
		        return null;
		    }
			
			master = c.get(masterId);
			if (master == null)
			{
			    // may have been added to missing collection
			    master = c.getMissing(masterId);
			    
			    if (master == null)
			    {			        
			        LogHolder.log(Log.ERROR, "OperationElement for Master "+masterId+" of model "+elem+" is not initialized.");
			        return null;
			    }
			    
		        LogHolder.log(Log.DEVELOPER_DEBUG,
		            "OperationElement of non-master added to collection but master added to missing");
		        final OperationElement masterElem = master;
		        // The filter matches by reference (==), so only this exact element leaves the
		        // missing set, not an equal copy of it.
		        c.removeMissing(new ObjectFilter() {
		            public Object filter(Object obj)
		            {
    		            return ((OperationElement)obj == masterElem ? masterElem : null);
		            }});

			    // The master is removed from missing before it is added, so it is never in both
			    // sets at once.
			    c.add(master);
			    _addedToColFromMissing.add(master);
			}
		}
		return master;
	}
    
    /**
     * The given models are removed from the Collection; those that are in PDM
     * are added to the missing models of the Collection.
     */
    private void removeModelsFromCollection(OperationCollection c,
    		final Collection<OperationElement> modelsToRemove)
    {               
        // make sure not removing masters from non-masters
        // if already a pattern also in collection don't remove in models to remove
		verifyMasterInCollectionForAllNonMasters(c, modelsToRemove);
		
		// The check comes after verification, since that step may have emptied the set.
		if (ObjectUtil.isEmpty(modelsToRemove))
			return;
		
        c.removeAll(new ObjectFilter() {
            public Object filter(Object obj)
            {
                return (modelsToRemove.contains((OperationElement)obj) ? obj : null);
            }
        });
        
        // removed models that are in PDM are added back as missing models
        Iterator<OperationElement> missingElems = modelsToRemove.iterator();
        OperationElement missingElem;
        while (missingElems.hasNext())
        {
        	missingElem = missingElems.next();
        	// Only models known to be in PDM become missing models; an unknown PDM state is
        	// dropped.
        	if (missingElem.getPDMInfo().isInPDM().isTrue())
        	{
        		c.addMissing(missingElem);
        	}
        }
    }
    
    public Collection<OperationElement> getAddedToColFromMissing()
    {
        return _addedToColFromMissing;
    }

    /**
     * Copy the missing models of the from collection to the copy collection using the
     * copy functions of SynchronizationHandler. Models that were copied are then removed
     * from the new collection again and, if in PDM, kept as its missing models.
     * 
     * @param cFrom OperationCollection from which models should be copied
     * @param c OperationCollection to which models will be copied
     * @param parent OperationElement which is the parent of the children to copy
     * 
     * @throws CADPDMException If errors occur during building collection
     */
    public void copyMissingModels(OperationCollection cFrom, OperationCollection c,
        OperationElement parent, boolean useAdapters, boolean useReferences,
        boolean addRelations)
     throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        // create list to hold missing parts assoc with parent because
        // they will be modified as parts are checkedin
        ArrayList missingElemlistFromCopyingColl = new ArrayList();
        
        // keep up with missing models on the collection being copied 
        Iterator missingIter = cFrom.getIteratorMissing();
        while (missingIter.hasNext())
        {
            OperationElement missing = (OperationElement) missingIter.next();
            missingElemlistFromCopyingColl.add(missing);
        }

        // now have all missing to copy so do if there is some
    	if (!ObjectUtil.isEmpty(missingElemlistFromCopyingColl))
    	{
    	    // copy Models as appropriate and put it into this operationcollection
    	    sh.copyCheckInElement(missingElemlistFromCopyingColl.iterator(), c, parent, useAdapters,
    	        useReferences, addRelations);
    	    
    	    // remove any copied models from the collection
    	    ArrayList missingElemFromCopiedColl = new ArrayList();
    	    missingIter = missingElemlistFromCopyingColl.iterator();
            while (missingIter.hasNext())
            {
                OperationElement missing = (OperationElement) missingIter.next();                
                // Models are looked up in the target collection by CADIdentifier; ones the copy
                // did not produce are skipped.
                OperationElement missingElem = c.get(missing.getCADIdentifier());
                if (missingElem != null)
                	missingElemFromCopiedColl.add(missingElem);
            }

            // Copied models pass through the same removal path, so in-PDM ones end up as missing
            // models of c and their masters stay in it.
            removeModelsFromCollection(c, missingElemFromCopiedColl);
    	}
    }    

    /**
     * Process through models and if assembly pull out if BOM is modified
     * @see OperationElement#isBOMModified()
     * 
     * @param c OperationCollection to use as datasource
     * @param models Collection of CADIdentifers to consider in return
     * 
     * @return Collection of CADIdentifiers for which CAD model is assembly with BOM modifications
     */
    public Collection<CADIdentifier> getStructureModifiedAssemblies(OperationCollection c, Collection models)
    {
        HashSet<CADIdentifier> structModifiedModels = new HashSet<CADIdentifier>();
        
        Iterator iter = models.iterator();
        while (iter.hasNext())
        {            
            CADIdentifier id = (CADIdentifier)iter.next();
            // Identifiers not present in the collection are skipped silently.
            OperationElement elem = c.get(id);
            
            if (elem != null
                && elem.isBOMModified())
            {
                structModifiedModels.add(id);
            }
        }
        
        return structModifiedModels;
    }
}
