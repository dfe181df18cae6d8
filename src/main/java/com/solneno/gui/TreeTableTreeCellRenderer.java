package com.solneno.gui;

/**
 * Tree cell renderer of a {@link JTreeTable} that draws the value of the table cell rather than
 * the tree node.
 */
public interface TreeTableTreeCellRenderer
{
    /**
     * Called by the tree table before each tree row is painted.
     * @param value the value of the tree column in that row
     */
    public void setValueFromTableCell(Object value);
}
