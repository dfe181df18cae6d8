package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.MessagePrinter;

import java.util.Collection;

/**
 * Lists the models of a checkout that were to be opened in CAD but were not.
 */
public class IncompleteDisplayPrinter extends IncompleteOperationPrinter
{
	/**
	 * @param completedOpen the CAD identifiers of the models opened
	 */
	public IncompleteDisplayPrinter(String key, CheckOutCollection c, Collection completedOpen, MessagePrinter postPrinter)
	{
		// Goes through every element of the collection, not only operands as the
		// OperationCollection constructor of the superclass does.
		super(key, c.getIterator(), completedOpen, postPrinter);
	}

	/**
	 * Only elements marked for display count.
	 */
	protected boolean isIncomplete(OperationElement elem, Collection completed)
	{
		// Every element must be a CheckOutElement or the cast throws; elements not marked for
		// display are never listed.
		return ((CheckOutElement) elem).isDisplay() && super.isIncomplete(elem, completed);
	}
}
