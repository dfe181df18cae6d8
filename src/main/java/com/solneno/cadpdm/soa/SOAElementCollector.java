/*
 * Builds the contents of an operation collection from Teamcenter model objects. Folders, item
 * revisions, datasets and BOM lines become operation elements, are linked to a parent through CAD
 * relations, and are added as roots, as ordinary members or as missing elements. The public add
 * overloads fan out from items to revisions to datasets and meet in the eight-argument add. That
 * method builds the element, checks it against the BOM and unconfigured-child maps held by
 * SOADependencyCollector, sets relation flags, merges PDM info with any existing or reference
 * element and applies the collection filter. Flags set on the instance before adding steer every
 * call, while the filtered-model and non-BOM GRM lists are static and shared by all instances
 * until reset.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AbstractOperationCollection;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfoComparator;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.filters.DependencyFilterAction;
import com.solneno.cadpdm.filters.IncludeDrawingsFilterCondition;
import com.solneno.cadpdm.filters.SuppressedFilterCondition;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.soa.filters.SOABOMFilterCondition;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringMatch;
import com.solneno.util.ThreeState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adds model objects and their dependencies into an operation collection.
 */

public class SOAElementCollector
{
  /** Constant relation code indicated an ordinary relation. */
  public static final int ORDINARY_RELATION = 0;

  /** Constant relation code indicating a family table relation. */
  public static final int MASTER_RELATION = 1;

  /** Constant relation code indicating a suppressed relation. */
  public static final int SUPPRESSED_RELATION = 3;
  
  /**
   * Reverse master relation is used to identify a relation between
   * iPro_MASProduct and iPro_backupMASProduct
   */
  public static final int IPRO_MASTER_RELATION = 4;

  /**
   * Reverse master relation is used to identify a relation between
   * iPro_backupMASProduct and its derived documents
   */
  
  public static final int IPRO_ORDINARY_RELATION = 5;

  /**
   * Relation codes 6 to 9 continue the numbering above; validateElement compares the incoming
   * relation code with UDF_RELATION and ORDINARY_RELATION.
   */
  public static final int UDF_RELATION = 6;

  public static final int UDF_SOURCE_RELATION = 7;

  public static final int UDF_REFERENCE_RELATION = 8;

  public static final int EXCLUDEDFROMBOM_RELATION = 9;

  /**
   * Maps the boxed Java class of a value to an attribute type name. The static block fills it once
   * and getPDMPropValueMap reads it; a class with no entry falls back to the String entry.
   */
  private static Map _attrTypeMap = new HashMap();
  private OperationCollection _collection = null;
  /**
   * When true, every newly created element is added as a root, not only those added without a
   * parent.
   */
  private boolean _addAsRoot = false;
  /**
   * When true, an element that is already in the collection is promoted to a root when it is added
   * again.
   */
  private boolean _becomeRoot = false;
  private boolean _addFolders = true;
  /**
   * When false, a relation is added only if the parent has no relation to that child identifier
   * yet.
   */
  private boolean _redundantRelationAllowed = true;
  /**
   * Consulted only when a redundant relation is not added and no dataset version is given; true
   * then skips merging the new PDM info into the element already present.
   */
  private boolean _redundantRelationSkipResolver = false;
  private boolean _excludeDrawing = false;
  /**
   * These four revision-configuration flags are filled once by the constructor and are only
   * exposed through getters here.
   */
  private boolean _asSaved = false;
  private boolean _asSavedMaster = false;
  private boolean _preciseIsImprecise = false;
  private boolean _preciseIsImpreciseMaster = false;
  /**
   * The file mediator and the directory filter are created on the first updateFileName call and
   * reused for the life of this collector.
   */
  private SOACADFileMediator _fileMediator = null;
  private ObjectFilter _directoryFilter = null;
  /**
   * Comparator handed to addMultiPDMInfo whenever PDM info from two sources for the same
   * identifier has to be merged.
   */
  private PDMInfoComparator _resolver = null;
  private boolean _bomOnly = false;
  /**
   * Static, so every collector shares it: CAD identifiers of elements rejected by the filter, each
   * stored once, until resetFilteredModelsCollection swaps in a new list.
   */
  private static ArrayList _filteredModelsCollection = null;
  /**
   * Static list of assembly identifiers met in GRM mode that have no entry in the BOM dependencies
   * map; collectNonBOMElement fills it.
   */
  private static ArrayList _nonBomGRMRelationElements = null;
  private boolean _assemblyComponent = false;
  /**
   * Parallel lists, where the key at index i owns the collection at index i. Both stay null until
   * the first non-null collection is registered.
   */
  private List _matchedIdentifierCollections = null;
  private List _matchedIdentifierKeys = null;

  static
  {
    _attrTypeMap.put(Integer.class, "long");
    _attrTypeMap.put(String.class, "string");
    _attrTypeMap.put(Double.class, "double");
    _attrTypeMap.put(Boolean.class, "bool");
  }

  /**
   * Builds a new instance of a SOA element collector and tries to retrieve configuration from the
   * collection.
   */
  public SOAElementCollector(OperationCollection c)
  {
    // A SOACheckOutCollection carries its own revision configuration, which takes precedence. Any
    // other collection falls back to the service manager's global config, which must be a
    // SOAConfig or the cast throws.
    _collection=c;
    if (c instanceof SOACheckOutCollection)
    {
      SOARevConfiguration rc = ((SOACheckOutCollection)c).getSOARevConfiguration();
      _asSaved = rc.isAsSaved();
      _asSavedMaster = rc.isAsSavedMaster();
      _preciseIsImprecise = rc.isPreciseTreatedAsImprecise();
      _preciseIsImpreciseMaster = rc.isPreciseTreatedAsImpreciseMaster();
    }
    else
    {
      SOAConfig cfg =(SOAConfig)ServiceManagerHolder.get().getConfig();
      _asSaved = cfg.getIManVersionRelationCheckOut().isSaved();
      _asSavedMaster = cfg.getIManVersionRelationCheckOutMaster().isSaved();
      _preciseIsImprecise = cfg.getIManPreciseIsImprecise();
      _preciseIsImpreciseMaster = cfg.getIManPreciseIsImpreciseMaster();
    }
    _resolver=new SOAInfoComparator();
  }

  /** Gets the operation collection for this element collector. */
  public OperationCollection getOperationCollection()
  {
    return _collection;
  }

  /** Gets a new collection of model objects prepared for a given CAD operation handler. */  
  public Collection getNewElementCollection(Object key)
  {
    return _collection.getNewElementCollection(key);
  }
  
  /** Gets or removes a new collection of model objects prepared for a given CAD operation handler. */  
  public Collection getNewElementCollection(Object key, boolean remove)
  {
    return _collection.getNewElementCollection(key,remove);
  }
  
  /** Stores a newly computed collection of model objects for a given CAD operation handler. */  
  public void setNewElementCollection(Object key, Collection newElements)
  {
    _collection.setNewElementCollection(key, newElements);
  }

  /** Attempts to get a collection of strong model that matched a filter in a given scope. */
  public Collection getMatchedIdentifierCollection(Object key)
  {
    return getMatchedIdentifierCollection(key, false);
  }

  /**
   * Attempts to get a collection of strong model that matched a filter in a given scope. The
   * collection is removed upon return when remove is true.
   */
  public Collection getMatchedIdentifierCollection(Object key, boolean remove)
  {
    // Returns null while no matched collection has ever been registered; otherwise lookup and
    // optional removal go to the shared helper that works over the two parallel lists.
    Collection result = null;
    if (_matchedIdentifierKeys != null)
    {
      result = AbstractOperationCollection.getElementCollection(key,
          remove,
          _matchedIdentifierKeys,
          _matchedIdentifierCollections);
    }
    return result;
  }

  /** Caches a collection of strong model that match a filter in a given scope. */
  public void setMatchedIdentifierCollection(Object key, Collection matchedIdentifiers)
  {
    // Registering null before any list exists does nothing, so the lists are allocated only when a
    // real collection arrives.
    if (_matchedIdentifierKeys == null)
    {
      if (matchedIdentifiers == null)
      {
        return;
      }
      _matchedIdentifierKeys = new ArrayList(2);
      _matchedIdentifierCollections = new ArrayList(2);
    }

    AbstractOperationCollection.setElementCollection(key,
        matchedIdentifiers,
        _matchedIdentifierKeys,
        _matchedIdentifierCollections);
  }

  /**
   * Sets a flag indicating that any subsequent models added to a collection that are already
   * present should become roots.
   */
  public void setBecomeRoot(boolean becomeRoot)
  {
    _becomeRoot=becomeRoot;
  }

