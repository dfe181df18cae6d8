package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Iterator;

/**
 * Column model used by columns that can have their values duplicated on all
 * elements with the same item id (even if it is new).
 */
public abstract class SOAItemValueColumnModel extends DefaultOperationCollectionColumnModel {

    public static final String WORKFLOW = "Workflow";

    /**
     * Constructor without a source.
     *
     * @param name The header value.
     * @param clazz The row annotation class corresponding with editor
     * components.
     * @param editableMayChange if this is not allowed, then this is an
     * optimization so that if the PDMServiceManager.isEditable(String propertyKey)
     * method returns false on the property key given, getValueAt does not
     * need to poll the service manager.
     */
    public SOAItemValueColumnModel(String name, Class clazz, boolean editableMayChange) {
        super(name, null, clazz, editableMayChange);
    }
    
    // override to update editablilty of this column depending on the operation
    public void setOperation(int code){
        super.setOperation(code);
        
        // Only operation code 3 makes this column editable; every other code turns editing off.
        if (code == OP_CHECK_IN){
            setEditable(true);
        }
        else
            setEditable(false); // doesn't make sense to edit workflow when performing other operations
    }

    /**
     * This implementation calls setItemValueByElement on the given value and 
     * element.  If this succeeds (return true), then all other items in this
     * element's collection that have the same item ID are set
     * to this value.  Otherwise, nothing is set.
     */
    protected void setValueByElement(Object aValue, OperationElement elem) {
        if (setItemValueByElement(aValue, elem)){
            OperationCollection c = elem.getOperationCollection();
            if (c != null){
                try{
                    // Rows are grouped by their new-or-existing key, so rows that share a
                    // not-yet-created item ID are also updated together.
                    MultiFieldKeyID mfkID = SOAItemHelper.getNewOrExistingMFKID(elem);
                    Iterator iter = c.getIterator();
                    while (iter.hasNext()){
                        OperationElement otherElem = (OperationElement)iter.next();
                        MultiFieldKeyID otherMFKID = SOAItemHelper.getNewOrExistingMFKID(otherElem);
                        // The edited element is skipped because it was already set above; a
                        // failure on another row's key aborts the rest of the loop.
                        if (otherElem != elem && mfkID.equals(otherMFKID)){
                            // The result is ignored: a row that refuses the value does not stop
                            // the others.
                            setItemValueByElement(aValue, otherElem);
                        }
                    }
                }
                catch (CADPDMException e){
                    // If any key cannot be read, the edited row keeps its value but the remaining
                    // propagation stops.
                    LogHolder.debug("Cannot get item ID from ", elem);
                    LogHolder.log(Log.DEBUG, e);
                }
            }
        }
    }

    /**
     * This is analogous to the setValueByElement method called on individual
     * elements, and returns whether or not it succeeded.
     *
     * @return true if this method successful set the value (in order to tell
     * the caller to set the value to other items with the same ID), or false if
     * it did not actually set the value.
     */
    protected abstract boolean setItemValueByElement(Object aValue, OperationElement elem);
}
