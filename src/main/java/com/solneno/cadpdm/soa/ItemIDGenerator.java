package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.stredit.StrEditGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An StrEditGenerator implementation for Item IDs.
 */
public class ItemIDGenerator implements StrEditGenerator
{
	/** The OperationElement with which to get the new Item ID. */
	private OperationElement _element = null;
	private OperationElement[] _allElems = null;
	private Map _newIDs = null;
	
	/**
	 * Create a new instance of this Item ID generator.
	 */
	public ItemIDGenerator()
	{
		/* do nothing */
	}
	
	public ItemIDGenerator(OperationElement[] elems)
	{
		_allElems = elems;
	}

	/**
	 * Set the OperationElement with which to get the new Item ID.
	 * @param elem The OperationElement with which to get the new Item ID.
	 */
	public void setOperationElement(OperationElement elem)
	{
		_element = elem;
	}

	/**
	 * Get the new Item ID given the OperationElement set to this generator.
	 * @return the next item ID for this item or throws exception if it fails in getting a new Id
	 */
	@Override
	public String generate() throws Exception
	{
		String newID = null;
		// The first call generates IDs for all elements in one batch, and later calls read from
		// that cache.
		if(ObjectUtil.isEmpty(_newIDs) && !ObjectUtil.isEmpty(_allElems))
		{
			String[][] newIDs = SOAItemHelper.generateNewItemAndRevIDs(Arrays.asList(_allElems));
			if(_newIDs == null)
			{
				_newIDs = new HashMap();
			}
			int n = _allElems.length;
			for(int i=0;i<n;i++)
		    {
		    	 // Only the item IDs in row 0 are kept; revision IDs are not stored.
		    	 _newIDs.put(_allElems[i], newIDs[0][i]);
		    }
		}
		if(!ObjectUtil.isEmpty(_newIDs))
		{
			newID = (String)_newIDs.get(_element);
		}
		// An element not in the batch, or with no generated ID, gets its own single generation
		// request.
		if(newID == null)
		{
			List elems = new ArrayList();
			elems.add(_element);
			String[][] newIDs = SOAItemHelper.generateNewItemAndRevIDs(elems);
			newID = newIDs[0][0];
		}
		return newID;
	}
	
	/**
	 * Get a preview of an Item ID from the configuration
	 * @return the configured Item ID preview
	 */
	@Override
	public String preview()
	{
		SOAConfig cfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		return cfg.getIManItemIDPreview();
	}
}
