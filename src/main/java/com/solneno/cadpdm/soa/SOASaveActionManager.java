/*
 * Works out and updates the save action state stored on each check-in element's SaveAsInfo. The
 * state depends on the current operation type and subtype and on which item, item revision and
 * dataset already exist in the PDM. setSaveActionOnElem is the entry point. On an element's first
 * pass it records the save-as identifier and revision and picks a starting state. On later passes
 * it checks the earlier state against the existing model, then moves it through one of three
 * transition tables: existing revision, new revision of an existing item, or new item. The state
 * and the element's operand flag persist between calls, so each call reads what the previous one
 * wrote. The operand flag is only changed in save-as-copy branches. Collection-wide helpers fill
 * NOACTION defaults or mark non-operands as not cloneable.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.RelationMediator;
import com.solneno.cadpdm.RelationType;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields. All state read or written lives on the elements' SaveAsInfo and PDM info and on
 * the ServiceManager from ServiceManagerHolder, so one instance can serve any number of elements.
 */
public class SOASaveActionManager
{
  
  /**
   * Sets the save action on element. An element without an action gets an
   * initial one, otherwise the transition from the current action is
   * validated and applied.
   */
  public void setSaveActionOnElem(OperationElement elem)
    throws CADPDMException
  {
    // The casts assume a CheckInElement with SOAInfo and SOASaveAsInfo; any other element type
    // fails here with a ClassCastException.
    SOAInfo info = (SOAInfo)elem.getPDMInfo();
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    // The identifier and revision are captured only while none is set. Later calls keep the
    // first-captured values, which is the baseline that isDocumentRenamed, getOldMFKID and
    // validateItemTypeChange compare the current element against.
    if (saveAsInfo.getSaveAsPDMIdentifier() == null)
    {
      saveAsInfo.setSaveAsPDMIdentifier(info.getPDMIdentifier());
      ((SOASaveAsInfo)saveAsInfo).setSaveAsItemRevision(
          info.getIMANComponentItemRevision());
    }
    SaveActionState currentAction = saveAsInfo.getActionState();
    // A null state means the element has not been through here yet, so it gets a starting state
    // instead of a transition.
    if (currentAction == null)
    {
      initializeSaveActions(elem);
    }
    else
    {
      validateAndSetSaveActionOnTransition(elem);
    }
  }

