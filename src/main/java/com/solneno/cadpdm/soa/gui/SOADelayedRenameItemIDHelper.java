package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.SaveItemIdUserExitInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAIDMediator;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAInfoImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This helper allows changing the item id but delaying the rename of the models
 * until Check In of the model.<br>
 * This object may also be used to change item ids of multiple operation
 * elements at once.
 */
public class SOADelayedRenameItemIDHelper extends SOAItemIDHelper {
    
    /**
     * whether to rename the CAD Model or not.
     */
    protected boolean _renameCADModel = true;
    
    
    /**
     * flag indicating what the helper does with the selection after our
     * change.<br>
     * The default is <code>true</code>.
     */
    private boolean _changeSelection = true;
    
    /**
     * If <code>true</code>, then the helper will not attempt to change the name
     * of the model if it has already been renamed since it was opened into the
     * collection.
     */
    private boolean _doNotRenameIfAlreadyRenamed = false;
    
    /**
     * Create an instance of the receiver that does not rename the CAD Model.
     */
    public SOADelayedRenameItemIDHelper() {
        // The no-argument form leaves the CAD model name alone and only records the new name, so
        // the model is renamed later at Check In; item and model name changes are made silently.
        this( false );
    }
    
    /**
     * Create an instance of the receiver
     * @param renameCADModel true to rename the CAD Model
     */
    public SOADelayedRenameItemIDHelper( boolean renameCADModel ) {
        // Both silent flags default to true, so this form never asks the user before changing the
        // item ID or the model name.
        this( renameCADModel, true, true );
    }
    
    /**
     * Create an instance of the receiver.
     * @param renameCADModel true to rename the CAD Model
     * @param changeItemSilently - true to silently make the item ID change.
     * @param changeModelNameSilently - true to silently make the model name change.
     */
    public SOADelayedRenameItemIDHelper( boolean renameCADModel, boolean changeItemSilently, boolean changeModelNameSilently ) {
        this( renameCADModel, changeItemSilently, changeModelNameSilently, null );
    }
    
    /**
     * Create an instance of the receiver.
     * @param renameCADModel true to rename the CAD Model
     * @param changeItemSilently - true to silently make the item ID change.
     * @param changeModelNameSilently - true to silently make the model name change.
     * @param checkInCollectionModel the check in collection model, may be null
     */
    public SOADelayedRenameItemIDHelper( boolean renameCADModel, boolean changeItemSilently, boolean changeModelNameSilently, SOACheckInCollectionModel checkInCollectionModel ) {
        this( renameCADModel, changeItemSilently, changeModelNameSilently, checkInCollectionModel, null );
    }
    
    /**
     * Create an instance of the receiver.
     * @param renameCADModel true to rename the CAD Model
     * @param changeItemSilently - true to silently make the item ID change.
     * @param changeModelNameSilently - true to silently make the model name change.
     * @param checkInCollectionModel the check in collection model, may be null
     * @param saveItemIdUserExitInfo the save item id user exit info, may be null
     */
    public SOADelayedRenameItemIDHelper( boolean renameCADModel, boolean changeItemSilently,
                                        boolean changeModelNameSilently, SOACheckInCollectionModel checkInCollectionModel, SaveItemIdUserExitInfo saveItemIdUserExitInfo ) {
        // The superclass must be built first; the flags set after it overwrite whatever defaults
        // it gave the inherited silent-change fields.
        super( checkInCollectionModel, saveItemIdUserExitInfo );
        _renameCADModel = renameCADModel;
        _changeItemSilently = changeItemSilently;
        _changeModelsNameSilently = changeModelNameSilently;
    }
    
    
    /**
     * <code>true</code> if after operation we should change the selection
     * such that all non-operand element are deselected.<br>
     * <code>false</code> if we should not alter the selection.
     */
    public boolean isChangeSelection() {
        return _changeSelection;
    }
    
