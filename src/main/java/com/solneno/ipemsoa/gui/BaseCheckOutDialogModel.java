/*
 * Backs the check-out dialog by wrapping a check-out collection and keeping it in step with an
 * options view and an open-workspace view that are injected through setters. Option callbacks push
 * the user's choices (show dependencies, background export, update from BOM) into the collection
 * or the configuration view. The update-from-BOM decision comes from a three-state override that
 * falls back to the options checkbox and is reset each time a collection is loaded. Other helpers
 * validate the simplified representation when the configuration asks for it, find the first
 * displayed assembly, and register the JT datasets of master elements with the dependency
 * collector. The views must be set before the methods that use them without a null check are
 * called.
 */
package com.solneno.ipemsoa.gui;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManConfig;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.gui.OpenWorkspaceModel;
import com.solneno.cadpdm.soa.gui.OpenWorkspaceView;
import com.solneno.cadpdm.soa.gui.SOACheckOutCollectionModel;
import com.solneno.cadpdm.soa.gui.SOACheckOutOptionsModel;
import com.solneno.cadpdm.soa.gui.SOACheckOutOptionsView;
import com.solneno.ipemsoa.CheckOutSimplifiedRepValidator;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class <CODE>BaseCheckOutDialogModel</CODE> is the base model for the 
 * check out collection dialog.
 */
