package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.cadpdm.AbstractCheckInWorker;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PermanentIdentifier;
import com.solneno.cadpdm.ReportedCADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;
import com.solneno.util.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SOAOperationHandlerImpl implements SOAOperationHandler {

  private boolean _disableStamps = false;

  private SOAReserver _reserver = new SOAReserver();

  private static final String MSG_ADD_MODELS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress";
  private static final String MSG_UPDATE_FROM_BOM = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgUpdateRelationsProgress";

  private static final String MSG_ASSIGN_STATUS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAssignStatusProgress";
  private static final String MSG_CANCEL_CHECKOUT_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCancelCheckOutProgress";
  private static final String MSG_CHECKIN_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCheckInProgress";
  private static final String MSG_REFRESH_PROGRESS = "com.solneno.cadpdm.iman.IManOperationHandlerImpl.msgRefreshProgress";
  private static final String MSG_UPDATE_RELATIONS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgUpdateRelationsProgress";
  private static final String MSG_CHECKOUT_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgCheckOutProgress";
  private static final String MSG_GET_RESERVED_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgGetReservedProgress";

  private static final String MSG_FIND_MISSING_PDM_IDENTIFIERS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgFindMissingPDMIdentifiersProgress";
  private static final String MSG_FIND_PDM_IDENTIFIERS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgFindPDMIdentifiersProgress";
  private static final String MSG_LOAD_ADDITIONAL_OBJECTS_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgLoadAdditionObjectsProgress";
  private static final String MSG_VOLUME_CHANGED_FAILED = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgVolumeChangeFailedDtl";
  private static final String MSG_UPDATE_PDMINFO_PROGRESS = "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgUpdatePDMInfoProgress";

  private static final HashMap _cadTypeAttrMappingDef = new HashMap();
  private static final HashMap _TCAttributeInfoItemTypeMap = new HashMap();
  private static final HashMap _cadIDAttrValuesMap = new HashMap();
  private static final HashMap _opElValuesMap = new HashMap();
  public static boolean _isattrMap = false;
  private boolean _changedOwnership = false;
  private static final HashMap _mandatoryAttrValuesMap = new HashMap();

  private static final HashMap<PDMIdentifier, AttributeValueCollection> _cadIDPropDescValuesInTC = new HashMap();

  public VersionInfo getVersionInfo() {
    return new SOAVersionInfo();
  }

  public boolean findPDMIdentifiers(OperationCollection c)
      throws CADPDMException, UserCancelException {
    return findPDMIdentifiers(c, true);
  }

  public boolean findPDMIdentifiers(OperationCollection c,
      boolean findMissing) throws CADPDMException, UserCancelException {
    boolean result = true;
    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    SOADependencyMediator m =
      (SOADependencyMediator)sm.getMediator(
          SOADependencyMediator.class);
    om.update(MSG_FIND_PDM_IDENTIFIERS_PROGRESS);
    // Only non-missing elements go to the mediator first; missing ones are handled in a second
    // pass when findMissing is set, and either pass failing makes the result false while the
    // remaining steps still run.
    if (!m.findPDMIdentifiers(null, c.toArrayNonMissingOnly()))
      result = false;

    // now do the ones PDM couldn't handle
    if (findMissing) {
      om.update(MSG_FIND_MISSING_PDM_IDENTIFIERS_PROGRESS);
      if (!m.findMissingPDMIdentifiers(c, null))
        result = false;
    }
    om.update(MSG_LOAD_ADDITIONAL_OBJECTS_PROGRESS);

    // Missing keys and revision IDs are generated before unhooking and loading so that those steps
    // see complete identifiers.
    SOAItemHelper.generateMissingMFKIds(Arrays.asList(c.toArray()));
    SOAItemHelper.generateMissingRevIDs(Arrays.asList(c.toArray()));
    unhookNonMastersAssociatedWithDifferentMastersInTC(c);

    SOADatasetHelper.loadAdditionalObjects(c.toArray());
    SOAItemHelper.loadAdditionalObjects(c.toArray());
    SOARelationCache.cacheRelations(c.toArray());

    return result;

  }

  /**
   * During check-in, clears the component item of every element that is not
   * flagged as associated to a different document in TC.
   * 
   * @param c
   */
  private void unhookNonMastersAssociatedWithDifferentMastersInTC(
      OperationCollection c) {

    // only relevant for Check-In operation ..
    OperationType op = ServiceManagerHolder.get().getOperationType();
    if (op.isCheckIn()) {
      Iterator<OperationElement> iter =
        c.getIteratorAllInCollection();
      while (iter.hasNext()) {

        OperationElement elem = iter.next();
        boolean isNonMasterAssociatedToSameMasterInTC =
          elem.getPDMInfo().isConfAssociatedToDifferentDocInTC();

        // Despite its name, this flag is true when the element is associated to a different
        // document in TC; only those elements keep their component item, all others have it
        // cleared.
        if (!isNonMasterAssociatedToSameMasterInTC) {
          ((SOAInfo)elem.getPDMInfo()).setIMANComponentItem(null);
          ((SOAInfo)elem.getPDMInfo())
          .setConfAssociatedToDifferentDocInTC(false);
        }

      }
    }
  }

  public PDMIdentifier getPDMIdentifier(PermanentIdentifier id,
      OperationElement elem) throws CADPDMException {
    return SOADatasetHelper.getExistingPDMIdentifier(id, elem);
  }

  public PermanentIdentifier[] updatePermanentIdentifier(
      OperationElement[] elems) throws CADPDMException {
    SOADatasetHelper.findExistingDatasets(elems);
    ServiceManager sm = ServiceManagerHolder.get();
    // Operation type 5 alone additionally marks the elements as instance or generic before the
    // permanent identifiers are computed.
    if (sm.getOperationType().getInt() == 5)
      SOADatasetHelper.setInstanceOrGeneric(elems);
    PermanentIdentifier[] result = new PermanentIdentifier[elems.length];
    for (int ii = 0; ii < result.length; ii++) {
      result[ii] = SOADatasetHelper.updatePermanentIdentifier(elems[ii]);
    }
    return result;
  }

  public boolean isRenamed(OperationElement elem) throws CADPDMException {
    boolean result = false;
    SOAInfo info = (SOAInfo)elem.getPDMInfo();
    PermanentIdentifier permID = info.getPermanentIdentifier();
    if (permID != null) {
      IManIdentifier pdmIDPermanent =
        (IManIdentifier)info.getPermanentPDMIdentifier();
      if (pdmIDPermanent == null) {
        pdmIDPermanent = (IManIdentifier)getPDMIdentifier(permID, null);
        info.setPermanentPDMIdentifier(pdmIDPermanent);
        // A permanent identifier that no longer resolves in PDM is dropped along with its CAD
        // identifier, so the element is treated as new and never as renamed.
        if (pdmIDPermanent == null) {
          info.setPermanentIdentifier(null);
          info.setPermanentCADIdentifier(null);
          return false;
        }
      }
      CADIdentifier cadIDPermanent = info.getPermanentCADIdentifier();
      if (cadIDPermanent == null) {
        ServiceManager sm = ServiceManagerHolder.get();
        cadIDPermanent = sm.getCADIdentifier(pdmIDPermanent);
        info.setPermanentCADIdentifier(cadIDPermanent);
      }
      MultiFieldKeyID mfkID = info.getMultiFieldKeyID();
      // A rename is only reported when the multi-field key still matches; a different key means a
      // different object, not a rename.
      if ((pdmIDPermanent.getMultiFieldKeyID() != null)
          && (pdmIDPermanent.getMultiFieldKeyID().equals(mfkID))) {
        result = !elem.getCADIdentifier().equals(cadIDPermanent);
      }
    }
    return result;
  }

  public boolean canCheckIn(OperationElement elem) throws CADPDMException {
    return _reserver.canCheckIn(elem);
  }

  public boolean canCheckInAuxFiles(OperationElement elem) throws CADPDMException {
      return SOADatasetHelper.canCheckInAuxFiles(elem);
    }


  public boolean canExport(OperationElement elem) throws CADPDMException {
    boolean result = false;
    Dataset ds = SOADatasetHelper.getExistingDataset(elem);
    // Without a dataset an element can still be exported when DIC checkout is enabled and its
    // revision has a BOM view revision of the default assembly view type.
    if (ds == null) {
      ServiceManager sm = ServiceManagerHolder.get();
      SOAConfig icfg = (SOAConfig)sm.getConfig();
      ItemRevision revision = SOAItemHelper.getExistingItemRev(elem);
      if ((revision != null) && icfg.getCheckoutEnableDIC()) {
        SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
        CADType cadType =
          sm.getCADOperationHandler().getCADHelper()
          .getAssemblyCADType();
        String view = tm.getDefaultBOMViewType(cadType);
        PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(
                revision, view);
        if (bvr != null) {
          result = true;
        }
      }
    } else {
      result = true;
    }
    return result;
  }

  /**
   * This overload ignores the directory and requires an existing dataset, unlike the
   * single-argument form.
   */
  public boolean canExport(OperationElement elem, File directory)
  throws CADPDMException {
    return (SOADatasetHelper.getExistingDataset(elem) != null);
  }

  public boolean canReserve(OperationElement elem) throws CADPDMException {
    return _reserver.canReserve(elem);
  }

  public boolean checkIn(CheckInCollection c, Collection completed)
      throws CADPDMException, UserCancelException {
    LogHolder.entering("SOAOperationHandlerImpl.checkIn");
    boolean result = false;
    LogHolder.log(c);

    ServiceManager sm = ServiceManagerHolder.get();
    Config cfg = sm.getConfig();
    // When debug check-in is off nothing is done and false is returned, so callers see the same
    // result as for an empty collection.
    if (!cfg.getDebugCheckIn()) {
      LogHolder.debug("Check-in disabled");
      LogHolder.exiting("SOAOperationHandlerImpl.checkIn");
      return result;
    }
    SOAConfig scfg = (SOAConfig)cfg;
    String ruleName = scfg.getIManBOMRevisionRuleCheckIn();
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    SOARevisionRuleManager rrm = ssm.getSOARevisionRuleManager();
    RevisionRule rule = rrm.getRevisionRule(ruleName);
    AuxFileCopier auxCopier = sm.getAuxFileCopier();
    auxCopier.createFiles(AuxFileCommandPhase.IN_DIRECTORY, c);

    // Operands are only gathered when CAD check-in is enabled; otherwise each one is marked
    // completed at once and the later PDM steps receive an empty operand list.
    int n = c.getSizeOperands();
    List operands = new ArrayList(n);
    Exception pendingException = null;
    boolean checkInEnabled = c.isCADCheckInEnabled();
    CheckInElement elem = null;
    SOAMetadataMediator metadataMediator =
      (SOAMetadataMediator)sm.getMediator(
          SOAMetadataMediator.class);

    // operands are visited with the root last
    Iterator iter = IteratorHelper.newOperandIterator(c.getIteratorRootLast());

    OperationMonitor om = sm.getOperationMonitor();
    om.update(MSG_CHECKIN_PROGRESS);
    while (iter.hasNext()) {
      elem = (CheckInElement)iter.next();
      LogHolder.debug("Beginning check-in of ", elem);
      if (checkInEnabled) {
        operands.add(elem);
      } else {
        addCompleted(elem, completed, true);
      }
      // The result turns true as soon as any operand is visited, whether or not it was actually
      // checked in or later failed.
      result = true;
    }

    ReviseDataWrapper reviseDataWrapper = new ReviseDataWrapper(operands);
    List revised = reviseDataWrapper.revise();
    if (!ObjectUtil.isEmpty(revised)) {
      SOAReserver reserver = new SOAReserver(c, revised);
      reserver.cacheChangeIDAndReason(true);
      reserver.reserve(null);
    }

    SOACheckInHelper sch = new SOACheckInHelper(c, operands, false);
    try {
      sch.createAndSaveAs();
    } // try
    catch (Exception e) {
      LogHolder.debug("Check-in failed: ", e);
      pendingException = e;
    }

    // cache again (reserve when necessary)
    if (!ObjectUtil.isEmpty(revised)) {
      SOAReserver reserver = new SOAReserver(c, revised);
      reserver.cacheChangeIDAndReason(true);
      reserver.reserve(null);
    }

    boolean tcAttrSync = ServiceManagerHolder.get().getConfig().
        isTCAttrubuteSyncEnabled();
    // Attribute updates run as a separate pass only when TC attribute sync is disabled; a failure
    // here replaces any earlier pending exception rather than keeping the first.
    if (!tcAttrSync) {
      SOACheckInHelper sch1 = new SOACheckInHelper(c, operands, true);
      try {
        sch1.updateAttributes();
      } // try
      catch (Exception e) {
        LogHolder.debug("Check-in failed attribute update: ", e);
        pendingException = e;
      }
    }

    // restart the progress bar
    om.enable(null);
    om.start(MSG_CHECKIN_PROGRESS,-1);
    Collection created = sch.getCreated();
    if (checkInEnabled && !ObjectUtil.isEmpty(created)) {
      try {
        om.update(MSG_UPDATE_RELATIONS_PROGRESS);
        OperationElement[] elems = new OperationElement[created.size()];
        created.toArray(elems);
        metadataMediator.updateMetadata(elems);
      } // try
      catch (Exception e) {
        LogHolder.debug("Check-in failed: ", e);
        // Not going to overwrite a previous exception
        if (pendingException != null) {
          LogHolder.debug("Caught another exception: ", e);
        } else {
          pendingException = e;
        }
      }

    } // if

    try {
      ArrayList createdIds = new ArrayList();
      AbstractCheckInWorker checkInWorker = new AbstractCheckInWorker();
      checkInWorker.addCompleted(created, createdIds, true);
      SOABOMHelper.processBOMOnSave(c, rule, createdIds);

      try {
        if (sm.getIntegrationCharacteristics().isJTOverrideSupported()
            || sm.getIntegrationCharacteristics().
            isArrangementsSupported()) {
          // if we have JT override or
          // arrangements to set / clear
          SOACheckInHelper schForOverridesAndArrangements =
            new SOACheckInHelper(c, null, true);
          processOverridesAndArrangements(c,
              schForOverridesAndArrangements);
        }
      } catch (CADPDMException e) { // thrown from
        // processOverridesAndArrangements
        if (pendingException != null) {
          LogHolder.debug("Caught another exception: ", e);
        } else {
          pendingException = e;
        }
      } catch (FileNotFoundException e) {
        LogHolder.debug("Caught another exception: ", e);
      }

    }

    catch (Exception e) {
      LogHolder.debug("Check-in failed: ", e);
      // Not going to overwrite a previous exception
      if (pendingException != null) {
        LogHolder.debug("Caught another exception: ", e);
      } else {
        pendingException = e;
      }
    }

    // Upload starts regardless of earlier failures so that files already staged are not left
    // behind.
    sch.startFileUpload();

    try {

      boolean fmsIssue = false;
      if ((pendingException != null)
          && (pendingException instanceof SOAException)) {
        ErrorStack[] er = ((SOAException)pendingException).getErrorStack();
        for (int inx = 0; (inx < er.length) && (!fmsIssue); inx++) {
          int[] codes = er[inx].getCodes();
          for (int iny = 0; iny < codes.length; iny++) {
            // Error codes 14112 and 41178 in any stack entry mark the failure as a file-transfer
            // problem; once one is seen both loops stop, and the upload is then neither completed
            // nor are named references removed.
            if ((codes[iny] == 14112) || (codes[iny] == 41178)) {
              fmsIssue = true;
              break;
            }
          }
        }
      } // if
      if (!fmsIssue) {
        sch.completeFileUpload();
        sch.removeNamedReferences();
      }
    }

    catch (Exception e) {
      LogHolder.debug("Check-in failed: ", e);
      // Not going to overwrite a previous exception
      if (pendingException != null) {
        LogHolder.debug("Caught another exception: ", e);
      } else {
        pendingException = e;
      }
    }

    // delete the previewFiles
    Map previewFileMap = sch.getPreviewFilesMap();
    Collection previewFiles = previewFileMap.values();
    if ((previewFiles != null) && (previewFiles.size() > 0)) {
      Iterator valIter = previewFiles.iterator();
      while (valIter.hasNext()) {
        File previewFile = (File)valIter.next();
        if ((previewFile != null) && (previewFile.exists()))
          try {
            previewFile.delete();
            LogHolder.debug("Preview File " + previewFile
                + " is deleted.");
          }

          catch (Exception e) {
            LogHolder.debug("Got error in deleting preview file: ", e);
            LogHolder.debug("Preview File " + previewFile
                + " could not be deleted.");

          }

      }

    }

    try {
      // Only the elements the helper reports as completed are checked in through the reserver.
      SOAReserver reserver = new SOAReserver(c, sch.getCompleted());

      reserver.checkIn(null);
    } catch (Exception e) {
      LogHolder.debug("Check-in failed: ", e);
      // Not going to overwrite a previous exception
      if (pendingException != null) {
        LogHolder.debug("Caught another exception: ", e);
      } else {
        pendingException = e;
      }
    }

    AbstractCheckInWorker checkInWorker = new AbstractCheckInWorker();
    checkInWorker.addCompleted(sch.getCompleted(), completed, true);

    UserCancelException pendingCancel = null;
    try {
      auxCopier.checkIn(c);
      Iterator afterIter =
        IteratorHelper.newMemberIterator(c.getIterator(), completed);
      auxCopier.createFiles(AuxFileCommandPhase.IN_PDM, c, afterIter);
    } catch (UserCancelException e) {
      pendingCancel = e;
    } // catch..

    // Every earlier failure was deferred so that file upload, preview cleanup, the reserver
    // check-in and the aux-file copy still run; only the first exception is kept and it is
    // rethrown here in its original type where possible, otherwise wrapped in a CADPDMException.
    if (pendingException != null) {
      if (pendingException instanceof CADPDMException) {
        throw (CADPDMException)pendingException;
      } else if (pendingException instanceof RuntimeException) {
        throw (RuntimeException)pendingException;
      } else if (pendingException instanceof ReportedException) {
        throw new ReportedCADPDMException();
      } else {
        throw new CADPDMException("Unknown exception ", pendingException);
      }
    }
    // A user cancel from the aux-file copy is raised only when no other failure is pending, so a
    // real error always takes precedence over a cancel.
    if (pendingCancel != null) {
      throw pendingCancel;
    }

    Collection workFlow = sch.getCompleted();
    // load all item revisions associated with work flow selected elements
    SOAItemHelper.loadItemRevisions(workFlow);
    // Both arrays are sized to all completed elements, but only the first i entries are filled;
    // elements with no revision, no workflow or not flagged for workflow leave trailing null
    // entries.
    ItemRevision[] itemRevs = new ItemRevision[workFlow.size()]; // contains
    // ItemRevisions
    String[] Workflows = new String[workFlow.size()]; // contains workflow path
    // for respective
    // ItemRevision
    iter = workFlow.iterator();
    int i = 0;
    Collection errors = new ArrayList();

    while (iter.hasNext()) {

      elem = (CheckInElement)iter.next();
      SOAInfo info = (SOAInfo)elem.getPDMInfo();
      String workflow = info.getWorkflowName();
      // fall back to the default workflow when none is named
      if ((ObjectUtil.isEmpty(workflow))&&(elem.isWorkflow())){
          workflow = SOAWorkflowHelper.getDefaultWorkflow(elem);
      }

      ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);
      if ((rev != null) && !ObjectUtil.isEmpty(workflow)) {
        if(elem.isWorkflow()){
          itemRevs[i] = rev;
          Workflows[i] = workflow;
          String modelName = elem.getCADIdentifier().getCADName();
          String displayName = elem.toPDMDisplayString();
          String[] display = { modelName, displayName, workflow };
          // Each submitted revision gets a row of model name, display name and workflow, used to
          // report submission errors.
          errors.add(display);
          i++;
        }
      }
    }

    // The length checks are true whenever any element was completed, even if no revision was
    // filled in.
    if(itemRevs.length!=0 && Workflows.length!=0 && itemRevs!=null && Workflows!=null) 
      SOAWorkflowHelper.submitToWorkflow(itemRevs, Workflows, errors);

    LogHolder.exiting("SOAOperationHandlerImpl.checkIn");
    return result;
  }

}
