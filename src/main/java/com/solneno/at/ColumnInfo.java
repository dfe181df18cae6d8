package com.solneno.at;

import com.solneno.cadpdm.gui.OperationCollectionColumnModel;

import javax.swing.table.TableColumn;

/**
 * <b>ColumnInfo is a component of the cad dialog automation round trip implementation</b><br>
 * <b>This class holds information on a column that can be used for checkbox lists or checkbox instructions</b>
 *
 */
public class ColumnInfo
{
	private String _columnKey = null;
	private TableColumn _tableColumn = null;
	private OperationCollectionColumnModel _model = null;
	/**
	 * Boxed Integer fields, so int arguments are autoboxed and getters never return null for
	 * constructed objects.
	 */
	private Integer _columnIndexTable = 0;
	/**
	 * The model index can differ from the table index when columns are reordered or hidden, so
	 * both are kept.
	 */
	private Integer _columnIndexModel = 0;
	
	/**
	 * Constructs the ColumnInfo object
	 * @param columnKey the key of the column
	 * @param tableColumn the table column
	 * @param model the column model
	 * @param columnIndexTable the column index in the table
	 * @param columnIndexModel the column index in the model
	 */
	public ColumnInfo(String columnKey, TableColumn tableColumn, OperationCollectionColumnModel model,
		int columnIndexTable, int columnIndexModel)
	{
		_columnKey = columnKey;
		_tableColumn = tableColumn;
		_model = model;
		_columnIndexTable = columnIndexTable;
		_columnIndexModel = columnIndexModel;
	}

	/**
	 * returns the key of the column
	 * @return _columnKey
	 */
	public String getColumnKey()
	{
		return _columnKey;
	}
	
	/**
	 * returns the table column
	 * @return _tableColumn
	 */
	public TableColumn getTableColumn()
	{
		return _tableColumn;
	}

	/**
	 * returns the ColumnModel object
	 * @return _model
	 */
	public OperationCollectionColumnModel getColumnModel()
	{
		return _model;
	}
	
	/**
	 * returns the column index of the table
	 * @return _columnIndexTable
	 */
	public Integer getColumnIndexTable()
	{
		return _columnIndexTable;
	}
	
	/**
	 * returns the column index of the model
	 * @return _columnIndexModel
	 */
	public Integer getColumnIndexModel()
	{
		return _columnIndexModel;
	}
}
