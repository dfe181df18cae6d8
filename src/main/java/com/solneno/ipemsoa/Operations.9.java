package com.solneno.ipemsoa;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADBOMSyncDataHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADStructureSyncCollection;
import com.solneno.cadpdm.CADStructureSyncCommand;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEModelTreeSelectionHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.printers.PartiallyCompletedOperationPrinter;
import com.solneno.cadpdm.soa.SOABOMSyncDataHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOACancelCheckOutDialog;
import com.solneno.cadpdm.soa.gui.SOACheckOutHistoryDialog;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Static entry points for checkout, checkout history, cancel checkout, get drawings and structure
 * sync, each driven from the current session selection.
 */
public class Operations {

  //-----------------------------------------------------------------------
  // doStructureSync
  //-----------------------------------------------------------------------
  static List<CADStructureSyncOccResult> doStructureSync(CheckOutCollection c, 
      CADStructureSyncParentData.CADSyncAction cadSyncAction, 
      boolean avoidDisplayCheck, boolean includeInSessionCheck) {              
    // Starts empty so that a failed sync hands back an empty list instead of null.
    List<CADStructureSyncOccResult> bomSyncResult = new ArrayList<CADStructureSyncOccResult>();                
    CADBOMSyncDataHelper bomSyncDataHelper = new SOABOMSyncDataHelper(c, avoidDisplayCheck, includeInSessionCheck, cadSyncAction);
    CADStructureSyncCollection cadSyncColl = bomSyncDataHelper.getBOMSyncStructureData();
    CADStructureSyncCommand structSyncCmd = new CADStructureSyncCommand();
    structSyncCmd.setStructureSyncData(cadSyncColl);
    // The command works in the collection's target directory, so the collection must already have
    // one set.
    structSyncCmd.setWorkFolder(c.getTargetDirectory().getPath());
    // Structure sync runs with the exclude-from-BOM removal step turned off.
    structSyncCmd.setSkipRemoveExcludeFromBOM(true);      
    try {
      structSyncCmd.execute();
      bomSyncResult = structSyncCmd.getStructureSyncResults();  
    } catch (CADPDMException e) {
      LogHolder.log(0, "msg.structuresync.fail", e.getStackTrace());
      // The alert is raised after logging and the method still returns, so callers get the empty
      // list created above rather than an exception; only a successful execute replaces it with
      // the command's results.
      ServiceManagerHolder.get().getAlertHandler().alert(e, "msg.structuresync.fail");
    }    
    return bomSyncResult;
  }

  /** Get Drawings from the feature tree model tree ***/
  public static void performGetDrawings(Collection selectedModels) {

    LogHolder.entering("Operations.performGetDrawings");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

    try {
      // A null or empty collection skips the command entirely; the method then only logs entry and
      // exit.
      if(!ObjectUtil.isEmpty(selectedModels)) {
        GetDrawingCommand drwCommand = new GetDrawingCommand(rb.getString("com.solneno.cadpdm.soa.GetDrawingCommandHelper.lblGetDrawing"),
            selectedModels, GetDrawingCommand.GetDrawing.FROMFEATURETREE, true);
        
        drwCommand.execute();
      }         
    }
    catch (Exception e) {
      // Any failure from the drawing command is logged and swallowed, so callers are never told it
      // failed.
      LogHolder.log(1, e);
    }
    LogHolder.exiting("Operations.performGetDrawings");
  }

