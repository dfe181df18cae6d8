/*
 * Builds display names for an operation element, either through the item-type formatter inherited
 * from AbstractDisplayName or in a legacy id/rev-name form. The formatter's property attributes
 * are filled in by getPropertyValues. Each attribute is taken in turn from SOAInfo cached on the
 * element or from live SOAItemHelper lookups, depending on _useCached, then from the multi-field
 * key, then, during check-in, from mandatory or original attribute values, and last from the
 * existing item. The third constructor lets supplied item ID and name override the values found.
 * Lookup errors are logged, and the values affected are left out.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.AbstractDisplayName;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AttributeValueCollectionImpl;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * <p>Title: OperationElementDisplayName</p>
 * <p>Description: This is a DisplayName formatter  that generates display 
 * name from a OperationElement object. it could also rely on any cached 
 * information present in the OperationElement object to do so.
 */
public class OperationElementDisplayName extends AbstractDisplayName 
{
	private OperationElement _elem = null;
	/**
	 * When true, values come from the SOAInfo already held by the element; otherwise they are read
	 * through SOAItemHelper lookups of the existing item.
	 */
	boolean _useCached = false;
	/**
	 * When non-empty, this and _newItemName replace the item ID and name in the property values
	 * returned by getPropertyValues.
	 */
	private String _newItemID =null;
	private String _newItemName =null;
	private final static String LABEL_ID_UNKNOWN 	= "com.solneno.cadpdm.soa.OperationElementDisplayName.lblIDUnknown";
	private final static String LABEL_REV_UNKNOWN 	= "com.solneno.cadpdm.soa.OperationElementDisplayName.lblRevUnknown";
	private final static String LABEL_NAME_UNKNOWN 	= "com.solneno.cadpdm.soa.OperationElementDisplayName.lblNameUnknown";

	public OperationElementDisplayName(OperationElement elem)
	{
		this(elem,false,true);
	}
	
	public OperationElementDisplayName(OperationElement elem, boolean useCached, boolean showRevision)
	{
		_elem = elem;
		_useCached = useCached;
		setShowRevision(showRevision);
		String itemType = SOAItemHelper.getItemType(_elem);
		// use a formatter for the item type
		setFormatter(new ItemFormatter(itemType));
	}
	
