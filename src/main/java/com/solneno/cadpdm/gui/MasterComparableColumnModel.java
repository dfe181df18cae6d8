package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.MasterComparable;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column model for displaying an operation element's MasterComparable.
 * 
 */
public class MasterComparableColumnModel extends DefaultOperationCollectionColumnModel
{
    /** Whether to display identifier rather than CAD name */
    private boolean _useCADIdentifier = true;

    /** Whether to display ultimate master rather than immediate */
    private boolean _useUltimate = false;

    /**
     * Create the MasterComparableColumnModel.
     * 
     * @param title Title to display for this column.
     */
    public MasterComparableColumnModel(String title)
    {
        // Display CAD identifier and immediate master by default
        this(title, true, false);
    }

    /**
     * Create the MasterComparableColumnModel.
     * 
     * @param title Title to display for this column.
     * @param useCADIdentifier Whether to display CAD identifier or CAD name.
     * @param useUltimate Whether to display immediate master or ultimate (top)
     *            master.
     */
    public MasterComparableColumnModel(String title, boolean useCADIdentifier, boolean useUltimate)
    {
        // Cells hold MasterComparable objects, and getRenderer turns them into text.
        super(title, null, MasterComparable.class, false);

        _useCADIdentifier = useCADIdentifier;
        _useUltimate = useUltimate;
    }

    /**
     * Gets a new TableColumn object with the correct cell renderer.
     * 
     * @param modelIndex Column model index
     */
    public TableColumn newTableColumn(int modelIndex)
    {
        TableColumn result = super.newTableColumn(modelIndex);
        // Each column gets its own renderer, built with the immediate or ultimate master setting
        // of this model.
        result.setCellRenderer(getRenderer());
        return result;
    }

    /**
     * Return the value for the cell in the OperationCollection for the
     * OperationElement.  Called by getValueAt(). Implementation of ColumnModel
     * interface method.
     *
     * @param elem The OperationElement whose value is to be returned.
     * @return Object The MasterComparable object, or null.
     */
    protected Object getValueByElement(OperationElement elem)
    {
        MasterComparable result = null;

        // If we should see a value for this element, then set it; 
        // null indicates that no value should be set.
        if (!shouldValueBeEmpty(elem))
        {
            // Get the MasterComparable from the element; only compute it
            // if it hasn't already been set.
            result = elem.getMasterComparable();

            // Get default sync handler from the service manager.
            SynchronizationHandler sh = ServiceManagerHolder.get()
                    .getSynchronizationHandler();
               
            // Get operation collection to use when computing master comparable.
            OperationCollection c = getOperationCollectionModel()
                .getOperationCollection();
                      
            // Only set the master comparable if it hasn't yet been set.
            if (result == null)
            {
                // Displaying master comparable using its identifier or name.
                result = sh.setMasterComparable(c, elem, useCADIdentifier());
            }            
        }

        return result;
    }

    /**
     * Whether to display identifier rather than CAD name
     *
     * @return whether to display identifier rather than CAD name
     */
    public boolean useCADIdentifier()
    {
        return _useCADIdentifier;
    }

    /**
     * Get the renderer
     * 
     * @return MasterComparableRenderer
     */
    protected TableCellRenderer getRenderer()
    {
       return new MasterComparableRenderer(_useUltimate);     
    }
}
