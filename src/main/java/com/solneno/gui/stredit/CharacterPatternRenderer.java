package com.solneno.gui.stredit;

import com.solneno.util.stredit.CharacterPatternComponent;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a pattern component as regex-like text, centred in its cell.
 */
public class CharacterPatternRenderer extends DefaultTableCellRenderer {
	public CharacterPatternRenderer() {
		super();
		setHorizontalAlignment(CENTER);
	}
	/**
	 * Overridden to show values.
	 * @param table the table being rendered on
	 * @param value the cell value to render
	 * @param isSelected true if the cell is selected
	 * @param hasFocus true if the cell has focus
	 * @param row the row in the table the cell is in
	 * @param column the column in the table the cell is in
	 * @return this renderer
	 */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {
		CharacterPatternComponentUI comp = (CharacterPatternComponentUI) value;
		String str = "";
		// A null cell value renders as an empty cell. A non-null value whose delegate is null
		// would reach getDisplayString, which does not check for null.
		if (comp != null) str = getDisplayString(comp.getDelegate());
		return super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);
	}
	/**
	 * Calculate the display string for the table cell
	 * @param p the CharacterPatternComponent being edited
	 * @return the display string
	 */
	public String getDisplayString(CharacterPatternComponent p) {
		// Example: digits set, operator 4, n 3 gives "[0-9]3+". With "All" and operator 1 it gives
		// ".+".
		StringBuffer sb = new StringBuffer();
		int op = p.getRepeatOperator(), n = p.getRepeatCount();
		// Match all characters
		if (p.isAll()) {
			sb.append(".");
		// Character set exists
		} else if (p.hasExplicitSet()) {
			// Open brackets
			sb.append("[");
			// Optionally negate everything
			if (p.isNegated()) sb.append("^");
			// The characters
			String set = p.getCharacters();
			// The characters are appended unescaped, so any bracket or caret in them goes into the
			// output as typed.
			if (set != null) sb.append(set);
			// Optionally match digits
			if (p.isDigits()) sb.append("0-9");
			// Optionally match whitespace
			if (p.isWhitespace()) sb.append("\\w");
			// Close brackets
			sb.append("]");
		}
		// Any settings results in a regex
		if (sb.length() > 0) {
			// 1 = one or more, 2 = zero or more, 3 = exactly N, 4 = at least N
			switch (op) {
				case 1 : sb.append("+"); break;
				case 2 : sb.append("*"); break;
				case 3 : {
					// Exactly zero repetitions matches nothing, so the whole string is cleared and
					// the cell shows empty.
					if (n == 0) sb.setLength(0);
					else if (n > 1) sb.append(String.valueOf(n));
				} break;
				case 4 : {
					// At least 0 is written as "*" and at least 1 as "+". Any higher count is
					// written as the number followed by "+".
					if (n == 0) sb.append("*");
					else if (n == 1) sb.append("+");
					else sb.append(String.valueOf(n)).append("+");
				} break;
			}
		}
		return sb.toString();
	}
}
