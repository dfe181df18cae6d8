package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertArguments;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.BOMSyncResultSummarizer;
import com.solneno.cadpdm.BackgroundExportHelper;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADStructureSyncOccResult;
import com.solneno.cadpdm.CADStructureSyncParentData;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.soa.gui.SOACheckOutDialog;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerCancelledException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import com.solneno.xml.OperationCollectionXMLGenerator;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * 
 * Checkout helper class.
 */
public class SOACheckoutCommandHelper
{
	
	public static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblColumnHeaderModel";
	public static final String MSG_INVALID_SELECTIONS = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgInvalidSelections";
	public static final String LABEL_CHECKOUT_DEPENDENCIES = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblCheckOutDependencies";
	public static final String MSG_CHECKOUT_BACKGROUND_SUCCESS = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutBgSuccess";
	public static final String MSG_CHECKOUT_SKIPPED_DETAIL = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDtl";
	public static final String MSG_CHECKOUT_SKIPPED = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkipped";
	public static final String MSG_CHECKOUT_SKIPPED_DISPLAY_DETAIL = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDispDtl";
	public static final String MSG_CHECKOUT_SKIPPED_DISPLAY = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgCheckOutSkippedDisp";
	public static final String LABEL_CHECKOUT = "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.lblCheckOut";
	protected static final String MSG_FOREIGN_MODEL_FETCHED= "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgForeignModelFetched";
	protected static final String MSG_FOREIGN_MODEL_WARNING= "com.solneno.cadpdm.soa.SOACheckoutCommandHelper.msgForeignModelWarning";
	
	/*
	 * Default constructor.
	 */
	public SOACheckoutCommandHelper()
	{

	}

	/*
	 * Update the operation element based on the requirement.
	 */
	public void updateOperationElements(CheckOutCollection checkOutCollection)
	{
		// Every element is switched to its preferred PDM info with relations turned off before
		// checkout. Elements are cast to OperationElement, so the collection must hold only that
		// type.
		Iterator iterOfElements = checkOutCollection.getIterator();
		while (iterOfElements.hasNext())
		{
			OperationElement elem = (OperationElement) iterOfElements.next();
			elem.setAllRelations(false);
			elem.getPDMInfo().setPreferred(true);
		}
	}
	
	
	/**
	 * Clears the collection and map of elements that failed to export.
	 *
	 */
	public void clearNonExportedElements()
	{
		Collection notExportedElems = SOADependencyCollector.getExportFailedElems();
		HashMap notExportedElemsMap = SOADependencyCollector
				.getExportFailedElemsMap();
		int exportFailSize = notExportedElems.size();
		int notExportedElemsMapSize = notExportedElemsMap.size();
		// The clear happens only when either the collection or the map holds entries; when both
		// are empty nothing is touched.
		if (exportFailSize > 0 || notExportedElemsMapSize > 0)
		{

			// Emptying the collection by removing itself clears it in place, so holders of the
			// collection returned by SOADependencyCollector see the change. The map is cleared
			// through a fresh getter call rather than the local reference.
			notExportedElems.removeAll(notExportedElems);
			SOADependencyCollector.getExportFailedElemsMap().clear();
		}
	}

	/*
	 * Prompt the user for the comments. If user cancels the comments dialog,
	 * stop the checkout process.
	 */
	public void propmtUserForComments(CheckOutCollection checkOutCollection,
			BackgroundExportHelper backgroundExportHelper) throws UserCancelException
	{
		// The comments dialog is shown only when dependencies are shown or a background export is
		// running. Otherwise the checkout continues without asking.
		if (checkOutCollection.isShowDependencies()
				|| backgroundExportHelper != null)
		{
			// A false return from the dialog means the user cancelled, and the checkout is stopped
			// by the exception.
			if (!SOACheckOutDialog.promptComments(checkOutCollection))
			{
				throw new UserCancelException();
			}
		}

	}

