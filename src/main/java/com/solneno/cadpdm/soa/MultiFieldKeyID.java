package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.iman.IManMultiFieldKeyID;
import com.solneno.util.IndexedStringTokenizer;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * <strong>Description: </strong>
 * </p>
 * <p>
 * This class holds the value for a {@link MultiFieldKey}.
 * </p>
 *
 */
public class MultiFieldKeyID implements IManMultiFieldKeyID {

    /**
     * <p>
     * <strong>Description: </strong>
     * </p>
     * <p>
     * Property name for Item Type
     * </p>
     *
     */
    private static final String ITEM_TYPE_PROP_NAME = "object_type";

    /**
     * <p>
     * <strong>Description: </strong>
     * </p>
     * <p>
     * The multi-field key object reference that holds the value.
     * </p>
     *
     */
    private MultiFieldKey _multiFieldKey = null;

    /**
     * <p>
     * <strong>Description: </strong>
     * </p>
     * <p>
     * Full multi-field key for piece part case. 
     * </p>
     *
     */
    private HashMap<MultiFieldKeyID,MultiFieldKeyID> _fullMfk = new HashMap<MultiFieldKeyID, MultiFieldKeyID>(); 

    /**
     * <p>
     * <strong>Description: </strong>
     * </p>
     * <p>
     * MFK property values.
     * </p>
     */
    private PropertyValue[] _mfkPropValues = null;

    /**
     * <p>
     * <strong>Description: </strong>
     * </p>
     * <p>
     * Item Type;
     * </p>
     */
    private String _itemType = null;
    
