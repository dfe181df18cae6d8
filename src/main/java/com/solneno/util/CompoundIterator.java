package com.solneno.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An abstract iterator that iterates over multiple iterators. You must implement the
 * {@link #nextIterator} method that provides the next iterator in the series to iterate over. The
 * iterators returned by {@link #nextIterator} are assumed to contain Objects, not primitive values.
 * <p>
 * Note: the compound iterator will search for the first iterator that is not empty. Empty iterators
 * are skipped. The iteration is complete when {@link #nextIterator} returns <code>null</code>.
 */
public abstract class CompoundIterator implements Iterator {
	private boolean _more = true;
	private Iterator _iterator = null;

	/**
	 * Advances past empty iterators until one has an element or nextIterator returns null; once
	 * null is seen, _more stays false and nextIterator is never called again.
	 */
	public boolean hasNext() {
		if (_more) {
			if (_iterator == null) {
				_iterator = nextIterator();
			}
			while (_iterator != null && !_iterator.hasNext()) {
				_iterator = nextIterator();
			}
			if (_iterator == null) {
				_more = false;
			}
		}
		return _more;
	}

	@Override
	public Object next() throws NoSuchElementException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// hasNext has just left _iterator positioned on a non-empty iterator.
		return _iterator.next();
	}

	@Override
	public void remove() throws IllegalStateException, UnsupportedOperationException {
		// Removal is delegated to whichever iterator last produced an element, so it is only valid
		// right after next.
		if (_iterator == null) {
			throw new IllegalStateException("No current iterator");
		}
		_iterator.remove();
	}

	/**
	 * Returns the next iterator in the iteration series or <code>null</code> if no more
	 * iterators. When all iterators are iterated, this method should return <code>null</code>.
	 */
	protected abstract Iterator nextIterator();
}
