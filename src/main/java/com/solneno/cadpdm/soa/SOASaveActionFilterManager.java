/*
 * Builds a lookup from each save action state to the filter condition object that governs it. The
 * constructor creates one instance of each filter class into instance fields, then setFilterMap
 * copies those references into a single static HashMap. Every manager therefore shares one map,
 * and each new manager replaces the entries with its own freshly built filters. getFilter and the
 * static getMap both read that shared map, and many states point at the same filter instance
 * rather than at one of their own.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.SaveActionFilterCondition;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.soa.actionfilters.CloneNewConfigurationNewItemRequiredFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.CloneNotCloneableFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.ETSSaveActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.InvalidActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.ManageNewSaveExistingActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.NoActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.ReviseActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveAsActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveAsCopyNewConfigurationNewItemRequiredFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveAsCopyRenameRequiredFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveAsNewItemFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveAsSaveActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveNewActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveNewSaveExistingActionFilterCondition;
import com.solneno.cadpdm.soa.actionfilters.SaveSaveActionFilterCondition;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the filters.
 */
public class SOASaveActionFilterManager {
    /**
     * Static, so it is shared by all instances and by every caller of getMap. It stays empty until
     * the first manager is constructed, and each later constructor overwrites the same keys with
     * new objects.
     */
    private static Map <SaveActionState,SaveActionFilterCondition> _saveActionFilter =
       new HashMap<SaveActionState,SaveActionFilterCondition>();
    
    /**
     * Per-instance filter references. Each holds one filter object created in the constructor, and
     * the same object may be registered under several states.
     */
    private SaveActionFilterCondition _saveNewFilter = null;
    private SaveActionFilterCondition _saveNewSaveExstFilter = null;
    private SaveActionFilterCondition _saveSaveFilter = null;
    private SaveActionFilterCondition _saveAsSaveFilter = null;
    private SaveActionFilterCondition _reviseFilter = null;
    private SaveActionFilterCondition _saveAsFilter = null;
    private SaveActionFilterCondition _invalidFilter = null;
    private SaveActionFilterCondition _manageNewSaveExtFilter = null;
    private SaveActionFilterCondition _noActionFilter = null;
    private SaveActionFilterCondition _saveAsNewItemFilter = null;
    private SaveActionFilterCondition _saveAsCopyRenameRequiredFilter = null;
    private SaveActionFilterCondition _cloneNewConfigurationNewItemRequiredFilter = null;
    private SaveActionFilterCondition _saveAsCopyNewConfigurationNewItemRequiredFilter= null;
    private SaveActionFilterCondition _cloneNotCloneableFilter = null;
    private SaveActionFilterCondition _etsSaveFilter = null;
    
    /**
     * Every create call must come before setFilterMap, because setFilterMap stores whatever the
     * fields hold at that moment. A field still null at that point would be put into the map as a
     * null value for each of its states.
     */
    public SOASaveActionFilterManager(){
        createSaveNewActionFilter();
        createSaveNewSaveExistingActionFilter();
        createSaveSaveActionFilter();
        createReviseActionFilter();
        createSaveAsSaveActionFilter();
        createSaveAsActionFilter();
        createInvalidActionFilter();
        createManageNewSaveExtFilter();
        createNoActionFilter();
        createSaveAsNewItemFilter();
        createSaveAsRenameRequiredFilter();
        createCloneNewConfigurationNewItemRequiredFilter();
        createSaveAsCopyNewConfigurationNewItemRequiredFilter();
        createCloneNotCloneableFilter();
        createETSSaveActionFilter();
        setFilterMap();
    }
    /**
     * Returns the live static map itself, not a copy. A put or remove by a caller changes what
     * getFilter returns for every manager instance.
     */
    static public Map <SaveActionState,SaveActionFilterCondition> getMap() {
        return _saveActionFilter;
    }

    private void createSaveNewActionFilter() {
        // In a newly constructed instance this field is always null here. The check only skips
        // creation if the method is called a second time on the same object.
        if(_saveNewFilter ==  null){
            _saveNewFilter = new SaveNewActionFilterCondition();
        }
    }

    private void createSaveNewSaveExistingActionFilter() {
        if(_saveNewSaveExstFilter ==  null){
            _saveNewSaveExstFilter = new SaveNewSaveExistingActionFilterCondition();
        }
    }

    private void createSaveSaveActionFilter() {
        if(_saveSaveFilter ==  null){
            _saveSaveFilter = new SaveSaveActionFilterCondition();
        }
    }

    private void createReviseActionFilter() {
        if(_reviseFilter ==  null){
            _reviseFilter = new ReviseActionFilterCondition();
        }
    }

    private void createSaveAsSaveActionFilter() {
        if(_saveAsSaveFilter ==  null){
            _saveAsSaveFilter = new SaveAsSaveActionFilterCondition();
        }
    }

    private void createSaveAsActionFilter() {
        if(_saveAsFilter ==  null){
            _saveAsFilter = new SaveAsActionFilterCondition();
        }
    }

    private void createInvalidActionFilter() {
        if(_invalidFilter ==  null){
            _invalidFilter = new InvalidActionFilterCondition();
        }
    }

    private void createManageNewSaveExtFilter(){
        if(_manageNewSaveExtFilter == null){
            _manageNewSaveExtFilter = new ManageNewSaveExistingActionFilterCondition();
        }
    }
    
    private void createNoActionFilter(){
        if(_noActionFilter == null){
            _noActionFilter = new NoActionFilterCondition();
        }
    }
    
    private void createSaveAsNewItemFilter() {
        if(_saveAsNewItemFilter ==  null){
            _saveAsNewItemFilter = new SaveAsNewItemFilterCondition();
        }
    }

