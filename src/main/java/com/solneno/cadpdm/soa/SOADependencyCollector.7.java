package com.solneno.cadpdm.soa;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_06.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class SOADependencyCollector implements InterruptibleOperation,
        InterruptibleOperationHelper.HierarchicalTraversalOperation {

    protected static SOAElementCollector _ec = null;
    private Collection _parents = null;
    private Collection _obsoleteElements = new HashSet();

    /**
     * Static, so elements reached by sideways traversal stay marked across collector instances;
     * loadAllDrawings skips any element whose identifier is in this set.
     */
    private static HashSet _elementsFromSideWayTraversal = new HashSet();
    /**
     * Static; every drawing added as a new root by loadAllDrawings has its identifier appended
     * here, including when the add fails, because the append runs in a finally block.
     */
    private static Collection _drwAsRoots = new ArrayList();
    private SynchronizationHandler.IncludeDrawingTypes _drwTypes = SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS ;
    private String _msg = null;

    /**
     * Static map from a drawing dataset to the set of model identifiers that led to it. Entries
     * are merged, not replaced, so one drawing found from several models keeps all of them.
     */
    private static HashMap _drawingDSModels = new HashMap();

    /**
     * Set by MasterDependencyCollector.execute when a revision rule is named but cannot be
     * resolved; callers can read it after execute returns false.
     */
    public static boolean _noRevRule = false;

    private Map _revisionObtainedfromBOMExpnsion = null;

    private class DependencyLoader {

        private Collection _parents = null;
        private Collection _children = null;
        private SynchronizationHandler.IncludeDrawingTypes _drwTypesToLoad = SynchronizationHandler.IncludeDrawingTypes.ALL_DRAWINGS ;

        /**
         * Loads one level of dependencies for _parents. Relation caching must come before the
         * per-relation child lookups so that they read from the cache, and refreshing must come
         * before expanding items and datasets.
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

            // Only as-saved configurations need dataset versions. Revision anchors and all
            // versions are loaded in one batch so their relations can be cached together before
            // the children are resolved.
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
                        // This adds ds, not ds0, so the entry is null whenever the element has no
                        // existing dataset.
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

                    // Relation code 7 is never followed here.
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

                // In IPro compatibility mode, relation codes 9 and 8 are always added, whatever
                // the allowed relation codes are.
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
         * Same shape as load, but it follows only relation 1, plus relation 9 in IPro mode, from
         * each parent.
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

            // The revision rule is not applied when the dependency action adds GRM relations.
            if(!da.isAddGRM()) {
            	applyRule();
            }

            refreshChildData();
            refreshItemsAndDatasets();

            expandItems();
            expandDatasets();

        }

        public Collection getChildHolderCollection() {
            // Never returns null, so callers can iterate over the result without a check.
            return _children == null ? Collections.EMPTY_SET : _children;
        }

        /**
         * Builds the secondary-expansion filter for drawings. In SWIM mode there is one filter for
         * SWDrw over the first relation. Otherwise there are two ProDrw filters, one over the
         * first relation and one over Pro2_drawing_model. allRelations must hold at least one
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
         * Finds drawing datasets that point at the given assembly, part or toolbox models and adds
         * them to the collection as non-root elements. CAD type ASM and PRT must match case
         * exactly; the SolidWorks extensions match in any case.
         */
        public void loadAllDrawings(Collection elements) throws CADPDMException {
        	String[] grmTypes = SOAParentCollector.getAllTypes();
        	DataManagement.ExpandGRMRelationsPref pref = new DataManagement.ExpandGRMRelationsPref();
        	pref.expItemRev = true;
        	pref.info = getRelationForDrawingfilter(grmTypes);

        	Collection childObjects = new ArrayList();
        	Map inputObjectChildMap = new HashMap();
        	for (Iterator iter = elements.iterator(); iter.hasNext();) {
        		OperationElement childElem = (OperationElement) iter.next();
        		String pType = "sldprt";
        		String aType = "sldasm";
        		String tType = "sldtbx";

        		String type = childElem.getCADIdentifier().getCADType().getString();
        		// Elements reached by sideways traversal are skipped here, so their drawings are
        		// not pulled in again.
        		if((type.equals("ASM") || type.equals("PRT") || type.equalsIgnoreCase(aType) ||  type.equalsIgnoreCase(pType) || type.equalsIgnoreCase(tType))&& !_elementsFromSideWayTraversal.contains(childElem.getCADIdentifier()) ) {
        			Dataset d = SOADatasetHelper.getExistingDataset(childElem);
        			ItemRevision r = SOAItemHelper.getExistingItemRev(childElem);
        			Item item = SOAItemHelper.getExistingItem(childElem);
        			if (d != null) {
        				childObjects.add(d);
        				// Dataset, revision and item all map back to the same element, so each
        				// response row can be traced to its source model whichever object matched.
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
        	// An empty property policy keeps the expansion response small. The default policy is
        	// restored right after the call, before any error is handled, so it is back in place
        	// even when the service reports a failure.
        	ppm.setEmptyPropertyPolicy();
        	DataManagement.ExpandGRMRelationsResponse resp = dm.expandGRMRelationsForSecondary(childArray, pref);
        	ppm.setDefaultPropertyPolicy();
        	SOAExceptionHelper.handleServiceError(resp.serviceData);
        	Collection parentObjects = new ArrayList();
        	for (int i = 0; i < resp.output.length; i++) {
        		OperationElement childElem =(OperationElement)inputObjectChildMap.get(resp.output[i].inputObject);
        		for (int j = 0; j < resp.output[i].otherSideObjData.length; j++){
        			// The drawing-type filter is applied per input object, not per found drawing.
        			// EXTERNAL skips drawings found through the dataset; IMPLIED skips drawings
        			// found through the item or revision.
        			if(shouldIncludeDrwing(resp.output[i].inputObject)){
        				ModelObject parents[] = resp.output[i].otherSideObjData[j].otherSideObjects;
        				for(int k=0; k<parents.length; k++){
        					if( parents[k] instanceof Dataset) {
        						CADIdentifier childID = childElem.getCADIdentifier();
        						parentObjects.add(parents[k]);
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
        	// Nothing is refreshed or added when no drawing datasets were found.
        	if(parents.length > 0){
        		ssm.getSOARefreshManager().refresh(parents);
        		boolean result = false;
        		Collection newParents = new HashSet();
        		try {
        			// New elements are captured into newParents only for the length of this add.
        			// Clearing the collection in finally stops later adds from landing in this
        			// set.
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
         * Returns true for a null or empty input object, and for ALL_DRAWINGS.
         */
        private boolean shouldIncludeDrwing(ModelObject inputObject){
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
     * Walks master dependencies level by level. Each pass uses the elements created by the
     * previous pass as its parents, until no new parents remain or the level limit is reached.
     */
    protected class MasterDependencyCollector implements InterruptibleOperation,
            InterruptibleOperationHelper.HierarchicalTraversalOperation {
        
        private Collection _masterDependencyNewElements = new ArrayList();
        /**
         * A negative limit means no level limit.
         */
        private int _limit = -1;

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
                _noRevRule = false;
                ServiceManager sm = ServiceManagerHolder.get();
                OperationMonitor om = sm.getOperationMonitor();
                boolean ignoreError = sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS;
                CADPDMException pendingException = null;
                CheckOutCollection c = (CheckOutCollection) SOADependencyCollector.this._ec.getOperationCollection();
            	SOAServiceManager ssm = SOAServiceManagerHolder.get();

            	String ruleName = ((SOACheckOutCollection)c).getSOARevConfiguration().getRevisionRuleName();

            	RevisionRule rule = ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);
            	
            	// A named rule that cannot be found stops collection before anything is registered
            	// with the collector, and sets _noRevRule.
            	if(ruleName != null && rule == null){
            		_noRevRule = true;
            		return false;
            	}
            
                String [] allDatasetTypes = sm.getTypeMap().toPDMStringArray();
                
                try {
	                _ec.setNewElementCollection(this, _masterDependencyNewElements);
	                c.setObsoleteElementCollection(this, _obsoleteElements);
                          
	                // the loop needs to guarantee that there are always new parents to collect
	               for (int relLevel = 0; !ObjectUtil.isEmpty(_parents)
	                        && (_limit < 0 || relLevel < _limit); relLevel++) {
	                    om.handleInterrupt();
	                    LogHolder.debug("Looking for master dependencies at level ", LogHolder.wrap(relLevel));
	
	                    try {
	                    	// Loader failures are kept and thrown after the loop when the
	                    	// continue-after-error setting is ALWAYS. Otherwise the first failure
	                    	// stops collection, and the finally block still detaches the
	                    	// collections.
	                    	DependencyLoader loader = new DependencyLoader(_parents, rule, _ec.isPreciseTreatedAsImprecise(), _ec.isPreciseTreatedAsImpreciseMaster(), ignoreError, false, _drwTypes, 
	                    			_revisionObtainedfromBOMExpnsion);
	                    	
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
	                            // Only the first exception is thrown; later ones are attached to
	                            // it with addException.
	                            if (pendingException == null) {
	                                pendingException = e;
	                            } else {
	                                pendingException.addException(e);
	                            }
	                        }
	                    }

	                    // The newly added elements become the next level's parents. A fresh list
	                    // is registered after this so the two levels do not share one collection.
	                    _parents = _masterDependencyNewElements;
	                    if (ObjectUtil.isEmpty(_parents)) {
	                    	Collection obsolete = getobsoleteNonMasters();
	                        if(obsolete != null) {
	                        	LogHolder.debug("Reprocessing elements with obsolete dependencies for master");
	                        	_parents = obsolete;
		                    	_masterDependencyNewElements = new ArrayList();
		                    	_ec.setNewElementCollection(this, _masterDependencyNewElements);
		                    	// Set to -1 so the loop increment brings the level back to 0;
		                    	// reprocessing obsolete non-master elements restarts the level
		                    	// count, so the limit applies afresh.
		                    	relLevel = -1;
	                        } else {
	                             LogHolder.debug("Removing unreachable elements");
		                    	// getobsoleteNonMasters never returns null, so this branch does
		                    	// not run here; when no obsolete non-masters are found the loop
		                    	// ends because _parents is empty.
		                    	removeUnreachableElements();
	                        }

	                    } else {
	                        _masterDependencyNewElements = new ArrayList();
	                        _ec.setNewElementCollection(this, _masterDependencyNewElements);
	                    }
	                }
                } finally {
                    // Detaches both tracking collections so later collector operations do not
                    // record into this instance's lists.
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
         * Returns the obsolete elements that are not masters; the result is empty, never null,
         * when there are none. Part-family verification runs on all obsolete elements first.
         */
        private Collection getobsoleteNonMasters() throws CADPDMException {
        	Collection obsolete = getObsoleteElements();
        	Collection result = new ArrayList();
        	if(!ObjectUtil.isEmpty(obsolete)) {
        		verifyIsPartFamily(obsolete);
        		for(Iterator iter = obsolete.iterator(); iter.hasNext();) {
        			OperationElement elem = (OperationElement)iter.next();
        			if(!elem.isMaster()) {
        				LogHolder.log(99, "Found non master model ", elem, " as obsolete model for findming master dependency");
        				result.add(elem);
        			}
        		}
        	}
        	return result;
        }

        @Override
        public boolean executeWithMonitor()
            throws CADPDMException, UserCancelException, UserPauseException {
            // The monitor is started only when a message was supplied; -1 is passed as the total.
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
            // More levels remain while the current parents are not empty, for example after a
            // level limit stopped the loop.
            return !ObjectUtil.isEmpty(_parents);
        }

    }

}
