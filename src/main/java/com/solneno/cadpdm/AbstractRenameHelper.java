package com.solneno.cadpdm;

import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Allows selectively renaming models within an operation collection.
 * User interface for the rename operation is built around the default
 * instance of the ConsistentIdentityValidator class.
 */
public abstract class AbstractRenameHelper implements RenameHelper {
    private static final String LABEL_CANCEL =
            "com.solneno.cadpdm.AbstractRenameHelper.lblCancel";
    private static final String LABEL_RENAME_ALL =
            "com.solneno.cadpdm.AbstractRenameHelper.lblRenameAll";
    private static final String LABEL_RENAME_REQUIRED =
            "com.solneno.cadpdm.AbstractRenameHelper.lblRenameReqd";
    private static final String LABEL_RENAME_NONE =
            "com.solneno.cadpdm.AbstractRenameHelper.lblRenameNone";
    private static final String MSG_RENAME_MIXED =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameMixed";
    private static final String MSG_RENAME_REQUIRED =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameReqd";
    private static final String MSG_RENAME_OPTIONAL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameOpt";
    private static final String MSG_RENAME_REQUIRED_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameReqdDtl";
    private static final String MSG_RENAME_OPTIONAL_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameOptDtl";
    private static final String MSG_RENAME_MUST_UPDATE_NAMES =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameMustUpdateNames";
    private static final String MSG_RENAME_MUST_UPDATE_NAMES_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameMustUpdateNamesDtl";
    private static final String MSG_RENAME_EXPORT =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameExp";
    private static final String MSG_RENAME_EXPORT_REQUIRED_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameExpReqdDtl";
    private static final String MSG_RENAME_EXPORT_OPTIONAL_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameExpOptDtl";
    private static final String MSG_MISSING =
            "com.solneno.cadpdm.AbstractRenameHelper.msgMissing";
    private static final String MSG_MISSING_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgMissingDtl";
    private static final String MSG_CONFLICT =
            "com.solneno.cadpdm.AbstractRenameHelper.msgConflict";
    private static final String MSG_FAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgFail";
    private static final String MSG_CONFLICT_DETAIL =
            "com.solneno.cadpdm.AbstractRenameHelper.msgConflictDtl";
    private static final String MSG_VALIDATE_CONSISTENT_IDENTITIES =
            "com.solneno.ipemsoa.gui.CheckInDialog.msgValidateConsistentIdentities";
    private static final String MSG_RENAME_CONFLICT =
            "com.solneno.cadpdm.AbstractRenameHelper.msgRenameConflict";
    private static final String LBL_COLUMN_MODEL =
            "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";


    protected Map _cadIDMap = new HashMap();
    private Map _cadIDMapConfig = new HashMap();
    protected Map _cadIDMapReversed = new HashMap();
    private boolean _register = false;
    private Map _registryData = null;
    private boolean _removeConflict = false;
    protected boolean _renameAsCopy = false;
    
    /** Set once any non-master model has been renamed.
     */
    protected static boolean _nonMasterRenamePerformed = false;

    /** 
     * Returns a flag that indicates whether any non-master model
     * has been renamed since the JVM session started.
     * 
     * @return true if non-master has been renamed. 
     */
    public static boolean nonMasterRenamePerformed() {
        return _nonMasterRenamePerformed;
    }
    
    private boolean _doNotPromptForConsistentIdValidation = false;
    private Collection<DetailMessageData> _errorMessages = null;
    private boolean _updateMap = false;
    private boolean _shouldUpdateStampForRequiredModels = false;

    @Override
    public abstract CADIdentifier newCADIdentifier(OperationElement elem,
            String newName);

    @Override
    public abstract CADIdentifier newCADIdentifier(OperationElement elem,
            String newName, String oldName);


    @Override
    public Map getCADIdentifierMap() {
        return _cadIDMap;
    }
    @Override
    public Map getCADIdentifierMapReversed() {
        return _cadIDMapReversed;
    }

    @Override
    public void setRegister(boolean register) {
        _register = register;
    }

    @Override
    public void setRemoveConflict(boolean remove) {
        _removeConflict = remove;
    }
    
    
    /**
     * Indicates that models should be renamed as a copy rather than ren/move,
     * if supported by the CAD implementation.
     * @param renameAsCopy flag that indicates if model should be renamed as a copy.
     */
    @Override
    public void setRenameAsCopy(boolean renameAsCopy) {
        _renameAsCopy = renameAsCopy;
    }

    @Override
    public void updateName(OperationCollection c, OperationElement elem,
            CADIdentifier newID, boolean rename) throws CADPDMException {
        updateName(c, elem, newID, rename, false);
    }
    
