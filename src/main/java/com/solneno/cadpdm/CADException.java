package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;

/**
 * Represents an exception thrown by CAD API.
 */
public class CADException extends CADPDMException {

	private static final String CAD_ERROR_MSG = "com.solneno.cadpdm.CADPDMException.cadErrorMsg";

	/**
	 * Default Constructor
	 */
	public CADException() {
		super();
	}

	/**
	 * Constructor with message
	 *
	 * @param message
	 *            the message to display for the exception
	 * @deprecated
	 */
	@Deprecated
	public CADException(String message) {
		super(message);
	}

	/**
	 * Constructor with an Object array for the substituteable values in the
	 * string(tokenReplace)
	 *
	 * @param msgKey
	 *            encapsulates the key for the exception message
	 * @param args
	 *            encapsulates the Object array which will be used for
	 *            substituting parameters into the message
	 * @deprecated 
	 */
	@Deprecated
	public CADException(String msgKey, Object args[]) {
		super(msgKey, args);
	}

	/**
	 * Constructor for the use of an underlying Throwable
	 *
	 * @param message
	 *            the message to display for the exception
	 * @param throwable
	 *            the root {@link Throwable} that initiated this exception
	 * @deprecated
	 */
	@Deprecated
	public CADException(String message, Throwable throwable) {
		super(message, throwable);
	}

	/**
	 * Constructor with message and a detailed message
	 *
	 * @param message
	 *            the message to display for the exception
	 * @param detailedMessage
	 *            the detailed message related to this exception
	 * @deprecated
	 */
	@Deprecated
	public CADException(String message, String detailedMessage) {

		super(message, detailedMessage);

	}

	/**
	 * Constructor with a message key and a message prefix
	 *
	 * @param msgKey
	 *            encapsulates the key for the exception message
	 * @param msgPrefix
	 *            encapsulates a message prefix to help identify the nature of
	 *            the exception
	 */
	public CADException(String msgKey, CADExceptionMsgPrefix msgPrefix) {
		// The prefix key is passed as a separate argument, leaving the parent to combine it with
		// the message key.
		super(msgKey, getMessagePrefix(msgKey, msgPrefix), (String) null);
	}

	/**
	 * Constructor with an Object array for the substitutable values in the
	 * string(tokenReplace)
	 *
	 * @param msgKey
	 *            encapsulates the key for the exception message
	 * @param args
	 *            encapsulates the Object array which will be used for
	 *            substituting parameters into the message
	 * @param msgPrefix
	 *            encapsulates a message prefix to help identify the nature of
	 *            the exception
	 */
	public CADException(String msgKey, Object args[], CADExceptionMsgPrefix msgPrefix) {
		super(msgKey, getMessagePrefix(msgKey, msgPrefix), args);
	}

	/**
	 * Constructor for the use of an underlying Throwable
	 *
	 * @param msgKey
	 *            encapsulates the key for the exception message
	 * @param throwable
	 *            the root {@link Throwable} that initiated this exception
	 * @param msgPrefix
	 *            encapsulates a message prefix to help identify the nature of
	 *            the exception
	 */
	public CADException(String msgKey, Throwable throwable, CADExceptionMsgPrefix msgPrefix) {
		super(msgKey, getMessagePrefix(msgKey, msgPrefix), throwable);
	}

	/**
	 * Constructor for a key and a detailed message
	 *
	 * @param msgKey
	 *            encapsulates the key for the exception message
	 * @param detailedMessage
	 *            the detailed message related to this exception
	 * @param msgPrefix
	 *            encapsulates a message prefix to help identify the nature of
	 *            the exception
	 */
	public CADException(String msgKey, String detailedMessage, CADExceptionMsgPrefix msgPrefix) {
	    super(msgKey, getMessagePrefix(msgKey, msgPrefix), detailedMessage);
	}

	/**
	 * Resolves the message prefix key for the given message key and prefix
	 *
	 * @param msgKey
	 *            the key for the exception message
	 * @param msgPrefix
	 *            the prefix to display before the message
	 * @return the prefix key, or null if there is no message or no prefix
	 */
	private static String getMessagePrefix(String msgKey, CADExceptionMsgPrefix msgPrefix) {
	    // With an empty message key no prefix is used at all, whatever prefix was asked for.
	    String result = null;
	    if (!ObjectUtil.isEmpty(msgKey)) {
	        // A missing prefix falls back to the CAD error prefix; only NONE suppresses it.
	        if (ObjectUtil.isEmpty(msgPrefix)) {
	            result = CAD_ERROR_MSG;
	        } else {
	            switch (msgPrefix) {
	                case CAD_ERROR:
	                    result = CAD_ERROR_MSG;
	                    break;
	                case NONE:
	                    break;
	                // Any constant added to the enumeration later also gets the CAD error prefix
	                // unless it is given its own case.
	                default:
	                    result = CAD_ERROR_MSG;
	                    break;
	            }
	        }
	    }
	    return result;
	}

	/**
	 * The message prefix enumeration
	 */
	public enum CADExceptionMsgPrefix {
	    /**
	     * Prefix description CAD Error
	     */
	    CAD_ERROR,
	    /**
	     * Prefix description NONE
	     */
	    NONE,
	}
}
