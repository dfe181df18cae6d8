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
 * Lists the models an operation did not complete under a title, then whatever the post printer
 * adds (usually the summary of what did complete).
 */
public class IncompleteOperationPrinter extends OperationElementPrinter
{
	/**
	 * The elements that were not completed, kept so every print shows them.
	 */
	private List _incomplete = new ArrayList();
	private MessagePrinter _postPrinter = null;

	/**
	 * @param c the operands of this collection were to be processed
	 * @param completed the CAD identifiers of the models completed
	 */
	public IncompleteOperationPrinter(String key, OperationCollection c, Collection completed, MessagePrinter postPrinter)
	{
		// Only operands are considered, not every element of the collection.
		this(key, IteratorHelper.newOperandIterator(c.getIterator()), completed, postPrinter);
	}

	/**
	 * @param elements the OperationElements that were to be processed
	 * @param completed the CAD identifiers of the models completed
	 */
	public IncompleteOperationPrinter(String key, Collection elements, Collection completed, MessagePrinter postPrinter)
	{
		this(key, elements.iterator(), completed, postPrinter);
	}

	protected IncompleteOperationPrinter(String key, Iterator elements, Collection completed, MessagePrinter postPrinter)
	{
		super(key);
		_postPrinter = postPrinter;
		// The incomplete elements are fixed here, at construction; later changes to completed do
		// not change what is printed. isIncomplete runs from this constructor, so an override runs
		// before its subclass's fields are set.
		while (elements.hasNext())
		{
			OperationElement elem = (OperationElement) elements.next();
			if (isIncomplete(elem, completed))
			{
				_incomplete.add(elem);
			}
		}
	}

	/**
	 * An element is incomplete when its CAD identifier is not among the completed ones.
	 */
	protected boolean isIncomplete(OperationElement elem, Collection completed)
	{
		// A null completed collection means nothing was completed, so every element is listed.
		// Identifiers are matched with contains, hence by equals.
		return completed == null || !completed.contains(elem.getCADIdentifier());
	}

	public void printMessage(PrintStream ps)
	{
		printMessage(ps, _incomplete.iterator());
		if (_postPrinter != null)
		{
			// A blank line separates the list from what the post printer adds.
			ps.println();
			_postPrinter.printMessage(ps);
		}
	}

	public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm)
	{
		printMessageWordWrap(ps, _incomplete.iterator(), width, fm);
		if (_postPrinter != null)
		{
			ps.println();
			_postPrinter.printMessageWordWrap(ps, width, fm);
		}
	}

	public ArrayList<DetailMessageData> getDetailMessages()
	{
		// The post printer's detail messages follow the incomplete ones.
		ArrayList<DetailMessageData> result = getDetailMessages(_incomplete.iterator());
		if (_postPrinter != null)
		{
			result.addAll(_postPrinter.getDetailMessages());
		}
		return result;
	}
}
