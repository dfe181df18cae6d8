package com.solneno.cadpdm;

import java.util.Collections;
import java.util.Iterator;

/**
 * An empty, passive validator. It always passes validation and
 * does not contain any errors or warnings. This validator is
 * usually used in location of when a real validator would be
 * appropriate but is not needed.
 */
public class EmptyValidator implements Validator {

	/**
	 * Changed only through the setter; it has no effect on validate(), which always passes.
	 */
	private boolean _suppressGeneralMessage = false;
	protected String _opType;
	protected String _opTypePast;
	protected String _opTypePresentContinuous;

	/**
	 * @return true always
	 */
	public boolean validate() {
		return true;
	}

	/**
	 * @return 0 always
	 */
	public int getErrorCount() {
		return 0;
	}
	/**
	 * @return 0 always
	 */
	public int getWarningCount() {
		return 0;
	}

	/**
	 * @return empty iterator always
	 */
	public Iterator getErrorIterator() {
		// Shared immutable empty list, so nothing can be added through it.
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * @return empty iterator always
	 */
	public Iterator getWarningIterator() {
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * @return whether or not suppress the general message
	 * @see #setSuppressGeneralMessage
	 */
	public boolean suppressGeneralMessage() {
		return _suppressGeneralMessage;
	}

	/**
	 * Set the suppress general message flag. If set, then
	 * no general confirmation message will be shown when
	 * <code>PopupValidatorHelper.validate</code> is called.
	 * This is useful when a
	 * custom message (with perhaps more details) is shown
	 * by the class that calls <code>PopupValidatorHelper.validate</code>.
	 * When the validator has errors, then a popup is displayed giving the
	 * user details of what errors occured.
	 * @param value the value
	 * @see PopupValidatorHelper#validate
	 */
	public void setSuppressGeneralMessage(boolean value) {
		_suppressGeneralMessage = value;
	}

	/**
	 * @return if the validator is carrying any errors or warning details that the user would like to know about 
	 */
	public boolean hasAnyErrorOrWarningDetails() {
		// Always false here because both counts are fixed at zero; kept so subclasses that
		// override the counts get the right answer.
		return getErrorCount() > 0 || getWarningCount() > 0;
	}
}
