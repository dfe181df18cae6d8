/*
 * Holds the options and derived queries of a check-out run over the inherited element collection.
 * These cover the target and move directories, obsolete-element bookkeeping, dependency display,
 * quick-open, background export, BOM sync flags and a filter for PDM-to-CAD attribute mapping.
 * Several queries rescan the elements on each call, such as whether any operand is reserved or any
 * element is displayed. Two recursive walks follow CAD relations from start elements, each sharing
 * one visited list per call so a child is examined at most once. One decides whether a BOM-sync
 * alert is needed; the other lists open models that are not operands.
 */
package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractCheckOutCollection
    extends AbstractOperationCollection
    implements CheckOutCollection
{
    /**
     * Checken uit naar directory.
     */
    private File    _target            = null;
    private File    _targetMove            = null;
    private boolean _obsolete          = false;
    private List    _obsoleteElementCollections = new ArrayList(1);
    private List    _obsoleteElementKeys = new ArrayList(1);
    private boolean _showDependencies = true;
    private BackgroundExportHelper _backgroundHelper = null;
    private boolean _quickOpenMode = true;
    
    private ObjectFilter _PDMToCADAttrMappingFilter = null;
    private boolean _bomSyncRequired = false;

    private boolean _isBackgroundExportSelected = false;


    public AbstractCheckOutCollection()
    	{
		super();
		// The field default of true is replaced by the configured setting when the collection is
		// built.
		_showDependencies = ServiceManagerHolder.get().getConfig().getCheckOutDependenciesShow();
	}
    /**
     * @see com.solneno.cadpdm.OperationCollection#logHead()
     */
    protected void logHead() {
        super.logHead();

        // Reads _target directly, so logging before the first getTargetDirectory call shows null
        // instead of creating the default directory.
        LogHolder.debug("Show dependencies? ",
                        LogHolder.wrap(_showDependencies));
        LogHolder.debug("Destination directory: ",
                        _target);

    }

    public File getTargetDirectory() {
        // Lazy default: the first read with no directory set builds one from the workspace path
        // and keeps it for later reads.
        if (_target == null) {
            createTargetDirectory();
        }
        return _target;
    }

    public void setTargetDirectory(File directory) {
        _target = directory;
    }

    public File getMoveTargetDirectory() {
            return _targetMove;
        }

    public void setMoveTargetDirectory(File directory) {
        _targetMove = directory;
    }

    /**
     * Geeft of er gereserveerd uitgecheckt moet worden:
     * <code>true</code> wanneer minstens een operand gereserveerd is.
     */
    public boolean isReserveRequested() {
        // Only elements from the operand iterator are checked, and the first reserved one ends the
        // scan; isLoadRequested below checks every element.
        Iterator iter = IteratorHelper.newOperandIterator(getIterator());
        while (iter.hasNext()) {
            if (((CheckOutElement)iter.next()).isReserved()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Geeft <code>true</code> wanneer minstens een element geopend moet worden.
     */
    public boolean isLoadRequested() {
        Iterator iter = getIterator();
        while (iter.hasNext()) {
            if (((CheckOutElement)iter.next()).isDisplay()) {
                return true;
            }
        }
        return false;
    }

    /** @return <code>true</code> wanneer er obsolete modellen te verwijderen zijn */
    public boolean isObsolete() {
        // An explicit setObsolete(true) skips the scan; otherwise the result turns true as soon as
        // one element reports obsolete relations.
        boolean result = _obsolete;
        if (!result) {
            Iterator iter = getIterator();
            while (iter.hasNext()) {
                CheckOutElement elem = (CheckOutElement)iter.next();
                if (elem.isObsoleteRelations()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void setObsolete(boolean obsolete) {
        _obsolete = obsolete;
    }

    /**
     * @see com.solneno.cadpdm.CheckOutCollection#getObsoleteElementCollection(java.lang.Object)
     */
    public Collection getObsoleteElementCollection(Object key) {
        return getObsoleteElementCollection(key, false);
    }

    public Collection getObsoleteElementCollection(Object key, boolean remove){
        // Keyed storage is delegated to inherited helpers, which receive this class's obsolete key
        // list and collection list.
        return getElementCollection(key, remove, _obsoleteElementKeys, _obsoleteElementCollections);
    }

    /**
     * @see com.solneno.cadpdm.CheckOutCollection#setObsoleteElementCollection(java.lang.Object, java.util.Collection)
     */
    public void setObsoleteElementCollection(Object key, Collection obsoleteElements) {
        setElementCollection(key, obsoleteElements, _obsoleteElementKeys, _obsoleteElementCollections);
    }

    public void addObsoleteElement(CheckOutElement elem) {
        // AbstractCheckOutElement.setObsoleteRelations(true) calls this, so elements flagged
        // obsolete are gathered here.
        addElement(elem, _obsoleteElementCollections);
    }

    /**
     * These listener hooks do nothing at this level. AbstractCheckOutElement.setDisplay calls
     * fireDisplayChangedEvent on each change, so a subclass must override them for notifications
     * to go anywhere.
     */
    public void addDisplayChangedListener(DisplayChangedListener l) {}
    
    public void removeDisplayChangedListener(DisplayChangedListener l) {}
    
    public void fireDisplayChangedEvent(CheckOutElement elem) {}
    
    public boolean isShowDependencies() {
        return _showDependencies;
    }

    public void setShowDependencies(boolean show) {
        _showDependencies = show;
    }
    
    public BackgroundExportHelper getBackgroundExportHelper(){
        return _backgroundHelper;
    }
    
    public void setBackgroundExportHelper( BackgroundExportHelper h ){
        _backgroundHelper = h;
    }

    protected void removeElementFromCollection(HashSet elements){
        super.removeElementFromCollection(elements);
        // Also removes the elements from the obsolete collections, so they are not left there
        // after leaving the base collection.
        removeElementFromCollection(elements,_obsoleteElementCollections);
    }

    protected void createTargetDirectory() {
        String path = ServiceManagerHolder.get().getCacheWorkspaceManager().getDefaultWorkspacePath();
        // A null or empty workspace path becomes the empty string before the sanitizer builds the
        // file, whose absolute form is stored.
        if (ObjectUtil.isEmpty(path)) {
            path = "";
        }

        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        _target = fileSanitizer.newFileLogError(path).getAbsoluteFile();
    }

    protected boolean isMandatoryConsistent(OperationElement reference, OperationElement elem){
        // Only an operand reference imposes rules: elem must also be an operand, and if the
        // reference is reserved, elem must be reserved too. For example, a reserved operand
        // reference with an unreserved operand elem gives false. A non-operand reference gives
        // true for any elem.
        boolean result = true;
        if(reference.isOperand()){
            result = elem.isOperand();
            if (result && ((CheckOutElement)reference).isReserved()){
                result = ((CheckOutElement)elem).isReserved();
            }
        }
        return result;
    }

    public boolean isQuickOpen(){
        return this._quickOpenMode;
    }

    public void setQuickOpen(boolean quickOpenMode){
        this._quickOpenMode = quickOpenMode;
    }
    
    public void setPDMToCADAttrMappingFilter(ObjectFilter attrMappingFilter){
        this._PDMToCADAttrMappingFilter = attrMappingFilter;
    }

    public Iterator getPDMToCADAttributeMappingIterator(Iterator iter) {
        return getPDMToCADAttributeMappingIterator(iter, false);
    }

    public Iterator getPDMToCADAttributeMappingIterator(Iterator iter, boolean filterInSessionModelFromSameDirectory) {
        // Without a mapping filter the inherited iterator is returned. With one, that result is
        // dropped and the passed iterator is read to its end. Each element is kept if it passes
        // the mapping filter and, when requested, the in-session same-directory filter.
        Iterator result = super.getPDMToCADAttributeMappingIterator(iter);

        if (_PDMToCADAttrMappingFilter != null){
            ArrayList modelstoMapAttributes = new ArrayList();
            InSessionModelFromSameDirectoryFilter inSessionSameDirModelsFilter = null;
            
            if (filterInSessionModelFromSameDirectory){
                inSessionSameDirModelsFilter = new InSessionModelFromSameDirectoryFilter(this);
            }
            Iterator collectionIter = iter;
            while (collectionIter.hasNext()) {
                OperationElement elem =  (OperationElement)collectionIter.next();
                // A filter rejects by returning null, and the second filter only sees elements the
                // first one kept.
                elem =  (OperationElement) _PDMToCADAttrMappingFilter.filter(elem);

                if (elem != null && inSessionSameDirModelsFilter != null){
                    elem = (OperationElement) inSessionSameDirModelsFilter.filter(elem);
                }

                if (elem != null){
                    modelstoMapAttributes.add(elem);
                }
            }
            result = modelstoMapAttributes.iterator();
        }

        return result;
    }

    public boolean hasBackgroundExportModels(Iterator iter) {
        boolean result = false;
        int nOperands = 0;//how many of abstractCheckoutElement->isOPerand()
        int nDisplay = 0;//how many of abstractCheckoutElement->isDisplay()
        // Only a plain check-out operation can give true; for other operation types the iterator
        // is not read.
        if (ServiceManagerHolder.get().getOperationType() == OperationType.CHECKOUT ) {
            while (iter.hasNext()) {
                CheckOutElement elem = (CheckOutElement)iter.next();
                if (elem.isOperand()){
                    nOperands++;
                }
                if (elem.isDisplay()){
                    nDisplay++;
                }
            }
            // For example, 3 operands with 0 displayed elements gives true, while 3 operands with
            // 1 displayed element gives false.
            if (nOperands > 0 && nDisplay == 0){
                result = true;
            }
        }
        return result;
    }

    public boolean isBOMSyncRequired() {
        return this._bomSyncRequired;
    }

    public void setBOMSyncRequired(boolean value) {
        this._bomSyncRequired = value;
    }

    public boolean isBackgroundExportSelected() {
        return this._isBackgroundExportSelected;
    }

    public void setBackgroundExportSelection(boolean isBackgroundExportSelected) {
        this._isBackgroundExportSelected = isBackgroundExportSelected;
    }

    /**
     * Decides whether to warn that a model needs BOM structure sync while not loaded in CAD. With
     * ldr, the displayed elements are walked and their own display state is ignored. Without it,
     * the operation roots are walked and displayed elements are passed over.
     */
    public boolean validateForLDRAndRootNotSelectedAlert(boolean ldr) {
        boolean displayAlert = false;

        Iterator iter = null;

        if (ldr) {
            iter = IteratorHelper.newDisplayIterator(this.getIterator());
        } else {
            iter = this.getRootsOfOperation().iterator();
        }

        CADOperationHandler cs = ServiceManagerHolder.get().getCADOperationHandler();
        // Shared by every root in this call, so a child reached from several roots is examined
        // only once.
        ArrayList<CADIdentifier> processedCadIds = new ArrayList<CADIdentifier>();

        while (iter.hasNext()) {
            CheckOutElement rootElem = (CheckOutElement) iter.next();

            if (!rootElem.isNativeCADModel()) {
                continue;
            }

            // A root drawing that is not displayed is not examined itself. Instead, each
            // undisplayed assembly it depends on is examined, and the first one needing the alert
            // returns true at once.
            if (!ldr && !rootElem.isDisplay() && cs.isDrawing(rootElem)) {
                CADIdentifier[] drwDependencies = rootElem.getDependencies();

                for (CADIdentifier drwDependentcadId : drwDependencies) {
                    CheckOutElement drwDependentElem = (CheckOutElement) this.get(drwDependentcadId);
                    if (cs.isAssembly(drwDependentElem) && !drwDependentElem.isDisplay()) {
                        displayAlert = isModelInSessionOrBomModified(drwDependentElem, processedCadIds, false);
                        if (displayAlert) {
                            break;
                        }
                    }
                }

                if (displayAlert)
                    return displayAlert;
            }

            // Drawings are never examined directly, whether or not they went through the block
            // above.
            if (cs.isDrawing(rootElem))
                continue;

            displayAlert = isModelInSessionOrBomModified(rootElem, processedCadIds, ldr);
            if (displayAlert)
                break;
        }

        return displayAlert;

    }

    /**
     * Checks whether the element, or one of its children not yet processed,
     * needs a BOM structure sync while it is not loaded in CAD.
     * 
     * @param elem
     * @param processedCadIds
     * @param skipDisplayCheck
     * @return boolean
     */
    private boolean isModelInSessionOrBomModified(CheckOutElement elem, ArrayList<CADIdentifier> processedCadIds,
            boolean skipDisplayCheck) {
        boolean bomModified = false;

        // Unless the check is skipped, a displayed element gives false without visiting its
        // children. An element loaded in CAD also gives false and stops the descent. One needing
        // structure sync while not, or not known to be, in CAD gives true. Otherwise each
        // unvisited child is marked and examined in turn, and the first true result returns.
        if (skipDisplayCheck || !elem.isDisplay()) {
            if (elem.isInCAD().isTrue()) {
                bomModified = false;
            }
            else if (elem.isCADBOMStructureSyncRequired() && elem.isInCAD().isFalseOrUnknown()) {
                bomModified = true;
            } else {
                CADRelation[] relations = elem.getRelations();
                for (int i = 0; i < relations.length; i++) {
                    CADIdentifier id = relations[i].getChild();

                    // Only children are added to the visited list, never the element the walk
                    // starts from.
                    if (!processedCadIds.contains(id)) {
                        processedCadIds.add(id);
                        CheckOutElement cElem = (CheckOutElement) this.get(id);
                        bomModified = isModelInSessionOrBomModified(cElem, processedCadIds, skipDisplayCheck);
                        if (bomModified) {
                            return bomModified;
                        }
                    }

                }
            }

        }

        return bomModified;
    }

    public void setContainerName() {
        // Renames are collected first and applied in one rename call after the loop, so the loop
        // reads identifiers as they were before any rename.
        HashMap<CADIdentifier, CADIdentifier> oldToNewIdMap = new HashMap<CADIdentifier, CADIdentifier>();
        RenameHelper renameHelper = ServiceManagerHolder.get().newRenameHelper();

        Iterator iter = getIterator();
        while (iter.hasNext()) {
            OperationElement  elem = (OperationElement)iter.next();
            CADIdentifier cadID = elem.getCADIdentifier();
            // Each non-master element gets a new identifier built from its own CAD name and its
            // master's CAD name; masters keep theirs.
            if (!elem.isMaster()){
                OperationElement masterElem = this.getMaster(elem);
                String containerName = masterElem.getCADIdentifier().getCADName();
                CADIdentifier newCADID = renameHelper.newCADIdentifier(elem, cadID.getCADName(), containerName );
                oldToNewIdMap.put(cadID, newCADID);
            }
        }
        // An empty map means every element is a master, and rename is not called.
        if (!oldToNewIdMap.isEmpty()) {
            rename(oldToNewIdMap, false);
        }

    }

    public Collection<CADIdentifier> getNonOperandOpenModels() {
        ArrayList<CADIdentifier> nonFetchedModels = new ArrayList<CADIdentifier>();
        // Walks depth first from the displayed elements through child relations. A displayed
        // element is itself listed when it is not an operand.
        Iterator iter = IteratorHelper.newDisplayIterator(this.getIterator());
        ArrayList<CADIdentifier> processedCadIds = new ArrayList<CADIdentifier>();

        while (iter.hasNext()) {
            CheckOutElement elem = (CheckOutElement) iter.next();
            CADIdentifier cadId = elem.getCADIdentifier();
            if (!processedCadIds.contains(cadId)) {
                processedCadIds.add(cadId);
                getNonOperandChildren(elem, processedCadIds, nonFetchedModels);
            }
        }
        return nonFetchedModels;
    }

    private void getNonOperandChildren(CheckOutElement elem, ArrayList<CADIdentifier> processedCadIds,
            ArrayList<CADIdentifier> nonFetchedModels) {

        if (!elem.isOperand()) {
            // An identifier is listed once even if reached again. Elements flagged by
            // isNotFetchedForUGGeometry are still walked through but are not listed.
            if (!nonFetchedModels.contains(elem.getCADIdentifier())) {
                if (!elem.isNotFetchedForUGGeometry()) {
                    nonFetchedModels.add(elem.getCADIdentifier());
                }
            }
        }

        CADRelation[] relations = elem.getRelations();
        for (int i = 0; i < relations.length; i++) {
            CADIdentifier id = relations[i].getChild();

            // The visited list stops shared children and cycles from being walked twice.
            if (!processedCadIds.contains(id)) {
                processedCadIds.add(id);
                CheckOutElement cElem = (CheckOutElement) this.get(id);
                getNonOperandChildren(cElem, processedCadIds, nonFetchedModels);

            }

        }

    }
    
    public boolean excludeMultiDatasetItemRevisionForBOMSync(){
        return true;
    }
    
    public void setRootOfOperationToRootModels(){
        // Marks each root-only element as a root of the operation and leaves the flags of other
        // elements as they are.
        Iterator rootIter = this.getIteratorRootOnly();
        while (rootIter.hasNext()){
            OperationElement elem = (OperationElement)rootIter.next();
            elem.setRootOfOperation(true);
        }
    }
    
}