  /**
   * Sets a flag indicating that <em>all</em> subsequent models added to a collection should be
   * treated as roots.
   */
  public void setAddAsRoot(boolean addAsRoot)
  {
    _addAsRoot=addAsRoot;
  }
  /**
   * Sets a flag indicating that SOA elements should be created for folders.
   */
  public void setAddFolders(boolean addFolders)
  {
    _addFolders = addFolders;
  }
  /**
   * Checks the as-saved configuration of the release status for this collector. 
   */
  public boolean isAsSaved()
  {
    return _asSaved;
  }
  /**
   * Creates the static list on first use and returns the live shared instance. A later reset
   * replaces it, leaving earlier references pointing at the old list.
   */
  public static Collection getFilteredModelsCollection()
  {
    if (_filteredModelsCollection == null)
      _filteredModelsCollection = new ArrayList();
    
    return _filteredModelsCollection;
  }
  /**
   * Same lazy creation as the filtered-models list; collectNonBOMElement goes through this getter,
   * so it never sees null.
   */
  public static Collection getNonBOMGRMRelationElements()
  {
    if (_nonBomGRMRelationElements == null)
      _nonBomGRMRelationElements = new ArrayList();
    
    return _nonBomGRMRelationElements;
  }
  /**
   * Replaces the shared list rather than clearing it, so a caller still holding the old list keeps
   * its contents.
   */
  public static void resetNonBOMGRMRelationElements()
  {
      _nonBomGRMRelationElements = new ArrayList();
  }
  /**
   * Replaces, rather than clears, the static filtered-models list.
   */
  public static void resetFilteredModelsCollection()
  {
      _filteredModelsCollection = new ArrayList();
  }
  /**
   * Checks the as-saved configuration of the release status for this collector. 
   */
  public boolean isAsSavedMaster()
  {
    return _asSavedMaster;
  }
  /**
   * Checks if the collector makes a distinction between configured parts and
   * precise parts.
   */
  public boolean isPreciseTreatedAsImprecise()
  {
    return _preciseIsImprecise;
  }
  /**
   * Checks if the collector makes a distinction between configured parts and
   * precise parts for master files.
   */  
  public boolean isPreciseTreatedAsImpreciseMaster()
  {
    return _preciseIsImpreciseMaster;
  }

  /**
   * Tells whether repeated relations between two model objects are allowed.
   */
  public boolean isRedundantRelationAllowed()
  {
    return _redundantRelationAllowed;
  }

  /**
   * Indicates whether redundant relations should be added or not.
   */
  public void setRedundantRelationAllowed(boolean allowed)
  {
    _redundantRelationAllowed=allowed;
  }

  /**
   * Indicates whether redundant relation should be resolved
   */
  public boolean isRedundantRelationSkipResolver()
  {
    return _redundantRelationSkipResolver;
  }

  /**
   * Indicate whether redundant relation should be resolved.
   */
  public void setRedundantRelationSkipResolver(boolean skip)
  {
    _redundantRelationSkipResolver=skip;
  }
  /**
   * Tells the collector whether drawing datasets should be skipped.
   * @param exclude true if exclude drawing.
   */
  public void setExcludeDrawing(boolean exclude)
  {
    _excludeDrawing=exclude;
  }
  /**
   * Indicates whether this element collector will collect only BOM item types
   */
  public boolean isBOMOnly()
  {
    return _bomOnly;
  }

  /**
   * Set if BOM is to be used for this element collector. When only BOM is to be
   * used, only BOM item types are collected.
   */
  public void setBOMOnly(boolean bomOnly)
  {
    _bomOnly=bomOnly;
  }
  /** Reports if this relation involves an assembly component. */
  public boolean isAssemblyComponent()
  {
    return _assemblyComponent;
  }

  /** Marks whether this relation involves an assembly component. */
  public void setAssemblyComponent(boolean assemblyComponent)
  {
    _assemblyComponent = assemblyComponent;
  }

  private void addMatchedIdentifier(CADIdentifier id)
  {
    if (_matchedIdentifierCollections != null)
    {
      // Appends the identifier to every registered matched collection, whatever its key; with none
      // registered it does nothing.
      int n = _matchedIdentifierCollections.size();
      for (int i = 0; i < n; i++)
      {
        Collection c = (Collection) _matchedIdentifierCollections.get(i);
        c.add(id);
      }
    }
  }

  /**
   * Adds a TeamCenter folder to this operation collection.
   * @return true if a new element was actually added.
   */
  public boolean addFolder(OperationElement parent, ModelObject folder) throws CADPDMException
  {
    // Result is true only when the folder identifier was not in the collection before this call.
    boolean result=false;

    // The folder object becomes a folder identifier; the parent relation, the matched collections
    // and the element all use this one identifier.
    CADIdentifier id=SOAFolderHelper.newIManFolderIdentifier(folder);
    ServiceManager sm=ServiceManagerHolder.get();
    // The parent gets a relation to the folder unless redundant relations are off and such a
    // relation already exists; a null parent gets no relation and makes the folder a root below.
    if((parent!=null)&&(isRedundantRelationAllowed() ||(!parent.hasRelation(id))))
    {
      CADRelation rel=sm.newCADRelation(id);
      rel.setAssemblyComponent(isAssemblyComponent());
      parent.addRelation(rel);
    }
    if (parent != null && isAssemblyComponent())
       ((SOAOperationElement)parent).setAssemblyComponent(true);
    addMatchedIdentifier(id);

    // A fresh element is always built; old only tells whether the identifier is already present.
    OperationElement elem=_collection.newOperationElement(id);
    OperationElement old=_collection.get(id);

    // Existing identifier: the fresh element is still passed to addRoot or add, so the
    // collection's own duplicate handling decides the outcome, and the result stays false.
    if (old != null)
    {
      if (IManFolderIdentifier.isFolder(elem))
        ((SOAFolderElement)elem).setFolderObject(folder);
      if(_becomeRoot)
        _collection.addRoot(elem);
      else
        _collection.add(elem);
      if (isAssemblyComponent())
        ((SOAOperationElement)old).setAssemblyComponent(true);
    }
    else
    {
      // New identifier: the folder object is stored before PDM data from a matching reference
      // element is copied in, then the element is added.
      if (IManFolderIdentifier.isFolder(elem))
        ((SOAFolderElement)elem).setFolderObject(folder);
      // Get a reference element to resolve with
      ReferenceOperationCollection r=_collection.getReferenceOperationCollection();
      if (r!=null)
      {
        OperationElement ref=r.getReferenceElement(null,elem);
        if (ref!=null)
           elem.copyFrom(ref);
      }
      // Folders without a parent, and all folders while add-as-root is set, become roots.
      if((parent==null)||(_addAsRoot))
         _collection.addRoot(elem);
      else
         _collection.add(elem);
      if (isAssemblyComponent())
          ((SOAOperationElement)elem).setAssemblyComponent(true);
      result = true;
    }

    // For an Item folder the item is recorded on the element's PDM info; for an ItemRevision both
    // the revision and its item are. Other folder kinds leave the info unchanged.
    SOAInfo info=(SOAInfo)elem.getPDMInfo();
    if (folder instanceof Item)
       info.setIMANComponentItem((Item)folder);
    else if (folder instanceof ItemRevision)
    {
      Item item=SOAItemHelper.getExistingItem((ItemRevision)folder);
      info.setIMANComponentItem(item);
      info.setIMANComponentItemRevision((ItemRevision)folder);
    }
    
    elem.setPDMInfo(info);
    
    return result;
  }

  /**
   * Adds a TeamCenter folder to this operation collection, with a specific CADIdentifier CADFolder.
   * @return true if a new element was actually added.
   */
  public boolean addFolder(OperationElement parent, CADIdentifier id) throws CADPDMException
  {
    // Same steps as the model-object overload, but with no folder object at hand, so the element
    // gets no folder object and the item data comes from the parent's folder object.
    boolean result=false;

    ServiceManager sm=ServiceManagerHolder.get();
    if((parent!=null)&&(isRedundantRelationAllowed() ||(!parent.hasRelation(id))))
    {
      CADRelation rel=sm.newCADRelation(id);
      rel.setAssemblyComponent(isAssemblyComponent());
      parent.addRelation(rel);
    }
    if (parent != null && isAssemblyComponent())
       ((SOAOperationElement)parent).setAssemblyComponent(true);
    addMatchedIdentifier(id);
    OperationElement elem=_collection.newOperationElement(id);
    OperationElement old=_collection.get(id);

    if (old != null)
    {
      if(_becomeRoot)
        _collection.addRoot(elem);
      else
        _collection.add(elem);
      if (isAssemblyComponent())
        ((SOAOperationElement)old).setAssemblyComponent(true);
    }
    else
    {
      // Get a reference element to resolve with
      ReferenceOperationCollection r=_collection.getReferenceOperationCollection();
      if (r!=null)
      {
        OperationElement ref=r.getReferenceElement(null,elem);
        if (ref!=null)
           elem.copyFrom(ref);
      }
      if((parent==null)||(_addAsRoot))
         _collection.addRoot(elem);
      else
         _collection.add(elem);
      if (isAssemblyComponent())
    	  ((SOAOperationElement)elem).setAssemblyComponent(true);
      result = true;
    }

    SOAInfo info=(SOAInfo)elem.getPDMInfo();
    // A non-null parent must be a SOAFolderElement or the cast throws. Unlike the other overload,
    // an ItemRevision parent sets only the revision, not its item.
    Object pparent = (parent != null) ? ((SOAFolderElement) parent).getFolderObject() : null;
    if (pparent instanceof Item)
      info.setIMANComponentItem((Item)pparent);
    else if (pparent instanceof ItemRevision)
      info.setIMANComponentItemRevision((ItemRevision)pparent);
    
    elem.setPDMInfo(info);
    
    return result;
  }

  
  /**
   * Adds a relation from the parent to the given child.
   * @return the new relation, or null if none was added.
   */
  public CADRelation addRelation(OperationElement parent, CADIdentifier childID) throws CADPDMException
  {
    // Only attaches a relation tagged as a BOM dependency and never creates or adds an element. It
    // returns null for a null parent or when a redundant relation is refused.
    CADRelation rel=null;
    
    LogHolder.entering("SOAElementCollector:addRelation");
    
    if((parent!=null)&&(isRedundantRelationAllowed() ||(!parent.hasRelation(childID))))
    {
      rel=ServiceManagerHolder.get().newCADRelation(childID);
      rel.setAssemblyComponent(isAssemblyComponent());
      rel.setRelationCode(RelationType.BOM_DEPENDENCY_INT);
      parent.addRelation(rel);
    }
    
    LogHolder.exiting("SOAElementCollector:addRelation");
    return rel;
  }

