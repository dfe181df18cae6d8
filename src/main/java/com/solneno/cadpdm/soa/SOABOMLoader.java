/*
 * Loads the child structure of parent OperationElements from Teamcenter through the
 * StructureManagement and DataManagement SOA services, and wraps each child BOM line in an
 * SOAChildHolder. load() first calls addChildData for each parent to build one
 * CreateBOMWindowsInfo per parent that has a BOM view revision. It then takes one of two paths:
 * expandBOM followed by expandItems and expandDatasets, which expand a single level, or
 * expandAndLoad, which expands all levels and may reuse a response cached in a static field. Both
 * paths can apply a named arrangement, create BOM windows, set show_suppressed_occurrences,
 * expand, and map each output parent back to its element through an SOABOMArrangementLoader.
 * Several static fields hold flags, the cached response and the exclusion map, and these outlive
 * each instance. loadBOMAttr is a separate one-level path that passes each output to
 * SOABOMMediator for a BOM and CAD comparison. Windows collected by any path are released by
 * closeBOMWindows.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CloseBOMWindowsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsPref;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSAllLevelsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelOutput;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelPref;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.ExpandPSOneLevelResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.OverrideInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleConfigInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleEntryProps;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.AssemblyArrangement;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMView_Revision;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.MetadataMediator;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the BOM structure of parent elements through SOA BOM expansion calls.
 * 
 * Note: this class supports only single revision rule. All elements in the
 * parents collection are expected to be of BOM parent type.
 */
public class SOABOMLoader
{
  /**
   * When true, a failure to resolve a child's item or datasets is logged and that child is
   * skipped; when false, the CADPDMException is rethrown and the load stops.
   */
  private boolean _ignoreErrors = false;
  /** arrangement name */
  private String _arrangement = null;
  /**
   * Set to true only by applyArrangementOnBomWindows when the named arrangement is found and
   * placed on a window info; expandAndLoad passes it to updateParentMapKey.
   */
  private boolean _loadingArrangement = false;
  /** revision rule used */
  private RevisionRule _rule = null;
  /** parent elements */
  private Collection _parents = null;
  /** BOMs children */
  private Collection _children = null;
  /** CreateBOMWindowsInfo for batch loaded _parents */
  private Collection _bomWindowInfo = null;
  /** BOM windows from CreateBOMWindowsResponse */
  private Collection _bomWindows = null;
  
  /** Object that holds itemRev and itemTags in alt rep and maps it to Operation Elements */
  SOABOMArrangementLoader _arrangementLoader = null;
  
  /** Object that holds itemRev and itemTags of the previous operation */
  SOABOMArrangementLoader _previousArrangementLoader = null;
  /** Holds RevisionRuleConfigInfo instance shared by various CreateBOMWindowsInfo
   * objects */
  private RevisionRuleConfigInfo _revRuleConfigInfo = null;
  /** simple list of objects to refresh */
  private Collection _objectsForRefresh = null;
  /**
   * Static all-level expansion response shared by every instance. expandAndLoad publishes its
   * response here once a parent is resolved. While it is non-null, shouldCallPSAllLevel picks the
   * all-level path, and expandAndLoad reuses it instead of calling the server.
   */
  public static ExpandPSAllLevelsResponse bomLineResponse = null;
  /**
   * Static map from a parent OperationElement to the ArrangementExclusionBOMLines holding its
   * master-rep child lines. expandAndLoad removes each entry that matches an active-rep child, so
   * what is left are master-rep children that the active arrangement does not show. Each
   * constructor given an arrangement replaces it with a new map.
   */
  public static HashMap _parentChildMap = null;
  /**determines whether the structure has single root with more
   * than one child or not.
   */
  private static boolean _isSingleRootWithLegacyRelation = false;
  /** cached condition for open plus BOM open
   * it is set and reset by the Import mediator.
   */
  private static boolean _isOpenPlusBOMCondition = false;
  
  /**
   * Outcome of the most recent shouldCallPSAllLevel call. It stays UNKNOWN until the first
   * decision or after resetUsedAllLevelBOMExpansion.
   */
  private static ThreeState _useAllLevelBOMExpansion = ThreeState.UNKNOWN;
  
  /**
   * When true, shouldCallPSAllLevel returns false in every case, even when an arrangement must be
   * loaded.
   */
  private static boolean _forceLevelByLevelBOMExpansion = false;
    
  /**
   * Resource bundle key for the message raised when the arrangement is not found on a root
   * element; the arrangement name is substituted into it.
   */
  private final String ARRANGEMENT_NOT_FOUND = "com.solneno.cadpdm.soa.SOABOMLoader.msgArrangementNotFound";

  /** Map of Item and itemRev that was returned by BOM expansion. */
  private Map _itemAndItemRevMapObtainedFromBOMExp = null;
  
  /** Constructor */
  public SOABOMLoader(Collection parents, String arrangement, RevisionRule rule,
                      boolean applyRule, boolean ignoreErrors,
                      SOABOMArrangementLoader arrangementLoader,
                      Map itemAndItemRevMapObtainedFromBOMExp)
  {
    // The parents collection is kept by reference, not copied; load and
    // applyArrangementOnBomWindows both walk it in iteration order.
    _parents = parents;
    _arrangement = arrangement;
    // The rule is dropped unless applyRule is set, and then no window info carries a
    // revRuleConfigInfo.
    if (applyRule)
      _rule = rule;
    if (_arrangement != null)
      _parentChildMap = new HashMap();
    _ignoreErrors = ignoreErrors;
    // The given loader is the previous operation's loader. addChildData creates this instance's
    // own _arrangementLoader and chains it to this one.
    _previousArrangementLoader = arrangementLoader;
    _itemAndItemRevMapObtainedFromBOMExp = itemAndItemRevMapObtainedFromBOMExp;
  }
  
  /** Adds the object into the serially loaded list */
  private void addObjectForRefresh(ModelObject mo)
  {
    // Created lazily; expandDatasets and expandAndLoad set it back to null after handing its
    // datasets over for loading.
    if (_objectsForRefresh == null)
      _objectsForRefresh = new ArrayList();
    _objectsForRefresh.add(mo);
  }
  
  /** This method traverses the input collection to check if arrangement loading 
   * via open plus BOM structure optimization is required or not.
   */
  private boolean loadingOfArrangementRequired() throws ProgrammerException,CADPDMException
  {
    boolean result = false;
	// This is true only when all of these hold: an arrangement name is set, there is exactly one
	// parent, there is no previous arrangement loader, the parent has a BOM view revision, and
	// that revision lists the name. The name check uses ArrayList.contains, so it is exact and
	// case-sensitive. For example, with two parents the result is false at once.
	if (!ObjectUtil.isEmpty(_arrangement) && _parents.size() == 1 && 
		              _previousArrangementLoader == null)
	{
	  OperationElement elem = (OperationElement)_parents.iterator().next();
	  PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(elem);
	  if (!ObjectUtil.isEmpty(bvr))
	  {
		ArrayList arrangementsName = SOABOMArrangementHelper.getAllAssemblyArrangementsName(bvr);
		if (arrangementsName.contains(_arrangement))
		  result = true;
	  } 
	}
	return result;
  }
  
