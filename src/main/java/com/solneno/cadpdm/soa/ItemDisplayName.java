package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractDisplayName;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.AttributeValueCollectionImpl;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.Iterator;

/**
 * A DisplayName implementation for an Item.
 **/
public class ItemDisplayName extends AbstractDisplayName
{
        /**
         * The item represented by this display name.
         **/
        private Item _item = null;
        /** The item Revision represented by this display name **/
        private ItemRevision _itemRevision = null;

        /**
         * Construct a new ItemDisplayName, with revision, for the given item.
         * @param item The Item
         * @param itemRevision The Item Revision
         **/
        public ItemDisplayName(Item item, ItemRevision itemRevision)
        {
                // Revision display defaults to on.
                this(item, itemRevision, Boolean.valueOf(true));
        }

        /**
         * Construct a new ItemDisplayName for the given Item.
         * @param item The Item
         * @param itemRevision The Item Revision
         * @param showRevision The value to set <a href='#getShowRevision'>ShowRevision</a> to.
         **/
        public ItemDisplayName(Item item, ItemRevision itemRevision, Boolean showRevision)
        {
                _item = item;
                _itemRevision = itemRevision;

                setShowRevision(showRevision);

                // When the item type cannot be read, the error is logged and no formatter is set,
                // so a later getFormatter call may get none.
                try
                {
                    String itemType = SOAItemHelper.getItemTypeString(_item);
                    ItemFormatter formatter = new ItemFormatter(itemType);
                    formatter.setItemRevisionID(SOAItemHelper.getExistingRevID(itemRevision));
                    setFormatter(formatter);
                }
                catch(CADPDMException e)
                {
                    LogHolder.log(Log.ERROR, e);
                }

        }

        /**
         *
         * Get the property values for this Display Name.
         * This method retreives the attribute info for the values to retrieve from the formatter, gets the
         * values from the item and returns them.  These AttributeValues are to be included when performing
         * a format call instead of the AttributeValueCollection from the BOMLine(if a component
         * of an assembly).
         * @return  The Item's property values requested by the formatter.
         **/
        @Override
        public AttributeValueCollection getPropertyValues()
        {
                // Only non-empty values are added, so the formatter treats a missing property the
                // same as an empty one.
                AttributeValueCollection result = new AttributeValueCollectionImpl();
                try
                {
                        AttributeInfoCollection attributeInfoCollection = getFormatter().getPropertyAttrCollection();
                        Iterator iter = attributeInfoCollection.getIterator();
                        while(iter.hasNext())
                        {
                                AttributeInfo attrInfo = (AttributeInfo)iter.next();
                                SOAAttributeName attrName = (SOAAttributeName)attrInfo.getPDMName();
                                String propName = attrName.getPropertyName();

                                Object value = null;
                                boolean found = false;
                                SOAAttributeName.PDMInfoField field = attrName.getPDMInfoField();
                                // Well-known fields are read through helpers first; any other
                                // property falls through to a generic lookup by name.
                                if (field != null)
                                {
                                    if(field == SOAAttributeName.ITEM_ID)
                                    {
                                        value = SOAItemHelper.getExistingItemID(_item);
                                        found = true;
                                    }
                                    else if(field == SOAAttributeName.ITEM_NAME)
                                    {
                                        value = SOAItemHelper.getName(_item);
                                        found = true;
                                    }
                                    else if(field == SOAAttributeName.ITEM_TYPE)
                                    {
                                        value = SOAItemHelper.getItemTypeString(_item);
                                        // Swaps the internal type name for its displayable form;
                                        // the first entry matches the single name passed in.
                                        value = SOAServiceManagerHolder.get().getSOATypeManager().getDisplableValuesItemTypes(new String[]{(String) value})[0];
                                        found = true;
                                    }
                                    else if(field == SOAAttributeName.ITEM_DESC)
                                    {
                                        value = SOAItemHelper.getItemDescription(_item);
                                        found = true;
                                    }
                                    else if(field == SOAAttributeName.ITEM_REVISION_ID)
                                    {
                                        value= SOAItemHelper.getExistingRevID(_itemRevision);
                                        found = true;
                                    }
                                    else if(field == SOAAttributeName.ITEM_REVISION_DESC)
                                    {
                                        value = SOAItemHelper.getItemRevDescription(_itemRevision);
                                        found = true;
                                    }
                                }
                                // CADPDM_TODO AttributeName enum needs to be created to add properties of type Dataset
                                if(   (value == null)
                                   && (!found) 
                                   && (attrName.getComponentClass().equals(SOAAttributeName.ITEM.toString()) )// Only item, not item revision....
                                   )
                                {
                                    value = SOAItemHelper.getProperty(_item, propName);
                                }
                                else 
                                	if(   (value == null)
                                            && (!found)
                                            && (attrName.getComponentClass().equals(SOAAttributeName.ITEM_REVISION.toString()) )
                                            )
                                		{
                                			value = SOAItemHelper.getProperty(_itemRevision, propName);
                                		}
                                if(!ObjectUtil.isEmptyValue(value))
                                {
                                    AttributeValue attrValue = new AttributeValue(attrInfo, value);
                                    result.add(attrValue);
                                }
                                else
                                {
                                        LogHolder.log(Log.DEVELOPER_DEBUG, "Property not found : " + attrName);
                                }
                        }
                }
                catch(CADPDMException e)
                {
                        // A failure stops the loop, but values collected before it are still
                        // returned.
                        LogHolder.log(Log.ERROR, e);
                }
                return result;
        }


}
