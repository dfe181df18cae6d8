package com.solneno.gui;

import com.solneno.util.LogHolder;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that edits the cell value in a dialog. A double click on the cell opens
 * the dialog; closing it with OK stops the editing, otherwise the editing is cancelled.
 * Subclasses build the dialog and read the value being edited with getCellEditorValue().
 */
public class TableCellEditorDialog extends AbstractDialog implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	private final EventListenerList _cellEditorListeners = new EventListenerList();

	/** Shown in the cell while the dialog is open. */
	private final JLabel _cellComponent = new JLabel();

	private Object _value = null;

	public TableCellEditorDialog()
	{
		super();
	}

	/**
	 * Keeps the value and opens the dialog once the table has started editing.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
		int row, int column)
	{
		_value = value;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				boolean ok = false;
				try
				{
					ok = activate();
				}
				catch (Exception e)
				{
					LogHolder.log(e);
				}
				if (ok)
				{
					stopCellEditing();
				}
				else
				{
					cancelCellEditing();
				}
			}
		});
		return _cellComponent;
	}

	/**
	 * @return the value of the cell being edited
	 */
	public Object getCellEditorValue()
	{
		return _value;
	}

	/**
	 * Mouse clicks start editing only when double clicked.
	 */
	public boolean isCellEditable(EventObject e)
	{
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}

	public boolean shouldSelectCell(EventObject e)
	{
		return true;
	}

	public boolean stopCellEditing()
	{
		Object[] listeners = _cellEditorListeners.getListenerList();
		ChangeEvent e = new ChangeEvent(this);
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			((CellEditorListener) listeners[i + 1]).editingStopped(e);
		}
		return true;
	}

	public void cancelCellEditing()
	{
		Object[] listeners = _cellEditorListeners.getListenerList();
		ChangeEvent e = new ChangeEvent(this);
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			((CellEditorListener) listeners[i + 1]).editingCanceled(e);
		}
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		_cellEditorListeners.add(CellEditorListener.class, l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		_cellEditorListeners.remove(CellEditorListener.class, l);
	}
}