  //------------------------------------------------------------------------
  // performCheckout
  //------------------------------------------------------------------------
  /**
   * Method to check out a selected number of pro/e items.
   * @param selectedModels List of models
   */
  public static void performCheckouts(Collection selectedModels) {
    LogHolder.entering("Operations.performCheckout");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ServiceManager sm = ServiceManagerHolder.get();
    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    CheckOutCollection c = null;
    Set completedCheckOut = null;
    operationPreProcess();

    try {
      //--------------------------------------------------------------------
      // Create an OperationElement per selected model
      //--------------------------------------------------------------------
      if (!ObjectUtil.isEmpty(selectedModels)) {

        // open the current model selections
        Session session = PEServiceManagerHolder.get().getSession();
        SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();

        if(selectionBuffer != null) {
          Selections selections = selectionBuffer.GetContents();
          if(selections != null) {
            int numOfSelections = selections.getarraysize();
            // The models to act on come from the session selection buffer, not from
            // selectedModels; that argument only gates whether anything is done at all.
            if(numOfSelections > 0) {
              // open the Collection Control class
              c = sm.newCheckOutCollection();
              // add the filters to be used
              c.setFilter(sm.getFilterManager().getCheckInFilter());
              sm.getFilterManager().getCheckInOperandFilter();
              Model mdl;
              CADIdentifier id;
              for(int ii = 0; ii<numOfSelections; ii++) {
                mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
                id = PEModelHelper.getCADIdentifier(mdl);
                // Selections without a CAD identifier are skipped silently, so the collection may
                // end up empty even with a non-empty selection.
                if (id != null) {
                  OperationElement elem = c.newOperationElement(id);
                  PEModelHelper.initOperationElement(mdl, elem);

                  ((CheckOutElement) elem).setReserved(true);
                  elem.setOperand(true);

                  // Add to collection Control
                  boolean needToAddGenerics = false;
                  // Instances go in as ordinary members and pull in their generic chain; master
                  // elements go in as roots and need no generic.
                  if (!elem.isMaster()) {
                    c.add(elem);
                    needToAddGenerics = true;
                  }
                  else {
                    c.addRoot(elem);
                  }

                  // Determine if we need to add this generic.
                  if (needToAddGenerics) {
                    pe.addGenericFromInstanceToTopGeneric(elem);
                    // flag the items in the collection as reserved operands.
                    Iterator iter = c.getIterator();
                    // Every element in the collection, including generics just added, is
                    // re-flagged as a reserved operand, so the generics are checked out with the
                    // instance.
                    while (iter.hasNext()) {
                      OperationElement cElem = (OperationElement) iter.next();
                      ((CheckOutElement) cElem).setOperand(true);
                      ((CheckOutElement) cElem).setReserved(true);
                    }
                  }

                } // id != null
              } // Loop on selections
            }
          }
        }

        // If anything to be done, start the operation
        if (c != null && c.getSize() > 0) {
          // make the cancel menu into a 'cancel operation window'
          om.enable(null);

          // make sure the registry list is as current as possible
          sm.getRegistry().refresh();

          // connect PDM
          connect();

          // The operation type must be set before brackets open and identifiers are resolved so
          // later handlers see a checkout in progress.
          sm.setOperationType(OperationType.CHECKOUT);

          // The outer bracket is opened before the inner one; closeAllBrackets in the finally
          // block closes both however the try block exits.
          SOABracketHelper.openOuterBracket();
          SOABracketHelper.openBracket();
          
          ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();        
          // Track CAD activeWorkspace
          activeWorkspaceBeginTracking();

          // Update c and resolve any Multiple TC hits
          sh.findPDMIdentifiers(c);

          // The result is not used; reporting of the checkout outcome is left to the called
          // method.
          boolean doCheckout = doCheckoutsIncludingFamilyTableMembers(c);
        } // if items to checkout
      }	// !Objectutil.isEmpty()
    } // endtry

    // If anything bad happens, catch it
    catch (Exception e) {
      LogHolder.log(1, e);
    }

    // finally, we want any updated, no matter how badly we ended ...
    finally {
  		// The finally block runs on success, failure and early return alike, so the monitor,
  		// registry, workspace tracking and brackets are always reset even when nothing was opened.
  		om.disable();
  		sm.getRegistry().saveRegistry();

      // Track CAD activeWorkspace
      activeWorkspaceEndTracking();
      
      SOABracketHelper.closeAllBrackets();
      operationPostProcess();

    } // end finally

    LogHolder.exiting("Operations.performCheckout");
  }

