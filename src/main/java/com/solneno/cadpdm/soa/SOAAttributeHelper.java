/*
 * Static helpers for working with Teamcenter attributes over SOA. getAttributes reads server
 * properties into PropertyValue master/display pairs. loadAttributeMappingsIntoSession fills the
 * shared _dsTypeItemTypeMap, keyed by dataset type and then item type. getPropertyTypes asks the
 * property descriptor service for each attribute's maximum length and value type, and later steps
 * rely on those two values: truncateForPDM and islongAttribute read the length, while
 * addAttrValueToCreateOrSaveAsInput and convertStringToCalendarFormat read the type. The remaining
 * helpers check values for control characters, parse date strings into calendars, decide whether a
 * property may be saved, and hold one shared list of properties set aside for cloning.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.cad._2007_01.DataManagement;
import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core.PropDescriptorService;
import com.teamcenter.services.strong.core._2007_06.PropDescriptor;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.SaveEnabledPropertiesMap;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.SOAGUIHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The purpose of this class is to encapsulate the logic needed to interact with the Teamcenter SOA API related
 * to attributes.
 *
 */
@SuppressWarnings({ "unchecked", "deprecation", "rawtypes", "restriction" })
public class SOAAttributeHelper {
    // The constructor is private because every member is static, so the class is only ever used
    // through its static methods.
    private SOAAttributeHelper() {

    }

    // Mapping kind codes 1, 2 and 3 that getMappingTypeString turns into readable labels for
    // logging.
    final static int MappingProperty = 1;

    final static int MappingConstant = 2;

    final static int MappingPreference = 3;

    // Regex escapes of the form \cX, each matching one ASCII control character.
    // isInvalidCharAttribute joins them with "|" into a single pattern. The table has no \cI, \cJ
    // or \cM, so tab, line feed and carriage return are never reported as invalid characters.
    final static String[] _controlCharacters ={
        "\\c@", // NUL
        "\\cA", // SOH
        "\\cB", // STX
        "\\cC", // ETX
        "\\cD", // EOT
        "\\cE", // ENQ
        "\\cF", // ACK
        "\\cG", // BEL
        "\\cH", // BS
        "\\cK", // VT
        "\\cL", // FF
        "\\cN", // SO
        "\\cO", // SI
        "\\cP", // DLE
        "\\cQ", // DC1
        "\\cR", // DC2
        "\\cS", // DC3
        "\\cT", // DC4
        "\\cU", // NAK
        "\\cV", // SYN
        "\\cW", // ETB
        "\\cX", // CAN
        "\\cY", // EM
        "\\cZ", // SUB
        "\\c\\",// FS
        "\\c[", // ESC
        "\\c^", // RS
        "\\c_"// US
    };

    /**
     * A mapping from dataset types to a map of item types to a list of attribute mapping info objects.<br>
     * Contains <String , Map<String, ArrayList<AttrMappingInfo>>> map.<br>
     * <li> String(s)  - dataset type <br>
     * <li> Map - a mapping from item type to list of mappings definitions objects. <br>
     * <li> String(s)  - item type, or ALLTYPES for mappings without an item type <br>
     * <li> ArrayList<AttrMappingInfo> - A list of mapping info objects for this dataset type and item type.<br>
     */
    static HashMap  _dsTypeItemTypeMap = new HashMap();

    // Fixed en_US locale for the GregorianCalendar objects built in convertStringToCalendarFormat,
    // so the calendars do not depend on the locale of the machine running the client.
    final static Locale locale = new Locale("en", "US");

    // Property name that removeElemsWithoutPropertyValueChange checks by its own rule, against the
    // item held in SOAInfo instead of the multi-field key.
    private static final String ITEMTYPE_PROP = "object_type";

    // Second property name with that same special rule in removeElemsWithoutPropertyValueChange.
    private static final String ITEMNAME_PROP = "object_name";


    /**
     * Given a collection of MOS and properties this method
     * will produce a collection of PropertyValue objects.
     * @param mosCn The collection of MOS.
     * @param propsCn The collection of properties to read.
     * @return A collection of PropertyValue objects.
     */
    public static PropertyValue[] getAttributes(Collection mosCn, Collection propsCn) throws PDMException {
        // Delegates to the three-argument overload with the reload flag false.
        return getAttributes(mosCn, propsCn, false);
    }

