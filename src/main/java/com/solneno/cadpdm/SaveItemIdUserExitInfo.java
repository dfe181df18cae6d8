/*
 * Holds a mutable pair: an item ID value and a flag telling whether that value already exists. The
 * constructor sets both, and setters can change either one later.
 */
package com.solneno.cadpdm;

public class SaveItemIdUserExitInfo 
{
    
    private String _itemIdValue = null;
    /**
     * False means the value is new; setItemIdValueNewOrExisting passes true to mark it as
     * existing.
     */
    private boolean _itemIdValueExisting = false;
    
    public SaveItemIdUserExitInfo(String itemIdValue, boolean itemIdValueExisting)
    {
        _itemIdValue = itemIdValue;
        _itemIdValueExisting = itemIdValueExisting;
    }
    
    public void setItemIdValue(String itemIdValue)
    {
        _itemIdValue = itemIdValue;
    }
    
    public String getItemIdValue()
    {
        return _itemIdValue;
    }
    
    public void setItemIdValueNewOrExisting(boolean itemIdValueExisting)
    {
        _itemIdValueExisting = itemIdValueExisting;
    }
    
    public boolean isItemIdValueExisting()
    {
        return _itemIdValueExisting;
    }

}
