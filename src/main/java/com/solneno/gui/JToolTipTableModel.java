package com.solneno.gui;

/**
 * <p>The interface implemented by all components that display
 * tool tips for cells on a PDMSConsole {@link JTable}.</p>
 */
public interface JToolTipTableModel
{

    /**
     * <p>This is called when the tool tip of a table cell must be
     * displayed.
     * @param row
     *            the 0 based row index of the cell
     * @param column
     *            the 0 based column index of the cell
     * @param value
     *            the value shown for this cell
     * @return String the tool tip text for this cell
     */
    public String getToolTip(Object value, int row, int column);

    /** 
     * <p>This is called to set the tool tip of a table cell.
     * @param row
     *            the 0 based row index of the cell
     * @param column
     *            the 0 based column index of the cell
     * @param value
     *            the value shown for this cell
     */
    public void setToolTip(Object value, int row, int column);

    /** 
     * <p>This is called to set the tool tip of all the cells in the specified row. 
     * This can be used when a tool tip holder be shared among all the cells in the specified row.
     * @param row
     *            the 0 based row index
     * @param value
     *            the tool tip value for the row
     */
    public void setToolTip(Object value, int row);
}
