package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.filters.IncludeDrawingsFilterCondition;
import com.solneno.cadpdm.filters.RootParentFilterCondition;
import com.solneno.cadpdm.iman.filters.IManImpliedDependencyFilterCondition;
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

public class SOADependencyCollector implements InterruptibleOperation,
        InterruptibleOperationHelper.HierarchicalTraversalOperation
{
    private static   Collection _JTDatasets                 = new ArrayList();

    /** Reference to top level SOAElementCollector.*/
    protected static SOAElementCollector _ec                = null;
        
    /** The flag to check is model part family or not*/
    private static boolean _isPartFamily                    = false;

    /** The collection of elements for which child traversal should be collected. */
    private Collection _parents                             = null;

    /** The collection of new elements to which the traversal client should
     *  add the child elements. */
    protected Collection _newElements                       = new ArrayList();

    /** The collection of elements that are implied by some top parent. */
    private Collection _impliedbyTopParent                   = new ArrayList();

    /** The flag indicating whether drawings are to be included or not while 
     *  getting GRM dependencies */
    private boolean _includeDrawingDuringGRMExpansion        = true;

    /** The flag indicating whether drawing expansion is needed explicitly */
    private boolean _needExplicitDrawingExpansion            = false;

    /** The collection of elements for which the relations can be marked obsolete.*/
    private Collection _obsoleteElements                     = new HashSet();

        /** The collection of elements that are the parents of the collection items that
     *  exports failed. */
    private static Collection _exportFailedElems             = new ArrayList();

    /** The map of elements and their parent that are new downloads. The elements
     *  needs to be in the failed state. */
    private static HashMap _exportFailedElemsMap             = new HashMap();

    /** The collection of elements that doesn't have atleast one parent with relations set.*/
    private static ArrayList _exportFailedElemsParents      = new ArrayList();
    /** The collection of elements that are considered as child but not shown on bomexpansion */
    private static HashSet _elementsFromSideWayTraversal    = new HashSet();
    
        /** The collection of elements that needs to be added as RootElements. */
    private static Collection _drwAsRoots                   = new ArrayList();
    
    private static HashMap _unConfiguredChildrenMap         = new HashMap();
    
     /** The BOM dependency map for Item stated as parents. */
    private static HashMap _bomDependenciesMap              = new HashMap();
    
    /** The set of parents that shouldn't be expanded. */
    private static ArrayList _excludedParents               = new ArrayList();

    /** The boolean flag which stores whether both BOM and GRM
     * action should be applied*/
    private boolean _useBOMPlusGRM                          = true;

    private boolean _useGRMOnly                             = true;

    /** The flag to get drawing data to include*/
    private SynchronizationHandler.GetDrawingToInclude _getDrawingdataToInclude    = SynchronizationHandler.GetDrawingToInclude.NONE;

    /** The Type of drawing to be included*/
    private SynchronizationHandler.IncludeDrawingTypes _drwTypes                   = SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS;
    
    /**Drawing dependency level to be considered while getting drawing data*/
    private int _addDrawingDependencyLevel                  = 1;

    /** To mark if result of all level expansion is equivalent to the GRM expansion.*/
    private boolean _otherNotRedundant                      = false;
    
    private boolean _bomConditionPresent                    = false;
    
    /** The Message displayed in the progress list.*/
    private String _msg                                     = null;

    /** The flag indicating whether drawings are to be included or not */
    private boolean _includeDrawings                        = false;

    private static boolean _syncBOMAction                   = false;

    private static boolean _checkImpliedDependencies        = false;
    
    /** The flag denoting to include all drawing dependencies i.e the catia models need not have 
     * realization parent drawing parents ( for example the draw the checked-out catia model if its
     * drawing is in the structure that should be included even though the model realization parent 
    * is out of selection ) */
    private static Approval _canIncludeDrwAllDep             = Approval.PROMPT;

    /** The flag indicating ambiguity occurs. */
    private static boolean _ambiguous                        = false;
    
    private static HashMap _drawingDSModels                  = new HashMap();

    /** The message for export failed elements. */
    public static final String MSG_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgExportFailed"; 

    /** The message for null element export failed elements. */
    public static final String MSG_NULL_ELEM_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgNullElemExportFailed"; 

    /** The message for query-able element export failed elements. */
    public static final String MSG_ELEM_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailed"; 
    
    public static final String MSG_PROPERTY_VAL_UNKNOWN 
    = "com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown"; 

    /** The message for export failed elements. */
    public static final String MSG_ELEM_EXPORT_FAILED_DETAILS 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailedDetails"; 
    

    /** The message for export failed elements. */
    public static final String MSG_BOMLINE_UNREADABLE_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgbomlineExportFailed"; 

    /** The message for export missing models elements. */
    public static final String MSG_MISSING_MODELS 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModels"; 

    /** The message for export missing models parents details. */
    public static final String MSG_MISSING_MODELS_PARENTS_DETAILS 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModelsParentsDetails"; 

    /** The message for export failed elements. */
    public static final String MSG_ITEMREV_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgItemRevExportFailed"; 

    /** The message for export failed elements. */
    public static final String MSG_DATASET_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgDatasetExportFailed";

    /** The message for export failed elements details. */
    public static final String MSG_EXPORT_FAILED_DETAILS 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgExportFailedDetails";

    private static final String LABEL_YES
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblYes";

	private static final String LABEL_YESALL
        = "com.solneno.cadpdm.soa.SOADependencyCollector.lblYesAll";

	private static final String LABEL_NO
        = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNo";

	private static final String LABEL_NOALL
        = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNoAll";

    public static final String MSG_INCLUDE_DRW_DEPENDENTS
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgIncludeDrwDependents";

    private int _limit                                       = -1;

    /** The flag indicating whether the selected revrule is not valid to get the model's revision.*/
    public static boolean _noRevRule                         = false;

	private static HashMap<CADIdentifier,ArrayList<CADIdentifier>> _cachedGRMRelationsMap 
		                                                     = new HashMap<CADIdentifier,ArrayList<CADIdentifier>>();

	// This is set to true only during GRM dependency.
	public static boolean _isGRM                             = false; 
	
    /** The messages for columns used for missing model warning dialog.*/
    public static final String LBL_COLUMN_ITEM_ID
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemID"; 
	public static final String LBL_COLUMN_REV_ID 
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnRevID";
	public static final String LBL_COLUMN_ITEM_NAME
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemName";
	public static final String LBL_COLUMN_ITEM_TYPE
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemType";
	public static final String LBL_COLUMN_DESC
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnDesc";
	public static final String LBL_COLUMN_OWNING_USER
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnOwningUser";
	public static final String LBL_COLUMN_OWNING_GROUP
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnOwningGrp";
	public static final String LBL_COLUMN_RELEASE_STATUS
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnReleaseStatus";

    /** The message for export missing models details.*/
	public static final String MSG_MISSING_MODELS_REV_CONTACTADMIN_DETAILS
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModelsRevContAdminDetails";
	public static final String LBL_OBJECT_COLUMN
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblObjectColumn";	
	private static final String LBL_COLUMN_MODEL
    	= "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

	/** The parents and their configured children map. */
    private HashMap _configuredChildren                      = new HashMap();
	
    protected boolean _withLevelsSetAllRelsAtLastLevel       = true;

    private Map _revisionObtainedfromBOMExpnsion             = null;
    
    private HashSet<CADIdentifier> _preDependencyLockedModels      = null;

    public SOADependencyCollector(Collection parents, SOAElementCollector ec, String msg)
    {
    	super();
		// The collector keeps much of its state in static fields shared by all instances, so each
		// constructor resets them; two collectors running at once would overwrite each other.
		clearRootDrawings();
        _ec = ec;
        _parents = parents;
        _msg = msg;
        OperationCollection c = _ec.getOperationCollection();
        DependencyAction da = c.getDependencyAction();
        _useBOMPlusGRM = da.isBOMPlusGRM();
        // GRM-only holds when the action is neither BOM plus GRM nor add-GRM.
        _useGRMOnly = !da.isBOMPlusGRM() && !da.isAddGRM();
        _syncBOMAction = !da.isGRMOnly();
        _otherNotRedundant = !da.isGRMOnly();
        _canIncludeDrwAllDep = Approval.PROMPT;
        _exportFailedElems.clear();
        _exportFailedElemsMap.clear();
        _exportFailedElemsParents.clear();     
        _bomDependenciesMap.clear();
        _excludedParents.clear();
        _revisionObtainedfromBOMExpnsion = null;

        // Relations marked obsolete by an earlier run are cleared here so the parents are expanded
        // again from scratch.
        clearObsoleteFlag();
        initialize();
    }

    /**
     * Unlike the other constructor, this one leaves the export-failure collections, the drawing
     * approval and _syncBOMAction as earlier runs left them.
     */
    public SOADependencyCollector(Collection parents, SOAElementCollector ec, String msg, boolean followGRM, boolean followBOM)
    {
    	super();
        clearRootDrawings();
    	_ec = ec;
    	_parents = parents;
        _msg = msg;
        _useBOMPlusGRM = followBOM;
        _useGRMOnly = followGRM;  
        _otherNotRedundant = followBOM;    
        _bomDependenciesMap.clear();
        _excludedParents.clear();
        _revisionObtainedfromBOMExpnsion = null;
        
        clearObsoleteFlag();
        initialize();
    }
    
    private void initialize()
    {
        // Models already locked are recorded first, so cleanup unlocks only revisions this
        // collector locked.
        preDependencyLockedModels();
    }
    /**
     * The obsolete flag set is cleared
     */
    private void clearObsoleteFlag()
    {
        if(_parents==null)
            return;
        Iterator iter = _parents.iterator();
        while (iter.hasNext())
        {
            CheckOutElement elem =((CheckOutElement)iter.next());
            if(elem.isObsoleteRelations())
            {
                elem.setObsoleteRelations(false);
                // also clear the relations
                elem.clearRelations();
            }       
        }
    }
    
    /**
     * Records the models that are already locked before dependency collection.
     */
    private void preDependencyLockedModels() 
    {
        CheckOutCollection c =(CheckOutCollection)_ec.getOperationCollection();
        Iterator iter = c.getIterator();
        while(iter.hasNext())
        {
            OperationElement elem =((OperationElement)iter.next());
            if(((SOACheckOutCollection)c).getLockedRevisions().isLocked(elem))
            {
                if(_preDependencyLockedModels== null)
                {
                    _preDependencyLockedModels = new HashSet<CADIdentifier>();
                }
                _preDependencyLockedModels.add(elem.getCADIdentifier());
            }        
        }
    }
    
    /**
     * Traversal continues while there are parents left; a null or empty parent collection ends it.
     */
    public boolean hasMore()
    {
        return !ObjectUtil.isEmpty(_parents);
    }
    
    /**
     * This method executes the traversal operation. The new children are added to be
     * new elements collection.
     * @return <I>boolean</I> - True indicates more elements are available
     * to execute the operation further.
     */
    public boolean execute() throws CADPDMException, UserCancelException, UserPauseException
    {
    	LogHolder.entering("SOADependencyCollector.execute");
        // A named revision rule that cannot be resolved stops the run before any collection state
        // is touched; _noRevRule tells callers why false came back. A null name skips this check.
        boolean result = false;
        _noRevRule = false;
        ServiceManager sm = ServiceManagerHolder.get();
        CADPDMException pendingException = null;
        CheckOutCollection c = (CheckOutCollection)_ec.getOperationCollection();      
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        String name = ((SOACheckOutCollection)c).getSOARevConfiguration().getRevisionRuleName();
        RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(name);
        if (name != null && rule == null)
        {
        	_noRevRule = true;
        	return false;
        }                 
        clearIndirectDependency();
        try
        {
            _ec.setNewElementCollection(this, _newElements);
            c.setObsoleteElementCollection(this, _obsoleteElements);
            OperationElementFilterList f = c.getFilter();
            boolean impliedDependencies = IManImpliedDependencyFilterCondition.isImpliedAllowed(f);
            boolean impliedRoot = IManImpliedDependencyFilterCondition.isImpliedRootAllowed(f);
            int drawingDependencyLevel = _addDrawingDependencyLevel;
            _checkImpliedDependencies = impliedDependencies || RootParentFilterCondition.isRootParentConditionPresent(f);
            if(_getDrawingdataToInclude != SynchronizationHandler.GetDrawingToInclude.NONE)
            {
                result = loadDrawingsWithDependentModels(null,drawingDependencyLevel ,_drwTypes, null);
            }
            else 
            {
                // Every starting parent is recorded as implied by a top parent before expansion
                // adds more elements.
                _impliedbyTopParent.addAll(_parents);
                //-1 means all drawing dependencies( full drawing dependencies )
                if(sm.getConfig().getFullDependencyForDrawDependentModel())
                    drawingDependencyLevel = -1;
                _includeDrawingDuringGRMExpansion = !excludeDrawingsDuringGRMExpansion(f);           
                _includeDrawings = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(f);
                result = getDependencies(_includeDrawingDuringGRMExpansion && _includeDrawings,  _useBOMPlusGRM);
                // A second, drawing-only pass is needed only when drawings were kept out of the
                // GRM pass but the filter still asks for them through include-drawing or implied
                // conditions.
                if(!_includeDrawingDuringGRMExpansion && f!=null && !f.isEmpty() && _needExplicitDrawingExpansion )
                {
                    Collection modelsforDrwing = collectModelsForDrwingDependency(impliedDependencies, impliedRoot);
                    SynchronizationHandler.IncludeDrawingTypes drwTypes = _drwTypes;
                    // Without an include-drawings condition, only drawings implied by the
                    // collected models are added.
                    if(!_includeDrawings)
                        drwTypes = SynchronizationHandler.IncludeDrawingTypes.IMPLIED_DRAWINGS;
                    RevisionRule revRule = ssm.getSOARevisionRuleManager().getPreciseRevisionRule();                      
                    if(modelsforDrwing.size()>0)
                    {
                        // This switches the collector into drawing mode for the rest of its life,
                        // so a later execute takes the drawing branch.
                        _getDrawingdataToInclude = SynchronizationHandler.GetDrawingToInclude.DRAWING_AND_DEPENDENCIES;
                        // The second pass can only turn the result to true; a false from it keeps
                        // the result of the first pass.
                        if(loadDrawingsWithDependentModels(modelsforDrwing,drawingDependencyLevel,drwTypes,revRule))
                            result = true;
                    }
                }

            }
            // Relations to drawings are dropped before drawings are promoted to roots, so a
            // drawing ends up as a root rather than as a child of a model.
            c.removeRelationsWithDrawing();
                setNewDrawingsAsRoot(c);
                // Roots are rebuilt from the current roots plus _drwAsRoots, so drawings found
                // during this run become roots of the collection.
                Collection updatedRoots = new ArrayList();
                Iterator rootIter = c.getIteratorRootOnly();
                while (rootIter.hasNext()) {
                    OperationElement rootElem = (OperationElement) rootIter.next();
                    if (rootElem != null) {
                        updatedRoots.add(rootElem.getCADIdentifier());
                    }
                }

                if(_drwAsRoots.size()> 0)
                	updatedRoots.addAll(_drwAsRoots);
                c.setRoots(updatedRoots);
        }
        finally
        {
            // Detaching the new-element and obsolete collections here keeps later traversals from
            // writing into this collector's lists after execute ends, even when collection throws.
            _ec.setNewElementCollection(this, null);
            c.setObsoleteElementCollection(this, null);
            SOABOMLoader.bomLineResponse = null;
            c.setContainerName();
            // Unlocking runs in the finally block so revisions locked only for collection are
            // released on cancel, pause or error as well as on success.
            postDependencyCleanUp();
            LogHolder.exiting("SOADependencyCollector.execute");
        }

        if(pendingException != null)
        {
            throw pendingException;
        }
        
        return result;
    }

    
    
    /**
     * Runs from the finally block of execute, so it must not depend on collection having finished.
     */
    private void postDependencyCleanUp()
    {
        unlockModelsLockedDuringDependencyCollection();
    }
    
    /**
     * Unlocks every locked element in the collection except those locked before this collector was
     * built.
     */
    private void unlockModelsLockedDuringDependencyCollection() 
    {
        CheckOutCollection c =(CheckOutCollection)_ec.getOperationCollection();
        Iterator iter = c.getIterator();
        while(iter.hasNext())
        {
            OperationElement elem =((OperationElement)iter.next());
            if(!ObjectUtil.isEmpty(_preDependencyLockedModels) 
                    && _preDependencyLockedModels.contains(elem.getCADIdentifier()))
            {
                continue;
            }
            if(((SOACheckOutCollection)c).getLockedRevisions().isLocked(elem))
            {
                ((SOACheckOutCollection)c).getLockedRevisions().unlock(elem.getCADIdentifier());
            }        
        }        
    }
    /** This method evaluates to a boolean flag indicating whether drawings are to be included
     * while getting GRM dependencies
     * @param f <B><I>Private</B></I>The filter to be used while getting dependencies
     * @return boolean flag indicating whether drawings are to be included
     * while getting GRM dependencies
     */
    private boolean excludeDrawingsDuringGRMExpansion(OperationElementFilterList f)
    {
    	boolean result = false;
    	boolean includeDrw = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(f);
        boolean impliedDependencies = IManImpliedDependencyFilterCondition.isImpliedAllowed(f);
        boolean impliedRoot = IManImpliedDependencyFilterCondition.isImpliedRootAllowed(f);
        result = includeDrw || impliedDependencies || impliedRoot;
        // Implied dependencies count toward explicit expansion only when the filter names the
        // implied-dependency option or a required-item filter.
        if(impliedDependencies&& f!=null 
                && !f.isEmpty() 
                && (f.getFilterOption(IManImpliedDependencyFilterCondition.INCLUDE_IMPLIED_DEPENDENCY)!=null 
                        || f.hasRequiredItemFilter()))
        {
            impliedDependencies = true;
        }
        else
        {
            impliedDependencies = false;
        }
        // Filters that exclude all drawings or implied drawings cancel implied dependency as a
        // reason for drawing expansion.
        if(impliedDependencies && f!= null && (f.hasNoDrawings() || f.hasNoImpliedDrawing()))
        {
            impliedDependencies = false;
        }
        _needExplicitDrawingExpansion = includeDrw || impliedDependencies || impliedRoot;
        return result;
    }


    /**Gets dependencies based on GRM;BOM or GRM+BOM action.
     * @param needFullDependency <B>Private</B> <I>boolean</I>
     * If true, the check the level of relations and ensure
     * all levels relations set before returning
     * @param useBOMPlusGRM <B>Private</B> <I>boolean</I>
     * If true, begin the dependency collection with BOM action
     * and then perform GRM action
     * @return boolean <I>boolean</I>True indicates new models are chosen
     **/
    private boolean getDependencies(boolean needFullDependency, boolean useBOMPlusGRM) 
        throws CADPDMException, UserCancelException, UserPauseException
    {
        boolean result = false;
        _useBOMPlusGRM = useBOMPlusGRM;
        SOABOMLoader.resetUsedAllLevelBOMExpansion();
        // Only the result of the first pass is returned; the recursive passes for non-BOM elements
        // do not change it.
        result = doDependencyCollection(_limit,(needFullDependency && _includeDrawings),false);

        // If non BOM elements were found in the structure, collect their
        // dependencies in a further run with BOM plus GRM.
        if(!ObjectUtil.isEmpty(SOAElementCollector.getNonBOMGRMRelationElements()))
        {
            Collection nonBOMElements = collectNonBOMOperationElements();
            if(!ObjectUtil.isEmpty(nonBOMElements))
            {
                LogHolder.log(99, "Perform dependency collection for non bom elements present in structure.");
                _parents = nonBOMElements;
                SOAElementCollector.resetNonBOMGRMRelationElements();
                SOABOMLoader.setForceLevelByLeveBOMExpansion(true);
                getDependencies(needFullDependency, true);
            }
        }

        _useBOMPlusGRM = useBOMPlusGRM;
        // Level-by-level expansion is forced only for the non-BOM passes and is switched off again
        // after them.
        SOABOMLoader.setForceLevelByLeveBOMExpansion(false);

        return result;
    }

    /*
     * Collects non BOM Elements present in structure.
     */
    private Collection collectNonBOMOperationElements()
    {
        Collection nonBOMElementCadIds = SOAElementCollector.getNonBOMGRMRelationElements();
        Collection nonBOMOperationElems = new ArrayList();

        if(!ObjectUtil.isEmpty(nonBOMElementCadIds))
        {
            OperationCollection c = _ec.getOperationCollection();
            HashMap bomDependenciesMap = getBOMDependenciesMap();
            Iterator iter = nonBOMElementCadIds.iterator();
            while(iter.hasNext())
            {
                CADIdentifier cadID = (CADIdentifier)iter.next();
                OperationElement opeElem = c.get(cadID);

                if(opeElem!=null)
                {
                    // Allow collection if element is not present in BOM
                    boolean isDependencyCollectionRequired = true;
                    if(bomDependenciesMap.containsKey(opeElem))
                    {
                        Collection bomElems = (Collection) bomDependenciesMap.get(opeElem);
                        if(ObjectUtil.isEmpty(bomElems))
                        {
                            // An empty BOM entry is removed so the element counts as non-BOM and
                            // is collected again.
                            bomDependenciesMap.remove(opeElem);
                        }
                        else
                        {
                            isDependencyCollectionRequired = false;
                        }
                    }

                    // perform collection only for non BOM elems.
                    if(isDependencyCollectionRequired)
                    {
                        // Clearing the all-relations flag makes the next pass expand this element
                        // again.
                        opeElem.setAllRelations(false);
                        nonBOMOperationElems.add(opeElem);
                    }
                }
            }
        }
        return nonBOMOperationElems;
    }

        /**
         * Keeps only those recorded drawings that are still in the collection, then adds every
         * drawing in the collection that is not a root yet. Each drawing is listed only once.
         */
        private void setNewDrawingsAsRoot(OperationCollection c)
    {
        Collection drwToRemove = new HashSet();
        Iterator itr = _drwAsRoots.iterator();
        while (itr.hasNext())
        {
                CADIdentifier id = (CADIdentifier) itr.next();
                if(!c.contains(id))
                        drwToRemove.add(id);
        }
        _drwAsRoots.removeAll(drwToRemove);
        HashSet drawings = c.getDrawings();
        Iterator drawingIter = drawings.iterator();
        while (drawingIter.hasNext())
        {
                CADIdentifier drawingID = (CADIdentifier) drawingIter.next();
                if(!c.containsRoot(drawingID) && !_drwAsRoots.contains(drawingID))
                        _drwAsRoots.add(drawingID);
        }
    }

    /** To set the flag based on the value selected by the user to 
     *  get drawings of types selected to be added to selection.
     * @param value GetDrawingToInclude
     */
    public void setGetDrawingdataToInclude(SynchronizationHandler.GetDrawingToInclude value)
    {
        // Any value but NONE makes execute skip normal dependency collection and load drawings
        // with their dependent models instead.
        _getDrawingdataToInclude = value;
    }
    
    /**
     * To set the dependency level used for adding drawing deedendents
     * @param level int
     */
    public void setAddDrawingDependencyLevel(int level)
    {
        // In the normal path a full-dependency setting replaces this with -1, which means all
        // levels.
        _addDrawingDependencyLevel = level;
    }
    
    /** The set the types of drawings to be included 
     * @param drwTypes IncludeDrawingTypes
     */
    public void setDrawingTypesToAdd(SynchronizationHandler.IncludeDrawingTypes drwTypes)
    {
        _drwTypes = drwTypes;
    }
}
