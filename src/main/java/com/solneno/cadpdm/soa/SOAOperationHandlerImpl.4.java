package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractOperationCollection;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampHelper;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class SOAOperationHandlerImpl implements SOAOperationHandler
{
    private boolean _disableStamps = false;


    @Override
    public boolean refresh(final OperationCollection c)
        throws CADPDMException, UserCancelException
    {
        LogHolder.entering("SOAOperationHandlerImpl.refresh");
        LogHolder.log(9999, c);
        boolean result = false;
        // Every getLock in this method is paired with a releaseLock in a finally, so the lock is
        // released even when a refresh step throws.
        AbstractOperationCollection.getLock();
        try
        {
            ServiceManagerHolder.get();
            SOAServiceManager ism = SOAServiceManagerHolder.get();
            SOARefreshManager srm = ism.getSOARefreshManager();
            ism.refresh();
            // Snapshot of the elements before the refresh, keyed by CAD identifier. It must be
            // filled before any removal so that operand, reservation and display settings can be
            // restored onto the rebuilt elements at the end.
            final Map old = new HashMap(c.getSize());
            if (c instanceof SOAFolderCollection)
            {
                SOAFolderCollection fc = (SOAFolderCollection)c;
                Folder f = fc.getFolderObject();
                if (f != null)
                {
                    try
                    {
                        // Force refresh of folder (so that children will not come from cache)
                        srm.forceRefresh(f);
                    }
                    catch (Exception e)
                    {
                        throw new PDMException("Error refreshing folder " + f, e);
                    }
                    // Save off the current folder contents
                    Iterator oldIter = c.getIterator();
                    // The lock is taken again around the iteration, as is done everywhere in this
                    // class when an iterator walks a collection.
                    AbstractOperationCollection.getLock();
                    try
                    {
                        while (oldIter.hasNext())
                        {
                            OperationElement elem = (OperationElement)oldIter.next();
                            old.put(elem.getCADIdentifier(), elem);
                        }
                    }
                    finally
                    {
                        AbstractOperationCollection.releaseLock();
                    }
                    // Remove folder items that may have been deleted
                    fc.removeAny(new ObjectFilter()
                        {
                            @Override
                            public Object filter(Object obj)
                            {
                                OperationElement elem = (OperationElement)obj;
                                CADIdentifier id = elem.getCADIdentifier();
                                // Elements that are no longer roots of the collection are dropped.
                                // Returning null from the filter removes the element.
                                if (!c.containsRoot(id))
                                {
                                    // Remove item
                                    obj = null;
                                }
                                else 
                                {
                                    if (IManFolderIdentifier.isFolder(elem))
                                    {
                                        SOAFolderElement folder = (SOAFolderElement)elem;
                                        // Remove folder if it was deleted this session
                                        if (folder.getFolderObject() == null)
                                        {
                                            // A folder whose object is gone was deleted during
                                            // this session, so it is dropped even though it is
                                            // still a root.
                                            obj = null;
                                        }
                                    }
                                }
                                return obj;
                            }
                        });
                    // Get latest information on current folder
                    InterruptibleOperation op = null;
                    // Re-reads the top folder's contents. A null element means the folder
                    // collection itself is the parent.
                    op = addFolderContents(fc, null);
                    InterruptibleOperationHelper.executeOperationNoPause(op, fc);
                }
            }
            // Check-in and sync collections keep elements that no longer exist in PDM; every other
            // collection has them removed.
            final boolean removeNonExistent = !(c instanceof CheckInCollection) && !(c instanceof SyncCollection);
            c.removeAny(new ObjectFilter()
                {
                    OperationCollection oc = null;
                    Collection filtered = new HashSet();

                    @Override
                    public Object filter(Object obj)
                    {
                        // The refresh filter runs once, on the first element's owning collection.
                        // Its result is reused for every later element, so each element costs only
                        // a set lookup.
                        if (oc == null)
                        {
                            oc = ((OperationElement)obj).getOperationCollection();
                            SOARefreshFilter srf = new SOARefreshFilter(removeNonExistent);
                            filtered = (Collection)srf.filter(oc);
                        }
                        // Elements left out of the refresh filter's result are removed by
                        // returning null.
                        if (filtered.contains((OperationElement)obj))
                        {
                            return obj;
                        }
                        return null;
                    }
                });
            if (c instanceof SOAFolderCollection)
            {
                Collection folders = new ArrayList();
                // Find sub-folders of the current folder
                Iterator iter = c.getIterator();
                AbstractOperationCollection.getLock();
                try
                {
                    while (iter.hasNext())
                    {
                        OperationElement elem = (OperationElement)iter.next();
                        if (IManFolderIdentifier.isFolder(elem))
                        {
                            // Only sub-folders that were fully expanded before the refresh, and
                            // that still exist, are expanded again. New or collapsed folders stay
                            // unexpanded.
                            OperationElement elemOld = (OperationElement)old.get(elem.getCADIdentifier());
                            if (elemOld != null)
                            {
                                if (elemOld.hasAllRelations())
                                {
                                    folders.add(elem);
                                }
                            }
                        }
                    }
                }
                finally
                {
                    AbstractOperationCollection.releaseLock();
                }
                // Expand out all child folders and keep track of what
                // sub-folders are found from there so that they can be
                // expanded
                iter = folders.iterator();
                while (iter.hasNext())
                {
                    SOAFolderElement f = (SOAFolderElement)iter.next();
                    if (f.getFolderObject() != null)
                    {
                        LogHolder.debug("Rebuilding ", f, " after refresh...");
                        // Relations are cleared before expanding again, so children removed from
                        // the folder do not linger as relations.
                        f.clearRelations();
                        try
                        {
                            SOAOperationHandler tceng = (SOAOperationHandler)ServiceManagerHolder.get().getPDMOperationHandler();
                            InterruptibleOperation op = tceng.addFolderContents((SOAFolderCollection)c, f);
                            InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
                        }
                        catch (UserInterruptException e)
                        {
                            LogHolder.debug("Folder expansion interrupted");
                        }
                        f.setAllRelations(true);
                    }
                }
                // Runs after all expansions so that elements no longer reachable from any rebuilt
                // folder are dropped.
                c.removeUnreachable();
            }
            // Restore values and settings from old
            if (!old.isEmpty())
            {
                Iterator oldIter = old.values().iterator();
                while (oldIter.hasNext())
                {
                    OperationElement elemOld = (OperationElement)oldIter.next();
                    // Elements that were removed by the refresh have no counterpart here and are
                    // skipped.
                    OperationElement elem = c.get(elemOld.getCADIdentifier());
                    if (elem != null)
                    {
                        // Restore settings
                        elem.setOperand(elemOld.isOperand());
                        if (elem instanceof CheckOutElement)
                        {
                            CheckOutElement coNew = (CheckOutElement)elem;
                            CheckOutElement coOld = (CheckOutElement)elemOld;
                            // Reservation
                            if (coOld.isReserved())
                            {
                                // Reservation is re-checked against the current state rather than
                                // copied, so a reservation that is no longer allowed is not
                                // restored.
                                coNew.setReserved(canReserve(coNew));
                            }
                            // Display status
                            coNew.setDisplay(coOld.isDisplay());
                            // If PT substitutable graph, always want to turn OFF display to prevent mishaps
                            PDMInfo info = coNew.getPDMInfo();
                            if (info != null)
                            {
                                PDMType type = info.getPDMType();
                                if(type != null)
                                {
                                    String test = type.toString();
                                    // Display is forced off for "ProGph" types, even when the old
                                    // element had it on. This check runs after the copy of the old
                                    // display setting so that it wins.
                                    if ((test != null) && (test.equalsIgnoreCase("ProGph") == true))
                                    {
                                        coNew.setDisplay(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            LogHolder.log(9999, c);
            LogHolder.exiting("SOAOperationHandlerImpl.refresh");
        }
        finally
        {
            AbstractOperationCollection.releaseLock();
        }
        // The result is never set, so this method always returns false.
        return result;
    }

    @Override
    public InterruptibleOperation search(String itemID, String rev, PDMType datasetType, String datasetName, OperationCollection c, OperationElement folder)
    {
        // The search overloads only build the collector. Nothing is searched until the returned
        // operation is executed.
        return new SOASimpleSearchCollector(itemID, rev, datasetType, datasetName, c, folder);
    }

    @Override
    public InterruptibleOperation search(String itemID, String itemName, String rev, PDMType datasetType, String datasetName, OperationCollection c, OperationElement folder)
    {
        return new SOASimpleSearchCollector(itemID, itemName, rev, datasetType, datasetName, c, folder);
    }

    @Override
    public InterruptibleOperation search(String itemID, String itemName, String rev, PDMType datasetType, String datasetName, PDMType itemWithdatasetType, OperationCollection c, OperationElement folder)
    {
        return new SOASimpleSearchCollector(itemID, itemName, rev, datasetType, datasetName, itemWithdatasetType, c, folder);
    }

    @Override
    public InterruptibleOperation search(ImanQuery query, String[] entryNames, String[] entryValues, OperationCollection c, OperationElement folder)
    {
        return new SOAQuerySearchCollector(query, entryNames, entryValues, c, folder, null);
    }

    @Override
    public InterruptibleOperation search(String itemID, String rev, PDMType datasetType, String datasetName, SOAElementCollector ec, OperationCollection c, OperationElement folder)
    {
        return new SOASimpleSearchCollector(itemID, rev, datasetType, datasetName, ec, c, folder);
    }

    @Override
    public void updateFileNames(OperationCollection c, ObjectFilter directory)
        throws CADPDMException, UserCancelException
    {
        updateFileNames(c, directory, false);
    }

    @Override
    public void updateFileNames(OperationCollection c, ObjectFilter directory, boolean operandOnly)
        throws CADPDMException, UserCancelException
    {
        // Additional objects are loaded for all elements in one batch before the per-element file
        // updates.
        SOADatasetHelper.loadAdditionalObjects(c.toArray());
        ServiceManager sm = ServiceManagerHolder.get();
        SOACADFileMediator m = (SOACADFileMediator)sm.getMediator(SOACADFileMediator.class);
        Iterator iter = c.getIterator();
        if (operandOnly)
        {
            iter = IteratorHelper.newOperandIterator(iter);
        }
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
            File dir = (File)directory.filter(elem);
            // A null directory from the filter means the element's file name is left unchanged.
            if (dir != null)
            {
                m.updateCADFile(elem, dir);
            }
        }
    }

    @Override
    public ObjectFilter newObjectFilterForSameDirectory()
    {
        return SOADatasetHelper.newObjectFilterForSameDirectory();
    }

    @Override
    public ObjectFilter newObjectFilterForDirectory(File directory)
    {
        return SOADatasetHelper.newObjectFilterForDirectory(directory);
    }

    @Override
    public ObjectFilter newObjectFilterForReservation() throws CADPDMException
    {
        return SOADatasetHelper.newObjectFilterForReservation();
    }

    private void addCompleted(OperationElement elem, Collection completed, boolean resetStamp)
    {
        // With a null collection nothing is recorded, and the stamp is not reset even when
        // resetStamp is true.
        if (completed != null)
        {
            completed.add(elem.getCADIdentifier());
            if (resetStamp)
            {
                StampHelper.setIntegrationModNone(elem);
            }
        }
    }

    /**
     * True as soon as one non-master element in the collection has a master other than itself. An
     * empty collection gives false.
     */
    private boolean hasMasterDependentsInCollection(OperationElement inputElem, OperationCollection coll)
    {
        boolean result=false;

        Iterator iter = coll.getIterator();

        while(iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
            
            if(elem.isMaster())
            {
                // not a child by definition
                continue;
            }

            OperationElement mstrElement = coll.getMaster(elem);

            if(!mstrElement.equals(elem))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    private void updateStampWorker(OperationElement elem, StampMediator m)
        throws CADPDMException
    {
        Registry r = ServiceManagerHolder.get().getRegistry();

        // Don't create PDM stamp if persistent stamps are disabled
        if (_disableStamps)
        {
            return;
        }

        PDMInfo[] infoList = elem.getMultiPDMInfo();
        // When an element has several PDM infos, each gets its own stamp and the single-info path
        // below is not used.
        if (!ObjectUtil.isEmpty(infoList))
        {
            for (int i = 0; i < infoList.length; i++)
            {
                LogHolder.log(99, "Create PDM stamp for ", infoList[i]);
                Stamp s = m.newPDMStamp(elem, infoList[i]);
                infoList[i].setPDMStamp(s);
            }
        }
        else
        {
            PDMInfo info = elem.getPDMInfo();
            Stamp s = null;

            // Element is in PDM but has no component item, dataset or item revision
            if ((info.isInPDM().isTrue() == true) && 
                (((SOAInfo)info).getIMANComponentItem() == null) && 
                (((SOAInfo)info).getIMANComponentDataset() == null) &&
                (((SOAInfo)info).getIMANComponentItemRevision() == null))
            {
                // First, do this so that elem has a Stamp
                s = r.getPDMReferenceStamp(elem, true);
            }
            else
            {
                LogHolder.log(99, "Create PDM stamp for ", info);
                s = m.newPDMStamp(elem, info);
            }
            info.setPDMStamp(s);
        }

        // An existing CAD stamp is kept. Only a missing one is derived from the PDM stamp.
        if (elem.getCADStamp() == null)
        {
            elem.setCADStamp(m.newCADStampFromPDMStamp(elem.getPDMInfo()));
        }
    }



    /**
     * Collects the operand BOM-parent assemblies to process at check-in, with no duplicates in the
     * list.
     */
    private ArrayList<OperationElement> collectAssembliesForALFAndArrangementsProcessing(OperationCollection c)
    {
        ArrayList<OperationElement> result = new ArrayList<OperationElement>();

        ServiceManager sm = ServiceManagerHolder.get();

        //First add all assemblies which are directly under selection
        Iterator iterRoot = c.getIteratorRootOnly();
        iterRoot = IteratorHelper.newOperandIterator(iterRoot);
        while(iterRoot.hasNext())
        {
            OperationElement elem = (OperationElement)iterRoot.next();

            // A root that is not a BOM parent is never added itself. If it is a drawing, its
            // operand BOM-parent children are added in its place.
            if ( !SOABOMHelper.isBOMParent(elem) )
            {
                if ( sm.getCADOperationHandler().isDrawing(elem))
                {
                    CADRelation[] rels = elem.getRelations();
                    for(int i = 0; i<rels.length; i++)
                    {
                        OperationElement child = elem.getOperationCollection().get(rels[i].getChild());
                        if ( SOABOMHelper.isBOMParent(child) && child.isOperand() && result.contains(child) == false )
                        {
                            result.add(child);
                        }
                    }
                }
                continue;
            }

            if ( result.contains(elem) == false )
            {
                result.add(elem);
            }
        }

        //Now add any assy component
        Iterator iterAll = c.getIterator();
        while(iterAll.hasNext())
        {
            OperationElement elem = (OperationElement)iterAll.next();
            // Operand roots of the operation found anywhere in the collection are added too, not
            // only those directly under the selection.
            if(elem.isOperand() && elem.isRootOfOperation())
            {
                if(SOABOMHelper.isBOMParent(elem))
                {
                    if(result.contains(elem) == false)
                    {
                        result.add(elem);
                    }
                }
            }
        }

        // Generic masters of the collected assemblies are appended after the assemblies.
        result = addMastersForALFAndArrangementsProcessing(result, c);

        return result;
    }
    
    /**
     * For each non-master element, walks its master-dependency chain upward until a master is
     * reached. Every "ASM" generic on the way that was not in the input list is appended.
     */
    private ArrayList<OperationElement> addMastersForALFAndArrangementsProcessing(ArrayList<OperationElement> elems, OperationCollection c)
    {
        Iterator iter = elems.iterator();
        ArrayList<OperationElement> masters = new ArrayList<OperationElement>();
        while(iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
            if(elem != null && (elem.isMaster() == false))
            {
                boolean isTopGeneric = false;
                OperationElement root = elem;
                while(isTopGeneric == false)
                {
                    CADIdentifier genericID = root.getMasterDependency();
                    // If a generic is not in the collection, the walk stops there and nothing
                    // further up the chain is added.
                    OperationElement genericOpElem = c.getAny(genericID);
                    if(genericOpElem != null)
                    {
                        if((genericOpElem.getCADIdentifier().getCADType().getString().equals("ASM"))
                            && !elems.contains(genericOpElem))
                        {
                            // Only the input list is checked for duplicates, not the list of
                            // masters found so far.
                            masters.add(genericOpElem);
                        }
                        if(genericOpElem.isMaster())
                        {
                            isTopGeneric = true;
                            continue;
                        }
                        root = genericOpElem;
                    }
                    else
                    {
                        //erroneous generic name present
                        isTopGeneric = true;
                    }
                }
            }
        }
        elems.addAll(masters);
        return elems;
    }

    /**
     * Processing of variable geometry under checkin
     * 
     * @param c
     * @param sch
     * @throws CADPDMException
     * @throws FileNotFoundException
     */
    @Override
    public void processOverridesAndArrangements(CheckInCollection c, SOACheckInHelper sch)
        throws CADPDMException, FileNotFoundException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();

        /*
         * Check preferences and checkin dialog options to determine if ALF and/or
         * arrangements processing should be done
         */
        boolean checkInAsmFea = cfg.getCheckInAuxfilesAssemblyFeature();
        boolean checkInMultiRepModels = cfg.getCheckInAuxfilesAssemblyPartOccurrences();

        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String label = rb.getString("com.solneno.cadpdm.eai.EAICommand.lblEnabler");
        // When there is no aux-file map, saveJT stays FALSE. When the map has no entry for the
        // enabler label, saveJT becomes null, which counts as not saving.
        Map auxMap = c.getAuxFileEnablingMap();
        Boolean saveJT = Boolean.FALSE;
        if(auxMap != null)
        {
            saveJT = (Boolean)auxMap.get(label);
        }
        // Always check pref for assembly feature and part occurrence options 
        Boolean saveAlf = sm.getIntegrationCharacteristics().isJTOverrideSupported() && saveJT != null && saveJT && (checkInAsmFea || checkInMultiRepModels);

        Boolean saveArrangements = sm.getConfig().getCheckInArrangements();

        if (saveAlf || saveArrangements)
        {
            LogHolder.log(2, "PERF: Processing of Variable Geometry and/or arrangements start");

            ArrayList processElems = collectAssembliesForALFAndArrangementsProcessing(c);
            // Create JTOverride Info
            SOAOverrideJTInfoBuilder overrideInfo = null;

            SOAArrangementsInfoBuilder arrangementsInfo = null;

            Iterator iter = processElems.iterator();
            HashMap revToOverRideInfoMap = new HashMap();
            HashMap revToArrangementsInfoMap = new HashMap();
            ArrayList revs = new ArrayList();
            // Default view type. It is replaced by each element's single view type and carries
            // over to later elements that have none. The last value is the one used for the whole
            // BOM structure.
            String view = "view";

            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();
                ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
                SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
                CADType parentType = elem.getCADIdentifier().getCADType();
                String[] views = map.getParentViewTypes(parentType);
                int nViews = views.length;

                // At most one view type is allowed; without any the previous view is kept
                if (nViews > 1)
                {
                    throw new PDMException(elem + " has multiple view types");
                }
                else if (nViews == 1)
                {
                    view = views[0];
                }
                revs.add(rev);

                overrideInfo = new SOAOverrideJTInfoBuilder(elem, sch, saveAlf);
                // Maps are keyed by item revision, so two elements with the same revision leave
                // only the later builder.
                revToOverRideInfoMap.put(rev, overrideInfo);

                if (saveArrangements)
                {
                    //only arrangements of toplevel assembly
                    if(elem.isRootOfOperation()) 
                    {
                        arrangementsInfo = new SOAArrangementsInfoBuilder(elem, rev, view);
                        revToArrangementsInfoMap.put(rev, arrangementsInfo);
                    }
                }
            }

            /*
             * Upload the files, then create the absolute BOM structure.
             */
            sch.startFileUpload();
            // Files must be fully uploaded before the absolute BOM structure is created.
            sch.completeFileUpload();

            // Only the last builders created are tested. They are set whenever at least one
            // element was processed, so an empty element list skips BOM creation.
            if (!ObjectUtil.isEmpty(overrideInfo) || !ObjectUtil.isEmpty(arrangementsInfo))
            {
                SOABOMHelper.createAbsoluteBOMStructure(revs, view, revToOverRideInfoMap, revToArrangementsInfoMap);
                
            }            
            LogHolder.log(2, "PERF: Processing of Variable Geometry and/or arrangements ends");

        }
    }

}
