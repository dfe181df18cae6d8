/*
 * Declares the contract for showing alerts, confirmations and status messages, with int codes for
 * severity and several dialog layouts. Callers pick an overload by what they hold: a plain
 * message, a Throwable, a MessagePrinter, or one or more DetailMessageData entries. The alert
 * methods return nothing, confirmOKCancel returns a boolean, and confirm returns an int whose
 * meaning each implementation defines. The isEnabled and isCADEnabled flags, with their setters,
 * are state every implementation keeps.
 */
package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;

import java.util.ArrayList;

public interface AlertHandler {

	/**
	 * Codes passed as the int type or severity argument; the values are not contiguous, so code
	 * must not treat them as a range or an array index.
	 */
	int INTERNAL = -1;
	int ERROR = 0;
	int WARNING = 1;
	int INFO = 2;
	int WARNING_LOG_ONLY = 10;
	int INFO_CONSOLE = 20;

	boolean isEnabled();

	boolean isCADEnabled();

	void setEnabled(boolean enabled);

	void setCADEnabled(boolean cADEnabled);

	void alert(Throwable error, String message);

	/**
	 * In this overload the two Strings come title first, then message, while alertMessage takes
	 * message first, then title; a swapped call still compiles.
	 */
	void alert(int type, String message);

	void alert(int type, String title, String message);

	void alert(int severity, String message, MessagePrinter details);

	void alertMessage(int type, String message, String title);

	void alertMessage(int type, String message, String title, boolean setAllowMultiLine);

	boolean confirmOKCancel(int type, String message);

	boolean confirmOKCancel(int severity, String message, String details);

	boolean confirmOKCancel(int severity, String message, MessagePrinter details);

	int confirm(Throwable e, String title, String message[]);

	int confirm(int severity, String title, String message[]);

	/**
	 * This is the only confirm overload whose title comes before the severity.
	 */
	int confirm(String title, int severity, String message, String options[], String details);

	int confirm(int severity, String message, String details, String options[]);

	int confirm(int severity, String message, MessagePrinter details, String options[]);

	int confirmMessage(int severity, String title, String message, String options[]);

	boolean confirmValidatorOKCancel(String title, String message, String defaultValue, String maxSizeMessage, Validator validator);

	boolean confirmValidatorOKCancel(String title, String message, String defaultValue, String maxSizeMessage, Validator validator,
			boolean isOKDisabled);

	void status(String message);

	/**
	 * The args array goes with the message, the same pairing the Object[] constructors of the
	 * exception classes use.
	 */
	void status(String message, Object args[]);

	void statusMessage(String message);

	/**
	 * The DetailMessageData can have a path to a local file, an internet file or
	 * an arbitrary string. Using the correct setter methods, the path can be
	 * rendered in different ways.
	 *
	 * @param severity
	 * @param title
	 * @param permamentDetails
	 */
	void alert(int severity, String title, DetailMessageData permamentDetails);

	void alert(int severity, String title, DetailMessageData details, boolean boldFont);

	void alert(int severity, String title, ArrayList<DetailMessageData> detailsList, boolean boldFont, boolean alignCenter);

	int confirm(int severity, String title, DetailMessageData permamentDetails, String[] options);

	int confirm(int severity, String title, DetailMessageData permamentDetails, String[] options, String defaultOption);

	int confirm(int severity, String title, DetailMessageData permamentDetails, String[] options, boolean boldFont, String defaultOption);

	int confirm(int severity, String title, ArrayList<DetailMessageData> permamentDetailsList, String[] options, boolean boldFont,
			String defaultOption);

	void alert(int severity, String message, ArrayList<DetailMessageData> permamentMessages);

	/*
	 * This method allows passing the message object as we may want to show flags
	 */
	void alert(int severity, String message, MessagePrinter printer, boolean boldFont, boolean alignCenter);

	boolean confirmOKCancel(int severity, String title, DetailMessageData permamentDetails);

	boolean confirmOKCancel(int severity, String title, ArrayList<DetailMessageData> permamentDetailsList);

	int confirm(int severity, String message, ArrayList<DetailMessageData> permamentDetailsList, String[] options);

	int confirm(int severity, String title, MessagePrinter details, String[] options, boolean boldFont, String defaultOption);

	void alertWithLogPath(Exception e, boolean addLogPathToLabelOnly, String message, String logPath);

	/**
	 * Takes every option bundled in one AlertArguments object rather than as separate parameters.
	 */
	public int showAlert(AlertArguments args);

}
