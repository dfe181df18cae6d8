package com.solneno.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class JTreeTableTest {

    /** Root with the children "b" and "a"; "b" has the child "b1". Flat rows are b, b1, a. */
    private static class Model extends AbstractTreeTableModel {
        /**
         * Starts in tree view. setTreeVisible switches the view and announces it.
         */
        private boolean _treeVisible = true;

        Model() {
            super("root");
        }

        private String[] children(Object parent) {
            if ("root".equals(parent)) return new String[] { "b", "a" };
            if ("b".equals(parent)) return new String[] { "b1" };
            return new String[0];
        }

        public Object getChild(Object parent, int index) { return children(parent)[index]; }
        public int getChildCount(Object parent) { return children(parent).length; }
        /**
         * Always three, the flat rows b, b1, a. The tree view counts its rows from the tree
         * instead.
         */
        public int getRowCount() { return 3; }
        public int getColumnCount() { return 2; }
        public Class getColumnClass(int column) { return column == 0 ? TreeTableModel.class : String.class; }
        /**
         * The view row is read through the fixed flat order b, b1, a.
         */
        public Object getValueAt(int row, int column) { return getValueAt(new String[] { "b", "b1", "a" }[row], column); }
        public Object getValueAt(Object node, int column) { return column == 0 ? node : node + "-value"; }
        public boolean isTreeVisible() { return _treeVisible; }
        /**
         * A structure change, not a data change, is what makes the table switch between tree and
         * flat view.
         */
        public void setTreeVisible(boolean visible) { _treeVisible = visible; fireTableStructureChanged(); }
        public boolean canDisplaySortArrows() { return true; }
    }

    private static JTreeTable newTable(Model model) {
        DefaultTableColumnModel columns = new DefaultTableColumnModel();
        columns.addColumn(new TableColumn(0));
        columns.addColumn(new TableColumn(1));
        JTreeTable table = new JTreeTable(model, columns);
        // With the root hidden, the tree view starts with the root's children only: b and a.
        table.setRootVisible(false);
        return table;
    }

    @Test
    public void treeViewShowsTheExpandedNodesAndFlatViewTheTableRows() {
        Model model = new Model();
        JTreeTable table = newTable(model);

        // b is collapsed, so the rows are b and a.
        assertEquals(2, table.getRowCount());
        table.getTree().expandPath(new TreePath(new Object[] { "root", "b" }));
        // With b expanded the rows are b, b1, a, so row 1 is b1.
        assertEquals(3, table.getRowCount());
        assertEquals("b1-value", table.getValueAt(1, 1));
        assertEquals("a-value", table.getValueAt(2, 1));

        model.setTreeVisible(false);
        // The flat view shows the model's three rows whatever the tree's expansion.
        assertEquals(3, table.getRowCount());
        assertEquals("b1-value", table.getValueAt(1, 1));
    }

    @Test
    public void anAppliedSorterIsTakenOffForTheTreeViewAndPutBackForTheFlatView() {
        Model model = new Model();
        model.setTreeVisible(false);
        JTreeTable table = newTable(model);
        // The sorter is applied in the flat view; the switches below take it off and put it back.
        table.applySorter();

        model.setTreeVisible(true);
        // The tree view has no row sorter; its row count comes from the tree again.
        assertNull(table.getRowSorter());
        assertEquals(2, table.getRowCount());

        model.setTreeVisible(false);
        // The sorter put back is the same object the table keeps, not a new one.
        assertSame(table.getTableRowSorter(), table.getRowSorter());
        assertEquals(3, table.getRowCount());
    }

    @Test
    public void aReappliedSorterWaitsForTheModelToAnnounceItsNewRows() {
        // the flat rows as the operation collection model keeps them: counted from the collection, read from a row
        // list that the model renews when it announces the change
        List<String> collection = new ArrayList<>(List.of("b", "b1", "a"));
        // A separate copy, so it can lag behind the collection. Between the two adds, getRowCount
        // says 4 while row 3 still reads null.
        List<String> rows = new ArrayList<>(collection);
        Model model = new Model() {
            public int getRowCount() { return collection.size(); }
            // A row beyond the renewed list reads null, which is what the listener below must
            // never see.
            public Object getValueAt(int row, int column) { return row < rows.size() ? getValueAt(rows.get(row), column) : null; }
        };
        model.setTreeVisible(false);
        JTreeTable table = newTable(model);
        table.applySorter();
        // Sorting on column 1 makes the view order differ from the model order, so the index
        // conversion below matters.
        table.getRowSorter().setSortKeys(List.of(new SortKey(1, SortOrder.ASCENDING)));
        // the workspace dialog's listener reads each listed row's element
        List<Object> listed = new ArrayList<>();
        table.getRowSorter().addRowSorterListener(e -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                // A null here would mean the sorter listed a row before the model could read it.
                listed.add(model.getValueAt(table.convertRowIndexToModel(i), 1));
            }
        });

        // a refresh finds a new model: the sorter is applied again before the model announces its new rows
        collection.add("c");
        // Applied while the count already says 4 but the row list holds 3. This is the window
        // under test.
        table.applySorter();
        rows.add("c");
        // Only this announcement may let the sorter list the fourth row.
        model.fireTableDataChanged();

        // The failure message lists every value read, so a stray null shows where it came from.
        assertFalse(listed.toString(), listed.contains(null));
        assertEquals(4, table.getRowCount());
        // Ascending on the values gives a-value, b-value, b1-value, c-value ('-' sorts before
        // '1'), so c is at view row 3.
        assertEquals("c-value", table.getValueAt(3, 1));
    }
}
