package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReportedException;

/**
 * <p>
 * <strong>Description: </strong>
 * </p>
 * <p>
 * This is a helper class that handles reading and writing of MultiFieldKeyID
 * to text file.
 * </p>
 *
 */
public class MultiFieldKeyIDTextBuilder {

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Creates a String that is suitable to write to a text file.
     * </p>
     *
     * @param mfkID The Handle to write.
     * @param excludeItemID a boolean indicating whether the item ID should not
     * be written even if it a valid property of the MFK.
     * @return A String representation of the handle.
     */
    public String writeMultiFieldKeyID(MultiFieldKeyID mfkID, boolean excludeItemID)
        throws CADPDMException {
        StringBuffer buf = new StringBuffer();
        String op = "=";
        String quote = "\"";

        // write ITEM MFK
        for (int i = 0; i < mfkID.getPropertyNames().length; i++) {
            String propName = mfkID.getPropertyNames()[i];
            // item_id is skipped only when excludeItemID is true; other properties are always
            // written.
            if (!propName.equals("item_id") || !excludeItemID) {
                String propValue = mfkID.getPropertyValue(propName);
                // Null values are left out entirely; empty strings are still written as "".
                if (propValue != null) {

                    // Delimiter characters inside a value are replaced so the value stays one
                    // token in the instruction file.
                    propValue = InstructionFileReader
                        .replaceTokenDelimiter(propValue);

                    SOAAttributeName pdmName = new SOAAttributeName(
                    		SOAAttributeName.ITEM.toString()
                            + "."
                            + propName.toString());
                    // Each entry has the form property[class.name]="value" followed by a space.
                    buf
                        .append("property[")
                        .append(
                                pdmName.getComponentClass()
                                + "."
                                + pdmName.getPropertyName())
                        .append("]").append(op)
                        .append(quote).append(propValue).append(quote).append(" ");
                }
            }
        }

        // add the MFK item type as the last property:
        String itemType = mfkID.getItemType();
        SOAAttributeName pdmName = new SOAAttributeName(
        		SOAAttributeName.ITEM_TYPE.toString());
        // The item type is always written last, even when null, which gives the text "null" in
        // quotes.
        buf
            .append(" ")
            .append("property[")
            .append(
            		pdmName.getComponentClass()
                            + "."
                            + pdmName.getPropertyName())
            .append("]").append(op)
            .append(quote).append(itemType).append(quote);

        return buf.toString();
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Creates a MultiFieldKeyID from a AttributeValueCollection that represents
     * the MFK of a dataset.
     * </p>
     * 
     * @param attrValues The Collection of AttributeValues.
     * @param itemType an item type to use for the MFK.  If this is
     * null, then use the item type from the attrValues.  If this is not
     * null, it will override the item type of the values.
     * @return The new MultiFieldKeyID.
     */
    public MultiFieldKeyID readMultiFieldKeyID(AttributeValueCollection attrValues, String itemType)
        throws CADPDMException, ReportedException {

        MultiFieldKeyID mfkID = null;

        // An item type given by the caller overrides the one in the attribute values.
        if (itemType == null) {
            // get the item type from the attribute values
            SOAAttributeName itemTypePDMName = new SOAAttributeName(
            		SOAAttributeName.ITEM_TYPE.toString());
            AttributeValue itemTypeAttrValue = attrValues
                .getByPDMName(itemTypePDMName);
            itemType = itemTypeAttrValue == null ? null : (String) itemTypeAttrValue
                .getValue();
        }

        // Without an item type no key can be looked up, so the read is logged and fails.
        if (itemType != null) {

            // get the mfk
            mfkID = new MultiFieldKeyID(itemType);

            // populate the property values
            if (mfkID != null) {
                String[] mfkPropertyNames = mfkID.getPropertyNames();
                for (int i = 0; i < mfkPropertyNames.length; i++) {
                    SOAAttributeName pdmName = new SOAAttributeName(
                    		SOAAttributeName.ITEM.toString()
                                    + "."
                                    + mfkPropertyNames[i]);

                    AttributeValue attrValue = attrValues
                        .getByPDMName(pdmName);
                    // Key properties missing from the attribute values are set to null.
                    String propertyValue = attrValue == null ? null : (String) attrValue
                        .getValue();
                    mfkID.setPropertyValues(mfkPropertyNames[i],
                        propertyValue);
                }
            }
        } else {
            LogHolder.log(Log.ERROR, "Invalid Item type is found while reading MultiFieldKeyID");
            throw new ReportedException();
        }
        return mfkID;
    }
}
