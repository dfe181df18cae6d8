/*
 * Builds and runs a simple search over saved queries. From an item ID, item name, revision,
 * dataset name and dataset type, initialize picks what kind of object to find. It then looks up a
 * saved query by a name read from the resource bundle and hands the entry names and values to a
 * SOAQuerySearchCollector, which does the collecting. That delegate is built once, on the first
 * execute; later calls reuse it. Static flags pick which of three stored search scopes
 * getSearchType returns, and every instance shares them.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringMatch;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Each instance owns one delegate search; the criteria fields are read when that delegate is
 * built, so setting them later has no effect.
 */
public class SOASimpleSearchCollector implements InterruptibleOperation,
        InterruptibleOperationHelper.SearchOperation {
    /**
     * Resource key of the progress text that executeWithMonitor passes to the operation monitor.
     */
    private static final String MSG_PROGRESS =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.msgProgress";

    /**
     * Six wildcard keys in pairs; pattern match style 1 or 2 picks its own pair, and any other
     * style value falls back to the style 3 pair.
     */
    private static final String DATA_PATTERN_STYLE1_ANY_CHARACTER =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataPatternStyle1AnyCharacter";

    private static final String DATA_PATTERN_STYLE1_ANY_STRING =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataPatternStyle1AnyString";

    private static final String DATA_PATTERN_STYLE2_ANY_CHARACTER =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataPatternStyle2AnyCharacter";

    private static final String DATA_PATTERN_STYLE2_ANY_STRING =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataPatternStyle2AnyString";

    private static final String DATA_PATTERN_STYLE3_ANY_CHARACTER =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataPatternStyle3AnyCharacter";

    private static final String DATA_PATTERN_STYLE3_ANY_STRING =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataPatternStyle3AnyString";

    /**
     * Resource key of the folder-name format that newName fills with five arguments.
     */
    private static final String DATA_NAME_FORMAT =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataNameFmt";

    /**
     * Each query key resolves through the resource bundle to the name handed to
     * SOASavedQueryManager.getQuery.
     */
    private static final String DATA_ITEM_QUERY =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataItemQry";

    private static final String DATA_ITEM_WITH_DATASET_TYPE_QUERY =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataItemWithDatasetTyepQry";

    private static final String DATA_REVISION_QUERY =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataRevQry";

    private static final String DATA_DATASET_QUERY =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataDatasetQry";

    private static final String DATA_JTDATASET_QUERY =
        "com.solneno.cadpdm.soa.SOASimpleSearchCollector.dataJTDatasetQry";

    // 对象定义， 根据 whatToFind 属性辨别
    private final int FIND_ITEMS = 1;

    private final int FIND_ITEM_REVISIONS = 2;

    private final int FIND_DATASETS = 3;

    private final int FIND_JTDATASETS = 4;

    private final int FIND_ITEMNAMES = 5;

    private final int FIND_ITEMS_WITH_DATASET_TYPE = 6;

    /**
     * Scope codes stored by setSearchType and returned by getSearchType; they share the values 1
     * and 2 with the FIND_ codes but form a separate set.
     */
    private static final int ITEM_SEARCH = 1;

    private static final int DATASET_SEARCH = 2;

    // for search object range
    private static int _searchTypeCheckOut = ITEM_SEARCH;

    /**
     * _searchTypeUDF is used while _isUDF is true, _searchTypeAssembleComp while only
     * _isAssembleComp is true, and the check-out slot otherwise.
     */
    private static int _searchTypeUDF = ITEM_SEARCH;

    private static int _searchTypeAssembleComp = ITEM_SEARCH;

    /**
     * _isUDF takes precedence over _isAssembleComp in both setSearchType and getSearchType; being
     * static, the flags affect every instance that has not yet initialized.
     */
    private static boolean _isUDF = false;

    private static boolean _isAssembleComp = false;

    /**
     * A null or empty criterion is left out of the query; initialize may replace an empty _itemID
     * or _datasetName with "*".
     */
    private String _itemID = null;

    private String _itemName = null;

    private String _rev = null;

    private String _datasetName = null;

    private PDMType _datasetType = null;

    /**
     * Only consulted once an item search is chosen, where it switches the query to
     * FIND_ITEMS_WITH_DATASET_TYPE.
     */
    private PDMType _itemWithDatasetType = null;

    // 用于匹配命令对应的参数字符
    private StringMatch _itemIDMatcher = null;

    /**
     * Built in initialize; of the four matchers, only the item ID and revision matchers are handed
     * to the delegate.
     */
    private StringMatch _itemNameMatcher = null;

    private StringMatch _revMatcher = null;

    private StringMatch _datasetNameMatcher = null;

    // 获取检索对象 type
    private String[] _dsTypes = null;

    // 检索类型 [1-6]
    private int _whatToFind = this.FIND_DATASETS;

    // check datasets(即对象选择 FIND_DATASETS)
    private boolean _findDatasets = false;

    /**
     * Results go into _collection, or into _ec when that is set; a non-null _parent marks a nested
     * search and changes how the target is chosen.
     */
    private OperationCollection _collection = null;

    private OperationElement _parent = null;

    /**
     * Stays null until the first initialize, which is why hasMore answers true before any execute.
     */
    private SOAQuerySearchCollector _op = null;

    /**
     * -1 by default; kept here so a limit set before the delegate exists still reaches it in
     * initialize.
     */
    private int _limit = -1;

    // 传递过来的元素收集器
    private SOAElementCollector _ec = null;

    /**
     * Leaves item name and _ec null, so the delegate is built on the collection path.
     */
    public SOASimpleSearchCollector(String itemID, String rev,
            PDMType datasetType, String datasetName,
            OperationCollection c, OperationElement parent) {
        _itemID = itemID;
        _rev = rev;
        _datasetType = datasetType;
        _datasetName = datasetName;
        _collection = c;
        _parent = parent;
    }

    public SOASimpleSearchCollector(String itemID, String itemName, String rev,
            PDMType datasetType, String datasetName,
            OperationCollection c, OperationElement parent) {
        _itemID = itemID;
        _itemName = itemName;
        _rev = rev;
        _datasetType = datasetType;
        _datasetName = datasetName;
        _collection = c;
        _parent = parent;
    }

    public SOASimpleSearchCollector(String itemID, String itemName, String rev,
            PDMType datasetType, String datasetName, PDMType itemWithDatasetType,
            OperationCollection c, OperationElement parent) {
        _itemID = itemID;
        _itemName = itemName;
        _rev = rev;
        _datasetType = datasetType;
        _datasetName = datasetName;
        _itemWithDatasetType = itemWithDatasetType;
        _collection = c;
        _parent = parent;
    }

    /**
     * Results go through the given element collector; when there is no parent, ec must be
     * non-null, since it is told to add results as roots.
     */
    public SOASimpleSearchCollector(String itemID, String rev,
            PDMType datasetType, String datasetName, SOAElementCollector ec,
            OperationCollection c, OperationElement parent) {
        _itemID = itemID;
        _rev = rev;
        _datasetType = datasetType;
        _datasetName = datasetName;
        _ec = ec;
        _parent = parent;
        _collection = c;

        // 如果不嵌套， 判断为根元素进行添加
        if (_parent == null) {
            _ec.setAddAsRoot(true);
        }
    }

    /**
     * True before the first execute; after that it mirrors the delegate, so a caller loop runs
     * execute at least once.
     */
    public boolean hasMore() {
        boolean result = false;
        if (_op == null || _op.hasMore()) {
            result = true;
        }
        return result;
    }

    /**
     * The first call builds the delegate through initialize; each call checks for cancel and then
     * returns the delegate's own result.
     */
    public boolean execute() throws CADPDMException, UserCancelException,
            UserPauseException {
        boolean result = false;

        initialize();
        result = _op.execute();

        return result;
    }

    /**
     * Starts the operation monitor with the progress text and -1 as its size argument before
     * running a normal execute.
     */
    public boolean executeWithMonitor() throws CADPDMException,
            UserCancelException, UserPauseException {
        ServiceManager sm = ServiceManagerHolder.get();
        String msg = sm.getResourceBundle().getString(MSG_PROGRESS);
        sm.getOperationMonitor().start(msg, -1);

        return execute();
    }

    public int getLimit() {
        return _limit;
    }

    /**
     * Forwards to the delegate if it already exists; otherwise initialize applies the stored
     * value.
     */
    public void setLimit(int limit) {
        _limit = limit;
        if (_op != null) {
            _op.setLimit(limit);
        }

        LogHolder.debug("SOASimpleSearchCollector limit set to ",
                LogHolder.wrap(limit));
    }

    // execute 初始化执行
    private void initialize() throws CADPDMException, UserCancelException {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        // Cancel is checked on every execute, but the early return means the criteria are decided
        // only once per instance.
        om.handleCancel();
        if (_op != null) {
            return;
        }

        String anyString = getAnyStringWildcard();
        String anyChar = getAnyCharWildcard();

        LogHolder.debug("Simple search uses ", anyString, " for string wildcard, ",
                anyChar, " for character wildcard");

        // Wildcards are set on StringMatch through a static call before the matchers below are
        // created.
        StringMatch.setWildCard(anyString, anyChar);
        SOAServiceManager ssm = SOAServiceManagerHolder.get();
        boolean ignoreCase = ssm.getSOAPreferenceManager()
                .getIgnoreCaseOnSearch();

        LogHolder.debug("Simple search criteria: item ID = \"", _itemID,
                "\", revision = \"", _rev, "\", name = \"", _datasetName,
                "\", type = ", _datasetType);

        // 设置用于匹配命令的包含通配符字符串， 进入哪个分支(检索范围)
        _itemIDMatcher = new StringMatch(_itemID, ignoreCase);
        _itemNameMatcher = new StringMatch(_itemName, ignoreCase);

        _revMatcher = new StringMatch(_rev, ignoreCase);
        _datasetNameMatcher = new StringMatch(_datasetName, ignoreCase);

        // 无指定类型， 则使用类型映射中的所有类型
        if (_datasetType == null) {
            // With no type given, every PDM type string from the type map is used.
            _dsTypes = sm.getTypeMap().toPDMStringArray();
        } else {
            _dsTypes = new String[] { _datasetType.getString() };
        }

        // 指定检索对象名
        assignName(anyString);
        // 默认检索对象为数据集
        _whatToFind = FIND_DATASETS;

        // The DirectModel type (compared ignoring case) selects the JT dataset query, though later
        // steps can still override it.
        if (_datasetType != null
                && _datasetType.getString().equalsIgnoreCase("DirectModel")) {
            _whatToFind = FIND_JTDATASETS;
        }

        // For a nested search not forced to datasets, with a wildcard-only dataset name and no
        // type: e.g. parent folder, ID "AB*", revision "*" gives FIND_ITEMS; a concrete revision
        // such as "A" gives FIND_ITEM_REVISIONS.
        if (!_findDatasets && _parent != null
                && StringMatch.hasOnlyWildCard(_datasetName)
                && _datasetType == null) {

            if ((!ObjectUtil.isEmpty(_itemID))
                    && StringMatch.hasOnlyWildCard(_rev)) {
                _whatToFind = FIND_ITEMS;
            } else if (!ObjectUtil.isEmpty(_rev)) {
                _whatToFind = FIND_ITEM_REVISIONS;
            }
        }

        // 用户没有设置 id 、name 时按检索范围判断检索类型
        if (ObjectUtil.isEmpty(_itemID) && ObjectUtil.isEmpty(_datasetName)
                && ObjectUtil.isEmpty(_itemName)) {
            // With no ID, dataset name or item name, the stored scope decides; e.g. DATASET_SEARCH
            // sets _datasetName to "*" and FIND_DATASETS, overriding any earlier choice, JT
            // included. The folder name was already assigned from the empty values.
            switch (getSearchType()) {
            case ITEM_SEARCH:
                _itemID = "*";
                _whatToFind = FIND_ITEMS;
                break;
            case DATASET_SEARCH:
                _datasetName = "*";
                _whatToFind = FIND_DATASETS;
                break;
            default:
                _itemID = "*";
                _whatToFind = FIND_ITEMS;
            }
        }
        // 用户设置 id ， 并存在 UDF ， 检索范围是 item
        else if (_isUDF && getSearchType() == ITEM_SEARCH
                && (!ObjectUtil.isEmpty(_itemID) || !ObjectUtil
                        .isEmpty(_itemName))) {
            // In UDF context with item scope, any ID or name means an item search, even if a
            // revision or dataset name is also given.
            _whatToFind = FIND_ITEMS;
        } else if (!ObjectUtil.isEmpty(_itemName)) {
            // A name alone finds items; a name with a dataset name, revision or type finds
            // datasets, which replaces a JT choice too.
            if (ObjectUtil.isEmpty(_datasetName) && ObjectUtil.isEmpty(_rev)
                    && ObjectUtil.isEmpty(_datasetType)) {
                _whatToFind = FIND_ITEMS;
            } else {
                _whatToFind = FIND_DATASETS;
            }
        }

        // Runs after every branch above, so any item search plus a dataset type uses the
        // item-with-dataset-type query.
        if (_whatToFind == FIND_ITEMS && !ObjectUtil.isEmpty(_itemWithDatasetType)) {
            _whatToFind = FIND_ITEMS_WITH_DATASET_TYPE;
        }

        // 通过对象确定检索内容， 进行后续检索
        ResourceBundle rb = sm.getResourceBundle();
        SOASavedQueryManager qm = ssm.getSOASavedQueryManager();
        // 检索条件
        ImanQuery q = null;
        // Parallel lists: each attribute key is added with its value at the same index, so names
        // and values line up for the delegate.
        List attrList = new ArrayList();
        List valueList = new ArrayList();

        // 对象检索
        switch (_whatToFind) {
        case FIND_ITEMS:
            q = qm.getQuery(rb.getString(DATA_ITEM_QUERY));
            // The size is only an initial capacity; both criteria may be added and the lists grow.
            attrList = new ArrayList(1);
            valueList = new ArrayList(1);
            if (!ObjectUtil.isEmpty(_itemID)) {
                attrList.add("item_id");
                valueList.add(_itemID);
            }

            if (!ObjectUtil.isEmpty(_itemName)) {
                attrList.add("item_name");
                valueList.add(_itemName);
            }
            break;
        case FIND_ITEMS_WITH_DATASET_TYPE:
            q = qm.getQuery(rb.getString(DATA_ITEM_WITH_DATASET_TYPE_QUERY));
            attrList = new ArrayList(1);
            valueList = new ArrayList(1);
            if (!ObjectUtil.isEmpty(_itemID)) {
                attrList.add("item_id");
                valueList.add(_itemID);
            }

            if (!ObjectUtil.isEmpty(_itemName)) {
                attrList.add("item_name");
                valueList.add(_itemName);
            }

            if (!ObjectUtil.isEmpty(_itemWithDatasetType)) {
                // These attribute keys, not query entry names, are what getEntryNames receives
                // along with the query.
                attrList.add("datasettype_name");
                valueList.add(_itemWithDatasetType.getString());
            }
            break;
        case FIND_ITEM_REVISIONS:
            q = qm.getQuery(rb.getString(DATA_REVISION_QUERY));
            attrList = new ArrayList(2);
            valueList = new ArrayList(2);
            if (!ObjectUtil.isEmpty(_itemID)) {
                attrList.add("item_id");
                valueList.add(_itemID);
            }

            if (!ObjectUtil.isEmpty(_rev)) {
                attrList.add("item_revision_id");
                valueList.add(_rev);
            }
            break;
        // 检索数据集
        case FIND_DATASETS:
            q = qm.getQuery(rb.getString(DATA_DATASET_QUERY));
            attrList = new ArrayList(4);
            valueList = new ArrayList(4);

            if (!ObjectUtil.isEmpty(_itemID)) {
                attrList.add("item_id");
                valueList.add(_itemID);
            }

            if (!ObjectUtil.isEmpty(_itemName)) {
                attrList.add("item_name");
                valueList.add(_itemName);
            }

            if (!ObjectUtil.isEmpty(_rev)) {
                attrList.add("item_revision_id");
                valueList.add(_rev);
            }

            if (!ObjectUtil.isEmpty(_datasetName)) {
                attrList.add("object_name");
                valueList.add(_datasetName);
            }

            if (_datasetType != null) {
                attrList.add("object_type");
                valueList.add(_datasetType.getString());
            }
            break;
        // 对应 jt 检索
        case FIND_JTDATASETS:
            // Same criteria as the dataset case; only the saved query differs, and it is looked up
            // after the lists are filled.
            attrList = new ArrayList(4);
            valueList = new ArrayList(4);

            if (!ObjectUtil.isEmpty(_itemID)) {
                attrList.add("item_id");
                valueList.add(_itemID);
            }

            if (!ObjectUtil.isEmpty(_itemName)) {
                attrList.add("item_name");
                valueList.add(_itemName);
            }

            if (!ObjectUtil.isEmpty(_rev)) {
                attrList.add("item_revision_id");
                valueList.add(_rev);
            }

            if (!ObjectUtil.isEmpty(_datasetName)) {
                attrList.add("object_name");
                valueList.add(_datasetName);
            }

            if (_datasetType != null) {
                attrList.add("object_type");
                valueList.add(_datasetType.getString());
            }

            q = qm.getQuery(rb.getString(DATA_JTDATASET_QUERY));
            break;
        default:
            // The steps above assign only 1, 2, 3, 4 or 6, so this catches any other code.
            throw new ProgrammerException("Unknown object type " + _whatToFind);
        }

        // 获取查询条件的内部名
        String[] names = SOAQuerySearchCollector.getEntryNames(q, attrList);
        // 转换为 string 类型
        String[] values = (String[]) valueList.toArray(new String[names.length]);

        // With no element collector the delegate fills the collection; otherwise it writes through
        // _ec under _parent.
        _op = (_ec == null) ? new SOAQuerySearchCollector(q, names, values, _collection,
                _parent, null) : new SOAQuerySearchCollector(q, names, values, _parent, _ec);
        // 设置 id 、 revisionId模糊匹配 or 精确匹配
        _op.setItemID(_itemIDMatcher);
        _op.setRevisionID(_revMatcher);
        // Forwards the limit stored here, so a setLimit call made before execute still applies.
        _op.setLimit(_limit);

        // A second cancel check, so a cancel raised while the query was being prepared stops
        // before the delegate runs.
        om.handleCancel();
    }

    // 按检索条件设置文件夹名称
    private void assignName(String anyString) {
        // Only a folder parent, or a folder collection when there is no parent, gets a name; any
        // other target is left as is.
        if (_parent != null) {
            if (_parent instanceof SOAFolderElement) {
                ((SOAFolderElement)_parent).setFolderName(newName(anyString));
            }
        } else if (_collection instanceof SOAFolderCollection) {
            ((SOAFolderCollection)_collection).setFolderName(newName(anyString));
        }
    }

    // 检索对象名
    private String newName(String anyString) {
        // Empty ID, name or revision shows as the wildcard, while empty dataset name or type shows
        // as ""; e.g. ID "AB*" alone with "*" gives {"AB*","*","*","",""}.
        String[] args = { ObjectUtil.isEmpty(_itemID) ? anyString : _itemID,
                ObjectUtil.isEmpty(_itemName) ? anyString : _itemName,
                ObjectUtil.isEmpty(_rev) ? anyString : _rev,
                ObjectUtil.isEmpty(_datasetName) ? "" : _datasetName,
                (_datasetType == null) ? "" : _datasetType.getString() };

        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        // Fills the DATA_NAME_FORMAT entry from the bundle with the five arguments in that order.
        return StringUtil.replace(rb, DATA_NAME_FORMAT, args);
    }

    // check 数据集设置检索
    public void setFindDatasets(boolean datasets) {
        // Must be called before the first execute; it only blocks the nested item/revision branch
        // in initialize.
        _findDatasets = datasets;
    }

    // 获取配置预定义的任意字符串通配符
    public static String getAnyStringWildcard() throws CADPDMException {
        // Reads the preference on each call, so a style change takes effect at the next
        // initialize.
        String anyString = null;
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        SOAPreferenceManager pm = SOAServiceManagerHolder.get()
                .getSOAPreferenceManager();
        switch (pm.getPatternMatchStyle()) {
        case 1:
            anyString = rb.getString(DATA_PATTERN_STYLE1_ANY_STRING);
            break;
        case 2:
            anyString = rb.getString(DATA_PATTERN_STYLE2_ANY_STRING);
            break;
        default:
            anyString = rb.getString(DATA_PATTERN_STYLE3_ANY_STRING);
        }

        return anyString;
    }

    // 获取配置预定义的单字符通配符
    public static String getAnyCharWildcard() throws CADPDMException {
        String anyChar = null;
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        SOAPreferenceManager pm = SOAServiceManagerHolder.get()
                .getSOAPreferenceManager();
        switch (pm.getPatternMatchStyle()) {
        case 1:
            anyChar = rb.getString(DATA_PATTERN_STYLE1_ANY_CHARACTER);
            break;
        case 2:
            anyChar = rb.getString(DATA_PATTERN_STYLE2_ANY_CHARACTER);
            break;
        default:
            anyChar = rb.getString(DATA_PATTERN_STYLE3_ANY_CHARACTER);

        }

        return anyChar;
    }

    // 配置存储检索范围
    public static void setSearchType(int n) {
        // Any n below 3 (e.g. 1, 2 or a negative) stores ITEM_SEARCH and 3 or more stores
        // DATASET_SEARCH, in the slot picked by the current flags, so set the flags first.
        if (n < 3) {
            if (_isUDF == true) {
                _searchTypeUDF = ITEM_SEARCH;
            } else if (_isAssembleComp == true) {
                _searchTypeAssembleComp = ITEM_SEARCH;
            } else {
                _searchTypeCheckOut = ITEM_SEARCH;
            }

        } else {
            if (_isUDF == true) {
                _searchTypeUDF = DATASET_SEARCH;
            } else if (_isAssembleComp == true) {
                _searchTypeAssembleComp = DATASET_SEARCH;
            } else {
                _searchTypeCheckOut = DATASET_SEARCH;
            }
        }
    }

    // 检索范围(item or dataset)
    public static int getSearchType() {
        // Uses the same precedence as setSearchType, so a value read here is the one stored under
        // the same flags.
        if (_isUDF == true) {
            return _searchTypeUDF;
        } else if (_isAssembleComp == true) {
            return _searchTypeAssembleComp;
        }
        return _searchTypeCheckOut;
    }

    public static void setUDF(boolean flag) {
        _isUDF = flag;
    }

    public static void setAssembleComp(boolean flag) {
        _isAssembleComp = flag;
    }

    public static boolean getUDF() {
        return _isUDF;
    }

    public static boolean getAssembleComp() {
        return _isAssembleComp;
    }
}
