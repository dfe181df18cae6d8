/*
 * Adapts server-side list-of-values (LOV) searches for one property of one business object and
 * operation to the DynamicLOVDataModel interface, as either flat rows or a tree. A search starts
 * in getNextLOVValues or getNextLOVValuesAsTreeLOVData. hasMoreRowsAvailableToLoad decides whether
 * to ask the LOV service for the next page, using the stored LOVData cursor, or for a fresh
 * initial search. The results then pass through processSearchResults or
 * processSearchResultsToGetTreeLOVData, which store the cursor, the more-values flag and a freshly
 * built LOVBehavior that later header and index lookups depend on. Typed-in text is checked by
 * getValidLOVValue, which either validates it on the server or looks it up in the loaded rows or
 * in the root LOV.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core._2013_05.LOV.InitialLovData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVBehaviorData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVColumnNames;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVData;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVInput;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVSearchResults;
import com.teamcenter.services.strong.core._2013_05.LOV.LOVValueRow;
import com.teamcenter.services.strong.core._2013_05.LOV.LovFilterData;
import com.teamcenter.services.strong.core._2013_05.LOV.ValidateLOVValueSelectionsResponse;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Fnd0ListOfValuesDynamic;
import com.teamcenter.soa.client.model.strong.ListOfValues;
import com.solneno.cadpdm.DynamicLOVDataModel;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.TreeLOVData;
import com.solneno.gui.LOVValue;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Unchecked casts are needed because several server result maps are read through raw Map and List
 * types.
 */
@SuppressWarnings("unchecked")
public class SOALOVDataModel extends DynamicLOVDataModel {

    /**
     * Business object name sent as boName in every LOVInput this model builds.
     */
    private String _businessObjectName = null;
    private SOAPropertyDescription _propDesc = null;
    /**
     * The constructor always replaces this default with its operationName argument.
     */
    private String _operationName = "Create";
    /**
     * Property whose LOV behaviour and root list getValidLOVValue fetches from SOALOVDataManager.
     */
    private String _rootLOVPropName = null;
    /**
     * Replaced on every processed search result; stays null until the first one, so the index,
     * header and dependency getters need a search to have run first.
     */
    private LOVBehavior _lovBehaviour = null;
    /**
     * Server-side search state handed back to the LOV service to fetch the next page.
     */
    private LOVData _lovData = null;
    /**
     * Server's moreValuesExist flag from the last result; one of the conditions for paging in
     * hasMoreRowsAvailableToLoad.
     */
    boolean _moreValuesExist = false;

    private final int ERROR_CODE_PROP_PARENT_EMPTY = 54053;
    private final int ERROR_CODE_PROP_VALUE_INVALID = 54055;
    private final int ERROR_CODE_PROP_VALUE_IS_AUTO_POPULATED = 54063;

    /**
     * @param businessObjectName
     * @param propDesc
     * @param operationName
     * @param rootLOVPropName the root LOV property; defaults to the property's own name when null
     */
    public SOALOVDataModel(String businessObjectName,
            SOAPropertyDescription propDesc, String operationName,
            String rootLOVPropName) {

        _businessObjectName = businessObjectName;
        _propDesc = propDesc;
        _operationName = operationName;
        _rootLOVPropName = rootLOVPropName;

        // A null root falls back to the property's own internal name, so lookups then treat the
        // property as its own root.
        if (rootLOVPropName == null) {
            _rootLOVPropName = propDesc.getName();
        }
    }

    @Override
    public String getPropertyName() {
        return _propDesc.getUiName();
    }

    @Override
    public String getActualPropertyName() {
        return _propDesc.getName();
    }

    @Override
    public int getPropertyType() {
        return _propDesc.getPropertyValueType();
    }

    /**
     * Position of the LOV's value column within getActualColumnHeaders(); indexOf returns -1 if
     * that name is absent.
     */
    @Override
    public int getValuePropIndex() {
        return getActualColumnHeaders().indexOf(
                _lovBehaviour.getLOVValuePropertyName());
    }

    @Override
    public int getDescPropIndex() {
        return getActualColumnHeaders().indexOf(
                _lovBehaviour.getLOVDescPropertyName());
    }

    public LOVData getLovData() {
        return _lovData;
    }

    public void setLovData(LOVData _lovData) {
        this._lovData = _lovData;
    }
    
