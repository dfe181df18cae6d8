package com.solneno.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Column header renderer that shows the header text or icon in the look of the window and, for
 * the sort column of a {@link SortableTableModel}, a sort direction arrow.
 */
public class TableHeaderRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private static final int ARROW_SIZE = 6;

    private boolean _sortArrowEnabled = true;

    /** Icon set by setIcon, shown beside the header text. */
    private Icon _headerIcon = null;

    /** 0 for no arrow, 1 for ascending, -1 for descending; set at each rendering. */
    private int _arrow = 0;

    public TableHeaderRenderer()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public void setSortArrowEnabled(boolean enabled)
    {
        _sortArrowEnabled = enabled;
    }

    @Override
    public void setIcon(Icon icon)
    {
        _headerIcon = icon;
        super.setIcon(icon);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        if (value instanceof Icon)
        {
            super.setIcon((Icon) value);
            setText("");
        }
        else
        {
            super.setIcon(_headerIcon);
            setText(value == null ? "" : value.toString());
        }
        if (table != null)
        {
            setBorder(GUIUtil.getWindowSpecificUIManagerBorder(table, "TableHeader.cellBorder"));
            setBackground(GUIUtil.getWindowSpecificUIManagerColor(table, "TableHeader.background"));
            setForeground(GUIUtil.getWindowSpecificUIManagerColor(table, "TableHeader.foreground"));
            setFont(GUIUtil.getWindowSpecificUIManagerFont(table, "TableHeader.font"));
        }
        _arrow = 0;
        if (_sortArrowEnabled && table != null)
        {
            int modelColumn = table.convertColumnIndexToModel(column);
            TableModel tm = table.getModel();
            RowSorter sorter = table.getRowSorter();
            if (sorter != null && !sorter.getSortKeys().isEmpty())
            {
                // the row sorter sorts the view
                RowSorter.SortKey key = (RowSorter.SortKey) sorter.getSortKeys().get(0);
                if (key.getColumn() == modelColumn && key.getSortOrder() != SortOrder.UNSORTED)
                {
                    _arrow = key.getSortOrder() == SortOrder.ASCENDING ? 1 : -1;
                }
            }
            else if (tm instanceof SortableTableModel
                && (!(tm instanceof TreeTableModelAdapter)
                    || ((TreeTableModelAdapter) tm).getTreeTableModel().canDisplaySortArrows()))
            {
                SortableTableModel stm = (SortableTableModel) tm;
                if (stm.getSortColumnIndex() == modelColumn)
                {
                    _arrow = stm.isSortColumnAscending() ? 1 : -1;
                }
            }
        }
        return this;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (_arrow != 0)
        {
            // a small triangle at the right edge, pointing up for ascending
            int x = getWidth() - ARROW_SIZE - 4;
            int y = (getHeight() - ARROW_SIZE / 2) / 2;
            int[] xs = { x, x + ARROW_SIZE, x + ARROW_SIZE / 2 };
            int[] ys = _arrow > 0
                ? new int[] { y + ARROW_SIZE / 2, y + ARROW_SIZE / 2, y }
                : new int[] { y, y, y + ARROW_SIZE / 2 };
            Color c = g.getColor();
            g.setColor(getForeground());
            g.fillPolygon(xs, ys, 3);
            g.setColor(c);
        }
    }
}
