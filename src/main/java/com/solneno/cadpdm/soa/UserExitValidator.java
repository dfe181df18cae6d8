/*
 * Runs an optional user-exit check on a check-in collection. The exit class name comes from a
 * resource-bundle key, and a saveValidation(String) method on that class is looked up by
 * reflection. When the method is found, the collection is written to a validation XML file, the
 * method is invoked with no target object and the written file name, its Boolean result becomes
 * the validation result, and the file is then deleted. When no method is found, validation passes.
 * Any exception makes it fail, and the exception's message is kept for getExceptionString.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.CheckInCollectionBuilder;
import com.solneno.cadpdm.OperationCollectionBuilder;
import com.solneno.cadpdm.OperationCollectionWriter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReflectMethodUtil;

import java.io.File;
import java.lang.reflect.Method;

public class UserExitValidator extends AbstractValidator {

    /**
     * Name handed to the writer; the name the writer returns is what gets passed to the exit and
     * deleted.
     */
    private static final String SAVE_VALIDATION_XML_FILE_NAME = "txd_save_validation.xml";

    //For valid itemID
    private static final String LBL_ITEM = "com.solneno.cadpdm.soa.UserExitValidator.lblItem";

    private static final String USEREXIT_CLASS_NAME = "com.solneno.cadpdm.soa.SOACheckInValidator.UserExitsClassName";

    private CheckInCollection _collection = null;

    /**
     * Set only when validateItemIDs catches an exception; it stays null otherwise and is not reset
     * on later calls.
     */
    private String _exceptionString = null;

    public UserExitValidator(CheckInCollection c) {
        super();
        _collection = c;
    }

    public boolean validate() {

        LogHolder.entering("UserExitValidator.validate");
        boolean result = true;
        // The initial true is overwritten; validation consists solely of the item-ID user-exit
        // check.
        result = validateItemIDs();

        LogHolder.exiting("UserExitValidator.validate");
        return result;
    }

    public boolean validateItemIDs() {
        LogHolder.entering("UserExitValidator.validateItemIDs");
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        String className = sm.getResourceBundle().getString(USEREXIT_CLASS_NAME);
        Method method = ReflectMethodUtil.getMethod(className, "saveValidation", String.class);
        try {
            // A missing method leaves result true, so the absence of a user exit never fails
            // validation.
            if (method != null) {
                OperationCollectionWriter xmlWriter = new OperationCollectionWriter(_collection);
                OperationCollectionBuilder xmlBuilder = new CheckInCollectionBuilder(null);
                // The action is set before writing so the XML is produced with the validation
                // action.
                xmlBuilder.setAction("validation"); //$NON-NLS-1$

                String validationFileName = SAVE_VALIDATION_XML_FILE_NAME;
                String fileName = xmlWriter.writeCollectionInfoToXML(xmlBuilder, validationFileName);

                LogHolder.log(Log.USEREXIT_DEBUG, "Invoking " + className + '.' + "saveValidation for validating xml info");

                // The invoked method must return a Boolean: a null return fails on unboxing and
                // another type fails the cast, and the catch turns either into a failed
                // validation.
                result = ((Boolean) ReflectMethodUtil.executeMethod(null, method, fileName)).booleanValue();
                if (!result) {
                    LogHolder.log(Log.USEREXIT_DEBUG, "User exits validation is failed");
                } else {
                    LogHolder.log(Log.USEREXIT_DEBUG, "User exits validation is successful");
                }

                // delete the temporary validation file
                FileSanitizer fileSanitizer = new FileSanitizerImpl();
                // Deletion happens only on the normal path; if writing or invoking throws, control
                // jumps to the catch and the file is not removed here.
                File file = fileSanitizer.newFileLogError(fileName);
                if (file != null && file.exists()) {
                    file.delete();
                }

            } else {
                LogHolder.log(Log.USEREXIT_DEBUG, className + '.' + "saveValidation is not implemented");
            }
        } catch (Exception e) {
            LogHolder.log(Log.ERROR, e);
            // A thrown exception counts as a validation failure rather than propagating to the
            // caller.
            result = false;
            _exceptionString = e.getMessage();
        }

        LogHolder.exiting("UserExitValidator.validateItemIDs");
        return result;

    }

    /**
     * @return the _exceptionString
     */
    public String getExceptionString() {
        return _exceptionString;
    }
}