    /**
     * Changes the identity of element in the specified operation collection.
     * Call this for each model that is being renamed.
     *
     * @param c the operation collection containing the model to be renamed
     * @param elem the operation exemplar that represents the file to be renamed
     * @param newID the new Identity
     * @param rename a boolean indicating whether the model should actually be
     * renamed or just changed in the collection.  Normally this should be true.
     * @param renameFilesToo flag to indicate if the files should be renamed on disk too
     *
     * @throws CADPDMException if any error occurs
     */
    public void updateName(OperationCollection c, OperationElement elem,
            CADIdentifier newID, boolean rename, boolean renameFilesToo) throws CADPDMException {
        LogHolder.debug("Rename ", elem, " to ", newID, " ", LogHolder.wrap(rename));
        CADIdentifier oldID = elem.getCADIdentifier();
        // Renaming to the current identity changes nothing, so no conflict check, rename or map
        // entry is made for it.
        if (oldID.equals(newID))
            return;

        // An existing element with the target identity either aborts the rename or, when conflicts
        // are to be removed, is dropped and recorded as renamed to the new identity, so later
        // reference updates point its users at the new model.
        if (c.contains(newID)) {
            if (!_removeConflict)
                throw new CADException(MSG_CONFLICT, new Object[]{oldID, newID});
            LogHolder.debug("Conflicting names, removing ", oldID);
            c.remove(oldID);
            _cadIDMap.put(oldID, newID);
            _cadIDMapReversed.put(newID, oldID);
        }

        ServiceManager sm = ServiceManagerHolder.get();
        
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        
        Registry r = sm.getRegistry();
        RegistryData rd = null;
        
        // Stamps are read before the rename, while the registry still knows the element by its old
        // identity; updateReferences re-registers the element with these saved stamps once names
        // and files are final.
        if (rename && _register) {
            /* Save the current stamps so that the element can be
               re-registered with them after the names and stamps
               have been updated in updateReferences.
            */
            rd = new RegistryData();
            rd.element = elem;
            rd.cadStamp = r.getCADReferenceStamp(elem);
            rd.pdmStamp = r.getPDMReferenceStamp(elem);
        }

        // In SWIM a master model is renamed on disk alongside its directory, so the target file
        // name is built from the new CAD name plus the old CAD type, e.g. "bracket" and type "prt"
        // give "bracket.prt", and checked before anything is renamed.
        if(sm.isSwim() && elem.isMaster()){
           CADOperationHandler coh = ServiceManagerHolder.get().getCADOperationHandler();
           String oldName = elem.getCADIdentifier().getCADName() + "." + elem.getCADIdentifier().getCADType();
           String newName = newID.getCADName() + "." + elem.getCADIdentifier().getCADType();

           if(elem.getCADFile()!=null && elem.getCADFile().getParentFile()!=null){   
              FileSanitizer fileSanitizer = new FileSanitizerImpl();
              File newFile = fileSanitizer.newFileLogError(elem.getCADFile().getParentFile(),newName);  
             boolean throwException = false;
              //a target file that could not be created or already exists is a conflict
              if(newFile==null){
                  throwException = true;
              }
              else {
                 if(newFile.exists()){
                     throwException = true;
                 }
              }
              if(throwException){
                  String msg = StringUtil.replace(rb, MSG_RENAME_CONFLICT, new String[]{oldName,newName});
                  throw new CADPDMException(msg);
              }
           }
       }
        
        // The maps are only updated after renameModel returns; if it throws, this model is not
        // treated as renamed by updateReferences.
        renameModel(elem, newID, rename, renameFilesToo);

        // _cadIDMap goes from old to new identity and _cadIDMapReversed from new back to old; both
        // are kept in step so that either side can be looked up later.
        _cadIDMap.put(oldID, newID);
        _cadIDMapReversed.put(newID, oldID);
        // Registry data is keyed by the new identity, which is what the element carries when the
        // file-name filter and re-registration run.
        if (rd != null) {
            if (_registryData == null)
                _registryData = new HashMap();
            _registryData.put(newID, rd);
        }
    }
    
    /**
     * This method is called before updateFileNames is called.  Any
     * implementation specific model objects can be lookedup and refreshed.
     * @param c
     * @param elems
     * @throws com.solneno.cadpdm.CADPDMException
     */
    protected void updateCADModelObjects(OperationCollection c, Collection<CADIdentifier> elems ) throws CADPDMException{
    }

    /**
     * Uses the internal CADIdentifier map to update all references to
     * renamed models within the specified operation collection.
     * If the CAD implementation supports configurations, they will be
     * renamed to the new name also.
     *
     * @param c an operation collection for which references need
     * to be updated
     * @param needStampUpdate collection of CADIdentifiers for models whose
     * stamps needed to be updated as a result of renaming their references.
     * For example if a drawing references an assembly that was renamed,
     * its stamp needs to be updated.
     *
     * @throws CADPDMException if any error occurs
     */
    @Override
    public void updateReferences(OperationCollection c, 
            Collection needStampUpdate) throws CADPDMException, 
            UserCancelException {
        updateReferences(c, needStampUpdate, true);
    }
    
