package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMFormatter;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the TC implementation of the PDMFormatter interface.
 */
public class ItemFormatter implements PDMFormatter
{
	String[] _itemDisplayNameFormat = null;
	boolean _showIdenticalItemIDAndNameValue = false;
	
	public  String itemIDPropName = "item_id";
	public  String itemNamePropName = "object_name";
	private String revisionPrefix = "/";
	/** Stores the revision ID of the executing element for use in the formatting. */
	private String _revisionID = null;
	
	public ItemFormatter(String itemType)
	{
		initialize(itemType);
	}
	
	
	public ItemFormatter(Item item)
	{
		try
		{
			String itemType = SOAItemHelper.getItemTypeString(item);
			initialize(itemType);
		}
		catch(CADPDMException e)
		{
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		}
	}
	
	public void initialize(String itemType)
	{
		String displayNameFormat = SOAServiceManagerHolder.get().getSOABusinessModelerManager().getItemDisplayNameFormat(itemType);
		// The format is split on "+" into parts. Parts starting with "$" are property names, and
		// the rest are literal separators that may be quoted.
		_itemDisplayNameFormat = StringUtil.splitToArray(displayNameFormat, "+");
		_showIdenticalItemIDAndNameValue = SOAServiceManagerHolder.get().getSOABusinessModelerManager().getShowIdenticalItemIDAndNameValue(itemType);		
	}
	
	/**
	 * To determine if Item Name String should be shown
	 * @param attrValues The attribute values to read the item ID and name from
	 * @return false if the name is missing or equals the item ID and identical values are not to be shown
	 */
	public boolean showItemName(AttributeValueCollection attrValues) throws CADPDMException
	{
		boolean result = true;
		// The name is hidden only when identical ID and name must not be shown and both properties
		// appear in the format.
		if(!_showIdenticalItemIDAndNameValue)
		{
			// get all the properties in the item display name
			List itemPropNamesList = getPropertyNames();
			// check if ItemID and ItemName is part of it
			if(itemPropNamesList.contains(itemIDPropName) && itemPropNamesList.contains(itemNamePropName))
			{
				String itemID = getValue(attrValues, itemIDPropName);
				String itemName = getValue(attrValues, itemNamePropName);
				
				if(itemID!=null && itemName!=null)
				{
					if(itemID.equalsIgnoreCase(itemName))
					{
						return false;
					}
				}
				else if(itemName==null)
				{
					return false;
				}
			}
		}

		return result;
	}
	
	private ArrayList<String> getPropertyNames()
	{
		ArrayList<String> propNameList=new ArrayList<String>();
		String[] itemDisplayNameFormat = getFormat();
		
		for(int i=0;i<itemDisplayNameFormat.length;i++)
		{
			String key = itemDisplayNameFormat[i];
			
			if(key.startsWith("$"))
			{
				String propName = key.substring(1);
				propNameList.add(propName);
			}
		}
		return propNameList;
	}
	
	
	@Override
	public AttributeInfoCollection getPropertyAttrCollection()
	{
		AttributeInfoCollection result = new AttributeInfoCollectionImpl();
		try
		{
			ArrayList propNameList = getPropertyNames();
			for(int i=0;i<propNameList.size();i++)
			{
				String propName = (String)propNameList.get(i);
				SOAAttributeName attrName = getAttrName(propName);
				AttributeInfo attrInfo = new AttributeInfo("", attrName);
				result.add(attrInfo);
			}		
		}
		catch(CADPDMException e)
		{
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		}
		return result;
	}
	
	private String getValue(AttributeValueCollection attrValues, String propName) throws CADPDMException
	{
		SOAAttributeName attrName = getAttrName(propName);
		AttributeValue attrValue = attrValues.getByPDMName(attrName);
		Object value = attrValue == null ? null : attrValue.getValue();
		return value==null ? null:value.toString();
	}
	
	private SOAAttributeName getAttrName(String propName) throws CADPDMException
	{
		// Every format property is looked up as an Item property.
		return new SOAAttributeName("Item." + propName);
	}

