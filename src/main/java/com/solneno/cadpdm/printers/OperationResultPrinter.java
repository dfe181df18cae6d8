package com.solneno.cadpdm.printers;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Summary of a finished operation: a message with the number of completed models, the sorted
 * list of their CAD identifiers, then whatever the post printer adds. Each message has a key for
 * some completed and a key for none; they take the count as their one argument.
 */
public abstract class OperationResultPrinter implements MessagePrinter
{
	private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

	private OperationCollection _collection = null;
	/**
	 * The CAD identifiers of the completed models; may be null.
	 */
	private Collection _completed = null;
	private String _keyCompleted = null;
	private String _keyCompletedNone = null;
	private String _keyCompletedDetail = null;
	private String _keyCompletedDetailNone = null;
	protected MessagePrinter _postPrinter = null;

	/**
	 * Keys are resource bundle keys; the post printer may be null.
	 */
	protected OperationResultPrinter(OperationCollection c, Collection completed,
		String keyCompleted, String keyCompletedNone,
		String keyCompletedDetail, String keyCompletedDetailNone,
		MessagePrinter postPrinter)
	{
		_collection = c;
		_completed = completed;
		_keyCompleted = keyCompleted;
		_keyCompletedNone = keyCompletedNone;
		_keyCompletedDetail = keyCompletedDetail;
		_keyCompletedDetailNone = keyCompletedDetailNone;
		_postPrinter = postPrinter;
	}

	public OperationCollection getOperationCollection()
	{
		return _collection;
	}

	public Collection getCompletedCollection()
	{
		return _completed;
	}

	/**
	 * @return the message for the alert title, e.g. "3 models checked out"
	 */
	public String getAlertMessage()
	{
		return getMessage(_keyCompleted, _keyCompletedNone);
	}

	/**
	 * @return the message shown above the list of completed models
	 */
	public String getAlertMessageDetail()
	{
		return getMessage(_keyCompletedDetail, _keyCompletedDetailNone);
	}

	private String getMessage(String keyCompleted, String keyNone)
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String result;
		// A null or empty completed collection takes the none key, read without arguments.
		// Otherwise the count is the one argument: 3 completed models fill in 3.
		if (ObjectUtil.isEmpty(_completed))
		{
			result = rb.getString(keyNone);
		}
		else
		{
			result = StringUtil.replace(rb, keyCompleted, new Object[] { Integer.valueOf(_completed.size()) });
		}
		return result;
	}

	/**
	 * Return if the summary message should be shown when the operation ends; this follows the
	 * summary.show setting.
	 */
	protected boolean showCompletedSummaryMessage()
	{
		// Read on every call, so a configuration change applies to the next summary.
		return ServiceManagerHolder.get().getConfig().getSummaryShow();
	}

	/**
	 * Shows the summary when showCompletedSummaryMessage() says so.
	 */
	public void showAlertMessage()
	{
		if (showCompletedSummaryMessage())
		{
			showAlertMessageNoSummaryShowOptionChecked();
		}
	}

	/**
	 * Shows the summary whatever the summary.show setting.
	 */
	public void showAlertMessageNoSummaryShowOptionChecked()
	{
		// The alert message is the title; this printer supplies the body.
		ServiceManagerHolder.get().getAlertHandler().alert(AlertHandler.INFO, getAlertMessage(), this);
	}

	private ListPrinter newCompletedPrinter()
	{
		// A new ListPrinter is built on every print, so it lists the completed collection as it is
		// at that moment.
		return new ListPrinter(getAlertMessageDetail(), _completed, new String[] { LBL_COLUMN_MODEL });
	}

	public void printMessage(PrintStream ps)
	{
		newCompletedPrinter().printMessage(ps);
		if (_postPrinter != null)
		{
			// A blank line separates the list from what the post printer adds.
			ps.println();
			_postPrinter.printMessage(ps);
		}
	}

	public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm)
	{
		newCompletedPrinter().printMessageWordWrap(ps, width, fm);
		if (_postPrinter != null)
		{
			ps.println();
			_postPrinter.printMessageWordWrap(ps, width, fm);
		}
	}

	public ArrayList<DetailMessageData> getDetailMessages()
	{
		// The post printer's entries are appended to the list ListPrinter returned.
		ArrayList<DetailMessageData> result = newCompletedPrinter().getDetailMessages();
		if (_postPrinter != null)
		{
			result.addAll(_postPrinter.getDetailMessages());
		}
		return result;
	}
}
