package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 
 * This class collects the BOM dependencies of the given parent elements,
 * level by level, into the SOAElementCollector.
 */
public class SOABOMDependencyCollector implements InterruptibleOperation,
		InterruptibleOperationHelper.HierarchicalTraversalOperation {
	
	String _view = null;
	
	private SOAElementCollector _ec = null;
	
	private Collection _originalParents = null;
	
	private Iterator _parentIterator = null;
	
	private Collection _newElements = new ArrayList(); 
	
	private Collection _obsoleteElements = new HashSet();

	private String _msg = null;
	
 	private int _limit = -1;
	
	/**
	 * Constructor 
	 * @param view - BOM view type to use (can be null); if empty, the default view type
	 * of the first parent is used
	 * @param parents - collection of OperationElement(s) 
	 * which are elements to be processed for BOM dependencies
	 * @param ec - SOAElementCollector into which found dependencies are placed
	 * @param msg - message shown on the operation monitor (can be empty)
	 */
	public SOABOMDependencyCollector(String view, Collection parents, SOAElementCollector ec, String msg)
	{
		_view = view;
		_ec = ec;
		_originalParents = parents;
		_parentIterator = parents.iterator();
		_msg = msg;
	}
	
	/**
	 * Constructor 
	 * @param parents - collection of OperationElement which are elements to be processed for BOM dependencies
	 * @param ec - SOAElementCollector into which found dependencies are placed
	 * @param msg - message shown on the operation monitor (can be empty)
	 */	
	public SOABOMDependencyCollector(Collection parents, SOAElementCollector ec, String msg)
	{
		this(null, parents, ec, msg);
	}	
	
	/** 
	 * Checks if whether the operation has more work to process
	 * @return true - if there is more work to process, false otherwise
	 */
	public boolean hasMore()
	{
		return _parentIterator.hasNext();
	}
	
	/** 
	 * Executes the operator
	 * @return true if new elements were found, false otherwise
	 * @throws CADPDMException
	 * @throws UserCancelException
	 * @throws UserPauseException
	 */
	public boolean execute() 
		throws CADPDMException, UserCancelException, UserPauseException
	{
		LogHolder.entering("SOABOMDependencyCollector.execute");
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		// With no view given, the default BOM view type of the first parent is used. If none
		// exists, the traversal is skipped by emptying the iterator, and "view" is set so this
		// lookup is not repeated.
		if (ObjectUtil.isEmpty(_view)) {
			SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
			Iterator iter = _originalParents.iterator();
			if (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				_view = tm.getDefaultBOMViewType(elem.getCADIdentifier().getCADType());
			}
			if (ObjectUtil.isEmpty(_view)) {
				LogHolder.debug("No view type for SOABOMDependencyCollector");
				_parentIterator = Collections.EMPTY_LIST.iterator();
				_view = "view";
			} 
		} 
		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		String ruleName = ((SOACheckOutCollection)c).getSOARevConfiguration().getRevisionRuleName();
		RevisionRuleHelper rule = new RevisionRuleHelper(ruleName);
		try {
			_ec.setNewElementCollection(this, _newElements);
			c.setObsoleteElementCollection(this, _obsoleteElements);
			int relLevel = 0;
			// The level limit applies to the outer loop only. A limit of 0 processes nothing, and
			// any negative value means no limit.
			while (_parentIterator.hasNext() && (_limit < 0 || relLevel < _limit)) {
				LogHolder.debug("Looking for BOM dependencies at level ", LogHolder.wrap(relLevel));
				while (_parentIterator.hasNext()) {
					om.handleInterrupt();
					OperationElement elem = (OperationElement) _parentIterator.next();
					CheckOutElement coElem = (CheckOutElement) elem;
					// Relations marked obsolete are cleared first so that they are collected
					// again.
					if (coElem.isObsoleteRelations()) {
						elem.clearRelations();
						coElem.setObsoleteRelations(false);
					}
					if (elem.hasAllRelations()) {
						continue;
					}
					// Only elements that have an existing revision, or are revised by copy, are
					// expanded. All others are still marked as having all their relations so they
					// are not visited again.
					if (SOAItemHelper.getExistingItemRev(elem) != null || SOAItemHelper.isRevisedByCopy(elem)) {
						_ec.setAddAsRoot(false);
						if (SOABOMHelper.addDependencies(_ec, elem, _view, rule))
							result = true;
					}
					elem.setAllRelations(true);
					coElem.setObsoleteRelations(false);
				}
				// New elements found at this level become the parents for the next level. A fresh
				// collection is installed so the next level's finds stay separate.
				_parentIterator = _newElements.iterator();
				if (_parentIterator.hasNext()) {
					_newElements = new ArrayList();
					_ec.setNewElementCollection(this, _newElements);
				} else {
					Collection obsolete = getObsoleteElements();
					if (obsolete != null) {
						LogHolder.debug("Reprocessing elements with obsolete dependencies");
						_parentIterator = obsolete.iterator();
						_newElements = new ArrayList();
						_ec.setNewElementCollection(this, _newElements);
						// Resets the level so the limit counts again from 0 after the increment
						// below.
						relLevel = -1; // Makes sure it goes to zero
					} else {
						LogHolder.debug("Removing unreachable elements");
						// Runs only after no new or obsolete elements remain, so elements still
						// being traversed are not pruned.
						removeUnreachableElements();
					}
				}
				relLevel++;
			}
		} finally {
			_ec.setNewElementCollection(this, null);
			c.setObsoleteElementCollection(this, null);
			LogHolder.exiting("SOABOMDependencyCollector.execute");
		}
		return result;
	}

	/**
	 * Executes the operation reporting progress to the operation monitor
	 * @throws CADPDMException
	 * @throws UserCancelException
	 * @throws UserPauseException
	 */
	public boolean executeWithMonitor()
	throws CADPDMException, UserCancelException, UserPauseException
	{
		if (!ObjectUtil.isEmpty(_msg)) {
			ServiceManagerHolder.get().getOperationMonitor().start(_msg, -1);
		}
		return execute();
	}

	public int getLimit()
	{
		return _limit;
	}
	
	/**
	 * Sets the maximum number of BOM levels the operator should traverse.
	 * (< 0 for no limit)
	 * @param limit The limit to set.
	 */
	public void setLimit(int limit)
	{
		_limit = limit;
		LogHolder.debug("SOABOMDependencyCollector limit set to ", LogHolder.wrap(limit));
	}	
	
	/**
	 * Returns null rather than an empty list when no element is still obsolete. Callers test for
	 * null.
	 */
	protected Collection getObsoleteElements() {
		Collection result = null;
		Iterator iter = _obsoleteElements.iterator();
		while(iter.hasNext()) {
			CheckOutElement elem = (CheckOutElement)iter.next();
			if (elem.isObsoleteRelations()) {
				if (result == null) {
					result = new ArrayList(_obsoleteElements.size());
				}
				result.add(elem);
			}
		}
		return result;
	}
	
	protected void removeUnreachableElements() {
		OperationCollection c = _ec.getOperationCollection();
		// With no roots, every element would be unreachable, so nothing is removed.
		if (c.getSizeRoots() < 1) { // Avoid wiping out the whole checkout set
			return;
		}
		c.removeUnreachable();
	}	
}
