package com.solneno.cadpdm.gui;

import com.solneno.gui.TreeTableColumnModel;

/**
 * Column model for an operation table; the OP_ codes are what the helper switches on when choosing
 * column lists and widths.
 */
public interface OperationCollectionColumnModel extends TreeTableColumnModel
{
    public static final int OP_UNKNOWN      = 0;
    public static final int OP_BROWSE       = 1;
    public static final int OP_CANCEL       = 2;
    public static final int OP_CHECK_IN     = 3;
    public static final int OP_CHECK_OUT    = 4;
    public static final int OP_SYNC         = 5;
    public static final int OP_BOM_SYNC     = 6;
    /**
     * OP_MANAGER is the cache manager or update window; it has its own column filtering, key
     * prefixing and width keys in the helper.
     */
    public static final int OP_MANAGER      = 7;
    
    public OperationCollectionModel getOperationCollectionModel();

    public void setOperationCollectionModel(
        OperationCollectionModel aOperationCollectionModel);

    public int getOperation();
    public void setOperation( int code );
    
    /**
     * A column model must declare whether the column is editable
     */
    public void setEditable(boolean pEditable);

    public boolean isVisibleInTableView();
    public void setVisibleInTableView( boolean b );
    
    public boolean isVisibleInTreeView();
    public void setVisibleInTreeView( boolean b );
    
    /** 
    * Determines whether this column should be set as the primary text
    * filter search column for this view.
     *
    * @return true if this column should be set as the primary text
    * filter search column.
    */
    public boolean isPreferredTextFilterColumn();

    /**
     * @return true if the column is searchable.
     */
    public boolean isColumnSearchable();
    
    /**
     * Clears the column data cached for the collection so that it gets
     * recalculated. This method must be called each time the collection
     * is changed.
     */
    public void clearAndUpdateCachedCollection();
}
