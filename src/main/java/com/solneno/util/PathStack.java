/*
 * Keeps an ordered history of objects with a movable cursor, as for back and forward navigation.
 * add appends an object only if its toString differs, ignoring case, from every stored entry, and
 * makes it current; back and forward step the cursor within 0 to size-1, and get reads the entry
 * under it.
 */
package com.solneno.util;

import java.lang.reflect.Array;

public class PathStack
{
	protected static final int INITIAL_CAPACITY = 100;
	private Object[] _stack = null;
	private int _size = 0;
	private int _current = -1;

	public PathStack()
	{
		this(INITIAL_CAPACITY);
	}

	public PathStack(int initialCapacity)
	{
		_stack = new Object[initialCapacity];
	}

	public void add(Object obj)
	{
		boolean needAdd = true;
		for (int i = 0; i < _size; i++)
		{
			// Matching uses toString ignoring case, so "A" and "a" count as the same path, and a
			// match anywhere blocks the add; obj must not be null.
			if(_stack[i].toString().equalsIgnoreCase(obj.toString())){
				needAdd = false;
			}
		}
		if(needAdd){
			int oldLength = _stack.length;

			// The array grows by one slot on each add. With 100 initial slots, three adds give a
			// length of 103 with 3 slots in use.
			int newLength = oldLength + 1;

			Object[] newStack = new Object[newLength];

			System.arraycopy(_stack, 0, newStack, 0, oldLength);

			_stack = newStack;

			_stack[_size++] = obj;

			_current = _size - 1;

		}

	}

	public Object get()
	{
		return _current < 0 ? null : _stack[_current];
	}

	public Object get(int i)
			throws IndexOutOfBoundsException
	{
		if(i < 0 || i >= _size)
		{
			throw new IndexOutOfBoundsException("size is " + _size + ", index: " + i);
		}
		else
		{
			return _stack[i];
		}
	}

	public int getIndex()
	{
		return _current;
	}

	public void setIndex(int i)
	{
		if(i < 0 || i >= _size)
		{
			throw new IndexOutOfBoundsException("size is " + _size + ", index: " + i);
		}
		else
		{
			_current = i;
		}
	}

	public Object back()
	{
		return _stack[backIndex()];
	}

	public int backIndex()
	{
		// Stops at index 0, so calling back on the first entry returns that entry again.
		if(_current > 0)
		{
			_current--;
		}
		return _current;
	}

	public Object forward()
	{
		return _stack[forwardIndex()];
	}

	public int forwardIndex()
	{
		if(_current < _size - 1)
		{
			_current++;
		}
		return _current;
	}

	public int getSize()
	{
		return _size;
	}

	public void clear()
	{
		int n = _size;
		Object[] stack = _stack;
		for(int i = 0; i < n; i++)
		{
			stack[i] = null;
		}
		_size = 0;
		_current = -1;
	}

	public Object[] toArray()
	{
		return toArray(new Object[_size]);
	}

	public Object[] toArray(Object[] array)
	{
		if(array.length < _size)
		{
			array =
					(Object[])Array.newInstance(array.getClass().getComponentType(), _size);
		}
		System.arraycopy(_stack, 0, array, 0, _size);
		return array;
	}

	public void setObjectForIndex(int index, Object obj)
	{
		// An index at or before the cursor is replaced in place. A later index is appended through
		// add, which skips it if it duplicates a stored entry.
		if(index <= _current)
		{
			// replace the entry at index and make it current
			_stack[index] = obj;
			_current = index;
		}
		else
		{
			add(obj);
		}
	}

}
