package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionAnchor;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.filters.ImpliedDrawingFilterCondition;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Gathers the items, revisions and datasets each parent element depends on, and records children
 * that cannot be exported. Much of the state is static, so it is shared by every instance and
 * persists between runs until something outside this class clears it.
 */
public class SOADependencyCollector implements InterruptibleOperation,
  InterruptibleOperationHelper.HierarchicalTraversalOperation
{
  protected static SOAElementCollector _ec = null;

  private Collection _parents = null;
  private boolean _includeDrawingDuringGRMExpansion = true;
  private Collection _obsoleteElements = new HashSet();
  /**
   * These three static collections stay filled across collector instances. Each child that cannot
   * be exported is stored once, because every add is guarded by a contains check.
   */
  private static Collection _exportFailedElems = new ArrayList();
  private static HashMap _exportFailedElemsMap = new HashMap();
  private static ArrayList _exportFailedElemsParents = new ArrayList();
  private boolean _includeDrawings = false;
  private static boolean _checkImpliedDependencies = false;
  /**
   * Set to ALWAYS or NEVER when the user picks "yes all" or "no all" in promptCanIncludeDrawing.
   * Because it is static, that choice holds for every later instance.
   */
  private static Approval _canIncludeDrwAllDep = Approval.PROMPT;
  private static boolean _ambiguous = false;
  /**
   * Adds the dataset dependencies of each child to the element collector. Returns true when at
   * least one add reports a change. When ignoreError is true, failures are chained into one
   * exception and thrown only after every child has been processed. Otherwise the first failure is
   * thrown at once.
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

    // Revision anchors are loaded in one batch for every child that already carries a dataset. The
    // as-saved matching below then reads anchors and dataset versions without fetching them one
    // child at a time.
    ArrayList<Dataset> dsList = null;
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

      // Relations marked obsolete are cleared and collected again only when the previous pass also
      // reported this element as obsolete. Any other element that is still marked obsolete is
      // skipped.
      if (coElem.isObsoleteRelations() &&
        obsoleteElemsFromPreviousIteration != null &&
        obsoleteElemsFromPreviousIteration.contains(coElem))
      {
        elem.clearRelations();
        coElem.setObsoleteRelations(false);
      }
      if (coElem.isObsoleteRelations() || elem.hasAllRelations())
        continue;

      String[] childDatasetTypes = datasetTypes;

      if ((data.item != null && data.rev != null) || data.bomLine != null)
      {
        try
        {
          _ec.setAddAsRoot(false);

          if (data.dataset == null)
          {
            if (data.rev != null)
            {
              // The child carries no dataset, so its datasets are looked up on the revision by
              // type. The lookup falls back to foreign dataset types only when no native type
              // matches.
              ModelObject[] datasets = getDatasets(data.rev, childDatasetTypes,includeForeignDataset);
              if (datasets.length == 0)
              {
                // With DIC enabled, a revision that has no dataset can still be exported if it has
                // a BOM view revision of the default assembly view type. Without DIC, a revision
                // with no dataset always counts as an export failure.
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
    
                boolean addParent = false;
    
                if (data.item != null && !canExport)
                {
                  // The revision is preferred as the failed object. The item is used only when the
                  // revision is already recorded. That item branch runs only when the item itself
                  // is already present in the failed collection, so in that case it adds a
                  // duplicate entry.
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
  
              if(datasets.length > 1)
              {
                  // This flag is static and is reset to false after the dataset loop and in the
                  // error handler. So it is only true while this child's datasets are being added.
                  _ambiguous = findAmbiguousChildren(datasets);
              }
  
              for (int i = 0; i < datasets.length; i++)
              {
                String dsTypeStr = SOADatasetHelper.getDatasetTypeString((Dataset)datasets[i]);
                PDMType dsType = TypeFactory.getFactory().getPDMType(dsTypeStr);
  
                CADType cadType = sm.getTypeMap().cadType(dsType);
                String sType = cadType.toString();
  
                CheckOutCollection c = (CheckOutCollection) _ec.getOperationCollection();
                
                // A dataset is skipped when any of these holds:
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
                  // In as-saved mode, the dataset is added only when no other child already holds
                  // a specific dataset version whose version-0 dataset is this one. A child pinned
                  // to a saved version takes precedence over the latest-version dataset of a
                  // sibling.
                  if(asSaved || asSavedMaster)
                  {
                    LogHolder.log(3,"AsSaved addExplicitDependencies: Does as saved exist?");
                    String datasetUid = ((Dataset)datasets[i]).getUid();
                      boolean found_it = false;
                      for (Iterator childIter2 = childData.iterator(); childIter2.hasNext();)
                      {
                        SOAChildHolder data2 = (SOAChildHolder) childIter2.next();
                        OperationElement elem2 = data2.parent;
                        CheckOutElement coElem2 = (CheckOutElement) data2.parent;
                        // This inner scan also clears relations that were marked obsolete. Because
                        // it runs over all the children, it can reset elements that the outer loop
                        // has not reached yet.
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
                            LogHolder.log(3,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2);
                          else
                            LogHolder.log(3,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2, " dataset is null");
                        } catch (Exception e) 
                        {
                          LogHolder.log(3,"AsSaved addExplicitDependencies: e: ",e);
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
                                LogHolder.log(3,"AsSaved addExplicitDependencies: FOUND AsSaved, Original RevId: ",id," Testing RevId: ",id2);
                              } catch (Exception e) 
                              {
                                LogHolder.log(3,"AsSaved addExplicitDependencies: e: ",e);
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
              // When DIC is enabled and the revision has no datasets but does have a BOM view
              // revision, the revision is added with a null dataset. Without a BOM view revision,
              // only the BOM line is recorded.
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
            // Comparing against getDataset0 tells apart a child that points at the base dataset
            // from one that points at a particular saved version. Only the base dataset is added
            // directly. A specific version goes through the as-saved search below.
            Dataset ds0 = SOADatasetHelper.getDataset0(data.dataset);
            if(ds0 == data.dataset)
            {
              if (_ec.add(elem, data.relationCode, data.reason, data.item, data.rev,
                    data.dataset, null, null))
                    result = true;

              try{
                String id = data.rev.get_item_id();
                String id2 = data.dataset.getUid().toString();
                LogHolder.log(3,"AsSaved addExplicitDependencies: ds0 == ds RevId: ",id," with dataset ",id2);
              } catch (Exception e) 
              {
                LogHolder.log(3,"AsSaved addExplicitDependencies: e: ",e);
              }
            }
            else
            {
              // The search looks for a sibling revision whose datasets have a version with this
              // UID. If one is found, the pinned dataset is added under that sibling's item and
              // revision. If none is found, or as-saved mode is off, nothing is added for this
              // child.
              if(asSaved || asSavedMaster)
              {
                LogHolder.log(3,"AsSaved addExplicitDependencies: Find as saved");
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
                        LogHolder.log(3,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2);
                      else
                        LogHolder.log(3,"AsSaved addExplicitDependencies: Original RevId: ",id," Testing RevId: ",id2, " dataset is null");
                  } catch (Exception e) 
                  {
                      LogHolder.log(3,"AsSaved addExplicitDependencies: e: ",e);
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
                              LogHolder.log(3,"AsSaved addExplicitDependencies: FOUND MATCHING ITEM, Original RevId: ",id," Testing RevId: ",id2);
                            } catch (Exception e) 
                            {
                              LogHolder.log(3,"AsSaved addExplicitDependencies: e: ",e);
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
          // The ambiguity flag is reset here as well, so that a failure in the middle of the loop
          // does not leave it set for the next child.
          LogHolder.log(0, "Error while collecting dependencies of ", elem, ": ", e);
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
        // The child has neither an item with a revision nor a BOM line, so it is recorded as an
        // export failure. The item is preferred, and the revision is used only when there is no
        // item.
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
   * Returns the datasets of the given types, with foreign types removed first. When
   * checkForeignDataset is set and nothing matches, it tries again with only the foreign types
   * from preferences. The result can be an empty array.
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
  
  /**
   * Removes any foreign dataset types from the allowed list. For example, allowed {A, B, C} with
   * foreign {B} gives {A, C}. A null or empty foreign list returns the input array unchanged.
   */
  private String[] filterForeignDatasetTypes(String[] allowedDatasetTypes)
  {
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
   * Records the failure only when the child has no BOM line, or when its BOM line is UG geometry.
   * Returns whether the failure was recorded, which callers use to decide whether the parent is
   * also recorded.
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

  /**
   * Rebuilds every parent's BOM dependency sets from scratch. The sets are cleared first, so items
   * left over from an earlier pass do not remain. Each item is stored under the default BOM view
   * type of its parent's CAD type.
   */
  private void addBOMDependenciesSet(Collection childData)
  throws CADPDMException
  {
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

  /**
   * Returns only the tracked elements that are still marked obsolete. Returns null, not an empty
   * collection, when none are.
   */
  private Collection getObsoleteElements()
  {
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
  
  /**
   * These getters return the live static collections, so changes a caller makes are seen by every
   * collector.
   */
  public static Collection getExportFailedElems()
  {
    return _exportFailedElems;
  }
  
  public static HashMap getExportFailedElemsMap()
  {
    return _exportFailedElemsMap;
  }
  
  public static ArrayList getExportFailedElemsParents()
  {
    return _exportFailedElemsParents;
  }
  
  /**
   * Asks the user whether the drawing dependents of a child should be included. The "all" answers
   * also set the static approval that later decisions use. Button index 4, or any unexpected
   * index, is treated as no and leaves the stored approval unchanged.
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
    int b = sm.getAlertHandler().confirmMessage(2, msg, null, buttons);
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
}
