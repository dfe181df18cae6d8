package com.solneno.gui;

import javax.swing.tree.TreeModel;

/**
 * Model of a {@link JTreeTable}: a tree whose nodes have column values. When the tree is visible
 * the rows are the expanded tree nodes; otherwise the model is read as a flat table through the
 * {@link javax.swing.table.TableModel} methods.
 */
public interface TreeTableModel extends TreeModel, SortableTableModel
{
    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object aValue, Object node, int column);

    /**
     * @param row view row of the table
     * @param column model column
     * @return the tool tip of the cell, or null for the default
     */
    public String getToolTipText(JTreeTable table, int row, int column);

    /**
     * @param row view row of the table
     * @param column model column
     * @return the popup menu of the cell, or null for none
     */
    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column);

    public boolean isTreeVisible();

    public void setTreeVisible(boolean visible);

    /**
     * @return true if the header may show the sort direction of the sort column
     */
    public boolean canDisplaySortArrows();
}
