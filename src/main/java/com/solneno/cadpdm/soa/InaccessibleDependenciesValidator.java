/*
 * Checks that each qualifying child item revision of every BOM parent in the operation collection
 * appears among the parent dataset's dependency relations. validate runs
 * validateInaccessibleDependencies, which fills two parallel lists with the parent and child CAD
 * IDs of each missing link. It then turns each index pair into one error row under the model and
 * dependent-model column headers. The failure message comes from the resource bundle unless a
 * caller passes one in.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * A Validator that checks, for every BOM parent in the collection, that each child item revision
 * is related to the parent's dataset through the dependency relation.
 */
public class InaccessibleDependenciesValidator extends AbstractValidator
{
	/**
	 * Resource bundle key looked up by the first constructor; the two label keys below are passed
	 * unchanged to newError as column headers.
	 */
	protected static final String MSG_STOP_SAVE_DS_NOT_ACCESSIBLE_DTL = "com.solneno.cadpdm.soa.InaccessibleDependenciesValidator.msgStopSaveDsNotAccessibleDtl";
	protected static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel"; 
	protected static final String LBL_COLUMN_DEP_MODEL = "com.solneno.swimsoa.gui.CheckInDialog.lblColumnHeaderDepModel";
	
	/**
         * The OperationCollection.
         **/
        protected OperationCollection _collection = null;
        private String _msgStopSaveDsNotAccessibleDtl = null;
        /**
         * Create a new instance of this validator using the OperationCollection provided.
         * @param c The OperationCollection to validate
         **/
        public InaccessibleDependenciesValidator(OperationCollection c)
        {
            _collection = c;
            // A service manager with a resource bundle must already be held here;
            // ResourceBundle.getString throws MissingResourceException if the key is absent.
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _msgStopSaveDsNotAccessibleDtl = rb.getString(MSG_STOP_SAVE_DS_NOT_ACCESSIBLE_DTL);
        }
        
        /**
         * This constructor allows the caller to pass in a custom failure message.
         * @param c The OperationCollection to validate
         * @param msgStopSaveDsNotAccessibleDtl Message to display when the validation fails.
         **/
        public InaccessibleDependenciesValidator(OperationCollection c, String msgStopSaveDsNotAccessibleDtl)
        {
            _collection = c;
            _msgStopSaveDsNotAccessibleDtl = msgStopSaveDsNotAccessibleDtl;
        }
        /**
         * Perform the validation as described above, adding an error row per inaccessible dependency.
         * @return True if the validation succeeds.
         **/
	@Override
	public boolean validate(){
            boolean result = true;
            // Filled pairwise by the helper: entry i of parentList names a parent and entry i of
            // inaccessibleChildList names the child it lacks a dependency for.
            ArrayList parentList = new ArrayList();
            ArrayList inaccessibleChildList = new ArrayList();
            result = validateInaccessibleDependencies(parentList,inaccessibleChildList);
            // When failure comes from a caught CADPDMException, the lists may still be empty, so
            // no rows are added; the alert handler has already reported it.
            if(!result){
                ArrayList<String[]> dataList = new ArrayList<String[]>();
                // Example: parent A missing children B and C yields rows {A,B} and {A,C}, giving
                // one error per missing link rather than per parent.
                for(int i=0; i<parentList.size(); i++){
                    String[] rowData = new String[2];
                    rowData[0] = (String) parentList.get(i);
                    rowData[1] = (String) inaccessibleChildList.get(i);
                    dataList.add(rowData);
                }
                Iterator<String[]> iter = dataList.iterator();
                while(iter.hasNext()){
                    newError(_msgStopSaveDsNotAccessibleDtl,new String[]{LBL_COLUMN_MODEL,LBL_COLUMN_DEP_MODEL},iter.next()); 
                }
            }
            return result;
	}

	public boolean validateInaccessibleDependencies(ArrayList parentList, ArrayList inaccessibleChildList)throws ProgrammerException
	{
		boolean result = true;
		ServiceManager sm = ServiceManagerHolder.get();
	    AlertHandler ah = sm.getAlertHandler();
	    Config cfg = ServiceManagerHolder.get().getConfig();
	    SOAConfig sCfg = (SOAConfig)sm.getConfig();
	    
	    // With the ignore flag set, nothing is checked and true is returned.
	    if(!cfg.getCheckInOwnerIntegrationIgnore())
	    {		    
		    try
		    {
		    	SOATypeMap map =  SOAServiceManagerHolder.get().getSOATypeMap();
		    	String depRel = map.getDependencyType();
		        OperationCollection c = _collection;
	            Iterator iter = c.getIterator();
	            while(iter.hasNext())
	            {
	                OperationElement elem = (OperationElement)iter.next();
	            	// Only BOM parents are inspected; their relations supply the children to test.
	            	if(SOABOMHelper.isBOMParent(elem))
	            	{
	            		CADRelation[] rels = elem.getRelations();
	            		// Looked up once per parent and reused for each of its children.
	            		Dataset parentDs = SOADatasetHelper.getExistingDataset(elem);
	            		for(int i=0;i<rels.length;i++)
	            		{
	                        // Children absent from the collection, and those without an existing
	                        // item revision, are skipped.
	                        OperationElement child = c.get(rels[i].getChild());
	                        if(child != null)
	                        {
	                        	ItemRevision rev = SOAItemHelper.getExistingItemRev(child);
	                        	if(rev != null)
	                        	{	                        		
	                        		if(! SOABOMHelper.isIntegrationBomline(rev))
	                        		{
	                        			// JT-sourced child models are exempt only while the
	                        			// checkout DIC setting is enabled.
	                        			if(! (sCfg.getCheckoutEnableDIC() && child.isModelFromJT()))
	                        			{
		                        			ArrayList depList = new ArrayList();
		                        			//check dep
		                        			if(parentDs != null){
		                        				depList=(ArrayList)SOARelationHelper.getRelationsList(parentDs, depRel);
		                        			}
		                        			if(!depList.contains(rev))
		                        			{
		                        				result = false;
		                        				// Both IDs come from the identifier the element will
		                        				// have after renaming, in its message form.
		                        				parentList.add(sm.newRenameHelper().getToBeRenamedCadIdentifier(elem).getCADIdForMessage());
		                        				inaccessibleChildList.add(sm.newRenameHelper().getToBeRenamedCadIdentifier(child).getCADIdForMessage());
		                        			}
	                        			}
	                        		}
	                        	}
	                        } 
	            		}
	            	}
	            }
		    }
		    catch(CADPDMException e)
			{
                // The exception ends the remaining iteration; pairs collected before it stay in
                // the lists.
                result = false;
				ah.alert(e,null);
			}
	    }
	    return result;	
	}
}
