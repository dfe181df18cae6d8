package com.solneno.gui.stredit;

import com.solneno.util.stredit.CharacterPatternComponent;
import com.solneno.util.stredit.StrEdit;

import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A pattern matching characters from a set. The component is its own cell value: the renderer
 * shows its delegate and the CharacterPatternEditor dialog edits the delegate in place.
 */
public class CharacterPatternComponentUI extends AbstractStrEditUIComponent {
	private CharacterPatternComponent _delegate = new CharacterPatternComponent();

	public CharacterPatternComponentUI() {
		setValueClass(CharacterPatternComponentUI.class);
	}
	/**
	 * @return the pattern component being edited
	 */
	public CharacterPatternComponent getDelegate() {
		return _delegate;
	}
	/**
	 * @return a copy of the delegate, so later edits do not change the StrEdit built from it
	 */
	public Object newComponent() {
		// The copy is detached from the delegate, so later edits in the table do not change a
		// StrEdit that was already built.
		return copy(_delegate, new CharacterPatternComponent());
	}
	public void copyComponent(int index, StrEdit strEdit, List patternUI, List replacementUI) {
		// The pattern at the same index in the StrEdit is taken to be a CharacterPatternComponent.
		// Any other type throws ClassCastException.
		copy((CharacterPatternComponent) strEdit.getPatternList().get(index), _delegate);
	}
	/**
	 * Every setting is copied field by field, for both loading and building. A setting not listed
	 * here is lost in both directions.
	 */
	private static CharacterPatternComponent copy(CharacterPatternComponent from, CharacterPatternComponent to) {
		to.setCharacters(from.getCharacters());
		to.setAll(from.isAll());
		to.setDigits(from.isDigits());
		to.setWhitespace(from.isWhitespace());
		to.setNegated(from.isNegated());
		to.setRepeatOperator(from.getRepeatOperator());
		to.setRepeatCount(from.getRepeatCount());
		return to;
	}
	protected void configureTableColumn(TableColumn column) {
		column.setCellRenderer(new CharacterPatternRenderer());
		column.setCellEditor(new CharacterPatternEditor());
		column.setPreferredWidth(80);
	}
	public boolean isValueEditable() {
		return true;
	}
	public Object getValue() {
		// The cell value is this component itself, so the renderer and the editor work on the live
		// delegate rather than on a copy.
		return this;
	}
	public void setValue(Object aValue) {
		// do nothing -- the editor changes the delegate itself
	}
}