  /**
   * Adds a dataset of an item revision to this collection.
   * @param parent the parent to which the child should be attached.
   * @param item the item of the revision.
   * @return true if anything was actually added.
   */
  public boolean add(OperationElement parent,Item item,ItemRevision revision,Dataset dataset)
    throws CADPDMException
  {
    // A folder-element parent gets relation code -1; any other parent, including null, gets 0, the
    // ordinary relation.
    int rel=(parent instanceof SOAFolderElement)?-1:0;
    return add(parent,rel,null, item,revision,dataset,null,null);
  }

  /**
   * Adds a dataset of an item revision to this collection.
   * @param parent the parent to which the child should be attached.
   * @param item the item of the revision.
   * @return true if anything was actually added.
   */
  public boolean add(OperationElement parent,int relationCode, String reason, Item item,ItemRevision revision,Dataset dataset,Dataset version, BOMLine bomLine)
      throws CADPDMException
  {
    boolean result=false;

    ServiceManager sm=ServiceManagerHolder.get();
    // DIC mode applies when the config enables it, a revision is given without a dataset, and that
    // revision has a BOM view revision of the default view type for the assembly CAD type. The
    // element is then built from the revision alone.
    boolean dicEnabled = false;
    SOAConfig icfg =(SOAConfig)sm.getConfig();
    if(icfg.getCheckoutEnableDIC() && revision!=null && dataset==null)
    {
      SOATypeMap tm=SOAServiceManagerHolder.get().getSOATypeMap();
      CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType(); 
      String view=tm.getDefaultBOMViewType(cadType);
      PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(revision,view);
      if(bvr!=null)
      {
        dicEnabled = true;
      }
    }

    // Returns false without any change unless both item and revision are present and there is
    // either a dataset or DIC mode.
    if ( item != null && (dataset != null || dicEnabled ) && revision != null
 ) {
      String nativeAsmDsType = SOADatasetHelper.getNativeAssemblyDSTypeAsString();
      // In DIC mode the PDM type is the native assembly dataset type rather than the type of a
      // dataset.
      String dsTypeStr = dicEnabled ? nativeAsmDsType : SOADatasetHelper.getDatasetTypeString(dataset);
      PDMType dsType=TypeFactory.getFactory().getPDMType(dsTypeStr);
      CADType cadType=sm.getTypeMap().cadType(dsType);
      // A dataset type with no CAD type mapping is skipped with a debug log and false.
      if (cadType==null)
      {
        LogHolder.debug("No CADType for ",dsType," child of ",parent);
        return false;
      }
      // With DIC enabled in config but not active for this call, a real dataset found in the
      // dependency collector's NXJT list is named like a DIC element: identified by item and
      // revision and renamed to the sanitized item id.
      Collection NXJTdatasets = SOADependencyCollector.getNXJTDatasets();
      boolean isNXJTdataset = false;
      if(icfg.getCheckoutEnableDIC() && !dicEnabled)
      {
        if(NXJTdatasets.contains(dataset))
        {
          isNXJTdataset = true;
        }
      }
      OperationElement elem = null;
      if(isNXJTdataset)
      {
        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
        PDMIdentifier id = 
          new IManIdentifier(
            SOAItemHelper.getExistingItemID(item),
            SOAItemHelper.getExistingRevID(revision),
            dsType.getString(),SOAItemHelper.getExistingItemID(item),mfkID);
        // Two-step build: the element made from the PDM identifier yields a CAD identifier renamed
        // to the sanitized item id, and a second element is made from that renamed identifier. The
        // original PDM identifier is then put back on its info.
        elem = ((SOAOperationCollection)_collection).newOperationElement(id);
        String sanitizedItemId = sm.getSanitizedFilename(SOAItemHelper.getExistingItemID(item));
        CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().newCADIdentifier(elem,sanitizedItemId);
        elem = ((SOAOperationCollection)_collection).newOperationElement(newidTo);
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        info.setPDMIdentifier(id);
        info.setIMANComponentItem(item);
        info.setIMANComponentItemRevision(revision);
        info.setIMANComponentDataset(dataset);
      }
      else if(dicEnabled)
      {
        String sanitizedItemId = sm.getSanitizedFilename(SOAItemHelper.getExistingItemID(item));
        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
        PDMIdentifier id = 
          new IManIdentifier(
            SOAItemHelper.getExistingItemID(item),
            SOAItemHelper.getExistingRevID(revision),
            dsType.getString(),SOAItemHelper.getExistingItemID(item),mfkID);
        elem = ((SOAOperationCollection)_collection).newOperationElement(id);
        CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().newCADIdentifier(elem,sanitizedItemId);
        elem = ((SOAOperationCollection)_collection).newOperationElement(newidTo);
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        info.setPDMIdentifier(id);
        info.setIMANComponentItem(item);
        info.setIMANComponentItemRevision(revision);
        info.setIMANComponentDataset(dataset);
        // Only the pure DIC branch sets setModelFromJT(true); the NXJT branch builds the same kind
        // of identifier without it.
        elem.setModelFromJT(true);
      }
      else
      {
        // Ordinary case: dicEnabled is false here, so the name part of the identifier is the
        // dataset name and the collection builds the element directly from item, revision and
        // dataset.
        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
        PDMIdentifier id = 
          new IManIdentifier(
            SOAItemHelper.getExistingItemID(item),
            SOAItemHelper.getExistingRevID(revision),
            dsType.getString(),
            dicEnabled ? SOAItemHelper.getExistingItemID(item):SOADatasetHelper.getName(dataset),
            mfkID);
        elem = ((SOAOperationCollection)_collection).newOperationElement(id,item,revision,dataset);
      }
    
      CADIdentifier cadID=elem.getCADIdentifier();
      CADRelation rel = null;

      OperationCollection collection = null;
      if(parent != null)
        collection = parent.getOperationCollection();
      // When the parent's collection is in open-BOM-or-send-from-PSE mode and the dependency
      // collector is in GRM mode, the parent-child pair is cached in the GRM map with a
      // one-element child list.
      if(collection != null 
          && collection.getDependencyAction().isOpenBOMOrSendFromPSE()
          && SOADependencyCollector._isGRM)// GRM
      {
        CADIdentifier parentID=parent.getCADIdentifier();
        ArrayList<CADIdentifier> childID = new ArrayList<CADIdentifier>();// need an array as GRM map is according to a parent and an array of children under the parent
        childID.add(cadID);
        SOADependencyCollector.cacheGRMParentChildRelations(parentID, childID);
      }
      
      boolean excludedParent = false;
      if(parent != null)
      {
        // A rejection by validateElement returns false before any relation, PDM info or element is
        // added.
        if(!validateElement(_collection, parent, elem,revision,relationCode))
          return false;
        
        boolean includeDrawings = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(_collection.getFilter());
        
        // When the include-drawings filter condition is present and the operation is a check-out,
        // sync or insert, indirect dependencies between parent and element are updated.
        if (includeDrawings)
        {
          OperationType opType = ServiceManagerHolder.get().getOperationType();
          if (opType.isCheckOut()||opType.isSync()||opType.isInsert())
            SOADependencyCollector.updateIndirectDependency(parent, elem);
        }
      }

      SOABOMHelper.dumpProps(bomLine);
      
      // Stays true unless the existing-relation branch below turns it off; it decides whether an
      // already present element absorbs the new PDM info.
      boolean useResolver = true;
      if((parent!=null)&&(isRedundantRelationAllowed() ||(!parent.hasRelation(cadID))))
      {
        SOABOMMediator m=(SOABOMMediator)sm.getMediator(SOABOMMediator.class);
  
        rel=sm.newCADRelation(cadID);
        rel.setAssemblyComponent(isAssemblyComponent());
         
        if (SOADependencyCollector.isAmbiguousRelation())
          rel.setAmbiguous(true);
        else
          rel.setAmbiguous(false);
        
        if (excludedParent)
          rel.setExcludeFromBOM(true);
   
        boolean canAddRelation = true;
        // A master relation to a child with the same CAD name as the parent is not added, unless
        // sm.isSwim() is true and the dataset has a file for the element's named reference.
        if (RelationType.isMaster(relationCode))
        {
          String childName = cadID.getCADName();
          String parentName = parent.getCADIdentifier().getCADName(); 
          if (childName.equals(parentName))
          {
            if (!sm.isSwim())
              canAddRelation = false;
            else
            {
              String namedRef = SOADatasetHelper.getNamedRef(elem);
              String fileName = SOADatasetHelper.getFileName(dataset, namedRef);
              if (fileName == null)
                canAddRelation = false;
            }
          }
        }
   
        if (canAddRelation)
        {
          // BOM line properties are applied after the relation is attached, and to the same object
          // the parent now holds.
          parent.addRelation(rel);
          setBOMLinePropOnRelation(parent,cadID,rel,bomLine);
          
          // Codes 28 and MASTER_RELATION mark the relation as master and flag the child as
          // family-table generic and the parent as instance. Code 2 marks it suppressed and 6
          // excludes it from the BOM. Any other code is stored on the relation, so these special
          // codes are never stored.
          switch (relationCode)
          {
            case 28:
            case MASTER_RELATION:
            {
              rel.setMaster(true);
              parent.setMaster(false);
              ((SOAOperationElement)elem).setFamilyTableGeneric(true);
              ((SOAOperationElement)parent).setFamilyTableInstance(true);
              break;
            }
            case 2:
            {
              rel.setSuppressed(true);
              break;
            }
            case 6:
              rel.setExcludeFromBOM(true);
            break;
            default:
            {
              rel.setRelationCode(relationCode);
            }
          }
        }
     }
      else if(parent!=null)
      {
        // The relation exists and redundant ones are refused. Without a dataset version the
        // resolver may be skipped. Only the first existing relation whose child has the same name
        // and type, compared case-insensitively, gets its ambiguity refreshed and, for code 2, its
        // suppressed flag.
        if(version == null)
        {
          if (isRedundantRelationSkipResolver())
            useResolver=false;
        }
        if (parent.hasRelation(cadID))
        {
          CADRelation[] cRels = parent.getRelations();
          CADRelation cRel = null;
          for(int inx=0;inx<cRels.length;inx++)
          {
            cRel = cRels[inx];
            if(cRel.getChild().getCADName().equalsIgnoreCase(cadID.getCADName()) 
                && cRel.getChild().getCADType().getString().equalsIgnoreCase(cadID.getCADType().getString()))
            {
              if(relationCode==2)
                cRel.setSuppressed(true);
              
              // Update the existing relation's ambiguity from the dependency collector
              if (SOADependencyCollector.isAmbiguousRelation())
              {
                cRel.setAmbiguous(true);
                break;
              }
              else
              {
                cRel.setAmbiguous(false);  
                break;
              }
             
            }
          }
        }
      }

      // The parent is flagged as an assembly component unless the dependency collector lists it
      // among the excluded parents.
      if (parent != null && isAssemblyComponent())
      {
    	  if(!SOADependencyCollector.getExcludedParents().contains(parent))
    		  ((SOAOperationElement)parent).setAssemblyComponent(true);
      }

      // PDM info is filled on the freshly built element, even when an existing element takes over
      // below; there it is the source merged into the existing element.
      SOAInfo info=(SOAInfo)elem.getPDMInfo();
      info.setInPDM(ThreeState.TRUE);
      info.setItemType(SOAItemHelper.getItemTypeString(item));
      info.setIMANComponentItem(item);
      info.setIMANComponentItemRevision(revision);
      info.setIMANComponentDataset(dataset);
      info.setIMANComponentDatasetVersion(version);
      
      setPDMIdentityAsPreferred(info,parent,collection,relationCode);

      if(reason!=null) info.setItemRevisionReason(reason);
      addMatchedIdentifier(cadID);
      OperationElement old=_collection.get(cadID);
      // Get a reference element to resolve with
      ReferenceOperationCollection r=_collection.getReferenceOperationCollection();
      OperationElement ref=null;
      if (r!=null)
        ref=r.getReferenceElement(parent,elem);
      int resolverResult=0;
      // An element already in the collection absorbs the new info through
      // copyOperationElemProperties. If the filter now rejects it, the relation just made is
      // removed from the parent. Result stays false, and become-root still promotes the
      // identifier.
      if(old!=null)
      {
        copyOperationElemProperties(elem,old,useResolver,ref!=null);
        boolean allowedByFilter = isAllowedByFilters(parent, elem, rel);
        if (allowedByFilter == false && (parent != null))
          parent.removeRelation(rel);
        
        if(_becomeRoot)
          _collection.addRoot(cadID);
      }
      else
      {
        // With a reference element, the new element's PDM info is rebuilt from it. A non-null
        // reason is replaced by the localized revision-locked message.
        if (ref!=null)
        {
          resolverResult = copyfromReferenceElement(elem, ref, info);
          if (reason!=null)
          {
            reason=sm.getResourceBundle().getString("com.solneno.cadpdm.soa.SOAInfo.msgRevLocked");
            ((SOAInfo)elem.getPDMInfo()).setItemRevisionReason(reason);
          }
        }
        
        // The file name is recomputed when the resolver reported a change with a positive result,
        // or when no CAD file is set yet.
        if (resolverResult>0||elem.getCADFile()==null)
          updateFileName(elem);

        boolean allowedByFilter = isAllowedByFilters(parent, elem, rel);

        if (allowedByFilter)
        {
          // Check if this element is required in BOM according to BOM map
          String parentType = null;
          if (parent != null)
            parentType = parent.getCADIdentifier().getCADType().toString();
          String childType = elem.getCADIdentifier().getCADType().getString();
          // Children that the BOM map does not require for this parent and child type, and every
          // relation with code 2, are offered to the non-BOM GRM list; a null parent skips the
          // BOM-map test.
          if ((parentType != null && 
              (RelationType.isRequiredInBOM(relationCode, parentType, childType)) == false) || relationCode == 2)
          {
            collectNonBOMElement(elem);
          }
            
          LogHolder.debug(elem, " accepted by filter");
          if (_addAsRoot)
          {
            _collection.addRoot(elem);
          }
          else
          {
            _collection.add(elem);
          }
          result = true;
          if (isAssemblyComponent())
            ((SOAOperationElement)elem).setAssemblyComponent(true);
        }
        else
        {
          LogHolder.debug(elem, " rejected by filter");
          // A rejected element has its identifier recorded once in the static filtered list. The
          // first parent relation pointing at it moves to the parent's filtered relations, and the
          // element goes to the missing set.
          if (_filteredModelsCollection == null)
            _filteredModelsCollection = new ArrayList();

          if (_filteredModelsCollection.contains(elem.getCADIdentifier()) == false)
            _filteredModelsCollection.add(elem.getCADIdentifier());

          // As the model is rejected by filter, the model should not be added. As 
          // the model is not added, the relation associated with the model must
          // be moved to filtered relations collection
          if (parent != null)
          {
            CADRelation [] cRels = parent.getRelations();
            for (int inx = 0; inx < cRels.length; inx++)
            {
              CADIdentifier cid = cRels[inx].getChild();
              if (cid.equals(elem.getCADIdentifier()))
              {
                parent.removeRelation(cRels[inx]);
                parent.addFilteredRelation(cRels[inx]);
                break;
              }
            }
          }

          addElemInMissingCollection(elem, resolverResult, info, ref != null);
        }
      }
    }

    return result;
  }