    /**
     * Names of properties this LOV depends on, as last reported by the server in the behaviour
     * data.
     */
    @Override
    public String[] getDependentProperties( )
    {
        return _lovBehaviour.getDependentProperties();
    }

    /**
     * Builds the request for a first-page search: the filter and page sizes come from
     * getFilterData, and the parent values let the server narrow dependent LOVs. The map is passed
     * by reference, not copied.
     */
    public InitialLovData createInitialLOVDataInput(
            Map<String, String[]> parentPropValueMap) {

        InitialLovData initialLOVData = new InitialLovData();

        initialLOVData.filterData = getFilterData();
        initialLOVData.propertyName = getActualPropertyName();

        initialLOVData.lovInput = new LOVInput();
        initialLOVData.lovInput.boName = _businessObjectName;
        initialLOVData.lovInput.operationName = _operationName;
        initialLOVData.lovInput.propertyValues = parentPropValueMap;

        return initialLOVData;
    }

    /**
     * Returns the behaviour built from the last processed search result, or null before any.
     */
    public LOVBehavior geLOVBehaviour() {
        return _lovBehaviour;
    }

    /**
     * Wraps the raw behaviour; the LOVBehavior constructor also pushes the new column headers into
     * the model.
     */
    public void setLOVBehaviour(LOVBehaviorData lovBehaviour) {
        _lovBehaviour = new LOVBehavior(lovBehaviour);

    }

    /**
     * For value type 1 the raw string goes through Property.parseChar and the resulting character
     * replaces it. If parsing throws NumberFormatException, the error is logged and the raw string
     * is kept; every other type returns the input unchanged.
     */
    public String getActualValue(String actualValues, int actualValueTypes) {
        String returnValue = actualValues;

        // type 1 is a character value
        if (actualValueTypes == 1) {
            try {
                Character charVal = Property.parseChar(actualValues);
                returnValue = Character.toString(charVal.charValue());
            } catch (NumberFormatException e) {
                LogHolder.log(Log.ERROR, e);
            }
        }

        return returnValue;
    }

    /**
     * Turns server rows into one list per row, with each cell placed at its column's position in
     * the behaviour's header order. For example, with headers [value, desc, filter] and a row that
     * carries only value and desc, the filter slot stays null. Only the first element of each
     * value array is used.
     */
    private ArrayList<List<PropertyValue>> populateAndGetLOVValues(
            LOVValueRow[] lovValueRows) {
        ArrayList<List<PropertyValue>> result = new ArrayList<List<PropertyValue>>();
        List headerList = ObjectUtil.asList(_lovBehaviour
                .getActualColumnHeaderNames());

        String valuePropName = _lovBehaviour._valuePropertyName;

        for (int i = 0; i < lovValueRows.length; i++) {
            LOVValueRow lovValueRow = lovValueRows[i];

            Map<String, String[]> displayValues = lovValueRow.propDisplayValues;
            Map<String, String[]> actualValues = lovValueRow.propInternalValues;
            Map<String, BigInteger> actualValueTypes = lovValueRow.propInternalValueTypes;

            // The row is pre-sized to the header list, so row.set can address every slot. A
            // header with no display value in this row keeps a null slot.
            ArrayList row = new ArrayList(Collections.nCopies(headerList.size(), null));

            for (Iterator iter = displayValues.keySet().iterator(); iter
                    .hasNext();) {

                String columnName = (String) iter.next();
                String[] columnValues = displayValues.get(columnName);
                String[] columnActualValues = actualValues
                        .get(columnName);
                BigInteger columnActualValueType = actualValueTypes
                        .get(columnName);

                // Columns the server returns that are not in the headers (index -1) and columns
                // without display values are dropped.
                int index = headerList.indexOf(columnName);
                if (index != -1 && !ObjectUtil.isEmpty(columnValues)) {
                    String localizedValue = columnValues[0];
                    String masterValue = localizedValue;

                    // The master value is the internal value when one exists, converted by
                    // getActualValue; otherwise it falls back to the display text.
                    if (!ObjectUtil.isEmpty(columnActualValues)) {
                        masterValue = getActualValue(columnActualValues[0],
                                columnActualValueType.intValue());
                    }

                    PropertyValue propValue = new PropertyValue(masterValue,
                            localizedValue);
                    row.set(index, propValue);
                }

            }

            result.add(row);
        }

        return result;
    }

