package com.solneno.cadpdm.gui;

import com.solneno.gui.TableHeaderRenderer;

import javax.swing.table.TableColumn;

/**
 * A column model that creates an empty column for the Edit table.
 */
public class EmptyColumnModel extends DefaultOperationCollectionColumnModel {

	/**
	 * The Identifier for the EmptyColumn
	 */
	public static final String EMPTY_COLUMN_ID = "EMPTY_COLUMN";
	
	/**
	 * Constructs an EmptyColumnModel.
	 */
	public EmptyColumnModel() {
		// The single space gives the header a blank title that still has height; the column is
		// never editable.
		super(" ",null,String.class, false);
	}

	public String getColumnName() {
		return " ";
	}

	public boolean isCellEditable(Object rowObject) {
		return false;
	}

	public Object getValue(Object rowObject) {
		return null;
	}

	public void setValue(Object aValue, Object rowObject) {
	}

	public boolean isColumnSearchable() {
		return false;
	}

	/**
	 * The column is not resizable, has no sort arrow, and is given EMPTY_COLUMN_ID as its
	 * identifier.
	 */
	public TableColumn newTableColumn(int modelIndex) {
		// create header renderer with no arrows
		TableHeaderRenderer headerRenderer = new TableHeaderRenderer();
		headerRenderer.setSortArrowEnabled(false);
	
		TableColumn emptyColumn = null;
		
		emptyColumn = new TableColumn(modelIndex);
		emptyColumn.setIdentifier(EMPTY_COLUMN_ID);
		emptyColumn.setHeaderRenderer(headerRenderer);
		emptyColumn.setResizable(false);
		return emptyColumn;
	}


}
