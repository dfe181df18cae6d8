package com.solneno.cadpdm;

import com.solneno.util.ObjectUtil;

/**
 * An interface for an exception that occurs in a PDM system.
 */
public class PDMException extends CADPDMException {

	/**
	 * This is a message key, not display text. It is passed to the superclass as the prefix.
	 */
	private static final String TEAMCENTER_ERROR_MSG = "com.solneno.cadpdm.CADPDMException.teamcenterErrorMsg";
	
	/** An enum list of all the PDM Message prefixes. This also needs to be updated if additional types are added */
	public enum PDMExceptionMsgPrefix {
		TEAMCENTER_ERROR, 	///< The message to display in the case of any PDM error, typically returned from a PDM
		NONE;				///< No message prefix will be displayed
	}
	
	/**
	 * Constructs a PDMException.
	 */
	public PDMException() {
	}

	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @deprecated Should use PDMException(String message, PDMExceptionMsgPrefix msgPrefix)
	 */
	@Deprecated
	public PDMException(String message) {
		super(message);
	}

	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param args
	 * @deprecated Should use PDMException(String message, Object[] args, PDMExceptionMsgPrefix msgPrefix)
	 */
	@Deprecated
	public PDMException(String message, Object[] args) {
		super(message, args);
	}

	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param detailedMessage
	 * @deprecated Should use PDMException(String message, String detailedMessage, PDMExceptionMsgPrefix msgPrefix)
	 */
	@Deprecated
	public PDMException(String message, String detailedMessage) {
		super(message, detailedMessage);
	}

	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param cause
	 * @deprecated Should use PDMException(String message, Throwable cause, PDMExceptionMsgPrefix msgPrefix)
	 */
	@Deprecated
	public PDMException(String message, Throwable cause) {
		super(message, cause);
	}


	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param msgPrefix The message prefix to be used (indicates which type the message belongs to)
	 */
	public PDMException(String message, PDMExceptionMsgPrefix msgPrefix) {
		// The cast to String chooses the constructor overload that takes a detailed message, since
		// a bare null would be ambiguous.
		super(message, getMessagePrefix(message, msgPrefix), (String)null);
	}


	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param args
	 * @param msgPrefix The message prefix to be used (indicates which type the message belongs to)
	 */
	public PDMException(String message, Object[] args, PDMExceptionMsgPrefix msgPrefix) {
		super(message, getMessagePrefix(message, msgPrefix), args);
	}


	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param detailedMessage
	 * @param msgPrefix The message prefix to be used (indicates which type the message belongs to)
	 */
	public PDMException(String message, String detailedMessage, PDMExceptionMsgPrefix msgPrefix) {
		super(message, getMessagePrefix(message, msgPrefix), detailedMessage);
	}


	/**
	 * Constructs a PDMException.
	 * 
	 * @param message
	 * @param cause
	 * @param msgPrefix The message prefix to be used (indicates which type the message belongs to)
	 */
	public PDMException(String message, Throwable cause, PDMExceptionMsgPrefix msgPrefix) {
		super(message, getMessagePrefix(message, msgPrefix), cause);
	}


	/**
	 * Convenience method to get the message prefix to be used
	 * @param message The message we might be prepending the prefix to
	 * @param msgPrefix The PDMExceptionMsgPrefix to return
	 * @return The String of the message prefix
	 */
	private static String getMessagePrefix(String message, PDMExceptionMsgPrefix msgPrefix) {

		/* Do not prepend the message if there is nothing to prepend */
		String result = null;
		// An empty or null message gets no prefix, even when TEAMCENTER_ERROR was requested.
		if (!ObjectUtil.isEmpty(message)) {

			/*
			 * By default (such as in the case the argument was null), default to adding the
			 * Teamcenter Error prefix
			 */
			if (ObjectUtil.isEmpty(msgPrefix)) {
				// A null prefix argument falls back to the Teamcenter error key, so only NONE
				// suppresses the prefix.
				result = TEAMCENTER_ERROR_MSG;

			} else {
				switch (msgPrefix) {

				case TEAMCENTER_ERROR: {
					/* Add the PDM Error message prefix */
					result = TEAMCENTER_ERROR_MSG;
					break;
				}

				case NONE: {
					/* Do not add a prefix, just add the raw message */
					result = null;
					break;
				}

				// Any enum constant added later defaults to the Teamcenter error key until it is
				// given its own case.
				default: {
					/*
					 * Use type teamcenter error.
					 */
					result = TEAMCENTER_ERROR_MSG;
					break;
				}
				}
			}
		}
		return result;
	}

}