    /**
     * Builds the tree for the top-level rows, keyed by the LOV's name as root. _parentChildMap
     * maps the root to the actual values of its rows, and _childValueMap maps it to the matching
     * LOVValue objects. Deeper levels are filled by populateAndGetTreeLOVDataChild, keyed by each
     * parent's actual value.
     */
    private TreeLOVData populateAndGetTreeLOVData(LOVValueRow[] lovValueRows) {

        String valueProp = _lovBehaviour._valuePropertyName;
        String descProp = _lovBehaviour._descPropertyName;
        TreeLOVData treeData = new TreeLOVData();

        String root = "rootNode";

        root = _propDesc.getLOV().getName();
        treeData._rootNode = root;
        treeData._parentChildMap = new HashMap<String, String[]>();
        treeData._childValueMap = new HashMap<String, LOVValue[]>();

        // Both arrays are sized to the row count; a row skipped below leaves null at its index in
        // each.
        LOVValue[] lovvalues = new LOVValue[lovValueRows.length];
        String[] childLOVNames = new String[lovValueRows.length];
        for (int i = 0; i < lovValueRows.length; i++) {
            LOVValueRow lovValueRow = lovValueRows[i];

            Map displayValuesMap = lovValueRow.propDisplayValues;
            Map actualValuesMap = lovValueRow.propInternalValues;
            Map actualValueTypesMap = lovValueRow.propInternalValueTypes;

            String[] displayValues = (String[]) displayValuesMap.get(valueProp);
            String[] actualValues = (String[]) actualValuesMap.get(valueProp);
            BigInteger actualValueTypes = (BigInteger) actualValueTypesMap
                    .get(valueProp);

            String[] displayDescValues = (String[]) displayValuesMap
                    .get(descProp);
            String[] actualDescValues = (String[]) actualValuesMap
                    .get(descProp);

            String displayValue = "";
            String actualValue = "";
            String displayDescValue = "";
            String actualDescValue = "";
            if (!ObjectUtil.isEmpty(displayValues)) {
                displayValue = displayValues[0];
            }

            if (!ObjectUtil.isEmpty(actualValues)) {
                actualValue = getActualValue(actualValues[0],
                        actualValueTypes.intValue());
            }

            if (!ObjectUtil.isEmpty(actualDescValues)) {
                actualDescValue = actualDescValues[0];
            }

            if (!ObjectUtil.isEmpty(displayDescValues)) {
                displayDescValue = displayDescValues[0];
            }

            // Rows lacking either a display or an actual value are skipped, so they never become
            // tree nodes and their child rows are not visited.
            if (ObjectUtil.isEmpty(displayValue)
                    || ObjectUtil.isEmpty(actualValue)) {
                continue;
            }

            // The separator is read from the preference manager for every row and passed into each
            // LOVValue.
            String lovValueDescSeparator = SOAServiceManagerHolder.get()
                    .getSOAPreferenceManager().getLOVValueDescSeparator();

            LOVValue lovValue = new LOVValue(actualValue, displayValue,
                    actualDescValue, displayDescValue, lovValueDescSeparator,
                    false);
            lovvalues[i] = lovValue;
                    // The node's actual value doubles as the key under which its own children are
                    // stored.
                    childLOVNames[i] = (String) lovValue
                            .getActualValue(false);

            LOVValueRow[] childvalueRows = lovValueRow.childRows;
            if (!ObjectUtil.isEmpty(childvalueRows)) {
                populateAndGetTreeLOVDataChild(childLOVNames[i], childvalueRows,
                        treeData);
            }
        }

        // Unlike deeper levels, the root always gets a _parentChildMap entry, even when no row has
        // children.
        treeData._parentChildMap.put(root, childLOVNames);
        treeData._childValueMap.put(root, lovvalues);

        return treeData;
    }

