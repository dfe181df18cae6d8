/*
 * Finds and fills in the PDM identity (item, revision, dataset and permanent identifiers) of CAD
 * operation elements over a SOA connection. findPDMIdentifiers is the main entry. It first tries
 * the identities recorded in the registry through findRegisteredPDMInfo. Elements still unknown
 * then get either default item and revision values (findDefaultPDMInfo) or a search over unique
 * CAD identifiers (findPDMInfo), followed by a lookup of existing datasets.
 * findMissingPDMIdentifiers and addMissing handle relation children that are absent from the
 * operation collection: they create elements for them and feed them back through
 * findPDMIdentifiers. Per-element results live on each element's SOAInfo, whose three-state in-PDM
 * flags decide which step an element goes through, while SOAPDMFindInfo objects carry the
 * transient search state between passes.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.sw.SWConfig;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Its only instance state is the search-algorithm selector; everything else it reads or changes
 * lives on the operation elements and collections passed into each call.
 */
public class SOADependencyMediatorImpl implements SOADependencyMediator
{
    // 1 selects the default-identity search, anything else the unique-element search
    private int _algorithm = 0;

    public SOADependencyMediatorImpl()
    {
    }

    /**
     * Resolves PDM info for every element whose in-PDM state is unknown and returns false if any
     * element ends up with a multi-PDM info, or if the unique search finds nothing or throws. When
     * parents is given it must match elems index for index, because each parent is handed to the
     * registry lookup with its child. Elements whose state is already known are not searched
     * again; they only take part in the multi-PDM check.
     */
    public boolean findPDMIdentifiers(OperationElement parents[], OperationElement elems[]) throws CADPDMException
    {
        boolean result = true;
        int n = elems.length;
        // Parallel arrays of different lengths would pair children with the wrong parents, so they
        // are rejected up front.
        if (parents != null && parents.length != n)
            throw new ProgrammerException("parents and elems arrays must be the same length");
        ServiceManagerHolder.get().getOperationMonitor();
        List needFindElems = null;
        List needFindParents = null;
        for (int i = 0; i < n; i++)
        {
            SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
            if (!info.isInPDM().isUnknown())
            {
                // A known element that still carries multi-PDM info has more than one candidate
                // identity, which makes the whole call report false.
                if (elems[i].getMultiPDMInfo() != null)
                    result = false;
            } else
            {
                // The lists are created only when the first unknown element turns up; a null list
                // therefore means there was nothing to search.
                if (needFindElems == null)
                {
                    needFindElems = new ArrayList();
                    if (parents != null)
                        needFindParents = new ArrayList();
                }
                needFindElems.add(elems[i]);
                // needFindParents is filled in step with needFindElems, so entry i of each list
                // still belongs to the same child.
                if (parents != null)
                    needFindParents.add(parents[i]);
            }
        }

        if (needFindElems != null)
        {
            int nFind = needFindElems.size();
            OperationElement elemsToFind[] = new OperationElement[nFind];
            needFindElems.toArray(elemsToFind);
            OperationElement parentsToFind[] = null;
            if (needFindParents != null)
            {
                parentsToFind = new OperationElement[nFind];
                needFindParents.toArray(parentsToFind);
            }
            // The registry is tried first because it is cheaper than a server search. It can set
            // an element's state to true or false, or leave it unknown.
            findRegisteredPDMInfo(parentsToFind, elemsToFind);
            // The list is reused to hold only the elements the registry left unknown. For example,
            // if 5 elements go in and the registry resolves 3, only 2 go on to the searches below.
            needFindElems.clear();
            for (int i = 0; i < nFind; i++)
            {
                SOAInfo info = (SOAInfo)elemsToFind[i].getPDMInfo();
                if (info.isInPDM().isUnknown())
                    needFindElems.add(elemsToFind[i]);
            }

            if (needFindElems.size() > 0)
            {
                elemsToFind = new OperationElement[needFindElems.size()];
                needFindElems.toArray(elemsToFind);
                // With algorithm 1, the still-unknown elements get default item and revision ids
                // and then a dataset lookup, instead of a server search keyed by CAD identifier.
                if (_algorithm == 1)
                {
                    findDefaultPDMInfo(elemsToFind);
                    SOADatasetHelper.findExistingDatasets(elemsToFind);
                    ServiceManager sm = ServiceManagerHolder.get();
                    // In a sync operation the instance-or-generic marking covers the full elems
                    // array, not just the elements searched here.
                    if (sm.getOperationType().getInt() == OperationType.SYNC_INT)
                        SOADatasetHelper.setInstanceOrGeneric(elems);
                } else
                {
                    // find PDM info for unique operation elements
                    Map<CADIdentifier, OperationElement> elemsToFindMap = new HashMap<CADIdentifier,OperationElement>();
                    for (int i = 0; i < elemsToFind.length; i++)
                    {
                        // Keying by CADIdentifier collapses duplicates, so three elements with
                        // equal identifiers cause one search. The last element put for an
                        // identifier becomes that identifier's representative.
                        elemsToFindMap.put(elemsToFind[i].getCADIdentifier(), elemsToFind[i]);
                    }
                    OperationElement uniqueElemsToFind[] = elemsToFindMap.values().toArray(new OperationElement[0]);
                    try
                    {
                        // A false return only lowers the result; processing goes on so that the
                        // elements still get their datasets and shared info.
                        if (!findPDMInfo(uniqueElemsToFind))
                        {
                            result = false;
                        }
                    } catch (CADPDMException ce)
                    {
                        // On an exception the method logs and returns false at once, so the
                        // dataset lookup, the copy to duplicates and the sync marking are all
                        // skipped.
                        LogHolder.log(Log.ERROR,"Error occurred while finding PDMIdentity of models using search of item/revision/dataset tuples that match the models' CADIdentifier.",ce);
                        result = false;
                        return result;
                    }
                    
                    // find PDM info for all the elements using unique elements
                    SOADatasetHelper.findExistingDatasets(uniqueElemsToFind);
                    // Each element, duplicates included, takes the PDM info and multi-PDM info of
                    // the representative searched for its CAD identifier.
                    for (int i = 0; i < elemsToFind.length; i++)
                    {
                        OperationElement elem = elemsToFind[i];
                        OperationElement processedElem  = elemsToFindMap.get(elem.getCADIdentifier());
                        elem.setPDMInfo(processedElem.getPDMInfo());
                        elem.setMultiPDMInfo(processedElem.getMultiPDMInfo());
                    }
                    
                    ServiceManager sm = ServiceManagerHolder.get();
                    if (sm.getOperationType().getInt() == OperationType.SYNC_INT)
                        SOADatasetHelper.setInstanceOrGeneric(elems);
                }
            }
        }
        return result;
    }