  /** Adds the child data into the serially loaded list */
  private void addChildData(OperationElement parent) throws CADPDMException
  {
    ItemRevision r = null;
    String view = null;
    PSBOMViewRevision bvr = null;
    // A parent with no existing item revision adds no window info, so it gets no children.
    r = SOAItemHelper.getExistingItemRev(parent);
    if (r == null)
    {
      LogHolder.log(Log.WARNING, parent, " has a dataset, but no " +
                                "item revision!");
      return;
    }
    CADType t = parent.getCADIdentifier().getCADType();
    SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
    // View types are tried in the order the type map returns them, and the first one that yields a
    // BOM view revision wins. If none does, the parent is skipped without a log entry.
    String views[] = tm.getParentViewTypes(t);
    for (int i=0; i<views.length; i++)
    {
      view = views[i];
      bvr = SOABOMHelper.getBOMViewRevision(r, view);
      if (bvr != null)
        break;
    }
    if (bvr == null)
      return;
    CreateBOMWindowsInfo info = new CreateBOMWindowsInfo();
    info.bomView = SOABOMHelper.getBOMView(bvr);
    info.itemRev = r;
    if (_rule != null)
    {
      // One RevisionRuleConfigInfo is built for the first parent and shared by every later window
      // info (today false, unit number -1, no override folders).
      if (_revRuleConfigInfo == null)
      {
        _revRuleConfigInfo = new RevisionRuleConfigInfo();
        _revRuleConfigInfo.revRule = _rule;
        _revRuleConfigInfo.props = new RevisionRuleEntryProps();
        _revRuleConfigInfo.props.today = false;
        _revRuleConfigInfo.props.unitNo = -1;
        _revRuleConfigInfo.props.overrideFolders = new OverrideInfo[0];
      }
      info.revRuleConfigInfo = _revRuleConfigInfo;
    }
    // The first parent that produces window info also creates this instance's arrangement loader.
    // Every expansion method returns early when no info exists, so none of them reaches
    // _arrangementLoader while it is still null.
    if (_bomWindowInfo == null)
    {
      _bomWindowInfo = new ArrayList();
      _arrangementLoader = new SOABOMArrangementLoader();
      _arrangementLoader.setParentsBOMLinesMap(_previousArrangementLoader);
    }
    _bomWindowInfo.add(info);
    // Registration in the item map is best effort: if items_tag is not loaded, the
    // NotLoadedException is only logged, and the parent can be found by revision alone.
    try
    {
      Item it = r.get_items_tag();
      _arrangementLoader.addIntoItemMap(it, r, parent);
    }
    catch (NotLoadedException e)
    { 
      LogHolder.debug(e.getLocalizedMessage());
    }
  // The revision map always receives the parent; expansion looks a parent up here first.
  _arrangementLoader.addIntoItemRevisionMap(r, parent);
  }
  
