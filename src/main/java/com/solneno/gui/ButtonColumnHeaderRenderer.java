/*
 * Paints a table header cell as two rows, with a sortable title label above a toggle button that
 * switches between tree and flat views, and also acts as the header's mouse listener. Each paint
 * records the view column it drew and syncs the button with the tree model's visibility. A left
 * click in that column is hit-tested in cell-local coordinates. The button is then clicked
 * programmatically and the table refreshed, or the label changes the model's sort order, with an
 * enclosing AbstractDialog marked busy meanwhile.
 */
package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ButtonColumnHeaderRenderer extends JPanel implements TableCellRenderer, MouseListener {

	private static final Border _noFocusBorder = new EmptyBorder(1, 2, 1, 2);

	protected ButtonColumnHeaderRenderer _rendererComponent;

	private final JLabel _labelvalueRenderer;

	private final JLabel _nullValueRenderer = new JLabel();

	private final JToggleButton _btnView;

	/**
	 * View column index of the header cell last painted; click handling reacts only to clicks in
	 * this column.
	 */
	protected int column;

	private String _labelToolTipRenderer = null;

	private String _buttonToolTipRenderer = null;

	private static final String LABEL_VIEW_BUTTON = "com.solneno.gui.ButtonColumnHeaderRenderer.lblbtnTitle";
	
	private static final String LABEL_FLAT_VIEW = "com.solneno.cadpdm.gui.ButtonColumnHeaderRenderer.lblFlatView";
	
	private static final String LABEL_TREE_VIEW = "com.solneno.cadpdm.gui.ButtonColumnHeaderRenderer.lblTreeView";

	public ButtonColumnHeaderRenderer(Object title, ActionListener listener, boolean treeview) {
		final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		if (title instanceof Icon) {
			_labelvalueRenderer = new JLabel((Icon) title, SwingConstants.CENTER);
		}
		else if (title instanceof String) {
			_labelvalueRenderer = new JLabel((String) title, SwingConstants.CENTER);
		}
		else {
			_labelvalueRenderer = new JLabel();
		}
		_btnView = new JToggleButton();
		
		_rendererComponent = this;

		_btnView.addActionListener(listener);
		_btnView.setSelected(treeview);
		_btnView.setText(treeview ? rb.getString("com.solneno.cadpdm.gui.ButtonColumnHeaderRenderer.lblTreeView")
				: rb.getString("com.solneno.cadpdm.gui.ButtonColumnHeaderRenderer.lblFlatView"));
		
		createColumnPanel();
	}

	private void createColumnPanel() {

		setOpaque(true);
		Border _focusBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		setBorder(_focusBorder);

		// Two rows with the column count derived, so the label and the button stack vertically in
		// one column.
		setLayout(new GridLayout(2, 0, 0, 0));

		// Labels
		_nullValueRenderer.setOpaque(false);

		// Button
		_btnView.setMargin(new Insets(2, 2, 2, 2));
		_btnView.setOpaque(false);
		_btnView.setContentAreaFilled(false);
		_btnView.setBorder(BorderFactory.createEtchedBorder());

		_labelvalueRenderer.setOpaque(false);

		_rendererComponent.add(_labelvalueRenderer);
		_rendererComponent.add(_btnView);
		
		// Fixed preferred size; its height is split between the two grid rows.
		Dimension _size = new Dimension(300,40);
				
		_rendererComponent.setPreferredSize(_size);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		JComponent result = _rendererComponent;
		if (value == null) {
			result = _nullValueRenderer;
		}
		result.setFont(table.getFont());
		table.getTableHeader();
		
		final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		

		// Recording the column here is what lets handleClickEvent tell its own cell from other
		// header cells.
		setColumn(column);
		
		// The table model must be a TreeTableModelAdapter, or this cast throws. The button state
		// is re-read on each paint, so it follows tree visibility changed elsewhere.
		final TreeTableModelAdapter tm = (TreeTableModelAdapter) table.getModel();
		
		final boolean treeview = tm.getTreeTableModel().isTreeVisible();
		
		_btnView.setSelected(treeview);
		
		_btnView.setText(treeview ? rb.getString("com.solneno.cadpdm.gui.ButtonColumnHeaderRenderer.lblTreeView")
				: rb.getString("com.solneno.cadpdm.gui.ButtonColumnHeaderRenderer.lblFlatView"));

		return result;
	}

	private JComponent getHeaderComponent(Point p) {

		// Bounds are inclusive and the label is tested first, so a point on a shared edge counts
		// as the label; the result is null when neither child is hit. Child positions are those
		// from the panel's last layout.
		JComponent comp = null;
		// hit test against the bounds of the label and the toggle button
		if (p.x >= _labelvalueRenderer.getX() && p.x <= _labelvalueRenderer.getX() + _labelvalueRenderer.getWidth()
				&& p.y >= _labelvalueRenderer.getY()
				&& p.y <= _labelvalueRenderer.getY() + _labelvalueRenderer.getHeight()) {
			return _labelvalueRenderer;
		}
		else if (p.x >= _btnView.getX() && p.x <= _btnView.getX() + _btnView.getWidth() && p.y >= _btnView.getY()
				&& p.y <= _btnView.getY() + _btnView.getHeight()) {
			return _btnView;
		}
		return comp;

	}

	protected void setColumn(int column) {
		this.column = column;
	}

	/**
	 * 
	 * @return column
	 */
	public int getColumn() {
		return column;
	}

	protected void handleClickEvent(MouseEvent e) {

		// Exact equality: a left click with Shift or Ctrl held also carries that modifier, so it
		// is ignored.
		if (e.getModifiers() == InputEvent.BUTTON1_MASK) {

			final JTableHeader header = (JTableHeader) e.getSource();
			final JTable tableView = header.getTable();
			final TableModel tm = tableView.getModel();
			final TableColumnModel columnModel = tableView.getColumnModel();
			final int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			final int column = tableView.convertColumnIndexToModel(viewColumn);

			// Acts only when the click is in the view column this renderer last painted.
			if (viewColumn == this.column && column != -1) {

				final Rectangle rect = header.getHeaderRect(this.column);
				Point p = e.getPoint();
				// Converts to cell-local coordinates to match the child bounds. For example, a
				// cell at x=200 and a click at (230, 28) gives (30, 28), which lies in the lower
				// row of a 40-pixel header.
				p.translate(-rect.x, -rect.y);

				final JComponent headerComponent = getHeaderComponent(p);

				final Container d = SwingUtilities.getAncestorOfClass(AbstractDialog.class, tableView);

				if (headerComponent instanceof JToggleButton) {
					try {
						if (d != null) {
							((AbstractDialog) d).setBusy(true);
						}
						((JToggleButton) headerComponent).doClick();
						// doClick flips the selection and fires the view listener. The table is
						// then told that all rows changed, and the selection is cleared because
						// the rows no longer match.
						tableView.tableChanged(new TableModelEvent(tm));
						tableView.repaint();
						tableView.clearSelection();

					}
					finally {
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

						// Clicking the current column flips the direction, and a new column starts
						// ascending. If sorted by 3 ascending, a click on 3 gives descending and a
						// click on 5 gives 5 ascending.
						direction = (column == oldModelIndex ? !direction : true);

						stm.setSortColumnIndex(column);
						stm.setSortColumnAscending(direction);

						// Refreshes only when the model reports that it sorted; the selection is
						// cleared either way.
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
		// Returns the tooltip for the part that was hit, or an empty string when neither part is
		// hit.
		final JComponent headerComponent = getHeaderComponent(event.getPoint());
		if (headerComponent instanceof JToggleButton) {
			result = _buttonToolTipRenderer;
		}
		else if (headerComponent instanceof JLabel) {
			result = _labelToolTipRenderer;
		}
		return result;
	}

	public void setToolTipText(String labelToolTip, String buttonToolTip) {
		_labelToolTipRenderer = labelToolTip;
		_buttonToolTipRenderer = buttonToolTip;
	}
}
