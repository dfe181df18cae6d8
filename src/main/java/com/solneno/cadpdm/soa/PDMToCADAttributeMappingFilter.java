package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectFilter;

/**
 * This object implements the ObjectFilter interface and can be used to filter 
 * the operationElements that are passed to the PDMToCADAttributeMappingReader.
 * In the case of SOA there is a PDMInfo object tied to neutral OperationElements
 * nodes.  However, if the PDMInfo is stamped we want to skip over this node.   
 *
 */
public class PDMToCADAttributeMappingFilter implements ObjectFilter {

	/**
	 * Filters out non-operand elements whose fetched revision differs, whose
	 * CAD file does not exist, or whose fetched state is unknown.
	 */
	@Override
	public Object filter(Object obj){
		
		// Operand elements and elements that pass every check are returned unchanged; returning
		// null drops the element.
		Object result = obj;
		OperationElement elem = (OperationElement)obj;
		
		try{
		    // The checks run in this order, and the first failing one drops the element.
		    if( elem.isOperand() == false )
		    {		       
		        /******************************************************
		         * Exclude elements where stamp purpose is certain to haven been wrong or
		         * CAD file does not exist on the disk.
		         ******************************************************/
		        
	            if( !((SOAStampInfoImpl)elem.getPDMInfo().getStampInfo()).isFetchedRevisionSame(elem))
	            {
	               result = null;
	            }
		        else if(elem.getCADStamp() != null
		        		&& elem.getCADStamp().exists().isFalse())
		        {
		            result = null;
		        } 
  		        else if( elem.getPDMInfo().getStampInfo().isFetched(elem).isUnknown() )
		        {
		            result = null;
		        } 
		    }
 		}
    	catch(CADPDMException e)
        {
	    	LogHolder.log( Log.HIGH_LEVEL_DEBUG, e );
        }
		return result;
	} 
}
