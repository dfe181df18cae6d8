package com.solneno.util;

import com.solneno.gui.DetailMessageData;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Prints compound messages such as the information found in exception chains, by calling each of
 * the added printers in turn.
 */

public class CompoundPrinter implements MessagePrinter {
	/**
	 * Holds MessagePrinter objects in insertion order; nulls are never added.
	 */
	private Collection printers = null;
	private String message = null;
	private String[] columnHeadersName = StringUtil.EMPTY_STRING_ARRAY;

	/** Creates a printer. * */
	public CompoundPrinter() {
		this(null);
	}

	/** Creates a printer that prints the given message before all others. * */
	public CompoundPrinter(String message) {
		this.message = message;
		this.printers = new ArrayList();
	}

	/** Creates a printer that prints the given message before all others. * */
	public CompoundPrinter(String message, String[] columnHeaders) {
		// columnHeaders is stored as given and only used for the leading message in
		// getDetailMessages.
		this.message = message;
		this.printers = new ArrayList();
		this.columnHeadersName = columnHeaders;
	}

	/**
	 * Adds a printer to this collection if it is not null. The prints are called in the order they
	 * are added.
	 */
	public void addPrinter(MessagePrinter printer) {
		if (printer != null) {
			printers.add(printer);
		}
	}

	public boolean isEmpty() {
		return printers.isEmpty();
	}

	/**
	 * A blank line follows the leading message and every printer's output, including the last one.
	 */
	public void printMessage(PrintStream ps) {
		if (!ObjectUtil.isEmpty(message)) {
			ps.println(message);
			ps.println();
		}
		Iterator iter = printers.iterator();
		while (iter.hasNext()) {
			MessagePrinter mp = (MessagePrinter) iter.next();
			mp.printMessage(ps);
			ps.println();
		}
	}

	/**
	 * Only the leading message is wrapped here; each printer wraps its own output with the same
	 * width and metrics.
	 */
	public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm) {
		if (!ObjectUtil.isEmpty(message)) {
			ps.println(StringUtil.wordWrap(message, width, fm));
			ps.println();
		}
		Iterator iter = printers.iterator();
		while (iter.hasNext()) {
			MessagePrinter mp = (MessagePrinter) iter.next();
			mp.printMessageWordWrap(ps, width, fm);
			ps.println();
		}
	}

	public ArrayList<DetailMessageData> getDetailMessages() {
		ArrayList<DetailMessageData> result = new ArrayList<DetailMessageData>();

		if (!ObjectUtil.isEmpty(message)) {
			// The leading message comes first in the result, followed by each printer's entries in
			// the order they were added.
			result.add(new DetailMessageData(message, columnHeadersName));
		}

		Iterator iter = printers.iterator();
		while (iter.hasNext()) {
			MessagePrinter mp = (MessagePrinter) iter.next();
			ArrayList<DetailMessageData> partResults = mp.getDetailMessages();
			// A printer returning null would make addAll throw here.
			result.addAll(partResults);
		}
		return result;
	}

	/**
	 * Sets the message to display.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
