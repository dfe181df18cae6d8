/*
 * Unchecked counterpart of CADPDMException: each constructor that takes a message resolves a
 * non-null one through StringUtil.replace and the ServiceManagerHolder resource bundle during
 * construction, so that holder must be ready then; null stays null.
 */
package com.solneno.cadpdm;

import com.solneno.util.StringUtil;
import com.solneno.util.TxdRuntimeException;

public class CADPDMRuntimeException extends TxdRuntimeException {
    public CADPDMRuntimeException() {
        super();
    }

    public CADPDMRuntimeException(String message) {
        this(message, (Object[]) null);
    }

    public CADPDMRuntimeException(String message, Object[] parameters) {
        super((message == null) ? null :
                StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, parameters));
    }

    public CADPDMRuntimeException(String message, Throwable cause) {
        super((message == null) ? null :
                StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, null), cause);
    }
}
