/*
 * Paints a table header cell as two rows, an icon label above a select-all check box, and handles
 * the header's mouse clicks for that cell. Each paint records its view column and takes border and
 * background from the window's UI settings. A left click in that column is hit-tested in
 * cell-local coordinates. The check box is then clicked programmatically, firing the item listener
 * given at construction, or the icon label changes the model's sort order, with an enclosing
 * AbstractDialog marked busy meanwhile.
 */
package com.solneno.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class CheckBoxColumnHeaderRenderer extends JPanel implements TableCellRenderer, MouseListener {

    private static final Border _noFocusBorder = new EmptyBorder(1, 2, 1, 2);

    protected CheckBoxColumnHeaderRenderer _rendererComponent;

    private JLabel _iconvalueRenderer;

    private final JLabel _nullValueRenderer = new JLabel();

    private JCheckBox _selectAll;

    /**
     * View column last painted; clicks in other columns are ignored.
     */
    protected int column;

    private String _iconToolTipRenderer = null;

    private String _checkBoxToolTipRenderer = null;

    public CheckBoxColumnHeaderRenderer(Icon icon, ItemListener listener) {
        _selectAll = new JCheckBox();
        _iconvalueRenderer = new JLabel(icon);
        _rendererComponent = this;

        // Check box state changes, from a click or from doClick, reach this listener except while
        // setHeaderCheckBoxSelection detaches it.
        _selectAll.addItemListener(listener);

        createColumnPanel();
    }

    private void createColumnPanel() {
        setOpaque(true);
        final Border _focusBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
        setBorder(_focusBorder);

        // Two rows with one derived column: the icon on top, the check box below.
        setLayout(new GridLayout(2, 0, 0, 0));

        // Labels
        _nullValueRenderer.setOpaque(false);

        // Check Box
        _selectAll.setOpaque(false);

        _iconvalueRenderer.setOpaque(false);

        _rendererComponent.add(_iconvalueRenderer);
        _rendererComponent.add(_selectAll);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        JComponent result = _rendererComponent;
        // Null values get an empty label in place of the panel.
        if (value == null) {
            result = _nullValueRenderer;
        }
        result.setFont(table.getFont());

        setColumn(column);
        // Border and background are looked up per window on every paint, so the header follows
        // that window's look.
        setBorder(GUIUtil.getWindowSpecificUIManagerBorder(table, "TableHeader.cellBorder"));
        setBackground(GUIUtil.getWindowSpecificUIManagerColor(table, "TableHeader.background"));

        return result;
    }

    private JComponent getHeaderComponent(Point p) {

        // Bounds are inclusive and the icon label is tested first; the result is null when neither
        // child is hit. Positions come from the panel's last layout.
        JComponent comp = null;
        // hit test against the bounds of the icon label and the check box
        if (p.x >= _iconvalueRenderer.getX() && p.x <= _iconvalueRenderer.getX() + _iconvalueRenderer.getWidth()
                && p.y >= _iconvalueRenderer.getY()
                && p.y <= _iconvalueRenderer.getY() + _iconvalueRenderer.getHeight()) {
            return _iconvalueRenderer;
        }
        else if (p.x >= _selectAll.getX() && p.x <= _selectAll.getX() + _selectAll.getWidth()
                && p.y >= _selectAll.getY() && p.y <= _selectAll.getY() + _selectAll.getHeight()) {
            return _selectAll;
        }
        return comp;

    }

    protected void setColumn(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    protected void handleClickEvent(MouseEvent e) {

        // Exact equality ignores left clicks made with Shift, Ctrl or any other modifier held.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {

            final JTableHeader header = (JTableHeader) e.getSource();
            final JTable tableView = header.getTable();
            final TableModel tm = tableView.getModel();
            final TableColumnModel columnModel = tableView.getColumnModel();
            final int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            final int column = tableView.convertColumnIndexToModel(viewColumn);

            // Acts only for clicks in the view column this renderer last painted; -1 marks a click
            // past the last column.
            if (viewColumn == this.column && column != -1) {

                final Rectangle rect = header.getHeaderRect(this.column);
                Point p = e.getPoint();
                // Cell-local coordinates: a cell at x=120 and a click at (135, 30) give (15, 30).
                p.translate(-rect.x, -rect.y);

                final JComponent headerComponent = getHeaderComponent(p);

                final Container d = SwingUtilities.getAncestorOfClass(AbstractDialog.class, tableView);

                if (headerComponent instanceof JCheckBox) {
                    try {
                        if (d != null) {
                            ((AbstractDialog) d).setBusy(true);
                        }
                        ((JCheckBox) headerComponent).doClick();

                        // Unlike the sort branch, no table change event is fired here, only a
                        // repaint.
                        tableView.repaint();
                    }
                    finally {
                        // Busy is cleared even when the click or the listener throws.
                        if (d != null) {
                            ((AbstractDialog) d).setBusy(false);
                        }
                    }
                }
                else if (headerComponent instanceof JLabel) {
                    try {
                        if (d != null) {
                            ((AbstractDialog) d).setBusy(true);
                        }
                        // The table model must also implement SortableTableModel, or this cast
                        // throws.
                        final SortableTableModel stm = (SortableTableModel) tm;
                        final int oldModelIndex = stm.getSortColumnIndex();
                        boolean direction = stm.isSortColumnAscending();

                        // Clicking the sort column again reverses it, and any other column sorts
                        // ascending. If ascending on 2, clicking 2 gives descending and clicking 4
                        // gives 4 ascending.
                        direction = (column == oldModelIndex ? !direction : true);

                        stm.setSortColumnIndex(column);
                        stm.setSortColumnAscending(direction);

                        // The table is refreshed only when the model says it sorted; the selection
                        // is cleared regardless, since row positions may have changed.
                        if (stm.sortTableRows()) {
                            tableView.tableChanged(new TableModelEvent(tm));
                            tableView.repaint();
                        }

                        tableView.clearSelection();
                    }
                    finally {
                        if (d != null) {
                            ((AbstractDialog) d).setBusy(false);
                        }
                    }
                }
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        // Repainting the header after handling makes the new check box or sort state visible.
        handleClickEvent(e);
        ((JTableHeader) e.getSource()).repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public String getToolTipText(MouseEvent event) {
        String result = "";
        // Returns an empty string when neither part is hit.
        final JComponent headerComponent = getHeaderComponent(event.getPoint());
        if (headerComponent instanceof JCheckBox) {
            result = _checkBoxToolTipRenderer;
        }
        else if (headerComponent instanceof JLabel) {
            result = _iconToolTipRenderer;
        }
        return result;
    }

    public void setToolTipText(String iconToolTip, String checkBoxToolTip) {
        _iconToolTipRenderer = iconToolTip;
        _checkBoxToolTipRenderer = checkBoxToolTip;
    }

    public void setHeaderCheckBoxSelection(boolean select) {
        // Listener des CB voruebergehend entfernen, damit der neue
        // Schalterzustand im Renderer nicht ueber den StateChange Listener
        // an das TableModel weitergegeben wird
        final ItemListener[] itemListeners = _selectAll.getItemListeners();
        for (int i = 0; i < itemListeners.length; i++) {
            _selectAll.removeItemListener(itemListeners[i]);
        }
        _selectAll.setSelected(select);
        // Listeners are re-added in the order getItemListeners returned them.
        for (int i = 0; i < itemListeners.length; i++) {
            _selectAll.addItemListener(itemListeners[i]);
        }
    }
}