	/*
	 * Ask teamcenter for model dependencies.
	 */
	public boolean askTCForModelDependencies(CheckOutCollection c)
			throws UserCancelException, CADPDMException
	{
		ServiceManager serviceManager = ServiceManagerHolder.get();
		SynchronizationHandler syncHandler = serviceManager.getSynchronizationHandler();
		OperationElementSimpleFilter f = serviceManager.getFilterManager().getCheckOutOperandFilter();
		// The same filter is set on the collection and passed to addFromPDM, so the dependency
		// collection and later element handling filter alike.
		c.setOperationFlagFilter(f);

		InterruptibleOperation op = syncHandler.addFromPDM(true, f, c);
		boolean hasDependencies = false;
		DependencyAction da = c.getDependencyAction();
		try
		{
			// Dependencies count as present if the monitored operation reports success or if the
			// dependency action adds GRM relations, even when the operation itself returned false.
			if (InterruptibleOperationHelper.executeOperationWithMonitor(op, c) || da.isAddGRM())
			{
				hasDependencies = true;
			}
		}
		catch (UserPauseException e)
		{
			// User has paused the dependency collection; this is considered
			// as a success. e is ignored.
			hasDependencies = true;
		}
		return hasDependencies;
	}

	/**
	 * Starts the xml generation.
	 * @throws CADPDMException 
	 *
	 */
	public void startXMLGeneration(CheckOutCollection c) throws CADPDMException
	{
		boolean reportEnabled = ServiceManagerHolder.get().getConfig().
												getOperationCollectionDebug();
		// The XML dump is written only when operation-collection debugging is configured. Its file
		// is logged at debug level, not shown to the user.
		if (reportEnabled)
		{
			OperationCollectionXMLGenerator ocxg = new OperationCollectionXMLGenerator(c);
			String xmlFileName = ocxg.generateXML();
			LogHolder.debug("Operation Collection can be found at " + xmlFileName);
		}
	}
	
	/**
	 * 
	 * Updates the CADPDM registry elements with PDMInfo of the checked out elements.
	 */
	public void updateRegistry(CheckOutCollection checkOutCollection, CheckOutResult checkOutResult)
	{
		SOARegistryUpdateHelper regUpdator = new SOARegistryUpdateHelper();
		// With no result, the whole collection is written to the registry. Otherwise only the
		// elements listed as completed checkout are written.
		if (checkOutResult == null)
		{
			regUpdator.updateRegistry(checkOutCollection);
		}
		else
		{
			regUpdator.updateRegistry(checkOutCollection, checkOutResult.completedCheckOut);
		}
		
		
	}
	
