package com.solneno.ipemsoa;

import com.ptc.pfc.pfcModel.Model;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.AttributeCopier;
import com.solneno.cadpdm.CADAttributeSyncCollection;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.RenameHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.iman.IManConfig;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.pe.PEOperationHandler;
import com.solneno.cadpdm.pe.PERetrieveModelWithRegenErrors;
import com.solneno.cadpdm.soa.SOABOMHelper;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOAConnection;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOARegistryUpdateHelper;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.ipemsoa.gui.RegisterNewDialog;
import com.solneno.ipemsoa.gui.SyncDialog;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

public class Operations {

	private static boolean _isRegisterNewDialogDisplayed = false;

	/**
	 * Performs Register New operation.
	 *
	 * @param cadID the CADIdentifier of the active CAD model
	 *
	 * @param fromBackground whether or not this operation
	 *                       was triggered from the background
	 *
	 * @return the CADIdentifier of the registered root model, or null
	 */
	private static CADIdentifier registerNew(final CADIdentifier cadID, final boolean fromBackground) {

		LogHolder.entering("Operations.registerNew");
		CADIdentifier result = null;
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();
		final AlertHandler ah = sm.getAlertHandler();
		final OperationMonitor om = sm.getOperationMonitor();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();

		try {
			sm.setOperationType(OperationType.REGISTER_NEW);

			final String operationName = rb.getString("com.solneno.cadpdm.CheckInCollectionBuilder.registerNewOperationTag");
			sm.setUserExitOperationName(operationName);

			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblCreateNew", -1);
			connect();
			// The outer bracket stays open until closeAllBrackets in finally. The inner bracket is
			// closed once the collection has been built.
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			//Build a CheckinCollection with all of the dependency data in the model
			final CheckInCollection c = sm.newCheckInCollection();
			c.setFilter(sm.getFilterManager().getCheckInFilter());
			final OperationElement elem = c.newOperationElement(cadID);
			final Model mdl = PEModelHelper.getModel(cadID);
			PEModelHelper.initOperationElement(mdl, elem);
			c.addRoot(elem);
			//If the current model is a drawing, check for any dependencies
			if (elem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("DRW")) {
				final OperationElementSimpleFilter f = sm.getFilterManager().getCheckInOperandFilter();
				final SynchronizationHandler sh = sm.getSynchronizationHandler();
				//Find out what CAD dependencies this model has
				final InterruptibleOperation op = sh.addFromCAD(1, f, c);
				try {
					InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
				} catch (final UserPauseException e) {
					LogHolder.debug("Register New model in Teamcenter operation paused");
				} catch (final UserCancelException e) {
					LogHolder.log(3, e);
				}
			}
			// Missing MFK ids are generated for every element in the collection, dependencies
			// included. The attribute and MFK update below covers only the root element.
			SOAItemHelper.generateMissingMFKIds(ObjectUtil.asList(c.toArray()));
			final Collection<OperationElement> elements = new ArrayList<OperationElement>();
			elements.add(elem);
			sm.getPDMOperationHandler().setAttributesAndUpdateMFK(elements, null);
			SOABracketHelper.closeBracket();

			LogHolder.debug("Using GUI");
			om.disable();
			boolean doRegisterNew = false;
			//If the current model is a drawing, check if the default dependency has been checked in,
			// if not, warn user that the registration may fail.
			final OperationElement dependentElem = getDrwDefaultDependency(elem);
			final CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();

			// Two checks apply in order. A default part outside a valid cache workspace gets an
			// error right away, even if that part is already in PDM.
			if (dependentElem != null && !cacheWorkspaceMgr.isWorkspacePathValid(dependentElem.getCADFile().getParent())) {
				//Show an error dialog indicating the part of the drawing must be in the cache workspace
				displayRegistrationFailureAlert(cadID, dependentElem, "com.solneno.ipemsoa.Operations.msgRegisterNewDrawingModelNotInWorkspace");
			} else if (dependentElem != null && !((SOAInfo) dependentElem.getPDMInfo()).isInPDM().isTrue()) {
				//The default part of the drawing is not in Teamcenter yet
				if (_isRegisterNewDialogDisplayed) {
					//Show an error dialog indicating the part of the drawing must be checked-in
					displayRegistrationFailureAlert(cadID, dependentElem, "com.solneno.ipemsoa.Operations.msgRegisterNewDrawing");
				}
			} else {
				// Registration proceeds only when the alert returns 0.
				doRegisterNew = alertRegisterNewModel(cadID) == 0;
			}
			if (doRegisterNew) {
				doRegisterNew = RegisterNewDialog.display(c, fromBackground);
				if (!doRegisterNew) {
					// Cancelling the dialog is handled like an interrupt. The
					// UserInterruptException handler reports the cancel status and result stays
					// null.
					throw new UserCancelException();
				}
				om.disable();
			}
			//Take the identifier of the registered root
			final Iterator iter = c.getIteratorRootOnly();
			if (iter.hasNext()) {
				result = ((OperationElement) iter.next()).getCADIdentifier();
			}
			sm.getRegistry().refresh();
			//Refresh Registry
			final SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
            regUpdator.updateRegistry(c);
		} catch (final UserInterruptException e) {
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgCreateNewCancel");
		} catch (final ReportedException e) {
			om.disable();
			ah.status("com.solneno.ipemsoa.Operations.msgCreateNewFail");
		} catch (final Exception e) { //Alert any other errors
			om.disable();
			sm.getAlertHandler().alert(e, "com.solneno.ipemsoa.Operations.msgCreateNewFail");
		} finally {
			om.disable();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
		}
		LogHolder.exiting("Operations.registerNew");
		return result;
	}

