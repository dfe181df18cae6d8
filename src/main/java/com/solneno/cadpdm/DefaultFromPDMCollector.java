/*
 * Wraps a delegate collector, by default one built by the PDM operation handler for the
 * collection, and runs it while the collection records each new element it adds. After a
 * successful run it resolves multiple PDM matches, sets default operands on the new elements and
 * updates operands. The collection is held weakly: if it has been collected, execute returns false
 * and does nothing. A user cancel removes the new elements and rethrows. A pause completes the
 * collection and rethrows. A CADPDMException goes to the synchronization handler's
 * resolveCheckOutError and is not rethrown.
 */
package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class DefaultFromPDMCollector implements InterruptibleOperation, InterruptibleOperationHelper.HierarchicalTraversalOperation
{
    /**
     * Prefilter specifies whether default operands are set on the
     * collection the first time through.  True means they WILL be set,
     * by calling setOperandDefault.
     */
    private boolean _prefilter = false;

    /**
     * Filter used for prefiltering using setOperandDefault.
     */
    private OperationElementSimpleFilter _operandFilter = null;

    /**
     * The actual collector is implemented by a delegate.
     */
    private InterruptibleOperation _delegate = null;
    /**
     * Weak so that this collector does not keep the collection alive.
     */
    private WeakReference _c = null;
    /**
     * Set by executeWithMonitor and cleared nowhere in this class, so later plain execute calls
     * also run the delegate with the monitor.
     */
    private boolean _useMonitor = false;


    public DefaultFromPDMCollector(boolean prefilter, OperationElementSimpleFilter f,
                                   OperationCollection c)
    {
        this(prefilter, f, c, false);
    }

    public DefaultFromPDMCollector(boolean prefilter, OperationElementSimpleFilter f,
                                   OperationCollection c, boolean forCacheManager)
    {
        // The cache-manager variant and the plain variant come from different PDM handler methods;
        // both results become the delegate.
        this((forCacheManager)
             ? ServiceManagerHolder.get().getPDMOperationHandler().addDependenciesForCacheManager(c, null)
             : ServiceManagerHolder.get().getPDMOperationHandler().addDependencies(c), prefilter , f, c);
    }


    public DefaultFromPDMCollector(InterruptibleOperation delegate,
                                   boolean prefilter, OperationElementSimpleFilter f,
                                   OperationCollection c)
    {
        _prefilter = prefilter;
        _operandFilter = f;
        _c = new WeakReference(c);

        _delegate = delegate;
    }

    public boolean hasMore()
    {
        return _delegate.hasMore();
    }

    public boolean execute() throws CADPDMException, UserCancelException, UserPauseException
    {
        OperationCollection c = getOperationCollection();
        if (c == null)
            return false;

        boolean result = false;
        LogHolder.entering("DefaultFromPDMCollector.execute");
        try
        {
            ServiceManager sm = ServiceManagerHolder.get();
            SynchronizationHandler sh = sm.getSynchronizationHandler();

            if(_prefilter)
            {
                // Cleared before the call, so the prefilter runs only on the first execute, even
                // if setOperandDefault throws.
                _prefilter = false;
                // A null third argument here, against newElements in completeCollection.
                sh.setOperandDefault(_operandFilter, c, null);
            }

            Collection newElements = new ArrayList();
            OperationMonitor om = sm.getOperationMonitor();
            // Registers the list that the collection fills with the elements added during this
            // run; the finally below unregisters it on every path.
            c.setNewElementCollection(this, newElements);
            try
            {
                if (_useMonitor)
                {
                    result = _delegate.executeWithMonitor();
                }
                else
                {
                    result = _delegate.execute();
                }

                // Checked after the delegate returns, so a cancel or pause raised here is handled
                // by the catches below as well.
                om.handleInterrupt();
            }
            catch (UserCancelException e)
            {
                // Cancel rolls back only the elements added during this run.
                c.removeAll(newElements, null);
                throw e;
            }
            catch (UserPauseException e)
            {
                completeCollection(newElements);
                throw e;
            }
            catch (CADPDMException e)
            {
                sh.resolveCheckOutError(e);
                // Completion is done here because result stays false, so the completion at the end
                // is skipped. The exception is swallowed, and updateOperands still runs.
                completeCollection(newElements);
            }
            finally
            {
                c.setNewElementCollection(this, null);
            }

            // A false result skips completion, so default operands are set only after a run that
            // returns true.
            if (result)
                completeCollection(newElements);

            // Runs on every path that does not throw, whether the result is true or false.
            sm.getPDMOperationHandler().updateOperands(c, newElements);
        }
        finally
        {
            LogHolder.exiting("DefaultFromPDMCollector.execute");
        }
        return result;
    }

    public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException
    {
        _useMonitor = true;
        return execute();
    }

    public int getLimit()
    {
        return _delegate.getLimit();
    }

    public void setLimit(int limit)
    {
        _delegate.setLimit(limit);
        LogHolder.debug("DefaultFromPDMCollector limit set to ", LogHolder.wrap(limit));
    }


    /**
     * Returns a pointer to the OperationCollection associated with
     * this command.  If it has been garbage collected, null will
     * be returned.
     */
    private OperationCollection getOperationCollection()
    {
        return (OperationCollection)_c.get();
    }

    /**
     * After a collection has been completed, resolves multiple PDM
     * matches in the collection and sets the default operands for the
     * new elements.
     */
    private void completeCollection(Collection newElements) throws CADPDMException, UserCancelException
    {
        OperationCollection c = getOperationCollection();
        SynchronizationHandler sh = ServiceManagerHolder.get().getSynchronizationHandler();

        // Check for multi PDM matches in the collection regardless of whether it
        // was done earlier.
        sh.resolveMultiPDMInfo(c);

        // Only the elements added in this run get default operands, unlike the prefilter call,
        // which passes null.
        sh.setOperandDefault(_operandFilter, c, newElements);
    }
}