  /** Performs the BOM expansion */
  private void expandBOM()
    throws CADPDMException, ProgrammerCancelledException
  {
    if (ObjectUtil.isEmpty(_bomWindowInfo))
      return;

    // The pending infos are copied into an array and the list is cleared, so a second call returns
    // at the empty check above.
    CreateBOMWindowsInfo[] bomWindowInfo = new CreateBOMWindowsInfo[_bomWindowInfo.size()];
    _bomWindowInfo.toArray(bomWindowInfo);
    _bomWindowInfo = null;
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    StructureManagementService sm = ssm.getStructureManagementService();
    // The arrangement must be applied before createBOMWindows, because it writes
    // activeAssemblyArrangement and clientId into the infos.
    bomWindowInfo = applyArrangementOnBomWindows(bomWindowInfo);
    CreateBOMWindowsResponse bomWindowResp = sm.createBOMWindows(bomWindowInfo);
    SOAExceptionHelper.handleServiceError(bomWindowResp.serviceData);
    ExpandPSOneLevelInfo bomLineInfo = new ExpandPSOneLevelInfo();
    bomLineInfo.excludeFilter = "None";
    // Each created window contributes its top BOM line at the same index, so output i of the
    // expansion corresponds to window i.
    int n = bomWindowResp.output.length;
    bomLineInfo.parentBomLines = new BOMLine[n];
    for (int i = 0; i < n; i++)
    {
      if (_bomWindows == null) 
        _bomWindows = new ArrayList();
      _bomWindows.add(bomWindowResp.output[i].bomWindow);
      bomLineInfo.parentBomLines[i] = bomWindowResp.output[i].bomLine;
    }
    if (_bomWindows.size() > 0)
    {
    	//explicitly update the show_suppressed_occurrence property
    	DataManagementService dms = ssm.getDataManagementService();
    	ModelObject[] bomWindows = new ModelObject[_bomWindows.size()];
		bomWindows = (ModelObject[])_bomWindows.toArray(bomWindows);
		Map nameValueMap = new HashMap();
		DataManagement.VecStruct vs = new DataManagement.VecStruct();
		SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		// Suppressed occurrences are shown only when the configuration asks for it and no
		// arrangement is set; any arrangement name forces false.
		if(scfg.getImanBomSetsuppressed() && ObjectUtil.isEmpty(_arrangement))
			vs.stringVec = new String[] { Boolean.TRUE.toString() };
		else
			vs.stringVec = new String[] { Boolean.FALSE.toString() }; 
	    nameValueMap.put("show_suppressed_occurrences", vs);
	    // set properties
	    ServiceData sd = dms.setProperties(bomWindows, nameValueMap);
	    SOAExceptionHelper.handleServiceError(sd);
	    // The window list is rebuilt from the array that was sent to setProperties, keeping the
	    // same order.
	    _bomWindows.clear();
	    for (int inw=0;inw<bomWindows.length;inw++)
        { 
          if (_bomWindows == null) 
             _bomWindows = new ArrayList();
          _bomWindows.add((BOMWindow)bomWindows[inw]);
        }
    }     
    ExpandPSOneLevelPref bomLinePref = new ExpandPSOneLevelPref();
    bomLinePref.expItemRev = false;
    ExpandPSOneLevelResponse bomLineResp = sm.expandPSOneLevel(bomLineInfo, bomLinePref);
    SOAExceptionHelper.handleServiceError(bomLineResp.serviceData);
    // The response objects are marked refreshed and their relations cached before any child is
    // examined.
    ssm.getSOARefreshManager().setRefreshed(bomLineResp.serviceData);
    SOARelationCache.cacheRelations(bomLineResp.serviceData);
    //Store Result of BOMLine expansion.
    populateItemItemRevMapObtainedFromBOMExp(bomLineResp);
    for (int i = 0; i < bomLineResp.output.length; i++)
    {
      ItemRevision parentRev = bomLineResp.output[i].parent.itemRevOfBOMLine;
      OperationElement parent = null;
      // The parent is looked up by revision first and then by item, because addChildData may have
      // registered it only by revision. If both lookups fail, the load stops with a
      // ProgrammerException.
      parent = _arrangementLoader.getParentElemFromItemRevMap(parentRev,null);
      if (parent == null)
      {
        try
        {
          parent = _arrangementLoader.getParentElemFromItemMap(parentRev.get_items_tag(),null);
        }
        catch (NotLoadedException e)
        { 
          LogHolder.debug(e.getLocalizedMessage());
        }
      }
      if (parent == null)
        throw new ProgrammerException("BOMLine has no parent " +
                                      "OperationElement");
      for (int j=0; j<bomLineResp.output[i].children.length; j++)
      {
        ItemRevision rev = bomLineResp.output[i].children[j].itemRevOfBOMLine;
        BOMLine bl = bomLineResp.output[i].children[j].bomLine;
        try
        {
          // This branch handles a child with no revision, no BOM line, or a revision without an
          // item. The child is recorded in the export-failed map, keyed by its BOM line when the
          // revision is null and by its revision otherwise. Its parent is added once to the
          // failed-parents list. If the BOM line exists, it is still kept as a holder. For
          // example, with rev null and bl present: bl goes into the map, the parent is listed, and
          // a holder with rev null is added.
          if (rev == null || bl == null || rev.get_items_tag() ==null)
          {
        	boolean addParent = false;
        	if (rev  == null)
        	{
    		  SOADependencyCollector.getExportFailedElemsMap().put(bl, null);
    		  addParent = true;
        	}
        	else if ((rev != null && rev.get_items_tag() == null) || bl == null)
        	{
    		  SOADependencyCollector.getExportFailedElemsMap().put(rev, null);
    		  addParent = true;
        	}
    	    if (addParent && (!SOADependencyCollector.getExportFailedElemsParents().contains(parent)))
    	    	SOADependencyCollector.getExportFailedElemsParents().add(parent);
    	    
    	    if(bl != null)
    	    {
    	      SOAChildHolder unReadableChild = new SOAChildHolder(parent,
                  27, rev, bl);
              addChild(unReadableChild);
    	    }
  
            continue;
          }
        }
        catch (NotLoadedException e)
        { 
          // If items_tag is not loaded, the child skips the failure branch and is processed as
          // normal.
          LogHolder.debug(e.getLocalizedMessage());
        }
        if (bl != null)
        {
          String isAlternate = null;
          try
          {
             isAlternate = SOAModelManagerHelper.reflectGetProperty(bl, "bl_substitute").getStringValue();
          }
          catch (NotLoadedException e1)
          {
            LogHolder.debug(e1.getMessage());
          }
          // The condition reduces to this: keep the line unless bl_substitute equals "Alternate"
          // or "Substitute", ignoring case. Lines whose property could not be read are kept.
          if ((isAlternate!=null)&&
              (!(isAlternate.equalsIgnoreCase("Alternate")||isAlternate.equalsIgnoreCase("Substitute"))) || isAlternate == null)
          {                                      
            SOAChildHolder data = new SOAChildHolder(parent,
                            27, rev, bl);
            if (_children == null) 
              _children = new ArrayList();
            _children.add(data);       
          }
        }
      }
    }
  }
  
  /** Loads child item objects */
  private void expandItems()
    throws CADPDMException
  {
    // With no children, no item or dataset load is made.
    if (ObjectUtil.isEmpty(_children))
      return;
    ArrayList itemRevToLoadItem = new ArrayList();
    int inx = 0;
    Iterator iter = _children.iterator();
    while (iter.hasNext())
    {
      SOAChildHolder data = (SOAChildHolder)iter.next();
      try
      {
        // Only holders that have a revision but no item are resolved, and each such revision is
        // collected so every item is loaded in one batch call below.
        if (data.item == null && data.rev != null)
        {
          data.item = SOAItemHelper.getExistingItem(data.rev);
          itemRevToLoadItem.add(data.rev);
        }
      }
      catch (CADPDMException e)
      {
        // With _ignoreErrors, a child whose item cannot be determined is logged at ERROR and DEBUG
        // and left with a null item.
        if (_ignoreErrors)
        {
          LogHolder.log(Log.ERROR,  "Cannot determine " +
                                data.parent + " child's item: ", e);
          LogHolder.log(Log.DEBUG, e);
        }
        else
        {
          throw e;
        }
      }
    }
    ModelObject[] moRev = new ModelObject[itemRevToLoadItem.size()];
    moRev = (ModelObject[]) itemRevToLoadItem.toArray(moRev);
    if (moRev.length > 0) 
    {
      //simple load of required objects
      SOAItemHelper.loadItems(moRev);
    }
  }
  
  /** Loads dataset objects */
  private void expandDatasets()
    throws CADPDMException
  {
	if (ObjectUtil.isEmpty(_children))
      return;
  
    Iterator iter = _children.iterator();
    while (iter.hasNext())
    {
      SOAChildHolder data = (SOAChildHolder)iter.next();
      try
      {
        // Only attachments that are Dataset instances are queued, so the list can be copied into a
        // Dataset array further down.
        if (data.rev != null)
        {
          ModelObject atts[]= SOADatasetHelper.getAttachments(data.rev);
          for (int i=0; i<atts.length; i++)
          {
            if (atts[i] instanceof Dataset)
              addObjectForRefresh(atts[i]);
          }
        }
      }
      catch (CADPDMException e)
      {
        if (_ignoreErrors)
        {
          LogHolder.log(Log.ERROR,  "Cannot determine " +
                                data.parent + " child's datasets: ", e);
          LogHolder.log(Log.DEBUG, e);
        }
        else
        {
          throw e;
        }
      }
    }
    if (ObjectUtil.isEmpty(_objectsForRefresh))
      return;
    // Zero versions of all datasets are loaded before their additional objects. The list is
    // cleared in between, so a later call starts empty.
    Dataset datasets[] = new Dataset[_objectsForRefresh.size()];
    _objectsForRefresh.toArray(datasets);
    //Load all datasets' zero version before loading
    //their additional objects
    SOADatasetHelper.loadZeroVersionDatasets(datasets);
    _objectsForRefresh  = null;
    // Done with expanding all primary parents.
    // Perform all deferred operations
    SOADatasetHelper.loadAdditionalObjects(datasets);
  }
  
