/*
 * Handles the TCM dialog's open, load, hint-refresh and update actions against the CAD session,
 * using the service manager's operation, alert, registry and toolkit services. Open and load go
 * through the selected checked-out elements one by one and then refresh the update stamps of the
 * dialog's shared collection. An update is split into steps.
 * populateCollectionWithGenericsAndInstances fills the dialog's update collection and records
 * state in the fields. performUpdateModels runs the first pass, and either runs the second pass at
 * once or closes windows and leaves that state for performUpdateWithTCMDialogClosed. The fields
 * therefore carry data between calls, and the populate step must run before either update call.
 */
package com.solneno.ipemsoatwm;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcWindow.Window;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADRelationHelper;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.pe.CADIdentifierCreoTypeConvertor;
import com.solneno.cadpdm.pe.PEDefaultOperationElementBuilder;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEOperationElementBuilder;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.pe.PEToolkitChangeModelTreeCmd;
import com.solneno.cadpdm.pe.PEToolkitListModelsCmd;
import com.solneno.cadpdm.pe.PEWindowHelper;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.UpdatePrinter;
import com.solneno.gui.DetailMessageData;
import com.solneno.ipemsoa.UpdateModelsWorker;
import com.solneno.ipemsoatwm.gui.TCMDialog;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Performs the open, load and update actions of the TCM dialog.
 */
public class TCMActionHandler {
	
	/**
	 * Prefix shared by every message and label key below, except the two button labels, which are
	 * global keys.
	 */
	private static final String MSG_KEY = "com.solneno.ipemsoatwm.TCMActionHandler";

	private static final String MSG_WINDOWED_MODEL_WITH_UPDATE_DTL = MSG_KEY + ".msgWIndowedModelWithUpdateDtl"; 
	private static final String MSG_WINDOWED_MODEL_WITH_UPDATE = MSG_KEY + ".msgWIndowedModelWithUpdate"; 
	private static final String MSG_OPEN_FAILED = MSG_KEY + ".msgOpenFailed"; 
	private static final String MSG_LOAD_FAILED = MSG_KEY + ".msgLoadFailed"; 
	private static final String LABEL_MODELS = MSG_KEY + ".lblModels";
    /**
     * These two labels form the confirm dialog's options in this order, so index 0 of the user's
     * choice means OK.
     */
    private static final String LABEL_BUTTON_OK = "label.cancel.ok";
    private static final String LABEL_BUTTON_CANCEL = "label.cancel.cancel";
    private static final String MSG_UPDATED_RENAMEDMODEL = MSG_KEY+".msgUpdatedRenamedModel";
    private static final String MSG_KEY_UPDATED_RENAMEDMODEL = MSG_KEY+".msgKeyUpdatedRenamedModel";
    private static final String MSG_UPDATED_RENAMEDMODEL_DTL = MSG_KEY+".msgUpdatedRenamedModelDtl";
    private static final String LBL_COLUMN_MODEL = MSG_KEY + ".lblColumnHeaderModel";
    private static final String LBL_COLUMN_RENAMED_MODEL = MSG_KEY + ".lblColumnHeaderRenamedModel";
    private static final String LBL_COLUMN_PARENT_RENAMED_MODEL = MSG_KEY + ".lblColumnHeaderParentRenamedModel";

	/**
	 * Ids of the elements the update collection held after populating, before the not-in-session
	 * generics were added; a HashSet, so a repeated id is kept once. It is passed to both update
	 * passes and cleared on cancel or after the deferred second pass.
	 */
	private Collection _modelsInSession = new HashSet();
	/**
	 * Handed to the window-closing step when the user confirms. The second pass reads it, and a
	 * non-empty collection makes foreign-model updating restore the active window afterwards.
	 */
	private Collection _windModelsToReopen = new ArrayList();
	/**
	 * Passed unchanged to both update passes of UpdateModelsWorker.
	 */
	private Collection _windModelToChildren = new ArrayList();
	/**
	 * Built fresh by each populate call from all models in session, then read by the first pass
	 * and by foreign-model updating. It is set to null on cancel and after the deferred second
	 * pass.
	 */
	private OperationCollection _inSessionCollection = null;
	private TCMDialog _dialog = null;
	/**
	 * Set once by the constructor. Together with the next flag it decides whether non-native
	 * models pass isUpdateAllowed and whether foreign-as-native models are listed while
	 * populating.
	 */
	private boolean _isInSessionForenMdlUpdEnabled = false;
	/**
	 * Changed only through disableForenModelUpdate. When true, every non-native element fails
	 * isUpdateAllowed, and the foreign-as-native listing is skipped.
	 */
	private boolean _disableUpdtForenMdlduetoRootMdl = false;
	
	/**
	 * Create a helper for the provided TCM dialog.
	 * 
	 * @param dialog
	 * the dialog whose actions are handled
	 * @param inSessionForenMdlUpdEnabled
	 * whether foreign models in session may be updated
	 */
	public TCMActionHandler(TCMDialog dialog, boolean inSessionForenMdlUpdEnabled) {
		_dialog = dialog;
		
		_isInSessionForenMdlUpdEnabled = inSessionForenMdlUpdEnabled;
	}
	

	/**
	 * Points the PE operation handler's current workspace at the cache workspace so that stamp
	 * updates work on it. The cast throws ClassCastException if the configured handler is not a
	 * PEOperationHandler.
	 */
	private void updateWorkingDirectory()
			throws CADPDMException {

		ServiceManager sm = ServiceManagerHolder.get();
		PEOperationHandler pe = (PEOperationHandler) sm.getCADOperationHandler();
		pe.setCurrentWorkspace(sm.getCacheWorkspaceManager());
	}
	