    /**
     * Recursive step for one parent's child rows; it uses the same per-row extraction and skipping
     * as the top level. The children's LOVValues are always stored under parentRoot. A
     * _parentChildMap entry is added only when at least one child has rows of its own, so a parent
     * with only leaves has values but no child-name list.
     */
    private void populateAndGetTreeLOVDataChild(String parentRoot,
            LOVValueRow[] lovValueRows, TreeLOVData treeData) {

        String valueProp = _lovBehaviour._valuePropertyName;
        String descProp = _lovBehaviour._descPropertyName;
        LOVValue[] lovvalues = new LOVValue[lovValueRows.length];
        String[] childLOVNames = new String[lovValueRows.length];
        boolean hasChildren = false;

        for (int i = 0; i < lovValueRows.length; i++) {
            LOVValueRow lovValueRow = lovValueRows[i];

            Map displayValuesMap = lovValueRow.propDisplayValues;
            Map actualValuesMap = lovValueRow.propInternalValues;
            Map actualValueTypesMap = lovValueRow.propInternalValueTypes;

            String[] displayValues = (String[]) displayValuesMap.get(valueProp);
            String[] actualValues = (String[]) actualValuesMap.get(valueProp);
            BigInteger actualValueTypes = (BigInteger) actualValueTypesMap
                    .get(valueProp);

            String[] displayDescValues = (String[]) displayValuesMap
                    .get(descProp);
            String[] actualDescValues = (String[]) actualValuesMap
                    .get(descProp);

            String displayValue = "";
            String actualValue = "";

            String displayDescValue = "";
            String actualDescValue = "";

            if (!ObjectUtil.isEmpty(displayValues)) {
                displayValue = displayValues[0];
            }

            if (!ObjectUtil.isEmpty(actualValues)) {
                actualValue = getActualValue(actualValues[0],
                        actualValueTypes.intValue());
            }

            if (!ObjectUtil.isEmpty(actualDescValues)) {
                actualDescValue = actualDescValues[0];
            }

            if (!ObjectUtil.isEmpty(displayDescValues)) {
                displayDescValue = displayDescValues[0];
            }

            if (ObjectUtil.isEmpty(actualValue)
                    || ObjectUtil.isEmpty(displayValue)) {
                continue;
            }

            String lovValueDescSeparator = SOAServiceManagerHolder.get()
                    .getSOAPreferenceManager().getLOVValueDescSeparator();

            LOVValue lovValue = new LOVValue(actualValue, displayValue,
                    actualDescValue, displayDescValue, lovValueDescSeparator,
                    false);
            lovvalues[i] = lovValue;
                    childLOVNames[i] = (String) lovValue
                            .getActualValue(false);
            LOVValueRow[] childvalueRows = lovValueRow.childRows;

            if (!ObjectUtil.isEmpty(childvalueRows)) {
                populateAndGetTreeLOVDataChild(childLOVNames[i], childvalueRows,
                        treeData);
                hasChildren = true;
            }

        }

        treeData._childValueMap.put(parentRoot, lovvalues);
        if (hasChildren) {
            treeData._parentChildMap.put(parentRoot, childLOVNames);
        }
    }

    /**
     * Inner class, so isDescriptionAttached and getInterDependentLevel can read the outer model's
     * property name while using this class's own dependency arrays.
     */
    public class LOVBehavior {

        private String _valuePropertyName = null;
        private String _descPropertyName = null;

        private Object _lowerLimit = null;
        private Object _upperLimit = null;

        private boolean _lovEditable = false;
        private String[] _dependentProps = null;
        private boolean[] _isDescriptionAttached = null;
        private String[][] _columnHeaders = null;

        /**
         * Order matters: the column info must be parsed before getColumnHeaders() returns a filled
         * array for the outer model's setColumnHeaders.
         */
        public LOVBehavior(LOVBehaviorData lovBehaviorData) {
            initializeLOVDataBehaviour(lovBehaviorData);
            setColumnHeaders(getColumnHeaders());
        }

        /**
         * @return Returns the lOVValuePropertyName.
         */
        public String getLOVValuePropertyName() {
            return _valuePropertyName;
        }

        /**
         * @return Returns the lOVDescPropertyName.
         */
        public String getLOVDescPropertyName() {
            return _descPropertyName;
        }

        /**
         * @return Returns the lowerLimit.
         */
        public Object getLowerLimit() {
            return _lowerLimit;
        }

        /**
         * @return Returns the upperLimit.
         */
        public Object getUpperLimit() {
            return _upperLimit;
        }

        /**
         * @return Returns the dependentProps.
         */
        public String[] getDependentProperties() {
            return _dependentProps;
        }

        public boolean[] getDescriptionAttached() {
            return _isDescriptionAttached;
        }

        /**
         * @return Returns the _columnHeaders.
         */
        public String[][] getColumnHeaders() {
            return _columnHeaders;
        }

