package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.PartialErrors;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.EchoLog;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;

/**
 * Static helpers for inspecting and handling the errors reported in ServiceData,
 * ErrorStack and PartialErrors objects.
 */
public class SOAExceptionHelper
{
    private SOAExceptionHelper()
    {
    }

    /**
     * Returns true if any partial error carries one of the codes in
     * ERROR_CODES_ENABLING_USER_ALERT.
     */
    public static boolean alertUserOnException(ServiceData svcData)
    {
        // With an empty alert list, no error enables an alert. displayMessage, by contrast, treats
        // an empty list as showing everything.
        if ((svcData == null) || (svcData.sizeOfPartialErrors() == 0) || (ERROR_CODES_ENABLING_USER_ALERT.length < 1))
        {
            return false;
        }

        boolean retValue = false;

        int numErrors = svcData.sizeOfPartialErrors();

        outerloop:
        for (int i=0; i<numErrors; i++)
        {
            for (int j=0; j<ERROR_CODES_ENABLING_USER_ALERT.length; j++)
            {
                if (hasErrorCode(svcData.getPartialError(i), ERROR_CODES_ENABLING_USER_ALERT[j]))
                {
                    retValue = true;
                    break outerloop;
                }
            }
        }
        return retValue;
    }

    /**
     * This static method returns true if Error code passed is present in list of
     * ERROR_CODES_ENABLING_USER_ALERT, or if that list is empty.
     * @param errCode int
     * @return boolean
     */
    private static boolean displayMessage(int errCode)
    {
        // An empty configured list means no filtering is applied, so every message is shown.
        if (ERROR_CODES_ENABLING_USER_ALERT.length < 1)
        {
            return true;
        }
        boolean res=false;
        for (int j=0; j<ERROR_CODES_ENABLING_USER_ALERT.length; j++)
        {
            if(ERROR_CODES_ENABLING_USER_ALERT[j]==errCode)
            {
                res=true;
                break;
            }
        }
        return res;
    }

    /**
     * Get the original SOAException, if any, from the cause-chain.
     *
     * @param e exception to be processed.
     * @return SOAException, if found; otherwise, null.
     */
    public static SOAException getOriginalSOAException(Throwable e)
    {
        // If there is no wrapped cause, e itself is tested.
        Throwable original = ExceptionUtil.getOriginalWrappedException(e);
        if (original == null)
        {
            original = e;
        }
        return ((original instanceof SOAException) ? (SOAException) original : null);
    }

    /**
     * true if there are any service errors found in ServiceData
     * @param svcData service errors
     * @return true if there is at least one ErrorStack
     */
    public static boolean hasServiceError(ServiceData svcData)
    {
        return (svcData != null) && (svcData.sizeOfPartialErrors() > 0);
    }

    /**
     * Will return false only if all errors are in the values of
     * the list of allowed errors or if the service data is null
     * or has no errors.
     *
     * @see #handleServiceError(ServiceData)
     * @param svcData service data to check
     * @param allowedErrorCodes error codes that are tolerated
     * @return false if and only if all errors are in allowedErrorCodes
     */
    public static boolean hasServiceError(ServiceData svcData, int[] allowedErrorCodes)
    {
        if ((svcData == null) || (svcData.sizeOfPartialErrors() == 0))
        {
            return false;
        }

        int numErrors = svcData.sizeOfPartialErrors();

        boolean hasAtLeastOneErrorNotFound = false;
        for (int i=0; i<numErrors; i++)
        {
            if (!hasErrorCode(svcData.getPartialError(i), allowedErrorCodes))
            {
                hasAtLeastOneErrorNotFound = true;
                break;
            }
        }

        return hasAtLeastOneErrorNotFound;
    }

    /**
     * Handle an error contained in the ServiceData object. If this object has any errors,
     * throw a SOAException, otherwise do nothing. When the configuration allows continuing
     * after check-out dependency errors, errors with the configured allowable codes are ignored.
     *
     * @param svcData ServiceData object to process.
     */
    public static void handleServiceError(ServiceData svcData) throws SOAException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        // Both ALWAYS and PROMPT allow continuing, so the configured unattainable-object codes are
        // tolerated in either case.
        boolean ignoreError = (sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS) ||
                (sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.PROMPT);

