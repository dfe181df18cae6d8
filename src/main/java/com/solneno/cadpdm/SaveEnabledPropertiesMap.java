/*
 * Keeps one attribute info collection per item type in a HashMap. Setting the same type again
 * replaces the earlier collection.
 */
package com.solneno.cadpdm;

import java.util.HashMap;
import java.util.Map;

public class SaveEnabledPropertiesMap 
{
    private Map<String, AttributeInfoCollection> _saveEnabledProperties = new HashMap<String, AttributeInfoCollection>();
    
    public AttributeInfoCollection getSaveEnabledProperties(String itemType)
    {
        // Returns null for an item type that was never set.
        return _saveEnabledProperties.get(itemType);
    }
    
    public void setSaveEnabledProperties(String itemType, AttributeInfoCollection infos)
    {
        _saveEnabledProperties.put(itemType, infos);
    }
 
}
