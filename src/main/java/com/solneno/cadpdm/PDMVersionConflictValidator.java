/*
 * Checks a check-in collection for elements whose PDM copy is newer than the local one, or cannot
 * be compared with it, and records each as an error or a warning. validate() walks the elements
 * and records the messages. resolve() runs validate and then shows the messages through the
 * AlertHandler, either as a blocking error or as an OK/Cancel warning whose answer becomes the
 * result. The Approval setting decides the mode: isAlways skips the check entirely, and isNever
 * turns conflicts into errors.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.util.MessagePrinter;

import java.util.Iterator;

public class PDMVersionConflictValidator
    extends AbstractValidator
{
    private static final String MSG_CONFLICT_ERROR =
	"com.solneno.cadpdm.PDMVersionConflictValidator.msgConflictErr";
    private static final String MSG_CONFLICT_WARNING =
	"com.solneno.cadpdm.PDMVersionConflictValidator.msgConflictWrn";
    private static final String MSG_CONFLICT_DETAIL =
	"com.solneno.cadpdm.PDMVersionConflictValidator.msgConflictDtl";
    private static final String LBL_COLUMN_MODEL =
	"com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";

    private CheckInCollection _collection = null;
    private Approval _replaceNewer = null;
    private boolean _allModels = false;

    public PDMVersionConflictValidator(CheckInCollection c)
    {
	// Default settings come from the service config's check-in PDM version settings.
	this(c,
	     ServiceManagerHolder.get().getConfig().
		 getCheckInPDMVersionIgnore(),
	     ServiceManagerHolder.get().getConfig().
		 getCheckInPDMVersionIgnoreAll());
    }

    public PDMVersionConflictValidator(CheckInCollection c, Approval replaceNewer,
				       boolean all)
    {
	_collection = c;
	_replaceNewer = replaceNewer;
	_allModels = all;
    }

    public boolean validate()
    {
	if (_replaceNewer.isAlways()) return true;

	Iterator iter = _collection.getIterator();
	// Unless all models are requested, iteration runs through IteratorHelper.newOperandIterator
	// instead of over every element.
	if (!_allModels) iter = IteratorHelper.newOperandIterator(iter);

	boolean result = true;
	boolean conflictIsError = _replaceNewer.isNever();
	while (iter.hasNext())
	{
	    OperationElement elem = (OperationElement) iter.next();
	    StampInfo info = elem.getPDMInfo().getStampInfo();
	    try
	    {
		StampComparison sc = info.isNewVersionInPDM(elem);
		// Unknown and invalid comparisons count as conflicts as well as newer ones.
		if (sc.isNewer() || sc.isUnknown() || sc.isInvalid())
		{
		    result = false;
		    Object[] msgArgs = new Object[1];
		    msgArgs[0] = elem;

		    if (conflictIsError)
			newError(MSG_CONFLICT_DETAIL,
				 new String[] { LBL_COLUMN_MODEL },
				 msgArgs, !suppressGeneralMessage());
		    else
			newWarning(MSG_CONFLICT_WARNING,
				   new String[] { LBL_COLUMN_MODEL },
				   msgArgs, !suppressGeneralMessage());
		}
	    }
	    catch (CADPDMException e)
	    {
		// A failed comparison is always an error, even when conflicts are otherwise only warnings.
		result = false;
		Object[] msgArgs = new Object[1];
		msgArgs[0] = elem;
		newError(MSG_CONFLICT_DETAIL,
			 new String[] { LBL_COLUMN_MODEL },
			 msgArgs, !suppressGeneralMessage());
	    }
	}
	return result;
    }

    public boolean resolve()
    {
	boolean result = validate();
	if (!result)
	{
	    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
	    MessagePrinter mp = new ValidatorPrinter(MSG_CONFLICT_DETAIL,
						     MSG_CONFLICT_DETAIL,
						     this);
	    // Errors take priority: if any error was recorded, only the error alert is shown and the
	    // result stays false; otherwise the user's OK or Cancel decides.
	    if (getErrorCount() > 0)
	    {
		ah.alert(AlertHandler.ERROR, MSG_CONFLICT_ERROR, mp);
	    }
	    else
	    {
		result = ah.confirmOKCancel(AlertHandler.WARNING,
					    MSG_CONFLICT_WARNING, mp);
	    }
	}
	return result;
    }
}
