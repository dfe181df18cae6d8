package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;

/**
 * A display element filter is a filter that only accepts elements that are
 * <code>CheckOutElement</code>s that <code>isDisplay()</code>.
 */
public class DisplayElementFilter implements ObjectFilter {

	private ObjectFilter _filter = null;

	/**
	 * Create a display element filter.
	 */
	public DisplayElementFilter() {
		this(null);
	}

	/**
	 * Create a display element filter.
	 */
	public DisplayElementFilter(ObjectFilter filter) {
		_filter = filter;
	}

	/**
	 * Filter a <code>CheckOutElement</code>.
	 * @return the element or null
	 * @throws ProgrammerException if the object is not a <code>CheckOutElement</code>
	 */
	public Object filter(Object obj) {
		// Null passes straight through so the chained filter is never called with null.
		if (obj == null) return null;

		if (_filter != null) {
			// The chained filter runs first; a null it returns is passed straight back.
			obj = _filter.filter(obj);
			if (obj == null) return null;
		}
		Object result = null;
		try {
			CheckOutElement elem = (CheckOutElement)obj;
			if (elem.isDisplay()) {
				result = obj;
			}
		} catch (ClassCastException e) {
			throw new ProgrammerException("obj is not a CheckOutElement",e);
		}
		return result;
	}
}
