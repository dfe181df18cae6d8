package com.solneno.gui;

import com.solneno.util.Comparators;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * With a CheckBoxRenderer you can render a boolean/Boolean value and
 * AbstractTableModel an table cell instanceof as JCheckBox with value
 * checked/unchecked AND even prevent the user from changing it (you may set it
 * to disabled state).
 * <p>
 * The CheckBoxRenderer is used if you get a
 * [AbstractTableModel].getValueAt(int,int) like
 * 
 * <p>
 * <code>
 * // Allows the user to change a value:<br> Object returnValue=new Boolean(true);<br> 
 * <p>
 * // OR ...<br> Object returnValue=new EnabledBoolean(true);<br>
 * <p>
 * // Not able for change (locked):<br> Object returnValue=new DisabledBoolean(true);<br>
 * return returnValue;<br>
 * </code>
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    private static final Border _noFocusBorder = new EmptyBorder(1, 2, 1, 2);

    private final JLabel _nullValueRenderer = new JLabel();

    /**
     * Creates a new instance of CheckBoxRenderer
     */
    public CheckBoxRenderer() {
        setOpaque(true);
        setBorder(_noFocusBorder);
        setHorizontalAlignment(CENTER);

        _nullValueRenderer.setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (value instanceof Boolean) {
            setSelected(((Boolean) value).booleanValue());
        } else if (value instanceof CheckBoxBoolean) {
            final CheckBoxBoolean cbb = (CheckBoxBoolean) value;
            setSelected(cbb.booleanValue());
            // A DisabledBoolean shows a greyed-out box, so a locked value is visibly read-only.
            setEnabled(!(value instanceof DisabledBoolean));
        } else {
            setSelected(false);
            // Any other value resets the shared renderer, because one component paints every cell
            // and would otherwise keep the last cell's state.
            setEnabled(true);
        }
        JComponent result = this;
        if (value == null) {
            result = _nullValueRenderer;
        }
        // The selection colours are used only when the cell has no focus; the focused cell shows
        // the plain table colours.
        result.setBackground((isSelected && !hasFocus) ? table.getSelectionBackground() : table.getBackground());
        result.setForeground((isSelected && !hasFocus) ? table.getSelectionForeground() : table.getForeground());
        result.setFont(table.getFont());
        result.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : _noFocusBorder);

        return result;
    }

    /**
     * Boolean wrapper whose subclass type, enabled or disabled, tells the renderer whether the box
     * can be edited.
     */
    public static class CheckBoxBoolean implements Comparable {
        private final Boolean _delegate;

        public CheckBoxBoolean(boolean value) {
            super();
            _delegate = value ? Boolean.TRUE : Boolean.FALSE;
        }

        public CheckBoxBoolean(String s) {
            super();
            _delegate = new Boolean(s);
        }

        public boolean booleanValue() {
            return _delegate.booleanValue();
        }

        public String toString() {
            return _delegate.toString();
        }

        public int hashCode() {
            return _delegate.hashCode();
        }

        /**
         * Compares as equal to a Boolean of the same value, but Boolean.equals does not return the
         * same answer the other way round.
         */
        public boolean equals(Object obj) {
            boolean result = false;
            if (this == obj) {
                result = true;
            } else if (obj != null) {
                if (obj instanceof CheckBoxBoolean) {
                    result = ((CheckBoxBoolean) obj).booleanValue() == booleanValue();
                } else if (obj.getClass() == Boolean.class) {
                    result = ((Boolean) obj).booleanValue() == booleanValue();
                }
            }

            return result;
        }

        /**
         * Throws ClassCastException for anything that is not a CheckBoxBoolean, even a Boolean.
         */
        public int compareTo(Object obj) {
            final Boolean b1 = _delegate;
            final Boolean b2 = ((CheckBoxBoolean) obj)._delegate;
            return Comparators.BOOLEAN_COMPARATOR.compare(b1, b2);
        }
    }

    public static class DisabledBoolean extends CheckBoxBoolean {
        /**
         * Predefined <code>DisabledBoolean</code> object representing <code>true</code> value.
         */
        public static final DisabledBoolean TRUE = new DisabledBoolean(true);

        /**
         * Predefined <code>DisabledBoolean</code> object representing <code>false</code> value.
         */
        public static final DisabledBoolean FALSE = new DisabledBoolean(false);

        public DisabledBoolean(boolean value) {
            super(value);
        }

        public DisabledBoolean(String s) {
            super(s);
        }
    }

    public static class EnabledBoolean extends CheckBoxBoolean {
        /**
         * Predefined <code>EnabledBoolean</code> object representing <code>true</code> value.
         */
        public static final EnabledBoolean TRUE = new EnabledBoolean(true);

        /**
         * Predefined <code>EnabledBoolean</code> object representing <code>false</code> value.
         */
        public static final EnabledBoolean FALSE = new EnabledBoolean(false);

        public EnabledBoolean(boolean value) {
            super(value);
        }

        public EnabledBoolean(String s) {
            super(s);
        }
    }

}
