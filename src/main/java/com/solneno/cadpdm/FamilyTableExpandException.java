package com.solneno.cadpdm;

import com.solneno.util.StringUtil;

/**
 * Encapsulates an exception that can occur while expanding a
 * family table. The message for this exception is generally localized
 * using the ResourceBundle so internationalized messages can be shown
 * in The log file.
 */
public class FamilyTableExpandException extends CADPDMException
{
	public FamilyTableExpandException()
	{
		super();
	}
	
	public FamilyTableExpandException(String message)
	{
		this(message, (Object[])null);
	}

	/**
	 * The message is treated as a resource-bundle key and resolved through StringUtil.replace with
	 * args. A null message is passed on as null.
	 */
	public FamilyTableExpandException(String message, Object[] args)
	{
		super(message == null ? null : StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, args));
	}

	/**
	 * The message is localized without arguments, and the cause is kept.
	 */
	public FamilyTableExpandException(String message, Throwable e)
	{
		super(message == null ? null : StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, null), e);
	}
}