	public OperationElementDisplayName(OperationElement elem, String newItemID,String newItemName)
	{
		// Names built with a new ID and name hide the revision.
		this(elem,false,false);
		_newItemID =newItemID;
		_newItemName = newItemName;
	}
	@Override
	 public AttributeValueCollection  getPropertyValues()
	    {
	    	AttributeValueCollection attrValues = new AttributeValueCollectionImpl();
	    
	    	try
	    	{
	    		if(_useCached)
	    		{
	    			// The revision ID is set on the formatter before its property attribute
	    			// collection is read on the next step.
	    			getFormatter().setItemRevisionID(((SOAInfo) _elem.getPDMInfo()).getItemRevision());	
	    		}
	    		else
	    		{
	    			getFormatter().setItemRevisionID(SOAItemHelper.getExistingRevID(_elem));
	    		}	    		
	    		
	    		// If anything before or during this call throws, the catch below logs it and the
	    		// empty collection created above is returned.
	    		attrValues = getPropertyValues(getFormatter().getPropertyAttrCollection());	    	
	    		// An existing item ID value is updated in place; otherwise a new value is built
	    		// for the ITEM_ID attribute name.
	    		if(!ObjectUtil.isEmpty(_newItemID))
	    		{
	    			SOAAttributeName pdmName = new SOAAttributeName(SOAAttributeName.ITEM_ID.toString());
	    			AttributeInfo itemAttrInfo = new AttributeInfo(new Object(),pdmName);
	    			AttributeValue attrValue = attrValues.getByPDMName(pdmName);		
					if(attrValue == null)
					{		
						attrValue = new AttributeValue(itemAttrInfo, _newItemID);
					}
					else
					{
						attrValue.setValue(_newItemID);
					}
					attrValues.add(attrValue);
		    	
	    		} 
	    		// The same override as for the item ID, applied to the item name.
	    		if(!ObjectUtil.isEmpty(_newItemName))
	    		{
	    			SOAAttributeName pdmName = new SOAAttributeName(SOAAttributeName.ITEM_NAME.toString());
	    			AttributeInfo itemAttrInfo = new AttributeInfo(new Object(),pdmName);
	    			AttributeValue attrValue = attrValues.getByPDMName(pdmName);		
					if(attrValue == null)
					{		
						attrValue = new AttributeValue(itemAttrInfo, _newItemName);
					}
					else
					{
						attrValue.setValue(_newItemName);
					}
					attrValues.add(attrValue);
		    	
	    		} 
	    	} 
	    	catch(Exception e)
	    	{
	    		LogHolder.log(Log.DEBUG,e);			
	    	}
			
	    	return attrValues;
	    }
			
   
    /**
     * This method returns all the property descriptor values of the operation element.
     */
    private AttributeValueCollection getPropertyValues(AttributeInfoCollection attrInfoColl)
    {
    	// The service manager is used only in the check-in fallback below, to read the operation
    	// type and the operation handler's maps.
    	ServiceManager sm = ServiceManagerHolder.get();
  
    	SOAInfo info 	= (SOAInfo) _elem.getPDMInfo();
    			
    	AttributeValueCollection result =  new AttributeValueCollectionImpl();
    	
		Iterator iter = attrInfoColl.getIterator();			
		while(iter.hasNext())
		{
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName(); 
			String propName = attrName.getPropertyName();
			SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();			
			Object value = null;
			try
			{
				boolean found = false;
				// A non-null field resolves only the five PDMInfo fields handled here; any other
				// field is logged and left for the later fallbacks.
				if(field != null)
				{						
					if(field == SOAAttributeName.ITEM_ID)
					{
						if(_useCached)
						{
							value = info.getItemID();
						}
						else
						{	
							value = SOAItemHelper.getExistingItemID(_elem);
						}
							found = true;
					}
					else if(field == SOAAttributeName.ITEM_NAME)
					{
						if(_useCached)
						{
							value = info.getItemName();
						}
						else
						{
							value = SOAItemHelper.getLocalizedItemName(_elem);
						}
						
						found = true;
					}
					else if(field == SOAAttributeName.ITEM_TYPE)
					{						
						if(_useCached)
						{
							value = info.getItemType();
						}
						else
						{
							value = SOAItemHelper.getItemTypeString(_elem);
						}
						// Cached and live item types alike go through the type manager, so the
						// result is the displayable form of the type, taken as the first element
						// of the returned array.
						value = SOAServiceManagerHolder.get().getSOATypeManager().getDisplableValuesItemTypes(new String[]{(String)value})[0];
						found = true;
					}
					else if(field == SOAAttributeName.ITEM_DESC)
					{
						
						if(_useCached)
						{
							value = info.getItemDsc();
						}
						else
						{
							value = SOAItemHelper.getItemDescription(_elem);
						}
						
						found = true;
					}
					
					else if(field == SOAAttributeName.ITEM_REVISION_ID)
					{						
						if(_useCached)
						{
							value = info.getItemRevision();
						}
						else
						{
							value = SOAItemHelper.getExistingRevID(_elem);
						}
						
						found = true;
					}
					else
					{
						LogHolder.log(Log.DEVELOPER_DEBUG, "Property not present in the PDMInfo :" + attrName);
					}			
				}																				
				
				// Only attributes whose component class is the item consult the multi-field key.
				if (!found && attrName.getComponentClass().equals(SOAAttributeName.ITEM.toString()))
				{						
					MultiFieldKeyID mfkID = null;
					if(_useCached)
					{
						mfkID = info.getMultiFieldKeyID(); 
					}
					else
					{
						mfkID = SOAItemHelper.getExistingMFKID(_elem);
					}	
					
					// When the key has the property, found becomes true even if the value is
					// blank, so every later fallback is skipped and the blank value is dropped at
					// the end.
					if((mfkID != null ) && (mfkID.getMultiFieldKey().hasPropertyName(propName))) 
					{					
						value = mfkID.getLocalizedPropertyValue(propName);
						if (ObjectUtil.isEmpty(value))
						{
							LogHolder.log(Log.DEVELOPER_DEBUG, "Property present in the MFKField is blank or null:" + attrName);
						}
						found = true;
					}
					else
					{
						LogHolder.log(Log.DEVELOPER_DEBUG, "Property not present in the MFKField :" + attrName);
					}
				}
				if(!found)
				{
					// Outside check-in, unresolved attributes go straight to the existing-item
					// lookup.
					if(sm.getOperationType().isCheckIn())
					{
						// During check in, take the value from the mandatory attribute values,
						// or copy it from the original when the property is marked so.
						PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
						HashMap mandatoryAttrValuesMap = pdmOH.getMandatoryAttrValuesMap();
						PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(_elem);
						// Mandatory values are keyed by the element's CAD identifier, while
						// original values are keyed by its original PDM identifier.
						AttributeValueCollection cadValues = (AttributeValueCollection)mandatoryAttrValuesMap.get(_elem.getCADIdentifier());
						String itemType  = SOAItemHelper.getItemTypeString(_elem);
						String dsType = SOADatasetHelper.getDatasetTypeString(_elem);
						if(cadValues != null)
						{
						
							AttributeValue attrValue = pdh.getPropDescValue(cadValues, attrName, itemType, dsType);
							if(attrValue != null)
							{
								value = (attrValue.getValue() != null) ? (attrValue.getValue()): null;
								found = true;
							}
						}
						// Original values are used only when no mandatory value produced one;
						// found can already be true here if a mandatory entry existed but held a
						// null value.
						if(value == null && pdh.isCopyFromOriginal(_elem, attrName))
						{

							HashMap tcValueMap = pdmOH.getPropDescValuesInTCMap();
							AttributeValueCollection tcValue = (AttributeValueCollection) tcValueMap.get(_elem.getOriginalPDMIdentifier());
							if(tcValue != null)
							{
								AttributeValue attrValue = pdh.getPropDescValue(tcValue, attrName, itemType, dsType);
								if(attrValue != null)
								{
									value = (attrValue.getValue() != null) ? (attrValue.getValue()): null;
									found = true;
								}
							}
						}
					}					
				}
				Item item = SOAItemHelper.getExistingItem(_elem);
				// The existing item is the last resort, and is read by property name only when no
				// earlier step found the attribute.
				if(value == null && item != null && !found)
				{
					//if it doesn't belong any of relations lets search at item
					value = SOAItemHelper.getProperty(item, propName);
				}
				// Empty values are not added, so the formatter receives no entry for that
				// attribute.
				if(!ObjectUtil.isEmptyValue(value))
				{
					AttributeValue attrValue = new AttributeValue(attrInfo, value);
					result.add(attrValue);
				}	
			}
			catch(CADPDMException e)
			{
				LogHolder.log(Log.DEVELOPER_DEBUG, "Error obtaining property value , e");
			}
		}        
        
        return result;
    }
    
