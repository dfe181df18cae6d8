package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 The CADStructureSyncParentData contains information to sync CAD occurrences in the parent CAD Identifier.
 <p>
 */
public class CADStructureSyncParentData implements Logable
{
	private CADIdentifier _parentID = null;
	/**
	 * Raw list typed through the constructor; getChildOccurrences returns this live list, so
	 * changes made by callers show up here.
	 */
	private ArrayList _childOccs = null;
	
	//This is the way that the model at this parent should be sync'ed up.
	public enum CADSyncAction
	{
		OCC_ATTRIBUTES_ONLY, 
		STRUCTURE_AND_OCC_ATTRIBUTES,
		STRUCTURE_ONLY,
		NO_SYNC
	}
	
        /**
         * This is the way to delete a model during model structure sync:
         * hide, suppress or delete.
         * 
         */
        public enum DeleteActionType
        {
            DELETE_AS_SUPPRESS,
            DELETE_AS_DELETE,
            DELETE_AS_HIDE
        }
	/**
	 * A new parent syncs both structure and attributes and removes deleted models outright by
	 * default.
	 */
	private CADSyncAction _cadSyncAction = CADSyncAction.STRUCTURE_AND_OCC_ATTRIBUTES;
        private DeleteActionType _cadModelDeleteAction = DeleteActionType.DELETE_AS_DELETE;
    public CADStructureSyncParentData(final CADIdentifier parentID)
    {
    	_parentID = parentID;
    	_childOccs = new ArrayList<CADStructureSyncChildOcc>();
    }

    /**
     * Add a new child occurrence.
     * @param childOcc The child occurrence to add.
     */
    public void addChildOccurrence(final CADStructureSyncChildOcc childOcc)
    {
    	// No duplicate check, so the same occurrence may be listed twice.
    	_childOccs.add(childOcc);
    }

    /**
     *
     * @return List of child occurrences.
     */
    public List<CADStructureSyncChildOcc> getChildOccurrences()
    {
	return _childOccs;
    }

    /**
     *
     * @return The parent identifier.
     */
    public CADIdentifier getParentIdentifier()
    {
	return _parentID;
    }

    /**
     * Writes the parent, its sync settings and its child occurrences to the log.
     */
    public void log()
    {
        LogHolder.log(Log.DEVELOPER_DEBUG, "Parent: ", getParentIdentifier());
        LogHolder.indent(true);
	List<CADStructureSyncChildOcc> childOccurrences = getChildOccurrences();
        Iterator<CADStructureSyncChildOcc> iter = childOccurrences.iterator();
	LogHolder.log(Log.DEVELOPER_DEBUG, "Sync Action : " + _cadSyncAction);
	LogHolder.log(Log.DEVELOPER_DEBUG, "Delete Action Type : " + _cadModelDeleteAction);
        while (iter.hasNext())
        {
            CADStructureSyncChildOcc child = iter.next();
            LogHolder.log(child);
        }
        LogHolder.indent(false);
    }


    /**
     * Gets the logging level for calls to the log() method.
     * @return The logging level.
     */
    public int getLogMessageLevel()
    {
    	return 4;
    }
    
    /**
     * Gets the CAD Sync Action
     * @return the CAD Sync Action
     */
    public CADSyncAction getCADSyncAction()
    {
    	return _cadSyncAction;
    }
    
	/**
     * Sets the CAD Sync Action
     * @param modelCadSyncAction the CAD Sync Action
     */
	public void setCADSyncAction(CADSyncAction modelCadSyncAction)
	{
		_cadSyncAction = modelCadSyncAction;
	}
        
        public void setDeleteActionType(DeleteActionType delActionType)
        {
            _cadModelDeleteAction = delActionType;
        }
        
        public DeleteActionType getDeleteActionType()
        {
            return _cadModelDeleteAction;
        }
}