        /**
         * Any lovUsage other than 2 leaves _lovEditable false, and the range limits are copied
         * only for usage 3.
         */
        private void initializeLOVDataBehaviour(LOVBehaviorData lovBehaviorData) {

            // lovUsage: 1 = restricted, 2 = editable, 3 = range
            int lovUsage = lovBehaviorData.lovUsage;
            if (lovUsage == 1) {
                _lovEditable = false;
            } else if (lovUsage == 2) {
                _lovEditable = true;
            }

            if (lovUsage == 3) {
                _lowerLimit = lovBehaviorData.rangeLowerLimit;
                _upperLimit = lovBehaviorData.rangeUpperLimit;
            }

            _dependentProps = lovBehaviorData.dependendProps;
            _isDescriptionAttached = lovBehaviorData.descriptionsAttached;

            LOVColumnNames lovColumnNames = lovBehaviorData.columnNames;
            initializeColumnInfo(lovColumnNames);
        }

        /**
         * Builds the [internalName, displayName] pair for each column, placed by role: the value
         * column goes in slot 0, the description in slot 1, and filter columns follow at their
         * filter index plus an offset.
         */
        private void initializeColumnInfo(LOVColumnNames lovColumnNames) {

            _valuePropertyName = lovColumnNames.lovValueProp;
            _descPropertyName = lovColumnNames.lovDescrProp;

            Map columnNamesMap = lovColumnNames.displayNames;

            Map columnOrderMap = lovColumnNames.columnManagementFlags;

            String[] filterColumns = lovColumnNames.filterProperties;
            int noOfColumns = columnNamesMap.size();

            // The offset is the number of non-filter columns, capped at 2. For example, 4 columns
            // with filters [F1, F2] give 4 - 2 = 2, so F1 goes to slot 2 and F2 to slot 3.
            int headerIndexOffset = noOfColumns - filterColumns.length;
            if (headerIndexOffset > 2) {
                headerIndexOffset = 2;
            } else if (headerIndexOffset < 0) {
                headerIndexOffset = 1; // more filter columns than columns
            }

            _columnHeaders = new String[noOfColumns][2];

            // value column first, description column second, then filter columns
            int i = 0;

            for (Iterator iter = columnNamesMap.keySet().iterator(); iter
                    .hasNext();) {
                String columnName = (String) iter.next();
                String columnNameDispValue = (String) columnNamesMap
                        .get(columnName);
                String[] columnNameAndDisplayName = {columnName,
                        columnNameDispValue };

                if (columnName.equalsIgnoreCase(_valuePropertyName)) {
                    i = 0;
                } else if (columnName.equalsIgnoreCase(_descPropertyName)) {
                    i = 1;

                } else if (!ObjectUtil.isEmpty(filterColumns)) {

                    i = ObjectUtil.asList(filterColumns).indexOf(columnName)
                            + headerIndexOffset;
                }

                // The slot is chosen by role rather than by the map's iteration order, so the
                // header order does not depend on how the server's map iterates.
                _columnHeaders[i] = columnNameAndDisplayName;

            }

        }

        /**
         * Takes the internal-name half of each header pair, in slot order; this order is the one
         * populateAndGetLOVValues uses for row cells.
         */
        public String[] getActualColumnHeaderNames() {
            String[] result = new String[_columnHeaders.length];

            for (int i = 0; i < _columnHeaders.length; i++) {
                result[i] = _columnHeaders[i][0];
            }

            return result;
        }

        /**
         * Returns the descriptionsAttached flag at the position of this model's property within
         * the dependent property list; it is false if the list is empty or the property is not in
         * it.
         */
        private boolean isDescriptionAttached() {

            boolean result = false;

            String[] depProperties = getDependentProperties();
            if (ObjectUtil.isEmpty(depProperties)) {
                return result;
            }

            int index = ObjectUtil.asList(depProperties).indexOf(
                    getActualPropertyName());

            if (index != -1 && !ObjectUtil.isEmpty(getDescriptionAttached())) {
                result = getDescriptionAttached()[index];
            }

            return result;
        }

        /**
         * Counts the dependent properties, up to and including this one, whose description is not
         * attached, minus one. For example, deps [A, B, C] with attached [false, true, false] and
         * property C give A -> 0, B stays 0, C -> 1, so the result is 1. The result is 0 if the
         * property is not listed.
         */
        private int getInterDependentLevel() {

            int result = 0;
            String[] depProperties = getDependentProperties();

            if (ObjectUtil.isEmpty(depProperties)) {
                return result;
            }

            int level = -1;
            for (int i = 0; i < depProperties.length; i++) {

                String propName = depProperties[i];

                if (!getDescriptionAttached()[i]) {
                    level = level + 1;
                }

                if (propName.equalsIgnoreCase(getActualPropertyName())) {
                    result = level;
                    break;
                }
            }

            return result;
        }

    }

