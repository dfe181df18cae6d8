package com.solneno.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This class is needed to make a Table with ImageIcons
 */
public class JLabelRenderer extends JLabel implements TableCellRenderer
{
    protected static final Border _noFocusBorder = new EmptyBorder(1, 2, 1, 2);
    /**
     * A separate empty label is returned for cells without an icon, so this renderer's own state
     * is not used for those cells.
     */
    private final JLabel _nullValueRenderer = new JLabel();

	/**
     * Creates a new <code>JLabelRenderer</code> instance.
     */
    public JLabelRenderer()
    {
        super();
        setOpaque(true);
        setBorder(_noFocusBorder);
        setHorizontalAlignment(SwingConstants.CENTER);
        _nullValueRenderer.setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        JComponent result = this;
        // set the icon from the cell value; an empty label is used when there is none
        Icon icon = getIconFromValue(value);
        setIcon(icon);
        if (icon == null) {
            result = _nullValueRenderer;
        }

        // the component background should match the Table background
        result.setBackground(isSelected && !hasFocus ? table.getSelectionBackground() : table.getBackground());
        result.setForeground(isSelected && !hasFocus ? table.getSelectionForeground() : table.getForeground());
        result.setFont(table.getFont());
        result.setBorder((hasFocus) ? UIManager
                .getBorder("Table.focusCellHighlightBorder") : _noFocusBorder);

        return result;
    }

    public Icon getIconFromValue(Object value) {
        // The cell value must be an Icon or null, otherwise this cast throws ClassCastException.
        // Subclasses can override this to map other value types.
        return (Icon) value;
    }
}
