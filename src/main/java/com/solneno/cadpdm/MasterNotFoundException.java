/*
 * Signals that no master was found for an item; message constructors resolve text via
 * StringUtil.replace and the service manager's resource bundle, a null message staying null.
 */
package com.solneno.cadpdm;

import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

/**
 * Thrown when a master cannot be found for an item
 */
public class MasterNotFoundException extends ProgrammerException {
	
	public MasterNotFoundException() {
	}

	public MasterNotFoundException(String message) {
		// Casting null to Object[] picks the argument-array constructor, not the Exception one.
		this(message, (Object[])null);
	}
	
	public MasterNotFoundException(String message, Object[] args) {
		super(message==null ? null : StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, args));
	}
	
	public MasterNotFoundException(String message, Exception e) {
		super(message==null ? null : StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, null), e);
	}
	
}
