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
import com.solneno.util.Log;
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
import com.teamcenter.services.strong.core._2006_03.DataManagement;
import com.teamcenter.services.strong.core._2007_12.Session;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Group;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.client.model.strong.ImanVolume;
import com.teamcenter.soa.client.model.strong.User;
import com.solneno.cadpdm.AuxFile;
import com.solneno.cadpdm.AuxFileInfo;
import com.solneno.cadpdm.CancelCheckOutCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import java.util.Set;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DOMHelper;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.util.NameValueReaderException;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.solneno.cadpdm.AbstractOperationCollection;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampHelper;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.ObjectFilter;
import com.solneno.util.UserInterruptException;
import java.util.HashSet;
import java.util.ResourceBundle;
import com.teamcenter.services.strong.query._2007_06.Finder;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPart;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPartGRM;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefPartProp;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.TypeFactory;
import com.teamcenter.services.strong.cad.DataManagementService;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.CadAttrMappingDefinitionInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.MappedDatasetAttrPropertyInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.ResolveAttrMappingsInfo;
import com.teamcenter.services.strong.cad._2008_03.DataManagement.ResolveAttrMappingsResponse;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.solneno.cadpdm.AbstractAttributeMapReader;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import java.util.Calendar;
import java.util.Date;
import com.solneno.cadpdm.ColumnMap;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.util.Descriptor;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.AbstractOperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampInfo;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.cadpdm.registry.RegistryRelation;
import com.solneno.cadpdm.soa.gui.SOARevIDHelper;
import com.solneno.util.UserPauseException;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.SaveActionFilterCondition;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.soa.gui.SOAItemIDHelper;
import com.solneno.cadpdm.AuxFileMap;
import com.solneno.cadpdm.iman.IManAuxFileInfo;
import com.solneno.util.ThreeState;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.RegistryUpdator;
import com.solneno.cadpdm.filters.OperationElementFilterHelper;