  //-----------------------------------------------------------------------
  // performCheckoutHistory
  //-----------------------------------------------------------------------
  /**
   * Method to show the checkout history of the first selected pro/e item.
   * @param selectedModels List of models
   */
  public static void performCheckoutHistory(Collection<Model> selectedModels) {
    LogHolder.entering("Operations.performCheckoutHistory");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ServiceManager sm = ServiceManagerHolder.get();
    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    CheckOutCollection c = null;
    Set completedCheckOut = null;
    operationPreProcess();

    try {
      if (!ObjectUtil.isEmpty(selectedModels)) {

        // open the current model selections
        Session session = PEServiceManagerHolder.get().getSession();
        SelectionBuffer selectionBuffer = session.GetCurrentSelectionBuffer();
        
        if(selectionBuffer != null) {
          Selections selections = selectionBuffer.GetContents();
          if(selections != null) {
            int numOfSelections = selections.getarraysize();
            if(numOfSelections > 0) {
              // check only the first object
              Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, 0);
              // Only the first selected model is examined; any further selections are ignored.
              if(mdl != null) {
        		// make the cancel menu into a 'cancel operation window'
        		om.enable(null);
                // Update the Registry to reflect the current state prior to the operation
                sm.getRegistry().refresh();
                CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
                // open the Collection Control class
                c = sm.newCheckOutCollection();
                // add the filters to be used
                c.setFilter(sm.getFilterManager().getCheckInFilter());
                sm.getFilterManager().getCheckInOperandFilter();
                OperationElement elem = c.newOperationElement(id);
  
                // Stamp this element
                PEModelHelper.initOperationElement(mdl, elem);
  
                // The dialog is shown with no owner window.
                Dialog owner = null;
                
                // A null stamp means the model did not come from TC, and the method then stops
                // without connecting.
                Stamp testStamp = isGenericFromTC(c, elem, mdl, false);
                // go no further if not from TC
                if(testStamp != null) {
                    connect();
                    
                    elem.setOperand(true);

                    // Add to collection Control
                    boolean needToAddGenerics = false;
                    if (!elem.isMaster()) {
                      c.add(elem);
                      needToAddGenerics = true;
                    }
                    else {
                      c.addRoot(elem);
                    }

                    // Determine if we need to add this generic.
                    if (needToAddGenerics) {
                      pe.addGenericFromInstanceToTopGeneric(elem);
                      // flag the items in the collection as reserved operands.
                      Iterator iter = c.getIterator();
                      while (iter.hasNext()) {
                        OperationElement cElem = (OperationElement) iter.next();
                        ((CheckOutElement) cElem).setOperand(true);
                        ((CheckOutElement) cElem).setReserved(true);
                      }
                    }

                    sm.setOperationType(OperationType.CHECKOUT);

                    SOABracketHelper.openOuterBracket();
                    SOABracketHelper.openBracket();
                    
                    ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();                    
  
                    // Track CAD activeWorkspace
                    activeWorkspaceBeginTracking();
                    
                    // Update c and resolve any Multiple TC hits
                    sh.findPDMIdentifiers(c);          
                    
                    // The history dialog is shown only after identifiers are resolved, so the
                    // element carries its PDM data.
                    SOACheckOutHistoryDialog.display(owner, elem);
                } // if testStamp
              }// if mdl exists
            } // if numOfSelect > 0
          } // if selections exist
        } // if selectionBuffer
      } // if selectedModels not empty

    } // endtry

    // If anything bad happens, catch it
    catch (Exception e) {
      LogHolder.log(1, e);
    }

    // finally, we want any updated, no matter how badly we ended ...
    finally {
  		om.disable();
  		sm.getRegistry().saveRegistry();

      // Track CAD activeWorkspace
      activeWorkspaceEndTracking();
      
      SOABracketHelper.closeAllBrackets();
      operationPostProcess();

    } // end finally

