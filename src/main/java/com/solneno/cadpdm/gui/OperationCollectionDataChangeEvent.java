package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;

import java.util.EventObject;

/**
 * Either the whole collection changed (no element) or one element changed; getChangeType tells the
 * two apart.
 */
public class OperationCollectionDataChangeEvent extends EventObject 
{
    public static final int CHANGE_COLLECTION = 0;
    public static final int CHANGE_ELEMENT    = 1;
    
    private int _changeType = CHANGE_COLLECTION;
    
    private OperationElement _changedElem = null;
    
    
    /** Constructor */
    public OperationCollectionDataChangeEvent() 
    {
        // EventObject rejects a null source, so a collection-wide change uses a fresh placeholder
        // Object.
        super(new Object());
        _changeType = CHANGE_COLLECTION;
    }
    
    
    /** Constructor */
    public OperationCollectionDataChangeEvent(OperationElement elem)
    {
        // A null element throws IllegalArgumentException from EventObject.
        super(elem);
        _changedElem = elem;
        _changeType = CHANGE_ELEMENT;
    }
    
    
    /**
     * Get the element that was changed.
     * @return the changed element, or null
     *      if the collection itself was changed.
     */
    public OperationElement getChangedElement()
    {
        return _changedElem;
    }
    
    
    /**
     * Get the change type.
     * @return one of the change types defined in this class.
     */
    public int getChangeType()
    {
        return _changeType;
    }
    
}
