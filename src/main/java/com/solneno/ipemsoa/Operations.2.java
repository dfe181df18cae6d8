package com.solneno.ipemsoa;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CurrentWorkspaceValidator;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.printers.CancelCheckOutPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.ipemsoa.gui.CancelDialog;
import com.solneno.ipemsoa.gui.CheckInDialog;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/** Class containing the main operations */
public class Operations {

  /**
   * Cancels check-outs chosen by the user in a dialog. Family table operands are cancelled through
   * a separate path, and the rest go through the PDM handler. Returns at once if canOperationStart
   * refuses.
   */
  public static void cancelCheckOut() {
    LogHolder.log(2, "PERF: Teamcenter -> Cancel Checkout clicked");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.cancelCheckOut");
    CancelCheckOutCollection c = null;
    Set completedCancel = null;
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();
    ism.getSOARefreshManager();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      // Enable the operation monitor
      sm.setOperationType(OperationType.CANCEL_CHECKOUT);
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.msgCheckOutCancel", -1);

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket
      // Refresh the registry
      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();
      activeWorkspaceBeginTracking();
      // Build list of items to cancel check-out
      c = sm.newCancelCheckOutCollection();
      c.setFilter(sm.getFilterManager().getCancelCheckOutFilter());

      PDMOperationHandler soa = sm.getPDMOperationHandler();

      // If there are items checked-out
      if (soa.addCheckOuts(c)) {
        // CAD handler cast to PEOperationHandler; any other handler type makes this throw
        // ClassCastException, reported as a cancel-checkout failure.
        PEOperationHandler pro =
          (PEOperationHandler) sm.getCADOperationHandler();
        pro.updateFileNames(
          c,
          new ObjectFilter() {
            // Returning null excludes the element from file-name updates; elements that already
            // carry a CADFile from PDM keep their names.
            public Object filter(Object obj) {
              if (((OperationElement) obj).getCADFile() != null) {
                LogHolder.debug(obj, " has a CADFile from PDM.");
                obj = null;
              }
              return obj;
            }
          });
        LogHolder.log(c);

        // Resolve the operands
        sh.setOperandDefault(null, c, null);

        // Inner bracket is closed while the dialog is open so no mapping stays active during user
        // interaction; it is reopened right after the dialog returns.
        SOABracketHelper.closeBracket();

        // Allow user make final choice
        LogHolder.debug("User has checked-out models; displaying GUI");
        // Monitor is disabled before the modal dialog so it does not sit over the GUI.
        om.disable();
        if (
          !CancelDialog.display(
            GUIUtil.title("com.solneno.ipemsoa.Operations.lblCancelCO"),
            c)) {
          // A declined dialog becomes UserCancelException, caught as UserInterruptException and
          // reported as a cancel, not a failure.
          throw new UserCancelException();
        }
        SOABracketHelper.openBracket();
        
        OperationElement[] elems = c.toArray();
        SOADatasetHelper.setInstanceOrGeneric(elems);
        Iterator iter = c.getIterator();
        Collection familyTableMembers = new ArrayList();
        boolean ftResult = false;

        // Family table operands are cancelled separately
        while (iter.hasNext()) {
          OperationElement elem = (OperationElement) iter.next();
          // Only operands that are family table generics or instances are taken out; non-operand
          // family members stay in c and go through the normal cancel.
          if ((((SOAOperationElement) elem).isFamilyTableGeneric()
            || (((SOAOperationElement) elem).isFamilyTableInstance()))
            && elem.isOperand()) {
            familyTableMembers.add(elem);
          }
        }
        // Family members must leave c before updateStamps and soa.cancelCheckOut, or they would be
        // cancelled twice.
        c.removeAll(familyTableMembers, null);
        if (!familyTableMembers.isEmpty()) {
          ftResult= doCancelCheckoutOfFamilyMembers(familyTableMembers);
        }
        completedCancel = new HashSet();
        sh.updateStamps(c);
        SOABracketHelper.closeBracket(); // Close mapping involving sh
        // "Nothing cancelled" is reported only when both the normal cancel and the family-table
        // cancel did nothing; either one succeeding counts as success.
        if (
          !soa.cancelCheckOut(c, completedCancel) && !ftResult)
         {
          sm.getAlertHandler().status("msg.cancelco.nothing");
        } else {
          LogHolder.debug("Check-outs cancelled");
          sm.getAlertHandler().status("msg.cancelco.success");
          LogHolder.log(2, "PERF: Cancel CheckOut Complete");
        }
        // Family members are added to the completed set in every case, even when ftResult is
        // false, so the printer lists them with the rest of c.
        completedCancel.addAll(familyTableMembers);
        new CancelCheckOutPrinter(c, completedCancel, null).showAlertMessage();
      } else { // No check-outs
        om.disable();
        sm.getAlertHandler().status("msg.cancelco.noco");
        sm.getAlertHandler().alert(2, "msg.cancelco.noco");
      }

      // Several exit paths disable the monitor, and the finally block disables it again; repeated
      // disable calls are relied on to be harmless.
      om.disable();
    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.cancelco.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.cancelco.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.cancelco.fail");
      ah.status("msg.cancelco.fail");
    } finally {
      // Always disable operation monitor
      om.disable();

      // Save registry if any modifications happened
      sm.getRegistry().saveRegistry();
      activeWorkspaceEndTracking();
      // Close open brackets if any
      SOABracketHelper.closeAllBrackets();
      operationPostProcess();
    }
    LogHolder.printPerfSum("Cancel checkout complete");
    LogHolder.exiting("Operations.cancelCheckOut");
  }

  /**
   * Saves the current model to PDM. Collects elements from CAD, then shows the dialog or saves
   * silently, then marks operands in session and updates the registry. Pausing the collection
   * still goes on to the dialog with what was gathered.
   */
  public static void checkIn() {
    LogHolder.log(2, "PERF: Teamcenter -> Save Begins");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.checkIn");
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      // Enable the operation monitor
      sm.setOperationType(OperationType.CHECKIN);
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      // Checked before connect and before any bracket opens, so an incomplete CAD mode aborts with
      // nothing to clean up.
      if (!PEModelHelper.isCurrentModelSaveAllowed()) {
        ah.alert(
          0,
          "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
        throw new UserCancelException();
      }

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket
      // Refresh the registry
      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();
      activeWorkspaceBeginTracking(); // start tracking
      // Build list of files to check-in
      CheckInCollection c = sm.newCheckInCollection();
      c.setFilter(sm.getFilterManager().getCheckInFilter());
      OperationElementSimpleFilter f =
        sm.getFilterManager().getCheckInOperandFilter();
      InterruptibleOperation op =
        sh.addFromCAD(1, f, c);
      boolean paused = false;

      try {
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
      } catch (final UserPauseException e) {
        LogHolder.debug("Operations.checkIn paused");
        paused = true;
      }
      updateInstanceNames(c);
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      if(icfg.getCheckinAssignItemName()){
      	handleCADParms(c);
      }

      // Inner bracket is closed before the dialog and the check-in worker run.
      SOABracketHelper.closeBracket(); // Close mapping involving sh
      // Allow user to select checkin options
      displaySaveDialog(
        GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckIn"),
        c,
        paused,
        true);
      Iterator iter1 =
        IteratorHelper.newOperandIterator(c.getIterator());

      while (iter1.hasNext()) {
        OperationElement elem = (OperationElement) iter1.next();
        // Only operands are marked in session, as chosen by newOperandIterator.
        sm.getRegistry().setInSession(elem, true);
      }
      om.disable();
      SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
      regUpdator.updateRegistry(c);
      // Unlike cancelCheckOut, the registry is saved only on the success path; the finally block
      // does not save it.
      sm.getRegistry().saveRegistry();
    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.checkin.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.checkin.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.checkin.fail");
      ah.status("msg.checkin.fail");
    } finally {
      activeWorkspaceEndTracking(); // stop tracking
      postCheckInProcess();
    }
    LogHolder.printPerfSum("Save complete");
    LogHolder.exiting("Operations.checkIn");
  }

  /**
   * Check if a dialog needs to be displayed for the save operation.
   *
   * @param c the check-in collection
   * @return true if there is a new model else false
   */
  public static boolean hasNewModelsToShowDialog(CheckInCollection c) {
    // Returns true as soon as one element is not in PDM, or differs from the PDM stamp and is not
    // reserved by the user. A CADPDMException is logged and the result so far is returned, so the
    // dialog may be skipped.
    boolean result = false;
    try {
      Iterator iter = c.getIterator();
      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        StampComparison stampComp =
          elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
        if (
          (elem.getPDMInfo().isInPDM()).isFalse()
        || (!stampComp.isSame() && !SOADatasetHelper.isReservedByUser(elem))) {
          result = true;
          break;
        }
      }
    } catch (CADPDMException e) {
      LogHolder.log(3, e);
    }
    return result;
  }

  /**
   * Displays the Save dialog for checkIn based on the stamp comparison and the
   * current or modified models in the check-in collection.
   *
   * @param dialogTitle the check-in dialog title
   * @param c the check-in collection
   * @param paused if the operation was pause or not
   * @param showTreeViewToggleButtons if tree view should be available or not
   */
  public static void displaySaveDialog(
    String dialogTitle,
    CheckInCollection c,
    boolean paused,
    boolean showTreeViewToggleButtons)
    throws CADPDMException, Exception {
    ServiceManager sm = ServiceManagerHolder.get();
    Registry r = sm.getRegistry();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    boolean displayDialog = false;

    // Nothing to check in
    if (!paused && c.getSize() == 0) {
      om.disable();
      String msgKey = "msg.checkin.nocurrent";
      // The "no modified" message is used only for the CHECKIN operation with the CHECKIN_MODIFIED
      // subtype.
      if (sm.getOperationType().isCheckIn() && sm.getOperationSubType().isCheckInModified()) {
        msgKey = "msg.checkin.nomodified";
      }
      ah.status(msgKey);
      ah.alert(2, msgKey);
    } else {
      boolean isSilentSaveEnabled = sm.getConfig().getCheckInSilentEnable();
      // Silent save applies only when enabled, not paused, and no element is new or changed
      // without the user's reservation.
      if (!isSilentSaveEnabled || paused || hasNewModelsToShowDialog(c)) {
        displayDialog = true;
      }
      // if none of the models is new in CAD and all the models exist in the
      // registry, perform an instant checkin; otherwise display the checkin
      // dialog
      if (!displayDialog) {
        // Batch check that all elements exist in registry
        Boolean[] isModelInRegistry =
          ObjectUtil.wrapArray(r.areModelExistsInRegistry(c.toArray()));
        // If all elements are in registry
        if (!(((ObjectUtil.asList(isModelInRegistry)).contains(Boolean.FALSE)))) {
          Validator v = new CurrentWorkspaceValidator(c);
          // If current workspace model will be saved
          if (v.validate()) {
            // Workspace model shall not be saved silently
            throw new UserCancelException();
          }
          // Set required field value for non-current model to saved
          sm
            .getPDMOperationHandler()
            .populateCreateDescPropValues(c.getIterator(), null);
          // Validate for summary properties
          CheckInValidator validator = new CheckInValidator(c);
          if (!(validator.validate())) {
            // Failed summary-property validation falls back to the dialog instead of aborting.
            displayDialog = true;
          } else {
            om.enable(null);
            om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
            Operations.checkInWorker(c); // do the checkin immediately
            om.disable();
          }
        } else {
          displayDialog = true;
        }
      }
    }
    // Guards against opening the dialog for an empty, unpaused collection; that case was already
    // reported above.
    if (displayDialog && (paused || c.getSize() > 0)) {
      LogHolder.debug("Using GUI");
      // Allow user to select checkin options
      om.disable();
      if (
        !CheckInDialog.display(dialogTitle, c, showTreeViewToggleButtons)) {
        throw new UserCancelException();
      }
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      Operations.checkInWorker(c); // do the checkin chosen in the GUI
      om.disable();

    }
  }

  /**
   * Same flow as checkIn for modified models, using code 11. It sets the CHECKIN_MODIFIED subtype,
   * which changes the empty-collection message, and a user-exit operation name. Renamed models are
   * synced before the dialog.
   */
  public static void checkInModified() {
    LogHolder.log(2, "PERF: Teamcenter -> Save Begins");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.checkInModified");
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      sm.setOperationType(OperationType.CHECKIN);
      sm.setOperationSubType(OperationSubType.CHECKIN_MODIFIED);
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      String operationName =
        rb.getString(
          "com.solneno.cadpdm.CheckInCollectionBuilder.saveOperationTag");
      sm.setUserExitOperationName(operationName);
      // Enable the operation monitor
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      // As in checkIn, the mode check runs before connect so nothing needs unwinding on abort.
      if (!PEModelHelper.isCurrentModelSaveAllowed()) {
        ah.alert(
          0,
          "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
        throw new UserCancelException();
      }

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket

      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();

      activeWorkspaceBeginTracking(); // start tracking
      // Build list of files to check-in
      CheckInCollection c = sm.newCheckInCollection();
      c.setFilter(sm.getFilterManager().getCheckInFilter());
      OperationElementSimpleFilter f =
        sm.getFilterManager().getCheckInOperandFilter();
      InterruptibleOperation op =
        sh.addFromCAD(11, f, c);
      boolean paused = false;
      try {
        InterruptibleOperationHelper.executeOperationWithMonitor(op,c);
      } catch (final UserPauseException e) {
        LogHolder.debug("Operations.checkInModified paused");
        paused = true;
      }
      updateInstanceNames(c);
      // Names are synced after instance names are updated and before the dialog, so the dialog
      // shows the synced names.
      sh.syncNamesForRenamedModels(c, true);
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      if(icfg.getCheckinAssignItemName()){
      	handleCADParms(c);
      }

      SOABracketHelper.closeBracket(); // Close mapping involving sh
      // Allow user to select checkin options
      displaySaveDialog(
        GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckIn"),
        c,
        paused,
        false);

      Iterator iter =
        IteratorHelper.newOperandIterator(c.getIterator());

      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        sm.getRegistry().setInSession(elem, true);
      }

      SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
      regUpdator.updateRegistry(c);
      sm.getRegistry().saveRegistry();

    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.checkin.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.checkin.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.checkin.fail");
      ah.status("msg.checkin.fail");
    } finally {
      activeWorkspaceEndTracking(); // stop tracking
      postCheckInProcess();
    }

    LogHolder.printPerfSum("Save complete");
    LogHolder.exiting("Operations.checkInModified");
  }

  /**
   * Implement checkInAllModified operation in SOA adapter.<br>
   * For Teamcenter Save All command.
   */
  public static void checkInAllModified() {
    LogHolder.log(2, "PERF: Teamcenter -> Save All Begins");
    LogHolder.beginPerfSum();
    LogHolder.entering("Operations.checkInAllModified");
    ServiceManager sm = ServiceManagerHolder.get();
    SynchronizationHandler sh = sm.getSynchronizationHandler();
    OperationMonitor om = sm.getOperationMonitor();
    AlertHandler ah = sm.getAlertHandler();
    SOAServiceManager ism = SOAServiceManagerHolder.get();

    if (!canOperationStart()) {
      return;
    }

    operationPreProcess();

    try {
      sm.setOperationType(OperationType.CHECKIN);
      sm.setOperationSubType(OperationSubType.CHECKIN_MODIFIED);
      ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      String operationName =
        rb.getString(
          "com.solneno.cadpdm.CheckInCollectionBuilder.saveAllOperationTag");
      sm.setUserExitOperationName(operationName);
      // Enable the operation monitor
      om.enable(null);
      om.start("com.solneno.ipemsoa.Operations.lblCheckIn", -1);
      if (!PEModelHelper.isCurrentModelSaveAllowed()) {
        ah.alert(
          0,
          "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
        throw new UserCancelException();
      }

      // Connect to the session if needed
      connect();

      // Open the outer and the inner bracket
      SOABracketHelper.openOuterBracket(); // register outer bracket
      SOABracketHelper.openBracket(); // register inner bracket

      ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
      sm.getRegistry().refresh();

      activeWorkspaceBeginTracking(); // start tracking
      // Build list of files to check-in
      CheckInCollection c = sm.newCheckInCollection();
      c.setFilter(sm.getFilterManager().getCheckInFilter());
      OperationElementSimpleFilter f =
        sm.getFilterManager().getCheckInOperandFilter();
      // Pass the save-all operation code to the synchronization handler.
      InterruptibleOperation op =
        sh.addFromCAD(21, f, c);
      boolean paused = false;
      try {
        InterruptibleOperationHelper.executeOperationWithMonitor(op,c);
      } catch (final UserPauseException e) {
        LogHolder.debug("Operations.checkInAllModified paused");
        paused = true;
      }
      updateInstanceNames(c);
      sh.syncNamesForRenamedModels(c, true);
      SOAConfig icfg = (SOAConfig) sm.getConfig();
      if(icfg.getCheckinAssignItemName()){
      	handleCADParms(c);
      }

      SOABracketHelper.closeBracket(); // Close mapping involving sh
      // Allow user to select checkin options
      displaySaveDialog(
        GUIUtil.title("com.solneno.ipemsoa.Operations.lblCheckInAllModified"),
        c,
        paused,
        false);

      Iterator iter =
        IteratorHelper.newOperandIterator(c.getIterator());

      while (iter.hasNext()) {
        OperationElement elem = (OperationElement) iter.next();
        sm.getRegistry().setInSession(elem, true);
      }

      SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
      regUpdator.updateRegistry(c);
      sm.getRegistry().saveRegistry();

    } catch (final UserInterruptException e) {
      om.disable();
      ah.status("msg.checkin.cancel");
    } catch (final ReportedException e) {
      om.disable();
      ah.status("msg.checkin.fail");
    } catch (final Exception e) {
      om.disable();
      ah.alert(e, "msg.checkin.fail");
      ah.status("msg.checkin.fail");
    } finally {
      activeWorkspaceEndTracking(); // stop tracking
      postCheckInProcess();
    }

    LogHolder.printPerfSum("Save All complete");
    LogHolder.exiting("Operations.checkInAllModified");
  }
}
