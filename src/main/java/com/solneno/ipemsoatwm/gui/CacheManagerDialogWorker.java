/*
 * Runs the refreshes behind a cache manager dialog for the current cache workspace. doRefresh
 * resolves the workspace directory and hands it to executeAddDirectory, which gets a cache-manager
 * add-from-directory operation from the synchronization handler and runs it under a monitor.
 * refreshTableRowsFromRegistryOnly takes another path and runs a RefreshWorkspaceCommand over the
 * same directory. Both paths are given the one refreshed-models set that getRefreshedModels
 * returns.
 */
package com.solneno.ipemsoatwm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.soa.RefreshWorkspaceCommand;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class CacheManagerDialogWorker
{
    /**
     * Starts empty and is replaced by a non-null constructor argument, so the caller's own set is
     * used, not a copy, and the field is never null.
     */
    private HashSet<CADIdentifier> _refreshedModels = new HashSet<CADIdentifier>();

    public CacheManagerDialogWorker(HashSet<CADIdentifier> refreshedModels)
    {
        if (refreshedModels != null) {
            _refreshedModels = refreshedModels;
        }
    }

    /**
     * Any exception from resolving the path or running the operation is caught, logged at error
     * level and not rethrown, so callers get no failure signal, not even for a cancel or pause.
     */
    public void doRefresh(ArrayList elementsToRefresh, SyncCollection c)
    {
        LogHolder.entering("CacheManagerDialogWorker.doRefresh");

        ServiceManager sm = ServiceManagerHolder.get();
        SOAServiceManager ism = SOAServiceManagerHolder.get();
        SOARefreshManager rm = ism.getSOARefreshManager();

        //workspace is refreshing, let's time it
        if (!LogHolder.isPerfSumInProgress())
        {
			// A summary is only begun when none is running, so a refresh inside an already timed
			// flow adds to the outer summary and does not restart it.
			LogHolder.log(Log.INFO, "PERF: TCM Dialog refresh begins");
			LogHolder.beginPerfSum();
        }

        // The refresh manager is reset before the path is resolved, so it is cleared even when the
        // steps after it fail.
        rm.reset();
        try
        {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            File dir = fileSanitizer.newFile(sm.getCacheWorkspaceManager().getCurrentWorkspacePath());
            // The caller's elements become the displayed elements, and no table filter is applied.
            this.executeAddDirectory(dir, c, true, elementsToRefresh, null);
        }
        catch (Exception e)
        {
            LogHolder.log(Log.ERROR, e);
        }

        LogHolder.exiting("CacheManagerDialogWorker.doRefresh");

    }
    /**
     * The operation uses the filter manager's update-operand filter and the shared
     * refreshed-models set, and it runs with a monitor tied to c. Cancel, pause and CADPDM
     * exceptions reach the caller.
     */
    public void executeAddDirectory(
             File dir
            , OperationCollection c
            , boolean refreshGUI
            , ArrayList displayedElements
            , EnablerTableFilterList tableFilter) throws UserCancelException
                                      , UserPauseException
                                      , CADPDMException
    {
        ServiceManager sm = ServiceManagerHolder.get();

        SynchronizationHandler sh = sm.getSynchronizationHandler();
        OperationElementSimpleFilter f = sm.getFilterManager().getUpdateOperandFilter();
        InterruptibleOperation op = sh.addFromDirectoryForCacheManager(dir, f, c, tableFilter, _refreshedModels, displayedElements);
        InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
    }
    public void refreshTableRowsFromRegistryOnly(SyncCollection c)
    {
        LogHolder.log(Log.DEBUG, "Refreshing TCM dialog table rows");

        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File targetDirectory = fileSanitizer.newFileLogError(ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspacePath());
        // For example, once doRefresh has begun a summary and it is still running, this becomes
        // false and the command runs with its own perf logging off.
        boolean enablePerfLog = true;
        //save time if in Perf summary already
        if (LogHolder.isPerfSumInProgress())
        {
            enablePerfLog = false;
        }
        RefreshWorkspaceCommand cmd = new RefreshWorkspaceCommand(c, targetDirectory, true,
                this._refreshedModels, enablePerfLog);
        cmd.execute();
        LogHolder.log(Log.DEBUG, "TCM dialog table rows refresh Complete.");
    }
    /**
     * Returns the refreshed models.
     *
     * @return HashSet of CADIdentifier objects that have been refreshed.
     */
    public HashSet<CADIdentifier> getRefreshedModels()
    {
        // Returns the live set, so any change by the caller affects later refreshes.
        return _refreshedModels;
    }
}