    /**
     * Collects relation children of parents that are in PDM, or that the CAD handler treats as
     * managed non-masters, when those children are not present as non-missing elements. It then
     * resolves them through addMissing. Returns false when a child was found with non-empty
     * multi-PDM info.
     */
    public boolean findMissingPDMIdentifiers(OperationCollection oc, ObjectFilter filter) throws CADPDMException
    {
        boolean result = true;
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        List missing = null;
        HashSet uniqElementToProcess= new HashSet();
        Iterator iter = oc.getIterator();
        ServiceManagerHolder.get().getOperationMonitor();
        while (iter.hasNext())
        {
            OperationElement parent = (OperationElement)iter.next();
            PDMInfo info = parent.getPDMInfo();
            // Relations of parents outside PDM are ignored, unless the parent is a managed
            // non-master.
            if (info.isInPDM().isTrue() || cad.isManagedNonMaster(parent))
            {
                CADRelation rels[] = parent.getRelations();
                int n = rels.length;
                for (int i = 0; i < n; i++)
                {
                    CADIdentifier id = rels[i].getChild();
                    // A null here means the collection has no regular element for this child, so
                    // its identity has to be searched for.
                    if (oc.getNonMissing(id) == null)
                    {
                        if (missing == null)
                            missing = new ArrayList();
                        // HashSet.add returns false for an identifier already seen. A child
                        // referenced by several parents is therefore searched once, paired with
                        // the first parent that referenced it.
                        if(uniqElementToProcess.add(id))
                            missing.add(new SOAPDMFindInfo(parent, id));
                    }
                }
            }
        }
        if (missing != null)
        {
            addMissing(oc, missing, filter);
            for (iter = missing.iterator(); iter.hasNext();)
            {
                SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
                // addMissing sets elem to null for children it could not find, so those entries
                // are skipped here.
                if (fi.elem != null && !ObjectUtil.isEmpty(fi.elem.getMultiPDMInfo()))
                    result = false;
            }

        }
        return result;
    }

    /**
     * The configuration decides between a search that handles masters and non-masters separately
     * and a single collector search. In the single path, true means the collector reported a
     * positive count.
     */
    public boolean findPDMInfo(OperationElement elems[]) throws CADPDMException
    {
        boolean result = false;
        if (ServiceManagerHolder.get().getConfig().getUseNonMasterRelForNonMastersEnable())
        {
            result = findPDMInfoUseNonMasterRelForNonMasters(elems);
        }
        else
        {
            if (SOAItemCollector.findPDMInfo(elems) > 0)
                result = true;
        }
        return result;
    }

    /**
     * Masters are searched before non-masters because the non-master step only uses the relation
     * search for non-masters whose master already reads as in PDM. Returns true if either search
     * succeeds.
     */
    public boolean findPDMInfoUseNonMasterRelForNonMasters(OperationElement elems[]) throws CADPDMException
    {
        boolean result = false;
        ArrayList<OperationElement> mastersList = new ArrayList<OperationElement>();
        ArrayList<OperationElement> nonmastersList = new ArrayList<OperationElement>();
        getMastersAndNonMasters(elems, mastersList, nonmastersList);
        if (mastersList.size() > 0)
        {
            OperationElement[] masters = new OperationElement[mastersList.size()];
            masters = mastersList.toArray(masters);
            result = SOAItemCollector.findPDMInfo(masters) > 0;
        }
        OperationElement[] nonMasters = nonmastersList.toArray(new OperationElement[nonmastersList.size()]);
        // Keeps true from the master search even when the non-master search returns false.
        result = findPDMInfoForNonMastersUsingNonMasterRel(nonMasters) ? true : result;
        return result;
    }

    /**
     * Non-masters whose master is in PDM get the relation-based identity search, and only that
     * search sets the return value. All the rest go to an existence check whose outcome does not
     * affect the result.
     */
    public boolean findPDMInfoForNonMastersUsingNonMasterRel(OperationElement nonMasterElems[]) throws CADPDMException
    {
        boolean result = false;
        ArrayList nonmastersList = (ArrayList) ObjectUtil.asList(nonMasterElems);
        // FInd PDM info for non masters with PDMInfo known masters
        // Find non masters with master PDM info unknown
        ArrayList nonmasterswithPDMKnowMaster = getNonMastersWithPDMKnownMasters(nonmastersList);
        if (nonmasterswithPDMKnowMaster.size() > 0)
        {
            OperationElement[] nonmasters = new OperationElement[nonmasterswithPDMKnowMaster.size()];
            nonmasters = (OperationElement[])nonmasterswithPDMKnowMaster.toArray(nonmasters);
            result = SOAItemCollector.findPDMIdNonMasters(nonmasters);
        }
        ArrayList nonmastersWithUnknownMasterList = new ArrayList();
        // contains is a linear scan, so splitting off the remaining non-masters costs time
        // proportional to the product of the two list sizes.
        for (int i = 0; i < nonmastersList.size(); i++)
        {
            OperationElement nonmaster = (OperationElement) nonmastersList.get(i);
            if (!nonmasterswithPDMKnowMaster.contains(nonmaster))
            {
                nonmastersWithUnknownMasterList.add(nonmaster);
            }
        }

        if (nonmastersWithUnknownMasterList.size() > 0)
        {
            OperationElement[] nonmastersWithUnknownMaster = new OperationElement[nonmastersWithUnknownMasterList.size()];
            nonmastersWithUnknownMaster = (OperationElement[])nonmastersWithUnknownMasterList.toArray(nonmastersWithUnknownMaster);
            SOAItemCollector.checExistanceOfNonMasterWithUnknowwnMaster(nonmastersWithUnknownMaster);
        }
        return result;
    }