	/**
	 * Performs initial loading
	 */
	public void load(int limit) throws CADPDMException,
			ProgrammerCancelledException
	{
   		// With no parents nothing is loaded, and getChildHolderCollection then returns the empty
   		// set.
   		if (_parents.size() == 0)
			return;
    	LogHolder.log(Log.INFO,
                "PERF: SOA Call start - SOABOMLoader->load");
    	// The decision is taken once for the whole load, from the state given to the constructor.
    	boolean arrangementRequired = loadingOfArrangementRequired();
    	// addChildData() populates the _bomWindowInfo
		Iterator iter = _parents.iterator();
		while (iter.hasNext())
		{
			OperationElement parent = (OperationElement) iter.next();
			addChildData(parent);
			// When an arrangement is required, the single parent gets a second, identical window
			// info. applyArrangementOnBomWindows places the arrangement only on the first info,
			// because it handles each parent once with the index starting at 0. The two windows
			// then yield parent lines that expandAndLoad separates with isBOMParentFromMasterRep
			// and isBOMParentFromActiveRep.
			if(arrangementRequired)
			{
        addChildData(parent);
			}
    	}
    	// Use PS All levels optimization if : limit is <0 and All Levels is set in rdv
    	//                                 or  open plus bom is being opened.
    	// expandAndLoad() performs expansion and loads
    	if (shouldCallPSAllLevel(limit, arrangementRequired))
		{
        	expandAndLoad();
		}
		else
		{
			expandBOM();
			// expandItems() loads the children's items
			expandItems();
			// expandDatasets() populates _objectsForRefresh
			expandDatasets();
		}
  
    	LogHolder.log(Log.INFO,
                "PERF: SOA Call end - SOABOMLoader->load");
  	}

	/** evaluates whether expandAndLoad() method needs to call. */
	private boolean shouldCallPSAllLevel(int limit, boolean arrangementRequired) 
	{
		boolean result = false;
		// For example: not forced, no arrangement, no cached response, all-levels enabled, limit
		// -1, one parent and the open-plus-BOM flag set gives true; the same case with limit 0
		// gives false. A required arrangement gives true whatever the configuration, unless
		// level-by-level expansion is forced.
		if (! _forceLevelByLevelBOMExpansion) 
		{		
			if (!arrangementRequired) 
			{
                SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
                boolean expandAllLevels = icfg.getIManExpandAllLevels();
			  // optimization possible if single object case
				result = (bomLineResponse != null) || 
					  (expandAllLevels && limit < 0 && _parents.size() == 1 &&
						   (_isOpenPlusBOMCondition || _isSingleRootWithLegacyRelation));
			} 
			else
				result = true;
		}
		// The decision is published through the static tri-state so callers can query it with
		// isUsedAllLevelBOMExpansion.
		if (result)
			_useAllLevelBOMExpansion = ThreeState.TRUE;
		else
			_useAllLevelBOMExpansion = ThreeState.FALSE;
		return result;
	}

	/**
	 * Gets array of child holders
	 */
	public Collection getChildHolderCollection()
	{
		// This returns the live children list itself, or the immutable Collections.EMPTY_SET when
		// no child was added.
		return (_children == null ? Collections.EMPTY_SET : _children);
	}