    /**
     * Uses the internal CADIdentifier map to update all references to
     * renamed models within the specified operation collection.
     * When changeOldName is false, relationUpdated is not invoked for
     * the relations of the elements.
     * @param c
     * @param needStampUpdate
     * @param changeOldName
     * @throws com.solneno.cadpdm.CADPDMException
     * @throws com.solneno.util.UserCancelException
     */
    public void updateReferences(OperationCollection c,
            Collection needStampUpdate, boolean changeOldName)
            throws CADPDMException, UserCancelException {
        LogHolder.debug("Update references to renamed models");
        ServiceManager sm = ServiceManagerHolder.get();

        if (c == null)
            return;

         // Both maps hold every rename since this helper was created, so a second call acts on
         // earlier renames again.
         boolean hasRenamedModels = _cadIDMap.size() > 0;

        // With nothing renamed and no stamps to refresh there is no work; a null or empty
        // needStampUpdate counts as nothing.
        if (!hasRenamedModels && ObjectUtil.isEmpty(needStampUpdate))
            return;
        
        // The collection is renamed first so that every later lookup through c.get uses the new
        // identities.
        c.rename(_cadIDMap);
        
        if(hasRenamedModels) {
            Iterator iter = c.getIterator();
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                CADRelation[] rels = elem.getRelations();
                int n = rels.length;
                for (int i = 0; i < n; i++) {
                    // The element's identity is read before the relation callback, and compared
                    // after it, because relationUpdated may change the parent's own identity, e.g.
                    // a configuration following its renamed master.
                    CADIdentifier oldId = elem.getCADIdentifier();
                    if(changeOldName) {
                        CADRelation r = rels[i];                        
                        CADIdentifier childOfRelation = r.getChild();
                        // The child identifier in the relation is already the new one after
                        // c.rename, so the reversed map gives the old identity and the forward map
                        // confirms it was renamed.
                        CADIdentifier oldChildID = (CADIdentifier) _cadIDMapReversed.get(childOfRelation);
                        CADIdentifier newChildID =(CADIdentifier) _cadIDMap.get(oldChildID);
                        if(newChildID!=null){
                            relationUpdated(elem, r, oldChildID, newChildID);
                        }else{
                            // the child may be a configuration that was not renamed itself,
                            // so check whether its master model was renamed
                            OperationElement childElem = c.get(childOfRelation);
                            // Only non-master children are looked up through their master; a
                            // master child with no map entry was simply not renamed.
                            if(childElem != null && !childElem.isMaster()){
                                OperationElement masterElem = c.getMaster(childElem);                                
                                CADIdentifier oldMasterID = masterElem == null ? null : (CADIdentifier)_cadIDMapReversed.get(masterElem.getCADIdentifier());
                                CADIdentifier newMasterID = (CADIdentifier)_cadIDMap.get(oldMasterID);
                                if (newMasterID != null) {
                                   relationUpdated(elem, r, oldMasterID, newMasterID);
                                }                                
                            }
                        }       
                    }
                    
                    // Any identity changed by the callback is kept in _cadIDMapConfig so that SWIM
                    // can apply it to the collection in a second rename.
                    CADIdentifier newId = elem.getCADIdentifier();
                    if(!oldId.equals(newId)){
                        _cadIDMapConfig.put(oldId, newId);                                                 
                    }
                }

            }        
        }
        //In SWIM the identities changed while updating relations are renamed again
        if(sm.isSwim() && !_cadIDMapConfig.isEmpty()){
            c.rename(_cadIDMapConfig);                  
            
            // make sure _cadIDMap tells the callers which new identifiers
            // the models were finally given
            Iterator iter = _cadIDMapConfig.keySet().iterator();
            while(iter.hasNext()){
                CADIdentifier keyId = (CADIdentifier)iter.next();
                CADIdentifier newIdValue = (CADIdentifier)_cadIDMapConfig.get(keyId);
                // A key that was itself a renamed model maps back to its original identity;
                // otherwise the key is the original, so the entry ends up as original to final.
                CADIdentifier originalId = (CADIdentifier)_cadIDMapReversed.get(keyId);
                if(originalId == null){
                    originalId = keyId;                    
                }
                _cadIDMap.put(originalId, newIdValue); //replace the top level renames with these new ones 
            }        
        }

        // Subclasses refresh their own model objects here, after all identities are final and
        // before stamps and file names are updated.
        updateCADModelObjects(c, _cadIDMap.values());

        ArrayList doUpdateStamps = new ArrayList();
        
        /*
         * For each model in needStampUpdate, go through the root models
         * of this operation collection and find anything which references
         * it, then add those models to the list to also have their stamps
         * updated.
         */
        if (needStampUpdate != null) {
            // Ids in needStampUpdate are old identities; they are turned into new ones through
            // _cadIDMap, and any whose element is not in the collection are skipped.
            Iterator iter = needStampUpdate.iterator();
            while (iter.hasNext()) {
                CADIdentifier oldParentId = (CADIdentifier) iter.next();
                //need to correct ids that may have been renamed
                CADIdentifier newParentId = (CADIdentifier) _cadIDMap.get(oldParentId);
                if (newParentId == null)
                    newParentId = oldParentId;

                OperationElement elem = c.get(newParentId);
                if (elem == null) {
                    continue;
                }

                // The first pass walks down from each root to collect the model itself, its direct
                // referencers and everything a drawing refers to.
                Iterator iter2 = c.getIteratorRootOnly();
                while (iter2.hasNext()) {
                    if(!doUpdateStamps.contains(elem)) {
                      //don't add twice
                      doUpdateStamps.add(elem);
                    }

                    OperationElement parentElem = (OperationElement) iter2.next();
                    findPointerToRenamedElem(doUpdateStamps,c, newParentId, parentElem);
                }
            }
            //recursively find all the assemblies the changed components
            //are referenced by, up the Assembly-Part Hierarchy
             iter = needStampUpdate.iterator();
             while (iter.hasNext()) {
                CADIdentifier oldParentId = (CADIdentifier) iter.next();
                //need to correct ids that may have been renamed
                CADIdentifier newParentId = (CADIdentifier) _cadIDMap.get(oldParentId);
                if (newParentId == null)
                    newParentId = oldParentId;

                OperationElement elem = c.get(newParentId);
                if (elem == null) {
                    continue;
                }

                Iterator iter2 = c.getIteratorRootOnly();
                while (iter2.hasNext()) {
                    OperationElement parentElem = (OperationElement) iter2.next();
                    ArrayList childElems = null;
                    
                    findParentAssemblies(doUpdateStamps, c, newParentId, parentElem, childElems);
                }
            }
        }

