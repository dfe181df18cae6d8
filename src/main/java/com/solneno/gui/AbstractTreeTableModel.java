package com.solneno.gui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * Base of tree table models: keeps the root, the tree model listeners and the sort state.
 */
public abstract class AbstractTreeTableModel extends AbstractTableModel implements TreeTableModel
{
    private final Object _root;

    /** Negative until set; then the preferred sort column is used. */
    private int _sortColumnIndex = -1;

    private boolean _sortColumnAscending = true;

    public AbstractTreeTableModel(Object root)
    {
        _root = root;
    }

    // TreeModel

    public Object getRoot()
    {
        return _root;
    }

    public boolean isLeaf(Object node)
    {
        // A node with no children is always reported as a leaf.
        return getChildCount(node) == 0;
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        for (int i = 0, n = getChildCount(parent); i < n; i++)
        {
            // equals is called on the model's child, so a null child from getChild throws. The
            // first match wins, and -1 means not found.
            if (getChild(parent, i).equals(child))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Nodes are not edited through the tree; does nothing.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        // This is the table model's listener list, so tree and table listeners share one list and
        // are told apart by class.
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Tells the tree model listeners that the structure below the last node of path changed.
     */
    protected void fireTreeStructureChanged(Object source, Object[] path)
    {
        TreeModelEvent e = null;
        Object[] listeners = listenerList.getListenerList();
        // The list holds class and listener pairs and is walked from last to first. One event is
        // built only when a tree listener exists, and it is shared by all tree listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == TreeModelListener.class)
            {
                if (e == null)
                {
                    e = new TreeModelEvent(source, path);
                }
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }

    // TreeTableModel

    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }

    /**
     * Cells are not editable by default; does nothing.
     */
    public void setValueAt(Object aValue, Object node, int column)
    {
    }

    public String getToolTipText(JTreeTable table, int row, int column)
    {
        return null;
    }

    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column)
    {
        return null;
    }

    // SortableTableModel

    /**
     * @return the sort column; until one is set, the preferred sort column, or 0 if there is none
     */
    public int getSortColumnIndex()
    {
        if (_sortColumnIndex < 0)
        {
            // Math.max turns the -1 for no preferred column into column 0.
            return Math.max(0, getPreferredSortColumnIndex());
        }
        return _sortColumnIndex;
    }

    public void setSortColumnIndex(int columnIndex)
    {
        // A negative index falls back to the preferred sort column again.
        _sortColumnIndex = columnIndex;
    }

    public boolean isSortColumnAscending()
    {
        return _sortColumnAscending;
    }

    public void setSortColumnAscending(boolean ascending)
    {
        _sortColumnAscending = ascending;
    }

    /**
     * This model does not sort its rows.
     * @return false
     */
    public boolean sortTableRows()
    {
        // JTreeTable refreshes the table after a header click only when this returns true.
        // Subclasses that reorder rows must return true.
        return false;
    }

    /**
     * @return model index of the column to sort by before the user chose one, -1 for none
     */
    public int getPreferredSortColumnIndex()
    {
        return -1;
    }
}
