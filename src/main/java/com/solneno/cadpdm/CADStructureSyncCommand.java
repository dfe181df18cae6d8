package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Synchronize CAD Structure" command.
 * <p>
 * The command passes a set of CADStructureSyncCollection data to the CAD operation handler
 * to sync existing structures in CAD systems.
 *
 */
public class CADStructureSyncCommand
{

    private CADStructureSyncCollection _structSyncData = null;
    private String _workFolder = null;
    private boolean _skipRemoveExcludeFromBOM = true;
    private List<CADStructureSyncOccResult> _syncOccResults = null;
    private List<CADIdentifier> _rootModels = null;
    /**
     * Rebuild and skipping BOM-exclude removal are both on by default.
     */
    private boolean _rebuildEnabled = true;


    public CADStructureSyncCommand()
    {
    }

    public void setSkipRemoveExcludeFromBOM(boolean skipRemoveExcludeFromBOM)
    {
	_skipRemoveExcludeFromBOM = skipRemoveExcludeFromBOM;
    }

    public void setStructureSyncData(CADStructureSyncCollection syncData)
    {
    	// This can only be set once.
    	if(_structSyncData == null)
        _structSyncData = syncData;
    }

    public void setWorkFolder(String workFolder)
    {
    _workFolder = workFolder;
    }

    /**
     * Sets the root models passed to the structure sync.
     *
     * @param rootModels
     */
    public void setRootModels(final List<CADIdentifier> rootModels)
    {
	_rootModels = rootModels;
    }


    public void setRebuildEnabled(boolean rebuildEnabled )
    {
        _rebuildEnabled = rebuildEnabled;
        
    }
    public List<CADStructureSyncOccResult> getStructureSyncResults()
    {
	// Created lazily, so an empty list is returned even when execute never ran or was skipped.
	if (_syncOccResults == null)
	    _syncOccResults = new ArrayList<CADStructureSyncOccResult>(); 
	return _syncOccResults;
    }


	/**
	 * Calls the CADOperationHandler structure sync.
	 * @throws CADPDMException 
	 */
    public void execute() throws CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();
	    CADOperationHandler cad = sm.getCADOperationHandler();
	    
        // The work folder is checked first, so a missing folder fails before any sync data is
        // looked at.
        if(ObjectUtil.isEmpty(_workFolder))
	    	throw new ProgrammerException("Command work folder field must be set");
        //
        // Execute command.
        //
	if(_structSyncData.size() > 0)
	    _syncOccResults = cad.structureSyncInCAD(_structSyncData, _workFolder, _rootModels, _skipRemoveExcludeFromBOM, _rebuildEnabled );
    }

}