	/**
	 * Closes BOM windows
	 */
	public void closeBOMWindows() throws CADPDMException
	{
		// All windows collected by this instance's expansions are sent in a single closeBOMWindows
		// call; nothing is sent when none were created.
		if (ObjectUtil.isEmpty(_bomWindows))
		{
			return;
		}
		BOMWindow windows[] = new BOMWindow[_bomWindows.size()];
		_bomWindows.toArray(windows);
		StructureManagementService sm = SOAServiceManagerHolder.get().getStructureManagementService();
		CloseBOMWindowsResponse resp = sm.closeBOMWindows(windows);
		SOAExceptionHelper.handleServiceError(resp.serviceData);
	}
  
public void expandAndLoad()
    throws CADPDMException, ProgrammerCancelledException
  {
	LogHolder.entering("expandAndLoad");
    // The early return comes before the cached response is checked, so a cached response is only
    // used when some parent produced window info.
    if (ObjectUtil.isEmpty(_bomWindowInfo))
      return;
    // The server is called only when no static response is cached; otherwise the cached output is
    // processed as is.
    ExpandPSAllLevelsResponse bomLineResp = getbomLineResp();
    if (bomLineResp == null)
	{
        CreateBOMWindowsInfo[] bomWindowInfo = new CreateBOMWindowsInfo[_bomWindowInfo.size()];
        _bomWindowInfo.toArray(bomWindowInfo);
        _bomWindowInfo = null;
        
        bomWindowInfo = applyArrangementOnBomWindows(bomWindowInfo);
        
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();      
        
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        StructureManagementService sm = ssm.getStructureManagementService();
        CreateBOMWindowsResponse bomWindowResp = sm.createBOMWindows(bomWindowInfo);
        SOAExceptionHelper.handleServiceError(bomWindowResp.serviceData);
        ExpandPSAllLevelsInfo bomLineInfo = new ExpandPSAllLevelsInfo();
        bomLineInfo.excludeFilter = "None";
        int n = bomWindowResp.output.length;
        bomLineInfo.parentBomLines = new BOMLine[n];
        for (int i = 0; i < n; i++)
        {
          if (_bomWindows == null) 
            _bomWindows = new ArrayList();
          _bomWindows.add(bomWindowResp.output[i].bomWindow);
          bomLineInfo.parentBomLines[i] = bomWindowResp.output[i].bomLine;
        }
        
        if (_bomWindows.size() > 0)
        {
        	// Parent-map keys in the arrangement loader are updated from the created windows
        	// before any expansion output is mapped back to parents.
        	_arrangementLoader.updateParentMapKey(bomWindowResp, _loadingArrangement);
	    	//explicitly update the show_suppressed_occurrence property
	    	DataManagementService dms = ssm.getDataManagementService();
	    	ModelObject[] bomWindows = new ModelObject[_bomWindows.size()];
			bomWindows = (ModelObject[])_bomWindows.toArray(bomWindows);
			Map nameValueMap = new HashMap();
			DataManagement.VecStruct vs = new DataManagement.VecStruct();
			SOAConfig scfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
			if(scfg.getImanBomSetsuppressed() && ObjectUtil.isEmpty(_arrangement))
				vs.stringVec = new String[] { Boolean.TRUE.toString() };
			else
				vs.stringVec = new String[] { Boolean.FALSE.toString() }; 
	        nameValueMap.put("show_suppressed_occurrences", vs);
	        // set properties
	        ServiceData sd = dms.setProperties(bomWindows, nameValueMap);
	        SOAExceptionHelper.handleServiceError(sd);
	        _bomWindows.clear();
	        for (int inw=0;inw<bomWindows.length;inw++)
	        { 
	          if (_bomWindows == null) 
	             _bomWindows = new ArrayList();
	          _bomWindows.add((BOMWindow)bomWindows[inw]);
	        } 
        }
        ExpandPSAllLevelsPref bomLinePref = new ExpandPSAllLevelsPref();
        bomLinePref.expItemRev = false;
        // All levels are expanded from the top lines of every window at once, so the output holds
        // one entry for each expanded parent line at any depth.
        bomLineResp = sm.expandPSAllLevels(bomLineInfo, bomLinePref);
        rm.setRefreshed(bomLineResp.serviceData);
        SOAExceptionHelper.handleServiceError(bomLineResp.serviceData);
        SOARelationCache.cacheRelations(bomLineResp.serviceData);
        //Store Result of BOMLine expansion.
        populateItemItemRevMapObtainedFromBOMExp(bomLineResp);
    }
    
    // Map used to store excluded alt rep BOM lines from arrangements
    if(_parentChildMap != null)
    {
    	ArrayList<BOMLine> childBL = new ArrayList<BOMLine>();
        for (int arr = (bomLineResp.output.length - 1); arr > -1; arr--)
     	{
   		  ItemRevision parentRev = bomLineResp.output[arr].parent.itemRevOfBOMLine;
		  BOMLine parentBl = bomLineResp.output[arr].parent.bomLine;
		  OperationElement parent = _arrangementLoader.getParentElemFromItemRevMap(parentRev,parentBl);
        
		  if(parent != null)
		  {
            if(!_arrangementLoader.isBOMParentFromMasterRep(parentBl))
	        	continue;
	        
    		childBL = new ArrayList<BOMLine>();
    		for (int carr=0;carr< bomLineResp.output[arr].children.length;carr++)
    		{
   			  BOMLine bl = bomLineResp.output[arr].children[carr].bomLine;
              childBL.add(bl);
            }
            ArrangementExclusionBOMLines chilBomLines =(ArrangementExclusionBOMLines) _parentChildMap.get(parent);
            if(chilBomLines == null)
              chilBomLines = new ArrangementExclusionBOMLines(childBL);
            else
              chilBomLines.addAll(childBL);
            _parentChildMap.put(parent,chilBomLines);
            _arrangementLoader.addMasterRepChildBOMLines(childBL);
          }
        }
    }
    ArrayList moRevArray = new ArrayList();
    
    int ink=bomLineResp.output.length;
    for (int i = 0; i < ink; i++)
    {
      ItemRevision parentRev = bomLineResp.output[i].parent.itemRevOfBOMLine;
      BOMLine parentBl = bomLineResp.output[i].parent.bomLine;
      // Second pass: only parent lines from the active rep produce child holders.
      if(! _arrangementLoader.isBOMParentFromActiveRep(parentBl))
	 	continue;
		 
      OperationElement parent = _arrangementLoader.getParentElemFromItemRevMap(parentRev,parentBl);
      if (parent == null)
      {
        try
        {
          parent = _arrangementLoader.getParentElemFromItemMap(parentRev.get_items_tag(),parentBl);
        }
        catch (NotLoadedException e)
        { 
          LogHolder.debug(e.getLocalizedMessage());
        }
      }
    
      if(parent != null)
      {
        // A consumed output has its parent fields cleared before the response is stored in the
        // static field. A later instance that reuses the response finds those entries with a null
        // parent revision and parent line.
        bomLineResp.output[i].parent.itemRevOfBOMLine = null;
        bomLineResp.output[i].parent.bomLine = null;
        setbomLineResp(bomLineResp);
        
        ArrangementExclusionBOMLines masterRepChildBOMlines = null;

        if(_parentChildMap != null)
        {
           masterRepChildBOMlines = (ArrangementExclusionBOMLines)_parentChildMap.get(parent);
        }
        
        for (int j=0; j<bomLineResp.output[i].children.length; j++)
        {
          ItemRevision rev = bomLineResp.output[i].children[j].itemRevOfBOMLine;
          BOMLine bl = bomLineResp.output[i].children[j].bomLine;
          try
          {
            if (rev == null || bl == null || rev.get_items_tag() ==null)
            {
            	boolean addParent = false;
            	if (rev  == null)
            	{
        		  SOADependencyCollector.getExportFailedElemsMap().put(bl, null);
        		  addParent = true;
            	}
            	else if ((rev != null && rev.get_items_tag() == null) || bl == null)
            	{
        		  SOADependencyCollector.getExportFailedElemsMap().put(rev, null);
        		  addParent = true;
            	}
        	    if (addParent && (!SOADependencyCollector.getExportFailedElemsParents().contains(parent)))
        	    	SOADependencyCollector.getExportFailedElemsParents().add(parent);
        	    
        	    if(bl != null)
        	    {
        	      SOAChildHolder unReadableChild = new SOAChildHolder(parent,
                      27, rev, bl);
                  addChild(unReadableChild);
        	    }

              continue;
            }
          }
          catch (NotLoadedException e)
          { 
            LogHolder.debug(e.getLocalizedMessage());
          }
          if (bl != null)
          {
            String isAlternate = null;
            try
            {
              isAlternate  = SOAModelManagerHelper.reflectGetProperty(bl, "bl_substitute").getStringValue();
            }                     
            catch (NotLoadedException e1)
            {
              LogHolder.debug(e1.getMessage());
            }                                  
            // This is the same filter as in expandBOM: alternate and substitute lines are dropped,
            // and lines with an unreadable property are kept.
            if ((isAlternate!=null)&&(!(isAlternate.equalsIgnoreCase("Alternate")||isAlternate.equalsIgnoreCase("Substitute"))) ||
              isAlternate == null)
            {                                     
              _arrangementLoader.addActiveRepChildBOMLines(bl);
           
              // isChildBOMLineProcessed prevents a second holder for a child already handled under
              // the same parent.
              if(!_arrangementLoader.isChildBOMLineProcessed(rev,bl,parent))
              {
		        SOAChildHolder data = new SOAChildHolder(parent,
                              27, rev, bl);
                try
                {
                  // Here the item lookup and dataset gathering of expandItems and expandDatasets
                  // are done inline for each new holder. A holder is still added when
                  // _ignoreErrors swallows the failure.
                  if (data.item == null && data.rev != null)
                  {
                    data.item = SOAItemHelper.getExistingItem(data.rev);
                    moRevArray.add(data.rev);
                    ModelObject atts[]= SOADatasetHelper.getAttachments(data.rev);
                    for (int d=0; d<atts.length; d++)
                      if (atts[d] instanceof Dataset)
                        addObjectForRefresh(atts[d]);
                  }
                }
                catch (CADPDMException e)
                {
                  if (_ignoreErrors)
                  {
                    LogHolder.log(Log.ERROR, "Cannot determine " +
                                           data.parent + " child's item: ", e);
                    LogHolder.log(Log.DEBUG, e);
                  }
                  else
                  {
                    throw e;
                  }
                }
                addChild(data);
              }
            }
            /** remove processed BOMLines from excluded ArrangeentMaster BOM Lines
             */
             if(_parentChildMap != null && masterRepChildBOMlines !=null)
             {
           	   SOABOMLine masterRepBl = masterRepChildBOMlines.getMatchingBomline(bl);
           	   if(masterRepBl != null)
           	   {
           		 masterRepChildBOMlines.remove(masterRepBl);
           	   }
             }
          }
        }
      }
    }
    if (!ObjectUtil.isEmpty(moRevArray))
    {
      ModelObject[] moRev = new ModelObject[moRevArray.size()];
      moRev = (ModelObject[]) moRevArray.toArray(moRev);
     if (moRev.length > 0) 
        SOAItemHelper.loadItems(moRev);
    }
    // Unlike expandDatasets, this path does not load zero versions; it only loads additional
    // objects for the gathered datasets.
    if (ObjectUtil.isEmpty(_objectsForRefresh))
     return;
    Dataset datasets[] = new Dataset[_objectsForRefresh.size()];
    _objectsForRefresh.toArray(datasets);
    _objectsForRefresh  = null;  
    SOADatasetHelper.loadAdditionalObjects(datasets);
    LogHolder.exiting("expandAndLoad");
  }
  
