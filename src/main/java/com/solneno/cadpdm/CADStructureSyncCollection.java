/*
 * Gathers structure sync parent data into a HashMap keyed by each entry's parent identifier, so
 * the collection holds at most one entry per parent. addParentData keeps the first entry added for
 * a parent, and lookups, the identifier iterator and the value iterator all read that same map.
 * Iteration order therefore follows the HashMap, not the order of insertion. log writes the size
 * and then passes each entry to LogHolder, nested one indent level deeper.
 */
package com.solneno.cadpdm;

import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.Logable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The CADStructureSyncCollection holds the structure sync data keyed by parent CAD identifier.
 */
public class CADStructureSyncCollection implements Iterable<CADStructureSyncParentData>, Logable
{
    private Map<CADIdentifier, CADStructureSyncParentData> _parentDataMap = null;

    public CADStructureSyncCollection()
    {
	_parentDataMap = new HashMap<CADIdentifier, CADStructureSyncParentData>();
    }

    public void addParentData(CADStructureSyncParentData parentData)
    {
	// A second entry with an already-present parent identifier is silently dropped rather than
	// replacing the first one, so its child occurrences are lost.
	if(!hasParentData(parentData))
	    _parentDataMap.put(parentData.getParentIdentifier(), parentData);
    }

    public boolean hasParentData(CADStructureSyncParentData parentData)
    {
	return _parentDataMap.containsKey(parentData.getParentIdentifier());
    }
    
    public boolean hasParentData(CADIdentifier parentID)
    {
	return _parentDataMap.containsKey(parentID);
    }
        

    public CADStructureSyncParentData getParentData(CADIdentifier parentID)
    {
    	CADStructureSyncParentData result = null;
    	if(hasParentData(parentID))
    	{
    		result = _parentDataMap.get(parentID);
    	}
    	return result;
    }

    public Iterator<CADIdentifier> getParentCADIdentifierIterator()
    {
    	return _parentDataMap.keySet().iterator();
    }

    public Iterator<CADStructureSyncParentData> iterator()
    {
    	return _parentDataMap.values().iterator();
    }

    public int size()
    {
	    return _parentDataMap.size();
    }

	/**
	 * Dumps calculated sync data to log file
	 */
	public void log()
	{
		LogHolder.log(Log.DEVELOPER_DEBUG, "CADStructureSyncCollection");
		// This indent(true) is paired with the indent(false) after the loop, so that log lines
		// written after this dump are not left nested.
		LogHolder.indent(true);
		LogHolder.log(Log.DEVELOPER_DEBUG, "Size : ", size());

		for (Iterator<CADStructureSyncParentData> dataIterator = iterator(); dataIterator.hasNext();)
		{
			final CADStructureSyncParentData parentData = dataIterator.next();
			LogHolder.log(parentData);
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


}