    /**
     * This method returns the display name for a operation element, built either from
     * the display name format or in the legacy ID / Rev-ID - Name form.
	  */
	 public String getDisplayName(boolean useDisplayNameFormat)
	 {
	 	String result = null;
	 	
		// A null element yields the unknown-label form for id, revision and name.
		if(_elem == null)
		{
			result = concatenate (null, null, null);
		}
		else
		{
			if(useDisplayNameFormat)
			{
				result = super.getDisplayName();
			}
			else
			{
				result = getDisplayNameWithLegacyFormat();
			}
		}
		return result;
	 }
	
	 /**
	  * Returns the display name in the legacy ID / Rev-ID - Name form.
	  */
	protected String getDisplayNameWithLegacyFormat()
	{
		String id = null, rev = null, name = null;
		String result;
		// Live lookups run in order; if one throws, the values already read are kept and the rest
		// stay null, then show as unknown labels.
		if(!_useCached)
		{
			try
			{
				id = SOAItemHelper.getExistingItemID(_elem);
				rev = SOAItemHelper.getExistingRevID(_elem);
				name = SOAItemHelper.getLocalizedItemName(_elem);	
			}
			catch(CADPDMException e)
			{
				// eat it, and return a value with all null values
			}
			
			result = concatenate(id, rev, name);	
			
		}
		else
		{
			SOAInfo info = (SOAInfo) _elem.getPDMInfo();
			if(info != null)
			{
				id = info.getItemID();
				rev = info.getItemRevision();
				// The cached form never carries a name, so concatenate substitutes the
				// unknown-name label.
				name = null;
				result = concatenate(id, rev, name);
			}
			else
			{
				result = concatenate (null, null, null);
			}
			
		}			
		return result;
	}	
	
	/**
	 * Empty parts are replaced by resource-bundle labels, and the name is appended only when it
	 * differs from the id ignoring case: id "A100", rev "B", name "Bracket" gives
	 * "A100/B-Bracket", while name "a100" gives "A100/B".
	 */
	private String concatenate(String id, String rev, String name)
	{
		// Get the resource bundle to get the default names for missing entries		
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		// set the default values, if information not passed on
		if(ObjectUtil.isEmpty(id))
		{
			id = rb.getString(LABEL_ID_UNKNOWN);
		}
		
		if(ObjectUtil.isEmpty(rev))
		{
			rev = rb.getString(LABEL_REV_UNKNOWN);
		}
		
		if(ObjectUtil.isEmpty(name))
		{
			name = rb.getString(LABEL_NAME_UNKNOWN);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(id).append("/").append(rev);

		// id cannot be null here, because an empty id was replaced with its label above.
		if (!id.equalsIgnoreCase(name))
		{
			sb.append("-").append(name);
		}
		
		return sb.toString();
	}

	
}