    /**
     * Sets a flag indicating what the helper does with the selection after our
     * change.<br>
     * The default is <code>true</code>.<br>
     * If <code>true</code>, then after the operation all non operands will
     * be deselected.<br>
     * If <code>false</code>, then no modifications will be made to the users
     * selection.
     * @param preserveSelection
     * @see #isChangeSelection()
     */
    public void setChangeSelection( boolean preserveSelection ) {
        // The parameter name reads as the opposite of its effect: true means the selection is
        // changed, not preserved.
        _changeSelection = preserveSelection;
    }
    
    /**
     * rename a set of models to their new CAD model names and update the
     * references.
     * @param c the collection to rename
     * @param elems the elements to rename.
     * @throws UserCancelException if the user cancels the item id change.
     */
    public void renameCADModels( OperationCollection c, OperationElement[] elems )
                                throws UserCancelException, CADPDMException {
        
        // The map starts empty on each call and is filled by changeName, so external references
        // from an earlier call never leak into this one.
        HashMap<CADIdentifier, Collection>  extRefMap  = new HashMap<CADIdentifier, Collection>();
        
        // The collection is stored before the loop because later steps, such as
        // setNewNameForDelayedRemame and updateOperands, read it from the field rather than from a
        // parameter.
        _collection = c;
        
        // One slot per element, index-aligned with elems, so elems[i] is renamed to newCADIDs[i];
        // an empty elems array gives an empty rename.
        CADIdentifier[] newCADIDs = new CADIdentifier[elems.length];
        
        for( int ii=0; ii<elems.length; ii++ ) {
            String newName = elems[ii].getNewCADModelName();
            newCADIDs[ii]  = _renameHelper.newCADIdentifier( elems[ii], newName );
            // The old identifier is recorded so the reference update below and
            // findExistingDatasets can find every element touched here.
            _changedItemIDCollection.add( elems[ii].getCADIdentifier() );
        }
        
        // Names must change before the references are updated, because the update maps old
        // identifiers onto the new ones built above.
        changeName( c, elems, newCADIDs, true, extRefMap );
        
        // A failure while updating references is reported to the user but not rethrown, so the
        // model renames already done are kept and the operands are still updated.
        try {
            _renameHelper.setUpdateMapForNewCADIdentifiers(true);
            _renameHelper.updateReferences( c, _changedItemIDCollection );
        } catch( Exception e ) {
            ServiceManagerHolder.get().getAlertHandler().alert( e, "com.solneno.cadpdm.soa.gui.SOAItemIDHelper.msgFail" );
        }

        // Runs even after a failed reference update; it only has an effect when
        // isChangeSelection() is true.
        updateOperands();
    }
    
    /**
     * Sets the operand field as True for elements where the
     * IsAutoAssignItemID is True.
     * 
     * @param iter Iteration over the elements to check
     * @throws CADPDMException If an error occurs
     */
    public void resetForAutoAssignItem(Iterator iter) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        
        List needReset = new ArrayList(); 
        while ( iter.hasNext() ) 
        {
            // Every element in the iterator must be an OperationElement whose PDM info is a
            // SOAInfo, or the casts throw ClassCastException.
            OperationElement elem = (OperationElement)iter.next();
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            if ( info.isAutoAssignItemID() )
            {
                needReset.add(elem);
            }
        }
               
