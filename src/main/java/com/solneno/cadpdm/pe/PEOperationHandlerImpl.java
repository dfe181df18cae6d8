/*
 * Implements PEOperationHandler for a Creo session. Operations on an OperationCollection (find,
 * open, save, erase, purge, stamps, attribute and structure sync) become calls on pfc Session,
 * Model and Window objects, or file work on the elements' CAD files. Most methods walk the
 * collection with IteratorHelper iterators, call OperationMonitor.handleCancel between elements,
 * and report finished elements through addCompleted. Opening runs findInSession and createModels
 * first and attribute mapping last; saving ends with updateFileNames and a check that each
 * operand's file exists. Instance state is a cached CADHelper, a stamp-disable flag, the set built
 * by setCADIDsUnableToUpdate and a lazily built relations map.
 */
package com.solneno.cadpdm.pe;

import com.ptc.cipjava.XNativeException;
import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitBadInputs;
import com.ptc.pfc.pfcFamily.FamilyMember;
import com.ptc.pfc.pfcFamily.FamilyTableRows;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADHelper;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMap;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.ptc.pfc.pfcWindow.Windows;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.util.ProgrammerException;
import java.util.HashMap;
import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.solneno.cadpdm.BOMAction;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.StampHelper;
import com.solneno.gui.DetailMessageData;
import java.util.ResourceBundle;
import com.ptc.pfc.pfcExceptions.XToolkitCantAccess;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcFamily.FamilyTableColumn;
import com.ptc.pfc.pfcModel.Models;
import com.ptc.pfc.pfcModelItem.ParamValue;
import com.ptc.pfc.pfcModelItem.Parameter;
import com.ptc.pfc.pfcModelItem.ParameterOwner;
import com.ptc.pfc.pfcModelItem.pfcModelItem;
import com.solneno.cadpdm.AttributeCopyException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADAttributeSyncResult;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.StampMediator;
import com.solneno.util.ObjectFilter;
import com.solneno.util.StringUtil;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.FileUtil;
import java.io.IOException;
import com.ptc.pfc.pfcSimpRep.RetrieveExistingSimpRepInstructions;
import com.ptc.pfc.pfcSimpRep.pfcSimpRep;
import com.solneno.cadpdm.CheckOutElement;
import java.util.Arrays;
import java.util.Set;
import com.ptc.pfc.pfcFeature.Feature;
import com.ptc.pfc.pfcSelect.SelectionBuffer;
import com.ptc.pfc.pfcSelect.Selections;
import com.solneno.cadpdm.CancelCheckOutElement;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.Stamp;
import com.solneno.util.ThreeState;
import java.util.Date;
import com.ptc.pfc.pfcDrawing.Drawing;
import com.ptc.pfc.pfcFeature.FeatureType;
import com.ptc.pfc.pfcView2D.View2D;
import com.ptc.pfc.pfcView2D.View2Ds;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADAttributeSyncModelData;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.RelationType;
import com.ptc.pfc.pfcAssembly.Assembly;
import com.solneno.cadpdm.AbsoluteTransformationMatrixHolder;
import com.solneno.cadpdm.CADStructureSyncChildOcc;
import com.solneno.cadpdm.CADStructureSyncCollection;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CADUnits;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.TransformationMatrix;
import com.solneno.util.PerformanceTime;
import java.io.FileNotFoundException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.solneno.cadpdm.CacheWorkspaceManager;

/**
 * Most methods cast their arguments to PE-specific types (PEOperationElement,
 * PECheckOutCollection, PECheckInCollection, PEAttributeName), so they expect elements and
 * collections created on the PE side; any other type fails with ClassCastException.
 */
public class PEOperationHandlerImpl implements PEOperationHandler
{
  /**
   * Resource-bundle keys for progress and alert texts. Most methods below pass the same keys as
   * string literals rather than these constants, so renaming a key means changing both places.
   */
  private static final String  MSG_ADD_MODELS_PROGRESS        = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgAddModelsProgress";
  private static final String  MSG_DELETE_IN_DIRECTORY_PROGRESS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress";
  private static final String  MSG_DELETE_IN_SESSION_PROGRESS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInSessionProgress";
  private static final String  MSG_FIND_IN_DIRECTORY_PROGRESS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress";
  private static final String  MSG_FIND_IN_SESSION_PROGRESS   = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInSessionProgress";
  private static final String  MSG_CREATE_PROGRESS            = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgCreateProgress";
  private static final String  MSG_OPEN_PROGRESS              = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress";
  private static final String  MSG_SAVE_PROGRESS              = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress";
  private static final String  MSG_SET_IN_CAD_PROGRESS        = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSetInCADProgress";
  private static final String  MSG_UPDATE_FILE_NAMES_PROGRESS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgUpdateFileNamesProgress";
  private static final String  MSG_MISSING_FILE               = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgMissingFile";
  private static final String  MSG_REGEN_ERRORS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRegenErrors";
  private static final String  MSG_REGEN_ERRORS_DETAILS  = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRegenErrorsDetails";
  private static final String  MSG_SAVE_MODEL_PREVIEW_DATA_PROGRESS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveModelPreviewDataProgress";
  private static final String  MSG_RETRIEVE_ERROR = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveError";
  private static final String  MSG_RETRIEVE_ERROR_DETAIL_TOP = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorDtlTop";
  private static final String  MSG_RETRIEVE_ERROR_DETAIL_BTM = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorDtlBtm";
  private static final String  MSG_RETRIEVE_ERROR_UNRESOLVED_DETAIL = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorUnresolvedDtl";
  private static final String  LABEL_YES = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.lblYes";
  private static final String  LABEL_NO = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.lblNo";
  private static final String  MSG_PARAMETER_WRITE_ERROR = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterWriteError";
  private static final String  MSG_PARAMETER_WRITE_ERROR_DETAIL = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterWriteErrorDtl";
  private static final String  MSG_PARAMETER_INVALID_ERROR = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterInvalidError";
  private static final String  MSG_PARAMETER_SET_ERROR = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterSetError";
  private static final String  MSG_PARAMETER_GENERAL_ERROR = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterGeneralError";
  private static final String  MSG_PARAMETER_OVERALL_ERROR = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterOverallError";
  private static final String  MSG_CREATE_NEW_MODEL_PROGRESS = "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgCreateNewModelProgress";

  /**
   * Filled by getCADHelper on its first call and reused afterwards; null until then.
   */
  private CADHelper _peCADHelper  = null;
  /**
   * When true, updateStampWorker returns at once, so updateStamp and updateStamps leave every
   * element's CAD stamp as it was; toggled through setDisableStamps.
   */
  private boolean  _disableStamps = false;
  /**
   * Top-generic identifiers gathered by setCADIDsUnableToUpdate. It stays null until that method
   * first runs, and getCADIDsUnableToUpdate returns null before then; each later run clears and
   * refills it.
   */
  private HashSet _cadIDsUnableToUpdate = null;
  /**
   * Built on the first call to getParentChildMapWithAllowedRelations and returned unchanged
   * afterwards, so type-map changes made after that call are not picked up.
   */
  private Map<CADType, Map<Integer, String>> _parentChildMapWithAllowedRels  = null;

  /**
   * Column header key for the model tables in saveModified's dialogs, which pass the same key as a
   * literal.
   */
  private static final String LBL_COLUMN_MODEL            = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

  public VersionInfo getVersionInfo()
  {
    // Version data comes from the PE service manager, not from the shared service manager.
    return PEServiceManagerHolder.get().getVersionInfo();
  }

  /**
   * A PE element can only be displayed when its model is not in session.
   */
  public boolean canDisplay(OperationElement elem) throws CADPDMException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.canDisplay");

    // Elements that are not PE elements are always reported as displayable; only PE elements are
    // checked against the session.
    boolean result = true;

    if(elem instanceof PEOperationElement)
    {
      // True exactly when no session model is found for the element, so an element that is already
      // open cannot be displayed again.
      result = PEModelHelper.getModel(elem) == null;
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.canDisplay");
    return result;
  }

  /**
   * Adds the CADIdentifier of every element found in session to inSession and returns true if at
   * least one was found. With operandOnly, only operands are examined. inSession is only appended
   * to, never cleared, so a caller that reuses it keeps earlier entries.
   */
  public boolean findInSession(OperationCollection c, Collection inSession, boolean operandOnly) throws CADPDMException, UserCancelException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findInSession");

