package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects dependencies level by level for a checkout; most state is static, so it is shared by
 * every instance and must be cleared per run through initStaticMembers.
 */
public class SOADependencyCollector implements InterruptibleOperation,
											   InterruptibleOperationHelper.HierarchicalTraversalOperation
{
	private static Collection _JTDatasets = new ArrayList();
	protected static SOAElementCollector _ec = null;
	private static boolean _isPartFamily = false;
	private Collection _parents = null;;
	protected Collection _newElements = new ArrayList();
	private Collection _impliedbyTopParent = new ArrayList(); 
	private static Collection _exportFailedElems = new ArrayList();
	private static HashMap _exportFailedElemsMap = new HashMap();
	private static ArrayList _exportFailedElemsParents = new ArrayList();
	private static HashSet _elementsFromSideWayTraversal= new HashSet();
	
	// Below collection keeps track of those drawing data sets, which can be loaded as root
	private static Collection _drwAsRoots = new ArrayList(); 
	private static HashMap _unConfiguredChildrenMap = new HashMap();
	private static HashMap _bomDependenciesMap = new HashMap(); ;
	private static ArrayList _excludedParents = new ArrayList();
	private boolean _useBOMPlusGRM = true;
	private SynchronizationHandler.GetDrawingToInclude _getDrawingdataToInclude = SynchronizationHandler.GetDrawingToInclude.NONE;
	private boolean _bomConditionPresent = false;
	private String _msg = null;
	private boolean _includeDrawings = false;
	private static boolean _syncBOMAction = false;
	private static boolean _checkImpliedDependencies = false;
	private static Approval _canIncludeDrwAllDep = Approval.PROMPT;
	private static boolean _ambiguous = false;
	private static HashMap _drawingDSModels = new HashMap();
	/**
	 * -1 until setLimit is called.
	 */
	private int _limit = -1;
	public static boolean _noRevRule = false;
	private static HashMap<CADIdentifier, ArrayList<CADIdentifier>> _cachedGRMRelationsMap =
		new HashMap<CADIdentifier, ArrayList<CADIdentifier>>();
	public static boolean _isGRM = false;
	
	/**
	 * Handed to DependencyLoader when drawings are loaded; null unless assigned elsewhere.
	 */
	private Map _revisionObtainedfromBOMExpnsion = null;
	protected Collection getElementsForNextLevelDependency() throws CADPDMException
	{
		return _newElements;
	}
	// returns collection of models, for which drawing search is to be carried
	
	
	private Collection collectModelsForDrwingDependency(
		boolean impliedDependencies, boolean impliedRoot) throws CADPDMException,
																	 UserCancelException,
																	 UserPauseException
	{
		Collection result = new ArrayList();
		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		// With neither drawings nor implied dependencies requested, only a root-level call
		// contributes anything; a non-root call returns an empty collection.
		if((!_includeDrawings) && (!impliedDependencies))
		{
			// Implied models may be on the topmost level or lower levels
			// if this is for topmost level, i.e impliedRoot true then consider the models implied by the top parent
			if (impliedRoot) {
				if (! ObjectUtil.isEmpty(_impliedbyTopParent))
				result.addAll(_impliedbyTopParent);
			}
		}else
		{
			result.addAll(collectModelsForDrawingDependency());
		}
		return result;
	}
	// loads the drawings referencing the given models, then collects the dependencies of the drawings
	private boolean loadDrawingsWithDependentModels(Collection parentModels, int drwDependencyLevel,
													SynchronizationHandler.IncludeDrawingTypes drwTypes, RevisionRule revrule) throws CADPDMException,
																											   UserCancelException,
																											   UserPauseException
	{
		LogHolder.entering("SOADependencyCollector.loadDrawingsWithOneLevelDependendModel entering");
		
		boolean result = false;
		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		// Locks the revision of every element already in the operation collection before drawings
		// are loaded, so the following loads cannot change revisions chosen so far.
		lockModelsRevision();
		if(_getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DRAWINGS_ONLY
			|| _getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DRAWING_AND_DEPENDENCIES)
		{
			result = loadReferencingDrawings(parentModels, drwTypes);
		}
		Collection localParents = null;
		// Next-level dependencies are followed only when new drawings were actually found; for
		// DEPENDENCIES_ONLY_FOR_DRAWINGS the current parents are reused instead.
		if(result && _getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DRAWING_AND_DEPENDENCIES) {
			// Following will get next level dependency
			localParents = getElementsForNextLevelDependency();
		} else if(_getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DEPENDENCIES_ONLY_FOR_DRAWINGS) {
			localParents = _parents;
		}
		printDebugLog("Logging operation collection after getting all the drawing models", c);
		if(!ObjectUtil.isEmpty(localParents)) {
			// Replaces the parents and starts a fresh new-element collection registered with the
			// element collector, so the next pass records only elements found from these parents.
			_parents = localParents;
			_newElements = new ArrayList();
			_ec.setNewElementCollection(this, _newElements);
			
			_useBOMPlusGRM = true;
			
			boolean dependencyFound = doDependencyCollection(drwDependencyLevel, false, true/*usePreciseRevForFirstLevel*/);
			// The result becomes true if either new drawings or new dependencies were found.
			if(!result)
				result = dependencyFound;
		}
		printDebugLog("Logging operation collection after dependency collection for secondary models", c);
		
		LogHolder.exiting("SOADependencyCollector.loadDrawingsWithOneLevelDependendModel exiting");
		
		return result;
	}
	private void lockModelsRevision() {
		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		OperationElement elem;
		for (Iterator iter = c.getIterator(); iter.hasNext();)
		{
			elem = (OperationElement)iter.next(); //get element
			((SOACheckOutCollection)c).getLockedRevisions().lock(elem);
		}
	
	}
	// loads the drawings referencing the given models; returns true if new drawings were found
	private boolean loadReferencingDrawings(
		Collection parentModels, SynchronizationHandler.IncludeDrawingTypes drwTypes) throws CADPDMException
	{
		Config cfg = ServiceManagerHolder.get().getConfig();
		boolean ignoreError = cfg.getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS;
		boolean foundDrawing = false;

		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		printDebugLog("Logging operation collection before getting all the drawing models", c);
		
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		String preciseOnlyRev = ssm.getSOARevisionRuleManager().getPreciseRevisionRuleName();
		// Drawings are always loaded under the precise-only revision rule, regardless of the rule
		// passed to the caller.
		RevisionRule rule =
			ssm.getSOARevisionRuleManager().getRevisionRule(
				preciseOnlyRev);
		
		Collection parents = getModelForDrawingLoading(parentModels);
		if(parents.size() > 0)
		{
			// A fresh collection is registered before loading so that, afterwards, a non-empty
			// _newElements means this load added drawings.
			_newElements = new ArrayList();
			_ec.setNewElementCollection(this, _newElements);
			DependencyLoader loader =
				new DependencyLoader(
					parents,
					rule,
					_ec.isPreciseTreatedAsImprecise(),
					_ec.isPreciseTreatedAsImpreciseMaster(),
					ignoreError,
					_bomConditionPresent,
					drwTypes,
					_revisionObtainedfromBOMExpnsion);
			loader.loadAllDrawings(parents);
			foundDrawing = !ObjectUtil.isEmpty(_newElements);
		}

		return foundDrawing;
	}
	// returns parent for drawing load
	protected Collection getModelForDrawingLoading(Collection parentModels)
	throws CADPDMException
	{ 
		// A null argument means every element currently in the operation collection is a
		// candidate; an empty collection is kept as is and no drawings are loaded.
		Collection result = parentModels;
		if (result == null) {
			result = new ArrayList();
			CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
			 for(Iterator iter = c.getIterator(); iter.hasNext();)
			 {
				 result.add(iter.next());
			 }
		}
		return result;
	}
	
	
	private void printDebugLog(String msg, CheckOutCollection c)
	{
		// Returns at once when level 99 logging is suppressed, skipping both passes over the
		// collection.
		if(LogHolder.isSuppressed(99))
			return;
		LogHolder.log(99, msg);
		c.log();
		// print the list of all the models in the oprration collection
		LogHolder.log(
			99,
			"Printing all the models in operation collection");
		OperationElement elem;
		for (Iterator iter = c.getIteratorDrawingsLast(); iter.hasNext();)
		{
			elem = (OperationElement) iter.next();
			LogHolder.log(99, elem);
		}
		LogHolder.log(
			99,
			"Printing all the models in operation collection along with children");
		for (Iterator iter = c.getIteratorDrawingsLast(); iter.hasNext();)
		{
			elem = (OperationElement) iter.next();
			// print relations, if exist
			CADRelation[] rels = elem.getRelations();
			// Elements without relations are logged alone; those with relations are followed by
			// one indented line per child with its relation code.
			if(rels.length > 0)
				LogHolder.log(99, elem, " is connected with");
			else
				LogHolder.log(99, elem);
			for (int ii = 0; ii < rels.length; ii++) {
				LogHolder.log(
					99,
					"\t\t",
					rels[ii].getChild(),
					" with relation code = ",
					rels[ii].getRelationCode());
			}

		}
	}

	public static Collection getElementsWithLegacyDependencyRel(Collection operationElems)
	throws CADPDMException
	{
		ArrayList result = new ArrayList();
		// collects the elements whose existing dataset has a legacy IPEM dependency relation
		SOARelationCache.cacheOpElemRelations(operationElems);
		OperationElement elem;
		for (Iterator iter = operationElems.iterator(); iter.hasNext();)
		{
			elem = (OperationElement) iter.next();
			Dataset ds = SOADatasetHelper.getExistingDataset(elem);
			// Elements without an existing dataset cannot carry the relation and are skipped.
			if(ds == null)
				continue;

			ModelObject[] dependencies =
				SOARelationCache.getRelated(ds, "IPEM_dependency");
			// An element is kept only when at least one IPEM_dependency relation is found; a null
			// or empty result excludes it.
			if((dependencies != null) && dependencies.length > 0)
				result.add(elem);

		}

		return result;
	}

	public boolean executeWithMonitor()
	throws CADPDMException, UserCancelException, UserPauseException
	{
		// The monitor is started only when a message was set; -1 is passed as its total.
		if(!ObjectUtil.isEmpty(_msg))
			ServiceManagerHolder.get().getOperationMonitor().start(_msg, -1);

		return execute();
	}
	
	public int getLimit()
	{
		return _limit;
	}
	
	public void setLimit(int limit)
	{
		_limit = limit;
		LogHolder.debug("SOADependencyCollector limit set to ", LogHolder.wrap(_limit));
	}
	
	
	/**
	 * Resets the static state shared across runs; any static field added to this class must be
	 * cleared here too, or values leak from one operation into the next.
	 */
	private void initStaticMembers()
	{
		_JTDatasets.clear();
		_isPartFamily = false;
		_exportFailedElems.clear();
		_exportFailedElemsMap.clear();
		_exportFailedElemsParents.clear();
		_elementsFromSideWayTraversal.clear();
		_drwAsRoots.clear();
		_unConfiguredChildrenMap.clear();
		_bomDependenciesMap.clear();
		_excludedParents.clear();
		_includeDrawings = false;
		_syncBOMAction = false;
		_checkImpliedDependencies = false;
		_canIncludeDrwAllDep = Approval.PROMPT;
		_ambiguous = false;
		_noRevRule = false;
		_cachedGRMRelationsMap.clear();
		_isGRM = false;
		_drawingDSModels.clear();
	}

}
