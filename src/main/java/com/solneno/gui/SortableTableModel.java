package com.solneno.gui;

import javax.swing.table.TableModel;

/**
 * Table model that sorts its own rows by one column, ascending or descending.
 */
public interface SortableTableModel extends TableModel
{
    /**
     * @return model index of the column the rows are sorted by
     */
    public int getSortColumnIndex();

    public void setSortColumnIndex(int columnIndex);

    public boolean isSortColumnAscending();

    public void setSortColumnAscending(boolean ascending);

    /**
     * Sorts the rows by the sort column and direction.
     * @return true if the rows were sorted and the table needs to be refreshed
     */
    public boolean sortTableRows();
}
