package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.util.MissingResourceException;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A detail message for an alert: a text and an optional table of rows under column headers.
 * The text and the headers may be resource keys; a key that does not resolve is kept as text.
 */
public class DetailMessageData
{
	private String _detailMessage;

	private final DefaultTableModel _tableModel;

	/**
	 * @param detailMessage message text or resource key, may be null
	 * @param columnHeaders column header texts or resource keys; null or empty gives no table
	 *                      until a row is added
	 */
	public DetailMessageData(String detailMessage, Object[] columnHeaders)
	{
		// Only the text is translated. Headers given as keys are translated below, but row cells
		// never are.
		_detailMessage = translate(detailMessage);
		_tableModel = new DefaultTableModel();
		if (columnHeaders != null)
		{
			for (int i = 0; i < columnHeaders.length; i++)
			{
				// Each header must be a String, or the cast throws ClassCastException.
				_tableModel.addColumn(translate((String) columnHeaders[i]));
			}
		}
	}

	public String getDetailMessage()
	{
		return _detailMessage;
	}

	/**
	 * @param detailMessage message text or resource key
	 */
	public void setDetailTextMessage(String detailMessage)
	{
		_detailMessage = translate(detailMessage);
	}

	/**
	 * Adds a row to the detail table; a row longer than the headers adds unnamed columns.
	 */
	public void addRowDataInDetailTable(Object[] rowData)
	{
		// A null rowData throws here. Extra columns get Swing's default names ("A", "B", and so
		// on), and a shorter row is padded with nulls.
		if (_tableModel.getColumnCount() < rowData.length)
		{
			_tableModel.setColumnCount(rowData.length);
		}
		_tableModel.addRow(rowData);
	}

	/**
	 * @return the detail table, or null when it has neither columns nor rows
	 */
	public TableModel getDetailTableData()
	{
		// Headers without rows still return a table with zero rows.
		if (_tableModel.getColumnCount() == 0 && _tableModel.getRowCount() == 0)
		{
			return null;
		}
		return _tableModel;
	}

	/**
	 * @return the number of rows in the detail table
	 */
	public int getTableSize()
	{
		return _tableModel.getRowCount();
	}

	/**
	 * @return true when there is neither a message nor a table row
	 */
	public boolean isEmpty()
	{
		// Column headers are not counted, so headers without rows still count as empty.
		return ObjectUtil.isEmpty(_detailMessage) && getTableSize() == 0;
	}

	/**
	 * @return one line per table row, its cells joined with " || "
	 */
	public String toStringRows()
	{
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < _tableModel.getRowCount(); row++)
		{
			for (int col = 0; col < _tableModel.getColumnCount(); col++)
			{
				if (col > 0)
				{
					sb.append(" || ");
				}
				Object value = _tableModel.getValueAt(row, col);
				// A null cell prints as nothing. For example, {"a", null, "c"} gives "a ||  || c".
				sb.append(value == null ? "" : value.toString());
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * @return the message on its own line, followed by the table rows
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (!ObjectUtil.isEmpty(_detailMessage))
		{
			sb.append(_detailMessage).append("\n");
		}
		sb.append(toStringRows());
		return sb.toString();
	}

	private static String translate(String key)
	{
		String result = key;
		// For empty input, or before the service manager is initialized, the text is returned as
		// given.
		if (!ObjectUtil.isEmpty(key) && ServiceManagerHolder.isInitialized())
		{
			try
			{
				result = ServiceManagerHolder.get().getResourceBundle().getString(key);
			}
			catch (MissingResourceException e)
			{
				// not a key, keep the text as given
			}
		}
		return result;
	}
}
