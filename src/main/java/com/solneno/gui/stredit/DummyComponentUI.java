package com.solneno.gui.stredit;

import com.solneno.util.ProgrammerException;
import com.solneno.util.stredit.StrEdit;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * A placeholder component. It never validates and has no value. Installing it, removing it or
 * creating a component from it throws ProgrammerException.
 */
public class DummyComponentUI implements StrEditUIComponent {
	/**
	 * Shared instance.
	 */
	public static final StrEditUIComponent DUMMY = new DummyComponentUI();
	/**
	 * A dummy never validates.
	 * @see com.solneno.gui.stredit.StrEditUIComponent#validate(javax.swing.JTable, int)
	 */
	public boolean validate(JTable tbl, int columnIndex) {
		return false;
	}
	public boolean validate() {
		return false;
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#install(com.solneno.gui.stredit.StrEditTableModel)
	 */
	public void install(StrEditTableModel tm) {
		throw new ProgrammerException("Attempt to install dummy component");
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#install(javax.swing.table.TableColumnModel, int)
	 */
	public void install(TableColumnModel tc, int modelIndex) {
		throw new ProgrammerException("Attempt to install dummy component");
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#install(javax.swing.JTable)
	 */
	public void install(JTable tbl) {
		throw new ProgrammerException("Attempt to install dummy component");
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#remove(javax.swing.JTable)
	 */
	public void remove(JTable tbl) {
		throw new ProgrammerException("Attempt to remove dummy component");
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#resetMissingReferences(com.solneno.gui.stredit.StrEditTableModel)
	 */
	public void resetMissingReferences(StrEditTableModel tm) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#newComponent()
	 */
	public Object newComponent() {
		throw new ProgrammerException("Attempt to create new dummy component");
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#copyComponent(int, com.solneno.util.stredit.StrEdit, java.util.List, java.util.List)
	 */
	public void copyComponent(int i, StrEdit se, List patternUI, List replacementUI) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getResourceBundle()
	 */
	public ResourceBundle getResourceBundle() {
		return null;
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setResourceBundle(java.util.ResourceBundle)
	 */
	public void setResourceBundle(ResourceBundle rb) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getColumnName()
	 */
	public String getColumnName() {
		return "";
	}
	/**
	 * The dummy has no underlying StrEditComponent, and so can't get the column from there.
	 * @param name the column name
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setColumnName(java.lang.String)
	 */
	public final void setColumnName(String name) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getDisplayColumnName()
	 */
	public String getDisplayColumnName() {
		return "";
	}
	/**
	 * @param name the name to use
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setDisplayColumnName(java.lang.String)
	 */
	public void setDisplayColumnName(String name) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#isReference()
	 */
	public boolean isReference() {
		return false;
	}
	/**
	 * This is an implementation detail that never gets seen by the user, so we can return
	 * whatever we want
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getReferenceIndex()
	 */
	public int getReferenceIndex() {
		// -1 is returned so the dummy never matches a real 0-based column index.
		return -1;
	}
	/**
	 * This is an implementation detail that never gets seen by the user, so we can ignore
	 * whatever gets set based on the asumption that the column can never be a reference
	 * @param index the index of the column being referenced
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setReferenceIndex(int)
	 */
	public void setReferenceIndex(int index) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getReferenceName()
	 */
	public String getReferenceName() {
		return "";
	}
	/**
	 * @param name the new name
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setReferenceName(java.lang.String)
	 */
	public void setReferenceName(String name) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getDisplayReferenceName()
	 */
	public String getDisplayReferenceName() {
		return "";
	}
	/**
	 * @param name the name to use
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setDisplayReferenceName(java.lang.String)
	 */
	public void setDisplayReferenceName(String name) {
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getValueClass()
	 */
	public Class getValueClass() {
		return StrEditUIComponent.class;
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#isValueEditable()
	 */
	public boolean isValueEditable() {
		return false;
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#getValue()
	 */
	public Object getValue() {
		return null;
	}
	/**
	 * @param aValue the new value
	 * @see com.solneno.gui.stredit.StrEditUIComponent#setValue(java.lang.Object)
	 */
	public void setValue(Object aValue) {
	}
	/**
	 * Overridden to return the reference name.
	 * @return the reference name
	 */
	public String toString() {
		return getDisplayReferenceName();
	}
}