  private boolean isAllowedByFilters(OperationElement parent, OperationElement elem, CADRelation rel)
          throws CADPDMException
  {
    // Starts from the collection filter's verdict. A sideways drawing relative to the parent is
    // then rejected, and finally a DirectModel PDM type is always accepted when DIC is enabled,
    // overriding both earlier checks.
    boolean allowedByFilter = true;
    SOAConfig icfg =(SOAConfig)ServiceManagerHolder.get().getConfig();
    LogHolder.debug("Filtering ",elem," with parent ",parent);
    allowedByFilter =DependencyFilterAction.isAllowedByFilter(_collection.getFilter(),parent,rel,elem);

    if (allowedByFilter == true && parent != null)
    {
      // Sideways drawings are not accepted as dependencies of their parent
      allowedByFilter = !SOADependencyCollector.isSidewayDrawing(parent, elem);
    }

    if(elem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("DirectModel")&&icfg.getCheckoutEnableDIC())
    {
      allowedByFilter = true;
    }
    
    return allowedByFilter;
  }
  /**
   * The top most relation can be preferred if the parent is preferred or
   * if the parent element is a root element.
   */
  private void setPDMIdentityAsPreferred(SOAInfo info,OperationElement parentElem, OperationCollection collection,int relCode)
  {
    // Only relation code 27 can mark the child as preferred. It does so when the parent is a root
    // of the given collection, which the eight-argument add takes from the parent, or when the
    // parent is itself preferred.
    if(relCode != 27)
      return;

    if(parentElem != null)
    {
      boolean isRoot = collection.containsRoot(parentElem.getCADIdentifier());
      if (isRoot || parentElem.getPDMInfo().isPreferred())
        info.setPreferred(true);
    }
  }

