package com.solneno.gui.stredit;

import com.solneno.util.StringUtil;
import com.solneno.util.stredit.StrEdit;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Base of the StrEditUIComponents: keeps the names, the reference index and the resource bundle,
 * and installs the component as a column of a StrEditTableModel table. Subclasses supply
 * newComponent and, where they hold state, copyComponent, getValue and configureTableColumn.
 */
public abstract class AbstractStrEditUIComponent implements StrEditUIComponent {
	private ResourceBundle _resources = null;
	private String _columnName = null;
	private String _displayColumnName = null;
	private String _referenceName = null;
	private String _displayReferenceName = null;
	private int _referenceIndex = -1;
	/**
	 * Object until a subclass sets a narrower class in its constructor.
	 */
	private Class _valueClass = Object.class;
	/** The table this component is installed in; parent of its messages */
	private JTable _table = null;

	public boolean validate(JTable table, int columnIndex) {
		return validate();
	}
	public boolean validate() {
		return true;
	}
	/**
	 * Appends this component to the table model.
	 */
	public void install(StrEditTableModel tm) {
		tm.addComponent(this);
	}
	/**
	 * Adds a column showing the model column modelIndex to the column model.
	 */
	public void install(TableColumnModel colModel, int modelIndex) {
		TableColumn column = new TableColumn(modelIndex);
		column.setHeaderValue(getDisplayColumnName());
		configureTableColumn(column);
		colModel.addColumn(column);
	}
	/**
	 * Appends this component to the table's model and adds its column at the end.
	 */
	public void install(JTable table) {
		_table = table;
		StrEditTableModel tm = (StrEditTableModel) table.getModel();
		install(tm);
		// The component was just appended, so its model index is the last one. For example, with
		// two components already present it becomes index 2.
		install(table.getColumnModel(), tm.getColumnCount() - 1);
	}
	/**
	 * Removes this component and its column; the model indexes of later columns move down one.
	 */
	public void remove(JTable table) {
		StrEditTableModel tm = (StrEditTableModel) table.getModel();
		int index = -1;
		// The component is matched by identity, and the search stops at the first match.
		for (int i = 0, n = tm.getColumnCount(); i < n && index < 0; i++) {
			if (tm.getComponent(i) == this) index = i;
		}
		// If the component is not in this table, nothing changes and _table is kept.
		if (index < 0) return;
		TableColumnModel cm = table.getColumnModel();
		// The loop runs backwards so that removing a column does not shift the columns still to be
		// visited. For example, when model index 1 of 0..2 is removed, the column showing model 2
		// is changed to show model 1.
		for (int i = cm.getColumnCount() - 1; i >= 0; i--) {
			TableColumn column = cm.getColumn(i);
			if (column.getModelIndex() == index)
				cm.removeColumn(column);
			else if (column.getModelIndex() > index)
				column.setModelIndex(column.getModelIndex() - 1);
		}
		// The columns are fixed before the model shrinks, so no column is left pointing past the
		// end of the model.
		tm.removeComponent(index);
		_table = null;
	}
	/**
	 * Holds no references; see AbstractReferenceUIComponent.
	 */
	public void resetMissingReferences(StrEditTableModel tm) {
	}
	/**
	 * Nothing to copy for components without state.
	 */
	public void copyComponent(int index, StrEdit strEdit, List patternUI, List replacementUI) {
	}
	/**
	 * Set the renderer, editor or width of the component's column; nothing by default.
	 */
	protected void configureTableColumn(TableColumn column) {
	}
	public ResourceBundle getResourceBundle() {
		return _resources;
	}
	public void setResourceBundle(ResourceBundle rb) {
		_resources = rb;
	}
	/**
	 * @return the column name, or the reference name if none was set
	 */
	public String getColumnName() {
		// The fallback runs from display column name to column name to reference name. All three
		// may be null.
		return _columnName != null ? _columnName : getReferenceName();
	}
	public void setColumnName(String name) {
		_columnName = name;
	}
	/**
	 * @return the display column name, or the column name if none was set
	 */
	public String getDisplayColumnName() {
		return _displayColumnName != null ? _displayColumnName : getColumnName();
	}
	public void setDisplayColumnName(String name) {
		_displayColumnName = name;
	}
	public boolean isReference() {
		// Components that return false are left out of the reference drop-down, and update() does
		// not give them a numbered display name.
		return true;
	}
	public int getReferenceIndex() {
		return _referenceIndex;
	}
	public void setReferenceIndex(int index) {
		_referenceIndex = index;
	}
	public String getReferenceName() {
		return _referenceName;
	}
	public void setReferenceName(String name) {
		_referenceName = name;
	}
	/**
	 * @return the display reference name, or the reference name if none was set
	 */
	public String getDisplayReferenceName() {
		return _displayReferenceName != null ? _displayReferenceName : getReferenceName();
	}
	public void setDisplayReferenceName(String name) {
		_displayReferenceName = name;
	}
	public Class getValueClass() {
		return _valueClass;
	}
	protected void setValueClass(Class c) {
		_valueClass = c;
	}
	public boolean isValueEditable() {
		return false;
	}
	public Object getValue() {
		return null;
	}
	public void setValue(Object aValue) {
	}
	/**
	 * Show an error message over the table.
	 * @param msg the message
	 */
	protected void error(String msg) {
		// _table is null before install(JTable) and after remove(). In that case JOptionPane uses
		// its default frame as the parent.
		JOptionPane.showMessageDialog(_table, msg, getDisplayReferenceName(), JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Ask a yes/no question over the table.
	 * @param msg the question
	 * @return true if the user answered yes
	 */
	protected boolean warning(String msg) {
		return JOptionPane.showConfirmDialog(_table, msg, getDisplayReferenceName(),
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}
	/**
	 * Format a message: the text under msgKey in the resource bundle, else msgDefault, with {0}, {1}
	 * ... replaced by args.
	 */
	protected String format(String msgKey, String msgDefault, Object[] args) {
		String fmt = msgDefault;
		if (_resources != null) {
			try {
				// ResourceBundle.getString throws MissingResourceException for an absent key.
				fmt = _resources.getString(msgKey);
			} catch (MissingResourceException e) {
				// keep the default
			}
		}
		return StringUtil.replace(fmt, args);
	}
	/**
	 * Overridden to return the display reference name, as shown in reference lists.
	 */
	public String toString() {
		String result = getDisplayReferenceName();
		// Never returns null, because the value is shown as the text of items in the reference
		// drop-downs.
		return result == null ? "" : result;
	}
}
