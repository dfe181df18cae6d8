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
import com.solneno.util.Log;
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
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.MasterNotFoundException;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.filters.SuppressedFilterCondition;
import com.solneno.cadpdm.soa.filters.SOABOMFilterCondition;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionAnchor;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.filters.ImpliedDrawingFilterCondition;
import com.solneno.util.StringUtil;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.util.ProgrammerException;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_06.StructureManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_06.DataManagement;
import java.util.Collections;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.SeedManager;
import com.solneno.util.ProgrammerCancelledException;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.solneno.cadpdm.AccessRestrictedModelsInfo;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.gui.DetailMessageData;

/**
 * Implements the interruptible hierarchical traversal contract: hasMore reports whether parents
 * remain for another pass, and execute runs one full collection, returning true when new elements
 * or relations were added. Each constructor resets part of the static state and overwrites the
 * static _ec, so a second instance built while a first one is running changes what the first one
 * sees.
 */
public class SOADependencyCollector implements InterruptibleOperation,
        InterruptibleOperationHelper.HierarchicalTraversalOperation
{
   /**
    * Static store of the JT datasets found through addNXJT. It outlives every instance and grows
    * until clearNXJTDatasets is called, and addNXJT keeps it free of duplicates.
    */
   private static Collection _JTDatasets = new java.util.ArrayList();

    /** Reference to top level SOAElementCollector.*/
    protected static SOAElementCollector _ec                = null;
        
    /** The flag to check is model part family or not*/
    private static boolean _isPartFamily                    = false;

    /** The collection of elements for which child traversal should be collected. */
    private Collection _parents                             = null;

   /**
    * Elements newly collected. Entries are dropped again when their
    * relations are deleted in setRecursiveDelete().
    */
   protected Collection      _newElements = new java.util.ArrayList();

    /** The collection of elements that are implied by some top parent. */
    private Collection _impliedbyTopParent                   = new ArrayList();

    /** The flag indicating whether drawings are to be included or not while 
     *  getting GRM dependencies */
    private boolean _includeDrawingDuringGRMExpansion        = true;

    /** The flag indicating whether drawing expansion is needed explicitly */
    private boolean _needExplicitDrawingExpansion            = false;

    /** The collection of elements for which the relations can be marked obsolete.*/
    private Collection _obsoleteElements                     = new HashSet();

    /**
     * Static list of children that could not be exported. It holds Item or ItemRevision objects
     * from addExportedFailedElement, a null placeholder for each inaccessible GRM secondary
     * object, and objects copied from the access-restricted info. The first constructor clears it,
     * alertForAccessRestrictionOnCheckOut empties it after reporting, and every null counts as one
     * entry in the reports.
     */
    private static Collection _exportFailedElems = new ArrayList(); //it contains failed elements for which dataset is missing

    /** The map of elements and their parent that are new downloads. The elements
     *  needs to be in the failed state. */
    private static HashMap _exportFailedElemsMap             = new HashMap();

    /** The collection of elements that doesn't have atleast one parent with relations set.*/
    private static ArrayList _exportFailedElemsParents      = new ArrayList();
    /**
     * Static set of CADIdentifiers reached only through a drawing that is not a root.
     * updateIndirectDependency maintains it, loadAllDrawings does not search drawings for these
     * ids, and execute empties it through clearIndirectDependency before each run.
     */
    private static HashSet _elementsFromSideWayTraversal = new HashSet();
    
    /**
     * Static list of drawing CADIdentifiers that execute appends to the collection's roots. Each
     * constructor empties it through clearRootDrawings; doDependencyCollection, loadAllDrawings
     * and setNewDrawingsAsRoot fill it, and ids are dropped when their drawing leaves the
     * collection.
     */
    private static Collection _drwAsRoots = new ArrayList();
    
   /**
    * Map keyed by parent element and value is a Collection of child CADIdentifiers.
    * This map is used to store information about the unconfigured relations
    * which needs to be removed from the dependency graph
    */
   private static HashMap _unConfiguredChildrenMap = new HashMap();
    
   /**
    * Map keyed by parent element and value is the Collection of child CADIdentifiers
    * of its BOM relations. It is filled in checkBOMDependencies() while _syncBOMAction is set.
    */
   private static HashMap _bomDependenciesMap = new HashMap();
    
    // Contains the list of parents which needs to be excluded from the synchronization
    private static ArrayList _excludedParents = new ArrayList();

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
    
    /**
     * Set at the start of each doDependencyCollection call from the filter. When true, BOM
     * children are recorded per parent in addBOMDependenciesSet, and suppressed components are
     * filtered after each level unless a suppressed filter condition is also present.
     */
    private boolean _bomConditionPresent                    = false;
    
    /** The Message displayed in the progress list.*/
    private String _msg                                     = null;

    /** The flag indicating whether drawings are to be included or not */
    private boolean _includeDrawings                        = false;

   /**
    * Set for the sync with BOM action.
    * _syncBOMAction is used in SOADependencyCollector.checkBOMDependencies().
    */
   private static boolean _syncBOMAction = false;

    /**
     * Static flag set by execute when implied dependencies are allowed or a root parent condition
     * is in the filter. In addExplicitDependencies it lifts the per-relation CAD type check and,
     * together with included drawings, makes implied drawings be skipped.
     */
    private static boolean _checkImpliedDependencies        = false;
    
    /** The flag denoting to include all drawing dependencies i.e the catia models need not have 
     * realization parent drawing parents ( for example the draw the checked-out catia model if its
     * drawing is in the structure that should be included even though the model realization parent 
    * is out of selection ) */
    private static Approval _canIncludeDrwAllDep             = Approval.PROMPT;

    /** Flag to check whether ambiguous relation is present */
    private static boolean _ambiguous = false;
    
    /**
     * Static map from a drawing Dataset to the HashSet of model CADIdentifiers it was found for in
     * loadAllDrawings. isDrawingforSomeModel reads it so such drawings stay in the collection when
     * suppressed children are removed.
     */
    private static HashMap _drawingDSModels = new HashMap();

    /** The message for export failed elements. */
    public static final String MSG_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgExportFailed"; 

    /** The message for null element export failed elements. */
    public static final String MSG_NULL_ELEM_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgNullElemExportFailed"; 

    /** The message for query-able element export failed elements. */
    public static final String MSG_ELEM_EXPORT_FAILED 
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailed"; 
    
    /**
     * Resource key of the placeholder shown for a property that is empty or unreadable, and for
     * every cell of a null entry, in the missing-model table.
     */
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

    /**
     * Resource keys of the four buttons of promptCanIncludeDrawing in the order Yes, Yes All, No,
     * No All. That method reads the same keys as literal strings, and the button index it switches
     * on follows this order.
     */
    private static final String LABEL_YES
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblYes";

	private static final String LABEL_YESALL
        = "com.solneno.cadpdm.soa.SOADependencyCollector.lblYesAll";

	private static final String LABEL_NO
        = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNo";

	private static final String LABEL_NOALL
        = "com.solneno.cadpdm.soa.SOADependencyCollector.lblNoAll";

    /**
     * Message template that promptCanIncludeDrawing fills with the parent and child CAD names;
     * that method uses the literal key.
     */
    public static final String MSG_INCLUDE_DRW_DEPENDENTS
        = "com.solneno.cadpdm.soa.SOADependencyCollector.msgIncludeDrwDependents";

	/**
	 * Level limit passed from getDependencies to doDependencyCollection. The default -1 walks
	 * until no parents remain; the exact value -1 also skips loading drawings of new elements and
	 * the last-level master step.
	 */
	private int _limit = -1;

    /**
     * Public static flag set when the revision rule named in the collection's revision
     * configuration cannot be found; execute and the level walks then stop and return false.
     * execute resets it on entry.
     */
    public static boolean _noRevRule = false;

    /**
     * Static map from a parent CADIdentifier to the children cached by
     * cacheGRMParentChildRelations. setOperandForUGGeometry reads it to decide which children that
     * are not UG geometry may be fetched; clearCachedGRMRelationsMap empties it.
     */
    private static HashMap<CADIdentifier, ArrayList<CADIdentifier>> _cachedGRMRelationsMap = new HashMap<CADIdentifier, ArrayList<CADIdentifier>>();

	// This is set to true only during GRM dependency.
	public static boolean _isGRM                             = false; 
	
    /** The messages for columns used for missing model warning dialog.*/
    public static final String LBL_COLUMN_ITEM_ID
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemID"; 
	/**
	 * Column header keys for the missing-model table built by
	 * getExportFailedElemDetails(Collection, boolean). That method reads the same keys as literals
	 * and lists them in the property order item id, revision, name, type, description, owning
	 * user, owning group, release status.
	 */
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
	/**
	 * Header key of the first column of the parents table in alertForAccessRestrictionOnCheckOut,
	 * whose rows hold each parent's PDM display string.
	 */
	public static final String LBL_OBJECT_COLUMN
    	= "com.solneno.cadpdm.soa.SOADependencyCollector.lblObjectColumn";	
	/**
	 * Header key of the model-name column of the same parents table; it sits under the ListPrinter
	 * key prefix, not this class's prefix.
	 */
	private static final String LBL_COLUMN_MODEL
    	= "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

	/** The parents and their configured children map. */
    private HashMap _configuredChildren                      = new HashMap();
	
    /**
     * When true, the last level of a limited walk marks every newly collected element as having
     * all relations, so later addExplicitDependencies calls skip those elements instead of loading
     * their children.
     */
    protected boolean _withLevelsSetAllRelsAtLastLevel       = true;

	/**
	 * Map keyed by item of the revisions configured by the BOM expansion. doDependencyCollection
	 * creates it lazily, SOABOMLoader fills it, and every DependencyLoader receives it: applyRule
	 * lays these revisions over the rule results and, under the sync with BOM action, keeps their
	 * items out of the rule request.
	 */
	private Map _revisionObtainedfromBOMExpansion = null;
    
    /**
     * CADIdentifiers of elements already locked when the collector was built, or null when there
     * were none. unlockModelsLockedDuringDependencyCollection leaves these locked and unlocks only
     * what the run locked.
     */
    private HashSet<CADIdentifier> _preDependencyLockedModels      = null;

    /**
     * Derives the traversal mode from the collection's DependencyAction. For instance, an action
     * with isBOMPlusGRM false, isAddGRM false and isGRMOnly true gives _useBOMPlusGRM false,
     * _useGRMOnly true, _syncBOMAction false and _otherNotRedundant false, so only GRM relations
     * are followed.
     */
    public SOADependencyCollector(Collection parents, SOAElementCollector ec, String msg)
    {
    	super();
		// Root drawings are static, so the previous run's list is emptied before this run starts
		// filling it.
		clearRootDrawings();
        _ec = ec;
        _parents = parents;
        _msg = msg;
        // _ec has to be assigned first, because the collection and its dependency action are read
        // through it.
        OperationCollection c = _ec.getOperationCollection();
        DependencyAction da = c.getDependencyAction();
        _useBOMPlusGRM = da.isBOMPlusGRM();
        _useGRMOnly = !da.isBOMPlusGRM() && !da.isAddGRM();
        // _syncBOMAction is static and governs checkBOMDependencies and
        // shouldUseRevRuleForGRMDependency for every loader created during this run.
        _syncBOMAction = !da.isGRMOnly();
        _otherNotRedundant = !da.isGRMOnly();
        _canIncludeDrwAllDep = Approval.PROMPT;
        // The export-failed lists and map are only reset by this constructor; the other
        // constructor keeps whatever an earlier run left in them.
        _exportFailedElems.clear();
        _exportFailedElemsMap.clear();
        _exportFailedElemsParents.clear();     
        _bomDependenciesMap.clear();
        _excludedParents.clear();
        // Makes doDependencyCollection create a fresh map, so revisions configured by an earlier
        // run's BOM expansion are not reused.
        _revisionObtainedfromBOMExpansion = null;

        // Needs _parents to be set above. Parents flagged with obsolete relations lose those
        // relations so they are loaded again.
        clearObsoleteFlag();
        // Runs before this collector takes any lock, so the snapshot holds only locks that existed
        // beforehand.
        initialize();
    }

    /**
     * Takes the BOM and GRM switches directly instead of reading the DependencyAction. Unlike the
     * other constructor it leaves _syncBOMAction, _canIncludeDrwAllDep and the export-failed lists
     * and map unchanged.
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
        _revisionObtainedfromBOMExpansion = null;
        
        clearObsoleteFlag();
        initialize();
    }
    
    private void initialize()
    {
        preDependencyLockedModels();
    }
    /**
     * The obsolete flag set is cleared
     */
    private void clearObsoleteFlag()
    {
        // A null parent collection is allowed and leaves nothing to clear.
        if(_parents==null)
            return;
        Iterator iter = _parents.iterator();
        while (iter.hasNext())
        {
            // Every parent must be a CheckOutElement; any other element type fails the cast.
            CheckOutElement elem =((CheckOutElement)iter.next());
            if(elem.isObsoleteRelations())
            {
                // Clearing both the flag and the relations lets the next load rebuild the parent's
                // relations; addExplicitDependencies skips parents that are still flagged.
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
        // The collection must be a SOACheckOutCollection, because its locked-revision registry is
        // read below.
        CheckOutCollection c =(CheckOutCollection)_ec.getOperationCollection();
        Iterator iter = c.getIterator();
        while(iter.hasNext())
        {
            OperationElement elem =((OperationElement)iter.next());
            if(((SOACheckOutCollection)c).getLockedRevisions().isLocked(elem))
            {
                // The set is created only on the first locked element, so it stays null when
                // nothing was locked before collection.
                if(_preDependencyLockedModels== null)
                {
                    _preDependencyLockedModels = new HashSet<CADIdentifier>();
                }
                _preDependencyLockedModels.add(elem.getCADIdentifier());
            }        
        }
    }
    
    public boolean hasMore()
    {
        // Reads _parents, which each level of doDependencyCollection replaces with the elements
        // found on that level.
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
        boolean result = false;
        // Reset on every run, so a missing rule from an earlier run does not stop this one.
        _noRevRule = false;
        ServiceManager sm = ServiceManagerHolder.get();
        CADPDMException pendingException = null;
        CheckOutCollection c = (CheckOutCollection)_ec.getOperationCollection();      
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        String name = ((SOACheckOutCollection)c).getSOARevConfiguration().getRevisionRuleName();
        RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(name);
        // A null rule name means no rule is configured, and collection goes on with a null rule. A
        // name that resolves to nothing ends the run with false before any state is touched.
        if (name != null && rule == null)
        {
        	_noRevRule = true;
        	return false;
        }                 
        // Side-way traversal ids left by a previous run would otherwise keep models out of the
        // drawing search.
        clearIndirectDependency();
        try
        {
            // Registers _newElements so that elements added through _ec are recorded in it; the
            // finally block unregisters it, as it does the obsolete collection below.
            _ec.setNewElementCollection(this, _newElements);
            c.setObsoleteElementCollection(this, _obsoleteElements);
            OperationElementFilterList f = c.getFilter();
            boolean impliedDependencies = IManImpliedDependencyFilterCondition.isImpliedAllowed(f);
            boolean impliedRoot = IManImpliedDependencyFilterCondition.isImpliedRootAllowed(f);
            // Starts from _addDrawingDependencyLevel. The normal branch replaces it with -1 when
            // full dependency for drawing-dependent models is configured, so the drawing pass then
            // walks all levels.
            int drawingDependencyLevel = _addDrawingDependencyLevel;
            // The static flag is derived before either branch so that addExplicitDependencies sees
            // it on every level.
            _checkImpliedDependencies = impliedDependencies || RootParentFilterCondition.isRootParentConditionPresent(f);
            // A drawing mode chosen through setGetDrawingdataToInclude replaces the normal walk:
            // drawings that reference the collected models are loaded first, and their
            // dependencies are collected afterwards.
            if(_getDrawingdataToInclude != SynchronizationHandler.GetDrawingToInclude.NONE)
            {
                // A null model collection makes getModelForDrawingLoading use every element of the
                // collection.
                result = loadDrawingsWithDependentModels(null,drawingDependencyLevel ,_drwTypes, null);
            }
            else 
            {
                // The starting parents are kept so that, with only the implied-root option, the
                // explicit drawing pass searches drawings for exactly these models.
                _impliedbyTopParent.addAll(_parents);
                //-1 means all drawing dependencies( full drawing dependencies )
                if(sm.getConfig().getFullDependencyForDrawDependentModel())
                    drawingDependencyLevel = -1;
                // excludeDrawingsDuringGRMExpansion also sets _needExplicitDrawingExpansion, which
                // the condition below reads, so it has to run first.
                _includeDrawingDuringGRMExpansion = !excludeDrawingsDuringGRMExpansion(f);           
                _includeDrawings = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(f);
                result = getDependencies(_includeDrawingDuringGRMExpansion && _includeDrawings,  _useBOMPlusGRM);
                // When drawings were kept out of the GRM expansion but the filter asks for
                // drawings or implied dependencies, drawings are loaded in a separate pass for the
                // models chosen by collectModelsForDrwingDependency.
                if(!_includeDrawingDuringGRMExpansion && f!=null && !f.isEmpty() && _needExplicitDrawingExpansion )
                {
                    Collection modelsforDrawing = collectModelsForDrwingDependency(impliedDependencies, impliedRoot);
                    SynchronizationHandler.IncludeDrawingTypes drwTypes = _drwTypes;
                    // Without an include-drawings filter condition, only implied drawings are
                    // added in this pass.
                    if(!_includeDrawings)
                        drwTypes = SynchronizationHandler.IncludeDrawingTypes.IMPLIED_DRAWINGS;
                    // The drawing pass walks its first level under the precise revision rule.
                    RevisionRule revRule = ssm.getSOARevisionRuleManager().getPreciseRevisionRule();                      
                    if(modelsforDrawing.size()>0)
                    {
                        // Switches the mode so loadDrawingsWithDependentModels loads the drawings
                        // and then collects their dependencies; the field stays set after execute
                        // returns.
                        _getDrawingdataToInclude = SynchronizationHandler.GetDrawingToInclude.DRAWING_AND_DEPENDENCIES;
                        if(loadDrawingsWithDependentModels(modelsforDrawing,drawingDependencyLevel,drwTypes,revRule))
                            result = true;
                    }
                }

            }
            // Relations to drawings are dropped before the root list is rebuilt, since drawings
            // become roots of their own.
            c.removeRelationsWithDrawing();
                setNewDrawingsAsRoot(c);
                // The root list is rebuilt from the current roots plus every drawing in
                // _drwAsRoots. For example, with root A and drawings D1 and D2 recorded, setRoots
                // receives A, D1 and D2.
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
            // Cleanup runs whether or not collection failed: the element collections are
            // unregistered, SOABOMLoader's static BOM line response is dropped, and the locks
            // taken during this run are released.
            _ec.setNewElementCollection(this, null);
            c.setObsoleteElementCollection(this, null);
            SOABOMLoader.bomLineResponse = null;
            c.setContainerName();
            postDependencyCleanUp();
            LogHolder.exiting("SOADependencyCollector.execute");
        }

        if(pendingException != null)
        {
            throw pendingException;
        }
        
        return result;
    }

    
    
    private void postDependencyCleanUp()
    {
        unlockModelsLockedDuringDependencyCollection();
    }
    
    private void unlockModelsLockedDuringDependencyCollection() 
    {
        // Example: with A locked before the run and B locked by lockModelsRevision, A is skipped
        // through _preDependencyLockedModels and only B is unlocked.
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
    	// Returns true when any of the include-drawing, implied-dependency or implied-root
    	// conditions is present. As a side effect it sets _needExplicitDrawingExpansion from a
    	// narrower implied flag, which also needs the implied-dependency option or a required-item
    	// filter and no drawing exclusion. For example, implied dependencies allowed with neither
    	// option nor required-item filter, and no other condition, return true while
    	// _needExplicitDrawingExpansion becomes false.
    	boolean result = false;
    	boolean includeDrw = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(f);
        boolean impliedDependencies = IManImpliedDependencyFilterCondition.isImpliedAllowed(f);
        boolean impliedRoot = IManImpliedDependencyFilterCondition.isImpliedRootAllowed(f);
        result = includeDrw || impliedDependencies || impliedRoot;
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
        // _useBOMPlusGRM is switched for this call and restored at the end, because the recursive
        // second walk changes it.
        _useBOMPlusGRM = useBOMPlusGRM;
        // The static all-level BOM expansion marker is reset, so each call starts from a clean
        // loader state.
        SOABOMLoader.resetUsedAllLevelBOMExpansion();
        // Uses the collector's _limit as the level limit, with the run's revision rule also on the
        // first level.
        result = doDependencyCollection(_limit,(needFullDependency && _includeDrawings),false);

        // If non BOM elements were found in the structure, collect their
        // dependencies in a further run with BOM plus GRM.
        if(!ObjectUtil.isEmpty(SOAElementCollector.getNonBOMGRMRelationElements()))
        {
            // Only the reported elements that are not BOM parents with known children take part;
            // forced level-by-level BOM expansion is switched on for that walk.
            Collection nonBOMElements = collectNonBOMOperationElements();
            if(!ObjectUtil.isEmpty(nonBOMElements))
            {
                LogHolder.log(Log.DEVELOPER_DEBUG, "Perform dependency collection for non bom elements present in structure.");
                _parents = nonBOMElements;
                // The report list is reset before recursing, so the recursion stops once no new
                // such elements are reported.
                SOAElementCollector.resetNonBOMGRMRelationElements();
                SOABOMLoader.setForceLevelByLeveBOMExpansion(true);
                // The recursive call's result is not merged; only the first walk's result is
                // returned.
                getDependencies(needFullDependency, true);
            }
        }

        // Restores the mode and the static expansion switch changed for the second walk.
        _useBOMPlusGRM = useBOMPlusGRM;
        SOABOMLoader.setForceLevelByLeveBOMExpansion(false);

        return result;
    }

    /*
     * Collects non BOM Elements present in structure.
     */
    private Collection collectNonBOMOperationElements()
    {
        // Returns the reported elements that are in the collection and are not BOM parents with
        // known BOM children. An entry of _bomDependenciesMap with an empty child collection is
        // removed from the map and the element is taken; a non-empty entry excludes it.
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
                        // Clearing the all-relations mark makes addExplicitDependencies load this
                        // element's children again in the next walk.
                        opeElem.setAllRelations(false);
                        nonBOMOperationElems.add(opeElem);
                    }
                }
            }
        }
        return nonBOMOperationElems;
    }

        /**
         * Drops drawings that left the collection from _drwAsRoots, then adds every drawing of the
         * collection that is neither a root nor already recorded, so execute can make them roots.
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
        // Any value other than NONE makes execute load drawings first instead of running the
        // normal walk.
        _getDrawingdataToInclude = value;
    }
    
    /**
     * To set the dependency level used for adding drawing deedendents
     * @param level int
     */
    public void setAddDrawingDependencyLevel(int level)
    {
        // Used as the level limit of the drawing dependency walk; -1 walks all levels, and
        // execute's normal branch replaces it with -1 when full drawing dependency is configured.
        _addDrawingDependencyLevel = level;
    }
    
    /** The set the types of drawings to be included 
     * @param drwTypes IncludeDrawingTypes
     */
    public void setDrawingTypesToAdd(SynchronizationHandler.IncludeDrawingTypes drwTypes)
    {
        // Also handed to every DependencyLoader, where shouldIncludeDrawing uses it to decide
        // which found drawings are kept.
        _drwTypes = drwTypes;
    }

    /**
     * Walks the levels starting from _parents and returns true if any level added an element or
     * relation. A negative levelLimit means no level limit; a value of -1 also skips the per-level
     * drawing pass and the last-level master step. With CheckOutDependenciesContinueAfterError set
     * to ALWAYS, loader errors are collected in pendingException and thrown after the last level.
     */
    private boolean doDependencyCollection(int levelLimit, boolean includeDrawings,
                                           boolean usePreciseRevForFirstLevel)
            throws CADPDMException, UserCancelException, UserPauseException {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();

        // May need to ignore errors during check out.
        boolean ignoreError = (sm.getConfig().getCheckOutDependenciesContinueAfterError() ==
                Approval.ALWAYS);

        // Keep track of loader exceptions.
        CADPDMException pendingException = null;

        CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();

        // The revision rule comes from the revision configuration of the collection;
        // stop if a named rule cannot be found.
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        String ruleName = ((SOACheckOutCollection) c).getSOARevConfiguration().getRevisionRuleName();
        RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);
        // A named rule that cannot be found ends the walk with false before any level runs.
        if (ruleName != null && rule == null) {
            _noRevRule = true;
            return false;
        }

        // Dataset types accepted for GRM children; BOM children are limited to the dataset types
        // of the view CAD types computed next.
        String[] allDatasetTypes = sm.getTypeMap().toPDMStringArray();

        // Dataset types used for the BOM expansion.
        String[] bomDatasetTypes = SOADatasetHelper.toDatasetTypes(
                ssm.getSOATypeMap().getViewCADTypes());

        // Preprocess setup.
        OperationElementFilterList f = c.getFilter();
        boolean impliedDependencies = IManImpliedDependencyFilterCondition.isImpliedAllowed(f);
        boolean impliedRoot = IManImpliedDependencyFilterCondition.isImpliedRootAllowed(f);
        boolean suppressedFilterOn = SuppressedFilterCondition.isSuppressedConditionPresent(f);
        _bomConditionPresent = SOABOMFilterCondition.isBOMConditionPresent(f);

        // Ids of suppressed children and all their descendants, with key and value equal. It is
        // declared outside the level loop, so it accumulates over every level of this call.
        HashMap unConfiguredMap = new HashMap();
        // The arrangement loader of one level is handed to the next level's BOM loader.
        SOABOMArrangementLoader previousArrangementLoader = null;
        RevisionRule ruleToUse = null;
        // Walks one relation level per pass while parents remain; only level 0 may use the precise
        // rule, when usePreciseRevForFirstLevel asks for it. With levelLimit 2 the passes are
        // levels 0 and 1; with a negative limit the walk runs until no parents remain. Setting
        // relLevel to -1 inside the body restarts the walk at level 0.
        for (int relLevel = 0; (!ObjectUtil.isEmpty(_parents) &&
                ((levelLimit < 0) || (relLevel < levelLimit))); relLevel++) {
            // The first level may use the precise revision rule.
            if (relLevel == 0 && usePreciseRevForFirstLevel)
                ruleToUse = ssm.getSOARevisionRuleManager().getPreciseRevisionRule();
            else
                ruleToUse = rule;
            // Gives a cancel or pause request the chance to end the walk between levels, before
            // any loader runs.
            om.handleInterrupt();

            LogHolder.debug("Looking for dependencies at level ", LogHolder.wrap(relLevel));

            // Don't track obsolete parents twice.
            clearObsoleteFlag();

            Config cfg = sm.getConfig();
            String arrangement = null;
            // A CAD arrangement switches this level and every later one to BOM plus GRM, since the
            // flags are not restored.
            if (sm.getCADOperationHandler().hasCADArrangement(c)) {
                arrangement = sm.getCADOperationHandler().getCADArrangementName(c);
                _useBOMPlusGRM = true;
                _useGRMOnly = false;
            }

            Collection iPROParents = new ArrayList();
            Collection remaining = new ArrayList();

            // Separate any iPRO elements from the other parents.
            boolean iproCompatibility = cfg.getIProCompatibility();
            boolean iproCompatibilityLimited = cfg.getIProCompatibilityLimited();
            // iPRO parents are split off only when iPRO compatibility is on and BOM plus GRM is
            // off; otherwise both lists stay empty.
            if ((iproCompatibility || iproCompatibilityLimited) && !_useBOMPlusGRM) {
                Iterator iter = _parents.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (IProHelper.isIPro(elem)) {
                        LogHolder.debug(elem, " is IPRO data");
                        iPROParents.add(elem);

                    } else {
                        remaining.add(elem);
                    }
                }
            }

            // Clears the master flag of parents whose dataset has a master dependency and sets the
            // static part-family flag, which the GRM step reads below.
            verifyIsPartFamily(_parents);

            // Flag a single root that has a legacy dependency relation.
            SOABOMLoader.setIsSingleRootWithLegacyRelation(false);
            // The static legacy-relation marker can only be set on level 0, when isSwim is false
            // and there is a single root, and only if that root's dataset has the legacy
            // dependency relation.
            if (!sm.isSwim() && relLevel == 0) // start from root
            {
                if (_parents.size() == 1) // only one root
                {
                    if (getElementsWithLegacyDependencyRel(_parents).size() > 0) {
                        SOABOMLoader.setIsSingleRootWithLegacyRelation(true);
                    }
                }
            }

            // Tells the BOM loader, through a static switch, whether BOM plus GRM is in use on
            // this level.
            SOABOMLoader.setIsOpenPlusBOMCondition(_useBOMPlusGRM);

            boolean applyRule = false;
            // Passed to the BOM loader so that precise references are configured by the rule when
            // the collector treats precise as imprecise.
            applyRule = _ec.isPreciseTreatedAsImprecise();

            // Snapshot of obsolete parents taken before loading; addExplicitDependencies clears
            // and rebuilds the relations of the parents in it that are still flagged.
            Collection obsoleteElemsFromPreviousLevel = getObsoleteElements();

            // Expand the BOM when BOM plus GRM is used or iPRO parents exist.
            if (_useBOMPlusGRM || (iPROParents.size() > 0)) {
                // Load the iPRO elements with one loader; the remaining
                // parents are added back afterwards.
                if (iPROParents.size() > 0) {
                    // The BOM loader runs on the iPRO parents only. _parents now refers to the
                    // iPRO list, and the remaining parents are appended to it after the load, so
                    // the GRM step still sees all of them. Example: parents A (iPRO) and B give a
                    // BOM load of A and then _parents A, B.
                    _parents = iPROParents;
                }

                SOABOMLoader loader = null;
                try {
                    // Created once per collector and kept across levels, so revisions configured
                    // higher in the BOM are remembered.
                    if (_revisionObtainedfromBOMExpansion == null) {
                        _revisionObtainedfromBOMExpansion = new HashMap();
                    }
                    loader = new SOABOMLoader(_parents, arrangement, ruleToUse, applyRule,
                            ignoreError, previousArrangementLoader, _revisionObtainedfromBOMExpansion);
                    // The cached BOM line response is cleared on level 0, so a new walk does not
                    // reuse one from an earlier walk.
                    if (relLevel == 0) {
                        loader.setbomLineResp(null);
                    }
                    loader.load(levelLimit);
                    previousArrangementLoader = loader.getcurrentArrangementLoader();
                    // Redundant relations and assembly components are allowed only while BOM
                    // children are added; the finally block switches them back.
                    _ec.setRedundantRelationAllowed(true);
                    _ec.setRedundantRelationSkipResolver(false);
                    _ec.setAssemblyComponent(true);
                    Collection childData = loader.getChildHolderCollection();

                    // NX data integration.
                    if (((SOAConfig) cfg).getCheckoutEnableDIC()) {
                        findNXData(childData);
                    }

                    if (_bomConditionPresent) {
                        addBOMDependenciesSet(childData);
                    }

                    // BOM children are added with foreign dataset types as a fallback, unlike GRM
                    // children below.
                    if ((_useBOMPlusGRM || iPROParents.size() > 0) &&
                            addExplicitDependencies(childData, bomDatasetTypes, ignoreError, true,
                                    obsoleteElemsFromPreviousLevel)) {
                        result = true;
                    }

                    // Mark root assemblies as assembly components.
                    if (_ec.getOperationCollection().getSize() >= 1 &&
                            ((!_syncBOMAction) || _useBOMPlusGRM)) {
                        // Once the collection has at least one element, every root whose CAD type
                        // is ASM (compared exactly) or sldasm (ignoring case) is marked as an
                        // assembly component; under the sync-BOM action this only happens when BOM
                        // plus GRM is on.
                        Iterator iter = _ec.getOperationCollection().getIteratorRootOnly();
                        while (iter.hasNext()) {
                            OperationElement elem = (OperationElement) iter.next();
                            String type = elem.getCADIdentifier().getCADType().getString();
                            if ((type.equals("ASM") || type.equalsIgnoreCase("sldasm")) &&
                                    !((SOAOperationElement) elem).isAssemblyComponent()) {
                                ((SOAOperationElement) elem).setAssemblyComponent(true);
                            }
                        }
                    }

                    // Add the non-iPRO parents back after the load.
                    if (iPROParents.size() > 0) {
                        iPROParents = new ArrayList();
                        if (remaining.size() > 0) {
                            Iterator iter = remaining.iterator();
                            while (iter.hasNext()) {
                                _parents.add((OperationElement) iter.next());
                            }
                        }
                    }
                } catch (CADPDMException e) {
                    // Continue on error if errors are ignored.
                    if (!ignoreError) {
                        LogHolder.debug("Stop collecting dependencies");
                        throw e; // rethrow.
                    } else {
                        LogHolder.debug("Continue collecting dependencies");

                        // With errors ignored, the first exception is kept and later ones are
                        // attached to it; all of them are thrown after the last level.
                        if (pendingException == null) {
                            pendingException = e;
                        } else {
                            pendingException.addException(e);
                        }
                    }
                } finally {
                    // Restores the collector flags changed for BOM children and closes the
                    // loader's BOM windows even when loading failed.
                    _ec.setRedundantRelationAllowed(false);
                    _ec.setRedundantRelationSkipResolver(true);
                    _ec.setAssemblyComponent(false);
                    if (loader != null) {
                        loader.closeBOMWindows();
                    }
                }
            }

            if (_syncBOMAction) {
                // Runs after the BOM step and before the GRM step, so it sees the relations that
                // BOM expansion set on each parent.
                checkBOMDependencies(_parents);
            }

            // GRM expansion.
            try {
                // A new GRM loader is built per level; it gets the same rule as the BOM step and
                // the revisions already configured by the BOM expansion.
                DependencyLoader loader = new DependencyLoader(_parents, ruleToUse,
                        _ec.isPreciseTreatedAsImprecise(),
                        _ec.isPreciseTreatedAsImpreciseMaster(), ignoreError,
                        _bomConditionPresent,
                        _drwTypes,
                        _revisionObtainedfromBOMExpansion);
                // Attachments of the parents are preloaded on level 0 only, for the implied re-add
                // further below.
                if ((relLevel == 0) && (impliedDependencies || impliedRoot)) {
                    loader.loadParents();
                }

                // Drawings referencing the parents are added before the GRM children.
                if (includeDrawings) {
                    loader.loadAllDrawings(_parents);
                }
                // _isGRM is a public static flag that is true while GRM children are loaded and
                // added on this level.
                _isGRM = true;
                loader.load();
                // After the GRM children of a part family, or under an action that is not GRM
                // only, redundant relations are switched off.
                if (_otherNotRedundant || _isPartFamily) {
                    _ec.setRedundantRelationAllowed(false);
                }

                // The part-family flag is consumed here and must be set again by
                // verifyIsPartFamily on a later level.
                _isPartFamily = false;

                Collection childData = loader.getChildHolderCollection();
                // GRM children use every mapped dataset type and no foreign fallback.
                if (addExplicitDependencies(childData, allDatasetTypes, ignoreError, false,
                        obsoleteElemsFromPreviousLevel)) {
                    result = true;
                }
                _isGRM = false;

                // Load the drawings of newly added elements.
                if (levelLimit != -1) {
                    // This step is skipped for a level limit of -1, so drawings of new elements
                    // are only loaded in limited walks.
                    if (includeDrawings && (!ObjectUtil.isEmpty(_newElements))) {
                        loader.loadAllDrawings(_newElements);
                    }
                }

                // Recheck for implied relations once the GRM call has
                // been executed.
                Iterator elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    boolean isRoot = c.containsRoot(elem.getCADIdentifier());
                    // Each parent's item revision is passed to _ec.add again with no parent
                    // element, and its return value counts as a found dependency. Drawings are
                    // kept out of that add when they were kept out of the GRM expansion.
                    if (impliedDependencies || (impliedRoot && isRoot)) {
                        ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                        if (rev == null) {
                            // A parent without an item revision cannot be re-added and raises a
                            // PDMException.
                            throw new PDMException(elem + " has no item revision");
                        }

                        String reason = ((SOAInfo) elem.getPDMInfo()).getItemRevisionReason();
                        _ec.setExcludeDrawing(!_includeDrawingDuringGRMExpansion);
                        if (_ec.add(null, rev, reason)) {
                            result = true;
                        }
                        _ec.setExcludeDrawing(false);
                    }
                }
            } catch (CADPDMException e) {
                // Continue on error if errors are ignored.
                if (!ignoreError) {
                    LogHolder.debug("Stop collecting dependencies");
                    throw e; // rethrow.
                } else {
                    LogHolder.debug("Continue collecting dependencies");

                    if (pendingException == null) {
                        pendingException = e;
                    } else {
                        pendingException.addException(e);
                    }
                }
            }

            HashMap templateAssociationMap = new HashMap();
            Iterator elemIter = _parents.iterator();
            while (elemIter.hasNext()) {
                OperationElement elem = (OperationElement) elemIter.next();
                if (isTemplateEnabled(elem)) {
                }

                // DirectModel elements are derived from JT.
                if (elem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("DirectModel")) {
                    // Elements whose PDM type is DirectModel are marked as models taken from JT.
                    elem.setModelFromJT(true);
                }
                // Every parent of this level is marked as having all relations, so later
                // addExplicitDependencies calls skip it.
                elem.setAllRelations(true);
            }

            // Remove new elements excluded by the BOM arrangement.
            elemIter = _parents.iterator();
            // Only relations without a SOABOMLine, i.e. those added outside the BOM load, are
            // compared with the BOM lines the arrangement excluded for the parent, and a match
            // removes the child only if it is new on this level. A child with neither an
            // occurrence id nor an item revision cannot be matched and is kept.
            while (elemIter.hasNext()) {
                OperationElement parent = (OperationElement) elemIter.next();
                // Read from a static field of SOABOMLoader; it may be null, in which case nothing
                // is removed.
                HashMap parentChildBLMap = SOABOMLoader._parentChildMap;
                SOABOMLoader.ArrangementExclusionBOMLines bomExclusionForParent = null;
                if (parentChildBLMap != null) {
                    bomExclusionForParent = (SOABOMLoader.ArrangementExclusionBOMLines) parentChildBLMap.get(parent);
                    if (bomExclusionForParent != null) {
                        CADRelation[] cRels = parent.getRelations();
                        ItemRevision childIR = null;
                        for (int inx = 0; inx < cRels.length; inx++) {
                            CADIdentifier cid = cRels[inx].getChild();
                            CADOccIdentifier coid = cRels[inx].getCADOccIdentifier();
                            OperationElement cChild = c.get(cid);
                            SOABOMLine relSoaBomLine = ((SOARelation) cRels[inx]).getSOABOMLine();
                            if (cChild != null && relSoaBomLine == null) {
                                childIR = SOAItemHelper.getExistingItemRev(cChild);
                                // A null occurrence id is still matched when the
                                // item revision is present.
                                if (coid == null && childIR == null)
                                    continue;
                                SOABOMLine unConfigBomline = bomExclusionForParent.getMatchingBomline(coid, childIR);
                                if (unConfigBomline != null) {
                                    if (_newElements.contains(cChild)) {
                                        LogHolder.debug("Arrangement filtered:" + cChild);
                                        parent.removeRelation(cRels[inx]);
                                        c.remove(cid);
                                        _newElements.remove(cChild);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // If the filter BOM is selected.
            if (_bomConditionPresent && (!suppressedFilterOn)) {
                // suppressed component filtering
                LogHolder.debug("START:Filtering the suppressed components from the collection");

                // With GRM, start from the parents that are not children of
                // other parents. The value is also used in the child handling below.
                boolean isSendFromPSEOrActiveWorkspace = c.getDependencyAction().isAddGRM();
                // newParents stays empty unless the add-GRM action applies. The filtering works in
                // three passes: mark configured and unconfigured children, remove elements whose
                // master is missing, then cut relations to unconfigured children.
                Collection newParents = new ArrayList();
                if (isSendFromPSEOrActiveWorkspace) {
                    ArrayList actualParents = new ArrayList();
                    ArrayList actualChildren = new ArrayList();

                    Iterator iter = _parents.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        if (!actualParents.contains(elem)) {
                            actualParents.add(elem);
                        }

                        CADRelation[] cRels = elem.getRelations();
                        for (int inx = 0; inx < cRels.length; inx++) {
                            if (!actualChildren.contains(cRels[inx].getChild())) {
                                actualChildren.add(cRels[inx].getChild());
                            }
                        }
                    }

                    // A parent counts as a top parent when no parent of this level has it as a
                    // child. Example: parents A and B, with A relating to B, give newParents A; if
                    // every parent is some other parent's child, newParents stays empty and all
                    // parents are used.
                    for (int inx = 0; inx < actualParents.size(); inx++) {
                        OperationElement parent = (OperationElement) actualParents.get(inx);
                        if (!actualChildren.contains(parent.getCADIdentifier())) {
                            newParents.add(parent);
                        }
                    }
                }

                if (newParents.size() > 0) {
                    elemIter = newParents.iterator();
                } else {
                    elemIter = _parents.iterator();
                }

                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();

                    CADRelation[] childRels = elem.getRelations();

                    for (int supp = 0; supp < childRels.length; supp++) {
                        CADRelation childRel = childRels[supp];
                        CADIdentifier cid = childRel.getChild();
                        OperationElement cChild = c.get(cid);
                        ArrayList suppCompleted = new ArrayList();
                        // A suppressed child and, through setRecursiveSuppress, all its
                        // descendants go into unConfiguredMap; suppCompleted guards against
                        // cycles.
                        if (childRel.isSuppressed()) {
                            suppCompleted.add(cChild);
                            unConfiguredMap.put(cid, cid);
                            if (cChild != null)
                                setRecursiveSuppress(cChild, unConfiguredMap, suppCompleted);
                        } else {
                            // _configuredChildren is an instance map with equal key and value; it
                            // keeps growing over the levels and walks of this collector.
                            _configuredChildren.put(childRel.getChild(), childRel.getChild());

                            // The unsuppressed descendants of a configured child
                            // are configured as well.
                            ArrayList localChildElems = new ArrayList();
                            // Breadth-first walk over unsuppressed relations; processedElems keeps
                            // each element from being queued twice, so cycles end.
                            ArrayList processedElems = new ArrayList();
                            if (cChild != null) {
                                localChildElems.add(cChild);
                                processedElems.add(cChild);
                                do {
                                    cChild = (OperationElement) localChildElems.get(0);
                                    CADRelation[] rels = cChild.getRelations();

                                    OperationElement element = null;
                                    for (int ins = 0; ins < rels.length; ins++) {
                                        element = c.get(rels[ins].getChild());
                                        if (!rels[ins].isSuppressed()) {
                                            _configuredChildren.put(rels[ins].getChild(), rels[ins].getChild());
                                            if (element != null && !processedElems.contains(element)) {
                                                localChildElems.add(element);
                                                processedElems.add(element);
                                            }
                                        }
                                    }
                                    localChildElems.remove(cChild);
                                } while (localChildElems.size() > 0);
                            }
                        }
                    }

                    // An element whose master is not found is removed together
                    // with its unconfigured children.
                    CADIdentifier masterCADID = elem.getMasterDependency();
                    if (masterCADID != null) {
                        // getMaster throws MasterNotFoundException when the element's master
                        // cannot be found; the element is then removed together with its children
                        // that no other path configures.
                        try {
                            c.getMaster(elem);
                        } catch (MasterNotFoundException ex) {
                            // The element is removed before its relations are read; children that
                            // are configured elsewhere keep both their element and the relation.
                            c.remove(elem.getCADIdentifier());
                            CADRelation[] parentRels = elem.getRelations();
                            for (int supp = 0; supp < parentRels.length; supp++) {
                                CADRelation parentRel = parentRels[supp];
                                OperationElement elm = c.get(parentRel.getChild());
                                if (!_configuredChildren.containsValue(parentRel.getChild())) {
                                    if (parentRel.getChild() != null) {
                                        // removing from both collections.
                                        c.remove(parentRel.getChild());
                                        _newElements.remove(elm);
                                    }
                                    elem.removeRelation(parentRel);
                                }
                            }
                        }
                    }
                }

                elemIter = _parents.iterator();
                // Second pass over all parents: relations to suppressed or unconfigured children
                // are cut unless the child was configured through another relation. Example: X
                // suppressed under A but unsuppressed under B is in _configuredChildren, so the A
                // to X relation stays.
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    CADRelation[] childRels = elem.getRelations();
                    ArrayList completed = new ArrayList();
                    for (int supp = 0; supp < childRels.length; supp++) {
                        CADRelation childRel = childRels[supp];
                        if (childRel.isSuppressed() || unConfiguredMap.containsKey(childRel.getChild())) {
                            OperationElement cChild = c.get(childRel.getChild());
                            if (!_configuredChildren.containsValue(childRel.getChild())) {
                                completed.add(cChild);

                                // The child itself leaves the collection only if it is new on this
                                // level or the add-GRM action applies, and only if it is not a
                                // drawing found for some model; it is recorded as missing first.
                                if ((cChild != null) && ((_newElements.contains(cChild)) ||
                                        (isSendFromPSEOrActiveWorkspace))) {
                                    if (!isDrawingforSomeModel(cChild)) {
                                        // Record the removed child as missing.
                                        OperationElement tempChild = c.getAny(childRel.getChild());
                                        c.addMissing(tempChild);
                                        c.remove(childRel.getChild());
                                        _newElements.remove(cChild);
                                        _drwAsRoots.remove(cChild.getCADIdentifier());
                                    }
                                }

                                LogHolder.debug("Deleting relation " + childRel.getChild() + " from " + elem);

                                // The relation is moved to the filtered relations rather than just
                                // dropped, and the child's unconfigured descendants are cut
                                // recursively.
                                elem.removeRelation(childRel);
                                elem.addFilteredRelation(childRel);
                                setRecursiveDelete(cChild, c, _configuredChildren, completed);
                            }
                        }
                    }
                }
                LogHolder.debug("END:Filtering the suppressed components from the collection");
            }
            // Remove unconfigured variant relations.
            if (c.getDependencyAction().isAddGRM()) {
                elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    CADRelation[] cadRels = elem.getRelations();
                    for (int idx = 0; idx < cadRels.length; idx++) {
                        CADRelation childRel = cadRels[idx];
                        if (!((SOARelation) childRel).isConfigured()) {
                            if (((SOARelation) childRel).getIsVariant()) {
                                elem.removeRelation(childRel);
                            }
                        }
                    }
                }
            }
            // Records assembly children (CAD type asm or sldasm, ignoring case) whose relation is
            // excluded from the BOM and which are not BOM parents themselves, for
            // getExcludedParents.
            if (_syncBOMAction) {
                // Store the assemblies excluded from the BOM that are not BOM dependencies.
                elemIter = _parents.iterator();
                while (elemIter.hasNext()) {
                    OperationElement elem = (OperationElement) elemIter.next();
                    CADRelation[] childRels = elem.getRelations();
                    int count = childRels.length;
                    for (int ink = 0; ink < count; ink++) {
                        if (childRels[ink].isExcludeFromBOM() &&
                                (childRels[ink].getChild().getCADType().getString().equalsIgnoreCase("asm") ||
                                        childRels[ink].getChild().getCADType().getString().equalsIgnoreCase("sldasm"))) {
                            OperationElement elm = c.get(childRels[ink].getChild());
                            if ((elm != null) && (!_bomDependenciesMap.containsKey(elm))) {
                                if (!_excludedParents.contains(elm)) {
                                    _excludedParents.add(elm);
                                }
                            }
                        }
                    }
                }
            }

            // New drawings become roots.
            if (_includeDrawings && !ObjectUtil.isEmpty(_newElements)) {
                // Each new drawing is recorded as a root, and every relation from a parent of this
                // level to that drawing is removed, matching children by CADIdentifier compareTo.
                Iterator iter = _newElements.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    if (sm.getCADOperationHandler().isDrawing(elem)) {
                        _drwAsRoots.add(elem.getCADIdentifier());

                        // Remove the relations from the parents to the drawing.
                        Iterator iter1 = _parents.iterator();
                        while (iter1.hasNext()) {
                            OperationElement elem1 = (OperationElement) iter1.next();
                            CADRelation[] rels = elem1.getRelations();
                            for (int ii = 0; ii < rels.length; ii++)
                                if ((rels[ii].getChild() != null) &&
                                        ((rels[ii].getChild()).compareTo(elem.getCADIdentifier()) == 0))
                                    elem1.removeRelation(rels[ii]);
                        }
                    }
                }
            }

            // Next-level parents come through the overridable hook; by default this is the live
            // _newElements list.
            Collection newElemsToProcess = getElementsForNextLevelDependency();

            // At the last level, collect the masters of the non-master elements.
            if ((levelLimit != -1) && ((levelLimit - relLevel) == 1)) {
                // This branch is taken on the last level of a limited walk: with levelLimit 3 that
                // is relLevel 2. Non-master elements found there get their masters through a
                // MasterDependencyCollector with no level limit.
                Collection nonMasters = new ArrayList();

                if (!ObjectUtil.isEmpty(newElemsToProcess)) {
                    verifyIsPartFamily(newElemsToProcess);

                    Iterator iter = newElemsToProcess.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        if (!elem.isMaster()) {
                            nonMasters.add(elem);
                        }
                    }
                }

                if (!ObjectUtil.isEmpty(nonMasters)) {
                    // Runs with no level limit and without a progress message; it writes the
                    // enclosing _parents while it runs.
                    MasterDependencyCollector masterCollector = new MasterDependencyCollector(nonMasters, _ec, null);
                    masterCollector.setLimit(-1);
                    masterCollector.execute();
                }

                if (_withLevelsSetAllRelsAtLastLevel) {
                    Iterator iter = _newElements.iterator();
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        elem.setAllRelations(true);
                    }
                }

                // Re-read after the master step. Because this is the last level, the loop ends
                // unless obsolete reprocessing restarts it.
                _parents = getElementsForNextLevelDependency();
            } else {
                _parents = newElemsToProcess;
            }

            // If _parents is empty, recheck all obsolete elements to see if
            // they have just become reachable. Re-run that element through,
            // ignoring _newElements.
            if (ObjectUtil.isEmpty(_parents)) {
                Collection obsolete = getObsoleteElements();
                if (obsolete != null) {
                    // Obsolete parents are taken out of the BOM dependency map so
                    // checkBOMDependencies can record them again, and the walk restarts at level 0
                    // with a fresh new-element list.
                    removeParentFromBOMDependencyMap(obsolete);
                    LogHolder.debug("Reprocessing elements with obsolete dependencies");
                    _parents = obsolete;
                    _newElements = new ArrayList();
                    _ec.setNewElementCollection(this, _newElements);
                    relLevel = -1; // restart at level 0
                } else {
                    LogHolder.debug("Removing unreachable elements");
                    // Nothing is left to walk, so elements no longer reachable from a root are
                    // removed.
                    removeUnreachableElements();
                }
            } else {
                // If _newElements is not empty while drawings are included,
                // a relation has been found.
                if (!result && includeDrawings && (_newElements.size() > 0)) {
                    // When drawings are included, new elements on a level count as a found
                    // dependency even if no add reported one.
                    result = true;
                }
                // A fresh list for each level, registered with _ec, so the next level's new
                // elements are kept apart from this level's.
                _newElements = new ArrayList();
                _ec.setNewElementCollection(this, _newElements);
            }
        }

        // Collected errors surface only after the walk has finished.
        if (pendingException != null) {
            throw pendingException;
        }

        return result;
    }

