package com.solneno.util;

/**
 * Flat File factory.
 * Enables logging to flat files instead of system out / err. 
 */

public interface FlatFileLog 
{

	/**
	 * Logs array flat form BOM report with the elements of the array separated by a separator.
	 * @param rowData
	 */
	public void log(Object[] rowData);

	/**
	 * Flat file type for  BOM report.
	 */
	public static final int BomReport = 1;

	/**
	 * Flat file type for external relationship report.
	 */
	public static final int ExternalRelationshipsReport = 2;

	/**
	 * Flat file type for performance report.
	 */
	public static final int PerformanceReport = 3;

}
