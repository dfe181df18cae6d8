package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * {@code SOAReservedCollector} is an {@code InterruptibleOperation} and search operation that delegates to a
 * query search collector to gather collections of reserved datasets.
 */
public class SOAReservedCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation {

    private static final String MSG_PROGRESS = "com.solneno.cadpdm.soa.SOAReservedCollector.msgProgress";
    private static final String DATA_DATASET_QUERY = "com.solneno.cadpdm.soa.SOAReservedCollector.dataDatasetQry";

    /** the base set of entry names - static after first search, shared among search collector clients */
    private static String[] _entryNames = null;

    /** operation collection - null for subcollector */
    private OperationCollection _collection = null;

    /** operation collection parent element */
    private OperationElement _parent = null;

    /** operation collection element - used for subcollectors */
    private ArrayList _elements = null;

    /** our delegate */
    private SOAQuerySearchCollector _delegate = null;

    /** limit */
    private int _limit = -1;

    /**
     * Creates a new {@code SOAReservedCollector} instance.
     *
     * @param c the collection. {@code null} for sub-collectors.
     * @param parent the parent element - the sub-collector will flush all elements that are descended from the parent.
     */
    public SOAReservedCollector(OperationCollection c, OperationElement parent) {
        _collection = c;
        _parent = parent;
    }

    /**
     * Creates a new {@code SOAReservedCollector} instance.
     *
     * @param c the collection - used to flush elements in sub-collectors.
     * @param parent the parent element - the sub-collector will flush all elements that are descended from the parent.
     * @param elements the elements of this collection - used to flush elements in sub-collectors.
     */
    public SOAReservedCollector(OperationCollection c, OperationElement parent, ArrayList elements) {
        _collection = c;
        _parent = parent;
        _elements = elements;
    }

    /**
     * @see com.solneno.cadpdm.InterruptibleOperation#hasMore()
     */
    public boolean hasMore() {
        boolean result = false;
        // Reports more work until the delegate exists, so the first execute() call is what
        // triggers initialization.
        if (_delegate == null || _delegate.hasMore()) {
            result = true;
        }
        return result;
    }

    /**
     * @see com.solneno.cadpdm.InterruptibleOperation#execute()
     */
    public boolean execute() throws CADPDMException, UserCancelException, UserPauseException {
        initialize();
        // initialize() is called on every execute(); after the first call it only checks for
        // cancellation and returns.
        return _delegate.execute();
    }

    /**
     * @see com.solneno.cadpdm.InterruptibleOperation#executeWithMonitor()
     */
    public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException {
        ServiceManager sm = ServiceManagerHolder.get();
        String msg = sm.getResourceBundle().getString(MSG_PROGRESS);
        // A total of -1 starts the monitor without a known amount of work, because the result
        // count is not known up front.
        sm.getOperationMonitor().start(msg, -1);
        return execute();
    }

    /**
     * @see com.solneno.cadpdm.InterruptibleOperation#getLimit()
     */
    public int getLimit() {
        return _limit;
    }

    /**
     * @see com.solneno.cadpdm.InterruptibleOperation#setLimit(int)
     */
    public void setLimit(int limit) {
        // The limit is kept even before the delegate exists, and initialize() copies it onto the
        // delegate once that is created.
        _limit = limit;
        if (_delegate != null) {
            _delegate.setLimit(limit);
        }
        LogHolder.debug("SOAReservedCollector limit set to ", LogHolder.wrap(limit));
    }

    /**
     * Initialize the collector for searching.
     *
     * @throws CADPDMException if problem during initialization.
     * @throws UserCancelException if user canceled operation.
     */
    private void initialize() throws CADPDMException, UserCancelException {
        ServiceManager sm = ServiceManagerHolder.get();
        OperationMonitor om = sm.getOperationMonitor();
        // Cancellation is checked before any setup work, and again after the query is fetched and
        // the delegate is built.
        om.handleCancel();

        // if we've already initialized, that's it - we're ready to go
        if (_delegate != null) {
            return;
        }

        // create the delegate based on the base query (if needed) and the userid
        String userID = getUserID();
        // A null user ID means there is no logged-in user. This is treated as a programming error,
        // not a PDM error.
        if (userID == null) {
            throw new ProgrammerException("Must connect to Teamcenter before searching for reserved datasets");
        }

        ResourceBundle rb = sm.getResourceBundle();
        SOASavedQueryManager qm = SOAServiceManagerHolder.get().getSOASavedQueryManager();
        ImanQuery q = qm.getQuery(rb.getString(DATA_DATASET_QUERY));

        // The entry names are cached in a static field with no synchronization, so concurrent
        // first calls may each build them. The last write wins, which is harmless only if both
        // resolve to the same array.
        if (_entryNames == null) {
            // the base set of entry names is not initialized - do so now (static, hence shared among threads)
            List names = new ArrayList(1);
            names.add("user_id");
            // Only the "user_id" entry of the dataset query is used, and its value is supplied per
            // search from entryValues.
            _entryNames = SOAQuerySearchCollector.getEntryNames(q, names);
        }

        // The order of the values must match _entryNames, which holds just the single user-id
        // entry.
        String[] entryValues = new String[] { userID };
        // With an explicit element list, the delegate flushes those elements; with none, it
        // maintains the flush cache itself.
        if (_elements != null) {

            // subcollector - explicitly set the element list
            _delegate = new SOAQuerySearchCollector(q, _entryNames, entryValues, _collection, _parent, _elements, false);
        } else {

            // collection - allow the delegate to automatically update the flush cache
            _delegate = new SOAQuerySearchCollector(q, _entryNames, entryValues, _collection, _parent, null, false);
        }

        _delegate.setLimit(_limit);

        om.handleCancel();
    }

    /**
     * Gets the current userID in Teamcenter.
     *
     * @return the userID, or {@code null} if the current Teamcenter user is not valid.
     * @throws CADPDMException if Teamcenter not initialized.
     */
    public static String getUserID() throws CADPDMException {
        String result = null;
        // The cast assumes the active PDM connection is an SOAConnection.
        SOAConnection c = (SOAConnection) ServiceManagerHolder.get().getPDMConnection();
        User u = c.getUser();
        if (u != null) {
            result = getUserID(u);
        }
        return result;
    }

    /**
     * Utility method to get the userID for the specified user.
     *
     * @param u the user.
     * @return the userID.
     * @throws CADPDMException if error querying user ID
     */
    public static String getUserID(User u) throws CADPDMException {
        // The empty default is never returned, since a load failure throws instead.
        String result = "";
        try {
            result = u.get_user_id();
        } catch (NotLoadedException e) {
            // An unloaded user_id property is reported as a PDMException, with the original
            // exception kept as the cause.
            throw new PDMException("Error querying user ID", e);
        }
        return result;
    }
}