        if (ignoreError)
        {
            handleServiceError(null, svcData, AllowableCodes);
        }
        else
        {
            handleServiceError(null, svcData);
        }

    }

    /**
     * Handle an error contained in the ServiceData object. If this object has any errors,
     * throw a SOAException whose message is specified using <code>message</code>, otherwise
     * do nothing.
     *
     * @param message String to use for a message in the SOAException for this service data object.
     * @param svcData service data object to check.
     */
    public static void handleServiceError(String message, ServiceData svcData) throws SOAException
    {
        if ( hasServiceError(svcData) )
        {
            throw new SOAException(message, svcData);
        }
    }

    /**
     * Handle an error contained in the ServiceData object. Unless the ServiceData
     * contains an error in the allowedErrorCodes list, throw a SOAException,
     * otherwise do nothing.
     *
     * @param svcData ServiceData object to process.
     * @param addErrorCodesToDefaultErrorCodes if set to true, allowedErrorCodes will get added to default error codes
     */
    public static void handleServiceError(ServiceData svcData, int[] allowedErrorCodes, boolean addErrorCodesToDefaultErrorCodes) throws SOAException
    {
        // When not adding to the defaults, the caller's array is used as-is, so null or empty
        // tolerates no codes.
        int[] allAllowedErrorCodes = allowedErrorCodes;

        if(addErrorCodesToDefaultErrorCodes)
        {
            allAllowedErrorCodes = AllowableCodes;

            if(!ObjectUtil.isEmpty(allowedErrorCodes))
            {
                // The defaults are used alone when the caller passes nothing extra.
                allAllowedErrorCodes = ObjectUtil.addArray(AllowableCodes, allowedErrorCodes);
            }
        }

        handleServiceError(null, svcData, allAllowedErrorCodes);
    }

    /**
     * Handle an error contained in the ServiceData object. Unless the ServiceData
     * contains an error in the allowedErrorCodes list, throw a SOAException,
     * otherwise do nothing.
     *
     * @param svcData ServiceData object to process.
     */
    public static void handleServiceError(ServiceData svcData, int[] allowedErrorCodes) throws SOAException
    {
        handleServiceError(svcData, allowedErrorCodes, false);
    }

    /**
     * Handle an error contained in the ServiceData object. restrict the allowed error codes list
     *
     *
     * @param message the exception message
     * @param svcData ServiceData object to process.
     * @param allowedErrorCodes safe to ignore error code list
     */
    public static void handleServiceError(String message, ServiceData svcData, int[] allowedErrorCodes) throws SOAException
    {
        if ( hasServiceError(svcData,allowedErrorCodes))
        {
            throw new SOAException(message, svcData );
        }
    }

    public static String getServiceErrorMessage(ServiceData svcData)
    {
        String msg = null;

        if ( hasServiceError(svcData) )
        {
            ArrayList allMessagesStrArr = new ArrayList();

            int partialIndex = 0;
            while ( partialIndex < svcData.sizeOfPartialErrors() )
            {
                String[] allMessages = svcData.getPartialError(partialIndex).getMessages();
                if ( !ObjectUtil.isEmpty(allMessages) )
                {
                    int messageIndex = 0;
                    while ( messageIndex < allMessages.length )
                    {
                        // Duplicate messages are skipped across all partial errors, along with the
                        // newline that would have followed them.
                        if(!allMessagesStrArr.contains(allMessages[messageIndex]))
                        {
                            allMessagesStrArr.add(allMessages[messageIndex]);

                            // A newline entry is added after every message except the last one in
                            // its own stack. The result is the list's toString form, for example
                            // "[a, \n, b]", not plain joined text.
                            if (messageIndex != allMessages.length-1)
                            {
                                allMessagesStrArr.add("\n");
                            }
                        }
                        ++messageIndex;
                    }

                    // msg is reassigned after each stack that has messages, so it always reflects
                    // everything gathered so far.
                    msg = allMessagesStrArr.toString();
                }

                ++partialIndex;
            }
        }

        // Null or empty text falls back to the localized unknown-error message, so these methods
        // never return null.
        if ( ObjectUtil.isEmpty(msg) )
        {
            msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_UNKNOWN_SERVICE_ERROR);
        }

        return msg;
    }

    /**
     * Used to get only those error messages whose error code has been added to the
     * ERROR_CODES_ENABLING_USER_ALERT array.
     * @param svcData ServiceData
     * @param filterErrMessages if false, all messages are returned unfiltered
     * @return String
     */
    public static String getServiceErrorMessage(ServiceData svcData, boolean filterErrMessages)
    {
        String msg = null;

        if (!filterErrMessages)
        {
            msg = getServiceErrorMessage(svcData);
            return msg;
        }

        if ( hasServiceError(svcData) )
        {
            ArrayList allMessagesStrArr = new ArrayList();

            int partialIndex = 0;
            while ( partialIndex < svcData.sizeOfPartialErrors() )
            {
                String[] allMessages = svcData.getPartialError(partialIndex).getMessages();
                int[] allCodes = svcData.getPartialError(partialIndex).getCodes();
                if ( !ObjectUtil.isEmpty(allMessages) )
                {
                    int messageIndex = 0;
                    while ( messageIndex < allMessages.length )
                    {
                        // allCodes[messageIndex] assumes the codes array is at least as long as
                        // the messages array for each stack.
                        if(!allMessagesStrArr.contains(allMessages[messageIndex]) && displayMessage(allCodes[messageIndex]))
                        {
                            allMessagesStrArr.add(allMessages[messageIndex]);

                            if (messageIndex != allMessages.length-1)
                            {
                                allMessagesStrArr.add("\n");
                            }
                        }
                        ++messageIndex;
                    }

                    msg = allMessagesStrArr.toString();
                }

                ++partialIndex;
            }
        }

        if ( ObjectUtil.isEmpty(msg) )
        {
            msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_UNKNOWN_SERVICE_ERROR);
        }

        return msg;
    }

    public static String getServiceErrorMessage(ErrorStack es)
    {
        String msg = null;

        String[] allMessages = es.getMessages();
        if ( !ObjectUtil.isEmpty(allMessages) )
        {
            ArrayList allMessagesStrArr = new ArrayList();

            int messageIndex = 0;
            while ( messageIndex < allMessages.length )
            {
                if(!allMessagesStrArr.contains(allMessages[messageIndex]))
                {
                    allMessagesStrArr.add(allMessages[messageIndex]);

                    if (messageIndex != allMessages.length-1)
                    {
                        allMessagesStrArr.add("\n");
                    }
                }
                ++messageIndex;
            }

            msg = allMessagesStrArr.toString();
        }

        if ( ObjectUtil.isEmpty(msg) )
        {
            msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_UNKNOWN_SERVICE_ERROR);
        }

        return msg;
    }

    /**
     * Returns true if error code is found, false otherwise
     *
     * @param e exception to be processed.
     * @return true if error code is found, false otherwise.
     */
    public static boolean hasErrorCode(SOAException e, int errorCode)
    {
        ErrorStack[] stack = e.getErrorStack();
        for (int i = 0; i < stack.length; i++)
        {
            if (hasErrorCode(stack[i], errorCode))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if error code is found, false otherwise
     *
     * @param svcData serviceData exception to be processed.
     * @return true if error code is found, false otherwise.
     */
    public static boolean hasErrorCode(ServiceData svcData, int errorCode)
    {
        if(hasServiceError(svcData))
        {
            int numErr = svcData.sizeOfPartialErrors();
            for(int i =0; i < numErr; i++)
            {
                if(hasErrorCode(svcData.getPartialError(i), errorCode))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if error code is found, false otherwise
     *
     * @param svcData serviceData exception to be processed.
     * @return true if error code is found, false otherwise.
     */
    public static boolean hasErrorCodes(ServiceData svcData, int[] errorCodes)
    {
        if(hasServiceError(svcData))
        {
            int numErr = svcData.sizeOfPartialErrors();
            for(int i =0; i < numErr; i++)
            {
                if(hasErrorCode(svcData.getPartialError(i), errorCodes))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns true if error code is found, false otherwise
     * 
     * @param es stack to be processed.
     * @return true if error code is found, false otherwise.
     */
    public static boolean hasErrorCode(ErrorStack es, int errorCode)
    {
        int[] codes = es.getCodes();
        if ( !ObjectUtil.isEmpty(codes))
        {
            for (int j = 0; j < codes.length; j++)
            {
                if(codes[j] == errorCode)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if any code in the error stack is one of the values specified in errorCodes
     * Returns true for empty error stacks
     */
    public static boolean hasErrorCode(ErrorStack es, int[] errorCodes)
    {
        int[] codes = es.getCodes();
        String[] messages = es.getMessages();
        // An ErrorStack with no codes counts as matching, so callers such as hasServiceError treat
        // it as allowed and handlePartialErrors does not throw for it.
        if (ObjectUtil.isEmpty(es) || ObjectUtil.isEmpty(codes))
        {
            return true;
        }
        else if ( !ObjectUtil.isEmpty(codes) && !ObjectUtil.isEmpty(errorCodes) )
        {
            for (int i = 0; i < codes.length; i++)
            {
                int c = codes[i];
                LogHolder.log(Log.DEBUG, "Error code " + c +
                        " thrown from the teamcenter server");
                for (int j = 0; j < errorCodes.length; j++)
                {
                    if (errorCodes[j] == c)
                    {
                        // Code 215117 is logged at level 3 when the log is an EchoLog; every other
                        // ignored code is logged at level 1.
                        if(c == 215117 && LogHolder.get() instanceof EchoLog)
                        {
                            LogHolder.log(Log.DEBUG, "Ignored error code "+ errorCodes[j] +
                                    " thrown from the teamcenter server");
                        }
                        else
                        {
                            LogHolder.log(Log.WARNING, "Ignored error code "+ errorCodes[j] +
                                    " thrown from the teamcenter server");
                        }
   
                        // The messages array may be shorter than codes, so the index is
                        // bounds-checked before the message is read.
                        if(messages != null && i < messages.length && messages[i] != null)
                        {
                            LogHolder.debug("WARNING: " + messages[i]);
                        }
                        
						// This returns on the first matching code, so later codes in the same
						// stack are neither logged nor checked.
						return true;   
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true if error code exists in the range represented by base to
     * base + 1000.
     *
     * @param e exception to be processed.
     * @param base base for the error range.
     * @return true if error code exists in the range represented by base.
     */
    public static boolean hasErrorBase(SOAException e, int base)
    {
        ErrorStack[] stack = e.getErrorStack();
        for (int i = 0; i < stack.length; i++)
        {
            if (hasErrorBase(stack[i], base))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if error code exists in the range represented by base to base + 1000.
     *
     * @param svcData serviceData to be processed.
     * @param base base for the error range.
     * @return true if error code exists in the range represented by base.
     */
    public static boolean hasErrorBase(ServiceData svcData, int base)
    {
        if(hasServiceError(svcData))
        {
            int numErr = svcData.sizeOfPartialErrors();
            for(int i =0; i < numErr; i++)
            {
                if(hasErrorBase(svcData.getPartialError(i), base))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if error code exists in the range represented by base to base + 1000.
     *
     * @param es stack to be processed.
     * @param base base for the error range.
     * @return true if error code exists in the range represented by base.
     */
    public static boolean hasErrorBase(ErrorStack es, int base)
    {
        int[] codes = es.getCodes();
        if ( !ObjectUtil.isEmpty(codes))
        {
            for (int j = 0; j < codes.length; j++)
            {
                // The range is base inclusive to base + 1000 exclusive. For example, with base
                // 214000, codes 214000 through 214999 match and 215000 does not.
                int delta = codes[j]-base;
                if(delta < 1000 && delta > -1)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns true if the given throwable (or its cause) is a NotLoadedException
     * @param throwable the throwable to be examined
     * @return true if a NotLoadedException was found
     */
    public static boolean hasNotLoadedException(Throwable throwable)
    {
        Throwable original = ExceptionUtil.getOriginalWrappedException(throwable);
        if (original == null)
        {
        	original = throwable;
        }
        return ((original instanceof NotLoadedException) ? true : false);
    	
    }

    /**
     * This method is responsible for populating the errMsgs list with
     * localized err messages available in the given ErrorStack.
     * NOTE: method will place the messages in the list based on the order
     * of the given err codes.
     *
     * @param es contains the error codes and localized error messages
     * @param codes errors codes that this search method is looking for
     * @param errMsgs maintains a list of error messages
     */
    public static void getMessageForErrorCodes(ErrorStack es, int[] codes, ArrayList<String> errMsgs)
    {
        int[] stackCodes = es.getCodes();
        String[] messages = es.getMessages();
        if ( !ObjectUtil.isEmpty(stackCodes) )
        {
            for(int i=0; i<stackCodes.length; i++)
            {
                int c = stackCodes[i];
                int index = -1;

                if ( !ObjectUtil.isEmpty(codes))
                {
                    for (int j = 0; j < codes.length; j++)
                    {
                        if (codes[j] == c)
                        {
                            index = j;
                            break;
                        }
                    }
                }

                if(messages != null && i < messages.length && messages[i] != null)
                {
                    LogHolder.debug("Error Message: " + messages[i] + " found for error code: " + c);

                    // With no codes requested, every non-null message is appended in stack order.
                    if (ObjectUtil.isEmpty(codes))
                    {
                        errMsgs.add(messages[i]);
                    }
                    else if(index != -1)
                    {
                        // Inserting at index j places messages in the order of the requested
                        // codes. The index is capped at the current list size, so a message whose
                        // position is beyond the list end is appended instead.
                        errMsgs.add(Math.min(index, errMsgs.size()), messages[i]);
                    }
                }
            }
        }
    }

    public static String[] getMessageForErrorCodes(ServiceData sd, int[] codes)
    {
        String[] result = new String[0];
        ArrayList<String> errorMessages = new ArrayList<>();

        // sd must be non-null; unlike the other ServiceData methods, this one has no null check.
        int numErr = sd.sizeOfPartialErrors();
        for(int i =0; i < numErr; i++)
        {
            getMessageForErrorCodes(sd.getPartialError(i), codes, errorMessages);
        }

        if (!ObjectUtil.isEmpty(errorMessages))
        {
            result = new String[errorMessages.size()];
            result = errorMessages.toArray(result);
        }

        return result;

    }

    /**
     * Builds a message combining the messages of all partial errors.
     * 
     * @param partialErrors partial errors to be processed
     * @return the combined message, or the unknown service error message if there is none
     */
    public static String getServiceErrorMessage(PartialErrors partialErrors)
    {
        String msg = null;
        int partialErrorsSize = partialErrors.sizeOfPartialErrors();
        if(partialErrorsSize > 0)
        {
            ArrayList allMessagesStrArr = new ArrayList();

            for(int partialIndex=0; partialIndex<partialErrorsSize; partialIndex++)
            {
                ErrorStack errorStack = partialErrors.getPartialError(partialIndex);
                    
                String esMsg = getServiceErrorMessage(errorStack);
                allMessagesStrArr.add(esMsg);

                if (partialIndex != partialErrorsSize-1)
                {
                    allMessagesStrArr.add("\n");
                }
            }
            msg = allMessagesStrArr.toString();
        }
        
        if ( ObjectUtil.isEmpty(msg) )
        {
            msg = ServiceManagerHolder.get().getResourceBundle().getString(MSG_UNKNOWN_SERVICE_ERROR);
        }
    
        return msg;
    }

    // Throws unless every partial error is in the allowable codes and the configuration allows continuing
    public static void handlePartialErrors(PartialErrors partialErrors) throws SOAException
    {
        ServiceManager sm = ServiceManagerHolder.get();
        boolean ignoreError = (sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.ALWAYS) ||
                (sm.getConfig().getCheckOutDependenciesContinueAfterError() == Approval.PROMPT);

        int errSize = partialErrors.sizeOfPartialErrors();
        // Each stack is checked in turn, and the whole PartialErrors is thrown at the first stack
        // that is not tolerated.
        for(int i=0; i<errSize; i++)
        {
            ErrorStack es = partialErrors.getPartialError(i);
            // If continuing is not allowed, any partial error throws. Because hasErrorCode returns
            // true for empty stacks, those are tolerated only when continuing is allowed.
            if (!ignoreError || !hasErrorCode(es, AllowableCodes))
            {
                throw new SOAException(partialErrors);
            }
        }
    }

    public static final int CODE_ITEM_NOT_FOUND = 214190;
    public static final int CODE_ITEM_REVISION_NOT_FOUND = 214192;
    public static final int CODE_MULTIPLE_ITEMS_FOUND = 48161;
    public static final int CODE_INVALID_PATTERN = 74025;
    public static final int CODE_INVALID_ITEM_NAMING_RULE = 74006;
    public static final int CODE_INVALID_ITEMID = 74007;
    public static final int CODE_OBJECT_REFERENCED = 214123;

    /**
     * These static fields are resolved from ServiceManagerHolder when the class is loaded, so the
     * configuration must be available before first use, and later configuration changes are not
     * seen.
     */
    public static final int[] ERROR_CODES_ENABLING_USER_ALERT = ServiceManagerHolder.get().getConfig().getErrorCodesEnablingUserAlert();

    private static final int[] AllowableCodes = ServiceManagerHolder.get().getConfig().getUnattainableObjErrorCodes();
    public static final int[] ALLOWED_ABSOLUTE_BOM_ERROR_CODES = {215034, 215004};

    public static final int CODE_OBJECT_ALREADY_IN_TARGET_FOLDER = 6007;
    public static final String MSG_UNKNOWN_SERVICE_ERROR = "com.solneno.cadpdm.soa.SOAExceptionHelper.msgUnknownSvcErr";

}
