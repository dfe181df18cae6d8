package com.solneno.gui.stredit;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * A replacement component whose value is a pattern component it refers to. Its cell editor lists
 * the pattern components that can be referred to; the pattern table model is the one last passed
 * to resetMissingReferences.
 */
public abstract class AbstractReferenceUIComponent extends AbstractStrEditUIComponent {
	/** The referenced pattern component, or null */
	private StrEditUIComponent _reference = null;
	/** The pattern components to choose from */
	private StrEditTableModel _patterns = null;

	public AbstractReferenceUIComponent() {
		setValueClass(StrEditUIComponent.class);
	}
	public StrEditUIComponent getReference() {
		return _reference;
	}
	public void setReference(StrEditUIComponent reference) {
		_reference = reference;
	}
	/**
	 * Remember the pattern model and drop the reference if its component is no longer in it.
	 */
	public void resetMissingReferences(StrEditTableModel tm) {
		_patterns = tm;
		if (_reference == null) return;
		for (int i = 0, n = tm.getColumnCount(); i < n; i++) {
			// Compared by identity, so the reference is kept only while that same object is still
			// a column of the pattern model.
			if (tm.getComponent(i) == _reference) return;
		}
		// The reference is dropped when its component is no longer a pattern column, for example
		// after it was removed from the pattern table.
		setReference(null);
	}
	public boolean isValueEditable() {
		return true;
	}
	public Object getValue() {
		return getReference();
	}
	public void setValue(Object aValue) {
		// Values of any other type are ignored rather than cast.
		if (aValue == null || aValue instanceof StrEditUIComponent)
			setReference((StrEditUIComponent) aValue);
	}
	/**
	 * A drop-down of the pattern components that can be referred to.
	 */
	protected void configureTableColumn(TableColumn column) {
		final JComboBox box = new JComboBox();
		column.setCellEditor(new DefaultCellEditor(box) {
			public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
				// The list is rebuilt each time editing starts, so it shows the pattern columns as
				// they are now. Only components whose isReference() is true are offered.
				box.removeAllItems();
				if (_patterns != null) {
					for (int i = 0, n = _patterns.getColumnCount(); i < n; i++) {
						StrEditUIComponent comp = _patterns.getComponent(i);
						if (comp.isReference()) box.addItem(comp);
					}
				}
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		});
		column.setPreferredWidth(120);
	}
}