	/**
	 * Opens the provided models in session and displays them.
	 * 
	 * @param elements
	 */   
	public void openModelInSession(Collection elements) throws CADPDMException, UserCancelException {
		// For each element the monitor shows its name. A model already in session only has its
		// window brought forward; any other model is opened with display on. The first
		// CADException stops the loop, so later elements are not opened. It is reported through
		// the alert handler and not rethrown.
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		OperationMonitor om = sm.getOperationMonitor();
		try {
			Iterator iter = elements.iterator();
			while (iter.hasNext()) {
				CheckOutElement cElem = (CheckOutElement) iter.next();
				om.update(cElem.toString());
				boolean response = sm.getCADOperationHandler().isInSession(
						cElem);
				if (response == true) {
					// activeate already opened model instead of creating its new window.
					PEWindowHelper.activatedModelOrCreateNewWindow(cElem);
				} else {
					// The type name check is case-insensitive, so "jt" and "JT" both mark the
					// element as coming from a JT file before it is opened.
					if (cElem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("JT")){
						cElem.setModelFromJT(true);
					}
					// The session check just said no, so the stored in-CAD state is reset to
					// unknown rather than kept from an earlier run before the open.
					cElem.setInCAD(ThreeState.UNKNOWN);
					cElem.setDisplay(true);
					
					CADOperationHandler cad = sm.getCADOperationHandler();
					cad.open(cElem , true);
				}
			}
		} catch (CADException e) {
			ah.alert(e, MSG_OPEN_FAILED);
		} finally {
			LogHolder.log(Log.INFO, "TCM: Update hints begins");
			// Runs in finally, so stamps are refreshed even after a failed open, and a refresh
			// failure replaces any earlier exception.
			refreshHint();
			LogHolder.log(Log.INFO, "TCM: Open in Creo complete");
		}
	}
	
	/**
	 * Loads the provided models in session without displaying them.
	 * 
	 * @param elements
	 */   
	public void loadModelInSession(Collection elements) throws CADPDMException, UserCancelException {
		// Same flow as openModelInSession, but models already in session are skipped without
		// touching their windows, and the others are opened with display off.
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		OperationMonitor om = sm.getOperationMonitor();
		try {
			Iterator iter = elements.iterator();
			while (iter.hasNext()) {
				CheckOutElement cElem = (CheckOutElement) iter.next();
				om.update(cElem.toString());
				boolean response = sm.getCADOperationHandler().isInSession(
						cElem);
	   			if (response == true) {
	   				continue;
	   			}else {
	   				if (cElem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("JT")){
	   					cElem.setModelFromJT(true);
	   				}
	   				cElem.setInCAD(ThreeState.UNKNOWN);
	   				// Display off, together with the false open argument, is what separates a load
	   				// from an open.
	   				cElem.setDisplay(false);
	   				
	   				CADOperationHandler cad = sm.getCADOperationHandler();
	   				cad.open(cElem , false);
	   			}
	        }
	    }catch (CADException e) {
			// After the alert the method returns normally, so the caller cannot tell a partial
			// load from a full one.
			ah.alert(e, MSG_LOAD_FAILED);
		} finally {
			LogHolder.log(Log.INFO, "TCM: Update hints begins");
			refreshHint();
			LogHolder.log(Log.INFO, "TCM: Load in Creo complete");
		}
	}
	

	/**
	 * Does nothing without a dialog. Otherwise the in-session flags of models that were closed are
	 * cleared first, so the stamp update that follows sees the current session state of the
	 * dialog's static collection.
	 */
	private void refreshHint()
		throws UserCancelException, CADPDMException {
		SyncCollection c = null;
		if (_dialog != null) {
			c = TCMDialog.getOperationCollection();
			
			// Clean up the closed models
			_dialog.clearInSessionFlag(c);
			
	    	refreshHint(c);
		}
	}

	/**
	 * Updates the stamps of every element in c through the CAD operation handler, with null as the
	 * second argument. The log line is in finally, so it is also written when the update throws.
	 */
	private void refreshHint(OperationCollection c)
		throws UserCancelException, CADPDMException {

		ServiceManager sm = ServiceManagerHolder.get();
		try {
			CADOperationHandler cad = sm.getCADOperationHandler();
			cad.updateStamps(c, null);
		} finally {
			LogHolder.log(Log.INFO, "TCM: Update hints complete");
		}
	}

