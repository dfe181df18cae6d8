package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.CheckOutResult;
import com.solneno.util.MessagePrinter;

/**
 * Summary of a checkout: the models checked out.
 */
public class CheckOutPrinter extends OperationResultPrinter
{
	private static final String MSG_COMPLETED = "com.solneno.cadpdm.printers.CheckOutPrinter.msgCompleted";
	private static final String MSG_COMPLETED_ZERO = "com.solneno.cadpdm.printers.CheckOutPrinter.msgCompletedZero";
	private static final String MSG_COMPLETED_DETAIL = "com.solneno.cadpdm.printers.CheckOutPrinter.msgCompletedDtl";
	private static final String MSG_COMPLETED_DETAIL_ZERO = "com.solneno.cadpdm.printers.CheckOutPrinter.msgCompletedDtlZero";

	private CheckOutResult _result = null;

	public CheckOutPrinter(CheckOutResult cr)
	{
		// Without a post printer only the completed models are listed.
		this(cr, null);
	}

	public CheckOutPrinter(CheckOutResult cr, MessagePrinter postPrinter)
	{
		this(cr, MSG_COMPLETED, MSG_COMPLETED_ZERO, MSG_COMPLETED_DETAIL, MSG_COMPLETED_DETAIL_ZERO, postPrinter);
	}

	public CheckOutPrinter(CheckOutResult cr, String keyCompleted, String keyCompletedNone,
		String keyCompletedDetail, String keyCompletedDetailNone, MessagePrinter postPrinter)
	{
		// The collection and completed identifiers come from the result, so cr must not be null;
		// the whole result is kept for getCheckOutResult.
		super(cr.c, cr.completedCheckOut, keyCompleted, keyCompletedNone, keyCompletedDetail,
			keyCompletedDetailNone, postPrinter);
		_result = cr;
	}

	public CheckOutResult getCheckOutResult()
	{
		return _result;
	}
}