	/**
	 * Determines whether a CAD structure synchronization is required and starts the xml generation.
	 * @throws CADPDMException
	 */
	public boolean isCADStructureSyncRequired(CheckOutCollection c, CADStructureSyncParentData.CADSyncAction cadSyncAction, String path) 
	throws CADPDMException, ProgrammerCancelledException
	{
		boolean structSyncReq = false;
		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cad = sm.getCADOperationHandler();
		
		Iterator iter = c.getIterator();
		while (iter.hasNext())
		{
			CheckOutElement elem = (CheckOutElement)iter.next();
			// Only assemblies and drawings can trigger a sync. Parts never set the flag, and the
			// loop stops at the first qualifying element.
			if (cad.isAssembly(elem) || cad.isDrawing(elem))
			{
				//Sync is required only if model is a display model or
				//the root model is in cad (Since we don't want an xml with no parent assemblies)
				if (elem.isDisplay() || (elem.isRootOfOperation() && elem.isInCAD().isTrue()))
				{
					structSyncReq = true;
					break;
				}
			}
		}
		// A NO_SYNC action overrides any element that needed sync, and the BOM attributes are then
		// not loaded.
		structSyncReq = structSyncReq && !cadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.NO_SYNC);
		if (structSyncReq)
		{
			loadBOMAttrForSendFromPSEOperation(c, path);
		}
		// The XML report is generated whether or not sync is required.
		startXMLGeneration(c);
		return structSyncReq;
	}
	
	/**
	 * Checks if the root model is a non native model and creates the alert for the same
	 * @param c
	 * @throws IOException
	 */	
	public void alertNonNativeModelFetched(CheckOutCollection c) throws IOException
	 
	{
		ServiceManager sm = ServiceManagerHolder.get();
		AlertHandler ah = sm.getAlertHandler();
		ResourceBundle rb = sm.getResourceBundle();
		Iterator iter = c.getIterator();
		OperationElement nonNativeRootModel = null;
		String msgToDisplay = "";
		while (iter.hasNext())
		{
			OperationElement rootElem = (OperationElement)iter.next();
			// Each non-native root contributes one line to the message. A non-master root is
			// replaced by its master so the named file is the master's CAD file.
			if (rootElem.isRootOfOperation() && !rootElem.getCADIdentifier().getCADType().isNativeCAD())
			{
				
			    if (!rootElem.isMaster())
			    {
			    	rootElem = c.getMaster(rootElem);   
			    } 
			    nonNativeRootModel = rootElem;
			    String modelFile = nonNativeRootModel.getCADFile().getName();
			    CacheWorkspaceManager workspaceManager = sm.getCacheWorkspaceManager(); 
				msgToDisplay +=StringUtil.replace(rb.getString(MSG_FOREIGN_MODEL_FETCHED), new String[] {modelFile, workspaceManager.getCurrentWorkspaceName()})+ "\n";
			}
		}
		
		// The alert is raised only if at least one non-native root was found, since the message
		// stays empty otherwise.
		if (!ObjectUtil.isEmpty(msgToDisplay))
		{
			String buttons [] = 
				{
				 rb.getString("com.solneno.cadpdm.AbstractAlertHandler.lblClose"),
				};
			// The alert offers only a Close button.
			AlertArguments messageArgs = new AlertArguments(2, msgToDisplay, buttons);
			String warning = rb.getString(MSG_FOREIGN_MODEL_WARNING);
			messageArgs.setWarning(warning);
			ah.showAlert(messageArgs);
		}

	}
	
	/**
	 * Sorts the parent identifiers of the sync results into structure-modified and attribute-only
	 * sets. Both sets are mutated in place and may already hold entries from earlier calls.
	 */
	public void processStructureSyncResult(HashSet bomStructureModifiedparents, HashSet onlyBOMAttributeModifiedparents , List<CADStructureSyncOccResult> bomSyncResult)
	{
		Iterator<CADStructureSyncOccResult> iter = bomSyncResult.iterator();
		while (iter.hasNext())
		{
			CADStructureSyncOccResult synResult = iter.next();
			if (synResult.isStructureModified())
			{
				bomStructureModifiedparents.add(synResult.getParentCADIdentifier());
			}
			else if(synResult.isOnlyAttributeModified())
			{
				onlyBOMAttributeModifiedparents.add(synResult.getParentCADIdentifier());
			}
		}
		
		
		//Only if a parent is already added to this structure modified set should we remove it from attribute modified set
		onlyBOMAttributeModifiedparents.removeAll(bomStructureModifiedparents);
	}

	/**
	 * Loads the bom attributes for all pse types imported models to the pdmObjectCache.
	 * This will be used while updating cad if a 
	 * multi level structure was sent from PSE
	 * XML -> cad text file conversion
	 * @param c
	 * @param path 
	 * @throws CADPDMException
	 * @throws ProgrammerCancelledException
	 */
	private void loadBOMAttrForSendFromPSEOperation(OperationCollection c , String path) 
			throws CADPDMException, ProgrammerCancelledException
	{
		// BOM attributes are preloaded only when the instruction file is a PSE TC XML file and
		// PDM-to-CAD BOM attribute sync is enabled for the collection.
		if ((SOAInstructionFileHelper.isPseTCXMLFile(path))
				&& SOADependencyCollector.isPdmtocadBOMAttrSyncEnabled(c))
		{
			SOADependencyCollector.collectParentsAndLoadBOMAttr(c, null);
		}
	}
	
	/**
	 * Shows the bom synchronization summary
	 * @param bomSyncResult
	 * @param c
	 * @param cadSyncAction
	 */
	public void displayBOMSyncSummary(List<CADStructureSyncOccResult> bomSyncResult, CheckOutCollection c, CADStructureSyncParentData.CADSyncAction cadSyncAction )
	{
		// No summary is shown for a null or empty result list, or when only occurrence attributes
		// were synced.
		if (bomSyncResult != null
				&& !bomSyncResult.isEmpty()
				&& !cadSyncAction.equals(CADStructureSyncParentData.CADSyncAction.OCC_ATTRIBUTES_ONLY))
		{
			BOMSyncResultSummarizer bomSyncSummarizer = new BOMSyncResultSummarizer(
					bomSyncResult);
			bomSyncSummarizer.displayBOMSyncSummary(c);
		}
	}
	
}