    private void createSaveAsRenameRequiredFilter() {
        if(_saveAsCopyRenameRequiredFilter  == null){
            _saveAsCopyRenameRequiredFilter  = new SaveAsCopyRenameRequiredFilterCondition();
        }
    }

    /**
     * Unlike the create methods above it, this one and the three after it assign without a null
     * check, so a repeat call replaces the existing instance.
     */
    private void createCloneNewConfigurationNewItemRequiredFilter() {
        _cloneNewConfigurationNewItemRequiredFilter = new CloneNewConfigurationNewItemRequiredFilterCondition();
    }
    
    private void createCloneNotCloneableFilter() {
        _cloneNotCloneableFilter = new CloneNotCloneableFilterCondition();
    }
    
    private void createSaveAsCopyNewConfigurationNewItemRequiredFilter() {
        _saveAsCopyNewConfigurationNewItemRequiredFilter = new SaveAsCopyNewConfigurationNewItemRequiredFilterCondition();
    }
    
    private void createETSSaveActionFilter() {
        _etsSaveFilter = new ETSSaveActionFilterCondition();
    }

    /**
     * Each put replaces any entry left by an earlier manager. Several filters serve more than one
     * state. The revise filter serves five states, the save-as filter seven and the save-new
     * filter four. The save-as-save, rename-required and save-as-new-item filters serve two each.
     * So a change to one filter class alters the behaviour of all states bound to it.
     */
    private void setFilterMap() {
        getMap().put(SaveActionState.SAVENEW, _saveNewFilter );
        getMap().put(SaveActionState.SAVENEW_SAVEEXISTING, _saveNewSaveExstFilter );
        getMap().put(SaveActionState.SAVENEW_REVISEEXISTING, _reviseFilter );
        getMap().put(SaveActionState.SAVE_SAVE, _saveSaveFilter  );
        getMap().put(SaveActionState.SAVE_REVISE,_reviseFilter  );
        getMap().put(SaveActionState.SAVEAS_SAVE, _saveAsSaveFilter );
        getMap().put(SaveActionState.SAVEASCOPY_RENAME_REQUIRED, _saveAsCopyRenameRequiredFilter );
        // This state is bound to the same rename-required filter as SAVEASCOPY_RENAME_REQUIRED
        // above. The new-configuration variant on the next line gets its own filter.
        getMap().put(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM_REQUIRED, _saveAsCopyRenameRequiredFilter );
        getMap().put(SaveActionState.SAVEASCOPY_NEWCONFIGURATION_NEWITEM_REQUIRED, _saveAsCopyNewConfigurationNewItemRequiredFilter );
        getMap().put(SaveActionState.SAVEAS_REVISE, _reviseFilter );
        getMap().put(SaveActionState.SAVEAS, _saveAsFilter );
        getMap().put(SaveActionState.SAVEASCOPY, _saveAsFilter );        
        getMap().put(SaveActionState.SAVEASCOPY_CONFIGURATION, _saveAsFilter );        
        // This copy variant uses the save-new filter, the same object as SAVENEW and MANAGENEW.
        getMap().put(SaveActionState.SAVEASCOPY_CONFIGURATION_NEWITEM, _saveNewFilter);
        getMap().put(SaveActionState.IMPORT_SAVE, _saveAsSaveFilter  );
        getMap().put(SaveActionState.IMPORT_REVISE, _reviseFilter  );
        getMap().put(SaveActionState.SAVEAS_INVALID, _invalidFilter  );
        getMap().put(SaveActionState.MANAGENEW, _saveNewFilter  );
        getMap().put(SaveActionState.MANAGENEW_SAVEEXISTING, _manageNewSaveExtFilter  );    
        getMap().put(SaveActionState.ETS_SAVE, _etsSaveFilter);        
        getMap().put(SaveActionState.NOACTION, _noActionFilter  );        
        getMap().put(SaveActionState.SAVEAS_NEWITEM, _saveAsNewItemFilter  );
        getMap().put(SaveActionState.SAVEAS_NEWITEM_EXISTING, _saveAsNewItemFilter  );    
        getMap().put(SaveActionState.SAVEAS_NEWITEM_EXISTINGREVISE, _reviseFilter  );
        // These four clone states all resolve to the save-as filter. Only CLONE_NEWCONFIGURATION,
        // the new-configuration-new-item state and the not-cloneable state below use other
        // filters.
        getMap().put(SaveActionState.CLONE   , _saveAsFilter  );   
        getMap().put(SaveActionState.CLONE_CONFIGURATION   , _saveAsFilter  );   
        getMap().put(SaveActionState.CLONE_RENAME_REQUIRED   , _saveAsFilter  );   
        getMap().put(SaveActionState.CLONE_CONFIGURATION_NEWITEMREQUIRED   , _saveAsFilter  ); 
        getMap().put(SaveActionState.CLONE_NEWCONFIGURATION   , _saveNewFilter  ); 
        // The new-configuration-new-item clone filter and the not-cloneable filter on the next
        // line are each registered under only their single state.
        getMap().put(SaveActionState.CLONE_NEWCONFIGURATION_NEWITEMREQUIRED   , _cloneNewConfigurationNewItemRequiredFilter  );
        getMap().put(SaveActionState.CLONE_NOTCLONEABLE, _cloneNotCloneableFilter);
    }
    /**
     * Reads the shared static map, not this object's fields, so the result comes from whichever
     * manager last registered that state. A state with no entry, or a null argument, yields null,
     * because HashMap accepts a null key on lookup. Callers must therefore handle a null filter.
     */
    public SaveActionFilterCondition getFilter(SaveActionState action){
        return (getMap().get(action));
    }

}
