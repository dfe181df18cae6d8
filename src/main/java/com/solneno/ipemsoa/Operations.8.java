package com.solneno.ipemsoa;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcUI.MessageButton;
import com.ptc.pfc.pfcUI.MessageButtons;
import com.ptc.pfc.pfcUI.MessageDialogOptions;
import com.ptc.pfc.pfcUI.MessageDialogType;
import com.ptc.pfc.pfcUI.pfcUI;
import com.ptc.pfc.pfcWindow.Window;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.FamilyTableExpandException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEModelTreeSelectionHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.PartiallyCompletedOperationPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.ipemsoa.aw.AWInstance;
import com.solneno.ipemsoa.aw.AWInstanceManager;
import com.solneno.ipemsoa.aw.AWRunner;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

public class Operations
{
    private static ArrayList _listOfIdentifierToNeverAskAgainToCheckOut = new ArrayList();
    private static CADIdentifier _lastIdentifierToIgnoreOnNextCall = null;
    
    /**
     * Asks whether a model that was opened or edited in the Creo session should be checked out in
     * Teamcenter, and checks it out, along with its generics, if the user chooses Yes. Returns
     * false only when the user declines or a requested check-out fails. Early exits, unknown
     * models, models already checked out by the login user, and errors caught below all return
     * true.
     */
    public static boolean doCheckOutFromCREOSessionInteractions(CADIdentifier id, boolean ignoreNextCall)
    {
        boolean result = true;
        
        // Identifiers chosen with the never-ask-again button return true at once, before any
        // logging, registry refresh or PDM access.
        if(_listOfIdentifierToNeverAskAgainToCheckOut.contains(id))
            return result;
        
        // A single matching call is skipped and the marker is cleared, so only the call right
        // after an ignoreNextCall request is suppressed. For example, with ignoreNextCall true for
        // A, the next call for A returns true and the call after that asks again.
        if(_lastIdentifierToIgnoreOnNextCall != null && id.compareTo(_lastIdentifierToIgnoreOnNextCall) == 0)
        {
            _lastIdentifierToIgnoreOnNextCall = null;
            return result;
        }
        // Any call that gets this far replaces the marker. A call for a different id with
        // ignoreNextCall false clears a pending skip for an earlier id.
        if(ignoreNextCall)
            _lastIdentifierToIgnoreOnNextCall = id;
        else
            _lastIdentifierToIgnoreOnNextCall = null;
        
        LogHolder.log(2, "PERF: Teamcenter -> doCheckOutFromCREOSessionInteractions");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.doCheckOutFromCREOSessionInteractions");

        CheckOutCollection c     = null;
        Set completedCheckOut    = null;
        ServiceManager     sm    = ServiceManagerHolder.get();
        SynchronizationHandler         sh    = sm.getSynchronizationHandler();
        OperationMonitor   om    = sm.getOperationMonitor();
        sm.getAlertHandler();
        SOAServiceManager  ism   = SOAServiceManagerHolder.get();
        ism.getSOARefreshManager();
        PEOperationHandler pe    = (PEOperationHandler) sm.getCADOperationHandler();
        ResourceBundle     rb    = ServiceManagerHolder.get().getResourceBundle();
        
        // Returns before operationPreProcess, so the finally block with operationPostProcess and
        // the bracket cleanup does not run on this path.
        if ( !canOperationStart() )
        {
            return result;
        }
        
        operationPreProcess();
        
        try
        {
            om.enable(null);
            sm.getRegistry().refresh();

            c = sm.newCheckOutCollection();
            c.setFilter(sm.getFilterManager().getCheckInFilter());
            sm.getFilterManager().getCheckInOperandFilter();

            OperationElement elem = c.newOperationElement(id);
            Model mdl = PEServiceManagerHolder.get().getSession().GetModel(id.getCADName(), PEModelHelper.getModelType(id.getCADType()));
            // Manufacturing models are replaced by their solid model before the stamp lookup, so
            // the registry is queried for the solid.
            mdl = PEModelHelper.getSolidForMfgModels(mdl);
            
            PEOperationElement peElem = (PEOperationElement)elem;
            peElem.setModel(mdl);
            
            // update the CAD stamps of the element before reading its PDM reference stamp
            PEModelHelper.updateCADFile(elem);

            Stamp testStamp = sm.getRegistry().getPDMReferenceStamp(elem, true);

            // Without a registry stamp the method skips every prompt and returns true.
            if(testStamp != null) //only continue for models known to the registry
            {
                connect();
                
                boolean checkedOutByCurrentUser = false;

                SOAConnection connection = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
                String loginUser = connection.getUser().get_user_name();
                // When the login user name is empty, the element is treated as not checked out by
                // the current user, and the prompt path is taken.
                if(!ObjectUtil.isEmpty(loginUser))
                {                
                    checkedOutByCurrentUser = sm.getRegistry().isCheckedOutByUser(elem, loginUser);
                }
                
                if(!checkedOutByCurrentUser)
                {                    
                    elem.setOperand(true);
                    PEModelHelper.initOperationElement(mdl, elem);
                    boolean needToAddGenerics = false;
                    
                    // A family-table instance is added as an ordinary element, and its generics up
                    // to the top generic are then added. Every element in the collection is then
                    // marked as operand and reserved, so the generics are checked out together
                    // with it.
                    if (!elem.isMaster())
                    {
                        c.add(elem);
                        needToAddGenerics = true;
                    }
                    else
                    {
                        c.addRoot(elem);
                    }
                    
                    if (needToAddGenerics)
                    {
                        pe.addGenericFromInstanceToTopGeneric(elem);
        
                        Iterator iter = c.getIterator();
                        while(iter.hasNext())
                        {
                            OperationElement cElem = (OperationElement)iter.next();
                            ((CheckOutElement)cElem).setOperand(true);
                            ((CheckOutElement)cElem).setReserved(true);
                        }
                    }
                    

                    boolean needToCheckout = false;
                    sm.setOperationType(OperationType.CHECKOUT);
                    // Both brackets opened here, and the one opened in
                    // doCheckoutsIncludingFamilyTableMembers, are closed only by closeAllBrackets
                    // in the finally block.
                    SOABracketHelper.openOuterBracket();
                            
                    SOABracketHelper.openBracket();
                    ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
                    
                    activeWorkspaceBeginTracking();

                    String btnKeys[] = new String[]{"com.solneno.ipemsoa.operations.lblYes",
                                                    "com.solneno.ipemsoa.operations.lblNo"};
                    PDMOperationHandler pdm = sm.getPDMOperationHandler();
                    //Look up the PDM identifiers of the collection's elements
                    sh.findPDMIdentifiers(c);   

                    SOAInfo soaInfo = null;
                    // The dialog appears only when the element cannot already be checked in.
                    // Otherwise result stays true and nothing is reserved.
                    if(!pdm.canCheckIn(elem))
                    {
                        // Disabled before the modal dialog so that the operation monitor is not
                        // active while waiting for the user.
                        om.disable();
                        
                        Session s = PEServiceManagerHolder.get().getSession();
                        String title = rb.getString("com.solneno.ipemsoa.operations.lblCheckOutTitle");
                        MessageDialogOptions mdo = pfcUI.MessageDialogOptions_Create();
                        mdo.SetDialogLabel(title);
                    
                        MessageButtons mbs = MessageButtons.create();

                        mbs.append(MessageButton.MESSAGE_BUTTON_IGNORE);
                        mbs.append(MessageButton.MESSAGE_BUTTON_YES);
                        mbs.append(MessageButton.MESSAGE_BUTTON_NO);
                        mdo.SetButtons(mbs);
                        mdo.SetDefaultButton(MessageButton.MESSAGE_BUTTON_YES);
                    
                        MessageDialogType mdt = MessageDialogType.MESSAGE_INFO;
                        mdo.SetMessageDialogType(mdt);
                    
                        String msg = null;
                        PDMInfo pdmInfo = elem.getPDMInfo();
    
                        // The PDM info is assumed to be SOAInfo. Another type throws
                        // ClassCastException, which is reported by the generic catch below.
                        soaInfo = (SOAInfo) pdmInfo;
                        StringBuffer sb = new StringBuffer();
                        sb.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
                    
                        msg = rb.getString("com.solneno.ipemsoa.operations.msgCheckOutModelCreo"); 
                        msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), sb.toString() });
                        
                        //Ask again as long as a requested check-out does not succeed
                        do
                        {
                            MessageButton mb = s.UIShowMessageDialog(msg, mdo);
                            int test = mb.getValue();
                            switch (test) 
                            {
                                // Button values seen here: 2 reserves the element and runs the
                                // check-out, 3 answers false, 6 adds the identifier to the
                                // never-ask-again list, and any other value also answers false.
                                case 2:
                                    ((CheckOutElement)elem).setReserved(true); 
                                    needToCheckout = true;
                                    break;
                                case 3:
                                    result=false;
                                    break;
                                case 6:
                                    // The never-ask-again list is static and nothing here removes
                                    // entries, so this model is skipped for as long as the class
                                    // stays loaded.
                                    _listOfIdentifierToNeverAskAgainToCheckOut.add(elem.getCADIdentifier());
                                    break;
                                default:
                                    result=false;
                                    break;
                            }
                            
                            if(needToCheckout)
                            {
                                result = doCheckoutsIncludingFamilyTableMembers(c);
                                // Reset so that a later No or Ignore in the same loop leaves the
                                // dialog instead of running the check-out again.
                                needToCheckout = false;
                            }
                            else
                            {
                                break;
                            }
                        }while(!result);
                    }
                }
            }
            
            sm.getRegistry().refresh();
        }
        catch (UserInterruptException e)
        {
            om.disable();
            sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgCheckoutReminderCancel");
        }
        catch (ReportedException e)
        {
            om.disable();
            sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgCheckoutReminderFail");
        }
        catch (Exception e)
        {
            om.disable();
            sm.getAlertHandler().alert(e,"com.solneno.ipemsoa.Operations.msgCheckoutReminderFail");
        }
        finally
        {
            om.disable();
            // The registry is saved and tracking is ended even after a failure, because this runs
            // in finally.
            sm.getRegistry().saveRegistry();
            activeWorkspaceEndTracking();
            SOABracketHelper.closeAllBrackets();
            operationPostProcess();
        }
        
        LogHolder.exiting("Operations.doCheckOutFromCREOSessionInteractions");
        return result;
    }
    
    
    //Returns the PDM reference stamp of the element, or of its top generic when the element is not a master
    //addGenericElement = true to also add the generics from the instance up to the top generic
    public static Stamp isGenericFromTC(CheckOutCollection c, OperationElement elem, Model mdl, boolean addGenericElement)
        throws CADPDMException
    {
        ServiceManager     sm    = ServiceManagerHolder.get();
        PEOperationHandler pe    = (PEOperationHandler) sm.getCADOperationHandler();
        Stamp testStamp = null;
        
        if (!elem.isMaster())
        {
            Model topGenericMdl = PEModelHelper.getTopGenericModel(mdl);
            CADIdentifier topGenericId = PEModelHelper.getCADIdentifier(topGenericMdl);
            OperationElement topGenericElem = c.newOperationElement(topGenericId);
            PEModelHelper.initOperationElement(topGenericMdl, topGenericElem);
            
            // The top generic's stamp is updated before the registry lookup, so that the stamp
            // read below matches the current CAD state.
            sm.getCADOperationHandler().updateStamp(topGenericElem, null);
            
            testStamp = sm.getRegistry().getPDMReferenceStamp(topGenericElem, true);

            if (testStamp==null)
            {
                LogHolder.log(1, "No top generic found in registry for ", elem );
            }
        }
        else
        {
            testStamp = sm.getRegistry().getPDMReferenceStamp(elem, true);
        }

        if (testStamp!=null && addGenericElement)
        {
            pe.addGenericFromInstanceToTopGeneric(elem);
        }
        
        return testStamp;
    }
    
    
    /**
     * Returns true only when at least one element was actually checked out. Cancels, reported
     * errors and family-table expansion failures are logged and return false, so the calling
     * dialog loop asks again.
     */
    private static boolean doCheckoutsIncludingFamilyTableMembers(OperationCollection c)
    {
        boolean result = false;
        ServiceManager     sm    = ServiceManagerHolder.get();
        AlertHandler       ah    = sm.getAlertHandler();
        OperationMonitor   om    = sm.getOperationMonitor();
        PDMOperationHandler pdm  = sm.getPDMOperationHandler();
        
        try
        {
            //This is a new CheckOutCollection, not the one based on the OperationCollection argument
            CheckOutCollection co = sm.newCheckOutCollection();
            SynchronizationHandler sh = sm.getSynchronizationHandler();
            
            //Fill the new collection with elements from the old collection
            sh.copy(c.getIterator(), co, null, true, true, true);

            // Declining the comment dialog throws UserCancelException, which is expected to reach
            // the UserInterruptException catch below and return false.
            if (!SOACheckOutDialog.promptComments(co))
            {
                throw new UserCancelException();
            }
                
            SOABracketHelper.openBracket();
                
            String changeID = SOACheckOutDialog.getSavedChangeID();
            String comment  = SOACheckOutDialog.getSavedComment();
                
            ((SOACheckOutCollection)co).setChangeID(changeID);
            ((SOACheckOutCollection)co).setReason(comment);
            Config cfg = sm.getConfig();

            Approval requireAll = Approval.NEVER;
            requireAll = cfg.getCheckOutFamilyTableRequireAll();

            if (requireAll.isAlways())
            {
                sm.getSynchronizationHandler().addAllFamilyTableMembers(co);
            }

            sm.getSynchronizationHandler().updateStamps(co);

            // With one element only, a PDM copy that is newer than the local file stops the
            // check-out with an alert. With several elements, the family-table group check is
            // applied instead.
            if (co.getSize() > 1)
            {
                sm.getSynchronizationHandler().familyTableCloudCanBeCheckedOutOrCheckInTogether(co);
            }
            else
            {
                Iterator iter = co.getIterator();
                // Assumes co is not empty. An empty copy would throw NoSuchElementException, which
                // is caught by the generic handler.
                OperationElement elem = (OperationElement) iter.next();
                
                // a single element whose PDM copy is newer is not checked out
                StampComparison sp = elem.getPDMInfo().getStampInfo().isFetched(elem);
                
                if (sp.isNewer())
                {
                    PDMInfo pdmInfo = elem.getPDMInfo();

                    SOAInfo soaInfo = (SOAInfo) pdmInfo;
                    StringBuffer sb = new StringBuffer();
                    sb.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
                    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
                    String msg = rb.getString("com.solneno.ipemsoa.operations.msgCheckOutFailed");
                    msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), sb.toString() });
                    ah.alert(1, msg);

                    throw new ReportedException();
                }
            }
            
            Collection completed = new HashSet();
            // Failures inside reserve are reported here and do not leave the method. The counts of
            // completed elements below still decide what is reported and what is returned.
            try
            {
                //This line does the checkout
                pdm.reserve(co, completed);

                SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper(false, false);
                regUpdator.updateRegistry(co);
            }
            catch (UserInterruptException e)
            {
                LogHolder.log(3, "Checkout canceled by user");
            }
            catch (Exception e)
            {
                ah.alert(e, "com.solneno.ipemsoa.operations.msgCheckOutError");
            }
            
            // One requested operand with nothing completed gives the simple failure message.
            // Otherwise any mismatch gives a partial or incomplete report. For example, with 3
            // operands and 1 completed, the difference of 2 selects the partial printer.
            if ( (co.getSizeOperands() == 1) && (completed.size() < 1) )
            {
                Iterator iter = co.getIterator();
                OperationElement elem = (OperationElement) iter.next();

                PDMInfo pdmInfo = elem.getPDMInfo();

                SOAInfo soaInfo = (SOAInfo) pdmInfo;
                StringBuffer sb = new StringBuffer();
                sb.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());

                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
                String msg = rb.getString("com.solneno.ipemsoa.operations.msgCheckOutFailed");
                msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), sb.toString() });

                ah.alert(1, msg);
            }
            else if ( co.getSizeOperands() != completed.size() )
            {
                if(co.getSizeOperands()-completed.size()>0)
                {
                    MessagePrinter mp = new PartiallyCompletedOperationPrinter("com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncompleteDetail",
                                                                               "com.solneno.ipemsoa.operations.msgCheckOutPartiallyCompleteDetail",
                                                                                null,
                                                                                co,
                                                                                completed,
                                                                                null);
    
                    ah.alert(1, "com.solneno.ipemsoa.Operations.msgCheckOutIncomplete", mp);
                }
                else
                {
                    MessagePrinter mp = new IncompleteOperationPrinter( "com.solneno.cadpdm.soa.SOAReserveWorker.msgCheckOutIncompleteDetail",
                                                                        co,
                                                                        completed,
                                                                        null);
    
                    ah.alert(1, "com.solneno.ipemsoa.Operations.msgCheckOutIncomplete", mp);
                }
            }

            if (!completed.isEmpty())
            {
                result = true;
            }
        }
        catch (ReportedException re)
        {
            LogHolder.log(3, "Reported Exception");
        }
        catch (FamilyTableExpandException e)
        {
            LogHolder.log(3, "Family table expand exception", e);
        }
        catch (UserInterruptException e)
        {
            LogHolder.log(3, "Checkout canceled by user");
        }
        catch (Exception e)
        {
            ah.alert(e,null);
        }
        finally
        {
            om.disable();
        }
        
        return result;
    }
    
    /**
     * Opens the current model, or the last selected assembly member, in the Active Workspace
     * browser panel inside Creo. Always returns true. Failures are shown as alerts instead.
     */
    public static boolean showInActiveWorkspace()
    {
        boolean result = true;
        
        LogHolder.log(2, "PERF: Teamcenter -> showInActiveWorkspace");
        LogHolder.beginPerfSum();
        LogHolder.entering("Operations.showInActiveWorkspace");

        ServiceManager     sm   = ServiceManagerHolder.get();
        SynchronizationHandler         sh = sm.getSynchronizationHandler();
        OperationMonitor   om   = sm.getOperationMonitor();
        sm.getAlertHandler();
        
        CheckOutCollection c = null;
        SOAServiceManager  ism = SOAServiceManagerHolder.get();
        ism.getSOARefreshManager();
        PEOperationHandler pe  = (PEOperationHandler) sm.getCADOperationHandler();
        ServiceManagerHolder.get().getResourceBundle();

        if ( !canOperationStart() )
        {
            return result;
        }
        
        operationPreProcess();
        
        try
        {
            sm.setOperationType(OperationType.ACTIVE_WORKSPACE);
            

            om.enable(null);
            sm.getRegistry().refresh();

            AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
            if ( instanceManager != null )
            {
                Session s = PEServiceManagerHolder.get().getSession();
                Window  w = s.GetCurrentWindow();
                int     windowId = w.GetId();
                // Switches the left panel to the Active Workspace tab before the browser instance
                // is created or reused for this window.
                String macro = "~ Select `main_dlg_cur` `PHTLeft.ProExplorerTab` 1 `PHTLeft." + AWRunner.getNameOfActiveWorkspaceNavigationPanel() + "`;";
                s.RunMacro(macro);
                AWInstance instance = instanceManager.getExistingOrCreateNewInstanceAndSetBrowser(windowId);
                if ( instance != null )
                {
                    // A true return means the browser was just sent to the start URL, so no object
                    // is shown on this call.
                    if ( instanceManager.setCreoBrowserToStartUrl(instance) )
                    {
                        //already set to the start url; don't attempt to set to another url of the same instance!
                    }
                    else
                    {
                        instanceManager.setCreoBrowserToLaunchUrl(instance);

                        // The object is shown only when the browser is not sent to the local-host
                        // URL.
                        if ( !instanceManager.setCreoBrowserToLocalHostUrl(instance) )
                        {
                            String uid = null;
                            Model[] mdls = PEModelHelper.getCurrentModel();
                            Model mdl = null;
                            // Only the first current model is used. An empty array would throw,
                            // and that is caught and alerted below.
                            if(mdls != null)
                            {
                                mdl = mdls[0];
                                mdl = PEModelHelper.getSolidForMfgModels(mdl);
                                CADIdentifier activeId = PEModelHelper.getCADIdentifier(mdl);
                                
                                if ( PEModelHelper.isAssembly(activeId) )
                                {
                                    SelectionBuffer selectionBuffer = s.GetCurrentSelectionBuffer();
                                    Selections selections = null;
                                    if ( selectionBuffer != null )
                                    {
                                        selections = selectionBuffer.GetContents();
                                        if ( null != selections && selections.getarraysize() > 0 )
                                        {
                                            // When several items are selected, the last one that
                                            // resolves to a model wins. Selections that do not
                                            // resolve leave the earlier choice in place.
                                            for ( int ii = 0; ii < selections.getarraysize(); ii++ )
                                            {
                                                mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                                                if ( mdl != null )
                                                {
                                                    activeId = PEModelHelper.getCADIdentifier(mdl);
                                                }
                                            }
                                        }
                                    }
                                }
                                    if ( activeId != null )
                                    {
                                        OperationElement elem = sm.newCheckOutElement(activeId);
                                        PEModelHelper.initOperationElement(mdl, elem);

                                        IManPermanentIdentifier pi = (IManPermanentIdentifier) sm.getRegistry().getPermanentIdentifier(elem);
                                        // Models without a registry permanent identifier are
                                        // resolved in Teamcenter instead. A missing item, revision
                                        // or uid raises the same "not found" error.
                                        if ( pi == null )
                                        {
                                            c = sm.newCheckOutCollection();
                                            c.setFilter(sm.getFilterManager().getCheckInFilter());
                                            sm.getFilterManager().getCheckInOperandFilter();

                                            c.addRoot(elem);
        
                                            sm.getPDMOperationHandler();
                                            //Look up the PDM identifiers of the collection's elements
                                            sh.findPDMIdentifiers(c);   
                                            
                                            SOAInfo info = (SOAInfo)  elem.getPDMInfo();
                                            if ( info == null )
                                            {
                                                throw new CADPDMException( "Item not found in Teamcenter.");
                                            }

                                            ItemRevision rev   = info.getIMANComponentItemRevision(); 
                                            if ( rev == null )
                                            {
                                                throw new CADPDMException( "Item not found in Teamcenter.");
                                            }

                                            uid   = rev.getUid();
                                            if ( ObjectUtil.isEmpty(uid) )
                                            {
                                                throw new CADPDMException( "Item not found in Teamcenter.");
                                            }
                                            instance.showObject(uid, "");
                                        }
                                        else
                                        {
                                            instance.showObject(pi.getItemRevisionUID(), "");
                                        }
                                    }
                            }
                        }
                    }
                }
            }
            
            sm.getRegistry().refresh();
        }
        catch (Exception e)
        {
            om.disable();
            sm.getAlertHandler().alert(e,"com.solneno.ipemsoa.Operations.msgActiveWorkspaceFail");
        }
        finally
        {
            om.disable();
            sm.getRegistry().saveRegistry();
            SOABracketHelper.closeAllBrackets();
            operationPostProcess();
        }
        
        LogHolder.exiting("Operations.showInActiveWorkspace");
        return result;
    }
    

}