	/**
	 * Utility method to display registration failure message.
	 *
	 * @param cadID to be registered
	 * @param dependentElem default part dependency
	 * @param alertMessage the alert message to be displayed if registration of the
	 *                     specified cadID fails
	 */
	private static void displayRegistrationFailureAlert(final CADIdentifier cadID, final OperationElement dependentElem,
			final String alertMessage) {
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();
		final AlertHandler ah = sm.getAlertHandler();

		final CADIdentifier dependentCadID = dependentElem.getCADIdentifier();
		// Names are shown as name.type, for example a model "bracket" of type DRW is shown as
		// "bracket.DRW". The two names fill the message's placeholders in order: model first,
		// dependency second.
		final String modelName = cadID.getCADName().concat ("." ).concat(cadID.getCADType().toString());
		final String dependentMdlName = dependentCadID.getCADName().concat ("." ).concat(dependentCadID.getCADType().toString());
		final String messageRegNewDrawing = StringUtil.replace(rb, alertMessage, new String [] {modelName, dependentMdlName});
		ah.alert(2, messageRegNewDrawing);
	}

	/**
	 * Performs update operation for the current model in the active window.
	 *
	 * @param roots specifies how many levels to traverse and update
	 */
	public static void update(final int roots) {

		LogHolder.entering("Operations.update");
		final ServiceManager sm = ServiceManagerHolder.get();
		final AlertHandler ah = sm.getAlertHandler();
		final OperationMonitor om = sm.getOperationMonitor();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();

		// Return without any pre- or post-processing when another operation is blocking.
		// operationPostProcess runs only after operationPreProcess has run.
		if (!canOperationStart()) {
			return;
		}

		operationPreProcess();
		try {
			sm.setOperationType(OperationType.SYNC);
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdate", -1);
			// Stop before connecting if the current CAD mode does not allow saving. The thrown
			// cancel is reported as an update cancel status.
			if (!PEModelHelper.isCurrentModelSaveAllowed()) {
				ah.alert(0, "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException();
			}
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			final SyncCollection c = sm.newSyncCollection();
			c.setRootSource(roots);
			c.setFilter(sm.getFilterManager().getUpdateFilter());
			final OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();

			final InterruptibleOperation op = sm.getSynchronizationHandler().addFromCAD(roots, f, c);
			c.setInterruptibleOperation(op);
			// With auto-execute set, the dialog runs the collected sync operation itself. The
			// collection is only gathered here.
			c.setAutoExecute(true);
			SOABracketHelper.closeBracket();
			om.disable();
			// Closing the inner bracket and disabling the monitor first means the dialog runs
			// outside the build bracket and without the progress monitor.
			SyncDialog.display(c);
		} catch (final UserInterruptException e) {
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		} catch (final ReportedException e) {
			om.disable();
		} catch (final Exception e) {
			sm.getAlertHandler().alert(e, null);
		} finally {
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
			operationPostProcess();
		}
		LogHolder.exiting("Operations.update");
	}

	/**
	 * Performs update operation for the default model directory.
	 */
	public static void update() {
		LogHolder.log(2, "PERF: Teamcenter -> Update Directory Begins");
		LogHolder.entering("Operations.update");
		final ServiceManager sm = ServiceManagerHolder.get();
		sm.getAlertHandler();
		final OperationMonitor om = sm.getOperationMonitor();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();

		if (!canOperationStart()) {
			return;
		}
		operationPreProcess();

		try {
			sm.setOperationType(OperationType.SYNC);
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdate", -1);
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			sm.getRegistry().refresh();
			activeWorkspaceBeginTracking();
			final PEOperationHandler pe = ((PEOperationHandler) sm.getCADOperationHandler());
			File dir = pe.getDefaultTargetDirectory();
			// Fall back to the directory holding this class's code when the default target is not
			// a directory. If that lookup fails, dir stays the invalid default and the failure is
			// only logged.
			if (!dir.isDirectory()) {
				File startingDir = null;
				try {
					startingDir = FileUtil.findClassDirectory(Operations.class);
					dir = startingDir;
				} catch (final IOException e) {
					LogHolder.log(0, "Unable to find the process directory");
				}
			}
			final SyncCollection c = sm.newSyncCollection();
			c.setTargetDirectory(dir);
			c.setFilter(sm.getFilterManager().getUpdateFilter());
			final OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
			final InterruptibleOperation op = sm.getSynchronizationHandler().addFromDirectory(dir, f, c);
			c.setInterruptibleOperation(op);
			c.setAutoExecute(true);
			SOABracketHelper.closeBracket();
			om.disable();
			SyncDialog.display(c);
			// This variant runs the operation explicitly after the dialog returns, unlike
			// update(int).
			op.execute();
		} catch (final UserInterruptException e) {
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		} catch (final ReportedException e) {
			om.disable();
		} catch (final Exception e) {
			om.disable();
			sm.getAlertHandler().alert(e, null);
		} finally {
			om.disable();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
			operationPostProcess();
		}
		LogHolder.exiting("Operations.update");
	}

	/**
	 * Performs update with BOM.
	 * <p>
	 * Synchronize assembly models (Pro/E) with the BOM from Teamcenter.
	 *</p>
	 * @param roots specifies how many levels to traverse and update
	 */
	public static void updateCAD(final int roots) {
		LogHolder.log(2, "PERF: Teamcenter -> Update Assembly From BOM Begins");
		LogHolder.entering("Operations.updateCAD");
		final ServiceManager sm = ServiceManagerHolder.get();
		final OperationMonitor om = sm.getOperationMonitor();
		final ResourceBundle rb = sm.getResourceBundle();
		final String updateLabel = rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblUpdateCADDependencies");
		final AlertHandler ah = sm.getAlertHandler();
		final SOAServiceManager ism = SOAServiceManagerHolder.get();
		ism.getSOARefreshManager();

		if (!canOperationStart()) {
			return;
		}

		operationPreProcess();
		final IManConfig icfg = (IManConfig) ServiceManagerHolder.get().getConfig();

		final PERetrieveModelWithRegenErrors retrieveModelWithRegenErrors = new PERetrieveModelWithRegenErrors();
		try {
			sm.setOperationType(OperationType.SYNC);
			om.enable(null);
			om.start("com.solneno.ipemsoa.Operations.lblUpdateFromBOM", -1);
			if (!PEModelHelper.isCurrentModelSaveAllowed()) {
				ah.alert(0, "com.solneno.ipemsoa.Operations.msgProModeIncomplete");
				throw new UserCancelException();
			}
			connect();
			SOABracketHelper.openOuterBracket();
			SOABracketHelper.openBracket();
			ism.getSOAPropertyPolicyManager().setDefaultPropertyPolicy();
			// Unlike the other operations, this one calls updateRegistry(false) instead of
			// refresh().
			sm.getRegistry().updateRegistry(false);
			activeWorkspaceBeginTracking();

			final SyncCollection c = sm.newSyncCollection();
			SOABOMHelper.buildCADOperationCollection(c, roots);
			SOABracketHelper.closeBracket();

			boolean copyRequired;
			// An empty BOM-derived collection means nothing is current to sync. The user gets both
			// a status message and an alert.
			if (c.getSize() > 0) {

				// Revalidate consistent identity for each managed component using Pro/E.
				final RenameHelper h = sm.newRenameHelper();
				// If any component fails the consistent-identity check, the operation returns
				// quietly after the monitor is disabled. The finally block still saves the
				// registry and closes brackets.
				final boolean validRename = h.validateConsistentIdentityForAll(c);
				if (!validRename) {
					om.disable();
					return;
				} else {
					SOABracketHelper.openBracket();
					final boolean bomOnly = false;
					final OperationCollection bOC = SOABOMHelper.getBOMOperationCollection(c, bomOnly, updateLabel, null);

					final Iterator iter = bOC.getIterator();
					CADIdentifier genericID = null;
					final ArrayList generic = new ArrayList();
					final ArrayList genericIDs = new ArrayList();
					final ArrayList removeElems = new ArrayList();
					final HashMap partFamilyMap = new HashMap();
					copyRequired = false;

					while (iter.hasNext()) {

						final OperationElement parent = (OperationElement) iter.next();
						parent.setOperand(true);

						// Non-assembly components are marked for removal from the BOM collection.
						// Their master link is still recorded, so their generics can be copied and
						// kept.
						final boolean remove = !((SOAOperationElement) parent).isAssemblyComponent();

						final Dataset dataSet = SOADatasetHelper.getExistingDataset(parent);
						// perform copy for only Master Item
						if (SOARelationHelper.hasMasterDependency(dataSet)) {
							genericID = parent.getMasterDependency();
							partFamilyMap.put(parent.getCADIdentifier(), genericID);
							if (!remove) {
								// Only generics of retained, assembly-component instances are
								// protected from removal by the loop below.
								genericIDs.add(genericID);
							}
							// Copy a generic back into c only when the BOM collection holds it and
							// the CAD collection does not. A generic already in c needs no copy.
							if ((c.get(genericID) == null) && (bOC.get(genericID) != null)) {
								generic.add(genericID);
								copyRequired = true;
							}
						}
						if (remove) {
							removeElems.add(parent);
						}
					}

					// Keep the generics of retained instances, up the family chain, from being removed.
					for (int i = 0; i < genericIDs.size(); i++) {
						CADIdentifier cADID = (CADIdentifier) genericIDs.get(i);
						while (cADID != null) {
							// Walk the family chain upward: each instance maps to its generic in
							// partFamilyMap, so a retained instance also keeps its generic, that
							// generic's generic, and so on. The loop ends when a CADIdentifier has
							// no entry and get returns null.
							final OperationElement elem = bOC.getAny(cADID);
							if ((elem != null) && removeElems.contains(elem)) {
								removeElems.remove(elem);
							}
							cADID = (CADIdentifier) partFamilyMap.get(cADID);
						}
					}

					if (removeElems.size() > 0) {
						bOC.removeAll(removeElems, null);
					}

					if (bOC.getSize() > 0) {
						final SynchronizationHandler sh = sm.getSynchronizationHandler();
						final CheckOutResult result = new CheckOutResult();
						// The BOM collection is cast to CheckOutCollection, so
						// getBOMOperationCollection must return that type for the update step.
						sh.update((CheckOutCollection) bOC, result);
					}

					if (copyRequired) {
						// The bound uses generic.size() on every pass, so generics appended inside
						// this loop get processed in the same pass. This keeps going until a
						// master is reached.
						for (int i = 0; i < generic.size(); i++) {
							final OperationElement genericOpElem = bOC.getAny((CADIdentifier) generic.get(i));
							if (genericOpElem != null) {
								final OperationElement nElem = c.newOperationElement(genericOpElem.getCADIdentifier());
								final CADFile cFile = genericOpElem.getCADFile();
								nElem.setCADFile(cFile);
								nElem.setMaster(genericOpElem.isMaster());
								nElem.copyFromWithRelations(genericOpElem);
								c.add(nElem);

								// Also copy the generic of a copied instance.
								if (!nElem.isMaster()) {
									// A copied element that is not a master is itself an instance.
									// Queue its generic so the whole family chain ends up in c.
									generic.add(nElem.getMasterDependency());
								}
							}
						}
						// Reset after copying; this value is not read afterward.
						copyRequired = false;
					}

					if (bOC.getSize() > 0) {
						final SOAConnection connection = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
						// Relation metadata is fetched up front only when deferred rename on open
						// is enabled.
						if (connection.isDeferredRenameEnabledOnOpen()) {
							final SOAMetadataMediator metadataMediator = (SOAMetadataMediator) sm.getMediator(SOAMetadataMediator.class);
							metadataMediator.getRelMetaData(bOC.toArray());
						}
						final Collection inSession = new HashSet();
						final PEOperationHandler pe = ((PEOperationHandler) sm.getCADOperationHandler());
						pe.findInSession(c, inSession);
						// The load is paired with an immediate unLoad. The finally block calls
						// unLoad again, so it still runs on failure paths that skip this point.
						retrieveModelWithRegenErrors.load();
						retrieveModelWithRegenErrors.unLoad();


						final AttributeCopier attrCopier = sm.getAttributeCopier();
						Iterator<OperationElement> iterbOC = bOC.getIterator();
						// Skip elements already loaded in the session. Only elements outside
						// inSession get their CAD state reset and their attributes copied from
						// PDM.
						iterbOC = IteratorHelper.newNonMemberIterator(iterbOC, inSession);

						final Collection<OperationElement> elemsToUpdateCadAttribute = new ArrayList<OperationElement>();
						while(iterbOC.hasNext()) {
							final OperationElement elem = iterbOC.next();
							elem.setInCAD(ThreeState.UNKNOWN);
							// Only elements that have a loaded model get their attributes updated.
							// Every element visited still has its in-CAD state reset to UNKNOWN.
							if(PEModelHelper.getModel(elem) != null) {
								elemsToUpdateCadAttribute.add(elem);
							}
						}

						final CADAttributeSyncCollection attributeSyncCollection = new CADAttributeSyncCollection(elemsToUpdateCadAttribute);
						attrCopier.pdmToCAD(attributeSyncCollection);

						om.disable();
						SOABracketHelper.closeBracket();
					} else {
						om.disable();
						sm.getAlertHandler().status("msg.bomsync.nocurrent");
						sm.getAlertHandler().alert(2, "msg.bomsync.nocurrent");
					}
				}
			} else {
				om.disable();
				sm.getAlertHandler().status("msg.bomsync.nocurrent");
				sm.getAlertHandler().alert(2, "msg.bomsync.nocurrent");
			}
		} catch (final UserInterruptException e) {
			om.disable();
			sm.getAlertHandler().status("com.solneno.ipemsoa.Operations.msgUpdateCancel");
		} catch (final ReportedException e) {
			om.disable();
		} catch (final Exception e) {
			om.disable();
			sm.getAlertHandler().alert(e, null);
		} finally {
			retrieveModelWithRegenErrors.unLoad();
			sm.getRegistry().saveRegistry();
			activeWorkspaceEndTracking();
			SOABracketHelper.closeAllBrackets();
			operationPostProcess();
		}

		LogHolder.exiting("Operations.updateCAD");
	}

}