    /**
     * Returns the model's row list: on paging the next page is appended to the rows already
     * loaded, otherwise a fresh initial search replaces them.
     */
    @Override
    public List<List<PropertyValue>> getNextLOVValues(String filterString,
            Map<String, String[]> parentPropValueMap) {

        LOVSearchResults searchResults = null;
        // This call must come first; it decides paging and also records filterString, which
        // getFilterData reads through getStringToSearch when the initial request is built.
        boolean hasNextValues = hasMoreRowsAvailableToLoad(filterString);

        if (hasNextValues) {
            LOVData lovData = getLovData();
            searchResults = SOAServiceManagerHolder.get().getLOVService()
                    .getNextLOVValues(lovData);
        } else {

            InitialLovData initialDataInput = createInitialLOVDataInput(parentPropValueMap);
            searchResults = SOAServiceManagerHolder.get().getLOVService()
                    .getInitialLOVValues(initialDataInput);
        }

        // hasNextValues doubles as the append flag, so only a continued search keeps the previous
        // rows.
        processSearchResults(searchResults, hasNextValues);

        return _lovValues;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.solneno.cadpdm.DynamicLOVDataModel#getNextLOVValuesAsTreeLOVData
     * (java.lang.String)
     */
    @Override
    public TreeLOVData getNextLOVValuesAsTreeLOVData(String filterString) {

        LOVSearchResults searchResults = null;
        // Same paging decision as the flat path, but the tree is rebuilt from the returned rows
        // alone.
        boolean hasNextValues = hasMoreRowsAvailableToLoad(filterString);

        if (hasNextValues) {
            LOVData lovData = getLovData();
            searchResults = SOAServiceManagerHolder.get().getLOVService()
                    .getNextLOVValues(lovData);
        } else {

            // The initial tree request sends an empty parent-value map.
            Map<String, String[]> parentPropValueMap = new HashMap<String, String[]>();
            InitialLovData initialDataInput = createInitialLOVDataInput(parentPropValueMap);
            searchResults = SOAServiceManagerHolder.get().getLOVService()
                    .getInitialLOVValues(initialDataInput);
        }

        return processSearchResultsToGetTreeLOVData(searchResults,
                hasNextValues);

    }

    /**
     * The search filter comes from getStringToSearch, and the row limits come from
     * SOALOVDataManager: maxResults from getMaxLOVRowLoadCount, numberToReturn from
     * getLOVRowLoadCount.
     */
    public LovFilterData getFilterData() {
        SOALOVDataManager lovDataManager = SOAServiceManagerHolder.get()
                .getSOALOVDataManager();

        LovFilterData result = new LovFilterData();
        result.filterString = getStringToSearch();
        result.maxResults = lovDataManager.getMaxLOVRowLoadCount();
        result.numberToReturn = lovDataManager.getLOVRowLoadCount();

        return result;
    }

    /**
     * Stores the paging cursor and flag, replaces the behaviour, updates the error message, and
     * then converts rows. Rows go last because the conversion reads column headers from the new
     * behaviour.
     */
    public void processSearchResults(LOVSearchResults lovSearchResults,
            boolean hasNextValues) {

        setLovData(lovSearchResults.lovData);
        _moreValuesExist = lovSearchResults.moreValuesExist;
        setLOVBehaviour(lovSearchResults.behaviorData);
        setErrorMessage(lovSearchResults.serviceData);
        processAndSetLOVValues(lovSearchResults.lovValues, hasNextValues);
    }

    /**
     * Returns true only if the filter matches the previous one ignoring case, the server reported
     * more values, and a cursor exists. A null filter always starts a new search. The check runs
     * before setFilterString is called with the new string.
     */
    @Override
    public boolean hasMoreRowsAvailableToLoad(String stringToSearch) {

        boolean hasNextValues = false;

        if (stringToSearch != null
                && stringToSearch.equalsIgnoreCase(getStringToSearch())
                && _moreValuesExist && _lovData != null) {
            hasNextValues = true;
        }

        setFilterString(stringToSearch);

        return hasNextValues;
    }

    /**
     * Replaces the cached rows unless appending was requested and a list already exists; empty or
     * null input leaves the list empty or unchanged.
     */
    private void processAndSetLOVValues(LOVValueRow[] lovValueRows,
            boolean addtoExisting) {

        if (_lovValues == null || !addtoExisting) {
            _lovValues = new ArrayList<List<PropertyValue>>();
        }

        if (!ObjectUtil.isEmpty(lovValueRows)) {
            ArrayList<List<PropertyValue>> values = populateAndGetLOVValues(lovValueRows);
            _lovValues.addAll(values);
        }
    }

    /**
     * addtoExisting is not used; the tree is always built from these rows only.
     */
    private TreeLOVData processAndGetTreeLOVData(LOVValueRow[] lovValueRows,
            boolean addtoExisting) {

        return populateAndGetTreeLOVData(lovValueRows);

    }

    /**
     * Stores the cursor, flag and behaviour as processSearchResults does, then returns the tree
     * built from this result's rows.
     */
    public TreeLOVData processSearchResultsToGetTreeLOVData(
            LOVSearchResults lovSearchResults, boolean hasNextValues) {

        setLovData(lovSearchResults.lovData);
        _moreValuesExist = lovSearchResults.moreValuesExist;
        setLOVBehaviour(lovSearchResults.behaviorData);
        return processAndGetTreeLOVData(lovSearchResults.lovValues,
                hasNextValues);
    }

    /**
     * Two models are equal only when they hold the very same SOAPropertyDescription instance; the
     * other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SOALOVDataModel) {
            SOALOVDataModel model = (SOALOVDataModel) obj;
            SOAPropertyDescription otherPropDesc = model._propDesc;

            if (otherPropDesc == _propDesc) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resets the message to null, then passes each non-empty message from the service data, in
     * order, to setErrorMessage.
     */
    private void setErrorMessage(ServiceData serviceData) {
        setErrorMessage((String) null);
        String[] errorMessages = SOAExceptionHelper.getMessageForErrorCodes(serviceData, null);
        for (int i = 0; i < errorMessages.length; i++) {
            if (!ObjectUtil.isEmpty(errorMessages[i])) {
                setErrorMessage(errorMessages[i]);
            }
        }
    }

    /**
     * Asks the server whether the parent values form a valid selection for this property.
     * Dependent values the server fills in are copied into dependentPropValueMapToUpdate even when
     * the selection is invalid.
     */
    @Override
    public boolean validatLOVValueSelections(
            Map<String, String[]> parentPropValueMap,
            Map<String, PropertyValue> dependentPropValueMapToUpdate) {
        
        boolean result = false;
        
        // Build LOVINput
        LOVInput lovInput = new LOVInput();
        lovInput.boName = _businessObjectName;
        lovInput.operationName = _operationName;
        lovInput.propertyValues = parentPropValueMap;

        // Make the service call
        ValidateLOVValueSelectionsResponse validateLOVValueSelectionResponse = SOAServiceManagerHolder
        .get().getLOVService().validateLOVValueSelections(lovInput,
                _propDesc.getName(), new String[] {});
        // The error message is refreshed from every validation response, whether or not the
        // selection is valid.
        setErrorMessage(validateLOVValueSelectionResponse.serviceData);

        // Check the return values
        if (validateLOVValueSelectionResponse.propHasValidValues) {
            result = true;
        } 
        
        Map updatedPropMap = getValidatedInterdependentPropValues(validateLOVValueSelectionResponse);
      
        if(!ObjectUtil.isEmpty(updatedPropMap)) {
            dependentPropValueMapToUpdate.putAll(updatedPropMap);
        }
 
        // Load the referenced model object for a valid selection
        if(result) {
            // Only a valid selection triggers loading the referenced object for the chosen value.
            loadReferenceModelObjectsForValues(parentPropValueMap);   
        }

        return result;
    }
    
    /**
     * Makes one entry for each dependent property name in the response. If either the internal or
     * the display value is missing, the entry keeps empty strings, so the caller can clear that
     * field; with no updated row the map is empty.
     */
    private Map<String, PropertyValue> getValidatedInterdependentPropValues(
            ValidateLOVValueSelectionsResponse validateLOVValueSelectionResponse) {
        
        Map<String, PropertyValue> updatedDependentPropValueMap = new HashMap<String, PropertyValue>();

        LOVValueRow lovValueRow = validateLOVValueSelectionResponse.updatedPropValues;

        if (lovValueRow != null) {
            String[] dependentPropNames = validateLOVValueSelectionResponse.dependentPropNames;
            Map<String, String[]> actualValues = lovValueRow.propInternalValues;
            Map<String, String[]> displayValues = lovValueRow.propDisplayValues;

            for (int i = 0; i < dependentPropNames.length; i++) {

                String dependentPropName = dependentPropNames[i];

                String[] actualValue = actualValues
                        .get(dependentPropName);
                String[] displayValue = displayValues
                        .get(dependentPropName);

                PropertyValue value = new PropertyValue("", "");
                if (!ObjectUtil.isEmpty(actualValue)
                        && !ObjectUtil.isEmpty(displayValue)) {

                    value.setPropertyValue(actualValue[0], displayValue[0]);

                }
                updatedDependentPropValueMap.put(dependentPropName, value);
            }
        }

        return updatedDependentPropValueMap;
    }    

        
        /**
         * Turns typed text into a PropertyValue, or null if it is not acceptable. For a dynamic
         * root LOV that is not editable, text is validated on the server when a description is
         * attached and matched against loaded rows otherwise; an editable dynamic LOV takes the
         * text as is. Other LOV types are searched by SOALov at the computed level. Editable LOVs
         * always fall back to the raw text.
         */
        @Override
        public PropertyValue getValidLOVValue(String inputText , Map<String, String[]> parentPropValueMap) {

            SOALOVDataManager lovDataManager = SOAServiceManagerHolder.get()
                    .getSOALOVDataManager();
            PropertyValue propValue = new PropertyValue(inputText , inputText);
            PropertyValue result = null;
            
            LOVBehaviorData lovBehaviorData = lovDataManager
                    .getLOVBehaviour(_businessObjectName, _operationName,
                            _rootLOVPropName);

            // A separate behaviour is built from the root property's data and is not stored in
            // _lovBehaviour.
            LOVBehavior behaviour = new LOVBehavior(lovBehaviorData);
            boolean isEditable = behaviour._lovEditable;
            boolean isDesc = behaviour.isDescriptionAttached();
            int level = behaviour.getInterDependentLevel();
                
            // lookup attempt
            ListOfValues rootListOfValues = lovDataManager.getRootListOfValues(
                    _businessObjectName, _operationName, _rootLOVPropName);

            if (rootListOfValues instanceof Fnd0ListOfValuesDynamic) {
                if (!isEditable) {
                    if (isDesc) {
                        // This writes the typed text into the caller's map as this property's
                        // value before validating.
                        parentPropValueMap.put(getActualPropertyName(), new String[] { inputText });

                        if (validatLOVValueSelections(parentPropValueMap,
                                new HashMap<String, PropertyValue>())) {
                            result = propValue;
                        }

                    }
                    else {
                        // In this branch isDesc is always false.
                        int rowIndex = getMatchedRowIndex(inputText,
                                parentPropValueMap, isDesc); 
                        if ( rowIndex != -1) {
                            result = getPropValue(rowIndex, parentPropValueMap);
                        }
                    }
                } else {
                    result = propValue;
                }
            }

            else {
                // The interdependency level from getInterDependentLevel selects which level of the
                // root LOV the lookup searches.
                result = SOALov.getLOVPropValueByLookup(rootListOfValues,
                        level, inputText, isDesc);
            }

            // A failed lookup or validation still yields the raw text when the LOV is editable.
            if (result == null && isEditable) {
                result = propValue;
            }
            
            return result;
        }   
        
        /**
         * Uses the first value stored for this property as a uid. When the property is a reference
         * type whose LOV names a reference class, the object is fetched or built through
         * SOAModelManagerHelper; otherwise nothing happens.
         */
        private void loadReferenceModelObjectsForValues(
                Map<String, String[]> parentPropValueMap) {
            
            if(parentPropValueMap.get(_propDesc.getName())!= null){
                String uidValue = parentPropValueMap.get(_propDesc.getName())[0];
                
                if (_propDesc.isReferencedType() && _propDesc.getLOV() != null) {

                    SOALov soaLov = _propDesc.getLOV();

                    if (soaLov != null) {

                        String referenceClassName = soaLov
                                .getReferenceClassForTagExtentLOV();

                        if (!ObjectUtil.isEmpty(referenceClassName)) {

                            SOAModelManagerHelper.getOrConstructObject(
                                    referenceClassName, uidValue);
                        } 

                    }
                            
                }
            }
        }

}
