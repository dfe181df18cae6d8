/*
 * Forwards local create, change and delete notifications from the SOA client model manager into
 * the static sets of SOAActiveWorkspaceModelEventHelper, one call per object or UID, while
 * shared-object notifications are ignored.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelEventListener;
import com.teamcenter.soa.client.model.ModelObject;

public class SOAActiveWorkspaceModelEventListener extends ModelEventListener
{
    @Override
    public void localObjectChange(ModelObject[] changedObjs)
    {
        // Each changed object is recorded as updated; repeats across notifications collapse in the
        // helper's set.
        int numModelObjects = changedObjs.length;
        for(int ii=0; ii < numModelObjects; ii++)
        {
            ModelObject mo = changedObjs[ii];
            SOAActiveWorkspaceModelEventHelper.addUpdatedModelObjects(mo);
        }
    }

    @Override
    public void localObjectCreate(ModelObject[] createdObjs)
    {
        // Created objects go to the helper's created set in the same way.
        int numModelObjects = createdObjs.length;
        for(int ii=0; ii < numModelObjects; ii++)
        {
            ModelObject mo = createdObjs[ii];
            SOAActiveWorkspaceModelEventHelper.addCreatedModelObjects(mo);
        }

    }

    @Override
    public void localObjectDelete(String[] deletedUids)
    {
        // Only UIDs are available for deletions, so they are passed on as strings.
        int numUids = deletedUids.length;
        for(int ii=0; ii < numUids; ii++)
        {
            String str = deletedUids[ii];
            SOAActiveWorkspaceModelEventHelper.addDeletedModelObjects(str);
        }
    }

    @Override
    public void sharedObjectChange(ModelObject[] changedObjs)
    {
        // NOT IMPLEMENTED
    }

    @Override
    public void sharedObjectCreate(ModelObject[] createdObjs)
    {
        // NOT IMPLEMENTED
    }

    @Override
    public void sharedObjectDelete(String[] deletedUids)
    {
        // NOT IMPLEMENTED
    }

}
