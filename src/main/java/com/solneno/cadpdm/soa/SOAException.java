package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.PartialErrors;
import com.teamcenter.soa.client.model.ServiceData;
import com.solneno.cadpdm.PDMException;
import com.solneno.util.ObjectUtil;

/**
 * The PDM Exceptions resulting from Teamcenter (SOA specific) operations.
 */
public class SOAException extends PDMException {
    /**
     * The error stack starts as a shared empty array, so getErrorStack never returns null.
     */
    private static final ErrorStack[] EMPTY_ERROR_STACK_ARRAY = new ErrorStack[0];
    private ErrorStack[] _errorStack = EMPTY_ERROR_STACK_ARRAY;
    private ServiceException _serviceException = null;

    /**
     * Constructor with <code>null</code> message.
     */
    public SOAException(ServiceData data) {
        this(null, data);
    }
    
    /**
     * Construct the (SOA) exception with ServiceData. If the message is empty,
     * the exception message will be the service error string from the ServiceData parameter.
     * @param message  the exception message, used instead of the 
     * service error string from the ServiceData parameter when not empty.
     * @param data  Teamcenter response object
     */
    public SOAException(String message, ServiceData data) {
        // An empty message falls back to the error text of the ServiceData.
        super(ObjectUtil.isEmpty(message)
                ? SOAExceptionHelper.getServiceErrorMessage(data)
                : message);
        // initialize the error stack
        if (SOAExceptionHelper.hasServiceError(data)) {
            int n = data.sizeOfPartialErrors();
            _errorStack = new ErrorStack[n];
            for (int i = 0; i < n; i++) {
                _errorStack[i] = data.getPartialError(i);
            }
        }
    }
    
    /**
     * Construct the (SOA) exception with ServiceData object containing partial 
     * error. If the message is empty, the exception message will be the service
     * error string from the ServiceData parameter.
     * @param message  the exception message, used instead of the 
     * service error string from the ServiceData parameter when not empty.
     * @param data  Teamcenter response object
     * @param filterPartialErrorCodes  Boolean parameter specifying whether list of 
     * partial errors should be filtered for non-critical error codes  
     */
    public SOAException(String message, ServiceData data, boolean filterPartialErrorCodes) {
        // The filter flag only affects the message text; the error stack still keeps every partial
        // error.
        super(ObjectUtil.isEmpty(message)
                ? SOAExceptionHelper.getServiceErrorMessage(data,filterPartialErrorCodes)
                : message);
        // initialize the error stack
        if (SOAExceptionHelper.hasServiceError(data)) {
            int n = data.sizeOfPartialErrors();
            _errorStack = new ErrorStack[n];
            for (int i = 0; i < n; i++) {
                _errorStack[i] = data.getPartialError(i);
            }
        }
    }
    
    /**
     * Constructor with <code>null</code> message.
     */
    public SOAException(ServiceException e) {
        this(null, e);
    }
    
    /**
     * Construct the (SOA) exception with ServiceException thrown by Teamcenter.
     * If the message is empty, the exception message will be the localized
     * string from the ServiceException.
     * @param message  the exception message, used instead of the 
     * localized string from the ServiceException when not empty.
     * @param e  the ServiceException thrown by Teamcenter.
     */
    public SOAException(String message, ServiceException e) {
        // With a null exception the message falls back to the text built from null ServiceData;
        // otherwise the exception's localized message is used.
        super(ObjectUtil.isEmpty(message)
                ? (e == null) ? SOAExceptionHelper.getServiceErrorMessage((ServiceData) null)
                              : e.getLocalizedMessage()
                : message);
        // Service exceptions carry no error stack; callers read the cause through
        // getServiceException.
        _serviceException = e;
    }
    
    public SOAException(PartialErrors partialErrors) {
        // partialErrors must not be null; its size is read with no check.
        super(SOAExceptionHelper.getServiceErrorMessage(partialErrors));
        // initialize the error stack
        int n = partialErrors.sizeOfPartialErrors();
        // With zero partial errors the shared empty array stays in place.
        if (n > 0) {
            _errorStack = new ErrorStack[n];
            for (int i = 0; i < n; i++) {
                _errorStack[i] = partialErrors.getPartialError(i);
            }
        }
    }

    /**
     * The internal array is returned directly, not copied.
     */
    public ErrorStack[] getErrorStack() {
        return _errorStack;
    }

    public ServiceException getServiceException() {
        return _serviceException;
    }
}
