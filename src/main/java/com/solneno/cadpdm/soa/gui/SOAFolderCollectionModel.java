/*
 * Supplies a folder tree in which a node's children are fetched from the PDM only when the tree
 * first asks about that node. getChildCount loads children for an element whose relations are not
 * all loaded, and isLeaf keeps such unloaded folders expandable. The private add methods run the
 * PDM handler's add-folder-contents operation against the model's folder collection, either under
 * a progress monitor or without pausing.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.SOAFolderCollection;
import com.solneno.cadpdm.soa.SOAFolderElement;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.UserInterruptException;

/**
 * A tree model that implements a SOA specific way to determine
 * whether a tree node should be a leaf, populating folder contents on demand.
 */

public class SOAFolderCollectionModel extends SOAOperationCollectionModel {
    
    /**
     * Create an instance of the receiver
     * @param collection
     * @param helpers
     */
    public SOAFolderCollectionModel(OperationCollection collection, 
                                    OperationCollectionColumnModel[] helpers) {
        super(collection, helpers);
    }

 
    /**
     * Returns the number of children of the node, loading them first if needed.
     * @param parent
     */
    @Override
    public int getChildCount(Object parent) {
        // The dummy root has no operation element, so it goes straight to the superclass.
        if (parent != DUMMY_ROOT) 
        {
            OperationElement elem = getOperationElementFromNode(parent);
            if (elem != null)
            {
                // Children are loaded before counting so that the superclass sees the newly added
                // relations; a failed load is only logged, and the count then reflects whatever
                // the collection already holds.
                if (!elem.hasAllRelations())
                {
                    addChildren(elem);
                } 
            }
        }
        return super.getChildCount(parent);
    }
   
    @Override
    public boolean isLeaf(Object node) {
        // elements without loaded relations are leaves unless they are folders
        if (node != DUMMY_ROOT) {
            OperationElement elem =  getOperationElementFromNode(node);
            if (elem != null)
            {
                if (!elem.hasAllRelations())
                {

                    // An element whose relations are not loaded is answered from its identifier
                    // alone, with no PDM call: a folder is shown as expandable and anything else
                    // as a leaf.
                    return ! IManFolderIdentifier.isFolder(elem.getCADIdentifier());
                }
            }
        }
        return super.isLeaf(node);
    }
    
    /**
     * Only folder elements load children. A pseudo folder with no folder object yet is loaded
     * under a monitor. After that, if the element has a folder object, a regular folder type is
     * loaded under a monitor and any other type is loaded without pausing.
     */
    private void addChildren(OperationElement parent) {
        if (IManFolderIdentifier.isFolder(parent)) {
            if((((SOAFolderElement)parent).getFolderObject() == null)) {
                IManFolderIdentifier id = (IManFolderIdentifier) parent.getCADIdentifier();
                if( id.getCADType() == IManFolderIdentifier.PSEUDO_FOLDER_TYPE ) {
                    addFolderContents( (SOAFolderElement)parent );
                }
            }
            if(((SOAFolderElement)parent).getFolderObject() != null){
                IManFolderIdentifier id = (IManFolderIdentifier) parent.getCADIdentifier();
                if( id.getCADType() == IManFolderIdentifier.FOLDER_TYPE ){
                    addFolderContents( (SOAFolderElement)parent );
                }
                else{
                    addContents( (SOAFolderElement)parent );
                }
            }
        }
    }
    
    private void addFolderContents( SOAFolderElement parent ) {
        ServiceManager sm = ServiceManagerHolder.get();
        try {
            SOAOperationHandler tceng = (SOAOperationHandler)
                sm.getPDMOperationHandler();
            SOAFolderCollection c = (SOAFolderCollection)getOperationCollection();
            InterruptibleOperation op = 
                tceng.addFolderContents(c, parent);
            // A user interruption is logged at debug level and any other exception as an error;
            // neither is rethrown, so the tree keeps the children it already has.
            InterruptibleOperationHelper.executeOperationWithMonitor(op, c);
        }
        catch ( UserInterruptException e )  {
            // User cancelled
            LogHolder.debug("Folder ", parent, " expansion interrupted" );
        }
        catch ( Exception e ) {
            LogHolder.log( Log.ERROR, "Error opening folder ", parent, ": ", e );
            LogHolder.log( e );
        }
    }
    
    private void addContents(SOAFolderElement parent) {
        try {
            SOAOperationHandler tceng = (SOAOperationHandler)
                ServiceManagerHolder.get().getPDMOperationHandler();
            SOAFolderCollection c = (SOAFolderCollection)getOperationCollection();
            InterruptibleOperation op = 
                tceng.addFolderContents(c, parent);
            // Runs without the progress monitor used for folders; any failure is logged at debug
            // level only.
            InterruptibleOperationHelper.executeOperationNoPause(op, c, true, false);
        } catch(Exception e) {
            LogHolder.debug("Error getting children of ", parent, ", ", e);
            LogHolder.log( Log.DEBUG, e );
       }
    }
}