public class BaseCheckOutDialogModel extends SOACheckOutCollectionModel 
                                     implements SOACheckOutOptionsModel, 
                                                OpenWorkspaceModel {
    /** the <TT>SOACheckOutOptionsView</TT> */
    private SOACheckOutOptionsView _soaCheckOutOptionsView = null;
    
    /** the <TT>OpenWorkspaceView</TT> */
    private OpenWorkspaceView _openWorkspaceView = null;
    
    /** 
     * indicated to override the sync to BOM setting
     */
    private ThreeState _overrideUpdateFromBOM = ThreeState.UNKNOWN;
    
    /**
     * Creates a model with the specified <TT>CheckOutCollection</TT> and 
     * <TT>ColumnModel[]</TT>.
     * 
     * @param c the <TT>CheckOutCollection</TT>
     * @param cols the column model list
     * @param treeVisible <code>true</code> to make the tree visible; <code>false</code> otherwise
     * @param disableChangeToBOMDiff <code>true</code> to disable the changes to BOM diff; <code>false</code> otherwise.
     */
    public BaseCheckOutDialogModel(CheckOutCollection c, 
                                   OperationCollectionColumnModel[] cols, 
                                   boolean treeVisible, 
                                   boolean disableChangeToBOMDiff) {
        super(c, cols, treeVisible, disableChangeToBOMDiff);
    }
    
    /**
     * Returns the <TT>PECheckOutCollection</TT>.
     * 
     * @return the <TT>PECheckOutCollection</TT>
     */
    public PECheckOutCollection getPECheckOutCollection() {
        // The cast requires the wrapped operation collection to be a PECheckOutCollection; any
        // other type throws ClassCastException.
        return (PECheckOutCollection)getOperationCollection();
    }
    
    /**
     * Validates the check out collection against the simplified representation 
     * rules when validator debugging is enabled in the configuration.
     * 
     * @return <code>false</code> if the check out collection validator result is 
     *         false or validation failed; <code>true</code> otherwise
     */
    public boolean validateSimplifiedRep() {
        ServiceManager sm = ServiceManagerHolder.get();
        // With validator debugging off, no validation runs and the collection is treated as valid.
        if (!sm.getConfig().getDebugValidators()) {
            return true;
        }
        
        AlertHandler ah = sm.getAlertHandler();
        try {
            Validator validator = new CheckOutSimplifiedRepValidator(getCheckOutCollection());
            // A false validator result and a thrown exception both end in false; only the
            // exception is also reported through the alert handler.
            if (validator.validate()) {
                return true;
            }
        }
        catch (Exception e) {
            ah.alert(e, null);
        }
        
        return false;
    }
    
    /**
     * Sets the flag to indicate whether to sync to BOM
     */
    @Override
    protected void setSyncBomToCad() {
        // The collection gets the resolved flag, so an override set through
        // setOverrideUpdateFromBOM wins over the checkbox state.
        getCheckOutCollection().setBOMSyncRequired(isUpdateFromBOMEnabled());
    }
    
    /**
     * Sets the override Update From BOM flag
     * @param enableUpdateFromBOM the override value; <code>UNKNOWN</code> to use the view's selection
     */
    protected void setOverrideUpdateFromBOM(ThreeState enableUpdateFromBOM) {
        _overrideUpdateFromBOM = enableUpdateFromBOM;
    }
    
    /**
     * Is the Update From BOM setting enabled
     * @return <code>true</code> if enabled; <code>false</code> otherwise
     */
    protected boolean isUpdateFromBOMEnabled() {
        boolean result = false;
        
        // UNKNOWN defers to the checkbox, which needs the options view to be set; a TRUE override
        // returns true even when the checkbox is cleared, and FALSE returns false even when it is
        // ticked.
        if (_overrideUpdateFromBOM.isUnknown()) {
            result = getSOACheckOutOptionsView().isUpdateFromBOMSelected();
        }
        else {
            result = _overrideUpdateFromBOM.isTrue();
        }

        return result;
    }
    
    /**
     * Finds the check out element containing the simplified representation,
     * i.e. the first displayed assembly element.
     * 
     * @return the <TT>CheckOutElement</TT> with the simplified representation;
     *         <CODE>null</CODE> otherwise
     */
    public OperationElement getSimplifiedRepElement() {
        OperationElement result = null;
        // Elements are checked in the collection's iteration order and the first match wins; null
        // is returned when nothing matches.
        Iterator iter = getCheckOutCollection().getIterator();
        while (iter.hasNext()) {
            CheckOutElement elem = (CheckOutElement)iter.next();
            // Both conditions must hold, so a hidden assembly or a displayed part is skipped.
            if (elem.isDisplay() && PEModelHelper.isAssembly(elem)) {
                result = elem;
                break;
            }
        }
        return result;
    }
    
    protected void setNXJTs() throws CADPDMException {
        // Both overloads build an operand iterator, one over this model's operands and one over
        // the given collection, and hand it to the same collecting routine.
        Iterator iter = getOperandIterator();
        populateNXJTs(iter);
    }
    
    protected void setNXJTs(OperationCollection co) throws CADPDMException {
        Iterator iter = IteratorHelper.newOperandIterator(co.getIterator());
        populateNXJTs(iter);
    }
    
    private void populateNXJTs(Iterator iter) throws CADPDMException {
        ArrayList childList = new ArrayList();
        while (iter.hasNext()) {
            OperationElement elem = (OperationElement)iter.next();
            // Only master elements whose CAD type equals the JT type are considered, and an
            // element whose dataset lookup returns null is skipped.
            if (elem.isMaster() && elem.getCADIdentifier().getCADType() == PEModelHelper.JT_TYPE) {
                Dataset ds = SOADatasetHelper.getDatasetOrVersion(elem, false);
                if (ds != null) {
                    childList.add(ds);
                }
            }
        }

        // The dependency collector is called only when at least one JT dataset was found; an empty
        // result does nothing.
        if (childList.size() > 0) {
            ModelObject[] children = new ModelObject[childList.size()];
            children = (ModelObject[])childList.toArray(new ModelObject[childList.size()]);
            SOADependencyCollector.addNXJT(children);
        }
    }
    
    @Override
    public void setCollectionToCurrentState(CheckOutCollection collection) {
        // The superclass update runs first, then the workspace panel is given the new collection;
        // the workspace view is dereferenced without a null check here, so it must already be set.
        super.setCollectionToCurrentState(collection);
        
        getOpenWorkspaceView().setWorkSpacePanelCheckOutCollection(collection);
        
        // Any override left from the previous collection is cleared so that the new one follows
        // the checkbox again.
        _overrideUpdateFromBOM = ThreeState.UNKNOWN;
        
        // Replays the current checkbox states through the change handlers so the new collection
        // gets the show-dependencies flag and the configuration view's controls match the
        // update-from-BOM choice.
        if (getSOACheckOutOptionsView() != null) {
            onShowDependenciesChanged(getSOACheckOutOptionsView().isShowDependenciesSelected());
            onUpdateFromBOMChanged(getSOACheckOutOptionsView().isUpdateFromBOMSelected());
        }
    }
    
    @Override
    public void setSOACheckOutOptionsView(SOACheckOutOptionsView view) {
        _soaCheckOutOptionsView = view;
    }
    
    public SOACheckOutOptionsView getSOACheckOutOptionsView() {
        return _soaCheckOutOptionsView;
    }
    
    @Override
    public void setOpenWorkspaceView(OpenWorkspaceView view) {
        _openWorkspaceView = view;
    }
    
    public OpenWorkspaceView getOpenWorkspaceView() {
        return _openWorkspaceView;
    }
    
    @Override
    public void initSOACheckOutOptionsView() {
        ServiceManager sm = ServiceManagerHolder.get();
        Config config = sm.getConfig();
        
        // The configured default is both shown in the view and applied to the collection directly
        // through the change handler.
        getSOACheckOutOptionsView().setShowDependenciesSelected(config.getCheckOutDependenciesShow());
        onShowDependenciesChanged(config.getCheckOutDependenciesShow());
        
        getSOACheckOutOptionsView().setUpdateFromBOMSelected(!(getCheckOutCollection().getDependencyAction().isGRMOnly()));
        
        // The levels control is hidden when the dependency action adds GRM; otherwise the
        // configuration preference decides its visibility.
        if (getCheckOutCollection().getDependencyAction().isAddGRM()) {
        	getSOACheckOutOptionsView().setLevelsVisible(false);
        } else {
        	getSOACheckOutOptionsView().setLevelsVisible(config.getCheckOutLevelsPref());
        }
        
        // The final update-from-BOM selection is forced on when BOM diff changes are disabled and
        // otherwise taken from the sync-CAD preference; the cast requires the configuration to be
        // an IManConfig.
        if (getDisableChangeToBOMDiff()) {
        	getSOACheckOutOptionsView().setUpdateFromBOMSelected(true);
        }else {
        	boolean synInCADPref = ((IManConfig)sm.getConfig()).getIManSyncCAD();
        	getSOACheckOutOptionsView().setUpdateFromBOMSelected(synInCADPref);
        }
    }
    
    @Override
    public void onShowDependenciesChanged(boolean selected) {
        getCheckOutCollection().setShowDependencies(selected);
    }
    
    @Override
    public void onUpdateFromBOMChanged(boolean selected) {
        // Only clearing the option enables the rule menu and the precise/imprecise controls;
        // selecting it leaves them as they are.
        if (!selected) {
            getSOAConfigurationView().setRuleMenuEnabled(true);
            getSOAConfigurationView().setPreciseIsImpreciseEnabled(true);
            getSOAConfigurationView().setPreciseIsImpreciseMasterEnabled(true);
        }
    }
    
    @Override
    public void onBackgroundExportChanged(boolean selected) {
        getCheckOutCollection().setBackgroundExportSelection(selected);
        // Background export turns update-from-BOM off and locks the checkbox. Turning background
        // export off re-enables the checkbox with the sync-CAD preference, and first, if a
        // workspace view is set, asks it to reset the workspace when it points at session files.
        if (selected) {
        	getSOACheckOutOptionsView().setUpdateFromBOMSelected(false);
        	getSOACheckOutOptionsView().setUpdateFromBOMEnabled(false);
        }
        else {
        	if (_openWorkspaceView != null) {
            	_openWorkspaceView.setWorkspaceToCurrentIfInSessionFiles();
        	}
        	ServiceManager sm = ServiceManagerHolder.get();
        	boolean syncInCADPref = ((IManConfig)sm.getConfig()).getIManSyncCAD();
        	getSOACheckOutOptionsView().setUpdateFromBOMSelected(syncInCADPref);
        	getSOACheckOutOptionsView().setUpdateFromBOMEnabled(true);
        }
    }
    

}
