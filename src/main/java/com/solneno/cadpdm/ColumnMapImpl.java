package com.solneno.cadpdm;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides information about a type. The important entry point
 * into the object is the type mapping. From then it is possible 
 * to put the type into the model and identify the single column 
 * that will be displayed. In addition there are methods to handle 
 * sets of columns.
 */
public class ColumnMapImpl implements MutableColumnMap
{
    /**
     * Keyed by type string; a later setPDMAttribute or setCADAttribute for the same type replaces
     * the earlier collection.
     */
    private Map _pdmToCADMap = new HashMap();
    private Map _cadToPDMMap = new HashMap();
    
    public Object _cadName = null;
    private Object _pdmName = null;
    
    public String _displayLabel = null;
    public String _tagLabel = null;
    
    public String[] _pdmStringsArray = null;
    public String[] _displayStringsArray = null;
    
    public Object[] _pdmObjectArray = null;
    public Object[] _cadObjectArray = null;
        
    /**
     * {@inheritDoc}.
     */
	public Object getCADName()
    {
        return _cadName;
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setCADName(Object cadName)
    {
        _cadName = cadName;
    }
    
    /**
     * {@inheritDoc}.
     */
    public Object getPDMName()
    {
        return _pdmName;
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setPDMName(Object pdmName)
    {
        _pdmName = pdmName;
    }
    
    /**
     * {@inheritDoc}.
     */
    public String getTagLabel()
    {
        return _tagLabel;
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setTagLabel(String label)
    {
        _tagLabel = label;
    }
    
    /**
     * {@inheritDoc}.
     */
    public String getDisplayLabel()
    {
        return _displayLabel;
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setDisplayLabel(String display)
    {
        _displayLabel = display;
    }
    
    /**
     * {@inheritDoc}.
     */
    public Object[] getCADNameArray()
    {
        return _cadObjectArray;
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setCADNameArray(Object[] cadName)
    {
        _cadObjectArray = cadName;
    }
    
    /**
     * {@inheritDoc}.
     */
    public Object[] getPDMNameArray()
    {
        return _pdmObjectArray;
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setPDMNameArray(Object[] pdmName)
    {
        _pdmObjectArray = pdmName;
    }
    
    public void setTagLabelArray(String[] label)
    {
        // The tag labels are stored in the field named for PDM strings; getTagLabelArray reads the
        // same field.
        _pdmStringsArray = label;
    }
    
    /**
     * {@inheritDoc}.
     */
    public String[] getTagLabelArray()
    {
        return _pdmStringsArray;
    }
    
    public void setDisplayLabelArray(String[] display)
    {
        _displayStringsArray = display;
    }
    
    /**
     * {@inheritDoc}.
     */
    public String[] getDisplayLabelArray()
    {
        return _displayStringsArray;
    }

    public void setPDMAttribute(String type, AttributeInfoCollection collection)
    {
        // pdmToColumn reads this map, and it returns null for any type never set here.
        _pdmToCADMap.put(type, collection);
    }
    
    /**
     * {@inheritDoc}.
     */
    public void setCADAttribute(String type, AttributeInfoCollection collection)
    {
        _cadToPDMMap.put(type, collection);
    }
    
	/**
	 * {@inheritDoc}.
	 */
	public AttributeInfoCollection pdmToColumn(String type)
	{
        // Returns null for a type that has no mapping; callers have to handle that.
        return (AttributeInfoCollection)_pdmToCADMap.get(type);
    }
    
    /**
     * {@inheritDoc}.
     */
    public AttributeInfoCollection cadToColumn(String type)
    {
        return (AttributeInfoCollection)_cadToPDMMap.get(type);
    }

    /**
     * Reads whether map validation is configured; no checks are performed.
     */
    public void validate() throws ConfigurationException
    {
        // Validation needs a ServiceManager to already be registered with ServiceManagerHolder.
        ServiceManager sm = ServiceManagerHolder.get();
        boolean validate = sm.getConfig().getMapValidate();
        
        // When the config flag is set, this block performs no check, so validate never throws on
        // its own.
        if (validate)
        {
        }
    }
}