        // With name syncing on, the PDM side is told the new identities of every renamed element
        // still in the collection.
        if(sm.getConfig().getSyncNamesEnable()){
            PDMOperationHandler pdm = sm.getPDMOperationHandler();
            Iterator iter = _cadIDMap.values().iterator();
            List<OperationElement> opElemsList = new ArrayList<OperationElement>();
            while(iter.hasNext()){
               OperationElement elem = c.get((CADIdentifier)iter.next());     
	       if (elem != null) {
	           opElemsList.add(elem);
	       }               
            }
            OperationElement[] elems = opElemsList.toArray(new OperationElement[opElemsList.size()]);
            // The PDM handler is only called when at least one renamed element was found.
            if(!ObjectUtil.isEmpty(elems)){
                LogHolder.log(Log.DEVELOPER_DEBUG,"Updating Permanent Identifiers");
                pdm.updatePermanentIdentifier(elems);
            }
        }                

        if (hasRenamedModels || 
            needStampUpdate != null) {
          try {
                LogHolder.debug("Updating stamps");
                
                // When required-models mode is on, the stamps of exactly the listed models are
                // updated, replacing the set found through references.
                if(_shouldUpdateStampForRequiredModels && needStampUpdate != null) {
                    doUpdateStamps = this.getModelsForUpdateStamps(c, needStampUpdate);
                }
              
                // A failure while updating stamps is only logged, so file names, callbacks and
                // re-registration still run.
                sm.getSynchronizationHandler().updateStamps(c, doUpdateStamps);
            }
            catch (CADPDMException e) {
                LogHolder.debug("Error updating stamps after changing identity", e);
            }
        }
        
