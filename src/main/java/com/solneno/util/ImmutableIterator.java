package com.solneno.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Implements an immutable {@link Iterator Iterator}.
 * <p>
 * This class provides a base for the construction of an immutable
 * {@link Iterator Iterator}. This Iterator allows the enumeration of
 * elements (via the {@link #next next} method and the
 * {@link #hasNext hasNext} method) but not in-place mutation of these
 * elements.
 * <p>
 */
public class ImmutableIterator implements Iterator {

  /** The underlying iterator */
  private Iterator _iterator = null;

  /**
   * Construct an immutable wrapper around the given Iterator
   * @param iter The Iterator to be wrapped.
   */
  public ImmutableIterator(Iterator iter) {
    // The iterator is stored without a null check, so a null argument fails at the first call.
    _iterator = iter;
  }

  /** Tests if there is an element following the last element returned */
  public boolean hasNext() {
    return _iterator.hasNext();
  }

  /**
   * Retrieves the element following the last element returned and advances
   * the internal pointer.
   * @exception NoSuchElementException for next() called but no element
   * present after wrapping.
   */
  public Object next() throws NoSuchElementException {
    // Exhaustion behaviour is whatever the wrapped iterator does. Returned elements are not
    // copied, so their contents can still be changed.
    return _iterator.next();
  }

  /**
   * Always throws since this is an immutable Iterator.
   * @exception UnsupportedOperationException always.
   */
  public void remove() {
    // This throws even when the wrapped iterator supports removal, so the underlying collection
    // cannot be altered through this wrapper.
    throw new UnsupportedOperationException();
  }
}
