package com.solneno.gui.stredit;

import com.solneno.util.stredit.StrEdit;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Interface implemented by the GUI components shown in a StrEditTableModel.
 **/
public interface StrEditUIComponent
{
	/**
	 * Validate the contents of the component in the given table row.
	 *
	 * @return true if the contents are OK; else false.
	 **/

	public boolean validate(JTable table, int row);

	/**
	 * Validate the contents of the component.
	 *
	 * @return true if the contents are OK; else false.
	 **/

	public boolean validate();

	/**
	 * Install the component into a table model.
	 **/

	public void install(StrEditTableModel tm);

	/**
	 * Install the component into a column of a table column model.
	 **/

	public void install(TableColumnModel colModel, int displayColumn);

	/**
	 * Associate this component with a JTable.
	 **/

	public void install(JTable table);

	/**
	 * Remove this component from its JTable.
	 **/

	public void remove(JTable table);

	/**
	 * Reset any references to components which no longer exist.
	 **/

	public void resetMissingReferences(StrEditTableModel tm);

	/**
	 * Return a newly-allocated component equivalent to the component.
	 **/

	public Object newComponent();

	/**
	 * Copy the component to another StrEdit.
	 **/

	public void copyComponent(int index, StrEdit strEdit, List colNames,
		List values);

	/**
	 * Return the ResourceBundle in which the strings of this component are
	 * defined.
	 **/

	public ResourceBundle getResourceBundle();

	/**
	 * Set the ResourceBundle in which the strings of this component are
	 * defined.
	 **/

	public void setResourceBundle(ResourceBundle resbndl);

	/**
	 * Return the column name for this component internally.
	 **/
	public String getColumnName();

	/**
	 * Set the column name for this component internally.
	 **/
	public void setColumnName(String columnName);

	/**
	 * Return the column name for this component externally.
	 **/
	public String getDisplayColumnName();

	/**
	 * The column name to display
	 **/
	public void setDisplayColumnName(String displayColumnName);

	/**
	 * Return true if this component is a reference to another component.
	 **/

	public boolean isReference();

	/**
	 * Get the internal storage of the reference to another component.
	 **/
	public int getReferenceIndex();

	/**
	 * Set the internal storage of the reference to another component.
	 **/
	public void setReferenceIndex(int referenceIndex);

	/**
	 * Return name of the reference to another component.
	 **/

	public String getReferenceName();

	/**
	 * Set name that references another component.
	 **/

	public void setReferenceName(String reference);

	/**
	 * Return display name of the reference to another component.
	 **/

	public String getDisplayReferenceName();

	/**
	 * Set display name that references another component.
	 **/

	public void setDisplayReferenceName(String reference);

	/**
	 * Return the class of the component's value.
	 **/

	public Class getValueClass();

	/**
	 * Return true if the component's value is editable.
	 **/

	public boolean isValueEditable();

	/**
	 * Return the component's value.
	 **/

	public Object getValue();

	/**
	 * Set the component's value.
	 **/

	public void setValue(Object value);
}