        if (hasRenamedModels) {
            Iterator iter = c.getIterator();
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                //the reversed map gives the original identifier of a renamed element
                 CADIdentifier oldID = (CADIdentifier) _cadIDMapReversed.get(elem.getCADIdentifier());
        
                if (oldID != null) {
                    identityUpdated(elem, oldID);
                }
            }
        }

        ObjectFilter f = null;
        // File names are updated only for the elements being re-registered when registry data
        // exists, otherwise for every element that is the target of a rename.
        if (!ObjectUtil.isEmpty(_registryData)) {
            f = new ObjectFilter() {
                @Override
                public Object filter(Object obj) {
                    CADIdentifier id = ((OperationElement) obj).getCADIdentifier();
                    return (_registryData.containsKey(id) ? obj : null);
                }
            };
        }
        else {
            f = new ObjectFilter() {
                @Override
                public Object filter(Object obj) {
                    CADIdentifier id = ((OperationElement) obj).getCADIdentifier();
                    return (_cadIDMap.containsValue(id) ? obj : null);
                }
            };
        }
        sm.getCADOperationHandler().updateFileNames(c, f);

        // Re-registration uses the stamps saved in updateName, so the registry keeps the
        // pre-rename stamps under the new names.
        if (!ObjectUtil.isEmpty(_registryData)) {
            Registry r = sm.getRegistry();
            Iterator iter = _registryData.values().iterator();
            while (iter.hasNext()) {
                RegistryData rd = (RegistryData) iter.next();
                LogHolder.debug("Re-registering ", rd.element);
                r.register(rd.element, rd.cadStamp, rd.pdmStamp);
            }
        }
        
        updateMandatoryAttrMapForRenamedModels();
        LogHolder.debug("All references updated after renaming");

    }



    /**
     *
     * Performs validation using the conditions described in ConsistentIdentityValidator
     * If validation succeeds, then returns true.
     * Otherwise a report is displayed to the user who is asked to confirm
     * whether models should be renamed.
     * <br>
     * If proceed is selected, method will also perform rename operations and
     * update all the references accordingly.
     * <br>
     *
     * @param c the operation collection to be renamed
     * @return true if at the end of this method, all models can be checked in.
     */
    @Override
    public boolean validateConsistentIdentity(OperationCollection c) {
        // With name syncing disabled, validation is skipped and counts as success.
        Config cfg = ServiceManagerHolder.get().getConfig();
        if (!cfg.getSyncNamesEnable()) {
            LogHolder.debug("Not validating consistent identities");
            return true;
        }

        ConsistentIdentityValidator v = new ConsistentIdentityValidator(c);
        
        // With require-all set, every inconsistency is reported as a required rename rather than
        // an optional one.
        if(cfg.getSyncNamesRequireAll()){
            v.setRequireAll();
        }
        
        return validateConsistentIdentity(c, v);
    }

    /**
     * Performs validation using the conditions described in
     * ConsistentIdentityValidator. If validation
     * succeeds, then returns true. Otherwise a report is
     * displayed to the user who is asked to confirm whether
     * models should be renamed. <br> If proceed is selected, method will also
     * perform rename operations and update all the references
     * accordingly. <br>
     *
     * @param c the operation collection to be renamed
     * @param v a custom ConsistentIdentityValidator object used for validation
     * @return true if at the end of this method, all models can be checked in.
     */
    @Override
    public boolean validateConsistentIdentity(OperationCollection c,
            ConsistentIdentityValidator v) {
        return validateConsistentIdentity(c, v, false);
    }
    
    /**
     * Performs validation using the conditions described in
     * ConsistentIdentityValidator. If validation
     * succeeds, then returns true. Otherwise a report is
     * displayed to the user who is asked to confirm whether
     * models should be renamed. <br> If proceed is selected, method will also
     * perform rename operations and update all the references
     * accordingly. <br>
     *
     * @param c the operation collection to be renamed
     * @param v a custom ConsistentIdentityValidator object used for validation
     * @param renameFilesToo flag to indicate if the actual files should be
     * renamed on disk too instead of just the model.
     *
     * @return true if at the end of this method, all models can be checked in.
     */
    @Override
    public boolean validateConsistentIdentity(OperationCollection c,
            ConsistentIdentityValidator v, boolean renameFilesToo) {
        ServiceManager sm = ServiceManagerHolder.get();

        // The same config check is repeated here because this overload can also be called directly
        // with a custom validator.
        if (!sm.getConfig().getSyncNamesEnable()) {
            LogHolder.debug("Not validating consistent identities");
            return true;
        }
        
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.start(MSG_VALIDATE_CONSISTENT_IDENTITIES, -1);
        
        boolean result = true;
        
        AlertHandler ah = sm.getAlertHandler();
        if (v.validate()) {
            LogHolder.debug("Consistent identities validated");
        }
        else if (_doNotPromptForConsistentIdValidation) {
            MessagePrinter mp = new ValidatorPrinter(
                    MSG_RENAME_REQUIRED_DETAIL,
                    MSG_RENAME_OPTIONAL_DETAIL, v);
            _errorMessages = new ArrayList<DetailMessageData>();
            _errorMessages.addAll(mp.getDetailMessages());
            OutputStream os = LogHolder.getOutputStream(3);
            mp.printMessage(new PrintStream(os));
            
            result = false;
        }
        else {
            LogHolder.debug("Inconsistent identities detected");
            MessagePrinter mp = new ValidatorPrinter(
                    MSG_RENAME_REQUIRED_DETAIL,
                    MSG_RENAME_OPTIONAL_DETAIL, v);
            Collection elements = null;

            // Required counts are errors and optional counts warnings; the mix decides which
            // buttons are shown.
            int nRequired = v.getErrorCount();
            int nOptional = v.getWarningCount();

            if (nRequired > 0 && nOptional > 0) {
                String[] btnKeys = new String[]{LABEL_RENAME_ALL,
                        LABEL_RENAME_REQUIRED,
                        LABEL_CANCEL
                        };
                int b = ah.confirm(AlertHandler.WARNING, MSG_RENAME_MIXED,
                        mp, btnKeys);
                // Button index follows the order of btnKeys: 0 renames all, 1 renames only the
                // required elements, anything else cancels.
                if (b == 0)
                    elements = v.getAllElements();
                else if (b == 1)
                    elements = v.getRequiredElements();
                else
                    result = false;
            }
            else if (nRequired > 0) {
                String[] btnKeys = new String[]{LABEL_RENAME_ALL,
                        LABEL_CANCEL
                        };
                int b = ah.confirm(AlertHandler.WARNING, MSG_RENAME_REQUIRED,
                        mp, btnKeys);
                // With only required renames, any answer other than rename-all cancels and fails
                // validation.
                if (b == 0)
                    elements = v.getAllElements();
                else
                    result = false;
            }
            else {
                String[] btnKeys = new String[]{LABEL_RENAME_ALL,
                        LABEL_RENAME_NONE,
                        LABEL_CANCEL
                        };
                int b = ah.confirm(AlertHandler.WARNING, MSG_RENAME_OPTIONAL,
                        mp, btnKeys);
                // With only optional renames, Rename None leaves elements null and the result
                // true, so checking in goes on with the current names.
                if (b == 0)
                    elements = v.getAllElements();
                else if (b == 2)
                    result = false;
            }

            if (elements != null) {
                // Registering is turned on so each renamed model keeps its stamps under its new
                // identity.
                setRegister(true);

                Collection missing = null, skipped = null;
                Iterator iter = elements.iterator();
                try{
                    while (iter.hasNext()) {
                        OperationElement elem = (OperationElement) iter.next();
                        CADIdentifier cadID = elem.getCADIdentifier();
                        // Only elements still in the collection and possibly loaded in CAD are
                        // renamed; the others are reported as missing and fail validation.
                        if (c.contains(cadID) && elem.isInCAD().isTrueOrUnknown()) {
                            CADIdentifier newID = elem.getPDMInfo().getPermanentCADIdentifier();
                            OperationElement oe = c.get(newID);
                            // If an element already holds the permanent identity and may be in
                            // CAD, the rename is skipped and reported as a conflict instead.
                            if (oe != null && oe.isInCAD().isTrueOrUnknown()) {
                                if (skipped == null)
                                    skipped = new HashSet();
                                skipped.add(cadID);
                            }
                            else {
                                // Any element under the permanent identity is removed from the
                                // collection first so updateName does not see a conflict.
                                c.remove(newID);
                                updateName(c, elem, newID, true, renameFilesToo);
                            }
                        }
                        else {
                            result = false;
                            if (missing == null)
                                missing = new ArrayList(4);
                            missing.add(cadID);
                        }
                    }
                }catch(Exception e){
                    result = false;
                    ah.alert(e, MSG_FAIL);
                }

                try{
                    // References are updated even after a failed rename so the collection matches
                    // the models that were renamed.
                    updateReferences(c, null, true);
                }catch (Exception e){
                    result = false;
                    ah.alert(e, MSG_FAIL);
                }

                if (!ObjectUtil.isEmpty(missing)) {
                    mp = new ListPrinter(MSG_MISSING_DETAIL, missing,
                            new String[]{LBL_COLUMN_MODEL});
                    ah.alert(AlertHandler.ERROR, MSG_MISSING, mp);
                }

                if (!ObjectUtil.isEmpty(skipped)) {
                    mp = new ListPrinter(MSG_CONFLICT_DETAIL, skipped,
                            new String[]{LBL_COLUMN_MODEL});
                    // Skipped conflicts are shown with the missing title at a different alert
                    // level, and do not change the result.
                    ah.alert(AlertHandler.INFO, MSG_MISSING, mp);
                }
            }
        }

        return result;
    }

    /**
     * Validates consistent identities without a custom validator, optionally
     * asking the user to confirm and renaming the models to their
     * permanent identities.
     *
     * @param c The OperationCollection to check.
     * @param alert whether the user is asked to confirm
     * @param change whether the models are renamed
     * @return true if all the part are consistently identified, false otherwise
     */
    @Override
    public boolean validateConsistentIdentity(OperationCollection c, boolean alert,
            boolean change) {
        return validateConsistentIdentity(c, alert, change, null);
    }

    /**
     * Validates consistent identities, optionally asking the user to confirm
     * and renaming the models to their permanent identities.
     *
     * @param c The OperationCollection to check.
     * @param alert whether the user is asked to confirm
     * @param change whether the models are renamed
     * @param validator the validator to use, or null for a default one
     * @return true if all the part are consistently identified, false otherwise
     */
    @Override
    public boolean validateConsistentIdentity(OperationCollection c, boolean alert,
            boolean change, Validator validator) {
        ServiceManager sm = ServiceManagerHolder.get();
        if (!sm.getConfig().getSyncNamesEnable()) {
            LogHolder.debug("Not validating consistent identities");
            return true;
        }
        
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.start(MSG_VALIDATE_CONSISTENT_IDENTITIES, -1);
        
        // The validator must be a ConsistentIdentityValidator; a null one is replaced by a default
        // that treats all renames as optional.
        ConsistentIdentityValidator v = (ConsistentIdentityValidator)validator;
        if(v == null){
          v = new ConsistentIdentityValidator(c);
          v.setRequireNone();            
        }
        
        boolean result = v.validate();
        if (result) {
            LogHolder.debug("Consistent identities validated");
            return true;
        }
        
        LogHolder.debug("Inconsistent identities detected");
        AlertHandler ah = sm.getAlertHandler();
        if (alert) {
            MessagePrinter mp = new ValidatorPrinter(MSG_RENAME_EXPORT_REQUIRED_DETAIL,
             MSG_RENAME_EXPORT_OPTIONAL_DETAIL, v);
            // Cancelling the confirmation fails validation without renaming anything.
            result = ah.confirmOKCancel(AlertHandler.WARNING, MSG_RENAME_EXPORT, mp);
            if (!result)
                return false;
        }
        
        if (change) {
            // Conflicts are removed here, so an existing element under a permanent identity is
            // dropped rather than raising an error.
            setRemoveConflict(true);
            try{
                Collection elements = v.getAllElements();
                Iterator iter = elements.iterator();
                while (iter.hasNext()) {
                    OperationElement elem = (OperationElement) iter.next();
                    CADIdentifier newID = elem.getPDMInfo().getPermanentCADIdentifier();
                    // The rename flag is false, so only the collection and maps change; the CAD
                    // models themselves are not renamed.
                    updateName(c, elem, newID, false);
                }
                result = true;
            }catch(Exception e){
                result = false;
                ah.alert(e, MSG_FAIL);
            }
            try{
                // This uses the two-argument form, so relation callbacks are run for the changed
                // identities.
                updateReferences(c, null);
            }catch (Exception e){
                result = false;
                ah.alert(e, MSG_FAIL);
            }
        }
        
        return result;
    }
    
    
    /**
     * Validates that all models are consistently identified.
     * If any issues exist, the user must correct them in their CAD model or PDM representation
     * before proceeding.
     *
     * @param c The OperationCollection to check.
     * @return true if all the part are consistently named in the PDM and CAD systems, false otherwise
     */
    @Override
    public boolean validateConsistentIdentityForAll(OperationCollection c) {
            // Every inconsistency is required here, so any mismatch fails validation.
            ConsistentIdentityValidator v = new ConsistentIdentityValidator(c);
            v.setRequireAll();

            return validateIdentity(c, v);
    }

    /**
     * General purpose identity validation method
     *
     * @param c The OperationCollection to check.
     * @param v the validator object that validates the identities
     * @return true if all the part are consistently named in the PDM and CAD systems, false otherwise
     */
    @Override
    public boolean validateIdentity(OperationCollection c, Validator v) {
        return validateIdentity(c, v, true);
    }

    /**
     * General purpose identity validation method
     *
     * @param c The OperationCollection to check.
     * @param v the validator object that validates the identities
     * @param displayErrorAlert flag used to indicate if the method 
     * should display an Alert to notify of non-consistent CAD ID yet to PDM ID
     * @return true if all the part are consistently named in the PDM and CAD systems, false otherwise
     */
    @Override
    public boolean validateIdentity(OperationCollection c, Validator v, boolean displayErrorAlert) {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
        om.start(MSG_VALIDATE_CONSISTENT_IDENTITIES, -1);
        
        boolean result = v.validate();
        if (result) {
            LogHolder.debug("Consistent identities validated");
            return true;
        }
        
        LogHolder.debug("Inconsistent identities detected");
        AlertHandler ah = sm.getAlertHandler();
        
        // Only errors fail validation; when only warnings remain the result is true.
        if(v.getErrorCount() > 0){            
            if(displayErrorAlert) {
                MessagePrinter mp = new ValidatorPrinter(MSG_RENAME_MUST_UPDATE_NAMES_DETAIL, null, v);
                ah.alert(AlertHandler.ERROR, MSG_RENAME_MUST_UPDATE_NAMES, mp);
            }
            result = false;
        }else{
            //only warnings remain
            result = true;
        }
        
        return result;
    }    
    
    protected void renameModel(OperationElement elem, CADIdentifier newName,
            boolean rename) throws CADPDMException {
        renameModel(elem, newName, rename, false);
    }
    
    protected void renameModel(OperationElement elem, CADIdentifier newName,
            boolean rename, boolean renameFileToo) throws CADPDMException {
        // When rename is false the model is left as it is and only the collection is changed by
        // the caller.
        if (rename) {
            ServiceManagerHolder.get().getCADOperationHandler().rename(elem, newName, renameFileToo);
            // The flag is static and is never reset, so it stays true for the rest of the JVM
            // session once any non-master is renamed.
            if (!elem.isMaster()) {
                _nonMasterRenamePerformed = true;
            }
        }
    }

    /**
     * This method is invoked when various references are updated to
     * correspond to the new identity of renamed models.
     * This method is intended for CAD implementation specific reference
     * updates.
     * This is a callback method that can be overridden by subclases.
     *
     * @param elem
     * @param oldName
     *
     * @throws CADPDMException
     */
    protected void identityUpdated(OperationElement elem, CADIdentifier oldName)
            throws CADPDMException {
    }

    /**
     * This method is invoked when a specific CAD relation is updated
     * within an operation element. This method is intended for CAD
     * implementation specific reference updates.
     * This is a callback method that can be overridden by subclases.
     *
     * @param elem the parent element whose relation was updated
     * @param rel the CAD relation that was updated
     * @param oldCADId the old identity of the child
     * @param newCADId the new identity of the child
     */
    protected void relationUpdated(OperationElement elem,
            CADRelation rel, CADIdentifier oldCADId, CADIdentifier newCADId) {
    }

    /**
     * Holds an element with the CAD and PDM stamps it had before renaming, for re-registering
     * after reference updates.
     */
    private class RegistryData {
        OperationElement element;
        Stamp cadStamp;
        Stamp pdmStamp;
    }

    //marks parentElem for a stamp update if it directly references the renamed
    //element, then follows assembly components and drawing references recursively
    private void findPointerToRenamedElem(ArrayList doUpdateStamps, OperationCollection c,
                                          CADIdentifier renameParentId, OperationElement parentElem){
        ArrayList childElems = new ArrayList();

        CADRelation[] rels = parentElem.getRelations();
        boolean foundOne=false;
        for (int ii=0; ii<rels.length; ++ii) {
             CADRelation childRel = rels[ii];
             CADIdentifier childId = childRel.getChild();
             OperationElement relElem = c.get(childId);
             if(relElem != null){
                // Assembly components are only followed down, never marked here; a drawing's
                // non-component references are followed too, so models reached through a drawing
                // are checked.
                if(childRel.isAssemblyComponent()){
                   childElems.add(relElem);
                   continue;
                 }

                 // A direct non-component reference to the renamed model marks this element for a
                 // stamp update.
                 if(renameParentId.equals(childId)){
                    foundOne = true;
                 }

                 //if the parentElem is a drawing, then 
                 //check all the references
                 if ( parentElem.getCADIdentifier().getCADType().equals(TypeFactory.getFactory().getCADType("DRW")) ||
                      parentElem.getCADIdentifier().getCADType().equals(TypeFactory.getFactory().getCADType("slddrw"))){
                    childElems.add(relElem);
                 }
             }
        }

        // doUpdateStamps is used as an ordered set, so each element is added at most once.
        if(foundOne && !doUpdateStamps.contains(parentElem)){
            doUpdateStamps.add(parentElem);
         }

         Iterator iter = childElems.iterator();
         while (iter.hasNext()) {
              OperationElement childElem = (OperationElement) iter.next();
              findPointerToRenamedElem(doUpdateStamps,c,renameParentId, childElem);
         }
    }

    /**
     * Adds each element not already present, keeping doUpdateStamps free of duplicates.
     */
    private void addToSet(ArrayList doUpdateStamps, ArrayList listToAdd){
        Iterator iter = listToAdd.iterator();

        while(iter.hasNext()){
            OperationElement test = (OperationElement)iter.next();
            if(!doUpdateStamps.contains(test)){
                doUpdateStamps.add(test);
            }
        }
    }

    /**
     * childElems holds the assembly path from the root down to parentElem; when the renamed id is
     * found as a component, the whole path is added for stamp updates.
     */
    private void findParentAssemblies(ArrayList doUpdateStamps, OperationCollection c,
                                      CADIdentifier renameParentId, OperationElement parentElem, ArrayList childElems) {

         // A null childElems starts a new path at the root.
         if(childElems==null){
           childElems = new ArrayList();
           childElems.add(parentElem);
         }

         CADRelation[] rels = parentElem.getRelations();

         for (int ii=0; ii<rels.length; ++ii) {
             CADRelation childRel = rels[ii];
             CADIdentifier childId = childRel.getChild();
             OperationElement relElem = c.get(childId);

             if(relElem != null){
                if(childRel.isAssemblyComponent()){
                   if (renameParentId.equals(childId)) {
                       addToSet(doUpdateStamps, childElems);
                   } else {
                       // recurse into this sub-assembly to look for the renamed component
                       childElems.add(relElem);
                       findParentAssemblies(doUpdateStamps, c, renameParentId, relElem, childElems);

                   }
                 }
                 // The child is taken off the path after it is searched, so sibling branches do
                 // not inherit it.
                 childElems.remove(relElem);
             }
         }

         // parentElem is taken off the path when its subtree is done, leaving the path as it was
         // for the caller.
         childElems.remove(parentElem);
    }
    
    /**
     * Marks if the AbstractRenameHelper should automatically decide
     * how to handle inconsistent CAD ID vs PDM IDs.  Normally,
     * the AbstractRenameHelper asks the user
     * if they want to rename their models.  When this is set, no prompt
     * is shown; the inconsistencies are written to the log, kept for
     * getErrorMessages and validation fails.
     * @param b true to not prompt the user
     */
    @Override
    public void setDoNotPromptForConsistentIdValidations(boolean b){
        _doNotPromptForConsistentIdValidation = b;
    }
    
    /**
     * Obtains the details of the non-consistent CAD Identifiers.
     * When the validateConsistentIdentity is set to not prompt the user,
     * instead of prompting in the form of a dialog box, the information
     * is sent into the trace output and also kept for this method,
     * which can be used to pull out the problem CAD Identifiers if desired.
     * @return the detail messages, or null if none were collected
     */
    @Override
    public Collection<DetailMessageData> getErrorMessages(){
        return _errorMessages;
    }
    
    /**
     * Sets whether the mandatory attribute values map is updated for renamed models.
     * @param b true to move the values to the new identifiers
     * 
     */
    @Override
    public void setUpdateMapForNewCADIdentifiers(boolean b){
        this._updateMap = b;
    }
    
    /**
     * When enabled, mandatory attribute values stored under an old identity are moved to the new
     * identity; entries with no values are left alone.
     */
    public void updateMandatoryAttrMapForRenamedModels() {
        if (!_updateMap) {
            return;
        }
        else {
            PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
            HashMap<CADIdentifier, AttributeValueCollection> mandatoryAttrMap = pdm.getMandatoryAttrValuesMap();        
        
            Iterator<Map.Entry<CADIdentifier, CADIdentifier>> iter = _cadIDMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<CADIdentifier, CADIdentifier> entry = iter.next();
                CADIdentifier oldID = entry.getKey();
                AttributeValueCollection avc = mandatoryAttrMap.get(oldID);
                if (avc == null) {
                    continue;
                }
                // The old key is removed before the new one is put, so an identity renamed to
                // itself would end up still holding its values.
                mandatoryAttrMap.remove(oldID);
            
                CADIdentifier newId = entry.getValue();
                mandatoryAttrMap.put(newId, avc);
            }
        }
    }
    
    /**
     * Returns the elements whose current identity is in needStampUpdate, in collection order.
     */
    private ArrayList getModelsForUpdateStamps(OperationCollection c, Collection needStampUpdate) {
        ArrayList elems = new ArrayList();
        Iterator<OperationElement> iter = c.getIterator();
        while (iter.hasNext()) {
            OperationElement elem = iter.next();
            if (needStampUpdate.contains(elem.getCADIdentifier())) {
                elems.add(elem);
            }
        }
        return elems;
    }
    
    /**
     * Calling this method with a true will mean that updateReferences
     * updates the stamps of the models whose identifiers are in its
     * needStampUpdate collection.
     * Calling this method with false will mean that updateReferences
     * updates the stamps of the models found through their references.
     * @param b 
     */
    @Override
    public void setShouldUpdateStampForRequiredModels(boolean b){
       this._shouldUpdateStampForRequiredModels = b;
    }    
}
