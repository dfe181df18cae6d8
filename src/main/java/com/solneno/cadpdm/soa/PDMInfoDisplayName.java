/*
 * Builds the attribute values that make up the display name of a PDM info object, which the code
 * casts to SOAInfo. The constructor picks an item-type formatter, and getPropertyValues walks that
 * formatter's property attributes. Each value is looked up in order: the PDM info's own field,
 * then the multi-field key for Item-class attributes, then a property read straight from the
 * component item. Only non-empty values reach the returned collection.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.AbstractDisplayName;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeInfoCollectionImpl;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AttributeValueCollectionImpl;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Iterator;

/**
 * Returns the full name for a PDMInfo object.
 */
public class PDMInfoDisplayName extends AbstractDisplayName {
	private PDMInfo _pdmInfo = null;
	private boolean _partialPDMInfoFromTC = false;
	
	
	public PDMInfoDisplayName(PDMInfo pdmInfo, boolean partialPDMInfoFromTC){
		// Shows the revision by default.
		this(pdmInfo, true, partialPDMInfoFromTC);
	}
	
	public PDMInfoDisplayName(PDMInfo pdmInfo, boolean showRevision, 
			boolean partialPDMInfoFromTC) {
		_pdmInfo = pdmInfo;
		_partialPDMInfoFromTC = partialPDMInfoFromTC;
		setShowRevision(showRevision);
		try {
			String itemType = ((SOAInfo) pdmInfo).getItemType();	
			Item item = ((SOAInfo) pdmInfo).getIMANComponentItem();
			// The component item's type, when an item is attached, overrides the item type stored
			// on the PDM info.
			if(item != null){
				itemType= SOAItemHelper.getItemTypeString(item);
			}
			// With no item type from either source, no formatter is set here.
			if(itemType != null	){		
				this.setFormatter(new ItemFormatter(itemType));
			}
		} catch (CADPDMException e) {
			// A lookup failure is only logged, so the object is still built and keeps whatever
			// formatter it had.
			LogHolder.log(Log.DEVELOPER_DEBUG, e);
		} 
	}
	
	@Override	
	public AttributeValueCollection getPropertyValues(){
		AttributeValueCollection result = new AttributeValueCollectionImpl();
		try{
			Iterator iter = (this.getFormatter().getPropertyAttrCollection()).getIterator();
			SOAInfo soaInfo = (SOAInfo) _pdmInfo;			
			// Sets the formatter's revision ID from this PDM info on every call, before any
			// attribute is resolved.
			this.getFormatter().setItemRevisionID(
					soaInfo.getItemRevision());
			while (iter.hasNext()){
				AttributeInfo attrInfo = (AttributeInfo)iter.next();
				SOAAttributeName attrName = 
					(SOAAttributeName) attrInfo.getPDMName();
				
				String propName = attrName.getPropertyName(); 
				SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
				
				Object value = null;
				boolean found = false;
				boolean isPropMultiFieldKey = false;
				if(field != null){
					AttributeInfoCollection pdmInfoAttrColl = 
						new AttributeInfoCollectionImpl();
					pdmInfoAttrColl.add(attrInfo);
					// getAttributes writes the field value into result itself, so it is read back
					// by PDM name on the next line.
					soaInfo.getAttributes(pdmInfoAttrColl, result);	
					AttributeValue attrPDMInfoValue = 
						result.getByPDMName(attrName);
					value = (attrPDMInfoValue == null)?
							null: attrPDMInfoValue.getValue();
					// Set even when the value is null, which skips the multi-field-key lookup
					// below.
					found = true;
					//Though a display name attribute value is chosen to be 
					//derived from ITEM_TYPE attribute, one should display the item type
					//according to the user prefs, hence converting it into corresponding
					//displable item type.
					if(attrName.getPDMInfoField() == SOAAttributeName.ITEM_TYPE &&
							value != null){
							// Converts the single raw type into its display form and takes the one
							// element of the returned array.
							value = SOAServiceManagerHolder.get().getSOATypeManager().
								getDisplableValuesItemTypes(new String[] {(String)value})[0];
								
					}
				}
				// Reached only for attributes with no PDM info field whose component class is
				// Item.
				if( !found && attrName.getComponentClass().equals(
						SOAAttributeName.ITEM.toString()) ){
					MultiFieldKeyID mfkID = soaInfo.getMultiFieldKeyID();
					if(mfkID != null && mfkID.getMultiFieldKey().hasPropertyName(propName)){						
						value = mfkID.getPropertyValue(propName);
						found = true;
						isPropMultiFieldKey = true;
					}else{						
						LogHolder.log(Log.DEVELOPER_DEBUG, 
								"Property not present in the MFKField :"+
								attrName);
					}
				}						
				
				Item item = soaInfo.getIMANComponentItem();
				if(value == null && item != null){
					// Fallback cases: nothing matched at all, or a PDM-info field gave null and
					// the partial-info flag is set. A null value found through the multi-field key
					// never falls back to the item.
					if(!found || (!isPropMultiFieldKey && _partialPDMInfoFromTC)){
						value = SOAItemHelper.getProperty(item, propName);
					}
				}
				
				// Null or empty values are left out, so the result can hold fewer entries than the
				// formatter lists.
				if(!ObjectUtil.isEmptyValue(value)){
					AttributeValue attrValue = new AttributeValue(attrInfo, value);
					result.add(attrValue);
				}
			}
		}catch (Exception e){
			// Any exception ends the loop, and the values gathered so far are still returned.
			LogHolder.log(Log.DEVELOPER_DEBUG,
			"Error obtaining property value " +", e");
		}
		return result;
	}
	
	
}
