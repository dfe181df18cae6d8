package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Filters a check-in collection down to the models that need saving, moving unchanged ones to the
 * non-modified list or hiding them when arrangements or assembly features force them to stay.
 */
public class SaveModifiedCollectionFilter {
	private OperationCollection _c = null;
	private Collection<OperationElement> _newElements = null;
	private Collection<OperationElement> _newMasterParents = null;
	
	private Collection<OperationElement> _existingNonModifiedModels = null ;
	
	/**
	 * Set once arrangements or assembly features are found; from then on unchanged models are
	 * hidden rather than removed, in both the pre and post identification passes.
	 */
	private boolean _hasArrangementsOrAlfs = false;
	/**
	 * True whenever a master parent collection was passed in, which switches the
	 * pre-identification pass to the family table path.
	 */
	private boolean _famTabAdded = false;
	private boolean _alwaysKeepRoots = false;
	
	/**
	 * Roots and their in-collection masters that must survive filtering; null unless
	 * alwaysKeepRoots was requested.
	 */
	private Collection<OperationElement> _alwaysKeepModels = null;  
	   
	public SaveModifiedCollectionFilter(final OperationCollection c, final Collection<OperationElement> newElements,
			final boolean alwaysKeepRoots) {
		this(c, newElements, null, alwaysKeepRoots);
	}

	public SaveModifiedCollectionFilter(final OperationCollection c, final Collection<OperationElement> newElements,
			final Collection<OperationElement> newMasterParents, final boolean alwaysKeepRoots) {
		this(c, newElements, newMasterParents, null, alwaysKeepRoots);
	}

	public SaveModifiedCollectionFilter(final OperationCollection c, final Collection<OperationElement> newElements,
			final Collection<OperationElement> newMasterParents, final Collection<OperationElement> existingNonModifiedModels,
			final boolean alwaysKeepRoots) {
		_c = c;
		_newElements = newElements;
		_newMasterParents = newMasterParents;
		// A non-null collection counts even when it is empty.
		if (_newMasterParents != null)
			_famTabAdded = true;
		
		_existingNonModifiedModels = existingNonModifiedModels;
		_alwaysKeepRoots = alwaysKeepRoots;
		setRMBSaveAsData(c);
	}
	   
	private void setRMBSaveAsData(final OperationCollection c) {
		// Builds the keep set only once; a non-empty set from an earlier call is left as it is.
		if (_alwaysKeepRoots && ObjectUtil.isEmpty(_alwaysKeepModels)) {
			// get all root elements and their masters so they are always kept
			_alwaysKeepModels = new HashSet<OperationElement>();
			Iterator<OperationElement> rootIter = c.getIteratorRootOnly();
			while (rootIter.hasNext()) {
				OperationElement testElem = rootIter.next();
				_alwaysKeepModels.add(testElem);

				// add the master dependencies that are present in the collection
				CADRelation[] rels = testElem.getMasterRelations();
				for (int ii = 0; ii < rels.length; ii++) {
					CADRelation rel = rels[ii];
					CADIdentifier masterCadId = rel.getChild();
					OperationElement masterElem = c.get(masterCadId);
					// Masters not present in this collection are skipped, so only elements that
					// can be kept end up in the set.
					if (masterElem != null && !_alwaysKeepModels.contains(masterElem)) {
						_alwaysKeepModels.add(masterElem);
					}
				}
			}
		}		
	}

	/**
	 * Stamps are refreshed first because the unchanged test compares them against the PDM version.
	 */
	public void filterPrePDMIdentification() throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
	    sm.getCADOperationHandler().updateStamps(_c, _newElements);
	    
