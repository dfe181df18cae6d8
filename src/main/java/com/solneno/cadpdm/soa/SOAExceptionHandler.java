/*
 * Implements the Teamcenter SOA client ExceptionHandler by logging internal server errors and
 * server-side cancellations at debug level and then rethrowing each as an unchecked
 * SOARuntimeException. The message is the exception's own text, or fixed text when the exception
 * is null.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.soa.client.ExceptionHandler;
import com.teamcenter.soa.exceptions.CanceledOperationException;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * Exceptions caught by an SOAExceptionHandler instance are logged and then rethrown as 
 * runtime exceptions. 
 */
public class SOAExceptionHandler implements ExceptionHandler {

    @Override
    public void handleException(InternalServerException e) {
        String msg = "Internal service error";
        if (e != null) {
            msg = e.getMessage();
        }
        LogHolder.debug("SOAExceptionHandler handling exception: ", msg);
        LogHolder.log(Log.DEBUG, e);
        // Throws instead of returning, so the failure surfaces as an unchecked exception; e is
        // passed along even when null.
        throw new SOARuntimeException(msg, e);
    }

    @Override
    public void handleException(CanceledOperationException e) {
        String msg = "Operation canceled by server";
        if (e != null) {
            msg = e.getMessage();
        }
        LogHolder.debug("SOAExceptionHandler handling exception: ", msg);
        LogHolder.log(Log.DEBUG, e);
        // Cancellation is treated like a server error, so callers see the same exception type for
        // both.
        throw new SOARuntimeException(msg, e);
    }

}
