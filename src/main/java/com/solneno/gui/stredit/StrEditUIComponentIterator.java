package com.solneno.gui.stredit;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Iterate over the StrEditUIComponent objects in a StrEditTableModel in the
 * display order of the table's columns.
 **/

public class			StrEditUIComponentIterator
	implements Iterator
{
	//
	// Data
	//

	private TableColumnModel		_columns = null;
	/**
	 * Model indexes come from the column model, so both must describe the same table.
	 */
	private StrEditTableModel		_model = null;
	private int						_nextCol = 0;

	//
	// java.util.Iterator implementation
	//

	/**
	 * @see java.util.Iterator
	 **/

	public boolean hasNext()
	{
		// Iteration follows the display order of the column model, not the order of components in
		// the table model.
		return _nextCol < _columns.getColumnCount();
	}

	/**
	 * @see java.util.Iterator
	 **/

	public Object next() throws NoSuchElementException
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}

		// The display position is mapped through the column's model index, so moved columns still
		// return the matching component.
		TableColumn c = _columns.getColumn(_nextCol++);

		// Convert the display column to a model column and extract the
		// component.

		return _model.getComponent(c.getModelIndex());
	}

	/**
	 * @see java.util.Iterator
	 **/

	public void remove() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	//
	// StrEditUIComponentIterator operations
	//

	/**
	 * Iterate over the elements associated with a table model and column model.
	 **/

	public StrEditUIComponentIterator(StrEditTableModel tm, TableColumnModel tc)
	{
		_model = tm;
		_columns = tc;
	}

	/**
	 * Iterate over the elements associated with a table (a shorthand for
	 * passing in the table model and column model separately).
	 **/

	public StrEditUIComponentIterator(JTable tbl)
	{
		// The table's model must be a StrEditTableModel, otherwise the cast throws
		// ClassCastException.
		this((StrEditTableModel)tbl.getModel(), tbl.getColumnModel());
	}
}