    	if (_famTabAdded) {
	    	checkArrangementsInFTStructure();
	    	removeOrSetDisplayOffForNonModifiedModels(_c, _newMasterParents);
	    }
	    else
	    	removeUnchangedModelsFromCollection();
	}
	
	public void filterPostPDMIdentification() throws CADPDMException {
		removeNonModifiedModelsAndSetRoots();
	}
	
	/**
	 * Splits the collection into unchanged and modified models, keeps unchanged dependencies of
	 * modified models as non-modified, then removes the rest and resets roots.
	 */
	private void removeUnchangedModelsFromCollection() throws CADPDMException {
		CheckInCollection c = (CheckInCollection) _c;
		Collection newElements = _newElements;
		
		// Set of all elements that are not modified.
		Set<OperationElement> removed = new HashSet<OperationElement>();

		// Set of elements that are modified.
		Set<OperationElement> preserved = new HashSet<OperationElement>();
		
		// get the unchanged and modified models
		getUnchangedModels( c, removed, preserved );
		
		// restore models if assembly has saved arrangements with assembly feature if they are checked in.
		restoreModelsForArrangementsOrAlfs(removed, preserved);
		
		// get unchanged dependencies for modified models and remove them from the removed list
		Collection<OperationElement> nonModifiedElems = getNonModifiedDependencies(c, removed, preserved);

		// remove dependencies from the removed collection, remove the removed models
		ServiceManager sm = ServiceManagerHolder.get();

		// Drawing dependencies are looked up over both sets together so a drawing inside either
		// one is not counted as a referencing drawing.
		Collection<OperationElement> elements = new HashSet<OperationElement>();
		elements.addAll(removed);
		elements.addAll(nonModifiedElems);
		
		// get and remove all drawing dependencies regardless if modified or unchanged
		Collection<OperationElement> drwDependencies = getDrawingDependencies(elements);
		// Anything a kept drawing references stays in the collection, even when unchanged.
		removed.removeAll(drwDependencies);
		nonModifiedElems.removeAll(drwDependencies);
		// remove from checkin collection and newElements
		c.removeAll(removed, null);
		newElements.removeAll(removed);
		
		// remove the parents in family tables and the dependencies of the modified models that are deemed to be unchanged
		c.removeAll(nonModifiedElems, null);
		// Unlike the removed set, these are recorded as non-modified so they remain available as
		// dependencies of modified models.
		for (Iterator i = nonModifiedElems.iterator(); i.hasNext();) {
			OperationElement elem = (OperationElement) i.next();
			// add unchanged elements to the unchanged elements collection
			c.addNonModified(elem);
			newElements.remove(elem);
		}
		
		//After unchanged models are removed set roots for newly modified collection.
		if (c.getSize() > 0) {
			CADOperationHandler cad = sm.getCADOperationHandler();
			cad.setRoots(c);
		}
	}

	/**
	 * Moves each removed child of a preserved element, together with its family table generics,
	 * from the removed set into the returned set; the removed set is changed in place.
	 */
	private Collection getNonModifiedDependencies(OperationCollection c, Collection removed, Collection preserved) throws CADPDMException {
		// If a modified element has dependencies that are not modified then they should be marked as unchanged
		Set<OperationElement> markNonModified = new HashSet<OperationElement>();
	    for (Iterator i = preserved.iterator(); i.hasNext();) {
	    	OperationElement parent = (OperationElement)i.next();
			CADRelation[] rels = parent.getRelations();
	    	for ( int i2 = 0; i2 < rels.length; i2++) {
				// Relations to elements outside this collection are ignored.
				OperationElement child = c.get( rels[i2].getChild() );
				if (child == null) {
					continue;
				}
				if (removed.contains(child)) {
					// The dependency and its family table generics are taken out of the removed set
					// and marked as unchanged instead.
					Set<OperationElement> elems = new HashSet<OperationElement> ();
					getAllFamilyTableMembers(child, elems);
					elems.add(child);
					removed.removeAll(elems);
					markNonModified.addAll(elems);
					continue;
				}
	    	}
	    } // for each preserved element
	    
	    return markNonModified;
	}
	
	/**
	 * Always kept models and their generics go to preserved and are pulled back out of removed;
	 * other elements are sorted by the stamp comparison.
	 */
	private void getUnchangedModels (OperationCollection c, Collection removed, Collection preserved) { 
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		Registry reg = sm.getRegistry();
		Iterator iter;
		
		iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			// keep rmb save as data
			if (!ObjectUtil.isEmpty(_alwaysKeepModels) && _alwaysKeepModels.contains(elem)) {
				preserved.add(elem);
				try {
					Set<OperationElement> elems = new HashSet<OperationElement>();
					// Generics found here are also added to the keep set, so later passes treat
					// them as kept.
					getAllFamilyTableMembers(elem, elems); // add checks for failure
					for (Iterator i = elems.iterator(); i.hasNext();) {
						OperationElement masterElem = (OperationElement)i.next();
						preserved.add(masterElem);
						if (removed.contains(masterElem))
							removed.remove(masterElem);
						if (!_alwaysKeepModels.contains(masterElem))
							_alwaysKeepModels.add(masterElem);
					}
				} catch (CADPDMException e) {
					LogHolder.log(Log.DEVELOPER_DEBUG, "Error for setRMBSaveAsData", e);
				}
				continue;
			}
			if (isStampComparisonSame(elem)) {
				// mark as unchanged model since timestamps are identical, this may turn off later due to arrangements or alf's
				if (!cfg.getCheckInOwnerIntegrationIgnore() && reg.isModelFromJT(elem))
					((CheckInElement) elem).setModelFromJT(true);
				removed.add(elem);
			} else
				preserved.add(elem);
		}
	}
	
	/**
	 * Climbs from a non-master element to its generic, then the generic's generic, collecting each
	 * one found; stops at a master or at a generic not in the element's collection.
	 */
	private void getAllFamilyTableMembers(OperationElement parent, Set<OperationElement> elements) throws CADPDMException {
		// go up the relation hierarchy finding and identifying all family table parents as masters to keep for save/cancel check out
		if (!parent.isMaster()) {
			ServiceManager sm = ServiceManagerHolder.get();
			CADOperationHandler cad = sm.getCADOperationHandler();
			CADIdentifier genID = cad.getGenericCadId(parent.getCADIdentifier());
			OperationElement child = parent.getOperationCollection().get(genID); // add checks for failure
			if (child != null) {
				elements.add(child);
				getAllFamilyTableMembers(child, elements);
			}
		}
	}
	
	/**
	 * Any failure reading the stamps counts as modified, so an element is never dropped on an
	 * error.
	 */
	private boolean isStampComparisonSame (OperationElement elem) {
		boolean toReduce = false;
		try {
			// Set reduced for unmodified elements.
			PDMInfo info = elem.getPDMInfo();
			StampComparison stampComp = info.getStampInfo().isNewVersionInCAD(elem);
			// Remove the element only if it is the same as the version in PDM.
			if (stampComp.isSame()) {
				toReduce = true;
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, e.getLocalizedMessage());
		}
		return toReduce;
	}
	
	/**
	 * When a modified assembly carries arrangements or assembly features every unchanged model is
	 * kept but hidden, and the removed set ends up empty.
	 */
	private void restoreModelsForArrangementsOrAlfs(Set<OperationElement> removed, Set<OperationElement> preserved) throws CADPDMException {
		boolean saveArrangementsOrAlfs = modifiedAssembliesHasArrangementsOrAlfs(preserved);
		if (saveArrangementsOrAlfs) {
			// need the flag so that they are not actually removed later
			_hasArrangementsOrAlfs = true;
			Iterator iter = removed.iterator();
			while (iter.hasNext()) {
				CheckInElement chkElem = (CheckInElement)iter.next();
				chkElem.setDisplay(false);
				preserved.add(chkElem);
			}
			removed.clear();
		}
	}
	
	/**
	 * Returns at the first root element or, with assembly features enabled, the first element that
	 * has one; iteration order of the set decides which element is checked. Always false when all
	 * three settings are off.
	 */
	private boolean modifiedAssembliesHasArrangementsOrAlfs(Set<OperationElement> modifiedModels) throws CADPDMException {
		boolean result = false;
		
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		boolean saveArrangements = cfg.getCheckInArrangements();
		boolean saveAlfs = cfg.getCheckInAuxfilesAssemblyFeature() || cfg.getCheckInAuxfilesAssemblyPartOccurrences();
		if (saveArrangements || saveAlfs ) {
			CADOperationHandler cad = sm.getCADOperationHandler();
			Iterator<OperationElement> iter = modifiedModels.iterator();
			while (iter.hasNext()) {
				OperationElement testElem = iter.next();
				if (testElem.isRootOfOperation()) {
					result = cad.hasCADArrangement(testElem);
					// A root without an arrangement still ends the search with false, even if
					// later elements have assembly features.
					break; //no need to check more then we have to, only check the top of the hierarchy
				} else if (saveAlfs && cad.hasAssemblyFeature(testElem)) {
					result = true;
					break; //no need to check more then we have to, only check the top of the hierarchy
				}
			}
		}
		return result;
	}
	
	/**
	 * Second pass after PDM identification: moves non-modified models known to PDM out of the
	 * collection, or hides them, then resets roots and, for a root save as, display and operands.
	 */
	public void removeNonModifiedModelsAndSetRoots() throws CADPDMException {
		OperationCollection c = _c;

		ArrayList<OperationElement> nonModifiedModels = ((CheckInCollection)c).getNonModifiedModels(); // returns all non-modified
    	// Kept models are dropped from the list so they are neither removed nor hidden here.
    	if ( !ObjectUtil.isEmpty(_alwaysKeepModels) ) {
    		// no need to include in list, set display and operands means they will come in anyway
    		Iterator<OperationElement> iter = _alwaysKeepModels.iterator();
    		while (iter.hasNext()) {
    			OperationElement testElem = iter.next();
				if (nonModifiedModels.contains(testElem))
					nonModifiedModels.remove(testElem);
    		}
    	}
    	ServiceManager sm = ServiceManagerHolder.get();

		if (!ObjectUtil.isEmpty(nonModifiedModels)) {
			removeDrawingDependenciesFromCollection(nonModifiedModels);
			if (!ObjectUtil.isEmpty(nonModifiedModels) && !ObjectUtil.isEmpty(_existingNonModifiedModels)) {
				removeMasterParentFromNonModifiedCollection(nonModifiedModels);
			}
			
			for (Iterator iterator = nonModifiedModels.iterator(); iterator.hasNext();) {
				OperationElement elem = (OperationElement) iterator.next();

				// remove the elements if they are being deemed as being unmodified.
				boolean setNonModified = !_hasArrangementsOrAlfs;
 
				// Models whose PDM state is unknown are neither removed nor hidden.
				if (elem.getPDMInfo().isInPDM().isKnown()) {
					if (setNonModified) {
						c.remove(elem.getCADIdentifier());
						((CheckInCollection)c).addNonModified(elem);
						_newElements.remove(elem);
					} else {
						((CheckInElement)elem).setDisplay(false); // mark as not applicable for owner integration
					}
				}
			}
		}
		if (c.getSize() > 0) {
			CADOperationHandler cad = sm.getCADOperationHandler();
			cad.setRoots(c);
		}
		// Runs even on an empty collection, unlike the setRoots call above.
		CADOperationHandler cad = sm.getCADOperationHandler();
		cad.setRootsOfOperation(c);
		if ( !ObjectUtil.isEmpty(_alwaysKeepModels) ) {
			hideRelationsIfElemDoesNotExist(c);
			setDisplayAndOperandsForSaveAs(c);
		}
	}
	
	/**
	 * Family table path: moves unchanged dependents of the new master parents to non-modified, or
	 * hides them, then adds generics of the kept models to the keep set.
	 */
	private void removeOrSetDisplayOffForNonModifiedModels(OperationCollection c, Collection<OperationElement> newMasterParent)
		throws CADPDMException {

		Collection<OperationElement> addElemsToNonModified = new ArrayList<OperationElement> ();
		getNonModifiedFTModelDependencies(c, newMasterParent, addElemsToNonModified);
		Iterator iterator = addElemsToNonModified.iterator();
		while (iterator.hasNext()) {
			OperationElement elem = (OperationElement) iterator.next();
			if (!_hasArrangementsOrAlfs) {
				CheckInCollection cic = (CheckInCollection)c;
				cic.remove(elem.getCADIdentifier());
				_newElements.remove(elem);
				// Guards against a second non-modified entry for the same identifier.
				if (cic.getNonModified(elem.getCADIdentifier()) == null)
					cic.addNonModified(elem);
			}
			// keep the element but set display to false
			else { 
				CheckInElement chkElem = (CheckInElement)elem;
				chkElem.setDisplay(false);
			}
		}
		if (!ObjectUtil.isEmpty(_alwaysKeepModels)) {
			// add the family table generics of the always kept models as well
			Iterator<OperationElement> iter = _alwaysKeepModels.iterator();
			Collection<OperationElement> mastersToAdd = new HashSet<OperationElement>();
			while (iter.hasNext()) {
				OperationElement elem = iter.next();
				Set<OperationElement> elems = new HashSet<OperationElement> ();
				getAllFamilyTableMembers(elem, elems);
				for (Iterator i = elems.iterator(); i.hasNext();) {
					OperationElement masterElem = (OperationElement)i.next();
					if (masterElem != null && !mastersToAdd.contains(masterElem))
						mastersToAdd.add(masterElem);
				}
			}
			if (!ObjectUtil.isEmpty(mastersToAdd))
				_alwaysKeepModels.addAll(mastersToAdd);
		}
	}
	
	/**
	 * Collects children of the given parents that the parent's generic assembly references and
	 * that are already non-modified, plus their generics. Children matched only through their
	 * master whose master is still modified are processed again as parents, recursing until none
	 * are left.
	 */
	private void getNonModifiedFTModelDependencies(OperationCollection c, Collection<OperationElement> parentElements,
			Collection<OperationElement> addElemsToNonModified) throws CADPDMException {
		Collection<OperationElement> newElemsToProcess = new ArrayList<OperationElement>();
		Iterator iterator = parentElements.iterator();
		CheckInCollection cic = (CheckInCollection)c;
		while (iterator.hasNext()) {
	    	OperationElement parentElem = (OperationElement)iterator.next();
	    	CADRelation[] nonMasterRels = parentElem.getNonMasterRelations();
			for (int i = 0; i < nonMasterRels.length; i++) {
				CADIdentifier childId = nonMasterRels[i].getChild();
				CADIdentifier parentMasterCadId = parentElem.getMasterDependency();
				
				OperationElement childElem = c.get(childId);
				if (childElem == null)
					continue;
				
				boolean addToNonModified = false;
				// getAny is used here while the child lookup uses get, so the generic can be found
				// where a plain get would miss it.
				OperationElement parentMasterElem = (parentMasterCadId != null) ? c.getAny(parentMasterCadId) : null;
				boolean depMdlInGenAsm = isModelReferencedByGenericAssembly(parentMasterElem, childId);
				if (depMdlInGenAsm ) {	// is it referenced by the generic assembly
					OperationElement nonModifiedElem = cic.getNonModified(childId);
					if (nonModifiedElem != null) {
						if (addElemsToNonModified.contains(childElem))
							continue;
						addToNonModified = true;
					}
				} 
				else {
					OperationElement elem = c.getAny(childId);
			    	if (elem != null) {
			    		// A child not referenced directly may still match through its own master
			    		// dependency.
			    		depMdlInGenAsm = elem.getMasterDependency() != null ? isModelReferencedByGenericAssembly(parentMasterElem, elem.getMasterDependency()) : false;
			    		if (depMdlInGenAsm) {
							CADRelation[] mRels = childElem.getMasterRelations();
							if (mRels.length > 0) {
								// Only the first master relation is checked.
								CADIdentifier masterId = mRels[0].getChild();
								OperationElement nonModifiedElem = cic.getNonModified(masterId);
								OperationElement mainElem = c.get(masterId);
								if (nonModifiedElem != null) {
									if (addElemsToNonModified.contains(childElem))
										continue;
									addToNonModified = true;
								}
								else if (mainElem != null) {
									newElemsToProcess.add(childElem);
								}
							}
			    		}
			    	}
				}
		    	if (addToNonModified) {
		    		addElemsToNonModified.add(childElem);
		    		Set<OperationElement> allMasterElements = new HashSet<OperationElement>();
		    		getAllFamilyTableMembers(childElem, allMasterElements);
					addElemsToNonModified.addAll(allMasterElements);
		    	}
			}
		}
		if (newElemsToProcess.size() > 0)
			getNonModifiedFTModelDependencies(c, newElemsToProcess, addElemsToNonModified);
	}

	/**
	 * True only when the given generic assembly has a non-master relation to exactly this
	 * identifier; false for a null assembly.
	 */
	public Boolean isModelReferencedByGenericAssembly(OperationElement genericAsm, CADIdentifier childCadId) {
		Boolean result = false;
		if (genericAsm != null) {
			CADRelation[] nmRels = genericAsm.getNonMasterRelations();
			for (int i = 0; i < nmRels.length; i++) {
				CADIdentifier depMdlId = nmRels[i].getChild();
				if( depMdlId.equals(childCadId) ) {
					result = true; // this is dependent on the family table owning assembly's master dependency
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only the roots are tested, because only the top of the hierarchy is checked for
	 * arrangements.
	 */
	private void checkArrangementsInFTStructure() throws CADPDMException {
		// get all root modified elements in the collection
		Set<OperationElement> preserveRoots = new HashSet<OperationElement>();
		Iterator modifiedRootIter = _c.getIteratorRootOnly();
		while (modifiedRootIter.hasNext()) {
			OperationElement elem= (OperationElement) modifiedRootIter.next();
			if(!preserveRoots.contains(elem)){
				preserveRoots.add(elem);
			}
		}

		_hasArrangementsOrAlfs = modifiedAssembliesHasArrangementsOrAlfs(preserveRoots);
	}
	
	/**
	 * Returns the in-collection children, and their generics, of every drawing not in the given
	 * collection.
	 */
	private Collection<OperationElement> getDrawingDependencies(Collection<OperationElement> checkDrawingDependencies)
			throws CADPDMException {
		
		CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
		Collection<OperationElement> drawingDependencies = new HashSet<OperationElement> ();
		Iterator<OperationElement> iter = _c.getIterator();
		while (iter.hasNext()) {
			OperationElement testElem = iter.next();
			if (cad.isDrawing(testElem) && !checkDrawingDependencies.contains(testElem)) {
				CADRelation[] rels = testElem.getRelations();
				for (CADRelation rel: rels) {
					CADIdentifier childId = rel.getChild();
			    	OperationElement elem = _c.get(childId);
			    	if (elem != null) {
			    		drawingDependencies.add(elem);
				    	getAllFamilyTableMembers(elem, (Set) drawingDependencies);
			    	}
		    	}
			}
		}
		return drawingDependencies;
	}
	
	private void removeDrawingDependenciesFromCollection(Collection<OperationElement> elements) throws CADPDMException {
		// only if the elements is not empty
		if (!ObjectUtil.isEmpty(elements)) {
			Collection<OperationElement> drwDependencies = getDrawingDependencies(elements);
			elements.removeAll(drwDependencies);
		}
	}

	/**
	 * Models the caller already knew as non-modified are taken out so they are not processed
	 * twice.
	 */
	private void removeMasterParentFromNonModifiedCollection(Collection<OperationElement> nonModifiedModels) {
		nonModifiedModels.removeAll(_existingNonModifiedModels); 
	}

	/**
	 * Flags relations whose child is absent from the collection so the interface does not show
	 * dangling links.
	 */
	private boolean hideRelationsIfElemDoesNotExist (OperationCollection c) {
		boolean result = false;
		Iterator<OperationElement> iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement testElem = iter.next();
			CADRelation[] rels = testElem.getRelations();
			for (int ii = 0, n = rels.length; ii < n; ii++) {
				CADRelation rel = rels[ii];
				if (rel != null) {
					CADIdentifier childCadId = rel.getChild();
					OperationElement childElem = c.get(childCadId);
					if (childElem == null) {
						rel.setHideFromGUI(true);
						result = true;
					}
				}
			}
		}
		return result;
	}

	// show only the always kept models and their new children; hide and deselect the rest
	private boolean setDisplayAndOperandsForSaveAs(OperationCollection c) {
		boolean result = false;
		// fix display and operand with right click data and the rest as not visible/not operand
		ArrayList<OperationElement> modelChildren = new ArrayList<OperationElement>();
		Iterator<OperationElement> childIter = _alwaysKeepModels.iterator();
		while(childIter.hasNext()) {
			OperationElement parentElem = childIter.next();
			((CheckInElement) parentElem).setDisplay(true);
			CADRelation[] rels = parentElem.getNonMasterRelations();
			for (int ii = 0, n = rels.length; ii < n; ii++) {
				CADRelation rel = rels[ii];
				if (rel != null) {
					CADIdentifier childCadId = rel.getChild();
					OperationElement childElem = c.get(childCadId);
					if (childElem != null)
						modelChildren.add(childElem);
					else
						rel.setHideFromGUI(true);
				}
			}
		}
		Collection<OperationElement> newChildren = new HashSet<OperationElement>();
		Iterator<OperationElement> iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement testElem = iter.next();
			if (_alwaysKeepModels.contains(testElem))
				continue;
			if (modelChildren.contains(testElem)) {
				PDMInfo info = testElem.getPDMInfo();
				if (info != null) {
					if (info.isInPDM().isTrue()) {
						((CheckInElement) testElem).setDisplay(false);
						((CheckInElement) testElem).setOperand(false);
						result = true;
					}
					else {
						newChildren.add(testElem);
					}
				}
			}
			else {
				((CheckInElement) testElem).setDisplay(false);
				((CheckInElement) testElem).setOperand(false);
				result = true;
			}
		}
		// make the new children, their new assembly components and their masters available for save/cancel check out
		makeNewChildrenAvailableForSave(c, newChildren);
		makeNewMastersAvailableForSave(c, newChildren);

		return result;
	}
	
	/**
	 * Recurses through assembly components only, so a new child's new subassemblies are shown and
	 * selected too.
	 */
	private boolean makeNewChildrenAvailableForSave(OperationCollection c, Collection<OperationElement> newChildren) {
		boolean result = false;
		Collection<OperationElement> newParents = new HashSet<OperationElement>();
		Iterator<OperationElement> iter = newChildren.iterator();
		while (iter.hasNext()) {
			OperationElement parentElem = iter.next();
			CADRelation[] rels = parentElem.getNonMasterRelations();
			for (int ii = 0, n = rels.length; ii < n; ii++) {
				CADRelation rel = rels[ii];
				if (rel != null) {
					CADIdentifier childCadId = rel.getChild();
					OperationElement childElem = c.get(childCadId);
					if (childElem != null) {
						PDMInfo info = childElem.getPDMInfo();
						if (info != null && !info.isInPDM().isTrue()) {
							((CheckInElement) childElem).setDisplay(true);
							((CheckInElement) childElem).setOperand(true);
							result = true;
							if (rel.isAssemblyComponent())
								newParents.add(childElem);
						}
					}
				}
			}
		}
		if (!ObjectUtil.isEmpty(newParents)) {
			makeNewChildrenAvailableForSave(c, newParents);
		}
		return result;
	}

	/**
	 * Masters are only made visible, not selected; a lookup failure stops the loop and is logged.
	 */
	private boolean makeNewMastersAvailableForSave(OperationCollection c, Collection<OperationElement> newChildren) {
		boolean result = false;
		try {
			// iterate over new children and get their masters and make them available as well. 
			Iterator<OperationElement> iter = newChildren.iterator();
			while (iter.hasNext()) {
				OperationElement childElem = iter.next();
				Set<OperationElement> allMasterElements = new HashSet<OperationElement>();
				getAllFamilyTableMembers(childElem, allMasterElements);
				Iterator<OperationElement> masterIter = allMasterElements.iterator();
				while (masterIter.hasNext()) {
					OperationElement masterElem = masterIter.next();
					((CheckInElement) masterElem).setDisplay(true);
					result = true;
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.DEVELOPER_DEBUG, "Error for makeNewChildrenAvailableForSave", e);
		}
		return result;
	}
}