    /**
     * Sorts elements into masters and non-masters. An element with no collection, or whose master
     * has its own CAD identifier, counts as a master. An element whose master is missing from the
     * collection is logged and left out of both lists, so neither search sees it.
     */
    private void getMastersAndNonMasters(OperationElement elems[], ArrayList<OperationElement> masterList,
            ArrayList<OperationElement> nonmasterList) throws CADPDMException
    {
        for (OperationElement elem : elems)
        {
            OperationCollection c = elem.getOperationCollection();
            if (ObjectUtil.isEmpty(c))
            {
                LogHolder.log(Log.DEVELOPER_DEBUG, "The model", elem,
                        " is not in Operation collection so cannot find master hence assuming master to find PDM identity");
                masterList.add(elem);
                continue;
            }
            OperationElement master = c.getMaster(elem);
            if (ObjectUtil.isEmpty(master))
            {
                LogHolder.log(Log.ERROR, "Master model is not present in operation collection for non master model ", elem);
                continue;
            }
            CADIdentifier masterId = master.getCADIdentifier();
            // compareTo returning 0 means the element is its own master.
            if (masterId.compareTo(elem.getCADIdentifier()) == 0)
            {
                LogHolder.log(Log.DEVELOPER_DEBUG, "Master and non master are same, assume master for model ", elem);
                masterList.add(elem);
                continue;
            }
            nonmasterList.add(elem);
        }

    }

