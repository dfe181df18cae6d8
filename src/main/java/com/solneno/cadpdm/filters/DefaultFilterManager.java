package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElementFilter;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementFilterManager;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A default implementation of the filter manager. Derived classes can
 * create their own filters and build them upon the filters here or create
 * them from scratch.
 * <p>
 * The filters are obtained through one method per operation (check in,
 * check out, update, table view). The filters registered for the
 * <b>table view</b> can be looked up by name with <code>getFilter</code>.
 * </p>
 */
public abstract class DefaultFilterManager
        implements OperationElementFilterManager {

    public static final String DATA_CUSTOM_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataCustomName";

    private static final String DATA_TEXT_SEARCH_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataTextSearchName";
    private static final String DATA_IN_SESSION_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataInSessionName";
    private static final String DATA_ITEM_TYPE_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataItemTypeName";
    private static final String DATA_MODIFIED_IN_SESSION_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataModifiedInSessionName";
    /**
     * These keys use the package segment "filter" while the others use "filters"; the resource
     * bundle entries must match each key exactly as written.
     */
    private static final String DATA_CHECKEDOUT_BY_USER =
            "com.solneno.cadpdm.filter.DefaultFilterManager.dataCheckedOutByUser";
    private static final String DATA_CHECKEDOUT_BY_OTHER_USER =
            "com.solneno.cadpdm.filter.DefaultFilterManager.dataCheckedOutByOtherUser";
    protected static final String DATA_RELEASED_STATUS =
            "com.solneno.cadpdm.filter.DefaultFilterManager.dataReleaseStatus";
    private static final String DATA_NEW_INSESSION =
            "com.solneno.cadpdm.filter.DefaultFilterManager.dataNewInSessionName";

    public static final String DATA_OBJECT_TYPE_DRAWING_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeDrawingName";
    public static final String DATA_OBJECT_TYPE_PART_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypePartName";
    public static final String DATA_OBJECT_TYPE_ASSEMBLY_NAME =
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataObjectTypeAssemblyName";

    private static final String DATA_NEW_REVISION_NAME =
            "com.solneno.cadpdm.filter.DefaultFilterManager.dataNewRevisionName";
    private static final String DATA_NEW_VERSION_NAME =
            "com.solneno.cadpdm.filter.DefaultFilterManager.dataNewVersionName";
    private String _customName = null;
    private boolean _ignoreCase = true;

    private Map _filters = new HashMap(7);
    /**
     * Static, so this map is shared by every manager instance and subclass; getFilter reads the
     * custom name from it.
     */
    private static final Map _filterMap = new HashMap(19);
    private OperationElementFilter _checkInOperandFilter = null;
    private OperationElementFilter _checkOutOperandFilter = null;
    private OperationElementFilter _updateOperandFilter = null;
    /**
     * Maps resource keys to the filter ids used for table view lookups; filled only by
     * setFilterMap.
     */
    private final Map _tableFilterMap = new HashMap(7);

    /**
     * Constructs a filter manager with ignore case set to <b>true</b>.
     */
    public DefaultFilterManager() {
        this(true);
    }

    /**
     * Creates a filter manager with the given ignore case value.
     * If the ignore case value is true then the <i>filter name</i>
     * is converted to upper then lower case for the internal filter
     * lookups. Note that the called <code>getFilter(String name)</code>
     * method will have its string argument translated in the same
     * way.
     */
    public DefaultFilterManager(boolean ignoreCase) {
        _ignoreCase = ignoreCase;
    }

    /**
     * Adds a filter to this Filter Manager, keyed by the filter id.
     * The added filter will be the filter that is returned in the
     * <code>getFilter(String)</code> method. The string name <b>may</b>
     * be forced to uppercase/lowercase.
     *
     * @see #DefaultFilterManager(boolean)
     * @param f the filter to add.
     */
    protected final void addFilter(OperationElementSimpleFilter f) {
        // Ids come from getFilterID, which returns null for keys not put by setFilterMap, so
        // setFilterMap must run before any create method or this throws.
        String name = f.getId();
        if (name == null) {
            throw new ProgrammerException(
                    "Filter has no name!  Not added to FilterManager");
        }
        // Upper then lower case gives one canonical key, so ids differing only in case overwrite
        // each other, the later filter replacing the earlier one.
        if (_ignoreCase) {
            name = name.toUpperCase().toLowerCase();
        }
        // A second filter with an id already present replaces the first without warning.
        _filters.put(name, f);
    }

    /**
     * Sets a filter to use when the <code>getCheckInOperandFilter</code>
     * method is called.
     * @param f the filter to use.
     */
    protected final void setCheckInOperandFilter(OperationElementFilter f) {
        _checkInOperandFilter = f;
    }

    /**
     * Sets a filter to use when the <code>getUpdateOperandFilter</code>
     * method is called.
     * @param f the filter to use.
     * @see #setCheckInOperandFilter
     */
    protected final void setUpdateOperandFilter(OperationElementFilter f) {
        _updateOperandFilter = f;
    }

    /**
     * Sets a filter to use when the <code>getCheckOutOperandFilter</code>
     * method is called.
     * @param f the filter to use.
     */
    protected final void setCheckOutOperandFilter(OperationElementFilter f) {
        _checkOutOperandFilter = f;
    }

    /**
     * Returns a filter with the given name from this Filter Manager if
     * one exists. The string name <b>may</b> be forced to lowercase.
     *
     * @see #DefaultFilterManager(boolean)
     * @param name the filter name.
     * @return the filter with the given name.
     * @exception CADPDMException if there is a problem getting the indicated filter.
     */
    @Override
    public OperationElementSimpleFilter getFilter(String name)
            throws CADPDMException {
        // Folding the name the same way addFilter folds ids is what lets lookups match. A null
        // name throws NullPointerException when ignore case is on.
        if (_ignoreCase) {
            name = name.toUpperCase().toLowerCase();
        }
        // The custom name is read once from the shared static map and cached. If no entry for
        // DATA_CUSTOM_NAME has been put in that map before the first call, _customName stays null
        // and the case folding below throws NullPointerException whenever ignore case is on.
        if (_customName == null) {
            _customName = (String) getFilterMap()
                    .get(DefaultFilterManager.DATA_CUSTOM_NAME);
            if (_ignoreCase) {
                _customName = _customName.toUpperCase().toLowerCase();
            }
        }
        // When the request names the custom filter, a new empty list is built on each call rather
        // than taken from the registered filters, so a filter added under the same id is never
        // returned here.
        OperationElementSimpleFilter result = null;
        if (name.equals(_customName)) {
            result = new OperationElementFilterList();
            result.setName(ServiceManagerHolder.get().getResourceBundle()
                    .getString(DATA_CUSTOM_NAME));
            result.setId(_customName);
        } else {
            result = (OperationElementSimpleFilter) _filters.get(name);
        }
        LogHolder.debug("Filter named ", name, " is ", result);
        return result;
    }

    @Override
    public OperationElementFilterList getCancelCheckOutFilter() 
        throws CADPDMException {
        return OperationElementFilterHelper
            .newEnablerFilterList("filters.cancelcheckout");
    }


    /**
     * This method returns the basic CAD check in filter list.
     */
    @Override
    public OperationElementFilterList getCheckInFilter()
            throws CADPDMException {
        return OperationElementFilterHelper.newEnablerFilterList("filters.checkin");
    }

    /**
     * Returns the filter used to find the <i>operand</i>, the entity on
     * which the check in operation will take place.
     *
     * @see #setCheckInOperandFilter
     */
    @Override
    public OperationElementFilter getCheckInOperandFilter() {
        return _checkInOperandFilter;
    }

    /**
     * This method returns the basic CAD check out filter list.
     */
    @Override
    public OperationElementFilterList getCheckOutFilter()
            throws CADPDMException {
        return OperationElementFilterHelper.newEnablerFilterList("filters.checkout");
    }

    /**
     * This method returns the check out filter list with the
     * "include drawings" and "Implied by Top" filters disabled.
     */
    @Override
    public OperationElementFilterList getUpdateModelFilter()
            throws CADPDMException {
        // Each call builds a new list from getCheckOutFilter, so disabling entries here leaves the
        // check out list untouched. The cast fails if a subclass returns another list type.
        EnablerFilterList filterList = (EnablerFilterList) getCheckOutFilter();
        HashSet filtersToDisable = new HashSet();
        // Ids are collected first and disabled in a second pass, so the list is not changed while
        // it is being iterated.
        Iterator iter = filterList.getFilterIterator();
        while (iter.hasNext()) {
            OperationElementSimpleFilter f = (OperationElementSimpleFilter) iter
                    .next();
            String id = f.getId();
            // Matching ignores case, but the id is stored as found, so setEnabled gets the exact
            // spelling the list holds.
            if (id.equalsIgnoreCase("include drawings")
                    || id.equalsIgnoreCase("Implied by Top")) {
                filtersToDisable.add(id);
            }
        }

        Iterator filterIDIter = filtersToDisable.iterator();
        while (filterIDIter.hasNext()) {
            String id = (String) filterIDIter.next();
            filterList.setEnabled(id, false);
        }
        return filterList;
    }

    /**
     * Returns the filter used to find the <i>operand</i>
     * for the check out operation. 
     *
     * @see #setCheckOutOperandFilter
     */
    @Override
    public OperationElementFilter getCheckOutOperandFilter() {
        return _checkOutOperandFilter;
    }

    @Override
    public com.solneno.cadpdm.OperationElementFilterList getUpdateFilter()
            throws CADPDMException {
        return OperationElementFilterHelper.newEnablerFilterList("filters.update");
    }

    @Override
    public OperationElementFilter getUpdateOperandFilter() {
        return _updateOperandFilter;
    }

    public static Map getFilterMap() {
        return _filterMap;
    }

    /**
     * This method returns the basic enabler filter list for the table view.
     */
    @Override
    public OperationElementFilterList getTableFilter()
            throws CADPDMException {
        return OperationElementFilterHelper.newEnablerTableFilterList("table.filter");
    }

    @Override
    public String getRequiredItemFilterName() {
        return null;
    }

    /**
     * Fills the table filter map from resource keys to filter ids.
     */
    protected void setFilterMap() {
        // Object type ids come from the resource bundle, so they change with the bundle's locale,
        // while the other ids are fixed strings.
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        // Table filter map
        _tableFilterMap.put(DATA_MODIFIED_IN_SESSION_NAME, "modified");
        _tableFilterMap.put(DATA_IN_SESSION_NAME, "insession");
        _tableFilterMap.put(DATA_ITEM_TYPE_NAME, "itemtypes");

        // object type
        _tableFilterMap.put(DATA_OBJECT_TYPE_DRAWING_NAME, rb
                .getString(DATA_OBJECT_TYPE_DRAWING_NAME));
        _tableFilterMap.put(DATA_OBJECT_TYPE_PART_NAME, rb
                .getString(DATA_OBJECT_TYPE_PART_NAME));
        _tableFilterMap.put(DATA_OBJECT_TYPE_ASSEMBLY_NAME, rb
                .getString(DATA_OBJECT_TYPE_ASSEMBLY_NAME));

        _tableFilterMap.put(DATA_NEW_INSESSION, "new");
        _tableFilterMap.put(DATA_CHECKEDOUT_BY_USER, "checked-out by user");
        _tableFilterMap.put(DATA_CHECKEDOUT_BY_OTHER_USER,
                            "checked-out by other user");
        // The released status id is put here, but no create method in this class registers a
        // filter under it.
        _tableFilterMap.put(DATA_RELEASED_STATUS, "released status");

        _tableFilterMap.put(DATA_TEXT_SEARCH_NAME, "textsearch");
        _tableFilterMap.put(DATA_NEW_REVISION_NAME, "new revision");
        _tableFilterMap.put(DATA_NEW_VERSION_NAME, "new version");
    }

    /**
     * Returns null for any key not put by setFilterMap, and for all keys if setFilterMap has not
     * run yet.
     */
    protected String getFilterID(String filter) {
        String result = null;
        result = (String) _tableFilterMap.get(filter);
        return result;
    }

    protected void createModifiedInSessionFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new ModifiedInSessionFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_MODIFIED_IN_SESSION_NAME));
        f.setId(getFilterID(DATA_MODIFIED_IN_SESSION_NAME));
        addFilter(f);
    }

    protected void createNewInSessionFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new NewInSessionFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_NEW_INSESSION));
        f.setId(getFilterID(DATA_NEW_INSESSION));
        addFilter(f);
    }

    protected void createCheckedOutByUserFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new CheckedOutByUserFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_CHECKEDOUT_BY_USER));
        f.setId(getFilterID(DATA_CHECKEDOUT_BY_USER));
        addFilter(f);
    }

    protected void createCheckedOutByOtherUserFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new CheckedOutByOtherUserFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_CHECKEDOUT_BY_OTHER_USER));
        f.setId(getFilterID(DATA_CHECKEDOUT_BY_OTHER_USER));
        addFilter(f);
    }

    protected void createInSessionFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new InSessionFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_IN_SESSION_NAME));
        f.setId(getFilterID(DATA_IN_SESSION_NAME));
        addFilter(f);
    }

    protected void createItemTypeFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new ItemTypeFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_ITEM_TYPE_NAME));
        f.setId(getFilterID(DATA_ITEM_TYPE_NAME));
        addFilter(f);
    }

    // Does nothing by default.
    protected void createObjectTypeFilter() {
    }

    /**
     * No condition is set, so matching depends on how OperationElementFilter behaves without one.
     */
    protected void createSearchTextFilter() {
        OperationElementFilter f = new OperationElementFilter();
        // No condition is set on this filter.
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_TEXT_SEARCH_NAME));
        f.setId(getFilterID(DATA_TEXT_SEARCH_NAME));
        addFilter(f);
    }

    @Override
    public String getInSessionFilterName() {
        return getFilterID(DefaultFilterManager.DATA_IN_SESSION_NAME);
    }

    @Override
    public String getModifiedInSessionFilterName() {
        return getFilterID(DefaultFilterManager.DATA_MODIFIED_IN_SESSION_NAME);
    }

    @Override
    public String getNewInSessionFilterName() {
        return getFilterID(DefaultFilterManager.DATA_NEW_INSESSION);
    }

    @Override
    public String getCheckedOutByUserFilterName() {
        return getFilterID(DefaultFilterManager.DATA_CHECKEDOUT_BY_USER);
    }

    @Override
    public String getCheckedOutByOtherUserFilterName() {
        return getFilterID(DefaultFilterManager.DATA_CHECKEDOUT_BY_OTHER_USER);
    }

    @Override
    public String getReleaseStatusFilterName() {
        return getFilterID(DefaultFilterManager.DATA_RELEASED_STATUS);
    }

    @Override
    public String getItemTypeFilterName() {
        return getFilterID(DefaultFilterManager.DATA_ITEM_TYPE_NAME);
    }

    @Override
    public String getTextSearchFilterName() {
        return getFilterID(DefaultFilterManager.DATA_TEXT_SEARCH_NAME);
    }

    @Override
    public String getIncludeDrawingFilterName() {
        return null;
    }

    protected void createNewRevisionFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new LaterRevisionFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_NEW_REVISION_NAME));
        f.setId(getFilterID(DATA_NEW_REVISION_NAME));
        addFilter(f);
    }

    protected void createNewVersionFilter() {
        OperationElementFilter f = new OperationElementFilter();
        f.setCondition(new LaterVersionFilterCondition());
        f.setName(ServiceManagerHolder.get().getResourceBundle().getString(
                DATA_NEW_VERSION_NAME));
        f.setId(getFilterID(DATA_NEW_VERSION_NAME));
        addFilter(f);
    }

    @Override
    public String getNewRevisionFilterName() {
        return getFilterID(DefaultFilterManager.DATA_NEW_REVISION_NAME);
    }

    @Override
    public String getNewVersionFilterName() {
        return getFilterID(DefaultFilterManager.DATA_NEW_VERSION_NAME);
    }

    @Override
    public String getNoDrawingsFilterName() {
        return null;
    }

    @Override
    public String getNoImpliedDrawingsFilterName() {
        return null;
    }
}