  /**
   * Adds the element to missing collection
   */
  protected int addElemInMissingCollection(OperationElement elem,
                    int defaultResolverResult , SOAInfo info, boolean currentIsLocked) throws CADPDMException
  {
    // If a missing element with the same identifier exists, the new info is merged into it and the
    // resolver's result is returned. Otherwise the element itself becomes missing and the passed
    // default is returned unchanged.
    int resolverResult = defaultResolverResult;

    OperationElement old = _collection.getMissing(elem.getCADIdentifier());
    if (old != null)
    {
      LogHolder.debug("Adding ",elem," to missing element");
      resolverResult = old.addMultiPDMInfo(info, _resolver, currentIsLocked);
      if (isAssemblyComponent())
          ((SOAOperationElement)old).setAssemblyComponent(true);
    }
    else
    {
      LogHolder.debug(elem," is a new missing element");
      _collection.addMissing(elem);
      if (isAssemblyComponent())
          ((SOAOperationElement)elem).setAssemblyComponent(true);
    }
    return resolverResult;
  }

  /**
   * Sets the necessary BOMLine related attributes on the given CADRelation
   */
  private void setBOMLinePropOnRelation(OperationElement parent,CADIdentifier childID,CADRelation rel, BOMLine bomLine)
        throws CADPDMException
  {      
     // Without a BOM line nothing is set. The relation is cast to SOARelation, so relations from
     // the service manager must be of that class here.
     ServiceManager sm = ServiceManagerHolder.get();
     SOABOMMediator m=(SOABOMMediator)sm.getMediator(SOABOMMediator.class);
     
     if (bomLine != null)
     {
        /** set private SOABOMLine object on Relation */
       ((SOARelation)rel).setSOABOMLine(new SOABOMLine(bomLine));

       CADOccIdentifier cadOccId = m.getOccID(bomLine);
       // An occurrence identifier whose text is empty is not stored on the relation.
       if(!(cadOccId.toString().equals("")))
          rel.setCADOccIdentifier(cadOccId);
       
       rel.setMatrix(SOABOMHelper.getTransformationMatrix(bomLine));
       
       ((SOARelation) rel).setConfigured(SOABOMHelper.isConfigured(bomLine));
       rel.setUGGeometry(SOABOMHelper.isUGGeometry(bomLine));
       // BOM attribute mapping is skipped for ETS operations; a CADPDMException while reading it
       // is logged and does not stop the rest of the relation setup.
       if (sm.getOperationType().ETS() == false)
       {
         try
         {
           getBOMAttributesCollection(parent, childID, bomLine, rel);
         }
         catch (CADPDMException e)
         {
           // Got exception while getting CADPDM property names
           LogHolder.debug("Error while getting CAD PDM property names");
           LogHolder.log(e);
         }
       }
       ((SOARelation) rel).setIsVariant(SOABOMLineHelper.getBOMLineProperty(bomLine, "bl_is_variant"));
       // The alternates flag is read first; if that read throws, the substitutes flag is used
       // instead.
       boolean hasAltOrSubs = false;
       try
       {
         hasAltOrSubs = SOABOMLineHelper.getBOMLineProperty(bomLine, "bl_has_alternates");
       }
       catch (Exception e)
       {
         LogHolder.debug(e.getMessage());
         hasAltOrSubs = SOABOMLineHelper.getBOMLineProperty(bomLine, "bl_has_substitutes");
       }
       ((SOARelation) rel).setHasAlternates(hasAltOrSubs);
     }
  }

  /**
   * Adds an item to this collection. This doesn't create an operation element.
   * It simply creates a filtered relation.
   *
   * @param parent the parent to which the child should be attached.
   * @param bomLine
   * @return true if anything was actually added.
   */

  public boolean add(OperationElement parent, int relationCode, String reason,  BOMLine bomLine) throws CADPDMException
  {
    // Records the BOM line only as a filtered relation on the parent; no element is created, so
    // the child never shows up in the collection.
    boolean result = false;
    ServiceManager sm = ServiceManagerHolder.get();

    // Nothing to add without a BOM line and a parent
    if (bomLine == null || parent == null)
      return result;

    SOABOMMediator m=(SOABOMMediator)sm.getMediator(SOABOMMediator.class);
    CADOccIdentifier cadOccId = m.getOccID(bomLine);
    // An occurrence identifier that is null, empty or the text "0" counts as unusable, and nothing
    // is recorded.
    if (cadOccId == null || cadOccId.toString().isEmpty() || cadOccId.toString().equals("0")) 
      return result;

    SOAIDMediator idMed = (SOAIDMediator)sm.getMediator(SOAIDMediator.class);
    // The child identifier comes from the BOM line itself rather than from an item or dataset.
    CADIdentifier cadID = idMed.getUnReadableCADIdentifier(bomLine);

    CADRelation rel = null;
    SOABOMHelper.dumpProps(bomLine);
    {
      if(isRedundantRelationAllowed() || (parent.hasRelation(cadID) == false))
      {
        rel=sm.newCADRelation(cadID);
        rel.setAssemblyComponent(isAssemblyComponent());
        if (SOADependencyCollector.isAmbiguousRelation())
          rel.setAmbiguous(true);
        else
          rel.setAmbiguous(false);
        rel.setRelationCode(relationCode);
        parent.addFilteredRelation(rel);
        result = true;
  
        setBOMLinePropOnRelation(parent, cadID, rel, bomLine);
      }
    }
    if (isAssemblyComponent())
      ((SOAOperationElement) parent).setAssemblyComponent(true);

    return result;
  }

  /**
   * Returns the resolver's result of the merge; the caller recomputes the file name once more when
   * it is positive.
   */
  protected int copyfromReferenceElement(OperationElement elem, OperationElement ref,
            SOAInfo info) throws CADPDMException
  {
    int resolverResult=0;
    elem.setPDMInfo(ServiceManagerHolder.get().newPDMInfo());
    elem.copyFrom(ref);
    updateFileName(elem);
  
    // Do this after copying from ref element because coping from an
    // element overwrites the pdm infos associated with the element.
    resolverResult = elem.addMultiPDMInfo(info, _resolver, true);
    return resolverResult;
  }

  /**
   * @param copyFrom - OperationElement from which the properties should be copied.
   * @param copyTo - OperationElement to which the properties should be added.
   * @param useResolver
   * @param curentIsLocked True if the current element is locked.
   */
  public void copyOperationElemProperties(OperationElement copyFrom,OperationElement copyTo, boolean useResolver, boolean curentIsLocked) throws CADPDMException
  {
    // In the eight-argument add, copyFrom is the freshly built element and copyTo the one already
    // in the collection. Family-table flags on copyTo only ever go from false to true, never back.
    if (useResolver)
      copyOperationElemsPDMInfoAndUpdateFile(copyFrom, copyTo,curentIsLocked);
    if (isAssemblyComponent())
      ((SOAOperationElement)copyTo).setAssemblyComponent(true);
    if (((SOAOperationElement)copyTo).isFamilyTableGeneric() == false)
    {
      ((SOAOperationElement)copyTo).setFamilyTableGeneric(((SOAOperationElement)copyFrom).isFamilyTableGeneric());
    }
    if (((SOAOperationElement)copyTo).isFamilyTableInstance() == false)
    {
      ((SOAOperationElement)copyTo).setFamilyTableInstance(((SOAOperationElement)copyFrom).isFamilyTableInstance());
    }    
  }

  protected void copyOperationElemsPDMInfoAndUpdateFile(OperationElement copyFrom, OperationElement copyTo,boolean curentIsLocked) throws CADPDMException
  {
    // Merges the source's PDM info into the target, then refreshes the target's file name on a
    // positive resolver result or when it has no CAD file yet.
    int resolverResult=0;
    SOAInfo info=(SOAInfo)copyFrom.getPDMInfo();
    resolverResult=copyTo.addMultiPDMInfo(info,_resolver, curentIsLocked);
    if (resolverResult>0||copyTo.getCADFile()==null)
      updateFileName(copyTo);
  }

