package com.solneno.cadpdm;

import com.solneno.cadpdm.printers.ValidatorPrinter;
import com.solneno.util.MessagePrinter;

import java.util.Iterator;

/**
 * Checks that nothing being checked in is older in CAD than the version it was taken from.
 */
public class CADVersionConflictValidator
    extends AbstractValidator
{
    private static final String MSG_CONFLICT_ERROR =
	"com.solneno.cadpdm.CADVersionConflictValidator.msgConflictErr";
    private static final String MSG_CONFLICT_WARNING =
	"com.solneno.cadpdm.CADVersionConflictValidator.msgConflictWrn";
    private static final String MSG_CONFLICT_DETAIL =
	"com.solneno.cadpdm.CADVersionConflictValidator.msgConflictDtl";
    private static final String LBL_COLUMN_MODEL =
	"com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";

    private CheckInCollection _collection = null;
    private Approval _replaceNewer = null;
    private boolean _allModels = false;

    public CADVersionConflictValidator(CheckInCollection c)
    {
	// The settings are read once, here; later changes to the configuration do not reach this
	// validator.
	this(c,
	     ServiceManagerHolder.get().getConfig().getCheckInCADVersionIgnore(),
	     ServiceManagerHolder.get().getConfig().getCheckInCADVersionIgnoreAll());
    }

    public CADVersionConflictValidator(CheckInCollection c, Approval replaceNewer, boolean all)
    {
	_collection = c;
	_replaceNewer = replaceNewer;
	_allModels = all;
    }

    public boolean validate()
    {
	// An always-ignore setting skips the whole check.
	if (_replaceNewer.isAlways()) return true;

	Iterator iter = _collection.getIterator();
	// Unless the all-models setting is on, only operands are checked; with it, every element of
	// the collection is.
	if (!_allModels) iter = IteratorHelper.newOperandIterator(iter);

	boolean result = true;
	// Never makes a conflict an error; otherwise it is a warning the user may confirm.
	boolean conflictIsError = _replaceNewer.isNever();
	while (iter.hasNext())
	{
	    OperationElement elem = (OperationElement) iter.next();
	    // The element itself is the one argument of the detail message.
	    Object[] msgArgs = new Object[] { elem };
	    try
	    {
		StampComparison sc = elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
		// The CAD model is older than the PDM version, or that cannot be told.
		if (sc.isOlder() || sc.isUnknown() || sc.isInvalid())
		{
		    // The result is false for warnings too, so resolve() tells errors from warnings by the
		    // error count.
		    result = false;
		    if (conflictIsError)
			newError(MSG_CONFLICT_DETAIL, new String[] { LBL_COLUMN_MODEL },
				 msgArgs, !suppressGeneralMessage());
		    else
			newWarning(MSG_CONFLICT_DETAIL, new String[] { LBL_COLUMN_MODEL },
				   msgArgs, !suppressGeneralMessage());
		}
	    }
	    catch (CADPDMException e)
	    {
		// A stamp comparison that fails is always an error, even when the setting would make
		// conflicts warnings.
		result = false;
		newError(MSG_CONFLICT_DETAIL, new String[] { LBL_COLUMN_MODEL },
			 msgArgs, !suppressGeneralMessage());
	    }
	}
	// False when any element conflicted, whether it was recorded as an error or as a warning.
	return result;
    }

    /**
     * Validates and shows any conflicts: errors block, warnings are confirmed by the user.
     */
    public boolean resolve()
    {
	boolean result = validate();
	if (!result)
	{
	    AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
	    MessagePrinter mp = new ValidatorPrinter(MSG_CONFLICT_DETAIL, MSG_CONFLICT_DETAIL, this);
	    // Any error blocks: the alert is shown and false returned. With only warnings the result
	    // is the user's answer.
	    if (getErrorCount() > 0)
		ah.alert(AlertHandler.ERROR, MSG_CONFLICT_ERROR, mp);
	    else
		result = ah.confirmOKCancel(AlertHandler.WARNING, MSG_CONFLICT_WARNING, mp);
	}
	return result;
    }
}
