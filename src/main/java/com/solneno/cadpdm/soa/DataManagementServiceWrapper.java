package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2014_10.DataManagement;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Data Management Service Wrapper. Wraps calls to the Data Management service.
 */
public class DataManagementServiceWrapper
{

    /**
     * Loads the specified object UIDs into the Client Data Model.
     * Input is an array of Strings. Each String corresponds to the UID of
     * an object in Teamcenter. Returns the ServiceData of the load, or null
     * if the Data Management service is not available.
     */
    private ServiceData loadObjects(String[] loadUids)
    {
        ServiceData sd = null;

        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        DataManagementService dmService = ssm.getDataManagementService();
        if (dmService != null)
        {
            // The result is returned to the caller without any error check; service errors inside
            // it are not raised here.
            sd = dmService.loadObjects(loadUids);

            // If we are using a modified property policy, then mark
            // these objects as POTENTIALLY partial so they can be refreshed
            // later if necessary

            SOAPropertyPolicyManager ppm =
                ssm.getSOAPropertyPolicyManager();
            String activePolicyFile = ppm.getActivePropertyPolicy();

            // Objects are marked only when the active policy differs from the default, because a
            // non-default policy may have loaded fewer properties; this equals call throws if the
            // active policy name is null.
            if (!activePolicyFile.equals(ppm.getDefaultPropertyPolicy()))
            {
                SOARefreshManager rm = ssm.getSOARefreshManager();
                rm.markPotentialPartialObjects(sd);
            }
        }

        return sd;
    }

    /**
     * Returns model objects for the given UIDs, taking those already in the client model directly
     * and loading the rest in one batch call. The list holds the found objects in input order,
     * then the loaded ones in set order; UIDs that still fail are logged and left out, so the
     * result can be shorter than the input.
     */
    public List<ModelObject> getOrloadObjects(String[] uid)
            throws PDMException
    {
        List<ModelObject> objects = new ArrayList<ModelObject>();

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        boolean useUpdateDirPolicy = false;

        Config cfg = sm.getConfig();
        SOAPropertyPolicyManager ppm =
            ssm.getSOAPropertyPolicyManager();

        // The update-dir property policy is switched on only for a sync-dir sub-operation or a
        // manager operation, and only when the config asks for the custom policy.
        if (
            (sm.getOperationSubType() == OperationSubType.SYNC_DIR) ||
            (sm.getOperationType() == OperationType.MANAGER)
           )
        {
            if (cfg.getUpdatedirUseCustomPolicy())
            {
                useUpdateDirPolicy = true;
                ppm.setUpdateDirPropertyPolicy();
            }
        }

        if (!ObjectUtil.isEmpty(uid))
        {
            ModelManager mm =
                SOAServiceManagerHolder.get().getConnection().
                    getModelManager();

            // A set, so a UID repeated in the input is loaded once; because the found-object path
            // never dedups, a UID present in the model twice is added twice.
            Collection<String> loadUidList = new HashSet<String>();

            for (int i = 0; i < uid.length; i++)
            {
                // just in case
                uid[i] = SOAModelManagerHelper.cleanUid(uid[i]);

                try
                {
                    ModelObject obj = mm.getObject(uid[i]);

                    objects.add(obj);
                }
                catch (IllegalArgumentException e)
                {
                    // The object is not available in the model yet; it must
                    // be loaded (loadObjects) before it can be retrieved
                    loadUidList.add(uid[i]);
                }
            }

            if (!ObjectUtil.isEmpty(loadUidList))
            {
                String[] loadUids = loadUidList.toArray(new String[0]);

                // The returned ServiceData is ignored; whether each object loaded is judged only
                // by the retry below.
                loadObjects(loadUids);

                // Retry
                for (int i = 0; i < loadUids.length; i++)
                {
                    try
                    {
                        ModelObject obj = mm.getObject(loadUids[i]);

                        objects.add(obj);
                    }
                    catch (IllegalArgumentException e)
                    {
                        LogHolder.log(Log.WARNING_LOG_ONLY, "Object for the UID " +
                            loadUids[i] +
                            " failed to loaded");
                        LogHolder.log(Log.WARNING_LOG_ONLY, e);
                    }
                }
            }
        }

        // Restored only on the normal path; an unchecked exception above leaves the update-dir
        // policy active.
        if (useUpdateDirPolicy)
        {
            // Set policy back to default
            ppm.setDefaultPropertyPolicy();
        }

        return objects;
    }


