package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.workflow.WorkflowService;
import com.teamcenter.services.strong.workflow._2007_06.Workflow.ReleaseStatusInput;
import com.teamcenter.services.strong.workflow._2007_06.Workflow.ReleaseStatusOption;
import com.teamcenter.services.strong.workflow._2008_06.Workflow;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.EPMTaskTemplate;
import com.teamcenter.soa.client.model.strong.WorkspaceObject;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class SOAWorkflowHelper {

	private SOAWorkflowHelper() {
		//hide the constructor since this class only has static method
	}

//	the workflow service name
	private static final String WORKFLOW_SERVICE_NAME = "com.solneno.cadpdm.soa.SOAWorkflowHelper.workflowServiceName";
//	the workflow service subject
	private static final String WORKFLOW_SERVICE_SUBJECT = "com.solneno.cadpdm.soa.SOAWorkflowHelper.workflowServiceSubject";
//	the workflow service description
	private static final String WORKFLOW_SERVICE_DESC = "com.solneno.cadpdm.soa.SOAWorkflowHelper.workflowServiceDesc";
//	the error message to display when workflow failed
	private static final String MSG_WORKFLOW_FAILED = "com.solneno.cadpdm.soa.SOAWorkflowHelper.msgWorkflowFailed";
//	the detail error message table header to display when workflow failed
	private static final String MSG_WORKFLOW_FAILED_DETAIL = "com.solneno.cadpdm.soa.SOAWorkflowHelper.msgWorkflowFailedDtl";
//	the error message to display when workflow creation failed
	private static final String MSG_WORKFLOW_CREATION_FAILED = "com.solneno.cadpdm.soa.SOAWorkflowHelper.msgWorkflowCreationFailed";
//	the detail error message table header to display when workflow creation failed
	private static final String MSG_WORKFLOW_CREATION_FAILED_DETAIL = "com.solneno.cadpdm.soa.SOAWorkflowHelper.msgWorkflowCreationFailedDtl";
//	the detail error message first column header for putting the row header
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
//	the detail error message second column header for putting the row header
	private static final String LBL_COLUMN_ITEM_DISPLAYNAME = "com.solneno.cadpdm.soa.gui.FlatColumnModel.lblItemDisplayTitle";
//	the detail error message third column header for putting the row header
	private static final String LBL_COLUMN_WORKFLOW = "com.solneno.cadpdm.soa.SOAWorkflowHelper.lblColumnWorkflowName";

	/**
	 * the name of the string array of the WorkFlow names
	 */
	private static String[] workflow = null;
	
	/**
	 * the workflow template filter used to request all templates
	 */
	public static final String _all = "SOA_EPM_All";

	/**
	 * Signals this class to gather all of the necessary
	 * information for creating and displaying workflow
	 * related activities obtained thru WorkflowService.
	 * 
	 * @return an instance of a String array
	 * @throws CADPDMException if an error occurred.
	 */
	public static String[] getAllWorkflowNames() throws CADPDMException {
		//allow allWorkflowName to generate its own WorkspaceObject
		return allWorkflowNames(null);
	}
	
	/**
	 * Passes the array through unchanged; a null array makes the template lookup substitute a
	 * one-element array holding null.
	 */
	public static String[] getAllWorkflowNames(WorkspaceObject[] wos) throws CADPDMException {
		return allWorkflowNames(wos);
	}

	/**
	 * Each element is cast to WorkspaceObject, so any other ModelObject type throws
	 * ClassCastException. A null array is passed on as null.
	 */
	public static String[] getAllWorkflowNames(ModelObject[] mos) throws CADPDMException {
		WorkspaceObject[] wos = null;
		if (mos != null) {
			wos = new WorkspaceObject[mos.length];
			for (int i = 0; i < mos.length; i++) {
				wos[i] = (WorkspaceObject)mos[i];
			}
		}
		return allWorkflowNames(wos);
	}
	
	/**
	 * Always builds a one-element array, so a null ModelObject still reaches the lookup as an
	 * array holding one null.
	 */
	public static String[] getAllWorkflowNames(ModelObject mo) throws CADPDMException {
		WorkspaceObject[] wos = new WorkspaceObject[1];
		wos[0] = (WorkspaceObject)mo;
		return allWorkflowNames(wos);
		
	}
	
	/**
	 * Launch the specified workflow, attaching the specified model objects.
	 * @param mo the list of model objects to attach to the workflow
	 * @param workflowName the name of the workflow to launch
	 * @param errors a collection used to collect error strings occurred during 
	 * submitting the workflows
	 * @return boolean the flag indicating if the workflow submission succeeded or not
	 * @throws CADPDMException if error occurred.
	 */
	public static boolean submitToWorkflow(ModelObject[] mo, String[] workflowName, Collection errors) throws CADPDMException {
		// The result is false when a workflow reported error 22104 or 219015; those also raise
		// alerts.
		boolean result = false;
		if (mo != null && workflowName != null) {
			SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
			Connection conn = soaconn.getConnection();
			ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
			WorkflowService workflowServ = WorkflowService.getService(conn);
			Workflow.InstanceInfo wfInst = null;
			Workflow.ContextData cd = new Workflow.ContextData();
			Map<String, Collection<Object>> wrkFlowMods = new HashMap<String, Collection<Object>>();

			// Group ModelObjects with the same workflow together since the SOA only 
			// accepts one workflow template at a time.
			for (int i = 0; i < workflowName.length; i++) {
				// mo and workflowName are read at the same indexes, so mo must be at least as long
				// as workflowName.
				if (workflowName[i] != null) {
					Collection objects = new ArrayList();
					String workflow = workflowName[i];

					// If this workflow has not been processed yet
					if (!wrkFlowMods.containsKey(workflow)) {

						// Add the current ModelObject to the group
						if (mo[i] != null) {
							objects.add(mo[i]);
						}
						//Check the rest for the same workflow
						for (int j = i; j < workflowName.length; j++) {
							// Starting at j = i includes the current entry again; the contains
							// check stops it from being attached twice.
							if (workflowName[j] != null) {
								if (workflowName[j].equalsIgnoreCase(workflow)) {
									// it is the same workflow so add it underneath
									// the workflow name.
									if (mo[j] != null && !objects.contains(mo[j])) {
										objects.add(mo[j]);
									}
								}
							}
						}
						// A workflow whose objects are all null is still stored with an empty
						// collection, and it is launched with zero attachments.
						wrkFlowMods.put(workflow, objects);
					}
				}
			}
			// Launch the workflow for the items accumulated above
			boolean errorFound = false;
			boolean wfCreationError = false;
			if (!wrkFlowMods.isEmpty()) {
				Iterator it = wrkFlowMods.keySet().iterator();
				while (it.hasNext()) {
				String wrkName = (String) it.next();
					// The ContextData is reused across templates, so every field set below must be
					// reassigned on each pass.
					cd.processTemplate = wrkName;
					Collection objects = wrkFlowMods.get(wrkName);
					cd.attachmentCount = objects.size();
					//Create an array big enough to hold the attachments
					String[] attachmentList = new String[objects.size()];
					Iterator iter = objects.iterator();
					int count = 0;
						while (iter.hasNext()) {
						ModelObject workspaceObject = (ModelObject) iter.next();
						//store the UID in the attachment list.
						attachmentList[count] = (workspaceObject.getUid());
						count++;
					}
					cd.attachments = attachmentList;
					// The array is sized by count, which equals objects.size(), so attachments and
					// attachmentTypes always have matching lengths.
					int[] attachmentTypes = new int[count];
					for (int i = 0; i < count; i++) {
						//every object gets attachment type 1
						attachmentTypes[i] = 1;
					}
					cd.attachmentTypes = attachmentTypes;
					//Do the workflow call
					wfInst = workflowServ.createInstance(true, "", rb.getString(WORKFLOW_SERVICE_NAME), rb.getString(WORKFLOW_SERVICE_SUBJECT), rb.getString(WORKFLOW_SERVICE_DESC), cd);
					if (wfInst != null) {
						ServiceData sd = wfInst.serviceData;
						try {
							int[] allowedErrorCodes = new int[]{ 22104 };
							// Error 22104 is allowed through here; it is handled below as a
							// partial failure and does not abort the loop.
							SOAExceptionHelper.handleServiceError(sd, allowedErrorCodes);
						} 
						catch (SOAException e){
							throw new PDMException(e.getLocalizedMessage());
						}
						// errorFound and wfCreationError stay set across templates, so one failing
						// template raises its alert after all templates are launched.
						int nFailed = sd.sizeOfPartialErrors();
						for (int inx=0; inx < nFailed; inx++) {
							
							ErrorValue[] evs = sd.getPartialError(inx).getErrorValues();
							for(int iny=0; iny <evs.length; iny ++) {
								if (evs[iny].getCode() == 22104) {
									errorFound = true;
									// The break only leaves this error's value loop; later partial
									// errors are still scanned for 219015.
									break;
								} else if (evs[iny].getCode() == 219015) {
									wfCreationError = true;
								}
							}
						}
					}
				}
				// Alerts use only rows already present in the caller's errors collection; nothing
				// here adds rows. With an empty collection the alert is shown without rows.
				if (errorFound) {
					DetailMessageData workflowFailedMsgData = new DetailMessageData(MSG_WORKFLOW_FAILED_DETAIL, new String[] {LBL_COLUMN_MODEL, LBL_COLUMN_ITEM_DISPLAYNAME, LBL_COLUMN_WORKFLOW});
					Iterator iterator = errors.iterator();
					while (iterator.hasNext()) {
						workflowFailedMsgData.addRowDataInDetailTable((String[])iterator.next());	
					}
					ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO, MSG_WORKFLOW_FAILED, workflowFailedMsgData);
				}
				if (wfCreationError) {
					DetailMessageData workFlowCreationFailMsgData = new DetailMessageData(MSG_WORKFLOW_CREATION_FAILED_DETAIL, new String[] {LBL_COLUMN_MODEL, LBL_COLUMN_ITEM_DISPLAYNAME, LBL_COLUMN_WORKFLOW});
					Iterator iterator = errors.iterator();
					while (iterator.hasNext()) {
						workFlowCreationFailMsgData.addRowDataInDetailTable((String[])iterator.next());
					}
					ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO, MSG_WORKFLOW_CREATION_FAILED, workFlowCreationFailMsgData);
				}
			}
			result = !errorFound && !wfCreationError;
		} else {
			throw new PDMException("Input values are null");
		}
		return result;
	}

	/**
	 * Determine all of the workflow names available from the PDM.
	 * 
	 * @param wos the WorkspaceObjects for which to search for a workflow.
	 * @return the String array of set String names accessed as : Names[Index].
	 * @throws CADPDMException if PDMException occurred.
	 */
	private static String[] allWorkflowNames(WorkspaceObject[] wos) throws CADPDMException {
		// Names are cached in the static array after the first lookup, so the WorkspaceObjects
		// passed on later calls are ignored until refreshWorkflow clears the cache.
		if (workflow == null){
			EPMTaskTemplate[] tt = getEPMTaskTemplate(wos);
		
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
		
			try {
				ppm.setDefaultPropertyPolicy();
			} catch (PDMException e) {
				throw new PDMException("Error setting policy manager to get workflow names: ", e);
			}
			
			// The cache slots follow the order of the filtered templates, and a failure partway
			// leaves workflow non-null but partly filled.
			int n = tt.length;
			workflow = new String[n];
			for (int ii = 0; ii < n; ii++) {
				try {
					SOAModelManagerHelper.assertPropertyLoaded(tt[ii], "object_name");
					String name = tt[ii].get_object_name();
					workflow[ii] = name;
					LogHolder.debug("Workflow name: ", name);
				} catch (NotLoadedException e) {
					LogHolder.debug("Error getting names");
					throw new PDMException("Error getting workflow name: ", e);
				}	
			}
		
			// The policy is set to default both before and after the name loop.
			try {
				ppm.setDefaultPropertyPolicy();
			} catch (PDMException e) {
					throw new PDMException("Error setting policy manager back to default: ", e);
			}
		}
		return workflow;
	}
	
	private static EPMTaskTemplate[] getEPMTaskTemplate(
		WorkspaceObject[] wos)
		throws CADPDMException {
		
		EPMTaskTemplate[] result = null;
		Workflow.Templates resp = null;
		
		SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
		Connection conn = soaconn.getConnection();
		
		WorkflowService workflowServ = WorkflowService.getService(conn);
		
		// A null input becomes a one-element array holding null, because the service takes an
		// array and the _all filter selects templates.
		if (wos == null)
			wos = new WorkspaceObject[1];
		
		resp =  workflowServ.getWorkflowTemplates(wos, _all);
		
		try {
			SOAExceptionHelper.handleServiceError(resp.serviceData);
		} catch (SOAException e) {
			LogHolder.debug(e.getLocalizedMessage());
			throw new PDMException("Error WorkflowService: ", e);
		}
		EPMTaskTemplate[] returnedWorkflows = resp.workflowTemplates;
		ArrayList<EPMTaskTemplate> tempWfList = new ArrayList<EPMTaskTemplate>();
		for(EPMTaskTemplate obj:returnedWorkflows){
			// Empty template entries are dropped, so the result can be shorter than the service
			// response.
			if(!ObjectUtil.isEmpty(obj)){
				tempWfList.add(obj);				
			}
		}
		result = new EPMTaskTemplate[tempWfList.size()];
		result = tempWfList.toArray(result);
		SOARefreshManager rm = new SOARefreshManager();
		// Templates are refreshed before their names are read, so object_name reflects the server
		// state.
		rm.refresh(result);
		return result;
	}
	
	public static String getDefaultWorkflow(OperationElement op) throws CADPDMException {
		SOAInfo info = (SOAInfo)op.getPDMInfo();
		String workflowDf = info.getWorkflowName();
		// The chosen default is written back into the SOAInfo, so later calls return it without
		// another lookup.
		if(ObjectUtil.isEmpty(workflowDf)) {
			String[] workflows = 
				SOAServiceManagerHolder.get().getSOATypeMap().getValidWorkFlows(op);
			if(workflows != null){
				// An empty but non-null array from the type map throws
				// ArrayIndexOutOfBoundsException here.
				workflowDf = workflows[0];
			} else if(ObjectUtil.isEmpty(workflowDf)) {
				// This falls back to the workflow names, filling the cache first if it is empty.
				workflowDf = getAllWorkflowNames()[0];
			}
			info.setWorkflowName(workflowDf);
		}
		return workflowDf;
	}
	
	//Returns the cached workflow names
	public static String[] getWorkFlowNames(){
		return workflow;
	}
	
	/**
	 * Clears the cache so the next getAllWorkflowNames call queries the server again.
	 */
	public static void refreshWorkflow(){
		workflow = null;
	}
	
	public static void setReleaseStatus(Map<WorkspaceObject, String[]> wsoToStatuses) {
		// Create connection
		int ii = 0;
		SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
		Connection conn = soaconn.getConnection();
		WorkflowService workflowServ = WorkflowService.getService(conn);
		// Each map entry becomes one input holding one object, with its statuses all appended
		// rather than replacing existing ones.
		ReleaseStatusInput[] rsInput = new ReleaseStatusInput[wsoToStatuses.size()];
		ReleaseStatusOption[] rsOption;
		// Loop through map, creating and populating a new types for each 
		// entry and adding them to the array.
		Iterator<Map.Entry<WorkspaceObject, String[]>> iter = wsoToStatuses.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<WorkspaceObject, String[]> entry = iter.next();
			WorkspaceObject wso = entry.getKey();
			String[] status = entry.getValue();
			rsOption = new ReleaseStatusOption[status.length];
			for (int jj=0; jj < status.length; jj++) {
				rsOption[jj] = new ReleaseStatusOption();
				rsOption[jj].newReleaseStatusTypeName = status[jj];
				rsOption[jj].operation = "Append";
			}    
			rsInput[ii] = new ReleaseStatusInput();
			rsInput[ii].objects = new WorkspaceObject[] { wso };
			rsInput[ii].operations = rsOption;
			ii++;
		}
		// Do actual service call.
		try {
			workflowServ.setReleaseStatus(rsInput);
		} catch (ServiceException e) {
			// Service failures are only logged, so the caller cannot tell whether the statuses
			// were set.
			LogHolder.log(Log.WARNING, "Error setting Release Status.");
			LogHolder.log(e);
		}
	}

}