    public String getItemRevisionID()
    {
		return _revisionID;	
    }

    @Override
    public void setItemRevisionID(String revisionID)
    {
		_revisionID = revisionID;	
    }
    
	@Override
	public String format(AttributeValueCollection attrValues, boolean showRevision)
	{
        boolean revisionAppended = false;
		StringBuffer displayName = new StringBuffer();
		String separator = "";
		String revisionId = "";
		try 
		{
			// Computed before the loop; it relies on the ID and name values in attrValues, not on
			// their position in the format.
			boolean showItemName = showItemName(attrValues);
			
			String[] itemDisplayNameFormat = getFormat();
			String preseparator = "";
			String value ="";
			String atrvalue ="";
			for(int i=0;i<itemDisplayNameFormat.length;i++)
			{
				String key = itemDisplayNameFormat[i];
				if(isProperty(key))
				{
					// processing property part of string
					String propName = key.substring(1);
					atrvalue = getValue(attrValues, propName);
				    revisionId = getItemRevisionID();
                    // Append rev only to Item Name
					if (propName.equalsIgnoreCase(itemNamePropName))
                    {
                        // The revision goes right after the text built before the name, ahead of
                        // the name itself, and it is added even when the name is hidden.
                        if (showRevision)
                        {
							if (!ObjectUtil.isEmpty(revisionId))
							{
								value = value + revisionPrefix + revisionId;
								revisionAppended = true;
							}
						}
					
						// if the item name is not to be shown, skip its value.
						if(!showItemName)
						{
							// Skipping also leaves preseparator and atrvalue unchanged for the
							// next part.
							continue;
						}
					}
					if(!ObjectUtil.isEmpty(atrvalue))
					{
						value = value + preseparator + atrvalue;
					}
					else
					{
						// if the attribute value is empty, clear the pre-separator
						// so that it is not added to the result for the next attribute.
						preseparator = "";
					}
				}
				else
				{
					separator = key.replaceAll("\"", "");
					// A leading literal is not written; it is held as the separator placed before
					// the first non-empty property.
					if(i == 0)
					{
						preseparator = separator;
					}
					else if(i == itemDisplayNameFormat.length-1)
					{
						// the last in the format is always static so there is no one after it that we need to check. 
						// so that it is always added to the result
						value = value + separator;
					}
					else
					{
						// if the attribute value is empty and the next part in the format is not a property,
						// the separator is added to the result directly.
						if(ObjectUtil.isEmpty(atrvalue) && !isProperty(itemDisplayNameFormat[i+1]))
						{
							value = value + separator;
						}
						
						// A separator sitting between two properties waits in preseparator and is
						// written only if the next property has a value.
						if(ObjectUtil.isEmpty(preseparator))
						{
							preseparator = separator;
						}
						else if(isProperty(itemDisplayNameFormat[i+1]))
						{
							preseparator = separator;
						}
						else
						{
							value = value + separator;
						}
					}
				}
			}
			
			displayName.append(value);
			// This is the fallback when the format has no name part, or the name came before any
			// revision was appended.
			if (!revisionAppended)
			{
				if (showRevision && !ObjectUtil.isEmpty(revisionId))
				{
					displayName.append(revisionPrefix).append(revisionId);
				}
			}
		}
		catch(Exception e)
		{
			// if any exception occurs, log it and return what has been built so far
			LogHolder.log(Log.DEVELOPER_DEBUG, "Error constructing displayname string.");
		}
		// On any exception the text built so far is lost, because value is appended only after the
		// loop completes.
		return StringUtil.formatLeftToRight(displayName.toString());
	}

	@Override
	public String[] getFormat()
	{
		return _itemDisplayNameFormat;
	}
	
	public boolean isProperty(String keyvalue)
	{
		boolean result = false;
		if(keyvalue.startsWith("$"))
		{
			result = true;
		}
		return result;
	}
}
