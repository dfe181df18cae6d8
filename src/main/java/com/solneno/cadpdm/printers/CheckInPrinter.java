package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.util.MessagePrinter;

import java.util.Collection;

/**
 * Summary of a check-in: the models checked in.
 */
public class CheckInPrinter extends OperationResultPrinter
{
	private static final String MSG_COMPLETED = "com.solneno.cadpdm.printers.CheckInPrinter.msgCompleted";
	private static final String MSG_COMPLETED_ZERO = "com.solneno.cadpdm.printers.CheckInPrinter.msgCompletedZero";
	private static final String MSG_COMPLETED_DETAIL = "com.solneno.cadpdm.printers.CheckInPrinter.msgCompletedDtl";
	private static final String MSG_COMPLETED_DETAIL_ZERO = "com.solneno.cadpdm.printers.CheckInPrinter.msgCompletedDtlZero";

	/**
	 * @param completed the CAD identifiers of the models checked in
	 */
	public CheckInPrinter(CheckInCollection c, Collection completed, MessagePrinter postPrinter)
	{
		// Uses the check-in keys; the other constructor lets other operations show this summary
		// under their own keys.
		this(c, completed, MSG_COMPLETED, MSG_COMPLETED_ZERO, MSG_COMPLETED_DETAIL, MSG_COMPLETED_DETAIL_ZERO, postPrinter);
	}

	/**
	 * Takes any OperationCollection, not only a CheckInCollection, so callers with other
	 * operations can reuse it.
	 */
	public CheckInPrinter(OperationCollection c, Collection completed,
		String keyCompleted, String keyCompletedNone,
		String keyCompletedDetail, String keyCompletedDetailNone,
		MessagePrinter postPrinter)
	{
		super(c, completed, keyCompleted, keyCompletedNone, keyCompletedDetail, keyCompletedDetailNone, postPrinter);
	}
}
