package com.solneno.gui;

import javax.swing.JPopupMenu;

/**
 * Popup menu that records which tree table and cell it was opened over, so menu item handlers can
 * act on that cell.
 */
public class JTreeTableMenu
    extends JPopupMenu
{
    private JTreeTable treeTable;
    private int rowIndex;
    private int columnIndex;

    /**
     * Constructs the <code>JTreeTableMenu</code>.
     */
    public JTreeTableMenu()
    {
        super();
    }


    /**
     *  Retrieves the associated treeTable
     *  @return JTreeTable instance of the table associated with this
     *  popup menu
     */
    public JTreeTable getTreeTable(){
        return treeTable;
    }

    /**
     *  Sets the jtreeTable instance to be associated with this menu.
     *  The handlers registered with menu items should have the
     *  capability of performing actions on the table.
     */
    public void setTreeTable(JTreeTable treeTable) {
        this.treeTable = treeTable;
    }

    /**
     *  returns the rowindex of the table when the menu was popped up
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     *  returns the columnIndex of the table when the menu was popped up
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     *  sets the row column index to be the row column index of the popup location
     */
    public void setRowColumn(int rowIndex, int columnIndex) {
        // Callers set this before showing the menu; until then both indices are 0.
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }
}
