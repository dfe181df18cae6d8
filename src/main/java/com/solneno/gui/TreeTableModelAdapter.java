package com.solneno.gui;

import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table model of a {@link JTreeTable}. While the tree is visible its rows are the rows of the
 * tree and the values come from the tree nodes; otherwise the {@link TreeTableModel} is read as
 * a flat table. Sorting is passed on to the tree table model.
 */
public class TreeTableModelAdapter extends AbstractTableModel implements SortableTableModel
{
    private final TreeTableModel _treeTableModel;

    private final JTree _tree;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
    {
        _treeTableModel = treeTableModel;
        _tree = tree;

        // Expanding or collapsing changes the rows of the tree view.
        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
        });

        treeTableModel.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
                {
                    fireTableStructureChanged();
                }
                else if (_treeTableModel.isTreeVisible())
                {
                    // row numbers of the flat table do not apply to the tree rows
                    fireTableDataChanged();
                }
                else
                {
                    fireTableChanged(new TableModelEvent(TreeTableModelAdapter.this,
                        e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
                }
            }
        });
    }

    public TreeTableModel getTreeTableModel()
    {
        return _treeTableModel;
    }

    /**
     * @return the tree node shown in the row of the tree view
     */
    protected Object nodeForRow(int row)
    {
        return _tree.getPathForRow(row).getLastPathComponent();
    }

    public int getRowCount()
    {
        return _treeTableModel.isTreeVisible() ? _tree.getRowCount() : _treeTableModel.getRowCount();
    }

    public int getColumnCount()
    {
        return _treeTableModel.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return _treeTableModel.getColumnName(column);
    }

    public Class getColumnClass(int column)
    {
        return _treeTableModel.getColumnClass(column);
    }

    public Object getValueAt(int row, int column)
    {
        if (_treeTableModel.isTreeVisible())
        {
            return _treeTableModel.getValueAt(nodeForRow(row), column);
        }
        return _treeTableModel.getValueAt(row, column);
    }

    /**
     * The tree column counts as editable so that its editor can pass mouse clicks on to the tree.
     */
    public boolean isCellEditable(int row, int column)
    {
        if (_treeTableModel.isTreeVisible())
        {
            return getColumnClass(column) == TreeTableModel.class
                || _treeTableModel.isCellEditable(nodeForRow(row), column);
        }
        return _treeTableModel.isCellEditable(row, column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        if (_treeTableModel.isTreeVisible())
        {
            _treeTableModel.setValueAt(value, nodeForRow(row), column);
        }
        else
        {
            _treeTableModel.setValueAt(value, row, column);
        }
    }

    public int getSortColumnIndex()
    {
        return _treeTableModel.getSortColumnIndex();
    }

    public void setSortColumnIndex(int columnIndex)
    {
        _treeTableModel.setSortColumnIndex(columnIndex);
    }

    public boolean isSortColumnAscending()
    {
        return _treeTableModel.isSortColumnAscending();
    }

    public void setSortColumnAscending(boolean ascending)
    {
        _treeTableModel.setSortColumnAscending(ascending);
    }

    public boolean sortTableRows()
    {
        return _treeTableModel.sortTableRows();
    }
}
