package com.solneno.gui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model over an array whose contents can be replaced as a whole.
 */
public class SimpleComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	private static final long serialVersionUID = 1L;

	private Object[] _contents = new Object[0];

	private Object _selectedItem = null;

	/**
	 * Replaces the items and clears the selection.
	 * @param contents the new items; null for none
	 */
	public void setContents(Object[] contents)
	{
		int oldSize = _contents.length;
		_contents = (contents == null) ? new Object[0] : contents;
		_selectedItem = null;
		int last = Math.max(oldSize, _contents.length) - 1;
		if (last >= 0)
		{
			fireContentsChanged(this, 0, last);
		}
	}

	public int getSize()
	{
		return _contents.length;
	}

	public Object getElementAt(int index)
	{
		return _contents[index];
	}

	public void setSelectedItem(Object item)
	{
		_selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem()
	{
		return _selectedItem;
	}
}
