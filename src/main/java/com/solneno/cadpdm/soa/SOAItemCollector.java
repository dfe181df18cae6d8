/*
 * Finds PDM identity records (SOAInfo) for CAD operation elements by searching Teamcenter datasets
 * by name and type, following version-zero datasets to their item revisions and items, and
 * attaching what it finds to the elements. The main entry point builds the search keys, queries
 * the datasets and resolves their parents. It then builds candidate infos for each element, prunes
 * non-master candidates with filterPDMInfo, which compares top generics through
 * getTopTeamcenterGeneric, and writes the survivors back with addPDMInfoToModel. Non-masters can
 * also be identified through their master models, after SOANonMasterCollector has filled per-model
 * data holders. State is shared through SOARelationHelper's inaccessible-revision flag and list,
 * and through SOADatasetHelper's stored finder response.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.query._2007_06.Finder;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfoComparator;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public class SOAItemCollector {

    /**
     * Comparator passed to addMultiPDMInfo when the extra, non-primary infos are attached to an
     * element.
     */
    private final static PDMInfoComparator _comparator = new SOAInfoComparator();

    private SOAItemCollector() {
    }

    /**
     * Returns the total number of infos attached across all elements, or 0 when no dataset matched
     * any element. Each element's current SOAInfo serves as a filter: its multi-field key and
     * revision narrow which candidates are kept.
     */
    public static int findPDMInfo(OperationElement[] elems)
            throws CADPDMException {


        // result is the sum of the counts returned by addPDMInfoToModel; n fixes the size of the
        // parallel names and types arrays.
        int result = 0, n = elems.length;
        String[] names = new String[n];
        String[] types = new String[n];

        for (int i = 0; i < n; i++) {

            // The manager, mediator and config are fetched again on each pass through the loop;
            // they do not depend on i.
            ServiceManager sm = ServiceManagerHolder.get();
            SOAIDMediator mediator = (SOAIDMediator) sm.getMediator(SOAIDMediator.class);
            Config cfg = sm.getConfig();

            // With auto-rename of configurations enabled, a non-master element whose CAD type is
            // not "sldtbx" is searched under an item ID that the mediator builds from the
            // configuration. Every other element is searched under its dataset name. names[i] must
            // stay aligned with elems[i], because later code indexes names by findSetIndex and
            // allDsArray by i.
            if(cfg.getIManAutoRenameConfigurations()
            		&& !elems[i].isMaster() && !elems[i].getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx"))
            	names[i] = mediator.constructItemIDForConfiguration(elems[i]);
            else
            	names[i] = SOADatasetHelper.getName(elems[i]);
            
            // The type at index i pairs with the name at the same index to form one search set.
            types[i] = SOADatasetHelper.getDatasetTypeString(elems[i]);
            
        }

        // One dataset array comes back per name/type pair, and the second loop reads allDsArray[i]
        // as the hits for elems[i].
        Dataset[][] allDsArray = SOADatasetHelper.findAll(types, names);
        // The set merges datasets found for more than one element, so each one is loaded and
        // resolved only once.
        Set allDs = new HashSet();
        for (int i = 0; i < allDsArray.length; i++) {
            allDs.addAll(Arrays.asList(allDsArray[i]));
        }

        // When nothing matched, no element is touched and the result stays 0.
        if (allDs.size() > 0) {

            Dataset[] datasets = (Dataset[]) allDs.toArray(
                    new Dataset[allDs.size()]);

            // Maps the found datasets to their version-zero datasets; only those are used to find
            // related item revisions.
            Dataset[] zeroDatasets = SOADatasetHelper
                    .loadZeroVersionDatasets(datasets);

            // Make sure we have unique datasets.
            HashSet zds = new HashSet();
            // The returned array can repeat a dataset. It is rebuilt only when the set is smaller,
            // so the order is kept whenever there are no duplicates.
            zds.addAll(Arrays.asList(zeroDatasets));
            if (zds.size() != zeroDatasets.length) {
                zeroDatasets = new Dataset[zds.size()];
                zds.toArray(zeroDatasets);
            }

            // Union of every parent revision, used to load all items in one batch.
            HashSet allRevs = new HashSet();
            // when finding item revisions for datasets check if there are item revisions preset, but access denied
            SOARelationHelper.setCheckForInaccessibleRevs(true);

            // The flag set just above must be in place before this call so that the helper records
            // datasets whose revisions exist but cannot be read. That list is read on the next
            // line and cleared at the end of the method.
            ItemRevision[][] parents = SOADatasetHelper
                    .findItemRevisions(zeroDatasets);

            // Datasets that have no visible parent revision are checked against this list, so that
            // elements whose revisions exist but are hidden are skipped rather than treated as
            // new.
            ArrayList dsOfInaccessibleRevs = SOARelationHelper.getDatasetsOfInaccessibleRevs();
            // Create a map from Dataset to ItemRevision for all ItemRevisions related to each Dataset.
            Map zeroDsToParents = new HashMap();
            // parents[i] belongs to zeroDatasets[i], which is what makes the map below correct.
            int nrevs = parents.length;
            for (int i = 0; i < nrevs; i++) {

                // Save unique relatives.
                allRevs.addAll(Arrays.asList(parents[i]));

                // Save parents for the current dataset.
                zeroDsToParents.put(zeroDatasets[i], parents[i]);
            }

            // Flattened into an array because loadItems takes an array.
            ItemRevision[] revisions = new ItemRevision[allRevs.size()];
            allRevs.toArray(revisions);

            // Warm the cache so we can use SOAItemHelper without fetching.
            SOAItemHelper.loadItems(revisions);

            // numInfo is not read again in this method.
            int numInfo = 0;
            // Only elements that had dataset hits and raised no exception get an entry; every
            // other element keeps its current PDM info untouched.
            Map<OperationElement,List<SOAInfo>> elemsInfoMap = new HashMap<OperationElement,List<SOAInfo>>();

            for (int i = 0; i < n; i++) {

                OperationElement elem = elems[i];

                // The element's existing info provides the mfk and revision filters and the
                // user-entered properties that are carried over later.
                SOAInfo info = (SOAInfo) elem.getPDMInfo();

                try {
                    // An element with no dataset hits is skipped and gets no entry in the map.
                    if (!ObjectUtil.isEmpty(allDsArray[i])) {
                        List infoList = new ArrayList(16);

                        // mfkID may be replaced below by a default key, or set to null, which
                        // removes the key filter in the private findPDMInfo.
                        MultiFieldKeyID mfkID = info.getMultiFieldKeyID();
                        String revID = info.getItemRevision();
                        info.getDatasetDsc();
                        info.getItemDsc();
                        info.getItemName();
                        info.getItemRevisionDsc();
                        info.getItemType();

                        // The first pass over the datasets only decides whether this element is
                        // skipped, so a single inaccessible revision blocks every candidate of the
                        // element. The second pass builds candidates only when this is still
                        // false.
                        boolean skipPDMInfoCreation = false;

                        // check if there were projected ItemRevisions for the
                        // dataset, but have access denied
                        for (int j = 0; j < allDsArray[i].length; j++) {
                            // get dataset from all
                            Dataset ds = allDsArray[i][j];

                            // if dataset version is 0 then check the Relations
                            if (SOADatasetHelper.isDataset0(ds)) {
                                // The dataset is looked up among the version-zero keys; revs is
                                // the parent list that was stored for it.
                                ItemRevision[] revs = (ItemRevision[]) zeroDsToParents
                                        .get(ds);

                                // Only revs[0] is used to reach the item; a null item means the
                                // current user cannot read it.
                                if (revs.length != 0) {
                                    // take out one revision from the set of revisions; and get its Item
                                    Item item = SOAItemHelper.getExistingItem(revs[0]);

                                    // if the current user does not have access
                                    // to the item for this particular
                                    // ItemRevision,
                                    // then skip the creation of PDMInfo
                                    if (item == null) {
                                        // The break leaves the dataset loop, so no later dataset
                                        // of this element is examined.
                                        skipPDMInfoCreation = true;
                                        break;
                                    }

                                    // take out each ItemRevision; check if it is denied access, if so skip the PDMInfo creation for this model.
                                    for (int inx = 0; inx < revs.length; inx++) {
                                        // A null entry inside the revision array marks a revision
                                        // the user cannot read. This break leaves only the inner
                                        // loop, so the mfk checks below still run before the flag
                                        // is acted on.
                                        if (revs[inx] == null) {
                                            skipPDMInfoCreation = true;
                                            break;
                                        }
                                    }

                                    // if no MultiFieldKeyID is known yet, build one with default values
                                    // and drop it again if its non item id values match the existing item
                                    if (ObjectUtil.isEmpty(mfkID)) {

                                        // get a new multi field key id populated with default values for the non item id fields
                                        mfkID = SOAItemHelper.getNewMFKIDWithDefaultValues(elem);

                                        // if all the values for fields other than item id
                                        // match the existing item, then set the mfkID to null;
                                        if (compareNonItemIDMFKValues(mfkID, SOAItemHelper.getExistingMFKID(item)))
                                            mfkID = null;
                                    }
                                } else {
                                    // check if the ds is already in the collection for dsOfInaccessibleRevs, if so skip the PDMInfoCreation
                                    if (dsOfInaccessibleRevs.contains(ds)) {
                                        // A dataset with no visible parent that was recorded as
                                        // having inaccessible revisions blocks the element.
                                        skipPDMInfoCreation = true;
                                        break;
                                    }
                                }

                                // Do not create a PDMInfo if we have found access restricted Items/ItemRevisions in Teamcenter
                                // get the FinderService response
                                Finder.FindWorkspaceObjectsResponse response = SOADatasetHelper.getFinderServiceResponse();

                                // collect the CAD names whose lookup failed with an access error
                                ArrayList failedCADIDs = new ArrayList();
                                // The finder response is examined only while the element is still
                                // a candidate; failedCADIDs is rebuilt for each dataset.
                                if (response != null && !skipPDMInfoCreation) {
                                    ServiceData data = response.serviceData;
                                    // These codes must stay the same as the two checked in the
                                    // inner loop below.
                                    int[] verifyCodes = {
                                            214000,
                                            515001};
                                    if (SOAExceptionHelper.hasErrorCodes(data,
                                            verifyCodes)) {
                                        // Partial errors are consumed in order, shared across
                                        // outputs. Each output owns as many error slots as it has
                                        // found objects. Example: outputs with 2 and 3 objects map
                                        // errors 0 to 1 to the first name and errors 2 to 4 to the
                                        // second, capped at errorSize.
                                        Finder.FindWorkspaceObjectsOutput[] output = response.outputList;
                                        int jj = 0;
                                        int errorSize = data.sizeOfPartialErrors();
                                        // get the outputs individually and figure out the failed CAD IDs and store them in a List
                                        for (int ii = 0; ii < output.length; ii++) {
                                            int count = output[ii].foundObjects.length;
                                            // findSetIndex points back into the search sets, so
                                            // names must be in the same order as the query built
                                            // from it.
                                            String cadName = names[output[ii].findSetIndex];
                                            // Take out the error codes corresponding to each cadName by looping between jj and jj+count
                                            int kk = count + jj;
                                            for (; jj < kk
                                                    && jj < errorSize; jj++) {
                                                int[] codes = data
                                                        .getPartialError(jj)
                                                        .getCodes();
                                                for (int ff = 0; ff < codes.length; ff++) {
                                                    LogHolder
                                                            .debug("Error code obtained for access restriction check for "
                                                                    + cadName
                                                                    + " "
                                                                    + codes[ff]);
                                                    if (codes[ff] == 214000
                                                            || codes[ff] == 515001) {
                                                        failedCADIDs
                                                                .add(cadName);
                                                        // Moving jj to kk - 1 lets the loop increment end
                                                        // this name's error range, so the next output starts
                                                        // at its own slots.
                                                        jj = kk - 1;
                                                        // Got the error for the cad name, don't need to go thru rest the errors,
                                                        // so move jj to the end of this cad name's errors
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Do not create a PDMInfo for this model if we have found Items/ItemRevisions that are access restricted.
                                if (failedCADIDs.contains(SOADatasetHelper
                                        .getName(ds))) {
                                    // The dataset's name is compared with the names that reported
                                    // an access error; a match blocks the element and ends its
                                    // dataset scan.
                                    skipPDMInfoCreation = true;
                                    failedCADIDs.clear();
                                    break;
                                }
                            }
                        }

                        // Find PDMInfo only if there were no projectory
                        // ItemRevisions with access denied
                        if (!skipPDMInfoCreation) {
                            // Second pass: only version-zero datasets produce candidates, each
                            // appended to infoList and filtered by mfkID and revID.
                            for (int j = 0; j < allDsArray[i].length; j++) {
                                // get dataset from all
                                Dataset ds = allDsArray[i][j];

                                // if dataset version is 0 then check the Relations
                                if (SOADatasetHelper.isDataset0(ds)) {
                                    // revs is the parent list stored earlier for this version-zero
                                    // dataset.
                                    ItemRevision[] revs = (ItemRevision[]) zeroDsToParents
                                            .get(ds);

                                    // use Relations methods to find Items &
                                    // ItemRevisions from the zero dataset.
                                    findPDMInfo(infoList, mfkID, revID,
                                            ds, revs);
                                }
                            }
                        } else {
                            // set iman component information to null in the SOAInfo
                            info.setIMANComponentDataset(null);
                            // Clearing the component links stops the element's info from pointing
                            // at objects it cannot read. Its entry in the map stays empty, so
                            // addPDMInfoToModel leaves the element as it is.
                            info
                                    .setIMANComponentItemRevision(null);
                        }

                        // remember the found infos of the element for filtering

                        elemsInfoMap.put(elem, infoList);
                    }
                } catch (CADPDMException e) {
                    // Log that we found no PDMInfo
                    LogHolder.log(Log.DEVELOPER_DEBUG, "Error finding identity based on model name-type search for model ", elem,e);
                }
            }

            // Keys and lists are copied into index-aligned arrays because filterPDMInfo works by
            // position. It clears and refills these same List objects, so its pruning is visible
            // here.
            Collection<OperationElement> elemsToFilter = elemsInfoMap.keySet();
            OperationElement[] elemsToFilterArr = elemsToFilter.toArray(new OperationElement[0]);

            List[] infosToFilterArr = new List[elemsToFilterArr.length];

            for (int i = 0; i < elemsToFilterArr.length; i++ ) {
            	infosToFilterArr[i] = elemsInfoMap.get(elemsToFilterArr[i]);
            }

            // The return value is not used; only the in-place changes to the lists matter.
            filterPDMInfo(elemsToFilterArr, infosToFilterArr);

            for (int i = 0; i < elemsToFilterArr.length; i++) {
                OperationElement elem = elemsToFilterArr[i];
                List<SOAInfo> infoList = infosToFilterArr[i];

                // Elements whose lists are empty after filtering add 0 and keep their current
                // info.
                result += addPDMInfoToModel(elem, infoList);
            }

            // Clears the recorded datasets so the next call starts with an empty list.
            SOARelationHelper.clearDatasetsOfInaccessibleRevs();

        }

        return result;
    }

    /**
     * Returns true when at least one non-master got one or more infos through its master. An empty
     * input yields no holders and returns false before nonmasters[0] is read.
     */
    public static boolean findPDMIdNonMasters(OperationElement[] nonmasters) throws CADPDMException {
    	boolean result = false;

    	ArrayList<SOANonMasterDataHolder> nonMasterDatHolders = createNonMasterDataHolder(nonmasters);

    	if (nonMasterDatHolders.size() == 0) {
        	LogHolder.log(Log.DEVELOPER_DEBUG, "Non of the models has associated master model. Hence cannot find the PDM identity of the models using the non master relation expansion");
        	return result;
    	}

    	// Every element is assumed to belong to the first element's operation collection.
    	OperationCollection c = nonmasters[0].getOperationCollection();
        SOAElementCollector ec = new SOAElementCollector(c);
        SOANonMasterCollector nc = new SOANonMasterCollector(ec);
        // checkNonMastersExistenceInTeamcenter fills each holder's dataset and revision lists; the
        // validation below depends on that.
        nc.checkNonMastersExistenceInTeamcenter(nonMasterDatHolders);

        // check if the items for the models are already existing in Teamcenter.
        validateNonMasterForExistingItem(nonMasterDatHolders);

        // Each holder now carries the datasets and revisions found for its non-master model, or
        // empty lists.
        for (Iterator iter = nonMasterDatHolders.iterator(); iter.hasNext();) {
        	SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder) iter.next();

        	OperationElement elem = dataHolder.getNonMasterModel();

	        // Continue if the dsList is not created by the checkNonMastersExistenceInTeamcenter method
        	ArrayList dsList = dataHolder.getNonMasterDatasets();
        	ArrayList irList = dataHolder.getNonMasterItemRevs();

	        // Having no data at all is only logged; the dataset check below decides whether a
	        // lookup happens.
	        if (ObjectUtil.isEmpty(dsList) && ObjectUtil.isEmpty(irList)) {
	            LogHolder.log(Log.DEVELOPER_DEBUG, "Non master data not found from SOANonMasterCollector.getNonMastersDatasets for ", elem);
	        }


	        if (ObjectUtil.isEmpty(dsList)) {
	            LogHolder.log(Log.DEVELOPER_DEBUG, "PDMinfo not found for ", elem, " using non master relation expansion");
	        }
	        else {
		        // The current info supplies the revision and key filters for the lookup.
		        SOAInfo info = (SOAInfo) elem.getPDMInfo();

		        String revID = info.getItemRevision();
		        info.getItemID();

		        // The array overload of findPDMInfo indexes datasets by revision position, so the
		        // two lists are read as parallel, entry by entry.
		        ItemRevision[] revs = new ItemRevision[irList.size()];
		        revs = (ItemRevision[]) irList.toArray(revs);
		        Dataset[] datasets = new Dataset[dsList.size()];
		        datasets = (Dataset[]) dsList.toArray(datasets);

		        List infoList = new ArrayList();
		        MultiFieldKeyID mfkID = info.getMultiFieldKeyID();

		        // Candidates whose key or revision disagree with a non-empty filter are dropped.
		        findPDMInfo(infoList, mfkID, revID, datasets, revs);

		        // The last candidate becomes the primary info and the rest are added as multi
		        // infos.
		        int numPdmFound = addPDMInfoToModel(elem, infoList);
		        if(numPdmFound > 0)
		        	result = true;
	        }
        }
        return result;
    }

    /**
     * Runs only the item-conflict validation. checkNonMastersExistenceInTeamcenter is not called,
     * so each holder is validated with whatever dataset list it carries when it is built.
     */
    public static void checExistanceOfNonMasterWithUnknowwnMaster(OperationElement[] nonmasters) throws CADPDMException{

    	ArrayList<SOANonMasterDataHolder> nonMasterDatHolders = createNonMasterDataHolder(nonmasters);

    	if(nonMasterDatHolders.size() > 0)
    		validateNonMasterForExistingItem(nonMasterDatHolders);
    }

    /**
     * Builds one holder per non-master that has masters in the operation; elements without masters
     * are only logged. An empty input returns an empty list before the collection is read.
     */
    private static ArrayList<SOANonMasterDataHolder> createNonMasterDataHolder(OperationElement[] nonmasters) {
    	ArrayList<SOANonMasterDataHolder> result = new ArrayList<SOANonMasterDataHolder>();

    	if(nonmasters.length <= 0)
    		return result;

    	OperationCollection c = nonmasters[0].getOperationCollection();

    	for (int ii = 0; ii < nonmasters.length; ii++) {
    		// The masters are taken to be ordered from the immediate master to the top master, as
    		// the code below relies on.
    		Collection allmasters = c.getAllMasters(nonmasters[ii]);
	    	if (!ObjectUtil.isEmpty(allmasters)) {
	    		OperationElement[] mastersElems = new OperationElement[allmasters.size()];
	    		allmasters.toArray(mastersElems);

	    		// get the top most master in the above array, which is the last element in the array
	    		OperationElement topMaster = mastersElems[mastersElems.length - 1];

				LogHolder.log(Log.DEVELOPER_DEBUG, "Finding PDMinfo for ", nonmasters[ii], " having master model = ", topMaster, " use non master relation expansion");

	    		if(mastersElems.length > 1) {
	    			OperationElement immediateMaster = mastersElems[0];
	    			SOANonMasterDataHolder dataHolder = new SOANonMasterDataHolder(topMaster, immediateMaster, nonmasters[ii]);
	    			result.add(dataHolder);
	    		}
	    		else {
    				SOANonMasterDataHolder dataHolder = new SOANonMasterDataHolder(topMaster, nonmasters[ii]);
	    			result.add(dataHolder);
	    		}
	    	}
	    	else {
	    		LogHolder.log(Log.DEVELOPER_DEBUG, "Master is not available in operation for non master model ", nonmasters[ii]);
	    	}
    	}
    	return result;
    }

    /**
     * Holders with no datasets are models not yet known in Teamcenter. Their default PDM info is
     * computed in one batch, and any model whose item already exists has the
     * associated-to-different-document flag set to false.
     */
    private static void validateNonMasterForExistingItem(ArrayList<SOANonMasterDataHolder> nonMasterDatHolders) throws CADPDMException {

    	ArrayList<SOANonMasterDataHolder> dataHolderNotKnowntoTC = new ArrayList<SOANonMasterDataHolder>();
    	// Holds the non-master elements that sit at the same positions as dataHolderNotKnowntoTC
    	// and are passed to findDefaultPDMInfo.
    	ArrayList nonMasterElements = new ArrayList();
        for (Iterator iter = nonMasterDatHolders.iterator(); iter.hasNext();) {
        	SOANonMasterDataHolder dataHolder = (SOANonMasterDataHolder) iter.next();
        	OperationElement nonMasterElem = dataHolder.getNonMasterModel();

        	ArrayList dsList = dataHolder.getNonMasterDatasets();

	        // Continue if the dsList is not created by the checkNonMastersExistenceInTeamcenter method
	        if (ObjectUtil.isEmpty(dsList)) {
	            LogHolder.log(Log.DEVELOPER_DEBUG, "Need to check Item conflict for ", nonMasterElem);
	            dataHolderNotKnowntoTC.add(dataHolder);
	            nonMasterElements.add(nonMasterElem);
	        }
	        else {
	            LogHolder.log(Log.DEVELOPER_DEBUG, "Found Identity by non master relation expansion ", nonMasterElem);
	        }
        }

        // Validate the non Master Models
        if (dataHolderNotKnowntoTC.size() == 0)
        	return;

    	OperationElement[] elements = new OperationElement[nonMasterElements.size()];
    	elements = (OperationElement[]) nonMasterElements.toArray(elements);

    	// check the Not Identified Models for Item conflict
    	SOADependencyMediator m =
            (SOADependencyMediator) ServiceManagerHolder.get().
            getMediator(SOADependencyMediator.class);
    	// Fills each element's PDM info with default values, which are then checked for an
    	// existing item.
    	m.findDefaultPDMInfo(elements);

    	for (int ii = 0; ii < elements.length; ii++) {
    		OperationElement elem = elements[ii];

    		// Null infos are skipped; only elements whose item is reported as existing in PDM are
    		// flagged.
    		if(elem.getPDMInfo() != null && ((SOAInfo)elem.getPDMInfo()).isItemInPDM().isTrue()) {
    			LogHolder.log(Log.DEVELOPER_DEBUG, "Found Conflicting Item for ", elem, " Setting the flag to show yield Icon");
    			elem.getPDMInfo().setConfAssociatedToDifferentDocInTC(false);
    		}

    	}
    }

	/**
	 * Returns the number of infos in the list, or 0 without changing the element when the list is
	 * empty. The last info becomes the primary one. Example: with three infos, info 2 is the
	 * primary and infos 0 and 1 are added as multi infos after the old multi collection is reset.
	 */
	private static int addPDMInfoToModel(OperationElement elem, List infoList)
			throws CADPDMException {
		int result = 0;
		// The user-entered values are read from the current info before it is replaced, so they
		// can be moved onto the new primary info.
		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		String datasetDsc = info.getDatasetDsc();
		String locDatasetDsc = info.getLocalizedDatasetDsc();
		String itemDsc    = info.getItemDsc();
		String locItemDsc = info.getLocalizedItemDsc();
		String itemName   = info.getItemName();
		String locItemName = info.getLocalizedItemName();
		String itemRevDsc = info.getItemRevisionDsc();
		String locItemRevDsc = info.getLocalizedItemRevisionDsc();
		String itemType   = info.getItemType();

		int numInfo = infoList.size();

		if (!(numInfo > 0)) {
			return result;
		}
		int last = numInfo - 1;

		// Information for adaptable properties in the last info of the list
		SOAInfo fixInfo  = (SOAInfo)infoList.get(last);

		// Fill in adaptable properties with non-empty values from the
		// element's current info.
		if (datasetDsc != null && datasetDsc.length() > 0) {
			fixInfo.setDatasetDsc(datasetDsc, locDatasetDsc);
		}
		if (itemDsc != null && itemDsc.length() > 0) {
			fixInfo.setItemDsc(itemDsc, locItemDsc);
		}
		if (itemName != null && itemName.length() > 0) {
			fixInfo.setItemName(itemName, locItemName);
		}
		if (itemRevDsc != null && itemRevDsc.length() > 0) {
			fixInfo.setItemRevisionDsc(itemRevDsc, locItemRevDsc);
		}
		if (itemType != null && itemType.length() > 0) {
			fixInfo.setItemType(itemType);
		}

		// Set main identifying information
		elem.setPDMInfo(fixInfo);


		// Set "mult" property only if more than one item identified
		if (numInfo > 1) {

			// Be sure to reset the existing collection
			elem.setMultiPDMInfo(null);

			// Identifying information
			for (int j = 0; j < last; j++) {
				// The loop stops before last, so the primary info is never also added as a multi
				// info.
				info = (SOAInfo)infoList.get(j);

				elem.addMultiPDMInfo(info, _comparator, false);
			}
		}
		result = numInfo;
		return result;
	}

    /**
     * Looks up one dataset's parent revisions and builds infos with no key or revision to match
     * against. Returns how many were added to tuples.
     */
    public static int findPDMInfo(Collection tuples, Dataset dataset)
            throws CADPDMException {
        Dataset[] datasets = new Dataset[1];
        datasets[0] = dataset;

        ItemRevision[][] revisions = SOADatasetHelper
                .findItemRevisions(datasets);
        return findPDMInfo(tuples, null, null, dataset, revisions[0]);
    }

    /**
     * Repeats the single dataset once per revision so that the array overload can pair them by
     * index.
     */
    private static int findPDMInfo(Collection tuples, MultiFieldKeyID mfkID,
            String revID, Dataset dataset, ItemRevision[] revisions)
            throws CADPDMException {

        Dataset[] datasets = new Dataset[revisions.length];

        for (int ii = 0; ii < revisions.length; ii++) {
            datasets[ii] = dataset;
        }

        return findPDMInfo(tuples, mfkID, revID, datasets, revisions);
    }

    /**
     * Core builder: one SOAInfo per revision that passes the filters, appended to tuples; returns
     * how many were added. datasets must have at least as many entries as revisions.
     */
    private static int findPDMInfo(Collection tuples, MultiFieldKeyID mfkID,
            String revID, Dataset[] datasets, ItemRevision[] revisions)
            throws CADPDMException {

        int result = 0;
        ServiceManager sm = ServiceManagerHolder.get();
        int n = revisions.length;

        for (int i = 0; i < n; i++) {
            ItemRevision revision = revisions[i];
            Item item = SOAItemHelper.getExistingItem(revision);
            MultiFieldKeyID candidateMFKID = null;
            String candidateRevID = null;
            // When the item or revision cannot be read, the candidate key and revision stay null,
            // so a non-empty filter rejects it.
            if (item != null && revision != null) {
                candidateMFKID = SOAItemHelper.getExistingMFKID(item);
                candidateRevID = SOAItemHelper.getExistingRevID(revision);
            }

            // Keep the candidate only if the mfk and revision used to look up
            // the dataset are empty or match it.
            if ((ObjectUtil.isEmpty(mfkID) || mfkID.equals(candidateMFKID))
                    && (ObjectUtil.isEmpty(revID) || revID
                            .equalsIgnoreCase(candidateRevID))) {

                // Example: with revID "B", a revision reporting "b" matches because the comparison
                // ignores case; with an empty mfkID, items with any key are kept.
                SOAInfo info = (SOAInfo) sm.newPDMInfo();
                String candidateItemID = SOAItemHelper.getExistingItemID(item);
                info.setMultiFieldKeyID(candidateMFKID);
                info.setItemID(candidateItemID);
                info.setItemRevision(candidateRevID);
                info.setDatasetType(SOADatasetHelper
                        .getDatasetTypeString(datasets[i]));
                info.setDatasetName(SOADatasetHelper.getName(datasets[i]));
                info.setIMANComponentItem(item);
                info.setIMANComponentItemRevision(revision);
                info.setIMANComponentDataset(datasets[i]);
                // The info carries the item, revision and dataset objects so that later steps can
                // reach them without another lookup.
                tuples.add(info);
                result++;
            }
        }

        return result;
    }

    /**
     * Groups a dataset's infos into itemMap as key, then PDM identifier, then info. Infos with the
     * same identifier overwrite each other, and a null key is also used as a map key.
     */
    public static int findPDMInfo(Map itemMap, Dataset ds)
            throws CADPDMException {
        List infoList = new ArrayList(4);
        // infoList starts empty, so positions 0 to result - 1 are exactly the infos just found.
        int result = findPDMInfo(infoList, ds);

        for (int i = 0; i < result; i++) {
            SOAInfo info = (SOAInfo) infoList.get(i);
            MultiFieldKeyID mfkID = info.getMultiFieldKeyID();

            // Use mfk as key to item map.

            Map revisions = (Map) itemMap.get(mfkID);
            if (revisions == null) {
                revisions = new HashMap(5);
                itemMap.put(mfkID, revisions);
            }
            revisions.put(info.getPDMIdentifier(), info);
        }

        return result;
    }

    /**
     * Adds one SOAInfo array per item key to items. Returns false when any key has more than one
     * revision entry, and true for an empty map or when every key has exactly one entry.
     */
    public static boolean addItemMapToItemCollection(Map itemMap,
            Collection items) {
        boolean result = true;

        for (Iterator iter = itemMap.values().iterator(); iter.hasNext();) {
            Map revMap = (Map) iter.next();

            int n = revMap.size();
            items.add(revMap.values().toArray(new SOAInfo[n]));
            if (n > 1) {
                result = false;
            }

        }
        return result;
    }

    /**
     * Prunes the candidate lists of non-master elements in place and never touches masters.
     * Returns true when any list was replaced. A list is replaced by its revision-matched
     * candidates if there are any; otherwise, when something was removed, by the kept candidates,
     * or by the no-file fallback when none were kept.
     */
    public static boolean filterPDMInfo(OperationElement[] elems, List[] infoLists)
            throws CADPDMException {
    	LogHolder.entering("SOAItemCollector.filterPDMInfo(OperationElement[] elems, List[] infoLists)");
        boolean result = false;

        // Three per-element buckets: kept candidates, candidates whose top-generic revision
        // matches, and master candidates whose named-reference file is missing.
        List[] infoListPrunedArr = new List[elems.length];
        for ( int i = 0 ; i < elems.length ; i++ ) {
        	infoListPrunedArr[i] = new ArrayList(16);
        }
        List[] irMatchedInfos = new List[elems.length];
        for ( int i = 0 ; i < elems.length ; i++ ) {
        	irMatchedInfos[i] = new ArrayList();
        }
        List[] infoListNoMasterInPDMs = new List[elems.length];
        for ( int i = 0 ; i < elems.length ; i++ ) {
        	infoListNoMasterInPDMs[i] = new ArrayList();
        }

        boolean[] removed_one = new boolean[elems.length];
        Arrays.fill(removed_one, false);
        // These four lists are parallel. Position i describes one deferred candidate, and the
        // batch result of getTopTeamcenterGeneric is read back at the same position.
        List<IManIdentifier> pdmIdsRequiringTopGeneric = new ArrayList<IManIdentifier>();
        List<SOAInfo> topCADGenericInfos = new ArrayList<SOAInfo>();
        List<Integer> infoIndexForWhichToFindTopGeneric = new ArrayList<Integer>();
        List<Integer> elemsToProcess = new ArrayList<Integer>();

        	for (int elemIndex = 0 ; elemIndex < elems.length ; elemIndex++) {

            OperationElement elem = elems[elemIndex];
            List infoList = infoLists[elemIndex];

            	// Masters have no entry in the buckets or flags, so the final loop leaves their
            	// lists unchanged.
            	if (!elem.isMaster()) {
                Map<OperationElement, List< List<SOAInfo> > > elemsInfoMap = new HashMap<OperationElement, List<List<SOAInfo>> >();
                elemsInfoMap.put(elem, infoList);
                String nr  = SOADatasetHelper.getNamedRef(elem);
                int numInfo = infoList.size();
                boolean isToolBoxModel = elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx");
                String documentName = elem.getCADIdentifier().getContainerName();
                        OperationCollection c = elem.getOperationCollection();

                // Each candidate is kept, removed, deferred to the batch top-generic check, or
                // placed in the fallback bucket.
                for (int infoIndex = 0 ; infoIndex < numInfo ; infoIndex++) {
                    SOAInfo testInfo = (SOAInfo) infoList.get(infoIndex);

                    Dataset dataset = testInfo.getIMANComponentDataset();
                    	try {
                            if (dataset != null && isToolBoxModel) {
                            // getting the document name stored for the Dataset
                                SOAMetadataMediator swm =
                                    (SOAMetadataMediator) ServiceManagerHolder.get()
                                    .getMediator(SOAMetadataMediator.class);
                                String documentNameInPDM = swm.getDocumentName(dataset);

                                // if the DocumentName is not matching then remove this infoList entry.
                                if (documentName != null && !documentName.equalsIgnoreCase(documentNameInPDM)) {
                                    removed_one[elemIndex] = true;
                                }
                                // if found that the Document name is matching to the ds document name then add it to the pruned list
                                else {
                                    infoListPrunedArr[elemIndex].add(testInfo);
                                }
                        }
                        else if(dataset != null && !SOADatasetHelper.isMaster(dataset)){
                            // Candidates whose dataset is a non-master are compared through the
                            // element's master in the collection.
                            CADIdentifier topCADGenericId = c.getMaster(elem).getCADIdentifier();
	                   		if (topCADGenericId != null) {
		                   		// Get the top cad generic element for the non master element
		                   		OperationElement topCADElem = c.get(topCADGenericId);
		                   		if (topCADElem != null) {
		                           SOAInfo topCADGenericInfo = (SOAInfo) topCADElem.getPDMInfo();
		                            IManIdentifier[] imanIDs = new IManIdentifier[1];
		                            imanIDs[0] = (IManIdentifier) testInfo.getPDMIdentifier();

		                        // The PDM identifier is queued for one batch call instead of a
		                        // call per candidate.
		                        pdmIdsRequiringTopGeneric .add(imanIDs[0]);
		                        topCADGenericInfos .add(topCADGenericInfo);
		                        infoIndexForWhichToFindTopGeneric .add(infoIndex);
		                        elemsToProcess .add(elemIndex);
	                            } else {
	                            	infoListPrunedArr[elemIndex].add(testInfo);
	                            }
	                            } else {
	                            	infoListPrunedArr[elemIndex].add(testInfo);
	                            }
                            }
                            else if(dataset != null && SOADatasetHelper.getImanFile(dataset, nr) == null) {
                            	// A master dataset lacking the element's named-reference file is
                            	// removed for now, but kept as a fallback.
                            	infoListNoMasterInPDMs[elemIndex].add(testInfo);
                            	removed_one[elemIndex] = true;
                            } else {
                                // otherwise drop this entry
                                removed_one[elemIndex] = true;
                                }

                        } catch (CADPDMException e) {
                        // A candidate that throws is neither kept nor marked removed, so it
                        // survives only when nothing else in its list was removed.
                        LogHolder.log(Log.DEVELOPER_DEBUG, "Error filtering PDMInfo " + testInfo
                                + " for non-master model" , elem, e);
                      }
                   }
                }
            }

        if (!ObjectUtil.isEmpty(pdmIdsRequiringTopGeneric)) {
        	// One batch call resolves every deferred identifier to its top Teamcenter generic, in
        	// the same order as the parallel lists.
        	IManIdentifier[] imanIDs = pdmIdsRequiringTopGeneric.toArray(new IManIdentifier[0]);
        	PDMIdentifier[] topTeamcenterGenericIds = getTopTeamcenterGeneric(imanIDs);
	        for (int i = 0; i < topTeamcenterGenericIds.length; i++) {
	            IManIdentifier topTeamcenterGenericId = (IManIdentifier) topTeamcenterGenericIds[i];
	            int testInfoIdx = infoIndexForWhichToFindTopGeneric .get(i);
	            int elemIdx = elemsToProcess .get(i);
	            List testInfoList = infoLists[elemIdx];
	            SOAInfo testInfo = (SOAInfo) testInfoList.get(testInfoIdx);
	            OperationElement elem = elems[elemIdx];

	            if (topTeamcenterGenericId != null) {

		            	String testTopTeamcenterDatasetName = topTeamcenterGenericId.getDatasetName();

		            	SOAInfo topCADGenericInfo = topCADGenericInfos.get(i);
		            	String topCADGenericDatasetName = topCADGenericInfo.getDatasetName();

                    	// When either dataset name is unknown, the candidate is kept without
                    	// further checks.
                    	if (topCADGenericDatasetName == null || testTopTeamcenterDatasetName == null) {
	                        infoListPrunedArr[elemIdx].add(testInfo);
                    	}
                    	else if (!topCADGenericDatasetName.equalsIgnoreCase(testTopTeamcenterDatasetName)) {
                            // The top generics differ by dataset name, so the candidate is dropped
                            // and the element's info is flagged.
                            elem.getPDMInfo().setConfAssociatedToDifferentDocInTC(false);
	                        removed_one[elemIdx] = true;
	                    }
		            	else {
		            		MultiFieldKeyID topGenericMFKIDInTC =
		            			(MultiFieldKeyID) topTeamcenterGenericId.getMultiFieldKeyID();
		            		MultiFieldKeyID topCADGenericMFKID = topCADGenericInfo.getMultiFieldKeyID();

		            		// The candidate is dropped only when both keys are known and differ;
		            		// if either is empty, it is kept.
		            		if (!ObjectUtil.isEmpty(topGenericMFKIDInTC) && !ObjectUtil.isEmpty(topCADGenericMFKID) && !topGenericMFKIDInTC.equals(topCADGenericMFKID)) {
		                        removed_one[elemIdx] = true;
		            		}
		            		else {
		                        infoListPrunedArr[elemIdx].add(testInfo);

		                        String revRevInTC = topTeamcenterGenericId.getItemRevision();
		                        String itemRevinCAD = topCADGenericInfo.getItemRevision();

		                        // remember the info if the item revision of the top generic in Teamcenter matches the one in CAD
		                        if (!ObjectUtil.isEmpty(revRevInTC) && !ObjectUtil.isEmpty(itemRevinCAD) && revRevInTC.equalsIgnoreCase(itemRevinCAD))
		                            irMatchedInfos[elemIdx].add(testInfo);
		            		}
		            	}
	            }
	            else {
                    // With no top generic found in Teamcenter, the candidate is kept and its own
                    // flag is set to false.
                    testInfo.setConfAssociatedToDifferentDocInTC(false);
	                infoListPrunedArr[elemIdx].add(testInfo);
	            }
	        }
        }

        // if any item revisions matched between non master and top level master, then clear other items from the base list of info, just keep the information as such.
        	for (int elemIndex = 0 ; elemIndex < elems.length ; elemIndex++) {
        		List infoList = infoLists[elemIndex];

        		// Revision-matched candidates replace the whole list, even when other candidates
        		// were kept.
        		if (irMatchedInfos[elemIndex].size() > 0){
        			infoList.clear();
        			infoList.addAll(irMatchedInfos[elemIndex]);
        			result = true;
        		}
        	else if (removed_one[elemIndex]) {
                    // When nothing was kept, the master candidates that lacked the named-reference
                    // file are used instead of leaving the list empty.
                    if (infoListPrunedArr[elemIndex].size() == 0) {
                        infoListPrunedArr[elemIndex].addAll(infoListNoMasterInPDMs[elemIndex]);
                    }

                infoList.clear();
                infoList.addAll(infoListPrunedArr[elemIndex]);
                 // result becomes true once any element's list has been replaced.
                 if (!result) {
                  result = removed_one[elemIndex];
                }
        	}
        }

        LogHolder.exiting("SOAItemCollector.filterPDMInfo(OperationElement[] elems, List[] infoLists)");
        return result;
    }

    /**
     * True when every property of the first key other than item_id, compared ignoring case, is
     * present in the second key with a non-null value equal to it, ignoring case. A first key
     * holding only item_id yields true. Example: region "EU" and "eu" match; a missing property or
     * a null value in the second key gives false.
     */
    private static boolean compareNonItemIDMFKValues(MultiFieldKeyID mfkID1, MultiFieldKeyID mfkID2) {
        boolean match = true;
        MultiFieldKey key1 = mfkID1.getMultiFieldKey();
        MultiFieldKey key2 = mfkID2.getMultiFieldKey();
        List<String> key1MFKProps = Arrays.asList(key1.getPropertyNames());
        List<String> key2MFKProps = Arrays.asList(key2.getPropertyNames());
        Iterator<String> iter = key1MFKProps.iterator();

        while(iter.hasNext()) {
           String prop = iter.next();
           if (prop.equalsIgnoreCase("item_id")) {
               continue;
           }

           if (!key2MFKProps.contains(prop) || mfkID2.getPropertyValue(prop) == null) {
               match = false;
               break;
           }

           if(!mfkID2.getPropertyValue(prop).equalsIgnoreCase(
                   mfkID1.getPropertyValue(prop))) {
              match = false;
              break;
          }
      }

        return match;
    }

    /**
	 * This method finds the top Teamcenter generic for the input imanids of the operation elements.
	 * @param imanIDs
	 * @return the top Teamcenter generic identifiers, one per input id
	 */
	protected static PDMIdentifier[] getTopTeamcenterGeneric(IManIdentifier[] imanIDs) throws CADPDMException {
		// The result array has one slot per input; slots stay null where no top generic is found.
		LogHolder.entering("SOAItemCollector.getTopTeamcenterGeneric(IManIdentifier[] imanIDs)");
		PDMIdentifier[] result =new IManIdentifier[imanIDs.length];
		ServiceManager sm = ServiceManagerHolder.get();


		SOADependencyMediator m =
			(SOADependencyMediator) ServiceManagerHolder.get().getMediator(SOADependencyMediator.class);

		PDMIdentifier[] ids = new PDMIdentifier[imanIDs.length];
		// Gives one master identifier per input, or null where there is none; each later array is
		// sized and indexed to match it.
		ids = m.getMasterPDMIdentifiers(imanIDs);

		List<IManIdentifier> nonNullIdsList = new ArrayList<IManIdentifier>();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != null) {
				nonNullIdsList.add((IManIdentifier) ids[i]);
			}
		}

		IManIdentifier[] nonNullIds = nonNullIdsList.toArray(new IManIdentifier[0]);

		PDMIdentifier[] masterIds = new PDMIdentifier[imanIDs.length];
		PDMIdentifier[] nonMasterIds = null;

		// Datasets come back only for the non-null identifiers and are placed back in order.
		// Example: ids [X, null, Y] with datasets [dX, dY] become [dX, null, dY].
		Dataset[] ds = SOADatasetHelper.getExistingDatasets(nonNullIds);

		Dataset[] datasets = new Dataset[ids.length];

		int dsIdx = 0;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != null) {
				datasets[i] = ds[dsIdx++];
			}
		}



		// Each position with a dataset goes to exactly one bucket, master or non-master; the
		// non-master array is created only when it is first needed.
		for (int i = 0; i < datasets.length; i++) {
			Dataset dataset = datasets[i];
			PDMIdentifier id = ids[i];
			if(dataset != null) {
				if (SOADatasetHelper.isMaster(dataset)) {
					masterIds[i] = id;
				}
				else {
					if (nonMasterIds == null)
						nonMasterIds = new PDMIdentifier[imanIDs.length];
					nonMasterIds[i] = id;
				}
			}
		}

    	List<Dataset> nonNullDatasets = new ArrayList<Dataset>();
		for (int i = 0; i < datasets.length; i++) {
			if (datasets[i] != null)
				nonNullDatasets .add(datasets[i]);
		}
		Dataset[] datasetsToFindItemRevisions = nonNullDatasets.toArray(new Dataset[nonNullDatasets.size()]);

		// Revisions are fetched for the non-null datasets; indexOf maps each dataset back to its
		// row in the result.
		ItemRevision[][] revisions = SOADatasetHelper.findItemRevisions(datasetsToFindItemRevisions);

		for (int i = 0; i < masterIds.length; i++) {
			PDMIdentifier id = masterIds[i];
			Dataset dataset = datasets[i];
			if(id != null && dataset != null && SOADatasetHelper.isMaster(dataset)) {

				int index = nonNullDatasets .indexOf(dataset);

				ItemRevision[] revisionsForDataset = index != -1 ? revisions[index] : null;

	    		if (revisionsForDataset != null) {
		    		// When a master dataset has several revisions, the last readable one sets
		    		// result[i].
		    		for (int j = 0; j < revisionsForDataset.length; j++) {
		    		ItemRevision revision = revisionsForDataset[j];
		    			if(revision != null) {
			    			Item item = SOAItemHelper.getExistingItem(revision);
			    			String itemId = SOAItemHelper.getExistingItemID(item);
		    				MultiFieldKeyID mfkId =SOAItemHelper.getExistingMFKID(item);
			    			SOAInfo info = (SOAInfo) sm.newPDMInfo();
			    			info.setDatasetType(id.getPDMType().getString());
			    			info.setDatasetName(((IManIdentifier) id).getDatasetName());
			    			info.setItemID(itemId);
			    			info.setMultiFieldKeyID(mfkId);
			    	        info.setItemRevision(SOAItemHelper.getExistingRevID(revision));
			    	        info.setIMANComponentItemRevision(revision);
			    	        info.setIMANComponentItem(item);
		    				result[i] = (IManIdentifier) info.getPDMIdentifier();
		    			}
		    		}
	    		}
			}
		}

		// resolve the non master ids recursively up to their top generic
		if (!ObjectUtil.isEmpty(nonMasterIds)) {
			// Non-master masters are resolved by calling this method again, climbing one level per
			// call until a master dataset is reached. Example: non-master slots [null, P, null, Q]
			// send [P, Q], and their answers fill positions 1 and 3 in order.
			List<PDMIdentifier> nonMasterIdList =  new ArrayList<PDMIdentifier>();
			for (int i = 0; i < nonMasterIds.length; i++) {
				if (nonMasterIds[i] != null)
					nonMasterIdList .add(nonMasterIds[i]);
			}
			IManIdentifier[] newImanIDs = nonMasterIdList.toArray(new IManIdentifier[0]);
			PDMIdentifier[] newMasterIds = getTopTeamcenterGeneric(newImanIDs);

			int newMasterIdsIdx = 0;
			for (int i = 0; i < nonMasterIds.length; i++) {
				// Master and non-master positions are disjoint, so these slots are still null and
				// receive the recursive answers in sequence.
				if (nonMasterIds[i] != null && result[i] == null) {
					if (newMasterIdsIdx < newMasterIds.length) {
						result[i] = newMasterIds[newMasterIdsIdx];
						newMasterIdsIdx++;
					}
				}	
			}
		}
		
		LogHolder.exiting("SOAItemCollector.getTopTeamcenterGeneric(IManIdentifier[] imanIDs)");
		return result;
	}

}