  /**
   * Collect the non bom elements i.e. the elements which are not
   * required by BOM.
   */
  private void collectNonBOMElement(OperationElement elem)
  {
    // GRM assemblies that are not found in the BOM are collected for the
    // dependency collector instead of being related directly
    boolean isBOMExpandedAllLevelOrNoExp = SOABOMLoader.isUsedAllLevelBOMExpansion().isTrue() ||
                  SOABOMLoader.isUsedAllLevelBOMExpansion().isUnknown();
    
    // The identifier is recorded once in the static list only when BOM expansion was all-level or
    // is unknown, GRM mode is on, the element has no BOM dependency entry and the CAD handler
    // reports it as an assembly.
    if (isBOMExpandedAllLevelOrNoExp)
    {
      HashMap bomDependenciesMap = SOADependencyCollector.getBOMDependenciesMap();
      if ((SOADependencyCollector._isGRM == true) && (bomDependenciesMap.containsKey(elem) == false))
      {
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        if (cad.isAssembly(elem))
        {
          CADIdentifier childID = elem.getCADIdentifier();
          Collection nonBOMElementCADIds = getNonBOMGRMRelationElements();
          if (nonBOMElementCADIds.contains(childID) == false)
            nonBOMElementCADIds.add(childID);
        }
      }
    }
  }

  /**
   * Adds a single PDM object to the collection.
   * @return true if the element was added.
   */
  public boolean add(PDMIdentifier id) throws CADPDMException
  {
      // No parent or relation is involved: an existing element is only promoted to root under
      // become-root, while a new one gets its file name computed and is added.
      boolean result=false;
      OperationElement elem=_collection.newOperationElement(id);
      CADIdentifier cadID=elem.getCADIdentifier();
      // In BOM-only mode, identifiers whose CAD type cannot be a BOM parent are skipped, and
      // matched collections never see them.
      if(isBOMOnly() && (SOABOMHelper.isBOMParent(cadID.getCADType()) == false))
      {
        LogHolder.debug("Skipping ",id," because BOM map does not allow it in BOM");
        return false;
      }
  
      addMatchedIdentifier(cadID);
      OperationElement old=_collection.get(cadID);
      if(old!=null)
      {
        if(_becomeRoot)
          _collection.addRoot(cadID);
        if (isAssemblyComponent())
          ((SOAOperationElement)old).setAssemblyComponent(true);
      }
      else
      {
        updateFileName(elem);
        if(_addAsRoot)
          _collection.addRoot(elem);
        else
          _collection.add(elem);
        result=true;
        if (isAssemblyComponent())
          ((SOAOperationElement)elem).setAssemblyComponent(true);
      }
      return result;
  }

  /**
   * Adds all revisions of an item.
   * @return true if anything was actually added.
   */
  public boolean add(OperationElement parent, Item item) throws CADPDMException
  {
    // Every entry of the item's revision list is cast to ItemRevision and added with no reason.
    // Result is true if any of them added something, and an unloaded revision list raises
    // PDMException.
    boolean result=false;
    ModelObject[] children=SOADatasetHelper.EMPTY_MODEL_OBJECT_ARRAY;
    try
    {
      children=item.get_revision_list();
    }
    catch(NotLoadedException e) {
        throw new PDMException("revision_list not loaded",e);
    }
    for(int i=0;i<children.length;i++)
    {
      ModelObject child=children[i];
      if(add(parent,item,(ItemRevision)child,(String)null))
        result=true;
    }
    return result;
  }

  public boolean add(OperationElement parent, ItemRevision revision,String reason) throws CADPDMException
  {
    Item item = SOAItemHelper.getExistingItem(revision);
    return add(parent,item,revision,reason);

  }
  /**
   * Adds an item revision to this collection.
   * @param parent
   * @param revision
   * @return true if something was actually added.
   */
  public boolean add(OperationElement parent,Item item,ItemRevision revision,String reason)
      throws CADPDMException
  {
    // Each CAD dataset is added with ordinary relation code 0, and drawing datasets are skipped
    // when exclude-drawing is set.
    ModelObject[] datasets = SOADatasetHelper.getCADDatasets(revision);
    boolean result=false;
    for(int i=0;i<datasets.length;i++)
    {
      if((!_excludeDrawing || !SOADatasetHelper.isDatasetOfDrawingType((Dataset)datasets[i]))
          && add(parent,0,reason,item,revision,(Dataset)datasets[i],null,null))
        result=true;
    }
    SOAConfig icfg =(SOAConfig)ServiceManagerHolder.get().getConfig();

    // A revision with no CAD datasets but with a default-view BOM view revision is added once more
    // with a null dataset, which the eight-argument add treats as DIC mode.
    if(icfg.getCheckoutEnableDIC() && revision != null && datasets.length == 0)
    {
      SOATypeMap tm=SOAServiceManagerHolder.get().getSOATypeMap();
      ServiceManager sm = ServiceManagerHolder.get();
      CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
      String view=tm.getDefaultBOMViewType(cadType);
      PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(revision,view);
      if(bvr!=null)
      {
        Dataset ds = null; // a null dataset is passed here to perform the add method with null dataset.
        if(add(parent,0,reason,item,revision,ds,null,null))
          result = true;
      }
    }

    return result;
  }

  /**
   * Adds an object of unknown type to this collection.
   * @param parent
   * @return true if anything was actually added.
   */
  public boolean add(OperationElement parent,ModelObject[] datasets)
      throws CADPDMException
  {
    return add(parent,(StringMatch)null,(StringMatch)null,datasets);
  }

  /**
   * Adds an object of unknown type to this collection.
   * @param parent
   * @param itemMatcher only revisions whose id agree with the given pattern are accepted.
   * @param revisionMatcher only revisions whose revision id agree with the given pattern are
   * accepted.
   * @param datasets the datasets to add.
   * @return true if anything was actually added.
   */
  public boolean add(OperationElement parent, StringMatch itemMatcher, StringMatch revisionMatcher, ModelObject[] datasets)
      throws CADPDMException
  {
    // Two paths. An item-revision folder parent supplies item and revision, and only datasets of a
    // PDM type are added. Otherwise, or when that folder holds no revision, revisions are looked
    // up from the datasets and filtered by the matchers.
    boolean result=false;
    
    Item item = null;
    ItemRevision r = null;
    if(parent!=null) 
    {
      // Only an item revision folder supplies the revision directly
      CADType t=parent.getCADIdentifier().getCADType();
      if(IManFolderIdentifier.isFolder(t) && (t==IManFolderIdentifier.ITEM_REVISION_TYPE))
      {
        r=(ItemRevision)((SOAFolderElement)parent).getFolderObject();
        if (r!=null)
        {
          item = SOAItemHelper.getExistingItem(r);
          for(int i=0;i<datasets.length;i++)
          {
              if((SOADatasetHelper.isPDMType(datasets[i]))&&add(parent,item,r,(Dataset)datasets[i]))
                result=true;
          }
          ServiceManager sm = ServiceManagerHolder.get();
          SOAConfig icfg =(SOAConfig)sm.getConfig();
          if(icfg.getCheckoutEnableDIC() && r != null && datasets.length == 0)
          {
            SOATypeMap tm=SOAServiceManagerHolder.get().getSOATypeMap();
            CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
            String view=tm.getDefaultBOMViewType(cadType);
            PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(r,view);
            if(bvr!=null)
            {
              Dataset ds = null; // a null dataset is passed here to perform the add method with null dataset.
              // Here datasets is empty, so the loop above added nothing and assigning the result
              // loses no earlier true.
              result = add(parent,item,r,ds);
            }
          }
        }
      }
    }
    if(r==null)
    {
      // Row i of revisions lists the revisions found for cadDatasets[i]; both arrays go into one
      // sorting call before the nested loops pair them by index.
      ModelObject[] cadDatasets = SOADatasetHelper.getCADDatasets(datasets);
      ItemRevision[][] revisions=SOADatasetHelper.findItemRevisions(cadDatasets);
      SOADatasetHelper.sortDatasets(cadDatasets,revisions);
      ServiceManager sm = ServiceManagerHolder.get();
      SOAConfig icfg =(SOAConfig)ServiceManagerHolder.get().getConfig();
      boolean isDICEnabled = icfg.getCheckoutEnableDIC();
      for(int i=0;i<cadDatasets.length;i++)
      {
        for(int j=0;j<revisions[i].length;j++)
        {
          r=revisions[i][j];
          item = SOAItemHelper.getExistingItem(r);
          if(isMatch(item,itemMatcher) && (isMatch(r,revisionMatcher))&&add(parent,item,r,(Dataset)cadDatasets[i]))
            result=true;

          // A null entry in cadDatasets with DIC enabled gets a second attempt as a DIC element
          // when the revision has a default-view BOM view revision, and must pass the same
          // matchers.
          if(isDICEnabled && r!=null &&cadDatasets[i] == null)
          {
            SOATypeMap tm=SOAServiceManagerHolder.get().getSOATypeMap();
            CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
            String view=tm.getDefaultBOMViewType(cadType);
            PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(r,view);
            if(bvr!=null)
            {
              Dataset ds = null; // a null dataset is passed here to perform the add method with null dataset.
              if(isMatch(item,itemMatcher) && (isMatch(r,revisionMatcher))&&add(parent,item,r,ds))
                result=true;
            }
          }            
        }
      }
    }
    return result;
  }