    /**
     * <p>
     * <strong>Description: </strong>
     * </p>
     * <p>
     * validation status;
     * </p>
     */
    private PDMOperationHandler.ItemValidationStatus _validationStatus = PDMOperationHandler.ItemValidationStatus.UNKNOWN;

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Constructs an instance of the multi-field key ID from the provided item
     * type. The multi-field key actual values are all to null.
     * </p>
     * 
     * @param itemType The item type of the multi-field key to instantiate.
     * @see {@link #MultiFieldKeyID(String, String)}
     */
    public MultiFieldKeyID(final String itemType) {
        // Delegates with a null identifier string, so the parsing step is skipped and every slot
        // of the value array stays null.
        this(itemType, null);
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Constructs an instance of the multi-field key ID from the provided item
     * type.
     * </p>
     * 
     * @param itemType        The item type of the multi-field key to instantiate.
     * @param partIdentifierValue The string representation of a multi-field key.
     */
    public MultiFieldKeyID(final String itemType, final String partIdentifierValue) {
        // initialize must run first: it sizes the value array from the key's property names, which
        // the parse step and every accessor index into.
        initialize(itemType);
        populateMultiFieldKeyID(partIdentifierValue);
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Constructs an instance of the multi-field key ID from the provided item
     * type.
     * </p>
     * 
     * @param itemType        The item type of the multi-field key to instantiate.
     * @param values		  The string array MFK values.
     * @param dispValues      The string array MFK values display values .
     */
    public MultiFieldKeyID(final String itemType, String[] values, String[] dispValues) {
    	// values and dispValues must be at least as long as values, and values no longer than the
    	// key's property list, or this loop throws ArrayIndexOutOfBoundsException.
    	initialize(itemType);
    	for(int i = 0; i < values.length ; i++ )
    	{
    		_mfkPropValues[i] = new PropertyValue (values[i] , dispValues[i]);
    	}
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Initializes the multi-field key based on the item type and update the
     * local values if required.
     * </p>
     * 
     */
    private void initialize(final String itemType) {
    	
        MultiFieldKey mfKey = null;        
        
        SOAServiceManager serviceMgr = SOAServiceManagerHolder.get();
        SOABusinessModelerManager sbmMgr = serviceMgr.getSOABusinessModelerManager();
        // A null key here makes the array sizing below throw NullPointerException, so the item
        // type must be known to the business modeler manager.
        mfKey = sbmMgr.getMultiFieldKey(itemType);
        _multiFieldKey = mfKey;
        
        _itemType = itemType;
        // One slot per key property, in the key's property order; all index lookups by name rely
        // on this layout.
        _mfkPropValues = new PropertyValue[_multiFieldKey.getPropertyNames().length];
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Construct Object based on string representation of MFK.
     * </p>
     * @param mfkInfo
     */
    private void populateMultiFieldKeyID(final String mfkInfo) {
        if (mfkInfo != null) {
            // Parsed values are set in a list of one slot per key property, which then replaces
            // the presized array; properties not given stay null.
            List<PropertyValue> propValues = new ArrayList<PropertyValue>(Arrays.asList(_mfkPropValues));
            List<String> allPropNames = Arrays.asList(getMultiFieldKey().getPropertyNames());
            // Input looks like name=value pairs separated by commas, for example
            // "item_id=A1,object_type=Part"; a backslash escapes a delimiter inside a value.
            String[] propValueList = parseString(mfkInfo, ",");
            if (!ObjectUtil.isEmpty(propValueList))
            // Seperate Prop Name and Prop value
            {
                for (int i = 0; i < propValueList.length; i++) {
                    String[] propValue = parseString(propValueList[i], "=");
                    if (!ObjectUtil.isEmpty(propValue)) {
                        if (getMultiFieldKey().hasPropertyName(propValue[0])) {
                            String key = propValue[0];
                            // Each recognised property goes to its key slot, in whatever order
                            // the properties appear.
                            int insertIndex = getMultiFieldKey().getPropertyIndex(propValue[0]);
                            PropertyValue value = null;
                            // A name with no value, such as "item_id=", stores a null entry so the
                            // slot is still occupied.
                            if (propValue.length == 2) {
                                value = new PropertyValue(propValue[1], null); 
                            }
                            propValues.set(insertIndex, value);
                        } else if (propValue[0].equalsIgnoreCase(ITEM_TYPE_PROP_NAME)) {
                            // Only reached for names the key does not hold; a bare "object_type"
                            // with no value keeps the item type given.
                            if (propValue.length == 2) {
                                setItemType(propValue[1]);
                            }
                        } else {
                            LogHolder.log(Log.ERROR, "Property "+propValue[0]+"is not present in Multi Field Key.");
                        }
                    }
                }
            }
            _mfkPropValues = propValues.toArray(new PropertyValue[propValues.size()]);
        }
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Parses the user input multi-field key string 
     * construct the object.
     * </p>
     * @param inputString
     * @param delim
     * @return - values  of the properties in the multi-field key.
     */
    private String[] parseString(String inputString, String delim) {
        String escapeCharacter = "\\";
        IndexedStringTokenizer strTokenizer = new IndexedStringTokenizer(inputString, delim, delim, escapeCharacter,
                delim);
        List<String> result = new ArrayList<String>();
        while (strTokenizer.hasMoreTokens()) {
            String token = strTokenizer.nextToken();
            // The tokenizer also returns the delimiter itself as a token, so those are dropped and
            // only the pieces between delimiters remain.
            if (!token.equals(delim)) {
                result.add(token);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Get MFK Item Type
     * </p>
     * 
     * @return Item Type. Null if not populated.
     */
    public String getItemType() {
        return _itemType;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set MFK Item Type
     * </p>
     * 
     */
    public void setItemType(String _itemType) {
        this._itemType = _itemType;
        // Keeps the stored item type and the key's object_type slot in step when the key includes
        // that property.
        if (this.getMultiFieldKey().hasPropertyName(ITEM_TYPE_PROP_NAME))
            setPropertyValues(ITEM_TYPE_PROP_NAME, _itemType);
    }

    /**
     * <p>
     * <strong>Purpose: </strong> Gets the {@link MultiFieldKey}.
     * </p>
     * 
     * @return The multi-field key.
     */
    public MultiFieldKey getMultiFieldKey() {
        return _multiFieldKey;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets all the values of the MFK.
     * </p>
     * 
     * @return the values.
     */
    private String[] getPropertyValues() {
        String[] propValues = null;
        propValues = new String[_mfkPropValues.length];
        for (int i = 0; i < _mfkPropValues.length; i++)
        {
        	// Unset slots stay null in the result instead of failing.
        	if(_mfkPropValues[i] != null)
        		propValues[i] = (String)_mfkPropValues[i].getMasterValue();
        }
        return propValues;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets all the localized values of the MFK.
     * </p>
     * 
     * @return the values.
     */
    private String[] getLocalizedPropertyValues() {
        String[] propValues = null;
        propValues = new String[_mfkPropValues.length];
        for (int i = 0; i < _mfkPropValues.length; i++)
        {
        	if(_mfkPropValues[i] != null)
        		propValues[i] = (String)_mfkPropValues[i].getLocalizedValue();
        }
        return propValues;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets the values for the provided properties in the same the same order as
     * provided names.
     * </p>
     * 
     * @param propNames The property names for which to get the values.
     * @return The values of the provided property names.
     */
    public String[] getPropertyValues(final String[] propNames) {
        String[] result = new String[propNames.length];
        for (int i = 0; i < propNames.length; i++) {
            if (getMultiFieldKey().hasPropertyName(propNames[i])) {
                int keyIndex = getMultiFieldKey().getPropertyIndex(propNames[i]);
                // Names not in the key leave a null at that position, so the result always matches
                // propNames in length and order.
                result[i] = getPropertyValues()[keyIndex];
            }
        }
        return result;
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets the localized values for the provided properties in the same order as
     * provided names.
     * </p>
     * 
     * @param propNames The property names for which to get the values.
     * @return The values of the provided property names.
     */
    public String[] getLocalizedPropertyValues(final String[] propNames) {
        String[] result = new String[propNames.length];
        for (int i = 0; i < propNames.length; i++) {
            if (getMultiFieldKey().hasPropertyName(propNames[i])) {
                int keyIndex = getMultiFieldKey().getPropertyIndex(propNames[i]);
                result[i] = getLocalizedPropertyValues()[keyIndex];
            }
        }
        return result;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets the value for the provided property
     * </p>
     * 
     * @param propName The property name for which to get the value.
     * @return The value of the provided property name.
     */
    @Override
    public String getPropertyValue(final String propName) {
        String[] result = null;
        result = getPropertyValues(new String[] { propName });
        return result[0];
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets the localized value for the provided property, falling back to the
     * master value when no localized value is set.
     * </p>
     * 
     * @param propName The property name for which to get the value.
     * @return The value of the provided property name.
     */
    public String getLocalizedPropertyValue(final String propName) {
        String[] result = null;
        result = getLocalizedPropertyValues(new String[] { propName });
        // An empty localized value falls back to the master value.
        if(ObjectUtil.isEmpty(result[0])) {
        	result[0] = getPropertyValue(propName);
        }
        return result[0];
    }


    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set non localized values for the MFK properties.
     * </p>
     * 
     * @param propNames The property names to set.
     * @param values The values to set on the properties.
     */
    public void setPropertyValues(final String[] propNames, final String[] values) {
    	// All localized values are null, so these properties carry master values only.
    	Object[] localizedValues = new Object[propNames.length];
    	setPropertyValues(propNames, values, localizedValues);
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set localized values for the MFK properties.
     * </p>
     * 
     * @param propNames The property names to set.
     * @param propValues The values to set on the properties.
     */
    public void setPropertyValues(final String[] propNames, final PropertyValue[] propValues) {
    	Object[] values = new Object[propValues.length];
        Object[] localizedValues = new Object[propValues.length];

        // Null entries leave both master and localized value null for that property.
        for (int i = 0; i < propValues.length; i++) {
        	if(propValues[i] != null)
        	{
        		values[i] = propValues[i].getMasterValue();
        		localizedValues[i] = propValues[i].getLocalizedValue();
        	}
        }
        setPropertyValues(propNames, values, localizedValues);
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set values for the MFK properties.
     * </p>
     * 
     * @param propNames The property names to set.
     * @param values The values to set on the properties.
     * @param localizedValues The localized values to set on the properties.
     */
    public void setPropertyValues(final String[] propNames, final Object[] values, final Object[] localizedValues) {
        for (int i = 0; i < propNames.length; i++) {
            // Unknown names are silently ignored; values and localizedValues must be at least as
            // long as propNames.
            if (getMultiFieldKey().hasPropertyName(propNames[i])) {
                int keyIndex = getMultiFieldKey().getPropertyIndex(propNames[i]);
                _mfkPropValues[keyIndex] = new PropertyValue(values[i],localizedValues[i]);
            }
        }
        // Every property change runs resetMfk, which may refill empty properties from a stored
        // full key.
        resetMfk();
    }


    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set values for the MFK properties in the same order as multi-field key
     * properties.
     * </p>
     * 
     * @param values The values to set on the properties.
     */
    public void setPropertyValues(final String[] values) {
        // values is mapped by position onto the key's properties; a longer array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            _mfkPropValues[i] = new PropertyValue(values[i],null);
        }
        resetMfk();
    } 

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set values for the provided property name.
     * </p>
     * 
     * @param propName The property name to set.
     * @param value The value to set for the property.
     */
    public void setPropertyValues(final String propName, final String value) {
        setPropertyValues(new String[] { propName }, new String[] { value });
    }
    
    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Set values for the provided property name.
     * </p>
     * 
     * @param propName The property name to set.
     * @param masterValue The master value to set for the property.
     * @param localizedValue The localized value to set for the property.
     */
    public void setPropertyValues(final String propName, final Object masterValue, final Object localizedValue) {
        setPropertyValues(new String[] { propName }, new Object[] { masterValue }, new Object[] { localizedValue });
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Revalidate MFK if any property value is changed.
     * If the Item Revision Override has MFK then update 
     * all the empty property of current object Id with 
     * the value from item object id. 
     * </p>
     * 
     * 
     */
    private void resetMfk() {
        // The map is keyed by this object's current value, so the lookup only succeeds when the
        // current property values equal a key stored by revalidateMfkForDescriptorChange.
        if (!ObjectUtil.isEmpty(_fullMfk)) {
            MultiFieldKeyID mfkId = _fullMfk.get(this);
            if (!ObjectUtil.isEmpty(mfkId)) {
                // Cleared before refilling because setEmptyPropertyValues calls setPropertyValues,
                // which re-enters resetMfk; an empty map stops that recursion.
                _fullMfk.clear();
                setEmptyPropertyValues(mfkId);
            }
        }
    }
    
    /**
     * Method to set override property value for piece part case.   
     * 
     * @param mfkId
     */
    private void setEmptyPropertyValues(MultiFieldKeyID mfkId) {
        String[] currPropNames = getPropertyNames();
        for (int i = 0; i < currPropNames.length; i++) {
            String propName = currPropNames[i];
            String propValue = getPropertyValue(propName);
            // Only empty properties are filled; values already set are kept.
            if (ObjectUtil.isEmpty(propValue)) {
                String value = mfkId.getPropertyValue(propName);
                if (!ObjectUtil.isEmpty(value)) {
                    setPropertyValues(propName, value);
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Must agree with equals: both ignore case and treat null, empty and missing values alike.
        return this._multiFieldKey.hashCode() + hashCodeOfPropValues();
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Provides a hash code implementation based on the property values.
     * </p>
     * 
     * @return The hash code of the contained property values.
     */
    private int hashCodeOfPropValues() {
        String strBuffer = new String();
        String emptyString = "";
        for (int i = 0; i < _mfkPropValues.length; i++) {
            // Each value becomes its upper-case master value or "null", so "a" and "A" hash the
            // same, as do null and "".
            String str = ObjectUtil.isEmpty(_mfkPropValues[i]) ? "null" : (_mfkPropValues[i].getMasterValue() != null && !emptyString
                    .equals(_mfkPropValues[i].getMasterValue())) ? _mfkPropValues[i].getMasterValue().toString()
                    .toUpperCase() : "null";
            strBuffer += str;
        }
        return strBuffer.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final Object obj) {
        int result = 1;
        if (obj instanceof MultiFieldKeyID) {
            // The key ordering decides first; values are compared only when the keys are equal.
            result = getMultiFieldKey().compareTo((((MultiFieldKeyID) obj).getMultiFieldKey()));
            Object[] values = null;
            if(_mfkPropValues != null) {
            	values = new Object[_mfkPropValues.length];
            	for(int i = 0;i <_mfkPropValues.length;i++) {
            		values[i] = _mfkPropValues[i] == null ? null : _mfkPropValues[i].getMasterValue();
            	}
            }
            if (result == 0) {
                // Values are compared as their joined text form, so this ordering is
                // case-sensitive while equals is not.
                result = Arrays.toString(values).compareTo(Arrays.toString((
                        (MultiFieldKeyID) obj).getPropertyValues()));
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if ((obj != null) && (getClass() == obj.getClass())) {
            MultiFieldKeyID mfk2 = (MultiFieldKeyID) obj;
            // The item type is not part of equality, only the key and its master values.
            if (getMultiFieldKey().equals(mfk2.getMultiFieldKey())) {
                result = hasSamePropertyValues(mfk2.getPropertyValues());
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "MultiFieldKeyID [Domain=" + getMultiFieldKey().getDomain()
                + ",Property Names =" + Arrays.toString(getMultiFieldKey().getPropertyNames())
                + ",Property Values =" + Arrays.toString(getPropertyValues())
                + ",ItemType=" + _itemType + "]";
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Gets all the property names of the multi-field key.
     * </p>
     * 
     * @return the property names.
     */
    public String[] getPropertyNames() {
        return getMultiFieldKey().getPropertyNames();
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Compares the value of the multi-field key with the provided value
     * 
     * @param values The values to compare with multi-field key.
     * @return <code>true</code> if the values are equal.
     *         <code>false<code> if values do not match.
     */
    private boolean hasSamePropertyValues(final String[] values) {
        boolean result = true;
        String emptyString = "";

        // Assumes the other array is at least as long as this one; both hold one slot per key
        // property.
        for (int i = 0; i < _mfkPropValues.length; i++) {
            // Null, empty and missing values all count as "null", and text is compared in upper
            // case, matching hashCode.
            String str1 = ObjectUtil.isEmpty(_mfkPropValues[i]) ? "null"
                    : _mfkPropValues[i].getMasterValue() == null ? "null" :
            emptyString.equals(_mfkPropValues[i].getMasterValue()) ? "null" : 
            _mfkPropValues[i].getMasterValue().toString().toUpperCase();
            String str2 = ObjectUtil.isEmpty(values[i]) ? "null" : values[i].toUpperCase();
            if (!str1.equals(str2))
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Creates a duplicate of this multi-field key ID.
     * </p>
     * 
     * @return The copy of this multi-field key ID.
     */
    public MultiFieldKeyID createCopy() {
        // The copy gets a fresh value array from the item type, then copies values by name; the
        // full-key map is copied as a new map holding the same entries.
        MultiFieldKeyID mfkID = new MultiFieldKeyID(_itemType);
        mfkID.setPropertyValues(_multiFieldKey.getPropertyNames(), _mfkPropValues);
        mfkID._fullMfk = new HashMap<MultiFieldKeyID, MultiFieldKeyID>(this._fullMfk);
        return mfkID;
    }

    /**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Verify whether value of any component has * or ?
     * 
     * 
     * @return <code>true</code> if the value of any property has * or ? 
     *         </code><code>false<code> if value of any property 
     *                                 doesn't have * and ? character in it.
     */
    public boolean hasWildCard() {
        boolean result = false;
        for(int i=0; i<_mfkPropValues.length; i++) {
            String value = null;
            if(_mfkPropValues[i] != null && _mfkPropValues[i].getMasterValue() != null)
            	value = _mfkPropValues[i].getMasterValue().toString();
            if(!ObjectUtil.isEmpty(value)) {
                // The loop ends at the first value containing * or ?.
                result = StringMatch.hasWildCard(value);
                if(result)
                    break;
            }
        }
        return result;
    }

	/**
	 * @return is object unique in PDM
	 */
	public PDMOperationHandler.ItemValidationStatus isUniqueInPDM() {
		return _validationStatus;
	}

	/**
	 * @param  validationStatus is object unique in PDM
	 */
	public void setUnique(PDMOperationHandler.ItemValidationStatus validationStatus) {
		this._validationStatus = validationStatus;
	}
	
	public Object[] getLocalizedValues()
	{
		Object[] result = new Object[_mfkPropValues.length];
		for(int i = 0; i < _mfkPropValues.length ; i++)
		{
			result[i] = _mfkPropValues[i] == null ? null : _mfkPropValues[i].getLocalizedValue();
		}
		return result;
	}
	
	/**
     * <p>
     * <strong>Purpose: </strong>
     * </p>
     * <p>
     * Revalidate MFK existing in the current object id.
     * If any property value has been deleted then set 
     * mfk as revised and store the original value of 
     * the property so that it can be retrieve for the
     * object having existing properties only.
     * </p>
     * 
     * @param oldMfkId
     * @param pdh
     * @throws CADPDMException 
     */
    public void revalidateMfkForDescriptorChange(MultiFieldKeyID oldMfkId, PropertyDescriptorHelper pdh) throws CADPDMException {
        String itemStr = SOAAttributeName.ITEM.getString();
        String itemType = getItemType();
        String[] propNames = getPropertyNames();
        for(int i=0; i<propNames.length; i++) {
            String propName = propNames[i];
            if(!ITEM_TYPE_PROP_NAME.equals(propName)) {
                // Property descriptions are looked up under the item-qualified name, for example
                // "item.item_id".
                String qualifiedPropName = itemStr + "." + propName;
                SOAPropertyDescription propDesc = pdh.getPropertyDescription(qualifiedPropName, itemType,
                        (String) null);
                // A property with no description is treated as removed, so its value is cleared
                // below.
                if(ObjectUtil.isEmpty(propDesc)) {
                    String propValue = getPropertyValue(propName);
                    if(!ObjectUtil.isEmpty(propValue)) {
                        MultiFieldKeyID mfkId = null;
                        if(!ObjectUtil.isEmpty(oldMfkId)) {
                            // The copy with the same property cleared becomes the lookup key,
                            // matching this object's value after the clear.
                            mfkId = oldMfkId.createCopy();
                            mfkId.setPropertyValues(propName, (String)null);
                        }
                        // Clearing first and storing in the map afterwards means this call's
                        // resetMfk finds nothing to refill the value from.
                        setPropertyValues(propName, (String)null);
                        if(!ObjectUtil.isEmpty(oldMfkId)) {
                            // Maps the cleared value to the old full key, so a later change that
                            // brings this object back to that value refills its empty properties
                            // from the old key.
                            _fullMfk.put(mfkId, oldMfkId);
                        }
                    }
                }
            }
        }
    }

}
