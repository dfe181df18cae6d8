/*
 * Table model for an operation collection, adding refresh, check-out validation, reservation and
 * popup-menu behaviour to OperationCollectionModel. refreshOperationCollection refreshes the
 * registry, then asks the SOA operation handler to refill the collection while the refresh manager
 * records refreshed objects. All of this runs inside a bracket that is closed on every path.
 * Conflict validation feeds a CADIdentifierValidator the CAD identifiers of elements whose dataset
 * is among the NX JT datasets. A single popup menu is created lazily and reconfigured for each row
 * that requests it.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifierValidator;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOAFolderCollection;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOARefreshManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JTreeTable;
import com.solneno.gui.JTreeTableMenu;
import com.solneno.util.LogHolder;
import com.solneno.util.UserCancelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SOAOperationCollectionModel extends OperationCollectionModel {
    
	/**
	 * Created on the first getPopupMenu call and reused afterwards; each call overwrites its
	 * table, row and column.
	 */
	private SOATreeTableMenu _menu = null;
	
	private static final String MSG_CHECKOUT_CONFLICTS = 
    "com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel.msgCheckoutConflicts";
    private static final String MSG_CHECKOUT_CONFLICTS_DETAIL = 
    "com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel.msgCheckoutConflictsDtl";

    public SOAOperationCollectionModel(OperationCollection collection, 
    		OperationCollectionColumnModel[] helpers) {
        super(collection, helpers);
        // Both constructors turn refresh on, so the refresh action is available on this model.
        setRefreshAllowed(true);
    }

    public SOAOperationCollectionModel(OperationCollection collection, 
    		OperationCollectionColumnModel[] helpers, boolean treeVisible) {
        super(collection, helpers, treeVisible);
        setRefreshAllowed(true);
    }
    
    /**
     * TC-specific code
     * overridden to refresh the registry and the collection; stamps are
     * updated unless the collection is an SOAFolderCollection.
     */
    public void refreshOperationCollection() throws 
    			CADPDMException, UserCancelException {
    	// The bracket is closed on every path, including when an exception is thrown in between.
    	SOABracketHelper.openBracket();
    	try {
        ServiceManager sm = ServiceManagerHolder.get();
        // refresh the registry to properly sort and lay out the new columns
        sm.getRegistry().refresh();
       
        SOAOperationHandler opHandler 
        	= (SOAOperationHandler)sm.getPDMOperationHandler();
        OperationCollection collection = getOperationCollection();
        // collectRefreshedObjects       
        SOAServiceManager soaServiceManager =
        	SOAServiceManagerHolder.get();
        SOARefreshManager refreshManager 
        	= soaServiceManager.getSOARefreshManager();
        // The recorded set is cleared before collecting starts, so it holds only the objects
        // refreshed by this call.
        refreshManager.getRefreshedObjects().clear();
        refreshManager.collectRefreshedObjects(true);
        // The inner finally turns collecting off before the outer finally closes the bracket, even
        // when the refresh, the stamp update or the clearing throws.
        try {
        //Fill the collection
        opHandler.refresh(collection);
  
        if (!(collection instanceof SOAFolderCollection))
        	sm.getSynchronizationHandler().updateStamps(collection);
        
        PDMOperationHandler pdm = sm.getPDMOperationHandler();
        // This runs while collecting is still on and after the stamps are updated.
        pdm.clearColumnValuesForRefreshedElems(collection);
        } finally {
        refreshManager.collectRefreshedObjects(false); 
        }
    	} finally {
        SOABracketHelper.closeBracket();
    	}
    }
    
    
    
    /**
     *  Check out issue check, check if the model conflict
     * 
     */
    public boolean doModelsConflictValidaton(OperationCollection collection) {
    
    	// Stays true when validation passes; otherwise it becomes the user's answer to the
    	// OK/Cancel confirmation, which is shown with the validator.
    	boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler alertHandler = sm.getAlertHandler();
    	
        CADIdentifierValidator validator = new CADIdentifierValidator(collection, false);
        // The validator also receives the identifiers of elements whose dataset is an NX JT
        // dataset, built by the helper below.
        validator.setNXElementCollection(getNXCollectionForValidation(collection));
    	if (!validator.validate())
    		result = alertHandler.confirmValidatorOKCancel(
                MSG_CHECKOUT_CONFLICTS, MSG_CHECKOUT_CONFLICTS, 
                MSG_CHECKOUT_CONFLICTS_DETAIL, MSG_CHECKOUT_CONFLICTS_DETAIL, validator);  
        return result;
        
    }
    private Collection getNXCollectionForValidation(OperationCollection c)
    {
    	Collection nxJTs = SOADependencyCollector.getNXJTDatasets();
    	Collection nxElems = new ArrayList();
    	// Walks the collection's operands, not its raw elements.
    	Iterator iter = IteratorHelper.newOperandIterator(c.getIterator());
    	while (iter.hasNext())
    	{
    		OperationElement elem = (OperationElement)iter.next();
    		try
			{
    			// Only the CAD identifier is collected, not the element itself; an element whose
    			// dataset lookup throws is left out and only logged.
    			if(nxJTs.contains(SOADatasetHelper.getDatasetOrVersion(elem, false)))
    				nxElems.add(elem.getCADIdentifier());
			}
			catch (CADPDMException e)
			{
				LogHolder.debug("Exception while trying to get NX Jts fro validation");
			}
    	}
    	return nxElems;
    }

    /**
     * Only elements marked reserved are checked: those the PDM handler cannot reserve lose the
     * flag, and the others are left as they are. Every item from the iterator must be a
     * CheckOutElement, or the cast fails.
     */
    public void validateReserve(Iterator iter) throws CADPDMException{
        PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
        
        while(iter.hasNext()) {
            CheckOutElement elem = (CheckOutElement)iter.next();
              
            if (elem.isReserved()) {
                if (!pdm.canReserve(elem))
                    elem.setReserved(false);
            }
        }
    }
    
    public JTreeTableMenu getPopupMenu(JTreeTable table, int row, int column){
    	if (_menu == null)
    		_menu = new SOATreeTableMenu();
    	_menu.setTreeTable(table);
    	_menu.setRowColumn(row, column);
    	// The menu is configured for the element behind the clicked row before being returned, so
    	// the same instance reflects the latest request.
    	_menu.configureMenu(getOperationElementFromNode(getNodeForRow(table, row)));
    	return _menu;
    }
}