	/**
	 * Runs the first update pass. Windowed models among the models to be updated
	 * are added to windModelWithOperand.
	 * 
	 * @return false if the update cannot continue
	 */
	private boolean areThereWindowedModelsForUpdateInSession(
			Collection modelsInSession, 
			Collection windModelWithOperand,
			Collection windModelsToReopen,
			Collection windModelToChildren,
			OperationCollection inSessionCollection
			) throws UserCancelException, UserPauseException, CADPDMException {
		
		// Stays false when there is no dialog or when canUpdateDirectory throws, and the caller
		// then treats the update as cancelled.
		boolean result = false;
		
		ServiceManager sm = ServiceManagerHolder.get();

		try {
			// canUpdateDirectory fills windModelWithOperand. performUpdateModels later reads each
			// entry as an Object array whose index 1 is a CADIdentifier.
			UpdateModelsWorker worker = new UpdateModelsWorker();
			SyncCollection c = null;
			if (_dialog != null) {
				c = TCMDialog.getOperationCollection();
				result = worker
						.canUpdateDirectory(c, 
								_dialog.getUpdateCollection(), 
								modelsInSession, 
								windModelWithOperand, 
								windModelToChildren, 
								inSessionCollection);
			}
		} catch (Exception e) {
			// Catching Exception also swallows UserCancelException and UserPauseException here, so
			// a cancel in the first pass shows up only as a false result.
			LogHolder.log(Log.WARNING, "UpdateModel.areThereWindowedModelsForUpdateInSession exception: ", e);
		} finally {
			LogHolder.log(Log.INFO, "TCM: Update first pass complete");
		}
		return result;
		
	}
	
	
	/**
	 * Second update pass. The worker checks out the update collection, the registry is updated
	 * with the completed ids, and renamed masters are deleted. After that the registry is purged
	 * if anything was deleted, then saved. Foreign models are refreshed, the result alert is shown
	 * and the dialog rows are refreshed. Exceptions are not caught and reach the caller after the
	 * finally log.
	 */
	private void canDoUpdateInSession(
			Collection modelsInSession, 
			Collection windModelsToReopen,
			Collection windModelToChildren,
			boolean updateHints) throws UserCancelException, UserPauseException, CADPDMException {
		ServiceManager sm = ServiceManagerHolder.get();

		try {
			UpdateModelsWorker worker = new UpdateModelsWorker();
			if (_dialog != null) {
		        SyncCollection c = TCMDialog.getOperationCollection();
		        CheckOutCollection updateColl = _dialog.getUpdateCollection();
		    	
				CheckOutResult result = worker.updateDirectory(c, updateColl, modelsInSession, windModelsToReopen, windModelToChildren);
				
				SOARegistryUpdateHelper regUpdate = new SOARegistryUpdateHelper();
				regUpdate.updateRegistry(updateColl, result.completedCheckOut);
				// Deletion runs after the registry update and before saveRegistry, so the purge
				// below is part of what gets saved.
				HashSet deletedModels = deleteRenamedModelsFromDisk();
				    if (deletedModels.size() > 0) {
						ServiceManager serviceManager = ServiceManagerHolder.get();
						FileSanitizer fileSanitizer = new FileSanitizerImpl();
						// The sanitizer turns the current workspace path into a File. A null
						// result skips the purge, while the registry is still saved.
						File Dir = fileSanitizer.newFileLogError(serviceManager.getCacheWorkspaceManager().getCurrentWorkspacePath());
						if (Dir != null){
						    serviceManager.getRegistry().purgeRegistry(Dir);
						}
					}
				sm.getRegistry().saveRegistry();
					
				// Windows closed during the first pass are the only reason to capture and restore
				// the active window around the foreign-model regeneration.
				boolean activateModelWindow = false;
				if (! ObjectUtil.isEmpty(windModelsToReopen)) {
					activateModelWindow = true;
				}
				updateForeignModels(result, activateModelWindow);
				new UpdatePrinter(result, null).showAlertMessage();
				_dialog.updateDirectoryRefreshedModels(result.completedCheckOut);
		        
			}
			// The deferred path passes false and skips the refresh, because refreshHint needs the
			// dialog's collection state.
			if (updateHints){
				LogHolder.log(Log.INFO, "TCM: Update hints begins");
				refreshHint();
			}
		} finally {
			LogHolder.log(Log.INFO, "TCM: Update second pass complete");
		}
	}

	/**
	 * Returns the old ids whose files deleteInDirectory reported as deleted. The set is empty when
	 * there is no dialog, no renamed-model map, or no old model that qualifies. Only when
	 * something was deleted are those ids removed from the dialog collection and listed in an
	 * information alert.
	 */
	private HashSet deleteRenamedModelsFromDisk() throws UserCancelException, CADPDMException {
		
		HashSet completed = new HashSet();
		ServiceManager sm = ServiceManagerHolder.get();   

		if (_dialog != null) {
			Map renamedModel = getRenamedModels();
			if (renamedModel!= null) {
		    	SyncCollection c = TCMDialog.getOperationCollection();
		    	HashSet<CADIdentifier> oldModels = new HashSet<CADIdentifier>();
		    	// Copies the map keys, the old identifiers, into a typed set for the selection
		    	// step.
		    	if (!renamedModel.keySet().isEmpty()) {
			    	Iterator iter = renamedModel.keySet().iterator();
			    	while(iter.hasNext()) {
			    		CADIdentifier oldModelId =(CADIdentifier) iter.next();
			    		oldModels.add(oldModelId);
			    	}
			    }
		    	if (!oldModels.isEmpty()) {
		    		HashSet<OperationElement> modelsToBeDeleted = new HashSet<OperationElement>();
					// Only master elements whose renamed counterpart's file exists are selected.
					// Other old ids in the map are left on disk.
					modelsToBeDeleted = identifyRenamedModelsToBeDeleted(renamedModel, oldModels); 
					if (!modelsToBeDeleted.isEmpty()) {
				    	CADOperationHandler cad = sm.getCADOperationHandler();
				    	cad.deleteInDirectory(c, modelsToBeDeleted, completed);
				    	if (!completed.isEmpty()) {
				    		// Removal comes before the alert, so the alert's parent lookup no
				    		// longer finds the deleted models themselves.
				    		removeDeletedModelsFromCollection(completed,c);
				    		displayAlertForUpdatedRenamedModels(completed,renamedModel);
				    	}
					}
		    	}
			}
			
	    }
		return completed;
	}	
	
	/**
	 * Returns null when the dialog recorded no renames. If the export recorded none either, it
	 * returns the dialog's own map object. Otherwise it builds a new map: native keys keep their
	 * value unchanged. A non-native key is kept only if its new id was renamed again during
	 * export, and its value becomes that final id.
	 */
	private Map getRenamedModels() {
		Map result = null;
		Map modelsRenamedBeforeExport = _dialog.getRenamedModelMap();
		if (ObjectUtil.isEmpty(modelsRenamedBeforeExport)) {
			return result;
		}
		
		CheckOutCollection c = _dialog.getUpdateCollection();
		Map mapWithRenamedMdlDuringExport = c.getRenamedModels();
		
		if (! ObjectUtil.isEmpty(mapWithRenamedMdlDuringExport)) {
			result = new HashMap();
			Iterator iter = modelsRenamedBeforeExport.keySet().iterator();
			while(iter.hasNext()) {
				Object key = iter.next();
				// Example: non-native B renamed to B1 before export, and B1 renamed to B2 during
				// export, gives B to B2. If B1 became B again, or was not exported, B is dropped.
				Object value = modelsRenamedBeforeExport.get(key);
			
				//a non-native model renamed before export may have been renamed again during the export;
				//it is only kept if its final name differs from the original one
				if (((CADIdentifier)key).getCADType().isNativeCAD() == false) {
					if (mapWithRenamedMdlDuringExport.containsKey(value)) {
						value = mapWithRenamedMdlDuringExport.get(value);
						// compareTo returning 0 means the final identifier equals the original
						// key.
						if (((CADIdentifier)key).compareTo(value) == 0 ) {
							//key has been renamed twice and it is back to its original name; 
							//so, nothing to delete in this case
							continue;
						}
					}else {
						//the renamed non-native model has not been exported. So, nothing to delete in this case
						continue;
					}
				}
				result.put(key, value);
			}
		}else {
			result = modelsRenamedBeforeExport;
		}
		
		return result;
	}

