/*
 * Checks each master operand before files are fetched from PDM, comparing the model's stamp with
 * the one in CAD. An unknown or invalid comparison adds an "unknown" warning, a newer or fresh one
 * adds a "newer" warning, and a CADPDMException adds an error. Other comparison results add
 * nothing, and elements that are not masters are skipped.
 */
package com.solneno.cadpdm;

import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * This validator validates if there are any problems with the
 * existing files in CAD before proceding to Get the latest iteration
 * version from O3M.
 */
public class FileCheckOutValidator extends AbstractValidator
{
	public static final String MSG_NEWER = "com.solneno.cadpdm.FileCheckOutValidator.msgNewer";
	public static final String MSG_UNKNOWN = "com.solneno.cadpdm.FileCheckOutValidator.msgUnknown";
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";
	private static final String LBL_LOCAL_MODIFICATION = "com.solneno.cadpdm.FileCheckOutValidator.lblColumnLocalModification";
	private static final String KEY_FILE_CHECKOUT_VALIDATION = "com.solneno.cadpdm.FileCheckOutValidator.keyValidation";
	private OperationCollection _collection = null;
	

	public FileCheckOutValidator(OperationCollection c)
	{
		_collection = c;
	}

	public boolean validate()
	{
        String msgUnknown, msgNewer;
		String[] columnHeader = { LBL_COLUMN_MODEL, LBL_LOCAL_MODIFICATION };
		
		// Both messages are loaded once before the loop; a missing key makes
		// ResourceBundle.getString throw MissingResourceException before any element is checked.
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		msgUnknown = rb.getString(MSG_UNKNOWN);
		msgNewer = rb.getString(MSG_NEWER);
		
		Iterator iter = IteratorHelper.newOperandIterator(_collection.getIterator());
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement)iter.next();
			if (elem.isMaster())
			{
				try
				{
					StampComparison sc = elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
					switch (sc.getInt())
					{
						case StampComparison.UNKNOWN_INT:
						case StampComparison.INVALID_INT:
							newWarning(KEY_FILE_CHECKOUT_VALIDATION, columnHeader, new Object[] { elem, msgUnknown }, true);
							break;
			
						case StampComparison.NEWER_INT:
						case StampComparison.FRESH_INT:
							newWarning(KEY_FILE_CHECKOUT_VALIDATION, columnHeader, new Object[] { elem, msgNewer }, true);
							break;

						default:
							break;
					}
				}
				catch (CADPDMException ignored)
				{
					// A stamp that cannot be compared counts as an error rather than a warning,
					// using the "unknown" message.
					newError(KEY_FILE_CHECKOUT_VALIDATION, columnHeader, new Object[] { elem, msgUnknown }, true);
				}
			}
		}
		
		// Warnings alone make validation fail, not only errors.
		return ((getWarningCount() == 0) && (getErrorCount() == 0));
		
	}
	
}
