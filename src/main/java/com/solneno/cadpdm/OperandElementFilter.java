package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;

/**
 * Filters out OperationElement objects that are not marked as "operands".
 * This is specifically helpful for resetting Check-In Actions that are not marked as "operands"
 */
public class OperandElementFilter implements ObjectFilter {
	
	private ObjectFilter _filter = null;
	
	/**
	 * New Filter only for operands
	 */
	public OperandElementFilter() {
		this(null);
	}
	
	/**
	 * New compound filter for operands and supplied filter
	 * @param filter Compound filter
	 */
	public OperandElementFilter(ObjectFilter filter) {
		_filter = filter;
	}

	/**
	 * @see com.solneno.util.ObjectFilter#filter(Object)
	 */
	public Object filter(Object obj) {
		if (obj == null) return null;
		// The wrapped filter runs first and may return null, in which case the element is filtered
		// out.
		if (_filter != null) obj = _filter.filter(obj);
		if (obj == null) return null;
		
		Object result = null;
    	try {
			if (((OperationElement)obj).isOperand()) result = obj;
			final ServiceManager sm = ServiceManagerHolder.get();
			// The && binds tighter than ||, so any clone operation counts, whatever the operation
			// type.
			boolean isCheckinModifiedOperation = sm.getOperationType().isCheckIn() && sm.getOperationSubType().isCheckInModified()|| sm.getOperationSubType().isClone();
			// hidden check-in elements are dropped for modified check-in and clone operations
			if(result != null && obj instanceof CheckInElement && isCheckinModifiedOperation) {
				if(!((CheckInElement)obj).isDisplay()){
				result = null;
				}
			}
        } catch (ClassCastException e) {
			// A non-OperationElement input is reported as a programming error rather than filtered
			// out.
			throw new ProgrammerException("obj is not an OperationElement", e);
		}
		
		return result;
	}

}