    LogHolder.exiting("Operations.performCheckoutHistory");
  }

  //------------------------------------------------------------------------
  /**
   * Method to cancel a checkout of selected items.
   * @param selectedModels List of models
   */
  public static void performCancelCheckouts(Collection<Model> selectedModels) {
    LogHolder.entering("Operations.performCancelCheckout");
    ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    CheckOutCollection c = null;
    Set completedCheckOut = null;
    operationPreProcess();

    try {
      //-------------------------------------------------------------------------
      // Create an OperationElement per selected model
      //-------------------------------------------------------------------------
      if (!ObjectUtil.isEmpty(selectedModels)) {

        // open the current model selections
        Session session = PEServiceManagerHolder.get().getSession();
        // Unlike the other operations, a missing selection buffer or contents is not checked here;
        // a null throws and is logged by the catch block.
        Selections selections = session.GetCurrentSelectionBuffer().GetContents();
        int numOfSelections = selections.getarraysize();

        if(numOfSelections > 0) {          
          // open the Collection Control class
          c = sm.newCheckOutCollection();
          // add the filters to be used
          c.setFilter(sm.getFilterManager().getCheckInFilter());
          sm.getFilterManager().getCheckInOperandFilter();
          Model mdl;

          for (int ii = 0; ii<numOfSelections; ii++) {

            mdl = PEModelTreeSelectionHelper.getModelFromSelection(selections, ii);
            CADIdentifier id = PEModelHelper.getCADIdentifier(mdl);
            if (id != null) {
              OperationElement elem = c.newOperationElement(id);

              // Stamp this element
              PEModelHelper.initOperationElement(mdl, elem);

              elem.setOperand(true);
              ((CheckOutElement) elem).setReserved(true);

              // Add to collection Control
              boolean needToAddGenerics = false;
              if (!elem.isMaster()) {
                c.add(elem);
                needToAddGenerics = true;
              }
              else {
                c.addRoot(elem);
              }

              // Determine if we need to add this generic.
              if (needToAddGenerics) {
                pe.addGenericFromInstanceToTopGeneric(elem);

                // flag the items in the collection as reserved operands.
                Iterator iter = c.getIterator();
                while (iter.hasNext()) {
                  OperationElement cElem = (OperationElement) iter.next();
                  ((CheckOutElement) cElem).setOperand(true);
                  ((CheckOutElement) cElem).setReserved(true);
                }
              }

            } // id != null
          } // Loop on selections
        }
        
        //-----------------------------------------------------------------------

        // If anything to be done, start the operation
        if (c != null && c.getSize() > 0) {
          // make the cancel menu into a 'cancel operation window'
          om.enable(null);

          // Update the Registry to reflect the current state prior to the operation
          sm.getRegistry().refresh();

          Frame frame = null;
          SOACancelCheckOutDialog _cancelDialog = new SOACancelCheckOutDialog(frame);
          // If the user dismisses the dialog nothing is connected, but the finally block still
          // runs its cleanup.
          if (_cancelDialog.activate()) {
            // connect PDM
            connect();
            sm.setOperationType(OperationType.CHECKOUT);

            SOABracketHelper.openOuterBracket();
            SOABracketHelper.openBracket();
            
            ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();             
            // Track CAD activeWorkspace
            activeWorkspaceBeginTracking();
            // pass on the collection to the sync
            sh.findPDMIdentifiers(c);

            // copy the CheckOutCollection into a CancelCheckOutCollection
            CancelCheckOutCollection co = sm.newCancelCheckOutCollection();
            // The cancel collection starts as a copy of the checkout collection so later family
            // table and stamp work does not alter c.
            co.add(c, null);

            Config cfg = sm.getConfig();
            Approval requireAll = Approval.NEVER;

            // When the configuration requires it, all family table members are pulled in so the
            // table is cancelled as a unit.
            requireAll = cfg.getCheckOutFamilyTableRequireAll();
            if (requireAll.isAlways()) {
              // This finds all other members of the family table, if this item found in the other
              // members of the family table
              sm.getSynchronizationHandler().addAllFamilyTableMembers(co);
            }

            // Validate stamp information
            sm.getSynchronizationHandler().updateStamps(co);
            
            // Update the master parent relations
            Iterator<OperationElement> cIter = c.getIterator();
            while(cIter.hasNext()) {
              OperationElement cElem = cIter.next();
              // Elements are matched by CAD identifier between the two collections, and master
              // relations from c are copied onto the matching cancel element.
              OperationElement coElem = co.get(cElem.getCADIdentifier());
              if(cElem != null) {
                CADRelation[] rels = cElem.getMasterRelations();
                for(int ii=0; ii<rels.length; ii++) {
                  coElem.addRelation(rels[ii]);
                  // The element is removed and added again after each relation so the collection
                  // picks up its changed relations.
                  co.remove(coElem.getCADIdentifier());
                  co.add(coElem);
                }
              }
            }
            
            // With more than one element the whole family table cloud is checked for being
            // cancelled together; a single element instead gets a staleness check.
            if (co.getSize() > 1) {
              sm.getSynchronizationHandler().familyTableCloudCanBeCheckedOutOrCheckInTogether(co);
            }

            // if only one CAD item and it is found to be out of date, we exit the operation gracefully
            else {
              Iterator iter = co.getIterator();
              OperationElement elem = (OperationElement) iter.next();
              StampComparison sp = elem.getPDMInfo().getStampInfo().isFetched(elem);
              // A single item whose PDM copy is newer is reported as a cancel error; the
              // ReportedException then ends the operation through the catch block without
              // cancelling.
              if (sp.isNewer()) {
                PDMInfo pdmInfo = elem.getPDMInfo();
                SOAInfo soaInfo = (SOAInfo) pdmInfo;
                StringBuffer stringBuffer = new StringBuffer();
                // The message shows the PDM item as item ID and revision joined by a slash, for
                // example "A100/B".
                stringBuffer.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
                String msg = rb.getString("com.solneno.ipemsoa.Operations.msgCancelError");
                msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), stringBuffer.toString()});
                ah.alert(1, msg);

                throw new ReportedException();
              }
            }

            Collection completed = new HashSet();
            pdm.cancelCheckOut(co, completed);

            // go through completed and mark them as unreserved
            Iterator idIter = completed.iterator();
            while(idIter.hasNext()) {
              CADIdentifier id = (CADIdentifier) idIter.next();
              // Completed identifiers may come back wrapped, and are unwrapped so they match the
              // keys in co.
              if(id instanceof PDMIdentifierAdapter)
                id = PDMIdentifierAdapter.unwrap(id);

              OperationElement elem = co.get(id);
              elem.getPDMInfo().setReserved(ThreeState.FALSE);
            }

            // The registry is only rewritten when at least one cancel succeeded.
            if(completed.size() > 0)
              sm.getRegistry().updateRegistry(true);

            // A single operand that did not complete gets the plain cancel error rather than a
            // detail listing.
            if(co.getSizeOperands() == 1 && completed.size() < 1) {
              Iterator iter = co.getIterator();
              OperationElement elem = (OperationElement) iter.next();
              PDMInfo pdmInfo = elem.getPDMInfo();
              SOAInfo soaInfo = (SOAInfo) pdmInfo;
              StringBuffer stringBuffer = new StringBuffer();
              stringBuffer.append(soaInfo.getItemID()).append("/").append(soaInfo.getItemRevision());
              String msg = rb.getString("com.solneno.ipemsoa.Operations.msgCancelError");
              msg = StringUtil.replace(msg, new Object[] { elem.getCADIdentifier().getCADIdForMessage(), stringBuffer.toString()});
              ah.alert(1, msg);
            }
            else if(co.getSizeOperands() != completed.size()) {
              // The difference is positive when some operands failed (for example 3 operands, 1
              // completed gives 2), which gets the partial report; otherwise more completed than
              // operands and the incomplete report is used.
              if(co.getSizeOperands() - completed.size() > 0) {
                MessagePrinter mp = new PartiallyCompletedOperationPrinter(
                "com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail",
                "com.solneno.ipemsoa.operations.msgCancelPartiallyCompleteDetail",
                null, co, completed, null);
                ah.alert(1,
                "com.solneno.ipemsoa.Operations.msgCancelIncomplete", mp);
              }
              else {
                MessagePrinter mp = new IncompleteOperationPrinter(
                "com.solneno.ipemsoa.Operations.msgCancelIncompleteDetail",
                co, completed, null);
                ah.alert(1,
                "com.solneno.ipemsoa.Operations.msgCancelIncomplete", mp);
              }
            }
          } // end if doCancel
          else {
            // the user cancelled the dialog
            return;
          }
        }
      }
    } // endTry

    catch (Exception e) {
      // Errors, including the ReportedException raised above, are logged here and not rethrown.
      LogHolder.log(1, e);
    }

    finally {
  		om.disable();
  		sm.getRegistry().saveRegistry();

      // Track CAD activeWorkspace
      activeWorkspaceEndTracking();

      SOABracketHelper.closeAllBrackets();
      operationPostProcess();
    }

    LogHolder.exiting("Operations.performCancelCheckout");
  }
  
}
