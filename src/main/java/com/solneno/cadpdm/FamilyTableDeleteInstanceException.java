/*
 * Exception for a failed family-table instance delete. A non-null message is looked up in the
 * service manager's resource bundle through StringUtil.replace with any args filled in, and a null
 * message stays null. The constructor taking a cause passes no args.
 */
package com.solneno.cadpdm;

import com.solneno.util.StringUtil;

public class FamilyTableDeleteInstanceException extends CADPDMException
{
  public FamilyTableDeleteInstanceException()
  {
    super();
  }

  public FamilyTableDeleteInstanceException(String message)
  {
    this(message, (Object[])null);
  }

  public FamilyTableDeleteInstanceException(String message, Object[] args)
  {
    super(message == null ? null : StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, args));
  }

  public FamilyTableDeleteInstanceException(String message, Throwable e)
  {
    super(message == null ? null : StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, null), e);
  }
}