    boolean result = false;
    //For model progress dialog update
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_FIND_IN_SESSION_PROGRESS);

    // With non-native CAD enabled, updateIsInCADFlag first sets isInCAD to TRUE or FALSE from the
    // list of files in session, for each element that has a CAD file; elements without a file keep
    // their old flag.
    boolean multicadEnabled = ServiceManagerHolder.get().getPreferenceManager().isNonNativeCADEnabled();
    if(multicadEnabled)
    {
      // The iterator is copied to a list because updateIsInCADFlag takes a Collection; the loop
      // below asks the collection for a fresh iterator.
      List elemList = ObjectUtil.asList(c.getIterator());
      updateIsInCADFlag(elemList);
    }

    Iterator iter = c.getIterator();
    if(operandOnly)
      iter = IteratorHelper.newOperandIterator(iter);

    while(iter.hasNext())
    {
      // Checked before each element so that a user cancel stops the search; the method declares
      // UserCancelException for that case.
      om.handleCancel();

      OperationElement elem = (OperationElement) iter.next();
      //An element known to be outside CAD is skipped; an undecided one is looked up in session
      if(elem.isInCAD().isFalse())
        continue;
      // A TRUE flag counts without asking the session; an UNKNOWN flag falls through to the
      // getModel lookup. For example, with multi-CAD off no flags are refreshed, so an element
      // whose flag an earlier call left FALSE is skipped even if it is open now.
      if(elem.isInCAD().isTrue()|| PEModelHelper.getModel(elem)!=null)
      {
        result = true;
        inSession.add(elem.getCADIdentifier());
      }
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findInSession");
    return result;
  }

  /**
   * Same search over all elements of the collection, operands or not.
   */
  public boolean findInSession(OperationCollection c, Collection inSession) throws CADPDMException, UserCancelException
  {
    return findInSession(c, inSession, false);
  }

  /** this method will take in a collection of names and determine which
   * of them is already in session
   */
  public boolean findNamesInSession(Collection col, Collection inSession) throws CADPDMException, UserCancelException
  {
    // Returns true if at least one name was found; inSession receives the original name strings,
    // not identifiers.
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findNamesInSession");

    boolean result = false;

    //For model progress dialog update
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_FIND_IN_SESSION_PROGRESS);

    Iterator iter = col.iterator();
    while(iter.hasNext())
    {
      om.handleCancel();

      String name = (String) iter.next();
      // Each name is wrapped in a PEIdentifier built from the string and looked up; a name with no
      // model found is left out without any message.
      PEIdentifier id      = new PEIdentifier(name);
      Model        mdl     = PEModelHelper.getModel(id);

      if(mdl != null)
      {
        result = true;
        inSession.add(name);
      }
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findNamesInSession");
    return result;
  }

  /**
   * Passing null for elements makes the search cover every operand of the collection.
   */
  public boolean findInDirectory(OperationCollection c, Collection inDirectory, Collection filesInDirectory) throws CADPDMException, UserCancelException
  {
    return findInDirectory(c, null, inDirectory, filesInDirectory);
  }

  public boolean findInDirectory(OperationCollection c, Collection elements, Collection inDirectory, Collection filesInDirectory) throws CADPDMException, UserCancelException
  {
    //Whether to ignore versions comes from the configuration
    boolean ignoreVersions = ((PEConfig) (ServiceManagerHolder.get().getConfig())).getPEIgnoreVersions();
    // Delegates with the configured version policy; the five-argument findInDirectory holds the
    // version comparison.
    return findInDirectory(c, elements, inDirectory, filesInDirectory, ignoreVersions);
  }

  /**
   * Nothing is collected here: the returned PEDirectoryCollector does the work when the caller
   * runs it, and unmapped and modelsInDirectory are handed to it to fill.
   */
  public InterruptibleOperation addDirectory(File directory, OperationCollection c, Collection unmapped, ArrayList<CADIdentifier> modelsInDirectory)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    return new PEDirectoryCollector(directory, c, unmapped, MSG_ADD_MODELS_PROGRESS,modelsInDirectory);
  }

  /**
   * Adds the session's current model or models as roots, skipping identifiers already in the
   * collection, and returns true if any root was added. Models whose CAD type has no PDM type go
   * to unmapped, when it is given, instead of the collection.
   */
  public boolean addCurrentAsRoot(OperationCollection c, Collection unmapped) throws CADPDMException
  {
    boolean result = false;
    // A null array means no native current model; the foreign-model branch below then takes over.
    Model   mdl[] = PEModelHelper.getCurrentModel();

    if(mdl != null)
    {
      for(int i = 0; i < mdl.length; i++)
      {
        CADIdentifier id   = PEModelHelper.getCADIdentifier(mdl[i]);
        TypeMap       tm   = ServiceManagerHolder.get().getTypeMap();

        // Types without a PDM mapping are reported, not added, so such a model never becomes an
        // element.
        if(!tm.hasPDMType(id.getCADType()))
        {
          if(unmapped != null)
            unmapped.add(id);
        }
        else if(!c.contains(id))
        {
          // Only a new identifier creates an element; one already present leaves result unchanged,
          // so calling again with the same current model returns false.
          OperationElement elem = c.newOperationElement(id);
          PEModelHelper.initOperationElement(mdl[i], elem);

          c.addRoot(elem);
          result = true;
        }
      }
    }else
    {
      // With non-native CAD enabled, the foreign current model is added without the type-map and
      // contains checks used above, and initOperationElement gets a null model for it.
      if(ServiceManagerHolder.get().getPreferenceManager().isNonNativeCADEnabled())
      {
        CADIdentifier foreignCadId = PEToolkitListModelsCmd.currentForeignModel();
        OperationElement elem = c.newOperationElement(foreignCadId);
        PEModelHelper.initOperationElement(null, elem);

        c.addRoot(elem);
        result = true;
      }
    }

    return result;
  }

  /**
   * Adds every native model shown in a window as a root, with the same mapping and duplicate rules
   * as addCurrentAsRoot; non-native windowed models are skipped rather than reported in unmapped.
   */
  public boolean addModelWindowsAsRoot(OperationCollection c, Collection unmapped) throws CADPDMException
  {
    boolean result = false;
    Collection<Model>   models = PEWindowHelper.getAllWindowedModels();

    Iterator<Model> iter   = models.iterator();
    while(iter.hasNext())
    {
      Model mdl = iter.next();
      if (!PEModelHelper.isNativeModel(mdl))
        continue;
      CADIdentifier   id   = PEModelHelper.getCADIdentifier(mdl);
      TypeMap         tm   = ServiceManagerHolder.get().getTypeMap();

      if(!tm.hasPDMType(id.getCADType()))
      {
        if(unmapped != null)
          unmapped.add(id);
      }
      else if(!c.contains(id))
      {
        OperationElement elem = c.newOperationElement(id);
        PEModelHelper.initOperationElement(mdl, elem);

        c.addRoot(elem);
        result = true;
      }
    }

    return result;
  }

  /**
   * Returns a collector over all models; nothing is added until the caller runs the returned
   * operation.
   */
  public InterruptibleOperation addAll(OperationCollection c, Collection unmapped)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    return new PEAllModelsCollector(c, unmapped, MSG_ADD_MODELS_PROGRESS);
  }


  /**
   * Only elements whose relations are not yet complete (hasAllRelations false) become starting
   * points, so running this again after a full collection adds nothing new.
   */
  public InterruptibleOperation addDependencies(OperationCollection c, Collection unmapped)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    Collection parents = new ArrayList();
    Iterator   iter    = c.getIterator();
    while(iter.hasNext())
    {
      OperationElement elem = (OperationElement) iter.next();
      if(!elem.hasAllRelations())
        parents.add(elem);
    }

    return addDependencies(parents, c, unmapped);
  }

  /**
   * collectCADAttributes is ignored; the call behaves exactly like the two-argument version.
   */
  public InterruptibleOperation addDependencies(OperationCollection c, Collection unmapped, boolean collectCADAttributes)
  {
    return addDependencies(c,unmapped);
  }

  /**
   * Collects the dependencies of one element into the collection that owns it.
   */
  public InterruptibleOperation addDependencies(OperationElement elem, Collection unmapped)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    Collection parents = new ArrayList(1);
    parents.add(elem);

    return addDependencies(parents, elem.getOperationCollection(), unmapped);
  }

  /**
   * The collector starts from elem and receives recurse unchanged; it runs when the caller runs
   * the returned operation.
   */
  public InterruptibleOperation addMasterParents(OperationElement elem, Collection unmapped, boolean recurse)
  {
    return new PEMasterParentsCollector(elem, unmapped, recurse, MSG_ADD_MODELS_PROGRESS);
  }

  @Override
  public InterruptibleOperation addMasterParents(OperationElement elem, Collection unmapped, boolean recurse,boolean processChildMasterParents)
  {
    // Same as the three-argument form, with processChildMasterParents also handed to the
    // collector.
    return new PEMasterParentsCollector(elem, unmapped, recurse, processChildMasterParents, MSG_ADD_MODELS_PROGRESS);
  }

  /**
   * Returns true when the element's model is a native FamilyMember whose family table lists at
   * least one row; any other model, or no model in session, gives false.
   */
  public boolean hasMasterParents(OperationElement elem) throws CADPDMException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.hasMasterParents");

    boolean result = false;

    elem.getOperationCollection();
    Model mdl = PEModelHelper.getModel(elem);

    if(PEModelHelper.isNativeModel(mdl) && mdl != null && mdl instanceof FamilyMember)
    {
      // XToolkitBadInputs and XNativeException are logged and leave result false; any other
      // toolkit error becomes a CADException. The two specific handlers sit before jxthrowable so
      // they take precedence.
      try
      {
        FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
        if(rows!=null && rows.getarraysize() > 0)
          result = true;
      }
      catch(XToolkitBadInputs e)
      {
        LogHolder.log(Log.DEVELOPER_DEBUG, "PEOperationHandlerImpl.hasMasterParents XToolkitBadInputs", e);
      }
      catch(XNativeException e)
      {
        LogHolder.log(Log.DEVELOPER_DEBUG, "PEOperationHandlerImpl.hasMasterParents XNativeException", e);
      }
      catch(jxthrowable e)
      {
        throw new CADException("Error querying family table", e);
      }
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.hasMasterParents");

    return result;
  }

  /** Checks whether, for a family table generic, another element of the
   * same collection whose generic it is is an operand.
   **/
  public boolean hasMasterParentOperands(OperationElement elem) throws CADPDMException
  {
    // Returns true when elem is a family-table generic and another element of the same collection
    // is an operand whose generic name equals elem's CAD name, ignoring case.
    boolean result = false;

    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.hasMasterParentOperands");

    // Elements must be PEOperationElements; an element that is not a generic skips the scan and
    // returns false.
    if(((PEOperationElement)elem).isFamilyTableGeneric())
    {
      String masterName = elem.getCADIdentifier().getCADName();

      Iterator iter = elem.getOperationCollection().getIterator();
      while(iter.hasNext())
      {
        OperationElement collectionElem = (OperationElement) iter.next();
        //if the operation element being compared is the same as the element then skip
        if(collectionElem.equals(elem))
          continue;
        CADIdentifier masterCADId = null;
        String genericCandidateName = null;

        //First ask the model for its generic, then fall back to the instance/generic map
        masterCADId = getMasterCADIdentifier(collectionElem.getCADIdentifier());
        if(masterCADId!=null) {
          genericCandidateName = masterCADId.getCADName();
        } else {
          // _instGenMap is a static map of PEMasterParentsCollector from an element's CAD name to
          // the name of its generic; it is used when getMasterCADIdentifier returns null because
          // the model is not in session.
          genericCandidateName = (String) PEMasterParentsCollector._instGenMap.get(collectionElem.getCADIdentifier().getCADName());
        }
        if(genericCandidateName!=null) {
          // Example: elem is generic BOLT, and an operand element BOLT_M6 resolves to a generic
          // named bolt; the names match through equalsIgnoreCase, and the loop stops at this first
          // match.
          if( genericCandidateName.equalsIgnoreCase(masterName) &&
              collectionElem.isOperand()){

            result = true;
            break;
          }
        }
      }
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.hasMasterParentOperands");
    return result;
  }

  /**
   * Returns the identifier of the model's generic: id itself when the model is its own generic,
   * the generic's identifier otherwise, and null when no model is in session.
   */
  public CADIdentifier getMasterCADIdentifier(CADIdentifier id) throws CADPDMException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getMasterCADIdentifier");

    CADIdentifier result  = null;
    Model         mdl     = PEModelHelper.getModel(id);

    if(mdl != null)
    {
      Model generic = PEModelHelper.getGenericModel(mdl);
      // Reference comparison: getGenericModel handing back the same object marks a model with no
      // separate generic, so the caller's id is returned rather than rebuilt.
      if(generic == mdl)
        result = id;
      else
        result = PEModelHelper.getCADIdentifier(generic);
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getMasterCADIdentifier");
    return result;
  }

  public boolean deleteInDirectory(OperationCollection c, Collection completed) throws CADPDMException, UserCancelException
  {
    // Null elements means every operand; the configured version policy is read in the
    // three-argument overload.
    return deleteInDirectory(c, null, completed);
  }

  public boolean deleteInDirectory(OperationCollection c, Collection elements, Collection completed) throws CADPDMException, UserCancelException
  {
    //Whether to ignore versions comes from the configuration
    boolean ignoreVersions = ((PEConfig) (ServiceManagerHolder.get().getConfig())).getPEIgnoreVersions();
    // With ignoreVersions true, the four-argument deleteInDirectory also removes every other
    // version of each file after the master file.
    return deleteInDirectory(c, elements, completed, ignoreVersions);
  }

	/**
	 * Removes operand models from the session and records each in completed: models with a window
	 * are closed through it, others are erased. Up to maxCycles passes run in root-first order,
	 * and a model that cannot be erased in one pass is retried in the next. Drawings shown in a
	 * window are never closed; they are counted through numberOfDrawingWindows so they do not make
	 * the final check fail.
	 */
	@Override
	public boolean deleteInSession(OperationCollection c, Collection completed)
	throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.deleteInSession");
		LogHolder.entering("PEOperationHandlerImpl.deleteInSession");
		boolean result = false;
		// Five passes at most. A pass ends the loop early when all operands are accounted for, or
		// when it removed nothing, since another pass would repeat the same result.
		int maxCycles = 5;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInSessionProgress");
		// winMap maps each windowed model's identifier to its window and decides between closing
		// and erasing; winArray keeps the same windows as a list for finding a replacement current
		// window. Both are snapshots taken once and pruned as windows close.
		Map winMap = new HashMap();
		ArrayList winArray = new ArrayList();
		int numberOfDrawingWindows = 0;
		try 
		{
			Session s = PEServiceManagerHolder.get().getSession();
			Windows winList = s.ListWindows();
			int n = winList.getarraysize();
			for(int i=0;i<n;i++) {
				Window w = winList.get(i);
				Model winMdl = w.GetModel();
				if(winMdl != null) {
					CADIdentifier id = PEModelHelper.getCADIdentifier(winMdl);
					if(id != null) {
						// Drawing windows are counted here so the termination checks can treat
						// them as handled without closing them.
						if( PEModelHelper.isDrawing(id) ) {
							numberOfDrawingWindows++;
						}
						winMap.put(id, w);
						winArray.add(w);
					}
				}
			}
		} catch (jxthrowable e) {
			throw new CADException("Error querying windows", e);
		}

		// nOperands is counted only during pass 0, over operands whose model was found; nDeleted
		// accumulates over all passes.
		int nOperands = 0;
		int nDeleted = 0;
		try 
		{
			for(int cycle=0; cycle<maxCycles; cycle++) 
			{
				LogHolder.debug("Starting new cycle");
				boolean nothingDeleted = true;
				
				// A fresh root-first operand iterator for each pass, so parents are tried before
				// their children every time.
				Iterator iter = IteratorHelper.newOperandIterator(c.getIteratorRootFirst());
				while(iter.hasNext()) 
				{
					om.handleCancel();
					OperationElement elem = (OperationElement) iter.next();
					Model mdl = PEModelHelper.getModel(elem);
					
					if (mdl != null) 
					{
						if(cycle == 0) nOperands++;
						
						// A model with a window is closed through that window; a model without one
						// goes to the erase branch below.
						Window w = (Window)winMap.get(elem.getCADIdentifier());
						if( w != null ) {
							Session s = PEServiceManagerHolder.get().getSession();
							
							Window dummyWindow = null;
							// Closing the last non-drawing window: open a temporary part window first.
							if (!(isDrawing(elem)) && (winMap.size()-numberOfDrawingWindows)<2)
							{
								// When closing this window would leave fewer than two non-drawing
								// windows, a temporary part and window are made current first; for
								// example one part window plus one drawing window gives 2 - 1 = 1.
								// After w closes, EraseUndisplayedModels clears models that are no
								// longer shown, then the temporary window is closed and its part
								// erased.
								Model dummyMdl = s.CreatePart("ITIDummyPart");
								dummyWindow = s.CreateModelWindow(dummyMdl);
								s.SetCurrentWindow(dummyWindow);
								dummyWindow.Activate();
								w.Close();
								winMap.remove(elem.getCADIdentifier());
								s.EraseUndisplayedModels();
								dummyWindow.Close();
								PEModelHelper.erase(dummyMdl, false);
								
								nothingDeleted = false;
								addCompleted(elem, completed);
								nDeleted++;
								continue;
							}
							else if (isDrawing(elem))
							{
								//Can't change current window if the model is a drawing.
								result = true;
								// A windowed drawing is left open but result is still set true;
								// numberOfDrawingWindows covers it in the counts.
								LogHolder.debug("Cannot erase drawing from session: ", elem);
								continue;
							}
							else
							{	
								// If the model to close is in the current window, another open
								// non-drawing window showing a different model is made current
								// first; if the current window is already elsewhere, closing goes
								// ahead at once.
								Window currentWindow = s.GetCurrentWindow();
								Model currentWindowMdl = currentWindow.GetModel();
								CADIdentifier id = elem.getCADIdentifier();
								CADIdentifier idCurrentWindowMdl = PEModelHelper.getCADIdentifier(currentWindowMdl);
								boolean setToDifferentWindow = false;
								if(idCurrentWindowMdl.equals(id)) {
									//Make another open non-drawing window current before closing this one.
									Iterator iterWindow = winArray.iterator();
									// winArray is searched in session window order, and the first
									// window with a non-drawing model other than this one is used.
									while(iterWindow.hasNext()) {
										Window alternateWindow = (Window)iterWindow.next();
										if(alternateWindow != null) {
											Model alternateWindowMdl = alternateWindow.GetModel();
											if(alternateWindowMdl != null) {
												CADIdentifier idDummyWindowMdl = PEModelHelper.getCADIdentifier(alternateWindowMdl);
												if(idDummyWindowMdl != null && !PEModelHelper.isDrawing(idDummyWindowMdl) && !(idDummyWindowMdl.equals(id))) {
													s.SetCurrentWindow(alternateWindow);
													alternateWindow.Activate();
													setToDifferentWindow = true;
													break;
												}
											}
										}
									}
								} else {
									setToDifferentWindow = true;
								}
								
								// Without a replacement current window the model stays open and
								// uncounted; a later pass may succeed, or the check after the
								// passes throws.
								if(setToDifferentWindow) { 								
									w.Close();
									nothingDeleted = false;
									winMap.remove(elem.getCADIdentifier());
									winArray.remove(w);
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Deleted ", elem);
									nDeleted++;
									continue;
								} else {
									LogHolder.debug("Not Deleted ", elem);
									continue;
								}
							}
						}  else {
							// For a model without a window, the erase is skipped when an already
							// removed parent reaches it through its relations, or when an already
							// removed element shares its master; such models are counted as
							// assumed deleted. Otherwise the model is erased with the flag set to
							// true.
							try {
								// completed doubles as the record of removed identifiers; only
								// identifiers added through addCompleted are seen by the parent
								// and instance checks.
								if(hasParentElemBeenErased(completed, c, elem.getCADIdentifier())) {
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Assumed deleted ", elem);
									nDeleted++;
									continue;
								} else if( hasInstanceBeenErased(completed, c, elem) ) {
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Assumed deleted ", elem);
									nDeleted++;
								} else {
									// A real erase is the only case in this branch that marks the
									// pass as having deleted something; the two assumed cases
									// raise nDeleted but leave nothingDeleted as it was.
									PEModelHelper.erase(mdl, true);
									nothingDeleted = false;
									((PEOperationElement)elem).setModel(null);
									addCompleted(elem, completed);
									result = true;
									LogHolder.debug("Deleted ", elem);
									nDeleted++;
								}
							} catch(CADException e) {
								// An erase failure is logged and the element is tried again in the
								// next pass.
								LogHolder.debug("Could not delete ", elem, " because ", e);
							}	
						}
					}
				}
				
				// Example: 5 operands, 1 skipped drawing window and 4 removed gives 4 + 1 == 5, so
				// the passes stop. With 3 removed and nothing removed in this pass, the loop also
				// stops, and the check after it throws because 3 + 1 < 5.
				if(nDeleted + numberOfDrawingWindows == nOperands) 
				{
					break;
				} 
				else if (nDeleted + numberOfDrawingWindows > nOperands)
				{
					// More removals than operands would mean an element was counted twice.
					throw new ProgrammerException("Deleted more models than operands");
				}
				else if(nothingDeleted) 
				{
					break;
				}
			}
		} 
		catch (jxthrowable e) 
		{
			throw new CADException("Could not complete delete operation", e);
		}
		
		// Drawing windows count toward the total here, as in the pass loop, so a displayed
		// drawing that was skipped does not make this fail.
		if(nDeleted + numberOfDrawingWindows < nOperands) 
		{
			// Reached when the passes ran out or stalled with operands still in session.
			throw new CADException("Could not delete all models");
		}

		LogHolder.exiting("PEOperationHandlerImpl.deleteInSession");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.deleteInSession");
		return result;
	}

	@Override
	public boolean open(OperationCollection c, Collection completed)
	throws CADPDMException, UserCancelException
	{
		// Opens with PDM-to-CAD attribute mapping enabled.
		return this.open(c, completed, false);
	}

	/**
	 * Opens the collection's models, either as master representations or as the simplified
	 * representation chosen on a PECheckOutCollection, and returns true if anything was opened.
	 * The debug-open switch in the config turns the whole operation into a no-op that returns
	 * false.
	 */
	@Override
	public boolean open(OperationCollection c, Collection completed, boolean excludeModelAttrMapping)
	throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open1");
		LogHolder.entering("PEOperationHandlerImpl.open");
		boolean result = false;
		
		ServiceManager sm = ServiceManagerHolder.get();
		if(!sm.getConfig().getDebugOpen()) {
			LogHolder.debug("Open operations disabled");
			LogHolder.exiting("PEOperationHandlerImpl.open");
			return result;
		}
		
		// Alerts are switched off while retrieving; the finally block restores the previous
		// setting even when an open throws.
		AlertHandler ah = sm.getAlertHandler();
		boolean enabled = ah.isEnabled();
		ah.setEnabled(false);
		try
		{
			if(!(c instanceof PECheckOutCollection)) 
			{
				result = openMasterRep(c, completed, excludeModelAttrMapping);
			} 
			else 
			{
				// Simplified-rep type 0 means the master representation; any other value goes to
				// openSimpRep, which repeats the 0 check itself.
				int sr = ((PECheckOutCollection)c).getSimpRepType();
				if(sr == 0) 
				{
					result = this.openMasterRep(c, completed, excludeModelAttrMapping);
				} 
				else 
				{
					result = this.openSimpRep((CheckOutCollection)c, completed, excludeModelAttrMapping);
				}
			}
		}
		finally 
		{
			ah.setEnabled(enabled);
			// Retrieval errors are handled only outside sync operations, and only after alerts are
			// re-enabled, so any dialog they raise can appear.
			if(sm.getOperationType().isSync() == false) 
			{
				PEModelHelper.handleRetrievalErrors();
			}
			LogHolder.exiting("PEOperationHandlerImpl.open");
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open1");
		return result;
	}

	@Override
	public boolean open(OperationElement model)
	throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open2");
		boolean result = false;
		// True when retrieveModel returns a model; a null return is reported as false rather than
		// as an exception.
		Model mdl = PEModelHelper.retrieveModel(model);
		if(mdl != null) result = true;
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open2");
		return result;
	}

	@Override
	public boolean open(OperationElement model, boolean display)
	throws CADPDMException
	{	
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open3");
		boolean result = false;
		// Same as open(OperationElement), with display passed through to retrieveModel.
		Model mdl = PEModelHelper.retrieveModel(model, display);
		if(mdl != null) result = true;
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open3");
		return result;
	}

	@Override
	public boolean open(File f)
	throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.open4");
		// The retrieved model is not checked; true is returned whenever retrieveModel does not
		// throw.
		PEModelHelper.retrieveModel(f, null);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.open4");
		return true;
	}

	@Override
	public boolean isCADFile(File f) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isCADFile");
		// Decided by PEModelHelper.isModelFile from the file alone.
		boolean isCADFileResult = PEModelHelper.isModelFile(f);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isCADFile");
		return isCADFileResult;
	}

	@Override
	public void rename(OperationElement model, CADIdentifier newID)
	throws CADPDMException
	{	
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.rename1");
		// Only the CAD name of newID is used; its type and container are ignored.
		String newName = newID.getCADName();
		PEModelHelper.renameModel(model, newName);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.rename1");
	}

	@Override
	public void rename(OperationElement model, CADIdentifier newID, boolean renameFilesToo)
	throws CADPDMException
	{	
		String newName = newID.getCADName();
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.rename2");
		// renameFilesToo is passed on, so the model's files can be renamed along with the model.
		PEModelHelper.renameModel(model, newName, renameFilesToo);
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.rename2");
	}

	/**
	 * Saves every operand that has a session model, if the debug-save switch allows it, then
	 * checks that each operand's file exists. Returns true if at least one operand had a model in
	 * session.
	 */
	@Override
	public boolean save(OperationCollection c, Collection completed)
	throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.save");
		
		boolean result = false;
		
		ServiceManager sm = ServiceManagerHolder.get();
		Config cfg = sm.getConfig();
		if(!cfg.getDebugSave()) {
			LogHolder.debug("Save operations disabled");
			LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.save");
			return result;
		}
		
		OperationMonitor om = sm.getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress");
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIteratorRootFirst());

		OperationElement elem = null;
		try 
		{
			while(iter.hasNext()) 
			{
				om.handleCancel();
				elem = (OperationElement) iter.next();
				Model mdl = PEModelHelper.getModel(elem);
				if(mdl != null) 
				{
					boolean needSave = true;
					// Models converted from a family table are saved every time; others only when
					// GetIsModified reports a change.
					if (!((PEOperationElement)elem).isFamilyTableConvertedModel())
						needSave = mdl.GetIsModified();
					
					if (needSave)
						saveModels(elem);
					
					// Every operand with a model counts as completed, saved or not, so an
					// unmodified model still shows as done.
					addCompleted(elem, completed);
					result = true;
				}
			}
		} 
		catch (jxthrowable e) 
		{
			// elem names the operand being processed when the toolkit failed, so the error points
			// at the right model.
			throw new CADException("Error saving model " + elem, e);
		}

		if(result == true) 
		{
			// File names are refreshed before the existence check so each CADFile reflects the
			// name produced by the save.
			updateFileNames(c, null);
			LogHolder.debug("File names updated");
			
			boolean missing = false;
			iter = IteratorHelper.newOperandIterator(c.getIterator());
			while(iter.hasNext()) 
			{
				om.handleCancel();
				elem = (OperationElement) iter.next();
				CADFile f = elem.getCADFile();
				// An operand that should have a file but whose file is missing is taken back out
				// of completed before the exception, so completed lists only models whose files
				// exist.
				if( (f != null) && f.hasFile() && !f.exists()) 
				{
					CADIdentifier id = elem.getCADIdentifier();
					if(completed != null) completed.remove(id);
					LogHolder.log(Log.ERROR, elem, " file was not saved!");
					missing = true;
				}
			}
			if(missing) 
			{
				throw new CADException("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgMissingFile");
			}
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.save");
		return result;
	}

  /**
   * Saves modified master models and returns the identifiers saved or found unmodified. Models
   * under a root with retrieval errors are held back and, when alerts are shown and auto-suppress
   * is off, offered to the user in a confirmation dialog together with components that could not
   * be resolved. After saving, stamps of unmodified models are refreshed and registered, file
   * names are updated and operand files are checked.
   */
  public Collection saveModified(OperationCollection c, Collection userModified,
      Collection filteredModels, boolean operandOnly, boolean showRetErrorAlerts, Collection modelsToSave)
      throws CADPDMException, UserCancelException
  {

    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.saveModified");
    Collection saved = new ArrayList();

    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    CADOperationHandler cad = sm.getCADOperationHandler();
    Registry r = sm.getRegistry();

    om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress"); 
    PEConfig cfg = (PEConfig) sm.getConfig();
    // modifiedModels is the save order; entries inserted at index 0 later are saved before the
    // rest.
    ArrayList modifiedModels = new ArrayList();

    // Models held back from saving because their root has retrieval errors,
    // the unresolved components found, and the roots with retrieval errors
    ArrayList candidateModels = new ArrayList();
    ArrayList unresolvedModels = new ArrayList();
    ArrayList rootWithRetErrors = new ArrayList();
    // A null filteredModels is replaced by an empty list so the contains checks below need no null
    // test.
    if (filteredModels == null) {
      filteredModels = new ArrayList();
    }

    // Build a list of Top level models that have retrieval errors in them. This will be used to check for modifications 
    Iterator iter = c.getIteratorRootOnly();
    while (iter.hasNext())
    {
      try {
        OperationElement root = (OperationElement) iter.next();
        root.getCADIdentifier();
        Model rootmdl = PEModelHelper.getModel(root);
        if (rootmdl != null) {
          boolean rootRetError = PEModelHelper.hasRetrievalErrors(rootmdl);
          if (rootRetError) {
            CADIdentifier cid = root.getCADIdentifier();
            // A non-master root is recorded under its master's identifier, so the per-root lookup
            // below, which also maps to the master, finds it.
            if (!root.isMaster()) {      
              OperationElement master = c.getMaster(root);
              if (master != null) {
                cid = master.getCADIdentifier();
              }
            }

            if (!rootWithRetErrors.contains(cid)) {
              rootWithRetErrors.add(cid);
            }
          }
        }
      } catch (Exception e) {
        // Errors on one root are logged and the scan moves on to the next root.
        LogHolder.debug("An error has occurred checking model modification: " + e.getMessage());
      }
    }

    Iterator rootIter = c.getIteratorRootOnly();
    while (rootIter.hasNext()) {
      try
      {        
        OperationElement root = (OperationElement) rootIter.next();
        CADIdentifier rootID = root.getCADIdentifier();
        boolean rootRetError = false;

        // rootRetError comes from the first pass; a non-master root with no master gets false.
        if (root.isMaster()) {
          rootRetError = rootWithRetErrors.contains(rootID);
        }
        else {
          if (c.getMaster(root) != null) {
            rootRetError = rootWithRetErrors.contains(c.getMaster(root).getCADIdentifier());
          }
        }

        // integrationOther is per root: once any modified element under this root reports
        // isIntegrationModOther, all of this root's held-back models go into modifiedModels
        // without the dialog.
        boolean integrationOther = false;
        ArrayList tempModels = new ArrayList();

        // Walks the root and everything under it, root first; only masters with a model in session
        // are examined.
        Iterator childIter = c.getIteratorRootFirst(rootID);
        while (childIter.hasNext())
        {
          OperationElement elem = (OperationElement) childIter.next();
          CADIdentifier cadID = elem.getCADIdentifier();

          if (elem.isMaster())
          {
            Model mdl = PEModelHelper.getModel(elem);
            if (mdl != null)
            {
              boolean isModified = mdl.GetIsModified();
              boolean isIntgrModified = elem.getCADStamp().isIntegrationModified();
              boolean retError = PEModelHelper.hasRetrievalErrors(mdl);
              // Only assemblies under a root with retrieval errors are scanned for components that
              // could not be resolved.
              if (rootRetError && PEModelHelper.isAssembly(elem)) {
                try {
                  ArrayList bomSuppressedModels = new ArrayList();

                  // Children that the BOM deletes or suppresses are collected first, so their
                  // missing files do not count as unresolved.
                  if (elem.getBOMActionListSize() > 0 ) {
                    Iterator bomIter = elem.getBOMActionIterator();  
                    while (bomIter.hasNext())
                    {
                      BOMAction action = (BOMAction) bomIter.next();
                      if (action.getBOMLineAction().isDelete() || action.getBOMLineAction().isSuppress())
                      {
                        CADRelation rel  = action.getCADRelation();
                        CADIdentifier childId = rel.getChild();

                        if (!bomSuppressedModels.contains(childId)) {
                          bomSuppressedModels.add(childId);
                        }
                      }
                    }
                  }

                  LogHolder.debug("Get component features of ", elem);

                  // Each component feature's file is located from its model descriptor; only
                  // components whose file does not exist on disk are looked at further.
                  ModelItems miList = mdl.ListItems(ModelItemType.ITEM_FEATURE);

                  if (miList != null)
                  {
                    int n = miList.getarraysize();

                    LogHolder.debug("Number of component features ", LogHolder.wrap(n));

                    for (int i = 0; i < n; i++)
                    {
                      ModelItem mi = miList.get(i);
                      if (mi instanceof ComponentFeat) {
                        ComponentFeat feat = (ComponentFeat) mi;
                        String componentPath = PEModelHelper.getFileName(feat.GetModelDescr());
                        File f = new File(componentPath);
                        if (!f.exists()) {
                          // The identifier is built from the missing file so it can be compared
                          // with the BOM list, filteredModels and the collection.
                          PEIdentifier peid = new PEIdentifier(f);
                          if (!bomSuppressedModels.contains(peid)) {
                            if (!filteredModels.contains(peid)) {
                              // see if the child is in our collection
                              OperationElement cel = c.get(peid);
                              // A component known to the collection counts as unresolved only when
                              // its master's fetched file is also missing; a component the
                              // collection does not know counts as unresolved at once.
                              if (cel != null) {
                                if (!cel.isMaster()) {
                                  cel = c.getMaster(cel);
                                }
                                if (cel != null) {
                                  String fetchedPath = cel.getCADFile().getPath();
                                  File fetchedFile = new File(fetchedPath);
                                  if (!fetchedFile.exists()) {
                                    if (!unresolvedModels.contains(peid)) {
                                      unresolvedModels.add(peid);
                                    }
                                  }
                                }
                              } else {
                                // The child was not resolved to any model
                                if (!unresolvedModels.contains(peid)) {
                                  unresolvedModels.add(peid);
                                }
                              }
                            }
                          } else {
                            // Example: root A has a missing component C that the BOM suppresses; A
                            // is removed from rootWithRetErrors, so the warning shown when nothing
                            // is held back no longer lists A.
                            if (rootWithRetErrors.contains(rootID)) {
                              // The missing component is deleted or suppressed in the BOM,
                              // so the root no longer counts as having retrieval errors.
                              rootWithRetErrors.remove(rootID);
                            }
                          }
                        }
                      }
                    }
                  }        
                } catch (Exception e) {
                  LogHolder.debug("An error has occurred while checking for unresolved components: " + e.getMessage());
                } 
              }             
              // A model is a save candidate only when the session reports it modified and its CAD
              // stamp is integration-modified.
              if (isModified && isIntgrModified)
              {
                if (!integrationOther)
                {
                  integrationOther = elem.getCADStamp().isIntegrationModOther();
                }
                // Held back in tempModels when it is not a part, its root has retrieval errors,
                // alerts are wanted and auto-suppress is off; otherwise it goes straight to
                // modifiedModels. Example: a modified sub-assembly under such a root is held back,
                // while a modified part under the same root is saved.
                if (!PEModelHelper.isPart(elem) && rootRetError && showRetErrorAlerts
                    && !cfg.getPECheckOutAutoSuppress()) {
                  if (!tempModels.contains(cadID)) {
                    tempModels.add(cadID);
                  }
                } else {
                  if (!modifiedModels.contains(cadID))
                  {
                    modifiedModels.add(cadID);
                  }
                }
              }

              // When this element's model has retrieval errors, the root is a drawing, and this
              // element's identifier is listed among the roots with errors, the root and this
              // element are moved from modifiedModels to tempModels so they wait for the user's
              // choice.
              if (retError && PEModelHelper.isDrawing(root)) {
                if (rootWithRetErrors.contains(cadID)) {
                  // if root is in modified list, remove it from modified list to tempModels
                  if (modifiedModels.contains(rootID)) {
                    modifiedModels.remove(rootID);
                    if (!tempModels.contains(rootID)) {
                      tempModels.add(rootID);
                    }
                  }

                  // if child is in modified list, remove it from modified list to tempModels
                  if (modifiedModels.contains(cadID)) {
                    modifiedModels.remove(cadID);
                    if (!tempModels.contains(cadID)) {
                      tempModels.add(cadID);
                    }
                  }
                }
              }
            }
          }
        }

        // Held-back models join candidateModels for the dialog or, when this root has
        // integrationOther set, are put at the front of modifiedModels without a question.
        Iterator tempiter = tempModels.iterator();
        while (tempiter.hasNext())
        {
          CADIdentifier cadid = (CADIdentifier) tempiter.next();
          if (!integrationOther) {
            if (!candidateModels.contains(cadid)) {
              candidateModels.add(cadid);
            }
          } else {
            if (!modifiedModels.contains(cadid)) {
              modifiedModels.add(0, cadid);
            }
          }
        }
      } catch (Exception e) {
        // A failure in one root's scan is logged and the remaining roots are still processed.
        LogHolder.debug("An error has occurred checking model modification: " + e.getMessage());
      }
    }

    // The dialogs appear only with alerts wanted and auto-suppress off, the same conditions that
    // fill candidateModels.
    if (!cfg.getPECheckOutAutoSuppress() && showRetErrorAlerts) {
      AlertHandler ah = sm.getAlertHandler();
      ResourceBundle rb = sm.getResourceBundle();
      
      // A single column for model identifiers; each table row holds one CADIdentifier.
      String[] columnHeadersName = {"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"};
      
      // Some models to be saved have retrieval errors: ask whether to save them
      if (!candidateModels.isEmpty()) {
        DetailMessageData regenErrorMsgData = new DetailMessageData("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRegenErrorsDetails", 
            columnHeadersName);
        
        Iterator citer = candidateModels.iterator();
        while (citer.hasNext())
        {
          regenErrorMsgData.addRowDataInDetailTable(new Object[] {(CADIdentifier)citer.next()});    
        }
        
        // List the unresolved models, if any
        DetailMessageData unresolveMdlMsgData = null;
        if (!unresolvedModels.isEmpty()) {
          unresolveMdlMsgData = new DetailMessageData("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorUnresolvedDtl", 
              columnHeadersName);
          
          Iterator iprint = unresolvedModels.iterator();
          while (iprint.hasNext()) {
            unresolveMdlMsgData.addRowDataInDetailTable(new Object[] {(CADIdentifier)iprint.next()});           
          }
        }

        // The list order sets the section order in the dialog: held-back models first, then
        // unresolved components.
        ArrayList<DetailMessageData> detailMessageDataList = new ArrayList<DetailMessageData>();
        detailMessageDataList.add(regenErrorMsgData);         
        if (unresolveMdlMsgData != null)
        {
          detailMessageDataList.add(unresolveMdlMsgData);
        }
        
        // confirm returns the index of the chosen button; the buttons are the bundle's Yes and No
        // labels, in that order.
        int selection = ah.confirm(AlertHandler.WARNING,
            "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRegenErrors", 
            detailMessageDataList, new String[] {
                rb.getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.lblYes"),
                rb.getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.lblNo")}  		
            );

        // first option (yes) saves the candidate models too
        if (selection == 0) {
          // Confirmed candidates are inserted at the front so they are saved before the other
          // modified models.
          modifiedModels.addAll(0, candidateModels);
        } 

      }	else if (!rootWithRetErrors.isEmpty()) {  

        // With nothing held back but roots still showing retrieval errors, an informational
        // warning replaces the question and saving goes ahead.
        DetailMessageData detailMessageDataTop = new DetailMessageData("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorDtlTop", 
            columnHeadersName);
        
        Iterator iprint = rootWithRetErrors.iterator();
        while (iprint.hasNext()) {
          detailMessageDataTop.addRowDataInDetailTable(new Object[] {(CADIdentifier)iprint.next()});
        }

        // The bottom section carries only its message key; null means it has no column headers.
        DetailMessageData detailMessageDataBtm = new DetailMessageData("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorDtlBtm", null);

        // List the unresolved models, if any
        DetailMessageData unresolveMdlDtlMsgData = null; 
        if (!unresolvedModels.isEmpty()) {
          unresolveMdlDtlMsgData = new DetailMessageData("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorUnresolvedDtl", 
              columnHeadersName);
          
          iprint = unresolvedModels.iterator();
          while (iprint.hasNext()) {
            unresolveMdlDtlMsgData.addRowDataInDetailTable(new Object[] {(CADIdentifier) iprint.next()});
          }
        }     

        // Section order: the roots with errors, the bottom message, then unresolved components
        // when there are any.
        ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
        detailMsgDialogData.add(detailMessageDataTop);
        detailMsgDialogData.add(detailMessageDataBtm);
        if (unresolveMdlDtlMsgData != null) {
          detailMsgDialogData.add(unresolveMdlDtlMsgData);
        }
        ah.alert(AlertHandler.WARNING, "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveError", 
            detailMsgDialogData);
      }  
    }

    iter = modifiedModels.iterator();
    OperationElement elem = null;
    try
    {
      while (iter.hasNext())
      {
        om.handleCancel();

        CADIdentifier elemID = (CADIdentifier) iter.next();

        // Every entry came from this collection, so c.get is expected to find it.
        elem = c.get(elemID);
        //don't try to retrieve a referenced model and save it
        if (elem.isMaster())
        {
          Model mdl = PEModelHelper.getModel(elem);
          if (mdl != null)
          {
            //check if the elemID is in the list of modelsToSave (if modelsToSave!=null)
            //this is to allow save only the models that are selected in the errors dialog
            boolean saveModels = (modelsToSave == null) || modelsToSave.contains(elemID);
            // With operandOnly true a non-operand is not saved, but the stamp block below still
            // runs for it when it is unmodified.
            if (saveModels && (!operandOnly || elem.isOperand()))
            {
              boolean needSave = mdl.GetIsModified();
              if (needSave)
              {
                try
                {
                  // Grab the current window before saving, then restore it afterwards
                  Window currentWindow = PEModelHelper.setUpDrawingForSave(mdl);
                  mdl.Save();
                  if (!saved.contains(elemID)) {
                    saved.add(elemID);
                  }
                  if (currentWindow != null) {
                    Session s = PEServiceManagerHolder.get().getSession();
                    s.SetCurrentWindow(currentWindow);
                  }
                  LogHolder.debug("Saved ", elem);
                  LogHolder.debug("isMaster= ", elem.isMaster() + " " + elem);
                } catch (Exception e) {
                  // A failed save is logged, not thrown; the model stays modified, so it is left
                  // out of saved and of the stamp update below.
                  LogHolder.debug("An error has occurred saving model: " + e.getMessage()) ;
                }
              }
            }

            // Saved or not, a model that is no longer modified counts as saved. It gets
            // StampHelper.setIntegrationModOther when userModified lists it, then its stamp is
            // refreshed and registered against the PDM reference stamp.
            boolean isModified = mdl.GetIsModified();
            if (!isModified)
            {
              if (!saved.contains(elemID)) {
                saved.add(elemID);
              }
              if ((userModified != null) && userModified.contains(elemID))
              {
                StampHelper.setIntegrationModOther(elem);
              }

              cad.updateStamp(elem, null);
              r.register(elem, elem.getCADStamp(), r.getPDMReferenceStamp(elem));
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure outside the per-save try, such as a stamp or registry error, ends the loop and
      // names the element being handled.
      throw new CADException("Error saving model " + elem, e);
    }

    // Like save, the file check covers every operand of the collection, not only the models saved
    // here.
    if (!saved.isEmpty()) {
      updateFileNames(c, null);

      LogHolder.debug("File names updated");

      //check that all operand files exists (it hasn't been deleted)
      boolean missing = false;
      iter = IteratorHelper.newOperandIterator(c.getIterator());
      while (iter.hasNext())
      {
        om.handleCancel();

        elem = (OperationElement) iter.next();
        CADFile f = elem.getCADFile();
        if ((f != null) && f.hasFile() && !f.exists())
        {
          elem.getCADIdentifier();
          LogHolder.log(Log.ERROR, elem, " file was not saved!");
          missing = true;
        }
      }

      if (missing)
      {
        throw new CADException("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgMissingFile");
      }
    }
    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.saveModified");

    return saved;
  }

  /**
   * Saves modified masters that are operands, or that have an operand or user-modified child, then
   * refreshes and registers stamps. Unmodified models are removed from the caller's userModified
   * collection. Returns true if any collected element had a session model.
   */
  public boolean saveUpdateModified(OperationCollection c, Collection operands,
      Collection userModified, boolean forceParentSave)
      throws CADPDMException, UserCancelException
  {

    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.saveUpdateModified");

    boolean result = false;

    ServiceManager sm = ServiceManagerHolder.get();
    OperationMonitor om = sm.getOperationMonitor();
    PDMOperationHandler pdm = sm.getPDMOperationHandler();
    Registry r = sm.getRegistry();

    om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress"); 
    ArrayList modifiedModels = new ArrayList();

    Iterator iter = c.getIteratorRootFirst();
    while (iter.hasNext())
    {
      try {
        OperationElement elem = (OperationElement) iter.next();

        if (elem.isMaster())
        {
          CADIdentifier cadID = elem.getCADIdentifier();
          // Elements of type jt are skipped entirely.
          if (!cadID.getCADType().getString().equalsIgnoreCase("jt"))
          {
            Model mdl = PEModelHelper.getModel(elem);
            if (mdl != null)
            {
              boolean isModified = mdl.GetIsModified();
              if (isModified)
              {
                modifiedModels.add(cadID);
              } 
              else
              {
                //model is being used only as operand
                if (operands.contains(cadID))
                {
                  // Unmodified operands are still collected so the stamp code below registers
                  // them.
                  modifiedModels.add(cadID);
                }
                //unmodified models are no longer user modified
                if (userModified.contains(cadID))
                {
                  // This changes the caller's collection: an unmodified model is dropped from
                  // userModified so later checks do not treat it as user-modified.
                  userModified.remove(cadID);
                }
              }
            }
          }
        }
      } catch (Exception e) {
        LogHolder.debug("An error has occurred checking model modification: " + e.getMessage());
      }
    }

    iter = modifiedModels.iterator();
    OperationElement elem = null;
    try
    {
      while (iter.hasNext())
      {
        om.handleCancel();

        CADIdentifier elemID = (CADIdentifier) iter.next();

        elem = c.get(elemID);

        // An element without a session model is skipped and does not set result.
        Model mdl = PEModelHelper.getModel(elem);
        if (mdl != null)
        {
          boolean needSave = mdl.GetIsModified();
          if (needSave)
          {
            try
            {
              if (elem.isMaster())
              {
                //save an operand, or a model with a child that is an operand or user modified
                boolean doSave = false;
                // Without forceParentSave an operand is saved straight away; with it, operands too
                // must pass the child check below.
                if (!forceParentSave && operands.contains(elemID))
                {
                  doSave = true;
                } 
                //Check if a child is an operand or user modified
                else if (forceParentSave || !userModified.contains(elemID))
                {
                  CADIdentifier[] childCadIDs = elem.getDependencies();
                  for (int i = 0; i < childCadIDs.length; i++)
                  {
                    OperationElement childElem = c.get(childCadIDs[i]);
                    if (!childElem.isMaster())
                    {
                      childElem = c.getMaster(childElem);
                    }
                    CADIdentifier childCadID = childElem.getCADIdentifier();
                    if (operands.contains(childCadID) || userModified.contains(childCadID))
                    {
                      doSave = true;
                      break;
                    }
                  }
                }
                if (doSave)
                {
                  // Grab the current window before saving, then restore it afterwards
                  Window currentWindow = PEModelHelper.setUpDrawingForSave(mdl);
                  mdl.Save();
                  if (currentWindow != null) {
                    Session s = PEServiceManagerHolder.get().getSession();
                    s.SetCurrentWindow(currentWindow);
                  }
                  LogHolder.debug("Saved ", elem);
                  LogHolder.debug("isMaster= ", elem.isMaster() + " " + elem);
                }
              }
            } catch (Exception e) {
              // Save failures are logged; the model stays modified, and the stamp logic below sees
              // that.
              LogHolder.debug("An error has occurred saving model: " + e.getMessage()) ;
            }
          }

          //register normally but check if model was saved to decide if it should be updated
          boolean doRegister = false;
          // Stamps are refreshed after the save attempt. An unmodified model is updated and
          // registered, and gets setIntegrationModOther when userModified still lists it.
          boolean isModified = mdl.GetIsModified();
          if (!isModified)
          {
            doRegister = true;
            updateStamp(elem, null);
            if (userModified.contains(elemID))
            {
              StampHelper.setIntegrationModOther(elem);
            }
          } 
          else if (operands.contains(elemID))
          {
            //model is still modified but is an operand: update its stamp anyway
            doRegister = true;
            updateStamp(elem, null);
            // pdm.updateStamp refreshes the PDM-side stamp before the version strings are compared
            // below.
            pdm.updateStamp(elem);

            //check if the version stamp in PDM is not equal to the version stamp in CAD
            //if it is not equal and the version stamp in PDM is not null
            //then set the version stamp in CAD to the version stamp in PDM
            PEStamp pdmStamp = (PEStamp) elem.getPDMInfo().getPDMStamp();
            PEStamp cadStamp = (PEStamp) elem.getCADStamp();
            String cadVerStamp = cadStamp.getPEVersionStampStr();
            String pdmVerStamp = pdmStamp.getPEVersionStampStr();
            if (pdmVerStamp != null && !pdmVerStamp.equals(cadVerStamp))
            {
              cadStamp.setPEVersionStampStr(pdmVerStamp);
            }
          }

          if (doRegister)
          {
            r.register(elem, elem.getCADStamp(), r.getPDMReferenceStamp(elem));
          }

          // result records that some model was processed, not that one was saved.
          result = true;
        }
      }
    } catch (Exception e) {
      throw new CADException("Error saving model " + elem, e);
    }

    if (result)
    {
      // Same file refresh and existence check as in save and saveModified.
      updateFileNames(c, null);

      LogHolder.debug("File names updated");

      //check that all operand files exists (it hasn't been deleted)
      boolean missing = false;
      iter = IteratorHelper.newOperandIterator(c.getIterator());
      while (iter.hasNext())
      {
        om.handleCancel();

        elem = (OperationElement) iter.next();
        CADFile f = elem.getCADFile();
        if ((f != null) && f.hasFile() && !f.exists())
        {
          elem.getCADIdentifier();
          LogHolder.log(Log.ERROR, elem, " file was not saved!");
          missing = true;
        }
      }

      if (missing)
      {
        throw new CADException("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgMissingFile");
      }
    }
    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.saveUpdateModified");

    return result;
  }

  /**
   * Iterate through all the models in the operation collection and assign elements to operands and userModified
   * @param c OperationCollection The model collection
   * @param operands Collection the identifier of all the operand models in c
   * @param userModified Collection the identifier of all the user modified models in c
   */
  public void getOperandAndUserModfiedModels(OperationCollection c, Collection operands, Collection userModified) {
    // Only masters are considered. Either output collection may be null to skip filling it; an
    // error while reading the modified flag is logged and leaves that element out of userModified.
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getOperandAndUserModifiedModels");
    Iterator iter = c.getIterator();
    while (iter.hasNext())
    {
      OperationElement elem = (OperationElement) iter.next();
      if (elem.isMaster()) {
        if ((operands != null) && elem.isOperand())
        {
          operands.add(elem.getCADIdentifier());
        }
        if (userModified != null) {
          try {
            Model mdl = PEModelHelper.getModel(elem);
            if (mdl != null) {
              boolean isModified = mdl.GetIsModified();
              if (isModified)
              {
                userModified.add(elem.getCADIdentifier());
              }
            }
          } catch (Exception e) {
            LogHolder.debug("An error has occurred while setting integration mod: " + e.getMessage());
          }
        }
      }
    }
    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getOperandAndUserModifiedModels");
  }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#assignStatus(com.solneno.cadpdm.OperationCollection)
     */
    public void assignStatus(OperationCollection operations) throws CADPDMException, UserCancelException {
        OperationMonitor mon = ServiceManagerHolder.get().getOperationMonitor();

        mon.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSetInCADProgress");

        Iterator iter = operations.getIterator();
        while (iter.hasNext())
        {
            mon.handleCancel();
            OperationElement elem = (OperationElement) iter.next();
            // The returned model is not used; the loop only performs the lookup for each element,
            // with cancel checks between elements.
            PEModelHelper.getModel(elem);
        }
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#assignStatusForModelsInDirectory(com.solneno.cadpdm.OperationCollection, java.lang.String)
     */
    public void assignStatusForModelsInDirectory(OperationCollection operations, String dirName) throws CADPDMException, UserCancelException
    {
        // Every element's cached model is cleared first. Then each native session model whose file
        // sits in dirName, or whose file name has no parent part, is set back on the matching
        // element. Example: with dirName /work and a model file /work/bracket.prt, the parent
        // /work matches and that element gets its model back.
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.assignStatusForModelInDirectory" );
        Iterator iter = null;

        try
        {
            iter = operations.getIterator();
            while ( iter.hasNext() )
            {
                OperationElement elem = (OperationElement) iter.next();
                ( (PEOperationElement)elem ).setModel( null );
            }

            Session s = PEServiceManagerHolder.get().getSession();
            Models models = s.ListModels();
            int num = models.getarraysize();

            for ( int i = 0; i < num; i++ )
            {
                Model m = models.get( i );
                if ( PEModelHelper.isNativeModel( m ) )
                {
                    String fullFileName = PEModelHelper.getFileName( m );
                    File f = new File (fullFileName);
                    String path = f.getParent();
                    // The directory comparison ignores case but not trailing separators, so /work/
                    // does not match a parent of /work.
                    if ( ObjectUtil.isEmpty( path ) ||
                        path.equalsIgnoreCase(dirName) )
                    {
                        CADIdentifier cadID = PEModelHelper.getCADIdentifier(m);
                        if (operations.contains(cadID))
                        {
                            PEOperationElement peElem =
                                (PEOperationElement)operations.get(cadID);
                            peElem.setModel(m);
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            // Any failure, toolkit or cast, is wrapped with a null message; elements handled
            // before it keep their reset or newly set model.
            throw new CADPDMException( null, e );
        }
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.assignStatusForModelInDirectory" );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#getAttributes(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.AttributeInfoCollection, com.solneno.cadpdm.AttributeValueCollection)
     */
    public boolean getAttributes( OperationElement elem, AttributeInfoCollection info,
        AttributeValueCollection values ) throws CADPDMException
    {
        // Reads the mapped attributes of one element into values and returns true if at least one
        // value was added. A model in session is read directly. A family-table instance not in
        // session is read from its generic's family table, falling back to the generic model for
        // attributes the table lacks.
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.getAttributes" );

        // No mapping information means nothing to read; values is left untouched.
        if (info == null)
        {
            LogHolder.debug("No mapping data, nothing to copy");
            LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.getAttributes" );
            return false;
        }

        boolean added = false;
        // The configured designate setting is passed on to every parameter read.
        boolean designate =
            ((PEConfig)ServiceManagerHolder.get().getConfig()).getPEDesignate();
        PEOperationElement peElem = (PEOperationElement)elem;
        Model mdl = PEModelHelper.getModel( elem );
        Model genMdl=null;
        // Maps family-table columns to this instance's values; it is filled only for an instance
        // not in session.
        HashMap instanceAttributeMap=new HashMap();
        //Instances not in session read their values from the generic's family table.
        if( mdl == null && peElem.isFamilyTableInstance())
        {
            LogHolder.debug( "Not in Session:Getting attributes from Creo for ", elem);
            instanceAttributeMap=PEModelHelper.getGenericsTableValuesMapping(elem);
        }
        else
        {
            LogHolder.debug( "Getting attributes from Creo for ", elem);
        }
        Iterator iter = info.getIterator();
        while (iter.hasNext())
        {
            AttributeInfo attrInfo = (AttributeInfo)iter.next();
            // Master-only attributes are skipped for non-masters and non-master-only attributes
            // for masters; any other constraint applies to both.
            int constraint = attrInfo.getMasterConstraint();
            if (constraint == AttributeInfo.CONSTRAINT_MASTER)
            {
                if (!elem.isMaster())
                {
                    continue;
                }
            }
            else if (constraint == AttributeInfo.CONSTRAINT_NON_MASTER)
            {
                if (elem.isMaster())
                {
                    continue;
                }
            }

            Object objValue = null;
            PEAttributeName attrName = (PEAttributeName)attrInfo.getCADName();
            if( mdl != null )
            {

                // Parameter names go to the parameter reader; other names are function attributes
                // computed by the function-code reader.
                if (attrName.isParameter())
                {
                    objValue = getAttributeValue (elem, attrName, designate);
                }
                else
                {
                    objValue = getAttributeValue (elem, attrName);
                }
            }
            else if( mdl == null && peElem.isFamilyTableInstance() )
            {//This should only be called for Creo models that are not in the session but are instances.
                // Column symbols are keyed in lower case, so an attribute named Material matches a
                // column MATERIAL. The map is rebuilt for every attribute.
                HashMap instanceAttributeNameMap= new HashMap();
                Iterator iter1=instanceAttributeMap.keySet().iterator();
                while(iter1.hasNext())
                {
                    FamilyTableColumn col=(FamilyTableColumn) iter1.next();
                    try {
                        instanceAttributeNameMap.put(col.GetSymbol().toLowerCase(),col);
                    } catch (jxthrowable e) {
                        LogHolder.debug(e.getLocalizedMessage());
                    }
                }
                if(instanceAttributeNameMap.containsKey(attrName.getName().toLowerCase()))
                {
                    FamilyTableColumn col=(FamilyTableColumn)instanceAttributeNameMap.get(attrName.getName().toLowerCase());
                    ParamValue val=(ParamValue)instanceAttributeMap.get(col);
                    objValue=PEModelHelper.getInstanceParameterValue(val);
                }
                else
                {//The attributes required must be picked up from the generic if it is in the session
                    // The generic is found through the element's master dependency; if it is not
                    // in session, no value is read and only a default can apply.
                    OperationElement elemMaster=elem.getOperationCollection().get(elem.getMasterDependency());
                    Model genericMdl=PEModelHelper.getModel(elemMaster);
                    if(genericMdl!=null)
                    {
                        if (attrName.isParameter())
                        {
                            // PTC_COMMON_NAME is not read from the generic, so only a configured
                            // default can supply it.
                            if(attrName.getName().equalsIgnoreCase("PTC_COMMON_NAME"))
                            {
                                LogHolder.debug(" Parameter PTC_COMMON_NAME value cannot be obtained for instance : ",elem,". Instance not in session.");
                            }
                            else
                            {
                                objValue = getAttributeValue (elemMaster, attrName, designate);
                            }
                        }
                        else
                        {
                            // Function attributes keep elem; the reader switches to the master
                            // itself for the codes that need it.
                            objValue = getAttributeValue (elem, attrName);
                        }
                    }
                }
            }
            // A null or empty value is replaced by the configured default when there is one.
            // Example: MATERIAL reads as an empty string and the default is STEEL, so STEEL is
            // stored.
            if ((objValue == null || objValue.toString().length() == 0) &&
                 attrInfo.getDefaultValue() != null)
            {
                objValue = attrInfo.getDefaultValue();
                LogHolder.debug("Using default value for ", attrName, " in ", elem);
            }
            LogHolder.debug(attrName, " value in ", elem, " is ", objValue );

            // With no value and no default, the attribute is left out rather than stored as null.
            if ( objValue != null )
            {
                AttributeValue attrValue = new AttributeValue( attrInfo, objValue );
                values.add(attrValue);
                added = true;
            }
        }

        if( mdl == null && genMdl != null )
        {
            peElem.setModel( null );
        }

        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.getAttributes" );

        return added;
    }

    /**
     * Writes the values into the element's model parameters one at a time and returns true if
     * anything changed. Each attribute's outcome is kept in localSyncResultMap under its name, so
     * a repeated name keeps only its last result. The map's values are appended to syncResultList
     * only when the whole loop finishes.
     */
    private boolean setAttributes( OperationElement elem, AttributeValueCollection values,
        List<CADAttributeSyncResult> syncResultList ) throws CADPDMException
    {
        boolean updated = false;
        ServiceManager sm = ServiceManagerHolder.get();
        LogHolder.log( Log.DEVELOPER_DEBUG, "Setting attributes in Creo for ", elem );
        HashMap<PEAttributeName, CADAttributeSyncResult> localSyncResultMap = new HashMap<>();
        boolean designate =
            ((PEConfig)ServiceManagerHolder.get().getConfig()).getPEDesignate();
        try
        {
            // The model serves as the ParameterOwner for every read, write and creation below.
            ParameterOwner owner = PEModelHelper.getModel( elem );
            Iterator iter = values.getIterator();
            while (iter.hasNext())
            {
                AttributeValue attrValue = (AttributeValue)iter.next();
                CADAttributeSyncResult syncResult = new CADAttributeSyncResult( attrValue );
                PEAttributeName name = (PEAttributeName)attrValue.getCADName();

                //The common name is a model property, not a parameter
                if (name.getName().equalsIgnoreCase("PTC_COMMON_NAME"))
                {
                    Model mdl = PEModelHelper.getModel( elem );
                    Object value = attrValue.getValue();
                    String newStr = value.toString();
                    // Outside check-in the common name is written whenever the model is in
                    // session; during check-in it is written only when it differs from the current
                    // name. Without a model it is recorded as NO_CHANGE.
                    if ( mdl != null && sm.getOperationType() != OperationType.CHECKIN )
                    {
                        mdl.SetCommonName( newStr );
                        updated = true;
                        syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                    String oldStr = null;
                    if ( mdl != null )
                    {
                        oldStr = mdl.GetCommonName();
                    }
                    if ( mdl != null && (oldStr == null || !oldStr.equals(newStr)) )
                    {
                        mdl.SetCommonName( newStr );
                        updated = true;
                        syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    localSyncResultMap.put(name, syncResult);
                    continue;
                }

                if (!name.isParameter())
                {
                    // Only parameters can be written; a function attribute here aborts the whole
                    // element.
                    throw new AttributeCopyException("Cannot copy attribute value to " + name);
                }

                Object value = attrValue.getValue();
                AttributeInfo attrInfo = attrValue.getAttributeInfo();
                // Locale-constrained attributes write their display value instead of the raw
                // value.
                boolean useLocaleConstraint = attrInfo.isUseLocaleConstraint();
                if (useLocaleConstraint)
                {
                    value = attrValue.getDisplayValue();
                }
                // A null value records NO_CHANGE and leaves the parameter alone.
                if (value == null)
                {
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    localSyncResultMap.put(name, syncResult);
                    continue;
                }

                // The same master constraints as in getAttributes, recorded as NO_CHANGE when they
                // exclude the element.
                int constraint = attrInfo.getMasterConstraint();
                if (constraint == AttributeInfo.CONSTRAINT_MASTER)
                {
                    if (!elem.isMaster())
                    {
                        syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                }
                else if (constraint == AttributeInfo.CONSTRAINT_NON_MASTER && elem.isMaster())
                {
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    localSyncResultMap.put(name, syncResult);
                    continue;
                }

                int missingAction = attrInfo.getMissingAttributeAction();
                Parameter param = null;
                try
                {
                    // XToolkitBadInputs marks a model that takes no parameters, and the attribute
                    // is then treated as ignorable. Any other toolkit error is rethrown to the
                    // outer catch and reported as an overall error.
                    param = owner.GetParam( name.getName() );
                }
                catch (jxthrowable e)
                {
                    if (!(e instanceof XToolkitBadInputs))
                    {
                        throw e;
                    }
                    LogHolder.debug(elem, " does not allow attributes");
                    missingAction = AttributeInfo.MISSING_ATTRIBUTE_IGNORE;
                }

                if (param == null)
                {
                    LogHolder.debug(name, " not in ", elem);
                    // A missing parameter with the ignore action is recorded as SKIPPED; otherwise
                    // it is created below.
                    if (missingAction == AttributeInfo.MISSING_ATTRIBUTE_IGNORE)
                    {
                        LogHolder.debug("Ignoring ", name);
                        syncResult.setResult(CADAttributeSyncResult.SKIPPED_OCCURRENCE);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }
                    LogHolder.debug("Creating ", name);
                    try
                    {
                        ParamValue pValue;
                        // The new parameter's type follows the value's Java type: String, Integer,
                        // Double and Boolean map directly, and anything else is converted to a
                        // string with a comma separator.
                        if (value instanceof String)
                        {
                            pValue = pfcModelItem.CreateStringParamValue((String)value);
                        }
                        else if (value instanceof Integer)
                        {
                            pValue = pfcModelItem.CreateIntParamValue(((Number)value).intValue());
                        }
                        else if (value instanceof Double)
                        {
                            pValue = pfcModelItem.CreateDoubleParamValue(((Number)value).doubleValue());
                        }
                        else if (value instanceof Boolean)
                        {
                            pValue = pfcModelItem.CreateBoolParamValue((Boolean)value);
                        }
                        else
                        {
                            pValue = pfcModelItem.CreateStringParamValue(ObjectUtil.convertValueToString(value, ","));
                        }
                        param = owner.CreateParam( name.getName(), pValue );
                        // A newly created parameter is designated when the designate setting is
                        // on.
                        if (designate)
                        {
                            param.SetIsDesignated(true);
                        }
                        updated = true;
                        syncResult.setResult(CADAttributeSyncResult.CREATED_OCCURRENCE);
                        localSyncResultMap.put(name, syncResult);
                        LogHolder.debug(name, " in ", elem, " is ", value);
                        continue;
                    }
                    catch (jxthrowable e)
                    {
                        throw new AttributeCopyException("Error creating Pro/E parameter " + name, e);
                    }
                }

                try
                {
                    // With designate on, an existing undesignated parameter is skipped when the
                    // missing-attribute action is ignore.
                    if (designate && !param.GetIsDesignated() && missingAction == AttributeInfo.MISSING_ATTRIBUTE_IGNORE)
                    {
                        LogHolder.debug(name, " not designated in ", elem);
                        syncResult.setResult(CADAttributeSyncResult.SKIPPED_OCCURRENCE);
                        localSyncResultMap.put(name, syncResult);
                        continue;
                    }

                    ParamValue pValue = param.GetValue();
                    // The branch follows the type the parameter already has, not the value's Java
                    // type; a value of the wrong kind, such as a String for an integer parameter,
                    // raises ClassCastException, which is caught below.
                    switch (pValue.Getdiscr().getValue())
                    {
                        case 0: // string
                        {
                            String newStr = ObjectUtil.convertValueToString(value, ",");
                            String oldStr = pValue.GetStringValue();
                            // Equal strings leave the parameter untouched.
                            if (oldStr != null && oldStr.equals(newStr))
                            {
                                break;
                            }
                            pValue.SetStringValue(newStr);
                            param.SetValue(pValue);
                            updated = true;
                            syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                            localSyncResultMap.put(name, syncResult);
                            break;
                        }
                        case 1: // integer
                        {
                            int newInt = ((Number)value).intValue();
                            int oldInt = pValue.GetIntValue();
                            if (oldInt != newInt)
                            {
                                pValue.SetIntValue(newInt);
                                param.SetValue(pValue);
                                updated = true;
                                syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                                localSyncResultMap.put(name, syncResult);
                            }
                            break;
                        }
                        case 2: // boolean
                        {
                            boolean newBool = (Boolean)value;
                            boolean oldBool = pValue.GetBoolValue();
                            if (oldBool != newBool)
                            {
                                pValue.SetBoolValue(newBool);
                                param.SetValue(pValue);
                                updated = true;
                                syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                                localSyncResultMap.put(name, syncResult);
                            }
                            break;
                        }
                        case 3: // double
                        {
                            double newDbl = ((Number)value).doubleValue();
                            double oldDbl = pValue.GetDoubleValue();
                            // Doubles are compared exactly, so 2.0 against 2.0000001 is still
                            // written.
                            if (oldDbl != newDbl)
                            {
                                pValue.SetDoubleValue(newDbl);
                                param.SetValue(pValue);
                                updated = true;
                                syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                                localSyncResultMap.put(name, syncResult);
                            }
                            break;
                        }
                        case 5: // void
                        {
                            LogHolder.log(Log.WARNING, "Not setting values for parameter " + name
                                + " as it is returned as VOID from Creo. ");
                            syncResult.setResult(CADAttributeSyncResult.SKIPPED_OCCURRENCE);
                            localSyncResultMap.put(name, syncResult);
                            break;
                        }
                        case 6: // not set
                        {
                            LogHolder.log(Log.WARNING, "Not setting values for parameter " + name
                                + " as it is returned as NOT SET from Creo.");
                            syncResult.setResult(CADAttributeSyncResult.SKIPPED_OCCURRENCE);
                            localSyncResultMap.put(name, syncResult);
                            break;
                        }
                        // Any other type code aborts the element with AttributeCopyException.
                        default:
                            throw new AttributeCopyException("Parameter " + name + " for " + elem
                                + " is an unsupported type; value " + value + " not assigned");
                    }

                    // After writing, an undesignated parameter is designated when designate is on
                    // and the missing action is create.
                    if (designate && !param.GetIsDesignated() && missingAction == AttributeInfo.MISSING_ATTRIBUTE_CREATE)
                    {
                        param.SetIsDesignated(true);
                        LogHolder.debug(name, " in ", elem, " designated");
                    }
                    LogHolder.debug(name, " in ", elem, " is ", value);
                }
                catch (XToolkitGeneralError e)
                {
                    // An unwritable parameter is recorded as an error with code IPEM00014. During
                    // a GUI check-in the element aborts with a localized message; otherwise a
                    // warning is logged and the next attribute is processed.
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    if (sm.getOperationType().isCheckIn() && elem.getOperationCollection().isGUI())
                    {
                        ResourceBundle rb = sm.getResourceBundle();
                        throw new AttributeCopyException(
                            StringUtil.replace(rb, sm.getResourceBundle()
                                .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterWriteError"),
                                new Object[]{name, elem}),
                            StringUtil.replace(rb, sm.getResourceBundle()
                                .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterWriteErrorDtl"),
                                new Object[]{name, elem}));
                    }
                    LogHolder.log(Log.WARNING, "Failed to write parameter value " + name + " for " + elem
                        + " because parameter does " + "not have access ", e);
                }
                catch (ClassCastException e)
                {
                    // A value of the wrong kind always aborts, naming its class, the attribute and
                    // the element.
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    throw new AttributeCopyException(sm.getResourceBundle()
                        .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterInvalidError"),
                        new Object[]{value.getClass().getName(), name, elem});
                }
                catch (XToolkitCantAccess e)
                {
                    // Access failures are handled like general errors: abort only during a GUI
                    // check-in, otherwise warn and go on.
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    if (sm.getOperationType().isCheckIn() && elem.getOperationCollection().isGUI())
                    {
                        throw new AttributeCopyException(sm.getResourceBundle()
                            .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterSetError"),
                            new Object[]{name, elem});
                    }
                    LogHolder.log(Log.WARNING, "Failed to set parameter " + name + " for " + elem
                        + " because parameter does " + "not have access ", e);
                }
                catch (jxthrowable e)
                {
                    // Other toolkit errors always abort; this handler comes after the two specific
                    // toolkit exceptions so they are handled first.
                    syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                    syncResult.setErrorFlag(true);
                    syncResult.setErrorCode("IPEM00014");
                    localSyncResultMap.put(name, syncResult);
                    throw new AttributeCopyException(sm.getResourceBundle()
                        .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterGeneralError"),
                        new Object[]{name, elem});
                }
            }
        }
        catch (jxthrowable e)
        {
            // Errors from the loop itself, including a rethrown GetParam error, become one overall
            // error for the element.
            throw new AttributeCopyException(sm.getResourceBundle()
                .getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgParameterOverallError"),
                new Object[]{elem});
        }

        // Results reach the caller only on normal completion; any exception leaves syncResultList
        // as it was.
        syncResultList.addAll(localSyncResultMap.values());
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.setAttributes" );
        return updated;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isModel(com.solneno.cadpdm.CADIdentifier)
     */
    public boolean isModel(CADIdentifier id)
    {
        // True only for PE identifiers; identifiers of any other class are not treated as models
        // here.
        return (id instanceof PEIdentifier);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isAssembly(com.solneno.cadpdm.OperationElement)
     */
    public boolean isAssembly(OperationElement model)
    {
        return PEModelHelper.isAssembly( model );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isPart(com.solneno.cadpdm.OperationElement)
     */
    public boolean isPart(OperationElement model) {
        return PEModelHelper.isPart(model);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isDrawing(com.solneno.cadpdm.OperationElement)
     */
    public boolean isDrawing(OperationElement model) {
        return PEModelHelper.isDrawing(model);
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#newFileName(com.solneno.cadpdm.CADIdentifier)
     */
    public String newFileName(CADIdentifier cadID) {
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.newFileName" );
        // The name is derived from the identifier alone; no file is checked or created.
        String returnVal = PEModelHelper.getFileName(cadID);
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.newFileName" );

        return returnVal;
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#updateFileNames(com.solneno.cadpdm.OperationCollection, com.solneno.util.ObjectFilter)
     */
    public void updateFileNames(OperationCollection operations, ObjectFilter filter) throws CADPDMException, UserCancelException {
        // Refreshes each element's CADFile from the session. A filter may return a replacement
        // element or null, and null skips that element.
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.updateFileNames" );

        OperationMonitor mon = ServiceManagerHolder.get().getOperationMonitor();

        mon.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgUpdateFileNamesProgress");

        Iterator iter = operations.getIterator();
        while (iter.hasNext())
        {
            mon.handleCancel();
            OperationElement elem = (OperationElement) iter.next();
            if ( filter != null )
            {
                elem = (OperationElement) filter.filter( elem );
            }
            if ( elem != null )
            {
                PEModelHelper.updateCADFile( elem );
            }
        }
        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.updateFileNames" );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#updateStamps(com.solneno.cadpdm.OperationCollection, java.util.Collection)
     */
    public void updateStamps(OperationCollection operations, Collection /* OperationElement */ elements) throws CADPDMException
    {
        // Updates CAD stamps for the given elements, or for the whole collection when elements is
        // null. With the debug-stamps switch off nothing is done.
        LogHolder.logCreoPerfStart( "PEOperationHandlerImpl.updateStamps" );

        ServiceManager sm = ServiceManagerHolder.get();

        if ( !sm.getConfig().getDebugStamps() ) return;

        Registry r = sm.getRegistry();
        // One memo is shared by every element handled in this call.
        Registry.PurgeMemo memo = r.newPurgeMemo();
        StampMediator m = (StampMediator)sm.getMediator(StampMediator.class);

        Iterator iter = null;
        if (elements == null)
        {
            iter = operations.getIterator();
        }
        else
        {
            iter = elements.iterator();
        }

        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement)iter.next();
            updateStampWorker (elem, m, r, memo);
        }

        LogHolder.logCreoPerfEnd( "PEOperationHandlerImpl.updateStamps" );
    }

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isLayout(com.solneno.cadpdm.OperationElement)
     */
    public boolean isLayout(OperationElement elem)
    {
        return PEModelHelper.isLayout(elem);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.cadpdm.pe.PEOperationHandler#isToolboxPart(com.
     * solneno.cadpdm.OperationElement)
     */
    public boolean isToolboxPart(OperationElement elem) {
        return false;
    }

    /**
     * Pairs an element's identifier with the pathAndVersion result for its file name: pv[0] is the
     * versionless name used as a map key and pv[1] the Integer version.
     */
    private class FileMapData {
        public CADIdentifier id = null;
        public Object[] pv = null;
    }

    /**
     * Update the stamp of the Master element in an
     * operand collection.
     *
     * @param elem operation element to collect the stamp for.
     * @param purgeMemo map of purges performed.
     * @throws CADPDMException if the stamp cannot be changed.
     */
    @Override
    public void updateStamp(OperationElement elem, Registry.PurgeMemo purgeMemo)
            throws CADPDMException {
        // The registry is fetched only when a purgeMemo is given. Without it, a model not in
        // session skips the registry lookup in updateStampWorker and ends with the instance-map
        // stamp or the null stamp.
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.updateStamp");
        ServiceManager sm = ServiceManagerHolder.get();
        Registry r = null;
        if (purgeMemo != null) {
            r = sm.getRegistry();
        }
        StampMediator m = (StampMediator) sm.getMediator(StampMediator.class);

        updateStampWorker(elem, m, r, purgeMemo);
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.updateStamp");
    }

    /**
     * Get the {@link CADHelper}, looking it up on first use.
     *
     * @return the CAD helper mediator
     */
    @Override
    public CADHelper getCADHelper() {
        // Looked up from the service manager on the first call only; later calls return the cached
        // mediator.
        if (_peCADHelper == null) {
            _peCADHelper = (CADHelper) ServiceManagerHolder.get().getMediator(CADHelper.class);
        }
        return _peCADHelper;
    }

    /**
     * Copy a seed file.
     *
     * @param seedFile CAD seed file to copy from.
     * @param newFile CAD file to create.
     * @return true if the copy was created.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public boolean copySeed(File seedFile, CADFile newFile) throws CADPDMException {
        // Returns false with a warning when the seed file is missing or no target file is set; an
        // IOException while copying becomes a CADException.
        boolean result = false;

        if (!seedFile.exists()) {
            LogHolder.log(Log.WARNING, "Seed file ", seedFile, " does not exist, cannot create ",
                    newFile);
        } else if (!newFile.hasFile()) {
            LogHolder.log(Log.WARNING, "No new file specified when copying seed file ", seedFile);
        } else {
            try {
                FileUtil.copy(seedFile, newFile.getFile());
                result = true;
            } catch (IOException e) {
                throw new CADException("Error copying CAD file: " + seedFile, e);
            }
        }
        return result;
    }

    /**
     * Get the generic CAD Identifier associated with a CADIdentifier.
     *
     * @param cadId CADIdentifier of the instance.
     * @return generic CADIdentifier of the instance.
     * @throws CADPDMException
     */
    @Override
    public CADIdentifier getGenericCadId(CADIdentifier cadId) throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getGenericCadId");
        CADIdentifier cid = null;
        // Unlike getMasterCADIdentifier, the generic's identifier is always rebuilt, even when the
        // model is its own generic; null when the model is not in session.
        Model mdl = PEModelHelper.getModel(cadId);

        if (mdl != null) {
            Model genericMdl = PEModelHelper.getGenericModel(mdl);
            cid = PEModelHelper.getCADIdentifier(genericMdl);
        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getGenericCadId");
        return cid;
    }

    /**
     * Does an assembly feature exist in the operation
     * collection, used for parts?
     *
     * @param c collection to search.
     * @return true if an assembly feature exists
     * @throws CADPDMException if anything goes wrong
     */
    @Override
    public boolean hasAssemblyFeature(OperationCollection c) throws CADPDMException {
        // Valid only for a PECheckInCollection; any other collection type fails the cast.
        return ((PECheckInCollection) c).hasAssemblyFeature();
    }

    /**
     * Is the operation element a multirep model?
     *
     * @param c collection containing the element
     * @param oe operation element.
     * @return boolean true if the operation element is a multirep structure
     * @throws CADPDMException if anything goes wrong
     */
    @Override
    public boolean isMultiRepModel(OperationCollection c, OperationElement oe)
            throws CADPDMException {
        return ((PECheckInCollection) c).isMultiRepModel(oe);
    }

    /**
     * Get the current workspace path as a default target directory, or the
     * working directory if there is no workspace path.
     * 
     * @return the default target directory.
     * @throws CADPDMException if anything goes wrong
     */
    @Override
    public File getDefaultTargetDirectory() throws CADPDMException {
        File result = null;
        // An empty workspace path falls back to the session's working directory. Otherwise the
        // sanitized path is made absolute, and a path the sanitizer rejects gives null.
        String path = 
            ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath();
        if (ObjectUtil.isEmpty(path)) {
            result = getWorkingDirectory();
        } else {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File file = fileSanitizer.newFileLogError(path);

            if (file != null) {
                result = file.getAbsoluteFile();
            }
        }
        return result;
    }

    /**
     * Is the featureIDPath or feature in the collection variable?
     *
     * @param c collection to search.
     * @param featureIDPath path to the feature.
     * @return true if the feature is variable.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public boolean isVariable(OperationCollection c, String featureIDPath)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isVariable");
        boolean returnVal = ((PECheckInCollection) c).isVariable(featureIDPath);
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isVariable");
        return returnVal;
    }

    /**
     * Get the PTC CAD subtype of the operation element.
     *
     * @param oe operation element to get the sub type for.
     * @return a CAD subtype.
     */
    @Override
    public int getCADSubType(OperationElement oe) throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADSubType");
        int returnVal = ((PEOperationElement) oe).getPESubType();
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADSubType");
        return returnVal;
    }

    /**
    * Get the name of the CAD Simplified Representation.
    *
    * @param c Operation collection to get simplified rep rep for
    * @return name of the CAD Simplified Representation.
    * @throws CADPDMException if anything goes wrong.
    */
    @Override
    public String getCADArrangementName(OperationCollection c)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADArrangementName");
        String result = null;

        // Only checkout collections carry a simplified-rep name; other collections give null.
        if (c instanceof PECheckOutCollection) {
            PECheckOutCollection co = (PECheckOutCollection) c;
            result = co.getSimpRepName();
        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADArrangementName");
        return result;
    }

    /**
    * Does the CADArrangement exist for the collection?
    *
    * @param c Operation collection to get simplified rep rep for
    * @return true if there is an simplified rep for the collection
    * @throws CADPDMException if anything goes wrong.
    */
    @Override
    public boolean hasCADArrangement(OperationCollection c) throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.hasCADArrangement");
        boolean result = false;

        // Only checkout collections can report an arrangement.
        if (c instanceof PECheckOutCollection) {
            PECheckOutCollection pc = (PECheckOutCollection) c;
            int type = pc.getSimpRepType();
            // 6 is the simplified rep type that counts as an arrangement
            if (type == 6) {
                result = true;
            }
        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.hasCADArrangement");
        return result;
    }

    /**
    * Does the CADArrangement exist for the element?
    *
    * @param elem OperationElement to get simplified rep rep for
    * @return true if there is an simplified rep for the element
    */
    @Override
    public boolean hasCADArrangement(OperationElement elem) {
        // Decided from the element's user-defined reps.
        return PESimplifiedRepHelper.hasUserDefinedRepsWithValues(elem);
    }

    /**
     * Get the names of the CAD Simplified Representation.
     *
     * @param oe operation element containing a simplified rep models.
     * @param getAllArrangementNames If true, return all the simplified reps
     *                               associated with the operation element.
     * @return names of the simplified rep associated.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public String[] getCADArrangementNames(OperationElement oe, boolean getAllArrangementNames)
            throws CADPDMException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADArrangementNames");
        String[] result = null;

        // When the model's active rep is user-defined and not all names are wanted, only the
        // active rep's name is returned; otherwise the names stored on the element.
        Model mdl = PEModelHelper.getModel(oe);
        if (PEModelHelper.isUserDefinedRep(mdl) && (!getAllArrangementNames)) {
            String activeRep = PEModelHelper.getActiveSimpRep(mdl);
            result = new String[1];
            result[0] = activeRep;
        } else {
            result = ((PEOperationElement) oe).getSimpRepNames();
        }
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADArrangementNames");

        return result;
    }

    /**
     * Get the array of the paths to exclude in order for a simplified
     * representation to work. The paths are feature paths from the owning
     * model to the exclusion element.
     *
     * @param oe Operation element to return the exclusion for.
     * @return array of paths for which match the exclusions for the
     * operation element.
     * @throws CADPDMException if anything goes wrong.
     */
    @Override
    public Collection getCADArrangementExclusions(OperationElement oe)
            throws CADPDMException {
        // For each simplified rep of the element, computes the list of feature-id paths to
        // exclude, stores the lists on the element and returns them. Each path is a String[] of
        // feature ids from the owning model downward, with one list per rep name, in the same
        // order. Step 1 reads the exclusions from Creo, step 2 drops parents that still have
        // included children, and step 4 removes paths already covered by a shorter one.
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADArrangementExclusions");

        // Step 1. Get the exclusions of the simplified reps from the model and store them on the element
        oe.getOperationCollection();

        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        Model mdl = PEModelHelper.getModel(oe);
        if (mdl != null) {
            // Only the reps chosen by getCADArrangementNames(oe, false) are read; without a
            // session model the exclusions already stored are used as they are.
            String[] repNames = getCADArrangementNames(oe, false);
            if (repNames != null && repNames.length > 0) {
                try {
                    ((PEOperationElement) oe).setSimpRepExclusions(
                            PESimplifiedRepHelper.getSimplifiedRepExclusions(oe, repNames));
                } catch (jxthrowable e) {
                    throw new CADPDMException("Unable to get the Simplified Reps from Creo", e);
                } catch (ProgrammerException e) {
                    LogHolder.log(Log.DEVELOPER_DEBUG,e);
                }
            }
        }

        // Step 2. Remove the exclusions for each SREP
        String[] repNames = getCADArrangementNames(oe, false);
        // do a display of the exclusions that we obtained from Creo
        PESimplifiedRepHelper.printOutSimplifiedReps((PEOperationElement)oe, repNames, "Exclusions from Creo");
        if (repNames != null) {
            Collection simpRepExclusions = ((PEOperationElement) oe).getSimpRepExclusions();
            Collection changedSimpRepExclusions = null;
            if (simpRepExclusions != null) {
                Iterator iterSimpRepExclusions = simpRepExclusions.iterator();
                // ii pairs each exclusion list with its rep name by position.
                int ii = 0;
                while (iterSimpRepExclusions.hasNext() ) {
                    String simpRepName = repNames[ii];
                    ArrayList exclusionALForSREP = (ArrayList) iterSimpRepExclusions.next();
                    if (exclusionALForSREP != null) {
                        int numExclusionsForSREP = exclusionALForSREP.size();
                        ArrayList changingExclusionALSREP = new ArrayList(numExclusionsForSREP); // a copy of the exclusions for this SREP going to be the changing list
                        changingExclusionALSREP.addAll(exclusionALForSREP);
                        for (int jj = 0; jj < numExclusionsForSREP; jj++) {
                            String[] path = (String[]) exclusionALForSREP.get(jj);
                            boolean childrenExclusion = false;
                            // Check whether a path exactly one level deeper than this path is also excluded
                            for (int kk = 0; kk < numExclusionsForSREP; kk++) {
                                // Example: with path [10, 20] and an exclusion [10, 20, 30],
                                // childrenExclusion becomes true; [10, 25, 30] does not count
                                // because 25 differs from 20.
                                String[] testPath = (String[]) exclusionALForSREP.get(kk);
                                if (testPath.length == path.length + 1) {
                                    boolean match = true;
               
                                    for (int mm = 0; mm < testPath.length - 1; mm++) {
                                        if (!path[mm].equals(testPath[mm])) {
                                            match = false;
                                            break;
                                        }
                                    }
                                    if (match) {
                                        childrenExclusion = true;
                                        break;
                                    }
                                }
                            }

                            // Step 2b. If the element at this path has an assembly component that is
                            // not excluded, remove the parent exclusions of the path
                            OperationElement testElem = PESimplifiedRepHelper.getTargetChildElem(oe, path);
                            // get the child elem using the path
                            if (testElem != null) {
                                // foundOne means some assembly component under this path is not
                                // excluded. With child exclusions present, a component counts only
                                // if its own extended path is not in the list; without them, any
                                // component counts.
                                boolean foundOne = false;
                                CADRelation[] rels = testElem.getNonMasterRelations();
                                for (int kk = 0; kk < rels.length; kk++) {
                                    CADRelation rel = rels[kk];
                                    if (rel.isAssemblyComponent()) {
                                        CADOccIdentifier featureID = rels[kk].getCADOccIdentifier();
                                        if (featureID != null) {
                                            if (childrenExclusion) {
                                                // if there is a path exclusion that is exactly one
                                                // deeper than the Parent then check to see if the exclusion
                                                // path of this component is in the list
                                                String[] testPath = PESimplifiedRepHelper.makeCompletePath(path, featureID.toString());
                                                LogHolder.log(Log.DEVELOPER_DEBUG, "Test PATH to see if exclusion exist: ", testPath);
                                                if (!PESimplifiedRepHelper.doesPathExist(exclusionALForSREP, testPath)) {
                                                    foundOne = true;
                                                    break;
                                                }
                                            } else {
                                                // no child exclusions, so any component is not excluded
                                                foundOne = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (foundOne) {
                                    LogHolder.log(Log.DEVELOPER_DEBUG, "Remove all parent paths: ", path);
                                    // Reads the original list and removes from the working copy,
                                    // so removals do not disturb the jj loop over the original.
                                    PESimplifiedRepHelper.removeAllParentExclusions(exclusionALForSREP, changingExclusionALSREP, path);
                                }
                            }

                            // Step 3. If not all BOM children of a parent are excluded, do not exclude the parent
                            if (path.length > 1) {
                                // we dont have to do anything if the path is just the top level
                                // Store the parent paths of the path, of length 1 up to one less than the path
                                int nParents = path.length - 1;
                                // Prefixes of path, from length 1 up to one less than its length.
                                // Example: [10, 20, 30] gives [10] and [10, 20].
                                ArrayList parentAl = new ArrayList(path.length);
                                for (int kk = 1; kk < path.length; kk++) {
                                    String[] parentPaths = new String[kk];
                                    for (int ll = 0; ll < kk; ll++) {
                                        parentPaths[ll] = path[ll];
                                    }
                                    parentAl.add(parentPaths);
                                }
                                // Find the length of the longest parent path
                                Iterator iterParentAl = parentAl.iterator();
                                int maxParent = 0;
                                while (iterParentAl.hasNext()) {
                                    String[] parentPath = (String[]) iterParentAl.next();
                                    if (parentPath.length > maxParent) {
                                        maxParent = parentPath.length;
                                    }
                                }
                                // step 3a. Work from the longest parent path down to the shortest
                                boolean keepProcessing = true;
                                // Handles the longest prefix first, then shorter ones,
                                // decrementing maxParent until it reaches 0. Example: for [10, 20,
                                // 30], [10, 20] is checked before [10].
                                do {
                                    iterParentAl = parentAl.iterator();
                                    while (iterParentAl.hasNext()) {
                                        String[] parentPath = (String[]) iterParentAl.next();
                                        if (parentPath.length != maxParent) {
                                            continue;
                                        };
                                        //
                                        // Step 3b. find all the children of the parentPath in the exclusion list
                                        //
                                        ArrayList childExclusionAL = null;
                                        // Looks in the working copy, which already reflects
                                        // earlier removals, for exclusions exactly one level below
                                        // the prefix and keeps their last feature id. Example:
                                        // prefix [10] with exclusions [10, 20] and [10, 40] gives
                                        // children 20 and 40.
                                        for (int kk = 0; kk < changingExclusionALSREP.size(); kk++) {
                                            String[] testPath = (String[]) changingExclusionALSREP.get(kk);
                                            if (parentPath.length == testPath.length - 1) {
                                                boolean match = true;
                                                for (int mm = 0; mm < parentPath.length; mm++) {
                                                    if (!parentPath[mm].equals(testPath[mm])) {
                                                        match = false;
                                                        break;
                                                    }
                                                }
                                                if (match) {
                                                    // the testPath is a child of the parentPath, so keep its final element
                                                    if (childExclusionAL == null) {
                                                        childExclusionAL = new ArrayList();
                                                    }
                                                    childExclusionAL.add(testPath[parentPath.length]);
                                                }
                                            }
                                        }
                                        // A prefix with no excluded children is left alone by this
                                        // rule.
                                        if (childExclusionAL == null) {
                                            continue;       // no need to go any further because there are no children in the exclusion list
                                        }
                                        //
                                        // Step 3c. Check whether any BOM child of the parentPath is not in the exclusion list
                                        //
                                        OperationElement parentElem = PESimplifiedRepHelper.getTargetChildElem(oe, parentPath);
                                        // Compares the parent's BOM children, by occurrence id,
                                        // with the excluded child ids.
                                        boolean foundOneWithoutExclusion = false;
                                        boolean foundChild = false;
                                        if (parentElem != null) {
                                            // Get all the children of the parent so that we can check that all the children are to be excluded
                                            CADRelation[] rels = parentElem.getRelations();
                                            for (int kk = 0; kk < rels.length; kk++) {
                                                CADOccIdentifier featureID = rels[kk].getCADOccIdentifier();
                                                if (featureID != null && pdm.isBOMComponent(parentElem, rels[kk], true)) {
                                                    foundChild = true;
                                                    // check to see if the featureID is in the childExclusionAL
                                                    String featureIDStr = featureID.toString();
                                                    boolean foundIt = false;
                                                    for (int ll = 0; ll < childExclusionAL.size(); ll++) {
                                                        String excludedChildFeatureId = (String) childExclusionAL.get(ll);
                                                        if (featureIDStr.equals(excludedChildFeatureId)) {
                                                            foundIt = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!foundIt) {
                                                        foundOneWithoutExclusion = true;    // we have found one
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The parent exclusion is dropped only when the parent has
                                        // at least one BOM child and one of them is not excluded.
                                        // Example: parent [10] has BOM children 20, 30 and 40, and
                                        // only 20 and 40 are excluded, so [10] is removed.
                                        if (foundChild && foundOneWithoutExclusion) {
                                            // a child of the parent is not excluded, so remove the parent path
                                            StringUtil.removePath(changingExclusionALSREP, parentPath);
                                        }
                                    } // end while loop iterParentAl.hasNext()
                                } while (--maxParent != 0);
                            }
                        }
    
                        // One list per rep is appended, in the same order as repNames.
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        changedSimpRepExclusions.add(changingExclusionALSREP);
    
                    } else {
                        // A rep with no exclusions keeps a null entry, so later reps stay aligned
                        // by index.
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        changedSimpRepExclusions.add(exclusionALForSREP);
                    }
                    ii = ii + 1;
                }
                // end of the loop through all the exclusions for the SREPs
                ((PEOperationElement) oe).setSimpRepExclusions(changedSimpRepExclusions);
            }
        }
        // do a display of the changed exclusions
        PESimplifiedRepHelper.printOutSimplifiedReps((PEOperationElement)oe, repNames, "Remove exclusions if any of the corresponding subcomponents are to be included");

        // Step 4. Reduce the exclusions so we do not have multiple exclusions
        // Step 4a. for all the repNames, remove all exclusions already contained under another exclusion
        if (repNames != null) {
            // Second pass over the stored lists, with the same index alignment as above.
            Collection simpRepExclusions = ((PEOperationElement) oe).getSimpRepExclusions();
            Collection changedSimpRepExclusions = null;
            if (simpRepExclusions != null) {
                Iterator iterSimpRepExclusions = simpRepExclusions.iterator();
                int ii = 0;
                while (iterSimpRepExclusions.hasNext()) {
                    String simpRepName = repNames[ii];
                    ArrayList exclusionALForSREP = (ArrayList) iterSimpRepExclusions.next();
                    if (exclusionALForSREP != null) {
                        int numExclusionsForSREP = exclusionALForSREP.size();
                        ArrayList changingExclusionALSREP = new ArrayList(numExclusionsForSREP); // a copy of the exclusions for this SREP going to be the changing list
                        changingExclusionALSREP.addAll(exclusionALForSREP);
                        // Reads the original list and strips from the copy every path already
                        // covered by another exclusion, leaving only the top-level exclusions.
                        PESimplifiedRepHelper.removeRedundantExclusions(exclusionALForSREP,changingExclusionALSREP);
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        changedSimpRepExclusions.add(changingExclusionALSREP);
                    } else {
                        if (changedSimpRepExclusions == null) {
                            changedSimpRepExclusions = new ArrayList();
                        }
                        changedSimpRepExclusions.add(exclusionALForSREP);
                    }
                    ii = ii + 1;
                }
                ((PEOperationElement) oe).setSimpRepExclusions(changedSimpRepExclusions);
            }
        }
        // do a display of the reduced exclusions
        PESimplifiedRepHelper.printOutSimplifiedReps((PEOperationElement)oe, repNames, "Remove all but top level exclusions");

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADArrangementExclusions");
        return ((PEOperationElement) oe).getSimpRepExclusions();
    }

    /**
    * Is the CADArrangement active?
    *
    * @param oe element to get status for
    * @return true if it is active
    */
    @Override
    public boolean isCADArrangementActive(OperationElement oe) {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isCADArrangementActive");
        boolean returnVal = ((PEOperationElement) oe).isSimpRepActive();
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isCADArrangementActive");
        return returnVal;
    }

    /**
     * Find the files in the collection that are also in the directory.
     * If ignoreVersions is false, then a file with the same name matches
     * unless the element's version is greater than the file's version. If ignoreVersions
     * is true then any CAD file with the same name (ignoring version)
     * is considered a concurrent file.
     * Add the files that were found to filesInDirectory.
     * Add the identifiers of the matching elements to inDirectory.
     * Check the OperationMonitor for a user cancel.
     *
     * @param c collection to search.
     * @param elements the elements from the collection being checked out - null if all
     * @param inDirectory collection being checked out that are already on your disk (only one of the versions, if not ignoring versions)
     * @param filesInDirectory file instances that would be overwritten.
     * @param ignoreVersions true to return any file with a matching name.
     * @return true if any concurrent files were found in the directory.
     * @throws CADPDMException if anything goes wrong.
     * @throws UserCancelException if the user cancels.
     */
    @Override
    public boolean findInDirectory(OperationCollection c, Collection elements,  Collection inDirectory, Collection filesInDirectory, boolean ignoreVersions)
            throws CADPDMException, UserCancelException {
        // Both maps are keyed by directory and then by versionless name, so each parent directory
        // is listed once however many elements it holds.
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findInDirectory");
        boolean result = false;

        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");

        Iterator opIter = null;
        if (elements == null) {
            opIter = IteratorHelper.newOperandIterator(c.getIterator());
         } else {
            opIter = elements.iterator();
        }
        // all of the files are stored by directory so as not to recheck directories
        Map directories = new HashMap();

        while (opIter.hasNext()) {
            om.handleCancel();
            OperationElement elem = (OperationElement) opIter.next();
            // Only masters with a file are indexed; two masters with the same versionless name in
            // one directory leave only the later one in the map.
            if (elem.isMaster()) {
                CADFile cadFile = elem.getCADFile();
                if (cadFile != null && cadFile.hasFile()) {
                    File d = cadFile.getParentFile();
                    Map names = (Map) directories.get(d);
                    if (names == null) {
                        names = new HashMap(c.getSize());
                        directories.put(d, names);
                    }
                    FileMapData fmd = new FileMapData();
                    fmd.id = elem.getCADIdentifier();
                    fmd.pv= PEModelHelper.pathAndVersion(cadFile.getName());
                    names.put(fmd.pv[0],fmd);
                }
            }
        }

        for (Iterator iter = directories.keySet().iterator(); iter.hasNext(); ) {
            File d = (File) iter.next();
            // Each directory is listed once; an empty listing contributes nothing.
            File[] contents = d.listFiles();
            if (!ObjectUtil.isEmpty(contents)) {
                Map names = (Map) directories.get(d);
                int n = contents.length;
                om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");
                for (int i=0;i<n;i++) {
                    om.handleCancel();
                    File file = contents[i];
                    String name = file.getName();
                    Object[] pv = PEModelHelper.pathAndVersion(name);
                    FileMapData fmd = (FileMapData) names.get(pv[0]);
                    if (fmd != null) {
                        // Example: an element at version 3, and files of the same name at versions
                        // 1 and 5. With ignoreVersions both files match. Otherwise
                        // isVersionGreater(3, 1) is true, so version 1 is skipped, and
                        // isVersionGreater(3, 5) is false, so version 5 matches.
                        if (ignoreVersions) {
                            result = true;
                            filesInDirectory.add(file);    // it is concurrent for sure since it matches the name
                           	if (inDirectory != null) {
                        	    // inDirectory may receive the same identifier once per matching
                        	    // file.
                        	    inDirectory.add(fmd.id);
                            }
                        } else {
                            Integer versionInElement = (Integer) fmd.pv[1];
                            Integer versionInDirectory = (Integer) pv[1];
                            if ( !PEModelHelper.isVersionGreater(versionInElement, versionInDirectory)) {
                                result = true;
                                filesInDirectory.add(file);    // it matches the name and the element's version is not greater
                               	if (inDirectory != null) {
                            	    inDirectory.add(fmd.id);
                                }
                            }
                        }
                    }
                }
            }

        }

        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findInDirectory");
        return result;
    }

    /**
     * Find the file names in the collection that are also in the directory.
     * Add the files that were found to inDir.
     * Check the OperationMonitor for a user cancel.
     *
     * @param c collection to search.
     * @param names the names of the file being checked out
     * @param inDir collection being checked out that are already on disk (only one of the versions) 
     * @return true if any concurrent files were found in the directory.
     * @throws CADPDMException if anything goes wrong.
     * @throws UserCancelException if the user cancels.
     */
    @Override
    public boolean findNamesInDirectory(OperationCollection c, Collection names,  Collection inDir)
            throws CADPDMException, UserCancelException {
        LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findNamesInDirectory");
        boolean result = false;
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        Collection fileMapDataCol = new HashSet();
        // The target directory comes from the collection, so c must be a CheckOutCollection.
        File workDir = ((CheckOutCollection)c).getTargetDirectory();

        om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");
        Iterator iter = names.iterator();
        while (iter.hasNext()) {
            om.handleCancel();
            String name = (String) iter.next();
            // Names are lower-cased before they are stored, so a file matches only when
            // pathAndVersion yields exactly that lower-case versionless name.
            name = name.toLowerCase();
            fileMapDataCol.add(name);
        }
        File[] contents = workDir.listFiles();
        if (!ObjectUtil.isEmpty(contents)) {
	        int n = contents.length;
	        for (int i=0;i<n;i++) {
	            om.handleCancel();
	            File file = contents[i];
	            String name = file.getName();
	            Object[] pv = PEModelHelper.pathAndVersion(name);
	            if (fileMapDataCol.contains(pv[0])) {
	        		// inDir receives the full file name as listed, so several versions of one name
	        		// give several entries.
	        		inDir.add(name);
	        		result = true;
	            }
	        }
        }
        LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findNamesInDirectory");
        return result;
    }

	// element and exception of an open that failed, examined once all opens are done
	private class OpenFailureData {
		/**
		 * Holds an element and the exception its open threw, so openMasterRep can decide after all
		 * opens whether the failure matters.
		 */
		public OperationElement elem = null;
		public Exception exc = null;

		public OpenFailureData(OperationElement elem,
		                       Exception        e)
		{
			this.elem = elem;
			exc       = e;
		}
	}

	/**
	 * Like findNamesInDirectory, but inDir receives the upper-cased versionless name, so several
	 * versions of one file add the same string; with a Set for inDir, each name appears once.
	 */
	public boolean findUniqueNamesInDirectory(
			OperationCollection c,
			Collection names,			//Set of String's - file names (no version)
			Collection inDir)			//Collection to populate with those existing in the target directory.
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findUniqueNamesInDirectory");
		boolean result = false;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		Collection fileMapDataCol = new HashSet();
		//Get target directory.
		File workDir = ((CheckOutCollection)c).getTargetDirectory();
		
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInDirectoryProgress");

		@SuppressWarnings("unchecked")
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			om.handleCancel();
			String name = (String)iter.next();
			name = name.toLowerCase();
			fileMapDataCol.add(name);
		}
		
		File[] contents = workDir.listFiles();
		if (!ObjectUtil.isEmpty(contents)) {
			int n = contents.length;
			for (int i = 0; i < n; i++) {
				om.handleCancel();
				File file = contents[i];
				String name = file.getName();
				Object[] pv = PEModelHelper.pathAndVersion(name);
				if (fileMapDataCol.contains(pv[0])) {
					inDir.add(((String)pv[0]).toUpperCase());
					result = true;
				}
			}
		}
			
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findUniqueNamesInDirectory");
		return result;
	}

	/**
	 * Deletes the master file of each element (each operand when elements is null) and records it
	 * in completed; a file that is already gone counts as deleted. With ignoreVersions, every
	 * other version found by findInDirectory is deleted afterwards, and those deletions do not
	 * affect the result.
	 */
	public boolean deleteInDirectory(OperationCollection c, Collection elements, Collection completed, boolean ignoreVersions)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.deleteInDirectory");
		LogHolder.entering("PEOperationHandlerImpl.deleteInDirectory");
		boolean result = false;
		int n = 0;
		Iterator opIter = null;
		
		if (elements == null) {
			opIter = IteratorHelper.newOperandIterator(c.getIterator());
			n = c.getSizeOperands();
		} else {
			opIter = elements.iterator();
			n = elements.size();
		}
		
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
		
		//delete ONLY master file.
		while (opIter.hasNext()) {
			om.handleCancel();
			OperationElement elem = (OperationElement)opIter.next();
			if (elem.isMaster()) {
				CADFile cadFile = elem.getCADFile();
				if (cadFile != null) {
					boolean fileDeleted = false;
					// A file that cannot be deleted leaves the element out of completed and the
					// result unchanged.
					if (cadFile.exists()) {
						if (cadFile.delete()) {					
							fileDeleted = true;
						}
					} else {
						fileDeleted = true;
					}
					if (fileDeleted) {
						LogHolder.debug("Deleted file ", cadFile, " for ", elem);
						addCompleted(elem, completed);
						result = true;
					}
				}
			}
		}
		
		if (ignoreVersions) {
			// we want to delete any and all versions
			Set files = new HashSet();
			// Called after the master files are gone, so only the remaining versions are found;
			// inDirectory is null because only the files are needed.
			findInDirectory(c, elements, null, files, ignoreVersions);
			om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
			Iterator fileIter = files.iterator();
			while (fileIter.hasNext()) {
				om.handleCancel();
				File f = (File)fileIter.next();
				if (f.exists() && f.delete()) {
					LogHolder.debug("Deleted extra file version ", f);
				}
			}
		}
		
		LogHolder.exiting("PEOperationHandlerImpl.deleteInDirectory");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.deleteInDirectory");
		return result;
	}

	/**
	 * Keeps the nKeep newest versions of each file found in the directory and deletes the rest;
	 * nKeep below 1 deletes every version through deleteInDirectory. Returns true if any file was
	 * deleted.
	 */
	public boolean purgeInDirectory(OperationCollection c, Collection elements, int nKeep)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.purgeInDirectory1");
		if (nKeep < 1) {
			LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.purgeInDirectory1");
			return deleteInDirectory(c, elements, null, true);
		}
		
		LogHolder.entering("PEOperationHandlerImpl.purgeInDirectory");
		boolean result = false;
		Iterator opIter = null;
				
		if (elements == null) {
			opIter = IteratorHelper.newOperandIterator(c.getIterator());
		} else {
			opIter = elements.iterator();
		}
		Set files = new HashSet();
		// ignoreVersions is true, so every version of every matching name is collected.
		findInDirectory(c, elements, null, files, true);
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
		
		// versionless filename -> the nKeep newest Object[] [ file, version ], newest first
		Map fileMap = new HashMap(files.size());

		Iterator fileIter = files.iterator();
		while (fileIter.hasNext()) {
			om.handleCancel();
			// delete all other files
			File f = (File)fileIter.next();
			if (f.exists()) {
				// nv[0] is swapped from the versionless key to the File itself, so each slot holds
				// {file, version}.
				Object[] nv = PEModelHelper.pathAndVersion(f);
				String key = (String)nv[0];
				nv[0] = f;
				Object[] keep = (Object[])fileMap.get(key);
				if (keep == null) {
					keep = new Object[nKeep];
					Arrays.fill(keep, null);
					fileMap.put(key, keep);
				}
				// add this file to the top nKeep files
				for (int i = 0; i < nKeep; i++) {
					// keep is ordered newest first. Example with nKeep 2 and versions arriving as
					// 3, 1, 5: 3 fills slot 0 and 1 fills slot 1; then 5 beats slot 0, so 3 and 1
					// shift down, 1 falls off the end and is deleted, leaving 5 and 3.
					if (keep[i] == null) {
						// fill an empty slot
						keep[i] = nv;
						f = null;
						break;
					}
					Object[] ref = (Object[])keep[i];
					if (PEModelHelper.isVersionGreater((Integer)nv[1], (Integer)ref[1])) {
						Object[] last = (Object[])keep[nKeep - 1];
						int n = nKeep - i - 1;
						if (n > 0) {
							System.arraycopy(
								keep, i, // src
								keep, i + 1, // dst
								n); // len
						}
						keep[i] = nv;
						f = null;
						if (last != null) {
							// the oldest kept version is pushed out and gets deleted
							f = (File)last[0];
						}
						break;
					}
				}
				// if we didn't find a place, ditch it
				if (f != null && f.delete()) {
					result = true;
					LogHolder.debug("Deleted file version ", f);
				}
			}
		}
		
		LogHolder.exiting("PEOperationHandlerImpl.purgeInDirectory");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.purgeInDirectory1");
		return result;
	}

	/**
	 * Deletes every version of each master's file except the exact file the element points to.
	 * Example: a master pointing at version 4, with versions 2, 3 and 4 on disk; versions 2 and 3
	 * are deleted because their versionless name matches and their full name differs.
	 */
	public boolean purgeInDirectory(OperationCollection c, Collection elements)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.purgeInDirectory2");
		LogHolder.entering("PEOperationHandlerImpl.purgeInDirectory (OperationCollection, Collection)");
		boolean result = false;
		
		
		Set files = new HashSet();
		findInDirectory(c, elements, null, files, true);
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgDeleteInDirectoryProgress");
		
		Map fileMap = new HashMap(files.size());

		Iterator fileIter = files.iterator();
		while (fileIter.hasNext()) {
			om.handleCancel();
			// delete all other files
			File f = (File)fileIter.next();
			if (f.exists()) {
				Iterator opIter = null;
				
				if (elements == null) {
					opIter = IteratorHelper.newOperandIterator(c.getIterator());
				} else {
					opIter = elements.iterator();
				}
				
				while(opIter.hasNext()){
					OperationElement elem = (OperationElement)opIter.next();
					if(elem.isMaster()){
						// Versionless names are compared ignoring case, and full names likewise,
						// so the element's own file is kept however its name is cased.
						String cadFileName=elem.getCADFile().getName();
						Object[] nvFile = PEModelHelper.pathAndVersion(f);
						Object[] nvForElem = PEModelHelper.pathAndVersion(elem.getCADFile().getFile());
						String cadFilrInFolderNoVer = (String)nvFile[0];
						String elemFilrNoVer = (String)nvForElem[0];
						if(cadFilrInFolderNoVer.equalsIgnoreCase(elemFilrNoVer)){
							//We want to leave the master file and delete only its other versions
							if(!cadFileName.equalsIgnoreCase(f.getName())){
								if (f.delete()) {
									result = true;
									// The first matching master decides; the scan of elements
									// stops once the file is deleted.
									break;
								}
							}
						}
					}
				} // end of while opIter

			}
		}
		
		LogHolder.exiting("PEOperationHandlerImpl.purgeInDirectory (OperationCollection, Collection)");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.purgeInDirectory2");
		return result;
	}

	/**
	 * Opens operands, or only display elements, as master representations and returns true if any
	 * opened. The session is checked before opening, JT-based models are created next, and
	 * drawings are opened last. Failed opens are re-examined at the end: an element that is in
	 * session anyway counts as completed, otherwise the first remaining failure is thrown.
	 */
	public boolean openMasterRep(
			OperationCollection c,
			Collection completed,				// list to put 'CADIdentifier's into
			boolean excludeModelAttrMapping		// do not attempt assigning attribute values to open model
		)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.openMasterRep");
		boolean result = false;
		Collection inSession = new HashSet();

		if (!excludeModelAttrMapping) {
			// inSession is filled before anything is opened, so it lists only models that were
			// already present.
			findInSession(c, inSession);
		}

		createModels(c);

		boolean displayInWindow = true;
		// Collections other than checkout collections open every operand and display it.
		boolean openAll = true;
		if (c instanceof CheckOutCollection) {
			// A CheckOutCollection is taken to be a PECheckOutCollection here.
			openAll = ((PECheckOutCollection)c).isOpenAll();
			displayInWindow = ((PECheckOutCollection)c).isDisplayInWindow();
		}

		Iterator iter = null;
		if (openAll) {
			// With openAll, every operand or display element is opened; otherwise only display
			// elements. The drawings-last iterator puts drawings after the other models.
			iter = IteratorHelper.newOperandOrDisplayIterator(c.getIteratorDrawingsLast());
		} else {
			iter = IteratorHelper.newDisplayIterator(c.getIteratorDrawingsLast());
		}

		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");

		OperationElement elem = null;
		Collection failed = new ArrayList();
		Collection failedDueToDr = new ArrayList();
		while (iter.hasNext()) {
			om.handleCancel();
			elem = (OperationElement)iter.next();
			try {
				// failedDueToDr is filled by retrieveModel; an element in it is never rescued by
				// the in-session check at the end.
				Model openedMdl = PEModelHelper.retrieveModel(elem, displayInWindow,failedDueToDr);
				if (openedMdl != null) {
					addCompleted(elem, completed);
					LogHolder.debug("Opened ", elem);
					result = true;
				} else {
					LogHolder.debug("Failed to open ", elem);
				}
			} catch (Exception e) {
				LogHolder.debug("Failed to open ", elem);
				// Exceptions are collected rather than thrown, so the remaining elements still get
				// their turn.
				failed.add(new OpenFailureData(elem, e));
			}
		}

		// Runs after all opens: it resets isInCAD to UNKNOWN for elements that need PDM-to-CAD
		// mapping and returns those now in session.
		Collection<OperationElement> elemsToUpdateCadAttribute = 
			assignStatusAndFindElemsToUpdateAttrMapping(c, inSession);

		if (!excludeModelAttrMapping) {
			setCADAttributes(elemsToUpdateCadAttribute);
		}

		if (failed.size() > 0) {
			om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");
		}
		Iterator failedIter = failed.iterator();
		while (failedIter.hasNext()) {
			om.handleCancel();

			OpenFailureData ofd = (OpenFailureData)failedIter.next();
			elem = ofd.elem;

			// check whether model is in session, if the failure is NOT related to a drawing
			if (elem.isInCAD().isTrue() 
					&& !failedDueToDr.contains(elem)) {
				// A failed open whose element is nevertheless in session, and whose failure was
				// not drawing-related, counts as completed.
				addCompleted(elem, completed);
				LogHolder.debug(elem, " not explicitly opened, but now in session");
				result = true;
			} else {
				LogHolder.debug(elem, " not explicitly opened, not in session");
				CADPDMException exc = null;
				if (ofd.exc instanceof CADPDMException) {
					exc = (CADPDMException)ofd.exc;
				} else {
					exc = new CADException(
									"Cannot open " + elem, ofd.exc);
				}
				// The first unrescued failure is thrown; a CADPDMException passes through as it
				// is, and anything else is wrapped with the element's name. Failures after it are
				// not examined.
				throw exc;
			}
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.openMasterRep");
		return result;
	}

	/**
	 * Opens the simplified representation chosen on the checkout collection for each assembly
	 * marked for display, restoring the session directory after each one; type 0 falls back to
	 * openMasterRep. Returns true if any rep opened.
	 */
	public boolean openSimpRep(
			CheckOutCollection c,
			Collection completed,
			boolean excludeModelAttrMapping
		)
		throws CADPDMException, UserCancelException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.openSimpRep");
		boolean result = false;
		int sr = ((PECheckOutCollection)c).getSimpRepType();
		// 0: no simplified rep, open the master rep
		if (sr == 0) {
			LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.openSimpRep");
			return openMasterRep(c, completed, excludeModelAttrMapping);
		}

		boolean displayInWindow = ((PECheckOutCollection)c).isDisplayInWindow();
		Collection inSession = new HashSet();

		if (!excludeModelAttrMapping) {
			findInSession(c, inSession);
		}

		createModels(c);

		Session s = PEServiceManagerHolder.get().getSession();
		// Only display elements are considered, and of those only assemblies that are masters.
		Iterator iter = IteratorHelper.newDisplayIterator(c.getIterator());
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");
		
		OperationElement elem = null;
		try {
			boolean makeCurrent = true;
			while (iter.hasNext()) {
				om.handleCancel();
				elem = (OperationElement)iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				// Compared by reference with PEModelHelper.ASM_TYPE.
				if (id.getCADType() != PEModelHelper.ASM_TYPE) {
					continue;
				}
				
				if (!elem.isMaster()) {
					// Instances are logged and skipped; their simplified reps are not retrieved.
					LogHolder.debug("Cannot retrieve simplified rep of instance " + elem);
				} else {
					String name = id.getCADName();
					PEModelHelper.newModelDescriptor(elem);
					Model mdl = null;
					// The current directory is saved and the session moved to the model file's
					// directory so the retrieve calls find the file by name; the finally block
					// moves it back.
					String curDir = s.GetCurrentDirectory();
					PEDLLHelper h = null;
					try {
						CADFile file = elem.getCADFile();
						s.ChangeDirectory(file.getParent());
						// Cases 1 to 3 call the session's graphics, geometry and symbolic rep
						// retrieves, cases 4 and 5 go through the DLL helper, and case 6 retrieves
						// the named rep held by the collection; any other type is a
						// ProgrammerException.
						switch (sr) {
							case 1:
								mdl = s.RetrieveGraphicsSimpRep(name);
								PEModelHelper.handleRetrievalErrors(mdl);
								break;
							case 2:
								mdl = s.RetrieveGeomSimpRep(name);
								PEModelHelper.handleRetrievalErrors(mdl);
								break;
							case 3:
								mdl = s.RetrieveSymbolicSimpRep(name);
								PEModelHelper.handleRetrievalErrors(mdl);
								break;
							case 4:
								LogHolder.debug("Using DLL to retrieveDefaultEnvelopeSimpRep");
								try {
									h = PEServiceManagerHolder.get().getPEDLLHelper();
								} catch (CADPDMException e) {
									LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
								}

								// If the helper library cannot be loaded, mdl stays null and the
								// element is logged and skipped below.
								if (h != null) {
									mdl = h.retrieveDefaultEnvelopeSimpRep(name);
									PEModelHelper.handleRetrievalErrors(mdl);
								}

								break;
							case 5:
								LogHolder.debug("Using DLL to retrieveLightGraphicsSimpRep");
								try {
									h = PEServiceManagerHolder.get().getPEDLLHelper();
								} catch (CADPDMException e) {
									LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
								}

								if (h != null) {
									mdl = h.retrieveLightGraphicsSimpRep(name);
									PEModelHelper.handleRetrievalErrors(mdl);
								}

								break;
							case 6:
								String simpRepName = ((PECheckOutCollection)c).getSimpRepName();
								if(ObjectUtil.isEmpty(simpRepName)){
									// Type 6 needs a rep name on the collection and an assembly
									// identifier; if either is missing, a ProgrammerException is
									// thrown.
									throw new ProgrammerException("No simprep name for " + id);
								}
								
								if(!PEModelHelper.isAssembly(id)){
									throw new ProgrammerException(id + " not an assembly, cannot open simprep");
								}

								RetrieveExistingSimpRepInstructions instr = pfcSimpRep.RetrieveExistingSimpRepInstructions_Create(simpRepName);
								mdl = s.RetrieveAssemSimpRep(name, instr);
								PEModelHelper.handleRetrievalErrors(mdl);
								
								break;
							default:
								throw new ProgrammerException("Unknown simprep type: " + sr);
						}

					} finally {
						s.ChangeDirectory(curDir);
					}
					if (mdl == null) {
						LogHolder.debug("Failed to open simplified rep ", elem);
						continue;
					}
					// The element is initialised from the retrieved model before it is displayed.
					PEModelHelper.initOperationElementAfterOpen(mdl, elem);
					if (displayInWindow && ((CheckOutElement)elem).isDisplay()) {
						displayModel(elem, makeCurrent);
					}
					addCompleted(elem, completed);
					makeCurrent = false; // only the first time around
					result = true;
					LogHolder.debug("Opened simplified rep ", elem);
				}
			}
		} catch (jxthrowable e) {
			// A toolkit error aborts the remaining elements and names the element being opened.
			throw new CADException("Error opening model " + elem, e);
		}
		// Same post-open attribute mapping as in openMasterRep.
		Collection<OperationElement> elemsToUpdateCadAttribute = 
			assignStatusAndFindElemsToUpdateAttrMapping(c, inSession);
		if (!excludeModelAttrMapping) {
			setCADAttributes(elemsToUpdateCadAttribute);
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.openSimpRep");
		return result;
	}

	public File getWorkingDirectory()
	throws CADPDMException {
	File result = null;
	LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getWorkingDirectory");
	try {
		Session s = PEServiceManagerHolder.get().getSession();
		// The session's current directory, made absolute; toolkit errors become CADException.
		result = new File(s.GetCurrentDirectory()).getAbsoluteFile();
	} catch (jxthrowable e) {
		throw new CADException("Error querying current directory", e);
	}
	LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getWorkingDirectory");
	return result;
	}

	public void setWorkingDirectory(File f)
		throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setWorkingDirectory");
		// Without an active session the call does nothing.
		if (isCADSessionActive()) {
			Session s = PEServiceManagerHolder.get().getSession();
			try {
				s.ChangeDirectory(f.getAbsolutePath());
			} catch (jxthrowable e) {
				throw new CADException("Error setting working directory to " + f);
			}
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setWorkingDirectory");
	}

	public void setWorkingDirectory(CheckOutCollection c)
		throws CADPDMException 
	{
		PEConfig cfg = (PEConfig)ServiceManagerHolder.get().getConfig();
		// The session moves to the checkout's target directory only when the configuration asks
		// for it.
		if (cfg.getPEChangeWorkDir()) {
			File f = c.getTargetDirectory();
			setWorkingDirectory(f);
		}
		
	}

	/**
	 * Generates a preview image for each operand. filename is indexed in the order the operands
	 * are visited, so it needs at least one entry per operand. The returned value is the result
	 * for the last operand only.
	 */
	public boolean saveModelPreviewData(
			OperationCollection c,
			Collection completed,
			String [] filename)
			throws CADPDMException, UserCancelException {

		LogHolder.entering("PEOperationHandlerImpl.saveModelPreviewData(OperationCollection)");
		boolean result = false;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveModelPreviewDataProgress");


		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		int ii=0;
		while (iter.hasNext()) {
			om.handleCancel();
			
			OperationElement elem = (OperationElement)iter.next();
			result = saveModelPreviewData(elem, filename[ii]);
			
			if (result) {
				addCompleted(elem, completed);
			}
			ii++;
		}

		LogHolder.exiting("PEOperationHandlerImpl.saveModelPreviewData(OperationCollection)");

		return result;
	}

	public boolean saveModelPreviewData(OperationElement elem,String filename)
		throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.saveModelPreviewData");
		boolean result = false;

		// The file name is lower-cased before the image is written.
		filename = filename.toLowerCase();
		result = PEImageGenerationHelper.generateJPEGImage(elem,filename);


		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.saveModelPreviewData");

		return result;

	}

	private InterruptibleOperation addDependencies(
			Collection parents,
			OperationCollection c,
			Collection unmapped) {
		// Shared by the public addDependencies overloads; the collector runs when the caller runs
		// it.
		return new PEDependencyCollector(
			parents,
			c,
			unmapped,
			"com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgAddModelsProgress");
	}

	protected void addCompleted(OperationElement elem, Collection completed) {
		// A null completed means the caller does not track completion.
		if (completed != null) {
			completed.add(elem.getCADIdentifier());
		}
	}

	/**
	 * Displays each display element of the checkout, limited to allowed when it is given; each new
	 * window is made current in turn, so the last one displayed ends up current.
	 */
	protected void displayModel(CheckOutCollection c,
	                            Collection         allowed)
	throws CADPDMException
	{
		Iterator iter = IteratorHelper.newDisplayIterator(c.getIterator());	
		if (allowed != null)
		{
			iter = IteratorHelper.newMemberIterator(iter, allowed);
		}

		while (iter.hasNext())
		{
			displayModel((CheckOutElement)iter.next(), true);
		}
	}

	protected void displayModel(OperationElement elem,
	                            boolean          makeCurrent)
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.displayModel");
		try
		{
			Session s = PEServiceManagerHolder.get().getSession();
			Model          mdl = PEModelHelper.getModel(elem);
			
			if (mdl != null)
			{
				LogHolder.debug("Displaying ", elem);
				// A window is created and the model displayed in it; only with makeCurrent is it
				// activated and made current.
				Window                 w = s.CreateModelWindow(mdl);
				mdl.Display();
				
				if (makeCurrent)
				{
					w.Activate();
					s.SetCurrentWindow(w);
				}
			}
		}
		catch (Exception e)
		{
			// Display errors are logged, never thrown, so one bad model does not stop the others.
			LogHolder.log(Log.WARNING, "Error displaying model ", elem);
			LogHolder.log(e);
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.displayModel");
	}

	private Object getAttributeValue(OperationElement elem,
	                                 PEAttributeName  name,
	                                 boolean          designate)
	throws CADPDMException
	{
		Model                 m = PEModelHelper.getModel(elem);
		String   str = name.getName();
		
		// Parameter values are read from the element's own model, with designate passed through.
		return PEModelHelper.getParameterValue(m, str, designate);
	}

	/**
	 * Computes a function attribute chosen by the name's function code: the version stamp,
	 * family-table flags or subtype checks. Codes not listed, 10 among them, raise
	 * AttributeCopyException.
	 */
	private Object getAttributeValue(OperationElement elem,
	                                 PEAttributeName  name)
	throws CADPDMException
	{
		Object result = null;
		PEOperationElement peElem = (PEOperationElement)elem;
		OperationElement elemMaster = null;

		// A family table instance that is not in the CAD session takes
		// its values from its master; if the master is not in session
		// either, no value can be read.
		if ((PEModelHelper.getModel(elem) == null)
		     && peElem.isFamilyTableInstance())
		{
			elemMaster = elem.getOperationCollection().get(elem.getMasterDependency());
			
			Model  genericMdl = PEModelHelper.getModel(elemMaster);
			if (genericMdl == null)
			{
				return result;
			}
		}
		else
		{
			elemMaster = elem;
		}
	
		// Codes 1 and 6 to 11 read from elemMaster, which is the generic for an instance not in
		// session and the element itself otherwise; codes 2 to 5 read family-table flags from the
		// original element.
		switch (name.getFunctionCode())
		{
		case 1:
			elem = elemMaster;
			result = PEModelHelper.getVersionStamp(elem);
			break;
			
		// Code 2 is true for any family-table member, generic or instance; code 3 only for a
		// generic that is not also an instance.
		case 2:			
			if (peElem.isFamilyTableGeneric() || peElem.isFamilyTableInstance())
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 3:
			if (peElem.isFamilyTableGeneric() && (!peElem.isFamilyTableInstance()))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 4:
			if (peElem.isFamilyTableGeneric())
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 5:
			if (peElem.isFamilyTableInstance())
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 6:
			elem = elemMaster;
			if (PESubType.isBulk(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;

		case 7:		                              
			elem = elemMaster;
			if (PESubType.isExternalSimpRep(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 8:
			elem = elemMaster;
			if (PESubType.isInterchangeAssembly(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 9:
			elem = elemMaster;
			if (PESubType.isSkeleton(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;
			
		case 11:
			elem = elemMaster;
			if (PESubType.assemblyHasAlf(elem))
			{
				result = Boolean.TRUE;
			}
			else
			{
				result = Boolean.FALSE;
			}
			break;

		default:
			throw new AttributeCopyException(
				"Unrecognized Pro/ENGINEER attribute function " + name);
		}
		return result;
	}

	/**
	 * Chooses the CAD stamp set on elem. With no session model but a registry, the stamp comes
	 * from the element when _instGenMap lists it, from the registry's file when one is known, or
	 * is an unknown stamp, and the registry reference stamp replaces it when modification dates
	 * match. Otherwise it is built from the session model, unless a cancel-checkout element's
	 * session model lives in another directory; a null stamp is the last resort.
	 */
	private void updateStampWorker(OperationElement         elem, 
	                               StampMediator            m,
	                               Registry                 r,
	                               Registry.PurgeMemo       memo)
	throws CADPDMException
	{
		if (_disableStamps)
		{
			return;
		}

		Stamp s     = null;
		Model mdl   = null;
		
		// Only native CAD types are looked up in session.
		if (elem.getCADIdentifier().getCADType().isNativeCAD())
		{
			mdl = PEModelHelper.getModel(elem);
		}
		
		if ((mdl == null) && (r != null))
		{
			// Not in session: look for the model's file data in the registry
			
			Object      nv[] = (Object [])
			                       r.getFileDataInDirectory(elem, memo);
			
			if (PEMasterParentsCollector._instGenMap.containsKey(elem.getCADIdentifier().getCADName()))
			{
				// Use the CADIdentifier to create the stamp directly
				
				s = m.newCADStamp(elem);
			}
			
			else if (nv != null)
			{
				LogHolder.debug(elem, " not in CAD session, get CAD stamp from registry");
			
				// Create the stamp from the registry's CAD file
			
				s = m.newCADStamp(elem, (File)nv[0]);
			}
			
			else
			{
				// Make an unknown stamp
				
				s = m.newCADStamp(elem, (File)null);
			}
			
			
			// When the modification dates are equal, the registry's reference stamp is kept
			// instead of the new one. Example: both dates hold the same instant to the
			// millisecond, so sRef is used.
			Stamp sRef = r.getCADReferenceStamp(elem, memo);
			if ((sRef != null) && (s != null))
			{
				Date d    = ((PEStamp)s).getPEModificationDate();
				Date dRef = ((PEStamp)sRef).getPEModificationDate();
				
				if ((dRef != null) && (d != null) && dRef.equals(d))
				{
					s = sRef;
				}
			}
		}
	
		if (s == null)
		{
			boolean createStampFromModelInSession = true;

			// For a cancel-checkout element in session, the session model is used only when its
			// file's directory equals the directory of the element's PDM file. Example: PDM file
			// in /ws/a and session model loaded from /ws/b, so no stamp is made from the session.
			if	(	mdl != null
					&&
					elem instanceof CancelCheckOutElement
				)
			{
				LogHolder.log(Log.DEVELOPER_DEBUG, elem, " is a CancelCheckOutElement and in CAD session");

				CADFile pdmFile = elem.getCADFile();
				
				if	(
						pdmFile !=null 
					)
				{
					String	path				= PEModelHelper.getFileName(mdl);
					CADFile cadFile				= ServiceManagerHolder.get().newCADFile(path);
					
					if	(
							!pdmFile.getParentFile().equals(cadFile.getParentFile())
						)
					{
						LogHolder.log(Log.DEVELOPER_DEBUG, elem, " in CAD session not the reserved model, do not create stamp");

						createStampFromModelInSession = false;
					}
				}
			}
			
			if ( mdl == null )
			{
				createStampFromModelInSession = false;
			}

			if ( createStampFromModelInSession )
			{
				LogHolder.log(Log.DEVELOPER_DEBUG, "Create CAD stamp for ", elem);
				s = m.newCADStamp(elem);
			}			

			else if (PEMasterParentsCollector._instGenMap.containsKey(elem.getCADIdentifier().getCADName()))
			{
				// Use the CADIdentifier to create the stamp directly
				
				LogHolder.log(Log.DEVELOPER_DEBUG, "Create CAD stamp for ", elem);
				s = m.newCADStamp(elem);
			}
			
			else
			{
				// Null stamp
				
				s = m.newCADStamp((OperationElement)null);
			}
		}
		
		// Every path ends here, so the element always gets whatever stamp the branches produced.
		elem.setCADStamp(s);
	}

	/**
	 * Retrieves JT-derived operands that are not in CAD; the return value reflects only the last
	 * such element processed, and is false when there is none.
	 */
	private boolean createModels(OperationCollection c)
	throws CADPDMException, UserCancelException
	{
		boolean                            result = false;
		ServiceManager                          sm = ServiceManagerHolder.get();
		OperationMonitor                        om = sm.getOperationMonitor();
		
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgFindInSessionProgress");
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		
		while (iter.hasNext())
		{
			om.handleCancel();
			
			OperationElement elem = (OperationElement)iter.next();
			
			if (elem.isModelFromJT() && elem.isInCAD().isFalse())
			{
				if	( PEModelHelper.retrieveJTModel(elem) )
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Adds the models picked in the session's selection buffer as roots, or the active model when
	 * nothing is selected. Unmapped types go to unmapped, identifiers already present are skipped,
	 * and true means at least one root was added.
	 */
	@Override
	public  boolean addSelectedAsRoot(OperationCollection c,
	                                  Collection          unmapped)
	throws CADPDMException, ConfigurationException
	{
		boolean result = false;

		Session session = PEServiceManagerHolder.get().getSession();

		try
		{
			/*
			 * Get the Active Model or list of Models in selection
			 * and add them as root.
			 */
			int						_numOfSelections			= 0;

			Selections				_selections					= null;
			SelectionBuffer 		_selectionBuffer 			= session.GetCurrentSelectionBuffer();

			if	(	_selectionBuffer != null	)
			{
				_selections	= _selectionBuffer.GetContents();

				if	(	_selections != null	)
				{
					_numOfSelections = _selections.getarraysize();
				}
			}

			Collection<Model> selectedModels = new ArrayList<Model>();

			if	( _numOfSelections > 0 )
			{
			  	for	( int ii = 0; ii < _numOfSelections; ii++ )
				{
					// Selections that do not resolve to a model give null and are dropped.
					Model mdl = PEModelTreeSelectionHelper.getModelFromSelection(_selections, ii);
					if	( mdl != null )
					{
						selectedModels.add(mdl);
					}
				}
			}

			else
			{
				Model mdl = session.GetActiveModel();
				if	( mdl != null )
				{
					selectedModels.add(mdl);
				}
			}

			if (!ObjectUtil.isEmpty(selectedModels))
			{
				Iterator<Model> iter = selectedModels.iterator();

				while (iter.hasNext())
				{
					Model	mdl = iter.next();

					if	( mdl != null )
					{
						CADIdentifier    id = PEModelHelper.getCADIdentifier(mdl);
			
						// Skip models whose CAD type has no PDM type mapping
						TypeMap          tm = ServiceManagerHolder.get().getTypeMap();
			           
						if (tm.hasPDMType(id.getCADType()) == false)
						{
							if (unmapped != null)
							{
								unmapped.add(id);
							}
							continue;
						}
			
						if (c.contains(id) == false)
						{
							OperationElement elem = c.newOperationElement(id);
							PEModelHelper.initOperationElement(mdl, elem);
							c.addRoot(elem);
							result = true;
						}
					}
				}
			}
		}

		catch(jxthrowable e)
		{
			// Toolkit errors are reported with the CAD error prefix.
			throw new CADException("Error getting RMB Model or Active model in selection", e,
								        CADException.CADExceptionMsgPrefix.CAD_ERROR);
		}
				
		return result;
	}

	/**
	 * This and several overrides below do no work: they return a fixed false, 0 or null, or
	 * nothing.
	 */
	@Override
	public boolean saveModelTypeData(OperationCollection c,
	                                 Collection          completed,
	                                 String[]            filename,
	                                 String[]            type)
	throws CADPDMException, UserCancelException
	{
		return false;
	}

	@Override
	public boolean saveModelTypeData(OperationElement elem,
	                                 String           filename,
	                                 String           type)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public void saveTableData(CADIdentifier cadID,
							  String        tableTypeName,
							  String        outputFilename,
							  String        outputType)
		throws CADPDMException
	{
	}

	@Override
	public boolean setStatusBarData(String status)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean setRootsOfOperation(OperationCollection c)
	{
		return PEWindowHelper.makeWindowedModelsRootOfOperation(c);
	}

	@Override
	public int addModel(CADIdentifier parentId,
	                    CADIdentifier childId,
	                    CADRelation   rel,
	                    CADFile       f,
	                    double[]      matrix)
	throws CADPDMException
	{
		return 0;
	}

	@Override
	public boolean deleteModel(CADIdentifier parentId,
	                           CADIdentifier childId,
	                           CADRelation   rel)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean updateModel(CADIdentifier parentId,
	                           CADFile       f)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean suppressModel(CADIdentifier parentId,
	                             CADIdentifier childId,
	                             CADRelation   rel)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean updateModels(OperationCollection c,
	                            Collection          completed)
	throws CADPDMException, UserCancelException
	{
		return false;
	}

	@Override
	public boolean replaceModelFromBOM(CADIdentifier    parentId,
	                                   CADIdentifier    oldChildId,
	                                   CADIdentifier    newChildId,
	                                   CADOccIdentifier occID,
	                                   CADFile          f)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean replaceModel(OperationElement elem,
	                            Collection       componentData)
	throws CADPDMException
	{
		return false;
	}

	@Override
	public boolean insertModels(OperationCollection c,
	                            CADIdentifier       parentID,
	                            Collection          insertModels)
			throws CADPDMException, UserCancelException
	{
		return false;
	}

	/**
	 * Depth-first walk over non-master relations from id, adding each assembly-component child to
	 * excludeGenericsNotInBOM; only identifiers found in asmElems are expanded. The list is both
	 * output and the set of assemblies later mapped by setBOMAttributes.
	 */
	private void getListOfModelsRelatedToTop(CADIdentifier id,
	                                         Map asmElems,
	                                         ArrayList<CADIdentifier> excludeGenericsNotInBOM)
	{
		OperationElement elem = (OperationElement)asmElems.get(id);
		if (elem != null)
		{
			CADRelation[] nonMasterRels = elem.getNonMasterRelations();
			for (int ii = 0; ii < nonMasterRels.length; ii++)
			{
				CADRelation rel = nonMasterRels[ii];
				if (excludeGenericsNotInBOM.contains(rel.getChild()) == false)
				{
					if (rel.isAssemblyComponent())
					{
						excludeGenericsNotInBOM.add(rel.getChild());
					}
				}				
				if (rel.isAssemblyComponent())
				{
					// Recurse into the component's own relations
					getListOfModelsRelatedToTop(rel.getChild(), asmElems, excludeGenericsNotInBOM);
				}
			}
		}
	}

	/**
	 * Writes BOM occurrence attributes into the features of the listed assemblies and returns the
	 * assemblies changed. Drawings among topLevel are replaced by the assemblies they depend on.
	 * For each top assembly, the allowed list grows by that assembly and its components, and the
	 * private overload is called with the previous round's result as the list to skip.
	 */
	@Override
	public Collection setBOMAttributes(CADIdentifier[] topLevel,
			                           CADIdentifier[] assembly,
									   CADRelation[]   rels,
									   String[][]      propNamesArr,
									   String[][]      propValuesArr,
									   Map			   asmElems)
		throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setBOMAttributes");

		Collection	result = null;
		
		ArrayList<CADIdentifier> topAndReferencedAssembliesList = new ArrayList<CADIdentifier>();
		topAndReferencedAssembliesList = getTopAndReferencedAssemblies(topLevel, asmElems);
		
		CADIdentifier[] topAndReferencedAssembliesArray = new  CADIdentifier[topAndReferencedAssembliesList.size()];
		topAndReferencedAssembliesArray = topAndReferencedAssembliesList.toArray(new  CADIdentifier[topAndReferencedAssembliesList.size()]);

		// Not reset between rounds, so each round's allowed list also contains the earlier tops
		// and their components.
		ArrayList excludesGenericsNotInBOM = new ArrayList();
		
		if (topAndReferencedAssembliesArray != null && topAndReferencedAssembliesArray.length > 0)
		{
			for (int ii = 0; ii < topAndReferencedAssembliesArray.length; ii++)
			{
				excludesGenericsNotInBOM.add(topAndReferencedAssembliesArray[ii]);
				getListOfModelsRelatedToTop(topAndReferencedAssembliesArray[ii], asmElems, excludesGenericsNotInBOM);
				// The returned collection replaces result each round; it is both the skip list for
				// the next round and the final return value.
				result = this.setBOMAttributes(assembly, rels, propNamesArr, propValuesArr, asmElems, excludesGenericsNotInBOM, result);
			}
		}
		else
		{
			// With no top assemblies nothing is filtered or skipped.
			result = this.setBOMAttributes(assembly, rels, propNamesArr, propValuesArr, asmElems, null, null);
		}
		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setBOMAttributes");
		return result;
	}

	/**
	 * assembly, rels, propNamesArr and propValuesArr are parallel arrays indexed by ii. For each
	 * allowed assembly in session, the occurrence id of rels[ii] is parsed as an integer feature
	 * id. Each non-empty name/value pair is compared with the feature's parameter as text and
	 * written only when different; a missing parameter is created as a string.
	 */
	private Collection setBOMAttributes(CADIdentifier[] assembly,
								   CADRelation[]   rels,
								   String[][]      propNamesArr,
								   String[][]      propValuesArr,
								   Map 			   asmElems,
								   Collection excludesGenericsNotInBOM,
								   Collection alreadyMappedAssemblies)
	throws CADPDMException
	{
		Collection result = new ArrayList();
		
		boolean didMapping = false;
		PEServiceManagerHolder.get().getSession();
		try
		{
			Model      mdl = null;
			CADRelation   rel = null;

			int       n = assembly.length;
			String     featureId = "";
			
			for (int ii = 0; ii < n; ii++)
			{
				/*
				 * Skip assemblies that are in an alreadyMappedAssemblies list, they
				 * have already been mapped.
				 */
				if (alreadyMappedAssemblies!= null && alreadyMappedAssemblies.contains(assembly[ii]))
				{
					continue;
				}
				
				// A non-empty allowed list limits mapping to its members; a null or empty list
				// allows every assembly.
				if (excludesGenericsNotInBOM != null && excludesGenericsNotInBOM.size() > 0)
				{
					if (excludesGenericsNotInBOM.contains(assembly[ii]) == false)
					{
						continue;
					}
				}
							
				// didMapping is reset for each assembly and, once set, stays set for that
				// assembly's remaining properties.
				didMapping = false;
				mdl = PEModelHelper.getModel(assembly[ii]);
					
				if (mdl != null)
				{
					rel = rels[ii];
			
					featureId = rel.getCADOccIdentifier().toString();
					if (!ObjectUtil.isEmpty(featureId))
					{
						// The occurrence id must be numeric; Integer.valueOf throws
						// NumberFormatException otherwise.
						int featureIdInt = Integer.valueOf(featureId);
						Feature f = null;
						try
						{
							f = (Feature)(mdl.GetItemById(ModelItemType.ITEM_FEATURE,
									                      featureIdInt));
						}
						catch (jxthrowable ignoreMe)
						{
						}
						// A feature id the model does not know is ignored without a message,
						// leaving that assembly unmapped.
						if (f != null)
						{
							// propValuesArr[ii] is indexed with the same jj, so it must be at
							// least as long as propNamesArr[ii].
							int numProp = propNamesArr[ii].length;
							for (int jj = 0; jj < numProp; jj++)
							{
								if (!ObjectUtil.isEmpty(propNamesArr[ii][jj]) && !ObjectUtil.isEmpty(propValuesArr[ii][jj]))
								{   	
									Parameter param = ((ParameterOwner)f).GetParam(propNamesArr[ii][jj]);
									if (param != null)
									{
										ParamValue pValue = param.GetValue();
										if (pValue != null)
										{
											String pValueString = null;
											// Example: an integer parameter holding 5 gives "5"; a
											// requested "5" writes nothing, while "6" is written
											// through PEParameterHelper.
											switch (pValue.Getdiscr().getValue())
											{
												case 1 :
												{
													pValueString = Integer.toString(pValue.GetIntValue());														
												} 
												break;
												 
												case 2 :
												{
													pValueString = Boolean.toString(pValue.GetBoolValue());														
												} 
												break;
												
												case 3 :
												{
													pValueString = Double.toString(pValue.GetDoubleValue());
												}
												break;
												
												case 4 :
												{
													pValueString = Integer.toString(pValue.GetNoteId());
												}
												break;
												
												default :
												{
													pValueString = pValue.GetStringValue();
												}
												break;
											}
											
											if (!propValuesArr[ii][jj].equals(pValueString))
											{
												didMapping = PEParameterHelper.setBOMAttributes(assembly[ii], featureId, param, pValue, propNamesArr[ii][jj], propValuesArr[ii][jj]);
											}
										}
										else
										{
											ParamValue pNewValue = pfcModelItem.CreateStringParamValue(propValuesArr[ii][jj]);
											didMapping = PEParameterHelper.setBOMAttributes(assembly[ii], featureId, param, pNewValue, propNamesArr[ii][jj], propValuesArr[ii][jj]);
										}
									}
									else
									{
										// A parameter the feature lacks is created with the
										// requested value as a string.
										ParamValue pNewValue = pfcModelItem.CreateStringParamValue(propValuesArr[ii][jj]);
										f.CreateParam(propNamesArr[ii][jj], pNewValue);
										didMapping = true;
									}
								}
							
								if (didMapping && !result.contains(assembly[ii]))
								{
									// The first change for an assembly sets the
									// integration-modified-attribute flag on its element, when
									// asmElems has one, and adds the assembly once to the result.
									OperationElement elem = (OperationElement)asmElems.get(assembly[ii]);
									if (elem != null)
									{
										StampHelper.setIntegrationModAttr(elem);
									}
									result.add(assembly[ii]);
								}
							}
						}
					}
				}
			}
		}
		catch(jxthrowable e)
		{
			throw new CADException("Error setting BOM attributes", e);
		}
		return result;
	}

	/**
	 * Resets isInCAD to UNKNOWN for each element on the collection's PDM-to-CAD mapping iterator
	 * and returns those whose model is in session.
	 */
	private Collection<OperationElement> assignStatusAndFindElemsToUpdateAttrMapping(OperationCollection c, Collection elements)
	throws UserCancelException, CADPDMException
	{
		ServiceManager                          sm = ServiceManagerHolder.get();
		OperationMonitor                        om = sm.getOperationMonitor();
		
		om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgOpenProgress");
		
		Collection<OperationElement>	elemsToUpdateCadAttribute = new ArrayList<OperationElement>();

		Iterator iter = c.getPDMToCADAttributeMappingIterator(c.getIterator());
		while (iter.hasNext())
		{
			om.handleCancel();
			
			OperationElement elem = (OperationElement)iter.next();
			elem.setInCAD(ThreeState.UNKNOWN);


			/*
			 * See if it is already in Session
			 */
			if	( PEModelHelper.getModel(elem) != null )
			{
				/*
				 * Then delay PDM attribute => CAD attribute mapping
				 * until after all the relations are created in CAD.
				 */
				elemsToUpdateCadAttribute.add(elem);
			}
		}
		return elemsToUpdateCadAttribute;
	}

	/**
	 * Copies PDM values into CAD for the given elements through the attribute copier and returns
	 * true if any model reports a modified attribute.
	 */
	private boolean setCADAttributes(Collection<OperationElement> elemsToUpdateCadAttribute) throws CADPDMException, UserCancelException {
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		AttributeCopier attrCopier = sm.getAttributeCopier();					
		CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);			
		attrCopier.pdmToCAD(attributeSyncCollection);
		Iterator<CADAttributeSyncModelData> modelDataIter = attributeSyncCollection.iterator();	
		while (modelDataIter.hasNext()) {
			CADAttributeSyncModelData modelData = modelDataIter.next();			
			if (modelData.attributeModified()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * True when some identifier in erasedElements has targetId among its descendants, as found by
	 * isChildFound.
	 */
	private boolean hasParentElemBeenErased(Collection erasedElements, OperationCollection c, CADIdentifier targetId) {
		boolean result = false;
		if (ObjectUtil.isEmpty(erasedElements))
			return result;
		Iterator iter = erasedElements.iterator();
		while(iter.hasNext()) {
			CADIdentifier parentid = (CADIdentifier) iter.next();
			OperationElement parentElem = c.get(parentid);
			result = isChildFound(parentElem, targetId);
			if (result)
				break;				
		}
		return result;
	}

	/**
	 * True when an erased element and the target resolve to the same master. Example: instances M6
	 * and M8 of one generic; once M6 is erased, M8 is reported as erased too.
	 */
	private boolean hasInstanceBeenErased(Collection erasedElements, OperationCollection c, OperationElement targetElem) {
		boolean result = false;
		if (ObjectUtil.isEmpty(erasedElements))
			return result;
		OperationElement masterElem = c.getMaster(targetElem);
		CADIdentifier targetId = masterElem.getCADIdentifier();
		Iterator iter = erasedElements.iterator();
		while(iter.hasNext()) {
			CADIdentifier erasedId = (CADIdentifier) iter.next();
			OperationElement erasedElem = c.get(erasedId);
			OperationElement erasedMasterElem = c.getMaster(erasedElem);
			CADIdentifier erasedMasterId = erasedMasterElem.getCADIdentifier();
			if (targetId.equals(erasedMasterId)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Recursive search down relations: from a drawing every relation is followed, from other
	 * models only assembly components, and children not in the collection are skipped. Example:
	 * drawing D references assembly A, which has component P; isChildFound(D, P) reaches P through
	 * A.
	 */
	private boolean isChildFound(OperationElement parentElem, CADIdentifier targetId) {
		boolean result = false;
		OperationCollection c = parentElem.getOperationCollection();
		CADRelation[] rels = parentElem.getRelations();
		for (int ii=0; ii<rels.length; ++ii) {
			CADRelation childRel = rels[ii];
			CADIdentifier childId = childRel.getChild();
			OperationElement relElem = c.get(childId);
			if (relElem != null && (isDrawing(parentElem) || childRel.isAssemblyComponent())) {
				if (targetId.equals(childId)) {
					result = true;
					break;
				}
				else {
					result=isChildFound(relElem, targetId);
					if (result)
						break;
				}
			}
		}
		return result;
	}

	public boolean addUpdateModelsAsRoot(OperationCollection c, Collection unmapped)
			throws CADPDMException, ConfigurationException {
		return false;
	}

	/*
	 * @see PEOperationHandler#getTemplateType(java.io.File)
	 */
	public CADType getTemplateType(File templateFile) {
		return PEModelHelper.getTemplateType(templateFile);
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#setPermissions(com.solneno.cadpdm.OperationCollection, java.util.Collection, boolean, java.util.Collection)
	 */
	public boolean setPermissions(OperationCollection c, Collection ids, boolean readonly, Collection completed) throws CADPDMException, UserCancelException {
		return false;		
	}

	/**
	 * Lists every model in session on each call and checks the element's identifier against that
	 * list.
	 */
	public boolean isInSession(OperationElement elem) throws CADPDMException {
		boolean result = false;
		Collection c = getAllModelsInSession();
		if (c.contains(elem.getCADIdentifier()))
			result = true;
		return result;
	}

	/**
	 * Writes parameter-type values only: for a family-table instance into the generic's family
	 * table, otherwise into the session model through the sync-collection setAttributes. With
	 * neither, it returns false.
	 */
	public boolean setCreateDescAttributes(OperationElement elem, AttributeValueCollection values) throws CADPDMException {
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setCreateDescAttributes");
		boolean updated = false;
		ServiceManager sm = ServiceManagerHolder.get();
		Iterator attrIter = values.getIterator();
		AttributeValueCollection newValues = sm.newAttributeValueCollection();
		while (attrIter.hasNext()) {
			AttributeValue attrValue = (AttributeValue) attrIter.next();
			PEAttributeName cadName = (PEAttributeName)attrValue.getCADName();
			if (cadName.isParameter())
				newValues.add(attrValue);
		}	
		
		PEOperationElement peElem = (PEOperationElement)elem;
		
		Model mdl = PEModelHelper.getModel(elem);

		if (peElem.isFamilyTableInstance())
		{
			updated = PEModelHelper.setGenericsTableValuesMapping(elem, newValues);
		}
		
		else if (mdl != null)
		{
			/* Create the CADAttributeSyncCollection */
			CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elem, newValues);
			updated = setAttributes(attributeSyncCollection);
			
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setCreateDescAttributes");
		return updated;
	}

	/**
	 * Saves the element's model when it is a master in session; the window returned by the drawing
	 * set-up is made current again after the save.
	 */
	public void saveModels(OperationElement elem) throws CADPDMException
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.saveModels");
		try {
		Model mdl = PEModelHelper.getModel(elem);
		if (mdl != null && elem.isMaster())
		{
			Window currentWindow = null;
			currentWindow = PEModelHelper.setUpDrawingForSave(mdl);
			mdl.Save();
			if (currentWindow != null)
			{
				Session s = PEServiceManagerHolder.get().getSession();
				s.SetCurrentWindow(currentWindow);
			}
			LogHolder.debug("Saved ", elem);
			LogHolder.debug("isMaster= ", elem.isMaster()+ " " + elem);
		}
		} catch (jxthrowable e) {
			throw new CADException("Error saving model " + elem, e);
		}		
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.saveModels");
	}

	/* (non-Javadoc)
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#getAllModelsInSession()
	 */
	public Collection<CADIdentifier> getAllModelsInSession() throws CADPDMException
	{
		Collection result = null;
                LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getAllModelsInSession");
		result = PEToolkitListModelsCmd.listModels();
                LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getAllModelsInSession");
		return result;
	}

	/* Checks if model has been modified already in this session.
	 * If the state is unknown for a family table instance, the top
	 * generic model is checked instead.
	 * 
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#isModelModifiedInSession(com.solneno.cadpdm.OperationElement)
	 */
	public boolean isModelModifiedInSession(OperationElement elem) {
		boolean result = false;
		try {
			LogHolder.logCreoPerfStart("PEOperationHandlerImpl.isModelModifiedInSession");
			// A null answer means the state is unknown. For a family-table instance the top
			// generic's state is used instead, and if that is unknown too the result is false.
			Boolean isModified = PEModelHelper.isModified(elem);
			if (isModified == null) {
				if (((PEOperationElement)elem).isFamilyTableInstance()) {
					OperationElement genericElem = PEModelHelper.getTopGenericElement(elem);
					isModified = PEModelHelper.isModified(genericElem);
					if (isModified != null)
						result = isModified;
				}
			}
			else
				result = isModified;
		}
		catch (CADPDMException e) {
			LogHolder.log(Log.DEVELOPER_DEBUG, "Exception occurred: ", e);
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.isModelModifiedInSession");
		return result;
	}

	/* This function returns the top generic element if elem is a family table instance
	 * without a model in session, otherwise it returns elem itself.
	 * 
	 * (non-Javadoc)
	 * @see com.solneno.cadpdm.pe.PEOperationHandler#getModelOperationElement(com.solneno.cadpdm.OperationElement)
	 */
	public OperationElement getModelOperationElement(OperationElement elem) {
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getModelOperationElement");
		OperationElement result = elem;		
		Model model = null;
		
		try {		
			model = PEModelHelper.getModel(elem);			
			// Lookup errors are logged, and elem itself is returned.
			if (model == null) {
				if (((PEOperationElement)elem).isFamilyTableInstance())
					result = PEModelHelper.getTopGenericElement(elem);
			}					
		}
		catch (CADPDMException e) {
			LogHolder.log(Log.WARNING,e);
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getModelOperationElement");
		return result;
	}

	/**
	 * Fills _cadIDsUnableToUpdate with the top generic of every model shown in a window. For
	 * drawing windows it also adds the top generic of each model in the drawing's views and,
	 * recursively, of qualifying components of the assemblies among them. An exception is logged
	 * and leaves the set as filled so far.
	 */
	public void setCADIDsUnableToUpdate()
	{
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setCADIDsUnableToUpdate");
	
		LogHolder.entering("setCADIDsUnableToUpdate");
		if (_cadIDsUnableToUpdate == null)
			_cadIDsUnableToUpdate = new HashSet();
		else 
			_cadIDsUnableToUpdate.clear();
		try {
		Session s = PEServiceManagerHolder.get().getSession();
		Windows windows = s.ListWindows();
		if (windows != null) {
			int n = windows.getarraysize();
			for (int ii=0; ii<n; ++ii)
			{
				Window w = windows.get(ii);
				Model model = w.GetModel();
				if (model == null)
					continue;
				
				Model gen = PEModelHelper.getTopGenericModel(model);
				if (gen != null) {
					CADIdentifier topGenID = PEModelHelper.getCADIdentifier(gen);
					if (!_cadIDsUnableToUpdate.contains(topGenID))
					_cadIDsUnableToUpdate.add(topGenID);
				}
				
				// model type value 2 is a drawing
				boolean isDrawing = (model.GetType().getValue() == 2);
				if (isDrawing) {
					ArrayList toProcess = new ArrayList();
					HashSet processed = new HashSet();
					// Breadth-first walk: view models are queued, each identifier is handled once
					// through processed, and assemblies queue their component models.
					Drawing drawing = (Drawing)model;
					View2Ds views = drawing.List2DViews();
					if (views != null) {
						for (int i=0; i<views.getarraysize(); ++i) {
							View2D view = views.get(i);
							Model m = view.GetModel();
							toProcess.add(m);
						}
						while (toProcess.size()>0) {
							Model m = (Model)toProcess.remove(0);
							CADIdentifier id = PEModelHelper.getCADIdentifier(m);
							if (processed.contains(id))
								continue;
							else
								processed.add(id);
							CADIdentifier topGenericID = PEModelHelper.getCADIdentifier(PEModelHelper.getTopGenericModel(m));
							if (!_cadIDsUnableToUpdate.contains(topGenericID))
							_cadIDsUnableToUpdate.add(topGenericID);
							boolean isAssembly = PEModelHelper.isAssembly(topGenericID);
							if (!isAssembly)
								continue;
							ModelItems modelItems = m.ListItems(ModelItemType.ITEM_FEATURE);
							for (int i=0; i<modelItems.getarraysize(); ++i) {
								Feature feat = (Feature) modelItems.get(i);
								int status = feat.GetStatus().getValue();
								// component features with status value 0 or 6
								if (feat.GetFeatType().equals(FeatureType.FEATTYPE_COMPONENT)
										&& (status == 0 || status == 6)) {
									ComponentFeat component = (ComponentFeat) feat;
									Model compModel = PEModelHelper.getModel(component.GetModelDescr());
									toProcess.add(compModel);
								}
							}
						}
					}
					
				}
			}
			}
		} catch(Exception e) {
			LogHolder.log(Log.ERROR, e);
		}
		LogHolder.exiting("setCADIDsUnableToUpdate");
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setCADIDsUnableToUpdate");
	}

	public HashSet getCADIDsUnableToUpdate()
	{
		return _cadIDsUnableToUpdate;
	}

	public boolean isCADSessionActive()
	{
		boolean result = false;
		PEServiceManager sm = PEServiceManagerHolder.get();
		// Any exception while asking for the session counts as no session.
		try {
			if (sm.getSession() != null)
				result = true;
		} catch(Exception e) {}
		return result;
	}

	/**
	 * Returns possible suppression relationships for this assembly from CAD.
	 * Initially gets all suppressions for
	 * this assembly and then calls itself recursively to get any sub assembly
	 * suppressions.  Sub assembly suppressions includes the sub assembly in 
	 * each suppression structure so the pdm client will have the tree structure
	 * of the suppressions.  Non assembly suppressions are just returned.
	 */
	public ArrayList<String[]> getCADSuppressions(OperationElement parent) throws CADPDMException {
	    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getCADSuppressions");
		// Example: occurrence 7 suppressed directly gives {"7"}; a sub-assembly at occurrence 3
		// whose occurrence 12 is suppressed gives {"3", "12"}.
		ArrayList<String[]> suppressions = new ArrayList();
	    PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
	    OperationCollection c = parent.getOperationCollection();
		CADRelation[] cadRels = parent.getRelations();
	    for (int ridx=0; ridx<cadRels.length; ++ridx) {
			CADRelation cadRel = cadRels[ridx];	
			CADOccIdentifier cadOccId = cadRel.getCADOccIdentifier();
			String occId = null;
			if (cadOccId == null) {
				continue;
			}
			// Only BOM components with an occurrence id are considered.
			if (!pdm.isBOMComponent(parent, cadRel, true)){
				continue;
			}
			occId = cadOccId.toString();
			// First check if this occurrence is a suppression
			// return if it is
			boolean suppressed = cadRel.isSuppressed();
			if (suppressed) {
				// single suppression
				if (occId != null) {
					String[] childSuppArr = new String[1];
					childSuppArr[0] = occId;
					suppressions.add(childSuppArr);
				}
			}
			else {
				// Else this is a non suppressed occurrence so 
				// do the same check for it's children 			
				CADIdentifier cadId = cadRel.getChild();
				if (cadId != null) {
					// The child is looked up with getAny; only assemblies are descended into, so
					// other children contribute nothing beyond their own suppression.
					OperationElement childElem = c.getAny(cadId);
					if (childElem != null && PEModelHelper.isAssembly(childElem)) {
						ArrayList<String[]> suppList = null;
						suppList = getCADSuppressions(childElem);
						if (!ObjectUtil.isEmpty(suppList)) {
							for (int index=0; index<suppList.size(); ++index) {
								String[] localChildSuppListArr = suppList.get(index);
								String[] localChildSuppArr = new String[localChildSuppListArr.length+1];
								// Add the parent occurrence name that is not suppressed
								// to tree structure
								localChildSuppArr[0] = new String(occId);
								for (int arridx=1; arridx<localChildSuppArr.length; ++arridx)
									localChildSuppArr[arridx] = localChildSuppListArr[arridx-1];
								suppressions.add(localChildSuppArr);
							}
						}
					} 
				}
			}
		}	
	    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getCADSuppressions");
	    return suppressions;
	}

	/**
	 * Looks up each identifier in c and hands the elements to the service manager's current CAD
	 * handler, whose two-argument purge keeps only each master's own file version; an empty
	 * elements collection does nothing.
	 */
	public void purgeAllOlderVersions(OperationCollection c, Collection elements) throws UserCancelException, CADPDMException {
	  ServiceManager sm = ServiceManagerHolder.get();
	  if (!ObjectUtil.isEmpty(elements))
	  {  
	    PEOperationHandler peHandler = (PEOperationHandler) sm.getCADOperationHandler();
	    Collection elemColls = new ArrayList();
	    Iterator itr = elements.iterator();
	    while (itr.hasNext())
	    {
	      elemColls.add(c.get((CADIdentifier)itr.next())); 
	    }
	    peHandler.purgeInDirectory(c, elemColls);
	  }
	}

	/** Determines the template directories in order to find the files
	 * for a selected template
	 */
	public Collection getTemplateDirs() throws CADPDMException {
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getTemplateDirs");
		ArrayList result = new ArrayList(1);
		Session s = PEServiceManagerHolder.get().getSession();
		try {
			// The start_model_dir config option wins. Without it, the templates folder under
			// PROE_COMMON_DIR, or else PROE_DIR, is used; if neither is set, File(null,
			// "templates") gives the relative path templates.
			String startModelDirStr = s.GetConfigOption("start_model_dir");
			if (ObjectUtil.isEmpty(startModelDirStr)) {
				String commonPath = System.getenv("PROE_COMMON_DIR");
				if (ObjectUtil.isEmpty(commonPath))
				    commonPath = System.getenv("PROE_DIR");
				File startModelDir = new File(commonPath, "templates");				
				result.add(startModelDir);			
			}
			else
			{
				File startModelDir = new File(startModelDirStr);
				result.add(startModelDir);
			}			
		} catch (jxthrowable e) {
			throw new CADException("Start Model dir", e);
		}

		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getTemplateDirs");
		return result;
	}

	/**
	 * Creates the model for a new element from its seed, in the element's target directory. The
	 * session directory is changed here and not restored; the public newModel restores it. Toolkit
	 * errors are logged and give null.
	 */
	private Model newModel(OperationElement elem, boolean doEraseRetrieve, boolean fromBackground) throws CADPDMException {
		Model result = null;
		LogHolder.logCreoPerfStart("PEOperationHandlerImpl.newModel1");
		try {
			Session s = PEServiceManagerHolder.get().getSession();
			Seed seed = elem.getSeed();
			File seedFile = seed.getFile();			
			String newName = elem.getCADIdentifier().getCADName();
			File newDir = elem.getCADFile().getParentFile();
			s.ChangeDirectory(newDir.toString());
		
			// Copy route: retrieve the seed, copy it under the new name, erase the seed (a failure
			// there is ignored), then retrieve the new file from disk.
			if (doEraseRetrieve) {				
				Model templateMdl = PEModelHelper.retrieveModel(seedFile);
				Model mdl = templateMdl.CopyAndRetrieve(newName,null);
				try {
					PEModelHelper.erase(templateMdl, true);
				}
				catch (CADException e) {
					/* A failure to erase the template is ignored */
					
				}
				String newMdl = PEModelHelper.getFileName(mdl);
				File f = new File(newMdl);
				result = PEModelHelper.retrieveModel(f, true);
			}
			else {
				/* Template is selected, need to set the name of this model to
				 * the context
				 */					
				CADIdentifier newId = elem.getCADIdentifier();
				// Template route: the seed is expected to be in session already; for an assembly
				// seed, a companion mfg model with the same name is looked up too.
				CADIdentifier seedId = new PEIdentifier(seedFile);
				Model templateMdl = PEModelHelper.getModel(seedId);	
				Model mfgMdl = null;
				CADIdentifier mfgSeedId = null;
				CADIdentifier mfgNewId = null;
				if (PEModelHelper.isAssembly(seedId)) {
					mfgSeedId = new PEIdentifier(seedId.getCADName(),"mfg");
					mfgMdl = PEModelHelper.getModel(mfgSeedId);
					if (mfgMdl != null)
						mfgNewId = new PEIdentifier(newId.getCADName(),"mfg");
				}
				
				// Drawing-like seeds are renamed in place and displayed rather than copied; for a
				// sketch, the window showing the renamed model is also activated.
				if (PEModelHelper.isDrawing(seedId) ||
						PEModelHelper.isReport(seedId) ||
						PEModelHelper.isDiagram(seedId) ||
						PEModelHelper.isFormat(seedId) ||
						PEModelHelper.isLayout(seedId) ||
						PEModelHelper.isCEM(seedId) ||
						PEModelHelper.isSketch(seedId)) {
					
					if (templateMdl != null) {
						PEModelHelper.renameModel(templateMdl, newName);
						templateMdl.Display();
						result = templateMdl;
						
						/* For a sketch, activate the window that shows the
						 * renamed model.
						 */
						if (PEModelHelper.isSketch(seedId)) {
						  Windows windows = s.ListWindows();						
						  if (windows != null) {
						    int n = windows.getarraysize();
						    for (int ii=0; ii<n; ++ii) {
							  Window w = windows.get(ii);
							  Model mdl = w.GetModel();
							  if (mdl != null) {
									CADIdentifier testId = PEModelHelper.getCADIdentifier(mdl);
									if (testId.compareTo(newId)==0) {
									    w.Activate();
									    break;
									}
							  }
						    }
						  }
						}
					}
				}
				else {
					/* Copy template to new name */
					boolean isSameModel = seedId.equals(newId);
					// A different name is copied in the foreground, or renamed in place when
					// running in the background; the same identifier keeps the template model as
					// it is.
					if (!isSameModel) {
						if (!fromBackground) {
							result = templateMdl.CopyAndRetrieve(newName,null);
						}
						else {
							PEModelHelper.renameModel(templateMdl, newName);
							result = templateMdl;
						}
					}
					else {
						result = templateMdl;
					}
					PEDLLHelper h = null;
					try {						
						h = PEServiceManagerHolder.get().getPEDLLHelper();
					}
					catch (CADPDMException e) {
						LogHolder.log(Log.ERROR, "Unable to load txdpe shared library");
					}
					try {
						// The DLL helper is told to remove the seed and activate the new model, or
						// the mfg companions when one exists.
						if (h != null && !isSameModel) {												
							if (mfgMdl == null) {
								h.addModelToRemove(seedId);
								h.addModelToActivate(newId);
							}
							else {
								h.addModelToRemove(mfgSeedId);
								h.addModelToActivate(mfgNewId);
							}
						}
					}
					catch (CADPDMException e) {
						LogHolder.log(Log.WARNING,e.getLocalizedMessage());
					}
				}
			}
		} catch (jxthrowable e) {
			LogHolder.log(Log.WARNING, e.getLocalizedMessage());
		}
		LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.newModel1");
		return result;
	}

    //Checkout/ In related methods

	@Override
	public boolean newModel(OperationCollection c, Collection completed, boolean fromBackground)
	{
		// Creates models for every operand of a checkout collection and records them in completed;
		// returns true if any was created. An error is logged and ends the loop, and the finally
		// block restores the session directory saved before the loop.
		LogHolder.entering("PEOperationHandler.newModel");
		boolean result = false;
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		PEServiceManager sm = PEServiceManagerHolder.get();
		String curDir = null;
		try
		{
			om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgCreateNewModelProgress");
			Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
			Session s = sm.getSession();
			//Remember the current directory so it can be restored afterwards.
			curDir = s.GetCurrentDirectory();
			while (iter.hasNext())
			{
				om.handleCancel();
				CheckOutElement elem = (CheckOutElement) iter.next();
				Model mdl = null;
				//Registering new models does not erase and retrieve the model.
				if (ServiceManagerHolder.get().getOperationType().isRegisterNew())
				{
					mdl = newModel(elem, false, fromBackground);
				}
				else
				{
					mdl = newModel(elem, true, fromBackground);
				}
				if (mdl != null)
				{
					((PEOperationElement) elem).setModel(mdl);
					addCompleted(elem, completed);
					result = true;
				}
			}
		}
		catch (CADPDMException e)
		{
			LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
		}
		catch (UserCancelException e)
		{
			LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
		}
		catch (jxthrowable e)
		{
			LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
		}
		finally
		{
			if (curDir != null)
			{
				try
				{
					Session s = sm.getSession();
					s.ChangeDirectory(curDir);
				}
				catch (CADException e)
				{
					LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
				}
				catch (jxthrowable e)
				{
					LogHolder.log(Log.DEBUG, e.getLocalizedMessage());
				}
			}
		}
		LogHolder.exiting("PEOperationHandler.newModel");
		return result;
	}

	@Override
	public char[] getInValidModelNameChars(boolean nonMaster)
	{
		// Both flag values return the same set of characters.
		if (nonMaster)
		{
			return new char[]{'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '{', '[', '}', ']',
					'\\', '|', ':', ';', '"', '\'', '<', ',', '>', '.', '?', '/'};
		}
		return new char[]{'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+', '=', '{', '[', '}', ']',
				'\\', '|', ':', ';', '"', '\'', '<', ',', '>', '.', '?', '/'};
	}

	@Override
	public boolean mapPdmToCadAttributesAsync(OperationCollection c, Collection modelsToMapAttribute,
			Collection completed, boolean loadModels) throws CADPDMException, UserCancelException
	{
		return false;
	}

	@Override
	public Collection getFamilyMembers(CADIdentifier cadID) throws CADPDMException
	{
		return null;
	}

	@Override
	public void closeCADSystem() throws CADPDMException
	{
	}

	@Override
	public boolean isManagedNonMaster(OperationElement id)
	{
		return true;
	}

	@Override
	public void assignCadFileForInSession(OperationElement[] elems) throws CADPDMException
	{
	}

	/**
	 * Walks from an instance up its generics. Each generic gets an element and the instance a
	 * master relation to it; the top generic, which is not itself an instance, becomes a root.
	 * Example: A is an instance of B and B of C, giving A to B, B added as a plain element, B to
	 * C, and C made a root.
	 */
	@Override
	public boolean addGenericFromInstanceToTopGeneric(OperationElement startingInstanceElem) throws CADPDMException
	{
		boolean result = false;
		OperationCollection c = startingInstanceElem.getOperationCollection();
		Model mdl = PEModelHelper.getModel(startingInstanceElem);
		if (mdl != null && PEModelHelper.isInstance(mdl))
		{
			LogHolder.log(Log.DEVELOPER_DEBUG, "Get generics for ", startingInstanceElem);
			Model genericMdl = PEModelHelper.getGenericModel(mdl);
			if (genericMdl != null)
			{
				CADIdentifier id = PEModelHelper.getCADIdentifier(genericMdl);
				OperationElement elem = c.newOperationElement(id);
				LogHolder.log(Log.DEVELOPER_DEBUG, startingInstanceElem, " depends on ", id);
				CADRelation rel = ServiceManagerHolder.get().newCADRelation(id);
				rel.setMaster(true);
				startingInstanceElem.addRelation(rel);
				PEModelHelper.initOperationElement(genericMdl, elem);
				if (!PEModelHelper.isInstance(genericMdl))
				{
					//Top generic reached.
					c.addRoot(elem);
					result = true;
				}
				else
				{
					//The generic is itself an instance - continue upwards.
					c.add(elem);
					result = true;
					addGenericFromInstanceToTopGeneric(elem);
				}
			}
		}
		return result;
	}

    /**
     * Drawings in topLevel are replaced by the assembly identifiers they depend on; other entries
     * are kept as they are. Example: a drawing depending on assembly A and part P yields A only.
     */
    private static ArrayList<CADIdentifier> getTopAndReferencedAssemblies(CADIdentifier[] topLevel, Map asmElems)
    {
    	ArrayList<CADIdentifier> topLevelAssemblies = new ArrayList<CADIdentifier>();
    	OperationCollection operationCollection = null;
    	for(int j=0;j<topLevel.length;j++)
		{
			if(PEModelHelper.isDrawing(topLevel[j]))
			{
				// for drawings, collect the assemblies the drawing depends on.
				// the collection is not passed in, so assume that the first
				// assembly element belongs to the right collection
				if(operationCollection == null && asmElems.values() != null)
				{
					// The collection is taken from the first value of asmElems, so asmElems must
					// not be empty when a drawing is present.
					OperationElement elem = (OperationElement) asmElems.values().toArray()[0];
					operationCollection = elem.getOperationCollection();
				}
				OperationElement drwElem = operationCollection.get(topLevel[j]);
				CADIdentifier[] cadIds = drwElem.getDependencies();
				for(int k = 0; k<cadIds.length; k++)
				{
					if(PEModelHelper.isAssembly(cadIds[k]))
					{
						topLevelAssemblies.add(cadIds[k]);
					}
				}
			}
			else
			{
				topLevelAssemblies.add(topLevel[j]);
			}
		}
    	return topLevelAssemblies;
    }

    @Override
	public void identifyInSessionModelsFromDifferentDirectory(OperationCollection c, Collection inSessionModels, Collection inSessionDiffDirectoryModels) throws CADPDMException
	{
	}

	/**
	 * Builds absolute transform holders for a root element only: the top assembly's holder under
	 * key null, and each nested assembly's under its feature-id path. A non-root element gives an
	 * empty map.
	 */
	@Override
	public HashMap getAbsoluteTransMatrixHolderForPositionalFlexAsm(OperationElement element) throws CADPDMException
	{
		HashMap elemsToAbsTransMatrixHolder = new HashMap();
		OperationCollection c = element.getOperationCollection();
		Iterator rootElemIter = c.getIteratorRootOnly();
		while(rootElemIter.hasNext())
		{
			OperationElement rootElement = (OperationElement) rootElemIter.next();
			// Identity comparison: the element must be the very root object, not just an equal
			// one.
			if(rootElement == element)
			{
				PEConstraintCollector constraintCollector = new PEConstraintCollector(element);
				createAndUpdateAbsoluteTransMatrixHolders(element,null,elemsToAbsTransMatrixHolder,
														  constraintCollector);
				HashMap featIdPathToElems = new HashMap();
				populateFeatureIdPathToElementsMap(element,null,featIdPathToElems);
				Set featIdPaths = featIdPathToElems.keySet();
				Iterator featIdPathsIter = featIdPaths.iterator();
				while(featIdPathsIter.hasNext())
				{
					String featIdPath = (String) featIdPathsIter.next();
					OperationElement childAsmElem = (OperationElement) featIdPathToElems.get(featIdPath);
					createAndUpdateAbsoluteTransMatrixHolders(childAsmElem,featIdPath,elemsToAbsTransMatrixHolder,
															  constraintCollector);
				}
			}
		}
		return elemsToAbsTransMatrixHolder;
	}

	/**
	 * Adds roots, then keeps choosing roots for models unreachable from them until none remain or
	 * no root can be chosen.
	 */
	@Override
	public void setRoots(OperationCollection c)
	{
		//Set the roots in the model.
		//Used to determine which models will be opened in session.
		c.setRoots();
		
		Collection unreachable = new ArrayList();
		while (c.hasUnreachable(unreachable))
		{
			boolean rootFound = false;
			boolean errorOccurred = false;
			try
			{
				//Set roots from unreachable.
				rootFound = chooseRoot(c,unreachable);
			}
			catch (Exception e)
			{
				LogHolder.debug("Error while choosing root among unreachable models", e);
				LogHolder.log(Log.DEBUG, e);
				errorOccurred = true;
			}
			//Reset the unreachable models for the next check.
			if (rootFound)
			{
				// A new list, so the next hasUnreachable check starts from empty.
				unreachable = new ArrayList();
			}
			else if ((!errorOccurred) && !ObjectUtil.isEmpty(unreachable))
			{
				rootFound = setRootForUnreachable(c, unreachable);
			}
			if (!rootFound)
			{
				LogHolder.debug("Some models are unreachable due to ambiguous hierarchy");
				break;
			}
		}
	}

	/**
	 * Returns true whenever unreachable is non-empty: candidates from getRootsForUnreachable
	 * become roots, and if there are none, every unreachable model does.
	 */
	private boolean setRootForUnreachable(OperationCollection c, Collection unreachable){
		boolean rootFound = false;
	    	if (!ObjectUtil.isEmpty(unreachable)) {
	    		Collection roots = getRootsForUnreachable(c, unreachable);
	    		if (!ObjectUtil.isEmpty(roots)) {
	    			Iterator<CADIdentifier> iter = roots.iterator();
	    			while (iter.hasNext()) {
	    				CADIdentifier root = iter.next();
	    				c.addRoot(root);
	    				LogHolder.log(Log.DEVELOPER_DEBUG, root + " added as root as it is not a child in CREO membership relation for any models in collection.");
	    				rootFound = true;
	    			}
	    		}
	    	} 
	    	if (!rootFound && !ObjectUtil.isEmpty(unreachable)) {
	    		LogHolder.log(Log.DEVELOPER_DEBUG, "No roots found, setting all unreachable models root.");
	    		Iterator<CADIdentifier> iter = unreachable.iterator();
	    		while (iter.hasNext()) {
	    			CADIdentifier root = iter.next();
	    			c.addRoot(root);
	    			LogHolder.log(Log.DEVELOPER_DEBUG, "Unreachable model: " + root + " is set root.");
	    			rootFound = true;
	    		}
	    	}

	    	if (rootFound) {
	    		unreachable = new ArrayList();
	    	}
	    	return rootFound;
	    }

	/**
	 * Example: unreachable A and B (assemblies) and P (part), where B and P have no relations; A
	 * has a membership relation to B and a component relation to P, so B and P are removed and A
	 * is the only root.
	 */
	private Collection getRootsForUnreachable(OperationCollection c, Collection unreachable){
	        Collection<CADIdentifier> roots = new HashSet<CADIdentifier>();
	        //Initially all unreachable are set as root.
	        roots.addAll(unreachable);
	        //Iterate over unreachable models and remove from the roots every child that is in a
	        //membership relation with one of them, and every child that is not of assembly type.
	        Iterator<CADIdentifier> colElems =  unreachable.iterator();
	        while (colElems.hasNext()) {	
	        	CADIdentifier parentId = colElems.next();
	        	OperationElement elem = c.get(parentId);
	        	CADRelation[] rels = elem.getRelations();
	        	for (int i = 0; i < rels.length; i++) {
	        		CADIdentifier childId = rels[i].getChild();
	        		if (rels[i].getRelationCode() == RelationType.MEMBERSHIP_INT || (!PEModelHelper.isAssembly(childId))) {
	        			roots.remove(childId);
	        			LogHolder.log(Log.DEVELOPER_DEBUG, childId + " not a root as it is a child in CREO membership relation or is not an assembly.");
	        		}
	        	}
	        }
	        return roots;
	    }

	/**
	 * Example: unreachable {D (drawing), A1, A2} makes D the root; {A1, A2} falls through to the
	 * window check; {P1, P2} makes both parts roots. Types outside the five grouped here can only
	 * become roots through a window.
	 */
	private boolean chooseRoot(OperationCollection c, Collection unreachable) throws CADPDMException
	{
		
		// Returns true only when at least one root has been added.
		
		Iterator iter = unreachable.iterator();
		
		// a single unreachable model is the root
		if (unreachable.size() == 1) {
			c.addRoot((CADIdentifier)iter.next());
			return true;
		}
		
		Collection asm = null, dgm = null, drw = null, mfg = null, prt = null;

		while(iter.hasNext())
		{
			CADIdentifier id = (CADIdentifier) iter.next();
			CADType t = id.getCADType();
			// CAD types are compared by reference with the PEModelHelper constants.
			if(t == PEModelHelper.PRT_TYPE)
			{
				if(prt == null)
				{
					prt = new ArrayList();
				}
				prt.add(id);
			}
			else if(t == PEModelHelper.ASM_TYPE)
			{
				if(asm == null)
				{
					asm = new ArrayList();
				}
				asm.add(id);
			}
			else if(t == PEModelHelper.DRW_TYPE)
			{
				if(drw == null)
				{
					drw = new ArrayList();
				}
				drw.add(id);
			}
			else if(t == PEModelHelper.DGM_TYPE)
			{
				if(dgm == null)
				{
					dgm = new ArrayList();
				}
				dgm.add(id);
			}
			else if(t == PEModelHelper.MFG_TYPE)
			{
				if(mfg == null)
				{
					mfg = new ArrayList();
				}
				mfg.add(id);
			}
		}

		
		
		// Priority order: drawings, manufacturing models, diagrams, a single assembly,
		// then parts when there is no assembly.
		
		// prefer drawings as root
		if (!ObjectUtil.isEmpty(drw)) {
			Iterator drwIter = drw.iterator();
			while(drwIter.hasNext())
			{
				c.addRoot((CADIdentifier)drwIter.next());
			}
			return true;
		}

		// set mfg as root
		if (!ObjectUtil.isEmpty(mfg)) {
			Iterator mfgIter = mfg.iterator();
			while(mfgIter.hasNext())
			{
				c.addRoot((CADIdentifier)mfgIter.next());
			}
			return true;
		}
		
		// set dgm as roots
		if (!ObjectUtil.isEmpty(dgm)) {
			Iterator dgmIter = dgm.iterator();
			while(dgmIter.hasNext())
			{
				c.addRoot((CADIdentifier)dgmIter.next());
			}
			return true;
		}
		
		// select the assembly if there is exactly one
		if(!ObjectUtil.isEmpty(asm) && asm.size() == 1) {
			Iterator asmIter = asm.iterator();
			c.addRoot((CADIdentifier)asmIter.next());
			return true;
		}
		
		// otherwise, select parts
		if(!ObjectUtil.isEmpty(prt) && ObjectUtil.isEmpty(asm)) {
			Iterator prtIter = prt.iterator();
			while(prtIter.hasNext())
			{
				c.addRoot((CADIdentifier)prtIter.next());
			}
			return true;
		}

		//Check if any of the unreachable roots match windows in session.
		// last resort - select models in session.
		boolean matchedWindow = false;
		// Only unreachable models shown in a window become roots; with none, false is returned and
		// setRoots tries setRootForUnreachable.
		Session s = PEServiceManagerHolder.get().getSession();
		try
		{
			Windows wList = s.ListWindows();
			if(wList != null)
			{
				int n = wList.getarraysize();
				for(int i = 0; i < n; i++)
				{
					Window w = wList.get(i);
					com.ptc.pfc.pfcModel.Model m = w.GetModel();
					if(m != null)
					{
						CADIdentifier id = PEModelHelper.getCADIdentifier(m);
						if(unreachable.contains(id))
						{
							c.addRoot(id);
							matchedWindow = true;
						}
					}
				}
			}
		}
		catch (jxthrowable e)
		{
			throw new CADException("Error querying Pro/E session windows",e);
		}

		if (matchedWindow) {
		   return true;
	    }
		return false;
	}

	@Override
	public void getDocModelsInBackground(OperationCollection c) throws CADPDMException
	{
	}

	/*
	 * Get, for every parent CAD type, the allowed relation codes mapped to the
	 * allowed child types. The result is built once and cached.
	 */	
	@Override
	public Map<CADType, Map<Integer, String>> getParentChildMapWithAllowedRelations() throws CADPDMException
	{
		// Child types are colon-separated type strings. A relation code that does not apply to the
		// parent type maps to an empty string, and an unknown code throws ProgrammerException.
		// Example: ASM with DEPENDENCY gives "ASM:PRT", while PRT with DEPENDENCY gives "".
		if(_parentChildMapWithAllowedRels == null)
		{
			_parentChildMapWithAllowedRels = new HashMap<CADType, Map<Integer,String>>();
			ServiceManager sm = ServiceManagerHolder.get();
			CADType[] cadTypes = sm.getTypeMap().toCADTypeArray();
			for(int i=0;i<cadTypes.length;i++)

			{
				CADType cadType = cadTypes[i];
				Map<Integer,String> relCodeVsChildTypeMap = new HashMap<Integer,String>();
				int[] relCodes = RelationType.getAllowedRelCodesForParentCADType(cadType);
				for (int j=0;j<relCodes.length;j++)
				{
					int relCode = relCodes[j];
					String childTypes = "";
					switch(relCode) {
					
			 		case RelationType.DEPENDENCY_INT : 
			 		case RelationType.MEMBERSHIP_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}					
						break;
			 		case RelationType.MASTER_INT :
			 		case RelationType.NON_MASTER_INT :
						if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
							 childTypes = "ASM";
						}
						else if (cadType.equals(PEModelHelper.PRT_TYPE))
						{
							childTypes = "PRT";
						}
						break;
			 		case RelationType.SUPPRESSED_INT :
			 		case RelationType.EXCLUDED_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case RelationType.UDF_INT : 
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "GPH";
						}					
						break;
			 		case RelationType.UDF_SOURCE_INT :
					case RelationType.UDF_REF_INT : 
						if (cadType.equals(PEModelHelper.GPH_TYPE))
						{
							childTypes = "ASM:PRT"; 
						}					
						break;
			 		case RelationType.IPRO_ORDINARY_RELATION_INT :
			 		case RelationType.IPRO_MASTER_RELATION_INT :
			 		case RelationType.FOREIGN_MASTER_INT :
			 		case RelationType.FOREIGN_NON_MASTER_INT :
			 			break;
			 		case RelationType.REFERENCE_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "ASM:PRT"; 
						}					
						break;
			 		case RelationType.MERGE_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "ASM:PRT"; 
						}					
						break;
			 		case RelationType.DRAWING_INT :
			 			if (cadType.equals(PEModelHelper.DRW_TYPE))
						{
			 				childTypes = "ASM:PRT"; 
						}					
						break;
			 		case RelationType.LAYOUT_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE)) 
						{
			 				childTypes = "LAY"; 
						}
			 			else if (cadType.equals(PEModelHelper.LAY_TYPE) || cadType.equals(PEModelHelper.MFG_TYPE))
		 				{
			 				childTypes = "LAY:DRW";
		 				}
						break;
			 		case RelationType.FORMAT_INT :
			 			if (cadType.equals(PEModelHelper.DRW_TYPE))
						{
			 				childTypes = "DRW:REP:DGM:LAY:FRM"; 
						}					
						break;
			 		case RelationType.SKELETON_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case RelationType.INTERCHANGE_MEMBERSHIP_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case RelationType.INTERCHANGE_ASSEMBLY_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE))
						{
			 				childTypes = "ASM";
						}
						break;
			 		case RelationType.EXTERNAL_SREP_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM";
						}
						break;
			 		case RelationType.BULK_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "PRT";
						}
						break;
			 		case RelationType.SUBSTITUTE_INT :
			 			if (cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
			 		case RelationType.MFG_REFERENCE_INT :
			 			if (cadType.equals(PEModelHelper.PRT_TYPE) || cadType.equals(PEModelHelper.ASM_TYPE))
						{
			 				childTypes = "MFG";
						}
			 			else if (cadType.equals(PEModelHelper.MFG_TYPE))
						{
			 				childTypes = "ASM:PRT";
						}
						break;
						
			 		case RelationType.MARKUP_INT :
			 			if (cadType.equals(PEModelHelper.MRK_TYPE))
						{
			 				childTypes = "ASM:PRT:DRW:LAY:REP:DGM";
						}					
						break;	
						
			 		case RelationType.DIAGRAM_INT :
			 			if (cadType.equals(PEModelHelper.DGM_TYPE))
						{
			 				childTypes = "FRM:DRW:SEC:LAY:REP:DGM";
						}					
						break;		
						
			 		case RelationType.REPORT_INT :	
						if (cadType.equals(PEModelHelper.REP_TYPE))
						{
			 				childTypes = "ASM:PRT:DRW:LAY:FRM:REP";
						}					
						break;
			 		case RelationType.CEM_INT :
			 			if (cadType.equals(PEModelHelper.CEM_TYPE) || cadType.equals(PEModelHelper.PRT_TYPE)
								|| cadType.equals(PEModelHelper.ASM_TYPE) || cadType.equals(PEModelHelper.MFG_TYPE))
						{ 
			 				childTypes = "PRT:ASM:MFG:CEM";
						}					
						break;
			 		default: throw new ProgrammerException("Unknown relation code has been defined.");
					}
				relCodeVsChildTypeMap.put(relCode, childTypes);
			   }
			 // A type is stored whenever it has at least one allowed code, even if every entry is
			 // an empty string.
			 if (!ObjectUtil.isEmpty(relCodeVsChildTypeMap))
				{
					_parentChildMapWithAllowedRels.put(cadType, relCodeVsChildTypeMap);
				}
			}
		}
        return _parentChildMapWithAllowedRels;
    }

    /**
     * One version stamp per element, keyed by its identifier; duplicate identifiers keep the last
     * one.
     */
    public HashMap<CADIdentifier, String> getVersionStamp(OperationElement[] models) throws CADPDMException {
    	HashMap<CADIdentifier, String> result = new HashMap<CADIdentifier, String>();
    	
    	for (OperationElement elem : models)
    	{
    	    String stamp = PEModelHelper.getVersionStamp(elem);
    	    result.put(elem.getCADIdentifier(), stamp);
    	}
    	return result;
    }

    /**
     * Maps feature-id paths to nested assembly elements, joining occurrence ids with ~. Example:
     * component occurrence 12 under the top and 40 under that give keys "12" and "12~40".
     */
    private void populateFeatureIdPathToElementsMap(OperationElement element, String featIdPath,
            HashMap featIdPathToElems)  throws CADPDMException
    {
        OperationCollection c = element.getOperationCollection();
        CADRelation[] cadRels = element.getRelations();

        for (int i = 0; i < cadRels.length; i++)
        {
            CADOccIdentifier cadOccId = cadRels[i].getCADOccIdentifier();
            CADIdentifier cadId = cadRels[i].getChild();
            if (cadOccId != null && (PEModelHelper.isAssembly(cadId)) && cadRels[i].isAssemblyComponent() == true)
            {
                String cadRelfeatIdPath = cadOccId.toString();
                String fullFeatIdPath = "";
                if (featIdPath != null)
                    fullFeatIdPath = featIdPath + "~" + cadRelfeatIdPath;
                else
                    fullFeatIdPath = cadRelfeatIdPath;

                OperationElement elem = c.get(cadId);
                if (elem != null)
                {
                    featIdPathToElems.put(fullFeatIdPath, elem);
                    populateFeatureIdPathToElementsMap(elem, fullFeatIdPath, featIdPathToElems);
                }
                
            }
        }
    }

    /**
     * Only assemblies for which PESubType.assemblyHasAlf is true get a holder. Each flexible
     * component path that has a relation matrix and an absolute matrix from the assembly is
     * stored, scaled by the element's units factor (1.0 without units). A holder is added under
     * featureIdPath only if it stored at least one matrix.
     */
    private void createAndUpdateAbsoluteTransMatrixHolders(OperationElement element, String featureIdPath, HashMap featIdPathToAbsTransMatrixHolder, PEConstraintCollector constraintCollector) throws CADPDMException
    {
        double transformFactor = 1.0;
        
        CADUnits cadUnits = element.getCADUnits();
        if(cadUnits != null)
            transformFactor = cadUnits.getUnitsPerReferenceUnit();

        if ((PEModelHelper.isAssembly(element) == true) && (PESubType.assemblyHasAlf(element)))
        {
            AbsoluteTransformationMatrixHolder absTransMatrixHolder = null;
            // The cached model is cast to Assembly, so the element's model must be in session.
            Assembly assembly = (Assembly) ((PEOperationElement) element).getModel();

            // Get flexible components
            Collection childMdlPaths = new ArrayList();
            PEFlexibilityHelper.getPathsThatNeedFlexibleTransformations(element, childMdlPaths, constraintCollector);
            Iterator childMdlPathsIter = childMdlPaths.iterator();
            while (childMdlPathsIter.hasNext())
            {
                String[] childMdlPath = (String[]) childMdlPathsIter.next();
                if (childMdlPath.length > 0)
                {
                    CADRelation childCadRel = PESimplifiedRepHelper.getTargetCADRelation(element,
                            childMdlPath);
                    if (childCadRel != null)
                    {
                        TransformationMatrix relTransMatrix = childCadRel.getMatrix();
                        if (relTransMatrix != null)
                        {
                            TransformationMatrix absTransMatrix = PEModelHelper.getMatrix(assembly, childMdlPath);
                            if (absTransMatrix != null)
                            {
                                if (absTransMatrixHolder == null)
                                {
                                    absTransMatrixHolder = new AbsoluteTransformationMatrixHolder();
                                }
                                double[] absTransMatrixArr = TransformationMatrix.wrapMatrixTodouble(absTransMatrix, transformFactor);
                                if (absTransMatrixArr != null)
                                {
                                    LogHolder.log(Log.DEVELOPER_DEBUG, "Absolute Change: ", element, " for ", childMdlPath,
                                            " Matrix: ", absTransMatrixArr);
                                    absTransMatrixHolder.addAbsoluteTransformationMatrix(childMdlPath, absTransMatrixArr);
                                }
                            }
                        }
                    }
                }
            }
            if (absTransMatrixHolder != null)
            {
                featIdPathToAbsTransMatrixHolder.put(featureIdPath, absTransMatrixHolder);
            }
        }

    }

    /**
     * Opens each listed model without a window and returns the identifiers that opened, of any
     * type; a failure is logged and the rest are still opened.
     */
    @Override
    public Collection openModelsInBackground(OperationCollection c, Collection modelsToOpen)
    {
        Collection openedAssemblies = new HashSet();
        Iterator iter = modelsToOpen.iterator();
        while (iter.hasNext())
        {
            CADIdentifier elemCADID = (CADIdentifier) iter.next();
            OperationElement elem = c.get(elemCADID);
            try
            {
                if (open(elem, false))
                {
                    openedAssemblies.add(elemCADID);
                    LogHolder.debug("Model", elem, "is brought into session.");
                }
            }
            catch (CADPDMException e)
            {
                LogHolder.debug(e);
            }
        }
        return openedAssemblies;
    }

    /**
     * Builds a StructureSyncCmd XML document from the sync collection, sends it through
     * PEToolkitCommandManager and returns the per-occurrence results parsed from the response.
     * Parents with NO_SYNC are left out, and if none remain nothing is sent. If the command
     * manager cannot be created because of FileNotFoundException, nothing is done and the list is
     * empty.
     */
    @Override
    public List<CADStructureSyncOccResult> structureSyncInCAD(CADStructureSyncCollection syncDataCollection, String workFolder, List<CADIdentifier> rootModels, boolean skipRemoveExcludeFromBOM, boolean rebuildEnabled)
    throws CADPDMException
    {
        LogHolder.entering("PEOperationHandler.structureSyncInCAD");

        boolean result = false;
        PerformanceTime structureSyncTime = new PerformanceTime();

        ServiceManager sm = ServiceManagerHolder.get();
        Config cfg = sm.getConfig();

        boolean excludePreserveBOMLineAction = cfg.getCheckoutBOMSyncExcludePreserveAction();

        PerformanceTime dataTime = new PerformanceTime();
        // info receives the response status; a failure in it becomes a CADException carrying its
        // details.
        StatusInfo info = new StatusInfo();
        List<CADStructureSyncOccResult> resultData = new ArrayList<CADStructureSyncOccResult>();
        
        PEToolkitCommandManager peToolkitCommandManager = null;
        try
        {
            peToolkitCommandManager = new PEToolkitCommandManager();
        }
        catch (FileNotFoundException e)
        {
        }

        boolean foundOneSyncCall = false;
        boolean createdXMLData = false;
        
        if (peToolkitCommandManager != null)
        {
            Document doc = null;

            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder;
                docBuilder = dbf.newDocumentBuilder();
                doc = docBuilder.newDocument();
                
                Element nodeStructureSync = doc.createElement("StructureSyncCmd");
                nodeStructureSync.setAttribute("workFolder", workFolder);
                // Flags are written as "1" or "0".
                nodeStructureSync.setAttribute("skipRemoveExcludeFromBOM", skipRemoveExcludeFromBOM ? "1" : "0");
                nodeStructureSync.setAttribute("skipPreserveResponse", excludePreserveBOMLineAction ? "1" : "0");
                doc.appendChild(nodeStructureSync);

                if (!ObjectUtil.isEmpty(rootModels))
                {
                    Element nodeRootModel = doc.createElement("RootModelData");
                    for (CADIdentifier rootModel : rootModels)
                    {
                        appendCadIdData(doc, nodeRootModel, rootModel);
                    }
                    nodeStructureSync.appendChild(nodeRootModel);
                }
                
                for(CADStructureSyncParentData parentData : syncDataCollection)
                {
                    Element nodeStructureSyncParentData = doc.createElement("StructureSyncParentData");
                    
                    String syncActionStr = "";
                    switch(parentData.getCADSyncAction())
                    {
                    case STRUCTURE_AND_OCC_ATTRIBUTES:
                        syncActionStr = "STRUCTURE_AND_OCC_ATTRIBUTES";
                        break;
                    case OCC_ATTRIBUTES_ONLY:
                        syncActionStr = "OCC_ATTRIBUTES_ONLY";
                        break;
                    case STRUCTURE_ONLY:
                        syncActionStr = "STRUCTURE_ONLY";
                        break;
                    case NO_SYNC:
                        syncActionStr = "NO_SYNC";
                        break;
                    default:
                        throw new CADPDMException("Unknown CADSyncAction: " + parentData.getCADSyncAction().toString());
                    }

                    //If the action is NO_SYNC we don't need to send anything to Creo
                    if(!syncActionStr.equalsIgnoreCase("NO_SYNC"))
                    {
                        createdXMLData = true;
                        
                        nodeStructureSyncParentData.setAttribute("syncAction", syncActionStr);

                        String syncDeleteActionTypeStr = null;
                        switch(parentData.getDeleteActionType())
                        {
                        case DELETE_AS_SUPPRESS:
                            syncDeleteActionTypeStr = "DELETE_AS_SUPPRESS";
                            break;
                        case DELETE_AS_DELETE:
                            syncDeleteActionTypeStr = "DELETE_AS_DELETE";
                            break;
                        case DELETE_AS_HIDE:
                            syncDeleteActionTypeStr = "DELETE_AS_HIDE";
                            break;
                        default:
                            break;
                        }
                        nodeStructureSyncParentData.setAttribute("syncDeleteAction", syncDeleteActionTypeStr);
                        
                        appendCadIdData(doc, nodeStructureSyncParentData, parentData.getParentIdentifier());
                        
                        for(CADStructureSyncChildOcc childOcc : parentData.getChildOccurrences())
                        {
                            Element nodeStructureSyncChildOcc = doc.createElement("ChildOcc");

                            // The occurrence's persistent id is its occurrence identifier as text,
                            // or empty when there is none.
                            String persistentID = "";
                            if(childOcc.getChildOccIdentifier() != null)
                            {
                                persistentID = ((PEOccIdentifier) childOcc.getChildOccIdentifier()).toString();
                            }
                            nodeStructureSyncChildOcc.setAttribute("persistentId", persistentID == null ? "" : persistentID);
                            
                            String matrixString = null;
                            // The matrix is left empty for OCC_ATTRIBUTES_ONLY parents, since only
                            // attributes change there.
                            if(!syncActionStr.equalsIgnoreCase("OCC_ATTRIBUTES_ONLY"))
                            {
                                TransformationMatrix matrix = childOcc.getTransformationMatrix();
                                if(matrix != null)
                                    matrixString = matrix.getMatrixString(" ");
                            }
                            nodeStructureSyncChildOcc.setAttribute("matrix", matrixString == null ? "" :  matrixString);
                            
                            nodeStructureSyncChildOcc.setAttribute("isSuppressed", childOcc.isSuppressed() ? "1" : "0");
                            nodeStructureSyncChildOcc.setAttribute("skipAddOrReplaceOccurrence", childOcc.isSkipAddOrReplaceOccurrence() ? "1" : "0");

                            Iterator <String> iter = childOcc.getOccurrenceAttributeNames();
                            while(iter.hasNext())
                            {
                                String occurenceAttrName = iter.next();
                                if(ObjectUtil.isEmpty(occurenceAttrName))
                                    continue;
   
                                PEAttributeName attributeName = new PEAttributeName(occurenceAttrName);
                                // Only valid BOM attribute names are sent; an invalid one throws
                                // ConfigurationException, which the catch below turns into a
                                // CADPDMException.
                                if (attributeName.isValidBOMAttributeName())
                                {
                                    String occurrenceAttrValue = childOcc.getOccurrenceAttributeValue(occurenceAttrName);
                                    if (!ObjectUtil.isEmpty(occurrenceAttrValue))
                                    {
                                        appendAttributeData(doc, nodeStructureSyncChildOcc, occurenceAttrName, occurrenceAttrValue, "String", "0");
                                    }
                                }
                                else
                                {
                                    throw new ConfigurationException("Not valid Creo attribute name "+attributeName.getName());
                                }
                            }

                            nodeStructureSyncParentData.appendChild(nodeStructureSyncChildOcc);
                            // Appending the same parent node again moves it to the end under DOM
                            // rules rather than duplicating it, so each parent appears once.
                            nodeStructureSync.appendChild(nodeStructureSyncParentData);
                   
                            // The child's CadIdData follows its AttributeData nodes inside
                            // ChildOcc.
                            appendCadIdData(doc, nodeStructureSyncChildOcc, childOcc.getChildIdentifier());
                        }
                        nodeStructureSync.appendChild(nodeStructureSyncParentData);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while building, including an unknown sync action, surfaces as "Could
                // not generate XML".
                throw new CADPDMException("Could not generate XML: " , e);
            }
            
            dataTime.setEndTime();
            LogHolder.log(Log.DEVELOPER_DEBUG, "StructureSync: Data Time: " + dataTime.getTotalTimeInMilliSeconds());

            if (createdXMLData == true)
            {
                PerformanceTime sendTime = new PerformanceTime();
                
                peToolkitCommandManager.sendCmd(doc);
                
                sendTime.setEndTime();
                LogHolder.log(Log.DEVELOPER_DEBUG, "StructureSync: Send Time: " + sendTime.getTotalTimeInMilliSeconds());
                
                PerformanceTime receiveTime = new PerformanceTime();
                
                result = peToolkitCommandManager.readStructureSyncResponse(info, resultData );
                
                receiveTime.setEndTime();
                LogHolder.log(Log.DEVELOPER_DEBUG, "StructureSync: Response parsing Time: " + receiveTime.getTotalTimeInMilliSeconds());
                
                if (!(info.isSuccess()))
                {
                    LogHolder.debug("Error returned from iticreo.dll in StructureSyncResponse");
                    LogHolder.debug(info.getError(), info.getErrorDetails());
                    throw new CADException(info.getErrorDetails(), CADException.CADExceptionMsgPrefix.CAD_ERROR); 
                }
                
                result = true;
           }
           else
           {
         	   result = true;
           }
        }
      
        structureSyncTime.setEndTime();
        LogHolder.log(Log.DEVELOPER_DEBUG, "StructureSync: Total Time: " + structureSyncTime.getTotalTimeInMilliSeconds());

        return resultData;
    }

    /**
     * Writes a CadIdData node with name, type and container. Foreign identifiers send their
     * foreign file extension, upper-cased, as the type, except UGMASTER, which is sent as is;
     * native identifiers send their type string.
     */
    protected static void appendCadIdData(Document doc, Element nodeParentData, CADIdentifier id)
    {
        CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();

        PEIdentifier peid = (PEIdentifier) PDMIdentifierAdapter.unwrap(id);

        Element cadIdData = doc.createElement("CadIdData");
        cadIdData.setAttribute("modelName", peid.getCADName());
        
        // if the ID is foreign, write its foreign file extension as the model type
        if(peid.isForeign())
        {
            // UGMASTER is passed through as is
            if(peid.getCADType().getString().equalsIgnoreCase("UGMASTER"))
            {
                cadIdData.setAttribute("modelType", "UGMASTER");
            }
            else
            {
                cadIdData.setAttribute("modelType", convertor.toForeignFileExtension(peid.getCADType().getString()).toUpperCase());
            }
        }
        else
        {
            cadIdData.setAttribute("modelType", peid.getCADType().getString());
        }
        cadIdData.setAttribute("modelContainer", peid.getContainerName());
        nodeParentData.appendChild(cadIdData);
    }

    /**
     * One AttributeData node carrying name, value, type and ignore flag as text.
     */
    protected void appendAttributeData(Document doc, Element nodeParentData, String attributeName, String attributeValue, String attributeType, String attributeIgnore)
    {
        Element attributeData = doc.createElement("AttributeData");
        attributeData.setAttribute("name", attributeName);
        attributeData.setAttribute("value", attributeValue);
        attributeData.setAttribute("type", attributeType);
        attributeData.setAttribute("ignore", attributeIgnore);
        nodeParentData.appendChild(attributeData);
    }

    /**
     * Sets isInCAD to TRUE or FALSE from the in-session file list for elements with a CAD file;
     * others keep their flag. Files must be PECADFile instances.
     */
    @Override
    public void updateIsInCADFlag(Collection opElements)
    {
        LogHolder.entering("PEOperationHandlerImpl.updateIsInCADFlag");
        
        InSessionFiles inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();
        Iterator iter = opElements.iterator();
        while (iter.hasNext())
        { 
            OperationElement elem = (OperationElement)iter.next();
            PECADFile file = (PECADFile)elem.getCADFile();
            if(file != null)
            {
                if(inSessionFiles.isCadFileInSession(file) )
                    elem.setInCAD(ThreeState.TRUE);
                else
                    elem.setInCAD(ThreeState.FALSE);
            }
        }
        LogHolder.exiting("PEOperationHandlerImpl.updateIsInCADFlag");
    }

  /**
   * Writes PDM values into models either one attribute at a time in Java (the private
   * setAttributes) or as one AttributeSyncCmd XML document sent to the toolkit. Returns whether
   * any attribute was updated.
   */
  @Override
  public boolean setAttributes(CADAttributeSyncCollection attributeSyncCollection)
    throws CADPDMException
  {
    boolean updated = false;
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.setAttributes");
    ServiceManager sm = ServiceManagerHolder.get();
    PEConfig peConfig = (PEConfig)ServiceManagerHolder.get().getConfig();

    PerformanceTime performanceTime = new PerformanceTime();
    // The configuration chooses the route; the XML route is skipped for an empty collection.
    boolean useJLINKToUpdateAttributes = peConfig.getUpdateModelAttributeViaJLINKOnly();
    LogHolder.log(Log.DEVELOPER_DEBUG, "AttributeSync: Teamcenter -> Model Attribute Begins: use JLINK: " + useJLINKToUpdateAttributes);
    if (useJLINKToUpdateAttributes) {
      Iterator<CADAttributeSyncModelData> iter = attributeSyncCollection.iterator();
      while (iter.hasNext()) {
        CADAttributeSyncModelData modelData = iter.next();
        OperationElement elem = modelData.getOperationElement();
        AttributeValueCollection attributeValues = modelData.getAttributeValueCollection();
        if (attributeValues != null) {
          List<CADAttributeSyncResult> attributeSyncOccResultList = new ArrayList();
          // Each model gets its own result list, added to its model data after the write.
          setAttributes(elem, attributeValues, attributeSyncOccResultList);
          modelData.addAttributeSyncResult(attributeSyncOccResultList);
        }
      }

      updated = attributeSyncCollection.wereAnyAttributesUpdated();
    }
    else
    {
      if (attributeSyncCollection.size() > 0) {
        PerformanceTime dataTime = new PerformanceTime();
        List<CADAttributeSyncResult> syncResultList = new ArrayList();
        boolean designated = peConfig.getPEDesignate();
        StatusInfo info = new StatusInfo();
        PEToolkitCommandManager peToolkitCommandManager = null;
        try {
          peToolkitCommandManager = new PEToolkitCommandManager();
        }
        catch (FileNotFoundException fnfe)
        {
        }

        boolean createdXMLData = false;
        if (peToolkitCommandManager != null) {
          Document doc = null;
          try {
            // Build the attribute sync command sent to the toolkit
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            DocumentBuilder docBuilder = dbf.newDocumentBuilder();

            doc = docBuilder.newDocument();

            // designated is written as "true" or "false" from the configuration.
            org.w3c.dom.Element nodeAttributeSync = doc.createElement("AttributeSyncCmd");
            String isDesignated = "false";
            if (designated)
              isDesignated = "true";
            nodeAttributeSync.setAttribute("designated", isDesignated);
            doc.appendChild(nodeAttributeSync);

            Iterator<CADAttributeSyncModelData> iter = attributeSyncCollection.iterator();
            while (iter.hasNext()) {
              CADAttributeSyncModelData modelData = iter.next();
              OperationElement elem = modelData.getOperationElement();

              CADIdentifier cadID = elem.getCADIdentifier();
              // Non-master models take the container name of their master
              if ((!elem.isMaster()) && (com.solneno.util.ObjectUtil.isEmpty(cadID.getContainerName()))) {
                OperationCollection c = elem.getOperationCollection();
                OperationElement topMasterElem = c.getMaster(elem);
                String containerName = topMasterElem.getCADIdentifier().getCADName();
                cadID.setContainerName(containerName);
              }

              AttributeValueCollection attributeValues = modelData.getAttributeValueCollection();
              if (attributeValues != null) {
                org.w3c.dom.Element nodeAttributeSyncModelData = null;
                int numAttributes = attributeValues.getSize();
                if (numAttributes > 0) {
                  // A new results list for each model with attributes, replacing the previous
                  // model's list.
                  nodeAttributeSyncModelData = doc.createElement("AttributeSyncModelData");
                  syncResultList = new ArrayList();
                  createdXMLData = true;
                  appendCadIdData(doc, nodeAttributeSyncModelData, cadID);

                  Iterator<AttributeValue> attributeValueIter = attributeValues.getIterator();
                  while (attributeValueIter.hasNext())
                  {
                    AttributeValue attrValue = attributeValueIter.next();
                    CADAttributeSyncResult syncResult = new CADAttributeSyncResult(attrValue);

                    PEAttributeName name = (PEAttributeName)attrValue.getCADName();
                    // The common name is set here directly, not sent in the XML; outside check-in
                    // it is always written, during check-in only when it differs.
                    if (name.getName().equalsIgnoreCase("PTC_COMMON_NAME"))
                    {
                      String oldStr;
                      Model mdl = PEModelHelper.getModel(elem);
                      Object value = attrValue.getValue();
                      String newStr = value.toString();
                      if ((mdl != null) && (sm.getOperationType() != OperationType.CHECKIN)) {
                        mdl.SetCommonName(newStr);
                        updated = true;
                        syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                        syncResultList.add(syncResult);
                      } else {
                        oldStr = null;
                        if (mdl != null)
                          oldStr = mdl.GetCommonName();

                        if ((mdl != null) && ((oldStr == null) || (!oldStr.equals(newStr)))) {
                          mdl.SetCommonName(newStr);
                          syncResult.setResult(CADAttributeSyncResult.UPDATED_OCCURRENCE);
                          syncResultList.add(syncResult);
                        } else {
                          syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                          syncResultList.add(syncResult);
                        }
                      }

                    }
                    else
                    {
                      // A non-parameter name aborts the XML build through the catch below.
                      if (!name.isParameter()) {
                        throw new AttributeCopyException("Cannot copy attribute value to " + name);
                      }

                      Object value = attrValue.getValue();
                      AttributeInfo attrInfo = attrValue.getAttributeInfo();
                      boolean useLocaleConstraint = attrInfo.isUseLocaleConstraint();
                      if (useLocaleConstraint) {
                        value = attrValue.getDisplayValue();
                      }

                      if (value == null) {
                        syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                        syncResultList.add(syncResult);
                      }
                      else {
                        int constraint = attrInfo.getMasterConstraint();
                        if (constraint == AttributeInfo.CONSTRAINT_MASTER) {
                          if (!elem.isMaster()) {
                            syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                            syncResultList.add(syncResult);
                            continue;
                          }
                        } else if ((constraint == AttributeInfo.CONSTRAINT_NON_MASTER) && 
                          (elem.isMaster())) {
                          syncResult.setResult(CADAttributeSyncResult.NO_CHANGE);
                          syncResultList.add(syncResult);
                          continue;
                        }

                        // ignore is "1" when a missing parameter should be ignored, else "0".
                        String ignoreMissing = "0";
                        int missingAction = attrInfo.getMissingAttributeAction();
                        if (missingAction == AttributeInfo.MISSING_ATTRIBUTE_IGNORE)
                          ignoreMissing = "1";
                        String attributeType = "";
                        String valueString = "";
                        // Type and text follow the value's Java type: Booleans are sent as "1" or
                        // "0", and other objects are converted with a comma separator and typed
                        // String.
                        if ((value instanceof String))
                        {
                          attributeType = "String";
                          valueString = (String)value;
                        } else if ((value instanceof Integer))
                        {
                          attributeType = "Integer";
                          valueString = Integer.toString(((Integer)value).intValue());
                        } else if ((value instanceof Double))
                        {
                          attributeType = "Double";
                          valueString = Double.toString(((Double)value).doubleValue());
                        } else if ((value instanceof Boolean))
                        {
                          attributeType = "Boolean";
                          if (((Boolean)value).booleanValue()) {
                            valueString = "1";
                          }
                          else
                            valueString = "0";
                        }
                        else {
                          attributeType = "String";
                          valueString = com.solneno.util.ObjectUtil.convertValueToString(value, ",");
                        }

                        doc.createElement("AttributeData");
                        appendAttributeData(doc, nodeAttributeSyncModelData, name.getName(), valueString, attributeType, ignoreMissing);
                        syncResultList.add(syncResult);
                      }
                    }
                  }
                  // Each model data with attributes is given its own syncResultList instance, so
                  // it sees only the results collected for that model.
                  modelData.setCADAttributeSyncResultList(syncResultList);
                }
                // Models with no attributes add no node.
                if (nodeAttributeSyncModelData != null)
                  nodeAttributeSync.appendChild(nodeAttributeSyncModelData);
              }
            }
          }
          catch (Exception e)
          {
            throw new CADPDMException("Could not generate XML: ", e);
          }
          dataTime.setEndTime();
          LogHolder.log(Log.DEVELOPER_DEBUG, "AttributeSync: Data Time: " + dataTime.getTotalTimeInMilliSeconds());

          // The command is sent only when some model contributed attributes; otherwise updated
          // stays as the common-name writes left it.
          if (createdXMLData) {
            PerformanceTime sendTime = new PerformanceTime();
            peToolkitCommandManager.sendCmd(doc);
            sendTime.setEndTime();
            LogHolder.log(Log.DEVELOPER_DEBUG, "AttributeSync: Send Time: " + sendTime.getTotalTimeInMilliSeconds());

            PerformanceTime responseTime = new PerformanceTime();
            // The response is parsed into the collection's own result entries.
            peToolkitCommandManager.readAttributeSynResponse(info, attributeSyncCollection);
            responseTime.setEndTime();
            LogHolder.log(Log.DEVELOPER_DEBUG, "AttributeSync: Response parsing Time: " + responseTime.getTotalTimeInMilliSeconds());

            if (info.isSuccess()) {
              updated = attributeSyncCollection.wereAnyAttributesUpdated();
            } else {
              // On failure the collection is marked failed with the error details, the failed
              // attributes are logged, and the first failed attribute is named in a warning; no
              // exception is thrown.
              attributeSyncCollection.setStatus(false);
              attributeSyncCollection.setErrorDetail(info.getErrorDetails());
              attributeSyncCollection.printFailedAttributesToLogFile();

              CADAttributeSyncModelData modelData = attributeSyncCollection.findFailedCADAttributeSyncModelData();
              if (modelData != null) {
                CADAttributeSyncResult syncResult = attributeSyncCollection.findFailedCADAttributeSyncResult(modelData);

                if (syncResult != null) {
                  OperationElement elem = modelData.getOperationElement();
                  PEAttributeName name = (PEAttributeName)syncResult.getAttributeValue().getCADName();

                  LogHolder.log(Log.WARNING, "Failed to write parameter value " + name + " for " + elem + " because parameter does not have access ", attributeSyncCollection.getErrorDetail());
                }
              }
            }
          }
        }
      }
    }
    performanceTime.setEndTime();
    LogHolder.log(Log.DEVELOPER_DEBUG, "AttributeSync: Total Time: " + performanceTime.getTotalTimeInMilliSeconds());
    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.setAttributes");
    return updated;
  }

  @Override
  public HashSet<String> getInSessionFiles(String dirName)
  {
    InSessionFiles inSessionFiles = PEServiceManagerHolder.get().getInSessionFiles();

    String directoryPath = null;
    // An empty dirName passes a null path; otherwise the path is the cache folder, a separator and
    // dirName.
    if (!ObjectUtil.isEmpty(dirName)) {
      directoryPath = ServiceManagerHolder.get().getConfig().getCacheFolderDirectory() + File.separator + dirName;
    }
    return inSessionFiles.getInSessionFiles(directoryPath);
  }

  @Override
  public void setCADWorkspace(File dirName)
  {
    try {
      // Errors are logged rather than thrown.
      setWorkingDirectory(dirName);
    } catch (CADPDMException e) {
      LogHolder.log(e);
    }
  }

  @Override
  public boolean hasAssemblyFeature(OperationElement elem)
    throws CADPDMException
  {
    boolean result = false;
    // True for assemblies for which PESubType.assemblyHasAlf is true.
    if ((isAssembly(elem)) && (PESubType.assemblyHasAlf(elem))) {
      result = true;
    }

    return result;
  }

  @Override
  public void setCurrentWorkspace(CacheWorkspaceManager workspaceManager) throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    FileSanitizer fileSanitizer = new FileSanitizerImpl();
    // The workspace manager is told to change directory only when the session's working directory
    // differs; File.equals compares the abstract paths by the platform's rules without resolving
    // them.
    File cacheWorkspaceCurrDir = fileSanitizer.newFileLogError(workspaceManager.getCurrentWorkspacePath());

    PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
    File proEWorkingDir = pe.getWorkingDirectory();
    if (!proEWorkingDir.equals(cacheWorkspaceCurrDir)) {
      workspaceManager.setWorkingDirectory(cacheWorkspaceCurrDir);
    }
  }

  @Override
  public boolean isLibraryFeaturePart(CADIdentifier id)
  {
    return false;
  }

  /**
   * Collects the file paths of all models in session: native ones through their model, with
   * manufacturing models mapped to their solid, and foreign ones through the toolkit list command.
   * An exception stops the scan, and the paths gathered so far are returned.
   */
  public HashSet<String> getAllInSessionFiles() {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getAllInSessionFiles");
    HashSet result = new HashSet();

    try {
      Collection<CADIdentifier> cadIds = getAllModelsInSession();
      Iterator<CADIdentifier> iter = cadIds.iterator();
      while (iter.hasNext()) {
        CADIdentifier cadId = iter.next();
        PEIdentifier peCADId = (PEIdentifier)cadId;
        String fileName = null;
        if (!peCADId.isForeign())
        {
          Model model = PEModelHelper.getModel(cadId);

          model = PEModelHelper.getSolidForMfgModels(model);
          if (model != null)
            fileName = PEModelHelper.getFileName(model);
        }
        else {
          fileName = PEToolkitListModelsCmd.getForeignFile(cadId).getPath();
        }
        if (!ObjectUtil.isEmpty(fileName))
          result.add(fileName);
      }
    }
    catch (Exception e) {
      LogHolder.log(Log.ERROR, e);
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.getAllInSessionFiles");
    return result;
  }

  @Override
  public boolean isCADFile(String fileName) throws CADPDMException
  {
    boolean result = false;

    CADIdentifier id = new PEIdentifier(fileName);
    ServiceManager sm = ServiceManagerHolder.get();
    // True for a name whose type maps to a PDM type and is not JT.
    if ((sm.getTypeMap().hasPDMType(id.getCADType())) && (!"JT".equalsIgnoreCase(id.getCADType().toString())))
    {
      result = true;
    }

    return result;
  }

  @Override
  public boolean isAnnotationFileType(CADIdentifier id) {
    boolean isAnnotationFileType = false;
    // Anything that is neither a part nor an assembly counts as an annotation file.
    if ((!PEModelHelper.isPart(id)) && (!PEModelHelper.isAssembly(id)))
    {
      isAnnotationFileType = true;
    }
    return isAnnotationFileType;
  }

  @Override
  public CADIdentifier getCADIdentifer(CADFile f)
  {
    // The registry's identifier wins. Otherwise one is built from the file name and kept only for
    // native types other than JT; GPH is accepted as is, and other types need a model type from
    // PEModelHelper.
    CADIdentifier cadId = ServiceManagerHolder.get().getRegistry().getCADIdentifierIfExists(f);
    if (cadId == null) {
      cadId = new PEIdentifier(f.getName());

      if (cadId != null) {
        if (cadId.getCADType().isNativeCAD()) {
          String type = cadId.getCADType().getString();
          if (type.equals("JT"))
          {
            cadId = null;
          } else if (!type.equals("GPH")) {
            if (PEModelHelper.getModelType(cadId.getCADType()) == null)
              cadId = null; 
          }
        }
        else { cadId = null;
        }
      }
    }
    return cadId;
  }

  /**
   * Returns one file per CAD identifier from the directory, the highest version when several
   * exist; with checkNative, only native types are kept. Example: versions 2 and 7 of one model
   * leave version 7, in either listing order.
   */
  @Override
  public HashMap getCADFilesFromDirectory(File directory, boolean checkNative) throws CADPDMException
  {
    File currentFile;
    File[] files = com.solneno.util.FileUtil.getFilesFromDirectoryWithoutBackupFiles(directory);

    // Keeps the highest version file per CAD identifier
    HashMap fileVersionMap = new HashMap();
    for (int i = 0; i < files.length; i++) {
      currentFile = files[i];
      if (currentFile.isFile())
      {
        try {
          CADFile cadFile = new PECADFile(currentFile);

          CADIdentifier cadId = getCADIdentifer(cadFile);
          if (cadId != null)
          {
            boolean addFile = false;

            if (checkNative) {
              if (cadId.getCADType().isNativeCAD()) {
                addFile = true;
              }
            }
            else {
              addFile = true;
            }
            if (addFile) {
              // Versions here come from FileUtil.pathAndVersion, while the other methods of this
              // class use PEModelHelper's.
              Object[] fileVersion = com.solneno.util.FileUtil.pathAndVersion(currentFile.getName());

              File oldFileName = (File)fileVersionMap.get(cadId);
              if (oldFileName == null) {
                fileVersionMap.put(cadId, currentFile);
              } else {
                Object[] oldfileVersion = com.solneno.util.FileUtil.pathAndVersion(oldFileName.getName());
                Integer vOld = (Integer)oldfileVersion[1];
                Integer vNew = (Integer)fileVersion[1];
                if (PEModelHelper.isVersionGreater(vNew, vOld))
                {
                  fileVersionMap.put(cadId, currentFile);
                }
              }
            }
          }
        } catch (ProgrammerException e) {
          // A file that cannot be turned into a CADFile or identifier is logged and skipped.
          LogHolder.log(Log.ERROR, e);
        }
      }
    }
    return fileVersionMap;
  }

  @Override
  public boolean isStampDisable()
  {
    return _disableStamps;
  }

  @Override
  public void setDisableStamps(boolean _disableStamps)
  {
    this._disableStamps = _disableStamps;
  }

  @Override
  public boolean directoryContainsCADFile(File directory) {
    // True at the first regular file that yields a CAD identifier.
    boolean result = false;

    File[] files = directory.listFiles();
    for (File file : files)
    {
      if (file.isFile())
      {
        CADFile cadFile = new PECADFile(file);
        if (getCADIdentifer(cadFile) != null) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  @Override
  public Map<CADIdentifier, Collection<CADIdentifier>> getCyclicalReferences(Collection<CADIdentifier> parentIDs) throws CADPDMException {
    // No cyclical references are reported; the map is always empty.
    return new HashMap();
  }
}