    /**
     * Gets the DeepCopyData for the input held by the given wrapper. This
     * operation will return input types (deep copy data) for given
     * operation(s). The resulting DeepCopyDataResponse is stored in the
     * wrapper.
     * 
     * @param deepCopyDataWrapper holds the input and receives the response
     * @throws PDMException 
     */
    public void getDeepCopyData(DeepCopyDataWrapper deepCopyDataWrapper)
        throws PDMException
    {
        DataManagementService dmService =
            SOAServiceManagerHolder.get().getDataManagementService();

        DataManagement.GetDeepCopyDataResponse getDeepCopyResponse = null;
        try
        {
            // With no service available the wrapper's response is left as it was, and no error is
            // reported.
            if (dmService != null)
            {
                getDeepCopyResponse = dmService.getDeepCopyData(
                    deepCopyDataWrapper.getDeepCopyDataInput());
                deepCopyDataWrapper.setDeepCopyDataResponse(getDeepCopyResponse);
                // The response is stored in the wrapper before the error check, so the caller
                // keeps partial results even when a service error is raised and logged here.
                SOAExceptionHelper.
                    handleServiceError(getDeepCopyResponse.serviceData, new int[0]);
            }
        }
        catch (SOAException e)
        {
            LogHolder.log(Log.ERROR, "Error getting DeepCopyData - " +
                "DataManagementServiceWrappper.getDeepCopyData : ", e);
        }
    }
    
    /**
     * Runs save-as and relate for the wrapper's input and stores the response in it. A failure to
     * build that input is thrown; any other failure, including a missing service, is only logged.
     */
    public void saveAsObjectsAndRelate(SaveAsDataWrapper saveAsDataWrapper) throws CADPDMException
    {
        SOAServiceManager ssm = SOAServiceManagerHolder.get();

        DataManagementService dmService = ssm.getDataManagementService();
        com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsObjectsResponse resp = null;
        try
        {
            DataManagement.SaveAsIn[] saveAsIns =
                saveAsDataWrapper.getSaveAsInData();
            com.teamcenter.services.strong.core._2012_09.DataManagement.RelateInfoIn[] relateInfoIns =
                saveAsDataWrapper.getRelateInfoInData();
            // No call is made for empty save-as input, so the wrapper's output stays unset.
            if (!ObjectUtil.isEmpty(saveAsIns))
            {
                resp = dmService.saveAsObjectsAndRelate(
                    saveAsIns, relateInfoIns);
                saveAsDataWrapper.setSaveAsOutputData(resp);

                // Handle refresh
                SOARefreshManager rm =
                    ssm.getSOARefreshManager();
                // The returned objects are marked as refreshed so the refresh manager does not
                // reload them.
                rm.setRefreshed(resp.serviceData);
            }
        }
        catch (CADPDMException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            LogHolder.log(
                Log.DEBUG,
                "Error for SaveAs operation - " +
                "DataManagementServiceWrappper.saveAsObjectsAndRelate : ", e);
        }
    }
    
    /**
     * Unlike the other calls here, this neither checks for a missing service nor catches errors.
     */
    public com.teamcenter.services.strong.core._2013_05.DataManagement.ReviseObjectsResponse
        reviseObjects(com.teamcenter.services.strong.core._2013_05.DataManagement.ReviseIn[] reviseIn)
    {
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        DataManagementService dmService = ssm.getDataManagementService();

        return dmService.reviseObjects(reviseIn);
    }
}