        // Set operand True for elements where the 
        // IsAutoAssignItemID is True
        if ( needReset.size() > 0 )
        {
            OperationElement[] elems = new OperationElement[needReset.size()];
            elems = (OperationElement[])needReset.toArray(elems);
            for ( int i=0; i< elems.length; i++ )
            {
                elems[i].setOperand(true);    
            }
        }
    }

    /**
     * @return the new CAD model name if the item id is auto assigned,
     *         otherwise null.
     */
    protected String getNewModelName( OperationElement elem ) {
        String result = null;
        SOAInfo info = (SOAInfo)elem.getPDMInfo();
        if( info.isAutoAssignItemID() ) {
            result = elem.getNewCADModelName();
        }
        return result;
    }

    /**
     * Change the item ID of the element; the item ID is no longer auto assigned.
     */
    public void changeItemID( OperationElement elem, String newID, Component cpt ) {
        ((SOAInfo)elem.getPDMInfo()).setIsAutoAssignItemID( false );
        super.changeItemID( elem, newID, cpt );
    }

    /**
     * @return true if the item id change should occur without asking the user.
     */
    protected boolean changeItemIDSilently() {
        return _changeItemSilently;
    }

    /**
     * @return true if the model name change should occur without asking the user.
     */
    protected boolean canChangeModelNameSilently() {
        return _changeModelsNameSilently;
    }

    /**
     * simple getter
     * @return true if the model need rename at all.
     */
    protected boolean isRenameCADModel() {
        return _renameCADModel;
    }

    /**
     *  Setup the new name for the CADModel if the model itself is not renamed.
     */
    protected void setNewNameForDelayedRemame( OperationElement[] elems, CADIdentifier[] newCADIDs )
          throws ProgrammerException, CADPDMException {

        // When the model is renamed directly, this delayed-name setup is skipped entirely.
        if( !_renameCADModel  ) {
            // Just setup if the model does not need modification
            for( int ii=0; ii<elems.length; ii++ ) {
                SOAInfo info = (SOAInfo)elems[ii].getPDMInfo();

                // renamed model doesn't have a master comparable.  Clear it.
                updateMasterComparableForRenamedModel(_collection, elems[ii]);

                // A null entry means no new identifier for this element, so its recorded names are
                // left unchanged.
                if( newCADIDs[ii] != null ) {
                    String newName = newCADIDs[ii].getCADName();
                    elems[ii].setNewCADModelName( newName );
                    info.setDatasetName( newName );
                    // The new dataset name may or may not already exist in PDM, so its existence
                    // is reset to unknown; findExistingDatasets later resolves it.
                    info.setDatasetInPDMUnknown();
                }
            }
        }
    }
    
    /**
     * update the model name values.
     */
    protected void updateModelName( OperationCollection c, OperationElement elem, CADIdentifier newCADID, SOAInfo info) throws CADPDMException {
        updateModelName(c, elem, newCADID.getCADName(), info);
    }
    /**
     * update the model name values.
     */
    public void updateModelName( OperationCollection c, OperationElement elem, String newCADName, SOAInfo info) throws CADPDMException {
        elem.setNewCADModelName( newCADName );
        info.setDatasetName( newCADName );
        info.setDatasetInPDMUnknown();
        updateMasterComparableForRenamedModel(c, elem);
    }

    /**
     * Clear the master comparable on the renamed model and all its nonMasters
     */
    protected void updateMasterComparableForRenamedModel(OperationCollection c, 
                                                                     OperationElement renamedModel) 
                           throws ProgrammerException, CADPDMException {

        // The renamed model's own master comparable is always cleared; family members are visited
        // only when it is a master.
        renamedModel.setMasterComparable(null);
        if( !renamedModel.isMaster() ){
            return;
        }

        CADOperationHandler cad = ServiceManagerHolder.get().getCADOperationHandler();
        CADIdentifier cadId = renamedModel.getCADIdentifier();
        // Family members missing from the collection are skipped; an empty or missing member list
        // ends the method here.
        java.util.Collection<CADIdentifier> nonMasterIds = cad.getFamilyMembers( cadId );
        if( ObjectUtil.isEmpty( nonMasterIds ) ) {
            return;
        }

        Iterator<CADIdentifier> iter = nonMasterIds.iterator();
        while( iter.hasNext() ) {
            CADIdentifier nonMasterId = iter.next();
            OperationElement nonMaster = c.get( nonMasterId );
            if( nonMaster != null ) {
                nonMaster.setMasterComparable(null);
            }
        }
    }

    /**
     * clear the operation on both old and new to un-select them.<br>
     * Calls the super method only if the selection should be changed.
     */
    protected void clearOperationFlag( OperationElement[] elems, String[] oldIDs, String[] newIDs ) {
        // When the selection must be preserved, the old and new elements keep their operation
        // flags.
        if( isChangeSelection() ) {
            super.clearOperationFlag( elems, oldIDs, newIDs );
        }
    }

    /**
     * clear the operation on both old and new to un-select them.<br>
     * Calls the super method only if the selection should be changed.
     */
    protected void clearOperationFlag( OperationElement[] elems , MultiFieldKeyID[] oldMfkIDs, MultiFieldKeyID[] newMfkIDs ) {
        if( isChangeSelection() ) {
            super.clearOperationFlag( elems, oldMfkIDs, newMfkIDs );
        }
    }

    /**
     * update operand after changing the item ID.<br>
     * Calls the super method only if the selection should be changed.
     */
    protected void updateOperands() throws CADPDMException {
        if( isChangeSelection() ) {
            super.updateOperands();
        }
    }
    
    /**
     * @return the value of the super implementation, or 0 if the model name
     * is not shown on check in.
     */
    protected int getModelRenameConditionInt() {
        // With check in set not to show the model name, the result is forced to 0 whatever the
        // superclass returned.
        int result = super.getModelRenameConditionInt();
        Config cfg = ServiceManagerHolder.get().getConfig();
        boolean modelNameDisplayed = cfg.getCheckInModelNameShow();
        if( !modelNameDisplayed ) {
            result = 0;
        }
        return result;
    }
    /**
     * If set to <code>true</code>, then the model should not be renamed if
     * it has already been renamed.<br>
     * The default is <code>false</code> and the model will be renamed
     * regardless of its previous name.
     * @param doNotRenameIfAlreadyRenamed
     */
    public void setDoNotRenameIfAlreadyRenamed( boolean doNotRenameIfAlreadyRenamed ) {
        _doNotRenameIfAlreadyRenamed = doNotRenameIfAlreadyRenamed;
    }
    
    /**
     * Returns <code>false</code> if the
     * {@link #setDoNotRenameIfAlreadyRenamed(boolean)} is set to <code>true</code>
     * and the model has already been renamed to something other than it's cad
     * id name.
     */
    protected boolean canRenameModel(OperationElement elem, CADIdentifier newID)
            throws CADPDMException, UserCancelException {
        
        boolean result = super.canRenameModel(elem, newID);
        // Blocks the rename only when the element has a recorded new name that differs from its
        // CAD name. If no new name is recorded, or it still equals the CAD name, the superclass
        // decision stands.
        if( _doNotRenameIfAlreadyRenamed && elem.getNewCADModelName() != null &&
                !(elem.getCADIdentifier().getCADName().equals(elem.getNewCADModelName() ) ) ) {
            result = false;
        }
        return result;
    }
    
    protected CADIdentifier getModelCADIdentifier( OperationElement opElem ) {
        return ServiceManagerHolder.get().newRenameHelper().
                getToBeRenamedCadIdentifier( opElem );
    }
    
    /**
     * For this object, if the model is itself being renamed, don't alert.
     */
    protected boolean canDisplayConflictingModelNameAlert(
            OperationElement opElem, CADIdentifier newCADID) {
        
        boolean result = true;
        // An identifier equal to the new one means the conflicting name belongs to this same
        // model, so the conflicting-name alert is suppressed.
        if (opElem.getCADIdentifier().equals(newCADID))
        {
            result = false;
        }
        return result;
    }
    
    /**
     * Change the item ID of the specified operation element, given the new item id and the
     * pdm mediator.
     * @param elems the array of operation elements
     * @param newIDs the new IDs to apply
     * @throws CADPDMException if an error occurs.
     */
    protected void changeItemID( OperationElement[] elems, String[] newIDs, SOAIDMediator m )
                        throws CADPDMException {
        
        // The item IDs change first, and only after that is the auto-assign state reset, and only
        // when _canSetAutoAssign is set.
        super.changeItemID( elems, newIDs, m );
        
        if (_canSetAutoAssign)
        {
            for( int i=0; i<elems.length; i++ ) 
            {
                SOAInfo info = (SOAInfo)elems[i].getPDMInfo();
                ((SOAInfoImpl)info).resetAutoAssignItemID();
            }
        }
    }
    
    /**
     * Can set the auto assign item id.
     * @param value
     */
    public void canSetAutoAssignItemID(boolean value)
    {
        _canSetAutoAssign = value;
    }

    /**
     * Does nothing in this implementation.
     * @param info
     */
    protected void resetOldItemRevision(SOAInfo info)
    {
    }
    
    /**
     * @param operationElement
     * @return true if the multi field key id is the same as the initial one.
     */
    protected boolean isMutliFieldKeyIDSameAsInitial(OperationElement operationElement) {
        SOAInfo info = (SOAInfo) operationElement.getPDMInfo();
        return info.isMutliFieldKeyIDSameAsInitial();
    }

    /**
     * @param operationElement
     * @return true if the item id is the same as the initial one.
     */
    protected boolean isItemIdSamAsInitial(OperationElement operationElement) {
        SOAInfo info = (SOAInfo) operationElement.getPDMInfo();
        return info.isItemIdSameAsInitial();
    }
    
    /**
     * reuse existing item rev ID.
     * @param operationElement
     */
    protected void setOriginalItemRevId(OperationElement operationElement) throws CADPDMException {
        SOAInfo info = (SOAInfo) operationElement.getPDMInfo();
        ServiceManager sm = ServiceManagerHolder.get();
        SOAIDMediator m = (SOAIDMediator)sm.getMediator( SOAIDMediator.class );
        String oldRevId = info.getOldItemRevision();
        // Without a recorded old revision, the element keeps its current revision ID.
        if ( oldRevId != null )
        {
            m.changeItemRevisionID( operationElement, oldRevId );
        }
    }
    
    /**
     * Finds existing datasets, enables stamp update for required models and
     * then updates the references.
     */
    protected void updateElemsReferences() {
        
        // Datasets are looked up before the reference update, so it can see whether each dataset
        // exists in PDM.
        try {
            findExistingDatasets();
        } catch( CADPDMException e ) {
            // Not fatal, only logged.
            LogHolder.debug( e );
        }
        
        // This flag is set on every call, before the superclass update reads it.
        _renameHelper.setShouldUpdateStampForRequiredModels( true );
        
        super.updateElemsReferences();
        
    }
    
    /**
     * This takes care of finding existing datasets from PDM side for changed
     * elements whose item id is the same as the initial one and whose dataset
     * existence in PDM is unknown.
     */
    private void findExistingDatasets() throws CADPDMException {
        
        OperationCollection oc = getOperationCollection();
        ArrayList elemListToFindDataset = new ArrayList();
        Iterator iter = _changedItemIDCollection.iterator();
        while( iter.hasNext() ) {
            CADIdentifier id = (CADIdentifier)iter.next();
            // Every identifier in _changedItemIDCollection is expected to be present in the
            // operation collection; a missing one makes opElem null here.
            OperationElement opElem = oc.get( id );
            SOAInfo info = (SOAInfo)opElem.getPDMInfo();
            // Only elements whose item ID is back to its initial value and whose dataset existence
            // is unknown are queried, so nothing already resolved is looked up again.
            if ( info.isItemIdSameAsInitial() && 
                    info.isDatasetInPDM().isUnknown() ) {
                
                elemListToFindDataset.add( opElem );
            }
        }
        
        if( !ObjectUtil.isEmpty( elemListToFindDataset ) ) {
            
            OperationElement[] elemsToFindDataset = new OperationElement[elemListToFindDataset.size()];
            elemsToFindDataset = (OperationElement[])elemListToFindDataset
                .toArray( elemsToFindDataset );
            
            SOADatasetHelper.findExistingDatasets( elemsToFindDataset );
        }
    }
    
    /**
     * Does nothing in this implementation.
     */
    public void updateConfigurationSOAInfoOnDocumentRename() {
    }
    
    /**
     * Does nothing in this implementation.
     */
    protected void handleUnresolvedModelsForItemIDChange(
            Collection<OperationElement> selectedElemList)
            throws UserCancelException {
    }
}
