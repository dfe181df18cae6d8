package com.solneno.ipemsoatwm.gui;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.gui.PEPurgeDialog;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.CurrentWorkspaceExportCommand;
import com.solneno.cadpdm.soa.CurrentWorkspaceImportCommandHelper;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserInterruptException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class TCMDialog extends OperationCollectionDialog
{
    private PEPurgeDialog _prgDialog = null;
    private static TCMDialog _dialog = null;
    private static boolean operationInProgress = false;
    TCMActionHandler _actionHandler = null;

    

    @Override
    public void doExport(final boolean partialSelection) 
    {        
        if(anyOperationAlreadyInProgress())
        {
            return;
        }
        updateRegistryForSelectedModels();
        final OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        try
        {
            startOperation(true, false);
            om.enable(this);
            om.start(null, -1);
            
            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Iterator<OperationElement> iter;
                        
                        if(partialSelection)
                        {
                            // A partial export walks only the rows selected in the table;
                            // otherwise every element in the collection is exported.
                            iter = new SelectionIterator(getTable());
                        }
                        else
                        {
                            SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
                            iter = c.getIterator();
                        }
                        ArrayList<CADFile> cadFileList = new ArrayList<CADFile>();
                        while(iter.hasNext())
                        {
                            OperationElement element = iter.next();
                            CADFile cadFile = element.getCADFile();
                            if (cadFile != null)
                            {                                                              
                                cadFileList.add(cadFile); 
                                // For a non-native CAD type, a companion file with the same path,
                                // no version and a ".creo" suffix is exported too, but only if it
                                // exists on disk.
                                if(!element.getCADIdentifier().getCADType().isNativeCAD())
                                {
                                    CADFile nonNativeCADFile = new PECADFile(cadFile.getPathAndNameNoVersion() + ".creo");
                                    if(nonNativeCADFile.exists())
                                    {
                                        cadFileList.add(nonNativeCADFile);
                                    }
                                }
                            }
                        }
                        // Export runs on the worker thread; the finally block ends the TCM
                        // operation and turns off the monitor even when the command throws.
                        CurrentWorkspaceExportCommand cmd = new CurrentWorkspaceExportCommand(cadFileList, true, _dialog);
                        cmd.execute();
                    }
                    finally
                    {
                        completeTCMOperation();
                        ServiceManagerHolder.get().getOperationMonitor().disable();
                    }                    
                }
            };
                        
            ServiceManagerHolder.get().getThreadSequencer().createThread(r, null, null, true);
        }
        catch (Exception e)
        {
           // If setting up or starting the worker thread fails, the operation is still closed so
           // later requests are not blocked.
           completeTCMOperation();
        }
    }
    
    /**
     * Returns true and shows an alert when a TCM operation or an SOA refresh is already running;
     * callers must stop when it returns true.
     */
    private boolean anyOperationAlreadyInProgress()
    {
        boolean result = false;
        
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        ResourceBundle rb = sm.getResourceBundle();
       
        SOAServiceManager ism = SOAServiceManagerHolder.get();        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        if (operationInProgress || rm.getRefreshInProgress())
        {
            LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
            ah.alertMessage(2, rb.getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
            result = true;
        }
        
        return result;
        
    }

    /**
     * Import hands the pre-import checks to a worker thread, then updates the window through the
     * second runnable.
     */
    private void doImport()
    {
        if(anyOperationAlreadyInProgress())
        {
            return;
        }
        updateRegistryForSelectedModels();
        try
        {
            startOperation(true, false);
           
            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        CurrentWorkspaceImportCommandHelper helper = new CurrentWorkspaceImportCommandHelper();
                        helper.performPreImportValidations(_dialog);
                    }
                    finally
                    {
                        completeTCMOperation();
                        ServiceManagerHolder.get().getOperationMonitor().disable();
                    }                    
                }
            };
            
            Runnable swingr = new Runnable()
            {
               public void run()
               {
                   _dialog.updateWindow();
               }
            };
            
            ServiceManagerHolder.get().getThreadSequencer().createThread(r, swingr, null, true);
        }
        catch (Exception e)
        {
            completeTCMOperation();
        }
    }

    /**
     * Deletes every master element's files from the collection's target directory, after asking
     * for confirmation.
     */
    private void doDelete()
    {
        LogHolder.log(2, "PERF: Delete All Begins");
        ServiceManager sm = ServiceManagerHolder.get();
        final OperationMonitor om = sm.getOperationMonitor();
        AlertHandler ah = sm.getAlertHandler();        
        ResourceBundle rb = sm.getResourceBundle();
        final CADOperationHandler cad = sm.getCADOperationHandler();
        
        SOAServiceManager ism = SOAServiceManagerHolder.get();        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        
        if(!operationInProgress && !rm.getRefreshInProgress())//Validate if any other operation is in progress 
        {
            if (ServiceManagerHolder.get().getOperationType() != OperationType.MANAGER)
            {
                ServiceManagerHolder.get().setOperationType(OperationType.MANAGER);
            }
            startOperation(true, true);
            
            final SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
            Collection elementsToBeDeleted = new ArrayList();
            final ArrayList<File> deletionFailedFiles = new ArrayList<File>();
            Collection elementsCheckedOutByCurrentUser = new ArrayList();
            Collection<OperationElement> inSessionElements = new ArrayList();
            OperationElement[] elems = c.toArray();
            List elemsList = ObjectUtil.asList(elems);
            // The in-CAD flags are refreshed for every element before the loop reads isInCAD, so
            // the in-session check works on current state.
            cad.updateIsInCADFlag(elemsList);
            Iterator iter = c.getIterator();
            final File file = c.getTargetDirectory();
            
            String workSpaceName= sm.getCacheWorkspaceManager().getCurrentWorkspaceName();
           
            while(iter.hasNext())
            {
                OperationElement elem = (OperationElement)iter.next();
                if(elem.isMaster())
                {
                    try
                    {
                        // The element is added before the reservation check, so a failure in that
                        // check still leaves it marked for deletion and only drops it from the
                        // checked-out list.
                        elementsToBeDeleted.add(elem);
                        if(isReservedByCurrentUser(elem))
                        {
                            elementsCheckedOutByCurrentUser.add(elem);
                        }
                        if (elem.isInCAD() == ThreeState.TRUE)
                        {
                            inSessionElements.add(elem);
                        }
                    }
                    catch (CADPDMException e)
                    {
                       LogHolder.debug(e);
                    }
                }
            }
            boolean cancel = true;
            
            if (elementsToBeDeleted.size() > 0)
            {
                 // Models still open in the CAD session are reported first; if the user cancels
                 // there, the operation ends before any confirmation is asked.
                 if (alertForModelsInSession(inSessionElements))
                {
                    completeTCMOperation();
                    return;
                }
                boolean confirmCheckoutCompleted = false;
                 if(!elementsCheckedOutByCurrentUser.isEmpty())
                {
                    String checkoutAlertMsg = StringUtil.replace(sm.getResourceBundle(), "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteConfirmCheckOut", new String[] {workSpaceName});                    
                    MessagePrinter mpc = new ListPrinter("com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAllConfirmCheckOutDetails", elementsCheckedOutByCurrentUser, new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblDeleteallCheckoutModel"});
                    int action = ah.confirm(2, checkoutAlertMsg, mpc, new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblYes","com.solneno.ipemsoa.gui.TCMDialog.lblNo"});                    
                    // A "No" answer (1) or a dismissed dialog (-1) aborts; "Yes" (0) counts as the
                    // confirmation, so the general delete-all prompt below is skipped.
                    if(action == 1 || action == -1)
                    {
                        completeTCMOperation();
                        return; 
                    }
                    else if(action == 0)
                    {
                        confirmCheckoutCompleted = true;

                    }
                }
                
                if(!confirmCheckoutCompleted)
                {
                    String alertMsg = StringUtil.replace(sm.getResourceBundle(), "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAll", new String[] {workSpaceName});
                    String alertDetailsMsg = StringUtil.replace(sm.getResourceBundle(), "com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAllDetails", new String[] {workSpaceName});
                    MessagePrinter mp = new ListPrinter(alertDetailsMsg, elementsToBeDeleted, new String[]{"com.solneno.ipemsoa.gui.TCMDialog.lblDeleteallModel"});
                    cancel = !ah.confirmOKCancel(2, alertMsg, mp);
  
                    if (cancel)
                    {
                        completeTCMOperation();
                        return;
                    }
                }
            }
            else
            {
                // With nothing to delete only a notice is shown, and the code still goes on to
                // start the monitor and clear the target directory.
                sm.getAlertHandler().alert(2, "com.solneno.ipemsoa.gui.SyncDialog.msgDeleteEmpty");
            }

            om.start("com.solneno.ipemsoa.gui.TCMDialog.msgDeleteAll", -1);

            Runnable r = new Runnable()
            { 
                public void run()
                {                    
                    try
                    {
                        LogHolder.log(2, "TCM Thread: Starting Delete All thread");
                        LogHolder.beginPerfSum();
                        
                        FileUtil.clearDirectory(file, deletionFailedFiles, false);                        
                    }
                    catch (Exception e)
                    {
                        ah.alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgDeleteFail");
                    }
                    finally
                    {
                        // The element list is pruned only when the collection's root source is 0;
                        // for any other source the files are cleared from disk but the table keeps
                        // its rows, and the GUI runnable mirrors the same test before refreshing.
                        if (c.getRootSource() == 0)
                        {
                            ObjectFilter filter = null;
                            if(deletionFailedFiles.size() > 0)
                            {
                                // Keep elements whose files could not be deleted
                                filter = new ObjectFilter()
                                {
                                    @Override
                                    public Object filter(Object obj)
                                    {
                                        OperationElement elem = (OperationElement) obj;
                                        
                                        if (elem.getCADFile() != null)
                                         {
                                            File file = elem.getCADFile().getFile();
                                            if(file.exists() && deletionFailedFiles.contains(file))
                                            {    
                                                obj = null;  
                                            }
                                        }
                                        return obj;
                                      }
                                };
                                LogHolder.log(0, "Files failed Deletion - " + deletionFailedFiles);
                            }
                            
                            // With a null filter every collected master element is removed; when
                            // some files could not be deleted, the filter returns null for an
                            // element whose file still exists and is in the failed list, which
                            // keeps it in the collection.
                            c.removeAll(elementsToBeDeleted,filter);
                            c.setInterruptibleOperation(null);
                            setEnabledContinue(false);
                            LogHolder.log(2, "TCM Thread: Terminating Delete All thread");
                        }
                    }
                }
            };

            Runnable swingr = new Runnable()
            {
                public void run()
                {
                    LogHolder.log(2, "TCM Thread: Starting Delete All GUI update thread");
                    getTable().clearSelection();
                    
                    if (c.getRootSource() == 0)
                    {
                        getOperationCollectionModel().handleOperationCollectionChanged(getTable());
                    }
                    
                    try
                    {
                        // After deletion, a workspace that still holds elements has its registry
                        // purged and saved, while an empty one is removed from the workspace
                        // registry altogether, keyed by the target directory's absolute path.
                        if (c.getSize() > 0)
                        {
                            sm.getRegistry().purgeAndSaveRegistry(file);
                        }
                        else
                        {                           
                            CacheWorkspaceManager cacheWorkspaceManager = sm.getCacheWorkspaceManager();
                            cacheWorkspaceManager.removeWorkspaceFromRegistry(file.getAbsolutePath());                     
                        }
                    }
                    catch (CADPDMException e)
                    {
                       LogHolder.log(0, e);
                    }
                    finally
                    {
                        completeTCMOperation();
                        LogHolder.printPerfSum("TCM Delete All complete");
                        LogHolder.log(2, "TCM Thread: Terminating Delete All GUI update thread");
                    }                    
                }
            };
            
            try
            {
                invokeOnSeparateThread(r, swingr);
            }
            catch (Exception dummy)
            {
                LogHolder.debug("Error deleting files, ", dummy);
                LogHolder.log(3, dummy);
            }
        }
        else
        {
             LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
             ah.alertMessage(2, rb.getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
        }
    }
    
    private boolean isReservedByCurrentUser(OperationElement elem) throws CADPDMException
    {
        return ServiceManagerHolder.get().getPDMOperationHandler().isReservedByUser(elem);
    }
    
    /**
     * Returns true only when elements are in session and the user chose to cancel; an empty or
     * null collection always returns false.
     */
    private boolean alertForModelsInSession(Collection<OperationElement> inSessionElements)
    {
        boolean operationCancelled = false;
        if(!ObjectUtil.isEmpty(inSessionElements))
        {   
            SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();
            operationCancelled = sh.alertModelsInSession(inSessionElements);
        }
        return operationCancelled;
    }
    
    /**
     * Purges old versions of the selected models, or of the whole collection when nothing is
     * selected.
     */
    private void doPurge(Collection selectedmodels)
    {
        LogHolder.log(2, "PERF: Purge All Begins");
        ServiceManager sm = ServiceManagerHolder.get();
        final AlertHandler ah = sm.getAlertHandler();
        final OperationMonitor om = sm.getOperationMonitor();
        ResourceBundle rb = sm.getResourceBundle();
        
        SOAServiceManager ism = SOAServiceManagerHolder.get();        
        SOARefreshManager rm = ism.getSOARefreshManager();
        
        if(!operationInProgress && !rm.getRefreshInProgress())//Validate if any other operation is in progress
        {
            if (sm.getOperationType() != OperationType.MANAGER)
            {
                sm.setOperationType(OperationType.MANAGER);
            }
            startOperation(true, true);

            final SyncCollection c = (SyncCollection)getOperationCollectionModel().getOperationCollection();
            final Collection elements = new ArrayList();            
            
            Iterator iter = null;
            
            if(ObjectUtil.isEmpty(selectedmodels))
                iter = c.getIterator();
            else
                iter = selectedmodels.iterator();
            
            boolean anyElementsNative = false;
            
            while(iter.hasNext())
            {
                // Only master elements are purged, but the native check looks at every element the
                // iterator returns.
                OperationElement elem = (OperationElement)iter.next();
                if(elem.isMaster())
                {
                    elements.add(elem);
                }
                if((!anyElementsNative) && elem.getCADIdentifier().getCADType().isNativeCAD())
                    anyElementsNative = true;
            }

            boolean cancel = true;

            if (elements.size() > 0)
            {
                // The purge dialog is built once and reused, so later purges start from the values
                // it last held.
                if (_prgDialog == null)
                {
                    _prgDialog = new PEPurgeDialog(this);
                    GUIUtil.center(_prgDialog);
                }
                _prgDialog.setDetails(elements);

                try
                {
                    // The purge dialog is shown only if at least one element is native CAD; with
                    // only non-native elements cancel stays true and the purge ends below without
                    // running.
                    if (anyElementsNative)
                        cancel = !_prgDialog.activate();
                }
                catch (Exception e)
                {
                  LogHolder.log(0, e);
                }
            }
            else
            {
                sm.getAlertHandler().alert(2, "com.solneno.ipemsoa.gui.SyncDialog.msgPurgeEmpty");
            }

            if (cancel)
            {
                completeTCMOperation();
                return;
            }
            
            om.start("com.solneno.ipemsoa.gui.TCMDialog.msgPurgeAll", -1);
            // Read after the dialog returns, so the value is the one the user chose; when no
            // element is native the dialog is never activated, and nKeep holds whatever the dialog
            // held before.
            final int nKeep = _prgDialog.getVersionsToKeep();

            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        LogHolder.log(2, "TCM Thread: Starting Purge thread");
                        LogHolder.beginPerfSum();
                        PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
                        pe.purgeInDirectory(c,elements, nKeep);
                    }
                    catch (UserInterruptException e)
                    {
                    }
                    catch (Exception e)
                    {
                        sm.getAlertHandler().alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgPurgeFail");
                    }
                    finally
                    {
                        // Rows are dropped from the collection only when no versions are kept
                        // (nKeep below 1); a purge that keeps one or more versions leaves every
                        // element listed, and the GUI runnable applies the same test before
                        // refreshing.
                        if (nKeep < 1 && c.getRootSource() == 0)
                        {
                            c.removeAll(elements,null);
                            c.setInterruptibleOperation(null);
                            setEnabledContinue(false);
                            LogHolder.log(2, "TCM Thread: Terminating Purge thread");
                        }
                    }
                }
            };

            Runnable swingr = new Runnable()
            {
                public void run()
                {
                    LogHolder.log(2, "TCM Thread: Starting Purge GUI update thread");
                    getTable().clearSelection();
                    if (nKeep < 1 && c.getRootSource() == 0)
                    {

                        getOperationCollectionModel().handleOperationCollectionChanged(getTable());
                    }
                    completeTCMOperation();                    
                    LogHolder.printPerfSum("TCM Purge All complete");
                    LogHolder.log(2, "TCM Thread: Terminating Purge GUI update thread");
                }
            };

            try
            {
                invokeOnSeparateThread(r, swingr);
            }
            catch (Exception dummy)
            {
                LogHolder.debug("Error purging files, ", dummy);
                LogHolder.log(3, dummy);
            }
        }
        else
        {
             LogHolder.debug("Operation In Progress " + operationInProgress + " " + "RefreshInProgress" + " " + rm.getRefreshInProgress());
             ah.alertMessage(2, rb.getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
        }

    }
    
    /**
     * Opens the first selected master element in the CAD session.
     */
    @Override
    public void doOpen()
    {        
        ServiceManager sm = ServiceManagerHolder.get();
        final OperationMonitor om = sm.getOperationMonitor();
        
        // The monitor and operation start before the selection is read; each early exit must
        // disable the monitor and complete the operation again.
        om.enable(_dialog);
        om.start("com.solneno.ipemsoa.gui.SyncDialog.msgOpen", -1);
        startOperation(true, true);

        CheckOutElement operandElement=null;
        final Collection elements = new ArrayList();        
        Iterator iter = new SelectionIterator(getTable());
        while(iter.hasNext())
        {
            CheckOutElement elem = (CheckOutElement)iter.next();
            if(elem.isMaster())
            {
                elements.add(elem);
                operandElement = elem;
                break;
            }
        }
        
        
        try
        {
           // When no master element is selected, operandElement is null and this throws; the
           // exception is only logged and the worker still runs with an empty list.
           Model mdl = PEModelHelper.getModel(operandElement.getCADIdentifier());
            
            // If the user responds to the version-in-session alert, in-session state is refreshed
            // and the open stops without starting the worker.
            if((mdl != null) && (showVersionInSessionAlert(operandElement,mdl,true)))
            {
                PEServiceManagerHolder.get().resetInSessionFiles();
                checkInSessionStatus(getOperationCollection());
                om.disable();
                completeTCMOperation();                
                return;
            }
        }
        catch(Exception e)
        {
            LogHolder.log(99,e);
        }
           
        Runnable r = new Runnable()
        { 
            public void run()
            {

                Collection processingElements = elements;
                try
                {
                    // The action handler is created lazily on first open and reused after that.
                    if(_actionHandler == null)
                    {
                        _actionHandler = new TCMActionHandler(_dialog, isInSessionForeignMdlUpdtEnabled()); 
                    }
                    _actionHandler.openModelInSession(processingElements);
                    PEServiceManagerHolder.get().resetInSessionFiles();
                    checkInSessionStatus(getOperationCollection());
                }
                catch (CADPDMException | UserInterruptException e)
                {
               
                   LogHolder.log(0, e);
                }
            }
        };
        
         Runnable swingr = new Runnable()
        {
            public void run()
            {
                LogHolder.log(2, "TCM Thread: Starting RMB Open GUI update thread");
                om.disable();
                updateWindow();
                addToSelectionLater(elements);
                completeTCMOperation();
            }
         };
         
        try
        {
            invokeOnSeparateThread(r, swingr);
        }
        catch (Exception dummy)
        {
            LogHolder.debug("Error opening file, ", dummy);
            LogHolder.log(3, dummy);
        }
    } 
}