  /** Returns true if there is a match */
  public static boolean isMatch(Item item, StringMatch itemMatcher)
      throws CADPDMException
  {
    // A null matcher or a null item always matches; otherwise the item id is tested against the
    // pattern.
    boolean result=true;
    if((itemMatcher!=null)&&(item!=null))
      result=itemMatcher.match(SOAItemHelper.getExistingItemID(item));
    return result;
  }

  /** Returns true if there is a match */
  public static boolean isMatch(ItemRevision revision, StringMatch revisionMatcher)
      throws CADPDMException
  {
    // A null matcher accepts any revision; otherwise the revision id is tested.
    boolean result=true;
    if(revisionMatcher!=null)
      result=revisionMatcher.match(SOAItemHelper.getExistingRevID(revision));
    return result;
  }

  private void updateFileNameInit(OperationCollection c) throws CADPDMException
  {
    _fileMediator=(SOACADFileMediator)ServiceManagerHolder.get().getMediator(SOACADFileMediator.class);
    // A check-out collection gets a directory filter for its target directory; any other
    // collection gets the reservation filter.
    if(c instanceof CheckOutCollection)
      _directoryFilter=SOADatasetHelper.newObjectFilterForDirectory(((CheckOutCollection)c).getTargetDirectory());
    else
      _directoryFilter=SOADatasetHelper.newObjectFilterForReservation();
  }

  /**
   * Used to update the file for the operation element with a new directory.
   */
  protected void updateFileName(OperationElement elem) throws CADPDMException
  {
    if (elem instanceof SOAFolderElement)
      return;      //dont update the file for the folder elements.

    // Initialization runs once per collector, on the first element whose file name is updated.
    if(_fileMediator==null) updateFileNameInit(getOperationCollection());
    LogHolder.debug("Updating file name for ",elem);
    // A null directory from the filter leaves the element's CAD file untouched.
    File d=(File)_directoryFilter.filter(elem);
    if(d!=null)
      _fileMediator.updateCADFile(elem,d);
  }
  private boolean validateElement(OperationCollection c, OperationElement parent, OperationElement elem,ItemRevision revision,int relationCode) throws CADPDMException
  {    
    boolean result = true;

    String parentType =  parent.getCADIdentifier().getCADType().getString();
    boolean isRoot = c.containsRoot(parent.getCADIdentifier());
    // These lower-case type strings are compared case-insensitively alongside the upper-case DRW,
    // ASM and PRT codes.
    String pType = "sldprt";
    String aType = "sldasm";
    String dType = "slddrw";
    String tType = "sldtbx";
    String lType = "sldlfp";
    
    // Under a drawing parent that is not a root, a drawing child is rejected, but only when the
    // include-drawings filter condition is present.
    if ((parentType.equals("DRW")||parentType.equalsIgnoreCase(dType)) && (!isRoot))
    {
      boolean includeDrawings = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(_collection.getFilter());
      
        String type = elem.getCADIdentifier().getCADType().getString();
        if(includeDrawings && (type.equals("DRW")||type.equalsIgnoreCase(dType)))
        {
          result = false;
        }
    }

    // Relation code 1, which equals MASTER_RELATION, and code 16 skip both the BOM-map check and
    // the unconfigured-child check.
    if(relationCode != 1 && relationCode != 16)
    {
      HashMap bomDependenciesMap = SOADependencyCollector.getBOMDependenciesMap();
      // BOM checks apply only when the dependency collector recorded BOM children for this parent
      // and this child is not among them.
      if(bomDependenciesMap.size() > 0 && bomDependenciesMap.containsKey(parent))
      {
        Collection bomElems = (Collection)bomDependenciesMap.get(parent);

        CADIdentifier childID = elem.getCADIdentifier();
        
        if(!bomElems.contains(childID))
        {
          String childType = childID.getCADType().getString();
          // A child that is not ASM, PRT, or of the part, assembly or toolbox type takes the first
          // branch; any of those types goes to the else branch.
          if(!(childType.equals("ASM") || childType.equals("PRT") || childType.equalsIgnoreCase(aType)||
              childType.equalsIgnoreCase(pType)||childType.equalsIgnoreCase(tType) ))
          {
            OperationElementFilterList f = _collection.getFilter();

            boolean includeDrawings = IncludeDrawingsFilterCondition.isIncludeDRWConditionPresent(f);
            boolean isRequired = SOABOMFilterCondition.isBOMConditionPresent(f);
            if(isRequired == false || (isRequired && includeDrawings))
            {
              String[] types = {"ProAsm","SWAsm","SWPrt","SW2Tbx"};
              // When the revision has a dataset of one of the four listed types, the child is
              // rejected if that first dataset's object name equals no BOM child's CAD name. A
              // NotLoadedException leaves the result as it was.
              ModelObject[] mo = SOADatasetHelper.getExistingDatasets(revision, types);
              try
              {
                if(mo.length > 0)
                {
                  Iterator childIter = bomElems.iterator();
                  boolean found = false;
                  while(childIter.hasNext())
                  {
                    CADIdentifier cID = (CADIdentifier)childIter.next();
                    String name = cID.getCADName();

                    SOAModelManagerHelper.assertPropertyLoaded(mo[0],"object_name");
                    String dsName = SOAModelManagerHelper.reflectGetProperty(mo[0],"object_name").getStringValue();
                    if(dsName != null && dsName.equals(name))
                    {
                      found = true;
                      break;
                    }
                  }
                  if(!found)
                    result = false;
                }
              }            
              catch (NotLoadedException e)
              {
                LogHolder.debug(e.getLocalizedMessage());
              }
            }
          }
          else
          {
            OperationElementFilterList f = _collection.getFilter();

            // Rejected when the relation is not UDF, is not an ordinary relation to a PRT, the BOM
            // map requires it for these types, and the filters do not keep it as a suppressed
            // model.
            if(relationCode != SOAElementCollector.UDF_RELATION &&
                (!childType.equals("PRT") || relationCode!=SOAElementCollector.ORDINARY_RELATION) &&
                RelationType.isRequiredInBOM(relationCode, parentType, childType) &&
                !isSuppressedModelRequired(f,relationCode))
            {
              result = false;
            }
          }
        }
      }
       // Now check the HashMap containing unconfigured children. 
      HashMap unConfiguredElemsMap = SOADependencyCollector.getUnconfiguredChildrenMap();
      // A child listed as unconfigured for this parent is rejected, and so is any child other than
      // a part or assembly that shares its name with an unconfigured child.
      if (unConfiguredElemsMap.size() > 0 && unConfiguredElemsMap.containsKey(parent))
      {
        Collection unConfiguredElems = (Collection)unConfiguredElemsMap.get(parent);

        CADIdentifier childID = elem.getCADIdentifier();
        if(unConfiguredElems.contains(childID))
          result = false;

        // Also check the name of the childID. If any other children from the parent
        // have same name as the one in the existing collection, then check if
        // it is a part or assembly. Do not add the parts or assembly which have
        // same name because these nodes were not expanded because they were not configured.
        String childName = elem.getCADIdentifier().getCADName();
        String childType = childID.getCADType().getString();
        Iterator childIter = unConfiguredElems.iterator();
        while (childIter.hasNext())
        {
          CADIdentifier unConfiguredID = (CADIdentifier)childIter.next();
          String name = unConfiguredID.getCADName();
          if(childName.equals(name))
          {
            if(!childType.equals("PRT")&&!childType.equals("ASM") && !childType.equalsIgnoreCase(aType) && !childType.equalsIgnoreCase(pType))
            {
              result = false;
            }
          }
        }
      }
    }

    OperationType opType = ServiceManagerHolder.get().getOperationType();
    CADType type = parent.getCADIdentifier().getCADType();
    String elemType = elem.getCADIdentifier().getCADType().getString();
    OperationSubType opSubType = ServiceManagerHolder.get().getOperationSubType();
    // Folder collections add operation rules. A library-feature insert under an item revision
    // accepts only lType children. Outside insert and assemble, UDF operations under item-revision
    // or pseudo folders accept only GPH, and other operations reject lType. Remaining insert and
    // assemble cases under those folders reject lType, drawing and toolbox types.
    if(c instanceof SOAFolderCollection)
    {
      if(opType.isInsert()&&opSubType.isInsertLibraryFeature()&&(type==IManFolderIdentifier.ITEM_REVISION_TYPE))
      {
        if(!elemType.equalsIgnoreCase(lType))
          result = false;
      }
      else if(!opType.isInsert()&&!opType.isAssembleComponent())
      {
        if(opType.isUDF())
        {
          if(type==IManFolderIdentifier.ITEM_REVISION_TYPE||type==IManFolderIdentifier.PSEUDO_FOLDER_TYPE)
          {
            if(!elemType.equalsIgnoreCase("GPH"))
             result = false;  
          }
        }
        else if(elemType.equalsIgnoreCase(lType))
          result = false;
      }
      else if(type==IManFolderIdentifier.ITEM_REVISION_TYPE||type==IManFolderIdentifier.PSEUDO_FOLDER_TYPE)
      {
        if(elemType.equalsIgnoreCase(lType)||elemType.equalsIgnoreCase(dType)||elemType.equalsIgnoreCase("DRW")||
            elemType.equalsIgnoreCase(tType))
          result = false;
      }
      
    }
    return result;
  }
  