	/**
	 * Builds a two-part detail message: a heading with no columns, then a table of deleted models
	 * with their new ids. A third parent column is used when the dialog has any parent map
	 * entries. Entries are shown at INFO level.
	 */
	private void displayAlertForUpdatedRenamedModels(HashSet deleteCompleted, Map renamedModel) {
		Map parentMap =null;
		SyncCollection c = null;
		
		if (_dialog != null) {
			parentMap = _dialog.getParentMapOfRenamedModels();
			c = TCMDialog.getOperationCollection();
		}
		String[] columnHeaders = null;
		if (parentMap != null && !parentMap.isEmpty()) {
			columnHeaders = new String[] { LBL_COLUMN_PARENT_RENAMED_MODEL, LBL_COLUMN_MODEL, LBL_COLUMN_RENAMED_MODEL };
		}else {
			columnHeaders = new String[] { LBL_COLUMN_MODEL, LBL_COLUMN_RENAMED_MODEL };
		}
		ArrayList<DetailMessageData> formattedDtlMsg = new ArrayList<DetailMessageData>();
		DetailMessageData detailMessage = new DetailMessageData(
				MSG_UPDATED_RENAMEDMODEL_DTL, null);
		
		ServiceManager sm = ServiceManagerHolder.get();   
		DetailMessageData detailMessageData = new DetailMessageData(MSG_KEY_UPDATED_RENAMEDMODEL, columnHeaders);
		Iterator iter = deleteCompleted.iterator();
		while(iter.hasNext()) {
			CADIdentifier oldModelId =(CADIdentifier) iter.next();
			CADIdentifier newId = (CADIdentifier) renamedModel.get(oldModelId);
			// With a parent map, a model gets one row per recorded parent still in the collection,
			// or a single row with an empty parent cell if none were recorded. A model whose
			// recorded parents are all gone from the collection gets no row.
			if (parentMap != null && !parentMap.isEmpty()) {
				ArrayList parents = (ArrayList) parentMap.get(oldModelId);
				if (!ObjectUtil.isEmpty(parents)) {
					Iterator iter2 = parents.iterator();
					while (iter2.hasNext()) {
						CADIdentifier parentId =(CADIdentifier) iter2.next();
						if (c != null ) {
							OperationElement parentElem = c.get(parentId);
							
							//only list parents that are still in the collection
							if (parentElem != null) {
								detailMessageData.addRowDataInDetailTable(new Object[] { parentId, oldModelId, newId });
							}
						}
					}
				}else {
					detailMessageData.addRowDataInDetailTable(new Object[] { "", oldModelId, newId });
				}
			}else {
				detailMessageData.addRowDataInDetailTable(new Object[] {oldModelId,newId});
			}
			
		}
		formattedDtlMsg.add(detailMessage);
		formattedDtlMsg.add(detailMessageData);
    	sm.getAlertHandler().alert(AlertHandler.INFO,MSG_UPDATED_RENAMEDMODEL, formattedDtlMsg);
	}
		
	/**
	 * Ids missing from the collection are skipped, so only elements actually present are removed
	 * in one removeAll call, with null as the second argument.
	 */
	private void removeDeletedModelsFromCollection(HashSet deleteCompleted,SyncCollection c) {
		HashSet<OperationElement> removeDeletedList = new HashSet<OperationElement>();
		Iterator iter = deleteCompleted.iterator();
    	while(iter.hasNext()) {
    		CADIdentifier oldModelId =(CADIdentifier) iter.next();
    		OperationElement opElem = c.get(oldModelId);
    		if ( opElem != null) {
    		  removeDeletedList.add(opElem);
    		}
    	}
    	c.removeAll(removeDeletedList, null);
	}

	/**
	 * An old id qualifies only when its element is in the dialog collection and is a master, has a
	 * CAD file, and has a renamed element that is also in the collection with an existing file.
	 * For example, A renamed to A1 qualifies only if A is a master and A1's file is on disk.
	 * Without a dialog the result is empty.
	 */
	private HashSet<OperationElement> identifyRenamedModelsToBeDeleted(Map renamedModelMap, HashSet<CADIdentifier> oldModels) {
		HashSet<OperationElement> modelsToBeDeleted = new HashSet<OperationElement>();
		if (_dialog != null) {
	    	SyncCollection c = TCMDialog.getOperationCollection();
	    	
	    	Iterator iter = oldModels.iterator();
	    	while(iter.hasNext()) {
	    		CADIdentifier oldModelId =(CADIdentifier) iter.next();
	    		OperationElement oldElem = c.get(oldModelId);
	    		//only masters are deleted
	    		if (oldElem != null && oldElem.isMaster()) {
	    			CADIdentifier newRenamedModelId = (CADIdentifier) renamedModelMap.get(oldModelId);
	    			CADFile oldFile = oldElem.getCADFile();
	    			OperationElement renamedElem = c.get(newRenamedModelId);
	    			if (renamedElem != null) {
		    			CADFile renamedFile = renamedElem.getCADFile();
		    			//delete the master if its renamed model exists on disk
		    			if (oldFile != null && renamedFile.exists()) {
		    				modelsToBeDeleted.add(oldElem);
		    			}
		    		}
				}
			}
		}
		return modelsToBeDeleted;
	}

