package com.solneno.cadpdm.soa.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.DefaultCheckOutCondition;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.util.ThreeState;

/**
 * The default condition to be used when determining whether to checkout a
 * dataset or not.
 * On top of the inherited condition, an element reserved by the user in the
 * directory is excluded unless export-if-checkout is configured.
 */
public class SOADefaultCheckOutCondition extends DefaultCheckOutCondition
{
    /*
     * @see com.solneno.cadpdm.OperationElementFilterCondition#evaluate(
	 * com.solneno.cadpdm.OperationElement, 
	 * com.solneno.cadpdm.CADRelation, 
	 * com.solneno.cadpdm.OperationElement)
	 */    
	public ThreeState evaluate(OperationElement parent, CADRelation rel,
		OperationElement elem)
		throws CADPDMException
	{
        // Use inherited evaluation first
		ThreeState result = super.evaluate(parent, rel, elem);
        // This condition can only turn a TRUE into FALSE; it never makes a dataset eligible that
        // the inherited rule rejected.
        if(result.isTrue()) {
        	boolean exportIfCheckOut =
        		((SOAConfig) ServiceManagerHolder.get().getConfig()).getIManExportIfCheckOut();
        	// When export-if-checkout is off, an element already reserved by this user in the
        	// directory is not checked out again.
        	if(!exportIfCheckOut && SOADatasetHelper.isReservedByUserInDirectory(elem)) {
        		//Already reserved by the user in the directory: do not check out.
        		result = ThreeState.FALSE;
        	}
        }
		return result;
	}

}
