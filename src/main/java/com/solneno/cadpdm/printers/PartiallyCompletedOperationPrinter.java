package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the models an operation did not complete, then the ones it completed, then a closing
 * message, then whatever the post printer adds.
 */
public class PartiallyCompletedOperationPrinter extends OperationElementPrinter2
{
	private List _incomplete = new ArrayList();
	private List _complete = new ArrayList();
	private MessagePrinter _postPrinter = null;

	/**
	 * @param c the operands of this collection were to be processed
	 * @param completed the CAD identifiers of the models completed
	 */
	public PartiallyCompletedOperationPrinter(String keyIncomplete, String keyComplete, String keyClosing,
		OperationCollection c, Collection completed, MessagePrinter postPrinter)
	{
		// Only operands are considered, not every element of the collection.
		this(keyIncomplete, keyComplete, keyClosing, IteratorHelper.newOperandIterator(c.getIterator()),
			completed, postPrinter);
	}

	/**
	 * @param elements the OperationElements that were to be processed
	 * @param completed the CAD identifiers of the models completed
	 */
	public PartiallyCompletedOperationPrinter(String keyIncomplete, String keyComplete, String keyClosing,
		Collection elements, Collection completed, MessagePrinter postPrinter)
	{
		this(keyIncomplete, keyComplete, keyClosing, elements.iterator(), completed, postPrinter);
	}

	private PartiallyCompletedOperationPrinter(String keyIncomplete, String keyComplete, String keyClosing,
		Iterator elements, Collection completed, MessagePrinter postPrinter)
	{
		super(keyIncomplete, keyComplete, keyClosing);
		_postPrinter = postPrinter;
		// Each element lands in exactly one of the two lists, in iteration order; the split is
		// fixed at construction.
		while (elements.hasNext())
		{
			OperationElement elem = (OperationElement) elements.next();
			// A null completed collection puts every element in the incomplete list. Identifiers
			// are matched with contains, hence by equals.
			if (completed != null && completed.contains(elem.getCADIdentifier()))
				_complete.add(elem);
			else
				_incomplete.add(elem);
		}
	}

	public void printMessage(PrintStream ps)
	{
		// Incomplete models are printed before the completed ones.
		printMessage(ps, _incomplete.iterator(), _complete.iterator());
		if (_postPrinter != null)
		{
			// A blank line separates these lists from what the post printer adds.
			ps.println();
			_postPrinter.printMessage(ps);
		}
	}

	public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm)
	{
		printMessageWordWrap(ps, _incomplete.iterator(), _complete.iterator(), width, fm);
		if (_postPrinter != null)
		{
			ps.println();
			_postPrinter.printMessageWordWrap(ps, width, fm);
		}
	}

	public ArrayList<DetailMessageData> getDetailMessages()
	{
		// The post printer's detail messages follow those of both lists.
		ArrayList<DetailMessageData> result = getDetailMessages(_incomplete.iterator(), _complete.iterator());
		if (_postPrinter != null)
		{
			result.addAll(_postPrinter.getDetailMessages());
		}
		return result;
	}
}
