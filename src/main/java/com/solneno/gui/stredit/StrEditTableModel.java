package com.solneno.gui.stredit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * An implementation of TableModel that obtains its data from StrEditUIComponent
 * objects, one column per component.
 **/

public class			StrEditTableModel
	implements TableModel
{
	//
	// Data
	//

	private EventListenerList		_listeners = new EventListenerList();
	/**
	 * Columns are the components in insertion order; a component's list index is its model column
	 * index.
	 */
	private List					_components = new ArrayList(4);

	//
	// TableModel implementation
	//

	/**
	 * @see TableModel
	 **/

	public int getRowCount()
	{
		// The table always has exactly one row, so every row argument below is ignored and each
		// column maps to one component value.
		return 1;
	}

	/**
	 * @see TableModel
	 **/

	public int getColumnCount()
	{
		return _components.size();
	}

	/**
	 * @see TableModel
	 **/

	public String getColumnName(int modelIndex)
	{
		 return getComponent(modelIndex).getColumnName();
	}

	/**
	 * @see TableModel
	 **/

	public Class getColumnClass(int modelIndex)
	{
		return getComponent(modelIndex).getValueClass();
	}

	/**
	 * @see TableModel
	 **/

	public boolean isCellEditable(int rowIndex, int modelIndex)
	{
		return getComponent(modelIndex).isValueEditable();
	}

	/**
	 * @see TableModel
	 **/

	public Object getValueAt(int rowIndex, int modelIndex)
	{
		return getComponent(modelIndex).getValue();
	}

	/**
	 * @see TableModel
	 **/

	public void setValueAt(Object aValue, int rowIndex, int modelIndex)
	{
		getComponent(modelIndex).setValue(aValue);
	}

	/**
	 * @see TableModel
	 **/

	public void addTableModelListener(TableModelListener l)
	{
		_listeners.add(TableModelListener.class, l);
	}

	/**
	 * @see TableModel
	 **/

	public void removeTableModelListener(TableModelListener l)
	{
		_listeners.remove(TableModelListener.class, l);
	}

	//
	// StrEditTableModel operations
	//

	/**
	 * Fetch the StrEditUIComponent in this table mapped to a data source column.
	 * @param modelIndex Index of the data source column relative to the TableModel.
	 * @return The StrEditUIComponent.
	 **/

	public StrEditUIComponent getComponent(int modelIndex)
	{
		return (StrEditUIComponent)_components.get(modelIndex);
	}

	/**
	 * Add a StrEditUIComponent to the end of this table.
	 **/

	public void addComponent(StrEditUIComponent comp)
	{
		_components.add(comp);
		// The new column is always last, so its model index is size minus one after the add.
		fireTableColumnsChanged(_components.size() - 1,
			TableModelEvent.INSERT);
	}

	/**
	 * Replace the StrEditUIComponent at the given index.
	 **/

	public void replaceComponent(int index, StrEditUIComponent comp)
	{
		// Listeners see a DELETE followed by an INSERT at the same index rather than an UPDATE, so
		// a view rebuilds the column for the new component.
		_components.set(index, comp);
		fireTableColumnsChanged(index, TableModelEvent.DELETE);
		fireTableColumnsChanged(index, TableModelEvent.INSERT);
	}

	/**
	 * Remove the n'th StrEditUIComponent in this table.
	 **/

	public void removeComponent(int index)
	{
		// Removing shifts every later component down one index, so later model column indexes
		// change.
		_components.remove(index);
		fireTableColumnsChanged(index, TableModelEvent.DELETE);
	}

	/**
	 * Remap any components that reference deleted components.
	 * @see StrEditUIComponent
	 **/

	public void resetMissingReferences(StrEditTableModel tm)
	{
		for (int i = 0, n = _components.size(); i < n; i++)
		{
			// Each component is handed the other model so it can drop references to components no
			// longer present there.
			getComponent(i).resetMissingReferences(tm);
		}
	}

	/**
	 * Fire a notification that the table <I>structure</I> has changed.
	 **/

	public void fireTableChanged()
	{
		TableModelEvent	e = null;
		Object[]		listeners = _listeners.getListenerList();

		// Search backwards along the listener list.

		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			// The listener array holds class and listener pairs, hence the step of two and the
			// class check at the even slot.
			if (listeners[i] == TableModelListener.class)
			{
				// The event is built lazily, once, and shared by all listeners; none is built when
				// there are no listeners.
				if (e == null)
				{
					// Construct a TableModelEvent for a complete change in table structure.

					e = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
				}

				((TableModelListener)listeners[i + 1]).tableChanged(e);
			}
		}
	}

	/**
	 * Fire a notification that a column of the table has changed.
	 * @param modelIndex The column index relative to the TableModel.
	 * @param type DELETE, INSERT, or UPDATE.
	 **/

	protected void fireTableColumnsChanged(int modelIndex, int type)
	{
		TableModelEvent	e = null;
		Object[]		listeners = _listeners.getListenerList();

		// Search backwards along the listener list.

		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == TableModelListener.class)
			{
				if (e == null)
				{
					// Construct a TableModelEvent for a change in a column.

					e = new TableModelEvent(this, 1, 1, modelIndex, type);
				}

				((TableModelListener)listeners[i + 1]).tableChanged(e);
			}
		}
	}
}
