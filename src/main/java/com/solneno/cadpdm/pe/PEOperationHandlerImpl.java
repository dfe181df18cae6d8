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

public class PEOperationHandlerImpl implements PEOperationHandler
{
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

  private CADHelper _peCADHelper  = null;
  private boolean  _disableStamps = false;
  private HashSet _cadIDsUnableToUpdate = null;
  private Map<CADType, Map<Integer, String>> _parentChildMapWithAllowedRels  = null;

  private static final String LBL_COLUMN_MODEL            = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

  public VersionInfo getVersionInfo()
  {
    return PEServiceManagerHolder.get().getVersionInfo();
  }

  /**
   * A PE element can only be displayed when its model is not in session.
   */
  public boolean canDisplay(OperationElement elem) throws CADPDMException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.canDisplay");

    boolean result = true;

    if(elem instanceof PEOperationElement)
    {
      // Non-PE elements are always displayable.
      result = PEModelHelper.getModel(elem) == null;
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.canDisplay");
    return result;
  }

  public boolean findInSession(OperationCollection c, Collection inSession, boolean operandOnly) throws CADPDMException, UserCancelException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.findInSession");

    boolean result = false;
    //For model progress dialog update
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_FIND_IN_SESSION_PROGRESS);

    boolean multicadEnabled = ServiceManagerHolder.get().getPreferenceManager().isNonNativeCADEnabled();
    // With non-native CAD enabled, every element's in-CAD flag is refreshed first, operands or
    // not, so the loop below can trust the flags.
    if(multicadEnabled)
    {
      List elemList = ObjectUtil.asList(c.getIterator());
      updateIsInCADFlag(elemList);
    }

    Iterator iter = c.getIterator();
    // Restricting to operands happens after the flag refresh, so non-operand flags are still
    // updated.
    if(operandOnly)
      iter = IteratorHelper.newOperandIterator(iter);

    while(iter.hasNext())
    {
      // Checked once per element, so a cancel takes effect between lookups and throws
      // UserCancelException.
      om.handleCancel();

      OperationElement elem = (OperationElement) iter.next();
      //An element known to be outside CAD is skipped; an undecided one is looked up in session
      if(elem.isInCAD().isFalse())
        continue;
      if(elem.isInCAD().isTrue()|| PEModelHelper.getModel(elem)!=null)
      {
        result = true;
        // Identifiers, not elements, are added to the caller's collection. The return value only
        // says whether anything was added.
        inSession.add(elem.getCADIdentifier());
      }
    }

    LogHolder.logCreoPerfEnd("PEOperationHandlerImpl.findInSession");
    return result;
  }

  public boolean findInSession(OperationCollection c, Collection inSession) throws CADPDMException, UserCancelException
  {
    return findInSession(c, inSession, false);
  }

  /** this method will take in a collection of names and determine which
   * of them is already in session
   */
  public boolean findNamesInSession(Collection col, Collection inSession) throws CADPDMException, UserCancelException
  {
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
      // Each name is wrapped as a PEIdentifier and looked up directly. The original name string,
      // not the identifier, goes into the result.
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

  public boolean findInDirectory(OperationCollection c, Collection inDirectory, Collection filesInDirectory) throws CADPDMException, UserCancelException
  {
    return findInDirectory(c, null, inDirectory, filesInDirectory);
  }

  public boolean findInDirectory(OperationCollection c, Collection elements, Collection inDirectory, Collection filesInDirectory) throws CADPDMException, UserCancelException
  {
    //Whether to ignore versions comes from the configuration
    boolean ignoreVersions = ((PEConfig) (ServiceManagerHolder.get().getConfig())).getPEIgnoreVersions();
    return findInDirectory(c, elements, inDirectory, filesInDirectory, ignoreVersions);
  }

  /**
   * Only the progress message is posted here. The scan itself runs when the returned operation is
   * executed.
   */
  public InterruptibleOperation addDirectory(File directory, OperationCollection c, Collection unmapped, ArrayList<CADIdentifier> modelsInDirectory)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    return new PEDirectoryCollector(directory, c, unmapped, MSG_ADD_MODELS_PROGRESS,modelsInDirectory);
  }

  public boolean addCurrentAsRoot(OperationCollection c, Collection unmapped) throws CADPDMException
  {
    boolean result = false;
    Model   mdl[] = PEModelHelper.getCurrentModel();

    // A null current-model array falls through to the non-native branch. An empty array adds
    // nothing and returns false.
    if(mdl != null)
    {
      for(int i = 0; i < mdl.length; i++)
      {
        CADIdentifier id   = PEModelHelper.getCADIdentifier(mdl[i]);
        TypeMap       tm   = ServiceManagerHolder.get().getTypeMap();

        // Types without a PDM mapping go to the unmapped list, if one is given, and are never
        // added as roots. Identifiers already in the collection are skipped, so repeated calls do
        // not duplicate roots.
        if(!tm.hasPDMType(id.getCADType()))
        {
          if(unmapped != null)
            unmapped.add(id);
        }
        else if(!c.contains(id))
        {
          OperationElement elem = c.newOperationElement(id);
          PEModelHelper.initOperationElement(mdl[i], elem);

          c.addRoot(elem);
          result = true;
        }
      }
    }else
    {
      if(ServiceManagerHolder.get().getPreferenceManager().isNonNativeCADEnabled())
      {
        // The foreign model is added without a mapping or duplicate check and initialised with no
        // native model. This branch always reports success.
        CADIdentifier foreignCadId = PEToolkitListModelsCmd.currentForeignModel();
        OperationElement elem = c.newOperationElement(foreignCadId);
        PEModelHelper.initOperationElement(null, elem);

        c.addRoot(elem);
        result = true;
      }
    }

    return result;
  }

  public boolean addModelWindowsAsRoot(OperationCollection c, Collection unmapped) throws CADPDMException
  {
    boolean result = false;
    Collection<Model>   models = PEWindowHelper.getAllWindowedModels();

    Iterator<Model> iter   = models.iterator();
    while(iter.hasNext())
    {
      Model mdl = iter.next();
      // Non-native windowed models are silently skipped and never reach the unmapped list.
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

  public InterruptibleOperation addAll(OperationCollection c, Collection unmapped)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    return new PEAllModelsCollector(c, unmapped, MSG_ADD_MODELS_PROGRESS);
  }


  public InterruptibleOperation addDependencies(OperationCollection c, Collection unmapped)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    Collection parents = new ArrayList();
    Iterator   iter    = c.getIterator();
    while(iter.hasNext())
    {
      OperationElement elem = (OperationElement) iter.next();
      // Only elements whose relations are still incomplete are expanded, so elements already fully
      // resolved are not walked again.
      if(!elem.hasAllRelations())
        parents.add(elem);
    }

    return addDependencies(parents, c, unmapped);
  }

  /**
   * collectCADAttributes is ignored; this behaves exactly like the two-argument form.
   */
  public InterruptibleOperation addDependencies(OperationCollection c, Collection unmapped, boolean collectCADAttributes)
  {
    return addDependencies(c,unmapped);
  }

  public InterruptibleOperation addDependencies(OperationElement elem, Collection unmapped)
  {
    OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
    om.update(MSG_ADD_MODELS_PROGRESS);

    // The element's own collection is used as the target, so the element must already belong to
    // one.
    Collection parents = new ArrayList(1);
    parents.add(elem);

    return addDependencies(parents, elem.getOperationCollection(), unmapped);
  }

  public InterruptibleOperation addMasterParents(OperationElement elem, Collection unmapped, boolean recurse)
  {
    return new PEMasterParentsCollector(elem, unmapped, recurse, MSG_ADD_MODELS_PROGRESS);
  }

  @Override
  public InterruptibleOperation addMasterParents(OperationElement elem, Collection unmapped, boolean recurse,boolean processChildMasterParents)
  {
    return new PEMasterParentsCollector(elem, unmapped, recurse, processChildMasterParents, MSG_ADD_MODELS_PROGRESS);
  }

  public boolean hasMasterParents(OperationElement elem) throws CADPDMException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.hasMasterParents");

    boolean result = false;

    // The returned collection is discarded; only the model lookup below feeds the result.
    elem.getOperationCollection();
    Model mdl = PEModelHelper.getModel(elem);

    // isNativeModel is called before the null check, so it receives null when the element has no
    // model in session. Only family members are queried; a row count above zero means the model
    // has master parents.
    if(PEModelHelper.isNativeModel(mdl) && mdl != null && mdl instanceof FamilyMember)
    {
      try
      {
        FamilyTableRows rows = ((FamilyMember) mdl).ListRows();
        if(rows!=null && rows.getarraysize() > 0)
          result = true;
      }
      catch(XToolkitBadInputs e)
      {
        LogHolder.log(99, "PEOperationHandlerImpl.hasMasterParents XToolkitBadInputs", e);
      }
      catch(XNativeException e)
      {
        LogHolder.log(99, "PEOperationHandlerImpl.hasMasterParents XNativeException", e);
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
    boolean result = false;

    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.hasMasterParentOperands");

    // The cast throws ClassCastException for an element that is not a PEOperationElement.
    // Non-generics always return false without scanning the collection.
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
          // Falls back to the collector's static instance-to-generic map, keyed by CAD name, when
          // the model is not in session. That map only holds what a PEMasterParentsCollector has
          // recorded, so a null here means no generic is known and the element is skipped.
          genericCandidateName = (String) PEMasterParentsCollector._instGenMap.get(collectionElem.getCADIdentifier().getCADName());
        }
        if(genericCandidateName!=null) {
          // Generic names are compared case-insensitively. The match only counts when the
          // referencing element is itself an operand.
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

  public CADIdentifier getMasterCADIdentifier(CADIdentifier id) throws CADPDMException
  {
    LogHolder.logCreoPerfStart("PEOperationHandlerImpl.getMasterCADIdentifier");

    CADIdentifier result  = null;
    Model         mdl     = PEModelHelper.getModel(id);

    if(mdl != null)
    {
      Model generic = PEModelHelper.getGenericModel(mdl);
      // A model that is its own generic yields the caller's identifier unchanged rather than a
      // rebuilt one. A model not in session yields null.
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
    return deleteInDirectory(c, null, completed);
  }

  public boolean deleteInDirectory(OperationCollection c, Collection elements, Collection completed) throws CADPDMException, UserCancelException
  {
    //Whether to ignore versions comes from the configuration
    boolean ignoreVersions = ((PEConfig) (ServiceManagerHolder.get().getConfig())).getPEIgnoreVersions();
    return deleteInDirectory(c, elements, completed, ignoreVersions);
  }
}
