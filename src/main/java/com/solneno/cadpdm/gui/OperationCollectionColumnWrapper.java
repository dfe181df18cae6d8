package com.solneno.cadpdm.gui;

import com.solneno.gui.TreeTableColumnWrapper;

/**
 * Forwards every operation-specific call to the wrapped model, so the delegate must implement
 * OperationCollectionColumnModel or the casts throw ClassCastException.
 */
public class OperationCollectionColumnWrapper extends TreeTableColumnWrapper
    implements OperationCollectionColumnModel   
{
    /** Constructor */
    public OperationCollectionColumnWrapper(OperationCollectionColumnModel delegate)
    {
        super(delegate);
    }


    /* (non-Javadoc)
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#getOperationCollectionModel()
     */
    public OperationCollectionModel getOperationCollectionModel()
    {
        // The cast is repeated in each method because the base class returns its delegate with the
        // more general type.
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();    
        return delegate.getOperationCollectionModel();
    }


    /* (non-Javadoc)
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#setOperationCollectionModel(com.solneno.cadpdm.gui.OperationCollectionModel)
     */
    public void setOperationCollectionModel(
        OperationCollectionModel aOperationCollectionModel)
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        delegate.setOperationCollectionModel(aOperationCollectionModel);
    }


    /**
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#getOperation()
     */
    public int getOperation()
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        return delegate.getOperation();
    }


    /** 
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#setOperation(int)
     */
    public void setOperation(int code)
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        delegate.setOperation(code);
    }


    /** 
     * A column model must declare whether the column is editable 
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#setEditable(boolean)
     */
    public void setEditable(boolean editable)
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        delegate.setEditable(editable);
    }


    /**
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#isVisibleInTableView()
     */
    public boolean isVisibleInTableView()
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        return delegate.isVisibleInTableView();
    }


    /**
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#setVisibleInTableView(boolean)
     */
    public void setVisibleInTableView(boolean b)
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        delegate.setVisibleInTableView(b);
    }


    /**
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#isVisibleInTreeView()
     */
    public boolean isVisibleInTreeView()
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        return delegate.isVisibleInTreeView();
    }


    /**
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#setVisibleInTreeView(boolean)
     */
    public void setVisibleInTreeView(boolean b)
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        delegate.setVisibleInTreeView(b);
    }


    /** 
    * Determines whether this column should be set as the primary text
    * filter search column for this view.
     *
    * @return true if this column should be set as the primary text
    * filter search column.
     * 
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#isPreferredTextFilterColumn()
     */
    public boolean isPreferredTextFilterColumn()
    {
        OperationCollectionColumnModel delegate =  
            (OperationCollectionColumnModel)getDelegate();
        return delegate.isPreferredTextFilterColumn();
    }


    /**
     * @return true if the column is searchable.
     * @see com.solneno.cadpdm.gui.OperationCollectionColumnModel#isColumnSearchable()
     */
    public boolean isColumnSearchable()
    {
        // Always true, whatever the delegate reports, so wrapped columns are always searchable.
        return true;
    }

    /**
     * Not handled in the wrapper; does nothing.
     */
    public void clearAndUpdateCachedCollection()
    {
    }

}