/**
 * Handles the SOA specific operations.
 */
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
   /**
    * These maps are static and shared by every instance. _cadIDAttrValuesMap and _opElValuesMap
    * are keyed by CAD identifier and are emptied only by clearOperationElementAttrValuesMap.
    */
   private static final HashMap _TCAttributeInfoItemTypeMap = new HashMap();
    // Holds the cached attribute values per element.
    // The key of this map is the CAD identifier of the element.
    // The value is the attribute value collection read from Teamcenter.
    private static final HashMap _cadIDAttrValuesMap = new HashMap(); 
    // Holds, per CAD identifier, the revision ID the cached values were read for.
    private static final HashMap _opElValuesMap = new HashMap(); 
    /**
     * Records which mode filled the cache. It is true while the cache holds attribute-map results.
     * A column-mapping call sets it back to false, so the next attribute-map call clears the cache
     * before it uses it. Because it is static and public, any caller can change when the cache is
     * cleared.
     */
    public static boolean _isattrMap = false;
  private boolean _changedOwnership = false;
    /**
     * Mandatory values entered for each CAD identifier, shared across instances.
     */
    private static final HashMap _mandatoryAttrValuesMap = new HashMap();

	/**
	 * Static cache shared by every instance, keyed by the element's original PDM identifier;
	 * addTcValuesForWritingToCad reads it and returns false for any element with no entry, so
	 * values must be stored here before write-back to CAD.
	 */
	private static final HashMap<PDMIdentifier, AttributeValueCollection> _cadIDPropDescValuesInTC =
            new HashMap<>();       // map PDM identifier to attribute values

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
    if (sm.getOperationType().getInt() == OperationType.SYNC_INT)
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
                                LogHolder.log(Log.WARNING, error);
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
                LogHolder.log(Log.WARNING,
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
            LogHolder.log(Log.WARNING, "Error saving auxiliary files");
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

	public PDMIdentifier getMasterPDMIdentifier( PDMIdentifier id ) throws CADPDMException
	{
		// Only the array form is supported for SOA; this single-id form always throws.
		throw new ProgrammerException( "Should only use set based getMasterPDMIdentifier() with SOA" );
	}

	public PDMIdentifier[] getMasterPDMIdentifiers( PDMIdentifier[] ids ) throws CADPDMException
	{
		LogHolder.entering( "SOAOperationHandlerImpl.getMasterPDMIdentifiers(PDMIdentifier[])" );
		SOADependencyMediator m = (SOADependencyMediator) ServiceManagerHolder.get().getMediator( SOADependencyMediator.class );
		PDMIdentifier[] result = m.getMasterPDMIdentifiers( ids );
		LogHolder.exiting( "SOAOperationHandlerImpl.getMasterPDMIdentifiers(PDMIdentifier[])" );
		return result;
	}

	public boolean getAttributes( OperationElement model, AttributeInfoCollection info, AttributeValueCollection values ) throws CADPDMException
	{
		if (info == null)
		{
			LogHolder.debug( "No mapping data, nothing to copy" );
			return false;
		} 
		boolean added = false;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
        
		// When TC attribute sync is on, values come from the model itself; otherwise they are read
		// from TcEng through the attribute mapping.
		boolean tcAttrSync =
        	sm.getConfig().isTCAttrubuteSyncEnabled();
        
		if ( tcAttrSync )
        {
        	AttributeValueCollection TCvalues = sm.newAttributeValueCollection();
			this.getModelAttributeValues(model, info, TCvalues);
			// The return value is true only if at least one value was copied into values.
			if (TCvalues.getSize() > 0)
			{
				Iterator iter = TCvalues.getIterator();
				while ( iter.hasNext() )
				{
					values.add((AttributeValue)iter.next());
				}
				added = true;
			}
        }
        else
        {
			added = getAttributeValFromTC(model,info,values);
		}
		return added;
	}

	private boolean getAttributeValFromTC(OperationElement model, AttributeInfoCollection info
											, AttributeValueCollection values) throws CADPDMException{
		boolean result = false; 
		Iterator iter = info.getIterator();
		Collection mos = new java.util.ArrayList();
		Collection props = new java.util.ArrayList();
		java.util.ArrayList attrs = new java.util.ArrayList();
		LogHolder.debug( "Getting attributes from TcEng for ", model );
		while ( iter.hasNext() )
		{
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			// A reserved-constraint attribute is only read when the model is reserved by the user
			// in the directory; otherwise it is skipped and adds no entry to values at all.
			if (attrInfo.isReservedConstraint()
				&& !SOADatasetHelper.isReservedByUserInDirectory(model) )
			{
				continue;
			}
			SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
			String propName = attrName.getPropertyName();
			// An attribute whose component resolves to null gets a value entry of null rather than
			// being dropped, so callers still see one entry for each mapped attribute.
			if (attrName.getComponent(model) != null) {
				mos.add( attrName.getComponent(model) );
				props.add(propName);
				attrs.add(attrInfo);
			}
			else
			{
				AttributeValue attrValue = new AttributeValue( attrInfo, null );
				values.add( attrValue );	
				result = true;
			}
		}
		PropertyValue[] objValue =  SOAAttributeHelper.getAttributes(mos,props);
		
		// objValue is indexed in parallel with attrs, so the i-th result must belong to the i-th
		// queued attribute. Attributes whose component was null never reach mos or props and so
		// must stay out of attrs as well.
		for (int ii = 0; ii < objValue.length; ii++)
		{
			AttributeInfo attrInfo = (AttributeInfo) attrs.get(ii);
			SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
			
		  	// A null master value is replaced by the attribute's default, used as both values of
		  	// the PropertyValue.
		  	if (objValue[ii].getMasterValue() == null)
		  	{
		  		objValue[ii] = new PropertyValue( attrInfo.getDefaultValue(), attrInfo.getDefaultValue() );
				LogHolder.debug( "Null value, using default value for ", attrName, " in ", model );
		  	}

			LogHolder.debug( attrName, " value in ", model, " is ", objValue[ii] );
			AttributeValue attrValue = new AttributeValue( attrInfo, objValue[ii] );
			values.add( attrValue );
			result = true;
		}
		return result;		
	}

	public boolean getAttributes( OperationElement[] models, AttributeValueCollection[] values ) throws CADPDMException
	{
		boolean added = false;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
        
		boolean tcAttrSync =
        	sm.getConfig().isTCAttrubuteSyncEnabled();
        
		// With sync off, nothing is read and the method returns false. values must have at least
		// models.length entries.
		if ( tcAttrSync )
        {
            AttributeValueCollection[] localValues = new AttributeValueCollection[models.length];
            for( int ii = 0; ii < models.length; ii++ )
            {
                localValues[ii] = sm.newAttributeValueCollection();
            }
			getModelAttributeValues(models,localValues);
			AttributeValueCollection tcValues = null;
            
			for ( int ii = 0; ii < localValues.length; ii++ )
            {
				tcValues = localValues[ii];
				// A model with no local values falls back to TcEng through the CAD-to-PDM
				// attribute map for its CAD type. added then reflects the result for the last
				// model that took this fallback path, not the result across all models.
				if (tcValues.getSize() > 0)
				{
					Iterator iter = tcValues.getIterator();
					while ( iter.hasNext() )
					{						
						values[ii].add((AttributeValue)iter.next());
					}
					added = true;
				} else {
                    CADType cadType = models[ii].getCADIdentifier().getCADType();
                
                    AttributeInfoCollection info = 
                            sm.getAttributeMap().pdmToCAD(cadType);
                
			
                    if ( !ObjectUtil.isEmpty(info) )
                        added = getAttributeValFromTC(models[ii], info, values[ii]);
                }
            }
        }
		return added;
	
	}

	public boolean setAttributes( OperationElement model, AttributeValueCollection values ) throws CADPDMException
	{
		LogHolder.debug( "*** NOT IMPLEMENTED SOAOperationHandlerImpl.setAttributes ***" );
		return false;
	}

	public void updateStamps( OperationCollection c, Collection elements ) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		// Stamps are only updated when stamp debugging is turned on in the config; otherwise this
		// returns at once.
		if ( !sm.getConfig().getDebugStamps())
		{
			return;
		}

		StampMediator m = (StampMediator) sm.getMediator( StampMediator.class );
		Iterator iter = null;
		// A null elements argument means every element in c. Additional objects are loaded in bulk
		// before the per-element loop.
		if ( elements == null )
		{
			iter = c.getIterator();
			SOAItemHelper.loadAdditionalObjects(c.toArray());
		}
		else
		{
			iter = elements.iterator();
			SOAItemHelper.loadAdditionalObjects(elements);
		}
		while( iter.hasNext() )
		{
			OperationElement elem = (OperationElement) iter.next();
			// Only managed non-master elements get a stamp.
			if (sm.getCADOperationHandler().isManagedNonMaster( elem ) )
			{
				updateStampWorker( elem, m );
			}
		}
	}

	public void updateStamp( OperationElement elem ) throws CADPDMException
	{
		StampMediator m = (StampMediator) ServiceManagerHolder.get().getMediator( StampMediator.class );
		updateStampWorker( elem, m );
	}

	public boolean copySeed( PDMIdentifier seedID, CADFile newFile ) throws CADPDMException
	{
		LogHolder.debug( "*** NOT IMPLEMENTED SOAOperationHandlerImpl.copySeed ***" );
		return false;
	}

	public InterruptibleOperation addParents( Collection elements, OperationCollection c, SOAFolderElement folder ) 
        throws CADPDMException
	{
		return new SOAParentCollector( elements, c, null, false, false, folder );
	}

	public InterruptibleOperation addDependencies( SOAElementCollector ec, Collection elements )
	{
		return addDependencies( ec, elements, false );
	}

	public InterruptibleOperation addDependencies( SOAElementCollector ec, Collection elements, boolean forCacheManager )
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		String msg = sm.getResourceBundle().getString( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		// A null elements argument means every element that still lacks relations, plus, for
		// check-out collections, every element whose relations are obsolete.
		if ( elements == null )
		{
			elements = new ArrayList();
			OperationCollection c = ec.getOperationCollection();
			Iterator iter = c.getIterator();
			if ( c instanceof CheckOutCollection )
			{
				while( iter.hasNext() )
				{
					CheckOutElement elem = (CheckOutElement) iter.next();
					if ( !elem.hasAllRelations() || elem.isObsoleteRelations() )
					{
						elements.add( elem );
					}
				}
			}
			else
			{
				while( iter.hasNext() )
				{
					OperationElement elem = (OperationElement) iter.next();
					if ( !elem.hasAllRelations() )
					{
						elements.add( elem );
					}
				}
			}
		}
		SOADependencyCollector depCollector = null;
		if (forCacheManager) {
			depCollector = new SOADependencyCollectorCacheManager( elements, ec, msg );
		}
		else {
			depCollector = new SOADependencyCollector( elements, ec, msg );
		}
		return depCollector;
	}

        /**
         * Every element of c is passed to the collector, whether or not its relations are already
         * complete.
         */
        public InterruptibleOperation addDrawings( OperationCollection c
                                                 , SynchronizationHandler.IncludeDrawingTypes drwTypes
                                                 , SynchronizationHandler.GetDrawingToInclude getDrawingToInclude
                                                 , int includeDrawingDependencyLevel)
        {
            SOAElementCollector ec = new SOAElementCollector(c);
            ServiceManager sm = ServiceManagerHolder.get();
            OperationMonitor om = sm.getOperationMonitor();
            ArrayList elements = new ArrayList();
            String msg = sm.getResourceBundle().getString( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
            om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
            Iterator iter = c.getIterator();
			while (iter.hasNext()) 
			{
                OperationElement elem = (OperationElement) iter.next();
                elements.add(elem);
            }
            
            SOADependencyCollector collector =
                new SOADependencyCollector(elements, ec, msg);
            collector.setGetDrawingdataToInclude(getDrawingToInclude);
            collector.setAddDrawingDependencyLevel(includeDrawingDependencyLevel);
            collector.setDrawingTypesToAdd(drwTypes);
            return collector;
        }

	public InterruptibleOperation addMasterDependencies( SOAElementCollector ec, Collection elements )
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		String msg = sm.getResourceBundle().getString( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		if ( elements == null )
		{
			elements = new ArrayList();
			OperationCollection c = ec.getOperationCollection();
			Iterator iter = c.getIterator();
			if ( c instanceof CheckOutCollection )
			{
				while( iter.hasNext() )
				{
					CheckOutElement elem = (CheckOutElement) iter.next();
					if ( !elem.hasAllRelations() || elem.isObsoleteRelations() )
					{
						elements.add( elem );
					}
				}
			}
			else
			{
				while( iter.hasNext() )
				{
					OperationElement elem = (OperationElement) iter.next();
					if ( !elem.hasAllRelations() )
					{
						elements.add( elem );
					}
				}
			}
		}
		// The outer collector exists only to create the inner MasterDependencyCollector, which is
		// the one returned.
		SOADependencyCollector dc = new SOADependencyCollector( elements, ec, msg );
		return dc.new MasterDependencyCollector( elements, ec, msg );
	}

	/**
	 * Selects the same elements that addDependencies picks from a null list, then delegates to it.
	 */
	public InterruptibleOperation addDependencies( SOAElementCollector ec )
	{
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		Collection parents = new ArrayList();
		OperationCollection c = ec.getOperationCollection();
		Iterator iter = c.getIterator();
		if ( c instanceof CheckOutCollection )
		{
			while( iter.hasNext() )
			{
				CheckOutElement elem = (CheckOutElement) iter.next();
				if ( !elem.hasAllRelations() || elem.isObsoleteRelations() )
				{
					parents.add( elem );
				}
			}
		}
		else
		{
			while( iter.hasNext() )
			{
				OperationElement elem = (OperationElement) iter.next();
				if ( !elem.hasAllRelations() )
				{
					parents.add( elem );
				}
			}
		}
		return addDependencies( ec, parents );
	}

	public InterruptibleOperation addFolderContents( SOAFolderCollection c ) throws CADPDMException
	{
		return new SOAFolderCollector( c );
	}

	public InterruptibleOperation addFolderContents( SOAFolderCollection c, SOAFolderElement folder ) throws CADPDMException
	{
		return new SOAFolderCollector( c, folder );
	}

        public InterruptibleOperation addInstructionFileContents( File f, OperationCollection c
                                                                , OperationElement folder)
            throws FileNotFoundException, CADPDMException
        {
            InterruptibleOperation result = null;
            
            Collection contents = null;
            // When a folder is given, only its empty name is filled with the file path. The
            // collection's name is set only when no folder is passed.
            if (folder != null) 
            {
                if ((folder instanceof SOAFolderElement) && 
                    ObjectUtil.isEmpty(((SOAFolderElement)folder).getFolderName()))
                {
                    ((SOAFolderElement)folder).setFolderName( f.getPath());
                }
            }
            else if ((c instanceof SOAFolderCollection) &&
                     ObjectUtil.isEmpty( ((SOAFolderCollection)c).getFolderName()))
            {
                ((SOAFolderCollection)c).setFolderName( f.getPath());
            }
		
            ArrayList<Element> topNodes = new ArrayList<>();
            String revisionRule;
            
            // 1: portal XML file, 2: active workspace export, otherwise a plain instruction file
            int typeOfInstructionFile = 
                SOAInstructionFileHelper.typeOfInstructionFile(f);
            
            switch (typeOfInstructionFile)
            {
            case SOAInstructionFileHelper.ACTIVE_WORKSPACE_XML_FILE:
                
                contents = new ArrayList();
                FromActiveWorkspaceReader awr = new FromActiveWorkspaceReader();
                awr.buildMapList(contents, false);
                revisionRule = awr.getRevisionRule();
                if (!ObjectUtil.isEmpty(revisionRule))
                {
                    // A revision rule can only be applied when c is an SOACheckOutCollection; any
                    // other collection type fails the cast here. With a rule, GRM relations are
                    // added on top; without one, only GRM is used.
                    SOACheckOutCollection ic = (SOACheckOutCollection) c;
                    SOARevConfiguration rc = ic.getSOARevConfiguration();
                    rc.setRevisionRuleName(revisionRule);
                    c.setDependencyAction(DependencyAction.ADD_GRM);   
                }
                else
                {
                    c.setDependencyAction(DependencyAction.GRM_ONLY);
                }
                break;
            
            case SOAInstructionFileHelper.PSE_TCXML_FILE: 
                
                // Both a reader and a stream are opened on the file, and both are closed in the
                // finally block. Close failures are ignored so they cannot hide the outcome of the
                // parse.
                FileReader r = new FileReader( f );
                FileInputStream fis = new FileInputStream ( f );
                try
                {
                    ServiceManager sm = ServiceManagerHolder.get();
                    FromPortalReader fpr = 
                        (FromPortalReader) sm.getMediator( "com.solneno.cadpdm.soa.FromPortalReader.fromportalreader" );
                    // Get the entire txt dom doc for that fpr can get the attributes
                    DOMHelper dh = new DOMHelper();
                    // The whole file is first parsed as a DOM for the TXT attributes, then read
                    // again by path as portal XML. The top nodes are taken only after both passes.
                    Document txtDocument = dh.parse( fis, f.getPath() );
                    fpr.parseFromPortalTXT( txtDocument );
                    fpr.parseFromPortalxml( f );
                    fpr.getTopNodes(topNodes);
                    ArrayList inputMap = new ArrayList();
                    fpr.buildMapList( topNodes, inputMap, true );
                    revisionRule = fpr.getRevisionRule();
                    if (!ObjectUtil.isEmpty(revisionRule))
                    {
                        // The same rule applies to the portal file: having a revision rule needs
                        // an SOACheckOutCollection and switches to ADD_GRM, otherwise GRM_ONLY.
                        SOACheckOutCollection ic = (SOACheckOutCollection) c;
                        SOARevConfiguration rc = ic.getSOARevConfiguration();
                        rc.setRevisionRuleName(revisionRule);
                        c.setDependencyAction(DependencyAction.ADD_GRM);
                    }
                    else
                    {
                        c.setDependencyAction(DependencyAction.GRM_ONLY);
                    }
                }
                catch( IOException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                finally
                {
                    try
                    {
                        r.close();
                        fis.close();
                    }
                    catch(Exception e) {}
                }
                break;
            
            default: 
                r = new FileReader( f );
                try
                {
                    contents = new ArrayList();
                    InstructionFileReader ifr = 
                        new InstructionFileReader( r, f.getPath() );
                    Properties props = ifr.readProperties();
                    // readProperties returns null at the end of the file; each non-null block
                    // becomes one entry in contents, in file order.
                    while( props != null )
                    {
                        contents.add( props );
                        props = ifr.readProperties();
                    }
                }
                catch( NameValueReaderException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                catch( IOException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                finally
                {
                    try { r.close(); } catch( Exception e ) {}
                }
            }
            
            // Second dispatch on the same type code: 0 and 2 run over the Properties or map list
            // in contents, 1 runs over the DOM top nodes filled in the first switch. Any other
            // code falls through to a null result, even though the first switch read it as a plain
            // instruction file.
            switch (typeOfInstructionFile)
            {
            case SOAInstructionFileHelper.FLAT_FILE: 
                result = new SOAInstructionFileCollector( contents, c, folder );
                break;
            
            case SOAInstructionFileHelper.PSE_TCXML_FILE: 
                result = new SOADOMCollector( topNodes, c, folder, true );
                break;
            
            case SOAInstructionFileHelper.ACTIVE_WORKSPACE_XML_FILE: 
                result = new SOAInstructionFileCollector( contents, c, folder, true );
                break;
                
            default: 
                break;
            }
            return result;
        }

        /**
         * Only portal files (1) and active workspace exports (2) yield a collector here; any other
         * file type returns null.
         */
        public InterruptibleOperation addInstructionFileBOMContents( File f
                                                                   , OperationCollection c)
            throws FileNotFoundException, CADPDMException
        {
            InterruptibleOperation result = null;
            
            Collection contents = null;

            
            int typeOfInstructionFile = 
                SOAInstructionFileHelper.typeOfInstructionFile(f);
            
            switch (typeOfInstructionFile)
            {
            case SOAInstructionFileHelper.ACTIVE_WORKSPACE_XML_FILE: 
                result = new SOABOMActiveWorkspaceCollector( c );
                break;
            
            case SOAInstructionFileHelper.PSE_TCXML_FILE: 
                ArrayList<Element> topNodes = new ArrayList<>();
                FileReader r = new FileReader( f );
                FileInputStream fis = new FileInputStream ( f );
                try
                {
                    ServiceManager sm = ServiceManagerHolder.get();
                    FromPortalReader fpr = 
                        (FromPortalReader) sm.getMediator( "com.solneno.cadpdm.soa.FromPortalReader.fromportalreader" );
                    // Get the entire txt dom doc for that fpr can get the attributes
                    DOMHelper dh = new DOMHelper();
                    Document txtDocument = dh.parse( fis, f.getPath() );
                    fpr.parseFromPortalTXT( txtDocument );
                    fpr.parseFromPortalxml( f );
                    fpr.getTopNodes(topNodes);
                    ArrayList inputMap = new ArrayList();
                    // Unlike addInstructionFileContents, the map list is built with false and no
                    // revision rule or dependency action is applied.
                    fpr.buildMapList( topNodes, inputMap, false );
                }
                catch( IOException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                finally
                {
                    try
                    {
                        r.close();
                        fis.close();
                    }
                    catch(Exception e) {}
                }
                // The collector is created after the finally block, so the file handles are
                // already closed by the time it runs.
                result = new SOADOMCollector( topNodes, c, null, false );
                break;
                
            default: 
                result = null;
            }
            return result;
        }

    @Override
    public boolean refresh(final OperationCollection c)
        throws CADPDMException, UserCancelException
    {
        LogHolder.entering("SOAOperationHandlerImpl.refresh");
        LogHolder.log(Log.HIGH_LEVEL_DEBUG, c);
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
            LogHolder.log(Log.HIGH_LEVEL_DEBUG, c);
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
                LogHolder.log(Log.DEVELOPER_DEBUG, "Create PDM stamp for ", infoList[i]);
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
                LogHolder.log(Log.DEVELOPER_DEBUG, "Create PDM stamp for ", info);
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
            LogHolder.log(Log.INFO, "PERF: Processing of Variable Geometry and/or arrangements start");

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
            LogHolder.log(Log.INFO, "PERF: Processing of Variable Geometry and/or arrangements ends");

        }
    }

	  /* (non-Javadoc)
		 * @see com.solneno.cadpdm.soa.SOAOperationHandler#validateAccessRestrictionsOnDependencies(java.util.ArrayList, com.solneno.cadpdm.CheckInCollection)
		 */
	@Override
	public boolean validateAccessRestrictionsOnDependencies(ArrayList failedCADIDs,
			                                            CheckInCollection c)
	throws CADPDMException
	{
		boolean result = true;
		LogHolder.entering("SOAOperationHandlerImpl.validateAccessRestrictionsOnDependencies");
		//Get hash map of CAD names and corresponding data set type from both Parent and its children
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		HashMap queryCADDatasets = new HashMap();
		ArrayList cadNameList = new ArrayList();
		while(iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
		// A family-table instance is itself queried as a dataset, using the PDM type mapped from
		// its CAD type. Other operands are only reached through their dependencies.
		if(((SOAOperationElement)elem).isFamilyTableInstance())
		{
			CADIdentifier elemid = elem.getCADIdentifier();
			CADType ct = elemid.getCADType();
			PDMType pt = ServiceManagerHolder.get().getTypeMap().pdmType(ct);
			if (pt == null)
				throw new ConfigurationException("No PDM type for CAD type " + ct + " in type map");
			String type = pt.getString();
			String elemName = elemid.getCADName();
			// Keys are exact CAD names, and the first type stored for a name is kept.
			if (!queryCADDatasets.containsKey(elemName))
				queryCADDatasets.put(elemName, type);
		}
			CADIdentifier[] children = elem.getDependencies();
			boolean isSWIM = ServiceManagerHolder.get().isSwim();
			for (int i = 0; i < children.length; ++i)
			{
				//check if the child is checked in
				OperationElement childElem = c.getAny(children[i]);
				// A dependency that is not part of this check-in has to be found in Teamcenter.
				if (childElem == null) //If not, Query teamcenter for child
				{
					CADIdentifier cid = children[i];
					String cadName = cid.getCADName();
					CADType ct = cid.getCADType();
					PDMType pt = ServiceManagerHolder.get().getTypeMap().pdmType(ct);
					if (pt == null)
						throw new ConfigurationException("No PDM type for CAD type " + ct + " in type map");
					String type = pt.getString();
					// For SWIM, the container of a dependency is queried too, unless the container
					// carries the child's own name. It uses the child's PDM type.
					if (isSWIM)
					{
						String containerName = cid.getContainerName();
						if (containerName != null && !cadName.equalsIgnoreCase(containerName)
	                          && !queryCADDatasets.containsKey(containerName))
							queryCADDatasets.put(containerName, type);
					}
					if (!queryCADDatasets.containsKey(cadName))
					{
						queryCADDatasets.put(cadName, type);
						cadNameList.add(cadName);
						
					}
				}
				else // If checked in, get its corresponding teamcenter datasets
				{
					String cadName = childElem.getCADIdentifier().getCADName();
					String type = SOADatasetHelper.getDatasetTypeString(childElem);
					Dataset ds = SOADatasetHelper.getExistingDataset(childElem);
					// A checked-in child with no existing dataset is queried by name. One with a
					// dataset must have both its item and revision readable, or it fails.
					if(ds == null)
					{
						//Dataset does not exist in TC, Query teamcenter for dataset
						if (!queryCADDatasets.containsKey(cadName))
							queryCADDatasets.put(cadName, type);
					}
					else // check if Item and ItemRevision are accessible for existing datasets
					{
						Item item = SOAItemHelper.getExistingItem(childElem);
						ItemRevision rev = SOAItemHelper.getExistingItemRev(childElem);
						if ((item == null) || (rev == null))
						{
							// Each failed name gets a trailing newline, and failedCADIDs only ever
							// stores these forms. The contains check must compare the suffixed
							// string, and the final message shows one name per line once the list
							// separators are removed.
							cadName = cadName.concat("\n");
							if (!(failedCADIDs.contains(cadName)))
								failedCADIDs.add(cadName);
						}
					}
				}
			}
		}
		//Query teamcenter for datasets
		ArrayList cadNamesArr = new ArrayList();
		ArrayList cadTypesArr = new ArrayList();
		Iterator iter1 = queryCADDatasets.keySet().iterator();
		while(iter1.hasNext())
		{
			String cadName = (String)iter1.next();
			String cadType = (String)queryCADDatasets.get(cadName);
			cadNamesArr.add(cadName);
			cadTypesArr.add(cadType);
		}
		// When nothing is left to query, Teamcenter is skipped and only failures recorded during
		// the walk over the children are reported.
		if (cadNamesArr.size() > 0)
		{
			String[] cadNameArray = new String[cadNamesArr.size()];
			cadNameArray = (String[])cadNamesArr.toArray(cadNameArray);
			String[] types = new String[cadTypesArr.size()];
			types = (String[])cadTypesArr.toArray(types);
			//Query teamcenter for set of dataset given a set of CAD Names and corresponding type
			Dataset[][] ds = SOADatasetHelper.findAll(types, cadNameArray);
			//Check if permission denial is the teamcenter exception
			Finder.FindWorkspaceObjectsResponse response = SOADatasetHelper.getFinderServiceResponse();
			if(response !=null)
			{
			ServiceData data = response.serviceData;
			int errCodes[] = new int[2];
			//214000 belongs to error stating that user does not have needed permission
			//515001 belongs to error stating that Dataset is not found in TC
			errCodes[0] = 214000;
			errCodes[1] = 515001;
			// When either code is present, only the partial errors are examined. Item and revision
			// access for the found datasets is not checked in that case.
			if (SOAExceptionHelper.hasErrorCodes(data, errCodes))
			{
				com.teamcenter.services.strong.query._2007_06.Finder.FindWorkspaceObjectsOutput[] output = response
						.outputList;
				int jj = 0;
				int errorSize = data.sizeOfPartialErrors();
				for (int ii = 0; ii < output.length; ++ii)
				{
					int count = output[ii].foundObjects.length;
					String cadName = cadNameArray[output[ii].findSetIndex];
					// Partial errors are read in step with the outputs. Each output is taken to
					// own as many partial errors as it has found objects, in list order. For
					// example, outputs finding 2 and 3 objects are matched with errors 0-1 and
					// 2-4.
					int kk = count + jj;
					// The jj < errorSize bound keeps getPartialError in range when there are fewer
					// partial errors than found objects.
					while (jj < kk && jj < errorSize)
					{
						//Get error code from PartialError
						int errorCodes[] = data.getPartialError(jj).getCodes();
						//Check if the error code is same as 214000 or 515001
						for (int ff = 0; ff < errorCodes.length; ++ff)
						{
							LogHolder
									.debug("Error code obtained for access restriction check for "
											+ cadName
											+ " "
											+ errorCodes[ff]);
							if ((errorCodes[ff] == 214000)
									|| (errorCodes[ff] == 515001))
							{
								cadName = cadName.concat("\n");
								if (!(failedCADIDs.contains(cadName)))
									failedCADIDs.add(cadName);								
								// Setting jj to kk - 1 lets the ++jj below bring it to kk, so the
								// while loop ends and the remaining partial errors counted for
								// this output are not checked again; the next output starts at kk.
								jj = kk - 1; // skip the remaining errors of this output so that
												// the next pass starts at the next output
								break;
							}
						}
						++jj;
					}
				}
			}
			else
			{
				/*If Dataset accessible in Teamcenter, then check item and item revision accessibility */
				HashMap noAccessMap = new HashMap();
				HashMap datasetMap = new HashMap();
				Set allDs = new HashSet();
				for (int i = 0; i < ds.length; i++)
				{
					allDs.addAll(Arrays.asList(ds[i]));
				}
		
				if (allDs.size() > 0)
				{
					Dataset[] datasets = (Dataset[]) allDs
							.toArray(new Dataset[allDs.size()]);
					Dataset[] zeroDatasets = SOADatasetHelper
							.loadZeroVersionDatasets(datasets);
					HashSet zds = new HashSet();
					zds.addAll(Arrays.asList(zeroDatasets));
					// The helper can return the same dataset more than once. Duplicates are
					// removed so that each dataset gets a single noAccessMap entry and a single
					// datasetMap entry. Removing them through the HashSet loses the original
					// order.
					if (zds.size() != zeroDatasets.length)
					{
						zeroDatasets = new Dataset[zds.size()];
						zds.toArray(zeroDatasets);
					}
					ArrayList datasetNames = new ArrayList();
					for (int inx = 0; inx < zeroDatasets.length; ++inx)
					{
						noAccessMap.put(zeroDatasets[inx], "false");
						ArrayList datasetList = new ArrayList();
						String dsName = SOADatasetHelper
								.getName(zeroDatasets[inx]);
						datasetNames.add(dsName);
						// Names are grouped case-insensitively by upper-casing, so datasets named
						// "Part" and "PART" fall into the same list.
						if (datasetMap.get(dsName.toUpperCase()) != null)
							datasetList = (ArrayList) datasetMap.get(dsName
									.toUpperCase());
						datasetList.add(zeroDatasets[inx]);
						datasetMap.put(dsName.toUpperCase(), datasetList);
		
					}
					
					ItemRevision[][] parents = SOADatasetHelper
							.findItemRevisions(zeroDatasets);
					int nrevs = parents.length;
					for (int i = 0; i < nrevs; ++i)
					{
						// parents[i] is matched with zeroDatasets[i], so findItemRevisions must
						// return one row per input dataset in the same order.
						if (parents[i].length == 0)
							noAccessMap.put(zeroDatasets[i], "true");
						else
						{
							Item item = SOAItemHelper
									.getExistingItem(parents[i][0]);
							if (item == null)
								noAccessMap.put(zeroDatasets[i], "true");
						}
					}
					
					// A dataset with no readable parent revision or item is reported only if no
					// other dataset with the same upper-cased name is accessible. If one is, the
					// inaccessible copy is logged as an orphan and reset to "false".
					if (noAccessMap.values().contains("true"))
					{
						for (int inx = 0; inx < zeroDatasets.length; ++inx)
						{
							// The == test compares references. It works only because every value
							// stored in noAccessMap is one of the string literals "true" or
							// "false", and identical literals share one interned instance.
							if (noAccessMap.get(zeroDatasets[inx]) == "true")
							{
								String cadName = SOADatasetHelper
										.getName(zeroDatasets[inx]);
								ArrayList datasetList = (ArrayList) datasetMap
										.get(cadName.toUpperCase());
								if (datasetList != null)
								{
									for (int iny = 0; iny < datasetList.size(); ++iny)
									{
										if (noAccessMap.get(datasetList
												.get(iny)) == "false")
										{
											LogHolder
													.log(Log.WARNING,
															"Orphan dataset found.  "
																	+ cadName);
											noAccessMap.put(zeroDatasets[inx],
													"false");
											break;
		
										}
									}
								}
								if (noAccessMap.get(zeroDatasets[inx]) == "true")
								{
									cadName = cadName.concat("\n");
									if (!(failedCADIDs.contains(cadName)))
										failedCADIDs.add(cadName);
								}
							}
						}
					}
					else
					{
						// cadNameList is only pruned here and is never read afterwards in this
						// method.
						cadNameList.removeAll(datasetNames);
					}
				}
				noAccessMap.clear();
				datasetMap.clear();
				
			}
			}
		}
		// The result is false only when some dependency failed. The message turns the list text
		// "[a\n, b\n]" into "a\nb\n".
		if (failedCADIDs.size() > 0)
		{
			String msg = StringUtil
					.replaceString(failedCADIDs.toString(), ", ", "");
			msg = StringUtil.replaceString(msg, "[", "");
			msg = StringUtil.replaceString(msg, "]", "");
			LogHolder
					.log(
							Log.DEBUG,
							"The models being revised have the following dependencies which are not accessible in Teamcenter.\n\n" + msg);
			result = false;
		}
		LogHolder.exiting("SOAOperationHandlerImpl.validateAccessRestrictionsOnDependencies");
		return result;
	}

	@Override
	public boolean isCfgInPDM(PDMInfo[] infos) throws CADPDMException
	{
		boolean result = true;
		
		SOAInfo[] test = new SOAInfo[infos.length];
		for(int ii=0; ii<infos.length; ii++)
		{
			test [ii] = (SOAInfo)infos[ii];
		}
		PDMIdentifier[] childID = SOARelationHelper.getMasterPDMIdentifiers(test);
		// The configuration counts as already in PDM unless the first master identifier equals the
		// first info's own identifier. At least one info is required, and every info must be an
		// SOAInfo or the cast throws.
		if (childID[0] != null && childID[0].equals(test[0].getPDMIdentifier()))
			result = false;
		
		return result;
		
	}

	/**
	 * The result is the dot-joined property names of the part chain. A GRM part replaces
	 * everything gathered so far with its type name.
	 */
	public String getPDMPropName(CadAttrMappingDefinition def)
	throws NotLoadedException
	{
		String str = new String();
		SOAModelManagerHelper.assertPropertyLoaded(def,"mapping_parts");
		CadAttrMappingDefPart[] parts = def.get_mapping_parts();
		for(int inx = 0; inx < parts.length; ++inx)
		{
			if((Object)parts[inx] instanceof CadAttrMappingDefPartProp)
			{
				SOAModelManagerHelper.assertPropertyLoaded(parts[inx],"property_name");
				// The separator depends on the index, not on whether text has been written yet. A
				// property part after a GRM part is therefore appended with a dot to the type
				// name.
				if(inx != 0)
					str = str.concat(".");
				str = str.concat(SOAModelManagerHelper.reflectGetProperty(parts[inx], "property_name").getDisplayableValue());
			}
			else if((Object)parts[inx] instanceof CadAttrMappingDefPartGRM)
			{
				SOAModelManagerHelper.assertPropertyLoaded(parts[inx],"type_name");
				str = SOAModelManagerHelper.reflectGetProperty(parts[inx], "type_name").getDisplayableValue();
			}
		}
		return str;
	}

	public HashMap getCadAttrMappingDefinitions() throws CADPDMException
	{
		LogHolder.entering("SOAOperationHandlerImpl.getCadAttrMappingDefinitions");
		// The static cache is built only once, on the first call that finds it empty. Later calls
		// return the same map even if the source mappings change, and a cache that comes out empty
		// is rebuilt on the next call.
		if(_cadTypeAttrMappingDef!= null && _cadTypeAttrMappingDef.size() == 0)
		{
			LogHolder.debug("Sorting Attribute Definitions from Teamcenter based on CADTYPE");
			HashMap attrMappings  = SOAAttributeHelper._dsTypeItemTypeMap;
			ArrayList prtMappingDefList = new ArrayList();
			SOAServiceManager ism = SOAServiceManagerHolder.get();
			ism.getCadDataManagementService();	
			if (attrMappings != null && attrMappings.size() > 0)
			{
				String[] dsTypeStr = ServiceManagerHolder.get().getTypeMap().toPDMStringArray();
				for(int jj=0; jj < dsTypeStr.length; ++jj)
				{
					HashMap dsMappings = (HashMap)attrMappings.get(dsTypeStr[jj]);
					if (dsMappings != null)
					{
						PDMType dsType = TypeFactory.getFactory().getPDMType(dsTypeStr[jj]);
						CADType cadType =  ServiceManagerHolder.get().getTypeMap().cadType(dsType);
						Iterator itemTypes = dsMappings.keySet().iterator();
						while(itemTypes.hasNext())
						{
							String itemType = (String)itemTypes.next();
							ArrayList itemMappings = (ArrayList)dsMappings.get(itemType);
							if(itemMappings != null)
							{
								for(int inx = 0; inx < itemMappings.size(); ++inx)
								{
									com.teamcenter.services.strong.cad._2007_01.DataManagement.AttrMappingInfo info = (com.teamcenter.services.strong.cad._2007_01.DataManagement.AttrMappingInfo)itemMappings.get(inx);
									try
									{
										// Only definitions whose mapping type is 1 are cached,
										// grouped by the CAD type mapped from each dataset type.
										if(info.cadAttrMappingDefinition.get_mapping_type() == 1)
										{								
											prtMappingDefList = (ArrayList)_cadTypeAttrMappingDef.get(cadType);
											if( prtMappingDefList == null)
											{
												prtMappingDefList = new ArrayList();
											}
											prtMappingDefList.add(info.cadAttrMappingDefinition);
											_TCAttributeInfoItemTypeMap.put(info.cadAttrMappingDefinition,itemType);
											_cadTypeAttrMappingDef.put(cadType,prtMappingDefList);
										    SOAModelManagerHelper.assertPropertyLoaded(info.cadAttrMappingDefinition, "attr_title");
											LogHolder.debug(cadType+ " :" +info.cadAttrMappingDefinition.get_attr_title());	
										}
									}
									catch(NotLoadedException e)
									{
										LogHolder.debug(e.getLocalizedMessage());
									}
								}
							}
						}
					}
				}
			}
		}
		LogHolder.exiting("SOAOperationHandlerImpl.getCadAttrMappingDefinitions");
		return _cadTypeAttrMappingDef;
	}

	@Override
	public void getAttributeNames(CADType cType, ArrayList cadPropNames,ArrayList pdmPropNames,ArrayList cadAttributeMapingDefinitionsList)
	throws CADPDMException
	{
		LogHolder.entering("SOAOperationHandlerImpl.getAttributeNames");
		ArrayList cadAttributeMappingDefinitions = getCadAttrMappingDefinitions(cType);				
		try
		{
			if(cadAttributeMappingDefinitions!=null)
			{			
				int numDefs = cadAttributeMappingDefinitions.size();
				for(int p = 0; p < numDefs; p++)
				{
					CadAttrMappingDefinition def = (CadAttrMappingDefinition)cadAttributeMappingDefinitions.get(p);
					cadAttributeMapingDefinitionsList.add(def);
					SOAModelManagerHelper.assertPropertyLoaded(def,"attr_title");
					cadPropNames.add(def.get_attr_title());				
					pdmPropNames.add(getPDMPropName(def));
				}			
			}
		}
		catch(NotLoadedException e)
		{
			LogHolder.debug(e.getLocalizedMessage());
		}
		
		LogHolder.exiting("SOAOperationHandlerImpl.getAttributeNames");
	}

	/**
	 * This returns null when the CAD type has no cached definitions.
	 */
	private ArrayList getCadAttrMappingDefinitions(CADType cType)
	throws CADPDMException
	{
		HashMap  attrDefs = getCadAttrMappingDefinitions();
		return (ArrayList)attrDefs.get(cType);
	}

    /**
     * Resolves the CAD attribute mapping definitions that match the requested infos for one
     * element. Returns a map from attribute title to value. The map is empty when the CAD type has
     * no mappings, no definition matches, or the element has no existing dataset and item
     * revision.
     */
    public HashMap getAttributeValues(OperationElement elem, AttributeInfoCollection info) throws CADPDMException
    {
        LogHolder.entering("SOAOperationHandlerImpl.getAttributeValues");
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        DataManagementService dms = ism.getCadDataManagementService();
        //Hashmap to hold Attribute name as key and Attribute Values as its value
        HashMap AttributeNameValue = new HashMap();
        // The return value is ignored. The call only comes before the static map lookup below.
        ServiceManagerHolder.get().getAttributeMapReader();
        HashMap map =
            AbstractAttributeMapReader.getAttrInfoCadAttrDefMap();
        CADType cadType = elem.getCADIdentifier().getCADType();
        // Maps each AttributeInfo to either one definition or a list of candidate definitions for
        // this CAD type.
        HashMap cadAttrInfoSOAAttrInfoMap = (HashMap)map.get(cadType);
        if(cadAttrInfoSOAAttrInfoMap != null)
        {
            ArrayList defsList = new ArrayList();
            Iterator iter = info.getIterator();
            while(iter.hasNext())
            {
                AttributeInfo inf = (AttributeInfo)iter.next();
                Object obj = cadAttrInfoSOAAttrInfoMap.get(inf);
                CadAttrMappingDefinition cadDef = null;
                // A list holds several candidates, and the helper picks the one for this element.
                // Any other value is cast directly to a single definition.
                if(obj != null && obj instanceof ArrayList)
                {
                    cadDef =  getElemCadAttrMappingDefinition((ArrayList)obj, elem, inf);
                }
                else
                {
                    cadDef = 
                            (CadAttrMappingDefinition)cadAttrInfoSOAAttrInfoMap.get(inf);
                }
                if(cadDef != null)
                {
                    defsList.add(cadDef);
                }
            }
            if(defsList != null )
            {
                int numDefs = defsList.size();
                if(numDefs > 0)
                {
                    try
                    {
                         // Both an existing dataset and an existing item revision are required. If
                         // either is missing, nothing is resolved and an empty map is returned.
                         Dataset ds = SOADatasetHelper.getExistingDataset(elem);
                        if(ds != null)
                        {
                            ItemRevision ir = SOAItemHelper.getExistingItemRev(elem);
                            if(ir != null)
                            {
                                LogHolder.debug("-- Resolving Property Attribute Mappings --"  + elem);
                                // All definitions go in one request for a single item revision and
                                // dataset pair, so there is one service round trip per element.
                                ResolveAttrMappingsInfo[] resolveMappingsInfo = new ResolveAttrMappingsInfo[1];
                                resolveMappingsInfo[0] = new ResolveAttrMappingsInfo();

                                resolveMappingsInfo[0].itemRev = ir;
                                resolveMappingsInfo[0].dataset = ds;
                                resolveMappingsInfo[0].mappingDefinitionInfos = new CadAttrMappingDefinitionInfo[numDefs];

                                 for(int i=0; i<numDefs; ++i)
                                 {
                                    resolveMappingsInfo[0].mappingDefinitionInfos[i] = new CadAttrMappingDefinitionInfo();
                                    // The client ID is the only link between request and response.
                                    // The result loop below looks up exactly "Mapping"+i, so both
                                    // places must build the same string.
                                    resolveMappingsInfo[0].mappingDefinitionInfos[i].clientId="Mapping"+i;
                                    resolveMappingsInfo[0].mappingDefinitionInfos[i].cadAttrMappingDefinition=(CadAttrMappingDefinition)defsList.get(i);                                     
                                    com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition cadAttrMappingDef = resolveMappingsInfo[0].mappingDefinitionInfos[i].cadAttrMappingDefinition;
                                    LogHolder.debug("attr title: " + cadAttrMappingDef.get_attr_title());
                                    LogHolder.debug("PDM PROP NAME: " + getPDMPropName(cadAttrMappingDef));                                    
                                }
                               ResolveAttrMappingsResponse resolveResp = dms.resolveAttrMappings(resolveMappingsInfo);
                              // Service errors with a code in this list are passed to the helper
                              // as allowed. Other errors go through its normal error handling.
                              int[] allowedErrorCodes = { 60005 };
                            SOAExceptionHelper.handleServiceError(
                                    resolveResp.serviceData, allowedErrorCodes );
                            // Shared across loop iterations and set by each handled type before it
                            // is stored.
                            Object objValue=new Object();
                             //Looping through result to retrieve values
                             for(int i=0; i<numDefs; ++i)
                             {
                                 // Relies on the response holding an entry for every client ID
                                 // sent. A missing entry makes pi null here.
                                 MappedDatasetAttrPropertyInfo pi = (MappedDatasetAttrPropertyInfo)resolveResp.resolvedMappingsMap.get("Mapping"+i);
                                 LogHolder.debug("Mapping "+pi.cadAttrMappingDefinition.get_attr_title()+" : "+SOAModelManagerHelper.reflectGetProperty(pi.resolvedObject, pi.resolvedPropertyName).getStringValue());
                                 
                                 
                                 // The resolved object and property name say where the value
                                 // lives, which may be a different object from the dataset or
                                 // revision sent.
                                 Property prop = SOAModelManagerHelper.reflectGetProperty(pi.resolvedObject, pi.resolvedPropertyName);
                                 PropertyDescription propType = prop.getPropertyDescription();
                                 boolean isArray = propType.isArray();                                 
                                 
                                  // Scalars are converted by type code. Arrays always use the
                                  // displayable values, whatever the type.
                                  switch (propType.getType()) {
                                    case 1:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {

                                            objValue = (prop.getDisplayableValue());
                                        }
                                        break;                          
                                    case 2:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = (prop.getDisplayableValue());
                                        }
                                        break;
                                    case 3:
                                        // Numeric values parsed from the displayable value
                                        if (isArray)
                                            objValue =
                                                SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                        else 
                                            {   
                                            String temp = prop.getDisplayableValue();
                                                
                                            // An empty displayable value becomes 0.0. Otherwise
                                            // the text is trimmed and parsed, so " 2.5 " gives
                                            // 2.5. Text that is not a number throws
                                            // NumberFormatException, which this method does not
                                            // catch.
                                            if(temp.length()>0)
                                                {
                                                    double d = Double.valueOf(temp.trim()).doubleValue();
                                                                objValue = new Double(d);
                                                } else {
                                                            double d = 0.0;
                                                            objValue = new Double(d);
                                                        }
                                            
                                            }
                                            break;
                                    case 4:
                                        // Numeric values parsed from the displayable value
                                        if (isArray)
                                            objValue =
                                                SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                        else 
                                            {
                                            String temp = prop.getDisplayableValue();
                                                    // Same rule as the previous numeric case: empty
                                                    // gives 0.0 and other text is trimmed and parsed.
                                                    if(temp.length()>0)
                                                    {
                                                        double d = Double.valueOf(temp.trim()).doubleValue();
                                                        objValue = new Double(d);
                                            
                                                    } else {
                                                        double d = 0.0;
                                                        objValue = new Double(d);
                                                    }
                                            }
                                        break;
                                    case 5:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = new Integer(prop.getIntValue());
                                        }
                                        break;
                                    case 6:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = new Boolean(prop.getBoolValue());
                                        }
                                        break;
                                    case 7:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            // A short value is widened and stored as an Integer.
                                            objValue = new Integer(prop.getShortValue());
                                        }
                                        break;
                                    case 8:
                                        if (isArray)
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                        else {
                                            objValue = prop.getDisplayableValue();
                                            // Falls back to the raw string value when there is no
                                            // displayable form.
                                            if(objValue==null)
                                                {
                                                objValue=prop.getStringValue();
                                                }
                                        }
                                        break;
                                    // The value is still stored, but this type is logged as
                                    // unsupported.
                                    case 9:
                                        if (isArray)
                                        {
                                            objValue = SOAModelManagerHelper.
                                                getPropertyDisplayableValues(prop);
                                             LogHolder.debug(
                                                    "Unsupported TcEng attribute type for ",
                                                     prop);
                                        }
                                        else {
                                            objValue = prop.getDisplayableValue();
                                            LogHolder.debug(
                                                    "Unsupported TcEng attribute type for ",
                                                     prop);
                                        }
                                        break;
                                    default:
                                        LogHolder.debug("Unsupported TcEng attribute type for ",
                                         prop);
                                        break;
                                }
                                // Keyed by attribute title. If two definitions share a title, the
                                // later one overwrites the earlier.
                                AttributeNameValue.put (pi.cadAttrMappingDefinition.get_attr_title(), objValue);
                             }
                                
                            }
                        }
                    }
                    catch (NotLoadedException e)
                    {
                      // A property that is not loaded stops the remaining mappings. The values
                      // gathered so far are returned, and the exception is not logged or rethrown.
                      e.getLocalizedMessage();
                    }
                }
            }
        }
        LogHolder.exiting("SOAOperationHandlerImpl.getAttributeValues");
        return AttributeNameValue;
    }

  /**
   ** To get Column attribute values for particular operation Element.
   */
    public void getModelAttributeValues(OperationElement elem,
                                        AttributeInfoCollection infoColl,
                                        AttributeValueCollection values) throws CADPDMException
    {
        // Fills values with Teamcenter attribute values for one element. When the element has no
        // cached values or its revision has changed, it reads them for every element in the
        // operation collection.
        LogHolder.entering("SOAOperationHandlerImpl.getModelAttributeValues");
        ServiceManager sm =
            ServiceManagerHolder.get();
        SOAServiceManager ssm =
            SOAServiceManagerHolder.get();
        
        // If any requested attribute has no CAD name or a String CAD name,
        // the tag to attribute name (column) mapping is used.
        boolean columnMapping = false;
        // One requested attribute without a CAD name, or with a String CAD name, is enough to
        // switch the whole call to column mapping.
        Iterator infoiter = infoColl.getIterator();
        while (infoiter.hasNext())
          {
            AttributeInfo attrinfo = (AttributeInfo)infoiter.next();
            if (attrinfo.getCADName() == null ||
                attrinfo.getCADName() instanceof String)
              {
                columnMapping = true;
                break;
              }
          }
        
        // Entering attribute-map mode from the other mode clears the cache, so values read under
        // column mapping are never served as attribute-map values.
        if(!columnMapping && !_isattrMap) {
            clearOperationElementAttrValuesMap();
            _isattrMap = true;
        } else if(columnMapping) {
            _isattrMap = false;
        }
            
        // Read the values when none are cached for the element or its revision has changed
        if (_cadIDAttrValuesMap == null || 
            ( _cadIDAttrValuesMap.get(elem.getCADIdentifier()) == null) || 
                ( (_cadIDAttrValuesMap != null && _cadIDAttrValuesMap.get(elem.getCADIdentifier()) != null) && 
                    _opElValuesMap.get(elem.getCADIdentifier()) != null && !_opElValuesMap.get(elem.getCADIdentifier()).equals(SOAItemHelper.getExistingRevID(elem))) )
        {
        // When attribute sync is disabled, nothing is read and only values already cached are
        // returned.
        boolean tcAttrSync = 
            sm.getConfig().isTCAttrubuteSyncEnabled();
        if (tcAttrSync)
        {
            OperationCollection coll =
                elem.getOperationCollection();
            AbstractAttributeMapReader mapReader =
                sm.getAttributeMapReader();

            String[] tagArray =
                sm.getColumnMap().getTagLabelArray();

            Iterator iter =
                coll.getPDMToCADAttributeMappingIterator(coll.getIterator());
            // If we are using column mapping then we must not refer to attr mapping file.
            // Instead the list of models and infos is built below from the full collection.
            if (columnMapping && tagArray != null && tagArray.length > 0)
            {
                iter = coll.getIterator();
            }
            
            ArrayList elemsArr = new ArrayList();
            ArrayList infosArr = new ArrayList(); 
            boolean retrieveAttrMap = false;
            // Only these operation types take their infos from the PDM-to-CAD attribute map. Any
            // other type relies on column infos alone.
            if (sm.getOperationType() == OperationType.CHECKOUT
                    || sm.getOperationType() == OperationType.CHECKOUT_WO_GUI
                    || sm.getOperationType() == OperationType.SYNC
                    || sm.getOperationType() == OperationType.ASSEMBLE_COMP
                    || sm.getOperationType() == OperationType.MANAGER
                    || sm.getOperationType().isSwToDXF()
                    || sm.getOperationSubType().isProeToDXF()
                    || sm.getOperationType().isInsert()
                    || sm.getOperationType().isCheckIn() )
                {            
                    retrieveAttrMap = true;
                }      
            
            while (iter.hasNext())
            {
                OperationElement model = (OperationElement)iter.next();

                // Elements known not to be in PDM are left out of the request and get no cache
                // entry.
                if (((SOAInfo)model.getPDMInfo()).isItemInPDM().isFalse())
                {
                    continue;
                }
                   
                CADType ctype =
                    model.getCADIdentifier().getCADType();
                AttributeInfoCollection info = null;
                
                if (retrieveAttrMap && !columnMapping) 
                    {
                        info =
                            sm.getAttributeMap().pdmToCAD(ctype);
                    } 
                // An empty collection is used instead of null so that column infos can be added
                // and the element still goes into the request.
                if(ObjectUtil.isEmpty(info)) 
                    {
                        info = new AttributeInfoCollectionImpl();
                    } 
                // Column infos are added only in column-mapping mode. Outside it, this loop still
                // calls pdmToColumn for every tag.
                if(tagArray != null) 
                    {
                        for(int i=0; i<tagArray.length; i++)
                            {
                                AttributeInfoCollection colinfo =
                                sm.getColumnMap().pdmToColumn(tagArray[i]);
                                if (columnMapping && !ObjectUtil.isEmpty(colinfo)) 
                                {
                                    AttributeInfoCollection cadTypeColumnCollection = 
                                        ssm.getSOATypeMap().getColumnInfoCollectionForFolderTypes(colinfo, ctype);
                                    Iterator coliter = null;
                                    if(cadTypeColumnCollection != null)
                                        coliter = cadTypeColumnCollection.getIterator();
                                    else
                                        coliter = colinfo.getIterator();
                                
                                    while(coliter.hasNext())
                                        {                       
                                            AttributeInfo attrInfo =
                                            (AttributeInfo)coliter.next();

                                            // For items and item revisions, skip attributes
                                            // that belong to another item type.
                                            String itemType = null;
                                            // For items and item revisions, an attribute tied to
                                            // an item type is added only when that type matches
                                            // the model's own item type. An attribute with no item
                                            // type always applies.
                                            if (ctype == IManFolderIdentifier.ITEM_TYPE || ctype == IManFolderIdentifier.ITEM_REVISION_TYPE) 
                                                {
                                                    itemType = ((SOAAttributeName)attrInfo.getPDMName()).getItemType();
                                                    if(itemType != null && !SOAItemHelper.getItemTypeString(model).equals(itemType))
                                                        continue;                        
                                                } 
                                            info.add(attrInfo);
                                        }
                                }
                        }
                } 
                // elemsArr and infosArr grow together, so index i in one always belongs to index i
                // in the other.
                elemsArr.add(model);
                infosArr.add(info);
            }
            OperationElement[] elems = new OperationElement[elemsArr.size()];
            com.solneno.cadpdm.AttributeInfoCollection[] infos = new com.solneno.cadpdm.AttributeInfoCollection[infosArr.size()];
            elems = (OperationElement[])elemsArr.toArray(elems);
            infos = (AttributeInfoCollection[])infosArr.toArray(infos);
            // Reads values for the whole batch at once. The result is keyed by the element object
            // itself.
            HashMap elemsAttributeValues = getElemsAttributeValues(elems, infos);
            for(int inx=0; inx < elems.length; inx++)
            {
                OperationElement model = elems[inx];
                HashMap cadNameValueMap = (HashMap)elemsAttributeValues.get(model);
                // An element with no returned values gets no cache entry and will be re-read on
                // the next call.
                if (cadNameValueMap != null)
                {

                AttributeValueCollection TCvalues =
                    mapReader.createAttributeValueCollection(infos[inx],
                                                                                   cadNameValueMap);
                _cadIDAttrValuesMap.put(elems[inx].getCADIdentifier(), TCvalues);
                // The revision ID is stored alongside the values. The staleness check above
                // compares against it.
                _opElValuesMap.put(elems[inx].getCADIdentifier(), SOAItemHelper.getExistingRevID(elems[inx]));
                }
            }  
        } //If TCAttr Sync
    }
      
       // Appends the cached values, if any, whether they were read just now or earlier.
       if(_cadIDAttrValuesMap != null ) 
           {
                AttributeValueCollection elemValues = (AttributeValueCollection)_cadIDAttrValuesMap.get(elem.getCADIdentifier()); 
                if (elemValues != null && elemValues.getSize() > 0)
                {
                    Iterator iter = elemValues.getIterator();
                    while(iter.hasNext())
                    values.add((AttributeValue)iter.next());
                } 
           }
        LogHolder.exiting("SOAOperationHandlerImpl.getModelAttributeValues");
    }

    /*
     * To get operation element attribute collection values
     */
    public void getModelAttributeValues(OperationElement[] elemsForAttr,
                                        AttributeValueCollection[] values) throws CADPDMException
    {
            // Batch form: fills values[jj] for elemsForAttr[jj]. It always works in attribute-map
            // mode, and values must be at least as long as elemsForAttr.
            LogHolder.entering("SOAOperationHandlerImpl.getModelAttributeValues(OperationElement[], AttributeValueCollection[])");
            ServiceManager sm = ServiceManagerHolder.get();
            // The return value is ignored.
            SOAServiceManagerHolder.get();
        
            AbstractAttributeMapReader mapReader = sm.getAttributeMapReader();
            // Always uses attribute-map mode, so cache contents left by a column-mapping call are
            // cleared first.
            if(!_isattrMap) {
                clearOperationElementAttrValuesMap();
                _isattrMap = true;
            }
            ArrayList elemsArr = new ArrayList();
            ArrayList infosArr = new ArrayList();
            OperationElement elem = null;
            for(int jj=0; jj<elemsForAttr.length; jj++)
            {
                elem = elemsForAttr[jj];
                // Read the values when none are cached for the element or its revision has changed
                if (_cadIDAttrValuesMap == null || 
                    ( _cadIDAttrValuesMap.get(elem.getCADIdentifier()) == null) || 
                        ( (_cadIDAttrValuesMap != null && _cadIDAttrValuesMap.get(elem.getCADIdentifier()) != null) && 
                            _opElValuesMap.get(elem.getCADIdentifier()) != null && !_opElValuesMap.get(elem.getCADIdentifier()).equals(SOAItemHelper.getExistingRevID(elem))) )
                {
                    boolean tcAttrSync = sm.getConfig().isTCAttrubuteSyncEnabled();
                    if (tcAttrSync)
                    { 
                        CADType ctype = elem.getCADIdentifier().getCADType();
                        AttributeInfoCollection info = sm.getAttributeMap().pdmToCAD(ctype);
                        // CAD types with no PDM-to-CAD mapping are skipped. Those elements only
                        // get values that are already cached.
                        if(info != null ) {
                            elemsArr.add(elem);
                            infosArr.add(info);
                        }
                    }
                }
            }
            
            if(!ObjectUtil.isEmpty(elemsArr)) 
            {
                OperationElement[] elems = new OperationElement[elemsArr.size()];
                com.solneno.cadpdm.AttributeInfoCollection[] infos = 
                       new com.solneno.cadpdm.AttributeInfoCollection[infosArr.size()];
                elems = (OperationElement[])elemsArr.toArray(elems);
                infos = (AttributeInfoCollection[])infosArr.toArray(infos);
                // One batch read covers every element that needs refreshing, instead of one read
                // per element.
                HashMap elemsAttributeValues = getElemsAttributeValues(elems, infos);
                for(int inx=0; inx < elems.length; inx++)
                {
                    OperationElement model = elems[inx];
                    HashMap cadNameValueMap = (HashMap)elemsAttributeValues.get(model);
                    // Elements with no returned values stay uncached and are read again on the
                    // next call.
                    if (cadNameValueMap != null)
                    {
                        AttributeValueCollection TCvalues =
                            mapReader.createAttributeValueCollection(infos[inx],
                                                                                           cadNameValueMap);

                       _cadIDAttrValuesMap.put(elems[inx].getCADIdentifier(), TCvalues);
                       _opElValuesMap.put(elems[inx].getCADIdentifier(), SOAItemHelper.getExistingRevID(elems[inx]));
                    }
                }
            }
            if(_cadIDAttrValuesMap != null ) {
                // The values are appended in input order. Elements with nothing cached leave their
                // collection unchanged.
                for(int jj=0; jj<elemsForAttr.length; jj++)
                {
                    elem = elemsForAttr[jj];
                    AttributeValueCollection elemValues = 
                           (AttributeValueCollection)_cadIDAttrValuesMap.get(elem.getCADIdentifier()); 
                    if (elemValues != null && elemValues.getSize() > 0)
                    {
                        Iterator iter = elemValues.getIterator();
                        while(iter.hasNext())
                            values[jj].add((AttributeValue)iter.next());
                    }     
                }
            }
            LogHolder.exiting("SOAOperationHandlerImpl.getModelAttributeValues(OperationElement[], AttributeValueCollection[])");
    }

   public HashMap getElemsAttributeValues( OperationElement[] elems, AttributeInfoCollection[] infos ) throws CADPDMException
   {
      LogHolder.entering( "SOAOperationHandlerImpl.getElemsAttributeValues" );
      
      SOAServiceManager ism = SOAServiceManagerHolder.get();
      DataManagementService dms = ism.getCadDataManagementService();
         
      HashMap xmlSOAAttributeInfoMap = new HashMap();
      
      // The call is kept for its side effect of initialising the reader before the static
      // definition map is read.
      ServiceManagerHolder.get().getAttributeMapReader();
      HashMap map = AbstractAttributeMapReader.getAttrInfoCadAttrDefMap();

      HashMap elementCADDefinitionListMap = new HashMap();
      
      for( int inx = 0; inx < elems.length; inx++ )
      {
         OperationElement elem = elems[ inx ];
         AttributeInfoCollection info = infos[ inx ];
         
         CADType cadType = elem.getCADIdentifier().getCADType();
            
         HashMap cadAttrInfoSOAAttrInfoMap = (HashMap)map.get(cadType);

         // Definitions are gathered only when the CAD type has a mapping table and the element's
         // values are not yet cached, or the cached revision id differs from the element's current
         // existing revision id. Elements whose cached values match their revision are left out of
         // the result map entirely.
         if( cadAttrInfoSOAAttrInfoMap != null &&
             (_cadIDAttrValuesMap.get( elem.getCADIdentifier() ) == null ||
             _opElValuesMap.get( elem.getCADIdentifier() ) == null ||
             !_opElValuesMap.get( elem.getCADIdentifier() ).equals( SOAItemHelper.getExistingRevID( elem ) )) )
         {
            ArrayList defsList = new ArrayList();

            //Iterate all operation element (AttributeInfo) attributes and find
            //the matching definitions
            Iterator iter = info.getIterator();
            while( iter.hasNext() )
            {
               AttributeInfo inf = (AttributeInfo)iter.next();
               //skip reserved-constraint properties unless the element is reserved by the user in the directory
               if(inf.isReservedConstraint() && !(SOADatasetHelper.isReservedByUserInDirectory(elem)) )
               {
                  continue;
               }
               
               Object obj = cadAttrInfoSOAAttrInfoMap.get( inf );
               CadAttrMappingDefinition cadDef = null;
               if( obj != null && obj instanceof ArrayList )
               {
                  cadDef = getElemCadAttrMappingDefinition( (ArrayList)obj, elem, inf );
               }
               else
               {
                  cadDef = (CadAttrMappingDefinition)cadAttrInfoSOAAttrInfoMap.get( inf );
                  
                  if( cadDef != null )
                  {
                     //Build a new Definitions list given an attribute and get match
                     ArrayList singleElemArr = new ArrayList();
                     singleElemArr.add(cadDef);
                     cadDef = getElemCadAttrMappingDefinition( singleElemArr, elem, inf );
                     singleElemArr.clear();
                  }
               }
               if( cadDef != null)
               {
                  defsList.add( cadDef );
                  xmlSOAAttributeInfoMap.put( cadDef, inf );
               }
               else
               {
                  LogHolder.log( Log.DEVELOPER_DEBUG, "Skipping Missing Definitions for " + elem );
                  LogHolder.log( Log.DEVELOPER_DEBUG, "attr title: " + inf.getCADName().toString() );
                  LogHolder.log( Log.DEVELOPER_DEBUG, "PDM PROP NAME: " + inf.getPDMName().toString() );
               }
            }

            if( defsList.size() > 0 )
            {
               elementCADDefinitionListMap.put( elem, defsList );
            }
         }
      }

      int elementsToResolveSize = elementCADDefinitionListMap.size();
      HashMap elemAttributeNameValue = new HashMap();
      if( elementsToResolveSize > 0 )
      {
         OperationElement[] elementsToResolve = new OperationElement[elementsToResolveSize];
         elementsToResolve = (OperationElement[])
                                      elementCADDefinitionListMap.keySet().toArray(elementsToResolve);

         ArrayList resolveMappingsInfoList = new ArrayList();      
         // Existing item revisions are looked up in one batch before the per-element loop, so
         // getExistingItemRev below can answer for each element.
         SOAItemHelper.findExistingItemRevs( elementsToResolve );
         
         for( int iny = 0; iny < elementsToResolveSize; iny++ )
         {
            OperationElement elem = elementsToResolve[iny];
            ArrayList defsList = (ArrayList)elementCADDefinitionListMap.get( elem );
            if( defsList != null )
            {
               int numDefs = defsList.size();
               if( numDefs > 0 )
               {
                  ItemRevision ir;
                  try
                  {
                     ir = SOAItemHelper.getExistingItemRev( elem );
                     
                     if( ir != null )
                     {
                        Dataset ds = null;
                        // Folders have no dataset, so the mapping is resolved against the item
                        // revision alone with a null dataset.
                        if( !IManFolderIdentifier.isFolder(elem.getCADIdentifier().getCADType() ) )
                        {
                           ds = SOADatasetHelper.getExistingDataset( elem );
                        }
                        LogHolder.debug("-- Resolving Property Attribute Mappings --" + elem);
                        ResolveAttrMappingsInfo temInfo = new ResolveAttrMappingsInfo();
                        temInfo = new ResolveAttrMappingsInfo();
                        temInfo.itemRev = ir;
                        temInfo.dataset = ds;
                        temInfo.mappingDefinitionInfos = new CadAttrMappingDefinitionInfo[numDefs];
                        
                        for( int i = 0; i < numDefs; i++ )
                        {
                           temInfo.mappingDefinitionInfos[i] = new CadAttrMappingDefinitionInfo();
                           // The client id is the element's position in elementsToResolve plus the
                           // definition's index, for example "2Mapping0". The response is read
                           // back with the same key, so the order of elementsToResolve and
                           // defsList must not change between building the request and reading the
                           // response.
                           temInfo.mappingDefinitionInfos[i].clientId = iny + "Mapping" + i;
                           temInfo.mappingDefinitionInfos[i].cadAttrMappingDefinition = (CadAttrMappingDefinition)defsList.get(i);
                           LogHolder.log( Log.DEVELOPER_DEBUG, "attr title: " + temInfo.mappingDefinitionInfos[i].cadAttrMappingDefinition.get_attr_title());
                           LogHolder.log( Log.DEVELOPER_DEBUG, "PDM PROP NAME: " + this.getPDMPropName( temInfo.mappingDefinitionInfos[i].cadAttrMappingDefinition));
                        }
                        resolveMappingsInfoList.add(temInfo);
                     }
                  }
                  catch (NotLoadedException e)
                  {
                     // A NotLoadedException drops this element from the request without any
                     // logging. With no request entry, the response loop finds no values for it
                     // and falls back to defaults.
                     e.getLocalizedMessage();
                  }
               }
            }
         }
            
         if( resolveMappingsInfoList.size() > 0 )
         {
            ResolveAttrMappingsInfo[] resolveMappingsInfo = new ResolveAttrMappingsInfo[resolveMappingsInfoList.size()];
            resolveMappingsInfo = (ResolveAttrMappingsInfo[])resolveMappingsInfoList.toArray(resolveMappingsInfo);
      
            SOAPropertyPolicyManager ppm = ism.getSOAPropertyPolicyManager();            
            // The empty property policy is in force only for the resolve call and is restored
            // straight after it. If resolveAttrMappings throws, the default policy is not
            // restored.
            ppm.setEmptyPropertyPolicy();
            ResolveAttrMappingsResponse resolveResp = dms.resolveAttrMappings(resolveMappingsInfo);
            ppm.setDefaultPropertyPolicy();
            // These two service error codes are tolerated, so a partial failure does not abort the
            // whole batch. Any other error is handled by SOAExceptionHelper.
            int[] allowedErrorCodes = {60005, 38015};
            SOAExceptionHelper.handleServiceError(resolveResp.serviceData, allowedErrorCodes);
      
            for( int inz = 0; inz < elementsToResolveSize; inz++ )
            {
               OperationElement elem = elementsToResolve[inz];
               ArrayList defsList = (ArrayList)elementCADDefinitionListMap.get(elem);
               HashMap AttributeNameValue = new HashMap();
               if( defsList != null )
               {
                  try
                  {
                     ItemRevision ir = SOAItemHelper.getExistingItemRev( elem );
                     // Elements without an existing revision were never sent, so they get an empty
                     // value map.
                     if( ir == null )
                     {
                        continue;
                     }
                     int numDefs = defsList.size();
                     for( int i = 0; i < numDefs; i++ )
                     {
                        PropertyValue propertyValue = new PropertyValue();
                        Object objValue = null;
                        // A missing entry means the server resolved nothing for this definition.
                        // The else branch then falls back to the attribute's default value.
                        MappedDatasetAttrPropertyInfo pi = (MappedDatasetAttrPropertyInfo)resolveResp.resolvedMappingsMap.get(inz + "Mapping" + i );
                        if(pi !=null && pi.resolvedObject != null)
                        {
                           AttributeInfo info = (AttributeInfo)xmlSOAAttributeInfoMap.get( pi.cadAttrMappingDefinition );
                           
                           Property prop = SOAModelManagerHelper.reflectGetProperty( pi.resolvedObject, pi.resolvedPropertyName );
                           
                           PropertyDescription propType = prop.getPropertyDescription();
                           boolean isArray = propType.isArray();
                           // isColumnMapping is computed here but not used anywhere in this
                           // method.
                           boolean isColumnMapping = info.getCADName() == null || info.getCADName() instanceof String;
                           
                           switch(propType.getType())
                           {
                               case 8: // string
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       Object localizedValue = (prop.getDisplayableValue() != null) ? prop.getDisplayableValue() : prop.getStringValue();
                                       propertyValue = new PropertyValue( prop.getStringValue(), localizedValue);
                                   }
                                   break;
                               }
                   
                               case 1: // char
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       char charValue = prop.getCharValue();
                                       // A zero char is treated as "no value" and becomes null.
                                       // The check at line 405 then substitutes the default value.
                                       objValue = (charValue != 0) ? new Character(charValue) : null;
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 7: // short
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue( objValue , objValue );
                                   }
                                   else
                                   {
                                       objValue = new Integer( prop.getShortValue() );
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 5: // int
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue( objValue, objValue );
                                   }
                                   else
                                   {
                                       objValue = new Integer( prop.getIntValue() );
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   
                                   break;
                               }
                   
                               case 4: // floating point
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       String temp = prop.getDisplayableValue();
                                      // A blank displayable value becomes 0.0. Non-numeric text
                                      // makes Double.valueOf throw a NumberFormatException that is
                                      // not caught here.
                                      if(temp.length()>0)
                                      {
                                         double d= Double.valueOf(temp.trim());
                                         objValue = new Double(d);
                                       }
                                      else
                                         objValue = new Double(0);
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 3: // floating point
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                     String temp = prop.getDisplayableValue();
                                      if(temp.length()>0)
                                      {
                                         double d= Double.valueOf(temp.trim());
                                         objValue = new Double(d);
                                       }
                                      else
                                         objValue = new Double(0);
                                       propertyValue = new PropertyValue(objValue, prop.getDisplayableValue());
                                   }
                                   break;
                               }
                   
                               case 2: // date
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                      Calendar cal = SOAModelManagerHelper.reflectGetCalendarValue(prop);
                                      if (cal != null)
                                      {
                                         Date dt = cal.getTime();
                                         objValue = SOAGUIHelper.getDateFormat().format( dt );
                                      }
                                      else
                                      {
                                         objValue = prop.getDisplayableValue();
                                      }
                                      propertyValue = new PropertyValue( objValue, prop.getDisplayableValue() );
                                   }
                                    
                                   // This is a second chance to read the calendar for a date that
                                   // is still null, for instance an empty displayable value when
                                   // no calendar was returned first.
                                   if(objValue == null && SOAModelManagerHelper.reflectGetCalendarValue(prop) !=null)
                                   {
                                      Date dt = SOAModelManagerHelper.reflectGetCalendarValue(prop).getTime();                             
                                      if (dt != null)
                                      {
                                         objValue = SOAGUIHelper.getDateFormat().format( dt );
                                         propertyValue = new PropertyValue( objValue, prop.getDisplayableValue() );
                                      }
                                   }
                                   
                                   break;                                
                               }
                   
                               case 6: // boolean
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                   }
                                   else
                                   {
                                       // The display value is Boolean parsed from the text, so
                                       // anything other than "true" (ignoring case) displays as
                                       // false.
                                       propertyValue = new PropertyValue(new Boolean(prop.getBoolValue()),
                                                                           new Boolean(prop.getDisplayableValue()));
                                   }
                                   break;
                               }
                   
                               case 9: // typed reference
                               {
                                   if( isArray )
                                   {
                                       objValue = SOAModelManagerHelper.getPropertyDisplayableValues(prop);
                                       propertyValue = new PropertyValue(objValue, objValue);
                                       LogHolder.debug("Unsupported TcEng attribute type for ", prop.getPropertyDescription().getName());
                                   }
                                   else
                                   {
                                       objValue = prop.getDisplayableValue();
                                       propertyValue = new PropertyValue(objValue, objValue);
                                       LogHolder.debug("Unsupported TcEng attribute type for ", prop.getPropertyDescription().getName());
                                   }
                                   break;
                               }
                   
                               default:
                               {
                                   LogHolder.debug("Unsupported TcEng attribute type for ", prop.getPropertyDescription().getName());
                                   break;
                               }
                   
                           }//switch end
                           
                           // An empty master value, whether a resolved but blank property or a
                           // type the switch left as an empty PropertyValue, is replaced by the
                           // attribute's default value, or by "" when no default is configured, so
                           // every resolved mapping yields an entry.
                           if(info != null && (ObjectUtil.isEmptyValue(propertyValue.getMasterValue()) || propertyValue.getMasterValue() == ""))
                           {
                              objValue = info.getDefaultValue() != null ? info.getDefaultValue() : "";
                              propertyValue = new PropertyValue( objValue, objValue );
                              LogHolder.log( Log.DEVELOPER_DEBUG, "Mapping: setting default value for " + pi.cadAttrMappingDefinition.get_attr_title() );
                           }
                           AttributeNameValue.put( info , propertyValue );
                           LogHolder.log( Log.DEVELOPER_DEBUG, "Mapping " + pi.cadAttrMappingDefinition.get_attr_title() + " : " + propertyValue.toString() );
                        }
                        else
                        {
                           AttributeInfo info = (AttributeInfo)xmlSOAAttributeInfoMap.get( (CadAttrMappingDefinition)defsList.get(i) );
                           if(info != null)
                           {
                              Object value = info.getDefaultValue() != null ? info.getDefaultValue() : "";
                              // A value already stored for the same AttributeInfo, for example one
                              // resolved by an earlier definition, is never overwritten by a
                              // default.
                              if(AttributeNameValue.get(info) == null)
                              {
                                 propertyValue = new PropertyValue( value, value );
                                 AttributeNameValue.put( info , propertyValue );
                              }
                              LogHolder.log( Log.DEVELOPER_DEBUG, "Mapping: setting default value for " + ((CadAttrMappingDefinition)defsList.get(i)).get_attr_title() );
                           }
                           // propertyValue is the fresh empty instance here unless a default was
                           // just stored, so this logs the empty value in that case.
                           LogHolder.log( Log.DEVELOPER_DEBUG, "Mapping " + ((CadAttrMappingDefinition)defsList.get(i)).get_attr_title() + " : " + propertyValue.toString() );
                        }
                     }
                  }
                  catch (NotLoadedException e)
                  {
                     LogHolder.debug(e.getLocalizedMessage());
                  }
               }
               // Every element that had definitions gets an entry here, even if that entry is
               // empty.
               elemAttributeNameValue.put(elem, AttributeNameValue);
            }
         }
      }

      LogHolder.exiting( "SOAOperationHandlerImpl.getElemsAttributeValues" );
      return elemAttributeNameValue;
   }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#getOperationElementAttrValuesMap()
     */
    @Override
    public HashMap getOperationElementAttrValuesMap()
    {
      // This returns the live shared map, not a copy.
      return SOAOperationHandlerImpl._cadIDAttrValuesMap;
   }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#clearOperationElementAttrValuesMap()
     */
   @Override
   public void clearOperationElementAttrValuesMap()
   {
      SOAOperationHandlerImpl._cadIDAttrValuesMap.clear();
      SOAOperationHandlerImpl._opElValuesMap.clear();
      
   }

   /* Returns the corresponding pdm property name of the CADName
    * in the property mapping file
    */
   @Override
   public String getPDMPropertyName(OperationElement elem, AttributeInfo info)
   {
      
      // A null CAD name throws a NullPointerException here. The result is the mapped definition's
      // attribute title when one matches, the CAD name when the CAD type has no mapping table, and
      // null when no definition matches.
      String prop = info.getCADName().toString();
      
      ServiceManagerHolder.get().getAttributeMapReader();
      HashMap map = AbstractAttributeMapReader.getAttrInfoCadAttrDefMap();

        
      CADType cadType = elem.getCADIdentifier().getCADType();
         
      HashMap cadAttrInfoSOAAttrInfoMap = (HashMap)map.get(cadType);
      if( cadAttrInfoSOAAttrInfoMap != null)
      {
         Object obj = cadAttrInfoSOAAttrInfoMap.get( info );
         CadAttrMappingDefinition cadDef = null;
         if( obj != null && obj instanceof ArrayList )
            {
               cadDef = getElemCadAttrMappingDefinition( (ArrayList)obj, elem, info );
            }
            else
            {
               cadDef = (CadAttrMappingDefinition)cadAttrInfoSOAAttrInfoMap.get( info );
               
               if( cadDef != null )
               {
                  //Build a new Definitions list given an attribute and get match
                  ArrayList singleElemArr = new ArrayList();
                  singleElemArr.add(cadDef);
                  cadDef = getElemCadAttrMappingDefinition( singleElemArr, elem, info );
                  singleElemArr.clear();
               }
            }
            if(cadDef != null)
            {
               String pdmCadName = "";
               try
               {
                  pdmCadName = cadDef.get_attr_title();
               }
               catch (NotLoadedException e)
               {
                  LogHolder.debug(e.getLocalizedMessage());
               }
               // The comparison ignores case, so the original CAD name is kept when the two differ
               // only in case.
               if(!pdmCadName.equalsIgnoreCase(prop))
                  prop = pdmCadName;
            }
            else
            {
               prop = null;
            }
      }
      return prop;
   }

   @Override
   public String getAttributePropName(AttributeInfo info)
   {
      SOAAttributeName infPDMNameObj = (SOAAttributeName)info.getPDMName();
      String className = infPDMNameObj.getComponentClass();
      String propName = infPDMNameObj.getPropertyName();
      // This builds "componentClass.propertyName". It requires a PDM name of type
      // SOAAttributeName, or the cast fails.
      return className.concat(".").concat(propName);
   }

   /**
    * Picks the definition for one attribute from the candidates. A title match restricted to
    * ALLTYPES or to the element's item type is taken first; a later candidate overrides an earlier
    * one. A definition for the exact item type that also passes isTypeCADAttrDefMatch wins over
    * any title match. The method returns null when nothing qualifies.
    */
   private CadAttrMappingDefinition getElemCadAttrMappingDefinition(
                                                final ArrayList cadAttrDefList, 
                                                final OperationElement elem, 
                                                final AttributeInfo attrInfo)
   {
      CadAttrMappingDefinition cDef = null;

      SOAInfo info = (SOAInfo)elem.getPDMInfo();
      String itemType = info.getItemType();
      SOAAttributeName infPDMNameObj = (SOAAttributeName)attrInfo.getPDMName();
      String type = infPDMNameObj.getItemType();
      // When the item type is not set yet, getItemTypeString is expected to fill it into the
      // element's SOAInfo. A failure leaves it null, and then only ALLTYPES definitions can match.
      if( itemType == null )
      {
         try 
         {
            SOAItemHelper.getItemTypeString( elem );
            itemType = info.getItemType();
         } 
         catch (CADPDMException e) 
         {
         }
      }
      
      CadAttrMappingDefinition defaultcDef = null; 
      CadAttrMappingDefinition customcDef = null;
      for( int inx = 0; inx < cadAttrDefList.size(); inx++  )
      {
         CadAttrMappingDefinition localcDef = (CadAttrMappingDefinition)cadAttrDefList.get( inx );
         
         // The item type is looked up per definition in the static _TCAttributeInfoItemTypeMap. No
         // entry gives null, and the equalsIgnoreCase calls below then throw a
         // NullPointerException.
         String cDefItemType =  (String)_TCAttributeInfoItemTypeMap.get(localcDef);
         
         // An attribute with no item type of its own accepts definitions of every item type.
         if( type == null || type.equalsIgnoreCase(cDefItemType) )
         {
            try
            {
               String pdmName = getPDMPropName( localcDef );
               String infPDMName = attrInfo.getPDMName().toString();
               String newPropName = getAttributePropName(attrInfo); 
               
               // The definition's PDM property name only has to occur somewhere in either form of
               // the attribute's name, so this is a substring match rather than an equality test.
               if( (infPDMName.lastIndexOf(pdmName.toString()) != -1 || newPropName.lastIndexOf(pdmName.toString()) != -1) && 
                   (cDefItemType.equalsIgnoreCase("ALLTYPES") || cDefItemType.equalsIgnoreCase(itemType)) )
               {
                  cDef = localcDef;
               }

               if( cDefItemType.equalsIgnoreCase(itemType))
                  {
                     if(isTypeCADAttrDefMatch(localcDef,attrInfo))
                           customcDef = localcDef;
                  }               
            }
            catch (NotLoadedException e)
            {
               LogHolder.debug(e.getLocalizedMessage());
            }
         }             
      }
      
      if(customcDef != null)
         cDef = customcDef;
                   
      return cDef;
   }

	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#getColumnMappingValues(com.solneno.cadpdm.OperationCollection)
	 */
	@Override
	public void getColumnMappingValues(OperationCollection c) {
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getOperationType().getString();
		Iterator iter = c.getIterator();

		try {
			ColumnMap col = sm.getColumnMap();
			String[] tagArray = col.getTagLabelArray();
			Object[] pdmNameArray = col.getPDMNameArray();

			// Without both the tag labels and the PDM names there is no column mapping to fill, so
			// nothing is done.
			if (tagArray == null || pdmNameArray == null)
			{
				return;
			}
			
			int tagLength = tagArray.length;
			AttributeInfoCollection info;
			// One value collection is shared across all elements in the loop.
			AttributeValueCollection values = sm.newAttributeValueCollection();
			OperationElement elem;
			
			while (iter.hasNext())
			{
				elem = (OperationElement)iter.next();
				// Only the first tag that maps to a column is used for each element; the break
				// stops at that match.
				for (int i=0; i < tagLength; i++)	
				{
					// Tags whose label or PDM name is missing are skipped, so the two arrays are
					// read by the same index.
					if (tagArray[i] == null || pdmNameArray[i] == null)
                    {
                        continue;
                    }
					
					info = col.pdmToColumn(tagArray[i]);
					if (info != null)
					{
						this.getAttributes(elem, info, values);
						break;
					}
				}
			}
		}
		catch (CADPDMException e)
		{
			// Mapping failures are logged and not rethrown, so the operation goes on without
			// column values.
			LogHolder.log(Log.ERROR, 
					"Error populating Column Mapping Values ", e); 
		}
	}

	/**
	 * Check if the element can be checked in while disowned
	 */	
	@Override
	public boolean canCheckInDisOwned(OperationElement elem) throws CADPDMException    
	{
        return _reserver.canCheckInDisOwned(elem);
	}

	/**
	 * Set whether the ownership is changed
	 */
	@Override
	public void setOwnership(boolean changeOwnership)
	{
        _changedOwnership = changeOwnership;
	}

	/**
	 * Checks if the cad type has teamcenter type with a list of attribute
	 * , and if the type maps to one attribute in the cad type
	 * @param def - The Teamcenter defintions
     * @param attrInfo - the mapping attribute information
	 * @return return true if types and attr infos match.
	 * @throws NotLoadedException
	 */
	public boolean  isTypeCADAttrDefMatch(CadAttrMappingDefinition def, AttributeInfo attrInfo)
			throws NotLoadedException {
		LogHolder.entering("SOAOperationHandlerImpl.isTypeCADAttrDefMatch");
	
		boolean result = false;
		String cadattrProperty  = null;
		String cadattrRoot  = null;
		SOAAttributeName infPDMNameObj = ((SOAAttributeName)attrInfo.getPDMName());

		String attrInfoProperty = infPDMNameObj.getPropertyName();
		String attrInfoRoot = infPDMNameObj.getRootComponentClass();
		
		boolean isForm = false;
		
		// The two "Master" roots are form types, so they are folded to their owning class ("Item",
		// "ItemRevision") before comparing with the definition's root and are flagged as forms.
		if (attrInfoRoot.equalsIgnoreCase("Item Master")) {
			attrInfoRoot = "Item";
			isForm = true;
		} else if (attrInfoRoot.equalsIgnoreCase("ItemRevision Master")) {
			attrInfoRoot = "ItemRevision";
			isForm = true;
		} else if (attrInfoRoot.equalsIgnoreCase("Form")
				   || infPDMNameObj.getComponentClass().equalsIgnoreCase("Form")) {
			isForm = true;
		}

		String cDefItemType = (String)_TCAttributeInfoItemTypeMap.get(def);
		// Definitions tagged "ALLTYPES" are never treated as a match here; the result stays false.
		if (!cDefItemType.equalsIgnoreCase("ALLTYPES")) {			
			boolean isGRM = false;
			CadAttrMappingDefPart parts[];
			// The mapping parts must be loaded before they are read, or the getter can throw
			// NotLoadedException.
			SOAModelManagerHelper.assertPropertyLoaded(def, "mapping_parts");
			parts = def.get_mapping_parts();

			for (int inx = 0; inx< parts.length; inx++) {
				if (parts[inx] instanceof CadAttrMappingDefPartProp) {
					SOAModelManagerHelper.assertPropertyLoaded(parts[inx], "property_name");
					// Only the last property part names the attribute itself; any earlier property
					// part is kept as the root, so with several earlier parts the one nearest the
					// end wins.
					if (inx == (parts.length-1)) {
						cadattrProperty =  SOAModelManagerHelper.reflectGetProperty(parts[inx], "property_name").getDisplayableValue();
					} else {
						cadattrRoot =  SOAModelManagerHelper.reflectGetProperty(parts[inx], "property_name").getDisplayableValue();
					}
				}
				else if (parts[inx] instanceof CadAttrMappingDefPartGRM)
				{
					isGRM = true;
				}
			}
			// A match needs four things at once: the last property part equals the attribute's
			// property, the earlier property part equals its root, the attribute sits on a form,
			// and the definition holds a GRM part.
			if(cadattrProperty.equals(attrInfoProperty)  &&
			   cadattrRoot.equals(attrInfoRoot) && isForm && isGRM) {
				result = true;
			} 
		} 
		
		LogHolder.exiting("SOAOperationHandlerImpl.isTypeCADAttrDefMatch");		
		return result;
	}

	/**
	 * Checks the required descriptor properties of the element and collects
	 * the empty ones in emptyProperties.
	 */
	@Override
	public boolean isRequiredPropEmpty(OperationElement elem, ArrayList emptyProperties) throws CADPDMException {
		boolean result = false;
		ServiceManagerHolder.get();
		// The element must be a CheckInElement; the cast throws for any other kind.
		SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		HashMap mandatoryAttrValuesMap = ServiceManagerHolder.get().getPDMOperationHandler().getMandatoryAttrValuesMap();
		AttributeValueCollection attrValues = (AttributeValueCollection)mandatoryAttrValuesMap.get(elem.getCADIdentifier());
		AttributeInfoCollection attrInfos = pdh.getRequiredDescriptorProperties(itemType, dsType);

		if (attrInfos != null) {
			Iterator iter = attrInfos.getIterator();
			while (iter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) iter.next();
				SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
				// Properties with a default value field, such as item ID and revision ID, are
				// checked against the element's system values rather than the mandatory value map.
				if (pdmName.hasDefaultValueField()) {// system required prop like item-id, rev-id, uc system properties
					if (isSystemPropertyEmpty(elem, pdmName)) {
						result = true;
						emptyProperties.add(pdmName);
					}					
				} else if(pdmName.isMFKAttribute(itemType)) {
					//checking MFK Property value
					//to find if the property is empty or not
					if(isMultiFieldKeyPropertyEmpty(elem,pdmName)) {
						result = true;
						emptyProperties.add(pdmName);
					}					
				} else {
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					// With no mandatory values stored for this CAD identifier, the value is taken
					// as null, so the property is reported empty unless a skip rule or an
					// auto-assign default applies.
					AttributeValue attrValue = attrValues == null ? null : getAttributeValue(elem, attrValues, pdmName,
							  dsType, itemType);
					SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
					boolean itemInPDM = soaInfo.isItemInPDM().isTrue();
					boolean isAutoAssign = soaInfo.isAutoAssignItemID();					

					// SAVE AS of an item already in PDM
					if (itemInPDM && saveAsInfo.getActionState().isSaveState()) {
						if (attrValue == null) {
							continue;
						}
						PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
						AttributeValueCollection attrValCol = _cadIDPropDescValuesInTC.get(pdmId);
						if (attrValCol != null) {
							AttributeValue valueInTC = attrValCol.getByPDMName(pdmName);
							if (valueInTC == null
								|| ((propDesc.isArray() && ObjectUtil.isEmpty(valueInTC.getValues())) 
										|| (!propDesc.isArray() && (valueInTC.getValue()  == null || ObjectUtil.isEmpty(valueInTC.getValue().toString()))))) {
								continue;
							}
						}
					} // check physically copy from original possibilities
					else if (isCopyFromOriginalAllowedByDescriptor(elem) && attrInfo.isCopyFromOriginal()) {
						AttributeValueCollection attrValCol = _cadIDPropDescValuesInTC.get(elem.getOriginalPDMIdentifier());
						if (attrValCol != null) {
							AttributeValue valueInTC = attrValCol.getByPDMName(pdmName);
							Boolean isArray = propDesc.isArray();
							if (attrValue == null && valueInTC != null &&
								((isArray && !ObjectUtil.isEmpty(valueInTC.getValues()))
									|| (!isArray && !ObjectUtil.isEmptyValue(valueInTC.getValue())))) {
								continue;
							}
						}
					}

					// An over-long value is reported as a problem even though it is not empty, so
					// the same property may be added to emptyProperties twice.
					if (attrValue != null && ( SOAAttributeHelper.islongAttribute(attrValue,false))) {
						result = true;
						emptyProperties.add(pdmName);
					
					}
					// With auto-assigned IDs, the descriptor's default for the current action
					// state takes the place of the user's value. An empty default leaves the
					// user's value in place.
					if (isAutoAssign) {
						String defaultValFromPropDesc = pdh.getPropDescDefValueBasedOnActionState(elem, pdmName);
						if (!ObjectUtil.isEmpty(defaultValFromPropDesc)) {
							attrValue = new AttributeValue(attrInfo, defaultValFromPropDesc);
						}
					}
					// empty check, taking array values into consideration
					if ((attrValue != null && ((propDesc.isArray() && !ObjectUtil.isEmpty(attrValue.getValues())) 
						       || (!propDesc.isArray()) && attrValue.getValue() != null && !ObjectUtil.isEmpty(attrValue.getValue().toString()) ))) {	
					}else {
						// its empty check
						result = true;
						emptyProperties.add(pdmName);
					}
				}
			}
		}
		return result;
	}

	private AttributeValue getAttributeValue(OperationElement elem, AttributeValueCollection attrValues, SOAAttributeName pdmName, String dsType, String itemType)
	throws CADPDMException {
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		
		Iterator  attributeIterator = attrValues.getIterator();
		
		AttributeValue attributeValue = null;
		AttributeValue returnAttrValue = null;
		SOAAttributeName attrPdmName = null;

		// The whole collection is scanned, so when several names match, the last matching one is
		// returned.
		while(attributeIterator.hasNext()) {
			
			attributeValue = (AttributeValue) attributeIterator.next();
			attrPdmName = (SOAAttributeName)attributeValue.getAttributeInfo().getPDMName();
			if (pdh.isSamePDMName(pdmName, attrPdmName, dsType, itemType)) {
				returnAttrValue = attrValues.getByPDMName(attrPdmName);
			}	
		}
		
		/* if no match is found, look the value up by the given name
		*/
		if(returnAttrValue == null){
			returnAttrValue = attrValues.getByPDMName(pdmName);
		}

		return returnAttrValue;	
	}

	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#getMandatoryAttrValuesMap()
	 */
	@Override
	public HashMap getMandatoryAttrValuesMap() {
		return  _mandatoryAttrValuesMap;
	}

	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#getPropDescValuesInTCMap()
	 */
	@Override
	public HashMap getPropDescValuesInTCMap() {
		return  _cadIDPropDescValuesInTC;
	}

	/**
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#clearPropDescValuesMap()
	 */
	@Override
	public void clearPropDescValuesMap() {
		 // Both maps are static and shared by every instance, so clearing them drops the cached
		 // values for all elements at once.
		 _cadIDPropDescValuesInTC.clear();
		 _mandatoryAttrValuesMap.clear();
	}

	/**
	 * Will get the updated property values for the cadtype if there is a value
	 * in the property descriptor and update the
	 * attribute values in the values collection.
	 * @throws CADPDMException 
	 */   
    @Override
    public void overrideCADMappedValues(OperationElement elem, AttributeValueCollection values) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.overrideCADMappedValues");
        ServiceManager sm = ServiceManagerHolder.get();
        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		
		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);
		CADIdentifier cadID = elem.getCADIdentifier();
		HashMap mandatoryAttrValuesMap = pdmOH.getMandatoryAttrValuesMap();
		AttributeValueCollection propValues = (AttributeValueCollection)mandatoryAttrValuesMap.get(cadID);
		AttributeInfoCollection attrInfos = sm.getAttributeMap().cadToPDM(cadID.getCADType());

        if (attrInfos != null) {
			Iterator iter = attrInfos.getIterator();
            SOAAttributeName pdmName;
            Object value;

            while (iter.hasNext()) {
                    AttributeInfo attrInfo = (AttributeInfo) iter.next();
                    pdmName = (SOAAttributeName) attrInfo.getPDMName();
					
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					AttributeValue attrValue = values == null ? null : values.getByPDMName(pdmName);
					// A descriptor lets the lookup match equivalent names for this item and
					// dataset type. Without one, only the exact PDM name is looked up. In both
					// cases a stored value overwrites the CAD value, or is added when the CAD side
					// has none.
					if (propDesc != null) { // property has a descriptor
						AttributeValue propValue = propValues == null ? null : pdh.getPropDescValue(propValues, pdmName, itemType, dsType);
						value = null;
						// If no value is stored for this property, the CAD value is left
						// untouched.
						if (attrValue != null && propValue != null) {
							// set new propdesc value
							value = propValue.getValue();
							attrValue.setValue(value);
							LogHolder.log(Log.DEBUG,
									elem.getCADIdentifier()+ " " +  pdmName + " value overwritten with new value : " + propValue.getValue());
						} else if (attrValue == null && propValue != null) {
							value = propValue.getValue();
							AttributeValue newAttr = new AttributeValue(attrInfo, value);
							if (values == null) {
								values = ServiceManagerHolder.get().newAttributeValueCollection();
							}
							values.add(newAttr);
							LogHolder.log(Log.DEBUG,
									elem.getCADIdentifier()+ " " +  pdmName + " value set with new value : " + propValue.getValue());
						}
					} else { // no descriptor
							AttributeValue propValue = propValues == null ? null : propValues.getByPDMName(pdmName);
							value = null;
							if (attrValue != null && propValue != null) {
								// set new propdesc value
								value = propValue.getValue();
								attrValue.setValue(value);
								LogHolder.log(Log.DEBUG,
										elem.getCADIdentifier()+ " " +  pdmName + " value overwritten with new value : " + propValue.getValue());
							} else if (attrValue == null && propValue != null) {
								value = propValue.getValue();
								AttributeValue newAttr = new AttributeValue(attrInfo, value);
								if (values == null) {
									values = ServiceManagerHolder.get().newAttributeValueCollection();
								}
								values.add(newAttr);
								LogHolder.log(Log.DEBUG,
										elem.getCADIdentifier()+ " " +  pdmName + " value set with new value : " + propValue.getValue());
							}
					}
			}  
        }
		LogHolder.exiting("SOAOperationHandlerImpl.overrideCADMappedValues");
        
    }

	@Override
	public List<OperationElement> populateCreateDescPropValues(OperationElement[] elems, HashMap attrValueMap) throws CADPDMException {
		Collection<OperationElement> elements = ObjectUtil.asList(elems);
		return populateCreateDescPropValues(elements.iterator(), attrValueMap);
	}

	@Override
	public List<OperationElement> populateCreateDescPropValues(Iterator<OperationElement> elems, HashMap attrValueMap) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.populateCreateDescPropValues");
		List updatedElemsList = new ArrayList();
		
		HashMap cadMappedAttrValueMap = new HashMap();
		Set cadMappedAttrElemList = new HashSet();//CADIdentifiers of the elements that have a CAD mapped attribute.
		HashMap cadAttrMappingMap = new HashMap();//Map<CADIdentifier, AttributeValueCollection>
		
		OperationCollection c = null;
		
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
		SOAPropertyDescriptorManager pd = ssm.getSOAPropertyDescriptorManager();
		AttributeCopier attrCopier = sm.getAttributeCopier();
		
		HashMap mandatoryAttrValuesMap = getMandatoryAttrValuesMap();
		SOAPropertyValidationHelper validator = new SOAPropertyValidationHelper();
		Collection<OperationElement> elements = new ArrayList<>();
		while (elems.hasNext()) {
			OperationElement elem = elems.next();
			CADIdentifier cadId = elem.getCADIdentifier();
			// Stale entries for these elements are removed before repopulating. Any element not in
			// this batch keeps its previous values in the map.
			mandatoryAttrValuesMap.remove(cadId);
			elements.add(elem);
			if (c == null) c = elem.getOperationCollection();
		}

		OperationElement[] elems1 = elements.toArray(new OperationElement[0]);
		// UOM data is refreshed and descriptor LOVs are loaded for the whole batch first. The
		// per-element loop below depends on both being current.
		refreshItemsForUOM(elems1);
		pd.loadDescriptorLOVs(elems1);
		for (int i = 0; i < elems1.length; i++) {
			OperationElement elem = elems1[i];
			SOAInfo pdmInfo = (SOAInfo) elem.getPDMInfo();
			pdmInfo.isAutoAssignItemID();
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
            CADType cadType = elem.getCADIdentifier().getCADType();

            AttributeInfoCollection cadInfos = (sm.getAttributeMap() == null) ? null : sm.getAttributeMap().cadToPDM(cadType);
			AttributeValueCollection attrValues = (attrValueMap == null) ? null : (AttributeValueCollection) attrValueMap.get(elem.getCADIdentifier());
			AttributeValueCollection cadValues = attrCopier.fromCAD(elem);

			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

			AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
			AttributeValueCollection createDescValues = sm.newAttributeValueCollection();
			if (attrInfos != null) {
				
				for (Iterator iter = attrInfos.getIterator(); iter.hasNext();) {
					AttributeInfo attrInfo = (AttributeInfo) iter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					// Attributes with a default-value field and MFK attributes for this item type
					// are left out of the create descriptor.
					if (pdmName.hasDefaultValueField()) continue;
					
					if (pdmName.isMFKAttribute(itemType))
						continue;

					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					
					AttributeValue value = null;

					// Values are resolved in priority order, and the first non-null one wins:
					// explicit attribute values, then CAD-mapped values, then descriptor values,
					// then property-description defaults.
					if (value == null) {
						AttributeValue attrValue =
							(attrValues == null) ? null : pdh.getPropDescValue(attrValues, pdmName, itemType, dsType);
						if (attrValue != null) {
							SOAAttributeHelper.truncateForPDM(attrValue);
							attrInfo.setTruncate(attrValue.getAttributeInfo().getTruncate());
							value = new AttributeValue(attrInfo, attrValue.getValue());
						}
					}

					if (value == null) {
						// get value from cadValues
						AttributeValue attrValue =
							(cadValues == null) ? null : pdh.getPropDescValue(cadValues, pdmName, itemType, dsType);
						if (attrValue != null) {
							SOAAttributeHelper.truncateForPDM(attrValue);
							attrInfo.setTruncate(attrValue.getAttributeInfo().getTruncate());
							// For array attributes, a CAD value is split on commas, so "a,b,c"
							// becomes the list [a, b, c].
							if (attrInfo.isArray()) {
								List arrayListValues = StringUtil.splitToList(attrValue.getValue().toString(), ",");
								value = new AttributeValue(attrInfo, arrayListValues);
							} else {
								value = new AttributeValue(attrInfo, attrValue.getValue());
							}

							CADIdentifier cadId = elem.getCADIdentifier();
							cadMappedAttrElemList.add(cadId);
							
							MultiFieldKeyID mfkId = ((SOAInfo)elem.getPDMInfo()).getMultiFieldKeyID();
							// CAD-mapped names are grouped by multi-field key. The CAD value
							// collection is recorded only for the first element seen with a given
							// key, for the later sync.
							Set attrValueList = (Set) cadMappedAttrValueMap.get(mfkId);
							if (attrValueList == null) {
								attrValueList = new HashSet();
								cadMappedAttrValueMap.put(mfkId, attrValueList);
								cadAttrMappingMap.put(cadId, cadValues);
							}
							attrValueList.add((SOAAttributeName) attrValue.getPDMName());
						}
					}

					if (value == null) {
						// get value from descriptor
						if (isDescProperty(attrInfo)) {
							AttributeValue attrValue = getDescValue(attrInfo, elem);
							Object objVal = attrValue.getValue();
							String strVal = (objVal != null) ? objVal.toString() : null;
							
							// A descriptor value is used only when it differs from what PDM
							// already holds, so unchanged properties are not resent.
							if (!isNewDescValueSameAsPDMValue(attrInfo, elem, strVal)) {
								value = attrValue;
							}
						}
					}
					
					if (value == null) {
						// get value from Property Description default value
						if (!((CheckInElement)elem).getSaveAsInfo().getActionState().isSaveState()) { //for save action, do not use default value
							String defaultValFromPropDesc = pdh.getPropDescDefValueBasedOnActionState(elem, pdmName);
							if (!ObjectUtil.isEmpty(defaultValFromPropDesc)) {
								value = new AttributeValue(attrInfo, defaultValFromPropDesc);
								LogHolder.debug("Using PropDesc default value for ", pdmName, " in ", elem);
							}
						}
					}

					if (value != null) {
						AttributeInfo cadInfo = null;
						if (cadInfos != null) {
							cadInfo = cadInfos.getByAttrName(pdmName, elem);
						}
                        PropertyValue actualValue = validator.validateProperty(value, propDesc, elem.getCADIdentifier(), itemType, dsType, getDescriptor(elem), cadInfo);
                        
                        // Item.uom_tag is dropped whenever UOM can't be modified for the element,
                        // even though it was already validated.
                        if(pdmName.toString().endsWith("Item.uom_tag") && !SOAItemHelper.isUOMModifiable(elem)){
                        	continue; //skip. UOM is not modifiable.
                        }
                        
						value.setValue(actualValue);
						LogHolder.debug(pdmName, " property in Create Descriptor for ", elem, " has value : ", value.getValue());
						createDescValues.add(value);
						// Each element is added once, however many of its properties got a value.
						if (!updatedElemsList.contains(elem)) {
							updatedElemsList.add(elem);
						}
					}
				}
			}

			// Existing values without a property description are added to the collection as well.
			if (attrValues != null) {
				for (Iterator iter = attrValues.getIterator(); iter.hasNext();) {
					AttributeValue attrValue = (AttributeValue) iter.next();
					SOAAttributeHelper.truncateForPDM(attrValue);
					SOAAttributeName pdmName = (SOAAttributeName) attrValue.getAttributeInfo().getPDMName();
					
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					if (propDesc == null) {
	                    if(pdmName.toString().endsWith("Item.uom_tag") && !SOAItemHelper.isUOMModifiable(elem)){
	                       	continue; //skip. UOM is not modifiable.
	                    }
						createDescValues.add(attrValue);
					}
				}
			}
			// This map stores the final create-descriptor values, which getPropDescValues reads
			// later by CAD identifier.
			mandatoryAttrValuesMap.put(elem.getCADIdentifier(), createDescValues);
		}

		CADToPDMAttributeMappingHelper h = new CADToPDMAttributeMappingHelper(c, cadAttrMappingMap);
		// The CAD-mapped attributes are synced across all elements in the batch. Elements it
		// reports as changed are appended, so an element may appear twice in the returned list.
		List updatedElems = h.syncAllCADMappedAttributes(cadMappedAttrValueMap, cadMappedAttrElemList, (List) elements);
		updatedElemsList.addAll(updatedElems);
		
		validateCreateDescValues(elems1);
		
		
		LogHolder.exiting("SOAOperationHandlerImpl.populateCreateDescPropValues");
		return updatedElemsList;
	}

	@Override
	public boolean getPropDescValues(OperationElement elem, AttributeInfoCollection info, AttributeValueCollection values) throws CADPDMException {
		if (info == null) {
			LogHolder.debug("No mapping or Descriptor data, nothing to copy");
			return false;
		}

		boolean added = false;

		ServiceManager sm = ServiceManagerHolder.get();
		PropertyDescriptorHelper pdh = null;
		OperationType opType = sm.getOperationType();
		// New and register-new operations always use the CREATE descriptor; other operations use
		// the element's own descriptor.
		if (opType == OperationType.NEW || opType == OperationType.REGISTER_NEW) {
			pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
		} else {
			pdh = new PropertyDescriptorHelper(elem);
		}

		sm.newAttributeValueCollection();
		AttributeValueCollection createDescValues =
			(AttributeValueCollection) getMandatoryAttrValuesMap().get(elem.getCADIdentifier());

		String itemType = SOAItemHelper.getItemTypeString(elem);
		String dsType = SOADatasetHelper.getDatasetTypeString(elem);

		for (Iterator infoIter = info.getIterator(); infoIter.hasNext();) {
			AttributeInfo attrInfo = (AttributeInfo) infoIter.next();
			SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();

			SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);

			// The value is looked up by PDM name first. Only names that have a property
			// description fall back to the descriptor-aware lookup.
			AttributeValue attrValue = (createDescValues == null) ? null : createDescValues.getByPDMName(pdmName);

			if (attrValue == null && propDesc != null) {
				// Fall back to looking up the value through the property description.
				attrValue = (createDescValues == null) ? null : pdh.getPropDescValue(createDescValues, pdmName, itemType, dsType);
			}

			if (attrValue != null) {
				Object value = attrValue.getValue();

				Object objectValue = attrValue.getDisplayValue();
				// A one-element array display value is unwrapped to the single value, for example
				// [x] becomes x. Longer arrays become a list.
				if (!ObjectUtil.isEmpty(objectValue) && objectValue.getClass().isArray()) {
					Object[] objArray = (Object[]) objectValue;
					
					if(!ObjectUtil.isEmpty(objArray)){
						if(objArray.length == 1)
							objectValue = objArray[0];
						else
						    	objectValue = ObjectUtil.asList(objArray);
					}
				}

				PropertyValue propValue = new PropertyValue(value, objectValue);

				attrValue = new AttributeValue(attrInfo, propValue);

				values.add(attrValue);
				
				added = true;
			} else {
				LogHolder.log(1000, pdmName + " is not found in CreateDesc Values");
			}
		}

		// Returns true if at least one value was added to values.
		return added;
	}

	@Override
	public AttributeValueCollection[] getPropDescValuesfromTC(OperationElement[] elems) throws CADPDMException {
		LogHolder.entering("SOAOperationHandlerImpl.getPropDescValuesfromTC (OperationElement[] elems)" );
		// Each result slot starts as an empty collection. It is replaced only when cached or
		// copied values are non-empty, so no slot is ever null.
		AttributeValueCollection[] values = new AttributeValueCollection[elems.length];
		ServiceManager sm = ServiceManagerHolder.get();
		
		ArrayList elemsToFind = new ArrayList();
		ArrayList elemsAttrInfos = new ArrayList();
		PDMIdentifier[] pdmIds = new PDMIdentifier[elems.length];
		
		for(int i=0;i<elems.length;i++){
			pdmIds[i] = elems[i].getOriginalPDMIdentifier();
		}
		
		for(int i=0;i<elems.length;i++) {
			OperationElement elem = elems[i];
			
			// The null check on the cache never fails because the field is initialized where it is
			// declared. Only elements without a cached entry are queried, which avoids a server
			// round trip for repeat lookups.
			if (_cadIDPropDescValuesInTC == null || _cadIDPropDescValuesInTC.get(pdmIds[i]) == null) {
				
				String itemType = SOAItemHelper.getItemTypeString(elem);
				String dsType = SOADatasetHelper.getDatasetTypeString(elem);
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
	
				AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);
				elemsToFind.add(elem);
				elemsAttrInfos.add(attrInfos);
				
				//Get the NonDesc Properties that are CAD mapped.
				AttributeInfoCollection nonDescAttributesToQuery = getNonDescMappedAttributesToQueryFromTC(elem);
				if (nonDescAttributesToQuery != null && nonDescAttributesToQuery.getSize() > 0)
					attrInfos.addAll(nonDescAttributesToQuery);
			}
			
		}
		if(elemsToFind.size() > 0){
			OperationElement[] newElems = new OperationElement[elemsToFind.size()];
			newElems = (OperationElement[])elemsToFind.toArray(newElems);
			
			AttributeInfoCollection[] infos = new AttributeInfoCollectionImpl[elemsAttrInfos.size()];
			infos = (AttributeInfoCollection[])elemsAttrInfos.toArray(infos);
			
			getPropDescValuesfromTC(newElems, infos);
		}
		
		if (_cadIDPropDescValuesInTC != null){
		
			//Load CopyFromOriginal value for NonDescProperties before we use them.
			loadCopyFromOriginalForNonDescProperty(elems);
			
			for(int i=0;i<elems.length;i++) {
				CheckInElement saveAsElem = (CheckInElement)elems[i];
				saveAsElem.getSaveAsInfo();
	
				values[i] = sm.newAttributeValueCollection();
				AttributeValueCollection avc = _cadIDPropDescValuesInTC.get(pdmIds[i]);
				
				//See if Copy From Original is allowed by Descriptor.
				if(isCopyFromOriginalAllowedByDescriptor(elems[i])){
					avc = getCopyFromOriginalAttrValues(elems[i], avc);
				}
				
				if (avc != null && avc.getSize() > 0){
					values[i] = avc;
				}
				
			}
		}
		
		LogHolder.exiting("SOAOperationHandlerImpl.getPropDescValuesfromTC (OperationElement[] elems)" );
		return values;
	}

	@Override
	public void getPropDescValuesfromTC(OperationElement[] elems , AttributeInfoCollection[] infos) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();

		ArrayList mos = new ArrayList();
		ArrayList props = new ArrayList();
		ArrayList attrs = new ArrayList();
		HashMap modelObjectElem = new HashMap();
		HashMap mapParentFormType = new HashMap();
		
		ArrayList desiredFormTypes = new ArrayList();

		for(int i=0;i<elems.length;i++) {
			OperationElement elem = elems[i];
			AttributeInfoCollection attrInfos = infos[i];
			
			
			if (attrInfos != null) {
				
				for (Iterator atrIter = attrInfos.getIterator(); atrIter.hasNext();) {
					AttributeInfo attrInfo = (AttributeInfo) atrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					// First pass: collect, for each parent object, the form types its properties
					// need. This lets all forms be fetched in one call before any values are read.
					Object result[] =  getComponentAndType(elem,pdmName);
					ModelObject parent = (ModelObject)result[0];
					String formType = (String)result[1];
					
					
					if(parent!=null && formType!=null)
					{

						HashMap mapFormType = (HashMap)mapParentFormType.get(parent);
						if(mapFormType==null)
						{
							mapFormType = new HashMap();
						}
						// A null placeholder records the form type for this parent.
						// getFormObjectsAssociatedToModelObject replaces it with the form object
						// when one is found.
						mapFormType.put(formType, null);
						if(!desiredFormTypes.contains(formType))
							desiredFormTypes.add(formType);
						mapParentFormType.put(parent,mapFormType);
					}
				}
	
			}
		}
		
		getFormObjectsAssociatedToModelObject(mapParentFormType,desiredFormTypes);
		
		
		for(int i=0;i<elems.length;i++) {
			OperationElement elem = elems[i];
			boolean modelObjectExists = false;
			AttributeInfoCollection attrInfos = infos[i];
			
			if (attrInfos != null) {
				for (Iterator atrIter = attrInfos.getIterator(); atrIter.hasNext();) {
					AttributeInfo attrInfo = (AttributeInfo) atrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();

					String propName = pdmName.getPropertyName();

					Object result[] =  getComponentAndType(elem,pdmName);
					ModelObject component = (ModelObject)result[0]; 
					
					// For form properties, read from the form attached to the parent.
					if(result[0]!=null && result[1]!=null)
					{
						component = null;
						
						HashMap mapFormType = (HashMap)mapParentFormType.get((ModelObject)result[0]);
						
						if(mapFormType!=null)
						{
							component = (ModelObject)mapFormType.get((String)result[1]);
						}
					}
					
					if(component != null){
						mos.add(component);
						props.add(propName);
						attrs.add(attrInfo);
						ArrayList relatedElems = (ArrayList)modelObjectElem.get(component);
						if(relatedElems == null){
							relatedElems = new ArrayList();
							modelObjectElem.put(component, relatedElems);
						}
						if(relatedElems != null && !relatedElems.contains(elem)){
							relatedElems.add(elem);
						}
						
						modelObjectExists = true;
					}
				}
			}
			// An element with no readable component still gets an empty collection cached when the
			// descriptor allows copy-from-original. That marks it as already looked up, so later
			// calls skip it.
			if(!modelObjectExists){
				AttributeValueCollection attrValues = sm.newAttributeValueCollection();
				//See if Copy From Original is allowed by Descriptor.
				if(isCopyFromOriginalAllowedByDescriptor(elem)){
					PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
					_cadIDPropDescValuesInTC.put(pdmId, attrValues);
				}
			}
		}

		// The mos, props and attrs lists grow together, one entry per readable property. The
		// result array is therefore matched to attrs and mos by index, so these lists must stay
		// aligned.
		PropertyValue[] objValue = SOAAttributeHelper.getAttributes(mos, props);
		
		
		for(int ii=0; ii<objValue.length; ii++){
			if(objValue[ii] != null){
				AttributeInfo attrInfo = (AttributeInfo)attrs.get(ii);
				ModelObject mobj = (ModelObject)mos.get(ii);
				
				ArrayList elemsToProcess = (ArrayList)modelObjectElem.get(mobj);
					// One model object can back several elements, for example a shared parent
					// form. Each value read is copied into the cache entry of every element that
					// uses that object.
					for(Iterator iterator = elemsToProcess.iterator();iterator.hasNext();){
						OperationElement elem = (OperationElement)iterator.next();

						PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
						AttributeValueCollection attrValues = _cadIDPropDescValuesInTC.get(pdmId);
						if (attrValues == null) {
							attrValues = sm.newAttributeValueCollection();
						}
						_cadIDPropDescValuesInTC.put(pdmId, attrValues);
	
						SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
						PropertyValue propValue = new PropertyValue(objValue[ii].getMasterValue(), objValue[ii].getLocalizedValue());
						LogHolder.debug(attrName, " value in ", elem, " is ", objValue[ii].getMasterValue());
						AttributeValue attrValue = new AttributeValue(attrInfo, propValue);
	
						attrValues.add(attrValue);
					}
				
			}
		}
		
	}

    /**
     * Gets the Form objects associated with the model objects.
     *  
     */

    private void getFormObjectsAssociatedToModelObject(HashMap mapParentFormType,ArrayList desiredFormTypes) {
        // With no form types requested there is nothing to fetch.
        if (ObjectUtil.isEmpty(desiredFormTypes)) return;

        ModelObject[] mo = new ModelObject[mapParentFormType.keySet().size()];
        mo = (ModelObject[]) mapParentFormType.keySet().toArray(mo);
        String formTypes[] = new String[desiredFormTypes.size()];
        formTypes = (String[]) desiredFormTypes.toArray(formTypes);
        
        // The forms array is indexed as [parent][form type], in the same order as mo and
        // formTypes. A null entry leaves that type's placeholder unset for that parent.
        ModelObject[][] forms = SOAFormHelper.getForms(mo, formTypes);
        for(int i=0;i<mo.length;i++)
        {
        	HashMap mapFormType = (HashMap)mapParentFormType.get(mo[i]);
			for(int j=0; j<formTypes.length; j++) {
				if (forms[i][j] != null) {
					mapFormType.put(formTypes[j], forms[i][j]);
				}
			}
		}
    }

	/**
	 * This method retrieves the specified property values from Teamcenter.
	 *
	 * @param elems
	 * @param attrInfo
	 * @return Map(cadIdentifier,localized value)
	 * @throws CADPDMException
	 */
	@Override
	public HashMap getPropDescValuesfromTC(OperationElement[] elems, AttributeInfo attrInfo) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		ArrayList mos = new ArrayList();
		ArrayList props = new ArrayList();
		HashMap valueMap = new HashMap();
		HashMap modelObjectElem = new HashMap();
		HashMap mapParentFormType = new HashMap();
		ArrayList desiredFormTypes = new ArrayList();
		// First pass: groups the wanted form types under each parent object. Duplicate parents
		// share one inner map, and each form type is listed once in desiredFormTypes.
		for (int i = 0; i < elems.length; i++) {
			OperationElement elem = elems[i];
			SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
			Object[] result = getComponentAndType(elem,pdmName);
			ModelObject parent = (ModelObject) result[0];
			String formType = (String) result[1];
			if (parent != null && formType != null) {
				HashMap mapFormType = (HashMap) mapParentFormType.get(parent);
				if (mapFormType == null) {
					mapFormType = new HashMap();
				}
				mapFormType.put(formType, null);
				if (!desiredFormTypes.contains(formType)) {
					desiredFormTypes.add(formType);
				}
				mapParentFormType.put(parent, mapFormType);
			}
		}

		// Runs once for all parents so the form objects can be looked up in bulk. It fills each
		// inner map's formType keys, which were put with null values in the first loop.
		getFormObjectsAssociatedToModelObject(mapParentFormType, desiredFormTypes);

		for (int i = 0; i < elems.length; i++) {
			OperationElement elem = elems[i];
			boolean modelObjectExists = false;
			SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
			String propName = pdmName.getPropertyName();
			Object[] result = getComponentAndType(elem, pdmName);
			ModelObject component = (ModelObject) result[0];
			// When a form type was resolved, the parent object from the first pass is swapped for
			// its form object. If no form was found for that parent and type, component stays null
			// and the element gets a null value.
			if (result[0] != null && result[1] != null) {
				component = null;
				HashMap mapFormType = (HashMap) mapParentFormType.get(result[0]);
				if (mapFormType != null)
					component = (ModelObject) mapFormType.get(result[1]);
			}
			if (component != null) {
				mos.add(component);
				props.add(propName);
				// Several elements can resolve to the same model object, so each object keeps the
				// set of elements that its fetched value is copied to.
				HashSet models = (HashSet) modelObjectElem.get(component);
				if (models == null) {
					models = new HashSet();
				}
				models.add(elem);
				modelObjectElem.put(component, models);
				modelObjectExists = true;
			}

			// Elements whose object or form could not be resolved still get a key in the result,
			// mapped to null, so callers see every element.
			if (!modelObjectExists)
				valueMap.put(elem.getCADIdentifier(), null);

		}
		// Versions below Teamcenter 11 are asked to load the property when its display value is
		// missing. Version 11 and above skip that load.
		boolean loadPropIfDisplayIsMissing = !((SOAVersionInfo) sm.getPDMOperationHandler().getVersionInfo()).isTeamcenter11OrHigher();
		PropertyValue[] objValue = SOAAttributeHelper.getAttributes(mos, props, loadPropIfDisplayIsMissing);
		// objValue is indexed in step with mos, so getAttributes must return one value per
		// (object, property) pair in the order they were added. One object can sit at several
		// indices, and each such index writes the same elements again.
		for (int ii = 0; ii < objValue.length; ii++) {
			ModelObject mobj = (ModelObject) mos.get(ii);
			HashSet elemsForProp = (HashSet) modelObjectElem.get(mobj);
			Iterator iter = elemsForProp.iterator();
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				valueMap.put(elem.getCADIdentifier(), objValue[ii].getLocalizedValue());
			}
		}
		return valueMap;
	}

	private Object[] getComponentAndType(OperationElement elem, SOAAttributeName attr) throws CADPDMException {
		ModelObject item = SOAItemHelper.getExistingItem(elem);
		ModelObject itemRev = SOAItemHelper.getExistingItemRev(elem);
		ModelObject dataset = SOADatasetHelper.getExistingDataset(elem);

		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		boolean isRevised = false;
		// An item with no existing revision during a revise action falls back to the old revision
		// id, so properties are read from the revision being revised.
		if (item != null && itemRev == null) {
			String oldRevId = info.getOldItemRevision();
			SaveActionState actionState = ((CheckInElement) elem).getSaveAsInfo().getActionState();
			if (actionState.isReviseState() && !ObjectUtil.isEmpty(oldRevId)) {
				isRevised = true;
				itemRev = SOAItemHelper.getExistingItemRev((Item) item, oldRevId);
			}
		}

		SOASaveAsInfo saveAsInfo = (SOASaveAsInfo) ((CheckInElement) elem).getSaveAsInfo();
		// If the save-as descriptor drives the model, item, revision and dataset all come from the
		// save-as revision and replace the objects found above.
		if (isSaveAsDescriptorUsedByModel(elem)) {
			itemRev = saveAsInfo.getSaveAsItemRevision();
			item = SOAItemHelper.getExistingItem((ItemRevision) itemRev);
			dataset = SOADatasetHelper.getExistingDataset(info, (ItemRevision)itemRev);
		}

		// After a revise, the dataset is looked up under the old revision that was found in place
		// of the missing one.
		if (dataset == null && isRevised && itemRev != null) {
			dataset = SOADatasetHelper.getExistingDataset(info, (ItemRevision)itemRev);
		}

		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		String itemType = SOAItemHelper.getItemTypeString(elem);
		Object[] result = attr.getComponentandType(pdh, item, itemRev, dataset, itemType);

		// A form attribute with a component but no form type falls back to the master form type
		// when its component class is the item master or item revision master. Any other class
		// leaves the type null.
		if (result[0] != null && result[1] == null && attr.isFormAttribute()) {
			String compType = attr.getComponentClass();
			if (compType.equals(SOAAttributeName.ITEM_MASTER.getString()))
				result[1] = SOAAttributeName.ITEM_MASTER.getString();
			else if (compType.equals(SOAAttributeName.ITEM_REVISION_MASTER.getString()))
				result[1] = SOAAttributeName.ITEM_REVISION_MASTER.getString();
		}
		return result;

	}

	public boolean isNewDescValueSameAsPDMValue(ModelObject mo, String newDescValue) {
		boolean isValueFromPDM = false;
		String pdmvalue = "";
		if (mo != null) {
			try {
				Property prop = SOAModelManagerHelper.reflectGetProperty(mo, "object_desc");//Item,ItemRevision,Dataset all have object_desc
				pdmvalue = (prop != null) ? prop.getStringValue() : "";
			} catch (NotLoadedException e) {
				LogHolder.log(Log.ERROR, e);
			}
		}

		// Empty or missing values on both sides count as equal. A description that could not be
		// loaded leaves pdmvalue as "", so it then matches only an empty new value.
		if (ObjectUtil.isEmpty(pdmvalue) && ObjectUtil.isEmpty(newDescValue) || pdmvalue.equals(newDescValue))
			isValueFromPDM = true;

		return isValueFromPDM;
	}

	public boolean isNewDescValueSameAsPDMValue(AttributeInfo info, OperationElement elem, String newDescValue) throws CADPDMException {
		boolean isValueFromPDM = false;
		String ITEMDESC = "Item.object_desc";
		String ITEMREVDESC = "ItemRevision.object_desc";
		String DSTDESC = "Dataset.object_desc";
		String pdmName = info.getPDMName().toString();
		SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
		ModelObject mo = null;
		// The PDM name is matched by suffix, so any prefix in front of these names still selects
		// the item, revision or dataset. Other names leave mo null, which compares as an empty PDM
		// value.
		if (pdmName.endsWith(ITEMDESC)) {
			mo = soaInfo.getIMANComponentItem();
		} else if (pdmName.endsWith(ITEMREVDESC)) {
			mo = soaInfo.getIMANComponentItemRevision();
		} else if (pdmName.endsWith(DSTDESC)) {
			mo = soaInfo.getIMANComponentDataset();
		}

		isValueFromPDM = isNewDescValueSameAsPDMValue(mo, newDescValue);

		return isValueFromPDM;
	}

	public boolean isDescProperty(AttributeInfo info) {
		boolean isDescProperty = false;
		String ITEMDESC = "Item.object_desc";
		String ITEMREVDESC = "ItemRevision.object_desc";
		String DSTDESC = "Dataset.object_desc";
		String pdmName = info.getPDMName().toString();
		if (pdmName.endsWith(ITEMDESC) || pdmName.endsWith(ITEMREVDESC) || pdmName.endsWith(DSTDESC)) {
			isDescProperty = true;
		}
		return isDescProperty;

	}

	public AttributeValue getDescValue(AttributeInfo info, OperationElement elem) throws CADPDMException {
		String ITEMDESC = "Item.object_desc";
		String ITEMREVDESC = "ItemRevision.object_desc";
		String DSTDESC = "Dataset.object_desc";
		AttributeValue value = null;
		String pdmName = info.getPDMName().toString();
		if (pdmName.endsWith(ITEMDESC)) {
			value = new AttributeValue(info, SOAItemHelper.getItemDescription(elem));
		} else if (pdmName.endsWith(ITEMREVDESC)) {
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
			String strValue = SOAItemHelper.getItemRevDescription(elem);
			// An empty revision description is copied from the original revision only when the
			// descriptor asks for it. The copied text is also stored on the element's PDM info.
			if (ObjectUtil.isEmpty(strValue) && pdh.isCopyFromOriginal(elem, (SOAAttributeName) info.getPDMName())) {
				strValue = SOAItemHelper.getOriginalItemRevDescription(elem);
				SOAInfo imanInf = (SOAInfo) elem.getPDMInfo();
				imanInf.setItemRevisionDsc(strValue, null);
			}
			value = new AttributeValue(info, strValue);

		} else if (pdmName.endsWith(DSTDESC)) {
			value = new AttributeValue(info, SOADatasetHelper.getDescription(elem));
		}
		return value;
	}

	/**
	 * Gets the current (unmodified) PDM values for any create descriptor properties and writes them to the CAD.
	 *
	 * @param c
	 */
	@Override
	public void writeAttributeValuesToCadOnSave(OperationCollection c) {
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
		CADOperationHandler cad = sm.getCADOperationHandler();
		AttributeInfoCollection cadToPDMInfoCollection = null;
		AttributeInfoCollection pdmToCADInfoCollection = null;
		try {
			// Values for rows not selected in the save dialog are fetched before any element is
			// processed, so the loop below can read them.
			getPropValuesfromTCForRowsNotSelectedInSaveDialog(c);
			if(c instanceof CheckInCollection){
				loadCopyFromOriginalForNonDescProperty(c.toArray());
			}
			Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
			while (iter.hasNext()) {
				OperationElement elem = (OperationElement) iter.next();
				String itemType = SOAItemHelper.getItemTypeString(elem);
				SOADatasetHelper.getDatasetTypeString(elem);

				AttributeValueCollection attrValues = sm.newAttributeValueCollection();
				AttributeValueCollection newValues = sm.newAttributeValueCollection();
				cadToPDMInfoCollection = sm.getAttributeMap().cadToPDM(elem.getCADIdentifier().getCADType());
				populatePropertyValueForWritingToCad(elem,cadToPDMInfoCollection,attrValues);
				Iterator attrIter = attrValues.getIterator();
				while(attrIter.hasNext()){
					AttributeValue attrValue = (AttributeValue) attrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrValue.getPDMName();
					// Long attributes are never written back to CAD from this path.
					if (SOAAttributeHelper.islongAttribute(attrValue, false))
						continue;

					// In the CAD-to-PDM pass a null value is sent as an empty string, so the CAD
					// attribute is cleared. In the PDM-to-CAD pass below, null values are skipped
					// instead.
					if (attrValue.getValue() == null) {
						attrValue.setValue("");
					}
					newValues.add(attrValue);

					// Property type 2 is handled as a date. Only new and register-new operations
					// convert a single-valued date to the default format. The same value is then
					// added to newValues a second time.
					if (attrValue.getAttributeInfo().getPropType() == 2 && (sm.getOperationType() == OperationType.NEW || sm.getOperationType() == OperationType.REGISTER_NEW)) // setting date attribute value for date attributes
					{
						String[] strArr = attrValue.getValues();
						String str;
						Object obj = null;
						if (strArr.length == 1) {
							str = strArr[0];
							obj = SOAGUIHelper.convertCalendarDateIntoDefaultFormat(str);
							attrValue.setValue(obj);
							newValues.add(attrValue);
						}
					}
				}
				pdmToCADInfoCollection = sm.getAttributeMap().pdmToCAD(elem.getCADIdentifier().getCADType());
				attrValues=sm.newAttributeValueCollection();
				populatePropertyValueForWritingToCad(elem, pdmToCADInfoCollection, attrValues);
				attrIter=attrValues.getIterator();
				while(attrIter.hasNext()){
					AttributeValue attrValue = (AttributeValue) attrIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrValue.getPDMName();
					if (!SOAAttributeHelper.islongAttribute(attrValue, false)) {
						if (attrValue.getValue() != null)
							newValues.add(attrValue);
					}
				}

				// System properties such as item id, name, type, revision id and dataset name come
				// from the element itself rather than from the property fetch. They are added
				// after the mapped values.
				AttributeInfoCollection infoCollection = new AttributeInfoCollectionImpl();
				if(cadToPDMInfoCollection != null) {
					Iterator iterInfo = cadToPDMInfoCollection.getIterator();
					while(iterInfo.hasNext()) {
						infoCollection.add((AttributeInfo)iterInfo.next());
					}
				}
				if(pdmToCADInfoCollection != null) {
					Iterator iterInfo = pdmToCADInfoCollection.getIterator();
					while(iterInfo.hasNext()) {
						infoCollection.add((AttributeInfo)iterInfo.next());
					}
				}
				String itemID = SOAItemHelper.getExistingItemID(elem);
				String itemRevID = SOAItemHelper.getExistingRevID(elem);
				String itemName = SOAItemHelper.getName(elem);
				String dsName = SOADatasetHelper.getName(elem);
				MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(elem);
				Iterator attrInfoIter = infoCollection.getIterator();
				AttributeInfo attrInfo;
				while(attrInfoIter.hasNext()) {
					attrInfo = (AttributeInfo)attrInfoIter.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					String property = pdmName.getPropertyName();
					String compClass = pdmName.getComponentClass();
					AttributeValue attrValue = null;
					if(compClass.equals(SOAAttributeName.ITEM.toString()))
					{
						if(property.equals("item_id"))
							attrValue = new AttributeValue(attrInfo, itemID);
						else if(property.equals("object_name"))
						{
							String localizedItemName = SOAItemHelper.getLocalizedItemName(elem);
							PropertyValue propValue = new PropertyValue(itemName, localizedItemName);
							attrValue = new AttributeValue(attrInfo, propValue);
						}
						else if(property.equals("object_type"))
						{
							String itemTypeLocalizedValue = SOAItemHelper.getItemTypeLocalizedString(elem);
							PropertyValue propValue = new PropertyValue(itemType, itemTypeLocalizedValue);
							attrValue = new AttributeValue(attrInfo, propValue);
						}
						else if(pdmName.isMFKAttribute(itemType))
						{
							PropertyValue propValue = new PropertyValue(mfkID.getPropertyValue(property), mfkID.getLocalizedPropertyValue(property));
							attrValue = new AttributeValue(attrInfo, propValue);
						}
					}
					else if(compClass.equals(SOAAttributeName.ITEM_REVISION.toString()))
					{
						if(property.equals("item_revision_id"))
							attrValue = new AttributeValue(attrInfo, itemRevID);
					}
					else if(compClass.equals(SOAAttributeName.DATASET.toString()))
					{
						if(property.equals("object_name"))
							attrValue = new AttributeValue(attrInfo, dsName);
					}
					if(attrValue != null)
						newValues.add(attrValue);
				}
				// The modification stamp is set only when the CAD handler reports that it wrote
				// attributes.
				if (cad.setCreateDescAttributes(elem, newValues)) {
					StampHelper.setIntegrationModAttr(elem);
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.DEBUG,"Error copying CreateDesc values back to CAD",e);
		}finally{
			if (cadToPDMInfoCollection != null)
			{
				cadToPDMInfoCollection.resetMissingAttrActionStatus();
			}
			if (pdmToCADInfoCollection != null)
			{
				pdmToCADInfoCollection.resetMissingAttrActionStatus();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.soa.SOAOperationHandler#updateCreateDescValueForNonMaster(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.AttributeValue)
	 */
	@Override
	public boolean updateCreateDescValueForNonMaster(OperationElement master, OperationElement nonMaster, AttributeValue attrValue) {
		boolean result = false;
		try {
			SOAAttributeName pdmName = (SOAAttributeName)attrValue.getPDMName();
			AttributeValueCollection masterAttrValues = (AttributeValueCollection)getMandatoryAttrValuesMap().get(master.getCADIdentifier());
			if(masterAttrValues!=null) {
				String itemType = SOAItemHelper.getItemTypeString(master);
				String dsType = SOADatasetHelper.getDatasetTypeString(master);
				PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(master);
				AttributeValue masterAttrValue = pdh.getPropDescValue(masterAttrValues, pdmName, itemType, dsType);
				// The master value is copied only if it is a single non-empty value. List values
				// and blank values leave the non-master unchanged.
				if(masterAttrValue!=null && masterAttrValue.getValue()!=null && !(masterAttrValue.getValue() instanceof ArrayList) && !ObjectUtil.isEmpty(masterAttrValue.getValue().toString())) {
					AttributeValueCollection nonMasterAttrValues = (AttributeValueCollection)getMandatoryAttrValuesMap().get(nonMaster.getCADIdentifier());
					AttributeValue nonMasterAttrValue = (nonMasterAttrValues!=null)?pdh.getPropDescValue(nonMasterAttrValues, pdmName, itemType, dsType):null;
					if(nonMasterAttrValue!=null) {
						nonMasterAttrValue.setValue(masterAttrValue.getValue());
						result = true;
						LogHolder.log(Log.DEBUG, "Setting generic's <" + master + "> Create Desc property " + pdmName
								+ " value for instance " + nonMaster);
					}

				}
			}
		}catch (CADPDMException e) {
			LogHolder.log(Log.WARNING, " Error writing back CreateDesc values for non Masters.", e.getCause());
		}
		return result;
	}

	public boolean validateSystemProperty(OperationElement elem) {
		boolean result = true;
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
		ServiceManager sm = ServiceManagerHolder.get();
		try {
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			SOAAttributeName pdmName = new SOAAttributeName("Item.object_name");
			String itemName = SOAItemHelper.getName(elem);

			SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
			String itemNameFromPdm = null;

			boolean itemInPDM = ((SOAInfo)elem.getPDMInfo()).isItemInPDM().isTrue();
			if(itemInPDM) {
				Item item = SOAItemHelper.getExistingItem(elem);
				itemNameFromPdm = SOAItemHelper.getName(item);
			}
			CADType cadType = elem.getCADIdentifier().getCADType();
			AttributeInfoCollection cadInfos = (sm.getAttributeMap() == null) ? null : sm.getAttributeMap().cadToPDM(cadType);
			// The item name is validated only when it differs from the PDM name or the item is not
			// yet in PDM. A name the validator rejects is cleared and makes the result false.
			if (propDesc != null && (ObjectUtil.isEmpty(itemNameFromPdm) || !itemNameFromPdm.equals(itemName))) {
				AttributeInfo info = pdh.getAllDescriptorProperties(itemType,dsType).getByPDMName(pdmName);
				AttributeValue value = new AttributeValue(info, itemName);
				SOAPropertyValidationHelper validator = new SOAPropertyValidationHelper();
				AttributeInfo cadInfo = null;
				if (cadInfos != null) {
					cadInfo = cadInfos.getByAttrName(pdmName, elem);
				}
				PropertyValue propValue = validator.validateProperty(value, propDesc, null, itemType, dsType, getDescriptor(elem), cadInfo);
				String itemNameFromValidator = (propValue != null) ? (String) propValue.getMasterValue() : null;
				if (ObjectUtil.isEmpty(itemNameFromValidator)) {
					result = false;
					((SOAInfo)elem.getPDMInfo()).setItemName("",null);
				} else {
					((SOAInfo) elem.getPDMInfo()).setItemName(itemNameFromValidator, (String) propValue.getLocalizedValue());
				}
			}
			// An empty name with no exhaustive list of values is filled from the PDM item. For a
			// new item it is filled from the item id, unless the name is a multi-field key
			// property or this is register-new with manual item id off.
			if (itemName.length() == 0 && ((propDesc == null) || (!SOAAttributeHelper.isExhaustiveLOV(propDesc)))) {
				SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();
				if (itemInPDM) {
					Item item = SOAItemHelper.getExistingItem(elem);
					itemName = SOAItemHelper.getName(item);
				} else {
					boolean isItemNameMfkProp = pdmName.isMFKAttribute(itemType);
					boolean isManageNewOp = sm.getOperationType().isRegisterNew();
					boolean isManualItemIdEnabled = sm.getConfig().getRegisterEnableManualItemID();
					if (!isItemNameMfkProp && !(isManageNewOp && !isManualItemIdEnabled)) {
						itemName = soaInfo.getItemID();
					}

				}
				soaInfo.setItemName(itemName,null);
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.DEBUG, " ", e.getCause());
		}
		return result;
	}

	/**
	 * Perform property validation on create descriptor values like MFKID values and itemName.
	 *
	 * @param elems
	 * @return false if an item name fails validation
	 */
	public boolean validateCreateDescValues(OperationElement[] elems) {
		boolean result = true;
		for(int i=0; i<elems.length; i++) {
			OperationElement elem = elems[i];
			if(!validateSystemProperty(elem)) {
				result = false;
			}
			// Multi-field key properties are validated for every element, but their outcome does
			// not affect the return value.
			SOAPropertyValidationHelper helper = new SOAPropertyValidationHelper();
			helper.validateMFKProperties(elem);
		}
		return result;
	}

    /**
     * Checks if the specified pdm attribute is empty.
     * 
     * @param elem
     *            the operation element.
     * @param pdmName
     *            the PDM attribute name.
     * @return <code>true</code> if its a system property and has no value.
     */
    public boolean isSystemPropertyEmpty(OperationElement elem, SOAAttributeName pdmName)
    {
        // Anything not in the three known system properties, or with no default value field,
        // reports false.
        boolean result = false;
        String strValue = null;
        try
        {
            if (pdmName.hasDefaultValueField())
            {
                String pdmNameString = pdmName.getComponentClass().concat(".").concat(pdmName.getPropertyName());
                boolean found = false;
                // Only these three component.property names are checked, built as for example
                // "Item" + "." + "item_id".
                if (pdmNameString.equals("Item.item_id"))
                {
                    found = true;
                    strValue = SOAItemHelper.getExistingItemID(elem);
                }
                else if (pdmNameString.equals("Item.object_name"))
                {
                    found = true;
                    strValue = SOAItemHelper.getName(elem);
                }
                else if (pdmNameString.equals("ItemRevision.item_revision_id"))
                {
                    found = true;
                    strValue = SOAItemHelper.getExistingRevID(elem);
                }

                if (found)
                {
                    if (ObjectUtil.isEmpty(strValue)) result = true;
                }
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#setAttributesAndUpdateMFK(java.util.Collection,
     *      java.util.HashMap)
     */
    @Override
    public void setAttributesAndUpdateMFK(Collection c, HashMap cadIDAndNewMFKMap) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationElement[] elemArray = new OperationElement[c.size()];
        elemArray = (OperationElement[]) c.toArray(elemArray);
        for (int i = 0; i < elemArray.length; i++)
        {
            OperationElement elem = elemArray[i];

            // save off old Multikey ID.
            MultiFieldKeyID oldID = SOAInfo.class.cast(elem.getPDMInfo()).getMultiFieldKeyID();
            // Take a copy because the call below may change the element's multi-field key in
            // place, and the copy keeps the earlier value for comparing and restoring.
            if (oldID != null) oldID = oldID.createCopy();

            // copying the attributes may change the MFK ID
            setAttributesAndUpdateMFK(elem);

            if (sm.getOperationType().isSave())
            {
                // check to see if multikey id is changed.
                MultiFieldKeyID newMFKID = SOAItemHelper.getExistingMFKID(elem);
                SOAInfo soaInfo = (SOAInfo) elem.getPDMInfo();

                // Only applies while the item's existence in the PDM is unknown and the copied
                // attributes gave a different key, either another ID or another item type (type
                // compared ignoring case).
                if (soaInfo.isItemInPDM().isUnknown() && newMFKID != null && (!oldID.equals(newMFKID) || !oldID.getItemType().equalsIgnoreCase(newMFKID.getItemType())))
                {
                    // mark the element to be saved as a copy or as new
                    if (sm.getOperationSubType().isSaveAsSelected())
                    {
                        ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
                    }
                    else
                    {
                        ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVENEW);
                    }

                    // The new key is kept in the caller's map, keyed by the CAD identifier, when a
                    // map is given.
                    if (cadIDAndNewMFKMap != null) cadIDAndNewMFKMap.put(elem.getCADIdentifier(), newMFKID);

                    // put back old multi key id in elem.
                    soaInfo.setMultiFieldKeyID(oldID);
                }

                // A changed revision also turns the element into a new save or a copy, but only
                // while the revision's existence in the PDM is unknown.
                if (soaInfo.isItemRevisionInPDM().isUnknown())
                {
                    String itemRev = soaInfo.getItemRevision();
                    // A null current revision counts as changed, and so does one that differs from
                    // the old revision ignoring case.
                    if (!(itemRev != null && itemRev.equalsIgnoreCase(soaInfo.getOldItemRevision())))
                    {
                        if (sm.getOperationSubType().isSaveAsSelected())
                        {
                            ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
                        }
                        else
                        {
                            ((CheckInElement) elem).getSaveAsInfo().setActionState(SaveActionState.SAVENEW);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the mapped CAD attributes of the element and copies them to the PDM side.
     * 
     * @param elem
     *            the operation element.
     * @throws CADPDMException
     */
    @Override
    public void setAttributesAndUpdateMFK(OperationElement elem) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        AttributeCopier attrCopier = sm.getAttributeCopier();
        SOAItemHelper.getItemTypeString(elem);
        boolean foundAttributes = false;
        AttributeValueCollection allAttrValues = sm.newAttributeValueCollection();
        // Both the plain CAD-to-PDM mapping and the PDM-info mapping are read in one request to
        // the CAD side, and either may be null.
        AttributeInfoCollection attrinfos = sm.getAttributeMap().cadToPDM(elem.getCADIdentifier().getCADType());
        AttributeInfoCollection attrinfosPdmInfo = sm.getAttributeMap().cadToPDMInfo(elem.getCADIdentifier().getCADType());
        AttributeInfoCollection allAttrInfo = new AttributeInfoCollectionImpl();

        if (attrinfos != null) allAttrInfo.addAll(attrinfos);
        if (attrinfosPdmInfo != null) allAttrInfo.addAll(attrinfosPdmInfo);

        if (allAttrInfo != null)
        {
            CADOperationHandler cad = sm.getCADOperationHandler();
            foundAttributes = cad.getAttributes(elem, allAttrInfo, allAttrValues);
        }

        // When the CAD side reports no attributes, nothing is copied and the key stays as it was.
        if (foundAttributes)
        {
            // apply the item type attribute mapping
            setItemTypeAttrMapping(new OperationElement[] { elem }, new AttributeValueCollection[] { allAttrValues });

            // The three copy passes run after the item type mapping, in this order: PDM-info key
            // fields, other key fields, then PDM-info fields outside the key.
            attrCopier.cadToPDM(elem, allAttrValues, AttributeCopier.CadToPdmMappingType.cadToPDMInfoMFK);
            attrCopier.cadToPDM(elem, allAttrValues, AttributeCopier.CadToPdmMappingType.cadToPDMNonPDMInfoMFK);
            attrCopier.cadToPDM(elem, allAttrValues, AttributeCopier.CadToPdmMappingType.cadToPDMInfoNonMFK);
        }
    }

    /**
     * Updates dependencies.
     * 
     * @param c
     *            the check out collection.
     * @throws CADPDMException
     * @throws UserPauseException 
     * @throws UserCancelException 
     */
    @Override
    public void updateDependencies(CheckOutCollection c) throws CADPDMException, UserPauseException, UserCancelException
    {
        SOARevIDHelper helper = new SOARevIDHelper();
        helper.updateDependencies(c);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#isBOMComponent(com.solneno.cadpdm.OperationElement,
     *      com.solneno.cadpdm.CADRelation, boolean)
     */
    @Override
    public boolean isBOMComponent(OperationElement parentElem, CADRelation rel, boolean bomWillUpdate) throws CADPDMException
    {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();
        SOABOMMediator m = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);
        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        CADType parentType = parentElem.getCADIdentifier().getCADType();
        String[] views;
        views = map.getParentViewTypes(parentType);
        // A parent type mapped to more than one view type is rejected, and one with no view type
        // never yields a BOM component.
        int nViews = views.length;
        if (nViews > 1)
        {
            throw new PDMException(parentElem + " has multiple view types");
        }

        // Given the relation, get the original child element.
        OperationCollection c = parentElem.getOperationCollection();
        // The child is looked up in the parent's own collection, and a child absent from it yields
        // false.
        OperationElement childElem = c.getAny(rel.getChild());

        if (nViews == 1 && childElem != null)
        {
            result = m.canAddToBOM(views[0], parentElem, rel, childElem, bomWillUpdate);
        }

        return result;
    }

    /**
     * Reloads the UOM's isModifiable flag for the existing items of the elements that have a UOM attribute.
     * 
     * @param elems
     *            the operation elements.
     */
    public static void refreshItemsForUOM(OperationElement[] elems)
    {
        // Collects the existing items of elements that carry a UOM mapping, then reloads them in
        // one batch.
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        ServiceManager sm = ServiceManagerHolder.get();
        SOARefreshManager rm = ssm.getSOARefreshManager();

        Collection<ModelObject> mobjs = new ArrayList<ModelObject>();
        try
        {
            for (int i = 0; i < elems.length; i++)
            {
                OperationElement elem = elems[i];
                String itemType = SOAItemHelper.getItemTypeString(elem);
                String dsType = SOADatasetHelper.getDatasetTypeString(elem);
                PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

                // base item property descriptors
                AttributeInfoCollection attrInfos = pdh.getAllDescriptorProperties(itemType, dsType);

                // search for uom's attribute info in property descriptors
                AttributeInfo attrInfo = attrInfos == null ? null : attrInfos.getByPDMName(new SOAAttributeName("Item.uom_tag"));

                // if not found, then search for uom's attribute info in cad-pdm attr mapping.
                if (attrInfo == null)
                {
                    AttributeInfoCollection cadAttrInfos = sm.getAttributeMap().cadToPDM(elem.getCADIdentifier().getCADType());
                    attrInfo = cadAttrInfos == null ? null : cadAttrInfos.getByPDMName(new SOAAttributeName("Item.uom_tag"));
                }

                if (attrInfo != null)
                {
                    Item item = SOAItemHelper.getExistingItem(elem);
                    // Elements whose item does not yet exist in the PDM are skipped.
                    if (item != null)
                    {
                        mobjs.add(item);
                    }
                }
            }

            // load uom having 'is_modifiable' attribute.
            LogHolder.debug("...reloading UOM's isModifiable flag.");
            // An empty batch skips the reload call.
            if (!ObjectUtil.isEmpty(mobjs)) rm.loadUOMWithIsModifiableFlag(mobjs.toArray(new ModelObject[0]));
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.DEBUG, "Error refreshing Items' properties for reloading UOMs' isModifiable flag", e);
        }
    }

    /**
     * Returns the IDs of the element's children that are missing from the collection.
     * 
     * @param elem
     *            the parent element.
     * @param c
     *            the operation collection.
     * @return the IDs of the missing children.
     */
    public ArrayList<CADIdentifier> getMissing(OperationElement elem, OperationCollection c)
    {
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getOperationType();
        sm.getOperationSubType();
        CADRelation[] rels;
        ArrayList<CADIdentifier> missingChildList = new ArrayList<CADIdentifier>();
        rels = elem.getRelations();
        // A null relation array yields an empty list.
        for (int i = 0; rels != null && i < rels.length; i++)
        {

            CADIdentifier childId = rels[i].getChild();
            // A child counts as missing when the collection holds no non-missing element for its
            // ID, and each ID is listed once, in relation order.
            OperationElement child = c.getNonMissing(childId);
            if (child == null && !missingChildList.contains(childId))
            {
                missingChildList.add(childId);
            }
        }
        return missingChildList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.PDMOperationHandler#hasParentMissingDRChildren(com.solneno.cadpdm.OperationElement,
     *      java.util.ArrayList)
     */
    @Override
    public PDMOperationHandler.DRCheck hasParentMissingDRChildren(OperationElement elem, ArrayList missingChildIDs) throws CADPDMException
    {
        // The check is skipped entirely under SWIM, which returns DRConditionNone and adds no IDs.
        PDMOperationHandler.DRCheck result = PDMOperationHandler.DRCheck.DRConditionNone;

        if (!ServiceManagerHolder.get().isSwim())
        {

            SOAMetadataMediator metadata = (SOAMetadataMediator) ServiceManagerHolder.get().getMediator(SOAMetadataMediator.class);

            OperationCollection c = elem.getOperationCollection();

            // Check to see if parent has missing children. If none, then theres nothing to do.
            ArrayList<CADIdentifier> missingChildren = getMissing(elem, c);
            if (!ObjectUtil.isEmpty(missingChildren))
            {
                // The cloned state is read once per parent and used for every missing child.
                boolean isParentCloned = metadata.getIsCloned(elem);

                // For each missing child ID, check to see if its:
                // 1) Derived-From Resolved - TXR (PRIORITY)
                // OR
                // 2) a child of a cloned parent.
                Iterator<CADIdentifier> missingChildIter = missingChildren.iterator();

                while (missingChildIter.hasNext())
                {
                    boolean isDr = false;
                    CADIdentifier missingChild = missingChildIter.next();

                    // Check for DR
                    CADRelation childRel = getRelationFromCadId(elem, missingChild);

                    // A child registered under another name counts as derived-from resolved, and
                    // this takes priority over the cloned case.
                    isDr = getCadIDFromRegistryForMissingChild(elem, missingChild, childRel) != null;
                    if (isDr)
                    {
                        result = PDMOperationHandler.DRCheck.DRConditionTXR;
                        missingChildIDs.add(missingChild);
                    }
                    else
                    {
                        // cloned
                        if (isParentCloned)
                        {
                            missingChildIDs.add(missingChild);
                        }
                    }
                }

                // TXR wins over Cloned: Cloned is returned only when no child was derived-from
                // resolved.
                if (result == PDMOperationHandler.DRCheck.DRConditionNone && isParentCloned)
                {
                    result = PDMOperationHandler.DRCheck.DRConditionCloned;
                }
            }
        }

        return result;
    }

    /**
     * Get the cad relation for the missing child
     * 
     * @param parent
     *            the parent element.
     * @param childId
     *            the child ID.
     * @return the last relation of the parent to this child, or <code>null</code>.
     */
    public CADRelation getRelationFromCadId(OperationElement parent, CADIdentifier childId)
    {
        CADRelation relation = null;
        CADRelation[] rels = parent.getRelations();
        for (int i = 0; rels != null && i < rels.length; i++)
        {
            // The identifiers are compared by reference, and when several relations match, the
            // last one wins.
            if (rels[i].getChild() == childId)
            {
                relation = rels[i];
            }
        }
        return relation;
    }

    /** Returns the registry's ID for a child registered under another name, or <code>null</code>. */
    public CADIdentifier getCadIDFromRegistryForMissingChild(OperationElement parent, CADIdentifier childID, CADRelation cadRel)
    {
        CADIdentifier result = null;

        ServiceManager sm = ServiceManagerHolder.get();
        Registry r = sm.getRegistry();

        // Does the object exist in the PDM * under another name*?
        RegistryRelation regRel = r.getRegistryRelationByOldName(parent, childID, cadRel);
        if (regRel != null)
        {
            CADIdentifier newID = regRel.getCADIdentifier();
            // A registry entry with the same ID is not a rename, so it yields null.
            if (!newID.equals(childID)) result = newID;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#setOperandForCheckedOutElem(com.solneno.cadpdm.OperationElement)
     */
    @Override
    public void setOperandForCheckedOutElem(OperationElement elem) throws CADPDMException
    {
        boolean exportIfCheckOut = ((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManExportIfCheckOut();
        // The operand is left untouched when checked-out models are exported, for folder elements,
        // and when no local file exists.
        if (!exportIfCheckOut && !(elem instanceof SOAFolderElement))
        {
            CADFile file = elem.getCADFile();
            if (file.hasFile() && file.exists())
            {
                // A model reserved by this element or by anyone else is not fetched again, and an
                // unreserved one is.
                if (((CheckOutElement) elem).isReserved() || SOADatasetHelper.isReservedByAnyone(elem))
                {
                    elem.setOperand(false);
                }
                else
                {
                    elem.setOperand(true);
                }
            }
        }
    }

    /**
     * Set Operands for selected elements based on state of the iman element in PDM.
     * 
     * @param c
     *            the operation collection.
     * @param newDependencies
     *            the elements to update instead of the collection for manager operations, or <code>null</code>.
     * @throws CADPDMException
     */
    @Override
    public void updateOperands(OperationCollection c, Collection newDependencies) throws CADPDMException
    {
        boolean exportIfCheckOut = ((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManExportIfCheckOut();

        Collection nonMasterElements = null;
        OperationElement elem;
        Iterator iter;
        ServiceManager sm = ServiceManagerHolder.get();
        SynchronizationHandler sh = sm.getSynchronizationHandler();

        // File existence is synchronised before any operand is decided.
        sh.doesModelFileExistsInDirectory(c);

        iter = c.getIterator();
        // Manager operations with new dependencies update only those elements, not the whole
        // collection.
        if (ServiceManagerHolder.get().getOperationType().isManager() && newDependencies != null) iter = newDependencies.iterator();
        while (iter.hasNext())
        {
            elem = (OperationElement) iter.next();
            // Non-master elements are deferred because their operand is taken from their master's
            // operand, which must already be set.
            if (!elem.isMaster())
            {
                if (nonMasterElements == null) nonMasterElements = new ArrayList();
                if (!nonMasterElements.contains(elem)) nonMasterElements.add(elem);
                continue;
            }
            updateOperand(elem, exportIfCheckOut, true);
        }

        // for open BOM or send from PSE, set the operands for UG geometry
        if (c.getDependencyAction().isOpenBOMOrSendFromPSE())
        {
            // Runs before the non-master pass, so that pass sees the UG geometry operands.
            SOADependencyCollector.setOperandForUGGeometry(c);
        }

        // now take care of the non master elements.
        if (nonMasterElements != null)
        {
            iter = nonMasterElements.iterator();
            while (iter.hasNext())
            {
                elem = (OperationElement) iter.next();
                updateOperand(elem, exportIfCheckOut, false);
            }
        }
    }

    /**
     * Sets the operands of all elements in the collection.
     * 
     * @param c
     *            the operation collection.
     * @throws CADPDMException
     */
    @Override
    public void updateOperands(OperationCollection c) throws CADPDMException
    {
        updateOperands(c, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#hasLaterVersionInTC(com.solneno.cadpdm.OperationElement)
     */
    @Override
    public boolean hasLaterVersionInTC(OperationElement elem) throws CADPDMException
    {

        boolean result = false;
        OperationElement elemToCheck = getMasterOperationElement(elem);

        StampInfo info = elemToCheck.getPDMInfo().getStampInfo();

        StampComparison stampComp = info.isNewVersionInPDM(elemToCheck);

        result = stampComp.isNewer();
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#isVersionLatest(com.solneno.cadpdm.OperationElement)
     */
    @Override
    public boolean isVersionLatest(OperationElement elem) throws CADPDMException
    {

        boolean result = false;
        ServiceManager sm = ServiceManagerHolder.get();
        OperationType opType = sm.getOperationType();
        OperationElement masterElem = getMasterOperationElement(elem);

        // Outside check-in and manager operations, "latest" means dataset 0, and other operations
        // compare the PDM stamp instead.
        if (!opType.isCheckIn() && opType != OperationType.MANAGER)
        {
            result = SOADatasetHelper.isDataset0(elem);
            if (result)
            {
                // a non-master element is only latest if its master is dataset 0 too;
                // otherwise release the master's reservation.
                if (!elem.isMaster())
                {
                    result = SOADatasetHelper.isDataset0(masterElem);
                    if (!result)
                    {
                        // The master is not latest, so the reservation is released on the master
                        // and on every element that depends on it.
                        reserveMasterElems(masterElem, false);
                    }
                }
            }
            else
            {
                // reset reservation
                ((CheckOutElement) elem).setReserved(false);

                if (elem.isMaster())
                {
                    reserveMasterElems(elem, false);
                }
            }
        }
        else
        {
            StampInfo info = masterElem.getPDMInfo().getStampInfo();
            StampComparison stampComp = info.isNewVersionInPDM(masterElem);
            // Latest only when the stamp is neither newer, older nor invalid.
            if (!stampComp.isNewer() && !stampComp.isOlder() && !stampComp.isInvalid())
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the operand and model fetch status of the element.
     * 
     * @param elem
     *            the operation element.
     * @param exportIfCheckOut
     *            whether checked out models are exported.
     * @param master
     *            whether the element is a master.
     * @throws CADPDMException
     */
    @Override
    public void updateOperand(OperationElement elem, boolean exportIfCheckOut, boolean master) throws CADPDMException
    {
        // "sldtbx" elements are never operands and are hidden from the check-out display, whatever
        // their state.
        if (elem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("sldtbx"))
        {
            elem.setOperand(false);

            if (elem instanceof CheckOutElement) ((CheckOutElement) elem).setDisplay(false);

            return;
        }

        if (master)
        {
            CADFile file = elem.getCADFile();
            if (file.hasFile() && file.exists(true))
            {
                StampInfo info = elem.getPDMInfo().getStampInfo();
                StampComparison sComp = info.isNewVersionInPDM(elem);
                IManStampInfo stampInfo = (IManStampInfo) elem.getPDMInfo().getStampInfo();
                // Fetch when the stamps differ, unless checked-out models are not exported, the
                // user holds the reservation and the fetched revision is the same.
                if (!sComp.isSame() && (exportIfCheckOut || !SOADatasetHelper.isReservedByUser(elem) || !stampInfo.isFetchedRevisionSame(elem)))
                {
                    elem.setOperand(true);
                    elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);
                }
                else
                {
                    elem.setOperand(false);
                    elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.LOCAL);
                }
            }
            else if (!elem.isOperand())
            {
                elem.setOperand(true);
                elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.SELETCEDFORFETCH);
            }
        }
        else
        {
            CADIdentifier masterID = elem.getMasterDependency();
            OperationCollection c = elem.getOperationCollection();
            if (masterID != null)
            {
                OperationElement masterElem = c.get(masterID);
                boolean isTopGeneric = false;

                // get the top most parent
                while (!isTopGeneric && masterElem != null)
                {
                    if (masterElem.isMaster()) isTopGeneric = true;
                    else
                    {
                        // get the parent of the parent
                        masterID = masterElem.getMasterDependency();
                        masterElem = c.get(masterID);
                    }
                }

                if (masterElem != null)
                {
                    // A non-master follows its master: when the master is not fetched, neither is
                    // it, and its status shows why.
                    if (!masterElem.isOperand())
                    {
                        elem.setOperand(false);
                        if (masterElem.isNotFetchedForUGGeometry()) elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.UGGEOMETRY);
                        if (masterElem.isNotFetchedAlreadyOnDisk()) elem.setModelFetchStatus(AbstractOperationElement.ModelFetchStatus.LOCAL);
                    }
                    else if (!elem.isNotFetchedForUGGeometry()) elem.setOperand(true);
                }
                else
                {
                    LogHolder.log(Log.ERROR, "There is no master operation element in operation collection for CADIdentifier ", masterID);
                }
            }
            else
            {
                LogHolder.log(Log.DEBUG, "Master for " + elem + " is null.");
            }
        }
    }

    /**
     * Returns the master of the element, or the element itself if it is a master or has no master in its collection.
     * 
     * @param elem
     *            the operation element.
     * @return the master operation element.
     */
    private OperationElement getMasterOperationElement(OperationElement elem)
    {
        // An element with no master in its collection is returned itself.
        OperationElement result = elem;
        if (!elem.isMaster())
        {
            OperationCollection c = elem.getOperationCollection();
            OperationElement masterElem = c.getMaster(elem);
            if (masterElem != null) result = masterElem;
        }
        return result;
    }

    /**
     * Marks the master element and the non-master elements depending on it as reserved or not.
     * 
     * @param elem
     *            the master element.
     * @param reserve
     *            the reservation state to set.
     */
    private void reserveMasterElems(OperationElement elem, boolean reserve)
    {
        CheckOutElement checkoutElem = (CheckOutElement) elem;
        checkoutElem.setReserved(reserve);
        CADIdentifier masterID = elem.getCADIdentifier();
        OperationCollection c = elem.getOperationCollection();
        Iterator iter = c.getIterator();
        while (iter.hasNext())
        {

            OperationElement e = (OperationElement) iter.next();
            // A dependent is matched by reference against the master's identifier object.
            if (!e.isMaster() && e.getMasterDependency() == masterID)
            {
                ((CheckOutElement) e).setReserved(reserve);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#isDrwUnderSameItem(com
     * .solneno.cadpdm.OperationCollection)
     */
    @Override
    public boolean isDrwUnderSameItem( final OperationCollection c )
    {
        boolean result = false;

        // A collection of one element is accepted without looking at its type or dependencies.
        if( c.getSize() == 1 ) 
        {
            return true;
        } 
        else
        {
            Iterator iter = c.getIncludeDrawingsIterator( c );
            while( iter.hasNext() )
            {
                OperationElement elem = (OperationElement)iter.next();
                String cadType = elem.getCADIdentifier().getCADType().getString();
                if( cadType.equalsIgnoreCase("drw") 
                || cadType.equalsIgnoreCase("slddrw"))
                {

                    CADIdentifier[] cadIds = elem.getDependencies();
                    MultiFieldKeyID mfkID1 = ((SOAInfo)elem.getPDMInfo()).getMultiFieldKeyID();
                    String ir1 = ((SOAInfo)elem.getPDMInfo()).getItemRevision();
                    String ir2 = null;
                    MultiFieldKeyID mfkID2 = null;
                    for( int i=0; i<cadIds.length; i++ )
                    {
                        // Each dependency must be present in the collection, because its PDM info
                        // is read straight away.
                        OperationElement dependentCadIds = c.get( cadIds[i] );
                        SOAInfo info = (SOAInfo)dependentCadIds.getPDMInfo();
                        mfkID2 = info.getMultiFieldKeyID();
                        ir2 = info.getItemRevision();

                        // A dependency is skipped, not counted against the drawing, when either
                        // side lacks a key or a revision.
                        if( ObjectUtil.isEmpty( mfkID1 ) || ObjectUtil.isEmpty( ir1 )
                                || ObjectUtil.isEmpty( mfkID2 ) || ObjectUtil.isEmpty( ir2 ) )
                            continue;

                        // One dependency with a different item key or revision ends the whole
                        // check with false, even if earlier drawings matched.
                        if( mfkID1.equals( mfkID2 ) && ir1.equals( ir2 ) )
                        {
                            String dependentCadIdStr = cadIds[i].getCADType().toString();
                            if( dependentCadIdStr.equalsIgnoreCase("asm") ||
                                dependentCadIdStr.equalsIgnoreCase("sldasm") )
                            {
                                // An assembly under the same item counts only when it has no
                                // dependencies of its own; a part always counts.
                                if( dependentCadIds.getDependencies().length == 0 )
                                {
                                    result = true;
                                }
                            }
                            else if( dependentCadIdStr.equalsIgnoreCase("prt") ||
                                     dependentCadIdStr.equalsIgnoreCase("sldprt") )
                            {
                                result = true;
                            }
                        }
                        else
                        {
                            result = false;
                            return result;
                        }
                    }
                }
            }
        }
        // This stays false when no drawing was found or no matching part or leaf assembly was
        // seen.
        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#hasMasterDependency
     * (com.solneno.cadpdm.OperationElement[])
     */
    @Override
    public boolean[] hasMasterDependency( final OperationElement[] elems )
            throws CADPDMException
    {

        int n = elems.length;

        boolean[] result = new boolean[n];

        List elemList = ObjectUtil.asList( elems );
        Dataset ds;

        Iterator iter = elemList.iterator();

        for( int i = 0; i < n; i++ )
        {

            ds = SOADatasetHelper.getExistingDataset( elems[i] );

            result[i] = false;

            if( ObjectUtil.isEmpty( ds ) )
            {
                continue;
            }

            if( SOARelationHelper.hasMasterDependency( ds ) )
            {
                result[i] = true;
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#addDrawingToNonMastersItemID
     * (com.solneno.cadpdm.OperationCollection, java.util.ArrayList,
     * com.solneno.cadpdm.gui.OperationCollectionModel)
     */
    @Override
    public void addDrawingToNonMastersItemID( final OperationCollection c,
                                              final ArrayList excludeDrwModels,
                                              OperationCollectionModel model )
    {

        // The log labels use a different method name than this one, so search the log by that
        // label.
        LogHolder.entering( "SOAOperationHandlerImpl.addDrawingToCfgItemID" );

        CADOperationHandler cadhandler = ServiceManagerHolder.get().getCADOperationHandler();

        Iterator elemIter = c.getIterator();
        OperationElement[] drwElems = null;
        OperationElement[] cfgElems = null;
        ArrayList<OperationElement> drwElemList = new ArrayList<OperationElement>();
        ArrayList<OperationElement> cfgElemList = new ArrayList<OperationElement>();
        try
        {
            while( elemIter.hasNext() )
            {
                OperationElement drwElem = (OperationElement)elemIter.next();
                CADIdentifier drwCadId = drwElem.getCADIdentifier();

                // If elem is a drawing and not in PDM
                if( cadhandler.isDrawing( drwElem ) && drwElem.getPDMInfo().isInPDM().isFalse() )
                {
                    // Only drawings not yet in PDM and having exactly one non-master configuration
                    // are candidates.
                    OperationElement cfgElem = getSingleCfgDependencyForDrawing( drwElem );

                    if( cfgElem != null )
                    {
                        boolean configInPDM = cfgElem.getPDMInfo().isInPDM().isTrue();

                        if( includeDrwForChangeID( excludeDrwModels, drwCadId ) )
                        {
                            // When the configuration is already in PDM, the drawing is renamed
                            // only if that revision holds no dataset of the drawing's type. This
                            // avoids a second drawing of the same type under one revision.
                            if( configInPDM )
                            {
                                ItemRevision rev = SOAItemHelper.getExistingItemRev( cfgElem );
                                String drwType = SOADatasetHelper.toDatasetTypes(
                                        new CADType[] { drwCadId.getCADType() }
                                    )[0];

                                ModelObject[] mo = SOADatasetHelper.getDatasets(
                                        rev,
                                        new String[] { drwType }
                                    );

                                // If the Drawing doesn't exist in the rev, rename it.
                                if( mo.length == 0 )
                                {
                                    drwElemList.add( drwElem );
                                    cfgElemList.add( cfgElem );
                                }
                            }
                            else
                            {
                                // When the configuration is not yet in PDM, there is nothing to
                                // collide with, so the drawing is always taken.
                                drwElemList.add( drwElem );
                                cfgElemList.add( cfgElem );
                            }
                        }
                    }
                }
            }

            // Both arrays are filled in the same order, so index i pairs a drawing with its
            // configuration.
            drwElems = new OperationElement[drwElemList.size()];
            cfgElems = new OperationElement[cfgElemList.size()];
            drwElems = drwElemList.toArray( drwElems );
            cfgElems = cfgElemList.toArray( cfgElems );

            SOAItemIDHelper helper = new SOAItemIDHelper();
            helper.changeItemForDrw( drwElems, cfgElems );

            if( model != null )
            {
                model.renameOperationElements( helper.getCADIdentifierMap() );
            }
        }
        catch( CADPDMException e )
        {
            // A failure is logged, not rethrown. Any rename that had not yet reached the model is
            // dropped, and the caller carries on.
            LogHolder.log( Log.DEBUG, e );
        }

        LogHolder.exiting( "SOAOperationHandlerImpl.addDrawingToCfgItemID" );
    }

    private boolean includeDrwForChangeID( final ArrayList excludeDrwModels , final CADIdentifier drwCadId )
    {
        boolean result = false;
        // A null or empty exclusion list lets every drawing through.
        if( ObjectUtil.isEmpty( excludeDrwModels ) ||
            !excludeDrwModels.contains( drwCadId ) )
        {
            result = true;
        }
        return result;
    }

    private OperationElement getSingleCfgDependencyForDrawing( OperationElement drwElem )
    {
        OperationElement cfgElem = null;
        OperationCollection oc = drwElem.getOperationCollection();
        CADRelation[] drwRels = drwElem.getRelations();
        // A Drawing will have one and only one configuration dependency.
        if( drwRels != null && drwRels.length == 1 )
        {
            CADIdentifier cadId = drwRels[0].getChild();
            OperationElement elem = oc.get( cadId );
            // Only a non-master child is taken as the configuration; a master child also yields
            // null.
            if( elem != null && !elem.isMaster() )
            {
                cfgElem = elem;
            }
        }
        return cfgElem;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#cleanRegBeforeUpdate(com
     * .solneno.cadpdm.OperationCollection, java.util.Collection)
     */
    @Override
    public void cleanRegBeforeUpdate( final OperationCollection c,
            final Collection ids ) throws CADPDMException
    {

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        Registry r = sm.getRegistry();
        Iterator iter = c.getIterator();

        // With ids given, only those identifiers are visited. Identifiers not found in the
        // collection give null and are skipped.
        if( ids != null )
        {
            iter = ids.iterator();
        }

        while( iter.hasNext() )
        {
            OperationElement elem = null;
            if( ids != null )
            {
                elem = c.get( (CADIdentifier)iter.next() );
            }
            else
            {
                elem = (OperationElement)iter.next();
            }

            // Only master elements are checked, and only when the registry holds a PDM identifier
            // for them.
            if( elem != null && elem.isMaster() )
            {
                IManIdentifier pdmID = (IManIdentifier)r.getPDMIdentifier(
                        elem);
                if( pdmID != null )
                {
                    String regRev = pdmID.getItemRevision();
                    String curRev = SOAItemHelper.getExistingRevID(elem );
                    // The registry file is dropped when the registered revision differs from the
                    // current one, compared without case, so the update does not reuse stale data.
                    if( !curRev.equalsIgnoreCase( regRev ) )
                    {
                        r.removeRegistryFile( elem );
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#updatePDMInfoAttributes
     * (com.solneno.cadpdm.OperationCollection)
     */
    @Override
    public void updatePDMInfoAttributes( final OperationCollection c )
            throws UserCancelException, Exception
    {
        ServiceManager sm = ServiceManagerHolder.get();

        OperationMonitor om = sm.getOperationMonitor();
        om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgUpdatePDMInfoProgress" );

        AttributeCopier ac = sm.getAttributeCopier();

        Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList();

        // Only operand elements are sent for the PDM-to-CAD attribute copy.
        for( Iterator it = IteratorHelper.newOperandIterator(c.getIterator());
              it.hasNext(); )
        {
            OperationElement elem = (OperationElement)it.next();
            elemsToUpdateCadAttribute.add(elem);
        }
        CADAttributeSyncCollection attributeSyncCollection=new CADAttributeSyncCollection (elemsToUpdateCadAttribute);
        ac.pdmInfoToCAD(attributeSyncCollection);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#clearColumnValuesForRefreshedElems
     * (com.solneno.cadpdm.OperationCollection)
     */
    @Override
    public boolean clearColumnValuesForRefreshedElems( final OperationCollection c )
        throws CADPDMException
    {
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager srm = ism.getSOARefreshManager();
        Set refreshedObjects = srm.getRefreshedObjects();

        boolean clearedCachedElem = false;

        // When either the refreshed set or the cache is empty, nothing is evicted and the
        // refreshed set is left as it is for the next call.
        if( !refreshedObjects.isEmpty() &&
            !_cadIDAttrValuesMap.isEmpty() )
        {
            Iterator iter = c.getIterator();
            while( iter.hasNext() )
            {
                OperationElement elem = (OperationElement)iter.next();

                Item item = null;
                ItemRevision itemRevision = null;
                Dataset dataset = null;
                CADType cadType = elem.getCADIdentifier().getCADType();

                if( IManFolderIdentifier.isFolder( cadType ) )
                {
                    if( cadType == IManFolderIdentifier.ITEM_TYPE )
                    {
                        item =
                            SOAItemHelper.getExistingItem( elem );
                    }
                    else if( cadType == IManFolderIdentifier.ITEM_REVISION_TYPE )
                    {
                        itemRevision =
                            SOAItemHelper.getExistingItemRev( elem );
                        item = SOAItemHelper.getExistingItem( elem );
                    }
                }
                else
                {
                    dataset =
                        SOADatasetHelper.getExistingDataset( elem );
                    itemRevision =
                        SOAItemHelper.getExistingItemRev( elem );
                    item = SOAItemHelper.getExistingItem( elem );
                }

                // An entry is evicted when the element's item, its revision or its dataset was
                // refreshed. For folder types the dataset stays null, and for an item folder the
                // revision does too, so only the objects that apply are tested.
                if( !( !refreshedObjects.contains( item ) &&
                       !refreshedObjects.contains( itemRevision ) &&
                       !refreshedObjects.contains( dataset ) ) )
                {
                    _cadIDAttrValuesMap.remove( elem.getCADIdentifier() );
                    clearedCachedElem = true;
                }
            }
            // The refreshed set is emptied after one pass. A later call, even with a different
            // collection, finds it empty and clears nothing until new objects are refreshed.
            refreshedObjects.clear();
        }

        return clearedCachedElem;
    }

    private AttributeValueCollection getCopyFromOriginalAttrValues(
            final OperationElement elem,
            final AttributeValueCollection avc ) throws CADPDMException
    {
        AttributeValueCollection values = null;
        AttributeInfoCollection attrInfos = null;

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        SOAPropertyDescriptorManager ppm =
            ssm.getSOAPropertyDescriptorManager();

        String itemType = SOAItemHelper.getItemTypeString( elem );
        String dsType = SOADatasetHelper.getDatasetTypeString( elem );

        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper( elem );

        attrInfos = pdh.getCopyFromOriginalDescriptorProperties( itemType, dsType);
        // Values come from two sources, the descriptor's copy-from-original properties and the
        // non-descriptor ones. The collection is created only once a value is found.
        if( attrInfos != null )
        {

            AttributeValue attrValue = null;
            AttributeInfo attrInfo = null;
            Iterator iter = attrInfos.getIterator();
            while( iter.hasNext() )
            {
                attrInfo = (AttributeInfo)iter.next();
                attrValue = avc.getByPDMName( attrInfo.getPDMName() );
                if( attrValue != null )
                {
                    if( values == null )
                    {
                        values = sm.newAttributeValueCollection();
                    }
                    values.add( attrValue );
                }
            }
        }
        // Add non-descriptor Copy-from-Original properties to the values
        attrInfos = getNonDescAttributesWithCopyFromOriginalTrue(elem);
        if( attrInfos != null )
        {
            AttributeValue attrValue = null;
            AttributeInfo attrInfo = null;
            Iterator iter = attrInfos.getIterator();
            while( iter.hasNext() )
            {
                attrInfo = (AttributeInfo)iter.next();
                attrValue = avc.getByPDMName( attrInfo.getPDMName() );
                if( attrValue != null )
                {
                    if( values == null )
                    {
                        values = sm.newAttributeValueCollection();
                    }
                    values.add( attrValue );
                }
            }
        }
        // Null, not an empty collection, when neither source matched any value in avc. A name
        // found in both sources is added twice.
        return values;
    }

    @Override
    public void setSaveAction( final OperationCollection coll,
                               final Collection elems )
        throws CADPDMException
    {

        SOASaveActionManager saveActionMgr = SOAServiceManagerHolder.get()
                                                                    .getSOASaveActionManager();

        Iterator iter = null;

        // A null elems means every element of the collection gets a save action.
        if( elems == null )
        {
            iter = coll.getIterator();
        }
        else
        {
            iter = elems.iterator();
        }

        while( iter.hasNext() )
        {
            OperationElement elem = (OperationElement)iter.next();
            saveActionMgr.setSaveActionOnElem( elem );

            // The key is revalidated after each save action is set, since the descriptor it
            // depends on may have changed.
            SOAItemIDHelper sih = new SOAItemIDHelper();
            sih.revalidateMfkForDescriptorChange( elem );
        }

        // Missing elements are always handled, whatever subset was passed in elems.
        iter = coll.getIteratorMissing();
        while( iter.hasNext() )
        {
            saveActionMgr.setSaveActionOnMissingElem( (OperationElement)iter.next() );
        }

    }

    @Override
    public boolean isValidSaveActionState( OperationElement elem )
    {
        SOASaveActionManager saveActionMgr = SOAServiceManagerHolder.get().
            getSOASaveActionManager();

        return saveActionMgr.isValidSaveActionState( elem );

    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#getSaveActionFilter(com
     * .solneno.cadpdm.OperationElement)
     */
    @Override
    public SaveActionFilterCondition getSaveActionFilter( OperationElement elem )
    {
        SOASaveActionFilterManager saveActFilterMgr = SOAServiceManagerHolder.get().
            getSOASaveActionFilterManager();

        // The element must be a CheckInElement; getDescriptor checks this before calling.
        SaveAsInfo saveAsInfo = ( (CheckInElement)elem ).getSaveAsInfo();
        return saveActFilterMgr.getFilter( saveAsInfo.getActionState() );
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#getDescriptor(com.solneno
     * .cadpdm.OperationElement)
     */
    @Override
    public Descriptor getDescriptor( OperationElement elem )
    {

        // CREATE is returned for null, non-check-in elements, or when no filter matches the action
        // state.
        Descriptor result = Descriptor.CREATE;

        if( elem != null && elem instanceof CheckInElement )
        {

            SaveActionFilterCondition actionfilter = getSaveActionFilter( elem );
            if( actionfilter != null )
            {
                result = actionfilter.getDescriptor();
            }

        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#isMultiFieldKeyIDUnique
     * (com.solneno.cadpdm.OperationElement)
     */
    @Override
    public boolean isMultiFieldKeyIDUnique( OperationElement elem )
    {
        boolean result = true;

        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        // A key is checked for uniqueness only when it exists and no component item is linked;
        // otherwise the element counts as unique.
        if( info.getMultiFieldKeyID() != null
                && info.getIMANComponentItem() == null )
        {
            if( info.getMultiFieldKeyID().isUniqueInPDM() != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM )
            {
                result = false;
            }
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * @see
     * com.solneno.cadpdm.soa.SOAOperationHandler#validateIsMultiFieldKeyIDUnique
     * (com.solneno.cadpdm.OperationElement)
     */
    @Override
    public PDMOperationHandler.ItemValidationStatus validateIsMultiFieldKeyIDUnique( OperationElement elem )
    {
        PDMOperationHandler.ItemValidationStatus itemValidationStatus = PDMOperationHandler.ItemValidationStatus.UNIQUEITEM;

        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        if( info.getMultiFieldKeyID() != null
                && info.getIMANComponentItem() == null )
        {
            if( info.getMultiFieldKeyID().isUniqueInPDM() != PDMOperationHandler.ItemValidationStatus.UNIQUEITEM )
            {
                // The actual non-unique status is returned so the caller can tell the cases apart.
                itemValidationStatus = info.getMultiFieldKeyID().isUniqueInPDM();
            }
        }
        return itemValidationStatus;

    }

    /**
     * The method filters and returns the attributes on the PDMInfo based on
     * whether the attribute is part of the MFK and whether property is part of
     * MFK.
     * @param attrInfos
     * @param elem
     * @param getMFK - true returns only the MFK PDM Attributes. Returns only the NonMFK otherwise.
     * @param getPdmInfoMFK - true returns all MFK properties found on PDMInfo. Return only the single
     *                        attribute MFK property otherwise 
     * @return AttributeInfoCollection
     */
    @Override
    public AttributeInfoCollection filterMFKAttributes(
            final AttributeInfoCollection attrInfos,
            final OperationElement elem,
            boolean getMFK,
            boolean getPdmInfoMFK)
    {
        AttributeInfoCollection result = null;

        AttributeInfoCollection mfkInfoColl = new AttributeInfoCollectionImpl();
        AttributeInfoCollection nonMfkInfoColl = new AttributeInfoCollectionImpl();

        // Filter MFK and NonMFK Attributes
        Iterator iter = attrInfos.getIterator();
        while( iter.hasNext() )
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();

            // Item type attributes are dropped from both the key and the non-key results.
            if( pdmName.getPDMInfoField() != SOAAttributeName.ITEM_TYPE )
            {
                if( SOAAttributeHelper.isMFKAttribute( elem, pdmName ) )
                {
                    mfkInfoColl.add( attrInfo );
                }
                else
                {
                    nonMfkInfoColl.add( attrInfo );
                }
            }
        }

        // With getMFK false, getPdmInfoMFK has no effect.
        if( getMFK )
        {
            result = mfkInfoColl;

            // Filter Prop MFK Attributes if necessary
            if(! getPdmInfoMFK )
            {
                result = filterMFKPDMInfoAttributes(mfkInfoColl);
            }
        }
        else
        {
            result = nonMfkInfoColl;
        }

        return result;
    }

    /**
     * The method filters and returns the attributes that are not PDMInfo fields.
     * @param attrInfos
     * @return AttributeInfoCollection
     */
    private AttributeInfoCollection filterMFKPDMInfoAttributes(
            final AttributeInfoCollection attrInfos )
    {
        AttributeInfoCollection mfkInfoColl = new AttributeInfoCollectionImpl();

        // Filter MFK Attributes
        Iterator iter = attrInfos.getIterator();
        while( iter.hasNext() )
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
            SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
            // Only key attributes that are not PDM info fields are kept.
            if ( ! pdmName.isPDMInfoField() )
            {
                mfkInfoColl.add( attrInfo );
            }
        }

        return mfkInfoColl;
    }

    /**
     * Returns whether the passed MFK attribute has an empty or null string
     * value.
     * 
     * @param elem
     * @param pdmName
     * @return true if the element has an MFK and the MFK property's value is
     *         empty. False is returned otherwise.
     * @throws CADPDMException
     */
    public boolean isMultiFieldKeyPropertyEmpty(
            final OperationElement elem,
            final SOAAttributeName pdmName ) throws CADPDMException
    {
        boolean result = false;

        MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID( elem );
        // Without a key on the element, the property is reported as not empty.
        if( mfkID != null )
        {
            String strValue = mfkID.getPropertyValue( pdmName.getPropertyName() );

            // Both null and empty strings count as empty.
            if( ObjectUtil.isEmpty( strValue ) )
            {
                result = true;
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#addNonMasters(com.
     * solneno .cadpdm.OperationCollection, java.util.Collection,
     * boolean)
     */
    @Override
    public InterruptibleOperation addNonMasters( final OperationCollection c,
                                                 final Collection elements,
                                                 final boolean recurse )
        throws CADPDMException
    {

        // The collector is returned unstarted, so the caller decides when to run or interrupt it.
        SOAElementCollector ec = new SOAElementCollector( c );
        return new SOANonMasterCollector( elements, ec, recurse );

    }

    /*
     * (non-Javadoc)
     * @see com.solneno.cadpdm.soa.SOAOperationHandler#getNonMFKPropDescriptorAttrValueCollection(AttributeValueCollection,OperationElement)
     */
    @Override
    public void getNonMFKPropDescriptorAttrValueCollection( AttributeValueCollection coll, OperationElement elem )
            throws CADPDMException
    {
        // An empty collection is passed over without building the helper or looking up types.
        if (coll.getSize()> 0){
            AttributeValueCollection result = ServiceManagerHolder.get().newAttributeValueCollection();
           
            SOAServiceManagerHolder.get();

            PropertyDescriptorHelper pdh = new PropertyDescriptorHelper( elem );
            String itemType = SOAItemHelper.getItemTypeString( elem );
            String dsType = SOADatasetHelper.getDatasetTypeString( elem );
        
            Iterator iter = coll.getIterator();
            while( iter.hasNext() )
            {
                AttributeValue attrValue = (AttributeValue)iter.next();
                SOAAttributeName pdmName = (SOAAttributeName)attrValue.getPDMName();
            
                // A value is kept only if it has a property description, no default-value field,
                // and is not part of the key.
                if ( (pdh.getPropertyDescription( pdmName, itemType, dsType ) != null) &&
                        (!pdmName.hasDefaultValueField()) &&
                        (!SOAAttributeHelper.isMFKAttribute( elem, pdmName)) ){
                    result.add(attrValue);
                }
            }
            coll = result;
        }
    }

    /**
     * @param attrColl
     *            - Collection of PDMInfo the User Cmd has wrote to. (May be a
     *            single/sub collection of the General Information Collection)
     * @param elem
     *            - Operation elem to apply the attributes to.
     * @throws CADPDMException
     */
    @Override
    public void updateMFKPropsAndPDMInfoForUserExits( final AttributeValueCollection attrColl,
                                                      final OperationElement elem )
                throws CADPDMException
    {
        SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
        MultiFieldKeyID mfkID = soaInfo.getMultiFieldKeyID();
        // The element must carry a key; its property names drive the updates below.
        String[] propNames = mfkID.getPropertyNames();

        // Update MFK properties
        for( int i = 0; i < propNames.length; i++ )
        {
            String propName = propNames[i];
            // Key properties are looked up in attrColl under an "Item." prefix.
            SOAAttributeName pdmName = new SOAAttributeName( "Item." +
                                                      propName );

            // Item ID and item type are never rewritten from user exits; other key properties are
            // updated only when attrColl holds them.
            if( ( pdmName.getPDMInfoField() != SOAAttributeName.ITEM_ID ) &&
                ( pdmName.getPDMInfoField() != SOAAttributeName.ITEM_TYPE ) &&
                ( attrColl.containsPDMName( pdmName ) ) )
            {
                AttributeValue value = attrColl.getByPDMName(pdmName);
                // A null value is stored as a null property value, not as a string.
                String propValue = ( value.getValue() != null )
                                    ? value.getValue().toString() : null ;
                mfkID.setPropertyValues( propName, propValue );
                soaInfo.setAttribute( value );
            }
        }

        // Set PDMInfo properties found on the Attr Collection
        SOAAttributeName pdmName = new SOAAttributeName( SOAAttributeName.ITEM_NAME.toString() );
        // Name and description are set here only when they are not key attributes, since key
        // attributes were handled above.
        if( !SOAAttributeHelper.isMFKAttribute( elem, pdmName ) &&
            ( attrColl.containsPDMName( pdmName ) ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

        pdmName = new SOAAttributeName( SOAAttributeName.ITEM_DESC.toString() );
        if( !SOAAttributeHelper.isMFKAttribute( elem, pdmName ) &&
            ( attrColl.containsPDMName( pdmName ) ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

        pdmName = new SOAAttributeName( SOAAttributeName.ITEM_REVISION_DESC.toString() );
        // Revision and dataset descriptions are not key properties, so they are copied whenever
        // present.
        if( attrColl.containsPDMName( pdmName ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

        pdmName = new SOAAttributeName( SOAAttributeName.DATASET_DESC.toString() );
        if( attrColl.containsPDMName( pdmName ) )
        {
            soaInfo.setAttribute( attrColl.getByPDMName(pdmName) );
        }

    }

	/**
	 * Returns true if model is in the checkout cache.
	 *
	 * @param elem
	 * @return boolean
	 */
	@Override
	public boolean isInCheckOutExportWorkspace(OperationElement elem)
	{

		boolean result = true;
		// Compared ignoring case, so "SLDTBX" also counts as a tool box model.
		boolean isToolBoxModel =
		        elem.getCADIdentifier().getCADType().getString().equalsIgnoreCase("sldtbx");
		ServiceManager sm = ServiceManagerHolder.get();
		CADFile cadFile = elem.getCADFile();
		// An element with no CAD file is reported as in the workspace.
		if (cadFile != null) {
			String elemDir = cadFile.getParent();
			// Tool box files are not checked against the checkout workspace
			if (!isToolBoxModel && !sm.getCacheWorkspaceManager().isFilePathValidForSave(elemDir)) {
				result = false;
			}
		}
		return result;

	}

	@Override
	public AttributeInfoCollection filterItemType(AttributeInfoCollection coll)
	{
		AttributeInfoCollection result = new AttributeInfoCollectionImpl();
		Iterator iter = coll.getIterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			SOAAttributeName pdmName =
			        (SOAAttributeName) attrInfo.getPDMName();
			// Keeps only attributes whose PDM field is the item type; the cast assumes every PDM
			// name in the collection is an SOAAttributeName.
			if (pdmName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE) {
				result.add(attrInfo);
			}
		}
		return result;

	}

	@Override
	public void setItemTypeAttrMapping(OperationElement elems[],
	        AttributeValueCollection attrValuesCols[]) throws CADPDMException
	{

		ServiceManager sm = ServiceManagerHolder.get();
		for (int i = 0; i < elems.length; i++) {
			OperationElement elem = elems[i];
			// A null array is replaced by one of nulls, so each element is mapped with a null
			// value collection; the replacement happens only on the first pass.
			attrValuesCols =
			        attrValuesCols == null ? new AttributeValueCollection[elems.length]
			                : attrValuesCols;
			AttributeValueCollection attrValuesCol = attrValuesCols[i];
			// Captured before the CAD-to-PDM item-type mapping runs, so a change made by the
			// mapping can be detected.
			String oldItemType = ((SOAInfo) elem.getPDMInfo()).getItemType(); // save the user type that the user chose immediately before
			// operation begins
			sm.getAttributeCopier().cadToPDM(elem, attrValuesCol,
			        AttributeCopier.CadToPdmMappingType.cadToPDMItemTypeMapping);
			String newItemType = ((SOAInfo) elem.getPDMInfo()).getItemType();

			// The save action changes only when both types are non-empty and differ ignoring case;
			// an empty old or new type leaves the action state untouched.
			if (!ObjectUtil.isEmpty(oldItemType)
			        && !ObjectUtil.isEmpty(newItemType)
			        && !(newItemType.equalsIgnoreCase(oldItemType))) {
				// Save-as takes precedence over a plain check-in; both branches cast to
				// CheckInElement, so elements of other kinds fail here once their item type
				// changes.
				if (sm.getOperationSubType().isSaveAsSelected()) {
					((CheckInElement) elem).getSaveAsInfo()
					        .setActionState(
					                SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
				} else if (sm.getOperationType().isCheckIn())
					((CheckInElement) elem).getSaveAsInfo()
					        .setActionState(SaveActionState.SAVENEW);
			}

		}

	}

	@Override
	public boolean isDatasetReservedByUser(OperationElement elem) throws CADPDMException
	{
		return SOADatasetHelper.isReservedByUser(elem);
	}

	/**
	 * Builds an identifier that keeps the item, revision, dataset name and multi-field key of the
	 * given one, but carries the PDM type mapped from the given CAD type.
	 */
	@Override
	public PDMIdentifier getPDMIdentifierForJT(PDMIdentifier pdmID,
	        CADType cadType) throws ProgrammerException, CADPDMException
	{
		PDMType pdmType =
		        ServiceManagerHolder.get().getTypeMap().pdmType(cadType);
		IManIdentifier imanID = (IManIdentifier) pdmID;
		PDMIdentifier jtPdmID =
		        new IManIdentifier(imanID.getItemID(),
		                imanID.getItemRevision(), pdmType.toString(),
		                imanID.getDatasetName(), imanID.getMultiFieldKeyID());
		return jtPdmID;

	}

	// Set all new MultiFieldKeys before doing any find
	@Override
	public void setNewMFKIDsAndFind(Collection newElements,
	        HashMap cadIDVsNewMFKIDs) throws CADPDMException
	{
		Iterator iter = newElements.iterator();
		List<OperationElement> newMFKElemsList =
		        new ArrayList<OperationElement>();
		List<MultiFieldKeyID> newMFKList = new ArrayList<MultiFieldKeyID>();
		while (iter.hasNext()) {

			OperationElement elem = (OperationElement) iter.next();
			CADIdentifier cadID = elem.getCADIdentifier();
			if (!ObjectUtil.isEmpty(cadIDVsNewMFKIDs)
			        && cadIDVsNewMFKIDs.containsKey(cadID)) {
				MultiFieldKeyID newID =
				        (MultiFieldKeyID) cadIDVsNewMFKIDs.get(cadID);
				newMFKElemsList.add(elem);
				newMFKList.add(newID);

			}
		}
		// The multi-field keys are set and searched in one batch, and only when at least one
		// element has a new key; the two arrays stay index-aligned, element i with key i.
		int n = newMFKElemsList.size();
		if (n > 0) {
			OperationElement[] newElemsArray = new OperationElement[n];
			MultiFieldKeyID[] newMFKArray = new MultiFieldKeyID[n];
			newElemsArray = newMFKElemsList.toArray(newElemsArray);
			newMFKArray = newMFKList.toArray(newMFKArray);
			boolean resetDatasetInfo = true;
			SOAItemHelper.setMultiFieldKeyAndFind(newElemsArray, newMFKArray,
			        true, resetDatasetInfo);
		}
		// Existing datasets are searched for every element in the collection, not only those that
		// received a new multi-field key.
		OperationElement[] elemstoArray =
		        new OperationElement[newElements.size()];
		SOADatasetHelper.findExistingDatasets((OperationElement[]) newElements
		        .toArray(elemstoArray));

	}

	// Adds the Teamcenter values of the mapped attributes that are to be written back to CAD.
	public boolean addTcValuesForWritingToCad(OperationElement elem,
	        AttributeInfoCollection mappedAttrInfo,
	        AttributeValueCollection attrValues) throws CADPDMException
	{

		// Returns whether any value was added; elements that are not check-in elements, or have no
		// cached values, add nothing.
		if (mappedAttrInfo == null) {
			LogHolder.debug("No mapping or Descriptor data, nothing to copy");
			return false;
		}
		boolean added = false;
		if (elem instanceof CheckInElement) {
			ServiceManager sm = ServiceManagerHolder.get();
			// Get The Property Descriptor for CheckIn
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);

            AttributeValueCollection tcAttrValues = sm.newAttributeValueCollection();
			PDMIdentifier pdmId = elem.getOriginalPDMIdentifier();
			// Without values already fetched from Teamcenter for the original identifier there is
			// nothing to write back.
			if (_cadIDPropDescValuesInTC.get(pdmId) == null) {
				return false;
			}
			tcAttrValues =
			        _cadIDPropDescValuesInTC
			                .get(pdmId);

			// list of non-descriptor attributes to determine whether TC attribute
			// should be copied to cad
			AttributeInfoCollection nonDescAttrInfos =
			        getNonDescMappedAttributesToQueryFromTC(elem);

			// Getting the Item Type and Dataset Type
			String itemType = SOAItemHelper.getItemTypeString(elem);
			String dsType = SOADatasetHelper.getDatasetTypeString(elem);
			Iterator infoIter = mappedAttrInfo.getIterator();
			while (infoIter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) infoIter.next();

				// Determine if there is TC to CAD mapping for this attribute
				SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();

				// Skip if the attribute as already present in
				// AttributeValueCollection (even if it is a empty property)
				if (attrValues.containsPDMName(pdmName)) {
					continue;
				}

				// Determining whether this a Descriptor or Non- Descriptor
				// Mapped property. Only if its a Descriptor mapped property then this will
				// return a non-null value
				SOAPropertyDescription propDesc =
				        pdh.getPropertyDescription(pdmName, itemType, dsType);

				AttributeValue attrValue = null;

				if (tcAttrValues != null) {
					// A null descriptor means the property is not descriptor mapped, so the cached
					// values are searched by PDM name; the first match wins.
					if (propDesc == null) {
						// Not Descriptor, so have to relook for the value
						Iterator iter = tcAttrValues.getIterator();
						while (iter.hasNext()) {
							AttributeValue attrValue1 = (AttributeValue) iter.next();
							SOAAttributeName pdmName1 =
							        (SOAAttributeName) attrValue1
							                .getAttributeInfo().getPDMName();
							if (pdmName1.equals(pdmName)) {
								attrValue = attrValue1;
								break;
							}
						}
					} else {
						// Properties mapped with Descriptors
						attrValue = pdh.getPropDescValue(tcAttrValues, pdmName, itemType, dsType);
					}
				}

				if (attrValue != null) {
                    Object value = attrValue.getValue();

                    // Reset the value to the default if it is not to be copied from the original
                    if ( isCopyFromOriginalAllowedByDescriptor( ( CheckInElement ) elem ) ) {
                        Object defValue = attrValue.getAttributeInfo().getDefaultValue();
                        // A non-descriptor mapping takes its flag from the attribute info;
                        // otherwise the property descriptor decides.
                        AttributeInfo nonDescInfo = nonDescAttrInfos == null ? null : nonDescAttrInfos.getByCADName(attrValue.getCADName());

                        if ((nonDescInfo == null && !pdh.isCopyFromOriginal(elem,
                                pdmName)) || (nonDescInfo != null && !nonDescInfo.isCopyFromOriginal())) {
                            // Set it to empty
                            value = defValue == null ? "" : defValue;
                        }
                    }
                    if (value != null) {
                        PropertyValue propValue =
                                new PropertyValue(value, attrValue.getDisplayValue());
                        // The value is rewrapped with the mapped attribute info so it is stored
                        // under the mapping's names rather than the Teamcenter ones.
                        attrValue = new AttributeValue(attrInfo, propValue);
                        attrValues.add(attrValue);
                        added = true;
                        LogHolder.log(Log.DEBUG, "Value for " + pdmName
                                + " is saved back to CAD");
                    }
				}
			}
		}
		return added;
	}

	// Getting the Named Ref Type from Preview Command
	@Override
	public String getNamedRefTypeForPreviewFiles(OperationElement elem) throws CADPDMException
	{

		String result = "";

		CADType cadType = elem.getCADIdentifier().getCADType();
		ServiceManager sm = ServiceManagerHolder.get();

		// Getting the AuxFileInfo from AuxFileMap
		AuxFileMap map = sm.getAuxFileMap();
		if (map != null) {
			Collection auxFileInfoColls = map.getAuxFileInfoCollection(cadType);

			if (!ObjectUtil.isEmpty(auxFileInfoColls)) {
				Iterator auxFileInfoIter = auxFileInfoColls.iterator();
				while (auxFileInfoIter.hasNext()) {
					AuxFileInfo auxFileInfo = (AuxFileInfo) auxFileInfoIter.next();
					// When several aux file infos are preview commands, the last one's named
					// reference is used.
					if (auxFileInfo.isPreviewCommand()) {
						result = ((IManAuxFileInfo) auxFileInfo).getNamedRef();
					}
				}
			}
		}

		Dataset ds = SOADatasetHelper.getExistingDataset(elem);
		// Outside a save, the preview named reference is kept only if the existing dataset already
		// holds a reference of that name; otherwise it falls back to the default named reference
		// type below.
		if (!sm.getOperationType().isSave()
		        && !ObjectUtil.isEmpty(result)
		        && ds != null) {
			boolean found = false;
			String[] refNames = SOADatasetHelper.getRefNames(ds);
			for (int i = 0; i < refNames.length; i++) {
				if (result.equals(refNames[i])) {
					found = true;
					break;
				}
			}
			if (!found) {
				result = null;
			}
		}

		// Covers both an empty and a null result, so the method falls back to the service
		// manager's named reference type.
		if (ObjectUtil.isEmpty(result)) {
			result = sm.getNamedRefType();
		}

		return result;
	}

	@Override
	public String getItemTypeString(OperationElement elem) throws CADPDMException
	{
		return SOAItemHelper.getItemTypeString(elem);
	}

	// Get the value of user defined column as per the current model properties mapping on the fly on
	// update
	@Override
	public Object getValueForUserDefinedColumn(OperationElement elem,
	        Object pdmName, AttributeInfoCollection info)
	        throws CADPDMException
	{

		Object result = null;
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeValueCollection values = sm.newAttributeValueCollection();
		boolean reset = false;
		SOAAttributeName attrName = (SOAAttributeName) pdmName;
		// Unknown counts as not in PDM, so the multi-field key path is also taken while the item's
		// presence is unresolved.
		boolean isItemNotInPdm =
		        ((SOAInfo) elem.getPDMInfo()).isItemInPDM().isFalseOrUnknown();
		if (SOAAttributeHelper.isMFKAttribute(elem, attrName) && isItemNotInPdm) {
			MultiFieldKeyID multiFieldKeyID =
			        SOAItemHelper.getExistingMFKID(elem);
			// With no existing multi-field key the result stays null; the attribute lookups below
			// are not tried.
			if (multiFieldKeyID != null)
				result =
				        multiFieldKeyID.getLocalizedPropertyValue(attrName
				                .getPropertyName());

		} else {
			AttributeValue attrValue = null;
			// Descriptor values are tried first; the plain attribute lookup runs only if no
			// descriptor value was found, with a fresh collection so earlier values cannot be
			// picked up.
			if (getPropDescValues(elem, info, values)) {
				attrValue = values.getByPDMName(pdmName);
				if (attrValue != null)
					result = attrValue.getDisplayValue();
				else
					LogHolder.log(Log.ERROR, pdmName
					        + " is not found in CreateDesc Values");
			}

			if (attrValue == null) {
				values = sm.newAttributeValueCollection();
				if (getAttributes(elem, info, values)) {
					sm.getCADOperationHandler();
					attrValue = values.getByPDMName(pdmName);
					if (attrValue != null)
						result = attrValue.getDisplayValue();
					else
						LogHolder.log(Log.ERROR, pdmName
						        + " is not found");

				}
			}
		}

		return result;

	}

	// By Default returns true. Returns false if item is componentized and
	// auto-assign is not checked
	@Override
	public boolean canCloneModel(OperationElement elem)
	{

		boolean result = true;
		SOAInfo info = (SOAInfo) elem.getPDMInfo();

		// Cloning is refused only when auto-assign is off and a component item or revision is set.
		if (!info.isAutoAssignItemID()
		        && (info.getIMANComponentItemRevision() != null || info
		                .getIMANComponentItem() != null)) {
			result = false;
		}

		return result;
	}

	@Override
	public boolean isItemInPDM(OperationElement elem) throws CADPDMException
	{
		return SOAItemHelper.getExistingItem(elem) != null;
	}

	private void getPropValuesfromTCForRowsNotSelectedInSaveDialog(
	        OperationCollection oc) throws CADPDMException
	{

		ServiceManagerHolder.get();
		getPropDescValuesInTCMap();

		ArrayList<OperationElement> elementList =
		        new ArrayList<OperationElement>();
		ArrayList<AttributeInfoCollection> attrInfoList =
		        new ArrayList<AttributeInfoCollection>();

		Iterator iterator = IteratorHelper.newOperandIterator(oc.getIterator());

		while (iterator.hasNext()) {
			OperationElement elem = (OperationElement) iterator.next();
			// The whole pass stops at the first element that is not a check-in element, so later
			// elements are not queried and nothing collected so far is fetched.
			if (!(elem instanceof CheckInElement)) {
				return;
			}
			SaveActionState actionState =
			        ((CheckInElement) elem).getSaveAsInfo().getActionState();

			// This will return properties corresponding to rows whose items already exists in TC for
			// save and revise operations.
            boolean saveAction = actionState.isSaveState() || actionState.isReviseState();
			if (saveAction) {
				boolean attrAdded = false;
				// get properties corresponding to mapped properties

				AttributeInfoCollection attributesToQuery =
				        getPropertiesToQueryFromTC(elem);
				// get properties corresponding to non-descriptor mapped for write to CAD to TC
				// properties
				AttributeInfoCollection nonDescAttributesToQuery =
				        getNonDescMappedAttributesToQueryFromTC(elem);

				AttributeInfoCollection allAttributesToQuery =
				        new AttributeInfoCollectionImpl();
				// Descriptor-mapped and non-descriptor properties go in one query; an element is
				// queried only if at least one list is non-empty, keeping the element and info
				// lists index-aligned.
				if (attributesToQuery != null && attributesToQuery.getSize() > 0) {
					allAttributesToQuery.addAll(attributesToQuery);
					attrAdded = true;
				}
				if (nonDescAttributesToQuery != null
				        && nonDescAttributesToQuery.getSize() > 0) {
					allAttributesToQuery.addAll(nonDescAttributesToQuery);
					attrAdded = true;
				}
				if (attrAdded) {
					elementList.add(elem);
					attrInfoList.add(allAttributesToQuery);
				}
			}

		}

		if (!ObjectUtil.isEmpty(elementList)) {
			OperationElement[] elements =
			        new OperationElement[elementList.size()];
			elements = elementList.toArray(elements);
			AttributeInfoCollection[] attrInfoCols =
			        new AttributeInfoCollection[attrInfoList.size()];
			attrInfoCols = attrInfoList.toArray(attrInfoCols);
			getPropDescValuesfromTC(elements, attrInfoCols);
		}

	}

	private AttributeInfoCollection getPropertiesToQueryFromTC(
	        OperationElement element) throws CADPDMException
	{
		AttributeInfoCollection attributesToQuery = null;
		ServiceManager sm = ServiceManagerHolder.get();
		PDMIdentifier pdmId = element.getOriginalPDMIdentifier();
		// Returns null when values for this identifier were already fetched, so they are not
		// queried twice.
		boolean propValuesFetchedFromTc =
		        getPropDescValuesInTCMap().get(pdmId)!= null;
		if (!propValuesFetchedFromTc) {
			// Getting the PDM to CAD attributes

			CADType cadType = element.getCADIdentifier().getCADType();
			AttributeInfoCollection cadToPdmOrBothInfoCol =
			        sm.getAttributeMap().cadToPDM(cadType);
			AttributeInfoCollection pdmToCadOrBothInfoCol =
			        sm.getAttributeMap().pdmToCAD(cadType);
			
			// A missing entry for this CAD identifier leaves this null, and the containsPDMName
			// calls below would then throw.
			AttributeValueCollection createDescAttrValues = (AttributeValueCollection ) getMandatoryAttrValuesMap().get(element.getCADIdentifier());
			
			// Getting the collection of  Non-Descriptor Mapped attributes (TC->CAD and CAD->TC)
			AttributeInfoCollection allNonDescMappedAttrInfos =
			        getAllNonDescMappedAttributes(element);

			attributesToQuery = new AttributeInfoCollectionImpl();
			if (pdmToCadOrBothInfoCol != null) {
				// Getting all the PDM to CAD or Both properties which are not present in CAD as well as
				// properties that
				// are not Non-Descriptor mapped. These properties are added to the TC query
				Iterator pdmToCadOrBothInfosIter =
				        pdmToCadOrBothInfoCol.getIterator();
				while (pdmToCadOrBothInfosIter.hasNext()) {
					AttributeInfo attrInfo =
					        (AttributeInfo) pdmToCadOrBothInfosIter.next();
					Object pdmName = attrInfo.getPDMName();
					// A property mapped both ways is queried only if it is neither non-descriptor
					// mapped nor already supplied by the create descriptor values; a
					// PDM-to-CAD-only property is always queried.
					if (cadToPdmOrBothInfoCol != null
					        && cadToPdmOrBothInfoCol.containsPDMName(pdmName)) {
						if (!allNonDescMappedAttrInfos.containsPDMName(pdmName) && !createDescAttrValues.containsPDMName(pdmName))
						{
							attributesToQuery.add(attrInfo);
						}
					} else {
						// PDM to CAD only property, so it definitely needs to be added
						attributesToQuery.add(attrInfo);
					}
				}
			}
			// Getting all the CAD to PDM that has not been already handled above and are not Non-Descriptor
			// mapped
			if (cadToPdmOrBothInfoCol != null) {
				Iterator cadToPdmOrBothInfosIter =
				        cadToPdmOrBothInfoCol.getIterator();
				while (cadToPdmOrBothInfosIter.hasNext()) {
					AttributeInfo attrInfo =
					        (AttributeInfo) cadToPdmOrBothInfosIter.next();
					Object pdmName = attrInfo.getPDMName();
					// CAD-to-PDM-only properties are added here; when there is no PDM-to-CAD
					// mapping at all, none of them are queried.
					if (pdmToCadOrBothInfoCol != null
					        && !pdmToCadOrBothInfoCol.containsPDMName(pdmName)) {
						if (!allNonDescMappedAttrInfos.containsPDMName(pdmName) && !createDescAttrValues.containsPDMName(pdmName))
							attributesToQuery.add(attrInfo);
					}
				}
			}
		}
		return attributesToQuery;
	}

	// This method should be called only at Checkin stage, the element is cast to a
	// CheckInElement.
	@Override
	public boolean isSaveAsDescriptorUsedByModel(OperationElement elem) {
		boolean isSaveAsDesc = false;
		// Throws ClassCastException for elements that are not check-in elements.
		SaveAsInfo saveAsInfo = ((CheckInElement) elem).getSaveAsInfo();
		SOASaveActionFilterManager fm =
		        SOAServiceManagerHolder.get().getSOASaveActionFilterManager();
		SaveActionFilterCondition fc =
		        fm.getFilter(saveAsInfo.getActionState());
		isSaveAsDesc = fc.getDescriptor().isSaveAsDescriptor();
		return isSaveAsDesc;
	}

	/**
	 * Returns true if copy from original is allowed by the descriptor of the
	 * element's save action state.
	 *
	 * @param elem
	 * @return
	 */
	@Override
	public boolean isCopyFromOriginalAllowedByDescriptor(OperationElement elem)	{
        // Also requires a check-in element; the result depends only on the filter for the
        // element's current save action state.
        SaveAsInfo saveAsInfo = ( (CheckInElement) elem).getSaveAsInfo();
        SOASaveActionFilterManager fm =SOAServiceManagerHolder.get().getSOASaveActionFilterManager();
        return fm.getFilter(saveAsInfo.getActionState()).getDescriptor().isCopyFromOriginalAllowed();
	}

	// This will find the PDMIdentifiers for the currently out of date models w/Revision rule turned
	// on
	@Override
	public void findOutOfDateModelsInPDMByRevisionRule(OperationCollection c,
	        Collection modelToBeRefreshedInTC, boolean applyRevisionRule)
	        throws CADPDMException, UserCancelException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		SOADependencyMediator m =
		        (SOADependencyMediator) sm
		                .getMediator(SOADependencyMediator.class);

		om.update("com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgFindPDMIdentifiersProgress");
		ArrayList elements = new ArrayList();

		Iterator iter = c.getIterator();
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement) iter.next();
			// Each matching element is reset to unknown in-PDM state before the lookup, and added
			// once even if the collection repeats it.
			if (modelToBeRefreshedInTC.contains(elem.getCADIdentifier())) {
				elem.getPDMInfo().setInPDM(ThreeState.UNKNOWN);
				if (!elements.contains(elem)) {
					elements.add(elem);
				}
			}
		}

		OperationElement[] elems =
		        (OperationElement[]) elements
		                .toArray(new OperationElement[elements.size()]);

		PDMOperationHandler pdm = sm.getPDMOperationHandler();

		// The stamps are updated, CAD first and then PDM, only after the out-of-date lookup has
		// resolved the identifiers.
		m.findOutOfDateModelsInPDMByRevisionRule(elems, applyRevisionRule,
		        true);

		CADOperationHandler cad = sm.getCADOperationHandler();
		cad.updateStamps(c, elements);
		pdm.updateStamps(c, elements);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refreshOutOfDateModelsInPDMByRevisionRule(Collection elements,
			boolean applyRevisionRule, OperationCollection c, HashSet<CADIdentifier> pdmIdentityFoundModels) throws CADPDMException, UserCancelException {
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		SOADependencyMediator m = (SOADependencyMediator)sm.getMediator(SOADependencyMediator.class);
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
            OperationElement elem = (OperationElement)iter.next();
            // Marks every element's PDM presence as unknown before the PDM query, so no value left
            // from an earlier run survives when the mediator does not set it again.
            elem.getPDMInfo().setInPDM(ThreeState.UNKNOWN);
        }
		OperationElement[] elems = (OperationElement[])elements.toArray(new OperationElement[elements.size()]);
		//will communicate with PDM here to find out out-of-date parents
		om.update("com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgFindPDMIdentifiersProgress");
		// This must run before the stamps and filters below, because they read the PDM state the
		// mediator fills in.
		m.findOutOfDateModelsInPDMByRevisionRule(elems, applyRevisionRule, false);
		// With an empty input there is nothing to stamp, filter or register, so the found-models
		// set stays unchanged.
		if (!ObjectUtil.isEmpty(elements))
		{
			updateStampAndSelectMandatory(elements, c);
			
			//add all the pdm models found to a hashset and update registry
			boolean registryUpdated = false;
			ArrayList registryUpdatedElements = new ArrayList();
			RegistryUpdator regUpdator = getRegistryUpdator();
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                OperationElement elem = (OperationElement)iter.next();
                // Every element processed here is recorded as found by PDM identity, whether or
                // not its PDM objects are loaded.
                pdmIdentityFoundModels.add(elem.getCADIdentifier());
                // Only elements whose PDM objects are loaded can feed the registry. The rest keep
                // their registry entries as they are.
                if( elem.getPDMInfo().isPDMObjectsLoaded() ){
                    regUpdator.updateRegistry( elem );
                    registryUpdated = true;
                    registryUpdatedElements.add( elem );
                }
            }
            
            // The registry is saved once after all updates, not once per element.
            if( registryUpdated ){
                ServiceManagerHolder.get().getRegistry().saveRegistry();
            }
            
            // Operands are refreshed from the registry only after it has been saved, and only for
            // the elements that were written to it.
            if( !ObjectUtil.isEmpty(registryUpdatedElements) ){
                OperationElement[] elemsToUpdate = 
                 (OperationElement[])
                  registryUpdatedElements.toArray(new OperationElement[registryUpdatedElements.size()]);
                regUpdator.updateOperandFromRegistry(elemsToUpdate);
            }
		}
	}

	/**
	 * Assigns status and updates the CAD and PDM stamps of the elements, then applies
	 * the update operand filter and the default filters and sets the mandatory flags.
	 * @param elements the elements to process
	 * @param c the operation collection the elements belong to
	 * @throws UserCancelException if the user cancels
	 * @throws CADPDMException on error
	 */
	private void updateStampAndSelectMandatory(Collection elements, OperationCollection c)
			throws UserCancelException, CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		// The order matters: status first, then CAD stamps, then PDM stamps, so the filters see
		// final status and stamps. Mandatory flags are set last so they reflect the filtered
		// selection.
		assignStatus(c, elements);
		CADOperationHandler cad = sm.getCADOperationHandler();
		cad.updateStamps(c, elements);
		updateStamps(c, elements);
		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
		OperationElementFilterHelper.applyFilter(f, c, elements);
		// The update operand filter runs before the default filters.
		OperationElementFilterHelper.applyFilter(c, elements);
		sh.setMandatory(c, elements, null);
	}

	/**
	 * Returns a new SOARegistryUpdator.
	 */
	@Override
	public RegistryUpdator getRegistryUpdator() {
		// A new updator is built on each call, so state is never shared between callers.
		RegistryUpdator regUpdator = new SOARegistryUpdator(false, false);
		return regUpdator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InterruptibleOperation addDependenciesForCacheManager(OperationCollection c, Collection elements)
	{
		return addDependencies( new SOAElementCollectorCacheManager(c), elements, true );
	}

	/**
	 * Checks if the structure is modified. It is done by comparing the <code>struct_last_mod_date</code>
	 * on the <code>PSBOMViewRevision</code> object with the last modified date of the corresponding
	 * named file. If the named reference is not found for the dataset attached to the <code>PSBOMViewRevision</code>
	 * ,then giving benefit of the doubt it is assumed that structure is modified.
	 * 
	 * @return true if the structure is modified, false otherwise.
	 * @throws CADPDMException
	 */
	@Override
	public boolean isStructureModified(OperationElement elem) throws CADPDMException
	{
		boolean result = false;
		// Elements that are not BOM parents never count as modified.
		if (SOABOMHelper.isBOMParent(elem) == false)
		{
			// Nothing to do.
			return false;
		}
		
		// A non-master BOM parent always counts as modified, without asking PDM.
		if (!elem.isMaster())
		{
			return true;
		}
		
		SOAInfo soaInfo = (SOAInfo)(elem.getPDMInfo());
		// Only elements known to be in PDM are compared. Both UNKNOWN and false give false here.
		if (soaInfo.isInPDM().isTrue() == false)
		{
			return false;
		}
		
		// Get BOM View Revision and then the struct_last_mod_date property.
			ItemRevision rev = soaInfo.getIMANComponentItemRevision();
			Date bvrModTime = null;
			SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
			CADType cadType = TypeFactory.getFactory().getCADType(elem.getCADIdentifier().getCADType().toString());
			String view= tm.getDefaultBOMViewType(cadType);
			try {
			    // If there is no revision or no BOM view revision, bvrModTime stays null. The
			    // comparison below then reports the structure as older, unless the file or dataset
			    // is missing.
			    if (rev != null) {
			        PSBOMViewRevision bvr = SOABOMHelper.getBOMViewRevision(rev, view);
			        if (bvr != null) {
			            SOAModelManagerHelper.assertPropertyLoaded(bvr, "struct_last_mod_date");
			            bvrModTime = bvr.get_struct_last_mod_date().getTime();
			        }
			    }
			    // Get dataset and corresponding named reference ImanFile.
				Dataset ds = soaInfo.getIMANComponentDataset();
				if (ds != null)
				{
					String namedRefType = SOADatasetHelper.getNamedRef(elem);
					ImanFile file = SOADatasetHelper.getImanFile(ds, namedRefType);
					if( file == null ){
                        LogHolder.log(Log.DEVELOPER_DEBUG, "There is no named reference for ",
                                      elem, ". Assuming the struct_last_mod_date is newer");
                        result = true;
					}else{
    					// Get the imanFile's modifyDate and compare fileModDate with bvrModTime
    				    SOAModelManagerHelper.assertPropertyLoaded(file, "last_mod_date");
    				    Property prop = SOAModelManagerHelper.reflectGetProperty(file, "last_mod_date");
    				    if (prop != null)
    				    {
                            Date imanFileModeDate = prop.getCalendarValue().getTime();
					
    				        //do the comparison here and return accordingly
    				        if ((bvrModTime != null) && (imanFileModeDate != null) && (bvrModTime.compareTo(imanFileModeDate) > 0) ){
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "The struct_last_mod_date is newer for ",
                                              elem);
                                result = true;
                            }else{
                                LogHolder.log(Log.DEVELOPER_DEBUG,
                                              "The struct_last_mod_date is older for ",
                                              elem);
                            }
    				    } 
    				    else
    				    {
    				    	//it could not be established if the struct_last_mod_date was older 
	                        //so give the benefit of the doubt and assume it is newer.
                            LogHolder.log(Log.DEVELOPER_DEBUG, "The last_mod_date for files is could not be obtained so assuming " +
									"struct_last_mod_date is newer for ", elem);
                            result = true;
    				    }
					}
				}
				else
				{
					// No dataset attached: most probably the case of top down design,
					// so assume the structure is newer.
                    LogHolder.log(Log.DEVELOPER_DEBUG, "There is no attached dataset to ", elem,
                            ". It is a case of top down design and hence assuming struct_last_mod_date is newer");
					result = true;
				}
			} catch (NotLoadedException e) {
			    LogHolder.log(e);
			}
		
		return result;
	}

	/**
	 * Checks if input element has a dataset and if a named reference type is 
	 * associated with the dataset.
	 * @param elem the element to check
	 * @return true if there is dataset and named ref
	 * @throws CADPDMException on error during SOA call
	 */
	@Override
	public boolean hasDatasetAndNamedReference(OperationElement elem) throws CADPDMException
	{
		boolean result = false;
		Dataset ds = SOADatasetHelper.getExistingDataset(elem);
		ServiceManager sm = ServiceManagerHolder.get();
		// The returned handler is not used.
		sm.getCADOperationHandler();
		if (ds != null)
		{
			result = true;
			// For a non-master, an existing dataset is enough. A master also needs a file of its
			// named reference type.
			if (elem.isMaster())
			{
				// For master, the file of the named reference type must also exist.
				String namedRef = SOADatasetHelper.getNamedRef(elem);
				if ( SOADatasetHelper.getFileName(ds, namedRef) == null ){
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Checks if the BOM view of the input elem has multiple datasets that it can sync.
	 * @param elem the element to check
	 * @return true if there exists more than one dataset as child of the ItemRevision of BOM view
	 */
	@Override
	public boolean hasMultiDataset(OperationElement elem)
	{
		boolean result = false;
		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		try {
			ItemRevision rev = SOAItemHelper.getExistingItemRev( elem );
			if( rev != null ){
				String[] bomDatasetTypes = SOADatasetHelper.toDatasetTypes( ssm.getSOATypeMap().getViewNativeCADTypes() );
				ModelObject[] childDataset = SOADatasetHelper.getDatasets( rev, bomDatasetTypes );
				// One matching dataset is the normal case. Only two or more count as multiple.
				if( childDataset.length>1 ){
					result = true;
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(e);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReservedByAnyone(OperationElement elem) throws CADPDMException {
		boolean result = false;
		// Uses live PDM reservation data when it is loaded. Otherwise it falls back to the
		// check-out state recorded in the local registry.
		if( elem.getPDMInfo().isPDMObjectsLoaded() ){
			if( SOADatasetHelper.isReservedByAnyone(elem) ){
				result = true;
			}
		}else{
			Registry r = ServiceManagerHolder.get().getRegistry();
			result = r.isCheckedOut( elem );
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReservedByUser(OperationElement elem) throws CADPDMException {
		boolean result = false;
        if( elem.getPDMInfo().isPDMObjectsLoaded() ){
        	if( SOADatasetHelper.isReservedByUser(elem) ){
				result = true;
			}
        }else{
            try {
                Registry registry = ServiceManagerHolder.get().getRegistry();
                SOAConnection connection = 
                  (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
                String loginUser = connection.getUser().get_user_name();
                // With no login user name the element is reported as not reserved by the user.
                if( !ObjectUtil.isEmpty(loginUser) ){
                    result = registry.isCheckedOutByUser(elem, loginUser);
                }
            } catch (NotLoadedException e) {
            	LogHolder.log(e);
            }
        }
        return result;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InterruptibleOperation addTemplateModelFromPDMFolder(
			OperationCollection c, HashMap folderPathToFolder)
	{
		return new SOATemplateModelCollector(c, folderPathToFolder);
	}

	/**
	 * Returns non-description mapped attributes which need to be queried from TC(PDM) for
	 * the provided operation element.
	 * Currently return all the attributes that are mapped and not description
	 * attributes.
	 * @param element the operation element for which attributes to be queried need to be
	 * calculated
	 * @return all the attributes that are mapped and not description attributes
	 * or null if there is no such attribute.
	 * @throws CADPDMException
	 */
	private AttributeInfoCollection getNonDescMappedAttributesToQueryFromTC(
			OperationElement element) throws CADPDMException {
		AttributeInfoCollection nonPropDescPdmtocadInfos = null;
		ServiceManager sm = ServiceManagerHolder.get();
		CADType cadType = element.getCADIdentifier().getCADType();
		// The CAD-to-PDM map is fetched but not used. Only PDM-to-CAD attributes are considered
		// here.
		sm.getAttributeMap().cadToPDM(cadType);
		AttributeInfoCollection pdmToCadOrBothInfos = 
			sm.getAttributeMap().pdmToCAD(cadType);
		if( pdmToCadOrBothInfos != null && pdmToCadOrBothInfos.getSize() > 0 ){
			// get all property descriptor attributes
			PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(element);
			String itemType = SOAItemHelper.getItemTypeString(element);
			String dsType = SOADatasetHelper.getDatasetTypeString(element);
			AttributeInfoCollection propDescAttrCol = pdh.getAllDescriptorProperties(
					itemType, dsType);
			// remove property descriptor attributes from mapped attributes
			for(Iterator pdmtocadInfoIterator = pdmToCadOrBothInfos.getIterator();
				pdmtocadInfoIterator.hasNext();){
				AttributeInfo pdmtocadMappedAttrInfo = (AttributeInfo)
				pdmtocadInfoIterator.next();
				SOAAttributeName pdmtocadAttrName = (SOAAttributeName) 
					pdmtocadMappedAttrInfo.getPDMName();
				boolean addAttribute = true;
				// remove property descriptor attribute
				if( !isDescriptorOrOtherItemTypeProperty(
						element, pdmtocadAttrName) ){
					for(Iterator propDescAttrIterator = propDescAttrCol.getIterator();
						propDescAttrIterator.hasNext();){
						AttributeInfo propDescAttrInfo = (AttributeInfo) 
							propDescAttrIterator.next();
						SOAAttributeName propDescAttrName = (SOAAttributeName) 
							propDescAttrInfo.getPDMName();
						if( pdh.isSamePDMName(pdmtocadAttrName, propDescAttrName, 
								dsType, itemType) ){
							addAttribute = false;
							break;
						}
					}
					if( addAttribute ){
						// The collection is created lazily, so the caller gets null rather than an
						// empty collection when nothing qualifies.
						if( nonPropDescPdmtocadInfos == null ){
							nonPropDescPdmtocadInfos = new AttributeInfoCollectionImpl();
						}
						nonPropDescPdmtocadInfos.add( pdmtocadMappedAttrInfo );
					}
				}
			}
		}
		return nonPropDescPdmtocadInfos;
	}

	/**
	 * Returns attributes mapping info for non-description mapped attributes which have
	 * CopyFromOriginal tag set to <code>true</code> for the passed in element.
	 * @param element the  operation element for which to provide non-description mapped attributes
	 * which have CopyFromOriginal tag set to true
	 * @return non-description mapped attributes which have CopyFromOriginal tag set to true
	 * @throws CADPDMException
	 */
	private AttributeInfoCollection getNonDescAttributesWithCopyFromOriginalTrue(
			OperationElement element) throws CADPDMException {
		// an empty collection
		AttributeInfoCollection attrInfoWithCopyFromOriginalTrue = new AttributeInfoCollectionImpl();
		// Returns an empty collection, never null, even when the query list is null.
		AttributeInfoCollection attrInfos = getNonDescMappedAttributesToQueryFromTC(element);
		if( attrInfos != null ){
			for (Iterator iterator = attrInfos.getIterator(); iterator.hasNext();) {
				AttributeInfo attrInfo = (AttributeInfo) iterator.next();
				if( attrInfo.isCopyFromOriginal() ){
					attrInfoWithCopyFromOriginalTrue.add(attrInfo);
				}
			}
		}
		return attrInfoWithCopyFromOriginalTrue;
	}

	/**
	 * Loads property values for non-description mapped attributes which have
	 * 'copy-from-original' tag set to <code>true</code> for the operation elements provided.
	 * @param elements the operation elements for which to load property values for non-description
	 * mapped attributes having 'copy-from-original' tag set to <code>true</code>
	 * @throws CADPDMException
	 */
	private void loadCopyFromOriginalForNonDescProperty(
			OperationElement[] elements) throws CADPDMException {
		// collect elements which have copy-from-original tag set to true 
		// in property descriptor for at least one attribute
		boolean doesElemNeedCopyFromOriginal = false;
		ArrayList<OperationElement> elemsWithCopyFromOriginal = new ArrayList<OperationElement>();
		for (int i = 0; i < elements.length; i++) {
			if( isCopyFromOriginalAllowedByDescriptor(elements[i]) ){
				elemsWithCopyFromOriginal.add(elements[i]);
			}
		}
		if( !elemsWithCopyFromOriginal.isEmpty() ){
			OperationElement[] elems = new OperationElement[ elemsWithCopyFromOriginal.size() ];
			elems = elemsWithCopyFromOriginal.toArray(elems);
			// keep the non property descriptor attributes to query from TC only once
			// for all elements of the same dataset type
			HashMap<String, ArrayList<AttributeInfo>> dsTypeToAttrInfos =
				new HashMap<String, ArrayList<AttributeInfo>>();
			for (int i = 0; i < elems.length; i++) {
				String dsType = SOADatasetHelper.getDatasetTypeString(elems[i]);
				AttributeInfoCollection attrInfos = getNonDescMappedAttributesToQueryFromTC(elems[i]);
				// Only the first element of each dataset type sets the attribute list for that
				// type. Later elements with the same dataset type are skipped, even if their item
				// type would give a different list.
				if( !dsTypeToAttrInfos.containsKey(dsType)
						&& attrInfos != null && attrInfos.getSize() > 0 ){
					ArrayList<AttributeInfo> attrInfoList = new ArrayList<AttributeInfo>();
					for( Iterator iterator = attrInfos.getIterator(); iterator.hasNext(); ){
						AttributeInfo info = (AttributeInfo) iterator.next();
						attrInfoList.add(info);
					}
					dsTypeToAttrInfos.put(dsType, attrInfoList);
				}
			}
			// The business modeler is asked only when at least one dataset type has attributes to
			// query.
			if( dsTypeToAttrInfos.keySet().size() > 0 ){
				SOAServiceManagerHolder.get().getSOABusinessModelerManager()
						.getCopyFromOriginalPropConstantValues(dsTypeToAttrInfos);
			}
		}
	}

	/**
	 * Keeps only attributes which are not property descriptor but mapped using attributes map file.
	 *
	 * @param element the operation element whose mapped attributes are checked
	 * @return all the non property descriptor mapped attributes
	 * @throws com.solneno.cadpdm.CADPDMException
	 */
	private AttributeInfoCollection getAllNonDescMappedAttributes(OperationElement element) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeInfoCollection allNonPropDescAttrInfos = new AttributeInfoCollectionImpl();
		CADType cadType = element.getCADIdentifier().getCADType();
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(element);
		String itemType = SOAItemHelper.getItemTypeString(element);
		String dsType = SOADatasetHelper.getDatasetTypeString(element);
		AttributeInfoCollection propDescAttrCol = pdh.getAllDescriptorProperties(itemType, dsType);
		AttributeInfoCollection cadToPdmOrBothInfos = sm.getAttributeMap().cadToPDM(cadType);
		if( cadToPdmOrBothInfos != null ){
			for(Iterator cadToPdmOrBothInfosIter = cadToPdmOrBothInfos.getIterator();
				cadToPdmOrBothInfosIter.hasNext();){
				AttributeInfo attrInfo = (AttributeInfo) cadToPdmOrBothInfosIter.next();
				SOAAttributeName mappedAttrPdmName = (SOAAttributeName)attrInfo.getPDMName();
				// When no descriptor properties are available, no attribute of this direction is
				// collected at all. An attribute mapped both ways may be added twice, once from
				// each direction.
				if( propDescAttrCol != null ){
					if( !isDescriptorOrOtherItemTypeProperty(element, mappedAttrPdmName) ){
						boolean addAttribute = true;
						for(Iterator propDescAttrIterator = propDescAttrCol.getIterator();
							propDescAttrIterator.hasNext();){
							AttributeInfo propDescAttrInfo = (AttributeInfo) propDescAttrIterator.next();
							SOAAttributeName propDescAttrName = (SOAAttributeName) propDescAttrInfo.getPDMName();
							if( pdh.isSamePDMName(mappedAttrPdmName, propDescAttrName, dsType, itemType) ){
								addAttribute = false;
								break;
							}
						}
						if( addAttribute ){
							allNonPropDescAttrInfos.add( attrInfo );
						}
					}
				}
			}
		}
		AttributeInfoCollection pdmToCadOrBothInfos = sm.getAttributeMap().pdmToCAD(cadType);
		if( pdmToCadOrBothInfos != null ){
			for(Iterator pdmToCadOrBothInfosIter = pdmToCadOrBothInfos.getIterator();
				pdmToCadOrBothInfosIter.hasNext();){
				AttributeInfo attrInfo = (AttributeInfo) pdmToCadOrBothInfosIter.next();
				SOAAttributeName mappedAttrPdmName = (SOAAttributeName)attrInfo.getPDMName();
				if( propDescAttrCol != null ){
					if( !isDescriptorOrOtherItemTypeProperty(element, mappedAttrPdmName) ){
						boolean addAttribute = true;
						for(Iterator propDescAttrIterator = propDescAttrCol.getIterator();
							propDescAttrIterator.hasNext();){
							AttributeInfo propDescAttrInfo = (AttributeInfo) propDescAttrIterator.next();
							SOAAttributeName propDescAttrName = (SOAAttributeName) propDescAttrInfo.getPDMName();
							if( pdh.isSamePDMName(mappedAttrPdmName, propDescAttrName, dsType, itemType) ){
								addAttribute = false;
								break;
							}
						}
						if( addAttribute ){
							allNonPropDescAttrInfos.add( attrInfo );
						}
					}
				}
			}
		}
		return allNonPropDescAttrInfos;
	}

	/**
	 * Adds to attrValues the CAD-side values of attributes in attrInfos that are mapped, are not
	 * descriptor properties, and have no property description for the element's item and dataset
	 * type.
	 */
	private void populateNonDescPropValueFromCad(OperationElement element,
			AttributeInfoCollection attrInfos, AttributeValueCollection attrValues)
			throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		SOAServiceManagerHolder.get();
		// Non-check-in elements use the CREATE descriptor. Check-in elements use the descriptors
		// of the element itself.
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(Descriptor.CREATE);
		if( element instanceof CheckInElement ){
			pdh = new PropertyDescriptorHelper(element);
		}
		AttributeCopier attrCopier = sm.getAttributeCopier();
		AttributeValueCollection cadValues = attrCopier.fromCAD(element);
		AttributeInfoCollection nonDescAttrs = getAllNonDescMappedAttributes(element);
		// Nothing is added when there are no non-descriptor mapped attributes or no CAD values.
		if( nonDescAttrs != null && nonDescAttrs.getSize() > 0 
				&& cadValues != null ){
			if( attrInfos != null ){
				String itemType = SOAItemHelper.getItemType(element);
				String dsType = SOADatasetHelper.getDatasetTypeString(element);
				for(Iterator iterator = attrInfos.getIterator();iterator.hasNext(); ){
					AttributeInfo attrInfo = (AttributeInfo) iterator.next();
					SOAAttributeName pdmName = (SOAAttributeName) attrInfo.getPDMName();
					
					// verify pdmName is one of the non-description mapped attribute which we want
					// to add and that it is not in any property descriptor for the operation elem
					SOAPropertyDescription propDesc = pdh.getPropertyDescription(pdmName, itemType, dsType);
					if( nonDescAttrs.containsPDMName(pdmName) && propDesc == null ){
						AttributeValue attrValue = cadValues.getByPDMName(pdmName);
						// Attributes with no CAD value are skipped instead of being added empty.
						if( attrValue != null ){
							attrValues.add(attrValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Populates with the values of the properties defined in attrInfos 
	 * collection from PDM.
	 * @param elem for which property values are needed
	 * @param attrInfos collection of operation mapping for attributes 
	 * attrInfos collection to be populated with values from PDM
	 * @param attrValues collection of attribute values
	 * @throws CADPDMException
	 */
	private void populatePropertyValueForWritingToCad(
			OperationElement elem,
			AttributeInfoCollection attrInfos,
			AttributeValueCollection attrValues) throws CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		// Descriptor values from PDM are added first, then non-descriptor values from CAD, then
		// the remaining PDM values.
		pdm.getPropDescValues(elem, attrInfos, attrValues);
		populateNonDescPropValueFromCad( elem, attrInfos, attrValues );
		addTcValuesForWritingToCad( elem, attrInfos, attrValues );
	}

	/**
	 * Checks whether the mapped attribute is a descriptor property or belongs to
	 * another item type. Attributes of type "Item" (or without item type) are never
	 * such properties. An item or item revision level attribute qualifies when its
	 * item type differs from the element's item type, or when it matches and has a
	 * property description; a dataset level attribute qualifies when it has a
	 * property description.
	 *
	 * @param element Operation element for which the property description 
	 * collection needs to be calculated
	 * @param mappedAttrPdmName PDM name of the mapped attribute
	 * @return true if the mapped attribute is a descriptor property or belongs to
	 * another item type
	 * @throws com.solneno.cadpdm.CADPDMException
	 */
	public boolean isDescriptorOrOtherItemTypeProperty(OperationElement element, SOAAttributeName mappedAttrPdmName) throws CADPDMException {
		boolean result = false;
		PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(element);
		String attrItemType = mappedAttrPdmName.getItemType() != null ? 
				mappedAttrPdmName.getItemType() : "Item";
		// Mapped names with no item type count as "Item", so only names carrying an explicit item
		// type other than "Item" can count as descriptor or other-item-type properties.
		if( "Item".equals(attrItemType) ){
			result = false;
		} else {
			String itemType =  SOAItemHelper.getItemTypeString(element);
			String dsType = SOADatasetHelper.getDatasetTypeString(element);
			SOAPropertyDescription propDesc =
					pdh.getPropertyDescription(mappedAttrPdmName, attrItemType, dsType);
			// An item-level attribute of a different item type always qualifies. One of the
			// element's own item type qualifies only when a property description exists for it.
			// The item type comparison ignores case.
			boolean itemLevelDescProp = mappedAttrPdmName.isItemOrItemRevisionLevelProperty()
					&& ((itemType.equalsIgnoreCase(attrItemType) && propDesc != null)
					|| !itemType.equalsIgnoreCase(attrItemType));
			// A dataset-level attribute qualifies only when a property description exists for it
			// under the attribute's item type and the element's dataset type.
			boolean dsLevelDescProp = mappedAttrPdmName.isDatasetLevelProperty()
					&& propDesc != null;
			if ( itemLevelDescProp || dsLevelDescProp ) {
				result = true;
			}
		}
		return result;
	}

}