	private void populateCollectionWithGenericsAndInstances() throws UserCancelException, CADPDMException, UserPauseException {
    	ServiceManager sm = ServiceManagerHolder.get();
    	SynchronizationHandler sh = sm.getSynchronizationHandler();
    	if (_dialog != null) {
        	SyncCollection cacheManagerCollection = TCMDialog.getOperationCollection();

			try {
	        	CheckOutCollection co = _dialog.getUpdateCollection();

	    		// A new collection replaces the previous one on every call. It uses the check-in
	    		// filter, while the session scan below selects elements with the update filter.
	    		_inSessionCollection = sm.newCheckOutCollection();
	    		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateFilter();
	    		_inSessionCollection.setFilter(sm.getFilterManager().getCheckInFilter());
	    		// Collects every model in session, without PDM information, into the new
	    		// collection.
	    		InterruptibleOperation op = sh.addFromCAD(
	    				SynchronizationHandler.ALL_IN_SESSION_NO_PDM_INFO,
	    				f, _inSessionCollection);
	    		try {
	    			// A cancel during the scan is swallowed, so processing continues with whatever
	    			// elements were gathered before it.
	    			InterruptibleOperationHelper.executeOperationWithMonitorNoPause(op, _inSessionCollection);
	    		} catch (UserCancelException e) {
	    		}
	    		// Maps each in-session element to the cache-manager element whose file name
	    		// without version matches. Allowed cache elements with no match are kept apart to
	    		// be added last.
	    		HashMap instancesToCacheManagerGenerics = new HashMap();
	    		HashSet cacheManagerGenericsNotInSession = new HashSet();
	    		Iterator iter = cacheManagerCollection.getIterator();

	    		Collection allForeignCadIdsAsNativeInSession = null;
	    		// The foreign-as-native list is fetched only when non-native CAD is enabled,
	    		// foreign updates are allowed and not disabled. Otherwise it stays null and the
	    		// unfiltered branch below is used.
	    		if (sm.getPreferenceManager().isNonNativeCADEnabled() &&
							_isInSessionForenMdlUpdEnabled &&
							!_disableUpdtForenMdlduetoRootMdl){
	    			allForeignCadIdsAsNativeInSession = PEToolkitListModelsCmd.listForeignAsNativeModels();
	    		}
	    		
	    		// Only elements passing isUpdateAllowed are considered. Allowed non-native
	    		// elements never get a match, so they always land in the not-in-session set.
	    		while (iter.hasNext()) {
	    			boolean foundOneInSession = false;
					OperationElement elem = (OperationElement)iter.next();
					// check if elem is an operand before adding to co.
					if(isUpdateAllowed(elem)) {
						if (elem.getCADIdentifier().getCADType().isNativeCAD()){
							String pathNoVersion = elem.getCADFile().getNameNoVersion();
							Iterator inSessionIter = _inSessionCollection.getIterator();
							
		   					while (inSessionIter.hasNext()) {
		   						OperationElement inSessionElem =(OperationElement)inSessionIter.next();
		   						
		   						if (inSessionElem != null ){
		   							CADIdentifier testCadId = inSessionElem.getCADIdentifier();
		   							// With the foreign list, foreign-as-native models are skipped
		   							// and the scan stops at the first match. Without it the scan
		   							// goes on, so every in-session element with that name maps to
		   							// this cache element.
		   							if (allForeignCadIdsAsNativeInSession != null){
		   								// skip foreign models loaded as native
		   								if (! allForeignCadIdsAsNativeInSession.contains(testCadId)){
						   					String testPathNoVersion = inSessionElem.getCADFile().getNameNoVersion();
						   					// Elements with an empty name are never matched.
						   					if (! ObjectUtil.isEmpty(testPathNoVersion)){
											    if (testPathNoVersion.equals(pathNoVersion)) {
											    	instancesToCacheManagerGenerics.put(inSessionElem, elem);
											    	foundOneInSession = true;
											    	break;
											    }
						   					}
		   								}
		   							}else {
										CADFile cadFile = inSessionElem.getCADFile();
		   								if (cadFile != null){
		   									String testPathNoVersion = cadFile.getNameNoVersion();
		   									if (! ObjectUtil.isEmpty(testPathNoVersion)){
		   										if (testPathNoVersion.equals(pathNoVersion)) {
		   											instancesToCacheManagerGenerics.put(inSessionElem, elem);
		   											foundOneInSession = true;
		   		   								}
		   									}
		   								}
		   							}
			   					}
		   					}
						}
		   					
	    				if (! foundOneInSession) {
	    					cacheManagerGenericsNotInSession.add(elem);
	    				}
					}
				}
	    		
	    		// Entries whose in-session id equals the cache element's id are the generics
	    		// themselves. The cache element is added when its in-session model is a root or is
	    		// related to a root.
	    		HashSet inSessionGenericElements = new HashSet();
	    		Set keys = instancesToCacheManagerGenerics.keySet();
	    		Iterator iterInstanceToCacheManagerGenericsKeys = keys.iterator();
	    		while (iterInstanceToCacheManagerGenericsKeys.hasNext()) {
	    			OperationElement inSessionElem = (OperationElement) iterInstanceToCacheManagerGenericsKeys.next();
	    			OperationElement cacheManagerGenericElem = (OperationElement) instancesToCacheManagerGenerics.get(inSessionElem);
	    			if (inSessionElem.getCADIdentifier().equals(cacheManagerGenericElem.getCADIdentifier())) {
						Iterator rootIterForInSession = _inSessionCollection.getIteratorRootOnly();
		    			while (rootIterForInSession.hasNext()) {
		    				OperationElement rootInSessionElem = (OperationElement) rootIterForInSession.next();
		    				CADIdentifier rootInSessionCADId = rootInSessionElem.getCADIdentifier();
		    				if ((rootInSessionElem.equals(inSessionElem))
		    		   				|| CADRelationHelper.isCADIdentifierRelatedToRoot(rootInSessionCADId, inSessionElem.getCADIdentifier(),_inSessionCollection)){
		    					// The set keeps each generic once even when several roots relate
		    					// to it.
		    					inSessionGenericElements.add(cacheManagerGenericElem);
			    			}
		    			}
	    			}
	    		}
	    		co.add(inSessionGenericElements);
	    		LogHolder.log(Log.DEVELOPER_DEBUG, "Update in session generics: " , inSessionGenericElements);
	    		
	    		
	    		// Entries whose ids differ are instances that share a generic's file name. These
	    		// in-session elements are added under the same root rule as the generics.
	    		HashSet inSessionInstanceElements = new HashSet();
	    		iterInstanceToCacheManagerGenericsKeys = keys.iterator();
	    		while (iterInstanceToCacheManagerGenericsKeys.hasNext()) {
	    			OperationElement inSessionElem = (OperationElement) iterInstanceToCacheManagerGenericsKeys.next();
	    			OperationElement cacheManagerGenericElem = (OperationElement) instancesToCacheManagerGenerics.get(inSessionElem);
	    			if (! inSessionElem.getCADIdentifier().equals(cacheManagerGenericElem.getCADIdentifier())) {
						Iterator rootIterForInSession = _inSessionCollection.getIteratorRootOnly();
		    			while (rootIterForInSession.hasNext()) {
		    				OperationElement rootInSessionElem = (OperationElement) rootIterForInSession.next();
		    				CADIdentifier rootInSessionCADId = rootInSessionElem.getCADIdentifier();
		    				if ((rootInSessionElem.equals(inSessionElem))
		    		   				|| CADRelationHelper.isCADIdentifierRelatedToRoot(rootInSessionCADId, inSessionElem.getCADIdentifier(), _inSessionCollection)){
		    					inSessionInstanceElements.add(inSessionElem);
			    			}
		    			}
	    			}
	    		}
	    		co.add(inSessionInstanceElements);
	    		LogHolder.log(Log.DEVELOPER_DEBUG, "Update in session instances: " , inSessionInstanceElements);
	    		
	    		// Add the generics of the in session instances
	    		if(inSessionInstanceElements.size() > 0) {
	    			// Find the parents of the in session instances
		    		HashSet genericsOfInstanceElements = new HashSet();
		    		Iterator iterOfInSessionInstances = inSessionInstanceElements.iterator();
		    		while(iterOfInSessionInstances.hasNext()) {
		    			OperationElement inSessionInstanceElem = (OperationElement) iterOfInSessionInstances.next();
		    			// get returns the update collection's own element for the id, which is the
		    			// one the relations and operand flag are applied to.
		    			OperationElement targetElem = co.get(inSessionInstanceElem.getCADIdentifier());
		    			CADRelation[] rels = inSessionInstanceElem.getMasterRelations();
		    			for(int ii=0;ii<rels.length;ii++) {
		    				CADRelation rel = rels[ii];
		    				targetElem.addRelation(rel);
		    			}
		    			
						// add a flag on operand so that setting filter of Update Operation won't just filter out the element.
						targetElem.setOperand(true);

		    			CADRelationHelper.getMastersOfInstance(inSessionInstanceElem.getCADIdentifier(), _inSessionCollection, genericsOfInstanceElements);
						OperationElement topGenericElem = _inSessionCollection.getMaster(targetElem);
						
						// Retreive the PDMInfo for the topGenElement from the cache manager generic element
						OperationElement cacheManagerElem = cacheManagerCollection.get(topGenericElem.getCADIdentifier());
						if(cacheManagerElem != null) {
							PDMInfo info = cacheManagerElem.getPDMInfo();
							if(info != null) {
								topGenericElem.setPDMInfo(info);
							}
						}
						
						// Mark the generics as operands
						Iterator parentsIter = genericsOfInstanceElements.iterator();
						while(parentsIter.hasNext()) {
							OperationElement parentElem = (OperationElement)parentsIter.next();
							parentElem.setOperand(true);
						}
						
		    		}
		    		co.add(genericsOfInstanceElements);
		    		LogHolder.log(Log.DEVELOPER_DEBUG, "Update in session generics of instances: " , genericsOfInstanceElements);
		    		
					// Transfer relations involved with instances to all master generics
		    		Iterator iterGenericOfInstances = genericsOfInstanceElements.iterator();
		    		while(iterGenericOfInstances.hasNext()) {
		    			OperationElement elem = (OperationElement)iterGenericOfInstances.next();
		    			OperationElement targetElem = co.get(elem.getCADIdentifier());
		    			CADRelation[] rels = elem.getMasterRelations();
		    			for(int ii=0;ii<rels.length;ii++) {
		    				CADRelation rel = rels[ii];
		    				targetElem.addRelation(rel);
		    			}
		    		}
	    		}
	    		
	    		// Add all the CAD IDs
	    		iter = co.getIterator();
	    		while(iter.hasNext()) {
	    			OperationElement elem = (OperationElement) iter.next();
	    			_modelsInSession.add(elem.getCADIdentifier());
	    		}
	    		co.add(cacheManagerGenericsNotInSession);
	    		LogHolder.log(Log.DEVELOPER_DEBUG, "Update not in session generics: " , cacheManagerGenericsNotInSession);
			} finally {
				LogHolder.log(Log.INFO, "TCM: Update hints complete");
			}
    	}
	}

	
	/**
	 * Checks to see if the OperationElement is allowed to perform update((checkout) on it. It returns true based on the following three conditions :
	 *  (1) element must be an operand in the collection
	 *  (2) if element is a non-native, 
	 *  		it must not be a component of a windowed root, 
	 *  	  	and it must pass (a) and (b)
	 *  		(a) if _isInSessionForenMdlUpdEnabled is set to true, return true
	 *  		(b) if _isInSessionForenMdlUpdEnabled is set to false,  return true if it is not windowed(inCAD is false), false if it is windowed model
	 * @param elem
	 * @return true/false
	 */
	private boolean isUpdateAllowed(OperationElement elem) {
		// Only operands can pass. A native operand always passes, and a non-native one passes
		// unless foreign updates are disabled, or are not enabled and the model's in-CAD state is
		// true.
		boolean result = false;
		if(elem.isOperand()) {
			result = true;
			if(!elem.isNativeCADModel()) {
				if( _disableUpdtForenMdlduetoRootMdl ||
							    (!_isInSessionForenMdlUpdEnabled &&
							    		elem.isInCAD().isTrue())){
					result = false;
				}
			}
		}
		return result;
	}


