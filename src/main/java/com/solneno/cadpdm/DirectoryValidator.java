package com.solneno.cadpdm;

import com.solneno.util.FileUtil;

import java.io.File;

/**
 * A directory validator verifies that directory is an existing
 * directory.  All proper alerts are posted appropriately.
 *
 */
public class DirectoryValidator extends AbstractValidator {

	/**
	 * Must be non-null by the time validateDirectory runs; exists() is called on it without a
	 * check.
	 */
	File _directory = null;
	
	// protected message keys
	protected static final String MSG_CHECKOUT_NODIRECTORY = "com.solneno.cadpdm.DirectoryValidator.msgCheckoutNodirectory";
	protected static final String MSG_CHECKOUT_NOTADIRECTORY = "com.solneno.cadpdm.DirectoryValidator.msgCheckoutNotadirectory";
	protected static final String MSG_CHECKOUT_CANNOTWRITE = "com.solneno.cadpdm.DirectoryValidator.msgCheckoutCannotwrite";

	/**
	 * @param directory the directory to validate
	 */
	public DirectoryValidator(File directory) {
		_directory = directory;
	}

	/**
	 * @return whether input is OK; direct result from validateDirectory()
	 */
	public boolean validate() {
		// validate the input
		//   alerts posted from the directory validator
		if (!validateDirectory()) {
			return false;
		}

		return true;
	}

	/**
	 * Verifies that directory is an existing directory.
	 * Posts proper alerts if directory doesn't exist, isn't an existing directory, or isn't writable
	 * @return whether directory exists and is a writable directory
	 */
	protected boolean validateDirectory() {
		ServiceManager sm = ServiceManagerHolder.get();
		boolean result = false;
		
		// The checks are ordered so exactly one alert is posted, for the first failure found:
		// missing, then not a directory, then not writable.
		AlertHandler ah = sm.getAlertHandler();
		if (!_directory.exists()) {
			ah.alert(0x02,MSG_CHECKOUT_NODIRECTORY);
		}
		else if (!_directory.isDirectory()) {
			ah.alert(0x02,MSG_CHECKOUT_NOTADIRECTORY); 
		}
		else if (!FileUtil.canWrite(_directory)) {
			// Writability is asked of FileUtil rather than File.canWrite.
			ah.alert(0x02,MSG_CHECKOUT_CANNOTWRITE);
		}
		else {
			result = true;
		}
		return result;
	}

}
