package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.SeedManager;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SOADependencyCollector implements InterruptibleOperation, InterruptibleOperationHelper.HierarchicalTraversalOperation
{
   /**
    * Static state is shared by every instance and operation. Callers clear it through
    * clearNXJTDatasets() and clearIndirectDependency().
    */
   private static Collection _JTDatasets = new java.util.ArrayList();
   private static boolean _isPartFamily = false;
   /**
    * Elements newly collected. Entries are dropped again when their
    * relations are deleted in setRecursiveDelete().
    */
   protected Collection      _newElements = new java.util.ArrayList();

   public void verifyIsPartFamily(Collection parents) throws CADPDMException
   {
      SOARelationCache.cacheOpElemRelations(parents);
      for (Iterator iter = parents.iterator(); iter.hasNext();)
      {
         OperationElement parent = (OperationElement) iter.next();
         Dataset ds = SOADatasetHelper.getExistingDataset(parent);
         // A dataset with a master dependency marks the element as not master. It also sets the
         // static part-family flag, which later calls never reset.
         if (!ObjectUtil.isEmpty(ds) && SOARelationHelper.hasMasterDependency(ds))
         {
            parent.setMaster(false);
            _isPartFamily = true;
         }
      }
   }
   private static HashSet _elementsFromSideWayTraversal = new HashSet();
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
   /**
    * Set for the sync with BOM action.
    * _syncBOMAction is used in SOADependencyCollector.checkBOMDependencies().
    */
   private static boolean _syncBOMAction = false;
   /**
    * Map keyed by parent CADIdentifier and value is the list of child CADIdentifiers
    * related to it through GRM relations.
    */
   private static HashMap<CADIdentifier, ArrayList<CADIdentifier>> _cachedGRMRelationsMap = new HashMap<CADIdentifier, ArrayList<CADIdentifier>>();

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
      // When there is no dataset, export can only proceed through the DIC path. That needs the
      // checkout-DIC option and a BOM view revision of the default assembly view type. Otherwise
      // this throws.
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
      if (!dicEnabled)
      {
         String namedref = SOADatasetHelper.getNamedRef(elem);
         file = SOADatasetHelper.getImanFile(ds, namedref);
      }
      // The seed is only considered for masters with no exportable file. In the DIC case, file
      // stays null, so any master with a seed returns true.
      if (file == null && elem.isMaster())
      {
         SeedManager seedMgr = ServiceManagerHolder.get().getSeedManager();
         // getCADFile() is called before getSeed(), and its return value is not used. The order is
         // kept as it is.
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
         // A parent that is already in the map is skipped, so every parent is evaluated once until
         // the static map is cleared. Parents that had no unconfigured children are never put in
         // the map, so they are evaluated again on each call.
         if (!_unConfiguredChildrenMap.containsKey(parent))
         {
            String parentType = parent.getCADIdentifier().getCADType().getString();
            // Only "ASM", or the SolidWorks-style "sldasm" in any case, counts as an assembly.
            // Other parents contribute nothing, not even BOM entries.
            if ((!parentType.equals("ASM") && !parentType.equalsIgnoreCase(aType)))
            {
               continue;
            }
            for (int idx = 0; idx < rels.length; idx++)
            {
               CADIdentifier childID = rels[idx].getChild();
               // Every child is recorded for BOM sync, including duplicates and non-variant
               // children.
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

            // configuredElems is never null here. The effect is that a child with at least one
            // configured variant relation is not treated as unconfigured, even if another relation
            // to it is unconfigured.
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

            // Parents with no purely unconfigured children are left out of the map, so
            // containsKey() also means "has something to remove".
            if (unconfiguredElems.size() > 0)
            {
               _unConfiguredChildrenMap.put(parent, unconfiguredElems);
            }
         }
      }
   }

   private void removeParentFromBOMDependencyMap(Collection parents)
   {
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
         // Only children that have an item and revision but no dataset are searched. Each
         // DirectModel dataset is taken only once, and the JT datasets rendered from it are then
         // added in one call.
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
      String rendRelType = "IMAN_Rendering";
      Collection elements = SOARelationHelper.findNXJT(children, rendRelType);
      for (Iterator iter = elements.iterator(); iter.hasNext();)
      {
         Dataset mobj = (Dataset) iter.next();
         // Duplicates are skipped, so repeated calls keep the static list unique. The returned
         // collection is the live static list.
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
    * Records every descendant CADIdentifier of parent in unConfiguredMap, as both key and value.
    * The completed list stops revisits, so cyclic or shared sub-graphs are walked once.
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
            OperationElement elem = (OperationElement) c.get(childRel.getChild());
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
    * Removes from parent every relation whose child is not a value in configuredRelsMsp. It also
    * drops that child from the collection and from _newElements, then recurses.
    */
   private void setRecursiveDelete(OperationElement parent, OperationCollection c, HashMap configuredRelsMsp, ArrayList completed)
   {

      if (parent != null)
      {
         CADRelation[] childRels = parent.getRelations();
         for (int supp = 0; supp < childRels.length; supp++)
         {
            CADRelation childRel = childRels[supp];
            OperationElement cChild = (OperationElement) c.get(childRel.getChild());
            if (!configuredRelsMsp.containsValue(childRel.getChild()))
            {
               if (cChild != null)
               {
                  c.remove(childRel.getChild());
                  _newElements.remove(cChild);
               }
               LogHolder.debug("Deleting relation " + childRel.getChild() + " from " + parent);
               parent.removeRelation(childRel);

               // The child was removed from c just above, so this lookup finds it only if remove()
               // left an entry. The recursion into it therefore only happens in that case.
               OperationElement elem = (OperationElement) c.get(childRel.getChild());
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
      ServiceManager sm = ServiceManagerHolder.get();
      OperationCollection c = parent.getOperationCollection();
      if (c == null)
      {
         LogHolder.debug(parent, " is not added in any OperationCollection");
         return;
      }
      CADIdentifier childID = child.getCADIdentifier();

      // A drawing that is not a root marks children not yet collected as sideways. Children of an
      // element already marked as sideways are marked too, so the mark spreads down.
      if (sm.getCADOperationHandler().isDrawing(parent))//parent is drawing
      {
         // Drawings picked as roots are ordinary operands, so their children are not marked.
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
      // In SYNC, only members of needProcessing are visited. An empty or null needProcessing means
      // the whole collection.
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
         if (parent != null && parent.getCADIdentifier().getCADType().toString().equalsIgnoreCase(parentType))
         {
            // With one-level mapping, only root assemblies, and the assembly children of root
            // drawings, load BOM attributes. Without it, every assembly and drawing does.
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
            parents.clear();
         }
      }
      LogHolder.exiting("SOADependencyCollector.collectParentsAndLoadBOMAttr");
   }

   private static Collection<OperationElement> getAssemblyChildrenOfDrawing(OperationCollection c, OperationElement parent)
   {
      Collection<OperationElement> result = new ArrayList<OperationElement>();
      ServiceManager sm = ServiceManagerHolder.get();
      CADOperationHandler cad = sm.getCADOperationHandler();
      CADRelation[] rels = parent.getRelations();
      for (CADRelation rel : rels)
      {
         OperationElement childElem = (OperationElement) c.get(rel.getChild());
         // The child may not be in the collection. What happens then depends on isAssembly(null).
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

      boolean result = false;
      SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();
      for (Iterator iterator = c.getIterator(); iterator.hasNext();)
      {
         OperationElement elem = (OperationElement) iterator.next();
         CADType parentType = elem.getCADIdentifier().getCADType();
         CADRelation[] cadRels = elem.getRelations();
         // The scan stops at the first parent-child type pair with BOM attribute mapping. It
         // returns false for an empty collection or one with no relations.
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
      // The map is initialised statically, so this branch only matters if something has set it to
      // null.
      if (_cachedGRMRelationsMap == null)
      {
         _cachedGRMRelationsMap = new HashMap<CADIdentifier, ArrayList<CADIdentifier>>();
      }
      // The stored list and the new list are merged. If the old list already holds every new
      // child, the old list object is kept. Otherwise the old entries are appended to the caller's
      // list, which then replaces the old one, so the caller's list is modified. Duplicates are
      // possible in that case.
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
         ArrayList exportAllowed                = new ArrayList();
         ArrayList ugGeometryYesInstancesList   = new ArrayList();
         ServiceManager sm                      = ServiceManagerHolder.get();
         sm.getPDMOperationHandler();
         // Roots are iterated first so that a parent's operand state is settled before its
         // children are looked at. A child's status depends on elem.isOperand() and
         // elem.isNotFetchedForUGGeometry() of its parent.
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
                     if (null != child && child.getPDMInfo().isPDMObjectsLoaded())
                     {
                        if((!rels[i].isUGGeometry() && !child.isModelFromJT()))
                        {
                           // Only children whose parent has a cached GRM relation to them are made
                           // operands here, and only while the parent itself is an operand. The
                           // cache is filled by cacheGRMParentChildRelations(); an uncached parent
                           // gives a null list, which the isEmpty check treats as "no relation".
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
                        // This runs after the block above for the same relation. A non-UG-geometry
                        // child is switched off and marked UGGEOMETRY only if no earlier relation
                        // in this pass put it in exportAllowed. So one allowing relation wins over
                        // any number of non-allowing ones seen later.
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
                           // Non-master children reached through a UG geometry relation are
                           // remembered. After the loop their generics are also selected for
                           // fetch, because an instance needs its generic.
                           if(!child.isMaster() && !ugGeometryYesInstancesList.contains(child))
                              ugGeometryYesInstancesList.add(child);
                           // Only a child left as UGGEOMETRY by an earlier relation is switched
                           // back. A child with any other status keeps it.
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
         // Generics are only promoted if they are still UGGEOMETRY. Others keep the status set in
         // the main loop.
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
}
