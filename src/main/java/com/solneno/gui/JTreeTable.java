package com.solneno.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column (the column of class {@link TreeTableModel}) shows a {@link JTree}
 * over the {@link TreeTableModel}. The table model is a {@link TreeTableModelAdapter}: while the
 * tree is visible the rows are the expanded tree nodes, otherwise the model is a flat table that
 * may be filtered by the row sorter. Header clicks sort the model, cell tool tips and popup menus
 * come from the model.
 */
public class JTreeTable extends JTable
{
    private static final long serialVersionUID = 1L;

    private final TreeTableModel _treeTableModel;

    private final TreeTableCellRenderer _tree;

    private TreeTableRowSorter _sorter = null;

    /** True between applySorter and removeSorter: the sorter is installed in flat view. */
    private boolean _sorterApplied = false;

    /** False after disableColumnsSortability: header clicks then do not sort through the sorter. */
    private boolean _columnsSortable = true;

    private boolean _busyOnExpand = false;

    public JTreeTable(TreeTableModel treeTableModel, TableColumnModel columnModel)
    {
        this(treeTableModel, columnModel, false);
    }

    /**
     * @param enableSorter true to install a row sorter in flat view
     */
    public JTreeTable(TreeTableModel treeTableModel, TableColumnModel columnModel, boolean enableSorter)
    {
        super();
        _treeTableModel = treeTableModel;
        _tree = new TreeTableCellRenderer(treeTableModel);

        // This is turned off before setModel, so the model change creates no columns. The given
        // column model is set next.
        setAutoCreateColumnsFromModel(false);
        setModel(new TreeTableModelAdapter(treeTableModel, _tree));
        setColumnModel(columnModel);

        // The tree is both the renderer of the tree column and, through the editor, the receiver
        // of its mouse presses.
        setDefaultRenderer(TreeTableModel.class, _tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        // Tree rows must be as high as table rows, because the renderer shifts the tree by row *
        // row height.
        _tree.setRowHeight(getRowHeight());

        // the tree paints the selection of the table rows
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting() && _treeTableModel.isTreeVisible())
                {
                    // View rows are passed straight to the tree. They match tree rows only in tree
                    // view, where no sorter is installed.
                    _tree.setSelectionRows(getSelectedRows());
                }
            }
        });

        _tree.addTreeWillExpandListener(new TreeWillExpandListener()
        {
            public void treeWillExpand(TreeExpansionEvent event)
            {
                if (_busyOnExpand)
                {
                    // The wait cursor is set before the expansion. It is reset through
                    // invokeLater, so it stays up until the events already queued by the expansion
                    // have run.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
            }

            public void treeWillCollapse(TreeExpansionEvent event)
            {
            }
        });
        _tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                if (_busyOnExpand)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    });
                }
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
            }
        });

        getTableHeader().addMouseListener(new HeaderListener());
        addMouseListener(new PopupListener());

        // When the tree is shown at construction, no sorter is applied. A later switch to flat
        // view installs one only after applySorter is called.
        if (enableSorter && !treeTableModel.isTreeVisible())
        {
            applySorter();
        }
    }

    public TreeTableModel getTreeTableModel()
    {
        return _treeTableModel;
    }

    /**
     * @return the tree that renders the tree column
     */
    public JTree getTree()
    {
        return _tree;
    }

    public void setRootVisible(boolean visible)
    {
        _tree.setRootVisible(visible);
    }

    public void setShowsRootHandles(boolean show)
    {
        _tree.setShowsRootHandles(show);
    }

    /**
     * Shows the busy cursor while a tree node expands.
     */
    public void setBusyOnExpand(boolean busy)
    {
        _busyOnExpand = busy;
    }

    @Override
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // This runs from JTable's own constructor before _tree is set. The height check skips a
        // redundant update of the tree.
        if (_tree != null && _tree.getRowHeight() != rowHeight)
        {
            _tree.setRowHeight(rowHeight);
        }
    }

    /**
     * @return the row sorter over the tree table model, installed or not
     */
    public TableRowSorter<TreeTableModel> getTableRowSorter()
    {
        if (_sorter == null)
        {
            _sorter = new TreeTableRowSorter();
        }
        return _sorter;
    }

    /**
     * Installs the row sorter, brought up to date with the model; for the flat view only. An installed sorter is
     * kept up to date by the model's events, so it fires no change before the model announces its new rows. While
     * the tree is still shown (just before the switch to the flat view) the flat rows are not there yet:
     * tableChanged installs the sorter at the switch.
     */
    public void applySorter()
    {
        // The flag is set even in tree view, so tableChanged installs the sorter at the switch to
        // flat view.
        _sorterApplied = true;
        if (_treeTableModel.isTreeVisible())
            return;
        TableRowSorter<TreeTableModel> sorter = getTableRowSorter();
        // An installed sorter is already current. Only a sorter being put in is brought up to date
        // first.
        if (getRowSorter() != sorter)
            sorter.modelStructureChanged();
        setRowSorter(sorter);
    }

    /**
     * Removes the row sorter, as needed for the tree view.
     */
    public void removeSorter()
    {
        _sorterApplied = false;
        setRowSorter(null);
    }

    /**
     * When the view is switched between tree and flat, an applied sorter is taken off for the
     * tree view and put back for the flat view, since it sorts and filters the flat rows only.
     */
    @Override
    public void tableChanged(TableModelEvent e)
    {
        // The view switch arrives as a structure change (first row HEADER_ROW). The sorter is
        // swapped before super.tableChanged, so JTable handles the event with the right sorter.
        if (_sorterApplied && e.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            boolean flat = !_treeTableModel.isTreeVisible();
            if (flat && getRowSorter() != _sorter)
            {
                _sorter.modelStructureChanged();
                setRowSorter(_sorter);
            }
            else if (!flat && getRowSorter() == _sorter)
            {
                setRowSorter(null);
            }
        }
        super.tableChanged(e);
    }

    /**
     * Header clicks then no longer sort through the row sorter; the row sorter still filters.
     */
    public void disableColumnsSortability()
    {
        // This only changes what isSortable of the row sorter returns.
        _columnsSortable = false;
    }

    /**
     * Scrolls so that the row, and up to extraRows rows below it, are visible.
     */
    public void scrollRowToVisible(int row, int extraRows)
    {
        // For example, with row 10, extraRows 3 and 12 rows, last = 11. The last row is scrolled
        // to first and the row itself after it, so the row wins when both do not fit.
        int last = Math.min(row + extraRows, getRowCount() - 1);
        if (last > row)
        {
            scrollRectToVisible(getCellRect(last, 0, true));
        }
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    /**
     * Scrolls so that the row of the tree path is visible; the path must be expanded.
     */
    public void scrollPathToVisible(TreePath path)
    {
        // A collapsed or unknown path gives -1, and then nothing scrolls.
        int row = _tree.getRowForPath(path);
        if (row >= 0)
        {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    /**
     * Repaints one row.
     */
    public void repaint(int row)
    {
        Rectangle r = getCellRect(row, 0, true);
        // The strip covers the full table width, so every column of the row is repainted.
        repaint(0, r.y, getWidth(), r.height);
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        String result = null;
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (row >= 0 && column >= 0)
        {
            // The model gets the view row and the model column. Without a tip from the model,
            // JTable's own tip is used.
            result = _treeTableModel.getToolTipText(this, row, convertColumnIndexToModel(column));
        }
        return result != null ? result : super.getToolTipText(event);
    }

    /**
     * The tree column is never really edited: its editor only passes clicks on to the tree.
     */
    @Override
    public int getEditingRow()
    {
        // Returns -1 whenever the editing column is the tree column.
        return (editingColumn >= 0 && getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
    }

    /**
     * Row sorter over the tree table model whose columns are sortable only while
     * disableColumnsSortability has not been called.
     */
    private class TreeTableRowSorter extends TableRowSorter<TreeTableModel>
    {
        TreeTableRowSorter()
        {
            super(_treeTableModel);
        }

        @Override
        public boolean isSortable(int column)
        {
            // Without sortable columns, header clicks do not change the sort order, but the
            // sorter's filter still applies.
            return _columnsSortable && super.isSortable(column);
        }
    }

    /**
     * The tree, painted one row at a time as the renderer of the tree column.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private int _visibleRow;

        TreeTableCellRenderer(TreeTableModel model)
        {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int w, int h)
        {
            // The tree always spans the whole table height from y 0. Each cell then paints its row
            // by shifting, instead of resizing the tree.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g)
        {
            // For example, view row 4 at row height 18 shifts the tree up 72 pixels, so tree row 4
            // lands in the cell.
            g.translate(0, -_visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            if (getCellRenderer() instanceof TreeTableTreeCellRenderer)
            {
                ((TreeTableTreeCellRenderer) getCellRenderer()).setValueFromTableCell(value);
            }
            // Remembered for paint. It is a view row, which matches the tree row only in tree
            // view.
            _visibleRow = row;
            return this;
        }
    }

    /**
     * Editor of the tree column: passes mouse presses on to the tree so that nodes can be
     * expanded and collapsed, and never starts editing.
     */
    private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        private static final long serialVersionUID = 1L;

        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
        {
            return _tree;
        }

        public Object getCellEditorValue()
        {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent) e;
                int column = columnAtPoint(me.getPoint());
                if (column >= 0)
                {
                    // x is made relative to the tree column's left edge. y is kept, since the tree
                    // starts at the table's top.
                    MouseEvent treeEvent = new MouseEvent(_tree, me.getID(), me.getWhen(),
                        me.getModifiers(), me.getX() - getCellRect(0, column, true).x, me.getY(),
                        me.getClickCount(), me.isPopupTrigger());
                    _tree.dispatchEvent(treeEvent);
                }
            }
            // Always false, so editing never starts. The press has already reached the tree.
            return false;
        }
    }

    /**
     * Sorts the model by the clicked column, the same column again reverses the order; a header
     * renderer that handles clicks itself gets the click instead.
     */
    private class HeaderListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            int viewColumn = getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0 || !SwingUtilities.isLeftMouseButton(e))
            {
                return;
            }
            TableColumn tc = getColumnModel().getColumn(viewColumn);
            TableCellRenderer r = tc.getHeaderRenderer();
            // A header renderer that handles clicks gets the click instead of any sorting.
            if (r instanceof MouseListener)
            {
                ((MouseListener) r).mouseClicked(e);
            }
            else if (getRowSorter() == null || !_columnsSortable)
            {
                // the model sorts itself unless the row sorter sorts the columns
                int column = tc.getModelIndex();
                // The same column again reverses the order, and a new column starts ascending. For
                // example, ascending on column 2 followed by a click on column 2 gives descending.
                boolean ascending = column == _treeTableModel.getSortColumnIndex()
                    ? !_treeTableModel.isSortColumnAscending() : true;
                _treeTableModel.setSortColumnIndex(column);
                _treeTableModel.setSortColumnAscending(ascending);
                if (_treeTableModel.sortTableRows())
                {
                    // This event means all rows changed, not a structure change, so tableChanged
                    // leaves the sorter alone.
                    tableChanged(new TableModelEvent(getModel()));
                }
                // The selection is cleared after every handled click, whether or not the rows were
                // resorted.
                clearSelection();
                getTableHeader().repaint();
            }
        }
    }

    /**
     * Shows the model's popup menu for the cell under the mouse.
     */
    private class PopupListener extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        private void showPopup(MouseEvent e)
        {
            // Both press and release are checked, since platforms differ in which one is the popup
            // trigger.
            if (!e.isPopupTrigger())
            {
                return;
            }
            int row = rowAtPoint(e.getPoint());
            int column = columnAtPoint(e.getPoint());
            if (row < 0 || column < 0)
            {
                return;
            }
            // A click outside the selection selects only that row. A click inside keeps a multiple
            // selection.
            if (!isRowSelected(row))
            {
                setRowSelectionInterval(row, row);
            }
            // The model gets the view row and the model column index.
            JTreeTableMenu menu = _treeTableModel.getPopupMenu(JTreeTable.this, row,
                convertColumnIndexToModel(column));
            if (menu != null)
            {
                menu.setTreeTable(JTreeTable.this);
                menu.setRowColumn(row, convertColumnIndexToModel(column));
                menu.show(JTreeTable.this, e.getX(), e.getY());
            }
        }
    }
}
