package com.solneno.util;

/**
 * A wrapper against dependency on the actually object
 */
public class ObjectWrapper
{
	/**
	 * May be null. Holds any object that is passed between callers.
	 */
	private Object _object = null;
	
	public ObjectWrapper()
	{
	}
	
	public ObjectWrapper(Object object)
	{
		_object = object;
	}
	
	public Object getObject()
	{
		return _object;
	}
	
	public void setObject(Object object)
	{
		_object = object;
	}
}