  /**
   * Populate the Map by retrieving Items and itemRevision from the Result obtained by BOM
   * Expansion object. 
   */
  private void populateItemItemRevMapObtainedFromBOMExp(ExpandPSAllLevelsResponse bomLineResp)
    throws CADPDMException
  {
    // This is a no-op when the caller passed no map. Where two children share an item, the later
    // child's revision overwrites the earlier one.
    if(_itemAndItemRevMapObtainedFromBOMExp == null || bomLineResp == null)
      return;
    
    int outputSize = bomLineResp.output.length;
    
    for (int ii = 0; ii < outputSize; ii++)
    {
      int childrenSize = bomLineResp.output[ii].children.length; 
      for (int jj = 0; jj < childrenSize; jj++)  
      {
        ItemRevision itemRev = bomLineResp.output[ii].children[jj].itemRevOfBOMLine;
        if(itemRev != null)
        {
          Item item = SOAItemHelper.getExistingItem(itemRev);
          if(item != null)
            _itemAndItemRevMapObtainedFromBOMExp.put(item, itemRev);
        }
      }
    }
  }
  
  //Populate Map using ExpandPSOneLevelResponse object.
  private void populateItemItemRevMapObtainedFromBOMExp(ExpandPSOneLevelResponse bomLineResp)
    throws CADPDMException
  {
    // One-level counterpart of the method above, with the same overwrite rule for repeated items.
    if(_itemAndItemRevMapObtainedFromBOMExp == null || bomLineResp == null)
      return;
    
    int outputSize = bomLineResp.output.length;
    
    for (int ii = 0; ii < outputSize; ii++)
    {
      int childrenSize = bomLineResp.output[ii].children.length; 
      for (int jj = 0; jj < childrenSize; jj++)  
      {
        ItemRevision itemRev = bomLineResp.output[ii].children[jj].itemRevOfBOMLine;
        if(itemRev != null)
        {
          Item item = SOAItemHelper.getExistingItem(itemRev);
          if(item != null)
            _itemAndItemRevMapObtainedFromBOMExp.put(item, itemRev);
        }
      }
    }
  }
    
  /**
   * Creates the children list on first use; otherwise it appends.
   */
  private void addChild(SOAChildHolder data)
  {
    if (_children == null) 
      _children = new ArrayList();
    _children.add(data);
  }
  
  /**
   * Reads the static cached response, which is shared by every instance.
   */
  public ExpandPSAllLevelsResponse getbomLineResp()
  {
	return bomLineResponse;
  }
   
  /**
   * Replaces the static cached response for every instance; a non-null value steers later loads to
   * the all-level path.
   */
  public void setbomLineResp(ExpandPSAllLevelsResponse bomLineResp)
  {
	bomLineResponse = bomLineResp;
  }
  
