package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.ProcessResult;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Lists what a structure update skipped, one titled list per kind of change (add, delete,
 * suppress, replace, resume); kinds with nothing skipped are left out.
 */
public class ProcessResultPrinter implements MessagePrinter
{
	private static final String MSG_SKIPPED_ADD = "com.solneno.cadpdm.printers.ProcessResultPrinter.msgSkippedAdd";
	private static final String MSG_SKIPPED_DELETE = "com.solneno.cadpdm.printers.ProcessResultPrinter.msgSkippedDelete";
	private static final String MSG_SKIPPED_SUPPRESS = "com.solneno.cadpdm.printers.ProcessResultPrinter.msgSkippedSuppress";
	private static final String MSG_SKIPPED_REPLACE = "com.solneno.cadpdm.printers.ProcessResultPrinter.msgSkippedReplace";
	private static final String MSG_SKIPPED_RESUME = "com.solneno.cadpdm.printers.ProcessResultPrinter.msgSkippedResume";

	private List<ListPrinter> _sections = new ArrayList<ListPrinter>();

	/**
	 * @param pr the result, may be null for nothing skipped
	 * @param columnHeadersName headers of the detail tables
	 */
	public ProcessResultPrinter(ProcessResult pr, String[] columnHeadersName)
	{
		// A null result adds no sections, so isEmpty is true and printing writes nothing.
		if (pr != null)
		{
			// The order of these calls is the order the sections are printed in.
			addSection(MSG_SKIPPED_ADD, pr.skippedAdd, columnHeadersName);
			addSection(MSG_SKIPPED_DELETE, pr.skippedDelete, columnHeadersName);
			addSection(MSG_SKIPPED_SUPPRESS, pr.skippedSuppress, columnHeadersName);
			addSection(MSG_SKIPPED_REPLACE, pr.skippedReplace, columnHeadersName);
			addSection(MSG_SKIPPED_RESUME, pr.skippedResume, columnHeadersName);
		}
	}

	private void addSection(String key, Collection skipped, String[] columnHeadersName)
	{
		// A section is added only when something of that kind was skipped, so no title appears
		// over an empty list.
		if (!ObjectUtil.isEmpty(skipped))
		{
			// The key is the title of the section; every section uses the same column headers.
			_sections.add(new ListPrinter(key, skipped, columnHeadersName));
		}
	}

	/**
	 * @return true when nothing was skipped
	 */
	public boolean isEmpty()
	{
		return _sections.isEmpty();
	}

	public void printMessage(PrintStream ps)
	{
		for (Iterator<ListPrinter> iter = _sections.iterator(); iter.hasNext();)
		{
			iter.next().printMessage(ps);
			// Every section, the last included, is followed by a blank line.
			ps.println();
		}
	}

	public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm)
	{
		for (Iterator<ListPrinter> iter = _sections.iterator(); iter.hasNext();)
		{
			iter.next().printMessageWordWrap(ps, width, fm);
			ps.println();
		}
	}

	public ArrayList<DetailMessageData> getDetailMessages()
	{
		ArrayList<DetailMessageData> result = new ArrayList<DetailMessageData>();
		for (Iterator<ListPrinter> iter = _sections.iterator(); iter.hasNext();)
		{
			// Detail messages are concatenated in section order.
			result.addAll(iter.next().getDetailMessages());
		}
		return result;
	}
}
