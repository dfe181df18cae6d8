/*
 * Collects CAD models from a directory for the cache manager and decides which collected elements
 * go to a PDM identity lookup and which go to a registry lookup. The flag set by the second
 * constructor picks the mode. In registry-only mode, elements whose models are gone from the
 * directory are removed from the operation collection, every remaining element is looked up in the
 * registry, and then CAD stamps are refreshed. Otherwise new elements get CAD stamps and the
 * in-CAD flag, are filtered, and are joined by the models queued for refresh. The PDM handler then
 * refreshes them by revision rule, and only elements whose identifiers are absent from the
 * found-models set go to the registry. The found-models set and the refresh list come from the
 * caller, so the caller sees the changes made here.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.filters.DependencyTableFilterCondition;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An implementation of FromDirectoryCollector that is 
 * used by the CacheManager.
 */
public class DefaultFromDirectoryCollectorCacheManager extends DefaultFromDirectoryCollector
{
	protected String _revisionRuleName = null;
	/**
	 * Decides which new elements are dropped before identity lookup; null keeps every new element.
	 */
	private EnablerTableFilterList _filter = null;
	/**
	 * Identifiers whose PDM identity is already known. In the default mode, elements whose
	 * identifier is in this set are not sent to the registry. The constructors replace the initial
	 * set with the caller's, which may be null.
	 */
	private HashSet<CADIdentifier> _pdmIdentityFoundModels = new HashSet<CADIdentifier>();
	/**
	 * Models queued for refresh that are added to the lookup list in the default mode. The second
	 * constructor leaves this as the initial empty list.
	 */
	private ArrayList<CADIdentifier> _modelsToBeRefreshedFromTC = new ArrayList<CADIdentifier>();
	/**
	 * Registry-only mode; only the second constructor can set it.
	 */
	private boolean _useOnlyRegistryForPDMInfo = false;	

	/**
	 * Constructor that takes all the parameters 
	 * @param directory
	 * @param f
	 * @param c
	 * @param filter
	 * @param pdmIdentityFoundModels
	 * @param modelsToBeRefreshedFromTC
	 */
	public DefaultFromDirectoryCollectorCacheManager(File directory, OperationElementSimpleFilter f, 
			OperationCollection c, EnablerTableFilterList filter,  HashSet<CADIdentifier> pdmIdentityFoundModels, ArrayList modelsToBeRefreshedFromTC) 
	{
		super(directory, f, c);
		_filter=filter;
		_pdmIdentityFoundModels = pdmIdentityFoundModels;
		_modelsToBeRefreshedFromTC = modelsToBeRefreshedFromTC;
	}


	/**
	 * Constructor with fewer parameters 
	 * @param directory
	 * @param c
	 * @param useOnlyRegistryForPDMInfo
	 * @param pdmIdentityFoundModels
	 */
	public DefaultFromDirectoryCollectorCacheManager(File directory, OperationCollection c, boolean useOnlyRegistryForPDMInfo, 
			HashSet<CADIdentifier> pdmIdentityFoundModels) 
	{
		// No simple element filter is passed up in this mode.
		super(directory, null, c);
		_useOnlyRegistryForPDMInfo=useOnlyRegistryForPDMInfo;
		_pdmIdentityFoundModels = pdmIdentityFoundModels;
	}

	/**
	 * Finds the PDM identity of the models and updates their
	 * information from the registry, or, when only the registry is used,
	 * updates the PDM information from the registry and the CAD stamps.
	 * @param elements
	 * @throws UserCancelException 
	 * @throws CADPDMException 
	 */
	protected void findIdentityAndUpdateModels(Collection elements) throws UserCancelException, CADPDMException
	{
		if (_useOnlyRegistryForPDMInfo)
		{
			// In this mode the registry lookup comes before the stamp update, and no PDM refresh
			// is done.
			updatePDMInformationOfModelsFromRegistry(elements);
			ServiceManager sm = ServiceManagerHolder.get();
			CADOperationHandler cad = sm.getCADOperationHandler();
			cad.updateStamps(getOperationCollection(), elements);
		}
		else
		{
			findIdentityOfModels(elements);
			// Read after the refresh, so only elements still missing from the found-models set go
			// to the registry.
			Collection<OperationElement> elemsToUpdateFromRegistry = getElementsToFindInRegistry();
			updatePDMInformationOfModelsFromRegistry(elemsToUpdateFromRegistry);
		}
	}

	/**
	 * Returns the elements of the operation collection whose identifier equals none in the
	 * inherited _allModelsInDirectory, so that list must be filled before this runs. For example,
	 * collection {A, B} with directory {A} gives [B]. Each element is scanned linearly against the
	 * directory list.
	 */
	private ArrayList identifyDeletedModelsInOperationCollection()
	{
		OperationCollection c = getOperationCollection();
		Iterator collIter = c.getIterator();
		ArrayList<OperationElement> deletedModels=new  ArrayList<OperationElement> ();                 
		while (collIter.hasNext())
		{
			OperationElement element = (OperationElement) collIter.next();
			Iterator iter = _allModelsInDirectory.iterator();
			boolean found=false;
			while (iter.hasNext())
			{
				CADIdentifier modelInDirectory = (CADIdentifier) iter.next();
				if (element.getCADIdentifier().equals(modelInDirectory))
				{
					found=true;
					break;
				}
			}
			if (!found)
				deletedModels.add(element);
		}
		return deletedModels;
	}

