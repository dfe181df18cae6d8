package com.solneno.gui;

import com.solneno.util.ThreeState;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * Model of one column of a {@link JTreeTable}: its header, class and the value it shows for a
 * row object (a node of the {@link TreeTableModel}).
 */
public interface TreeTableColumnModel
{
    public String getColumnName();

    /**
     * @return the class of the column values; {@link TreeTableModel}.class marks the tree column
     */
    public Class getColumnClass();

    public boolean isCellEditable(Object rowObject);

    public Object getValue(Object rowObject);

    public void setValue(Object aValue, Object rowObject);

    /**
     * @return comparator of row objects by this column, or null if the column cannot be sorted
     */
    public Comparator getComparator();

    public boolean isPreferredSortColumn();

    public void setPreferredSortColumn(boolean preferred);

    /**
     * @return the default sort order, {@link ThreeState#UNKNOWN} when none is set
     */
    public ThreeState defaultColumnSortAscending();

    public String getToolTipText(Object rowObject);

    /**
     * @return the popup menu for the cell, or null for none
     */
    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column, Object rowObject);

    public void setPreferredWidth(int width);

    /**
     * @return a new view column for this model column
     */
    public TableColumn newTableColumn(int modelIndex);

    public String getColumnInternalName();

    public void setColumnInternalName(String internalName);
}
