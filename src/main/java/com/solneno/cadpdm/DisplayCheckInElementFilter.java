package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;

/**
 * A display element filter is a filter that only accepts elements that are
 * <code>CheckInElement</code>s that <code>isDisplay()</code>.
 */
public class DisplayCheckInElementFilter implements ObjectFilter {

	private ObjectFilter _filter = null;

	/**
	 * Create a display element filter.
	 */
	public DisplayCheckInElementFilter() {
		this(null);
	}

	/**
	 * Create a display element filter.
	 */
	public DisplayCheckInElementFilter(ObjectFilter filter) {
		_filter = filter;
	}

	/**
	 * Filter a <code>CheckInElement</code>.
	 * @return the element or null
	 * @throws ProgrammerException if the object is not a <code>CheckInElement</code>
	 */
	public Object filter(Object obj) {
		// Null passes straight through so the chained filter is never called with null.
		if (obj == null) return null;

		if (_filter != null) {
			// The chained filter runs first; if it rejects the object by returning null, null is returned.
			obj = _filter.filter(obj);
			if (obj == null) return null;
		}
		Object result = null;
		try {
			CheckInElement elem = (CheckInElement)obj;
			if (elem.isDisplay()) {
				result = obj;
			}
		} catch (ClassCastException e) {
			throw new ProgrammerException("obj is not a CheckInElement",e);
		}
		return result;
	}
}