;

	/**
	 * Overridable hook that picks the next level's parents; the default returns the live
	 * _newElements list itself, not a copy.
	 */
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
		// Without include-drawings and without implied dependencies, only the implied-root case
		// yields models, namely the starting parents kept in _impliedbyTopParent; otherwise the
		// result is empty.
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
			// In every other case the models come from a structure walk that starts at the roots.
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
		// Entry point of the drawing-first mode. It locks the revisions of every collected
		// element, loads drawings that reference the given models (null meaning all elements), and
		// then walks the dependencies of either the new drawings or the current parents, depending
		// on _getDrawingdataToInclude; DRAWINGS_ONLY stops after the drawings.
		LogHolder.entering("SOADependencyCollector.loadDrawingsWithOneLevelDependendModel entering");
		
		boolean result = false;
		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		// Locking first keeps the revisions of the collected elements fixed while drawings and
		// their dependencies are added; execute's cleanup releases these locks.
		lockModelsRevision();
		if(_getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DRAWINGS_ONLY
			|| _getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DRAWING_AND_DEPENDENCIES)
		{
			result = loadReferencingDrawings(parentModels, drwTypes);
		}
		Collection localParents = null;
		// With DRAWING_AND_DEPENDENCIES the next-level parents are the new drawings, but only if
		// some were found; with DEPENDENCIES_ONLY_FOR_DRAWINGS the current parents are walked.
		if(result && _getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DRAWING_AND_DEPENDENCIES) {
			// Following will get next level dependency
			localParents = getElementsForNextLevelDependency();
		} else if(_getDrawingdataToInclude == SynchronizationHandler.GetDrawingToInclude.DEPENDENCIES_ONLY_FOR_DRAWINGS) {
			localParents = _parents;
		}
		printDebugLog("Logging operation collection after getting all the drawing models", c);
		if(!ObjectUtil.isEmpty(localParents)) {
			_parents = localParents;
			_newElements = new ArrayList();
			_ec.setNewElementCollection(this, _newElements);
			
			// The dependency walk always follows BOM plus GRM, with no per-level drawing loading
			// and the precise rule on the first level.
			_useBOMPlusGRM = true;
			
			boolean dependencyFound = doDependencyCollection(drwDependencyLevel, false, true/*usePreciseRevForFirstLevel*/);
			// Either new drawings or new dependencies make the result true.
			if(!result)
				result = dependencyFound;
		}
		printDebugLog("Logging operation collection after dependency collection for secondary models", c);
		
		LogHolder.exiting("SOADependencyCollector.loadDrawingsWithOneLevelDependendModel exiting");
		
		return result;
	}

	private void lockModelsRevision() {
		// Locks every element of the collection through the SOACheckOutCollection's
		// locked-revision registry; elements that were locked before the run are tracked
		// separately and stay locked afterwards.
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
		// Loads drawings referencing the given models, or all elements when null, under the
		// precise-only revision rule, and reports whether any new element was recorded in
		// _newElements.
		Config cfg = ServiceManagerHolder.get().getConfig();
		boolean ignoreError = cfg.getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS;
		boolean foundDrawing = false;

		CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
		printDebugLog("Logging operation collection before getting all the drawing models", c);
		
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		String preciseOnlyRev = ssm.getSOARevisionRuleManager().getPreciseRevisionRuleName();
		RevisionRule rule =
			ssm.getSOARevisionRuleManager().getRevisionRule(
				preciseOnlyRev);
		
		Collection parents = getModelForDrawingLoading(parentModels);
		if(parents.size() > 0)
		{
			// A fresh new-element list is registered before the load, so foundDrawing reflects
			// only elements added here.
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
					_revisionObtainedfromBOMExpansion);
			loader.loadAllDrawings(parents);
			foundDrawing = !ObjectUtil.isEmpty(_newElements);
		}

		return foundDrawing;
	}

	// returns parent for drawing load
	protected Collection getModelForDrawingLoading(Collection parentModels)
	throws CADPDMException
	{ 
		// Returns the given collection itself when it is not null; for null a new list of every
		// element in the collection is built.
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
		// Returns at once when developer debug output is suppressed, so the collection is not
		// walked twice in vain.
		if(LogHolder.isSuppressed(Log.DEVELOPER_DEBUG))
			return;
		LogHolder.log(Log.DEVELOPER_DEBUG, msg);
		c.log();
		// print the list of all the models in the oprration collection
		LogHolder.log(
			Log.DEVELOPER_DEBUG,
			"Printing all the models in operation collection");
		OperationElement elem;
		for (Iterator iter = c.getIteratorDrawingsLast(); iter.hasNext();)
		{
			elem = (OperationElement) iter.next();
			LogHolder.log(Log.DEVELOPER_DEBUG, elem);
		}
		LogHolder.log(
			Log.DEVELOPER_DEBUG,
			"Printing all the models in operation collection along with children");
		for (Iterator iter = c.getIteratorDrawingsLast(); iter.hasNext();)
		{
			elem = (OperationElement) iter.next();
			// print relations, if exist
			CADRelation[] rels = elem.getRelations();
			if(rels.length > 0)
				LogHolder.log(Log.DEVELOPER_DEBUG, elem, " is connected with");
			else
				LogHolder.log(Log.DEVELOPER_DEBUG, elem);
			for (int ii = 0; ii < rels.length; ii++) {
				LogHolder.log(
					Log.DEVELOPER_DEBUG,
					"\t\t",
					rels[ii].getChild(),
					" with relation code = ",
					rels[ii].getRelationCode());
			}

		}
	}

	/**
	 * Returns the elements whose existing dataset has at least one object related through
	 * IPEM_dependency; elements without an existing dataset are skipped. Relations for all
	 * elements are cached in one call first, so each lookup below reads the cache.
	 */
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
			if(ds == null)
				continue;

			ModelObject[] dependencies =
				SOARelationCache.getRelated(ds, "IPEM_dependency");
			if((dependencies != null) && dependencies.length > 0)
				result.add(elem);

		}

		return result;
	}

	public boolean executeWithMonitor()
	throws CADPDMException, UserCancelException, UserPauseException
	{
		// Starts the monitor with an undetermined total of -1 steps, and only when a message was
		// given.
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
		// A negative value means no level limit.
		_limit = limit;
		LogHolder.debug("SOADependencyCollector limit set to ", LogHolder.wrap(_limit));
	}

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

  /**
   * Turns the child holders of one loader into collection entries. For each holder whose parent
   * still needs children it adds the given dataset, or looks up the revision's datasets and adds
   * each allowed one, or adds a bare relation when none exist, or records the child as failed for
   * export. Returns true when any _ec.add call reported an addition; with ignoreError the first
   * exception is kept and thrown after every holder was handled.
   */
  private boolean addExplicitDependencies(Collection childData,
    String[] datasetTypes, boolean ignoreError, boolean includeForeignDataset,
    Collection obsoleteElemsFromPreviousIteration)
  throws CADPDMException
  {
    boolean result = false;
    CADPDMException pendingException = null;

    boolean asSaved = _ec.isAsSaved();
    boolean asSavedMaster = _ec.isAsSavedMaster();

    ServiceManager sm = ServiceManagerHolder.get();
    SOAConfig icfg = (SOAConfig) sm.getConfig();
    boolean isDICEnabled = icfg.getCheckoutEnableDIC();

    ArrayList<Dataset> dsList = null;
    // Revision anchors of all holders that came with item, revision and dataset are loaded in one
    // call before the per-holder loop.
    for (Iterator childIterator = childData.iterator(); childIterator.hasNext();)
    {
      SOAChildHolder data = (SOAChildHolder) childIterator.next();
      if (data.item != null && data.rev != null && data.dataset != null)
      {
        if (dsList == null)
          dsList = new ArrayList<Dataset>();
        dsList.add(data.dataset);
      }
    }

    if (!ObjectUtil.isEmpty(dsList))
      SOADatasetHelper.loadRevisionAnchors(dsList.toArray(new Dataset[dsList.size()]));


    for (Iterator childIter = childData.iterator(); childIter.hasNext();)
    {
      SOAChildHolder data = (SOAChildHolder) childIter.next();
      OperationElement elem = data.parent;
      CheckOutElement coElem = (CheckOutElement)data.parent;
      boolean canExport = true;

      // A parent that was obsolete at the start of the level has its relations cleared and its
      // flag reset, so its children are added afresh now.
      if (coElem.isObsoleteRelations() &&
        obsoleteElemsFromPreviousIteration != null &&
        obsoleteElemsFromPreviousIteration.contains(coElem))
      {
        elem.clearRelations();
        coElem.setObsoleteRelations(false);
      }
      // Parents flagged obsolete but not in the snapshot, and parents whose relations are already
      // complete, are left alone.
      if (coElem.isObsoleteRelations() || elem.hasAllRelations())
        continue;

      String[] childDatasetTypes = datasetTypes;

      // A holder needs an item and a revision, or a BOM line; otherwise it is recorded as failed
      // for export further below.
      if ((data.item != null && data.rev != null) || data.bomLine != null)
      {
        try
        {
          // Children are never added as roots here.
          _ec.setAddAsRoot(false);

          if (data.dataset == null)
          {
            if (data.rev != null)
            {
              // When includeForeignDataset is true, foreign dataset types are tried if no native
              // dataset is found.
              ModelObject[] datasets = getDatasets(data.rev, childDatasetTypes,includeForeignDataset);
              if (datasets.length == 0)
              {
                // No dataset: with DIC enabled the child can still be exported when its revision
                // has a BOM view revision of the default view type of the assembly CAD type;
                // without DIC it cannot.
                if(isDICEnabled)
                {
                  if (data.rev != null)
                  {
                    SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                    CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                    String view = tm.getDefaultBOMViewType(cadType);
                
                    PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(data.rev, view);
                
                    if(bvr != null)
                      canExport = true;
                    else
                      canExport = false;
                  }                
                  else
                    canExport = false;
                }
                else
                  canExport = false;
    
                // addExportedFailedElement returns true only when it recorded the child, and only
                // then is the parent listed among the failed parents, once.
                boolean addParent = false;
    
                if (data.item != null && !canExport)
                {
                  if (data.rev != null && !_exportFailedElems.contains(data.rev))
                    addParent = addExportedFailedElement(data, data.rev);
                  else if (_exportFailedElems.contains(data.item))
                    addParent = addExportedFailedElement(data, data.item);
                }
                else if (data.item == null && data.rev != null &&
                  !_exportFailedElems.contains(data.rev) && !canExport)
                  addParent = addExportedFailedElement(data, data.rev);
                
                if (addParent && !_exportFailedElemsParents.contains(elem))
                _exportFailedElemsParents.add(elem);
              }
  
              // More than one dataset sets the static ambiguity flag for the adds of this child,
              // so isAmbiguousRelation reports it meanwhile; it is reset after the loop.
              if(datasets.length > 1)
              {
                  _ambiguous = findAmbiguousChildren(datasets);
              }
  
              for (int i = 0; i < datasets.length; i++)
              {
                String dsTypeStr = SOADatasetHelper.getDatasetTypeString((Dataset)datasets[i]);
                PDMType dsType = TypeFactory.getFactory().getPDMType(dsTypeStr);
  
                CADType cadType = sm.getTypeMap().cadType(dsType);
                String sType = cadType.toString();
  
                CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
                
                // A dataset is skipped when it is a drawing, the operation is not a rename, and
                // either no filter is set or drawings are excluded during GRM expansion; when its
                // CAD type is not allowed for the relation code and implied checks are off; when a
                // drawing-to-drawing relation is not allowed; or when it is an implied drawing
                // while implied checks and include-drawings are both on.
                if ((!sm.getOperationType().isUtilRename() &&
                  (c.getFilter() == null || !_includeDrawingDuringGRMExpansion) &&
                  SOADatasetHelper.isDatasetOfDrawingType((Dataset)datasets[i]))
                  || (!_checkImpliedDependencies && !RelationType.isChildCADTypeAllowedforRelation(data.relationCode, cadType))
                  || !RelationType.isDrawinToDrawingRelAllowed(elem, data.relationCode, sType)
                  || (_checkImpliedDependencies && _includeDrawings && (ImpliedDrawingFilterCondition.isImpliedDrawing(
                    data.relationCode, sType)).isTrue()))
                  continue;
                else
                {
                  // In as-saved mode the dataset is not added if another holder of the same batch
                  // carries a specific version whose dataset0 has this dataset's uid; that
                  // holder's version is handled instead.
                  if(asSaved || asSavedMaster)
                  {
                    LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: Does as saved exist?");
                    String datasetUid = ((Dataset)datasets[i]).getUid();
                      boolean found_it = false;
                      for (Iterator childIter2 = childData.iterator(); childIter2.hasNext();)
                      {
                        SOAChildHolder data2 = (SOAChildHolder) childIter2.next();
                        OperationElement elem2 = data2.parent;
                        CheckOutElement coElem2 = (CheckOutElement) data2.parent;
                        // Checking another holder also clears that holder's obsolete flag and
                        // relations, as the outer loop does.
                        if (coElem2.isObsoleteRelations())
                        {
                          elem2.clearRelations();
                          coElem2.setObsoleteRelations(false);
                        }
                        if (elem2.hasAllRelations() || (data2.item == null || data2.rev == null))
                          continue;
                        
                        // Debug output only; errors reading the ids are logged and ignored.
                        try{
                          String id = data.rev.get_item_id();
                          String id2 = data2.rev.get_item_id();
                          if(data2.dataset == null)
                            LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2);
                          else
                            LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2, " dataset is null");
                        } catch (Exception e) 
                        {
                          LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: e: ",e);
                        }
                          
                        if(data2.dataset != null)
                        {
                          Dataset ds0 = SOADatasetHelper.getDataset0(data2.dataset);
                          if (ds0 != data2.dataset)
                          {
                             String datasetUid2 = ds0.getUid();
                            if(datasetUid.equals(datasetUid2))
                            {
                              found_it = true;
                              try{
                                String id = data.rev.get_item_id();
                                String id2 = data2.rev.get_item_id();
                                LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: FOUND AsSaved, Original RevId: ",id," Testing RevId: ",id2);
                              } catch (Exception e) 
                              {
                                LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: e: ",e);
                              }
                              break;
                            }
                          }
                      }
                        if(found_it)
                          break;
                      }
                      if(!found_it)
                      {
                        // No version-specific holder exists, so the dataset found on the revision
                        // is added.
                        if (_ec.add(elem, data.relationCode, data.reason, data.item, data.rev,
                          (Dataset) datasets[i], null, data.bomLine))
                          result = true;
                      }
                  }
                  else if (_ec.add(elem, data.relationCode, data.reason, data.item, data.rev,
                    (Dataset) datasets[i], null, data.bomLine))
                    result = true;
                }
              }
              _ambiguous = false;
              // With DIC enabled and no dataset, a BOM view revision lets the child be added with
              // item and revision but no dataset; without one, and always when DIC is off, only a
              // bare relation with code, reason and BOM line is added.
              if(isDICEnabled && data.rev != null && datasets.length == 0) 
              {
                  SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                  CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                  String view = tm.getDefaultBOMViewType(cadType);
                  
                  PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(data.rev, view);
                  
                  if(bvr != null)
                  {
                      Dataset ds = null;
                      if (_ec.add(elem, data.relationCode, data.reason, data.item, data.rev, ds , null, data.bomLine))
                            result = true;
                  }
                  else
                      _ec.add(elem, data.relationCode, data.reason, data.bomLine);
              }
              else if(datasets.length == 0)
              {
                  _ec.add(elem, data.relationCode, data.reason, data.bomLine);
              }
            }
            else
              _ec.add(elem, data.relationCode, data.reason, data.bomLine);
          }
          else
          {
            // The holder brought its own dataset: when it is its own dataset0 it is added as is,
            // without the BOM line.
            Dataset ds0 = SOADatasetHelper.getDataset0(data.dataset);
            if(ds0 == data.dataset)
            {
              if (_ec.add(elem, data.relationCode, data.reason, data.item, data.rev,
                    data.dataset, null, null))
                    result = true;

              try{
                String id = data.rev.get_item_id();
                String id2 = data.dataset.getUid().toString();
                LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: ds0 == ds RevId: ",id," with dataset ",id2);
              } catch (Exception e) 
              {
                LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: e: ",e);
              }
            }
            else
            {
              // The dataset is a specific version. In as-saved mode another holder without a
              // dataset, whose revision has a dataset version with this uid, supplies item and
              // revision for the add; outside as-saved mode nothing is added for this holder.
              if(asSaved || asSavedMaster)
              {
                LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: Find as saved");
                String datasetUid = data.dataset.getUid();
                boolean found_it = false;
                for (Iterator childIter2 = childData.iterator(); childIter2.hasNext();)
                {
                  SOAChildHolder data2 = (SOAChildHolder) childIter2.next();
                  OperationElement elem2 = data2.parent;
                  CheckOutElement coElem2 = (CheckOutElement) data2.parent;
                  if (coElem2.isObsoleteRelations())
                  {
                    elem2.clearRelations();
                    coElem2.setObsoleteRelations(false);
                  }
                  if (elem2.hasAllRelations() || (data2.item == null || data2.rev == null))
                    continue;
                      
                  try{
                      String id = data.rev.get_item_id();
                      String id2 = data2.rev.get_item_id();
                      if(data2.dataset == null)
                        LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2);
                      else
                        LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2, " dataset is null");
                  } catch (Exception e) 
                  {
                      LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: e: ",e);
                  }
                    
                  if(data2.dataset == null)
                  {
                    ModelObject[] datasets = getDatasets(data2.rev, childDatasetTypes,includeForeignDataset);
                    for(int ii = 0; ii < datasets.length;ii++)
                    {
                      RevisionAnchor ra = SOADatasetHelper.getRevisionAnchor((Dataset)datasets[ii]);
                      Dataset[] dvs = SOADatasetHelper.getDatasetVers(ra);
                      for(int jj = 0; jj < dvs.length;jj++)
                      {
                        String datasetUid2 = dvs[jj].getUid();
                          if(datasetUid.equals(datasetUid2))
                          {
                            if (_ec.add(elem, data.relationCode, data.reason, data2.item, data2.rev,
                              data.dataset, null, null))
                              result = true;

                            found_it = true;
                            try{
                              String id = data.rev.get_item_id();
                              String id2 = data2.rev.get_item_id();
                              LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: FOUND MATCHING ITEM, Original RevId: ",id," Testing RevId: ",id2);
                            } catch (Exception e) 
                            {
                              LogHolder.log(Log.DEBUG,"AsSaved addExplicitDependencies: e: ",e);
                            }
                            break;
                          }
                        }
                      if(found_it)
                        break;
                    }
                  }
                  if(found_it)
                    break;
                }
              }
            }
          }
        }
        catch (CADPDMException e)
        {
          // Errors are handled per holder: the ambiguity flag is reset and, with ignoreError, the
          // next holder is processed while the exception is kept.
          LogHolder.log(Log.ERROR, "Error while collecting dependencies of ", elem, ": ", e);
          _ambiguous = false;
          if (ignoreError)
          {
            LogHolder.debug("Continue collecting dependencies");
            if (pendingException == null)
              pendingException = e;
            else
              pendingException.addException(e);
          }
          else
          {
            LogHolder.debug("Stop collecting dependencies");
            throw e;
          }
        }
      }
      else
      {
        // Neither item plus revision nor a BOM line: the item, or the revision when there is no
        // item, is recorded as failed once, and its parent is listed once.
        boolean addParent = false; 
        if (data.item != null && !_exportFailedElems.contains(data.item))
          addParent = addExportedFailedElement(data, data.item);
        else if (data.item == null && data.rev != null &&
          !_exportFailedElems.contains(data.rev))
          addParent = addExportedFailedElement(data, data.rev);       
 
        if (addParent && !_exportFailedElemsParents.contains(elem))
        _exportFailedElemsParents.add(elem);
      }
    }

    if (pendingException != null)
      throw pendingException;

    return result;
  }

  /**
   * Queries the revision's datasets with the foreign types removed; only when that finds none and
   * checkForeignDataset is true are the foreign types queried. Example: allowed types A, B, F with
   * foreign type F query A and B first, then F.
   */
  private ModelObject[] getDatasets(ItemRevision itemRev, String[] datasetTypes, boolean checkForeignDataset)
    throws CADPDMException
  {
    ModelObject[] result;
    result = SOADatasetHelper.getDatasets(itemRev, filterForeignDatasetTypes(datasetTypes));
    if ((result.length == 0) && (checkForeignDataset))
    {
      String[] nonNativeDatasetTypes = ServiceManagerHolder.get().getPreferenceManager().getForeignDatasetTypes();
      if (!ObjectUtil.isEmpty(nonNativeDatasetTypes))
        result = SOADatasetHelper.getDatasets(itemRev, nonNativeDatasetTypes);
    }
    return result;
  }

  private String[] filterForeignDatasetTypes(String[] allowedDatasetTypes)
  {
    // Returns the input array itself when no foreign types are configured; otherwise a new array
    // of the allowed types that are not foreign.
    String[] result = allowedDatasetTypes;
    String[] foreignDatasetTypes = ServiceManagerHolder.get().getPreferenceManager().getForeignDatasetTypes();
    
    if ((foreignDatasetTypes != null) && (foreignDatasetTypes.length > 0))
    {
      List allowedDsList = ObjectUtil.asList(allowedDatasetTypes);
      List foreignDsList = ObjectUtil.asList(foreignDatasetTypes);
      allowedDsList.removeAll(foreignDsList);
      result = (String[]) allowedDsList.toArray(new String[0]);
    }
    
    return result;
  }

  /**
   * Records the failed object only when the child has no BOM line or its BOM line is UG geometry,
   * and returns whether it did. It does not check for duplicates; its callers do.
   */
  private boolean addExportedFailedElement(SOAChildHolder childData, Object failedElement)
  {
    boolean result = false;
    
    if (ObjectUtil.isEmpty(childData.bomLine))
    {
      _exportFailedElems.add(failedElement);
      result = true;
    }
    else if (SOABOMHelper.isUGGeometry(childData.bomLine))
    {
      _exportFailedElems.add(failedElement);
      result = true;
    }   
    return result;
  }

  private void addBOMDependenciesSet(Collection childData)
  throws CADPDMException
  {
    // Every parent's BOM dependency sets are cleared first, so they hold only this load's
    // children.
    for (Iterator parentIter = _parents.iterator(); parentIter.hasNext();)
    {
      SOAOperationElement elem = (SOAOperationElement) parentIter.next();
      elem.clearBOMDependenciesSet();
    }

    SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
    for (Iterator childIter = childData.iterator(); childIter.hasNext();)
    {
      SOAChildHolder data = (SOAChildHolder) childIter.next();
      if (data.bomLine != null && data.item != null)
      {
        // Items are grouped by the default BOM view type of the parent's CAD type; a set is
        // created for a view on first use.
        CADType t = data.parent.getCADIdentifier().getCADType();
        String view = tm.getDefaultBOMViewType(t);
        SOAOperationElement elem = (SOAOperationElement) data.parent;
        Set items = elem.getBOMDependenciesSet(view);
        if (items == null)
        {
          items = new HashSet();
          elem.setBOMDependenciesSet(view, items);
        }

        items.add(data.item);
      }
    }
  }

  private Collection getObsoleteElements()
  {
    // Returns null rather than an empty list when no element is flagged; callers test for null.
    Collection result = null;
    for (Iterator iter = _obsoleteElements.iterator(); iter.hasNext();)
    {
      CheckOutElement elem = (CheckOutElement) iter.next();
      if (elem.isObsoleteRelations())
      {
        if (result == null)
          result = new ArrayList(_obsoleteElements.size());
        result.add(elem);
      }
    }
    return result;
  }

  public static Collection getExportFailedElems()
  {
    // Returns the live static list, not a copy; alertForAccessRestrictionOnCheckOut clears it
    // through this getter.
    return _exportFailedElems;
  }

  public static HashMap getExportFailedElemsMap()
  {
    // Live static map of failed elements; alertForAccessRestrictionOnCheckOut empties it.
    return _exportFailedElemsMap;
  }

  public static ArrayList getExportFailedElemsParents()
  {
    // Live static list of parents with failed children; only the first constructor clears it.
    return _exportFailedElemsParents;
  }

  /**
   * Asks whether to include the dependents of a drawing, naming parent and child. Buttons 0 to 3
   * map to Yes, Yes All, No and No All; the two All answers also set the static
   * _canIncludeDrwAllDep to ALWAYS or NEVER, which holds until the first constructor resets it to
   * PROMPT. Any other index answers no.
   */
  protected static boolean promptCanIncludeDrawing(OperationElement parent, OperationElement child)
  {
    boolean result = false;

    String pname = parent.getCADIdentifier().getCADName();
    String cname = child.getCADIdentifier().getCADName();

    ServiceManager sm = ServiceManagerHolder.get();
    ResourceBundle rb = sm.getResourceBundle();
    String msg = StringUtil.replace(rb,
      "com.solneno.cadpdm.soa.SOADependencyCollector.msgIncludeDrwDependents", new String[]{pname, cname});
    String[] buttons = {
      rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblYes"),
      rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblYesAll"),
      rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblNo"),
      rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblNoAll")};
    int b = sm.getAlertHandler().confirmMessage(AlertHandler.INFO, msg, null, buttons);
    switch (b)
    {
      case 0: // yes
        result = true;
        break;
      case 1: // yes all
        result = true;
        _canIncludeDrwAllDep = Approval.ALWAYS;
        break;
      case 2: // no
        result = false;
        break;
      case 3: // no all
        result = false;
        _canIncludeDrwAllDep = Approval.NEVER;
        break;
      case 4:
        result = false;
        break;
      default:
        break;
    }
    return result;
  }

    /**
     * Builds a fixed-width text report of failed elements. An empty collection returns null, a
     * collection of only nulls returns just the count message, and otherwise one row per Item or
     * ItemRevision follows the header.
     */
    public static String getExportFailedElemDetails(Collection exportFailElems) throws CADPDMException
    {
        String result = null;
        
        int size = exportFailElems.size();
        String sizeStr = Integer.toString(size);
		// Stays true only if every entry is null; the first non-null entry ends the scan.
		boolean allNullElems = true;
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        
        if (size > 0)
        {
            StringBuffer details = new StringBuffer();
            StringBuffer elemDetails = new StringBuffer();
            
            Iterator iter = exportFailElems.iterator();
            Object data = null;
            while (iter.hasNext())
            {
                data = iter.next();
                if(data!=null)
                {
                    allNullElems = false;
                    break;
                }
            }
            if (allNullElems)
            {
				details.append( StringUtil.replace(rb, "com.solneno.cadpdm.soa.SOADependencyCollector.msgNullElemExportFailed",
					new String [] { sizeStr } ) );
                
            }
            else
		    {
				// create header records
				final String[] props = new String[] { "item_id", 
													  "item_revision_id", 
													  "object_name",
													  "object_type",
													  "object_desc",
													  "owning_user",
													  "owning_group",
													  "release_status_list" };
				int i = 0;
				int j = 0;
				int count = 0;
				int length = 0;
				// Each column is 32 characters wide. A row starts as its first cell padded with
				// spaces to 32 times 9 = 288 characters, and cell i is inserted at position i*32,
				// pushing the rest right. Example: 'No.' plus 285 spaces, then 'Item ID' at 32 and
				// 'Revision' at 64; each cell starts at its column as long as the earlier cells
				// are shorter than 32 characters.
				int charlimit = 32;
				int propsLen = props.length;
				String[] heading = new String[] { "No.",
												  "Item ID",
												  "Revision",
												  "Item Name",
												  "Item Type",
												  "Description",
												  "Owning User",
												  "Owning Group",
												  "Release Status" };
				int colSize = heading.length;
				StringBuffer arrange = new StringBuffer();
				for (i = 0; i < colSize; i++)
				{
					if (i == 0)
					{
						arrange.append(heading[i]);
						length = arrange.length();
						if (length < charlimit)
						{
							for (j = length; j < charlimit*colSize; j++)
								arrange.append(" ");
						}
					}
					else
					{
						arrange.insert(i*charlimit, heading[i]);
					}
				}
			
				elemDetails.append(arrange + "\n");

                iter = exportFailElems.iterator();

                // One-element array reused for each object load.
                ModelObject mo[] = new ModelObject[1];
                while (iter.hasNext())
                {
                    data = iter.next();
                    if(data!=null)
                    {
						// count numbers every non-null entry, so entries of other types leave gaps
						// in the numbering.
						count++;
                        if (data instanceof Item || data instanceof ItemRevision)
                        {
							String[] propsValues = new String[propsLen];
							arrange = new StringBuffer();
							arrange.append(count);
							length = arrange.length();
							if (length < charlimit)
							{
								for (j = length; j < charlimit*colSize; j++)
									arrange.append(" ");
							}

                            if (data instanceof ItemRevision)
							{
								try
								{
									mo[0] = (ItemRevision)data;
									// For a revision the first property name is replaced during
									// the load, so the revision id is requested instead of the
									// item id, and restored afterwards; the item id is then read
									// from the revision's item.
									props[0] = "item_revision_id";

									// Now load objects
									SOABOMHelper.loadObject(mo, props);
									props[0] = "item_id";

									for (i = 0; i < propsLen; i++)
									{
										if (!props[i].equals("item_id"))
											propsValues[i] = getExportFailedElemPropValue(mo[0], props[i]);
										else if (((ItemRevision)mo[0]).get_items_tag() != null)
											propsValues[i] = ((ItemRevision)mo[0]).get_item_id();

										// Empty values are printed as '-'.
										if (ObjectUtil.isEmpty(propsValues[i]))
											propsValues[i] = "-";

										// Position (i+1)*32, because column 0 holds the row
										// number.
										arrange.insert((i+1)*charlimit, propsValues[i]);
									}
									
									// A row is appended only after every cell was read; a
									// NotLoadedException drops the whole row.
									elemDetails.append(arrange + "\n");
								}
								catch (NotLoadedException e)
								{
									LogHolder.debug(e.getLocalizedMessage());
								}
							}
							else
							{
								try
								{
									mo[0] = (Item)data;
									// For an item the revision id is swapped for the item id
									// during the load; the revision column is left empty and
									// printed as '-'.
									props[1] = "item_id";

									// Now load objects
									SOABOMHelper.loadObject(mo, props);
									props[1] = "item_revision_id";

									for (i = 0; i < propsLen; i++)
									{
										if (!props[i].equals("item_revision_id"))
											propsValues[i] = getExportFailedElemPropValue(mo[0], props[i]);

										if (ObjectUtil.isEmpty(propsValues[i]))
											propsValues[i] = "-";

										arrange.insert((i+1)*charlimit, propsValues[i]);
									}

									elemDetails.append(arrange + "\n");
								}
								catch (NotLoadedException e)
								{
									LogHolder.debug(e.getLocalizedMessage());
								}
							}
								
                        }
                    }
                }

				// The report is the count message followed by the details message that carries the
				// table.
				details.append(StringUtil.replace(rb, "com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailed",
					new String [] { sizeStr } ) );
                details.append(StringUtil.replace( rb, "com.solneno.cadpdm.soa.SOADependencyCollector.msgExportFailedDetails", 
					new String [] { elemDetails.toString() } ) ); 
			}				
            result = details.toString();
        }
        return result;
    }

    /**
     * Returns an empty string for any property type other than the two handled, for reference
     * properties other than owning_user and owning_group, and when the referenced object is null.
     */
    private static String getExportFailedElemPropValue(ModelObject mo, String propertyName) throws NotLoadedException
    {
        String value = "";
        PropertyDescription propType = SOAModelManagerHelper.reflectGetProperty(mo, propertyName).getPropertyDescription();
		int propertyType =  propType.getType();
		if(propertyType == 8) //String Type
		{
        
			SOAModelManagerHelper.assertPropertyLoaded(mo, propertyName);
			value = SOAModelManagerHelper.reflectGetProperty(mo, propertyName).getStringValue();
		}
		else if(propertyType == 9) //Model Object Type
		{
			if(!(propertyName.equals("release_status_list")))
			{
				ModelObject obj = SOAModelManagerHelper.reflectGetProperty(mo, propertyName).getModelObjectValue();
		
				if (obj != null)
				{
					if (propertyName.equals("owning_user"))
					{
						// The owning user is shown by its user_id and the owning group by its
						// name.
						SOAModelManagerHelper.assertPropertyLoaded(obj, "user_id");
						value = SOAModelManagerHelper.reflectGetProperty(obj, "user_id").getStringValue();
					}
					else if (propertyName.equals("owning_group"))
					{
						SOAModelManagerHelper.assertPropertyLoaded(obj, "name");
						value = SOAModelManagerHelper.reflectGetProperty(obj, "name").getStringValue();
					}
				}
			}
			else
			{
				Property prop = null;
				SOAModelManagerHelper.assertPropertyLoaded(mo, propertyName);
				prop = SOAModelManagerHelper.reflectGetProperty(mo, propertyName);
				// release_status_list is shown by its displayable values.
				value = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
			}
		}
 		return value;
	}

    /**
     * Return a map of UnConfigured Children. Here key will contain parent and
     * value will contain List of its UnConfigured Children.
     * @return Returns _unConfiguredChildrenMap.
     */
    public static HashMap getUnconfiguredChildrenMap()
    {
        // Live static map, filled by checkBOMDependencies; neither constructor clears it.
        return _unConfiguredChildrenMap;
    }

    /**
     * Returns a Map of the BOM dependencies of parents.
     */
    public static HashMap getBOMDependenciesMap()
    {
        // Live static map; both constructors clear it.
        return _bomDependenciesMap;
    }

    /**
     * Returns the list of parents which needs to be excluded from the synchronization
     */
    public static ArrayList getExcludedParents()
    {
        // Live static list; both constructors clear it.
        return _excludedParents;
    }

    public static Collection getRootDrawings()
    {
        // Live static list of drawings that execute makes roots.
        return _drwAsRoots;
    }

    public static void clearRootDrawings()
    {
        _drwAsRoots.clear();
    }

    private void removeUnreachableElements()
    {
        OperationCollection c = _ec.getOperationCollection();
        
        // With no roots, nothing is removed.
        if (c.getSizeRoots() < 1) // nothing to do
        {
            return;
        }
        
        // Removed drawings are also dropped from _drwAsRoots, so execute does not make them roots.
        Collection removedElems = c.removeUnreachable();
        Iterator removedEleIter = removedElems.iterator();
        
        while(removedEleIter.hasNext())
        {
            OperationElement elem = (OperationElement)removedEleIter.next();
            if(_drwAsRoots.contains(elem.getCADIdentifier()))
            {
                _drwAsRoots.remove(elem.getCADIdentifier());
            }
        }
        // When isSendFromPSEOrActiveWorkspace holds, relations whose children are unreachable are
        // removed as well.
        if(c.getDependencyAction().isSendFromPSEOrActiveWorkspace())
        {
            c.removeUnreachableRelations(c);
        }
    }

    /**
     * Per-level loader of child data. load and loadMasterDependencies turn the parents' relations
     * into SOAChildHolder records, resolve imprecise holders against the revision rule in one
     * batched service call, refresh the found objects and fill in missing items; loadAllDrawings
     * separately adds drawings that reference given models. Being static, it reaches the collector
     * through the static fields _ec, _syncBOMAction, _drawingDSModels, _drwAsRoots and the
     * export-failed lists.
     */
    private static class DependencyLoader
    {   
        /**
         * _asImprecise applies to ordinary relations and _asImpreciseMaster to master relations
         * when deciding whether a found revision goes through the rule.
         */
        private boolean _asImprecise = false;
        private boolean _asImpreciseMaster = false;
        /**
         * When true, bad relation codes and unknown object classes are logged and skipped instead
         * of thrown.
         */
        private boolean _ignoreErrors = false;
        private boolean _bomCondition = false;
        
      // The list of objects for which we are actively working: 
      
      /** The revision rule that we need to apply to all found dependencies */
      private RevisionRule _rule = null;
        
      /** List of OperationElements: the parents whose dependencies are loaded */
      private Collection _parents = null;
      /** List of SOAChildHolder objects: details about children */
      private Collection _children = null;
      // The progressive objects updated as we determine details about our children (imprecise -> precise):
      
      /** List of objects we need services to refresh (usually, from children)  */
      private Collection _objectsForRefresh = null;
      /** Map from our children objects (i.e., Item/ItemRevision) to the object found as we apply a revision rule */
      private Map _objectsForRule = null;
        /**
         * Shared with the collector; applyRule copies its entries over the rule results.
         */
        private Map _revisionObtainedfromBOMExpansion = null;
        
        /**
         * Reason texts cached on first use by getRuleReason and getPreciseReason.
         */
        private String _ruleReason = null;
        private String _preciseReason = null;
        
        // Constant for drawing types to be considered for the currently worked on parent
        private SynchronizationHandler.IncludeDrawingTypes _drwTypesToLoad = SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS;

        /**
         * @param parents List of parents against which to load children
         * @param rule RevisionRule to use
         * @param asImprecise true if ordinary relations should be loaded as imprecise
         * @param asImpreciseMaster true if included relations should be loaded as imprecise
         * @param ignoreErrors true if non-fatal errors should be ignored (missing data, etc)
         * @param bomCondition flag that tells if the parent involves bom scenario or not
         * @param drwTypes drawing types to load
         * @param itemIRMapFromBOMExp revisions obtained from the BOM expansion
         */
        public DependencyLoader(Collection parents, RevisionRule rule, boolean asImprecise, boolean asImpreciseMaster,
            boolean ignoreErrors, boolean bomCondition, SynchronizationHandler.IncludeDrawingTypes drwTypes, Map itemIRMapFromBOMExp)
        {
            // Keeps the given collection and map references; nothing is loaded until load,
            // loadMasterDependencies, loadParents or loadAllDrawings is called.
            _parents = parents;
            _rule = rule;
            _asImprecise = asImprecise;
            _asImpreciseMaster = asImpreciseMaster;
            _ignoreErrors = ignoreErrors;
            _bomCondition = bomCondition;
            _drwTypesToLoad = drwTypes;
            _revisionObtainedfromBOMExpansion = itemIRMapFromBOMExp;
        }

        private String getRuleReason()
        {
            // Computed once: the rule's object name, or an empty string when there is no rule or
            // its name is not loaded; the empty string is then cached too.
            if (_ruleReason == null)
            {
                try
                {
                    _ruleReason = (_rule != null) ? _rule.get_object_name() : "";
                }
                catch (NotLoadedException e)
                {
                    LogHolder.debug("Revision rule name not loaded");
                    LogHolder.log(Log.DEBUG, e);
                    _ruleReason = "";
                }
            }
            return _ruleReason;
        }
        
        private RevisionRule getRule()
        {
            if (_rule != null)
            {
                return _rule;
            }
            return null;
        }
        
    
        private String getPreciseReason()
        {
            if (_preciseReason == null)
            {
                _preciseReason = ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.cadpdm.soa.SOAInfo.msgRevPrecise");
            }
            return _preciseReason;
        }

        private void addObjectForRule(ModelObject mo)
        {
            // Keys are unique, so an object found through several relations is configured once;
            // applyRule fills the null values with configured revisions.
            if (_objectsForRule == null)
            {
                _objectsForRule = new HashMap();
            }
            _objectsForRule.put(mo, null);
        }
        
        private void addObjectForRefresh(ModelObject mo)
        {
            // A list, so duplicates are kept and refreshed as often as they were added.
            if (_objectsForRefresh == null)
            {
                _objectsForRefresh = new ArrayList();
            }
            _objectsForRefresh.add(mo);
        }

        /**
         * Adds one SOAChildHolder per object related to the parent's existing dataset through the
         * given relation code. Codes 8 and 9 go through IProHelper, return groups of item,
         * revision and dataset, and are stored under codes 0 and 1; other codes use the relation
         * type name from the type map. A parent without an existing dataset adds nothing, and code
         * -1 is logged or thrown depending on _ignoreErrors.
         */
        private void addChildData(OperationElement parent, int relationCode) throws CADPDMException
        {
            int localRelationCode = relationCode;
            Dataset ds0 = SOADatasetHelper.getExistingDataset(parent);
            if (ds0 == null)
            { 
                return; // No dataset to load against
            }
        
            // Whether the parent may have master dependencies; the as-saved master version is
            // chosen only when it may.
            boolean masterAllowed = SOARelationHelper.isMasterDependencyAllowed(parent);
            SOATypeMap stm = SOAServiceManagerHolder.get().getSOATypeMap();
        
            boolean asSaved = SOADependencyCollector._ec.isAsSaved();
            boolean asSavedMaster = SOADependencyCollector._ec.isAsSavedMaster();
            boolean useAsSavedDataset = false;
            boolean asSavedRelation = false;
            boolean asSavedMasterRelation = false;
            
            // In as-saved modes a master code or 9 selects the master variant; any other code must
            // map to a relation name.
            if (asSaved || asSavedMaster)
            {
                if (RelationType.isMaster(relationCode) || (relationCode == 9))
                {
                    asSavedMasterRelation = true;
                }
                else
                {
                    String relName = stm.getRelationType(relationCode);
                    if ((ObjectUtil.isEmpty(relName)) || (relationCode == -1))
                    {
                        String msg = "Unknown relationCode " + relationCode + " for " + parent;
                        if (_ignoreErrors)
                        {
                            LogHolder.log(Log.ERROR, msg);
                            return;
                        }
                        else
                        {
                            throw new ProgrammerException(msg);
                        }
                    }
                    asSavedRelation = true;
                }
                
                
                SOAInfo info = (SOAInfo)parent.getPDMInfo();
                Dataset ds = info.getIMANComponentDatasetVersion();
                // Two tries: first the component dataset version recorded on the element, then, if
                // it was not taken, the latest version of the current dataset. Example: with no
                // recorded version, asSaved on and a non-master code, the first try sets nothing
                // and the second uses the latest version.
                for (int ii = 0; ii < 2; ii++) // twice : load specific version first
                {
                    if (asSaved && ds != null && asSavedRelation)
                    {
                        ds0 = ds;
                        useAsSavedDataset = true;
                        LogHolder.log(Log.DEBUG, "AsSaved addChildData: Set to specific dataset version for non-master relation: ", info.getDatasetName());
                    }
                    if (asSavedMaster && ds != null && masterAllowed && asSavedMasterRelation)
                    {
                        ds0 = ds;
                        useAsSavedDataset = true;
                        LogHolder.log(Log.DEBUG, "AsSaved addChildData: Set to specific dataset version for master relation: ", info.getDatasetName());
                    }
                    
                    if (useAsSavedDataset)
                    {
                        break;
                    }
                    
                    if (ii == 0) // get latest before retry
                    {
                        ds = SOADatasetHelper.getLatest(ds0);
                    }
                }
            }

        
            String relType = null;
            boolean asImprecise = false;
            
            if (relationCode == -1)
            {
                String msg = "Unknown relationCode " + relationCode + " for " + parent;
                if (_ignoreErrors)
                {
                    LogHolder.log(Log.ERROR, msg);
                    return;
                }
                else
                {
                    throw new ProgrammerException(msg);
                }
            }
                    
            // For codes other than 8 and 9, the master or ordinary imprecise setting decides
            // whether revisions go through the rule; for 8 and 9, asImprecise stays false.
            if ((relationCode != 9) && (relationCode != 8))
            {
                if (RelationType.isMaster(relationCode))
                {
                    asImprecise = _asImpreciseMaster;
                }
                else
                {
                    asImprecise = _asImprecise;
                }
                relType = stm.getRelationType(relationCode);
            }
        

            
            ModelObject[] dependencies = SOARelationHelper.EMPTY_COMPONENT_ARRAY;
            
            if(relationCode == 9)
            {
                dependencies = IProHelper.getDatasetMasterRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                
                // When the as-saved version has no relations, the current dataset is tried
                // instead.
                if ((useAsSavedDataset) && (ObjectUtil.isEmpty(dependencies)))
                {
                    // If useAsSavedDataset results in no dependencies, then try again with
                    // the current dataset.
                    ds0 = SOADatasetHelper.getExistingDataset(parent);
                    dependencies = IProHelper.getDatasetMasterRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                }
                localRelationCode = 1;
            }
            else if(relationCode == 8)
            {
                dependencies = IProHelper.getDatasetOrdinaryRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                if ((useAsSavedDataset) && (ObjectUtil.isEmpty(dependencies)))
                {
                    // similar to above
                    ds0 = SOADatasetHelper.getExistingDataset(parent);
                    dependencies = IProHelper.getDatasetOrdinaryRelations(parent, ds0, new RevisionRuleHelper(getRule()));
                }
                localRelationCode = 0;
            }
            else
            {
                dependencies = SOARelationCache.getRelated(ds0, relType);
                if ((useAsSavedDataset) && (ObjectUtil.isEmpty(dependencies)))
                {
                    // similar to above
                    ds0 = SOADatasetHelper.getExistingDataset(parent);
                    dependencies = SOARelationCache.getRelated(ds0, relType);
                }
            }
                    
            // No related objects: nothing is added.
            if (ObjectUtil.isEmpty(dependencies))
            {
                return;
            }
    
            DependencyAction da = SOADependencyCollector._ec.getOperationCollection().getDependencyAction();
            // Decides below whether an inaccessible secondary object counts as a failed export.
            boolean bomExpansionInvolved = da.isBOMPlusGRM() || da.isAddGRM();
            // excludeRevRule keeps code 9 children out of the rule unless the action is GRM only,
            // so they keep their stored revision.
            boolean excludeRevRule = !da.isGRMOnly() && 9 == relationCode;
            
            /* 
             * Plain relations give one object per entry; the relation codes 8 and 9
             * give item, revision and dataset triples.
             */
            if((8 != relationCode) && (9 != relationCode))
            {
                // One object per entry: an Item is always imprecise and queued for the rule, a
                // revision is imprecise only when asImprecise is set, and a Dataset is always
                // precise.
                for (int i = 0; i < dependencies.length; i++)
                {
                    if(dependencies[i] != null)
                    {
                        SOAChildHolder data = null;
							
                        // Add as needed
                        if (dependencies[i] instanceof Item)
                        {
                            data = new SOAChildHolder(parent, localRelationCode, (Item)dependencies[i]);
                            data.imprecise = true;
                            data.reason = getRuleReason();
                            if (!excludeRevRule)
                            {
                                addObjectForRule(dependencies[i]);
                            }
                        }
                        else if (dependencies[i] instanceof ItemRevision)
                        {
                            data = new SOAChildHolder(parent, localRelationCode, (ItemRevision)dependencies[i]);
                            if (asImprecise && !excludeRevRule)
                            {
                                data.imprecise = true;
                                data.reason = getRuleReason();
                                addObjectForRule(dependencies[i]);
                            }
                            else
                            {
                                data.imprecise = false;
                                data.reason = getPreciseReason();
                            }
                        }
                        else if (dependencies[i] instanceof Dataset)
                        {
                            data = new SOAChildHolder(parent, localRelationCode, (Dataset)dependencies[i]);
                            data.imprecise = false;
                            data.reason = getPreciseReason();
                            
                        }
                        else
                        {
                            String msg = "Unknown class for " + parent + " " + relType + ": " + dependencies[i].getClass();
                            if (!_ignoreErrors)
                            {
                                throw new ProgrammerException(msg);
                            }
                            LogHolder.log(Log.ERROR, msg);
                        }
    
                        if (data != null)
                        {
                            if (_children == null)
                            {
                                _children = new ArrayList();
                            }
                            _children.add(data);
                        }
                    }
                    else
                    {
                        // Create a list of elements whose secondary object is null and 
                        // parent consists of elements whose dependencies have failed
                        LogHolder.debug("Secondary object for GRM relation of type " + relType + " from " + parent + " is not accessible. Adding to the list of elements that could not be exported.");
                        // A null entry means the secondary object is not accessible: the parent is
                        // listed as failed, and a null placeholder is counted unless BOM expansion
                        // is involved and the relation code is 0.
                        if (!bomExpansionInvolved || relationCode != 0)
                            _exportFailedElems.add(null);

                        if (!_exportFailedElemsParents.contains(parent))
                            _exportFailedElemsParents.add(parent);
                    }
                }
            }
            else
            {
                // Groups of three, so the array length must be a multiple of 3. Items go to the
                // rule unless excluded; revisions only when asImprecise, which is false for these
                // codes, so every group's holder is precise.
                for (int i = 0; i < dependencies.length; i+=3)
                {
                    SOAChildHolder data = null;
                    Item item = null;
                    ItemRevision itemRev = null;
                    Dataset dataset = null;
    
                    for (int jj = 0; jj < 3; jj++)
                    {
                        // Add as needed
                        if (dependencies[i + jj] instanceof Item)
                        {
                            item = (Item)dependencies[i + jj];
                            if (!excludeRevRule)
                            {
                                addObjectForRule(dependencies[i + jj]);
                            }
                        }
                        else if (dependencies[i + jj] instanceof ItemRevision)
                        {
                            itemRev = (ItemRevision)dependencies[i + jj];
                            if (asImprecise && !excludeRevRule)
                            {
                                addObjectForRule(dependencies[i + jj]);
                            }
                        }
                        else if (dependencies[i + jj] instanceof Dataset)
                        {
                            dataset = (Dataset)dependencies[i + jj];
                        }
                        else
                        {
                            String msg = "Unknown class for " + parent + " " + relType + ": " + dependencies[i + jj].getClass();
                            if (!_ignoreErrors)
                            {
                                throw new ProgrammerException(msg);
                            }
                            LogHolder.log(Log.ERROR, msg);
                        }
                    }
    
                    data = new SOAChildHolder(parent, localRelationCode, item, itemRev, dataset);
                    if (asImprecise)
                    {
                        data.imprecise = true;
                        data.reason = getRuleReason();
                    }
                    else
                    {
                        data.imprecise = false;
                        data.reason = getPreciseReason();
                    }
                    
                    if (data != null)
                    {
                        if (_children == null)
                        {
                            _children = new ArrayList();
                        }
                        _children.add(data);
                    }
                }
            }
        }

      private boolean shouldUseRevRuleForGRMDependency(ModelObject relatedObject)
      {
    	  // Determine the related Item...
          boolean result = true;
    	  if(_syncBOMAction)
    	  {
    		  Item relatedItem = null;
    		  if(relatedObject instanceof Item)
    		  {
    			  relatedItem = (Item)relatedObject;
    		  }
    		  else if(relatedObject instanceof ItemRevision)
    		  {
    			  try
    			  {
    				  relatedItem = SOAItemHelper.getExistingItem((ItemRevision)relatedObject);
    			  }
    			  catch (CADPDMException e)
    			  {
					// item unknown: keep using the revision rule
    			  }
    		  }
    		  if(relatedItem!=null)
    		  {
    			  if(_revisionObtainedfromBOMExpansion != null && _revisionObtainedfromBOMExpansion.containsKey(relatedItem) )
    			  result = false; //GRM dependency items found from BOM should not use RevisionRule
    		  }
    	  }

    	  return result;
      }

      /**
       * Master-only counterpart of addChildData for codes 1 and 9; any other code is logged and
       * skipped, or thrown. Code 1 needs master dependency to be allowed for the parent and uses
       * the master dependency relation type; code 9 goes through IProHelper, returns groups of
       * three and is stored as code 1.
       */
      private void addMasterChildData(OperationElement parent, int relationCode) throws CADPDMException
      {
         int childRelationCode = relationCode;
         Dataset datasetTypeMatch = SOADatasetHelper.getExistingDataset(parent);
         
         if(datasetTypeMatch == null) return;
         boolean asMasterOnly = SOARelationHelper.isMasterDependencyAllowed( parent );
			boolean asSaved = SOADependencyCollector._ec.isAsSaved();
			boolean asSavedMaster = SOADependencyCollector._ec.isAsSavedMaster();
         boolean useAsSaved = false;       
			boolean asSavedValueNonMaster = false;
         boolean asSavedValueMaster = false;
			// Only the master condition can pick the recorded version here, because
			// asSavedValueNonMaster stays false; on the second pass the latest version is tried.
			if(asSaved || asSavedMaster)
			{
			switch(relationCode)
			{
				case 1:
				case 9:
				{
					asSavedValueMaster = true;
               SOAInfo pdmInfo = (SOAInfo) parent.getPDMInfo();
               Dataset asSavedDataSetTypeMatch = pdmInfo.getIMANComponentDatasetVersion();                        
               for(int i = 0; i < 2; ++i)
               {
						// try asSaved dataset and asSaved Master
						if(asSaved && asSavedDataSetTypeMatch != null && asSavedValueNonMaster)
						{
							datasetTypeMatch = asSavedDataSetTypeMatch;
							useAsSaved = true;
                     LogHolder.log(Log.DEBUG,"AsSaved addChildData: Set to specific dataset version for non-master relation: " , pdmInfo.getDatasetName());
						}

						if(asSavedMaster && asSavedDataSetTypeMatch != null && asMasterOnly && asSavedValueMaster)
						{
							datasetTypeMatch = asSavedDataSetTypeMatch;
							useAsSaved = true;
                     LogHolder.log(Log.DEBUG,"AsSaved addChildData: Set to specific dataset version for master relation: " , pdmInfo.getDatasetName());
						}

						if(useAsSaved) break;
						else
						{
							// not found: try again with the latest version
							if(i == 0)
							{
								asSavedDataSetTypeMatch = SOADatasetHelper.getLatest(datasetTypeMatch);							        
                     }
                  }
               }
					break;
				}

				default:
				{
               String message = "Unknown relationCode " + relationCode + " for " + parent;
               if(_ignoreErrors)
               {
                  LogHolder.log(Log.ERROR, message);
                  return;
               }
               else throw new ProgrammerException(message);
            }
         } 
			}
			
			String infoName = null;
			boolean asImpreciseMaster = false; 
			
			SOATypeMap soaTypes = SOAServiceManagerHolder.get().getSOATypeMap();
			switch(relationCode)
			{
				case 1:
				{
               // Code 1 adds nothing for a parent that may not have master dependencies.
               if(!SOARelationHelper.isMasterDependencyAllowed( parent ) ) return;
               infoName = soaTypes.getMasterDependencyType();
               asImpreciseMaster = _asImpreciseMaster;   
               break;
            }
				
				case 9:
				{
					break;
            }
				default:
				{
               String message = "Unknown relationCode " + relationCode + " for " + parent;
               if(_ignoreErrors)
               {
                  LogHolder.log(Log.ERROR, message);
                  return;
               }
               else throw new ProgrammerException(message);
            }
         } 
         
         ModelObject[] specialMasters = SOARelationHelper.EMPTY_COMPONENT_ARRAY; 
			switch(relationCode)
         {
				case 1:
				{
					specialMasters = SOARelationCache.getRelated(datasetTypeMatch, infoName);
               if(useAsSaved && ObjectUtil.isEmpty( specialMasters ) )
					{
						// could have got deleted.
						// check with latest
						datasetTypeMatch = SOADatasetHelper.getExistingDataset(parent);
  		            specialMasters = SOARelationCache.getRelated(datasetTypeMatch, infoName);
					}

					break;
            }
				case 9: 
				{
					specialMasters = IProHelper.getDatasetMasterRelations(parent, datasetTypeMatch, new RevisionRuleHelper( this.getRule( ) ) );	
               if(useAsSaved && ObjectUtil.isEmpty( specialMasters ) )
					{
						// could have got deleted.
						// check with latest
						datasetTypeMatch = SOADatasetHelper.getExistingDataset(parent);
						specialMasters = IProHelper.getDatasetMasterRelations(parent, datasetTypeMatch, new RevisionRuleHelper( this.getRule( ) ) );		
					}
					childRelationCode = 1;
					break;
            }	 
            
				default:
				{
					break;
            }
         } 

                             
         // No masters found, so no holders are added.
         if(ObjectUtil.isEmpty(specialMasters)) return; // nothing to add
         
			// relation code 9 returns Item, ItemRevision and Dataset in groups of three
			if(9 == relationCode) 
        	{
        		for (int i = 0; i < specialMasters.length; i=i+3) 
				{
					SOAChildHolder data = null; 
					Item item = null;
					ItemRevision itemRev = null;
					Dataset dataset = null; 
					
					for(int idx=0; idx<3; idx++)
					{
						if(specialMasters[i + idx] instanceof Item) 
						{
							item = (Item)specialMasters[i + idx];
							// Items always go through the rule; revisions only when
							// asImpreciseMaster, which stays false for code 9, so these holders
							// are precise.
							this.addObjectForRule(specialMasters[i + idx]);
						}
						else if(specialMasters[i + idx] instanceof ItemRevision)
						{		
							itemRev = (ItemRevision)specialMasters[i + idx];
							 if( asImpreciseMaster)
			               		this.addObjectForRule(specialMasters[i + idx]);	             
						}
						else if(specialMasters[i + idx] instanceof Dataset)
						{
							dataset = (Dataset)specialMasters[i + idx];
						}
						else // programmer error -- maybe they extended the set of info types?
						{
       	           String message = "Unknown class for " + parent + " " + infoName + ": " + specialMasters[i + idx].getClass();						            
                    if(!_ignoreErrors)
                    {
                       throw new ProgrammerException(message);
                    }
                    LogHolder.log(Log.ERROR, message);                       					
						}
					}
					data = new SOAChildHolder(parent, childRelationCode, item, itemRev , dataset);                       
					if( asImpreciseMaster)
					{
						data.imprecise = true;
						data.reason = this.getRuleReason( );
					}	
					else // get_precise rule
					{
						data.imprecise = false;
						data.reason = this.getPreciseReason( );
					}
									
					if(data != null)
					{
         			if(_children == null) _children = new ArrayList();
         			_children.add(data);
         		}													
				}
			}
         else //For relation code 1
         {                        	
         // An Item is always imprecise, a revision is imprecise only when asImpreciseMaster is
         // set, and a Dataset is precise; null entries are skipped.
         for(int i = 0; i < specialMasters.length; ++i)
         {
            if(specialMasters[i] == null) continue;
            
            SOAChildHolder data = null; 
            if(specialMasters[i] instanceof Item)
            {
               data = new SOAChildHolder(parent, childRelationCode, (Item)specialMasters[i]);
               
                  // have to work hard from here
                  data.imprecise = true; // don't know what ItemRevision will be... so we need to apply the revision rule
                  data.reason = this.getRuleReason( );
               this.addObjectForRule(specialMasters[i]);
            }
            else if(specialMasters[i] instanceof ItemRevision)
            {
                  data = new SOAChildHolder(parent, childRelationCode, (ItemRevision)specialMasters[i]);
                           
                           // only imprecise references go through the revision rule
                           if( asImpreciseMaster)
               {
               data.imprecise = true; // stored rev is replaced once the rule is applied
                  data.reason = this.getRuleReason( );
                  this.addObjectForRule(specialMasters[i]);
               }		                             
                           else // get_precise rule
                           {
               data.imprecise = false; // stored rev is the one used
               data.reason = this.getPreciseReason( );
               }
            }
            else if(specialMasters[i] instanceof Dataset)
            {
               data = new SOAChildHolder(parent, childRelationCode, (Dataset)specialMasters[i]);
                     
               data.imprecise = false; // stored rev is the one used
               data.reason = this.getPreciseReason( );
            }
            else // programmer error -- maybe they extended the set of info types?
            {
               	String message = "Unknown class for " + parent + " " + infoName + ": " +specialMasters[i].getClass();
               	if(_ignoreErrors)
                {
                  LogHolder.log(Log.ERROR, message);
               		continue;
               	}
               	else throw new ProgrammerException(message);
				   }
            if(data != null)
            {
               	if(_children == null) _children = new ArrayList();
         			_children.add(data);
         		}
         	}									
         }               
      }

      /**
       * Resolves imprecise holders. Objects whose item the BOM expansion configured are dropped
       * first, revisions are mapped to their items, one getConfiguredItemRevision call configures
       * all remaining items under _rule, the BOM-expansion revisions are laid over the results,
       * and each imprecise holder takes the revision found for its item.
       */
      private void applyRule() throws CADPDMException
      {
         // Nothing was queued for the rule, so every holder keeps its revision.
         if(ObjectUtil.isEmpty(_objectsForRule)) return;

         // Drop the objects whose revision must not come from the revision rule
         Iterator iter = _objectsForRule.keySet().iterator();
         while(iter.hasNext())
         {
            ModelObject mo = (ModelObject)iter.next();
            if(!shouldUseRevRuleForGRMDependency(mo))
               iter.remove();
         }
         
        iter = _objectsForRule.keySet().iterator();// fresh iterator after the removals
        Collection needItem = new ArrayList();
        int i = 0;
        while(iter.hasNext())
        {
           ModelObject mo = (ModelObject)iter.next();
           if(mo instanceof ItemRevision) 
    	   {
           needItem.add(mo);
    	   }
           ++i;
        }
         		
		// Items of the queued revisions are loaded in one call so that get_items_tag below can
		// read them.
		if(needItem.size() > 0)
		{
			// only load if actually having some
			ModelObject[] needItemArr = new ModelObject[needItem.size()];
			needItemArr = (ModelObject[]) needItem.toArray( needItemArr );
			SOAItemHelper.loadItems(needItemArr);
		}
         
         // Map each revision to its item
         iter = _objectsForRule.keySet().iterator();
         Map itemRevMap = new HashMap();
         int skipped = 0;
         // Revisions are replaced by their items as service input; a revision without an item is
         // dropped from the request, and one whose item is not loaded is sent as itself.
         while(iter.hasNext())
         {
            ModelObject mo = (ModelObject)iter.next();
            ModelObject moOrig = mo;
            if(mo instanceof ItemRevision)
            {
               try
               {
                  mo = ((ItemRevision)mo).get_items_tag();
                  if(mo == null) iter.remove();
                  else itemRevMap.put(moOrig, mo);
               }
               catch(NotLoadedException e)
               {
                  LogHolder.log(Log.DEBUG, e);
               }
            }
            ++skipped;
         }

         // NOTE! _objectsForRule.size() may now be 0
         
         SOAServiceManager mgr = SOAServiceManagerHolder.get();
         // The removals above may leave nothing to request; the BOM-expansion revisions are still
         // applied below.
         int count = _objectsForRule.size();
         if(count > 0)
         {
            final StructureManagement.GetConfiguredItemRevisionInfo[] inputs = 
               new StructureManagement.GetConfiguredItemRevisionInfo[count];
            {
               iter = _objectsForRule.keySet().iterator();
               int idx = 0;
               while(iter.hasNext())
               {
                  inputs[idx] = new StructureManagement.GetConfiguredItemRevisionInfo();
                     ModelObject mo = (ModelObject)iter.next();
                     if(itemRevMap.containsKey(mo)) mo = (ModelObject)itemRevMap.get(mo);
                     inputs[idx].object = mo;                        
                  inputs[idx].revRule = _rule;
                  ++idx;
               }
            }
            
            StructureManagementService service = mgr.getStructureManagementService();
            SOAPropertyPolicyManager ppm = mgr.getSOAPropertyPolicyManager();
            // The call runs under the empty property policy, and the default policy is restored
            // right after; service errors are raised before the results are refreshed and stored
            // by input object.
            ppm.setEmptyPropertyPolicy();
            StructureManagement.GetConfiguredItemRevisionResponse response = service.getConfiguredItemRevision(inputs);
            ppm.setDefaultPropertyPolicy();
            SOAExceptionHelper.handleServiceError(response.serviceData);
            SOARefreshManager rfm = mgr.getSOARefreshManager();
            rfm.refresh(response.serviceData);
                        
            for (int idx=0; idx<response.output.length; idx++)
            {
               ModelObject key = response.output[idx].inputInfo.object;
               ItemRevision value = response.output[idx].configuredItemRev;
               _objectsForRule.put(key, value);
            }
         }
         
				// Revision list obtained from the EBOM expansion
				if(_revisionObtainedfromBOMExpansion!=null)
					_objectsForRule.putAll(_revisionObtainedfromBOMExpansion); 
         
         // Each imprecise holder is looked up by its item, or by its revision's item. Example:
         // stored R1 and result R2 for the item give R2; with no result, a precise rule keeps R1,
         // while any other rule leaves data.rev null.
         iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.imprecise)
            {
               ModelObject key = null;
               try
               {
                  key = data.item;
                  if(key == null) key = data.rev.get_items_tag();
               }
               catch(NotLoadedException e) 
	           {
		           LogHolder.log(Log.DEBUG, e);
	           }
               ItemRevision rev = (ItemRevision)_objectsForRule.get(key);
               if(rev == null && mgr.getSOARevisionRuleManager().isPreciseRule( _rule) )
               {
                  rev = data.rev;
               }
               data.rev = rev;
            }
           }
         
         // The queue is dropped so a later load starts empty.
         _objectsForRule = null;
         }

      /**
       * Refreshes every item, revision and dataset of the holders in one call, then clears the
       * holder fields whose slots are null afterwards. The array is filled in holder order and
       * read back in the same field order, keeping idx aligned. Example: holders (I1, R1, no
       * dataset) and (no item, R2, D2) give [I1, R1, R2, D2]; a null in slot 2 clears the second
       * holder's revision.
       */
      private void refreshChildData() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_children)) return;
         
         ArrayList copies = null;
         
         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.item != null) 
               this.addObjectForRefresh(data.item);
            if(data.rev != null) 
            {
               this.addObjectForRefresh(data.rev);
               if(copies == null) copies = new ArrayList();
               copies.add(data.rev);
        }
            if(data.dataset != null) 
               this.addObjectForRefresh(data.dataset);
        }
         
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         ModelObject[] objectsForRefresh = new ModelObject[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose
         
         // Relations of the found revisions are cached before the refresh.
         if(!ObjectUtil.isEmpty(copies))
         {
            SOARelationCache.cacheRelations(copies);
         }
         
         SOAServiceManager mgr = SOAServiceManagerHolder.get();
         SOARefreshManager refreshMgr = mgr.getSOARefreshManager();
         // Slots that are null after the refresh clear the matching holder field below.
         refreshMgr.refresh(objectsForRefresh, false);
         
         // drop the objects that could not be refreshed
         int idx = 0;
         iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.item != null)
               if(objectsForRefresh[idx++] == null)
                  data.item = null;
            if(data.rev != null)
               if(objectsForRefresh[idx++] == null)
                  data.rev = null;
            if(data.dataset != null)
               if(objectsForRefresh[idx++] == null)
                  data.dataset = null;
         }
      }

      /**
       * For each holder with a revision, queues its item when the holder has none plus every
       * Dataset attached to the revision, and refreshes them in one call; it does not set
       * data.item, expandItems does.
       */
      private void refreshItemsAndDatasets() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_children)) return;
         
         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            if(data.rev != null)
            {
               if(data.item == null) // some were previously loaded...
               {
                  Item item = SOAItemHelper.getExistingItem(data.rev);
                  if(item != null)
                  {
                     this.addObjectForRefresh(item);
				  }
				}
               ModelObject[] ds = SOADatasetHelper.getAttachments(data.rev);
               for(int i = 0; i < ds.length; ++i)
               {
                   if(ds[i] instanceof Dataset)
                   {
                     this.addObjectForRefresh(ds[i]);
              	}
                  }
               }
            }
            
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         ModelObject[] objectsForRefresh = new ModelObject[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose
         
         SOAServiceManager mgr = SOAServiceManagerHolder.get();
         SOARefreshManager refreshMgr = mgr.getSOARefreshManager();
         refreshMgr.refresh(objectsForRefresh, false);
         }

      /**
       * Fills data.item from the revision where it is missing; when errors are ignored a failure
       * is logged and the holder keeps a null item.
       */
      private void expandItems() throws CADPDMException
         {
         if(ObjectUtil.isEmpty(_children)) return;
         
         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            try
               {
               if(data.item == null && data.rev != null)
                  data.item = SOAItemHelper.getExistingItem(data.rev);
               }
            catch(CADPDMException e)
               {
               if(_ignoreErrors)
               {
                  LogHolder.log(Log.ERROR, "Cannot determine " + data.parent + " child's item: ", e);
                  LogHolder.log(Log.DEBUG, e);
               }
               else throw e;
               }
            }
         }

      /**
       * Loads additional objects of every Dataset attached to the holders' revisions in one call;
       * failures are logged per holder when errors are ignored.
       */
      private void expandDatasets() throws CADPDMException
      {
         if(ObjectUtil.isEmpty(_children)) return;

         Iterator iter = _children.iterator();
         while(iter.hasNext())
         {
            SOAChildHolder data = (SOAChildHolder)iter.next();
            try
               {
               if(data.rev != null)
               {
                  ModelObject[] attachments = SOADatasetHelper.getAttachments(data.rev);
                  for(int i = 0; i < attachments.length; ++i)
                  {
                     if(attachments[i] instanceof Dataset)
                        this.addObjectForRefresh(attachments[i]);
               	}
                  }
               }
            catch(CADPDMException e)
               {
               if(_ignoreErrors)
               {
                  LogHolder.log(Log.ERROR, "Cannot determine " + data.parent + " child's datasets: ", e);
                  LogHolder.log(Log.DEBUG, e);
               }
               else throw e;
               }
            }
            
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         Dataset[] objectsForRefresh = new Dataset[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose

         SOADatasetHelper.loadAdditionalObjects(objectsForRefresh);
      }

      ////////////////////////////////////////////////////////////////////////////
      // Internal Convenience Methods for Basic Processing
      ////////////////////////////////////////////////////////////////////////////

      public void loadParents() throws CADPDMException
         {
         // Preloads the datasets attached to each parent's existing item revision, the same way
         // expandDatasets does for children; doDependencyCollection calls it on level 0 with
         // implied options.
         Iterator iter = _parents.iterator();
         while(iter.hasNext())
         {
            OperationElement elem = (OperationElement)iter.next();
            try
               {
               ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
               if(rev != null)
               {
                  ModelObject[] attachments = SOADatasetHelper.getAttachments(rev);
                  for(int i = 0; i < attachments.length; ++i)
                  {
                     if(attachments[i] instanceof Dataset)
                        this.addObjectForRefresh(attachments[i]);
                  }
               }
               }
            catch(CADPDMException e)
               {
               if(_ignoreErrors)
               {
                  LogHolder.log(Log.ERROR, "Cannot determine " + elem + " datasets: ", e);
                  LogHolder.log(Log.DEBUG, e);
               }
               else throw e;
               }
            }
            
         if(ObjectUtil.isEmpty(_objectsForRefresh)) return;
         Dataset[] objectsForRefresh = new Dataset[_objectsForRefresh.size()];
         _objectsForRefresh.toArray(objectsForRefresh);
         _objectsForRefresh = null; // will need a new one, should we need for another purpose

         SOADatasetHelper.loadAdditionalObjects(objectsForRefresh);
         }

        /**
         * Loads GRM children of all parents: relations are cached, every allowed relation code
         * except 7 is read, and in iPRO mode codes 9 and 8 follow. The order afterwards matters:
         * applyRule sets the configured revisions before refreshChildData refreshes them, and
         * items and datasets are expanded last.
         */
        public void load () throws CADPDMException {

        	ServiceManager sm = ServiceManagerHolder.get();
            Config cfg = sm.getConfig();
            boolean isIProMode = cfg.getIProCompatibility();
            boolean isUDF = cfg.getPEUDFEnable();

            _ec.getOperationCollection();
            SOARelationCache.cacheOpElemRelations(_parents);

            boolean asSaved = _ec.isAsSaved();
            boolean asSavedMaster = _ec.isAsSavedMaster();

            // Only in as-saved modes are the revision anchors and all versions of the parents'
            // datasets loaded and their relations cached, since addChildData may then read an
            // older version.
            if (asSaved || asSavedMaster) {
                ArrayList dsList = null;
                ArrayList dsLoadRevList = null;
                for (Iterator iter = _parents.iterator(); iter.hasNext();) {
                    OperationElement elem = (OperationElement) iter.next();
                    Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                    SOAInfo info = (SOAInfo) elem.getPDMInfo();
                    Dataset ds0 = info.getIMANComponentDatasetVersion();
                    if (ds0 != null) {
                        if (dsList == null)
                        	dsList = new ArrayList();
                        dsList.add(ds);
                    }
                    if (ds != null) {
                        if (dsLoadRevList == null)
                        	dsLoadRevList = new ArrayList();
                        dsLoadRevList.add(ds);
                    }
                }

                if (!ObjectUtil.isEmpty(dsLoadRevList)) {
                	Dataset mobj[] = (Dataset[]) dsLoadRevList.toArray(new Dataset [dsLoadRevList.size()]);
                	SOADatasetHelper.loadRevisionAnchors(mobj);
                    Dataset allDsVers[][] = SOADatasetHelper.loadAllDatasetVersions(mobj);
                    if (!ObjectUtil.isEmpty(allDsVers)) {
                        if (dsList == null)
                        	dsList = new ArrayList();
                        ObjectUtil.addAll(allDsVers, dsList);
                    }
                }
                if(!ObjectUtil.isEmpty(dsList)) {
                	SOARelationCache.cacheRelations(((Dataset[]) dsList.toArray(new Dataset [dsList.size()])));
                }
            }

            for (Iterator iter = _parents.iterator(); iter.hasNext();) {
                OperationElement elem = (OperationElement) iter.next();
                int [] relCodes = SOARelationHelper.getAllowedRelationCodes(elem);

                for(int idx=0, relCodesLength=relCodes.length; idx<relCodesLength; idx++) {
                    int relCode = relCodes[idx];

                    if (relCode == 7)
                        continue;

                    if (!isUDF)
                        addChildData(elem, relCode);
                    else {
                        if (relCode == 3 || relCode == 5 || relCode == 4)
                            addChildData(elem, relCode);
                        else
                        	addChildData(elem, relCode);
                    }

                }

                // In iPRO mode codes 9 and 8 are read after the allowed codes.
                if (isIProMode) {
                    addChildData(elem, 9);
                    addChildData(elem, 8);
                }
            }
            applyRule();

            refreshChildData();
            refreshItemsAndDatasets();

            expandItems();
            expandDatasets();

        }

        /**
         * Same pattern as load, for master relations only. Under the add-GRM action applyRule is
         * skipped, so imprecise holders keep the revision they were created with and item-only
         * holders have none.
         */
        public void loadMasterDependencies () throws CADPDMException {
        	ServiceManager sm = ServiceManagerHolder.get();
            Config cfg = sm.getConfig();
            boolean isIProMode = cfg.getIProCompatibility();


            OperationCollection c = _ec.getOperationCollection();
            SOARelationCache.cacheOpElemRelations(_parents);

            boolean asSaved = _ec.isAsSaved();
            boolean asSavedMaster = _ec.isAsSavedMaster();

            if (asSaved || asSavedMaster) {
                ArrayList dsList = null;
                ArrayList dsLoadRevList = null;
                for (Iterator iter = _parents.iterator(); iter.hasNext();) {
                    OperationElement elem = (OperationElement) iter.next();
                    Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                    SOAInfo info = (SOAInfo) elem.getPDMInfo();
                    Dataset ds0 = info.getIMANComponentDatasetVersion();
                    if (ds0 != null) {
                        if (dsList == null)
                        	dsList = new ArrayList();
                        dsList.add(ds);
                    }
                    if (ds != null) {
                        if (dsLoadRevList == null)
                        	dsLoadRevList = new ArrayList();
                        dsLoadRevList.add(ds);
                    }
                }

                if (!ObjectUtil.isEmpty(dsLoadRevList)) {
                	Dataset mobj[] = (Dataset[]) dsLoadRevList.toArray(new Dataset [dsLoadRevList.size()]);
                	SOADatasetHelper.loadRevisionAnchors(mobj);
                    Dataset allDsVers[][] = SOADatasetHelper.loadAllDatasetVersions(mobj);
                    if (!ObjectUtil.isEmpty(allDsVers)) {
                        if (dsList == null)
                        	dsList = new ArrayList();
                        ObjectUtil.addAll(allDsVers, dsList);
                    }
                }
                if(!ObjectUtil.isEmpty(dsList)) {
                	SOARelationCache.cacheRelations(((Dataset[]) dsList.toArray(new Dataset [dsList.size()])));
                }
            }

            for (Iterator iter = _parents.iterator(); iter.hasNext();) {
            	OperationElement elem = (OperationElement) iter.next();
            	addMasterChildData(elem, 1);

            	if (isIProMode) {
            		addMasterChildData(elem, 9);
            	}

            }

            DependencyAction da = c.getDependencyAction();

            if(!da.isAddGRM()) {
            	applyRule();
            }

            refreshChildData();
            refreshItemsAndDatasets();

            expandItems();
            expandDatasets();

        }

        public Collection getChildHolderCollection() {
            // Returns an immutable empty set when nothing was found.
            return _children == null ? Collections.EMPTY_SET : _children;
        }

        /**
         * Builds the relation filter for the secondary expansion: in isSwim mode one filter on the
         * first relation name for SWDrw objects, otherwise two filters for ProDrw objects, on the
         * first relation name and on Pro2_drawing_model. allRelations must have at least one
         * entry.
         */
        private DataManagement.RelationAndTypesFilter2[] getRelationForDrawingfilter(String[] allRelations){
        	DataManagement.RelationAndTypesFilter2[] relAndTypeFilter = null;
        	if(ServiceManagerHolder.get().isSwim()){
        		relAndTypeFilter = new DataManagement.RelationAndTypesFilter2[1];
        		String[] objTypes = new String[]{"SWDrw"};
        		relAndTypeFilter[0] = new DataManagement.RelationAndTypesFilter2();
        		relAndTypeFilter[0].relationName=allRelations[0];
            	relAndTypeFilter[0].objectTypeNames=objTypes;
        	}
        	else{
        		relAndTypeFilter = new DataManagement.RelationAndTypesFilter2[2];
        		String[] objTypes = new String[]{"ProDrw"};
        		relAndTypeFilter[0] = new DataManagement.RelationAndTypesFilter2();
        		relAndTypeFilter[0].relationName=allRelations[0];
            	relAndTypeFilter[0].objectTypeNames=objTypes;
            	relAndTypeFilter[1] = new DataManagement.RelationAndTypesFilter2();
            	relAndTypeFilter[1].relationName="Pro2_drawing_model";
            	relAndTypeFilter[1].objectTypeNames=objTypes;
        	}
        	return relAndTypeFilter;
        }

        /**
         * Finds drawings that reference the given models and adds them. Only elements of type ASM
         * or PRT (compared exactly) or sldasm, sldprt or sldtbx (ignoring case) that did not come
         * from side-way traversal are searched; their dataset, revision and item all become inputs
         * of one expandGRMRelationsForSecondary call.
         */
        public void loadAllDrawings(Collection elements) throws CADPDMException {
        	String[] grmTypes = SOAParentCollector.getAllTypes();
        	DataManagement.ExpandGRMRelationsPref pref = new DataManagement.ExpandGRMRelationsPref();
        	pref.expItemRev = true;
        	pref.info = getRelationForDrawingfilter(grmTypes);

        	Collection childObjects = new ArrayList();
        	// Maps each input object back to its element, so results can be tied to models.
        	Map inputObjectChildMap = new HashMap();
        	for (Iterator iter = elements.iterator(); iter.hasNext();) {
        		OperationElement childElem = (OperationElement) iter.next();
        		String pType = "sldprt";
        		String aType = "sldasm";
        		String tType = "sldtbx";

        		String type = childElem.getCADIdentifier().getCADType().getString();
        		if((type.equals("ASM") || type.equals("PRT") || type.equalsIgnoreCase(aType) ||  type.equalsIgnoreCase(pType) || type.equalsIgnoreCase(tType))&& !_elementsFromSideWayTraversal.contains(childElem.getCADIdentifier()) ) {
        			Dataset d = SOADatasetHelper.getExistingDataset(childElem);
        			ItemRevision r = SOAItemHelper.getExistingItemRev(childElem);
        			Item item = SOAItemHelper.getExistingItem(childElem);
        			if (d != null) {
        				childObjects.add(d);
        				inputObjectChildMap.put(d, childElem);
        			}
        			if (r != null) {
        				childObjects.add(r);
        				inputObjectChildMap.put(r, childElem);
        			}
        			if (item != null) {
        				childObjects.add(item);
        				inputObjectChildMap.put(item, childElem);
        			}
        		}
        	}
        	ModelObject[] childArray = new ModelObject[childObjects.size()];
        	childObjects.toArray(childArray);
        	childObjects = null;
        	SOAServiceManager ssm = SOAServiceManagerHolder.get();
        	DataManagementService dm = ssm.getDataManagementService();

        	SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
        	ppm.setEmptyPropertyPolicy();
        	// The expansion runs under the empty property policy; service errors are raised before
        	// the results are read.
        	DataManagement.ExpandGRMRelationsResponse resp = dm.expandGRMRelationsForSecondary(childArray, pref);
        	ppm.setDefaultPropertyPolicy();
        	SOAExceptionHelper.handleServiceError(resp.serviceData);
        	Collection parentObjects = new ArrayList();
        	for (int i = 0; i < resp.output.length; i++) {
        		// Each Dataset on the other side counts as a drawing and is recorded in
        		// _drawingDSModels with the model it was found for; the kind of input object
        		// decides through shouldIncludeDrawing whether it counts.
        		OperationElement childElem =(OperationElement)inputObjectChildMap.get(resp.output[i].inputObject);
        		for (int j = 0; j < resp.output[i].otherSideObjData.length; j++){
        			if(shouldIncludeDrawing(resp.output[i].inputObject)){
        				ModelObject parents[] = resp.output[i].otherSideObjData[j].otherSideObjects;
        				for(int k=0; k<parents.length; k++){
        					if( parents[k] instanceof Dataset) {
        						CADIdentifier childID = childElem.getCADIdentifier();
        						parentObjects.add(parents[k]);
        						// A drawing found for several models collects all their ids in one
        						// set.
        						HashSet modelsList = (HashSet)_drawingDSModels.get(parents[k]);
        						if(modelsList == null){
        							modelsList = new HashSet();
        						}
        						modelsList.add(childID);
        						_drawingDSModels.put(parents[k], modelsList);
        					}
        				}
        			}
        		}
        	}
        	ModelObject parents[] = new ModelObject[parentObjects.size()];
        	parentObjects.toArray(parents);
        	parentObjects = null;
        	inputObjectChildMap = null;
        	// Found drawings are refreshed and added with no parent. The drawings that turn out
        	// new are recorded as root drawings even if the add fails, since that happens in the
        	// finally block.
        	if(parents.length > 0){
        		ssm.getSOARefreshManager().refresh(parents);
        		boolean result = false;
        		Collection newParents = new HashSet();
        		try {
        			// A HashSet registered with _ec collects which drawings are new; the
        			// registration is removed in the finally block.
        			_ec.setNewElementCollection(this, newParents);
        			_ec.setAddAsRoot(false);
        			result = _ec.add(null, parents);
        		} finally {
        			for (Iterator parentIter = newParents.iterator(); parentIter.hasNext();) {
        				OperationElement parentElem = (OperationElement) parentIter.next();
        				_drwAsRoots.add(parentElem.getCADIdentifier());
        			}
        			_ec.setNewElementCollection(this, null);

        		}
        	}
        }

        /**
         * EXTERNAL_DRAWINGS keeps drawings found through the revision or item and drops those
         * found through the dataset; IMPLIED_DRAWINGS does the opposite; any other type, and an
         * empty input, keep all of them.
         */
        private boolean shouldIncludeDrawing(ModelObject inputObject){
        	boolean result = true;
        	if (!ObjectUtil.isEmpty(inputObject)) {
	        	if(_drwTypesToLoad == SynchronizationHandler.IncludeDrawingTypes.EXTERNAL_DRAWINGS && inputObject instanceof Dataset){
	        		result = false;
	        	}
	        	else if(_drwTypesToLoad == SynchronizationHandler.IncludeDrawingTypes.IMPLIED_DRAWINGS && !(inputObject instanceof Dataset)){
	        		result = false;
	        	}
        	}
        	return result;
        }
    }

    /**
     * Walks master dependencies level by level, like doDependencyCollection but through
     * loadMasterDependencies and without a BOM step. As an inner class it shares the enclosing
     * collector's _parents, _obsoleteElements, _msg and helper methods, and keeps its own
     * new-element list.
     */
    protected class MasterDependencyCollector implements InterruptibleOperation,
            InterruptibleOperationHelper.HierarchicalTraversalOperation {
        
        private Collection _masterDependencyNewElements = new ArrayList();
        private int _limit = -1;

        /**
         * Overwrites the static _ec and the enclosing collector's _parents and _msg;
         * doDependencyCollection reassigns _parents after running it, so the change does not carry
         * into the next level.
         */
        protected MasterDependencyCollector(Collection parents, SOAElementCollector ec, String msg) {
            _ec = ec;
            _parents = parents;
            SOADependencyCollector.this._msg = msg;
        }

        /**
         * We re-look-up the new parents for every potential dependency level.
         */
        @Override
        public boolean execute() throws CADPDMException, UserCancelException, UserPauseException {
                LogHolder.entering("MasterDependencyCollector.execute");

                boolean result = false;
                // Resets the enclosing collector's static flag; a named rule that cannot be found
                // ends the walk with false.
                _noRevRule = false;
                ServiceManager sm = ServiceManagerHolder.get();
                OperationMonitor om = sm.getOperationMonitor();
                boolean ignoreError = sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS;
                CADPDMException pendingException = null;
                CheckOutCollection c = (CheckOutCollection) SOADependencyCollector.this._ec.getOperationCollection();
            	SOAServiceManager ssm = SOAServiceManagerHolder.get();

            	String ruleName = ((SOACheckOutCollection)c).getSOARevConfiguration().getRevisionRuleName();

            	RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);
            	
            	if(ruleName != null && rule == null){
            		_noRevRule = true;
            		return false;
            	}
            
                String [] allDatasetTypes = sm.getTypeMap().toPDMStringArray();
                
                try {
	                // Its own new-element list is registered with _ec, so master children found
	                // here do not land in the enclosing collector's list.
	                _ec.setNewElementCollection(this, _masterDependencyNewElements);
	                c.setObsoleteElementCollection(this, _obsoleteElements);
                          
	                // the loop needs to guarantee that there are always new parents to collect
	               for (int relLevel = 0; !ObjectUtil.isEmpty(_parents)
	                        && (_limit < 0 || relLevel < _limit); relLevel++) {
	                    om.handleInterrupt();
	                    LogHolder.debug("Looking for master dependencies at level ", LogHolder.wrap(relLevel));
	                    // Obsolete parents at the start of the level, used below to clear the flag
	                    // of those that stayed obsolete.
	                    Collection obsoleteParents = getObsoleteElements();
	
	                    try {
	                    	// No BOM condition is passed; the shared BOM-expansion revisions still
	                    	// override rule results.
	                    	DependencyLoader loader = new DependencyLoader(_parents, rule, _ec.isPreciseTreatedAsImprecise(), _ec.isPreciseTreatedAsImpreciseMaster(), ignoreError, false, _drwTypes, 
	                    			_revisionObtainedfromBOMExpansion);
	                    	
	                    	loader.loadMasterDependencies();
	                    	Collection childData = loader.getChildHolderCollection();
	                    	Collection obsoleteElemsFromPreviousIteration = getObsoleteElements();
		                    if (addExplicitDependencies(childData, allDatasetTypes,
	                            ignoreError, false, obsoleteElemsFromPreviousIteration)) {
	                        result = true;
		                    }
	                    } catch (CADPDMException e) {
	                        if (!ignoreError) {
	                            LogHolder.debug("Stop collecting dependencies");
	                            throw e;
	                        } else {
	                            LogHolder.debug("Continue collecting dependencies");
	                            if (pendingException == null) {
	                                pendingException = e;
	                            } else {
	                                pendingException.addException(e);
	                            }
	                        }
	                    }

	                    // Parents that were obsolete when this level started and are still marked had
	                    // no master children on this level, so their flag is cleared to keep them from
	                    // being reprocessed again.
	                    for (Iterator parentIter = _parents.iterator(); parentIter.hasNext();) {
	                        CheckOutElement parentElem = (CheckOutElement) parentIter.next();
	                        if (obsoleteParents != null && obsoleteParents.contains(parentElem)
	                                && parentElem.isObsoleteRelations()) {
	                            parentElem.setObsoleteRelations(false);
	                        }
	                    }
	                    // The elements found on this level become the next parents.
	                    _parents = _masterDependencyNewElements;
	                    if (ObjectUtil.isEmpty(_parents)) {
	                    	// With no new parents, obsolete non-master elements restart the walk
	                    	// at level 0 with a fresh list.
	                    	Collection obsolete = getobsoleteNonMasters();
	                        if(obsolete != null) {
	                        	LogHolder.debug("Reprocessing elements with obsolete dependencies for master");
	                        	_parents = obsolete;
		                    	_masterDependencyNewElements = new ArrayList();
		                    	_ec.setNewElementCollection(this, _masterDependencyNewElements);
		                    	relLevel = -1;
	                        } else {
	                             LogHolder.debug("Removing unreachable elements");
		                    	removeUnreachableElements();
	                        }

	                    } else {
	                        _masterDependencyNewElements = new ArrayList();
	                        _ec.setNewElementCollection(this, _masterDependencyNewElements);
	                    }
	                }
                } finally {
                    _ec.setNewElementCollection(this, null);
                    c.setObsoleteElementCollection(this, null);
                    LogHolder.exiting("MasterDependencyCollector.execute");
                }
                if (pendingException != null) {
                    throw pendingException;
                }
            

            return result;
        }

        /**
         * verifyIsPartFamily runs first, so elements of a part family lose their master flag and
         * are returned as non-masters.
         */
        private Collection getobsoleteNonMasters() throws CADPDMException {
        	Collection obsolete = getObsoleteElements();
        	Collection result = new ArrayList();
        	if(!ObjectUtil.isEmpty(obsolete)) {
        		verifyIsPartFamily(obsolete);
        		for(Iterator iter = obsolete.iterator(); iter.hasNext();) {
        			OperationElement elem = (OperationElement)iter.next();
        			if(!elem.isMaster()) {
        				LogHolder.log(Log.DEVELOPER_DEBUG, "Found non master model ", elem, " as obsolete model for findming master dependency");
        				result.add(elem);
        			}
        		}
        	}
        	return result;
        }

        @Override
        public boolean executeWithMonitor()
            throws CADPDMException, UserCancelException, UserPauseException {
            // Like the enclosing collector, starts the monitor only for a non-empty message.
            if (!ObjectUtil.isEmpty(_msg)) {
                ServiceManagerHolder.get().getOperationMonitor().start(_msg, -1);
            }
            return execute();
        }

        @Override
        public int getLimit() {
            return _limit;
        }

        @Override
        public void setLimit(int limit) {
            _limit = limit;
            LogHolder.debug("MasterDependencyCollector limit set to ", LogHolder.wrap(limit));
        }

        @Override
        public boolean hasMore() {
            // Reads the enclosing collector's _parents.
            return !ObjectUtil.isEmpty(_parents);
        }

    }

   /**
    * Marks parents whose existing dataset has a master dependency as non-masters and sets the
    * static _isPartFamily flag; it never clears the flag, doDependencyCollection does after the
    * GRM step. Relations for all parents are cached in one call first.
    */
   public void verifyIsPartFamily(Collection parents) throws CADPDMException
   {
      SOARelationCache.cacheOpElemRelations(parents);
      for (Iterator iter = parents.iterator(); iter.hasNext();)
      {
         OperationElement parent = (OperationElement) iter.next();
         Dataset ds = SOADatasetHelper.getExistingDataset(parent);
         if (!ObjectUtil.isEmpty(ds) && SOARelationHelper.hasMasterDependency(ds))
         {
            parent.setMaster(false);
            _isPartFamily = true;
         }
      }
   }

   /**
    * Returns true if the element has no exportable file in Teamcenter, is a master
    * and a seed is available for it.
    * @param elem
    * @return
    * @throws CADPDMException
    */
   public static boolean isTemplateEnabled(OperationElement elem) throws CADPDMException
   {
      boolean result = false;
      boolean dicEnabled = false;
      Dataset ds = SOADatasetHelper.getDatasetOrVersion(elem, false);
      // Without a dataset the element is accepted only when DIC is enabled and its revision has a
      // BOM view revision of the assembly's default view type; otherwise a ProgrammerException is
      // thrown.
      if (ds == null)
      {
         ServiceManager sm = ServiceManagerHolder.get();
         SOAConfig icfg = (SOAConfig) sm.getConfig();
         ItemRevision revision = SOAItemHelper.getExistingItemRev(elem);
         if (icfg.getCheckoutEnableDIC() && revision != null)
         {
            SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
            CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
            String view = tm.getDefaultBOMViewType(cadType);
            PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(revision, view);
            if (bvr != null)
            {
               dicEnabled = true;
            }
         }
         if (!dicEnabled)
         {
            throw new ProgrammerException(elem + " has no dataset in Teamcenter, cannot export file");
         }
      }
      ImanFile file = null;
      // When accepted through DIC there is no file lookup, so file stays null and the seed check
      // decides.
      if (!dicEnabled)
      {
         String namedref = SOADatasetHelper.getNamedRef(elem);
         file = SOADatasetHelper.getImanFile(ds, namedref);
      }
      // A master without a file is a template when the seed manager has a seed for it; getCADFile
      // is called before getSeed.
      if (file == null && elem.isMaster())
      {
         SeedManager seedMgr = ServiceManagerHolder.get().getSeedManager();
         seedMgr.getCADFile(elem);
         Seed s = seedMgr.getSeed(elem);
         if (s != null)
         {
            result = true;
            return result;
         }
      }
      return result;
   }

   /**
    * For every assembly parent not yet in _unConfiguredChildrenMap, collects the
    * children of its variant relations that are only unconfigured and stores them
    * in _unConfiguredChildrenMap. During the sync with BOM action, all BOM children
    * are also stored in _bomDependenciesMap.
    * @param parents
    */
   private void checkBOMDependencies(Collection parents)
   {
      Iterator iter = parents.iterator();
      while (iter.hasNext())
      {
         OperationElement parent = (OperationElement) iter.next();
         CADRelation[] rels = parent.getRelations();
         Collection configuredElems = new ArrayList();
         Collection unconfiguredElems = new ArrayList();
         Collection bomElems = new ArrayList();
         String aType = "sldasm";
         // Parents already in the unconfigured map are skipped entirely, the BOM map included.
         // Only ASM (compared exactly) or sldasm (ignoring case) parents are handled.
         if (!_unConfiguredChildrenMap.containsKey(parent))
         {
            String parentType = parent.getCADIdentifier().getCADType().getString();
            if ((!parentType.equals("ASM") && !parentType.equalsIgnoreCase(aType)))
            {
               continue;
            }
            // Every child id goes into bomElems, duplicates included; variant children are sorted
            // into configured and unconfigured.
            for (int idx = 0; idx < rels.length; idx++)
            {
               CADIdentifier childID = rels[idx].getChild();
               bomElems.add(childID);
               if (((SOARelation) rels[idx]).getIsVariant())
               {
                  if (((SOARelation) rels[idx]).isConfigured())
                  {
                     if ((null != configuredElems) && !configuredElems.contains(childID))
                     {
                        configuredElems.add(childID);
                     }
                  }
                  else if (!((SOARelation) rels[idx]).isConfigured())
                  {
                     if ((null != unconfiguredElems) && !unconfiguredElems.contains(childID))
                     {
                        unconfiguredElems.add(childID);
                     }
                  }
               }
            }

            // Sync with BOM action
            if (_syncBOMAction && !_bomDependenciesMap.containsKey(parent))
            {
               _bomDependenciesMap.put(parent, bomElems);
            }

            // A child configured through any variant relation is not unconfigured. Example: X
            // variant unconfigured, X variant configured and Y variant unconfigured leave only Y.
            if (null != configuredElems)
            {
               Iterator childIter = configuredElems.iterator();
               while (childIter.hasNext())
               {
                  CADIdentifier childID = (CADIdentifier) childIter.next();
                  if (unconfiguredElems.contains(childID))
                  {
                     unconfiguredElems.remove(childID);
                  }
               }
            }

            if (unconfiguredElems.size() > 0)
            {
               _unConfiguredChildrenMap.put(parent, unconfiguredElems);
            }
         }
      }
   }

   private void removeParentFromBOMDependencyMap(Collection parents)
   {
      // Removing parents lets checkBOMDependencies record their BOM children again when obsolete
      // elements are reprocessed.
      if (!ObjectUtil.isEmpty(_bomDependenciesMap) && !ObjectUtil.isEmpty(parents))
      {
         Iterator iter = parents.iterator();
         while (iter.hasNext())
         {
            OperationElement elem = (OperationElement) iter.next();
            _bomDependenciesMap.remove(elem);
         }
      }
   }

   /**
    * Looks through the child data that has an item and revision but no dataset
    * and finds their "DirectModel" datasets. The JT datasets rendered from
    * them are added to a special store in this class.
    * @param childData
    * @throws CADPDMException
    */
   private void findNXData(Collection childData) throws CADPDMException
   {
      ArrayList childList = new ArrayList();
      Iterator childIter = childData.iterator();
      while (childIter.hasNext())
      {
         SOAChildHolder data = (SOAChildHolder) childIter.next();
         SOAServiceManager ssm = SOAServiceManagerHolder.get();
         String[] bomDatasetTypes = SOADatasetHelper.toDatasetTypes(ssm.getSOATypeMap().getViewCADTypes());
         // Only holders with item and revision but no dataset are examined; their DirectModel
         // datasets of the BOM view types that are not stored yet are passed to addNXJT.
         if (data.item != null && data.rev != null && data.dataset == null)
         {
            ModelObject[] datasets = SOADatasetHelper.getDatasets(data.rev, bomDatasetTypes);
            for (int i = 0; i < datasets.length; i++)
            {
               if (datasets[i] != null)
               {
                  String datasetType = SOAModelManagerHelper.getModelTypeName(datasets[i]);
                  if (datasetType.equalsIgnoreCase("DirectModel") && !getNXJTDatasets().contains(datasets[i]))
                  {
                     childList.add((Dataset) datasets[i]);
                  }
               }
            }
         }
      }
      if (childList.size() > 0)
      {
         ModelObject[] children = new ModelObject[childList.size()];
         children = (ModelObject[]) childList.toArray(new ModelObject[childList.size()]);
         SOADependencyCollector.addNXJT(children);
      }
   }

   /**
    * Finds the JT datasets related to the given ModelObjects through
    * "IMAN_Rendering" relations and stores them specially.
    * @param children
    * @return the stored JT datasets
    * @throws CADPDMException
    */
   public static Collection addNXJT(ModelObject[] children) throws CADPDMException
   {
      // Returns the live static collection; datasets already in it are not added twice.
      String rendRelType = "IMAN_Rendering";
      Collection elements = SOARelationHelper.findNXJT(children, rendRelType);
      for (Iterator iter = elements.iterator(); iter.hasNext();)
      {
         Dataset mobj = (Dataset) iter.next();
         if (!getNXJTDatasets().contains(mobj))
         {
            getNXJTDatasets().add(mobj);
         }
      }

      return getNXJTDatasets();
   }

   public static Collection getNXJTDatasets()
   {
      return _JTDatasets;
   }

   public static void clearNXJTDatasets()
   {
      _JTDatasets.clear();
   }

   /**
    * Puts every descendant id of the parent into unConfiguredMap, suppressed or not. Only elements
    * that have relations are recursed into, and completed keeps each from being entered twice.
    */
   private void setRecursiveSuppress(OperationElement parent, HashMap unConfiguredMap, ArrayList completed)
   {
      if (parent != null)
      {
         OperationCollection c = parent.getOperationCollection();
         CADRelation[] childRels = parent.getRelations();
         for (int supp = 0; supp < childRels.length; supp++)
         {
            CADRelation childRel = childRels[supp];
            unConfiguredMap.put(childRel.getChild(), childRel.getChild());
            OperationElement elem = c.get(childRel.getChild());
            if (elem != null)
            {
               if (elem.getRelations().length > 0 && !completed.contains(elem))
               {
                  completed.add(elem); //to avoid circular reference problem
                  setRecursiveSuppress(elem, unConfiguredMap, completed);
               }
            }
         }
      }
   }

   /**
    * Removes from the collection and from the new-element list every descendant that is not in the
    * configured map, and cuts the relation to it; configured descendants keep their relations and
    * stop the descent.
    */
   private void setRecursiveDelete(OperationElement parent, OperationCollection c, HashMap configuredRelsMsp, ArrayList completed)
   {

      if (parent != null)
      {
         CADRelation[] childRels = parent.getRelations();
         for (int supp = 0; supp < childRels.length; supp++)
         {
            CADRelation childRel = childRels[supp];
            OperationElement cChild = c.get(childRel.getChild());
            if (!configuredRelsMsp.containsValue(childRel.getChild()))
            {
               if (cChild != null)
               {
                  c.remove(childRel.getChild());
                  _newElements.remove(cChild);
               }
               LogHolder.debug("Deleting relation " + childRel.getChild() + " from " + parent);
               parent.removeRelation(childRel);

               OperationElement elem = c.get(childRel.getChild());
               if (elem != null)
               {
                  if (elem.getRelations().length > 0 && !completed.contains(elem))
                  {
                     completed.add(elem); //to avoid circular reference problem
                     setRecursiveDelete(elem, c, configuredRelsMsp, completed);
                  }
               }
            }
         }
      }
   }

   public static void clearIndirectDependency()
   {
      _elementsFromSideWayTraversal.clear();
   }

   /**
    * Whenever a indirect dependency(Drawing)(using sideways traversal) is found, we add it to the
    * collection. so that if that drawing has parent non-drawing element, it will be processed normally
    * and not by sideways traversal.
    * @param parent
    * @param child
    */
   public static void updateIndirectDependency(OperationElement parent, OperationElement child)
   {
      // Three cases: a non-root drawing parent marks a child not yet in the collection as
      // side-way; a side-way parent passes the mark on to a child not yet in the collection; any
      // other parent clears the child's mark, so a model also reached normally is treated
      // normally. Example: non-root drawing D relating to new model M marks M; a later assembly
      // relating to M clears it.
      ServiceManager sm = ServiceManagerHolder.get();
      OperationCollection c = parent.getOperationCollection();
      // Elements that belong to no collection are logged and ignored.
      if (c == null)
      {
         LogHolder.debug(parent, " is not added in any OperationCollection");
         return;
      }
      CADIdentifier childID = child.getCADIdentifier();

      if (sm.getCADOperationHandler().isDrawing(parent))//parent is drawing
      {
         // A root drawing's children are handled normally.
         if (c.containsRoot(parent.getCADIdentifier()))//if the drawing is root then it no need to handle separately
         {
            return;//DO nothing
         }
         else
         {
            if (!c.contains(childID))
            {
               _elementsFromSideWayTraversal.add(childID);
            }
         }
      }
      else if (_elementsFromSideWayTraversal.contains(parent.getCADIdentifier()))//is indirect dependency
      {
         if (!c.contains(childID))
         {
            _elementsFromSideWayTraversal.add(childID);
         }
      }
      else if (_elementsFromSideWayTraversal.contains(childID))
      {
         _elementsFromSideWayTraversal.remove(childID);
      }
   }

   /**
    * To check if the element is added in dependency graph because of sideways traversal
    * @param parent
    * @param elem
    * @return
    */
   public static boolean isSidewayDrawing(OperationElement parent, OperationElement elem)
   {
      boolean result = false;
      ServiceManager sm = ServiceManagerHolder.get();
      // True only for a drawing whose parent is marked as side-way.
      if (sm.getCADOperationHandler().isDrawing(elem))
      {
         if (_elementsFromSideWayTraversal.contains(parent.getCADIdentifier()))
         {
            result = true;
         }
      }
      return result;
   }

   /**
    * Collects all ASM elements of the collection, and the assembly children of its
    * drawings, and loads BOM attributes from PDM to CAD for them
    *
    * @param c OperationCollection
    * @param needProcessing elements to restrict the collection to in a sync operation
    * @throws CADPDMException
    */
   public static void collectParentsAndLoadBOMAttr(OperationCollection c, Collection needProcessing) throws CADPDMException,
         ProgrammerCancelledException
   {
      // Collects the assemblies of the collection, plus the assembly children of its drawings, and
      // loads BOM attributes for them with one BOM loader. Types are ASM and DRW, or sldasm and
      // slddrw in isSwim mode, compared ignoring case; with one-level attribute mapping only roots
      // of the operation are considered. The loader gets no arrangement and no earlier arrangement
      // loader.
      LogHolder.entering("SOADependencyCollector.collectParentsAndLoadBOMAttr");
      Collection<OperationElement> parents = new ArrayList<OperationElement>();
      SOAServiceManager ssm = SOAServiceManagerHolder.get();
      ServiceManager sm = ServiceManagerHolder.get();

      String arrangement = null;
      SOARevConfiguration rc = ((SOACheckOutCollection) c).getSOARevConfiguration();
      String ruleName = rc.getRevisionRuleName();
      RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);
      boolean applyRule = rc.isPreciseTreatedAsImprecise();
      boolean ignoreError = sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS;
      Iterator iter = c.getIterator();
      // In a SYNC operation with elements given, only those elements are visited.
      if (!ObjectUtil.isEmpty(needProcessing) && sm.getOperationType() == OperationType.SYNC)
      {
         iter = IteratorHelper.newMemberIterator(iter, needProcessing);
      }
      boolean attrMappingOneLevelOnly = sm.getConfig().getCheckOutBOMAttributeMappingOneLevelOnly();
      while (iter.hasNext())
      {
         OperationElement parent = (OperationElement) iter.next();
         //verify if assembly
         String parentType = "ASM";
         if (sm.isSwim())
            parentType = "sldasm";
         // An assembly is taken when it is a root of the operation under one-level mapping, and
         // always otherwise.
         if (parent != null && parent.getCADIdentifier().getCADType().toString().equalsIgnoreCase(parentType))
         {
            if (attrMappingOneLevelOnly && parent.isRootOfOperation())
            {
               parents.add(parent);
            }
            else if (!attrMappingOneLevelOnly)
            {
               parents.add(parent);
            }

         }
         //verify if drawing
         String parentDrawingType = "DRW";
         if (sm.isSwim())
            parentDrawingType = "slddrw";
         if (parent != null && parent.getCADIdentifier().getCADType().toString().equalsIgnoreCase(parentDrawingType))
         {
            if (attrMappingOneLevelOnly && parent.isRootOfOperation())
            {
               parents.addAll(getAssemblyChildrenOfDrawing(c, parent));
            }
            else if (!attrMappingOneLevelOnly)
            {
               parents.addAll(getAssemblyChildrenOfDrawing(c, parent));
            }
         }
      }

      SOABOMArrangementLoader previousArrangementLoader = null;
      if (!ObjectUtil.isEmpty(parents))
      {
         SOABOMLoader loader = null;
         try
         {
            loader = new SOABOMLoader(parents, arrangement, rule, applyRule, ignoreError, previousArrangementLoader, null);
            loader.loadBOMAttr(c, parents);
         }
         catch (CADPDMException e)
         {
            //do nothing
         }
         finally
         {
            if (loader != null)
            {
               loader.closeBOMWindows();
            }
            // The temporary list is emptied after the load.
            parents.clear();
         }
      }
      LogHolder.exiting("SOADependencyCollector.collectParentsAndLoadBOMAttr");
   }

   private static Collection<OperationElement> getAssemblyChildrenOfDrawing(OperationCollection c, OperationElement parent)
   {
      // Returns the children of the drawing's relations that the CAD handler reports as
      // assemblies.
      Collection<OperationElement> result = new ArrayList<OperationElement>();
      ServiceManager sm = ServiceManagerHolder.get();
      CADOperationHandler cad = sm.getCADOperationHandler();
      CADRelation[] rels = parent.getRelations();
      for (CADRelation rel : rels)
      {
         OperationElement childElem = c.get(rel.getChild());
         if (cad.isAssembly(childElem))
         {
            result.add(childElem);
         }
      }
      return result;
   }

   /**
    *  Returns true if BOM attr sync is enabled on one of parent - child type combination in CAD assembly
    *  @param c OperationCollection
    *  @throws CADPDMException
    */
   public static boolean isPdmtocadBOMAttrSyncEnabled(OperationCollection c) throws CADPDMException
   {

      // Stops at the first parent-child type pair with BOM attribute mapping. Example: an ASM with
      // a PRT child returns true as soon as that pair is mapped.
      boolean result = false;
      SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();
      for (Iterator iterator = c.getIterator(); iterator.hasNext();)
      {
         OperationElement elem = (OperationElement) iterator.next();
         CADType parentType = elem.getCADIdentifier().getCADType();
         CADRelation[] cadRels = elem.getRelations();
         for (int i = 0; i < cadRels.length; i++)
         {
            CADType childType = cadRels[i].getChild().getCADType();
            result = typeMap.isBOMAttrMappedForParentChildTypes(parentType, childType);
            if (result)
            {
               break;
            }

         }
         if (result)
         {
            return result;
         }

      }
      return result;
   }

   /**
    * Stores the relations between a GRMable CAD type, such as PRT, and its direct dependency children.
    * This will be used in SOADependencyCollector.setOperandForUGGeometry() in order to identify which relations are allowed for export.
    * @param parentID
    * @param childID
    */
   public static void cacheGRMParentChildRelations(CADIdentifier parentID, ArrayList<CADIdentifier> childID)
   {
      // Merges the new child list with the cached one: if the cached list lacks some new child,
      // the cached ids are appended to the given list, which is modified and stored; otherwise the
      // cached list is kept. Example: cached A, B and new C store C, A, B; new A keeps A, B.
      if (_cachedGRMRelationsMap == null)
      {
         _cachedGRMRelationsMap = new HashMap<CADIdentifier, ArrayList<CADIdentifier>>();
      }
      if (_cachedGRMRelationsMap.containsKey(parentID))
      {
         ArrayList<CADIdentifier> oldValue = _cachedGRMRelationsMap.get(parentID);
         if (!oldValue.containsAll(childID))
         {
            childID.addAll(oldValue);
         }
         else
         {
            childID = oldValue;
         }
      }
      _cachedGRMRelationsMap.put(parentID, childID);
   }

   /**
    * Decides for every child of the collection whether its model is fetched for export,
    * based on the UG geometry flag of its relations and the cached GRM relations.
    * @param c OperationCollection
    * @throws CADPDMException
    */
   public static void setOperandForUGGeometry(OperationCollection c) throws CADPDMException
   {
         // Walks the collection root first, so each parent's operand state is settled before its
         // children are judged. exportAllowed spans all parents, so once a child is allowed no
         // later relation demotes it.
         ArrayList exportAllowed                = new ArrayList();
         ArrayList ugGeometryYesInstancesList   = new ArrayList();
         ServiceManager sm                      = ServiceManagerHolder.get();
         sm.getPDMOperationHandler();
         Iterator iter                          = c.getIteratorRootFirst();

         while (iter.hasNext())
         {           
         OperationElement elem = (OperationElement) iter.next();
         if(elem != null)
         {
            CADRelation[] rels = elem.getRelations();
            
            CADIdentifier parentID = elem.getCADIdentifier();
            int n = rels.length;
            if (n > 0)
            {
               for (int i = 0; i < n ; i++)
               {
                  CADIdentifier childID  = rels[i].getChild();
                  OperationElement child = c.get(childID);
                  if(child != null)
                  {
                     // Children whose PDM objects are not loaded are left unchanged.
                     if (null != child && child.getPDMInfo().isPDMObjectsLoaded())
                     {
                        // Neither UG geometry nor from JT: the child is fetched when its parent is
                        // an operand and the cached GRM relations list it; when
                        // isSendFromPSEOrActiveWorkspace holds, a CURRENT_NODE_SELECTED relation
                        // only marks it allowed.
                        if((!rels[i].isUGGeometry() && !child.isModelFromJT()))
                        {
                           ArrayList list                = (ArrayList) _cachedGRMRelationsMap.get(parentID);
                           //check if relation exists on the basis of parent-child present in GRMRelation
                           if(!ObjectUtil.isEmpty(list) && list.contains(childID))
                           {
                              if(elem.isOperand())
                              {
                                 child.setOperand(true);
                                 child.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);   
                                 if(!exportAllowed.contains(child))
                                    exportAllowed.add(child);                                                                
                              }
                           }
                                 /**
                                    * When sending from PSE or Active Workspace, a child of a relation with SelectionType
                                    * CURRENT_NODE_SELECTED is allowed for export.
                                    */
                           else if(c.getDependencyAction().isSendFromPSEOrActiveWorkspace())
                           {
                              if(rels[i].getSelectionType() == CADRelation.SelectionType.CURRENT_NODE_SELECTED)
                              {
                                 if(!exportAllowed.contains(child))
                                    exportAllowed.add(child);
                              }
                           }
                        }
                        // A child of a relation that is not UG geometry and that was not allowed
                        // is set to non-operand with status UGGEOMETRY.
                        if(!rels[i].isUGGeometry())
                        {                                                   
                           if(!exportAllowed.contains(child))
                           {                                 
                              child.setOperand(false);
                              child.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.UGGEOMETRY);                        
                           }                                                                                      
                        }
                        else if(elem.isOperand())
                        {
                           // UG geometry under an operand parent: non-master children are kept as
                           // instances for the generic pass below, and children not fetched yet
                           // are selected.
                           if(!child.isMaster() && !ugGeometryYesInstancesList.contains(child))
                              ugGeometryYesInstancesList.add(child);
                           if(child.isNotFetchedForUGGeometry())
                           {                              
                              child.setOperand(true);
                              child.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);                              
                           }    
                           if(!exportAllowed.contains(child))
                              exportAllowed.add(child);
                        }
                        else if(elem.isNotFetchedForUGGeometry())
                        {
                           // UG geometry under a parent that was itself not fetched: the child is
                           // not fetched either unless it was already allowed.
                           if(!exportAllowed.contains(child))
                           {                              
                              child.setOperand(false);
                              child.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.UGGEOMETRY);                        
                           }
                        }
                     }
                  }
               }            
            }             
          }
         }            
         // Generics of every collected instance that were not fetched are selected for fetch too.
         if(!ObjectUtil.isEmpty(ugGeometryYesInstancesList))
         {
            Iterator itr = ugGeometryYesInstancesList.iterator();
            while(itr.hasNext())
            {
               OperationElement instanceElem = (OperationElement)itr.next();
               Collection genericCollection = ((SOAOperationElement)instanceElem).getAllGenerics(instanceElem, c);
               Iterator itr1 = genericCollection.iterator();
               while(itr1.hasNext())
               {
                  OperationElement genericElem = (OperationElement)itr1.next();
                  if(genericElem.isNotFetchedForUGGeometry())
                  {
                     genericElem.setOperand(true);
                     genericElem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);   
                  }                                 
               }
            }
         }         
   }

    public static void clearCachedGRMRelationsMap()
    {
        _cachedGRMRelationsMap.clear();
    }

    //This method is used to show the properties of Missing models only
    public static DetailMessageData getExportFailedElemDetails(Collection exportFailElems, boolean isGUI) throws CADPDMException
    {
        // Builds the missing-model table with one row per entry. Item rows and BOMLine rows
        // (through the line's item) come from obtainItemProperties; an ItemRevision row reads item
        // id and object type from its item; a null entry gives a row of unknown values; other
        // types, or a BOM line without item, give no row. The message counts all entries, nulls
        // included.
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        String itemId = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemID");
        String revisionId = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnRevID");
        String objName = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemName");
        String objType = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnItemType");
        String objDesc = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnDesc");
        String owningUser = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnOwningUser");
        String owningGrp = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnOwningGrp");
        String releaseStatus = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblColumnReleaseStatus");

        String[] columnHeadersName =
        {
                itemId, revisionId, objName, objType, objDesc, owningUser, owningGrp , releaseStatus
        };

        // Column headers follow the property order used for each row below.
        DetailMessageData messageData = new DetailMessageData("", columnHeadersName);
        int size = exportFailElems.size();
        String sizeStr=Integer.toString(size);

        boolean allNullElems = true;

        if (size > 0)
        {

            StringBuffer details = new StringBuffer();

            Iterator iter = exportFailElems.iterator();
            Object data = null;
            String[] props =
                    {
                            "item_id","item_revision_id","object_name","object_type","object_desc",
                            "owning_user","owning_group" , "release_status_list"
                    };
            int propsLen = props.length;
            ModelObject[] mo = new ModelObject[1];

            while (iter.hasNext())
            {
                data = iter.next();
                String[] propsValues = new String[propsLen];


                if (data != null)
                {
                    if (data instanceof Item || data instanceof ItemRevision)
                    {
                        if (data instanceof ItemRevision)
                        {
                            try{
                                mo[0] = (ItemRevision)data;

                                // The revision load requests item_revision_id in place of item_id,
                                // which is read from the item instead; the array is restored right
                                // after.
                                props[0]= "item_revision_id";
                                SOABOMHelper.loadObject(mo, props);

                                props[0]= "item_id";
                                // loads the name of the parts missing
                                for (int i = 0; i < propsLen; i++)
                                {
                                    if(props[i].equals("item_id") || props[i].equals("object_type") )
                                    {
                                        if (((ItemRevision)mo[0]).get_items_tag() != null)
                                        {
                                            if(props[i].equals("item_id"))
                                                propsValues[i] = ((ItemRevision)mo[0]).get_item_id();
                                            else
                                            {
                                                Item item = ((ItemRevision)mo[0]).get_items_tag();
                                                propsValues[i] = item.get_object_type();
                                            }
                                        }

                                    }
                                    else
                                        propsValues[i] = getExportFailedElemPropValue(mo[0], props[i]);

                                    // Empty values, including the item values when the revision
                                    // has no item, are shown as unknown.
                                    if (ObjectUtil.isEmpty(propsValues[i]))
                                    {
                                        propsValues[i] = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown");
                                    }
                                }

                                messageData.addRowDataInDetailTable(propsValues);
                            }catch(NotLoadedException e)
                            {
                                // A revision whose properties cannot be read gives no row.
                                LogHolder.debug(e.getLocalizedMessage());
                            }

                        }
                        else
                        {
                            // Item rows show the revision column as unknown.
                            mo[0] = (Item)data;
                            propsValues = obtainItemProperties(mo[0], props);
                            messageData.addRowDataInDetailTable(propsValues);
                        }
                    }
                    else if (data instanceof BOMLine)
                    {
                        // A BOM line is reported through its item; a BOM line without an item
                        // gives no row.
                        mo[0] = SOABOMHelper.getItem((BOMLine)data);
                        if (mo[0] != null)
                        {
                            propsValues = obtainItemProperties(mo[0], props);
                            messageData.addRowDataInDetailTable(propsValues);
                        }
                    }
                }

                else
                {
                    for (int i = 0; i < propsLen; i++)
                        propsValues[i] = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown");
                    messageData.addRowDataInDetailTable(propsValues);
                }
            }

            details.append(StringUtil.replace(rb,"com.solneno.cadpdm.soa.SOADependencyCollector.msgElemExportFailed",
                    new String[]{sizeStr}));
            messageData.setDetailTextMessage(details.toString());
        }
        return messageData;
    }

    /**
     * Loads and returns the given item's property values for the given property names;
     * the revision id and empty values are reported as unknown.
     */
    private static String[] obtainItemProperties(ModelObject item,
                                                 String[] props)
    {
        // Loads the item's properties with item_revision_id swapped for item_id in the caller's
        // array during the load, then restores it; the revision column and any empty or unreadable
        // value are reported as unknown.
        int propsLen = props.length;
        String[] propsValues = new String[propsLen];
        ModelObject[] models = new ModelObject[1];
        models[0] = item;
        props[1] = "item_id";
        SOABOMHelper.loadObject(models, props);
        props[1] = "item_revision_id";

        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        for (int i = 0; i < propsLen; i++)
        {
            if (!props[i].equals("item_revision_id"))
            {
                try
                {
                    propsValues[i] = getExportFailedElemPropValue(item, props[i]);
                }
                catch (NotLoadedException e)
                {
                    LogHolder.debug(e.getLocalizedMessage());
                }
            }
            if (ObjectUtil.isEmpty(propsValues[i]))
            {
                propsValues[i] = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgPropValueUnknown");
            }
        }
        return propsValues;
    }

    /**
     * This method finds if a model has ambiguous imports.
     */
    public static boolean findAmbiguousChildren(ModelObject[] datasets) throws CADPDMException
    {
        // True when there are two ProAsm datasets, or at least one ProAsm and one ProPrt, compared
        // ignoring case. Example: ProAsm and ProPrt give true; ProPrt and ProPrt give false. Every
        // entry must be a Dataset.
        ArrayList dsTypes = new ArrayList();
        boolean result = false;
        for(int i=0; i<datasets.length; i++)
        {
            String dsTypeStr = SOADatasetHelper.getDatasetTypeString((Dataset)datasets[i]);
            if(dsTypeStr.equalsIgnoreCase("ProAsm"))
            {
                if(dsTypes.contains("ProAsm"))
                {
                    result = true;
                }
                else
                    dsTypes.add("ProAsm");
            }
            else if(dsTypeStr.equalsIgnoreCase("ProPrt"))
            {
                dsTypes.add("ProPrt");
            }
        }

        if(result==false && dsTypes.contains("ProAsm") && dsTypes.contains("ProPrt"))
        {
            result = true;
        }

        return result;
    }

    public static boolean isAmbiguousRelation()
    {
        // Reads the static flag that addExplicitDependencies sets while the datasets of one child
        // are added.
        return _ambiguous;
    }

    private static boolean isDrawingforSomeModel(OperationElement elem)
            throws CADPDMException
    {
        // True when the element's existing dataset was found as a drawing for at least one model
        // in loadAllDrawings.
        boolean result = false;
        Dataset ds = SOADatasetHelper.getExistingDataset(elem);
        if(_drawingDSModels.containsKey(ds))
        {
            HashSet drawingDependentModel = (HashSet)_drawingDSModels.get(ds);
            if ( !ObjectUtil.isEmpty(drawingDependentModel) )
                result = true;
        }
        return result;
    }

    /**
     * Reports missing and access-restricted models when required is null or a prompt. The
     * access-restricted details are merged into the export-failed state first, then a warning
     * shows the failed-models table, the parents table and a contact-admin note. The failed list,
     * the failed map and the access-restricted info are cleared afterwards even when nothing was
     * shown; the failed parents list is not.
     */
    public static void alertForAccessRestrictionOnCheckOut(Approval required)
    {
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();

        boolean sowAlert = required==null;
        // A null requirement counts as a prompt.
        if(!sowAlert)
        {
            sowAlert = required.isPrompt();
        }

        if(sowAlert)
        {
            try
            {
                copyAccessRestrictedModelsToExportFailedMaps(); //This is to handle the export failed 'models' which are not exported,
                // but still not failing at the time of exporting BOMLINE
                ArrayList notExportedElemsParents = getExportFailedElemsParents();
                Collection notExportedElems = getExportFailedElems(); //it contains failed elements for which dataset is missing
                int exportFailSize = notExportedElems.size();
                HashMap notExportedElemsMap = getExportFailedElemsMap();
                int notExportedElemsMapSize = notExportedElemsMap.size();

                String exportFail = Integer.toString(exportFailSize);
                String exportFailDataset=Integer.toString(notExportedElemsMapSize);


                if ((exportFailSize > 0 || notExportedElemsMapSize > 0))
                {
                	String objectColumn = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.lblObjectColumn");
                    String[] columnHeadersName =
                            {
                                    objectColumn,
                                    rb.getString("com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel")
                            };
                    DetailMessageData parentDetailsMsg = new DetailMessageData("com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModelsParentsDetails", columnHeadersName);
                    // Each failed parent gives a row of its PDM display string and CAD model name;
                    // null parents are skipped.
                    for (int idx=0;idx<notExportedElemsParents.size();idx++)
                    {
                        OperationElement parent = (OperationElement)notExportedElemsParents.get(idx);
                        if (parent != null)
                        {
                        	String displayName = parent.toPDMDisplayString();
                            String mdlName = parent.getCADIdentifier().getCADName();
                            parentDetailsMsg.addRowDataInDetailTable(new String[]{displayName, mdlName});
                        }
                    }

                    ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();

                    ArrayList exportFailedElems = new ArrayList();

                    //To handle models contained on an access restricted file
                    if (notExportedElemsMapSize > 0)
                    {
                        // Failed elements are derived from the BOM through the failed-element map.
                        exportFailedElems = SOABOMHelper.getExportFailedElementsFromBOM(notExportedElemsMap);
                    }

                    //Section 1: Combined Section for both failed models & models access restricted contained models.
                    // notExportedElems refers to all the models detected missing from the DataSet
                    if (!ObjectUtil.isEmpty(exportFailedElems))
                    {
                        // To combine all the missing models which refers to both failed models & models access restricted contained models.
                        Iterator iter = notExportedElems.iterator();
                        // Models already in the BOM-derived list are not added twice.
                        while (iter.hasNext())
                        {
                            Object obj = iter.next();
                            if(!exportFailedElems.contains(obj))
                                exportFailedElems.add(obj);
                        }
                    }
                    else
                    {
                        //Handles only the models detected by exporter as failed.
                        exportFailedElems.addAll(notExportedElems);
                    }

                    //Adds the failed models details
                    detailMsgDialogData.add(getExportFailedElemDetails(exportFailedElems, true));
                    //Adds the missing models parent details
                    detailMsgDialogData.add(parentDetailsMsg);

                    // This is the primary alert message .
                    String msg = rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgbomlineExportFailed");
                    // The alert text joins the BOM line message and the missing-models message on
                    // a new line.
                    msg = msg.concat("\n").concat(rb.getString("com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModels"));

                    if (detailMsgDialogData.size() > 0)
                    {
                        DetailMessageData dtlContactAdmin =new DetailMessageData("com.solneno.cadpdm.soa.SOADependencyCollector.msgMissingModelsRevContAdminDetails",null);
                        detailMsgDialogData.add(dtlContactAdmin);

                        ah.alert(AlertHandler.WARNING, msg,  detailMsgDialogData);
                    }
                }

                notExportedElems.clear();
                getExportFailedElemsMap().clear();
                StructureInformationHelper.getAccessRestrictedModelsInfo().clear();
            }
            catch (CADPDMException e)
            {
                // Errors while building the report are only logged, and the lists are then left
                // uncleared.
                LogHolder.debug("Exception while getting details of export failed models.");
            }
        }
    }

    /**
     * Collects the models whose drawings are searched. Walking breadth first from the roots, every
     * visited element is taken, and a non-master child is followed when it is not visited yet and
     * either the parent's CAD type is not a BOM view type or the relation code is required in BOM.
     * All masters of any element with a master relation are added at the end. Example: root A with
     * BOM-required child B and master M gives A, B and M.
     */
    private Collection collectModelsForDrawingDependency()
    {
        HashSet result = new HashSet();

        Collection masterElems = new ArrayList();
        Collection processedParentElems = new HashSet();

        CheckOutCollection c = ((CheckOutCollection)_ec.getOperationCollection());

        // Starts from the roots only; processedParentElems keeps each element from being walked
        // twice, so cycles end.
        List parentElems = ObjectUtil.asList(c.toArrayRootOnly());

        CADType[] bomCADTypes = new CADType[0];
        try
        {
            // If the view types cannot be read, every parent counts as not allowed in BOM, so all
            // non-master children are followed.
            bomCADTypes = SOAServiceManagerHolder.get().getSOATypeMap().getViewCADTypes();
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.DEBUG, e);
        }
        List bomCADTypesList = ObjectUtil.asList(bomCADTypes);

        while(parentElems.size() > 0)
        {
            processedParentElems.addAll(parentElems);

            Iterator iter = parentElems.iterator();
            List newParents = new ArrayList();

            while(iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();

                CADRelation[] relations = elem.getRelations();
                result.add(elem);

                boolean isParentTypeNotAllowedInBOM = !bomCADTypesList.contains(elem.getCADIdentifier().getCADType());

                for (int i = 0; i < relations.length; i++)
                {
                    CADIdentifier childCADId = relations[i].getChild();
                    OperationElement childElem = c.get(childCADId);

                    if (childElem != null)
                    {
                        boolean isMaster = relations[i].isMaster();

                        if (isMaster)
                        {
                            // Masters are gathered separately and added after the walk; they are
                            // not walked themselves.
                            masterElems.addAll(c.getAllMasters(elem));
                        }
                        else if(!processedParentElems.contains(childElem) &&
                                !newParents.contains(childElem) &&
                                (isParentTypeNotAllowedInBOM ||
                                        RelationType.isRequiredInBOM(relations[i].getRelationCode())))
                        {
                            newParents.add(childElem);
                        }
                    }
                }
            }

            parentElems = newParents;
        }

        result.addAll(masterElems);
        return result;
    }

    /**
     * This method copies the missing models & models access restricted details to export failed maps
     * to give a common output to the user
     */
    private static void copyAccessRestrictedModelsToExportFailedMaps()
    {
        // Copies the access-restricted parents and children into the static export-failed lists so
        // one report covers both. Parents are compared by unwrapped CADIdentifier with the parents
        // already listed, and children other than Strings are added once.
        AccessRestrictedModelsInfo accessRestrictedModelsInfo = StructureInformationHelper.getAccessRestrictedModelsInfo();

        if (accessRestrictedModelsInfo != null)
        {
            //Retrieves all the parents having access restricted models details
            Set<OperationElement> parents = accessRestrictedModelsInfo.getParentsOfAllAccessRestrictedChilds();
            if(parents != null)
            {
                // Ids of the parents already listed, so each of them is not added again.
                HashSet exportFailedElemsParentCADIds = new HashSet();
                for (int i=0; i< _exportFailedElemsParents.size(); i++)
                {
                    OperationElement elem = (OperationElement)_exportFailedElemsParents.get(i);
                    exportFailedElemsParentCADIds.add(elem.getCADIdentifier());
                }
                Iterator iter = parents.iterator();
                while (iter.hasNext())
                {
                    OperationElement parentElem = (OperationElement)iter.next();
                    CADIdentifier cadID = PDMIdentifierAdapter.unwrap(parentElem.getCADIdentifier());

                    //To avoid adding duplicate parents to failed parents, we verify the existence of parents before adding details to map
                    if(!exportFailedElemsParentCADIds.contains(cadID))
                        _exportFailedElemsParents.add(parentElem);
                }

            }
            //retrieving children from models access restricted
            ArrayList<Object> childObjects = accessRestrictedModelsInfo.getAllAccessRestrictedChilds();
            if (childObjects != null)
            {
                Iterator iterator = childObjects.iterator();
                while (iterator.hasNext())
                {
                    Object childObject = iterator.next();
                    if (childObject instanceof String)
                    {
                        // A String child has no model object; it is added as null and reported with unknown properties.
                        _exportFailedElems.add(null);
                    }
                    else
                    {
                        if(!_exportFailedElems.contains(childObject))
                            _exportFailedElems.add(childObject);
                    }
                }
            }
        }
    }
}
