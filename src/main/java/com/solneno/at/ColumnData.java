package com.solneno.at;

/**
 *
 * This class holds a column key to value pair to be placed into a collection node
 * 
 */
public class ColumnData
{
	private String _columnName = null;
	private String _columnValue = null;

	/**
	 * constructs a ColumnData
	 * @param columnName the name of the column
	 * @param columnValue the value of the column node
	 */
	public ColumnData(String columnName, String columnValue)
	{
		_columnName = columnName;
		_columnValue = columnValue;
	}
	
	/**
	 * gets the column name
	 * @return _columnName
	 */
	public String getColumnName()
	{
		return _columnName;
	}

	/**
	 * gets the column value
	 * @return _columnValue
	 */
	public String getColumnValue()
	{
		return _columnValue;
	}
}