	/**
	 * Performs all tasks to stamp the models with the provided update stamp. 
	 * 
	 * @param c
	 */
	public void performUpdateStamp(OperationCollection c) {
        // The workspace is set before the stamps are updated because the stamp update works on the
        // current workspace. Unlike the parameterless refreshHint, in-session flags are not
        // cleared, and errors are only logged.
        try {
        	// Set the working a directory
        	updateWorkingDirectory();
        	refreshHint(c);
		}catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, e);
        } catch (UserCancelException e) {
			LogHolder.log(Log.ERROR, e);
        }
	}    	
	

	/**
	 * Performs all tasks to add instances and generics. Returns true if successful.
	 * @return 
	 */
	public boolean addGenericsAndInstances() {
    	// Returns false when populating throws a cancel, pause or CAD/PDM exception, each logged
    	// at error level. Runtime exceptions are not caught.
    	boolean result = false;
		try {
			populateCollectionWithGenericsAndInstances();
	    	result = true;
		}catch (UserCancelException e) {
			LogHolder.log(Log.ERROR, e);
		} catch (UserPauseException e) {
			LogHolder.log(Log.ERROR, e);
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

	

	/**
	 * Performs all tasks to update models. Returns true if windowed models were
	 * closed and the update is left to be continued.
	 * 
	 * @return 
	 */
	public boolean performUpdateModels() throws UserCancelException {
		// Runs the first pass. If no model to update is in a window, the second pass runs at once
		// and false is returned. Otherwise the user confirms, windows are closed, the stored state
		// is kept, and true tells the caller to finish with performUpdateWithTCMDialogClosed.
		boolean result = false;
		// Stays true unless windows were closed. Then the finally block resets in-session files
		// and marks the dialog idle; on the deferred path that is left to the second call.
		boolean resetCacheManagerDialog = true;
		
		try {
        	boolean continueUpdate = true;
        	Collection windModelWithOperand = new ArrayList();
        	continueUpdate = areThereWindowedModelsForUpdateInSession(_modelsInSession, windModelWithOperand, _windModelsToReopen, _windModelToChildren, _inSessionCollection);
        	
        	// A false first pass, whether refused or failed, becomes a cancel. The rethrow below
        	// passes it on after the finally reset.
        	if (continueUpdate == false) {
        		throw new UserCancelException();      		
        	}
        	
			//	ask for confirmation if some of the to-be-updated models are in a window
			if (windModelWithOperand.isEmpty()) {
				// no windowed models, update right away
		    	canDoUpdateInSession(_modelsInSession, _windModelsToReopen, _windModelToChildren , true);
			}else{
				Collection cadIds = new ArrayList();
				Iterator iter = windModelWithOperand.iterator();
				while(iter.hasNext()) {
					// Index 1 of each first-pass entry holds the model's identifier, which is
					// listed in the confirmation.
					Object[] obj = (Object[]) iter.next();
					cadIds.add((CADIdentifier) obj[1]);
				}
				MessagePrinter p = new ListPrinter(
						MSG_WINDOWED_MODEL_WITH_UPDATE_DTL, 
						cadIds, 
        				new String[] { LABEL_MODELS });

		    	AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
				String[] options = new String[] {
						LABEL_BUTTON_OK,
						LABEL_BUTTON_CANCEL
						};
				int userChoice = ah.confirm(AlertHandler.WARNING, MSG_WINDOWED_MODEL_WITH_UPDATE, p, options);
				if (userChoice == 0) {
		    		// user chose to perform operation 
			    	TCMDialog dialog = _dialog;
					// Every element in the dialog collection drops its model reference before
					// windows close. getOperationCollection is static, so the dialog variable only
					// qualifies the call.
					Iterator<PEOperationElement> peIter = dialog.getOperationCollection().getIterator();
			    	while (peIter.hasNext()) {
			    		PEOperationElement element =  peIter.next();
			    		element.setModel(null);
			    	}
			    	
			    	// Receives _windModelsToReopen, which the deferred second pass and the window
			    	// restore later read.
			    	PEWindowHelper.closeWindows(windModelWithOperand, _windModelsToReopen);
			    	resetCacheManagerDialog = false;
		    		
		    		result = true;
			    } else {
			    	// Cancel drops the stored session ids and reopen list and the in-session
			    	// collection, so a deferred second pass cannot run on stale data.
			    	_modelsInSession.clear();
			    	_windModelsToReopen.clear();
			    	_inSessionCollection = null;
			    	throw new UserCancelException();
			    }
			}
		}catch (UserCancelException e) {
			throw e;
		}catch (CADPDMException e) {
			// These exceptions are logged only at developer level, and the method returns false,
			// so the caller does not know the update failed.
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		} catch (ProgrammerException e) {
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
        } catch (jxthrowable e) {
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
        } catch (UserPauseException e) {
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
        } finally {
        	if (resetCacheManagerDialog) {
				PEServiceManagerHolder.get().resetInSessionFiles();
				TCMDialog dialog = _dialog;
				dialog.setOperationInProgress(false,false);
			}
		}
		
		return result;
	}

	/**
	 * Performs the update after the TCM dialog has been closed.
	 */
	public void performUpdateWithTCMDialogClosed() {
    	// Second half of a deferred update. It runs the second pass with no hint refresh, then
    	// clears the stored state. Any exception is logged and leaves that state in place. The
    	// finally block always resets in-session files and marks the dialog idle, so this relies
    	// on a non-null dialog.
    	ServiceManager sm = ServiceManagerHolder.get();
    	OperationMonitor om = sm.getOperationMonitor();
		
		try {
			// -1 is passed as the monitor's size for this operation.
			om.start("performUpdateWithTCMDialogClosed", -1);
	    	// perform update in second pass
        	canDoUpdateInSession(_modelsInSession, _windModelsToReopen, _windModelToChildren , false);
	    	
	    	// clear all collection
	    	_modelsInSession.clear();
	    	_windModelsToReopen.clear();
	    	_inSessionCollection = null;
	    	
		}catch (Exception e) {
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		} finally{
			PEServiceManagerHolder.get().resetInSessionFiles();
			TCMDialog dialog = _dialog;
			dialog.setOperationInProgress(false,false);
		}
	}
	
	/**
	 * Does nothing unless non-native CAD is enabled. Checked-out foreign ids are converted to
	 * their Creo types. Top-level foreign elements of the in-session collection are selected when
	 * their id is among those converted ids or they relate to a checked-out foreign id. If any are
	 * selected, their model tree is suppressed, erased and resumed, and true is returned.
	 */
	private boolean updateForeignModels(CheckOutResult checkOutResult, 
			boolean activateModelWindow) throws CADPDMException{
		boolean result = false;
    	ServiceManager sm = ServiceManagerHolder.get();
    	
    	if (sm.getPreferenceManager().isNonNativeCADEnabled()) {
    		Window activeModelWindow = null;
    		// The active window is captured before regeneration only when windows were closed, and
    		// restored at the end even if nothing was updated.
    		if (activateModelWindow){
	    		// capture the current active model prior update regen and activate it later.
	    		activeModelWindow = PEWindowHelper.getActiveModelWindow();
    		}
    		Collection<CADIdentifier> checkedOutCompleted = checkOutResult.completedCheckOut;
    		PEOperationElementBuilder elementBuilder = new PEDefaultOperationElementBuilder();
    		// get foreign CAD ids with operand marked as true
    		Collection<CADIdentifier> foreignCadIdsCheckedOutCompleted = elementBuilder.getForeignCadIdsCheckedOutCompleted(checkedOutCompleted);
    		if (! ObjectUtil.isEmpty(foreignCadIdsCheckedOutCompleted)){
    			CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
    			Collection<CADIdentifier> foreignCadIdsAsNativeWithOperands = convertor.toCreoType(foreignCadIdsCheckedOutCompleted);
    			
    			//get the list of all foreign models in session
    			Collection<CADIdentifier> allForeignCadIdsInSession = PEToolkitListModelsCmd.listForeignModels();
    			
    			//list of top level in session foreign as native elements
    			Collection<OperationElement> topForeignAsNativeElements = elementBuilder.getTopLevelForeignElements(
    					_inSessionCollection, allForeignCadIdsInSession);
    			Collection<CADIdentifier> topForeignAsNativeCadIds = new HashSet<CADIdentifier>();
    			if (! ObjectUtil.isEmpty(topForeignAsNativeElements)){
    				Iterator<OperationElement> iter = topForeignAsNativeElements.iterator();
    				while (iter.hasNext()){
    					OperationElement topForeignAsNativeElem = iter.next();
    					// get the "updatable foreign as native model" which is the root model of in session models
    					// top level creo element can be contained in the checked out result but we need to update its parent.
    					// add this as root of in session elements for change tree
    					if (foreignCadIdsAsNativeWithOperands.contains(topForeignAsNativeElem.getCADIdentifier())){
    						CADIdentifier foreignAsNativeCadId = topForeignAsNativeElem.getCADIdentifier();
    						topForeignAsNativeCadIds.add(foreignAsNativeCadId);
    					}
    					if (elementBuilder.isTopLevelForeignElementRelated(_inSessionCollection, topForeignAsNativeElem, foreignCadIdsCheckedOutCompleted)){
	    					CADIdentifier foreignAsNativeCadId = topForeignAsNativeElem.getCADIdentifier();
	    					topForeignAsNativeCadIds.add(foreignAsNativeCadId);
    					}
    				}
    			}
    			if (! ObjectUtil.isEmpty(topForeignAsNativeCadIds)){
    				PEToolkitChangeModelTreeCmd changeModelTree = new PEToolkitChangeModelTreeCmd(_inSessionCollection, allForeignCadIdsInSession);
    				changeModelTree.suppressEraseResume(topForeignAsNativeCadIds);
    				// set the in Creo status of foreign model to be true in checked out result
    				// so that close operation will remove them from creo
    				CheckOutCollection checkOutCollection = checkOutResult.c;
    				if (checkOutCollection != null){
    					Iterator<OperationElement> iter = checkOutCollection.getIterator();
    					while (iter.hasNext()){
    						OperationElement targetElem = iter.next();
    						if (targetElem != null){
    							CADIdentifier targetCadId = targetElem.getCADIdentifier();
    							if (allForeignCadIdsInSession.contains(targetCadId)){
    								targetElem.setInCAD(ThreeState.TRUE);
    							}
    						}
    					}
    				}
    				
    				result = true;
    			}
    		}
    		if (activeModelWindow != null){
        		// activate the current active model after update regen.
    			PEWindowHelper.activateModelWindow(activeModelWindow);
    		}
    	}
    	
    	return result;
	}

	/**
	 * @param value whether updating foreign models is disabled because of the root model
	 */
	public void disableForenModelUpdate(boolean value) {
		// Read by isUpdateAllowed and by the populate step, so it affects collections built after
		// the call, not ones already populated.
		_disableUpdtForenMdlduetoRootMdl = value;
	}
	
}