  private boolean isSuppressedModelRequired(OperationElementFilterList f,int relationCode)
  {
    boolean isSuppressedFilterSelected = SuppressedFilterCondition.isSuppressedConditionPresent(f);
    boolean isRequiredFilterSelected = SOABOMFilterCondition.isBOMConditionPresent(f);

    // True only for code 2 when either no BOM filter condition is present or the suppressed filter
    // condition is.
    return (2 == relationCode && (isRequiredFilterSelected == false || isSuppressedFilterSelected));
  }


  /**
   * Returns a collection of PDM property values for the ModelObject and list of proeprties
   * respectively.
   */

  private Map getPDMPropValueMap(Collection mosCn, Collection propsCn) throws CADPDMException
  {
    // The two collections are parallel, so property i is read from model object i. The property
    // type number picks the conversion: 3 and 4 parse a non-empty single value as Double, while 5
    // and 7 take the int or short value as Integer. 8 falls back to the string value when the
    // displayable one is null, 1, 2, 6 and 9 keep the displayable text, and other types get no
    // value.
    HashMap propValuesMap = new HashMap();

    Object objValues[] = new Object[mosCn.size()];

    ModelObject[] mos = new ModelObject[mosCn.size()];
        mosCn.toArray(mos);
    String[] props = new String[propsCn.size()];
        propsCn.toArray(props);

    // An exception during conversion, such as unparsable number text, ends the loop and later
    // properties get no value; an unloaded property is logged and skipped without ending it.
    try
        {
          for (int i = 0; i < mos.length; i++)
          {
            Property prop = null;
            try
            {
              prop = SOAModelManagerHelper.reflectGetProperty(mos[i], props[i]);
            }
            catch(NotLoadedException e)
            {
              LogHolder.log(Log.ERROR,"Property "+props[i]+" not loaded for "+mos[i]);
            }
            
            if (prop != null)
            {
                PropertyDescription propType = prop.getPropertyDescription();
                boolean isArray = propType.isArray();       
                switch (propType.getType())
                {
                    case 1:
                    {
                        objValues[i] = prop.getDisplayableValue();
                    } break;
                    case 2:
                    {
                        objValues[i] = prop.getDisplayableValue();
                    } break;
                    case 3:
                    {
                        if (isArray)
                        {
                            objValues[i] = prop.getDisplayableValue();
                        }
                        else
                        {
                            String dispValue = prop.getDisplayableValue();
                            if (dispValue.length() > 0)
                            {
                                // For a displayable value of " 2.5 ", the trimmed text gives the
                                // Double 2.5.
                                double d = Double.valueOf(dispValue.trim()).doubleValue();
                                objValues[i] = new Double(d);
                            }
                            else    
                            { 
                                objValues[i] = dispValue;
                            }
                        }           
                    } break;
                    case 4:
                    {
                        if (isArray)
                        {
                            objValues[i] = prop.getDisplayableValue();
                        }
                        else
                        { 
                            String dispValue = prop.getDisplayableValue();
                            if (dispValue.length() > 0)
                            {
                                double d = Double.valueOf(dispValue.trim()).doubleValue();
                                objValues[i] = new Double(d);
                            }
                            else    
                            { 
                                objValues[i] = dispValue;
                            }
                        }           
                    } break;     
                    case 5:
                    {
                        if (isArray)
                        {
                            objValues[i] = prop.getDisplayableValue();
                        }
                        else
                        { 
                            String dispValue = prop.getDisplayableValue();
                            if (dispValue.length() > 0)
                            {
                                objValues[i] = new Integer(prop.getIntValue());
                            }
                            else    
                            { 
                                objValues[i] = dispValue;
                            }
                        }           
                    } break;
                    case 6:
                    {
                        objValues[i] = prop.getDisplayableValue();
                    } break;
                    case 7:
                    {
                        if (isArray)
                        {
                            objValues[i] = prop.getDisplayableValue();
                        }
                        else
                        { 
                            String dispValue = prop.getDisplayableValue();
                            if (dispValue.length() > 0)
                            {
                                objValues[i] = new Integer(prop.getShortValue());
                            }
                            else    
                            {
                                objValues[i] = dispValue;
                            }
                        }           
                    } break;
                    case 8:
                    {
                        if(isArray)
                        {
                            objValues[i] = prop.getDisplayableValue();
                        } 
                        else
                        {
                            objValues[i] = prop.getDisplayableValue();
                            if ( objValues[i] == null)
                                objValues[i] = prop.getStringValue();
                        }
                    } break;
                    case 9:
                    {
                        objValues[i] = prop.getDisplayableValue();
                    }
                    // falls through
                  default:    
                  {             
                      LogHolder.debug("Unsupported TC attribute type for ",props[i]);
                  }
                }
            }
          }
        }
        catch (Exception e)
        {
          LogHolder.debug(e.getLocalizedMessage());       
        }

        // Only non-null values are stored, keyed by property name and turned into text, so a
        // Double 2.5 is stored as "2.5" and an empty value as an empty string.
        for(int i = 0; i < objValues.length; i++)
        {            
            Object value = objValues[i];
            if(value != null )
            {
                String type = (String) _attrTypeMap.get(value.getClass());
                if(type == null)
                {
                    type = (String) _attrTypeMap.get(String.class);
                }
                propValuesMap.put(props[i], value.toString());
            } 
        }
    return propValuesMap;        
  }

  /**
   * This method is used just get the CAD PDM props as an array of strings and find out corresponding
   * PDM props that need to be read off of model objects and then constructs the
   * AttributeValueCollection
   */
  public void getBOMAttributesCollection(OperationElement parent, CADIdentifier cadID, BOMLine bomLine, CADRelation rel) throws ProgrammerException, CADPDMException
  {    
    ServiceManager    sm         = ServiceManagerHolder.get();
    // Both name lists come from the type map for the parent and child CAD types in the pdmtocad
    // direction; the PDM list names the BOM line properties to read.
    String[]          cadpdmProps= SOAServiceManagerHolder.get().getSOATypeMap().getCADPDMPropNames(parent.getCADIdentifier().getCADType(),cadID.getCADType(),"pdmtocad","CADPDM");
    String[]          pdmProps   = SOAServiceManagerHolder.get().getSOATypeMap().getCADPDMPropNames(parent.getCADIdentifier().getCADType(),cadID.getCADType(),"pdmtocad","PDM");
    Collection        mos        = new ArrayList();
    Collection     props      = new ArrayList();
    // Each PDM property name is paired with the same BOM line, matching the parallel layout
    // getPDMPropValueMap expects.
    for (int idx = 0; idx < pdmProps.length; idx ++)
    {
      String pdmname = pdmProps [idx];
      mos.add(bomLine);
      props.add(pdmname);
    }
    Map pdmPropValueMap = getPDMPropValueMap(mos,props);
    if (cadpdmProps!=null && cadpdmProps.length>0)
    {
      AttributeValueCollection avc=sm.newAttributeValueCollection();
      for (int idx=0;idx<cadpdmProps.length;idx++)
      {
        // Each entry has the form cadName::pdmName; for "Mass::weight" the CAD attribute Mass
        // receives the value read for weight. A PDM name missing from the map gives a null value.
        String[] cadpdmProp = cadpdmProps[idx].split("::");
        String cadPropName = cadpdmProp[0];
        String pdmPropName = cadpdmProp[1];
        
        if(cadPropName!=null&&pdmPropName!=null)
        {
          AttributeInfo ai=new AttributeInfo(cadPropName, pdmPropName);
          AttributeValue av=new AttributeValue(ai,pdmPropValueMap.get(pdmPropName));
          avc.add(av);
        }
      }
      // The relation receives the attribute collection only when the CAD-PDM name list is
      // non-empty; otherwise its BOM attributes are left as they were.
      rel.setBomAttributes(avc);
    }
  }
}
