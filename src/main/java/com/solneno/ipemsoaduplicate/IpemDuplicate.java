/*
 * Drives a Teamcenter duplication with an SOA PDM handler and an IPEM CAD handler plugged into
 * DuplicateCmdLineUtility. duplicate() forces three config overrides and connects. It then parses
 * the instruction file, exports the models, loads the native library, starts CAD, and resolves 3D
 * models and then annotation models. The instruction list and the map from each instruction to its
 * OperationElement, both held by the base class, feed the summary, the top-level lookup and the
 * notification. The notification takes the owner of the top-level dataset and the display names of
 * the new revision and the revision it is based on. It fills resource-bundle texts with them and
 * sends an envelope.
 */
package com.solneno.ipemsoaduplicate;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMDisplayNameHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.duplicate.DuplicateCmdLineUtility;
import com.solneno.cadpdm.duplicate.DuplicateModelInstruction;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;
import com.solneno.cadpdm.soa.ItemDisplayName;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAEnvelopeHandler;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOARelationHelper;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.duplicate.SOADuplicateCmdLineUtility;
import com.solneno.ipemsoa.IPEMCmdLineUtilityHandler;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class IpemDuplicate extends DuplicateCmdLineUtility
{	
	/**
	 * Resource-bundle keys; the body is filled with the old and new display names, the title with
	 * the old name only.
	 */
	private static final String SUCCESSFUL_DUPLICATE_TITLE = "com.solneno.ipemsoaduplicate.IpemDuplicate.successfulMessageTitle";
	private static final String SUCCESSFUL_DUPLICATE_MESSAGE = "com.solneno.ipemsoaduplicate.IpemDuplicate.successfulMessageBody";
	private static final String FAILED_DUPLICATE_TITLE = "com.solneno.ipemsoaduplicate.IpemDuplicate.failedMessageTitle";
	private static final String FAILED_DUPLICATE_MESSAGE = "com.solneno.ipemsoaduplicate.IpemDuplicate.failedMessageBody";
	
	public IpemDuplicate()
	{
		super();
		setPDMUtilityHandler(new SOADuplicateCmdLineUtility());
		setCADUtilityHandler(new IPEMCmdLineUtilityHandler());
	}
	
	public void resolveAndImportDuplicatedModels() throws Exception {
		
		// Index 0 holds the export directory and index 1 the working directory, in the order
		// passed to the resolver.
		String[] duplicateDirectories = new String[2];
			duplicateDirectories[0] = getDuplicateExportDir();
			duplicateDirectories[1] = getDuplicateWorkingDir();
				
		// The instruction list must be an ArrayList, otherwise this cast throws
		// ClassCastException.
		DuplicateCADRelationResolver cadRelationResolver = new DuplicateCADRelationResolver((ArrayList)this.getDuplicateModelInstructions(),
				this.getDuplicateModelsDetails(),
				duplicateDirectories,
				getExportedModelsCollection(),
				getImportArguments()
		);
		cadRelationResolver.resolve3DModelsInInstructionFile();
		
		// The instruction file's named reference is removed after the 3D pass and before the
		// annotation pass.
		this.deleteDuplicateInstructionFileNamedReference();
		
		cadRelationResolver.resolveAnnotationModelsInInstructionFile();
		
	}
	/**
	 * Builds the credential options for the import, leaving out empty values; user "u1" and group
	 * "g1" with no password or role give ["-u=u1", "-g=g1"].
	 */
	private String[] getImportArguments() {
		String[] result = null;
		Collection<String> argsImp = new ArrayList<String>();
		String userName = !ObjectUtil.isEmpty(getUserName()) ? "-u=" + getUserName() : null;
		String passwd = !ObjectUtil.isEmpty(getPassword()) ? "-p=" + getPassword() : null;
		String group = !ObjectUtil.isEmpty(getGroup()) ? "-g=" + getGroup() : null;
		String role = !ObjectUtil.isEmpty(getRole()) ? "-role=" + getRole() : null;

		if (userName != null) argsImp.add(userName);
		if (passwd != null) argsImp.add(passwd);
		if (group != null) argsImp.add(group);
		if (role != null) argsImp.add(role);
			
		result = argsImp.toArray(new String[]{});
		return result;
	}
	
	public void duplicate() throws Exception
	{
		String dll = "pfcasyncmt";
		Config cfg = ServiceManagerHolder.get().getConfig();
		// The overrides are applied before connecting, so every later checkout and checkin in this
		// run uses them.
		cfg.setOverridePropValue("checkout.deferredrename.enable", Boolean.FALSE);
		cfg.setOverridePropValue("checkin.deferredrename.enable", Boolean.FALSE);
		cfg.setOverridePropValue("checkin.pdmversion.ignore", Approval.ALWAYS);
        connect();
        if (isConnectedToPDM()) {
            LogHolder.log(Log.INFO, "Connected to Teamcenter");
        	
            parseDuplicatedModelsInstructionFile();
   			exportDuplicatedModels();
   			
   	        // The library loads only after the export succeeds; if it cannot be found,
   	        // UnsatisfiedLinkError is thrown, which the callers' Exception handlers do not catch,
   	        // though their finally blocks still run.
   	        System.loadLibrary(dll);

			LogHolder.debug("Library ", dll, " loaded");

			LogHolder.log(Log.INFO, "Starting Pro/ENGINEER");
   	        startCAD();
   			resolveAndImportDuplicatedModels();
        }
        else {
        	LogHolder.log(Log.ERROR,"Could not connect to Teamcenter");
        	// Any connection failure reaches the caller as a ReportedException, which the entry
        	// points turn into exit status 1.
        	throw new ReportedException();
        }
	}
	
	/**
	 * Returns early without sending anything when the dataset owner cannot be found. A
	 * CADPDMException is logged rather than thrown, so a notification failure never changes the
	 * exit status.
	 */
	public void sendEndOfProcessingTeamcenterNotification(int statusCode)
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		PDMDisplayNameHandler displayNameHandler = ((ServiceManagerHolder.get()).getPDMDisplayNameHandler());
			
		String messageBodyResource = (statusCode==0 ? SUCCESSFUL_DUPLICATE_MESSAGE : FAILED_DUPLICATE_MESSAGE);
		String messageTitleResource = (statusCode==0 ? SUCCESSFUL_DUPLICATE_TITLE : FAILED_DUPLICATE_TITLE);		
		
		try {

			String newItemDisplayName = null;
			String oldItemDisplayName = null;
			
			ItemRevision newItemRev = null;
			ItemRevision oldItemRev = null;			
			User owningUser = null;
			
			Dataset topLevelDuplicatedDataset = null;
			Item newItem = null;
			Item oldItem = null;
			
			SOAServiceManager soaServiceManager = SOAServiceManagerHolder.get();		
			OperationElement topLevelDuplicatedOpElem = getTopLevelOperationElement();
			// Uses the dataset UID from the arguments; the dataset may be null, and then no owner
			// is found.
			topLevelDuplicatedDataset = ((SOADuplicateCmdLineUtility)getPDMUtilityHandler()).getTopLevelDuplicatedDataset(getDatasetUID());			
			owningUser = getOwningUserFromDataset(topLevelDuplicatedDataset);
			
			if(owningUser == null)
			{
				LogHolder.log(Log.ERROR,"Could not retrieve owner of duplicated model." +
						" So we cannot send duplicate notification.");
				return;
			}						
			// Prefers the top-level OperationElement; only without one does it fall back to the
			// first item revision of the dataset.
			if(topLevelDuplicatedOpElem != null)
			{
				newItemRev = getItemRevision(topLevelDuplicatedOpElem);
				newItemDisplayName = displayNameHandler.getModelDisplayName(topLevelDuplicatedOpElem);
			} 				
			else if(topLevelDuplicatedDataset != null)
			{
				ItemRevision itemRevs[] = SOADatasetHelper.getItemRevisions(topLevelDuplicatedDataset);
				if(itemRevs.length > 0)
				{
					newItemRev = itemRevs[0];
					newItem = getItemFromItemRev(newItemRev);
				}					
				if(newItemRev != null && newItem != null){
					newItemDisplayName = new ItemDisplayName(newItem, newItemRev).getDisplayName();
					
				}
			}
			if(newItemRev != null)
			{
				// The old revision comes from the IMAN_based_on relation; if none exists, the old
				// display name stays null when the messages are built.
				oldItemRev = getBasedOnRelationFromItemRevision(newItemRev);
				oldItem = getItemFromItemRev(oldItemRev);			
				
				if(oldItemRev != null && oldItem != null)
				oldItemDisplayName = new ItemDisplayName(oldItem, oldItemRev).getDisplayName();
			}
			
			String messageBody = StringUtil.replace(rb,	messageBodyResource, new String[]{oldItemDisplayName,newItemDisplayName});
			String messageTitle = StringUtil.replace(rb, messageTitleResource, new String[]{oldItemDisplayName});
			
			SOAEnvelopeHandler duplicateEmailHandler = new SOAEnvelopeHandler(soaServiceManager);
			duplicateEmailHandler.sendEnvelope(messageTitle, messageBody, owningUser);
	        
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, e);
		}		
	}
	
	/**
	 * Returns null for a null revision; otherwise the item is refreshed so its properties are
	 * current before display names are built.
	 */
	private Item getItemFromItemRev(ItemRevision itemRev) throws CADPDMException {
		
		Item item = null;
		if(itemRev != null)
		{
			item = SOAItemHelper.getExistingItem(itemRev);
			SOAServiceManagerHolder.get().getSOARefreshManager().refresh(item);
		}
		return item;
	}
	
	private User getOwningUserFromDataset(Dataset dataset) 
	{
		User result = null;
		if(dataset != null){
			try {
				result = (User) dataset.get_owning_user();
			} catch (NotLoadedException e) {
				LogHolder.log(Log.ERROR, "Property not loaded in dataset : " + "owning_user", e);
			}
		}return result;		
	}
	
	/**
	 * Logs two tables, duplicated models resolved in Teamcenter and those that were not, each with
	 * a count and one row per model. Instructions whose new name equals the old name, or that have
	 * no entry in the details map, are left out of both.
	 */
	public void resolvedDuplicatedModelsSummary()
	{	
		ArrayList duplicateResolvedModels = new ArrayList();
		ArrayList duplicateUnResolvedModels = new ArrayList();
		ArrayList<DuplicateModelInstruction> duplicateModelInstructions = (ArrayList<DuplicateModelInstruction>)this.getDuplicateModelInstructions();
		HashMap duplicateModelDetails = this.getDuplicateModelsDetails();
		
		if (duplicateModelInstructions != null && !duplicateModelInstructions.isEmpty()) {
			Iterator iter = duplicateModelInstructions.iterator();
			while (iter.hasNext()) {
				DuplicateModelInstruction duplicateInstruction = (DuplicateModelInstruction) iter.next();

				if( duplicateInstruction.getDuplicatedModelName().equals(duplicateInstruction.getOldModelName()))
				{
					continue;
				}
				OperationElement elem = (OperationElement) duplicateModelDetails.get(duplicateInstruction);
				if (elem == null) {
					continue;
				}
				if (duplicateInstruction.isDuplicatedModelResolvedInTC()) {
					duplicateResolvedModels.add(elem);
				} else {
					duplicateUnResolvedModels.add(elem);
				}							
			}
			if (!duplicateResolvedModels.isEmpty()) {
				LogHolder.log(Log.INFO, "Duplication completed for the following models.");
				LogHolder.log(Log.INFO, "Total number of completed duplicated models: " + duplicateResolvedModels.size());
				iter = duplicateResolvedModels.iterator();
				String objectDisplayName;
				String modelName;
				String modelType;
				LogHolder.log(Log.INFO, "Object |  ModelName |  ModelType");
				while (iter.hasNext()) {					
					OperationElement elem = (OperationElement) iter.next();
					// An empty or null display string is logged as "" rather than "null".
					objectDisplayName = ObjectUtil.isEmpty(elem.toPDMDisplayString(true)) ? "" : elem.toPDMDisplayString(true);
					modelName = elem.getCADIdentifier().getCADName();
					modelType = elem.getCADIdentifier().getCADType().getString();
					LogHolder.log(Log.INFO, objectDisplayName + " | " + modelName + " | " + modelType);
									} 
			}
			if (!duplicateUnResolvedModels.isEmpty()) {
				LogHolder.log(Log.INFO, "Duplication failed for the following models");
				LogHolder.log(Log.INFO, "Total number of duplicated models which are failed: " + duplicateUnResolvedModels.size());
				LogHolder.log(Log.INFO, "Object |  ModelName |  ModelType");
				iter = duplicateUnResolvedModels.iterator();
				String objectDisplayName;
				String modelName;
				String modelType;
				while (iter.hasNext()) {					
					OperationElement elem = (OperationElement) iter.next();
					objectDisplayName = ObjectUtil.isEmpty(elem.toPDMDisplayString(true)) ? "" : elem.toPDMDisplayString(true);
					modelName = elem.getCADIdentifier().getCADName();
					modelType = elem.getCADIdentifier().getCADType().getString();
					LogHolder.log(Log.INFO, objectDisplayName + " | " + modelName + " | " + modelType);
				}
			}
		}
			
	}
	
	/**
	 * Returns the element for the first instruction whose identifier carries the argument dataset
	 * UID, or null when the UID is null or nothing matches. Every identifier must be an
	 * IManPermanentIdentifier, otherwise the cast throws.
	 */
	protected OperationElement getTopLevelOperationElement()
	{		
		OperationElement result = null;
		String datasetUID = this.getDatasetUID();		
		if (datasetUID != null)
		{
			for(Iterator instructionIterator = this.getDuplicateModelInstructions().iterator(); instructionIterator.hasNext();)
			{
				DuplicateModelInstruction instr = (DuplicateModelInstruction)instructionIterator.next();
				IManPermanentIdentifier imanPID = (IManPermanentIdentifier)instr.getIdentifier();
				if (datasetUID.equals(imanPID.getDatasetUID()))
				{
					result = (OperationElement)this.getDuplicateModelsDetails().get(instr);
					break;
				}
			}
		}
		return result;
	}
	
	protected ItemRevision getItemRevision(OperationElement opElem)
	{
		ItemRevision result = null;
		if (opElem != null){
			// The element's PDM info must be an SOAInfo, otherwise this cast throws
			// ClassCastException.
			SOAInfo soaInfo = (SOAInfo)opElem.getPDMInfo();
			result = soaInfo.getIMANComponentItemRevision();			
		}
		return result;
	}
	
	protected Item getItem(OperationElement opElem)
	{
		Item result = null;
		
		if (opElem != null){
			SOAInfo soaInfo = (SOAInfo)opElem.getPDMInfo();
			result = soaInfo.getIMANComponentItem();
		}
		return result;
	}
	
	/**
	 * Returns the first related object only if it is an ItemRevision; a CADPDMException is logged
	 * and yields null.
	 */
	protected ItemRevision getBasedOnRelationFromItemRevision(ItemRevision itemRev)
	{
		ItemRevision result = null;
		if (itemRev != null) {
			String[] relTypes = {"IMAN_based_on"};
			
			try {
				ModelObject[] mos = SOARelationHelper.getRelated(itemRev, relTypes);
				SOAServiceManagerHolder.get().getSOARefreshManager().refresh(mos);
				if ((mos.length > 0) && (mos[0] instanceof ItemRevision)) {
					result = (ItemRevision)mos[0];
				}
			} catch (CADPDMException e) {
				LogHolder.log(Log.ERROR, e);
			}
		}
		return result;
	}

}
