package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Memo for BOM structure
 */
public class SOABOMMemo
{
    /**
     * The map is keyed by parent ID and holds ParentData.
     */
    private Map _parents = new HashMap();

    /**
     * The map is keyed by item ID and holds ItemData, filled in by scanDatasets.
     */
    private Map _items = new HashMap();

    /**
     * Class to hold info about an Item revision (part)
     */
    protected class ItemData
    {
        public Map views = null;
        
        public Collection models;
        
        public CADIdentifier lastModel = null;

        public ItemData()
        {
        }
    }

    /**
     * Class to hold info about a BOM node (Item Bvr)
     */
    protected class ParentData
    {
        public Map views = null;

        public ParentData()
        {
        }
    }

    /**
     * Return the view memo of the given parent or <code>null</code> if the views for the
     * given parent are not being memoized.
     * 
     * @param parentID
     * @return the view memo of the given parent or <code>null</code>
     */
    protected HashMap getViews(String parentID)
    {
        HashMap result = null;
        ParentData parentData = (ParentData) _parents.get (parentID);
        if (parentData != null && ! ObjectUtil.isEmpty(parentData.views))
        {
            // The cast assumes views was stored as a HashMap. An empty map is reported as null,
            // meaning the views are not memoized.
            result = (HashMap) parentData.views;
        }
        return result;
    }
    
    /**
     * Record all models in the BOM.
     * @param iter an iterator of type {@link OperationElement}
     * @throws CADPDMException 
     */
    public void scanDatasets (Iterator iter) throws CADPDMException
    {
        while (iter.hasNext())
        {
            OperationElement elem = (OperationElement) iter.next();
            String parentID = SOAItemHelper.getNewOrExistingItemID (elem);
            ItemData itemData = getNewOrExistingItemData (parentID);
            // Later elements overwrite lastModel, so after the scan it holds the last model found
            // for each item in iteration order.
            itemData.lastModel = elem.getCADIdentifier();
            if (itemData.models == null)
            {
                itemData.models = new ArrayList (2);
            }
            itemData.models.add (elem);
            
        }
    }
    
    /**
     * Return whether the given model is the last dataset found
     * by {@link #scanDatasets(Iterator)}.
     * @param elem the model to test
     * @return <code>true</code> if the model is the last dataset;
     * <code>false</code> if not.
     * @throws CADPDMException 
     */
    public boolean isLastDataset (OperationElement elem) throws CADPDMException
    {
        String parentID = SOAItemHelper.getNewOrExistingItemID (elem);
        ItemData itemData = getNewOrExistingItemData (parentID);
        if (itemData.lastModel == null)
        {
            // A null lastModel means scanDatasets never recorded this item, though the lookup
            // still leaves an empty entry behind.
            throw new ProgrammerException ("IManBOMMemo.scanDatasets not called");
        }
        return itemData.lastModel.equals (elem.getCADIdentifier());
    }

    public Iterator getDatasetIterator (String parentID)
    {
        // Looking up an unknown ID creates an empty entry and then throws.
        ItemData itemData = getNewOrExistingItemData (parentID);
        if (itemData.models == null)
        {
            throw new ProgrammerException ("IManBOMMemo.scanDatasets not called");
        }
        return itemData.models.iterator();
    }

    /**
     * Get the parent information for the given parent ID, creating it if needed.
     * 
     * @param parentID the parent ID
     * @return the parent information for the given parent ID.
     */
    protected ParentData getNewOrExistingParentData(String parentID)
    {
        ParentData parentData = (ParentData) _parents.get (parentID);
        if (parentData == null)
        {
            parentData = new ParentData();
            _parents.put (parentID, parentData);
        }
        return parentData;
    }
    
    /**
     * Get the item information for the given item ID, creating it if needed.
     * 
     * @param parentID the item ID
     * @return the item information for the given item ID.
     */
    protected ItemData getNewOrExistingItemData (String parentID)
    {
        ItemData itemData = (ItemData) _items.get (parentID);
        if (itemData == null)
        {
            itemData = new ItemData();
            _items.put (parentID, itemData);
        }
        return itemData;
    }
}
