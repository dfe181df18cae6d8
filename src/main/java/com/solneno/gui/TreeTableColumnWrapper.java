package com.solneno.gui;

import com.solneno.util.ThreeState;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * Column model that passes every call on to another column model; subclasses override the calls
 * they change.
 */
public class TreeTableColumnWrapper implements TreeTableColumnModel
{
    private final TreeTableColumnModel _delegate;

    public TreeTableColumnWrapper(TreeTableColumnModel delegate)
    {
        _delegate = delegate;
    }

    public TreeTableColumnModel getDelegate()
    {
        return _delegate;
    }

    public String getColumnName()
    {
        return _delegate.getColumnName();
    }

    public Class getColumnClass()
    {
        return _delegate.getColumnClass();
    }

    public boolean isCellEditable(Object rowObject)
    {
        return _delegate.isCellEditable(rowObject);
    }

    public Object getValue(Object rowObject)
    {
        return _delegate.getValue(rowObject);
    }

    public void setValue(Object aValue, Object rowObject)
    {
        _delegate.setValue(aValue, rowObject);
    }

    public Comparator getComparator()
    {
        return _delegate.getComparator();
    }

    public boolean isPreferredSortColumn()
    {
        return _delegate.isPreferredSortColumn();
    }

    public void setPreferredSortColumn(boolean preferred)
    {
        _delegate.setPreferredSortColumn(preferred);
    }

    public ThreeState defaultColumnSortAscending()
    {
        return _delegate.defaultColumnSortAscending();
    }

    public String getToolTipText(Object rowObject)
    {
        return _delegate.getToolTipText(rowObject);
    }

    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column, Object rowObject)
    {
        return _delegate.getPopupMenu(table, row, column, rowObject);
    }

    public void setPreferredWidth(int width)
    {
        _delegate.setPreferredWidth(width);
    }

    public TableColumn newTableColumn(int modelIndex)
    {
        return _delegate.newTableColumn(modelIndex);
    }

    public String getColumnInternalName()
    {
        return _delegate.getColumnInternalName();
    }

    public void setColumnInternalName(String internalName)
    {
        _delegate.setColumnInternalName(internalName);
    }
}
