/*
 * Finds the non-master models that hang off master CAD datasets through the GRM relation types
 * from getNonMasterTypes. It either adds them to the element collector's operation or records them
 * in SOANonMasterDataHolder objects. execute calls addExplicit once per level: it expands the
 * current elements' master datasets, resolves the related item revisions, items and datasets to
 * datasets of the master's type, hands them to the collector and rearranges the operation's roots.
 * checkNonMastersExistenceInTeamcenter instead fills holders in up to three passes: direct
 * relations, nested non-masters, then relations from every revision of the master item. Both paths
 * share _grmTypes, the collector _ec and a map that ties each found object back to its master
 * element.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2007_09.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Its work runs through the inherited fields _ec, _elements, _grmTypes, _recurse and
 * _moreReferencersThanAllowed, none of which is declared here.
 */
public class SOANonMasterCollector
extends SOAParentCollector
{

	/*==============================================================*/
	/* Constructors 												*/
	/*==============================================================*/
	public SOANonMasterCollector
    (
        Collection elements,
        SOAElementCollector  ec,
        boolean              recurse
    )
    throws CADPDMException
    {
        // The elements must be OperationElement objects, since addExplicit casts each one when
        // wrapping it in a holder.
        _ec = ec;
        _elements = elements;
        // _grmTypes is read once here; an empty array makes execute and
        // checkNonMastersExistenceInTeamcenter skip every relation expansion.
        _grmTypes = getNonMasterTypes();
        _recurse  = recurse;
        // The add-as-root flag is set on the shared collector when the integration characteristics
        // ask for non-masters as roots, and it is not reset here.
        if(ServiceManagerHolder.get().getIntegrationCharacteristics().addNonMastersAsRoot())
            _ec.setAddAsRoot(true);
    }


	/**
	 * This constructor leaves _elements and _recurse unset, so execute() does nothing. It serves
	 * the lookup path through checkNonMastersExistenceInTeamcenter.
	 */
	public SOANonMasterCollector(SOAElementCollector ec) throws CADPDMException
	{
		_ec = ec;
		// Only _ec and _grmTypes are needed by checkNonMastersExistenceInTeamcenter.
		_grmTypes = getNonMasterTypes();
	}
	
	/*==============================================================*/
	/* Public methods                                               */
	/*==============================================================*/
	public boolean execute() throws CADPDMException, UserCancelException, UserPauseException{
        // result becomes true as soon as any pass of addExplicit reports that something was added.
        boolean result = false;
		OperationMonitor om   = ServiceManagerHolder.get().getOperationMonitor();
		Collection cadIdentifiers = null;
        try
		{
			// Each pass handles one level: _elements holds the current level and is replaced by
			// the next level at the end of the pass. Without _recurse, cadIdentifiers stays null,
			// so the loop ends after one pass.
			while (!ObjectUtil.isEmpty(_elements) ) {
				// Checks for user cancel or pause before each level; a cancel clears _elements and
				// is rethrown below.
				om.handleInterrupt();

				//we need to reset during each iteration, else irrelevant and unwanted ids get added
				//We will not be able to add Sub-assemblies at different levels in the assembly
				//if we do not reset between recursions (iterations)
				if ( _recurse ) {
					cadIdentifiers = new HashSet();
					// The set is registered with the collector under this collector and read back
					// below as the source of the next level.
					_ec.setMatchedIdentifierCollection(this,cadIdentifiers);
				}

				//Explicitly added files
				if ( _grmTypes.length > 0) {
						// addExplicit is called once per level; its own empty-type check repeats
						// this one.
						if (addExplicit()){
							result = true;
						}
					}

				//Check for recursion
				if ( ObjectUtil.isEmpty(cadIdentifiers) ){
					// No identifiers, or no set at all when not recursing, ends the loop.
					_elements = null;
				} else {
					_elements = new ArrayList();
					OperationCollection c = _ec.getOperationCollection();
					Iterator iter          = cadIdentifiers.iterator();
					while( iter.hasNext() ){
				    	// Identifiers with no element in the operation collection are dropped.
				    	OperationElement elem = c.get( (CADIdentifier) iter.next() );
		            	if (elem != null ){
                            boolean addElem = true; // this becomes false if this item is being added as a non-master
                            //  of a part. So, the item is added while adding the Item Revision
                            // This is done in order to group the non master models of a part
                            // with its generic
                            CADRelation[] cRels = elem.getMasterRelations();
                            // Every master relation is checked; one child whose existing item ID
                            // equals the element's, ignoring case, is enough to drop it. For
                            // example, an element under item 'A100' whose generic is under 'a100'
                            // is skipped.
                            for(int i = 0;i < cRels.length;i++){
                                CADIdentifier cadID = cRels[i].getChild();
                                OperationElement genElem = c.get(cadID);
                                //get items of child and its generic and
                                //compare them.if they u can skip adding this element
                                //as its item would get added for the generic
                                String itemId = SOAItemHelper.getExistingItemID(elem);
									 // A missing generic element leaves genItemId empty, so it
									 // only matches an element whose item ID is also empty.
									 String genItemId = "";
                            	if(genElem != null){
                            		genItemId = SOAItemHelper.getExistingItemID(genElem);
									}
                                if(itemId != null && genItemId!= null && itemId.equalsIgnoreCase(genItemId)){
                                    addElem = false;
                                    LogHolder.debug(elem.getCADIdentifier() + " has item id " + itemId + " which matches with its generic's item id.");
                                }
                            }
                            if(addElem){
                                _elements.add(elem);
                            }
                         }
					}
				}
			}
		} catch (UserCancelException e){
			// Clearing _elements means a later execute call does nothing.
			_elements = null;
			throw e;
		} finally {
			// The identifier set is unregistered however the loop ends, including on cancel, pause
			// or failure.
			_ec.setMatchedIdentifierCollection(this,null);
		}
        return result;
	}

	/**
	 * Processes one level: wraps each element of _elements in a holder, expands their master
	 * datasets along the GRM types, resolves the results to datasets, adds them to the collector,
	 * then adjusts the operation's roots.
	 */
	private boolean addExplicit() throws CADPDMException {
		ServiceManagerHolder.get();
		// Returns false without touching the collector when no GRM types are configured.
		if (_grmTypes.length == 0){
			return false;
		}
		ArrayList<SOANonMasterDataHolder> nonMasterDatHolders = new ArrayList();
		for (Iterator iter = _elements.iterator(); iter.hasNext();){
			// The holders built here only feed expandRelation; they are not passed on to
			// findDatasets.
			SOANonMasterDataHolder dataHolder = new SOANonMasterDataHolder( (OperationElement)iter.next());
			nonMasterDatHolders.add(dataHolder);
		}
		ArrayList modelObjects = new ArrayList();
        Map nonMasterMasterMap = new HashMap();
		// Fills modelObjects with related item revisions and datasets, including configured
		// revisions of related items, and maps each one to its master element.
		expandRelation(nonMasterDatHolders, modelObjects, nonMasterMasterMap);
		ModelObject[] nonMasters = new ModelObject[modelObjects.size()];
		modelObjects.toArray(nonMasters);
		// Relation data for all found objects is cached in one batch before findDatasets looks at
		// them.
		SOARelationCache.cacheRelations(nonMasters);
		// With no holders passed, only the returned datasets matter here; an object without a
		// master makes this throw after all objects are tried.
		Collection datasets = findDatasets(modelObjects, nonMasterMasterMap,null);
		nonMasters = new ModelObject[datasets.size()];
		nonMasters = (ModelObject[])datasets.toArray(nonMasters);

        boolean result = false;
        Collection newParents = new HashSet();
        try{
            // newParents is registered with the collector only for the duration of add, and is
            // read below to learn which roots came from this add.
            _ec.setNewElementCollection(this, newParents);
            result = _ec.add(null, nonMasters);
        }finally{
            _ec.setNewElementCollection(this, null);
        }

		Collection roots = new HashSet();
		Collection rootsToRemove = new HashSet();
		OperationCollection c = _ec.getOperationCollection();
		// Every root identifier is kept unless it belongs to a master whose non-master was newly
		// added as a root in this pass, so the non-master takes the master's place as root.
		for (Iterator iter = c.getIteratorRootOnly(); iter.hasNext();){
			OperationElement rootElem = (OperationElement)iter.next();
			roots.add(rootElem.getCADIdentifier());
            if(newParents.contains(rootElem)){
            	Dataset d = SOADatasetHelper.getExistingDataset(rootElem);
            	// The lookup is keyed by the root's existing dataset, so it only finds a master
            	// when that dataset itself was a related object from expandRelation.
            	OperationElement master = (OperationElement) nonMasterMasterMap.get(d);
            	// Family table generics stay roots even when their non-masters were added.
            	if ( master != null && !((SOAOperationElement)master).isFamilyTableGeneric()){
                    CADIdentifier id = master.getCADIdentifier();
                    if ( c.containsRoot(id))
                        rootsToRemove.add(id);
                 }
            }
		}
		roots.removeAll(rootsToRemove);
		// Roots are collected during the walk and set only afterwards, once iteration over the
		// current roots is finished.
		c.setRoots(roots);
		return result;
	}

	/**
	 * Turns every related object into datasets of its master's dataset type and, when holders are
	 * given, records matches in them. Failures for single objects are gathered; the first
	 * CADPDMException, carrying the others, is thrown only after all objects were tried, so one
	 * bad object does not stop the rest.
	 */
	private Collection findDatasets(Collection modelObjects, Map nonMasterMasterMap, ArrayList<SOANonMasterDataHolder> nonMasterDatHolders) throws CADPDMException {
		CADPDMException pendingException = null;
		Collection result = new ArrayList();
		SOATypeMap stm = SOAServiceManagerHolder.get().getSOATypeMap();
		CADType[] masterCadTypes = stm.getMasterDependencyCADTypes();
		// datasetTypes lists the PDM type names of every master dependency CAD type; these limit
		// which datasets of a revision are fetched.
		String[] datasetTypes = new String[masterCadTypes.length];
		for (int i = 0; i < masterCadTypes.length; i++){
			datasetTypes[i] = ServiceManagerHolder.get().getTypeMap().pdmType(masterCadTypes[i]).getString();
		}
		//We need to cache the dataset for revision anchors
		ArrayList<Dataset> dsList = new ArrayList();
		for (Iterator iter = modelObjects.iterator(); iter.hasNext(); ){
			ModelObject object = (ModelObject)iter.next();
			if ( object instanceof Dataset){
				dsList.add((Dataset)object);
			}
		}
		if ( !ObjectUtil.isEmpty (dsList)){
			// Revision anchors of all directly related datasets are loaded in one call before the
			// per-object loop.
			SOADatasetHelper.loadRevisionAnchors(dsList.toArray(new Dataset[dsList.size()]));
		}
		for (Iterator iter = modelObjects.iterator(); iter.hasNext();){
			ModelObject object = (ModelObject)iter.next();
			try {
				OperationElement master = (OperationElement)nonMasterMasterMap.get(object);
				if ( master == null ){
					// Every object must have been mapped to a master by expandRelation; this
					// exception is caught below and collected like any other.
					throw new CADPDMException ("Invalid input to findDatasets. For all models the master elements should be provided as input to the method");
				}
				// May be null when no holders are given or none share this master.
				SOANonMasterDataHolder[] dataHolders = getDataHolderWithSameMaster(nonMasterDatHolders, master);
				if ( object instanceof ItemRevision){
					ModelObject[] datasets = SOADatasetHelper.getDatasets((ItemRevision)object, datasetTypes);
					String masterDsType = SOADatasetHelper.getDatasetTypeString(master);
					for (int i = 0; i < datasets.length; i++){
						// Only datasets whose type equals the master's, ignoring case, are kept:
						// for a master of type X, a revision with datasets of types X and Y yields
						// just the X one.
						if (SOADatasetHelper.getDatasetTypeString((Dataset)datasets[i]).equalsIgnoreCase(masterDsType))
						{
							result.add(datasets[i]);
                            populateNonMasterDataHolder(dataHolders, datasets[i],object);
						}
					}
				} else if ( object instanceof Dataset){
					// A directly related dataset is reduced to getDataset0 and added without a
					// type check; holders get no item revision for it.
					Dataset ds0 = SOADatasetHelper.getDataset0((Dataset)object);
					result.add(ds0);
                    populateNonMasterDataHolder(dataHolders, ds0,null);
				} else {
					// Other object types are logged and skipped without adding to result.
					LogHolder.log(Log.ERROR, "Model type is not expected in SOANonMasterCollector.findDatasets");
				}
			} catch (CADPDMException e){
				LogHolder.debug("Continue collecting dependencies");
				if ( pendingException == null ){
					pendingException = e;
				} else {
					pendingException.addException(e);
				}
			}
		}
		// Thrown only after every object was handled.
		if ( pendingException != null )
			throw pendingException;
		return result;
	}
    /**
     * Records the dataset, and the item revision it came from or null, in each holder whose
     * dataset type matches and whose dataset UID or model name matches. Returns true if at least
     * one holder was set; empty holders or dataset give false.
     */
    private boolean populateNonMasterDataHolder(SOANonMasterDataHolder[] dataHolders, ModelObject dataset, ModelObject itemRev) throws CADPDMException{
        boolean result = false;
        if (ObjectUtil.isEmpty(dataHolders)|| ObjectUtil.isEmpty(dataset)){
            return result;
        }

        String dsType = SOADatasetHelper.getDatasetTypeString((Dataset)dataset);
        for (int ii = 0; ii < dataHolders.length; ii++){
            String nonMasterModelName = dataHolders[ii].getNonMasterModelName();

            OperationElement opElem = dataHolders[ii].getNonMasterModel();
            ServiceManager sm = ServiceManagerHolder.get();
            Registry r = sm.getRegistry();
            // The registry's permanent identifier for the non-master model is cast to
            // IManPermanentIdentifier; its dataset UID, when present, is tried first.
            IManPermanentIdentifier permIdentifier = (IManPermanentIdentifier)
                                               r.getPermanentIdentifier(opElem);
            String dsUID=null;
            if(permIdentifier != null){
                dsUID = permIdentifier.getDatasetUID(); // returns dataset UID
            }

            // A holder without a name gets the model's name once; it is stored back so later
            // datasets reuse it.
            if (ObjectUtil.isEmpty(nonMasterModelName)){
                nonMasterModelName = SOADatasetHelper.getName(dataHolders[ii].getNonMasterModel());
                dataHolders[ii].setNonMasterModelName(nonMasterModelName);
            }
            String masterDsType = dataHolders[ii].getDatasetType();
            if (dsType.equalsIgnoreCase(masterDsType) )
            {
                String dsName = SOADatasetHelper.getName((Dataset)dataset);
                // A UID match wins; only when it fails are dataset and model names compared,
                // ignoring case. For example, with a UID mismatch, names 'bracket' and 'BRACKET'
                // still set the holder.
                if(dsUID != null  && dsUID.equalsIgnoreCase(dataset.getUid())){
                    // A null itemRev is passed through unchanged for datasets reached directly.
                    dataHolders[ii].setNonMasterData((ItemRevision)itemRev,(Dataset)dataset);
                    result = true;
                }
                else if (!ObjectUtil.isEmpty(dsName) && !ObjectUtil.isEmpty(nonMasterModelName) && dsName.equalsIgnoreCase (nonMasterModelName) ){
                    dataHolders[ii].setNonMasterData((ItemRevision)itemRev,(Dataset)dataset);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the holders whose master model or immediate master model equals master. Returns null
     * when the list is empty or nothing matches, never an empty array.
     */
    private SOANonMasterDataHolder[]  getDataHolderWithSameMaster(ArrayList<SOANonMasterDataHolder> nonMasterDatHolders, OperationElement master){
        SOANonMasterDataHolder[] result = null;
        if (ObjectUtil.isEmpty(nonMasterDatHolders)){
            return result;
        }
        ArrayList<SOANonMasterDataHolder> matchingDataHolder = new ArrayList<SOANonMasterDataHolder>();
        for (Iterator iter = nonMasterDatHolders.iterator(); iter.hasNext();){
            SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder)iter.next();
            if ( master.equals(dataHolder.getMasterModel()) ){
                matchingDataHolder.add(dataHolder);
            } else {
                // The immediate master lets nested non-masters, found under another non-master,
                // match the model they were expanded from.
                OperationElement immediateMaster = dataHolder.getImmediateMasterModel();
                if ( immediateMaster != null && master.equals(immediateMaster)){
                    matchingDataHolder.add(dataHolder);
                }
            }
        }
        if ( matchingDataHolder.size() > 0 ){
            result = new SOANonMasterDataHolder[matchingDataHolder.size()];
            result = matchingDataHolder.toArray(result);
        }
        return result;
    }
    /**
     * Resolves the items to the revisions configured by the operation's revision rule through
     * RevisionRuleHelper.getConfiguredRevs; expandRelation reads the result as item to revision.
     */
    private Map getRevisionApplyingRevRule(ArrayList items) throws CADPDMException{
        Map result = new HashMap();
        int n = items.size();
        //Get the revisionrule from operationcollection
        String ruleName = ((SOACheckOutCollection)_ec.getOperationCollection()).getSOARevConfiguration().getRevisionRuleName();
        RevisionRule rule = null;
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        rule = ssm.getSOARevisionRuleManager().getRevisionRule(ruleName);
        // A named rule that cannot be found gives an empty map, so no related items are resolved;
        // a null name passes a null rule on to the helper.
        if ( (ruleName != null) && ( rule == null) ){
            LogHolder.log(Log.ERROR,"Revision rule is not defined");
            return result;
        }
        Item[] itemArray = new Item[items.size()];
        items.toArray(itemArray);
        RevisionRuleHelper ruleHelper = new RevisionRuleHelper( rule );
        return ruleHelper.getConfiguredRevs( itemArray );

    }

    /**
     * Fills each holder with the item revision and dataset of its non-master model, in up to three
     * passes; after the first, each pass works only on holders still unresolved. Does nothing when
     * no GRM types are configured.
     */
    public void checkNonMastersExistenceInTeamcenter(ArrayList<SOANonMasterDataHolder> nonMasterDatHolders) throws CADPDMException{
        ServiceManagerHolder.get();
        // If we can not find non masters declared in GRM then simply return
        if (_grmTypes.length == 0){
            return;
        }
        // Expand all the master datasets to find the non master models.
        ArrayList modelObjects = new ArrayList();
        Map nonMasterMasterMap = new HashMap();
        expandRelation(nonMasterDatHolders, modelObjects, nonMasterMasterMap);
        ModelObject[] nonMasterModels = new ModelObject[modelObjects.size()];
        modelObjects.toArray(nonMasterModels);
        SOARelationCache.cacheRelations(nonMasterModels);
        // find all the nonmasters in the current master item revision(which is at present revison)
        // and populate them inside the respective SOANonMasterDataHolder objects
        Collection datasets = findDatasets(modelObjects,nonMasterMasterMap, nonMasterDatHolders);
        // Find if there are any non masters which are not found yet.
        ArrayList<SOANonMasterDataHolder> notKnownMaster = getNonMastersWhichIsnotyetfound(nonMasterDatHolders);
        //The above code will locate only those nonmasters which are one level down
        // in the hierarchy. For those nodes which are found in the previous
        // step may themselves have non masters down the ladder(nested)
        // we want to identify those also. So call the below function to
        // identify them.
        //Called only if some non masters are still not found
        if (!notKnownMaster.isEmpty()){
            findNestedNonMaster(datasets, nonMasterMasterMap, nonMasterDatHolders);
            notKnownMaster = getNonMastersWhichIsnotyetfound(nonMasterDatHolders);
        }

        // If still we do not found the non masters then we will expand all
        // the datasets again for all the revisions and finds the datasets which
        // is not found yet non masters
        // We need to expand all the revisions of the master dataset overhere
        modelObjects.clear();
        nonMasterMasterMap.clear();
        // This pass expands from every revision of each unresolved holder's master item, not only
        // the one used so far.
        expandAllRevisionOfMaster(notKnownMaster,modelObjects,nonMasterMasterMap);
        SOARelationCache.cacheRelations(nonMasterModels);
       // Now find all the datasets in all the revisions of the master itemrevison.
        findDatasets(modelObjects, nonMasterMasterMap, notKnownMaster);


    }

    // this function identifies the non master models in nonmasters
    private void findNestedNonMaster(Collection datasets, Map nonMasterMasterMap, ArrayList<SOANonMasterDataHolder> nonMasterDatHolders)
        throws CADPDMException {
        // Treats non-master datasets from the last step as masters in turn, expands their
        // relations and matches the results to holders through their immediate master. It recurses
        // while new datasets are found and holders remain unresolved.
        LogHolder.entering("SOANonMasterCollector.findNestedNonMaster");
        Collection masterDatasets = new ArrayList();
        Iterator iter = nonMasterDatHolders.iterator();
        Map inputObjectImmediateMasterMap = new HashMap();

        while(iter.hasNext()){
            //Get the nested master
                SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder)iter.next();
                Collection nonMasterdatasets = dataHolder.getNonMasterDatasets();
                Iterator iter1 = nonMasterdatasets.iterator();
                while(iter1.hasNext()){
                    Dataset d = (Dataset)iter1.next();
                    // Only datasets found in the last step count, each once; each is mapped to the
                    // holder's non-master model, which becomes the immediate master of what it
                    // leads to.
                    if(d!= null && datasets.contains(d) && !masterDatasets.contains(d)){
                        masterDatasets.add(d);
                        inputObjectImmediateMasterMap.put(d,dataHolder.getNonMasterModel());
                    }
                }

        }
        // Go for further expand
        ArrayList modelObjects = new ArrayList();
        ModelObject[] immediateMasterArray = new ModelObject[masterDatasets.size()];
        masterDatasets.toArray(immediateMasterArray);
            // The shared nonMasterMasterMap gains entries mapping the nested objects to the
            // non-master model that led to them.
            expandRelation(immediateMasterArray,
                                                    modelObjects,
                                                    nonMasterMasterMap,
                                                    inputObjectImmediateMasterMap);
        // get dataset model object.
        ModelObject[] nonMasterModels = new ModelObject[modelObjects.size()];
        modelObjects.toArray(nonMasterModels);
        SOARelationCache.cacheRelations(nonMasterModels);
       // Without new related objects the search stops here.
       if (!modelObjects.isEmpty()){
            Collection foundDatasets = findDatasets(modelObjects, nonMasterMasterMap, nonMasterDatHolders);
            // Check if there are any non masters are still missing, if yes call recursively until
            // all the nonmasters are found.
            ArrayList<SOANonMasterDataHolder> notKnownMaster = getNonMastersWhichIsnotyetfound(nonMasterDatHolders);
            // Recursion ends when a round finds no datasets or every holder is resolved.
            if (!foundDatasets.isEmpty() && !notKnownMaster.isEmpty()){
                findNestedNonMaster(foundDatasets, nonMasterMasterMap, nonMasterDatHolders);
            }
        }
        LogHolder.exiting("SOANonMasterCollector.findNestedNonMaster");
    }

        /**
         * Collects the master items of the given holders, loads all their revisions, keeps each
         * revision's datasets of the master's type and expands those along the GRM types.
         * Non-masters attached to other revisions are found this way too. nonMasterModels and
         * nonMasterMasterMap are filled as output.
         */
        private void expandAllRevisionOfMaster(ArrayList<SOANonMasterDataHolder> nonMasters, ArrayList nonMasterModels, Map nonMasterMasterMap) throws CADPDMException{
              //get all the master
                HashSet masterItems = new HashSet();
                HashMap itemToModelMap = new HashMap();
                Iterator iter = nonMasters.iterator();
                while(iter.hasNext()){
                    SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder)iter.next();
                    //Get the corresponding item
                    Item item = SOAItemHelper.getExistingItem(dataHolder.getMasterModel());
                    masterItems.add(item);
                    // Holders sharing one item map it to the master model of the last such holder.
                    itemToModelMap.put(item,dataHolder.getMasterModel());
                }
                Item[] itemArray = new Item[masterItems.size()];

                itemArray = (Item[])masterItems.toArray(itemArray);
                //Find all the revisions of the item.
                HashMap itemRevToModelMap = new HashMap();
                ItemRevision[][] revs = SOAItemHelper.loadItemRevisions(itemArray);
                // collect all the item revisions and map them to the corresponding item
                ArrayList allRevList = new ArrayList();

                for(int ii = 0; ii < revs.length; ii++){
                    if(revs[ii] != null){
                        // revs is read in the same order as itemArray, so index ii links each
                        // revision back to its item's master model.
                        OperationElement itemElem = (OperationElement)itemToModelMap.get(itemArray[ii]);
                        for (int jj = 0; jj < revs[ii].length; jj++){
                            allRevList.add(revs[ii][jj]);
                            itemRevToModelMap.put(revs[ii][jj],itemElem);
                        }
                    }
                }
                ItemRevision[] allRevs = new ItemRevision[allRevList.size()];
                allRevs = (ItemRevision[])allRevList.toArray(allRevs);

                // Find all the master datasets from all the revisoion
                ModelObject[][] masterDatasets = SOADatasetHelper.findCADDatasets(allRevs);
                // Map them back to the models which they came
                HashMap datasetToModelMap = new HashMap();
                ArrayList allDSList = new ArrayList();
                for(int ii = 0; ii < masterDatasets.length; ii++){
                    if ( masterDatasets[ii] != null ){
                        // masterDatasets lines up with allRevs by index in the same way.
                        OperationElement itemRevElem = (OperationElement)itemRevToModelMap.get(allRevs[ii]);

                        for (int jj = 0; jj < masterDatasets[ii].length; jj++){
                            if ( masterDatasets[ii][jj] instanceof Dataset &&
                                 isDatasettypeSame(masterDatasets[ii][jj],itemRevElem) ) {
                                 allDSList.add(masterDatasets[ii][jj]);
                                 datasetToModelMap.put(masterDatasets[ii][jj],itemRevElem);
                             }
                        }
                    }
                }
                // make the list unique by using HashSet
                HashSet dsSets = new HashSet();
                // A dataset reached from several revisions is expanded once.
                dsSets.addAll(allDSList);
                Dataset[] allDs = new Dataset[dsSets.size()];
                allDs = (Dataset[])dsSets.toArray(allDs);
                //get the master cad type
                SOATypeMap stm = SOAServiceManagerHolder.get().getSOATypeMap();
                CADType[] masterCadTypes = stm.getMasterDependencyCADTypes();
                String[] datasetTypes = new String[masterCadTypes.length];
                for (int i = 0; i < masterCadTypes.length; i++){
                    datasetTypes[i] = ServiceManagerHolder.get().getTypeMap().pdmType(masterCadTypes[i]).getString();
                }

                // Each dataset maps to the master model, so findDatasets later matches holders by
                // their master model.
                expandRelation(allDs,
                               nonMasterModels,
                               nonMasterMasterMap,
                               datasetToModelMap);

        }
        /**
         * True only when both type strings are non-empty and equal ignoring case.
         */
        private boolean isDatasettypeSame(ModelObject dataset, OperationElement elem) throws CADPDMException{
            boolean result = false;
            String dsType = SOADatasetHelper.getDatasetTypeString((Dataset)dataset);
            String masterDsType = SOADatasetHelper.getDatasetTypeString(elem);
            if ( !ObjectUtil.isEmpty(dsType) &&
                    !ObjectUtil.isEmpty(masterDsType) &&
                        dsType.equalsIgnoreCase(masterDsType)) {
                result = true;
            }
            return result;
        }

    /**
     * Lists holders still lacking item revisions or datasets; an empty result means all were
     * resolved.
     */
    private ArrayList<SOANonMasterDataHolder> getNonMastersWhichIsnotyetfound(ArrayList<SOANonMasterDataHolder> allNonMasters)
    {
        ArrayList<SOANonMasterDataHolder> result = new ArrayList();
        Iterator iter = allNonMasters.iterator();
        while(iter.hasNext()){
            SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder)iter.next();

            if (ObjectUtil.isEmpty(dataHolder.getNonMasterItemRevs()) ||
                ObjectUtil.isEmpty(dataHolder.getNonMasterDatasets())){
                result.add(dataHolder);
            }

        }
        return result;
    }

    /**
     * Collects the distinct existing datasets of the holders' master models, maps each dataset to
     * its master model and expands them with the array form. Holders whose master has no dataset
     * are skipped.
     */
    private boolean expandRelation(ArrayList<SOANonMasterDataHolder> nonMasterDatHolders, ArrayList modelObjects, Map nonMasterMasterMap) throws CADPDMException{
        LogHolder.entering("SOANonMasterCollector.expandRelation(OperationElement[] masterElems, ArrayList modelObjects, Map nonMasterMasterMap)");
        boolean result = false;
        ServiceManagerHolder.get();
        Collection masterDatasets = new ArrayList();
        Map inputObjectMasterMap = new HashMap();

        for (Iterator iter = nonMasterDatHolders.iterator(); iter.hasNext(); ){
            SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder)iter.next();
            Dataset d = SOADatasetHelper.getExistingDataset(dataHolder.getMasterModel());
            // The contains check keeps one entry per dataset, so a master shared by several
            // holders is expanded once.
            if ( d != null && !masterDatasets.contains(d)){
                masterDatasets.add(d);
                inputObjectMasterMap.put(d,dataHolder.getMasterModel());
            }
        }
        ModelObject[] masterArray = new ModelObject[masterDatasets.size()];
        masterDatasets.toArray(masterArray);
        masterDatasets = null;
        result = expandRelation(masterArray, modelObjects, nonMasterMasterMap, inputObjectMasterMap);
        LogHolder.exiting("SOANonMasterCollector.expandRelation(OperationElement[] masterElems, ArrayList modelObjects, Map nonMasterMasterMap)");
        return result;

    }


    /**
     * Expands the master datasets along _grmTypes and appends related item revisions and datasets
     * to nonMasterObjects, mapping each related object to the master element of its input. Related
     * items are first resolved to their configured revision. Returns true if anything was added.
     */
    private boolean expandRelation(ModelObject[] masterArray, ArrayList nonMasterObjects, Map nonMasterMasterMap, Map inputObjectMasterMap)  throws CADPDMException{
        boolean                      result   = false;        
        ServiceManager sm = ServiceManagerHolder.get();
        DataManagement.ExpandGRMRelationsResponse2 resp = SOARelationCache.expandDatasetRelationsForPrimaryIncludNonMaster(masterArray, _grmTypes );
       ArrayList nonMasterItems = new ArrayList();
      for ( int i=0; i<resp.output.length; i++ ){
          // The response's input object is the key, so each dataset in masterArray needs an entry
          // in inputObjectMasterMap; a missing one maps its related objects to null.
          Object masterElem = inputObjectMasterMap.get(resp.output[i].inputObject);
          for ( int j=0; j < resp.output[i].relationshipData.length; j++){
              for (int k = 0; k < resp.output[i].relationshipData[j].relationshipObjects.length; k++)
              {
                  ModelObject nonMasterObject = resp.output[i].relationshipData[j].relationshipObjects[k].otherSideObject;
                  if(nonMasterObject instanceof Item)
                  {
                      nonMasterItems.add(nonMasterObject);
                  }
                  else if(nonMasterObject instanceof ItemRevision)
                  {
                      nonMasterObjects.add( nonMasterObject);
                      result = true;
                  }
                  else if(nonMasterObject instanceof Dataset){
                      nonMasterObjects.add( nonMasterObject);
                      result = true;
                  }
                  // Every related object is mapped, including types that are not added. If an
                  // object relates to several masters, the last one wins in the map, while the
                  // list gets one entry per relation.
                  nonMasterMasterMap.put(nonMasterObject, masterElem);
              }
          }
      }
      // The count includes what the caller's list already held plus the items; for example, 4
      // revisions and datasets plus 3 items counts as 7. Over the limit while the flag is still
      // set, the user is alerted and false is returned with the list left as filled.
      if (((nonMasterObjects.size()) + (nonMasterItems.size())) > MAX_DISPLAYABLE_REFERENCERS && _moreReferencersThanAllowed)
      {
          sm.getAlertHandler().
              alert(1,
              StringUtil.replace(sm.getResourceBundle(),
              "com.solneno.cadpdm.soa.SOAParentCollector.msgMoreReferencersThanAllowed",
              new Object[] {new Integer( (nonMasterObjects.size()) + (nonMasterItems.size())) }));
          return false;
      }
      // Clearing the flag means later calls on this collector skip the limit check.
      _moreReferencersThanAllowed = false;
      Map itemRevisionMap = null;
      if (nonMasterItems.size() > 0)
      {
          itemRevisionMap = getRevisionApplyingRevRule(nonMasterItems);
      }
      if (itemRevisionMap != null)
      {
          Iterator keyIter = itemRevisionMap.keySet().iterator();
          while (keyIter.hasNext())
          {
              Object key = keyIter.next();
              Object value = itemRevisionMap.get(key);

              // Items without a configured revision are left out.
              if (value != null)
              {
                  nonMasterObjects.add(value);
                  // The revision takes the master of the item it came from.
                  Object masterElem = nonMasterMasterMap.get(key);
                  nonMasterMasterMap.put(value, masterElem);
                  result = true;
              }
          }
      }
       return result;
    }

}