  /**
   * Sets SAVENEW first and then overrides it. Save-as-selected is tested first, clone second, and
   * existence of item, revision and dataset last. An element with no existing item, outside
   * save-as-selected and clone, keeps SAVENEW.
   */
  private void initializeSaveActions(OperationElement elem)
    throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    OperationType opType = sm.getOperationType();
    OperationSubType opSubType = sm.getOperationSubType();
    // Bulk import is excluded from save-as even when the subtype also reports save-as, so such an
    // operation is classed as an import below.
    boolean isSaveAsOp =
      opType.isCheckIn() && !opSubType.isBulkImport() && opSubType.isSaveAs();
    boolean isImportOp =
      opType.isCheckIn() && (opSubType.isUtilImport() || opSubType.isBulkImport());
    // Unlike the two flags above, the ETS flag does not require a check-in operation.
    boolean isETSOp = opType.ETS() || opType.isSwToDXF() || opSubType.isProeToDXF();
    //we need to handle saveascopy and clone operations separately
    boolean isSaveAsSelectedOp = opSubType.isSaveAsSelected();
    //Handle Clone Operations
    boolean isClone = opSubType.isClone();
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    saveAsInfo.setActionState(SaveActionState.SAVENEW);
    if (isSaveAsSelectedOp)
    {
      // The operand flag is cleared first and turned back on only for a non-drawing master, or for
      // a configuration that must go into a new item.
      elem.setOperand(false);
      if (elem.isMaster())
      {
        saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_RENAME_REQUIRED);
        
        if (sm.getCADOperationHandler().isDrawing(elem) == false)
        {
          elem.setOperand(true);
        }
      }
      else
        if (isItemPresent(elem))
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED);
        }
        else
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
          elem.setOperand(true);
        }
    }
    else
      if (isClone)
      {
        // The clone branch does not query item or revision existence. Masters get CLONE; other
        // elements are split only by whether they are already in the PDM.
        if (elem.isMaster())
        {
          //For a clone operation the action is either rename required
          //or clone depending upon whether the document name is changed
          //or not. Logic is implemented in subsequent methods
          saveAsInfo.setActionState(SaveActionState.CLONE);
        }
        else if (elem.isInPDM())
        {
          saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION);
        }
        else
        {
          saveAsInfo.setActionState(SaveActionState.CLONE_NEWCONFIGURATION);
        }
      }
      else
      if (isItemPresent(elem))
      {
        // Item, revision and dataset present gives a *_SAVE state. Item and revision without a
        // dataset gives SAVENEW_SAVEEXISTING. Item without revision gives a *_REVISE state.
        if (isItemRevPresent(elem))
        {
          if (isDatasetPresent(elem))
          {
            // Precedence is save-as, then import, then ETS, then plain save. For example, a
            // check-in whose subtype reports both save-as and util import gets SAVEAS_SAVE,
            // because isSaveAsOp is tested first.
            if (isSaveAsOp)
            {
              saveAsInfo.setActionState(SaveActionState.SAVEAS_SAVE);
            }
            else if (isImportOp)
            {
              saveAsInfo.setActionState(SaveActionState.IMPORT_SAVE);
            }
            else if (isETSOp)
            {
              saveAsInfo.setActionState(SaveActionState.ETS_SAVE);
            }
            else
            {
              saveAsInfo.setActionState(SaveActionState.SAVE_SAVE);
            }
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.SAVENEW_SAVEEXISTING);
          }
        }
        else
        {
          if (isSaveAsOp)
          {
            saveAsInfo.setActionState(SaveActionState.SAVEAS_REVISE);
          }
          else if (isImportOp)
          {
            saveAsInfo.setActionState(SaveActionState.IMPORT_REVISE);
          }
          else if (isETSOp)
          {
            saveAsInfo.setActionState(SaveActionState.ETS_SAVE);
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.SAVE_REVISE);
          }
        }
      }
  }

  /**
   * Runs only when a state already exists. If the transition validates, item and revision presence
   * choose the table. Otherwise the operation kind chooses an invalid or REQUIRED state.
   */
  private void validateAndSetSaveActionOnTransition(OperationElement elem)
    throws CADPDMException
  {
    ServiceManager sm = ServiceManagerHolder.get();
    OperationType opType = sm.getOperationType();
    OperationSubType opSubType = sm.getOperationSubType();
    boolean isSaveas = opType.isCheckIn() && opSubType.isSaveAs() && 
                        !opSubType.isBulkImport();
    boolean isImportOp = opType.isCheckIn() &&
      (opSubType.isUtilImport() || opSubType.isBulkImport());
    // Unlike initialization, save-as-copy and clone are recognised here only for check-in
    // operations.
    boolean isSaveAsCopy = opType.isCheckIn()
    && opSubType.isSaveAsSelected();
    boolean isClone = opType.isCheckIn() && opSubType.isClone();
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    // Both existence lookups happen before validation, so they are done even when the transition
    // turns out invalid.
    boolean isItemPresent = isItemPresent(elem);
    boolean isItemRevPresent = isItemRevPresent(elem);
    // With no item present the new-item table is used, whatever the revision lookup returned.
    if (validateActionTransition(elem))
    {
      if (isItemPresent && isItemRevPresent)
      {
        setSaveActionForExistingItem(elem);
      }
      else if (isItemPresent && !isItemRevPresent)
      {
        setSaveActionForNewRev(elem);
      }
      else
      {
        setSaveActionForNewItem(elem);
      }
    }
    else
    {
      // Precedence is save-as, import, save-as-copy, clone. For an import, or for a clone with
      // auto-assigned item IDs, the earlier state is left unchanged.
      if (isSaveas)
      {
        // SAVEAS_INVALID is written first. The annotation check below may raise it to
        // SAVEAS_NEWITEM_EXISTING, but only when the configuration flag is on and the element is
        // an annotation file type.
        saveAsInfo.setActionState(SaveActionState.SAVEAS_INVALID);
        Config cfg = sm.getConfig();
        if (cfg.getCheckInDrawingsSaveAsExistingItem())
        {
          CADOperationHandler cad = sm.getCADOperationHandler();
          CADIdentifier id = elem.getCADIdentifier();
          boolean isDrawingFileType = cad.isAnnotationFileType(id);
          if (isDrawingFileType)
          {
            setSaveActionStateForAnnotationDataTypes(elem);
          }
        }
      }
      else if (isImportOp)
      {
        LogHolder.log(Log.HIGH_LEVEL_DEBUG, "Import operation has ended up in an invalid state.");
      }
      else if (isSaveAsCopy)
      {
        //Handle the SaveAsSelect failure conditions.
        elem.setOperand(false);
        if (elem.isMaster() == false)
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED);
        }
        else
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_RENAME_REQUIRED);
          if (sm.getCADOperationHandler().isDrawing(elem) == false)
          {
            elem.setOperand(true);
          }
        }
      }
      else if (isClone)
      {
        // Without auto-assigned item IDs, the user has to supply a new ID, so the REQUIRED
        // variants are set.
        if (((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
        {
          if (elem.isMaster() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED);
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_RENAME_REQUIRED);
          }
        }
      }
    }
  }
  
  /**
   * Acts only on CheckInElement. It searches the original save-as revision for datasets of the
   * element's own PDM type and the same name. It collects the objects related to the first such
   * dataset under the allowed relations. If any dataset of the element's existing revision has a
   * based_on naming one of them, it sets SAVEAS_NEWITEM_EXISTING. Otherwise the state is left as
   * it was.
   */
  public void setSaveActionStateForAnnotationDataTypes(OperationElement e)
  {
    LogHolder.entering(
        "SOASaveActionManager.setSaveActionStateForAnnotationDataTypes");
    try
    {
      if (e instanceof CheckInElement)
      {
        CheckInElement c = (CheckInElement)e;
        SOASaveAsInfo saveAsInfo = (SOASaveAsInfo)c.getSaveAsInfo();
        // The save-as identifier must be an IManIdentifier; its dataset name is what annotation
        // datasets are matched on.
        IManIdentifier pdmId = (IManIdentifier)saveAsInfo.getSaveAsPDMIdentifier();
        //Get dataset Name
        String cadName = pdmId.getDatasetName();
        //Get item rev of save as item revision
        ItemRevision oldIR = saveAsInfo.getSaveAsItemRevision();
        //This is the drawing dataset type
        String DsType = c.getPDMInfo().getPDMType().getString();
        // With no original save-as revision recorded, there is nothing to compare and the state
        // stays unchanged.
        if (oldIR != null)
        {
          // Computed once, before the loop, and reused as the relation filter for every matching
          // annotation dataset.
          String[] relNames = getAllAllowedRelationNamesForCadType(c);
          //now get all the primaries of type Drawing with the same dataset name 
          ArrayList<ModelObject> oldDatasetList = new ArrayList<ModelObject>();
          ModelObject[] annoDatasets = SOADatasetHelper.getDatasets(oldIR,
              new String[]
              {
                DsType
              });
          for (int i = 0; i < annoDatasets.length; i++)
          {
            Dataset annoDs = (Dataset)annoDatasets[i];
            String dsName = SOADatasetHelper.getName(annoDs);
            // Only annotation datasets whose name equals the save-as dataset name are examined.
            if (dsName.equals(cadName))
            {
              ModelObject[] relDatasets = SOARelationCache.getRelated(annoDs,
                  relNames);
              if (ObjectUtil.isEmpty(relDatasets) == false)
              {
                oldDatasetList.addAll(ObjectUtil.asList(relDatasets));
                // Stops at the first matching dataset that has related objects, so later
                // same-named datasets contribute nothing.
                break;
              }
            }
          }
          //Check if new Datasets are derived from old , if yes set save action
          boolean isNewDatasetBasedOnOld = isNewDatasetBasedOnOldDataset(
              oldDatasetList, c);
          if (isNewDatasetBasedOnOld)
          {
            //set save as new and reuse item action
            saveAsInfo.setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTING);
          }
        }
      }
    }
    catch (CADPDMException err)
    {
      LogHolder.log(Log.ERROR, err);
    }
    catch (NotLoadedException err)
    {
      LogHolder.log(Log.ERROR, err);
    }
    catch (ProgrammerException err)
    {
      LogHolder.log(Log.ERROR, err);
    }
    // Reached on the normal path and after any of the caught exceptions, so entry and exit logging
    // stay paired in those cases.
    LogHolder.exiting("SOASaveActionManager.setSaveActionStateForAnnotationDataTypes");
  }
  
  /**
   * Returns false when the old list is empty, when the element has no existing revision, or when
   * that revision has no datasets. Otherwise it returns true on the first new dataset whose
   * based_on value is one of the collected old names.
   */
  private boolean isNewDatasetBasedOnOldDataset(List<ModelObject> oldDatasetList,
      CheckInElement c)
    throws CADPDMException, NotLoadedException
  {
    LogHolder.entering(
        "SOASaveActionManager.isNewDatasetBasedOnOldDataset");
    boolean isNewDatasetBasedOnOldDataset = false;
    ModelObject[] oldDatasets = oldDatasetList.toArray(new ModelObject[0]);
    SOASaveAsInfo saveAsInfo = (SOASaveAsInfo)c.getSaveAsInfo();
    IManIdentifier pdmId = (IManIdentifier)saveAsInfo.getSaveAsPDMIdentifier();
    String cadName = pdmId.getDatasetName();
    String cadTypeStr = c.getCADIdentifier().getCADType().getString();
    if (!ObjectUtil.isEmpty(oldDatasets))
    {
      ItemRevision newRev = SOAItemHelper.getExistingItemRev(c);
      if (newRev != null)
      {
        ModelObject[] newDatasets = SOADatasetHelper.getDatasets(newRev);
        if (!ObjectUtil.isEmpty(newDatasets))
        {
          ArrayList<String> oldDatasetNames = new ArrayList<String>();
          // An ItemRevision is expanded to its CAD datasets and a Dataset is taken as is. Any
          // other ModelObject contributes nothing.
          for (int i = 0; i < oldDatasets.length; i++)
          {
            ModelObject mo = oldDatasets[i];
            ArrayList<Dataset> allDs = new ArrayList<Dataset>();
            if (mo instanceof ItemRevision)
            {
              ModelObject[] ds =
                  SOADatasetHelper.getCADDatasets((ItemRevision)mo);
              if (!ObjectUtil.isEmpty(ds))
              {
                for (int j = 0; j < ds.length; j++)
                {
                  allDs.add((Dataset)ds[j]);
                }
              }
            }
            else if (mo instanceof Dataset)
            {
              allDs.add((Dataset)mo);
            }
            for (int j = 0; j < allDs.size(); j++)
            {
              String dsName = SOADatasetHelper.getName(allDs.get(j));
              String dsType = SOADatasetHelper.getDatasetTypeString(allDs.get(
                  j));
              // A dataset is excluded only when both its name and its type match the element's own
              // save-as name and CAD type. For example, with the element named A of type X, an old
              // dataset A of type Y is kept, and an old dataset A of type X is dropped.
              if (!cadName.equals(dsName) || !cadTypeStr.equals(dsType))
              {
                oldDatasetNames.add(dsName);
              }
            }
          }
          //Now iterate through the new dataset names and load based_on property
          SOAModelManagerHelper.loadObject(newDatasets, new String[]
          {
            "based_on"
          });
          // The based_on property was loaded for all new datasets in one batch just above. The
          // assert guards each read, since reading an unloaded property raises NotLoadedException.
          for (int i = 0; i < newDatasets.length; i++)
          {
            SOAModelManagerHelper.assertPropertyLoaded(newDatasets[i], "based_on");
            String basedOn = ((Dataset)newDatasets[i]).get_based_on();
            // based_on is compared as a plain string against the collected names, with exact,
            // case-sensitive equality.
            if (oldDatasetNames.contains(basedOn))
            {
              isNewDatasetBasedOnOldDataset = true;
              break;
            }
          }
        }
      }
    }
    LogHolder.exiting("SOASaveActionManager.isNewDatasetBasedOnOldDataset");
   return isNewDatasetBasedOnOldDataset; 
  }

  /**
   * Builds relation names in two parts. First come the codes of every relation type whose allowed
   * child CAD types include the element's CAD type, then the codes allowed for that type as a
   * parent. Duplicates are not removed, so a code in both parts appears twice.
   */
  private String[] getAllAllowedRelationNamesForCadType(CheckInElement c)
  {
    LogHolder.entering("SOASaveActionManager.getAllAllowedRelationNamesForCadType");
    ServiceManager sm = ServiceManagerHolder.get();
    CADType cadType = c.getCADIdentifier().getCADType();
    String cadTypeStr = c.getCADIdentifier().getCADType().getString();
    int[] allowedRelCodes = RelationType.getAllowedRelCodesForParentCADType(cadType);
    RelationMediator rm = (RelationMediator)sm.getMediator(RelationMediator.class);
    ArrayList<RelationType> relTypeList = RelationType.getRelationTypeList();
    ArrayList<Integer> allowedRelCodeForChildTypes = new ArrayList<Integer>();
    for (int i = 0 ; i < relTypeList.size(); i++)
    {
      RelationType rt = relTypeList.get(i);
      String allowedChildTypesString = rm.allowedChildCADTypes(rt.getInt());
      // The mediator returns the allowed child types as one colon-separated string. Membership is
      // exact string equality, so with "A:B" the type "B" matches but "b" does not.
      String[] allowedChildTypes = allowedChildTypesString.split(":");
      List<String> allChildTypesList = ObjectUtil.asList(allowedChildTypes);
      if(allChildTypesList.contains(cadTypeStr))
      {
        allowedRelCodeForChildTypes.add(rt.getInt());
      }
    }
    //merge all the allowed relation codes
    ArrayList<Integer> allowedCodes = new ArrayList<Integer>();
    allowedCodes.addAll(allowedRelCodeForChildTypes);
    for ( int i = 0; i < allowedRelCodes.length; i++)
    {
      allowedCodes.add(allowedRelCodes[i]);
    }
    ArrayList<String> relNameList = new ArrayList<String>();
    for (int i = 0 ; i < allowedCodes.size(); i++)
    {
      // Each code is mapped back to a relation name through the mediator, keeping the order of the
      // merged code list.
      String relName = rm.getRelationName(allowedCodes.get(i));
      relNameList.add(relName);
    }
    String[] relNames = relNameList.toArray(new String[0]);
    LogHolder.exiting("SOASaveActionManager.getAllAllowedRelationNamesForCadType");
    return relNames;
  }

  private boolean isItemPresent(OperationElement elem)
    throws CADPDMException
  {
    // Presence is simply a non-null lookup result; failures in the lookup surface as
    // CADPDMException.
    return SOAItemHelper.getExistingItem(elem) != null;
  }

  private boolean isItemRevPresent(OperationElement elem)
    throws CADPDMException
  {
    return SOAItemHelper.getExistingItemRev(elem) != null;
  }

  private boolean isDatasetPresent(OperationElement elem)
    throws CADPDMException
  {
    return SOADatasetHelper.getExistingDataset(elem) != null;
  }

  /**
   * oldAction must be non-null. This holds because the method is only reached from the branch
   * where a state exists. States whose canSaveAs is false pass without any check.
   */
  private boolean validateActionTransition(OperationElement elem)
    throws CADPDMException
  {
    boolean result = true;
    SaveActionState oldAction = ((CheckInElement)elem).getSaveAsInfo()
                                                      .getActionState();
    if (oldAction.canSaveAs())
    {
      if (result)
      {
        //check if the other item on which this GPK is based is altered
        result = validateOtherExistingModel(elem);
      }
    }
    return result;
  }

  /*
   * Fails when an existing item is found whose key differs from the one
   * recorded for the save as.
   */
  private boolean validateOtherExistingModel(OperationElement elem)
    throws CADPDMException
  {
    // A missing old or new key counts as valid, and so does an absent item. For example, old key
    // null with new key K returns true.
    boolean result = true;
    MultiFieldKeyID oldID = getOldMFKID(elem);
    MultiFieldKeyID newID = SOAItemHelper.getExistingMFKID(elem);
    if (isItemPresent(elem))
    {
      if ((oldID != null) && (newID != null) && (!newID.equals(oldID)))
      {
        result = false;
      }
    }
    return result;
  }

  /**
   * Reads the key from the save-as identifier captured on the first call. It needs that identifier
   * to be an IManIdentifier.
   */
  private MultiFieldKeyID getOldMFKID(OperationElement elem)
  {
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    IManIdentifier oldPdmID = (IManIdentifier)saveAsInfo.getSaveAsPDMIdentifier();
    return (MultiFieldKeyID)oldPdmID.getMultiFieldKeyID();
  }

  /**
   * Used when both item and revision exist. SAVENEW variants become SAVENEW_SAVEEXISTING, save-as
   * variants become SAVEAS_SAVE, and SAVE_REVISE becomes SAVE_SAVE. A null state changes nothing.
   */
  public void setSaveActionForExistingItem(OperationElement elem)
    throws CADPDMException
  {
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    SaveActionState oldAction = saveAsInfo.getActionState();
    if (oldAction != null)
    {
      // Cases are the integer codes of the previous save action
      switch (oldAction.getInt())
      {
        case SaveActionState.SAVENEW_INT:
        case SaveActionState.SAVENEW_REVISEEXISTING_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVENEW_SAVEEXISTING);
          break;
        }
        case SaveActionState.SAVEAS_INT:
        case SaveActionState.SAVEAS_REVISE_INT:
        case SaveActionState.SAVEAS_INVALID_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEAS_SAVE);
          break;
        }
        case SaveActionState.SAVEAS_SAVE_INT:
        {
          // A true result means the item type differs from the original item's type. The
          // SAVEAS_SAVE state then moves to the new-item variant; otherwise SAVEAS_SAVE is kept.
          if (validateItemTypeChange(elem) == true)
          {
            saveAsInfo.setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTING);
          }
          break;
        }
        case SaveActionState.SAVE_REVISE_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVE_SAVE);
          break;
        }
        case SaveActionState.IMPORT_SAVE_INT:
        case SaveActionState.IMPORT_REVISE_INT:
        {
          // A key mismatch on an existing item moves an import to SAVEAS_NEWITEM_EXISTING.
          // Otherwise both import states settle on IMPORT_SAVE, since the revision now exists.
          if (validateOtherExistingModel(elem) == false)
          {
            saveAsInfo
                  .setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTING);
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.IMPORT_SAVE);
          }
          break;
        }
        case SaveActionState.SAVEAS_NEWITEM_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTING);
          break;
        }
        case SaveActionState.SAVEASCOPY_INT:
        {
          // Drawings go back to REQUIRED without being operands. Any other master is made an
          // operand again.
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_RENAME_REQUIRED);
          // drawings are not operands of the operation
          if (ServiceManagerHolder.get().getCADOperationHandler().isDrawing(elem) == false)
          {
            elem.setOperand(true);
          }
          else
          {
            elem.setOperand(false);
          }
          break;
        }
        case SaveActionState.SAVEASCOPY_CONFIGURATION_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED);
          elem.setOperand(false);
          break;
        }
        case SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED);
          elem.setOperand(false);
          break;
        }
        // clone actions depend on whether item IDs are assigned automatically
        case SaveActionState.CLONE_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_RENAME_REQUIRED);
          }
          
          break;
        }
        case SaveActionState.CLONE_RENAME_REQUIRED_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == true)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE);
          }
          
          break;
        }
        case SaveActionState.CLONE_CONFIGURATION_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED);
          }
          
          break;
        }
        case SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == true)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION);
          }
          break;
        }
        case SaveActionState.CLONE_NEWCONFIGURATION_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_NEWCONFIGURATION_NEWITEMREQUIRED);
          }
          
          break;
        }
        case SaveActionState.CLONE_NEWCONFIGURATION_NEWITEMREQUIRED_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == true)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_NEWCONFIGURATION);
          }
          
          break;
        }       
        // Any unlisted state is written back unchanged, and the operand flag is not touched.
        default:
        {
          // retain what is there
          saveAsInfo.setActionState(oldAction);
          break;
        }
      }
    }
  }

  /**
   * Used when the item exists but the revision does not. For example, SAVE_SAVE becomes
   * SAVE_REVISE, and SAVENEW becomes SAVENEW_REVISEEXISTING. Save-as-copy states have no case
   * here, so they fall to the default and keep state and operand flag.
   */
  public void setSaveActionForNewRev(OperationElement elem)
    throws CADPDMException
  {
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    SaveActionState oldAction = saveAsInfo.getActionState();
    if (oldAction != null)
    {
      // Cases are the integer codes of the previous save action
      switch (oldAction.getInt())
      {
        case SaveActionState.SAVENEW_INT:
        case SaveActionState.SAVENEW_SAVEEXISTING_INT:
        {
          saveAsInfo
                .setActionState(SaveActionState.SAVENEW_REVISEEXISTING);
          break;
        }
        case SaveActionState.SAVEAS_INT:
        case SaveActionState.SAVEAS_SAVE_INT:
        case SaveActionState.SAVEAS_INVALID_INT:
        {
          // A changed item type sends save-as to the new-item revise variant; an unchanged type
          // keeps a plain revise of the existing item.
          if (validateItemTypeChange(elem) == true)
          {
            saveAsInfo
                  .setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE);
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.SAVEAS_REVISE);
          }
          break;
        }
        case SaveActionState.SAVE_SAVE_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVE_REVISE);
          break;
        }
        case SaveActionState.IMPORT_SAVE_INT:
        {
          // Same item-type test as for save-as. An unchanged type leaves the import as
          // IMPORT_REVISE.
          if (validateItemTypeChange(elem) == true)
          {
            saveAsInfo
                  .setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE);
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.IMPORT_REVISE);
          }
          break;
        }
        case SaveActionState.SAVEAS_NEWITEM_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTING_INT:
        {
          saveAsInfo
                .setActionState(SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE);
          break;
        }
        // clone actions depend on whether item IDs are assigned automatically
        case SaveActionState.CLONE_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_RENAME_REQUIRED);
          }
          
          break;
        }
        case SaveActionState.CLONE_RENAME_REQUIRED_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == true)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE);
          }
          
          break;
        }
        case SaveActionState.CLONE_CONFIGURATION_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED);
          }
          
          break;
        }
        case SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == true)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION);
          }
          break;
        }
        case SaveActionState.CLONE_NEWCONFIGURATION_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_NEWCONFIGURATION_NEWITEMREQUIRED);
          }
          
          break;
        }
        case SaveActionState.CLONE_NEWCONFIGURATION_NEWITEMREQUIRED_INT:
        {
          if(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() == true)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_NEWCONFIGURATION);
          }
          
          break;
        }
        default:
        {
          // retain what is there
          saveAsInfo.setActionState(oldAction);
          break;
        }
      }
    }
  }

  /**
   * Used when no item exists. SAVENEW variants reset to SAVENEW, and import and new-item variants
   * become SAVEAS_NEWITEM. Save-as-copy and clone REQUIRED states are resolved once the new item
   * or rename is in place.
   */
  public void setSaveActionForNewItem(OperationElement elem)
    throws CADPDMException
  {
    SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
    SaveActionState oldAction = saveAsInfo.getActionState();
    if (oldAction != null)
    {
      // Cases are the integer codes of the previous save action
      switch (oldAction.getInt())
      {
        case SaveActionState.SAVENEW_INT:
        case SaveActionState.SAVENEW_SAVEEXISTING_INT:
        case SaveActionState.SAVENEW_REVISEEXISTING_INT:
        {
          // everything new after this
          saveAsInfo.setActionState(SaveActionState.SAVENEW);
          break;
        }
        case SaveActionState.SAVEAS_SAVE_INT:
        case SaveActionState.SAVEAS_REVISE_INT:
        case SaveActionState.SAVEAS_INVALID_INT:
        {
          // If the item type is changed then new item is required
          if (validateItemTypeChange(elem) == true)
          {
            saveAsInfo.setActionState(SaveActionState.SAVEAS_NEWITEM);
          }
          else
          {
            saveAsInfo.setActionState(SaveActionState.SAVEAS);
          }
          break;
        }
        case SaveActionState.IMPORT_SAVE_INT:
        case SaveActionState.IMPORT_REVISE_INT:
        case SaveActionState.SAVEAS_NEWITEM_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTING_INT:
        case SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEAS_NEWITEM);
          break;
        }
        // With no item present any more, the configuration can now be saved as a copy, so it
        // becomes an operand again.
        case SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION);
          elem.setOperand(true);
          break;
        }
        case SaveActionState.SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED_INT:
        {
          saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM);
          elem.setOperand(true);
          break;
        }
        case SaveActionState.SAVEASCOPY_RENAME_REQUIRED_INT:
        {
          //only a renamed document gets the saveascopy action
          if (isDocumentRenamed(elem))
          {
            saveAsInfo.setActionState(SaveActionState.SAVEASCOPY);
            elem.setOperand(true);
          }
          break;
        }
        case SaveActionState.SAVEASCOPY_INT:
        {
          //this may occur in multiple circumstances ie document is not changed or also because
          //this is a drawing file type specified
          if (isDocumentRenamed(elem) == false)
          {
            saveAsInfo.setActionState(SaveActionState.SAVEASCOPY_RENAME_REQUIRED);
            // Only drawings are removed from the operands here. A non-drawing keeps its current
            // operand flag.
            if (ServiceManagerHolder.get().getCADOperationHandler().isDrawing(elem))
            {
              elem.setOperand(false);
            }
          }
          break;
        }
        case SaveActionState.CLONE_INT:
        {
          // A clone whose dataset name still matches the original goes back to requiring a rename.
          if (isDocumentRenamed(elem) == false)
          {
            saveAsInfo.setActionState(SaveActionState.CLONE_RENAME_REQUIRED);
          }
          break;
        }
        case SaveActionState.CLONE_RENAME_REQUIRED_INT:
        {
          if (isDocumentRenamed(elem))
          {
            saveAsInfo.setActionState(SaveActionState.CLONE);
          }
          break;
        }
        // Unlike the other two tables, these cases do not look at auto-assignment. A missing item
        // alone resolves the requirement.
        case SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED_INT:
        {
          saveAsInfo.setActionState(SaveActionState.CLONE_CONFIGURATION);
          break;
        }
        case SaveActionState.CLONE_NEWCONFIGURATION_NEWITEMREQUIRED_INT:
        {
          saveAsInfo.setActionState(SaveActionState.CLONE_NEWCONFIGURATION);
          break;
        }
        default:
        {
          // retain what is there
          saveAsInfo.setActionState(oldAction);
          break;
        }
      }
    }
  }

  /**
   * Compares the dataset name of the save-as identifier captured first with that of the current
   * PDM identifier. The test is exact and case-sensitive, so "bracket" and "Bracket" count as a
   * rename.
   */
  private boolean isDocumentRenamed(OperationElement elem)
  {
   SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
   boolean isDocumentRenamed = false;
   IManIdentifier oldPdmId = (IManIdentifier)saveAsInfo.getSaveAsPDMIdentifier();
   SOAInfo info = (SOAInfo)elem.getPDMInfo();
   IManIdentifier newPdmId = (IManIdentifier)info.getPDMIdentifier();
   String oldDatasetName = oldPdmId.getDatasetName();
   String newDatasetName = newPdmId.getDatasetName(); 
   if (!oldDatasetName.equals(newDatasetName))
   {
    isDocumentRenamed = true;
   }
   return isDocumentRenamed;
  }

  /**
   * A null state counts as valid. Only a state reporting isInvalidState makes this false.
   */
  public boolean isValidSaveActionState(OperationElement elem)
  {
    boolean result = true;
    CheckInElement chkElem = (CheckInElement)elem;
    SaveActionState currState = chkElem.getSaveAsInfo()
                                       .getActionState();
    if (currState != null)
    {
      if (currState.isInvalidState())
      {
        result = false;
      }
    }
    return result;
  }
  
  /**
   * Overwrites any existing state with NOACTION, unlike setDefaultActionState, which fills only
   * null states.
   */
  public void setSaveActionOnMissingElem(OperationElement elem)
  {
    CheckInElement chkElem = (CheckInElement)elem;
    chkElem.getSaveAsInfo()
           .setActionState(SaveActionState.NOACTION);
  }

  /**
   * Looks up the item that owns the original save-as revision and compares its type with the
   * element's current item type, ignoring case. For example, "Part" against "part" gives false. A
   * null type on either side also gives false.
   */
  private boolean validateItemTypeChange(OperationElement elem)
    throws CADPDMException
  {
    boolean result = false;
    SOASaveAsInfo saveAsInfo = (SOASaveAsInfo)((CheckInElement)elem).getSaveAsInfo();
    SOAInfo soaInfo = (SOAInfo)elem.getPDMInfo();
    String oldItemType =
      SOAItemHelper.getItemTypeString(SOAItemHelper.getExistingItem(saveAsInfo.getSaveAsItemRevision()));
    String newItemType = soaInfo.getItemType();
    if (oldItemType != null && newItemType != null &&
        !newItemType.equalsIgnoreCase(oldItemType))
    {
      result = true;
    }
    return result;
  }

  /**
   * Every element whose operand flag is false is overwritten with CLONE_NOTCLONEABLE; operands
   * keep their state. Each element in the collection must be a CheckInElement.
   */
  public void setNotClonableAction(OperationCollection c)
  {
    Iterator iter = c.getIterator();
    while (iter.hasNext())
    {
      OperationElement elem = (OperationElement)iter.next();
      if (elem.isOperand() == false)
      {
        SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();
        saveAsInfo.setActionState(SaveActionState.CLONE_NOTCLONEABLE);
      }
    }
  }

  /**
   * Only elements with no state get NOACTION, so this can run after the per-element passes without
   * undoing them.
   */
  public void setDefaultActionState(OperationCollection c)
  {
    for (Iterator iterator = c.getIterator(); iterator.hasNext();)
    {
      OperationElement element = (OperationElement)iterator.next();
      SaveAsInfo saveAsInfo = ((CheckInElement)element).getSaveAsInfo();
      if (saveAsInfo.getActionState() == null)
      {
        saveAsInfo.setActionState(SaveActionState.NOACTION);
      }
    }
  }

  
}
