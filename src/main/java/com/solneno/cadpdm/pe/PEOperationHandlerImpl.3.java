package com.solneno.cadpdm.pe;

import com.ptc.pfc.pfcComponentFeat.ComponentFeat;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcModelItem.ModelItem;
import com.ptc.pfc.pfcModelItem.ModelItemType;
import com.ptc.pfc.pfcModelItem.ModelItems;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BOMAction;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class PEOperationHandlerImpl implements PEOperationHandler
{
  
  /**
   * Saves the modified master models in c and returns the identifiers of those now unmodified.
   * Models under roots with retrieval errors may need user confirmation first. If operandOnly is
   * set, only operands are saved; if modelsToSave is non-null, only its members are. A failure
   * while building the lists is logged and that root is skipped, but a failure in the save loop
   * aborts with a CADException.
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
    ArrayList modifiedModels = new ArrayList();

    // Models held back from saving because their root has retrieval errors,
    // the unresolved components found, and the roots with retrieval errors
    ArrayList candidateModels = new ArrayList();
    ArrayList unresolvedModels = new ArrayList();
    ArrayList rootWithRetErrors = new ArrayList();
    // A null filter is treated as empty, so every unresolved component is considered.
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
            // A non-master root is recorded under its master's identifier, so both passes look up
            // retrieval errors by master identity. When no master exists, the root's own
            // identifier is kept.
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
        LogHolder.debug("An error has occurred checking model modification: " + e.getMessage());
      }
    }

    // Second pass per root: sorts each modified master into modifiedModels (saved without asking)
    // or tempModels (held back because its root has retrieval errors). It must run after the first
    // pass, because rootRetError is read from rootWithRetErrors.
    Iterator rootIter = c.getIteratorRootOnly();
    while (rootIter.hasNext()) {
      try
      {        
        OperationElement root = (OperationElement) rootIter.next();
        CADIdentifier rootID = root.getCADIdentifier();
        boolean rootRetError = false;

        if (root.isMaster()) {
          rootRetError = rootWithRetErrors.contains(rootID);
        }
        else {
          if (c.getMaster(root) != null) {
            rootRetError = rootWithRetErrors.contains(c.getMaster(root).getCADIdentifier());
          }
        }

        boolean integrationOther = false;
        ArrayList tempModels = new ArrayList();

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
              // For an assembly under a root with retrieval errors, each component feature whose
              // file is absent on disk is examined. Children deleted or suppressed by a BOM action
              // are excluded, since their absence is expected.
              if (rootRetError && PEModelHelper.isAssembly(elem)) {
                try {
                  ArrayList bomSuppressedModels = new ArrayList();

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
                          PEIdentifier peid = new PEIdentifier(f);
                          if (!bomSuppressedModels.contains(peid)) {
                            if (!filteredModels.contains(peid)) {
                              // see if the child is in our collection
                              OperationElement cel = c.get(peid);
                              if (cel != null) {
                                if (!cel.isMaster()) {
                                  cel = c.getMaster(cel);
                                }
                                if (cel != null) {
                                  String fetchedPath = cel.getCADFile().getPath();
                                  File fetchedFile = new File(fetchedPath);
                                  // The child is in the collection but its fetched file is also
                                  // missing, so it is reported as unresolved.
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
              if (isModified && isIntgrModified)
              {
                if (!integrationOther)
                {
                  integrationOther = elem.getCADStamp().isIntegrationModOther();
                }
                // Non-part models under a root with retrieval errors are held back only when
                // alerts are shown and auto-suppress is off. In every other case they go straight
                // to modifiedModels and are saved without asking.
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

              // For a drawing root with retrieval errors, both the root and this child are pulled
              // back out of modifiedModels into tempModels. Entries added earlier in the same pass
              // are moved as well, so the drawing is never saved silently.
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

        Iterator tempiter = tempModels.iterator();
        while (tempiter.hasNext())
        {
          CADIdentifier cadid = (CADIdentifier) tempiter.next();
          // If any modified element under this root was modified by another integration, its
          // held-back models skip the confirmation and are put at the front of the save list.
          // Otherwise they wait for the user's answer in candidateModels.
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
        LogHolder.debug("An error has occurred checking model modification: " + e.getMessage());
      }
    }

    if (!cfg.getPECheckOutAutoSuppress() && showRetErrorAlerts) {
      AlertHandler ah = sm.getAlertHandler();
      ResourceBundle rb = sm.getResourceBundle();
      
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

        ArrayList<DetailMessageData> detailMessageDataList = new ArrayList<DetailMessageData>();
        detailMessageDataList.add(regenErrorMsgData);         
        if (unresolveMdlMsgData != null)
        {
          detailMessageDataList.add(unresolveMdlMsgData);
        }
        
        // Index 0 is the first button (Yes), and only that answer adds the held-back models to the
        // save list. Any other result, including a closed dialog, leaves them unsaved.
        int selection = ah.confirm(1,
            "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRegenErrors", 
            detailMessageDataList, new String[] {
                rb.getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.lblYes"),
                rb.getString("com.solneno.cadpdm.pe.PEOperationHandlerImpl.lblNo")}  		
            );

        // first option (yes) saves the candidate models too
        if (selection == 0) {
          // Candidates go to the front, so they are saved before the models that were already due
          // for saving.
          modifiedModels.addAll(0, candidateModels);
        } 

      }	else if (!rootWithRetErrors.isEmpty()) {  

        DetailMessageData detailMessageDataTop = new DetailMessageData("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveErrorDtlTop", 
            columnHeadersName);
        
        Iterator iprint = rootWithRetErrors.iterator();
        while (iprint.hasNext()) {
          detailMessageDataTop.addRowDataInDetailTable(new Object[] {(CADIdentifier)iprint.next()});
        }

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

        ArrayList<DetailMessageData> detailMsgDialogData = new ArrayList<DetailMessageData>();
        detailMsgDialogData.add(detailMessageDataTop);
        detailMsgDialogData.add(detailMessageDataBtm);
        if (unresolveMdlDtlMsgData != null) {
          detailMsgDialogData.add(unresolveMdlDtlMsgData);
        }
        ah.alert(1, "com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgRetrieveError", 
            detailMsgDialogData);
      }  
    }

    iter = modifiedModels.iterator();
    OperationElement elem = null;
    try
    {
      while (iter.hasNext())
      {
        // Cancel is checked before each model, so a cancel stops the loop between saves. The
        // UserCancelException it can raise is caught by the catch below and rethrown wrapped as a
        // CADException.
        om.handleCancel();

        CADIdentifier elemID = (CADIdentifier) iter.next();

        // elem is kept outside the loop so that the wrapping CADException can name the model that
        // failed.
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
                  LogHolder.debug("An error has occurred saving model: " + e.getMessage()) ;
                }
              }
            }

            // This is read again after the save attempt, so any model that is now unmodified
            // counts as saved and gets its stamp and registry entry refreshed. That covers both a
            // successful save and a model that was never dirty. A failed save leaves the model
            // modified, so it is skipped here.
            boolean isModified = mdl.GetIsModified();
            if (!isModified)
            {
              if (!saved.contains(elemID)) {
                saved.add(elemID);
              }
              // A model the user had modified and that is now saved is marked as changed by
              // another integration.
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
      throw new CADException("Error saving model " + elem, e);
    }

    if (!saved.isEmpty()) {
      // File names are refreshed before the existence check, so the check looks at the paths as
      // they are after saving.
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
        // Only operands that point to a file are checked. One missing file fails the whole
        // operation after every missing file has been logged.
        if ((f != null) && f.hasFile() && !f.exists())
        {
          elem.getCADIdentifier();
          LogHolder.log(0, elem, " file was not saved!");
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
   * Saves modified masters that are operands, or that have an operand or user-modified dependency,
   * then registers them. JT models are never considered. userModified is changed in place:
   * unmodified entries are removed. Returns true if at least one listed model had a live Model.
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
                  modifiedModels.add(cadID);
                }
                //unmodified models are no longer user modified
                if (userModified.contains(cadID))
                {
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
                // With forceParentSave set, an operand is not saved for itself. It is saved only
                // if a dependency qualifies, and the same applies to unlisted user-modified
                // models.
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
                    // Dependencies are compared by their master identifier, because operands and
                    // userModified hold master identifiers only.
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
              LogHolder.debug("An error has occurred saving model: " + e.getMessage()) ;
            }
          }

          //register normally but check if model was saved to decide if it should be updated
          boolean doRegister = false;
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
            pdm.updateStamp(elem);

            //check if the version stamp in PDM is not equal to the version stamp in CAD
            //if it is not equal and the version stamp in PDM is not null
            //then set the version stamp in CAD to the version stamp in PDM
            PEStamp pdmStamp = (PEStamp) elem.getPDMInfo().getPDMStamp();
            PEStamp cadStamp = (PEStamp) elem.getCADStamp();
            String cadVerStamp = cadStamp.getPEVersionStampStr();
            String pdmVerStamp = pdmStamp.getPEVersionStampStr();
            // The CAD version stamp is overwritten only when PDM has a non-null stamp that differs
            // from it.
            if (pdmVerStamp != null && !pdmVerStamp.equals(cadVerStamp))
            {
              cadStamp.setPEVersionStampStr(pdmVerStamp);
            }
          }

          if (doRegister)
          {
            r.register(elem, elem.getCADStamp(), r.getPDMReferenceStamp(elem));
          }

          // result only records that a live model was processed, not that anything was saved. It
          // still triggers the file-name refresh and the existence check.
          result = true;
        }
      }
    } catch (Exception e) {
      throw new CADException("Error saving model " + elem, e);
    }

    if (result)
    {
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
          LogHolder.log(0, elem, " file was not saved!");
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

}