    // Pairs the i-th object of mosCn with the i-th name of propsCn, and slot i of the returned
    // array belongs to that pair. A slot stays null when the pair was filtered out, when the
    // property could not be read, or when it came back null. Callers must therefore pass two
    // collections of the same size and in matching iteration order.
    public static PropertyValue[] getAttributes(Collection mosCn, Collection propsCn,
            boolean reloadIfDisplayValueMissing) throws PDMException {
        // These INFO lines bracket the whole call so that its duration can be measured from the
        // log.
        LogHolder.log(Log.INFO, "PERF: SOA Call starts - getAttributes");

        // The result has one slot per object, so its indices line up with the caller's
        // collections.
        PropertyValue[] propValues = new PropertyValue[mosCn.size()];

        // we need these in array form
        ModelObject[] mos = new ModelObject[mosCn.size()];
        // toArray copies in iteration order, and that order is what ties each object to the
        // property name at the same index.
        mosCn.toArray(mos);
        String[] props = new String[propsCn.size()];
        propsCn.toArray(props);

        // define those arrays which would not have any UOM props
        List<Integer> indexOfPropsToLoad = getIndicesOfNonUomProperties(props);
        String[] propsToLoad = new String[indexOfPropsToLoad.size()];
        ModelObject[] mosToLoad = new ModelObject[indexOfPropsToLoad.size()];
        // Builds compacted arrays holding only the kept pairs, which are the only ones sent to the
        // server.
        populateArrayFromGivenIndices(mos, props, indexOfPropsToLoad, propsToLoad, mosToLoad);

        // When every pair was filtered out, no server call is made and every slot of the result
        // stays null.
        if(mosToLoad.length > 0){

            try {
                SOAServiceManager ssm = SOAServiceManagerHolder.get();

                // Get the data management service
                DataManagementService dmService = ssm.getDataManagementService();

                SOAPropertyPolicyManager ppm = ssm.getSOAPropertyPolicyManager();
                // The property policy is changed only around the getProperties call and is put
                // back right after it. This happens before handleServiceError gets a chance to
                // throw, so a reported service error does not leave the empty policy in place for
                // later calls.
                ppm.setEmptyPropertyPolicy();

                // A single batched request loads the compacted objects and property names in one
                // round trip instead of one request per object.
                ServiceData sd = dmService.getProperties(mosToLoad, propsToLoad);

                ppm.setDefaultPropertyPolicy();

                // Service errors are handled before any value is read, so partial failures are
                // surfaced before the loop starts.
                SOAExceptionHelper.handleServiceError(sd);

                // Process each attribute and add it to the model objects...

                for (int ii = 0; ii < mos.length; ii++) {

                    Object masterValue = null;

                    // Pairs left out of the load keep a null slot.
                    if (!indexOfPropsToLoad.contains(ii)) {
                        continue;
                    }

                    // Reflectively get the property value
                    SOAModelManagerHelper.assertPropertyLoaded(mos[ii], props[ii]);

                    Property prop;

                    try {
                        // If reading one property fails with NotLoadedException, that pair is
                        // logged and skipped and the rest of the batch carries on. A
                        // NotLoadedException thrown anywhere else inside the outer try ends the
                        // whole method through the catch below.
                        prop = SOAModelManagerHelper.reflectGetProperty(mos[ii], props[ii]);
                    } catch (NotLoadedException e) {
                        masterValue = null;
                        LogHolder.log(Log.ERROR, "Property not loaded ", e);
                        LogHolder.log(Log.ERROR, props[ii] + " property not found for " + mos[ii]);

                        continue;
                    }

                    // A null property leaves the slot null, the same outcome as a skipped pair.
                    if (prop != null) {
                        PropertyDescription propType = prop.getPropertyDescription();
                        boolean isArray = propType.isArray();
                        boolean isLov = propType.getLovCategory() != 0;
                        // The type codes here follow the numbering in getPropTypeString. Array
                        // values become ArrayLists of Strings, while scalar values stay typed. For
                        // example, an int array {3, 7} turns into ["3", "7"], but a scalar int 3
                        // stays the Integer 3.
                        switch (propType.getType()) {
                        case 8: // string
                            if (isArray) {
                                // For string arrays the elements are copied as they are, with no
                                // conversion.
                                String[] val = prop.getStringArrayValue();
                                ArrayList stringList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    stringList.add(val[i]);
                                }
                                masterValue = stringList;
                            } else
                                masterValue = prop.getStringValue();

                            break;
                        case 7: // short
                            if (isArray) {
                                short[] val = prop.getShortArrayValue();
                                ArrayList shortList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    // Each short is boxed and then stored as its decimal text.
                                    Short shortValue = new Short(val[i]);
                                    shortList.add(shortValue.toString());
                                }
                                masterValue = shortList;
                            } else
                                masterValue = prop.getShortValue();

                            break;
                        case 5: // int
                            if (isArray) {
                                // Each int is stored as its decimal text, so an array {-1, 42}
                                // becomes ["-1", "42"].
                                int[] val = prop.getIntArrayValue();
                                ArrayList intList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    Integer intValue = new Integer(val[i]);
                                    intList.add(intValue.toString());
                                }
                                masterValue = intList;
                            } else
                                masterValue = prop.getIntValue();
                            break;

                        case 6: // logical
                            if (isArray) {
                                // Each element is stored as "true" or "false" text.
                                boolean[] val = prop.getBoolArrayValue();
                                ArrayList booleanList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    Boolean boolValue = new Boolean(val[i]);
                                    booleanList.add(boolValue.toString());
                                }
                                masterValue = booleanList;
                            } else
                                masterValue = new Boolean(prop.getBoolValue());

                            break;
                        case 4: // float
                            if (isArray) {
                                // Each float is stored through Float.toString, so 2.5f becomes
                                // "2.5". A scalar float is instead widened to a Double by
                                // getFloatValueAsDouble.
                                float[] val = prop.getFloatArrayValue();
                                ArrayList floatList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    Float floatValue = new Float(val[i]);
                                    floatList.add(floatValue.toString());
                                }
                                masterValue = floatList;
                            } else
                                masterValue = prop.getFloatValueAsDouble();
                            break;
                        case 3: // double
                            if (isArray) {
                                // Each double is stored through Double.toString, so 1.0 becomes
                                // "1.0".
                                double[] val = prop.getDoubleArrayValue();
                                ArrayList doubleList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    Double doubleValue = new Double(val[i]);
                                    doubleList.add(doubleValue.toString());
                                }
                                masterValue = doubleList;
                            } else
                                masterValue = prop.getDoubleValue();
                            break;
                        case 1: // char
                            if (isArray) {
                                // Each char becomes a one-character String.
                                char[] val = prop.getCharArrayValue();
                                ArrayList charList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    Character charValue = new Character(val[i]);
                                    charList.add(charValue.toString());
                                }
                                masterValue = charList;
                            } else
                                masterValue = prop.getCharValue();
                            break;
                        case 2: // date
                            if (isArray) {
                                Calendar[] val = prop.getCalendarArrayValue();
                                ArrayList calendarList = new ArrayList();
                                for (int i = 0; i < val.length; i++) {
                                    Calendar calendar = val[i];
                                    // Null calendar entries are left out, so the resulting list
                                    // can be shorter than the server's array.
                                    if (calendar != null) {
                                        // Dates are formatted with the same SOAGUIHelper format
                                        // that isDateFormat and convertStringToCalendarFormat
                                        // parse, so a value read here can be fed back in when
                                        // saving.
                                        String sdate = SOAGUIHelper.getDateFormat().format(calendar.getTime());
                                        calendarList.add(sdate);
                                    }
                                }
                                masterValue = calendarList;
                            } else {
                                Calendar calendar = prop.getCalendarValue();
                                // A null scalar date leaves masterValue null, but a PropertyValue
                                // is still created below with the display value.
                                if (calendar != null) {
                                    String sdate = SOAGUIHelper.getDateFormat().format(calendar.getTime());

                                    masterValue = sdate;
                                }
                            }
                            break;
                        // This covers the untyped, reference, note, relation and unknown codes.
                        // For an array, the entire displayable list is added as a single element,
                        // so the master value is a one-element list whose only entry is itself a
                        // list.
                        default:
                            if (isArray) {
                                ArrayList stringList = new ArrayList();
                                stringList.add(prop.getDisplayableValues());
                                masterValue = stringList;
                            } else
                                masterValue = prop.getDisplayableValue();

                            LogHolder.debug("Unsupported TcEng attribute type for ", props[ii]);
                            break;

                        }

                        // Use the displayable value(s) as the display value.
                        Object displayValue = prop.getDisplayableValue();
                        // An array property replaces the single display string with the full list
                        // of displayable values.
                        if (isArray)
                            displayValue = prop.getDisplayableValues();
                        propValues[ii] = new PropertyValue(masterValue, displayValue);
                    }
                }
            } catch (NotLoadedException e) {
                // Turns the SOA exception into the PDM layer's exception type. Slots already
                // filled in this call are lost.
                throw new PDMException("property not loaded", e);
            }
        }

        LogHolder.log(Log.INFO, "PERF: SOA Call ends - getAttributes");
        return propValues;
    }

    // Fills slot k of each output array from position indexOfPropsToLoad[k] of the inputs. For
    // example, indices [0, 2] give propsToLoad {props[0], props[2]} and mosToLoad {mos[0],
    // mos[2]}. Both output arrays need at least as many slots as there are indices.
    protected static void populateArrayFromGivenIndices(ModelObject[] mos, String[] props,
            List<Integer> indexOfPropsToLoad, String[] propsToLoad, ModelObject[] mosToLoad) {

        for (int i = 0; i < indexOfPropsToLoad.size(); i++) {
            int index = indexOfPropsToLoad.get(i);
            propsToLoad[i] = props[index];
            mosToLoad[i] = mos[index];
        }
    }

    // Returns the positions to load. For example, props {"object_name", "uom_tag", "item_id"} give
    // [0, 2] during check-in and [0, 1, 2] otherwise. An empty props array gives an empty list.
    protected static List<Integer> getIndicesOfNonUomProperties(String[] props){
        List<Integer> indexOfPropsToLoad = new ArrayList<Integer>();
        for (int i = 0; i < props.length; i++) {
            // skip the uom_tag property only during check-in operations.
            if (!ServiceManagerHolder.get().getOperationType().isCheckIn()) {
                indexOfPropsToLoad.add(i);
                continue;
            }
            if (!props[i].equals("uom_tag")) {
                indexOfPropsToLoad.add(i);
            }
        }
        return indexOfPropsToLoad;
    }

    // Returns true only when every entry of the displayable list and the single displayable value
    // are empty according to ObjectUtil.isEmpty. If any non-empty entry is found, the loop stops
    // and the value is false.
    private static boolean isPropertyDisplayValueNotPresent(Property property) {

        boolean result = true;

        String dispValue = property.getDisplayableValue();
        List<String> listDispValues = property.getDisplayableValues();

        for (String lstPropVal : listDispValues) {
            if (!ObjectUtil.isEmpty(lstPropVal)) {
                result = false;
                break;
            }
        }

        // The scalar display value is checked only when the list gave no non-empty entry, since a
        // single hit already decides the answer.
        if (result) {
            if (!ObjectUtil.isEmpty(dispValue)) {
                result = false;
            }
        }

        return result;

    }

    /**
     * Truncate the AttributeValue for the PDM to the max length allowed.
     * @param attrValue
     */
    public static void truncateForPDM(AttributeValue attrValue) {
        // The PDM name is used only to name the property in the warning.
        SOAAttributeName pdmName = (SOAAttributeName)attrValue.getAttributeInfo().getPDMName();
        int maxAttrLength = attrValue.getAttributeInfo().getMaxPDMLength();
        // Truncation happens only for attributes flagged for it that have a positive maximum
        // length. A length of -1, which getPropertyTypes stores when no descriptor matches, or of
        // 0 turns it off.
        if (attrValue.getAttributeInfo().getTruncate() && (maxAttrLength > 0)) {
            // Values are edited in this array and then passed back through setValue or setValues,
            // and only when at least one of them was shortened.
            String[] attrValues = attrValue.getValues();
            boolean truncated = false;
            for (int i = 0; i < attrValues.length; i++) {
                String attrValueStr = attrValues[i];
                if (attrValueStr.length() > maxAttrLength) {
                    LogHolder.log(Log.WARNING, "Attribute: " + pdmName.getPropertyName() + " value: "
                            + attrValueStr + " will be truncated to fit PDM maximum length of: " + maxAttrLength
                            + " characters.");
                    // Keeps the first maxAttrLength characters, so with a maximum of 5, "ABCDEFG"
                    // becomes "ABCDE".
                    String truncAttrValueStr = attrValueStr.substring(0, maxAttrLength);
                    attrValues[i] = truncAttrValueStr;
                    truncated = true;
                }
            }
            if (truncated) {
                // A single value is written with setValue and several values with setValues,
                // keeping the attribute single- or multi-valued as it was.
                if (attrValues.length == 1) {
                    attrValue.setValue(attrValues[0]);
                } else {
                    attrValue.setValues(attrValues);
                }
            }
        }

    }

    /**
     * Returns true if the AttributeValue for the PDM is longer than the max
     * length allowed. If truncate parameter is true truncate the attribute so
     * it will fit in the PDM.
     * @param attrValue
     * @param truncate
     */
    public static boolean islongAttribute(AttributeValue attrValue, boolean truncate) {

        // Counterpart of truncateForPDM: only attributes that are not flagged for automatic
        // truncation are checked. Returns true if any value is longer than the maximum. With a
        // maximum of 4, {"abc", "abcdef"} returns true, and with truncate set the values become
        // {"abc", "abcd"}.
        boolean result = false;

        SOAAttributeName pdmName = (SOAAttributeName)attrValue.getAttributeInfo().getPDMName();
        int maxAttrLength = attrValue.getAttributeInfo().getMaxPDMLength();
        if (attrValue.getAttributeInfo().getTruncate() == false && maxAttrLength > 0) {
            String[] attrValueStrings = attrValue.getValues();
            for (int i = 0; i < attrValueStrings.length; i++) {
                String attrValueStr = attrValueStrings[i];
                if (attrValueStr.length() > maxAttrLength) {
                    result = true;
                    LogHolder.log(Log.WARNING, "Attribute: " + pdmName.getPropertyName() + " value: "
                            + attrValueStr + " is longer than PDM maximum length of: " + maxAttrLength
                            + " characters.");
                    if (truncate) {
                        String truncAttrValueStr = attrValueStr.substring(0, maxAttrLength);
                        attrValueStrings[i] = truncAttrValueStr;
                    }
                }
            }
            // When truncate is true the values are written back even if none of them was too long.
            if (truncate) {
                if (attrValueStrings.length == 1) {
                    attrValue.setValue(attrValueStrings[0]);
                } else {
                    attrValue.setValues(attrValueStrings);
                }
            }
        }
        return result;
    }

    /**
     * Load all the attribute mappings defined in Teamcenter into the session.
     *
     * @throws Exception
     */
    public static void loadAttributeMappingsIntoSession() throws Exception {

        // Entering and exiting trace lines mark the start and end of the mapping load.
        LogHolder.entering("SOAAttributeHelper.loadAttriteMappingsIntoSession");

        // get the service manager singleton.
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        // This is the CAD DataManagementService, a different service from the core one used in
        // getAttributes, and it is the one that provides getAllAttrMappings.
        com.teamcenter.services.strong.cad.DataManagementService dms = ism.getCadDataManagementService();

        // make call to get mappings
        DataManagement.GetAllAttrMappingsResponse getMappingsResp = dms.getAllAttrMappings();

        // handle any errors. pass the allowable error codes.
        int[] ignoredCodes = {215117};
        // Errors carrying the listed code are accepted, and the mappings that were returned are
        // still processed. Any other error is left to SOAExceptionHelper.
        SOAExceptionHelper.handleServiceError(getMappingsResp.serviceData, ignoredCodes);

        // process returned info.
        DataManagement.AttrMappingInfo[] ami = getMappingsResp.attrMappingInfos;

        boolean isHardCoded = false;

        for (int inx = 0; inx < ami.length; inx++) {

            DataManagement.AttrMappingInfo info = ami[inx];

            try {
                // The hard-coded flag is read from the mapping definition's properties. If it is
                // not loaded, the problem is only logged at debug level and the loop continues.
                isHardCoded = SOAModelManagerHelper.reflectGetProperty(info.cadAttrMappingDefinition,
                        "is_hard_coded").getBoolValue();
            } catch (NotLoadedException e) {
                LogHolder.debug(e.getLocalizedMessage());
            }

            // Logs each mapping's title, types and property so the loaded set can be inspected at
            // debug level.
            LogHolder.debug("Mapping: \"" + info.cadAttrMappingDefinition.get_attr_title() + "\"");
            LogHolder.debug("   item type:      " + info.cadAttrMappingDefinition.get_item_type_name());
            LogHolder.debug("   dataset type:   " + info.cadAttrMappingDefinition.get_dataset_type_name());
            LogHolder.debug("   property name:  " + info.propDesc.propName);
            LogHolder.debug("   property type:  " +
                    getPropTypeString(info.propDesc.propValueType, info.propDesc.isArray));

            // Fill the mapping from dataset type to a map of item type to list of
            // mappings info objects.
            CadAttrMappingDefinition definition = info.cadAttrMappingDefinition;
            // Mappings are grouped under this dataset type name, and those without one are never
            // stored.
            String dsTypeStr = definition.get_dataset_type_name();

            // ignore hardcoded attribute mappings or attribute mappings without dataset type.
            if (!isHardCoded && !ObjectUtil.isEmpty(dsTypeStr)) {
                // attribute mapping info is added to the hash map
                String itemTypeStr = definition.get_item_type_name();

                // For a dataset get the itemtype -> Attr Mapping list map.
                // If the map is not present then create one and add to the dataset -> item type map.
                // A mapping without an item type is indexed by ALLTYPES
                HashMap itemTypeAttrMapInfoMap = (HashMap)_dsTypeItemTypeMap.get(dsTypeStr);

                // This new list is used as is only when the dataset type is seen for the first
                // time, since its inner map is then empty.
                ArrayList AttrMappingInfoData = new ArrayList();

                // The first mapping for a dataset type creates that type's inner map. For example,
                // mappings m1 and m2 for dataset type "D" with no item type, plus m3 for item type
                // "P", give {"D" → {"ALLTYPES" → [m1, m2], "P" → [m3]}}.
                if (itemTypeAttrMapInfoMap == null) {
                    itemTypeAttrMapInfoMap = new HashMap();

                    _dsTypeItemTypeMap.put(dsTypeStr, itemTypeAttrMapInfoMap);
                } else {
                    // Lookup to find if the attr mapping data is already added in the map.

                    if (ObjectUtil.isEmpty(itemTypeStr)) {
                        // Mappings with an empty item type are all filed under the key "ALLTYPES".
                        AttrMappingInfoData = (ArrayList)itemTypeAttrMapInfoMap.get("ALLTYPES");
                    } else {
                        AttrMappingInfoData = (ArrayList)itemTypeAttrMapInfoMap.get(itemTypeStr);
                    }

                    // If the dataset type already exists but this item type does not, a new list
                    // is started for the item type.
                    if (AttrMappingInfoData == null) {
                        AttrMappingInfoData = new ArrayList();
                    }
                }

                // Add mapping info to the array list.
                AttrMappingInfoData.add(info);

                // put the item type and apping info array list in to the map from item type to the list of attribute
                // mapping infos.
                if (ObjectUtil.isEmpty(itemTypeStr)) {
                    // The list is put back under its key every time. For an existing list this is
                    // a no-op, but for a new one it is needed. This method never clears
                    // _dsTypeItemTypeMap, so entries from earlier calls stay in place.
                    itemTypeAttrMapInfoMap.put("ALLTYPES", AttrMappingInfoData);
                } else {
                    itemTypeAttrMapInfoMap.put(itemTypeStr, AttrMappingInfoData);
                }
            }
        }
        LogHolder.exiting("SOAAttributeHelper.loadAttriteMappingsIntoSession");
    }

    /**
     * Returns a string representation of the property type.
     *
     * @param type the property type as defined in the Property interface.
     * @return String - a String representation of the property type.
     */
    static String getPropTypeString(int type, boolean isArray) {
        // The local codes match the numeric property type codes used by the switches in
        // getAttributes and addAttrValueToCreateOrSaveAsInput.
        final int PROP_untyped = 0; // untyped property
        final int PROP_char = 1; // character property
        final int PROP_date = 2; // date property
        final int PROP_double = 3; // double property
        final int PROP_float = 4; // float property
        final int PROP_int = 5; // integer property
        final int PROP_logical = 6; // logical property
        final int PROP_short = 7; // short property
        final int PROP_string = 8; // string property
        final int PROP_typed_reference = 9; // typed reference property
        final int PROP_untyped_reference = 10; // untyped reference property
        final int PROP_external_reference = 11; // external reference prop
        final int PROP_note = 12; // Note property
        final int PROP_typed_relation = 13; // typed relation property
        final int PROP_untyped_relation = 14; // untyped relation property

        StringBuilder typeStr = new StringBuilder();

        // Each case appends a fixed name. For example, type 5 with isArray true gives "int Array",
        // and an unlisted code such as 99 gives "unknown".
        switch (type) {
        case PROP_untyped:
        {
            typeStr.append("untyped");
            break;
        }
        case PROP_char:
        {
            typeStr.append("char");
            break;
        }
        case PROP_date:
        {
            typeStr.append("date");
            break;
        }
        case PROP_double:
        {
            typeStr.append("double");
            break;
        }
        case PROP_float:
        {
            typeStr.append("float");
            break;
        }
        case PROP_int:
        {
            typeStr.append("int");
            break;
        }
        case PROP_logical:
        {
            typeStr.append("logical");
            break;
        }
        case PROP_short:
        {
            typeStr.append("short");
            break;
        }
        case PROP_string:
        {
            typeStr.append("string");
            break;
        }
        case PROP_typed_reference:
        {
            typeStr.append("typed reference");
            break;
        }
        case PROP_untyped_reference:
        {
            typeStr.append("untyped reference");
            break;
        }
        case PROP_external_reference:
        {
            typeStr.append("external reference");
            break;
        }
        case PROP_note:
        {
            typeStr.append("note");
            break;
        }
        case PROP_typed_relation:
        {
            typeStr.append("typed relation");
            break;
        }
        case PROP_untyped_relation:
        {
            typeStr.append("untyped relation");
            break;
        }
        default:
        {
            typeStr.append("unknown");
        }
        }

        // The array suffix is added after the base name, including for unknown codes, which give
        // "unknown Array".
        if (isArray) {
            typeStr.append(" Array");
        }

        return typeStr.toString();
    }

    /**
     * Returns a string representation of the property mapping type.
     *
     * @param type the property mapping type as defined in the Property interface.
     * @return String - a String representation of the property type.
     */
    static String getMappingTypeString(int type) {
        // Maps 1 to "Property", 2 to "Constant" and 3 to "Preference"; every other value gives
        // "unknown".
        String typeStr;
        switch (type) {
        case MappingProperty:
            typeStr = "Property";
            break;
        case MappingConstant:
            typeStr = "Constant";
            break;
        case MappingPreference:
            typeStr = "Preference";
            break;
        default:
            typeStr = "unknown";
        }
        return typeStr;
    }

    /**
     * Get the property type, length and description for the Teamcenter property.
     *
     * @param attrInfo
     */
    public static void getPropertyTypes(AttributeInfo[] attrInfo) {
        // Fills in length and type only; the display name, array and LOV flags are left unchanged.
        getPropertyTypes(attrInfo, false);
    }

    /**
     * Get the property type, length and description for the Teamcenter property.
     *
     * @param attrInfo
     * @param boolean TRUE load other properites of the property
     */
    public static void getPropertyTypes(AttributeInfo[] attrInfo, boolean loadPropDetails) {
        // One descriptor request covers all attributes: the property names are grouped by type,
        // sent in a single call, and the answers are matched back to each AttributeInfo. Nothing
        // changes when the connection is empty or attrInfo is null.
        LogHolder.entering("SOAAttributeHelper.getPropertyTypes");

        SOAConnection soaconn = (SOAConnection)ServiceManagerHolder.get().getPDMConnection();
        Connection conn = soaconn.getConnection();

        // Build the mapping from item revision type to a list of property names for each type.
        // itemType -> list of propnames
        HashMap typeNamePropNamesMap = new HashMap();

        // Both checks have to pass before the grouping pass and the service call are made.
        if (!ObjectUtil.isEmpty(conn) && (attrInfo != null)) {
            // obtain all the TcEng type and property names
            for (int inx = 0; inx < attrInfo.length; inx++) {
                AttributeInfo attribute = attrInfo[inx];
                SOAAttributeName pdmName = (SOAAttributeName)attribute.getPDMName();

                // Get the type name for this property. If null use the component class
                String typeName = pdmName.getComponentType();
                // The component type is used as the grouping key when present, and the component
                // class otherwise. The matching pass below must use the same rule, or the lookups
                // would miss.
                if (ObjectUtil.isEmpty(typeName)) {
                    typeName = pdmName.getComponentClass();
                }
                // Property names are collected per type. The same name listed twice for one type
                // is sent twice.
                ArrayList propNamesArr = (ArrayList)typeNamePropNamesMap.get(typeName);
                if (propNamesArr == null) {
                    propNamesArr = new ArrayList();
                }
                propNamesArr.add(pdmName.getPropertyName());

                typeNamePropNamesMap.put(typeName, propNamesArr);
            }

            // The array is sized to the number of distinct type names, with one PropDescInfo per
            // type.
            PropDescriptor.PropDescInfo[] info = new PropDescriptor.PropDescInfo[typeNamePropNamesMap.size()];

            // HashMap iteration order does not matter here, because the response is read by type
            // name and not by position.
            Iterator iter = typeNamePropNamesMap.keySet().iterator();
            int ii = 0;
            while (iter.hasNext()) {
                String typeName = (String)iter.next();
                ArrayList propsArr = (ArrayList)typeNamePropNamesMap.get(typeName);

                String[] propNames = new String[propsArr.size()];
                propNames = (String[])propsArr.toArray(propNames);

                info[ii] = new PropDescriptor.PropDescInfo();
                info[ii].typeName = typeName; // Type_inst
                info[ii].propNames = propNames; // Property_array
                ii++;
            }

            PropDescriptorService propDescServ = PropDescriptorService.getService(conn);

            // Execute the service call
            PropDescriptor.AttachedPropDescsResponse resp = null;
            // Both partial service errors and a ServiceException are logged at debug level and not
            // passed on. After a ServiceException resp stays null and no attribute is changed.
            try {
                resp = propDescServ.getAttachedPropDescs(info);

                try {
                    SOAExceptionHelper.handleServiceError(resp.serviceData);
                } catch (SOAException e) {
                    LogHolder.debug(e.getLocalizedMessage());
                }
            } catch (ServiceException e) {
                LogHolder.debug(e.getLocalizedMessage());
            }

            if (resp != null) {
                Map inputTypeNameToPropDescOutput = resp.inputTypeNameToPropDescOutput;

                if (inputTypeNameToPropDescOutput != null) {
                    for (int inx = 0; inx < attrInfo.length; inx++) {
                        // These are the values stored when no descriptor matches: length -1, which
                        // turns off truncateForPDM and islongAttribute, and type 1, which
                        // addAttrValueToCreateOrSaveAsInput handles as char.
                        int propLength = -1;
                        int propType = 1;

                        // Additional information needed for the PDMAttributeValueDialog
                        String displayName = null;
                        boolean isArray = false;
                        boolean isLOV = false;

                        AttributeInfo attribute = attrInfo[inx];
                        SOAAttributeName pdmName = (SOAAttributeName)attribute.getPDMName();

                        // Get the type name for this property. If null use the component class
                        String typeName = pdmName.getComponentType();
                        if (ObjectUtil.isEmpty(typeName)) {
                            typeName = pdmName.getComponentClass();
                        }

                        // Get the descriptions array for this type.
                        PropDescriptor.PropDescOutput[] desc =
                                (PropDescriptor.PropDescOutput[])inputTypeNameToPropDescOutput.get(typeName);
                        // A type missing from the response leaves desc null, and the attribute
                        // keeps the default values.
                        for (int jj = 0; desc != null && jj < desc.length; jj++) {
                            // Compare the property name and see if they match
                            if (desc[jj].propName.equalsIgnoreCase(pdmName.getPropertyName())) {
                                // Set the max length and type for this property
                                propLength = desc[jj].propertyDesc.maxLength;
                                // Property names are compared ignoring case, and the first
                                // matching descriptor wins because of the break below.
                                propType = desc[jj].propertyDesc.propValueType;

                                // The extra fields are read only on request, for the attribute
                                // value dialog.
                                if (loadPropDetails) {
                                    displayName = desc[jj].propertyDesc.displayName;
                                    isArray = desc[jj].propertyDesc.isArray;
                                    isLOV = desc[jj].propertyDesc.lov != null;
                                }

                                break;
                            }
                        }

                        // Length and type are written for every attribute, even unmatched ones, so
                        // a value from an earlier run is overwritten with the defaults.
                        attribute.setMaxPDMLength(propLength);
                        attribute.setPropType(propType);

                        // Additional information needed for the PDMAttributeValueDialog
                        if (loadPropDetails) {
                            attribute.setDisplayName(displayName);
                            attribute.setIsArray(isArray);
                            attribute.setIsLOV(isLOV);
                        }

                        LogHolder.debug("Property Name : Property Value Type=" + pdmName.getPropertyName() + ":"
                                + propType);
                    }
                }
            }
        }

        LogHolder.exiting("SOAAttributeHelper.getPropertyTypes");
    }

    public static boolean isInvalidCharAttribute(
            AttributeValue attrValue) {
        boolean result =false;
        Object cadName = attrValue.getAttributeInfo().getCADName();
            String[] values = attrValue.getValues();

            for (int i = 0; i < values.length; i++){

                // The joined pattern is an alternation such as \c@|\cA|…, so a match on any single
                // listed character is enough.
                String regex = StringUtil.join(_controlCharacters,"|");
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(values[i]);
                if (m.find()){
                    LogHolder.log(Log.WARNING, "Attribute: " + cadName + " value: " + values[i]
                            + " contains inValid characters.");
                    result = true;
                }
            }
        return result;
    }

    // A property that is not an LOV is never exhaustive. Otherwise the answer comes from its
    // SOALov.
    public static boolean isExhaustiveLOV(SOAPropertyDescription prop){
        boolean result = false;
        boolean isLov = prop.isLOV();
        if (isLov){
            SOALov soaLov = prop.getLOV();
            result = soaLov.isExhaustiveLOV();
        }
        return result;
    }
    /**
     * Adds the corresponding property and its value to the SaveAsInput/CreateOrUpdateItemsInput
     * based on its property value type
     * @param AttributeValue attrValue
     * @param saveAsInput
     */
    public static void addAttrValueToCreateOrSaveAsInput(
            com.teamcenter.services.strong.cad._2012_09.DataManagement.CreateOrUpdateInput createOrUpdateIn,
            com.teamcenter.services.strong.core._2011_06.DataManagement.SaveAsInput saveAsInput,
            AttributeValue attrValue){
        // Writes one attribute into exactly one input. createOrUpdateIn wins when it is set,
        // saveAsInput is used only when createOrUpdateIn is null, and nothing is written when both
        // are null. The branch is chosen by the type code that getPropertyTypes stored. Types 7,
        // 11, 12, 13, 14 and unknown codes add nothing.
        int propType = attrValue.getAttributeInfo().getPropType();
        boolean isArray = attrValue.getAttributeInfo().isArray();
        SOAAttributeName pdmName = (SOAAttributeName)attrValue.getAttributeInfo().getPDMName();
        String propName = pdmName.getPropertyName();
        Object value = attrValue.getValue();
        Object[] values = attrValue.getValues();
        switch (propType){
        case 1: // char
            if(isArray){
                String[] strValues = null;
                // An array counts as empty when it has no elements, or exactly one element that is
                // null or has empty text. In that case an empty array is stored under the name.
                // For example, {""} becomes String[0], while {"", "x"} keeps both entries.
                if (!ObjectUtil.isEmpty(values) && (values.length > 1 || (!ObjectUtil.isEmpty(values[0]))
                        && (!ObjectUtil.isEmpty(values[0].toString())))) {
                    strValues = new String[values.length];
                    for (int i=0; i < values.length; i++){
                        strValues[i] = values[i].toString();
                    }
                } else {
                    // set to an empty array

                        strValues = new String[0];

                }
                if(createOrUpdateIn != null)
                    createOrUpdateIn.stringArrayProps.put(propName, strValues);
                else if(saveAsInput != null)
                    saveAsInput.stringArrayProps.put(propName, strValues);
            }
            else{
                // A scalar char is added only when its text is not empty. An empty value puts
                // nothing under the name.
                if (!ObjectUtil.isEmpty(values[0].toString())) {
                    String strValue = value.toString();
                    if(createOrUpdateIn != null)
                        createOrUpdateIn.stringProps.put(propName, strValue);
                    else if(saveAsInput != null)
                        saveAsInput.stringProps.put(propName, strValue);
                }
            }
            break;

        case 2: // date
            // The strings are replaced by parsed calendars, and strings that cannot be parsed are
            // dropped. The result is null when the type is not date or when no string could be
            // parsed.
            values = convertStringToCalendarFormat(attrValue);
            if(!ObjectUtil.isEmptyValue(values)){
                if(isArray){
                    if(createOrUpdateIn != null)
                        createOrUpdateIn.dateArrayProps.put(propName, (Calendar[])values);
                    else if(saveAsInput != null)
                        saveAsInput.dateArrayProps.put(propName, (Calendar[])values);
                }
                else{
                    // A scalar date uses only the first parsed calendar.
                    if(createOrUpdateIn != null)
                        createOrUpdateIn.dateProps.put(propName, (Calendar)values[0]);
                    else if(saveAsInput != null)
                        saveAsInput.dateProps.put(propName, (Calendar)values[0]);
                }
            }
            break;

        case 3: // double
            if(isArray){
                double[] valuesDouble = null;
                // Uses the same emptiness rule as the char array: an empty or single blank input
                // stores an empty double array.
                if (!ObjectUtil.isEmpty(values)
                        && ((values.length > 1) || (!ObjectUtil.isEmpty(values[0]) && !ObjectUtil.isEmpty(values[0].toString())))) {
                    valuesDouble = new double[values.length];
                    for (int i=0; i < values.length; i++){
                        try{
                            // An element that cannot be parsed is logged and keeps 0.0 in its
                            // slot, so {"1.5", "x"} becomes {1.5, 0.0}.
                            valuesDouble[i] = Double.parseDouble(values[i].toString());
                        }
                        catch(NumberFormatException e){
                            LogHolder.log(Log.DEBUG, "Error parsing Double", e);
                        }
                    }
                } else {
                    valuesDouble = new double[0];     // set to an empty array
                }
                if(createOrUpdateIn != null)
                    createOrUpdateIn.doubleArrayProps.put(propName, valuesDouble);
                else if(saveAsInput != null)
                    saveAsInput.doubleArrayProps.put(propName, valuesDouble);
            }
            else{
                // An empty value stores nothing. A non-empty value that cannot be parsed still
                // stores 0.0.
                Double valueDouble = 0.0;
                if(!ObjectUtil.isEmptyValue(value)){
                    try{
                        valueDouble = Double.parseDouble(value.toString());
                    }
                    catch(NumberFormatException e){
                        LogHolder.log(Log.DEBUG, "Error parsing Double", e);
                    }
                    if(createOrUpdateIn != null)
                        createOrUpdateIn.doubleProps.put(propName, valueDouble.doubleValue());
                    else if(saveAsInput != null)
                        saveAsInput.doubleProps.put(propName, valueDouble.doubleValue());
                 }

            }
            break;

        case 4: // float
            if(isArray){
                float[] valuesFloat = null;
                // Uses the same emptiness rule as for doubles, applied to float arrays.
                if (!ObjectUtil.isEmpty(values)
                        && ((values.length > 1) || (!ObjectUtil.isEmpty(values[0])
                                && !ObjectUtil.isEmpty(values[0].toString())))) {
                    valuesFloat = new float[values.length];
                    for (int i=0; i < values.length; i++){
                        try{
                            // An element that cannot be parsed keeps 0.0f, so {"2", "?"} becomes
                            // {2.0f, 0.0f}.
                            valuesFloat[i] = Float.parseFloat(values[i].toString());
                        }
                        catch(NumberFormatException e){
                            LogHolder.log(Log.DEBUG, "Error parsing Float", e);
                        }
                    }
                } else {
                    valuesFloat = new float[0]; // set to an empty array
                }
                if(createOrUpdateIn != null)
                    createOrUpdateIn.floatArrayProps.put(propName, valuesFloat);
                else if(saveAsInput != null)
                    saveAsInput.floatArrayProps.put(propName, valuesFloat);
            }
            else{
                // An empty scalar stores nothing. A non-empty value that cannot be parsed stores
                // 0.0f.
                Float valueFloat = 0.0f;
                if(!ObjectUtil.isEmptyValue(value)){
                    try{
                        valueFloat = Float.parseFloat(value.toString());
                    }
                    catch(NumberFormatException e){
                        LogHolder.log(Log.DEBUG, "Error parsing Float", e);
                    }
                    if(createOrUpdateIn != null)
                        createOrUpdateIn.floatProps.put(propName, valueFloat.floatValue());
                    else if(saveAsInput != null)
                        saveAsInput.floatProps.put(propName, valueFloat.floatValue());
                }
            }
            break;

        case 5: // int
            if(isArray){
                // This array is replaced in both branches below, by a filled array or by an empty
                // one.
                int[] intValues = new int[values.length];
                if (!ObjectUtil.isEmpty(values)
                        && ((values.length > 1)
                        || (!ObjectUtil.isEmpty(values[0]) && !ObjectUtil.isEmpty(values[0].toString())))) {
                    intValues = new int[values.length];
                    for (int i=0; i < values.length; i++){
                        try{
                            // An element that cannot be parsed keeps 0. Decimal text such as "1.5"
                            // also fails Integer.parseInt and gives 0.
                            intValues[i] = Integer.parseInt(values[i].toString());
                        }
                        catch(NumberFormatException e){
                            LogHolder.log(Log.DEBUG, "Error parsing Integer", e);
                        }
                    }
                } else {
                    intValues = new int[0]; // set to an empty array
                }
                if(createOrUpdateIn != null)
                    createOrUpdateIn.intArrayProps.put(propName, intValues);
                else if(saveAsInput != null)
                    saveAsInput.intArrayProps.put(propName, intValues);
            }
            else{
                // Text is parsed as an int and then widened, so anything outside the int range,
                // such as "3000000000", or decimal text fails and stores 0. Empty text stores
                // nothing.
                BigInteger bigIntValue = new BigInteger("0");
                if(!ObjectUtil.isEmptyValue(value)){
                    try{
                        bigIntValue = BigInteger.valueOf(Integer.valueOf(value.toString()));
                    }
                    catch(NumberFormatException e){
                        LogHolder.log(Log.DEBUG, "Error parsing BigInteger", e);
                    }
                    if(createOrUpdateIn != null)
                        createOrUpdateIn.intProps.put(propName, bigIntValue);
                    else if(saveAsInput != null)
                        saveAsInput.intProps.put(propName, bigIntValue);
                }
            }
            break;

        case 6: // logical
            // The boolean branches apply no emptiness rule: every element is converted, and
            // Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "" becomes
            // false.
            if(isArray){
                if(createOrUpdateIn != null){
                    boolean[] booleanValues = new boolean[values.length];
                    for(int i=0;i<values.length;i++)
                    {
                        booleanValues[i] = Boolean.parseBoolean(values[i].toString());
                    }
                    createOrUpdateIn.boolArrayProps.put(propName, booleanValues);
                }
                else{
                    if(saveAsInput != null){
                        boolean[] booleanValues = new boolean[values.length];
                        for(int i=0; i < values.length; i++){
                            booleanValues[i] = Boolean.parseBoolean(values[i].toString());
                        }
                            saveAsInput.boolArrayProps.put(propName, booleanValues);
                    }
                }
            }
            else{
                if(createOrUpdateIn != null){
                    // A scalar logical value always gets an entry, and it is false unless the text
                    // reads "true".
                    boolean booleanValue = Boolean.parseBoolean(value.toString());
                    createOrUpdateIn.boolProps.put(propName, booleanValue);
                }
                else{
                    if(saveAsInput != null){
                        boolean booleanValue = Boolean.parseBoolean(value.toString());
                        saveAsInput.boolProps.put(propName, booleanValue);
                    }
                }
            }
            break;
        case 7: // short
            // unhandled
            break;
        case 8: // string
            // The string branches also skip the emptiness rule. Every element is stored by its
            // toString, empty strings included.
            if(isArray){
                if(createOrUpdateIn != null){
                    String[] stringValues = new String[values.length];
                    for(int i=0; i < values.length; i++){
                        stringValues[i] = values[i].toString();
                    }
                    createOrUpdateIn.stringArrayProps.put(propName, stringValues);
                }
                else if(saveAsInput != null){
                    String[] stringValues = new String[values.length];
                    for(int i=0; i < values.length; i++){
                        stringValues[i] = values[i].toString();
                    }
                    saveAsInput.stringArrayProps.put(propName, stringValues);
                }
            }
            else{
                // A scalar string is always stored, even when it is empty.
                if(createOrUpdateIn != null)
                    createOrUpdateIn.stringProps.put(propName, value.toString());
                else if(saveAsInput != null)
                    saveAsInput.stringProps.put(propName, value.toString());
            }
            break;
        case 11: // external reference
            // unhandled
            break;
        case 9: // typed reference
            // fall through
        case 10: // untyped reference
            // Only String values are resolved to model objects through
            // SOAModelManagerHelper.getObject. Values that are null, are not Strings, or cannot be
            // resolved are dropped, so the stored array can be shorter than the input.
            ArrayList<ModelObject> modelObjectList = new ArrayList<ModelObject>();
           for(int i=0; i<values.length; i++){
               // @todo - handle other types here
               if(null != values[i] && values[i] instanceof String){
                    ModelObject mdlObj = SOAModelManagerHelper.getObject((String)values[i]);
                    if(null != mdlObj)
                        modelObjectList.add(mdlObj);
                }
            }

            ModelObject[] modelObjects = new ModelObject[modelObjectList.size()];
            modelObjects = modelObjectList.toArray(modelObjects);
            // A scalar reference takes the first resolved object, or null when nothing resolved.
            ModelObject modelObject = (!ObjectUtil.isEmpty(modelObjects)) ? modelObjects[0] : null;

            if(isArray){
                if(createOrUpdateIn != null)
                    createOrUpdateIn.tagArrayProps.put(propName, modelObjects);
                else if(saveAsInput != null)
                    saveAsInput.tagArrayProps.put(propName, modelObjects);

            }
            else{
                if(createOrUpdateIn != null)
                    createOrUpdateIn.tagProps.put(propName, modelObject);
                else if(saveAsInput != null)
                    saveAsInput.tagProps.put(propName, modelObject);
            }
            break;
        case 12: // note
            // unhandled
            break;
        case 13: // typed relation
            // fall through
        case 14: // untyped relation
            // fall through
        default:
            // The relation codes and unknown codes add nothing to either input.
            break;
        }

    }

    /**
     * Converts the date strings of a date attribute into Calendar values.
     *
     * @param attrValue
     */
    public static Calendar[] convertStringToCalendarFormat(AttributeValue attrValue){
        // Returns null unless the attribute's type is 2 (date). Otherwise each string becomes one
        // calendar, and strings that cannot be parsed are dropped, so the result can be shorter
        // than the input. The result is null when nothing parses.
        LogHolder.entering("SOAAttributeHelper.convertStringToCalendarFormat");

        Calendar[] newPropValue = null;

        if(attrValue.getAttributeInfo().getPropType() == 2){
            ArrayList<Calendar> propValues = new ArrayList<Calendar>();
            String[] values = attrValue.getValues();
            for(int i=0;i<values.length;i++)
            {
                String attrValueStr = values[i].toString();

                // Strings not already in the Teamcenter date format are first rewritten into it by
                // SOAGUIHelper.
                if(!isDateFormat(attrValueStr))
                    attrValueStr = SOAGUIHelper.convertDateToTCDateFormat(attrValueStr);


                SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
                // Intermediate pattern that has no seconds field.
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                try{
                    Date date;
                    // Parsing with the Teamcenter format and then reformatting and re-parsing with
                    // the minute-only pattern drops the seconds, so a time of 14:35:27 comes back
                    // as 14:35:00.
                    if(isDateFormat(attrValueStr)){
                        date = inFmt.parse(attrValueStr);
                        String outFmt = formatter.format(date);
                        date = formatter.parse(outFmt); // for removing seconds

                        // The calendar uses the fixed en_US locale and the default time zone.
                        GregorianCalendar c = new GregorianCalendar(locale);
                        if (date != null){
                            c.setTime(date);
                        }
                        propValues.add(c);

                    }
                    else{
                        // Text that the Teamcenter format rejects is tried with the minute-only
                        // pattern.
                        date = formatter.parse(attrValueStr);

                        GregorianCalendar c = new GregorianCalendar(locale);
                        if (date != null){
                            c.setTime(date);
                        }
                        propValues.add(c);
                    }

                }catch (ParseException e) {
                    // Add a time of 0:00, if only a date is specified...
                    try{
                        // When both patterns fail, the string is treated as a bare date: midnight
                        // is appended and it is parsed with the Teamcenter format again. If that
                        // also fails, the value is logged and dropped.
                        String newDateString = attrValueStr + " 00:00";
                        Date date = inFmt.parse(newDateString);


                        GregorianCalendar c = new GregorianCalendar(locale);
                        if (date != null){
                            c.setTime(date);
                        }
                        propValues.add(c);
                    }catch (ParseException e1) {
                        LogHolder.debug(e1.getLocalizedMessage());
                    }
                }
            }
            if(propValues.size() > 0){
                newPropValue = new Calendar[propValues.size()];
                newPropValue = propValues.toArray(newPropValue);
            }
        }
        LogHolder.exiting("SOAAttributeHelper.convertStringToCalendarFormat");
        return newPropValue;
    }

    /**
     * Checks whether the string can be parsed with the Teamcenter date format.
     *
     * @param sDate
     * @return boolean
     */

    private static boolean isDateFormat(String sDate)
    {
        // True when the Teamcenter format parses the string without an exception.
        // DateFormat.parse(String) does not need to consume the whole text, so a string with
        // trailing extra text still counts. A null string is caught and gives false.
        SimpleDateFormat inFmt = SOAGUIHelper.getDateFormat();
        boolean result;
        try{
              inFmt.parse(sDate);
              result = true;
        }catch (Exception e) {
         result = false;
        }
        return result;
    }

    /**
    *
    * Check if the attribute is MFK Attribute
    * @param OperationElement elem
    * @param SOAAttributeName pdmName
    * @return boolean
    */
    public static boolean isMFKAttribute(OperationElement elem, SOAAttributeName pdmName){
        // The answer depends on the element's item type, so the same property can be a multi-field
        // key attribute for one item type and not for another.
        boolean result = false;

        String itemType = SOAItemHelper.getItemType(elem);
        result = pdmName.isMFKAttribute(itemType);
            return result;
    }

    /**
     *
     * Checks whether a non master form attribute is RIGHT to edit
     * @param OperationElement elem
     * @param SOAAttributeName pdmName
     * @return boolean
     */
    public static boolean isNonMFKAttributeEditable(OperationElement elem, SOAAttributeName pdmName){

        // True when the save-enabled properties for the element's item type contain pdmName
        // directly, or contain a different name that PropertyDescriptorHelper treats as the same
        // property for this dataset and item type. There is no list for the item type, or a
        // CADPDMException is logged, gives false.
        boolean result = false;

        try{
            SaveEnabledPropertiesMap map = ServiceManagerHolder.get().getSaveEnabledPropertiesMap();
            String itemType = SOAItemHelper.getItemType(elem);
            String dsType = SOADatasetHelper.getDatasetTypeString(elem);

            AttributeInfoCollection infos = map.getSaveEnabledProperties(itemType);
            if (infos != null){
                if(infos.containsPDMName(pdmName))
                    result = true;
                if(!result){
                    PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elem);
                    Iterator iter = infos.getIterator();
                    // There is no break, so the whole collection is scanned, but once result
                    // becomes true it stays true.
                    while(iter.hasNext()){
                        AttributeInfo info = (AttributeInfo)iter.next();
                        SOAAttributeName attrName = (SOAAttributeName)info.getPDMName();
                        if(!pdmName.equals(attrName)&& pdh.isSamePDMName(pdmName, attrName, dsType, itemType))
                                result = true;
                         }
                }
            }
        }catch (CADPDMException e){
            LogHolder.log(Log.DEBUG,
                    "Error while getting the AttributeInfoCollection from SaveEnabledPropertiesMap", e);
        }
        return result;
    }

    /**
     * Check whether the Attribute mapping has Non-Descriptor defined attributes
     *
     * @param OperationElement
     * @return boolean
     * @throws CADPDMException
     */
    public static boolean hasNonDescriptorPropertiesInAttributeMapping(OperationElement elemWithSaveAsAction)
            throws CADPDMException {

        // Goes through the attribute mappings for the element's CAD type, skipping those with a
        // default value field. Returns true at the first one for which no property description can
        // be found for the element's item and dataset type. A null mapping collection gives false.
        boolean result = false;
        SOAServiceManagerHolder.get();

        PropertyDescriptorHelper pdh = new PropertyDescriptorHelper(elemWithSaveAsAction);

        ServiceManager sm = ServiceManagerHolder.get();
        CADIdentifier cadID = elemWithSaveAsAction.getCADIdentifier();

        AttributeInfoCollection attrInfoColl = sm.getAttributeMap().cadToPDM(cadID.getCADType());
        String itemType = SOAItemHelper.getItemTypeString(elemWithSaveAsAction);
        String dsType = SOADatasetHelper.getDatasetTypeString(elemWithSaveAsAction);

        if (attrInfoColl != null) {
            Iterator iter = attrInfoColl.getIterator();
            while (iter.hasNext()) {
                AttributeInfo attrInfo = (AttributeInfo)iter.next();
                SOAAttributeName pdmName = (SOAAttributeName)attrInfo.getPDMName();
                if (!pdmName.hasDefaultValueField()) {

                    if (pdh.getPropertyDescription(pdmName, itemType, dsType) == null) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks whether an update to the property is valid.
     *
     * @param OperationElement elem
     * @param SOAAttributeName pdmName
     * @param String propValue The new value being saved to the PDM
     * @return boolean
     */
    public static boolean isPropertyModifiable(OperationElement elem, SOAAttributeName pdmName, String propValue) {
        // Two checks run in order. If the save action filter rejects the property, the answer is
        // false without looking at the value. Otherwise the answer is false when the value matches
        // the stored one. The result is true only when both checks pass.
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();

        PDMOperationHandler pdmOH = sm.getPDMOperationHandler();
        // evaluate save action filter
        SOASaveActionFilterCondition soaSaveActionFilterCondition = (SOASaveActionFilterCondition)pdmOH
                .getSaveActionFilter(elem);
        // The filter comes from the operation handler and is cast to the SOA type, so the handler
        // has to return an SOASaveActionFilterCondition.
        if (!soaSaveActionFilterCondition.evaluate(elem, pdmName)) {
            result = false;
        }
        if (result) {

            // check if the value has changed, remove if not
            List<OperationElement> updateElemsList = new ArrayList<OperationElement>();
            // A one-element list lets the shared removal routine act as an "unchanged?" test: if
            // the element is removed, the value did not change.
            updateElemsList.add(elem);

            removeElemsWithoutPropertyValueChange(updateElemsList, propValue, pdmName);

            // if item is empty then nothing to save
            if (ObjectUtil.isEmpty(updateElemsList)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Removes OperationElements for PDM Info's which have no property change for the PDM property specified.
     *
     * @param Collection   elemsToProcess
     * @param String    newAttributeValue
     * @param SOAAttributeName pdmName
     *
     */
    public static void removeElemsWithoutPropertyValueChange(Collection elemsToProcess, String propValue,
            SOAAttributeName pdmName) {
        // double check to see if the values of the PropertyMapping are different before grouping.
        Collection elemsToRemove = new ArrayList();

        // Removes each element whose stored value already equals propValue, ignoring case. For
        // example, a stored "Bolt" against a new "BOLT" counts as unchanged. Elements are first
        // collected and then removed with removeAll, which avoids changing the collection while it
        // is being iterated.
        Iterator selectedIter = elemsToProcess.iterator();

        while (selectedIter.hasNext()) {
            OperationElement elem = (OperationElement)selectedIter.next();

            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            boolean nonExistingItem = info.isItemInPDM().isFalseOrUnknown();
            String propName = pdmName.getPropertyName();

            if (propName.equals(ITEMTYPE_PROP) || propName.equals(ITEMNAME_PROP)) {
                String itemType = info.getItemType();
                String itemName = info.getItemName();
                // For the type and name properties, an element is removed only when its item is
                // not known to exist in the PDM. The new value is compared with both the item type
                // and the item name, whichever of the two properties is being checked.
                if (nonExistingItem && (itemType.equalsIgnoreCase(propValue) || itemName.equalsIgnoreCase(propValue)))
                    elemsToRemove.add(elem);
            } else {
                MultiFieldKeyID mfkID = info.getMultiFieldKeyID();
                // An element with no multi-field key ID, or without a stored value for this
                // property, is kept and treated as changed.
                if (mfkID != null) {
                    // if the value hasn't changed then don't need to consider this
                    // element for save changes
                    String oldValue = mfkID.getPropertyValue(propName);
                    if (oldValue != null && oldValue.equalsIgnoreCase(propValue)) {
                        elemsToRemove.add(elem);
                    }
                }
            }
        }

        elemsToProcess.removeAll(elemsToRemove);

    }

    // Shared static list, null until setCloneExcludeLoadedPropertiesMapping is called. The same
    // list is visible to every caller of the getter.
    private static ArrayList _cloneExcludeLoadedPropertyMap = null;

    public static void setCloneExcludeLoadedPropertiesMapping(ArrayList loadedMaping) {
        // Stores the list reference it is given, not a copy, so later changes the caller makes to
        // that list are visible through the getter.
        _cloneExcludeLoadedPropertyMap = loadedMaping;
    }

    /**
     * Returns an ArrayList of loaded properties, not to be exported on to Creo Object.
     *
     * @returns ArrayList - ArrayList of loaded properties
     */
    public static ArrayList getCloneExcludeLoadedPropertiesMapping() {
        // Returns the stored list itself, or null if the setter has never been called.
        return _cloneExcludeLoadedPropertyMap;
    }

}
