package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.administration.IRMService;
import com.teamcenter.services.strong.administration._2006_03.IRM;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.GroupMember;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Caches WRITE verdicts for the current group member on datasets, item revisions and items that
 * are linked to operations.
 */
public class SOAPrivilegeManager
{

    /** privilege Map. NEVER TRUST THIS ON THINGS THAT ARE NOT CHECKED OUT */
    private Map _privilegeCache = new WeakHashMap();

    /**
     * Collects each operation's existing dataset, item revision and item, and checks them all in
     * one server call. If none exist, no call is made.
     */
    public void determinePrivileges(OperationElement[] ops) throws CADPDMException
    {
        int n = ops.length;

        List objList = null;

        // First get all of the model objects that from which we have created
        // Datasets,item revisions, items etc.. we want to make sure in the end
        // to ensure things are valid
        for (int i = 0; i < n; i++)
        {
            ModelObject comp = SOADatasetHelper.getExistingDataset(ops[i]);
            if (comp != null)
            {

                // Lazy initialization.
                if (objList == null)
                    objList = new ArrayList();
                objList.add(comp);
            }

            comp = SOAItemHelper.getExistingItemRev(ops[i]);

            if (comp != null)
            {
                // Lazy initialization.
                if (objList == null)
                    objList = new ArrayList();
                objList.add(comp);
            }

            comp = SOAItemHelper.getExistingItem(ops[i]);

            if (comp != null)
            {
                // Lazy initialization.
                if (objList == null)
                    objList = new ArrayList();
                objList.add(comp);
            }
        }

        // If we have a non empty set, run down and load up the privilges of
        // curent logged in user on these object
        if (!(ObjectUtil.isEmpty(objList)))
        {
            ModelObject[] objs = new ModelObject[objList.size()];
            objList.toArray(objs);
            loadPrivileges(objs);
        }
    }

    private void loadPrivileges(ModelObject[] comps) throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        GroupMember user = ((SOAConnection) sm.getPDMConnection()).getGroupMember();
        // Only WRITE is requested, so each report's privilegeInfos[0] is that verdict.
        String[] privs = new String[] { "WRITE" };

        IRMService irmService = SOAServiceManagerHolder.get().getIRMService();
        IRM.CheckAccessorPrivilegesResponse resp = null;

        try
        {
            resp = irmService.checkAccessorsPrivileges(user, comps, privs);
        }
        catch (ServiceException e)
        {
            throw new SOAException(e);
        }
        // Service errors are raised before the reports are read, so a failed call leaves the cache
        // unchanged.
        SOAExceptionHelper.handleServiceError(resp.serviceData);

        // Copy the privileges to Map so that they can be used latter. THIS
        // RESULT SHOULD NOT BE USED FOR OBJECTS THAT ARE NOT CHECKED OUT
        for (int j = 0; j < resp.privilegeReports.length; j++)
        {
            _privilegeCache.put(resp.privilegeReports[j].object, resp.privilegeReports[j].privilegeInfos[0].verdict);
        }
    }

    /**
     * Throws if the object was not loaded through determinePrivileges, or was cleared by refresh.
     * A missing entry never defaults to false.
     */
    public boolean haveWritePrivilege(ModelObject comp) throws CADPDMException
    {
        Boolean b = (Boolean) _privilegeCache.get(comp);

        // This should never happen !!!
        if (b == null)
        {
            throw new PDMException("Access privileges not cached for " + comp);
        }

        return b.booleanValue();
    }

    public void refresh()
    {
        _privilegeCache.clear();
    }

}
