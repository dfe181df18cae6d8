package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.solneno.cadpdm.AbstractSynchronizationHandler;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DefaultFromDirectoryCollectorCacheManager;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.MasterComparable;
import com.solneno.cadpdm.MutableCADIdentifier;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.ReferenceOperationCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PEIdentifier;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOATypeMap;
import com.solneno.ipemsoa.pe.CheckOutElementImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SynchronizationHandlerImpl extends AbstractSynchronizationHandler {

    private static final String MSG_CHECKIN_CANNOTDELETEINSTANCE =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInCannotDeleteInstance";
    
    private static final String MSG_CHECKIN_DELETEINSTANCE_DETAIL =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInDeleteInstanceDetail";

    private static final String MSG_CHECKIN_DELETEINSTANCE_GENERIC =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInCannotDeleteInstanceGeneric";

    private static final String MSG_CHECKIN_DELETEINSTANCE_INSTANCE =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInCannotDeleteInstanceInstance";
    
    private static final String MSG_CHECKIN_DELETEINSTANCES =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInCanDeleteInstance";

    private static final String MSG_CHECKIN_DELETEINSTANCE_CONFIRM =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInCanDeleteInstanceConfirm";

    private static final String MSG_CHECKIN_CANDELETEINSTANCE =
            "com.solneno.ipemsoa.SynchronizationHandlerImpl.msgCheckInCanDeleteInstance";
    
    private static final String MSG_ACTIVEMODEL = "com.solneno.ipemsoa.gui.TCMDialog.msgActiveModels";
    private static final String MSG_ACTIVEMODEL_DETAILS = "com.solneno.ipemsoa.gui.TCMDialog.msgActiveModelsDetails";
    private static final String LBL_ACTIVE_MODEL = "com.solneno.ipemsoa.gui.TCMDialog.lblActiveModel";

    public SynchronizationHandlerImpl() {
    }
    
    /**
     * @see com.solneno.cadpdm.AbstractSynchronizationHandler#addAllFamilyTableMembers(com.solneno.cadpdm.OperationCollection)
     */
    @Override
    public boolean addAllFamilyTableMembers(OperationCollection c) throws CADPDMException,
                                                   UserPauseException,
                                                   UserCancelException {
        boolean itemsAdded = false;
        // Collections that are neither check in nor check out get no members added and return
        // false.
        if (c instanceof CheckInCollection) {
            itemsAdded = addAllFamilyTableMembersForCheckIn(c);
        } else if (c instanceof CheckOutCollection) {
            itemsAdded = addAllFamilyTableMembersForCheckOut(c);
        }
        // Members were added, so update the stamps
        if (itemsAdded) {
            updateStamps(c);
        }
        return itemsAdded;
    }

    protected boolean addAllFamilyTableMembersForCheckIn(OperationCollection c)
                                                    throws CADPDMException,
                                                           UserPauseException,
                                                           UserCancelException {
        ServiceManager sm = ServiceManagerHolder.get();
        boolean result = false;
        boolean tempResult = false;

        //Collect the family table members that are operands and add
        //their master parents and the dependencies of those
        Iterator iter = c.getIterator();
        Collection famTabElems = new ArrayList();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (((SOAOperationElement)elem).isFamilyTableGeneric() || (((SOAOperationElement)elem).isFamilyTableInstance())) {
                if (elem.isOperand()) {
                    famTabElems.add(elem);
                }
            }
        }
        iter = famTabElems.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            // result becomes true if any member added a master parent; later members cannot reset
            // it to false.
            tempResult = addAndRelateMasterParentsForCheckIn(c, elem);
            if (!result) {
                result = tempResult;
            }
        }

        //Add any new items as operands
        tempResult = setFamilyTableOperands(c);
        if (!result) {
            result = tempResult;
        }

        //Find the PDM info for the elements that have no multi-field key ID
        iter = c.getIterator();
        Collection elemsMissingPDMInfo = new ArrayList();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
            if (ObjectUtil.isEmpty(mfkID)) {
                elemsMissingPDMInfo.add(elem);
            }
        }
        SOADependencyMediator m = (SOADependencyMediator)sm.getMediator(SOADependencyMediator.class);
        // Only elements with no existing multi field key are looked up; a true return means some
        // model matched more than one Teamcenter object, which is only logged.
        boolean multiple = m.findPDMInfo((OperationElement[])elemsMissingPDMInfo.toArray(new OperationElement[elemsMissingPDMInfo.size()]));
        if (multiple) {
            LogHolder.debug("Multiple matching models found in Teamcenter for one or more of the models: ");
            iter = elemsMissingPDMInfo.iterator();
            while (iter.hasNext()) {
                OperationElement logElem = (OperationElement)iter.next();
                LogHolder.debug(logElem.getCADIdentifier().getCADName());
            }
        }

        // Find or create the Item ID for every element
        iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            // Run after PDM info is found so that elements matched above reuse their existing item
            // IDs instead of getting new ones.
            SOAItemHelper.getNewOrExistingItemID(elem);
        }

        return result;
        
    }

    protected boolean addAllFamilyTableMembersForCheckOut(OperationCollection c)
                                                    throws CADPDMException,
                                                           UserPauseException,
                                                           UserCancelException {
        //Add the master parents of the reserved family table members

        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();

        Collection coll = new ArrayList();
        Iterator iter = c.getIterator();

        //This is only needed when models in the collection are reserved
        boolean collectionContainsReserves = false;
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (((CheckOutElement)elem).isReserved()) {
                collectionContainsReserves = true;

                // Walk up the master dependencies to set the masters reserved
                setMasterReserved(elem);
            }
            coll.add(elem);
        }
        // Without any reserved model nothing is added and the method returns false.
        if (!collectionContainsReserves) {
            return result;

        }
        Iterator myiter = c.getIterator();
        Collection famTabElems = new ArrayList();
        while (myiter.hasNext()) {
            OperationElement elem = (OperationElement)myiter.next();
            if (((SOAOperationElement)elem).isFamilyTableGeneric() || (((SOAOperationElement)elem).isFamilyTableInstance())) {
                if (((CheckOutElement)elem).isReserved()) {
                    famTabElems.add(elem);
                }
            }
        }
        Collection newElements = new ArrayList();
        // Elements created by addMasterParents are gathered into newElements until collection is
        // switched off below.
        c.setNewElementCollection(newElements, newElements);
        InterruptibleOperation op = ((SOAOperationHandler)sm.getPDMOperationHandler()).addMasterParents(c, famTabElems, true);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);

        //Relink the new elements
        iter = newElements.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            // Newly added masters get all their relations set so they link into the structure like
            // the existing elements.
            elem.setAllRelations(true);
        }

        c.setNewElementCollection(newElements, null);

        //Set family table members reserved if one of their masters is reserved
        iter = c.getIterator();
        boolean tempResult = false;
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
           // This cast needs every element in a check out collection to be a CheckOutElementImpl.
           if (((CheckOutElementImpl)elem).isFamilyTableGeneric() || (((CheckOutElementImpl)elem).isFamilyTableInstance())) {
            if (hasReservedMaster(elem)) {
                if (!((CheckOutElement)elem).isReserved()) {
                    ((CheckOutElement)elem).setReserved(true);
                    result = true;
                }
            }
           }

        }

        //Add any new items as operands because we added a master
        tempResult = setFamilyTableOperands(c);
        if (!result) {
            result = tempResult;
        }

        return result;
    }
    
    private boolean addAndRelateMasterParentsForCheckIn(
			            OperationCollection c,
                       
			            OperationElement genericElem)
           	       throws CADPDMException,
                          UserCancelException,
                          UserPauseException {

        boolean result = false;
        boolean tempResult = false;

        ServiceManager sm = ServiceManagerHolder.get();
        Collection newElements = new ArrayList();
        // New elements are collected only while addMasterParents runs and are switched off right
        // after, before dependencies are added.
        c.setNewElementCollection(newElements, newElements);

        //resolve the dependencies on the element.
        Collection unmapped = new ArrayList();
        InterruptibleOperation op = ((PEOperationHandler)sm.getCADOperationHandler()).addMasterParents(genericElem, unmapped, true);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
        Collection saveNewElems = new ArrayList();

        //Did the add master parent add any new elements?
        if (newElements.size() > 0) {
            result = true;
        }
        saveNewElems.addAll(newElements);

        //Stop collecting new elements
        c.setNewElementCollection(newElements, null);

        if (result) {
            //Add the dependencies of the unmapped models
    		op = ((PEOperationHandler)sm.getCADOperationHandler()).addDependencies(c, unmapped);
    		InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
    		findPDMIdentifiers(c);
		}
        return result;
    }

    /**
     * Determine whether elem has any ancestors (masters) reserved or not
     * @param elem
     * @return true if elem has a reserved ancestor in the collection
     */
    protected boolean hasReservedMaster(OperationElement elem) {
        boolean result = false;
        OperationCollection c = elem.getOperationCollection();

        //See if the element has a master that is in the collection
        CADIdentifier childId = elem.getMasterDependency();
        //if this element has a master, check if it is reserved
        if (!ObjectUtil.isEmpty(childId)) {
            OperationElement childElem = c.get(childId);
            if (!ObjectUtil.isEmpty(childElem)) {
                if (((CheckOutElement)childElem).isReserved()) {
                    result = true;
                } else {
                    //Keep traversing up the master dependencies looking for a reserved
                    result = hasReservedMaster(childElem);
                }
            }
        }
        return result;
    }

    /**
     * Set all of elem's ancestors reserved 
     * @param elem
     */
    protected void setMasterReserved(OperationElement elem) {
        OperationCollection c = elem.getOperationCollection();

        //See if the element has a master that is in the collection
        CADIdentifier childId = elem.getMasterDependency();
        if (!ObjectUtil.isEmpty(childId)) {
            OperationElement childElem = c.get(childId);
            if (childElem != null) {
                // The self check only stops an element that is its own master; a longer cycle in
                // the master chain would still recurse without end.
                if (!childElem.equals(elem)) {
                    if (!ObjectUtil.isEmpty(childElem)) {
                         //Reserve the master and continue up the chain
                            ((CheckOutElement)childElem).setReserved(true);
                        setMasterReserved(childElem);
                    }
                }
            }
        }
    }

    /**
     * Sets the family table members as operands when they or one of their
     * upstream generics are operands, together with the full chain of generics
     * @param c
     * @return return true if anything is made as an operand
     */
    private boolean setFamilyTableOperands(OperationCollection c) {
        boolean result = false;
        Iterator iter = c.getIterator();
        //Store the family table members, then go through them
        Collection familyTableMembers = new ArrayList();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if ((((SOAOperationElement)elem).isFamilyTableGeneric()) || (((SOAOperationElement)elem).isFamilyTableInstance())) {
                familyTableMembers.add(elem);
            }
        }

        iter = familyTableMembers.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            // The operand flag is propagated upward only, so a generic that is an operand does not
            // by itself make its instances operands in this call.
            if (checkOperandSetInFamilyTable(elem)) {
                boolean myResult = setUpstreamGenericOperands(elem);
                if (!result) {
                    result = myResult;
                }
            }
        }

        // This second pass repeats the first; result stays true once set, so the method reports
        // whether either pass made a change.
        iter = familyTableMembers.iterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (checkOperandSetInFamilyTable(elem)) {
                boolean myResult = setUpstreamGenericOperands(elem);
                // Only reset the result if it hasn't already been marked as true
                if (!result) {
                    result = myResult;
                }
            }
        }

        return result;
    }


    /**
     * Check upstream generics for the specified element to see if an operand is set
     * @param elem
     * @return true if the element or an upstream generic has operand set, false if not
     */
    private boolean checkOperandSetInFamilyTable(OperationElement elem) {

        //If the element itself is an operand
        if (elem.isOperand()){
            return true;
        }

        //Check the upstream parents
        OperationCollection c = elem.getOperationCollection();
        CADIdentifier genericId = elem.getMasterDependency();
        //if this element has a parent, check it out
        if (!ObjectUtil.isEmpty(genericId)) {
            OperationElement genericElem = c.get(genericId);
            if (!ObjectUtil.isEmpty(genericElem)) {
                if (checkOperandSetInFamilyTable(genericElem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recursive method to set operand on generic models and all upstream generics
     * @param elem
     * @return true if we set anything as an operand
     */
    private boolean setUpstreamGenericOperands(OperationElement elem) {
        boolean result = false;
        if (!elem.isOperand()){
            elem.setOperand(true);
            result = true;
        }
        //Now check the parent
        OperationCollection c = elem.getOperationCollection();
        CADIdentifier genericId = elem.getMasterDependency();
        //if this element has a parent, check it out
        if (!ObjectUtil.isEmpty(genericId)) {
            OperationElement genericElem = c.get(genericId);
            if (!ObjectUtil.isEmpty(genericElem)) {
                boolean myResult = setUpstreamGenericOperands(genericElem);
                if (myResult) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
    * Returns a collection of full <code>MasterComparable</code>s.  The
    * Collection represents the full path to the non master element passed
    * in.  The MasterComparable will contain the full path to the master
    * with the root highest in the path and this element as the last entry.
    * @param elems the base <code>OperationElement</code>s to obtain the
    * comparables from
    * @return the Collection of comparables
    * @throws CADPDMException if there is a problem obtaining the comparables
    * @throws UserCancelException if the user cancels the getting of the comparables
    * @throws UserPauseException if the user pauses the getting of the comparables
    */
    private Collection getFullCADFamilyTableComparables(Collection elems)
           throws CADPDMException,
                  UserCancelException,
                  UserPauseException {

        LogHolder.entering("SynchronizationHandlerImpl.getFullCADFamilyTableComparables");
        Collection comparables = new ArrayList();
        Collection accumComparables = new ArrayList();
        try {
            Iterator iter = elems.iterator();
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement)iter.next();
                comparables = PEModelHelper.getCADFamilyTableComparables(elem);
                Iterator compIter = comparables.iterator();
                while (compIter.hasNext()) {
                    MasterComparable comp = (MasterComparable)compIter.next();
                    if (accumComparables.isEmpty()) {
                        accumComparables.add(comp);
                    } else {
                        if (!accumComparables.contains(comp)) {
                            accumComparables.add(comp);
                        }
                    }
                }
            }
        } finally {
            LogHolder.exiting("SynchronizationHandlerImpl.getFullCADFamilyTableComparables");
        }
        return accumComparables;
    }

    private Collection getFullPDMFamilyTableComparables(Collection elems)
                throws CADPDMException,
                       UserCancelException,
                       UserPauseException {

        LogHolder.entering("SynchronizationHandlerImpl.getFullPDMFamilyTableComparables");
        Collection comparables = new ArrayList();
        OperationElement[] elemsArray = (OperationElement[])elems.toArray(new OperationElement[elems.size()]);
        SOADatasetHelper.findExistingDatasets(elemsArray);

        SOAServiceManager  ism = SOAServiceManagerHolder.get();
        SOATypeMap map = ism.getSOATypeMap();
        String depRelType = map.getMasterDependencyType();

        for (int ii = 0; ii < elemsArray.length; ii++) {
            OperationElement elem = elemsArray[ii];

            //For non-master elements trace the master dependencies
            //to find the entire CAD path for the elem
            List pathList = new ArrayList();
            pathList.add(elem.getCADIdentifier());
            // Masters keep a one-entry path; for others the master chain is appended after the
            // element and then reversed so the root comes first and this element last.
            if (!elem.isMaster()){
                getMasterDependencies(elem, pathList);
                Collections.reverse(pathList);
            }
            String type = elem.getCADIdentifier().getCADType().getString();
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            Dataset ds = info.getIMANComponentDataset();
            // Elements with no component dataset in Teamcenter contribute no PDM comparables at
            // all.
            if (!ObjectUtil.isEmpty(ds)) {
                MasterComparable comp = new MasterComparable(pathList, ThreeState.UNKNOWN);
                if (comparables.isEmpty()) {
                    comparables.add(comp);
                } else {
                    if (!comparables.contains(comp)) {
                        comparables.add(comp);
                    }
                }
                getPDMFamilyTableComparables(ds, pathList, type, depRelType, comparables);
            }
        }
        LogHolder.exiting("SynchronizationHandlerImpl.getFullPDMFamilyTableComparables");
        return comparables;
    }

    private void getPDMFamilyTableComparables(Dataset ds, List pathList, String type, String reltype, Collection comparables)
    throws CADPDMException,
           UserCancelException,
           UserPauseException {

        ItemRevision[] itemRevs = SOADatasetHelper.getItemRevisions(ds);
        if (!ObjectUtil.isEmpty(itemRevs)){
            //Find the existing item of the dataset
            Item item = SOAItemHelper.getExistingItem(itemRevs[0]);
            if (item != null) {
                //find the relations on all the nodes to see if there is a dependency on the dataset.
                ModelObject[]childArray = new ModelObject[2+itemRevs.length];
                childArray[0]= ds;
                childArray[1] = item;
                for(int ii = 0; ii < itemRevs.length; ii++) {
                    childArray[ii+2] = itemRevs[ii];
                }
                ModelObject[][] parentObjects = SOARelationHelper.findParents(childArray, reltype);

                //extend the pathlist with the dataset names
                for (int ii = 0; ii < parentObjects.length; ii++){
                    for (int jj = 0; jj < parentObjects[ii].length; jj++) {
                        // Each parent is cast to Dataset, so every object related by the master
                        // dependency type must be a dataset or this throws ClassCastException.
                        Dataset parentDataset = (Dataset)parentObjects[ii][jj];
                        // A fresh copy of the path is made for each parent so sibling branches do
                        // not share and extend the same list.
                        List pathListPlusCurrent = new ArrayList();
                        Iterator pathListIter = pathList.iterator();
                        while (pathListIter.hasNext()){
                            pathListPlusCurrent.add(pathListIter.next());
                        }
                        PEIdentifier peId = new PEIdentifier(SOADatasetHelper.getName(parentDataset), type);
                        pathListPlusCurrent.add(peId);
                        MasterComparable comp = new MasterComparable(pathListPlusCurrent, ThreeState.UNKNOWN);
                        if (!comparables.contains(comp)) {
                            comparables.add(comp);
                            getPDMFamilyTableComparables(parentDataset, pathListPlusCurrent, type, reltype, comparables);
                        }
                    }
                }
            } else {
                LogHolder.log(Log.WARNING, "No Item found for family table dataset: "+SOADatasetHelper.getName(ds));
            }
        } else {
            LogHolder.log(Log.WARNING, "No Item Revisions found for family table dataset: "+SOADatasetHelper.getName(ds));
        }
    }

    @Override
    public boolean copy(
            Iterator elemIter,
            OperationCollection c,
            OperationElement parent,
            boolean useAdapters,
            boolean useReferences,
            boolean addRelations) throws CADPDMException {
         boolean result = false;
         Collection JTCollection = SOADependencyCollector.getNXJTDatasets();
         HashMap idmap = new HashMap();


         LogHolder.entering("SynchronizationHandlerImpl.copy");
         ReferenceOperationCollection roc = null;
         if (useReferences) {
             roc = c.getReferenceOperationCollection();
         }

         boolean isJTSanitizationDone = false;
         ServiceManager sm = ServiceManagerHolder.get();

         while (elemIter.hasNext()) {
             OperationElement elemFrom = (OperationElement)elemIter.next();
             boolean isNXJT = false;
             CADIdentifier idFrom = elemFrom.getCADIdentifier();
             CADIdentifier idTo = idFrom;

             CADIdentifier newidTo = idTo;
             if(useAdapters) {
                 //Is this ID already wrapped?
                 boolean hasAdapter = idFrom instanceof PDMIdentifierAdapter;
                 // Wrapping is added or removed so the copied identifier matches whether the
                 // target collection uses adapters.
                 if (hasAdapter && !c.isAdapterUsed()) {
                     //yes, it is wrapped but we don't need one
                     idTo = PDMIdentifierAdapter.unwrap(idFrom);
                     String sanitizedItemId = sm.getSanitizedFilename(SOAItemHelper.getExistingItemID(elemFrom));
                     newidTo = ServiceManagerHolder.get().newRenameHelper().
                                           newCADIdentifier(elemFrom, sanitizedItemId);
                 } else if (!hasAdapter && c.isAdapterUsed()) {
                     //no, it isn't already wrapped but we need one
                     PDMIdentifier pdmID = elemFrom.getPDMInfo().getPDMIdentifier();
                     idTo = new PDMIdentifierAdapter(pdmID, idFrom);
                     newidTo = idTo;
                 }
             }

             Dataset dataset = SOADatasetHelper.getExistingDataset(elemFrom);
             //Revisions without a dataset but with an assembly BOM view get the new identifier

             ItemRevision revision = SOAItemHelper.getExistingItemRev(elemFrom);
             // A revision without a dataset takes the new identifier only if it has a BOM view
             // revision of the default assembly view type.
             if(revision!=null && dataset ==null){
            	 SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
                 CADType cadType = sm.getCADOperationHandler().getCADHelper().getAssemblyCADType();
                 String view = tm.getDefaultBOMViewType(cadType);
                 PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(revision,view);
                 if(bvr!=null){
                 idTo = newidTo;
                 }
             }

             //Is this an NX JT?
             if(JTCollection.contains(SOADatasetHelper.getDatasetOrVersion(elemFrom, false))) {
            	 OperationElement dupelem= c.get(idTo);
            	 //Duplicate entry, just skip adding this model
            	 if(dupelem!=null){
            		 PDMIdentifier dupPdmId = dupelem.getPDMInfo().getPDMIdentifier();
            		 PDMIdentifier pdmId=elemFrom.getPDMInfo().getPDMIdentifier();
            		 // PDM identifiers are compared by reference, so a JT is skipped only when
            		 // both elements share the same identifier object, not merely equal ones.
            		 if(dupPdmId==pdmId){
            			 continue;
            		 }
            	 }
                 isNXJT = true;
                 // The NX JT rename is recorded before the element is copied, so relations copied
                 // below already see the new identifier.
                 idmap.put(idFrom, newidTo);
                 OperationCollection cFrom =  elemFrom.getOperationCollection();
                 if(addRelations && cFrom != null) {
                     Iterator relemIter = c.getIterator();
                     while(relemIter.hasNext()) {
                         OperationElement elem = (OperationElement)relemIter.next();
                         CADRelation[] rels = elem.getRelations();
                         int n = rels.length;
                         if (n > 0) {
                             CADIdentifier oldCADId = elem.getCADIdentifier();
                             //is this a wrapped id we don't need anymore?
                             if(useAdapters) {
                                 boolean hasAdapter = (oldCADId instanceof PDMIdentifierAdapter);
                                 if (hasAdapter && !cFrom.isAdapterUsed()) {
                                     //yes, it is wrapped but we don't need one
                                     oldCADId = PDMIdentifierAdapter.unwrap(oldCADId);

                                 }
                             }

                         //find the old copy of this element to compare its relations
                         OperationElement oldelem = cFrom.get(oldCADId);
                         if (oldelem == null) {
                             continue;
                         }
                         CADRelation[] oldrels = oldelem.getRelations();
                         // Relations are paired by index, which assumes the element and its old
                         // copy list their relations in the same order; oldrels is read up to n
                         // and throws if the old copy has fewer.
                         for(int i=0;i<n;i++){
                             // Children are compared by reference, not equals, so only relations
                             // still pointing at the very same identifier objects are redirected
                             // to the new identifier.
                             if (rels[i] != null && oldrels[i] != null && rels[i].getChild() == idTo && oldrels[i].getChild()==idFrom) {
                                 ((MutableCADIdentifier)rels[i]).setCADIdentifier(newidTo);
                             }
                         }
                         }
                     }
                 }
                 idTo = newidTo;
                 isJTSanitizationDone = true;
             }
             
             // NX JTs bypass this duplicate check because a duplicate NX JT was already handled
             // above and its identifier may now be the renamed one.
             if (c.contains(idTo) && !isNXJT) {
                 continue;
             }
             
             // Sanitize the file name of JT models that are not NX JTs
             if (elemFrom.getCADIdentifier().getCADType().getString().equalsIgnoreCase("JT") && !isNXJT) {
                 CADFile file = elemFrom.getCADFile();
                 isJTSanitizationDone = true;
                 if (file != null) {
                     String fileName = elemFrom.getCADFile().getName();
                     // The match ignores case, so "part.JT" becomes "part"; a name without ".jt"
                     // is sanitized whole.
                     int extIndex = fileName.toLowerCase().lastIndexOf(".jt");
                     if (extIndex >= 0) {
                         fileName = fileName.substring(0, extIndex);
                     }
                     String sanitizedName = sm.getSanitizedFilename(fileName);
                     // A new identifier is made only when sanitizing changed more than letter
                     // case.
                     if (!sanitizedName.equalsIgnoreCase(fileName)) {
                         idTo = ServiceManagerHolder.get().newRenameHelper().
                                                newCADIdentifier(elemFrom, sanitizedName);
                     }
                 }
             }            
             
             OperationElement elemTo = c.newOperationElement(idTo);

             //Copy misc. propiertes
             elemTo.copyFrom(elemFrom);

             //Shave off the wrapper for the check in list
             idFrom = PDMIdentifierAdapter.unwrap(idFrom);

             //Build the list of renames which may occur
             if(idTo.compareTo(idFrom)!=0)
                 idmap.put(idFrom, idTo);

             //Copy any physical file/special information
             if (roc != null) {
                 OperationElement refElem = roc.getReferenceElement(null, elemTo);
                 if (refElem != null) {
                     elemTo.copyFrom(refElem);
                 }
             }

             //Copy the relations if necessary
             OperationCollection cFrom =  elemFrom.getOperationCollection();
             if (addRelations && cFrom != null) {
                 copyRelations(c, useAdapters, idmap, elemFrom, elemTo, cFrom);
             }

             //Add the element as missing, root or regular element
             if (cFrom == null) {
                 c.addMissing(elemTo);
             } else if (cFrom.containsRoot(idFrom)) {
                 // A source root becomes a root only at top level; under a parent it becomes a
                 // child linked by a new relation.
                 if (parent == null) {
                    c.addRoot(elemTo);
                 } else {
                    c.add(elemTo);
                    CADRelation r =ServiceManagerHolder.get().
                                        newCADRelation(idTo);
                    parent.addRelation(r);
                 }
             } else {
                 c.add(elemTo);
             }
             result = true;
         }

         // Point the relations of all elements at the renamed children
         if (isJTSanitizationDone && idmap.size() > 0) {
             Iterator itr = c.getIteratorAny();
             while (itr.hasNext()) {
                 OperationElement elem = (OperationElement)itr.next();
                 CADRelation[] rels = elem.getRelations();
                 for (int i = 0; i < rels.length; i++ ) {
                     CADRelation r = rels[i];
                     CADIdentifier childID = r.getChild();
                     childID = PDMIdentifierAdapter.unwrap(childID);
                     if (idmap.containsKey(childID)) {
                         CADIdentifier newChildID = (CADIdentifier)idmap.get(childID);
                         ((MutableCADIdentifier)r).setCADIdentifier(newChildID);
                     }
                 }
             }
         }

         LogHolder.exiting("SynchronizationHandlerImpl.copy");
         return result;
     }
    
    /**
     * 
     * @see com.solneno.cadpdm.AbstractSynchronizationHandler#getFullCadAndPdmFamilyTableComparables(com.solneno.cadpdm.OperationCollection, java.util.Collection, java.util.Collection, java.util.Collection, boolean)
     */
    @Override
    protected void getFullCadAndPdmFamilyTableComparables(OperationCollection c,
    		                                            Collection famTabCADComparables,
                                                        Collection famTabPDMComparables,
                                                        Collection selectedModels,
                                                        boolean isRevise)
            throws CADPDMException,
                   UserCancelException,
                   UserPauseException {

        ServiceManager sm = ServiceManagerHolder.get();
        // The NEVER default is overwritten right away by the configuration value.
        Approval saveInconsistentFamilyTable = Approval.NEVER;
        Config cfg = sm.getConfig();
        saveInconsistentFamilyTable = cfg.getCheckInFamilyTableDeleteNonMaster();

        //Get the family table generics
        Collection famTabGenerics = new ArrayList();
        OperationElement[] elemArray = c.toArray();

        //If the generics aren't flagged we need to query Teamcenter to find them
        Collection tcEngElemArray = new ArrayList();
        for (int ii = 0; ii < elemArray.length; ii++) {
            //Only operands are considered
            if (elemArray[ii].isOperand()) {
                if (((SOAOperationElement)elemArray[ii]).isFamilyTableGeneric()) {
                    famTabGenerics.add(elemArray[ii]);
                } else {
                    //The element may not be flagged as a generic, we need to ask Teamcenter
                    tcEngElemArray.add(elemArray[ii]);
                }
            }
        }

        if (tcEngElemArray.size() > 0) {
            OperationElement[] tcEngFTElems = (OperationElement[])tcEngElemArray.toArray(new OperationElement[tcEngElemArray.size()]);
            //Ask Teamcenter which of the elements have master parents
            boolean[] tcengFTGenerics = SOARelationHelper.hasMasterParents(tcEngFTElems);
            // hasMasterParents returns one flag per input element, in the same order as
            // tcEngFTElems.
            for (int ii = 0; ii < tcengFTGenerics.length; ii++) {
                if (tcengFTGenerics[ii]) {
                    famTabGenerics.add(tcEngFTElems[ii]);
                }
            }
        }

        //If deferred rename on save is enabled or non-masters are not always deleted
        SOAConnection connection = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
        // CAD comparables are still needed when deferred rename on save is on, even if non masters
        // are always deleted.
        if (connection.isDeferredRenameEnabledOnSave() ||
            (!saveInconsistentFamilyTable.isAlways())) {
            //Collect the CAD comparables of the generics
            famTabCADComparables.addAll(getFullCADFamilyTableComparables(famTabGenerics));
        }

        // PDM comparables are skipped when non masters are always deleted, since no comparison
        // against Teamcenter is needed.
        if (saveInconsistentFamilyTable.isAlways()) {
            //If we know we will always delete non-masters, then just quit.
            return;
        }

        famTabPDMComparables.addAll(getFullPDMFamilyTableComparables(famTabGenerics));

    }


    /**
     * Flags for each master model whether its file exists in the directory
     * of the model files, ignoring the version suffix
     * 
     * @param c a Collection of OperationElements to process
     */
    @Override
    public void doesModelFileExistsInDirectory(OperationCollection c) {
    	Map dirContents = null;
        Iterator iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            if (elem.isMaster()) {
                PECADFile file = (PECADFile)elem.getCADFile();
                if (file != null) {
                    if (file.getFile() != null) {
                        String fileWithoutVersion = file.getNameNoVersion();
                        // Only the first master file's parent directory is listed, once, so all
                        // masters are assumed to sit in that one directory.
                        if (dirContents == null) {
                            CADFile dir = new PECADFile(file.getParent(), null);
                            dirContents = dir.listNoVersion();
                        }
                        // Lookup uses the name without version, so "a.prt.3" matches a listed
                        // "a.prt.1" as the same model.
                        boolean fileExistsInDirectory = dirContents.containsKey(fileWithoutVersion);
                        file.setModelFileExistsInWorkDirIgnoreDotVersion(fileExistsInDirectory);
                    }
                }
            }
        }
    }


    /**
     * Creates a from directory collector for the specified directory
     *
     * @param directory the directory to scan
     * @param f the CAD filter
     * @param c the <code>OperationCollection</code>
     * @param tableFilterList the set of filters
     * @param dirRefreshedModels the models which have been refreshed from Teamcenter
     *          during the course of this dir scan
     * @param modelsToBeRefreshedFromTC the models in directory that need to be
     *          refreshed from Teamcenter
     * @return a support class for populating the collection
     */
    @Override
    public InterruptibleOperation addFromDirectoryForCacheManager(File directory, OperationElementSimpleFilter f,
    				OperationCollection c, EnablerTableFilterList tableFilterList,
    		        			HashSet dirRefreshedModels, ArrayList modelsToBeRefreshedFromTC) {
    	return new DefaultFromDirectoryCollectorCacheManager(directory, f, c, tableFilterList, dirRefreshedModels, modelsToBeRefreshedFromTC);
    }
    
    @Override
    public boolean alertModelsInSession(Collection<OperationElement> inSessionElems) {
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        boolean cancelSession = false;
        // An empty collection gives no alert and returns false, letting the session go on.
        if (inSessionElems.size() > 0) {
            String alertMsg = sm.getResourceBundle().getString(SynchronizationHandlerImpl.MSG_ACTIVEMODEL);
            String alertDetailsMsg =
            		sm.getResourceBundle().getString(SynchronizationHandlerImpl.MSG_ACTIVEMODEL_DETAILS);  	
            MessagePrinter mp = new ListPrinter(
                                            alertDetailsMsg,
                                            inSessionElems,
                                            new String[] {SynchronizationHandlerImpl.LBL_ACTIVE_MODEL});
            // Any model open in session cancels the operation after the alert is shown.
            ah.alert(AlertHandler.INFO, alertMsg, mp);   
            cancelSession = true;
        }
        return cancelSession;
    }
    

}
