package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.util.MessagePrinter;

import java.util.Collection;

/**
 * Summary of a cancel checkout: the models whose checkout was cancelled.
 */
public class CancelCheckOutPrinter extends OperationResultPrinter
{
	private static final String MSG_COMPLETED = "com.solneno.cadpdm.printers.CancelCheckOutPrinter.msgCompleted";
	private static final String MSG_COMPLETED_ZERO = "com.solneno.cadpdm.printers.CancelCheckOutPrinter.msgCompletedZero";
	private static final String MSG_COMPLETED_DETAIL = "com.solneno.cadpdm.printers.CancelCheckOutPrinter.msgCompletedDtl";
	private static final String MSG_COMPLETED_DETAIL_ZERO = "com.solneno.cadpdm.printers.CancelCheckOutPrinter.msgCompletedDtlZero";

	/**
	 * @param completed the CAD identifiers of the models whose checkout was cancelled
	 */
	public CancelCheckOutPrinter(OperationCollection c, Collection completed, MessagePrinter postPrinter)
	{
		// The keys give the message for some and for no cancelled models, once for the alert title
		// and once above the list.
		super(c, completed, MSG_COMPLETED, MSG_COMPLETED_ZERO, MSG_COMPLETED_DETAIL, MSG_COMPLETED_DETAIL_ZERO, postPrinter);
	}
}