    /**
     * 
     * @param nonmasters
     * @return ArrayList of nonmasters where master PDMInfo is in PDM = true
     * @throws CADPDMException
     */
    private ArrayList<OperationElement> getNonMastersWithPDMKnownMasters(ArrayList<OperationElement> nonmasters)
            throws CADPDMException
    {
        // Skips null elements and elements with no collection without logging. Elements whose
        // master is missing, or is false or unknown in PDM, are left out with a log entry.
        OperationCollection c = null;
        ArrayList<OperationElement> result = new ArrayList<OperationElement>();
        for (OperationElement nonmaster : nonmasters)
        {
            if (nonmaster != null)
            {
                c = nonmaster.getOperationCollection();
                if (c != null)
                {
                    OperationElement master = c.getMaster(nonmaster);
                    if (master != null)
                    {
                        // Only a master state of true qualifies; unknown is treated the same as
                        // false.
                        if (master.getPDMInfo().isInPDM().isTrue())
                        {
                            result.add(nonmaster);
                        } else
                        {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "Master is not known to Teamcenter = ", nonmaster);
                        }
                    } else
                    {
                        LogHolder.log(Log.ERROR, "Master is not found for non master = ", nonmaster);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs three passes over one SOAPDMFindInfo per element. The first reads cached identities
     * from the registry and checks the permanent one against the server. The second reconciles or
     * resets each element's state. The third looks up datasets for elements with complete item and
     * revision ids. Returns true only if every element ends up in PDM. Like findPDMIdentifiers, it
     * requires parents, when given, to match elems in length.
     */
    public boolean findRegisteredPDMInfo(OperationElement parents[], OperationElement elems[]) throws CADPDMException
    {
        boolean result = true;
        int n = elems.length;
        if (parents != null && parents.length != n)
            throw new ProgrammerException("parents and elems arrays must be the same length");
        Collection c = new ArrayList();
        ServiceManagerHolder.get().getOperationMonitor();
        for (int i = 0; i < n; i++)
        {
            OperationElement parent = null;
            if (parents != null)
                parent = parents[i];
            c.add(new SOAPDMFindInfo(parent, elems[i]));
        }

        // Loads and refreshes, in one batch, the server objects named by the registry's permanent
        // identifiers. It also fills fi.permIdCached, which the first pass reuses instead of
        // asking the registry again.
        loadPDMPermanentIdentifierObjects(c);
        Iterator iter;
        for (iter = c.iterator(); iter.hasNext();)
        {
            SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
            SOAInfo info = (SOAInfo)fi.elem.getPDMInfo();
            String itemID = info.getItemID();
            String revID = info.getItemRevision();
            LogHolder.debug("Finding PDM identity for ", fi.elem, "  initial item/rev is ", itemID, "/", revID);
            ServiceManager sm = ServiceManagerHolder.get();
            Registry r = sm.getRegistry();
            // With a parent, the registry is asked for the identity recorded under that
            // parent–child pair; otherwise it is asked for the element alone.
            if (fi.parent != null)
                fi.pdmIDCached = (IManIdentifier)r.getPDMIdentifier(fi.parent, fi.elem);
            else
                fi.pdmIDCached = (IManIdentifier)r.getPDMIdentifier(fi.elem);
            if (fi.pdmIDCached == null)
            {
                // If the registry has nothing, the identity is looked up through the child's
                // master, which only applies to children absent from the parent's collection.
                fi.pdmIDCached = (IManIdentifier)getIdentifierForMissing(fi, false);
            }

            if (fi.pdmIDCached != null)
            {
                LogHolder.debug(fi.elem, " cached PDM identity is ", fi.pdmIDCached);
                // The element's identity from before the registry values is saved; the second pass
                // compares it with the cached one.
                fi.pdmIDOrig = (IManIdentifier)info.getPDMIdentifier();
                // Normally already set by loadPDMPermanentIdentifierObjects; it is looked up again
                // only when that step left it null.
                if (fi.permIdCached == null)
                {
                    if (fi.parent != null)
                        fi.permIdCached = (IManPermanentIdentifier)r.getPermanentIdentifier(fi.parent, fi.elem);
                    else
                        fi.permIdCached = (IManPermanentIdentifier)r.getPermanentIdentifier(fi.elem);
                }
                if (fi.permIdCached == null)
                    fi.permIdCached = (IManPermanentIdentifier)getIdentifierForMissing(fi, true);
                if (fi.permIdCached != null)
                {
                    // The permanent identifier counts only if it resolves to an existing PDM
                    // identity. If it does not, it is cleared, reconcile stays false and the
                    // element's permanent identifier is set to null.
                    IManIdentifier pdmIDPermanent = SOADatasetHelper.getExistingPDMIdentifier(fi.permIdCached, fi.elem);
                    if (pdmIDPermanent != null)
                    {
                        LogHolder.debug(fi.elem, " cached permanent identity is ", pdmIDPermanent);
                        info.setPermanentPDMIdentifier(pdmIDPermanent);
                        CADIdentifier cadIDPermanent = sm.getCADIdentifier(pdmIDPermanent, fi.permIdCached);
                        info.setPermanentCADIdentifier(cadIDPermanent);
                        fi.pdmIDCached = pdmIDPermanent;
                        // reconcile marks the elements whose cached identity was confirmed on the
                        // server; only these go through reconciliation in the second pass.
                        fi.reconcile = true;
                    } else
                    {
                        fi.permIdCached = null;
                    }
                }
                info.setPermanentIdentifier(fi.permIdCached);
            }
        }

        for (iter = c.iterator(); iter.hasNext();)
        {
            SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
            SOAInfo info = (SOAInfo)fi.elem.getPDMInfo();
            // Confirmed elements are reconciled against their saved identity. Unconfirmed ones
            // become unknown, and so are searched again later, when they ask for a search after a
            // registry miss; otherwise they are marked as not in PDM.
            if (fi.reconcile)
            {
                String itemID = fi.pdmIDOrig.getItemID();
                String revID = fi.pdmIDOrig.getItemRevision();
                boolean emptyItemID = ObjectUtil.isEmpty(itemID);
                boolean emptyRevID = ObjectUtil.isEmpty(revID);
                // If the saved identity has a multi-field key that differs from the cached one,
                // the element keeps its saved identity and becomes unknown. Otherwise its saved
                // revision, if non-empty, is reapplied through reconcileRevision. For example, a
                // saved revision "B" becomes the info's revision with its revision state set to
                // unknown.
                MultiFieldKeyID mfkID = (MultiFieldKeyID)fi.pdmIDOrig.getMultiFieldKeyID();
                if (mfkID != null && !mfkID.equals((MultiFieldKeyID)fi.pdmIDCached.getMultiFieldKeyID()))
                {
                    info.setPDMIdentifier(fi.pdmIDOrig);
                    info.setItemInPDMUnknown();
                } else
                if (!emptyRevID)
                    reconcileRevision(fi.elem, revID);
                LogHolder.debug(fi.elem, " PDM identity reconciled to ", info);
            } else
            if (fi.elem.performSearchInTCIfNotInRegistry())
                info.setItemInPDMUnknown();
            else
                info.setInPDM(ThreeState.FALSE);
        }

        // Only elements whose dataset state is unknown and that have both an item id and a
        // revision id are sent to the dataset lookup.
        List toFind = new ArrayList();
        for (iter = c.iterator(); iter.hasNext();)
        {
            SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
            SOAInfo info = (SOAInfo)fi.elem.getPDMInfo();
            if (info.isDatasetInPDM().isUnknown())
            {
                String itemID = info.getItemID();
                String revID = info.getItemRevision();
                // An element with item "P100" and an empty revision is skipped, because a dataset
                // cannot be placed without both ids.
                if (ObjectUtil.isEmpty(itemID) || ObjectUtil.isEmpty(revID))
                    continue;
                toFind.add(fi);
            }
        }

        SOADatasetHelper.findExistingDatasets(SOAPDMFindInfo.getElementArray(toFind));
        ServiceManagerHolder.get();
        // Any element left unknown or false, including those the second pass marked false, makes
        // the result false.
        for (int i = 0; i < n; i++)
        {
            SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
            if (!info.isInPDM().isTrue())
                result = false;
        }

        return result;
    }

    /**
     * Gives elements default ids. An element with no item id gets one from its truncated CAD name.
     * Elements without a revision then get the default revision of an existing item, or a newly
     * generated revision id when there is no item or no usable revision. Finally the dataset name
     * and type are worked out for every element.
     */
    public void findDefaultPDMInfo(OperationElement elems[]) throws CADPDMException
    {
        int n = elems.length;
        ServiceManagerHolder.get().getOperationMonitor();
        for (int i = 0; i < n; i++)
        {
            SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
            LogHolder.debug(elems[i], " has no cached identity, assuming default ", info);
            // Item ids that are already set are kept; only empty ones get the truncated CAD name,
            // and their item state becomes unknown.
            if (ObjectUtil.isEmpty(info.getItemID()))
            {
                info.setItemID(SOADatasetHelper.truncateName(elems[i].getCADIdentifier().getCADName()));
                info.setItemInPDMUnknown();
            }
        }

        // The existing-item lookup runs in one batch after all the default item ids are in place,
        // because getExistingItem below depends on its results.
        SOAItemHelper.findExistingItems(elems);
        List needDefault = null;
        List needNewID = null;
        for (int i = 0; i < n; i++)
        {
            SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
            // Elements that already have a revision id are left as they are.
            if (ObjectUtil.isEmpty(info.getItemRevision()))
            {
                Item item = SOAItemHelper.getExistingItem(elems[i]);
                if (item != null)
                {
                    if (needDefault == null)
                        needDefault = new ArrayList();
                    needDefault.add(elems[i]);
                } else
                {
                    if (needNewID == null)
                        needNewID = new ArrayList();
                    needNewID.add(elems[i]);
                }
            }
        }

        if (needDefault != null)
        {
            int nFind = needDefault.size();
            OperationElement toFind[] = new OperationElement[nFind];
            needDefault.toArray(toFind);
            // items is indexed in step with toFind, and the revisions returned below are read with
            // the same index i.
            Item items[] = new Item[nFind];
            for (int i = 0; i < nFind; i++)
            {
                SOAInfo info = (SOAInfo)toFind[i].getPDMInfo();
                items[i] = SOAItemHelper.getExistingItem(toFind[i], info);
            }

            ItemRevision revs[] = SOAItemHelper.findDefaultItemRev(items);
            for (int i = 0; i < nFind; i++)
            {
                String revID = null;
                if (revs[i] != null)
                    revID = SOAItemHelper.getExistingRevID(revs[i]);
                // When no default revision exists, or it yields no id, the element joins the
                // new-id list after any elements added there earlier.
                if (revID == null)
                {
                    if (needNewID == null)
                        needNewID = new ArrayList();
                    needNewID.add(toFind[i]);
                } else
                {
                    SOAInfo info = (SOAInfo)toFind[i].getPDMInfo();
                    info.setItemRevision(revID);
                    info.setItemRevisionInPDMUnknown();
                }
            }

        }
        if (!ObjectUtil.isEmpty(needNewID))
        {
            // Generated ids are assigned in list order: with needNewID [A, B, C], A gets
            // revIDs[0], B gets revIDs[1] and C gets revIDs[2].
            String revIDs[] = SOAItemHelper.generateNewRevIDs(needNewID);
            int nNewID = needNewID.size();
            for (int i = 0; i < nNewID; i++)
            {
                OperationElement el = (OperationElement)needNewID.get(i);
                SOAInfo info = (SOAInfo)el.getPDMInfo();
                info.setItemRevision(revIDs[i]);
                info.setItemRevisionInPDMUnknown();
            }

        }
        for (int i = 0; i < n; i++)
        {
            SOADatasetHelper.getName(elems[i]);
            SOADatasetHelper.getDatasetTypeString(elems[i]);
        }

    }

    public boolean[] hasMasterParents(OperationElement elems[]) throws CADPDMException
    {
        // Delegates to the relation helper; the array returned is whatever that helper produces.
        return SOARelationHelper.hasMasterParents(elems);
    }

    public boolean findMasterParentInfo(OperationElement elem, Collection items) throws CADPDMException
    {
        // Delegates the lookup of this element's master parent to the relation helper, passing the
        // items collection through.
        return SOARelationHelper.findMasterParentInfo(elem, items);
    }

    /**
     * Each identifier is cast to IManIdentifier before delegating, so an identifier of any other
     * type raises a ClassCastException.
     */
    public PDMIdentifier[] getMasterPDMIdentifiers(PDMIdentifier ids[]) throws CADPDMException
    {
        int n = ids.length;
        IManIdentifier imanIDs[] = new IManIdentifier[n];
        for (int i = 0; i < n; i++)
            imanIDs[i] = (IManIdentifier)ids[i];

        return SOARelationHelper.getMasterPDMIdentifiers(imanIDs);
    }

    /**
     * Resolves the SOAPDMFindInfo entries in missing. Each entry gets an element, either the
     * collection's existing missing element or a new one. Entries that pass the filter and are new
     * or unknown are searched through findPDMIdentifiers. Entries found in PDM, directly or
     * through their master, are added to the collection as missing elements; for the others elem
     * is set to null.
     */
    public void addMissing(OperationCollection oc, List missing, ObjectFilter filter) throws CADPDMException
    {
        ServiceManagerHolder.get().getOperationMonitor();
        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        List toFind = new ArrayList();
        // Links a child's find info to the separate find info used to search for its master, for
        // the configuration case handled below.
        Map<SOAPDMFindInfo, SOAPDMFindInfo> missingInfoByMaster = new HashMap<SOAPDMFindInfo, SOAPDMFindInfo>();
        Iterator iter = missing.iterator();
        while (iter.hasNext())
        {
            SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
            fi.elem = oc.getMissing(fi.cadID);
            if (fi.elem == null)
            {
                fi.elem = oc.newOperationElement(fi.cadID);
                ServiceManager sm = ServiceManagerHolder.get();
                String cadType = fi.cadID.getCADType().toString();
                // Dataset naming for lightweight children applies only to new elements whose CAD
                // type starts with "sld", and only during check-in.
                if (cadType.startsWith("sld") && sm.getOperationType().isCheckIn())
                {
                    ArrayList cadLightWeightIdentifiers = new ArrayList();
                    OperationElement parent = fi.parent;
                    CADRelation[] cRels = parent.getRelations();
                    for (int inx = 0; inx < cRels.length; inx++)
                    {
                        boolean inSession = false;
                        OperationElement test = oc.get(cRels[inx].getChild());
                        if (test != null)
                            inSession = test.isInCAD().isTrue();
                        // A relation child is counted unless it is suppressed and also open in the
                        // CAD session. For example, a suppressed child that is not loaded counts,
                        // while a suppressed child loaded in CAD does not.
                        if (!cRels[inx].isSuppressed() || (cRels[inx].isSuppressed() && !inSession))
                            cadLightWeightIdentifiers.add(cRels[inx].getChild());
                    }

                    OperationElement op = fi.elem;
                    CADIdentifier cid = fi.cadID;
                    SOAInfo info = (SOAInfo)op.getPDMInfo();
                    String dsName = cid.getCADName();
                    if (cadLightWeightIdentifiers.contains(cid) && (cadType.equalsIgnoreCase("sldprt") || cadType.equalsIgnoreCase("sldasm")))
                    {
                        String strList = ServiceManagerHolder.get().getConfig().getSWConfigurationsMasters();
                        // If the child's CAD name appears in the colon-separated masters list from
                        // the configuration, its container name is used as the dataset name.
                        if (StringUtil.inStringList(strList, dsName, ":"))
                        {
                            dsName = cid.getContainerName();
                        } else
                        {
                            // The configuration must be an SWConfig here, or the cast fails. When
                            // the default code equals 2, the child's master is also queued for its
                            // own search.
                            int code = ((SWConfig)ServiceManagerHolder.get().getConfig()).getSWConfigurationsDefault();
                            if (code == 2)
                            {
                                CADIdentifier masterId = sm.getCADOperationHandler().getMasterCADIdentifier(cid);
                                SOAPDMFindInfo newfi = new SOAPDMFindInfo(fi.parent, masterId);

                                // An existing master element in the collection is reused;
                                // otherwise a new one is created.
                                OperationElement masterElem = oc.get(masterId);
                                if (masterElem != null)
                                    newfi.elem = masterElem;
                                else
                                    newfi.elem = oc.newOperationElement(masterId);
                                String newdsName = masterId.getCADName();
                                // The master's info is reset so that it is searched from scratch
                                // under its own CAD name, with its item id and multi-field key
                                // cleared.
                                SOAInfo newinfo = (SOAInfo)newfi.elem.getPDMInfo();
                                newinfo.setDatasetName(newdsName);
                                newinfo.setInPDM(ThreeState.UNKNOWN);
                                newinfo.setItemID(null);
                                newinfo.setMultiFieldKeyID(null);
                                // The master search is queued only if the master passes the
                                // filter. The mapping is recorded either way, so the result pass
                                // still looks it up.
                                if (filter == null || filter.filter(newfi.elem) != null)
                                {
                                    toFind.add(newfi);
                                }
                                missingInfoByMaster.put(fi, newfi);
                            }
                        }
                        // The child's info is reset the same way, using the dataset name chosen
                        // above.
                        info.setDatasetName(dsName);
                        info.setInPDM(ThreeState.UNKNOWN);
                        info.setItemID(null);
                        info.setMultiFieldKeyID(null);
                    }
                }
                // A filter that returns null excludes the element from the search, but the entry
                // stays in missing.
                if (filter != null && filter.filter(fi.elem) == null)
                {
                    continue;
                } else
                {
                    toFind.add(fi);
                }
            } else if (fi.elem.getPDMInfo().isInPDM().isUnknown())
            {
                LogHolder.debug("Missing ", fi.cadID, ", looking in Teamcenter...");
                if (filter != null && filter.filter(fi.elem) == null)
                    continue;
                toFind.add(fi);
            } else if (fi.elem.getPDMInfo().isInPDM().isTrue())
                LogHolder.debug("Missing ", fi.cadID, " previously found in Teamcenter");
        }
        // With nothing to search, no element is added to the collection and no elem is cleared.
        if (toFind.size() > 0)
        {
            OperationElement elemsToFind[] = SOAPDMFindInfo.getElementArray(toFind);
            OperationElement parentsToFind[] = SOAPDMFindInfo.getParentElementArray(toFind);
            // In-session files are assigned first, then files are taken from each parent's folder
            // for elements still without one, so the identity search can use them.
            cad.assignCadFileForInSession(elemsToFind);
            assignCadFileToNotInSession(elemsToFind, parentsToFind);
            findPDMIdentifiers(parentsToFind, elemsToFind);
            // Every entry in missing is visited, including those that were filtered out or not
            // searched. Unless such an element is already in PDM, it ends with elem set to null.
            for (iter = missing.iterator(); iter.hasNext();)
            {
                SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
                PDMInfo missingInfo = fi.elem.getPDMInfo();
                if (missingInfo.isInPDM().isTrue())
                {
                    oc.addMissing(fi.elem);
                    LogHolder.debug("Missing ", fi.cadID, " found in Teamcenter as ", missingInfo);
                    continue;
                }
                SOAPDMFindInfo newFi = missingInfoByMaster.get(fi);
                if (newFi != null)
                {
                    PDMInfo masterMissingInfo = newFi.elem.getPDMInfo();
                    if (masterMissingInfo.isInPDM().isTrue())
                    {
                        // A child found only through its master takes the master's PDM info and is
                        // then added to the collection.
                        fi.elem.setPDMInfo(masterMissingInfo);
                        oc.addMissing(fi.elem);
                        LogHolder.debug("Missing ", fi.cadID,
                                " found in Teamcenter by looking for its master as ", masterMissingInfo);
                    } else
                    {
                        // A null elem tells the caller that this child was not found.
                        fi.elem = null;
                        LogHolder.debug("Missing ", fi.cadID, " not in Teamcenter");
                    }
                } else
                {
                    fi.elem = null;
                    LogHolder.debug("Missing ", fi.cadID, " not in Teamcenter");
                }
            }
        }
    }

    // assigns the master's file from the parent's folder to elements that have no CAD file yet
    private void assignCadFileToNotInSession(OperationElement[] elems, OperationElement[] parents)
            throws CADPDMException
    {
        // Nothing is done unless both arrays are given and have equal length, because children and
        // parents are paired by index.
        if (parents != null && elems != null && parents.length == elems.length)
        {
            CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
            for (int i = 0; i < elems.length; i++)
            {
                OperationElement elem = elems[i];
                CADFile file = elem.getCADFile();
                // Elements that already have a CAD file are left as they are.
                if (file == null)
                {
                    CADIdentifier masterId = cad.getMasterCADIdentifier(elem.getCADIdentifier());
                    if (masterId != null)
                    {
                        OperationElement parent = parents[i];
                        if (parent != null)
                        {
                            if (parent.getCADFile() != null)
                            {
                                // The path is the parent file's getParent() value, a backslash,
                                // and the master's name and type string. For example, "D:\proj"
                                // with master "bracket" of type "prt" gives "D:\proj\bracket.prt".
                                String filePath = parent.getCADFile().getParent();
                                filePath = filePath + "\\" + masterId.getCADName() + "."
                                        + masterId.getCADType().getString();
                                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                                File dummyFile = fileSanitizer.newFileLogError(filePath);
                                // The file is assigned only if it exists on disk; otherwise the
                                // element stays without a CAD file.
                                if (dummyFile.exists())
                                {
                                    ServiceManager sm = ServiceManagerHolder.get();
                                    file = sm.newCADFile(dummyFile);
                                    elem.setCADFile(file);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills permIdCached on each SOAPDMFindInfo, from the registry or through the child's master.
     * It then gathers the item, revision and dataset UIDs, loads those objects in one call,
     * refreshes them and caches their relations.
     */
    protected void loadPDMPermanentIdentifierObjects(Collection c) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        Registry r = sm.getRegistry();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        //
        // Get permanent PDM identifiers for all comp and store the UIDs...
        //
        Iterator iter = c.iterator();
        // Sets remove repeated UIDs, so elements that share a dataset, revision or item cause one
        // load of that object.
        Set datasetUids = new HashSet();
        Set revUids = new HashSet();
        Set itemUids = new HashSet();
        ServiceManagerHolder.get().getOperationMonitor();
        while (iter.hasNext())
        {
            SOAPDMFindInfo fi = (SOAPDMFindInfo)iter.next();
            if (fi.parent != null)
                fi.permIdCached = (IManPermanentIdentifier)r.getPermanentIdentifier(fi.parent, fi.elem);
            else
                fi.permIdCached = (IManPermanentIdentifier)r.getPermanentIdentifier(fi.elem);
            if (fi.permIdCached == null)
                fi.permIdCached = (IManPermanentIdentifier)getIdentifierForMissing(fi, true);
            if (fi.permIdCached != null)
            {
                LogHolder.log(Log.DEVELOPER_DEBUG,"loadPDMPermanentIdentifierObjects: found permId in registry: ",fi.permIdCached);
                String uid = fi.permIdCached.getDatasetUID();
                if (uid != null)
                    datasetUids.add(uid);
                uid = fi.permIdCached.getItemRevisionUID();
                if (uid != null)
                    revUids.add(uid);
                uid = fi.permIdCached.getItemUID();
                if (uid != null)
                    itemUids.add(uid);
            }
        }
        Set<String> allUids = new HashSet<String>();
        allUids.addAll(itemUids);
        allUids.addAll(revUids);
        allUids.addAll(datasetUids);

        List allObjects=SOAModelManagerHelper.getOrLoadObjects(allUids.toArray(new String[0]));

        // The refresh and relation caching are skipped when no objects come back.
        if (allObjects.size() > 0)
        {
            ssm.getSOARefreshManager().refresh(allObjects);
            SOARelationCache.cacheRelations(allObjects);
        }
    }

    /**
     * Applies a revision id and marks the revision state unknown, so the later dataset step works
     * from the reconciled revision.
     */
    protected void reconcileRevision(OperationElement elem, String revID) throws CADPDMException
    {
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        info.setItemRevision(revID);
        info.setItemRevisionInPDMUnknown();
    }

    /**
     * Finds an identity through a child's master. This applies only when a parent is given, the
     * child is absent from the parent's collection, the child is not a managed non-master, and the
     * master is not in the collection either. In every other case the result is null, and the case
     * where the master is present but the child is not gets logged.
     */
    private Object getIdentifierForMissing(SOAPDMFindInfo fi, boolean findPermId) throws CADPDMException
    {
        Object identifier = null;
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        OperationElement parent = fi.parent;
        if (parent != null)
        {
            OperationCollection oc = parent.getOperationCollection();
            CADIdentifier childId = fi.elem.getCADIdentifier();
            // A child already in the parent's collection is left to the normal registry lookup.
            if (oc.get(childId) == null)
            {
                OperationElement child = fi.elem;
                if (!cad.isManagedNonMaster(child))
                {
                    CADIdentifier masterId = cad.getMasterCADIdentifier(childId);
                    OperationElement master = oc.get(masterId);
                    if (master == null)
                    {
                        master = oc.newOperationElement(masterId);
                        cad.assignCadFileForInSession(new OperationElement[] { master });
                        // The new master element is looked up in the registry first under the same
                        // parent.
                        identifier = getIdentifierForMissing(parent, master, findPermId);
                        if (identifier == null)
                        {
                            // A parent without a CAD file leaves the identity not found.
                            if (parent.getCADFile() != null)
                            {
                                String cadFile = parent.getCADFile().getParent();
                                cadFile = cadFile + "\\" + masterId.getCADName() + "." + masterId.getCADType().getString();
                                master.setCADFile(sm.newCADFile(cadFile));
                                identifier = getIdentifierForMissing(null, master, findPermId);
                            }
                            if(identifier!=null)
                                LogHolder.log(Log.DEVELOPER_DEBUG, "Identity of model :" + childId + " found in Teamcenter : "
                                        + identifier);
                            else 
                                LogHolder.log(Log.DEVELOPER_DEBUG, "Identity of model :" + childId + " not found in Teamcenter.");
                        } else
                        {
                            LogHolder.log(Log.DEVELOPER_DEBUG, "Identity of model: " + childId + " found in Teamcenter : " + identifier);
                        }
                    } else
                    {
                        LogHolder.log(Log.DEVELOPER_DEBUG, "The model's master is present in session but the model is not.");
                    }
                }
            }
        }
        return identifier;
    }

    /**
     * Chooses among four registry calls: a permanent or a PDM identifier, each either under the
     * parent–child pair or for the child alone when parent is null.
     */
    private Object getIdentifierForMissing(OperationElement parent, OperationElement child, boolean findPermId)
    {
        Object identifier = null;
        Registry r = ServiceManagerHolder.get().getRegistry();
        if (parent != null)
        {
            if (findPermId)
                identifier = r.getPermanentIdentifier(parent, child);
            else
                identifier = r.getPDMIdentifier(parent, child);
        } else
        {
            if (findPermId)
                identifier = r.getPermanentIdentifier(child);
            else
                identifier = r.getPDMIdentifier(child);
        }
        return identifier;
    }

    /**
     * Collects the elements whose in-PDM state is unknown and hands them to a
     * RegisteredPDMInfoFinder. The revision rule name comes from the first such element's
     * collection, which must be an SOACheckOutCollection; all the elements are searched with that
     * one rule.
     */
    @Override
    public void findOutOfDateModelsInPDMByRevisionRule(OperationElement elems[], boolean applyRevisionRule, boolean lookForSupersededModel)
            throws CADPDMException, UserCancelException
    {
        boolean result = true;
        int n = elems.length;
        ServiceManagerHolder.get().getOperationMonitor();
        List needFindElems = null;
        for (int i = 0; i < n; i++)
        {
            SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
            if (!info.isInPDM().isUnknown())
            {
                if (elems[i].getMultiPDMInfo() != null)
                {
                }
            } else
            {
                if (needFindElems == null)
                    needFindElems = new ArrayList();
                needFindElems.add(elems[i]);
            }
        }
        if (needFindElems != null)
        {
            int nFind = needFindElems.size();
            OperationElement elemsToFind[] = new OperationElement[nFind];
            needFindElems.toArray(elemsToFind);
            // The rule is read from the first element only, so elements from another collection
            // are searched with the same rule.
            String revRule = ((SOACheckOutCollection)elemsToFind[0].getOperationCollection()).getSOARevConfiguration()
                    .getRevisionRuleName();
            RegisteredPDMInfoFinder finder = new RegisteredPDMInfoFinder(elemsToFind, revRule, lookForSupersededModel);
            finder.findRegisteredPDMInfo();
        }

    }

    /**
     * Loads and force-refreshes the server objects behind the elements. Elements whose PDM objects
     * are not loaded contribute the UIDs from their permanent identifier. Elements that are
     * already loaded contribute their dataset, revision, item and all revisions of that item.
     * After the refresh and relation caching, PDM info is filled in for the elements that were not
     * loaded.
     */
    @Override
    public void loadeAndCacheObjects(OperationElement elems[]) throws CADPDMException
    {
        int n = elems.length;
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        Set<String> allUids = new HashSet<String>();
        HashSet modelObjectsToRefresh = new HashSet();
        for (int ii = 0; ii < elems.length; ii++)
        {
            // Elements without a permanent identifier add no UIDs and are also skipped in the
            // final pass.
            if (!elems[ii].getPDMInfo().isPDMObjectsLoaded())
            {
                IManPermanentIdentifier permIdentifier=(IManPermanentIdentifier) ((SOAInfo)elems[ii].getPDMInfo()).getPermanentIdentifier();
                if (permIdentifier!= null)
                {
                    if(permIdentifier.getItemUID()!=null)
                        allUids.add(permIdentifier.getItemUID());
                    if(permIdentifier.getItemRevisionUID()!=null)
                        allUids.add(permIdentifier.getItemRevisionUID());
                    if(permIdentifier.getDatasetUID()!=null)
                        allUids.add(permIdentifier.getDatasetUID());
                }
            }
            else
            { // If the PDM info has already been loaded, collect its objects for a forced refresh
                SOAInfo info = (SOAInfo)elems[ii].getPDMInfo();
                if (info.getIMANComponentDataset() != null)
                {
                    modelObjectsToRefresh.add(info.getIMANComponentDataset());
                }
                if (info.getIMANComponentItemRevision() != null)
                {
                    modelObjectsToRefresh.add(info.getIMANComponentItemRevision());
                }
                if (info.getIMANComponentItem() != null)
                {
                    modelObjectsToRefresh.add(info.getIMANComponentItem());
                    Item item = info.getIMANComponentItem();
                    // Every revision of the item is refreshed as well, not only the one held in
                    // the info.
                    modelObjectsToRefresh.addAll(ObjectUtil.asList(SOAItemHelper.getItemRevisions(item, false)));
                }

            }
        }
        if (allUids.size() > 0)
        {
            // Newly loaded objects join the already-loaded ones, so one force refresh and one
            // relation-cache call cover both groups.
            List allObjects =SOAModelManagerHelper.getOrLoadObjects(allUids.toArray(new String[0]));

            if (allObjects.size() > 0)
            {
                modelObjectsToRefresh.addAll(allObjects);
            }
        }

        if (modelObjectsToRefresh.size() > 0)
        {
            ssm.getSOARefreshManager().forceRefresh(modelObjectsToRefresh);
            SOARelationCache.cacheRelations(modelObjectsToRefresh);
        }
        
        // The loaded flag is read again after the refresh; only elements that still report their
        // objects as not loaded get their identity resolved from the permanent identifier.
        for (int ii = 0; ii < elems.length; ii++)
        {
            if (!elems[ii].getPDMInfo().isPDMObjectsLoaded())
            {
                IManPermanentIdentifier permIdentifier=(IManPermanentIdentifier) ((SOAInfo)elems[ii].getPDMInfo()).getPermanentIdentifier();
                if (permIdentifier != null)
                { // populate PDM Info
                    SOADatasetHelper.getExistingPDMIdentifier(permIdentifier, elems[ii]);
                }
            }
        }
    }
}
