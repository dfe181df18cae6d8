package com.solneno.ipemsoa;
import com.solneno.at.ipem.IpemAutomatedTester;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.ipemsoatwm.gui.CacheManagerDialogWorker;
import com.solneno.ipemsoatwm.gui.TCMDialog;
import com.solneno.util.CompoundPrinter;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.TxdException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class Operations {
	private static boolean _isRegisterNewDialogDisplayed = false;
	
	/** Updates GRMs for Models that are contained within an Assembly or converted to form owner
	 * Finds all such parents and their corresponding dependencies and updates generic references of the part being 
	 * converted, if such a reference exists in its parent. 
	 * 
	 * @param c
	 * @return false if the parents or their dependencies could not be found
	 */
	private static boolean updateParentGRMsOnFTConversion(CheckInCollection c)	throws CADPDMException {
		LogHolder.entering("Operations.updateParentGRMs");

		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
		Collection ftOverwriteElements = new ArrayList();
		OperationElement[] parentsall = null;
		Iterator iter = null;
		OperationElement elem;

		// Find all Parent models
		CheckOutCollection parents = sm.newCheckOutCollection();
		// GRM_ONLY limits which dependencies are gathered for the parents.
		parents.setDependencyAction(DependencyAction.GRM_ONLY);
		
		// obtain list of operands converted between master and non-master (Standalone or FT) models
		StampMediator m = (StampMediator) sm.getMediator(StampMediator.class);
		iter = c.getIterator();
		while (iter.hasNext()) {
			elem = (OperationElement) iter.next();
			if (!elem.isOperand()) {
				continue;
			}

			Stamp cadStamp = elem.getCADStamp();
			Stamp pdmStamp = elem.getPDMInfo().getPDMStamp();
			StampComparison cmp = m.compareCADToPDM(cadStamp, pdmStamp, elem);

			// Only operands whose CAD and PDM stamps disagree on master versus non-master are
			// treated as converted; all other comparisons are ignored.
			if (cmp.equals(StampComparison.CADNONMASTER_PDMMASTER)
					|| cmp.equals(StampComparison.CADMASTER_PDMNONMASTER)) {
				ftOverwriteElements.add(elem);
			}
		}

		// With no converted operands nothing is searched or updated and the method returns true.
		if (!ObjectUtil.isEmpty(ftOverwriteElements)) {
			LogHolder.log(2, "PERF: Begin - Updating relations of models converted to standalone or FT instance");
			LogHolder.log(2, "Find parent models for converted models");
			
			SOAOperationHandler tceng = (SOAOperationHandler) sm.getPDMOperationHandler();
			
			try {	
				// find Parents
				InterruptibleOperation opParents = tceng.addParents(ftOverwriteElements, parents, null);
				InterruptibleOperationHelper.executeOperationWithMonitor(opParents, parents);				
				parentsall = parents.toArray();
				
				//adds all dependencies, to add the GRM candidates
				InterruptibleOperation opDep = tceng.addDependencies(parents);
				InterruptibleOperationHelper.executeOperationWithMonitor(opDep, parents);
				
				// Get relMetaData for the relations of the parents
				SOAMetadataMediator metadataMediator = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);				
				metadataMediator.getRelMetaData(parents.toArray());
				
			} catch (Exception e) {
				result = false;
				LogHolder.log(0, "Error finding parents and getting their dependencies for converted models");
			}
			
			// get relations for each parent: for non-master & master --> store the new name in the old name field of each relation
			ArrayList opelems = new ArrayList();
			
			// If the try block failed before parentsall was assigned, parentsall is still null
			// here, so a failure in addParents skips straight past the relation update to an
			// exception on this loop.
			for (int i=0; i<parentsall.length; i++) {
				OperationElement p = parentsall[i];
				if (p != null) {
					// The array was taken before addDependencies ran, so each parent is looked up
					// again by identifier to get the element as it stands in the collection after
					// dependencies were added.
					OperationElement parent = parents.get(p.getCADIdentifier());					
					CADRelation[] rels = parent.getNonMasterRelations();
					OperationCollection depCollection = parent.getOperationCollection();
	
					// set new name for non-master relations
					for (int ii=0; ii<rels.length; ii++) {
						CADRelation r = rels[ii];
						CADIdentifier id = r.getChild();
						
						// Relations that already carry an old name are left as they are, so a name
						// set by an earlier step is never overwritten.
						if (r.getOldName() == null) {
							// The default old name is name and type joined by a dot, for example
							// "bracket" and type "prt" give "bracket.prt".
							String oldName = id.getCADName() + "." + id.getCADType();
	
							// find the child in the checked in collection
							OperationElement child = c.get(id);
							if (child == null){
								child = depCollection.get(id);
								if(child != null) {
									// Need to get the generic name from the Master model and update the old name for 
									// generic models in BOM to <generic_name>
									if(!child.isMaster()) {
										OperationElement master = depCollection.getMaster(child);
										String genName = master.getCADIdentifier().getCADName();
										// A non-master child takes the name of its master in angle
										// brackets, for example child "bolt_m6", master "bolt" and
										// type "prt" give "bolt_m6<bolt>.prt".
										oldName = id.getCADName() + "<" + genName + ">." + id.getCADType();
									}
									//Store the newName in oldName field
									r.setOldName(oldName);
								} else {
									// A child found in neither collection gets no old name and its
									// relation is left unchanged.
									LogHolder.log(2,"Could not find child. Possibly Missing dependencies ", r.getChild());
								}
							} else {
								// Need to get the generic name from the Master model and update the old name for generic models 
								// in BOM to <generic_name>	
								if (!child.isMaster()) {
									OperationElement master = c.getMaster(child);
									String genName = master.getCADIdentifier().getCADName();
									oldName = id.getCADName() + "<" + genName + ">." + id.getCADType();
								}
								
								//Store the newName in oldName field
								r.setOldName(oldName);
							}
						}
					}
	
					// For master relations, the old name is taken from the parent itself
					rels = parent.getMasterRelations();
					for (int ii=0; ii<rels.length; ii++) {
						CADRelation r = rels[ii];
						
						if (r.getOldName() == null) {
							String oldName = parent.getCADIdentifier().getCADName()+'.'+parent.getCADIdentifier().getCADType();
							r.setOldName(oldName);
						}
					}
					
					opelems.add(parent);
				}
			}
			
			// Only non-null parents reach this array, so a parent array holding nulls yields fewer
			// elements than parentsall.length.
			OperationElement[] elems = new OperationElement[opelems.size()];
			opelems.toArray(elems);
			
			// update relations
			SOARelationHelper.updateRelations(elems);
			LogHolder.log(2, "PERF: End - Updating relations of models converted to standalone or FT instance");
		}
		
		LogHolder.exiting("Operations.updateParentGRMs");
		
		return result;
	}
	
	/** Adds the in-session models from CAD to the sync collection, executes the operation
	 * and sets the root models of the collection.
	 * @param c: syncCollection which will be updated with root elements and all the in-session elements.
	 */
	private static void addCurrentInSessionModels(SyncCollection c) throws CADPDMException, UserCancelException, UserPauseException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();

		// The first argument to addFromCAD is passed as 1; the filter decides which in-session
		// models count as update operands.
		InterruptibleOperation op = sm.getSynchronizationHandler().addFromCAD(1, f, c);
		InterruptibleOperationHelper.executeOperationWithMonitor(op, c);

		// The operation is kept on the collection and auto-execute is turned on after the first
		// run, so later use of the collection repeats the same add from CAD.
		c.setInterruptibleOperation(op);
		c.setAutoExecute(true);
		c.setRootOfOperationToRootModels();
	}


	public static void updateAttributesInit() {
		LogHolder.entering("Operations.updateAttributesInit");
		LogHolder.beginPerfSum();
		LogHolder.log(2, "PERF: Update Attributes begins");
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler				ah = sm.getAlertHandler();
		OperationMonitor		om = sm.getOperationMonitor();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();
		
		// If there is an Operation in progress, do not start the Operation just pop up a dialog
		if (!canOperationStart())
			return;
		else
			operationPreProcess();

		try {
			sm.setOperationType(OperationType.SYNC);

			// Disable canceling during initial connection setup. Progress
			// bar will show total progress by default.
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdate", -1);
			if (! PEModelHelper.isCurrentModelSaveAllowed()) {
				ah.alert(
					0,
					"com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				// Throwing UserCancelException lets the outer catch log it quietly while the
				// finally block still saves the registry and runs post-processing.
				throw new UserCancelException();
			}
		
			connect();
			
			// Open the outer and inner brackets while the models are collected
			SOABracketHelper.openOuterBracket(); 
			SOABracketHelper.openBracket();
			
			// Set the default property policy for update attributes
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			
			// add the in-session models to the sync collection
			SyncCollection c = sm.newSyncCollection();
			c.setFilter(sm.getFilterManager().getUpdateFilter());
			addCurrentInSessionModels(c);
			
			// The brackets are closed in the reverse of the order they were opened, inner first
			// and outer last.
			SOABracketHelper.closeBracket();
			SOABracketHelper.closeOuterBracket();
			
    		// Check if the identity of the models is consistent between CAD and PDM. 
    		RenameHelper h = sm.newRenameHelper();    		
    		if (!h.validateConsistentIdentityForAll(c)) {
    			// This early return still passes through the finally block, so the registry is
    			// saved and post-processing runs.
    			return;
    		}
			
			if (c.getSize() > 0 ) {			
				try {
					// to be skipped from updating registry after updating attributes
					HashSet skipRegister = new HashSet();
					
					Iterator iter = c.getIterator();
					OperationElement elem;
					while (iter.hasNext()) {
						elem = (OperationElement) iter.next();
						
						// set operand flag for in session and shared models to TRUE
						if (elem.isInCAD().isTrue() && elem.getPDMInfo().isInPDM() == ThreeState.TRUE) {
							elem.setOperand(true);
						}
						
						// skip fixing timestamp in registry for models which have modified version in session
						if (elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem).isNewer()) {
							skipRegister.add(elem.getCADIdentifier());
						}					
					}
					
					int		saveCnt;
					
					// Update the attributes of the models in the Collection.
					boolean					regenModel = false;
					ResourceBundle	rb = sm.getResourceBundle();
					PEOperationHandler	pe = (PEOperationHandler)sm.getCADOperationHandler();
					HashSet updatedAttrModels = new HashSet();
					sm.getSynchronizationHandler().updateAttributes(
						c, null, updatedAttrModels);
					SOADependencyCollector.collectParentsAndLoadBOMAttr(c, null);
					
					// The structure sync touches only occurrence attributes; parents whose
					// occurrences changed are added to the save set and trigger a repaint.
					List<CADStructureSyncOccResult> bomSyncResult=doStructureSync(c, CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY, true, false);
					// Add the parents whose occurrence attributes were modified
					Iterator<CADStructureSyncOccResult> syncResultIter=bomSyncResult.iterator();
					while(syncResultIter.hasNext()) {
						CADStructureSyncOccResult synResult=syncResultIter.next();
         				if ( synResult.isOnlyAttributeModified() ) {
         					updatedAttrModels.add(synResult.getParentCADIdentifier());
         					regenModel=true;
         				}
					}
					
					om.update("com.solneno.cadpdm.pe.PEOperationHandlerImpl.msgSaveProgress");
					saveCnt = 0;
					Registry r = sm.getRegistry();
					// Saves go root first over the whole collection, but only models in
					// updatedAttrModels are saved and registered.
					Iterator iterator = c.getIteratorRootFirst();
					while (iterator.hasNext()) {
						elem = (OperationElement) iterator.next();
						CADIdentifier cadID = elem.getCADIdentifier();
						if (updatedAttrModels.contains(cadID)) {
							if (PEModelHelper.save(cadID))
								saveCnt++;
							
							// skip timestamp if requested
							if (!skipRegister.contains(cadID)) {
								pe.updateStamp(elem, null);
								// Register in the registry the model.
								r.register(elem, elem.getCADStamp(), r.getPDMReferenceStamp(elem));
							}
						}
					}			
					LogHolder.debug(
						"Number of attribute modifications saved: " + saveCnt);
					if ( updatedAttrModels.size() > 0 ) {
						String msg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdateAttrsComplete");
						String detailsMsg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdAttrsCompleteDtl");
						MessagePrinter mp=new ListPrinter(detailsMsg,updatedAttrModels,new String[]{"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"});
						ah.alert(2,msg,mp);//Update Attributes Complete
					} else {
						String msg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdateAttrsComplete");
						String detailsMsg = rb.getString("com.solneno.ipemsoa.gui.UpdateSessionDialog.msgUpdAttrsNotRequiredDtl");
						// An empty string is added so the list printer shows one blank row under
						// the model column.
						updatedAttrModels.add("");
						MessagePrinter mp=new ListPrinter(detailsMsg,updatedAttrModels,new String[]{"com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"});
						ah.alert(2,msg,mp);//Update Attributes Complete
					}  

            		if ( regenModel ) 
            			pe.getCADHelper().repaint();
			    } catch (CADPDMException e) {
			    	ah.alert(e,"com.solneno.ipemsoa.gui.SyncDialog.msgAttrFail");
			    }
			} else {
				om.disable();
				ah.alert(2,"com.solneno.ipemsoa.operations.msgNoCurrent");
			}
			
		} catch (UserCancelException e) {
			LogHolder.debug("User has canceled operation.");
		} catch (UserPauseException e) {
			LogHolder.debug("User has paused operation.");
		} catch (ReportedException e) {
			// A ReportedException has already been shown to the user, so nothing more is done
			// here.
			;	// Nonfatal exception already reported so ignore it
		} catch (CADPDMException e) {
			LogHolder.debug("An error occurred in the CAD system, in the PDM system, or in the CAD-to-PDM bridge.");
		} finally {
		    //  Save registry to be uptodate with modified timestamps.
		    sm.getRegistry().saveRegistry();
		    
		    activeWorkspaceEndTracking();
		    
		    operationPostProcess();
		}
		
		LogHolder.log(2, "PERF: Update Attributes ends");
		LogHolder.printPerfSum("Update Attributes Complete");
		LogHolder.exiting("Operations.updateAttributesInit");
	}

	/**
	 * Returns every operand, including ones whose flag was left alone, because they are in
	 * completedCollection.
	 */
	private static ArrayList setOperandFlagForModels (OperationCollection c, Collection completedCollection, boolean operand)
	{
		Iterator iterator = IteratorHelper.newOperandIterator(c.getIterator());
		ArrayList operandList = new ArrayList();
		OperationElement elem;
		
		while(iterator.hasNext()) {
			elem = (OperationElement)iterator.next();
			operandList.add(elem);
			
			// models in the completed collection keep their operand flag
			if (elem != null && !completedCollection.contains(elem.getCADIdentifier()))	{
				elem.setOperand(operand);
			}	
		}
		
		return operandList;
	}

	public static void cacheManager () {
		LogHolder.entering("Operations.cacheManager");
		FileSanitizer fileSanitizer;
		File file;
	
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		OperationMonitor	om = sm.getOperationMonitor();
		PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
		TxdException txdex = null;
		
		try {
			sm.setOperationType(OperationType.MANAGER);
			operationPreProcess();
	
			// enable progress bar
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdateManager", -1);
			
			connect();
			
			// update the title of the progress bar
			om.start("com.solneno.ipemsoa.Operations.lblUpdateManager", -1);
			
			// Update the registry.
			sm.getRegistry().updateRegistry(true);
			
			LogHolder.log(2, "PERF: Cache Manager dialog begins");
			LogHolder.beginPerfSum();
			SyncCollection syncCol = sm.newSyncCollection();
			
			fileSanitizer = new FileSanitizerImpl();		
			file = fileSanitizer.newFile(ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath());
			
			// When the sanitizer returns null the collection keeps its default target directory.
			if (file != null) {
				syncCol.setTargetDirectory(file);
			}
			
			// Apply the update model filter to the collection
			syncCol.setFilter(sm.getFilterManager().getUpdateModelFilter());
			
			// set the revision rule to the latest revision rule
			String ruleName = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getLatestRevisionRuleName();
			((SOACheckOutCollection)syncCol).getSOARevConfiguration().setRevisionRuleName(ruleName);
			
			// create the worker that will handle operations associated with the manager
			CacheManagerDialogWorker worker = new CacheManagerDialogWorker(null);
			// refresh the table rows of the collection from the registry
			worker.refreshTableRowsFromRegistryOnly(syncCol);
			// display the dialog with the collection and the refreshed models
			TCMDialog.display(syncCol, worker.getRefreshedModels());
			
		} catch (UserCancelException ex) {
			// Cancel and reported exceptions are kept in txdex without any further alert; every
			// other exception is reported as a failure to start.
			txdex = ex;
		} catch (ReportedException e) {
			txdex = e;
		} catch (Exception e) {
			MessagePrinter msgPrint = new CompoundPrinter(e.getMessage());
			ah.alert(0, "com.solneno.ipemsoa.Operations.msgFailedToStartTWM", msgPrint);
			
		} finally {
			//  Save registry to be uptodate with modified timestamps.
			sm.getRegistry().saveRegistry();
			operationPostProcess();
		}

		LogHolder.exiting("Operations.cacheManager");
	}
	
	private static int alertRegisterNewModel(CADIdentifier cadID) {
		int result = -1;
		
		// The prompt is only shown once; afterwards the model is registered without asking
		if ( _isRegisterNewDialogDisplayed == true ) {
			result = 0;
			return result;
		} else
			_isRegisterNewDialogDisplayed = true;
		
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		AlertHandler ah = sm.getAlertHandler();
		Config cfg = ServiceManagerHolder.get().getConfig();
		Approval approval = cfg.getRegisterNewEnable();
		
		if (approval.isPrompt()) {
			// Display confirmation dialog
			String  modelToRegister = cadID.getCADName().concat(".").concat(cadID.getCADType().toString());
								
			String msgRegisterNewModel = StringUtil.replace(rb,
						"com.solneno.ipemsoa.Operations.msgRegisterNewConfirm", 
						new String [] 
						{	modelToRegister	});
			
			String[] btnKeys = {
					"com.solneno.ipemsoa.operations.lblYes",
					"com.solneno.ipemsoa.operations.lblNo"};

			// The result is the answer returned by confirm for the Yes/No button keys; when no
			// prompt is shown the result is 0.
			result = ah.confirm (2,msgRegisterNewModel,btnKeys);
			
		}
		else 
			result = 0;
		
		return result;
	}
	
	// Returns the last part or assembly child of a drawing, or null.
	private static OperationElement getDrwDefaultDependency(OperationElement elem) {
		OperationElement	dependentElem = null;
		CADIdentifier cadID;

		if (null != elem) {
			cadID = elem.getCADIdentifier();
			OperationCollection c = elem.getOperationCollection();

			if (PEModelHelper.isDrawing(cadID)) {
				CADRelation [] children = elem.getRelations();

				if (null != children) {
					int n = children.length;
					if (n > 0) {

						// The loop does not stop at the first match, so the last part or assembly
						// child in relation order wins.
						for (int ii=0; ii<n; ii++) {
							// Children not present in the drawing's collection are skipped.
							OperationElement testElem = c.get(children[ii].getChild());

							if (testElem != null) {															
								ServiceManager sm = ServiceManagerHolder.get();

								if (sm.getCADOperationHandler().isPart(testElem) ||
										sm.getCADOperationHandler().isAssembly(testElem)) {
									dependentElem = testElem;	// got the dependent model
								}
							}
						}
					}
				}
			}
		}

		return dependentElem;
	}
	
	/**
	 * pre-processing of all the operations. Whenever any operation is started,
	 * this method should be called first.
	 */
	public static void operationPreProcess (boolean startATTest) {
		
		// The automated tester is only started on request; the in-session file map is always
		// reset.
		if (startATTest) {
			IpemAutomatedTester.startOperationTest();
		}

		// reset the in-session file map
		PEServiceManagerHolder.get().resetInSessionFiles();
	}
	
	public static void operationPreProcess() {
		operationPreProcess(true);
	}
	
	/**
	 * post-processing of all the operations. Whenever any operation is complete,
	 * this method should be called as the last step of the operation.
	 */
	public static void operationPostProcess() {

	    operationPostProcess(true,true);
	}
	public static void operationPostProcess(boolean requireTCMUpdate, boolean stopATTest) {
		
		// reset op sub type to unknown
		ServiceManagerHolder.get().setOperationSubType(OperationSubType.UNKNOWN);
		// reset user exit operation name to null
		ServiceManagerHolder.get().setUserExitOperationName(null);
		
		if (stopATTest) {
			IpemAutomatedTester.stopOperationTest();
		}

	}
	
	/**
	 * Return true if no other Operation is in progress. Return false and display a message if 
	 * another operation is in progress
	 * 
	 * @return	true if the operation can start
	 */
	static boolean canOperationStart() {
	    boolean result = true;
	    
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler	ah = sm.getAlertHandler();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();
		
		// If refresh manager indicates another operation in progress,
		// skip starting this operation.
		if (rm.getRefreshInProgress()) {
		    LogHolder.debug("RefreshInProgress "+rm.getRefreshInProgress());
		    //If another operation is in process, pop up this message to show the status.
		    ah.alertMessage(2, sm.getResourceBundle().getString("com.solneno.ipemsoa.gui.SyncFrame.msgOperationInProgress"), null, false);
		    result = false;
		} else {
		    // Reset in-session file's map
		    PEServiceManagerHolder.get().resetInSessionFiles();
		}
		
		return result;
	}
	
	// To add all the missing elements of the collection to the BOM collection
	private static void addMissingRelationsToBOMCollection(OperationCollection c, OperationCollection cBOM) {
    	Iterator missingIter = c.getIteratorMissing();
		while (missingIter.hasNext()){
			OperationElement missing = (OperationElement) missingIter.next();
			// Only missing elements are copied; the present elements of c are not added to cBOM.
			cBOM.addMissing(missing);				
		}
	}
	
	// To move all the suppressed (filtered) relations to the relations list 
	private static void addSuppressedRelationsToCollection(OperationCollection c) {
		
		OperationElement elem;
		CADRelation [] suppressedRels;
		
		Iterator relsIter = c.getIterator();
		while (relsIter.hasNext()) {
			elem = (OperationElement) relsIter.next();
			suppressedRels = elem.getFilteredRelations();			
			if (!ObjectUtil.isEmpty(suppressedRels)) {
				for (int ii=0; ii < suppressedRels.length; ii++) {
					// Each filtered relation is added back before it is removed from the filtered
					// list, so no relation is ever in neither list.
					elem.addRelation(suppressedRels[ii]);
					elem.removeFilteredRelation(suppressedRels[ii]);
				}				
			}
		}
	}

}