	/**
	 * This method populates the PDM stamps of the 
	 * models through refresh by the PDM operation handler.
	 * @param elements
	 * @throws UserCancelException 
	 * @throws CADPDMException 
	 */

	protected void findIdentityOfModels(Collection elements) throws UserCancelException, CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		//refreshing Models in collection
		pdm.refreshOutOfDateModelsInPDMByRevisionRule(elements,true, getOperationCollection(), _pdmIdentityFoundModels);
	}

	/**
	 * The result flag is ignored; the call goes to the one-argument completeCollection.
	 */
	protected void completeCollection(Collection newElements, boolean result) 
	throws CADPDMException, UserCancelException
	{
		completeCollection(newElements);
	}


	/**
	 * This method returns the collection having the elements whose PDM ids needs to be found.
	 * @param newElements
	 * @return elements
	 * @throws CADPDMException
	 */
	protected Collection collectModelsToFindIdentities(Collection newElements) 
	throws CADPDMException
	{
		// Starts empty, so with no new elements and no refresh list the result is an empty list.
		Collection elements=new ArrayList();
		if (_useOnlyRegistryForPDMInfo)
		{
			ArrayList deletedModels = identifyDeletedModelsInOperationCollection();
			// Removing deleted models first keeps them out of the registry lookup that follows.
			getOperationCollection().removeAll(deletedModels,null);
			elements = getElementsToFindInRegistry();

		}
		else
		{
			if( ! ObjectUtil.isEmpty( newElements)) 
			{
				updateCADInformationOfModels(newElements);
				// With no filter this is newElements itself, not a copy, so the addAll below also
				// appends to the caller's collection.
				elements = getNonFilteredElementList(newElements);
			}
			if (_modelsToBeRefreshedFromTC != null)
			{
				ArrayList deletedModels = identifyDeletedModelsInOperationCollection();
				getOperationCollection().removeAll(deletedModels,null);
				// The deleted models are also removed from the shared refresh list, so they are
				// not refreshed now or on later runs.
				_modelsToBeRefreshedFromTC.removeAll(deletedModels);
				elements.addAll(_modelsToBeRefreshedFromTC);
			}
		}

		return elements;
	}

	private Collection getNonFilteredElementList(Collection elements)
	{
		Collection nonFilteredElementList = new ArrayList();
		if (_filter!=null)
		{
			Iterator iter = elements.iterator();
			while (iter.hasNext())
			{
				OperationElement opElem = (OperationElement)iter.next();

				// An element is kept only when filterElement returns false for it.
				if (!DependencyTableFilterCondition.filterElement(_filter, opElem))
				{
					nonFilteredElementList.add(opElem);
				}
			}
		}
		else
		{
			nonFilteredElementList = elements;
		}
		return nonFilteredElementList;
	}

	private void updateCADInformationOfModels(Collection elements) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationCollection c = getOperationCollection();
		CADOperationHandler cad = sm.getCADOperationHandler();
		cad.updateStamps(c, elements);
		// Stamps are updated for the whole batch before the in-CAD flag is set.
		cad.updateIsInCADFlag(elements);
	}

	private void populatePDMIdentifiedModels(Collection elements) throws CADPDMException
	{
		if (_pdmIdentityFoundModels!=null)
		{
			Iterator iter=elements.iterator();
			while (iter.hasNext())
			{
				OperationElement elem = (OperationElement)iter.next();
				_pdmIdentityFoundModels.add(elem.getCADIdentifier());
			}
		}
	}

	private void updatePDMInformationOfModelsFromRegistry(Collection elemsToFind) throws CADPDMException, UserCancelException
	{

		// When there is nothing to find, the registry is not contacted.
		if (!ObjectUtil.isEmpty(elemsToFind))
		{
			OperationElement[] elems= (OperationElement[])elemsToFind.toArray(new OperationElement[elemsToFind.size()]);
			ServiceManager sm = ServiceManagerHolder.get();
			PDMOperationHandler pdm = sm.getPDMOperationHandler();
			RegistryUpdator regUpdator = pdm.getRegistryUpdator();
			// The registry updator takes an array, hence the conversion above.
			regUpdator.findModelsFromRegistry(elems);
		}
	}

	/**
	 * In registry-only mode every element of the collection is returned; otherwise only those
	 * whose identifier is not in the found-models set.
	 */
	private Collection<OperationElement> getElementsToFindInRegistry()
	{
		Collection<OperationElement> elemsToFind=new ArrayList<OperationElement> ();
		OperationCollection c = getOperationCollection();
		Iterator collIter = c.getIterator();
		while (collIter.hasNext())
		{
			OperationElement elem= (OperationElement)collIter.next();
			CADIdentifier cadId = elem.getCADIdentifier(); 
			if (_useOnlyRegistryForPDMInfo)
			{
				elemsToFind.add(elem);
			}
			else
			{
				if (!_pdmIdentityFoundModels.contains(cadId))
				{
					elemsToFind.add(elem);
				}
			}
		}
		return elemsToFind;
	}

}
