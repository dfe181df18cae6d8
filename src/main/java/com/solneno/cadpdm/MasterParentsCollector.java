package com.solneno.cadpdm;

import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Utility class used to check out the Master Parents of a set of OperationElement objects.
 * A MasterParentsCollector object is an {@link InterruptibleOperation} object, so this
 * task can be interrupted.
 * <p>
 * This class takes a passed collection of {@link OperationElement} objects and
 * calls {@link PDMOperationHandler#addMasterParents(OperationElement,boolean)} for each such OperationElement.
 */
public class MasterParentsCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation {

	/**
	 * Maximum number of elements to be added.
	 * <p>
	 * See {@link #setLimit(int)} for the meaning of -1.
	 */
	private int _limit = -1;

	/**
	 * An empty or null message means executeWithMonitor starts no progress monitor.
	 */
	private String _msg = null;
	
	/**
	 * Flag indicating whether all descendants, and not just L0, should be added.
	 * This flag is false by default, indicating that
	 * child elements will <b>not</b> be checked out.
	 */
	private boolean _recurse = false;
	
	/**
	 * Iterator over OperationElement objects
	 */
	private Iterator _elemIter = null;
	
	/**
	 * Current collector used while executing.
	 * If null, no collector must be running.
	 */
	private InterruptibleOperation _delegate = null;


	/**
	 * Create a new MasterParentsCollector object.
	 * @param elements Collection of type {@link OperationElement}
	 * @param recurse Set to true to recursively check out children
	 * @param msg Progress message, or null if no monitor should be used
	 */
	public MasterParentsCollector(Collection elements, boolean recurse, String msg) {
		_elemIter = elements.iterator();
		_recurse = recurse;
		_msg = msg;
	}


	/**
	 * {@link InterruptibleOperation#hasMore}
	 */
	public boolean hasMore() {
		// Work remains while elements are left or while a paused delegate has not finished.
		return (_elemIter.hasNext() || ((_delegate != null) && _delegate.hasMore()));
	}


	/**
	 * {@link InterruptibleOperation#execute}
	 * 
	 * @return True if at least one element was checked out
	 */
	public boolean execute() throws CADPDMException, UserCancelException, UserPauseException {

		LogHolder.entering("MasterParentsCollector.execute");
		
        // Track whether any element was checked out
		boolean result = false;

		// Check if there is an in-process collector
		if (_delegate != null) {
			// Finish executing the delegate if necessary.
			if (_delegate.hasMore()) {
				// If true, an element was checked out.
				if (_delegate.execute()) result = true; 
				// If the delegate has more to execute, 
				// simply return the result.
				if (_delegate.hasMore()) {
        			// The delegate stays set so the next call resumes it before moving to further
        			// elements.
        			LogHolder.exiting("MasterParentsCollector.execute");
					return result;
				}
			}
			// Delegate has completed, so make sure
			// we don't try to execute it again
			_delegate = null;
		}

		// Utility objects.
		final ServiceManager sm = ServiceManagerHolder.get();
		final PDMOperationHandler pdm = sm.getPDMOperationHandler();
		final OperationMonitor om = sm.getOperationMonitor();

		while (_elemIter.hasNext()) {
			// Checked before each element so a cancel or pause request stops the loop between
			// elements.
			om.handleInterrupt();
			// Add this element and save the delegate.
			final OperationElement elem = (OperationElement)_elemIter.next();
			_delegate = pdm.addMasterParents(elem, _recurse);
			// Each new delegate gets the current limit; setLimit also forwards later changes to a
			// running delegate.
			_delegate.setLimit(this.getLimit());
			
			// If the delegate made some progress, indicate a change.
			if (_delegate.hasMore()) {
                if (_delegate.execute()) result = true; 
				// If the delegate still hasn't finished, we cannot
				// continue executing now.
				if (_delegate.hasMore()) {
        			// Returning here leaves the remaining elements in the iterator for a later
        			// call to execute.
        			LogHolder.exiting("MasterParentsCollector.execute");
					return result;
				}
			}
			// We must be done executing this delegate, so make sure
            // we don't try to execute it again.
			_delegate = null;
		}
		LogHolder.exiting("MasterParentsCollector.execute");
		return result;
	}
        
    
	public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException {
		
		if (!ObjectUtil.isEmpty(_msg)) {
			OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
			// -1 is passed as the monitor's total, as the element count is not computed here.
			om.start(_msg, -1);
		}

		return execute();
	}

	/**
	 * Retrieves the limit.  See {@link #setLimit(int)} for details.
	 * 
	 * @return Limit
	 */
	public int getLimit() {
		return _limit;
	}

	/**
	 * Sets the maximum number of elements to be added.
	 * Should be greater than 0, or -1 to defer to the Operation Handler's property.
	 * <p>
	 * If this setter is never called, the Operation Handler's property should be used by default.
	 * 
	 * @param limit Limit
	 */
	public void setLimit(int limit) {
		_limit = limit;
		LogHolder.debug("MasterParentsCollector limit set to ", LogHolder.wrap(limit));

		// If there's a delegate running, be sure to pass along the updated limit.
		if (_delegate != null) {
			_delegate.setLimit(limit);
		}
	}

}
