package com.solneno.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/*
 * A filtered iterator is used to traverse some of the elements of a
 * collection, but subject to a filtering criterion.
 */

public class FilteredIterator implements Iterator 
{
	// Instance variables

	/**
	 * Iterator being filtered out
	 */
	private Iterator _iterator = null;

	/**
	 * Filtering condition
	 */
	private ObjectFilter _filter = null;

	/**
	 * Next element in _iterator that passed the filtering criterion
	 * (null indicates no such element is available)
	 */
	private Object _nextObject = null;

	/**
	 * If exception raised by filter when deciding on an object's
	 * inclusion in the filtered collection, the exception is saved
	 * in this field, and the next call to next() throws that exception.
	 */
	private RuntimeException _pendingException = null;

	/**
	 * True when the underlying iterator has advanced past the element
	 * last returned by next()
	 */
	private boolean _lookedAhead = false;

	/**
	 * Constructor
	 */
	public FilteredIterator (Iterator iterator, ObjectFilter filter) 
	{
		// Set the underlying (i.e., unfiltered) iterator
		if (iterator == null) 
		{
			// Fails at construction so hasNext never has to check for nulls.
			throw new ProgrammerException("Underlying iterator is null");
		}
		if (filter == null) 
		{
			throw new ProgrammerException("Filter is null");
		}

		_iterator = iterator;
		_filter = filter;
	}

	/**
	 * Returns true if this iterator has more elements.
	 */
	public boolean hasNext() 
	{
		// If there's a pending exception, then hasNext() always returns true
		// so that the the next call to next() will raise the exception.
		if (_pendingException != null) return true;

		// A filter returning null rejects the element, so null elements can never pass through.
		boolean result = true;  // default is that it does have a next
		try 
		{
			// Iterate until get to the next element or run out of elements. 
			// Save the result in _nextObject.

			while (_nextObject == null && _iterator.hasNext()) 
			{
				// The filter's return value is what gets yielded, so a filter may also transform
				// the element.
				_lookedAhead = true;
				_nextObject = _filter.filter(_iterator.next());
			}

			result = _nextObject != null;
		} 
		catch (RuntimeException exp) 
		{
			// At least one of the filter checks raised an exception.

			// Save the exception. The next call to next() will throw this
			// exception. (Until then hasNext() returns true so that next()
			// will be called and give an opportunity to throw the exception.)
			_pendingException = exp;
			// Elements already consumed before the exception are not revisited.
			result = true;
		}
		return result;
	}

	/**
	 * Returns the next element. Throws NoSuchElementException if there is no next element.
	 */
	public Object next () throws NoSuchElementException 
	{
		// hasNext is what fills _nextObject, so next() works without a prior hasNext call.
		if (_nextObject == null && ! hasNext()) 
		{
			throw new NoSuchElementException();
		}

		// hasNext loaded the next object in _nextObject,
		// so all we have to do is have next return it.

		// If there is a pending exception, throw it.
		if (_pendingException != null) 
		{
			RuntimeException exp = _pendingException;
			_pendingException = null;
			throw exp;
		}

		// No pending exception. Return the next element, which should be in _nextObject.

		Object result = _nextObject;
		_nextObject = null;
		_lookedAhead = false;
		return result;
	}

	/**
	 * Delegates to remove() of the underlying iterator, which removes the last element
	 * it returned. This method throws an UnsupportedOperationException if the 
	 * underlying collection does not support the remove method.
	 */
	public void remove() throws IllegalStateException, UnsupportedOperationException 
	{
		// After hasNext has looked ahead, the underlying iterator's last element may be a later
		// one than the element next() returned.
		if (_lookedAhead) 
		{
			throw new IllegalStateException("hasNext() was called after next()");
		}
		_iterator.remove();
	}
}