  private CreateBOMWindowsInfo[] applyArrangementOnBomWindows(CreateBOMWindowsInfo[] bomWindowInfo)
    throws CADPDMException,ProgrammerCancelledException
  {
  	// A null arrangement returns the array unchanged; a non-null name, even an empty one, goes
  	// through the search.
  	if (_arrangement != null)
    {
      int ii = 0;
      ArrayList processedElems = new ArrayList();
      
      try
      {
        Iterator iter = _parents.iterator();
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
            // The index ii advances only for BOM parents handled here, so the info at position ii
            // is taken to belong to the ii-th such parent in iteration order.
            if (!SOABOMHelper.isBOMParent(elem) || processedElems.contains(elem))
              continue;
            processedElems.add(elem);
            ItemRevision parentItemRev = SOAItemHelper.getExistingItemRev(elem);
            Item parentItem = SOAItemHelper.getExistingItem(parentItemRev);
            
            SOABOMHelper.loadObject(new ModelObject[]{parentItemRev}, new String[] {"structure_revisions"});
            // The first structure revision of the parent revision is taken as the assembly's BOM
            // view revision.
            PSBOMViewRevision asmBVR = parentItemRev.get_structure_revisions()[0];
            BOMView_Revision bvr = (BOMView_Revision)(Object)asmBVR;

            SOABOMHelper.loadObject(new ModelObject[]{bvr}, new String[] {"TC_DefaultArrangement", "TC_Arrangement"});
            ArrayList defaultArrangements = new ArrayList();
            ArrayList allArrangements = new ArrayList();
            Config cfg =  ServiceManagerHolder.get().getConfig();
            // Arrangements are applied only when the configuration enables checking out
            // arrangements; otherwise the infos are left unchanged and no error is raised.
            if (cfg.getCheckOutArrangements() && (bvr!=null))
            {
              ModelObject[] defaultArrangement = bvr.get_TC_DefaultArrangement();
              defaultArrangements.addAll(Arrays.asList(defaultArrangement));
              // Default arrangements go first in the search list, so they are matched before the
              // other arrangements.
              allArrangements.addAll(Arrays.asList(defaultArrangement));

              //get it names.
              String props[] = new String[] {"object_name"};
              SOABOMHelper.loadObject((ModelObject[])defaultArrangements.toArray(new ModelObject[defaultArrangements.size()]), props);
              
              ModelObject[] arrangements = bvr.get_TC_Arrangement();
              allArrangements.addAll(Arrays.asList(arrangements));
              
              //get it names.
              SOABOMHelper.loadObject((ModelObject[])allArrangements.toArray(new ModelObject[allArrangements.size()]), props);

              //See if the arrangement is found in this bvr.
              boolean found_it = false;
              AssemblyArrangement arrangement = null;
              for (int jj=0; jj<allArrangements.size(); jj++)
              {
                arrangement = (AssemblyArrangement)allArrangements.get(jj);
                ModelObject obj = (ModelObject)allArrangements.get(jj);
                Property prop = SOAModelManagerHelper.reflectGetProperty(obj, props[0]);
                // The match on object_name ignores case. For example, a request for "assy1"
                // matches a default arrangement named "ASSY1".
                if (prop.getStringValue().equalsIgnoreCase(_arrangement))
                {
                  LogHolder.debug("Looking for Arrangement: " + _arrangement + " " +
                                           "found Arrangement: " + prop.getStringValue());
                  found_it = true;
                  break;
                }
                LogHolder.debug("Looking for Arrangement: " + _arrangement + " " +
                                         "found Arrangement: " + prop.getStringValue());
              }
              if (found_it)
              {
            	
                //The clientId is used to match the window information to the activeAssemblyArrangement
            	bomWindowInfo[ii].clientId = arrangement.get_object_name();
                bomWindowInfo[ii].item = parentItem;
                bomWindowInfo[ii].itemRev = parentItemRev;
                bomWindowInfo[ii].activeAssemblyArrangement = arrangement;
                _loadingArrangement = true;
              }
              else
              {
                // If no match found but valid simplified rep name, then just ignore at this point
                MetadataMediator mediator = (MetadataMediator)ServiceManagerHolder.get().getMediator(MetadataMediator.class);
                // A missing arrangement cancels the operation only for the root element, and only
                // when the name is not a valid simplified rep name; for non-root elements it is
                // ignored.
                if (elem.isRootOfOperation() && !mediator.isValidSimplifiedRepName(elem, _arrangement))
                {
                  String msg = StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), ARRANGEMENT_NOT_FOUND, new String[] {_arrangement});
                  throw new ProgrammerCancelledException(msg);
                }
              }
            }//end-if(config)
            ii++;
        }
      }
      catch (NotLoadedException e)
      { 
        // A NotLoadedException anywhere stops the remaining parents, but the infos already updated
        // are still returned.
        LogHolder.debug(e.getLocalizedMessage());
      }
    }
    return bomWindowInfo;
  }
  
  /** method to set true/false for _isSingleRootWithLegacyRelation
   */
  public static void setIsSingleRootWithLegacyRelation(boolean isSingleRootWithLegacyRelation)
  {
    // Static flag read by shouldCallPSAllLevel only when all-level expansion is enabled, limit is
    // negative and there is a single parent.
    _isSingleRootWithLegacyRelation = isSingleRootWithLegacyRelation;
  }
 
  /** method to set true/false for _isOpenPlusBOMCondition
   */
  public static void setIsOpenPlusBOMCondition(boolean isOpenPlusBOMCondition)
  {
   	// Static flag with the same role as the one above; it stays set until reset.
   	_isOpenPlusBOMCondition = isOpenPlusBOMCondition;
  }
 
  /**
   * Loads the BOM Attributes information
   */
  public void loadBOMAttr(OperationCollection c,Collection<OperationElement> parents)
   throws CADPDMException,ProgrammerCancelledException 
  {
	// Unlike load, no duplicate window info is added here even when an arrangement is set.
	Iterator<OperationElement> iter = parents.iterator();
	while (iter.hasNext())
	{			
	   OperationElement parent = iter.next();
	   addChildData(parent);

	}
    expandBOMAndProcessResponse(c);
  }


  /**
  * Performs the BOM expansion for only one level and
  * compares the BOM and CAD children after the expansion.
  */
  private void expandBOMAndProcessResponse (OperationCollection c)
     throws CADPDMException, ProgrammerCancelledException
  {
    LogHolder.entering("SOABOMLoader.expandBOMAndProcessResponse");
    if (ObjectUtil.isEmpty(_bomWindowInfo))
      return;
    ExpandPSOneLevelResponse bomLineResp=null;
    if(! ObjectUtil.isEmpty(_bomWindowInfo))
    {
       CreateBOMWindowsInfo[] bomWindowInfo = new CreateBOMWindowsInfo[_bomWindowInfo.size()];
       _bomWindowInfo.toArray(bomWindowInfo);
       _bomWindowInfo = null;
       SOAServiceManager ssm = SOAServiceManagerHolder.get();
       StructureManagementService sm = ssm.getStructureManagementService();
       SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
       // The BOM attribute property policy is active while windows are created and expanded, and
       // is swapped for an empty policy after the expansion.
       ppm.setBOMAttrPropertyPolicy();

       bomWindowInfo = applyArrangementOnBomWindows(bomWindowInfo);
       
       CreateBOMWindowsResponse bomWindowResp = sm.createBOMWindows(bomWindowInfo);
       SOAExceptionHelper.handleServiceError(bomWindowResp.serviceData);
       
       ExpandPSOneLevelInfo bomLineInfo = new ExpandPSOneLevelInfo();
       bomLineInfo.excludeFilter = "None";
       
       int n = bomWindowResp.output.length;
       bomLineInfo.parentBomLines = new BOMLine[n];
       for (int i = 0; i < n; i++)
       {
         if (_bomWindows == null) 
           _bomWindows = new ArrayList();
         _bomWindows.add(bomWindowResp.output[i].bomWindow);
         bomLineInfo.parentBomLines[i] = bomWindowResp.output[i].bomLine;
       }
       
       //Set Bom Setting  to the bomwindow
       if (_bomWindows.size() > 0)
       {
	       BOMWindow bomWindows[] =  new BOMWindow[_bomWindows.size()];
	       bomWindows = (BOMWindow[])_bomWindows.toArray(bomWindows);  
	       
	       // Suppressed occurrences are always shown on this path, whatever the arrangement or
	       // configuration.
	       SOABOMHelper.setBOMShowSuppOccsPref(bomWindows, Boolean.TRUE.toString());
	    
	       _bomWindows.clear();
	       for (int inw=0;inw<bomWindows.length;inw++)
	       { 
	         if (_bomWindows == null) 
	           _bomWindows = new ArrayList();
	         _bomWindows.add(bomWindows[inw]);
	       }
	       
	       ExpandPSOneLevelPref bomLinePref = new ExpandPSOneLevelPref();
	       bomLinePref.expItemRev = false;
	       
	       //Make Call to load bom lines
	       bomLineResp = sm.expandPSOneLevel(bomLineInfo, bomLinePref);
	       SOAExceptionHelper.handleServiceError(bomLineResp.serviceData);
	       ssm.getSOARefreshManager().setRefreshed(bomLineResp.serviceData);
	       ppm.setEmptyPropertyPolicy();
       }
    }
    //Now as the response has bomLine load store the Properties
    SOAElementCollector sec = new SOAElementCollector(c);
    SOABOMMediator bomMed = (SOABOMMediator) ServiceManagerHolder.get().getMediator(SOABOMMediator.class);
    // No substitute filter and no export-failure handling apply here; each parent's complete
    // one-level output goes to compareBOMAndCADChildren.
    for (int ii = 0; ii < bomLineResp.output.length; ii++)
    {
       ItemRevision parentRev = bomLineResp.output[ii].parent.itemRevOfBOMLine;
       ExpandPSOneLevelOutput oneLeveloutput = bomLineResp.output[ii];
       OperationElement parent = null;
       // Parent resolution is the same as in expandBOM, but an unresolved parent is passed on as
       // null instead of raising an exception.
       parent = _arrangementLoader.getParentElemFromItemRevMap(parentRev,null);
	   if (parent == null)
	   {
		 try
		 {
		   parent = _arrangementLoader.getParentElemFromItemMap(parentRev.get_items_tag(),null);
		 }
		 catch (NotLoadedException e)
		 { 
		   LogHolder.debug(e.getLocalizedMessage());
		 }
	  }
	  bomMed.compareBOMAndCADChildren(parent, oneLeveloutput, sec,c);
    }
    LogHolder.exiting("SOABOMLoader.expandBOMAndProcessResponse");
  }
  
  //
  // static accessory methods for access to useAllLevelsBOMExpansion
  //
  public static ThreeState isUsedAllLevelBOMExpansion()
  { return _useAllLevelBOMExpansion; }
  /**
   * Returns the tri-state to UNKNOWN until shouldCallPSAllLevel next runs.
   */
  public static void resetUsedAllLevelBOMExpansion()
  { _useAllLevelBOMExpansion = ThreeState.UNKNOWN; }
  
  /** Here we declare a inner class to hold and populate 
   *  array of ArrangementExclusionBOMLines.
   */
  protected static class ArrangementExclusionBOMLines
  {
  	
  	/**
  	 * Wrapped master-rep child lines for one parent. addAll rejects duplicates, but the
  	 * constructor adds every line it is given.
  	 */
  	ArrayList<SOABOMLine> _bomLines = new ArrayList<SOABOMLine>();
  	
  	public ArrangementExclusionBOMLines(ArrayList bomLines) throws CADPDMException
  	{
  		// A null or empty list leaves the holder empty.
  		if(ObjectUtil.isEmpty(bomLines))
  		  return;
  		  
  		  Iterator iter = bomLines.iterator();
  		  while (iter.hasNext()) 
  		  {
  		  	BOMLine bl = (BOMLine)iter.next();
            SOABOMLine soaBl = new SOABOMLine(bl);
   		  	_bomLines.add(soaBl);
  		  }  		
  	}
  
  	private ArrangementExclusionBOMLines()
  	{
  	}
  	
  	public void remove(SOABOMLine soaBomline)
  	{
  		// Removal relies on SOABOMLine equality and drops the first equal entry.
  		_bomLines.remove(soaBomline);		
  	}
  	
  	public SOABOMLine getMatchingBomline(BOMLine bl) throws CADPDMException 
  	{
  	  SOABOMLine soaBomline = new SOABOMLine(bl);
  	  return getMatchingBomline(soaBomline);
  	}

  	public SOABOMLine getMatchingBomline(CADOccIdentifier coid,
  	                                     ItemRevision ir) throws CADPDMException 
   	{
   	  SOABOMLine soaBomline = new SOABOMLine(coid, ir);
   	  return getMatchingBomline(soaBomline);
   	}

  	protected SOABOMLine getMatchingBomline(SOABOMLine soaBomline) throws CADPDMException 
  	{
  	  // Matches are ranked: an exact match (compareTo returns 0) ends the scan; otherwise an
  	  // occurrence-ID match (1) beats a revision-only match (2), and any other result is ignored.
  	  // Within a rank the last line seen wins. For example, lines ranked 2, 1, 2 return the second
  	  // line; with no match the result is null.
  	  SOABOMLine result = null;
      Iterator<SOABOMLine> iter = _bomLines.iterator();
      SOABOMLine itemRevAndOccMatch = null;
      SOABOMLine itemRevOnlyMatch = null;
      SOABOMLine occIDMatch = null;
      while (iter.hasNext())
      {
      	SOABOMLine blToFind = iter.next();
      	int compareResult = soaBomline.compareTo(blToFind);
      	if(compareResult == 0)//Exact match.
      	{
      		itemRevAndOccMatch = blToFind;
      		break;
      	}
      	else if(compareResult == 1)
      	  occIDMatch = blToFind;
      	else if(compareResult == 2)
      	  itemRevOnlyMatch = blToFind;
      }
      
      result = itemRevAndOccMatch;
      if(result == null)
        result = occIDMatch;
      if(result == null)
        result = itemRevOnlyMatch;
      
      return result;
  	}
  		
  	public void addAll(ArrayList<BOMLine> bomLines) throws CADPDMException
  	{
  		Iterator<BOMLine> iter = bomLines.iterator();
  		while (iter.hasNext()) 
  		{
  	      BOMLine bl = iter.next();
  	      SOABOMLine matchBl = new SOABOMLine(bl);
  	      // The duplicate check uses SOABOMLine equality through contains.
  	      if(!_bomLines.contains(matchBl))
  	        _bomLines.add(matchBl);
  		}
 	}
  	
  }
  public SOABOMArrangementLoader getcurrentArrangementLoader()
  {
    // Null until addChildData has produced window info for at least one parent.
    return _arrangementLoader;
  }
  
  /**
   * Use only by mediators those wish to disable AllLevel BOM Expansion
   * @param value true to force level by level BOM expansion
   */
  public static void setForceLevelByLeveBOMExpansion(boolean value) 
  {
	    // Static switch that stays in effect for every later load until it is set back to false.
	    _forceLevelByLevelBOMExpansion = value;
  }
}
