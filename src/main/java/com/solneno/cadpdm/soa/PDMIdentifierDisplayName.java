/*
 * Builds display names from a PDM identifier that must be an IManIdentifier with a
 * MultiFieldKeyID. The constructor picks an item-type formatter from the multi-field key's item
 * type. getPropertyValues sets the formatter's revision from the identifier, then fills each
 * formatter attribute: the item ID from the identifier, and item-class attributes from the
 * multi-field key, either its item type or a named property. Only non-empty values are kept, and
 * there is no cached-info, check-in or existing-item fallback.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractDisplayName;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AttributeValueCollectionImpl;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Iterator;

/**
 * <p>Title: PDMIdentifierDisplayName</p>
 * <p>Description: This is a DisplayName formatter  that generates display 
 * name from a PDMIdentifier object. 
 */
public class PDMIdentifierDisplayName extends AbstractDisplayName 
{
	private PDMIdentifier _pdmID = null;
	
	public PDMIdentifierDisplayName(PDMIdentifier elem)
	{
		this(elem,true);
	}
	
	public PDMIdentifierDisplayName(PDMIdentifier pdmID, boolean showRevision)
	{
		_pdmID = pdmID;
		// The casts require an IManIdentifier holding a MultiFieldKeyID; any other type throws
		// ClassCastException during construction.
		IManIdentifier imanID = (IManIdentifier)pdmID;
		MultiFieldKeyID mfkID = (MultiFieldKeyID)imanID.getMultiFieldKeyID();
		
		setShowRevision(showRevision);
		String itemType = mfkID.getItemType();
		// use a formatter for the item type
		setFormatter(new ItemFormatter(itemType));
	}
	@Override
	public AttributeValueCollection  getPropertyValues()
	{
		ServiceManagerHolder.get();
		AttributeValueCollection result =  new AttributeValueCollectionImpl();
		try
		{
			IManIdentifier imanID = (IManIdentifier)_pdmID;
			getFormatter().setItemRevisionID(imanID.getItemRevision());
			
			Iterator iter = getFormatter().getPropertyAttrCollection().getIterator();			
			while(iter.hasNext())
			{
				AttributeInfo attrInfo = (AttributeInfo) iter.next();
				SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName(); 
				String propName = attrName.getPropertyName();
				SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();			
				Object value = null;
				boolean found = false;
				// The item ID always comes from the identifier itself; every other attribute is
				// resolved only through the multi-field key.
				if(field == SOAAttributeName.ITEM_ID)
				{
					value = imanID.getItemID();
					found = true;
				}
				if (!found && attrName.getComponentClass().equals(SOAAttributeName.ITEM.toString()))
				{						
					MultiFieldKeyID mfkID = (MultiFieldKeyID)imanID.getMultiFieldKeyID();
					if(mfkID != null)
					{
						// The item type is the multi-field key's own type string, and properties
						// are read with getPropertyValue, not the localized form.
						if(field == SOAAttributeName.ITEM_TYPE)
						{
							value = mfkID.getItemType();
							found = true;
						}
						else if(mfkID.getMultiFieldKey().hasPropertyName(propName)) 
						{					
							value = mfkID.getPropertyValue(propName);
							found = true;
						}
						else
						{
							LogHolder.log(Log.DEVELOPER_DEBUG, "Property not present in the MFKField :" + attrName);
						}
					}
				}
				// Empty values are skipped, so the formatter gets no entry for them.
				if(!ObjectUtil.isEmptyValue(value))
				{
					AttributeValue attrValue = new AttributeValue(attrInfo, value);
					result.add(attrValue);
				}
			}
		}
		catch(Exception e)
		{
			LogHolder.log(Log.DEVELOPER_DEBUG, "Error obtaining property value , e");
		}
		
		return result;
	}
}
