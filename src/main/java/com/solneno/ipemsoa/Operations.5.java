package com.solneno.ipemsoa;
import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AuxFileCommandPhase;
import com.solneno.cadpdm.AuxFileCopier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMConnection;
import com.solneno.cadpdm.ReportedCADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.pe.PEConfig;
import com.solneno.cadpdm.pe.PEDependencyRelationshipTypeHelper;
import com.solneno.cadpdm.pe.PEMetadataMediator;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.printers.IncompleteOperationPrinter;
import com.solneno.cadpdm.soa.DatabaseInfo;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOACheckInPrinter;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAFileExporter;
import com.solneno.cadpdm.soa.SOAGroupMemberManager;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOARevisionRuleManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.SOATypeMap;
import com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.ipemsoa.aw.AWInstanceManager;
import com.solneno.ipemsoa.aw.AWRunner;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Operations {

	/**
	* Launches the User Settings dialog, connecting to Teamcenter first
	* if needed.
	*/
	public static void userSettings() {
		LogHolder.log(2, "PERF: Teamcenter -> User Settings Begins");
		LogHolder.beginPerfSum();
		LogHolder.entering("Operations.userSettings");
	
		ServiceManager	sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		SOAServiceManager ism = SOAServiceManagerHolder.get();
		SOARefreshManager rm = ism.getSOARefreshManager();
		
		if (!canOperationStart()) {
			return;
		}
		
		operationPreProcess();
		try
		{
			// Set operation type.
			sm.setOperationType(OperationType.UNKNOWN);
		
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUserSettings", -1);
			
			boolean showUserSettings = true;
			
			// Connect to Teamcenter.
			SOAConnection c = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
			// The group and role prompt shown while connecting already covers these settings, so
			// the dialog is skipped when that prompt was logged.
			if (!c.isConnected()) {
				connect();
				if (c.isGroupRoleLogged()) {
					showUserSettings = false;
				}
			}
		
			if (showUserSettings) {
				
				ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			
				// Display the gui.
				om.disable();
				
				// Preferences and Active Workspace settings are refreshed only when the dialog
				// reports a change.
				boolean userChangedSomething = SOAGroupMemberDialog.display(new SOAGroupMemberManager());
				
				if (userChangedSomething) {
					AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
					if (instanceManager != null) {
						instanceManager.updateUserSettings();
					}
					sm.getPreferenceManager().refresh();
				}
			}
		
		} catch (UserCancelException e) {
			// Nothing to do.
			sm.getAlertHandler().status("msg.usersettings.cancel");
		} catch (ReportedException e) {
			// Already reported, just inform user.
			sm.getAlertHandler().status("msg.usersettings.fail");
		} catch (Exception e) {
			// Catch generic exception, show error and cleanup.
			sm.getAlertHandler().alert(e, "msg.usersettings.fail");
			sm.getAlertHandler().status("msg.usersettings.fail");
		} finally {
			operationPostProcess();
		}
	
		// Runs only on normal return; an early return from canOperationStart skips this and the
		// log lines.
		om.disable();
		LogHolder.printPerfSum("User Settings complete");
		LogHolder.exiting("Operations.userSettings");
	}

/**
	* Processes passed in arguments.
	*/
	public static void processArgs(String[] args)
	{
		// An argument such as "+ipem_open: C:\tmp\file.txt" yields the path "C:\tmp\file.txt"
		// after trimming; the prefix match ignores case, and each matching argument runs its own
		// check-out.
		String export = "+ipem_open:";
		for (int i = 0; i < args.length; i++)
		{
			if (StringUtil.startsWithIgnoreCase(args[i], export))
			{
				// A bare prefix with nothing after it is ignored.
				if (args[i].length() > export.length())
				{
					String path = (args[i].substring(export.length()));
					if (!ObjectUtil.isEmpty(path))
					{
						path = path.trim();
						LogHolder.debug("Reading instruction file ", path);
						CheckOutCommand cmd = new CheckOutCommand(null, path, true);
						cmd.execute();
					}
				}
			}
		}
	}

	/**
	* Connects to the configured Teamcenter.
	*/
	private static void connect()
		throws CADPDMException, UserCancelException, ReportedException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		
		om.update("com.solneno.ipemsoa.Operations.msgConnect");
		
		PDMConnection c = ServiceManagerHolder.get().getPDMConnection();
		
		// A false result from connect is treated as the user cancelling the login.
		if (! c.connect() )	{
			throw new UserCancelException();
		}
		
		LogHolder.debug("Connected to Teamcenter");
		
	}

	/**
	* Notifies Active Workspace that it should perform model update tracking.
	*/
	static void activeWorkspaceBeginTracking()
	{
		AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
		if (instanceManager != null && instanceManager.anyActiveWorkspaceInstances())
		{
			instanceManager.beginTrackingModelObjects();
		}
	}

	/**
	* Notifies Active Workspace that it should stop performing model update tracking.
	*/
	static void activeWorkspaceEndTracking()
	{
		AWInstanceManager instanceManager = AWRunner.getAWInstanceManager();
		if (instanceManager != null && instanceManager.anyActiveWorkspaceInstances())
		{
			instanceManager.endTrackingModelObjects();
		}
	}

	/**
	* Connect to Teamcenter.
	* 
	* @param databaseInfo The database to connect to.
	*/
	private static void connect(DatabaseInfo databaseInfo)
		throws CADPDMException, UserCancelException, ReportedException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		
		om.update("com.solneno.ipemsoa.Operations.msgConnect");
		
		SOAConnection c = (SOAConnection)SOAServiceManagerHolder.get().getConnection();
		
		if (! c.connect(databaseInfo) ) {
			throw new UserCancelException();
		}
		
		LogHolder.debug("Connected to Teamcenter");
		
	}

	/**
	* Displays a Yes/No/Cancel prompt asking the user whether all
	* dependent models should be included.
	*
	* @return True if the user chose Yes, false if No.
	*/
	private static boolean promptForSaveAllModels() throws CADPDMException, UserCancelException {
		boolean result = false;
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		
		String[] btnKeys = {
			"com.solneno.ipemsoa.operations.lblYes", 
			"com.solneno.ipemsoa.operations.lblNo",
			"com.solneno.ipemsoa.operations.lblCancel",
		};
		
		String msgKey = "com.solneno.ipemsoa.Operations.msgCheckinDependentModels";
	
		// Button 0 is Yes and 1 is No; any other index, including a closed dialog, cancels the
		// operation.
		switch (ah.confirm(2, msgKey, btnKeys))	{
			case 0:
				result = true;
				break;
			case 1:
				result = false;
				break;
			default:
				throw new UserCancelException();
		}
		
		LogHolder.debug("Operations.saveAllModels");
		
		return result;
	}

	/**
	* Checks-In models to the PDM system.
	*
	* @param c The collection of models to check-in.
	*/
	private static void checkInWorker(CheckInCollection c) throws ReportedException
	{
		LogHolder.entering("Operations.checkInWorker");

		Set completedSave = null;
		Set completedCheckIn = null;
		Set completedCheckOut = null;
		Set completedKeep = null;
		Set completedDelete = null;
		ServiceManager sm = ServiceManagerHolder.get();
		SynchronizationHandler sh = sm.getSynchronizationHandler();
		// Captured before anything runs so the incomplete-operation report lists every model that
		// was an operand at the start, even after operand flags are cleared for models that failed
		// to check in.
		Collection operandModelList = setOperandFlagForModels(c, new ArrayList(), true);
		Exception pendingException = null;
		try 
		{
			SOABracketHelper.openBracket();
			sh.setMasterComparable(c);
			
			OperationMonitor om = sm.getOperationMonitor();
			om.enable(null);
			om.start("com.solneno.cadpdm.auxfile.AuxFileCopierImpl.msgCreateFilesProgress", -1);
			
			// When false, the save and check-in calls still run below, but the registry sync,
			// check-out-again and after-check-in policy steps are skipped.
			boolean checkInEnabled = c.isCADCheckInEnabled();
			if (!checkInEnabled)
			{
				LogHolder.debug("CAD models not to be checked in.");
			}
		
			PEOperationHandler pro = (PEOperationHandler)sm.getCADOperationHandler();
			SOAOperationHandler iman = (SOAOperationHandler)sm.getPDMOperationHandler();
		
			// Convert for iProduct compatibility.
			if (sm.getConfig().getIProCompatibility())
			{
				IProHelper.convert(c);
			}
		
			iman.updatePDMInfoAttributes(c);
		
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.msgLoadInstancesProgress", -1);
		
			AttributeInfoCollection info = null;
			SOATypeMap typeMap = SOAServiceManagerHolder.get().getSOATypeMap();
			Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
			ServiceManagerHolder.get().getCADOperationHandler();
			boolean addNewAssemblyInstanceIntoSession = false;
			
			// Bring operand models that are not in session into session when their attributes are needed.
			while (iter.hasNext())
			{
				om.handleCancel();
				OperationElement elem = (OperationElement)iter.next();
				if (!elem.isMaster() && elem.isOperand())
				{
					Model mdl = PEModelHelper.getModel(elem);
					if (mdl == null)
					{
						boolean broughtModelInSession = false;
						
						// Reached only for non-master operands with no model in session; a model
						// is retrieved only when a mapped attribute needs to be read from it.
						CADType ctype = elem.getCADIdentifier().getCADType();
				
						// For an assembly, the first child relation with any CAD-to-PDM property
						// mapping decides: retrieval is tried once and the loop stops whether or
						// not it succeeds.
						if (PEModelHelper.isAssembly(elem))
						{
							//check BOM
							CADRelation[] cadRels = elem.getRelations();
							for (int ii = 0; ii < cadRels.length; ii++)
							{
								CADType childType = cadRels[ii].getChild().getCADType();
								String[] propNames = typeMap.getCADPDMPropNames(ctype, childType, "cadtopdm", "PDM");
								if (!ObjectUtil.isEmpty(propNames))
								{
									mdl = PEModelHelper.retrieveModel(elem, false);
									if (mdl != null)
									{
										broughtModelInSession = true;
										LogHolder.debug("Model", elem, " is brought into session by BOM attribute");
										break;
									}
									LogHolder.debug("Model", elem, " cannot be brought into session by BOM attribute");
									break;
								}
							}
						}
						
						// Once the model is in session for the BOM attribute, the common-name
						// check is not needed.
						if (broughtModelInSession)
						{
							continue;
						}
			
						info = sm.getAttributeMap().cadToPDM(ctype);
						if (info != null)
						{
							HashMap cadtopdm = info.getCADToPDMAttrListMapForAll();
							// Only this attribute forces retrieval; other mapped attributes do not
							// bring the model into session.
							if (cadtopdm.containsKey("PTC_COMMON_NAME")) 
							{
								mdl = PEModelHelper.retrieveModel(elem, false);
								if (mdl != null)
								{
									// The model is looked up again by identifier and stored on the
									// element so later steps find it without another lookup.
									mdl = PEModelHelper.getModel(elem.getCADIdentifier());
									((PEOperationElement)elem).setModel(mdl);
									LogHolder.debug("Model", elem, " is brought into session by PTC_COMMON_NAME");
									continue;
								}
								LogHolder.debug("Model", elem, " cannot be brought into session by PTC_COMMON_NAME");
							}
						}
					}
				}
			}
			
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.msgParameterUpdateProgress", -1);
		
			iman.writeAttributeValuesToCadOnSave(c);
		
			// Save models from session.
			completedSave = new HashSet();
			try
			{
				if (pro.save(c, completedSave))
				{
					PEDependencyRelationshipTypeHelper.externalReferenceRelationshipsReport(c, completedSave, "BeforeFixMergeOrReference");
					PEDependencyRelationshipTypeHelper.removedRelationships(c, completedSave);
					PEDependencyRelationshipTypeHelper.externalReferenceRelationshipsReport(c, completedSave, "AfterFixMergeOrReference");
					LogHolder.debug("Models saved from Pro/ENGINEER session");
				}
			} catch (CADPDMException e) {
				// Lists the models saved before the failure; the exception is rethrown so the
				// outer handler also reports the check-in as failed.
				MessagePrinter mp = new IncompleteOperationPrinter("msg.save.incompletedetail", c, completedSave, null);
				sm.getAlertHandler().alert(2, "msg.save.incomplete", mp);
				throw e;
			}
		
			// Call the aux file manager.
			AuxFileCopier auxCopier = sm.getAuxFileCopier();
			auxCopier.createFiles(AuxFileCommandPhase.IN_CAD, c);
		
			try
			{
				updateParentGRMsOnFTConversion(c);
				
				// check in to iMAN
				completedCheckIn = new HashSet();
				if (iman.checkIn(c, completedCheckIn))
				{
					LogHolder.debug("Models checked-in to i-Man");
				}
			} catch (Exception e) {
				// Kept so the check-out-again step in the finally block can swallow its own
				// failure and let this check-in failure reach the outer handler instead.
				pendingException = e;
				throw e;
			} finally {
	
				// Runs even when check-in threw, so cached latest revisions, loaded objects and
				// registry stamps reflect whatever part of the check-in did complete.
				if (checkInEnabled)
				{
					om.enable(null);
					String progressText = "com.solneno.ipemsoa.Operations.msgSynchRegistryProgress";
					om.start(progressText, -1);
					SOARevisionRuleManager revm = SOAServiceManagerHolder.get().getSOARevisionRuleManager();
					revm.findAndClearCachedLatestRevs(c);
					SOAItemHelper.loadAdditionalObjects(c.toArray());
					SOADatasetHelper.loadAdditionalObjects(c.toArray());
					sh.updateStampsAndRegister(c, completedCheckIn);
					
					// Checkout models again after checkin if desired.
					if (c.getAfterCheckIn() == 3)
					{
						// Fewer completed check-ins than operands means some failed; the bracket
						// is closed and their operand flag cleared so the reserve below only acts
						// on models that actually reached Teamcenter.
						if (c.getSizeOperands() > completedCheckIn.size())
						{
							SOABracketHelper.closeBracket();
							operandModelList = setOperandFlagForModels(c, completedCheckIn, false);
						}
						try
						{
							LogHolder.debug("Checkout again after checkin");
							om.enable(null);
							om.start("com.solneno.ipemsoa.Operations.msgCheckoutAfterCheckinProgress", -1);
							if (completedCheckIn.size() > 0)
							{
								completedCheckOut = new HashSet();
								iman.reserve(c, completedCheckOut);
							}
						} catch (Exception e) {
							// A reserve failure is rethrown only when check-in itself succeeded;
							// otherwise it is dropped so the check-in exception propagates.
							if (pendingException == null)
							{
								// Make sure the checkin exception gets a chance to be processed first.
								throw e;
							}
						}
					}
				}
			}
			
			// If check-in threw, this point is never reached; otherwise a partial check-in still
			// leaves failed models unflagged as operands before the after-check-in policy runs.
			if (c.getSizeOperands() > completedCheckIn.size())
			{
				SOABracketHelper.closeBracket();
				setOperandFlagForModels(c, completedCheckIn, false);
			}
			
			if (checkInEnabled)
			{
				// now handle after checkin model policy
				switch (c.getAfterCheckIn())
				{
					case 0:
						LogHolder.debug("Delete local models after checkin");
						deleteInSession(c);
						completedDelete = new HashSet();
						pro.deleteInDirectory(c, completedDelete);
						sm.getRegistry().updateRegistry(false);
						break;
		
					case 1:
						LogHolder.debug("Keep local models after checkin");
						completedKeep = completedCheckIn;
						break;
		
					case 2:
						LogHolder.debug("Keep read-only models after checkin");
						SOAFileExporter.changeToReadOnly(c, completedCheckIn);
						completedKeep = completedCheckIn;
						break;
		
					case 3:
						// Already handled.
						break;
		
					default:
						LogHolder.log(0, "Unknown after checkin option");
						break;
				}		
			}
			
			SOABracketHelper.closeBracket();
		
			sm.getAlertHandler().status("msg.checkin.success");
			LogHolder.log(2, "PERF: Save to Teamcenter Complete");
			if (checkInEnabled)
			{
				new SOACheckInPrinter(c, completedCheckIn, null).showAlertMessage();
			}
		
		} catch (UserInterruptException e) {
			// An interrupt is turned into a reported exception without any alert or bracket
			// cleanup here; the finally block still closes the bracket.
			throw new ReportedException();
		} catch (Exception e) {
			SOABracketHelper.closeBracket();
			DetailMessageData detailMsgData = null;
			// Exceptions already reported are not alerted again; only the incomplete-operation
			// summaries below are shown.
			if (!(e instanceof ReportedCADPDMException))
			{
				if (e instanceof CADPDMException)
				{
					detailMsgData = ((CADPDMException)e).getDetailMessageData();
				}
				if (detailMsgData != null && !detailMsgData.isEmpty())
				{
					sm.getAlertHandler().alert(1, e.getLocalizedMessage(), detailMsgData);
				} else {
					sm.getAlertHandler().alert(e, "msg.checkin.fail");
				}
			}
			MessagePrinter mpComplete = new SOACheckInPrinter(c, completedCheckIn, null);
			// Null means the failure happened before check-in began, so there is no partial
			// check-in to list.
			if (completedCheckIn != null)
			{
				MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.incompletedetail", operandModelList, completedCheckIn, mpComplete);
				sm.getAlertHandler().alert(2, "msg.checkin.incomplete", mp);
			}
		
			// Only one after-check-in summary is shown, checked in the order delete, keep,
			// check-out-again.
			if (completedDelete != null)
			{
				MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.delete.incompletedetail", c, completedDelete, null);
				sm.getAlertHandler().alert(2, "msg.checkin.delete.incomplete", mp);
			} else if (completedKeep != null)
			{
				MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.keep.incompletedetail", c, completedKeep, null);
				sm.getAlertHandler().alert(2, "msg.checkin.keep.incomplete", mp);
			} else if (completedCheckOut != null)
			{
				if (c.getSizeOperands() > completedCheckOut.size())
				{
					MessagePrinter mp = new IncompleteOperationPrinter("msg.checkin.checkout.incompletedetail", c, completedCheckOut, null);
					sm.getAlertHandler().alert(2, "msg.checkin.checkout.incomplete", mp);
				}
			}
		
			throw new ReportedException();
		} finally {
			// The bracket may already be closed on several paths above; it is closed again here so
			// every exit path ends with it closed.
			SOABracketHelper.closeBracket();
			LogHolder.exiting("Operations.checkInWorker");
		}
	}

	private static void deleteInSession(OperationCollection c)
		throws UserCancelException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		// Erasing from session happens only when the configuration enables it; a failure is
		// alerted but not rethrown, so the directory delete that follows still runs.
		if (((PEConfig)sm.getConfig()).getPEErase()) {
			
			CADOperationHandler cad = sm.getCADOperationHandler();
			
			// Sized to the collection because at most every element completes.
			Set completed = new HashSet(c.getSize());
		
			try {
				
				cad.deleteInSession(c, completed);
			
			} catch (CADPDMException e) {
				
				MessagePrinter mp = new IncompleteOperationPrinter("msg.erase.incompletedetail", c, completed, null);
				sm.getAlertHandler().alert(2, "msg.erase.incomplete", mp);
			
			}
		}
	}

	private static void updateInstanceNames(OperationCollection c) throws CADPDMException {
		
		ServiceManager sm = ServiceManagerHolder.get();
		PEMetadataMediator pem = (PEMetadataMediator) sm.getMediator(PEMetadataMediator.class);
		Iterator elemIter = c.getIterator();
				
		while (elemIter.hasNext()) {
			OperationElement elem = (OperationElement)elemIter.next();
			// Only family table generics carry retained instance data.
			if (((SOAOperationElement)elem).isFamilyTableGeneric()) {
				((PEOperationElement)elem).setIpemRetainInstances(pem.getIpemRetainInstances(elem));
				((PEOperationElement)elem).setIpemRetainInstancesCurrentNames(pem.getIpemRetainInstancesCurrentNames(elem));
			}
		}
	}

	private static void handleCADParms(OperationCollection c) throws CADPDMException {
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		String itemName;
		
		HashMap ref = new HashMap();
		MultiFieldKeyID mfkID = null;
		
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			String itemID = SOAItemHelper.getNewOrExistingItemID(elem);
			mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);

			itemName = SOAItemHelper.getName(elem);
			
			// add new item name to hashmap based on old item name
			if (!itemID.equalsIgnoreCase(itemName)) {
				ref.put(mfkID, itemName);
			}
		}
		
		// reset name with HashMap
		setItemName(c, ref);
	}

	private static void setItemName(OperationCollection c, HashMap ref) throws CADPDMException {
		
		Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
		String itemName;
		MultiFieldKeyID mfkID = null;
		
		// reset name with new item name from HashMap
		while (iter.hasNext()) {
			OperationElement elem = (OperationElement)iter.next();
			mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);
			// Elements sharing a key all receive the same recorded name.
			if (ref.containsKey(mfkID)) {
				itemName = (String)ref.get(mfkID);
				SOAInfo imanInf = (SOAInfo)elem.getPDMInfo();
				imanInf.setItemName(itemName, null);
				elem.setPDMInfo(imanInf);
			}
		}
	}

	/**
	* Starts the manager.
	*/
	public static void startManager() {
		LogHolder.entering("Operations.startManager");
	
		
		ServiceManager sm = ServiceManagerHolder.get();
		PEOperationHandler pe = (PEOperationHandler)sm.getCADOperationHandler();
		
		try {
			
			// Set operation type.
			sm.setOperationType(OperationType.MANAGER);
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOARefreshManager rm = ssm.getSOARefreshManager();
			
			// The refresh state is reset before the manager is updated; any failure is alerted and
			// not rethrown.
			rm.reset();
			updateManager();
		} catch (Exception e) {
			sm.getAlertHandler().alert(e, null);
		}
	
		LogHolder.exiting("Operations.startManager");
	}

}
