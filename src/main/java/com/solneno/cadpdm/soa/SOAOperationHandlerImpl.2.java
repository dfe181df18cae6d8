package com.solneno.cadpdm.soa;
import com.teamcenter.services.strong.core._2006_03.DataManagement;
import com.teamcenter.services.strong.core._2007_12.Session;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.ImanVolume;
import com.teamcenter.soa.client.model.strong.User;
import com.solneno.cadpdm.AuxFile;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class SOAOperationHandlerImpl implements SOAOperationHandler
{
    private boolean _changedOwnership = false;

    @Override
    public boolean checkInAuxFiles(Collection files) throws UserCancelException
    {
        final String gClz = "SOAOperationHandlerImpl.checkInAuxFiles(Collection files)";
        boolean result = false;

        LogHolder.entering(gClz);
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();

        // Both the aux-file and the check-in debug switches must be on. Otherwise nothing is saved
        // and false is returned.
        if (!cfg.getDebugAuxFiles() || !cfg.getDebugCheckIn())
        {
            LogHolder.debug("Auxiliary file check-in disabled");
            return result;
        }

        try
        {
            // The files are copied into an array because SOACheckInHelper and the loops below
            // index them by position.
            AuxFile[] fileArray = new AuxFile[files.size()];
            files.toArray(fileArray);

            OperationType oType = ServiceManagerHolder.get().getOperationType();
            if (oType.equals(OperationType.ETS) || oType.isSwToDXF())
            {
                AuxFileCopier auxCopier = sm.getAuxFileCopier();
                // The session volume is only switched when the copier asks for the source design
                // volume. With false the default volume is left as it is.
                boolean srcVolume = auxCopier.getSourceVolume(); // true  - use source design volume
                //false - use default volume
                if (srcVolume)
                {
                    SOAServiceManager ssm = SOAServiceManagerHolder.get();

                    int n = fileArray.length;
                    String sourceVolume = null;
                    String destVolume = null;

                    Session.StateNameValue[] azSNV = null;
                    ArrayList<Session.StateNameValue> snvList = new ArrayList<Session.StateNameValue>();

                    ArrayList elemsToProcess = new ArrayList();

                    for (int i = 0; i < n; i++)
                    {
                        OperationElement elem = fileArray[i].getOperationElement();
                        if (elem != null)
                        {
                            // Non-master elements are replaced by their master, because the
                            // dataset and its volume are read from the master. The same master may
                            // be added more than once.
                            if (elem.isMaster())
                            {
                                elemsToProcess.add(elem);
                            }
                            else
                            {
                                OperationElement genericElem = elem.getOperationCollection()
                                                                   .getMaster(elem);

                                elemsToProcess.add(genericElem);
                            }
                        }
                    }

                    Iterator iter = elemsToProcess.iterator();
                    int j = 0;

                    while (iter.hasNext())
                    {
                        OperationElement elem = (OperationElement) iter.next();

                        // Elements without an existing dataset or without an IMANFile are logged
                        // and skipped. They contribute no volume entry.
                        Dataset ds = SOADatasetHelper.getExistingDataset(elem);

                        if (ds == null)
                        {
                            LogHolder.debug("Could not find dataset for " +
                                            elem.getCADIdentifier().getCADName() +
                                            ". The dataset could have been orphaned in Teamcenter");

                            continue;
                        }

                        String nr = SOADatasetHelper.getNamedRef(elem);
                        ImanFile file = SOADatasetHelper.getImanFile(ds, nr);

                        // get source volume if object migrated from one design volume to another
                        if (file == null)
                        {
                            LogHolder.debug("No IMANFile exists for " +
                                            elem.getCADIdentifier().getCADName() +
                                            ". The dataset may have been corrupted in Teamcenter");

                            continue;
                        }

                        SOAModelManagerHelper.assertPropertyLoaded(file, "volume_tag");

                        ImanVolume SrcDatasetVol = file.get_volume_tag();

                        SOAModelManagerHelper.assertPropertyLoaded(SrcDatasetVol, "volume_name");

                        // destVolume keeps only the last processed volume's name; it is used only
                        // in the error message below.
                        destVolume = SrcDatasetVol.get_volume_name();

                        // One "volume" state entry is added per processed element, all sent in a
                        // single setUserSessionState call.
                        Session.StateNameValue snv = new Session.StateNameValue();
                        snv.name = "volume";
                        snv.value = SrcDatasetVol.getUid();

                        snvList.add(snv);
                        j++;
                    }

                    if (!ObjectUtil.isEmpty(snvList))
                    {
                        azSNV = new Session.StateNameValue[snvList.size()];
                        for (int ii = 0; ii < azSNV.length; ii++)
                        {
                            azSNV[ii] = snvList.get(ii);
                        }
                    }

                    if (!ObjectUtil.isEmpty(azSNV))
                    {
                        ServiceData data = ssm.getSessionService()
                                              .setUserSessionState(azSNV);

                        try
                        {
                            SOAExceptionHelper.handleServiceError(data);
                        }
                        catch (SOAException e)
                        {
                            // A service error is logged, not thrown, together with the volume the
                            // session currently holds. The check-in then continues on that volume.
                            int nFailed = data.sizeOfPartialErrors();

                            if (nFailed > 0)
                            {
                                // migration failed; write error to log
                                com.teamcenter.services.strong.core._2007_01.Session.GetTCSessionInfoResponse r = ssm.getSessionService()
                                                                                                                     .getTCSessionInfo();
                                ImanVolume vl = r.tcVolume;

                                SOAModelManagerHelper.assertPropertyLoaded(vl, "volume_name");

                                sourceVolume = vl.get_volume_name();

                                String error = StringUtil.replace(sm.getResourceBundle()
                                                                    .getString(
                                        "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgVolumeChangeFailedDtl"),
                                        new Object[] { destVolume, sourceVolume });
                                LogHolder.log(1, error);
                            }
                        }
                    }
                }
            }

            // Save, relation cache update, ownership change, upload, release status and reference
            // removal run in this order. Upload needs the saved datasets, and reference removal
            // must come after upload.
            SOACheckInHelper sch = new SOACheckInHelper(fileArray);

            CADPDMException pendingException = null;

            try
            {
                sch.createAndSaveAs();
            }
            catch (CADPDMException ex)
            {
                // Keep the failure instead of throwing, so the JT dataset cache update, ownership
                // change and upload below still get a chance to run.
                pendingException = ex;
            }

            Set<ModelObject> datasets = sch.getJTDatasets();

            // Only JT datasets created by the save get their cached relations refreshed.
            if (!datasets.isEmpty())
            {
                Collection moa = new ArrayList<ModelObject>(datasets);
                SOARelationCache.updateCacheRelations(moa);
            }

            try
            {
                // Ownership is only reassigned when the flag is set and the operation is ETS or
                // SolidWorks-to-DXF. Any failure here is logged and swallowed so upload still
                // proceeds.
                if (_changedOwnership && (oType.equals(OperationType.ETS) ||
                    oType.isSwToDXF()))
                {
                    SOAServiceManager ssm = SOAServiceManagerHolder.get();

                    // Give each auxiliary dataset the owner of its model dataset.
                    int n = fileArray.length;
                    ArrayList objOwnerList = new ArrayList();

                    for (int i = 0; i < n; i++)
                    {
                        OperationElement elem = fileArray[i].getOperationElement();
                        if (elem != null)
                        {
                            Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                            if (ds != null)
                            {
                                Dataset dsAuxFile = SOADatasetHelper.getExistingDataset(fileArray[i]);
                                // Only an auxiliary dataset whose type differs from the model
                                // dataset is changed, so the model dataset never ends up as a
                                // target of its own ownership change.
                                if (dsAuxFile != null &&
                                    !dsAuxFile.get_object_type()
                                              .equalsIgnoreCase(ds.get_object_type()))
                                {
                                    User newUser = (User) ds.get_owning_user();

                                    Group newGroup = (Group) ds.get_owning_group();

                                    DataManagement.ObjectOwner objOwner = new DataManagement.ObjectOwner();
                                    objOwner.object = dsAuxFile;
                                    objOwner.group = newGroup;
                                    objOwner.owner = newUser;
                                    objOwnerList.add(objOwner);
                                }
                            }
                        }
                    }

                    // An empty list still produces a zero-length array, and changeOwnership is
                    // called with it.
                    DataManagement.ObjectOwner[] objOwnerArry = new DataManagement.ObjectOwner[objOwnerList.size()];
                    for (int j = 0; j < objOwnerArry.length; j++)
                    {
                        objOwnerArry[j] = (DataManagement.ObjectOwner) objOwnerList.get(
                                j);
                    }

                    ServiceData data = ssm.getDataManagementService()
                                          .changeOwnership(objOwnerArry);
                    SOAExceptionHelper.handleServiceError(data);
                }
            }
            catch (Exception e)
            {
                LogHolder.log(1,
                              "Error changing AuxFile ownership. Exception: " +
                              e.getMessage());
            }

            sch.startFileUpload();
            sch.completeFileUpload();
            sch.setAuxDatasetReleaseStatus();

            boolean fmsIssue = false;

            // The exception from createAndSaveAs was held back until now, so ownership change and
            // file upload still run. It is never rethrown; it only decides whether named
            // references are removed.
            if (pendingException != null &&
                pendingException instanceof SOAException)
            {
                ErrorStack[] er = ((SOAException) pendingException).getErrorStack();

                for (int inx = 0; inx < er.length && !fmsIssue; inx++)
                {
                    int[] codes = er[inx].getCodes();

                    for (int iny = 0; iny < codes.length; iny++)
                    {
                        // These two error codes mark the save failure as a file-transfer (FMS)
                        // issue. Only the first match matters, so both loops stop as soon as one
                        // is found.
                        if (codes[iny] == 14112 || codes[iny] == 41178)
                        {
                            fmsIssue = true;
                            break;
                        }
                    }
                }
            }

            // Skip removing named references when any pending error carried one of the codes
            // above. A file-transfer failure, even a recoverable one, must not be followed by
            // removing references that the upload may still need.
            if (!fmsIssue)
            {
                // Note, we will not proceed if we saw even what may be
                // a recoverable FMS error.
                sch.removeNamedReferences();
            }
        }
        catch (Exception e)
        {
            LogHolder.log(1, "Error saving auxiliary files");
            LogHolder.log(e);
        }
        finally
        {
            // Reset in finally so an ownership request applies to one check-in only, whether it
            // succeeded or threw.
            _changedOwnership = false;
        }

        LogHolder.exiting(gClz);

        // The result is always false, even after a successful upload.
        return result;
    }

    @Override
    public boolean checkOut(CheckOutCollection c,
                            Collection completed)
                     throws CADPDMException, UserCancelException
    {
        final String gClz = "SOAOperationHandlerImpl.checkOut";
        LogHolder.entering(gClz);
        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();

        boolean isIPro = false;

        isIPro = cfg.getIProCompatibility();

        boolean result = false;

        LogHolder.log(c);

        if (!sm.getConfig()
               .getDebugCheckOut())
        {
            LogHolder.debug("Check-out disabled");
            LogHolder.exiting(gClz);

            return result;
        }

        OperationMonitor om = sm.getOperationMonitor();
        om.update("com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCheckOutProgress");
        om.handleCancel();

        SOAReserver reserver = null;

        reserver = new SOAReserver(c);
        // Reserve before export, so the exported files belong to a check-out this session holds. A
        // cancel between steps stops before export.
        reserver.reserve(null);

        om.handleCancel();

        SOAFileExporter exporter = new SOAFileExporter(c);
        exporter.initialize();
        // The export setup error is checked right after initialize, before any file is fetched.
        exporter.handleExportInitError(c, true);

        if (exporter.export(completed))
        {
            result = true;
        }

        // Also report a non-master element as completed when its master was completed.
        if (completed != null)
        {
            Iterator testIter = c.getIterator();
            Collection additionalCompleted = new ArrayList();

            while (testIter.hasNext())
            {
                OperationElement elem = (OperationElement) testIter.next();

                if (completed.contains(elem.getCADIdentifier()) ||
                    elem.isMaster())
                {
                    continue;
                }

                // getMaster is assumed to return non-null for every non-master element here.
                OperationElement parentElem = c.getMaster(elem);
                if (completed.contains(parentElem.getCADIdentifier()))
                {
                    additionalCompleted.add(elem);
                }
            }

            Iterator addtlIter = additionalCompleted.iterator();
            while (addtlIter.hasNext())
            {
                OperationElement elem = (OperationElement) addtlIter.next();
                completed.add(elem.getCADIdentifier());
            }
        }

        // In iPro mode every element is renamed after download, including elements that did not
        // complete.
        if (isIPro)
        {
            // iPro is special so perform these calls to get the file name
            // downloaded
            Iterator iter = c.getIterator();
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();
                IProHelper.renameFile(elem);
            }
        }

        LogHolder.exiting(gClz);

        return result;
    }

    @Override
    public boolean checkOut(OperationCollection c,
                            boolean reserve,
                            boolean readOnly,
                            Collection completed)
                     throws CADPDMException, UserCancelException
    {
        final String gClz = "SOAOperationHandlerImpl.checkOut";
        LogHolder.entering(gClz);
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();

        boolean isIPro = false;
        Config cfg = sm.getConfig();

        isIPro = cfg.getIProCompatibility();

        LogHolder.log(c);

        if (!sm.getConfig()
               .getDebugCheckOut())
        {
            LogHolder.debug("Check-out disabled");
            LogHolder.exiting(gClz);

            return result;
        }

        OperationMonitor om = sm.getOperationMonitor();
        om.update("com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCheckOutProgress");
        om.handleCancel();

        // Only operands are exported or reserved. Other elements of the collection are left out.
        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        Collection operands = new ArrayList(c.getSizeOperands());
        Collection iproOperands = new ArrayList();

        while (iter.hasNext())
        {
            operands.add(iter.next());
        }

        // In iPro mode, family table instances are left out of reservation but still exported with
        // the other operands.
        if (isIPro)
        {
            Iterator iproIter = IteratorHelper.newOperandIterator(c.getIterator());
            while (iproIter.hasNext())
            {
                OperationElement elem = (OperationElement) iproIter.next();
                if (!IProHelper.isInstance(elem))
                {
                    iproOperands.add(elem);
                }
            }
        }

        om.handleCancel();

        if (reserve)
        {
            SOAReserver reserver = null;

            if (isIPro)
            {
                // Only reserve if there are operands that are not
                // family table instances.
                if (iproOperands.size() > 0)
                {
                    reserver = new SOAReserver(c, iproOperands);
                }
            }
            else
            {
                reserver = new SOAReserver(c, operands);
            }

            if (reserver != null)
            {
                reserver.reserve(null);
            }
        }

        om.handleCancel();

        SOAFileExporter exporter = new SOAFileExporter(c, operands, readOnly);
        exporter.initialize();
        exporter.handleExportInitError(c, true);

        // Unlike the other checkOut, the result is exactly the export outcome.
        result = exporter.export(completed);

        if (isIPro)
        {
            // iPro is special so perform these calls to get the file name
            // downloaded
            Iterator myIter = c.getIterator();
            while (myIter.hasNext())
            {
                OperationElement elem = (OperationElement) myIter.next();
                IProHelper.renameFile(elem);
            }
        }

        LogHolder.exiting(gClz);

        return result;
    }

    @Override
    public boolean checkOutAuxFiles(OperationElement model, AuxFileInfo info)
                             throws CADPDMException
    {
        LogHolder.debug("*** NOT IMPLEMENTED SOAOperationHandlerImpl.checkOutAuxFiles ***");

        return false;
    }

    @Override
    public boolean reserve(OperationCollection c, Collection completed)
                    throws CADPDMException, UserCancelException
    {
        final String gClz = "SOAOperationHandlerImpl.reserve";
        LogHolder.entering(gClz);
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        boolean isIPro = false;
        Config cfg = sm.getConfig();

        isIPro = cfg.getIProCompatibility();

        LogHolder.log(c);

        // Reservation is controlled by the check-out debug switch; with it off, false is returned
        // and nothing is reserved.
        if (!cfg.getDebugCheckOut())
        {
            LogHolder.debug("Check-out disabled");
            LogHolder.exiting(gClz);

            return result;
        }

        OperationMonitor om = sm.getOperationMonitor();
        om.update(
                "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgGetReservedProgress");
        om.handleCancel();

        Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
        Collection operands = new ArrayList(c.getSizeOperands());

        while (iter.hasNext())
        {
            operands.add(iter.next());
        }

        // iPro is special so...
        Collection iproReserveOperands = new ArrayList();

        if (isIPro)
        {
            Iterator iproiter = IteratorHelper.newOperandIterator(c.getIterator());
            while (iproiter.hasNext())
            {
                OperationElement elem = (OperationElement) iproiter.next();

                if (!IProHelper.isInstance(elem))
                {
                    iproReserveOperands.add(elem);
                }
            }
        }

        om.handleCancel();

        SOAReserver reserver = null;
        if (isIPro)
        {
            if (!ObjectUtil.isEmpty(iproReserveOperands))
            {
                reserver = new SOAReserver(c, iproReserveOperands);
            }
        }
        else
        {
            if (!ObjectUtil.isEmpty(operands))
            {
                reserver = new SOAReserver(c, operands);
            }
        }

        // With no operands to reserve, result stays false and completed is not filled.
        if (!ObjectUtil.isEmpty(reserver))
        {
            result = reserver.reserve(completed);
        }

        if (isIPro)
        {
            Iterator myIter = c.getIterator();
            while (myIter.hasNext())
            {
                OperationElement elem = (OperationElement) myIter.next();
                IProHelper.renameFile(elem);
            }
        }

        LogHolder.exiting(gClz);

        return result;
    }

    @Override
    public boolean cancelCheckOut(CancelCheckOutCollection c,
                                  Collection completed)
                           throws CADPDMException, UserCancelException
    {
        final String gClz = "SOAOperationHandlerImpl.cancelCheckOut";
        LogHolder.entering(gClz);
        ServiceManager sm = ServiceManagerHolder.get();
        Iterator iter = c.getIterator();
        boolean isIPro = false;
        Config cfg = sm.getConfig();

        isIPro = cfg.getIProCompatibility();

        boolean result = false;
        CancelCheckOutCollection iproC = sm.newCancelCheckOutCollection();
        Collection iproCancelElements = new ArrayList();

        // In iPro mode only non-instance elements go into a new collection for cancelling. Family
        // table instances keep their check-out.
        if (isIPro)
        {
            while (iter.hasNext())
            {
                OperationElement elem = (OperationElement) iter.next();
                if (!IProHelper.isInstance(elem))
                {
                    iproCancelElements.add(elem);
                }
                else
                {
                    LogHolder.debug("Skipping cancel check-out of ", elem,
                                    " because it is an iPro family table instance");
                }
            }

            if (iproCancelElements.size() > 0)
            {
                iproC.add(iproCancelElements);
            }
        }

        OperationMonitor om = ServiceManagerHolder.get()
                                                  .getOperationMonitor();
        om.update(
                "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCancelCheckOutProgress");
        om.handleCancel();

        LogHolder.log(c);

        SOAReserver reserver = null;

        // In iPro mode with only instances, no cancel happens and false is returned.
        if (isIPro)
        {
            if (iproC.getSize() > 0)
            {
                reserver = new SOAReserver(iproC);
            }
        }
        else
        {
            reserver = new SOAReserver(c);
        }

        if (reserver != null)
        {
            result = reserver.cancel(completed);
        }

        LogHolder.exiting(gClz);

        return result;
    }

    @Override
    public boolean addCheckOuts(OperationCollection c)
                         throws CADPDMException, UserCancelException
    {
        InterruptibleOperation op = new SOAReservedCollector(c, null);

        return InterruptibleOperationHelper.executeOperationNoPause(op, null,
                false, false);
    }

    @Override
    public boolean
           addSaveCheckOuts(OperationCollection c, ArrayList elements)
                     throws CADPDMException, UserCancelException
    {
        InterruptibleOperation op = new SOAReservedCollector(c, null, elements);

        return InterruptibleOperationHelper.executeOperationNoPause(op, null,
                false, false);
    }

    @Override
    public void assignStatus(OperationCollection c, Collection elementList)
                      throws CADPDMException, UserCancelException
    {
        OperationMonitor om = ServiceManagerHolder.get()
                                                  .getOperationMonitor();
        om.update(
                "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAssignStatusProgress");

        OperationElement[] elems = null;
        Iterator iter = null;

        // An explicit, non-empty element list wins. Otherwise the whole collection is checked.
        if (!ObjectUtil.isEmpty(elementList))
        {
            elems = (OperationElement[]) elementList.toArray(new OperationElement[elementList.size()]);
            iter = elementList.iterator();
        }
        else
        {
            elems = c.toArray();
            iter = c.getIterator();
        }

        // Reservation objects are loaded for all elements in one batch before checking each
        // element one by one.
        SOADatasetHelper.loadReservationObjects(elems);

        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            // The return value is ignored; this call is used only for what it does to the
            // element's state.
            SOADatasetHelper.isReservedByUserInDirectory(elem);
        }

        LogHolder.log(c);
    }

    @Override
    public boolean addAsRoot(PDMIdentifier id, OperationCollection c)
                      throws CADPDMException
    {
        LogHolder.debug("*** NOT IMPLEMENTED SOAOperationHandlerImpl.addAsRoot ***");

        return false;
    }

    @Override
    public InterruptibleOperation addDependencies(OperationCollection c)
    {
        return addDependencies(new SOAElementCollector(c), null);
    }

    @Override
    public InterruptibleOperation addDependencies(OperationCollection c,
            Collection elements)
    {
        return addDependencies(new SOAElementCollector(c), elements);
    }

    @Override
    public InterruptibleOperation addMasterDependencies(OperationCollection c,
            Collection elements)
    {
        return addMasterDependencies(new SOAElementCollector(c), elements);
    }

    @Override
    public InterruptibleOperation addDependencies(OperationElement elem)
    {
        OperationCollection c = elem.getOperationCollection();

        // A single element can only gain dependencies through its collection, so a detached
        // element is refused.
        if (c == null)
        {
            throw new ProgrammerException(elem + " has no OperationCollection");
        }

        Collection parents = new ArrayList(1);
        parents.add(elem);

        return addDependencies(c, parents);
    }

    @Override
    public InterruptibleOperation addMasterParents(OperationElement elem,
            boolean recurse)
                                            throws CADPDMException
    {
        OperationCollection c = elem.getOperationCollection();
        Collection elements = new ArrayList(1);
        elements.add(elem);

        return addMasterParents(c, elements, recurse);
    }

    @Override
    public InterruptibleOperation addMasterParents(OperationCollection c,
            Collection elements,
            boolean recurse)
                                            throws CADPDMException
    {
        String[] types = SOAParentCollector.getMasterTypes();

        // In swim mode the parent collector works straight on the collection, with no
        // SOAElementCollector.
        if (ServiceManagerHolder.get()
                                .isSwim())
        {
            // Do not use element collector in swim mode
            return new SOAParentCollector(elements, c, types, false, recurse,
                                          null);
        }
        else
        {
            SOAElementCollector ec = new SOAElementCollector(c);

            return new SOAParentCollector(elements, ec, types, false, recurse,
                                          null);
        }
    }

    @Override
    public boolean hasMasterParents(OperationElement elem)
                             throws CADPDMException
    {
        // SOA supports only the array form, which asks the dependency mediator in one batch.
        throw new ProgrammerException("Should only use set based hasMasterParents() with SOA");
    }

    @Override
    public boolean[] hasMasterParents(OperationElement[] elems)
                               throws CADPDMException
    {
        final String gClz =
                "SOAOperationHandlerImpl.hasMasterParents(OperationElement[])";
        LogHolder.entering(gClz);
        SOADependencyMediator m = (SOADependencyMediator)
                                  ServiceManagerHolder.get()
                                                      .getMediator(SOADependencyMediator.class);

        boolean[] result = m.hasMasterParents(elems);

        LogHolder.exiting(gClz);

        return result;
    }

    @Override
    public PDMIdentifier getMasterPDMIdentifier(OperationElement elem)
                                         throws CADPDMException
    {
        // SOA has no per-element lookup of the master PDM identifier; calling it always throws.
        throw new ProgrammerException("Should only use set based getMasterPDMIdentifier() with SOA");
    }
}
