package com.solneno.cadpdm.gui;

import com.solneno.util.LogHolder;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableEmptyColumnAdjuster implements ComponentListener , MouseListener {

    private JScrollPane _tableScrollPane = null;
    private JTable _table = null;
    private EmptyColumnModel _emptyColumnModel = null;
    private int _emptyColumnModelIndex = 0;

    public TableEmptyColumnAdjuster(JScrollPane tableScrollPane,JTable table,
            EmptyColumnModel emptyColumnModel, int emptyColumnModelIndex) {
        _tableScrollPane = tableScrollPane;
        _table = table;
        _emptyColumnModel = emptyColumnModel;
        _emptyColumnModelIndex = emptyColumnModelIndex;

    }

    /**
     * Keeps a filler column sized to the space between the real columns and the scroll pane's
     * right edge, adding it when there is room and removing it when the real columns fill the
     * width.
     */
    private void updateEmptyColumn() {
        try {
            int columnCnt = _table.getColumnModel().getColumnCount();
            if(columnCnt > 0) {
                int scrollPaneWidth = _tableScrollPane.getWidth();
                TableColumn emptyColumn = null;
                int tableWidth = 0;
                TableColumn column;
                for (int i=0; i<columnCnt; i++) {
                    column = _table.getColumnModel().getColumn(i);
                    // The filler is recognised only by this identifier, so the columns made by the
                    // EmptyColumnModel must carry it; otherwise a new filler would be added on
                    // every resize.
                    if(column.getIdentifier() != null &&
                        column.getIdentifier().equals("EMPTY_COLUMN") ) {
                        emptyColumn = column;
                    } else {
                        // Only real columns count toward the width, so the filler's own width
                        // never feeds back into its size.
                        tableWidth = tableWidth + column.getWidth();
                    }
                }
                if(scrollPaneWidth > tableWidth ) {
                    if(emptyColumn == null) {
                        emptyColumn = _emptyColumnModel.newTableColumn(_emptyColumnModelIndex);
                        _table.addColumn(emptyColumn);
                    }
                    // Two pixels are held back, presumably so the filler does not push the table
                    // just past the viewport; e.g. pane 500, columns 420 gives a filler of 78.
                    int columnWidth = scrollPaneWidth - tableWidth - 2;
                    // Setting the width only when it differs avoids needless column model events
                    // and relayout on every resize or mouse release.
                    if(emptyColumn.getPreferredWidth() != columnWidth) {
                        emptyColumn.setPreferredWidth(scrollPaneWidth - tableWidth - 2);
                    }
                } else if (emptyColumn != null ){
                    _table.removeColumn(emptyColumn);
                }
            }
        }catch (Exception e) {
            LogHolder.log(e);
        }
    }


/**
 * Invoked when the component's size changes.
 */
public void componentResized(ComponentEvent e){
    updateEmptyColumn();
}

/**
 * Invoked when the component's position changes.
 */
    public void componentMoved(ComponentEvent e){
    }

    /**
     * Invoked when the component has been made visible.
     */
    public void componentShown(ComponentEvent e){
    }

    /**
     * Invoked when the component has been made invisible.
     */
    public void componentHidden(ComponentEvent e){
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    public void mouseClicked(MouseEvent e){
    }


    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e){
    }


    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e){
        // Releasing the mouse ends a header drag, so column widths may have changed and the filler
        // is resized.
        updateEmptyColumn();
    }


    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e){}


    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e){}

}
