/*
 * Builds a CADStructureSyncCollection that describes parent assemblies and their child occurrences
 * for BOM syncing, using the elements of a CheckOutCollection. getBOMSyncStructureData first picks
 * starting assemblies: displayed elements, or roots of the operation when the display check is
 * skipped, with drawings contributing their assembly children. It then walks the structure
 * breadth-first, one level per pass, until no models remain or a level limit stops it. For each
 * assembly a parent entry receives its child occurrences, a delete action taken from relation
 * selection types, and a sync action derived from the command's action. Subclasses supply the
 * child identifier, the suppressed flag and the occurrence CAD type.
 */
package com.solneno.cadpdm;

import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class CADBOMSyncDataHelper {

    /**
     * Source of all element lookups (get, getAny, getMaster) and of the multi-dataset exclusion
     * switch; when null, model selection returns an empty list.
     */
    private CheckOutCollection _c = null;

    /**
     * Created once per helper and filled cumulatively, so every call to getBOMSyncStructureData
     * returns and logs this same instance.
     */
    private CADStructureSyncCollection _cadStructureSyncCollection = null;


    private boolean _skipDisplayCheckWhileSelectingModelsForBOMSync = false;
    private boolean _includeInSessionCheckWhileSelectingModelsForBOMSync = false;
    /**
     * Action requested by the command; getModelCADSyncAction narrows it per model, and it also
     * gates logging and the level cut-off.
     */
    private CADStructureSyncParentData.CADSyncAction _commandCadSyncAction;

    // This flag is used to decide whether to include BOM attributes at all level or
    // not.
    private boolean _performBOMAttrAtAllLevel = true;

/**
 * Built lazily by getForeignDSTypeCADTypeMap; keys are lowercase file extensions because lookups
 * lowercase the extension first.
 */
private HashMap<String, String> _foreignDatasetTypeCADTypeMap = null;
   
    
    public CADBOMSyncDataHelper(CheckOutCollection c,
            boolean skipDisplayCheckWhileSelectingModelsForBOMSync,  
            boolean _includeInSessionCheckWhileSelectingModelsForBOMSync,
            CADStructureSyncParentData.CADSyncAction cadSyncAction) {
        _c =  c; 
        _cadStructureSyncCollection = new CADStructureSyncCollection(); 
        this._skipDisplayCheckWhileSelectingModelsForBOMSync = skipDisplayCheckWhileSelectingModelsForBOMSync;
        this._commandCadSyncAction = cadSyncAction;
        this._includeInSessionCheckWhileSelectingModelsForBOMSync =_includeInSessionCheckWhileSelectingModelsForBOMSync;
        // Read once here as the inverse of the one-level-only setting;
        // isSyncingAllowedAtCurrentLevel reads the same setting again on each call.
        this._performBOMAttrAtAllLevel = !ServiceManagerHolder.get().getConfig().getCheckOutBOMAttributeMappingOneLevelOnly();
    }
    
    private HashMap<String, String> getForeignDSTypeCADTypeMap() {
        // Rebuilt whenever the map is empty, not only when it is null. For example, an extension
        // that lowercases to "catpart" is looked up and replaced by "CATPart".
        if (ObjectUtil.isEmpty(_foreignDatasetTypeCADTypeMap)) {
            _foreignDatasetTypeCADTypeMap = new HashMap<String, String>();
            _foreignDatasetTypeCADTypeMap.put("proprt", "PRT");
            _foreignDatasetTypeCADTypeMap.put("proasm", "ASM");
            _foreignDatasetTypeCADTypeMap.put("ugmaster", "PRT");

            _foreignDatasetTypeCADTypeMap.put("aipart", "ipt");
            _foreignDatasetTypeCADTypeMap.put("aiassembly", "iam");

            _foreignDatasetTypeCADTypeMap.put("catpart", "CATPart");
            _foreignDatasetTypeCADTypeMap.put("catproduct", "CATProduct");

            _foreignDatasetTypeCADTypeMap.put("se part", "par");
            _foreignDatasetTypeCADTypeMap.put("se assembly", "asm");
            _foreignDatasetTypeCADTypeMap.put("directmodel", "jt");
        }
        return _foreignDatasetTypeCADTypeMap;
    }

    private CheckOutCollection getCollection() {
        return _c;
    }
    
    private CADStructureSyncCollection getStructureSycCollection() {
        return  _cadStructureSyncCollection;
    }
    

    /**
     * This Method calculates and returns the bom parent and children  structure data 
     * for syncing CADBOM for the models which are visibile in CAD session
     *  
     * @return CADStructureSyncCollection
     */
    public CADStructureSyncCollection getBOMSyncStructureData() {

        LogHolder.entering("CADBOMSyncDataHelper.getBOMSyncStructureData");
        // Selected models may contain duplicates; they collapse when addStructureSyncData puts
        // their identifiers into hash sets.
        List<OperationElement> selectedModels = getModelsSelectedForDisplay();

        Iterator<OperationElement> iter = selectedModels.iterator();
        addStructureSyncData(iter);

       // Logs the whole accumulated collection, including parents added by earlier calls on this
       // helper.
       _cadStructureSyncCollection.log();
        LogHolder.exiting("CADBOMSyncDataHelper.getBOMSyncStructureData");
        return _cadStructureSyncCollection;
    }


 
   
    /**
     * Splits the starting models into normal and multi-dataset ones; multi-dataset roots are only
     * reported in a warning and never get parent data. The remaining set then drives a level loop
     * in which each pass replaces modelsToProcess with the children found at that level.
     */
    private void addStructureSyncData(Iterator<OperationElement> iter) {

        HashSet<CADIdentifier> nextlevelMultiDSModels;
        HashSet<CADIdentifier> multiDSChildren = new HashSet<CADIdentifier>();
        HashSet<CADIdentifier> modelsToProcess = new HashSet<CADIdentifier>();
        while (iter.hasNext()) {
            OperationElement elem = iter.next();
            if (hasMultipleDataSets(elem) == false) {
                modelsToProcess.add(elem.getCADIdentifier());

            } else {
                multiDSChildren.add(elem.getCADIdentifier());
            }

        }
        // Joins the multi-dataset identifiers with ", ", e.g. A then B gives "A, B"; order follows
        // hash-set iteration and is not stable.
        String multiDSCadIds = "";
        Iterator<CADIdentifier> miter = multiDSChildren.iterator();
        while (miter.hasNext()) {
            CADIdentifier id = miter.next();
            String cADId = id.getCADIdForMessage();
            multiDSCadIds = ObjectUtil.isEmpty(multiDSCadIds) ? cADId : multiDSCadIds + ", " + cADId;
        }

        if (ObjectUtil.isEmpty(multiDSCadIds) ==  false) {
            String log = "CAD models contains multiple datasets under same item revision in Teamcenter and hence will not be synced = " + multiDSCadIds;
            LogHolder.log(Log.WARNING, log);
        }

        // Starts at 0 so the first pass runs as level 1, the level at which attribute rules treat
        // models as top-level.
        int level = 0;

        // Ends when a pass yields no children, which also happens for assemblies already added,
        // since addStructureSyncData returns an empty list for a parent that is already present.
        while (!ObjectUtil.isEmpty(modelsToProcess)) {
            level++;
            // A negative limit means unlimited; with a limit of 2, levels 1 and 2 run and the loop
            // breaks when level becomes 3.
            int allowedLevel = getOpenLevel();
            if (allowedLevel >= 0 && level > allowedLevel) {
                break;
            }
            if (isSyncingAllowedAtCurrentLevel(level) == false) {
                break;
            }

            nextlevelMultiDSModels = new HashSet<CADIdentifier>();
            modelsToProcess =  processModelForBOMSyncStructureData(modelsToProcess, nextlevelMultiDSModels, level);
        }

        return;
    }
    
    /*
     * This method returns true if the syncing is allowed at current level
     * based on the BOM attribute mapping one level only setting
     */
    private boolean isSyncingAllowedAtCurrentLevel(int currentLevel) {
        // Returns false only in one case; every other command action allows all levels.
        boolean result = true;
        boolean attrMappingOneLevelOnly = ServiceManagerHolder.get().getConfig().getCheckOutBOMAttributeMappingOneLevelOnly();
        // Example: command OCC_ATTRIBUTES_ONLY, one-level-only set, level 2 gives false, so the
        // traversal stops after level 1.
        if (this._commandCadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY) 
                && attrMappingOneLevelOnly && currentLevel > 1) {
            result = false;      
        }
        return result;
    }

    /**
     * Helper Function to add Structure sync data for the input model. 
     * 
     * @param elem
     * @param multiDSChildren
     * @param level
     * @return
     */
    private ArrayList<CADIdentifier> addStructureSyncData(OperationElement elem, HashSet<CADIdentifier> multiDSChildren, int level) {
        // Non-assemblies and assemblies already in the collection return this empty list, so
        // nothing below them is queued again.
        ArrayList<CADIdentifier> addedChildren = new ArrayList<CADIdentifier>();
        CADOperationHandler cadHandler = ServiceManagerHolder.get().getCADOperationHandler();
        if (cadHandler.isAssembly(elem)) {
            CADStructureSyncCollection parentDataCollection = getStructureSycCollection();

            CADStructureSyncParentData parentData = new CADStructureSyncParentData(elem.getCADIdentifier());
            // The parent is registered before its children are filled, so a later encounter of the
            // same assembly, through a shared sub-assembly or a cycle, is skipped.
            if (parentDataCollection.hasParentData(parentData) == false) {
                parentDataCollection.addParentData(parentData);
                HashSet<CADIdentifier> accessRestrictedLegacyCADOccIDChildren = new HashSet<CADIdentifier>();
                HashSet<CADIdentifier> multiDSChildrenForCurreModel = new HashSet<CADIdentifier>();
                
                addedChildren = addChildOccurrences(parentData, elem, multiDSChildrenForCurreModel, accessRestrictedLegacyCADOccIDChildren, level);
                
                // Per-parent sets keep the log from addChildOccurrences limited to this parent;
                // the multi-dataset children are then merged into the caller's set.
                multiDSChildren.addAll(multiDSChildrenForCurreModel);
                // Any access-restricted child, or a parent that itself has multiple datasets, is
                // passed on so that getModelCADSyncAction restricts this parent's sync action.
                boolean hasAccessRestrictedChild = (accessRestrictedLegacyCADOccIDChildren.size() == 0 )? false : true;

                // An access restricted child or multiple datasets of the parent
                // limit the sync action of the parent
               
                setSyncAndDeleteAction(parentData, elem, (hasAccessRestrictedChild || hasMultipleDataSets(elem)));
            }
        }
        return addedChildren;

    }


    /**
     * Chooses the delete action from loaded relations, then from filtered relations, then defaults
     * to DELETE_AS_DELETE, so the value passed to getModelCADSyncAction is never null.
     */
    private void setSyncAndDeleteAction(CADStructureSyncParentData parentData, OperationElement parentElem, boolean hasAccessRestrictedChildOrIsMultiDataset) {
        // If the cad Occurrence for the parent  of all the child occurrences in parent's 
        //assembly is selected then delete Action = DELETE_AS_DELETE
        // If cad occurrence of only few child occurrences in parent's assy is selected 
        // then delete action = DELETE_AS_HIDE .
        CADRelation[] rels = parentElem.getRelations();
        // A null result means no assembly-component relation carried a parent, child or current
        // selection.
        CADStructureSyncParentData.DeleteActionType delActionType = getDeleteActionType(rels);

        if (delActionType == null) {
            rels = parentElem.getFilteredRelations();
            if (rels.length > 0) {

                delActionType = getDeleteActionType(rels);
            }

        }
        if (delActionType == null) {
            delActionType = CADStructureSyncParentData.DeleteActionType.DELETE_AS_DELETE;
        }
        // The sync action is computed after the delete action because DELETE_AS_HIDE forces a
        // structure-syncing action.
        CADStructureSyncParentData.CADSyncAction modelCadSyncAction = getModelCADSyncAction(parentElem, hasAccessRestrictedChildOrIsMultiDataset, delActionType);
        // Structure-syncing actions record whichever delete action was chosen; other actions
        // record it only when it is DELETE_AS_HIDE.
        if (modelCadSyncAction == CADStructureSyncParentData.CADSyncAction.STRUCTURE_AND_OCC_ATTRIBUTES ||
                modelCadSyncAction == CADStructureSyncParentData.CADSyncAction.STRUCTURE_ONLY  ) {
            parentData.setDeleteActionType(delActionType);
        } else if (delActionType == CADStructureSyncParentData.DeleteActionType.DELETE_AS_HIDE) {
            // For NO_SYNC and attr syncing only DELETE_AS_HIDE is set
            parentData.setDeleteActionType(delActionType);
        }
        parentData.setCADSyncAction(modelCadSyncAction);
        
    }




    private CADStructureSyncParentData.DeleteActionType getDeleteActionType(CADRelation[] rels) {
        // Scans only assembly-component relations: a parent-node selection wins at once with
        // DELETE_AS_DELETE, and child or current selections alone give DELETE_AS_HIDE. Example:
        // selections [CHILD, PARENT] set mayBePartial, then PARENT breaks out, giving
        // DELETE_AS_DELETE. An empty array or no matching selection gives null.
        CADStructureSyncParentData.DeleteActionType result = null;
        boolean mayBePartial = false;
        boolean fullSelection = false;
        for (CADRelation rel : rels) {
            if (rel.isAssemblyComponent()) {
                if (rel.getSelectionType() == CADRelation.SelectionType.PARENT_NODE_SELECTED) {
                    fullSelection = true;
                    // If this flag is true then break and then return delete-as-delete
                    break;
                }
                if (rel.getSelectionType() == CADRelation.SelectionType.CHILD_NODE_SELECTED ||
                        rel.getSelectionType() == CADRelation.SelectionType.CURRENT_NODE_SELECTED) {
                    mayBePartial = true;

                }
            }
        }
        if (fullSelection) {
            result = CADStructureSyncParentData.DeleteActionType.DELETE_AS_DELETE;
        } else if (mayBePartial) {
            result = CADStructureSyncParentData.DeleteActionType.DELETE_AS_HIDE;
        }
        return result;
    }



    private ArrayList<CADIdentifier> addChildOccurrences(CADStructureSyncParentData parentData, OperationElement elem,
            HashSet<CADIdentifier> multipleDataSetChildren, HashSet<CADIdentifier> accessRestrictedLegacyCADOccIDChildren, int level) {
        // Holds only children from loaded relations; these become the next traversal level.
        ArrayList<CADIdentifier> childrenForCADStruct = new ArrayList<CADIdentifier>();
        // A null element yields no occurrences and no log.
        if (elem == null) {
            return childrenForCADStruct;
        }
        CADRelation[] relations = elem.getRelations();
        String parentCADID = null;
        // Without parent data no identifier is set, so the log below omits the per-parent header
        // line.
        if (parentData != null) {
            parentCADID =   elem.getCADIdentifier().getCADIdForMessage();
        }

        populateChildOccurrences(parentData, relations, childrenForCADStruct, multipleDataSetChildren, accessRestrictedLegacyCADOccIDChildren, level);
        // Populate filtered occurence i.e occ which are present in  CAD but not loaded in session
        CADRelation[] filteredRelations = elem.getFilteredRelations();
        // Filtered relations (present in CAD but not loaded) add occurrences to the parent but
        // pass a null list, so their children are never traversed further.
        populateChildOccurrences(parentData, filteredRelations, null, multipleDataSetChildren,accessRestrictedLegacyCADOccIDChildren, level);
        // Logged after both passes so that the two sets cover loaded and filtered relations.
        logMessageForParentNotSynced(multipleDataSetChildren, accessRestrictedLegacyCADOccIDChildren, parentCADID);

        return childrenForCADStruct;

    }



    private void logMessageForParentNotSynced(HashSet<CADIdentifier> multipleDataSetChildren,
            HashSet<CADIdentifier> accessRestrictedLegacyCADOccIDChildren, String parentCADID) {
        // Log message for parent models not having synced bcoz of empty/legacy occ cadID.
        if (this._commandCadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY) == false && 
                ((multipleDataSetChildren.size() > 0) ||(accessRestrictedLegacyCADOccIDChildren.size() > 0))) {
            if (parentCADID != null)  {
                String logString = "";
                // Without restricted children the header holds only the model identifier and the
                // closing sentence, with no reason text between them.
                if (accessRestrictedLegacyCADOccIDChildren.size() > 0) {
                    logString =  logString + " conatins an access " + 
                            "restricted child/children with empty/legacy cadOccurrence Identifier ";
                }
                LogHolder.log(Log.INFO,  
                        "CAD model " +parentCADID, 
                        logString ,  
                        "in Teamcenter." + "Structure syncing for such model will not be performed." 
                        );
            }
            // Lists every excluded child, one log entry each, in hash-set order.
            if (multipleDataSetChildren.size() > 0) {
                LogHolder.log(Log.INFO,"Following is the list of models with multiple datasets ", 
                        "under same Item Revision which will not be synced");
                Iterator<CADIdentifier> iter = multipleDataSetChildren.iterator();
                while (iter.hasNext()) {
                    LogHolder.log(Log.INFO, iter.next() + "\n"); 
                }  
            }
            if (accessRestrictedLegacyCADOccIDChildren.size() > 0) {
                LogHolder.log(Log.INFO,"Following is the list of child/children having access restriction ", 
                        "with Legacy CAD Occurrence Identifier which will not be synced");
                Iterator<CADIdentifier> iter = accessRestrictedLegacyCADOccIDChildren.iterator();
                while (iter.hasNext()) {
                    LogHolder.log(Log.INFO, iter.next() + "\n"); 
                }  
            }
        }
    }


    private void populateChildOccurrences(CADStructureSyncParentData parentData, CADRelation[] relations,
            ArrayList<CADIdentifier> childrenCADIdentifier, HashSet<CADIdentifier> multipleDataSetChildren,
            HashSet<CADIdentifier> accessRestrictedLegacyCADOccIDChildren, int level) { 

        // Only assembly components that pass canParticipateInSyncing are considered; that check
        // also fills the two sets the caller passed in.
        for (CADRelation rel : relations) {
            if (rel.isAssemblyComponent()) {
                if (canParticipateInSyncing(rel, multipleDataSetChildren, accessRestrictedLegacyCADOccIDChildren) == true) {
                    // A multi-dataset child still gets an occurrence, marked to skip add or
                    // replace, but is kept off the next-level list below.
                    if (parentData != null) {
                        CADStructureSyncChildOcc childOcc = initializeCADStructureSyncChildOcc(rel, multipleDataSetChildren, level);
                        // Null means the child is unreadable and has an empty or "0" occurrence
                        // id, so no occurrence is recorded.
                        if (childOcc != null) {
                            parentData.addChildOccurrence(childOcc);
                        }
                    }
                    // Skip multiDataset child
                    if (!multipleDataSetChildren.contains(rel.getChild()) && childrenCADIdentifier != null) {
                        childrenCADIdentifier.add(rel.getChild());
                    }
                } 
            } 
        }
    }

    private boolean canParticipateInSyncing(CADRelation rel, HashSet<CADIdentifier> multipleDataSetChildren, 
            HashSet<CADIdentifier> accessRestrictedLegacyCADOccIDChildren) {
        // An unreadable child is excluded only when its occurrence id is null, empty or legacy; an
        // unreadable child with a usable id still takes part.
        boolean result = true;
        if (isAccessestricted(rel) == true) {

            CADOccIdentifier cadOccID = rel.getCADOccIdentifier();
            if (cadOccID ==null || ObjectUtil.isEmpty(cadOccID.toString()) || cadOccID.isLegacy()) {
                accessRestrictedLegacyCADOccIDChildren.add(rel.getChild());
                result = false;
            }

        }
        if (result) {

            // A child missing from the collection gives null, which hasMultipleDataSets treats as
            // single-dataset.
            OperationElement elem = this._c.get(rel.getChild());
            if (hasMultipleDataSets(elem) == true) {
                multipleDataSetChildren.add(elem.getCADIdentifier());
            }
        }
        return result;
    }

    private boolean hasMultipleDataSets(OperationElement elem) {
        // Multi dataset not supported for BOM syncing 
        boolean result = false;
        // Multi-dataset detection is off unless the collection asks to exclude such item
        // revisions; the PDM handler then decides.
        if (elem != null && this._c.excludeMultiDatasetItemRevisionForBOMSync() == true) {
            ServiceManager sm = ServiceManagerHolder.get();
            PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
            if (pdmOH.hasMultiDataset(elem)) {
                result = true;
            }
        }
        return result;
    }



    private CADStructureSyncChildOcc initializeCADStructureSyncChildOcc(CADRelation rel, HashSet<CADIdentifier> multipleDataSetChildren, int level) {

        // Both the identifier and the file name are resolved before the suppression test, whatever
        // its outcome.
        CADIdentifier childCADId = getChildCadIdentifier(rel);
        String occFileName = getCADOccurrenceFileName(rel);

        CADStructureSyncChildOcc result = null;
        String cadOccId = null;
        // cadOccId stays null when the identifier is empty, which makes the second test below
        // false.
        if (ObjectUtil.isEmpty(rel.getCADOccIdentifier()) == false) {
            cadOccId = rel.getCADOccIdentifier().toString();
        }
        
        // Do not create child occurrence for those occurrences which are suppressed in CAD i.e
        // unreadable 
        if (childCADId.getCADType().toString().equalsIgnoreCase("UNREADABLE") == false || 
                (ObjectUtil.isEmpty(cadOccId) == false && cadOccId.equalsIgnoreCase("0") == false) ) {


            // Reached when the child is readable, or when it is unreadable but has an occurrence
            // id that is neither empty nor "0". Example: unreadable with "0" gives null;
            // unreadable with "abc" gives an occurrence.
            result = new CADStructureSyncChildOcc(childCADId, rel.getCADOccIdentifier(),rel.getMatrix());   
            result.setSuppressed(getSuppressedFlagForChildOcc(rel)) ;
            result.setOccFileName(occFileName);
            // A failure to set the CAD type is logged and the occurrence is still returned without
            // that type.
            try {
                setChildCADOccCADType(result, rel);
            } catch (ProgrammerException e) {
                LogHolder.log(e);
            } catch (CADPDMException e) {
                LogHolder.log(e);
            }
            // Adding or replacing is skipped for non UG geometry, access restricted and multi dataset children.
            result.setSkipAddOrReplaceOccurrence(!rel.isUGGeometry() || isAccessestricted(rel) || multipleDataSetChildren.contains(rel.getChild()));

            // Level 1 always receives BOM attributes; deeper levels receive them only when the
            // one-level-only setting is off.
            if (level <= 1 || this._performBOMAttrAtAllLevel) {
                addBOMAttributes(rel, result);
            }

        }
        
        
        return result;
    }
    

    /**
     * Called once per created child occurrence; both checked exceptions are caught and logged by
     * the caller.
     */
    protected abstract void setChildCADOccCADType(CADStructureSyncChildOcc childOcc, CADRelation rel)
            throws ProgrammerException, CADPDMException;


    private String getCADOccurrenceFileName(CADRelation rel) {
        
        String result = null;
        // A null relation or collection gives a null file name.
        if (!ObjectUtil.isEmpty(rel) && !ObjectUtil.isEmpty(this._c)) {
            
            CADIdentifier occCADId =   rel.getChild();
            OperationElement occElem = this._c.getAny(occCADId);
            
            if (ObjectUtil.isEmpty(occElem) == false) {
                // Non-master elements are replaced by their master, whose file supplies the name.
                if (occElem.isMaster() == false) { 
                    occElem = this._c.getMaster(occElem);
                }
                CADFile file = occElem.getCADFile();
                
                // Without a file, or when the element is absent from the collection, the name is
                // derived from the occurrence identifier.
                if(ObjectUtil.isEmpty(file)) {
                    CADOccIdentifier cadOccID = rel.getCADOccIdentifier();
                    result = getFileNamefromCADOccID(cadOccID);

                } else {
                    result = file.getName();
                }
                
            } else {
                CADOccIdentifier cadOccID = rel.getCADOccIdentifier();
                result = getFileNamefromCADOccID(cadOccID);
            }
            
            
        }
        
        return result; 
    }

    private String getFileNamefromCADOccID(CADOccIdentifier cadOccID) {
        String result = null;
        // An empty identifier gives null.
        if (ObjectUtil.isEmpty(cadOccID)) {
            return result;
        }
        String stringOccID = cadOccID.toString();
        String cadOccFileName = cadOccID.getOccFileName();

        // Ids containing "|" use the occurrence file name unchanged; other ids have their
        // extension mapped.
        if (stringOccID.contains("|")) {
            result = cadOccFileName;
        } else if (ObjectUtil.isEmpty(cadOccFileName) == false) {

            String[] nameAndExt  = FileUtil.nameAndExtension(cadOccFileName);
            // No extension gives null. A known extension is replaced, e.g. one that lowercases to
            // "catpart" becomes "CATPart"; an unknown one such as "xyz" keeps its original case.
            if (ObjectUtil.isEmpty(nameAndExt[1])==false) {
                String fileType = nameAndExt[1].toLowerCase();
                fileType = getForeignDSTypeCADTypeMap().get(fileType);
                if (ObjectUtil.isEmpty(fileType)) {
                    fileType = nameAndExt[1];
                }
                result = FileUtil.joinPathAndExt(nameAndExt[0], fileType);
            }
        }
        
        return result;
    }

    /**
     * Supplies the suppressed flag set on each created child occurrence.
     */
    protected abstract boolean getSuppressedFlagForChildOcc(CADRelation rel);


    /**
     * Supplies the child identifier whose CAD type drives the unreadable test in
     * initializeCADStructureSyncChildOcc.
     */
    protected abstract CADIdentifier getChildCadIdentifier(CADRelation rel);


    private void addBOMAttributes(CADRelation rel, CADStructureSyncChildOcc childOcc) {
        AttributeValueCollection attrValueColl = rel.getBomAttributes();
        // A null collection adds nothing; attributes with null values are skipped, and the rest
        // are stored as strings keyed by their CAD name.
        if (attrValueColl != null) {
            Iterator iter =   attrValueColl.getIterator();

            while (iter.hasNext()) {

                AttributeValue attrValue = (AttributeValue) iter.next();
                Object objAttrVal = attrValue.getValue();
                if (objAttrVal != null) {
                    String attrCADName = attrValue.getCADName().toString();
                    String attrValueStr = objAttrVal.toString();
                    childOcc.addOccurrenceAttribute(attrCADName, attrValueStr);
                }
            }
        }

    }


    /**
     * This Method adds structure sync data for the models in modelsForCADStruct and
     * returns the CADIdentifiers of their children
     *  
     * @param modelsForCADStruct
     * @param nextLevelMultiDSChildren
     * @param level
     * @return Set of CADIdentifiers of models for next level syncing
     */
    private HashSet<CADIdentifier> processModelForBOMSyncStructureData(HashSet<CADIdentifier> modelsForCADStruct, HashSet<CADIdentifier> nextLevelMultiDSChildren, int level) {

        HashSet<CADIdentifier> nextLevelChildren = new HashSet<CADIdentifier>();

        if (modelsForCADStruct.isEmpty()) {
            return nextLevelChildren;
        }
        // Visits every model of the current level; the children collected form the next level,
        // merged through the set so repeated children appear once.
        Iterator<CADIdentifier> iter = modelsForCADStruct.iterator();
        OperationCollection  c = getCollection() ;
        OperationElement elem = null;   
        

        while (iter.hasNext()) {

            CADIdentifier cadID = iter.next();
            elem = c.getAny(cadID);
            // Identifiers absent from the collection are skipped silently.
            if (elem != null) {
                ArrayList<CADIdentifier> children = addStructureSyncData(elem, nextLevelMultiDSChildren, level);
                nextLevelChildren.addAll(children);
            }
            // Removes each visited identifier, so the set passed in is empty on return; the caller
            // replaces it with the returned set.
            iter.remove();

        }

        return nextLevelChildren;
    }


 
    private List <OperationElement> getModelsSelectedForDisplay() {
        List <OperationElement> result = new ArrayList<OperationElement>();
        
        OperationCollection  c =  getCollection();
        if (c == null) {
            return  result;
        }
        
        List <OperationElement> rootOfOperation = new ArrayList<OperationElement>();

        // Every element is cast to CheckOutElement, so the collection must hold only that type.
        Iterator iter =c.getIterator();
        while (iter.hasNext()) {
            CheckOutElement elem = (CheckOutElement) iter.next();
             
            // When the display check is skipped, the roots of the operation are used regardless of visibility.
            if (!_skipDisplayCheckWhileSelectingModelsForBOMSync && elem.isDisplay()) {

                result.addAll(getparentModelsForSyncing(elem));
                 
            } else if (elem.isRootOfOperation()) {
                rootOfOperation.addAll(getparentModelsForSyncing(elem));
            }
        }
       
        if (_skipDisplayCheckWhileSelectingModelsForBOMSync) {
            result = rootOfOperation;
        }
        return result;
    }
    
    private List<OperationElement> getparentModelsForSyncing(OperationElement elem) {
        // An assembly contributes itself when it passes the in-session test; a drawing contributes
        // the assemblies among its direct children, found with get. Other elements, and assemblies
        // failing the test that are not drawings, contribute nothing.
        List<OperationElement> result = new ArrayList<OperationElement>();
        ServiceManager sm = ServiceManagerHolder.get();
        CADOperationHandler cad = sm.getCADOperationHandler();
        OperationCollection c =  getCollection();
        if (c == null) {
            return  result;
        }
        if (cad.isAssembly(elem) && isInSessionCheckRequired(elem )) { 
            result.add(elem);
             
        } else if (cad.isDrawing(elem)) {
            CADRelation[] rels = elem.getRelations();
            for (CADRelation rel : rels) {
                OperationElement child = c.get(rel.getChild());
             
                if (child != null && cad.isAssembly(child)) {
                    result.add(child);
                }
            } 
              
        }
        return result;
    }


    private boolean isInSessionCheckRequired( OperationElement elem) {
        // Returns true, meaning the element passes, unless the in-session check is enabled and the
        // element is not in CAD.
        boolean result = true;
        if (this._includeInSessionCheckWhileSelectingModelsForBOMSync) {
            if (elem.isInCAD().isTrue() == false) {
                result = false;
            } 
        }
        
        return result;

    }

     

    protected boolean isAccessestricted(CADRelation rel) {
        // True only when the child's CAD type reads "unreadable" in any case; subclasses may
        // override this test.
        boolean result = false;

        CADIdentifier cadID = rel.getChild();
        String cadType = cadID.getCADType().toString();
        if (cadType != null) {
            if (cadType.equalsIgnoreCase("unreadable")) {
                result = true;
            }
        }
        return result;
    }
 

    /**
     * Returns the the sync action for the model
     * 
     * @param elem
     * @param hasAccessRestrictedChildOrIsMultDS
     * @param delActionType
     * @return
     */
    private CADStructureSyncParentData.CADSyncAction 
                getModelCADSyncAction(OperationElement elem, boolean hasAccessRestrictedChildOrIsMultDS, 
                    CADStructureSyncParentData.DeleteActionType delActionType) {
        
        // NO_SYNC remains when no branch below matches.
        CADStructureSyncParentData.CADSyncAction modelCADSyncAction = CADStructureSyncParentData.CADSyncAction.NO_SYNC;
        CheckOutElement cElem = ((CheckOutElement)elem);
        // A required structure sync is kept for an element not fetched for geometry only if the
        // element is in CAD.
        boolean structSyncRequired = cElem.isCADBOMStructureSyncRequired();
        
        // See if CADStructure syncing is required or not 
        // If the cad file was not fetched, structure is synced only when
        // the model is in CAD.
        if (structSyncRequired && cElem.isNotFetchedForUGGeometry()) {
            structSyncRequired = false;
            if (cElem.isInCAD().isTrue()) {
                structSyncRequired = true;
            }
        }
        boolean attrSyncRequired =  cElem.isCADBOMAttributeSyncRequired();
        

        // DELETE_AS_HIDE overrides the required flags and the restriction: commands that include
        // attributes give STRUCTURE_AND_OCC_ATTRIBUTES, and any other command gives
        // STRUCTURE_ONLY.
        if (delActionType ==  CADStructureSyncParentData.DeleteActionType.DELETE_AS_HIDE ) {
            // As DeleteType is hide this means that all child occurrences are not selected
            // for deletion.
            if (this._commandCadSyncAction == CADStructureSyncParentData.CADSyncAction.STRUCTURE_AND_OCC_ATTRIBUTES ||
                    this._commandCadSyncAction == CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY) {
                 modelCADSyncAction =  CADStructureSyncParentData.CADSyncAction.STRUCTURE_AND_OCC_ATTRIBUTES;
            } else {
                 modelCADSyncAction = CADStructureSyncParentData.CADSyncAction.STRUCTURE_ONLY;  
            }
        } else if (this._commandCadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.STRUCTURE_AND_OCC_ATTRIBUTES)) {
            // A restriction downgrades the command to attributes only. Example: restriction with
            // attributes required gives OCC_ATTRIBUTES_ONLY; restriction without required
            // attributes matches no branch and stays NO_SYNC.
            if ((hasAccessRestrictedChildOrIsMultDS == true) && attrSyncRequired == true ) {
                modelCADSyncAction =  CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY;
          
            } else if (structSyncRequired && attrSyncRequired) {
                modelCADSyncAction = this._commandCadSyncAction;
            } else if (structSyncRequired == false && attrSyncRequired) {
                modelCADSyncAction = CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY;
            } else if (structSyncRequired && attrSyncRequired == false && hasAccessRestrictedChildOrIsMultDS == false) {
                modelCADSyncAction = CADStructureSyncParentData.CADSyncAction.STRUCTURE_ONLY;
            } 
            
        } else if (this._commandCadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.STRUCTURE_ONLY)) {
            // A structure-only command syncs only when structure is required and there is no
            // restricted child or multiple datasets.
            if (structSyncRequired && hasAccessRestrictedChildOrIsMultDS == false) {
                modelCADSyncAction = this._commandCadSyncAction;
            }
        } else if (this._commandCadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY) &&
                          attrSyncRequired) {
            // An attributes-only command syncs whenever attribute sync is required, whatever the
            // restriction.
            modelCADSyncAction = this._commandCadSyncAction;
        }
      
        
        return modelCADSyncAction;
    }
    
    private int getOpenLevel() {
        // Limit for hierarchical traversal; addStructureSyncData treats a negative value as no
        // limit.
        return InterruptibleOperationHelper.getLimit(InterruptibleOperationHelper.HierarchicalTraversalOperation.class);
      }

}
