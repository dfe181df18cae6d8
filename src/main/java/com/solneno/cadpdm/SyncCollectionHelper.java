package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.io.File;

/**
 * The <code>SyncCollectionHelper</code> is a utility class that provides methods to assist in
 * various tasks common to all collections so that they don't each have to implement
 * the same methods from scratch.
 *
 */
public class SyncCollectionHelper {

    /**
     * Resource bundle keys, resolved through the service manager's bundle at naming time rather
     * than stored as text.
     */
    private static final String LABEL_CURRENT =  "com.solneno.cadpdm.SyncCollectionHelper.lblCurrent";
    private static final String LABEL_CHECK_OUTS = "com.solneno.cadpdm.SyncCollectionHelper.lblCheckOuts";
    private static final String LABEL_ALL = "com.solneno.cadpdm.SyncCollectionHelper.lblAll";
    private static final String LABEL_SELECTED = "com.solneno.cadpdm.SyncCollectionHelper.lblSelected";

    /**
     * Holds one of the SynchronizationHandler root source constants; starts at 0, which equals
     * NOT_IN_SESSION.
     */
    private int _rootCode;

    /**
     * Gets the root source value associated with this element (i.e., which
     * Synchronize operation was used to create the collection).
     * @return one of the <code>SynchronizationHandler</code> root source constants
     */
    public int getRootSource () {
        return _rootCode;
    }

    /**
     * Set the root source value associated with this element (i.e., which
     * Synchronize operation was used to create the collection).
     * @param roots the <code>SynchronizationHandler</code> constant reflecting the operation
     */
    public void setRootSource (int roots) {
        _rootCode = roots;
    }

    /**
     * Generate a name that reflects the roots associated with the collection.
     * @param c The collection to be named
     * @return The name of the collection
     */
    public String getName(SyncCollection c) {
        // Stays empty only when the code has no label and the collection has no target directory.
        String result = "";
        String key = null;
        switch (c.getRootSource()) {
            case SynchronizationHandler.CURRENT_IN_SESSION:
                key = LABEL_CURRENT;
                break;
            case SynchronizationHandler.CHECK_OUTS_IN_SESSION:
                key = LABEL_CHECK_OUTS;
                break;
            case SynchronizationHandler.ALL_IN_SESSION:
                key = LABEL_ALL;
                break;
            case SynchronizationHandler.SELECTED_IN_SESSION:
                key = LABEL_SELECTED;
                break;
            default:
                break;
        }

        // Root sources without a label, including NOT_IN_SESSION and every code above 4, are named
        // after the target directory instead.
        if (key == null) {
            File dir = c.getTargetDirectory();
            result = (dir == null) ? "" : dir.toString();
        }
        else {
            // A missing key here makes the bundle throw, so each label constant must have an
            // entry.
            result = ServiceManagerHolder.get().getResourceBundle().getString(key);
        }

        return result;
    }

    /**
     * Logs the root source at debug level.
     */
    public void log() {
        // Logs the raw integer code, not its label.
        LogHolder.debug("Root source: ", LogHolder.wrap(_rootCode));
    }

    /**
     * @see #log()
     * @return the debug message level (<b>4</b>)
     */
    public int getLogMessageLevel() {return 4;}
}
