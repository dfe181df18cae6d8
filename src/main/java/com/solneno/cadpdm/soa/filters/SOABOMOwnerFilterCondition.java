package com.solneno.cadpdm.soa.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.filters.AbstractOperationElementFilterCondition;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

/**
 * Like the BOM map condition, but looks up only the parent view types for the element's own type,
 * so it ignores the parent and never returns UNKNOWN.
 */
public class SOABOMOwnerFilterCondition extends AbstractOperationElementFilterCondition
{
	 /**
     * Type of view to check for in the BOM.
     */
    private String _viewType = null;

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.OperationElementFilterCondition#evaluate(com.solneno.cadpdm.OperationElement, com.solneno.cadpdm.CADRelation, com.solneno.cadpdm.OperationElement)
     */       

	public ThreeState evaluate(OperationElement parent, CADRelation rel, OperationElement elem) throws CADPDMException
	{
		CADType elemType = elem.getCADIdentifier().getCADType();
        String [] allowedTypes = SOAServiceManagerHolder.get().getSOATypeMap().getParentViewTypes(elemType);
        		
        ThreeState result = ThreeState.FALSE;
        String requiredType = getViewType();
        // Assumes the type map returns a non-null array; a null array would throw here.
        int n = allowedTypes.length;
        if(requiredType != null) {
            for (int i=0; i<n; i++) 
            {
            	if (allowedTypes[i].equalsIgnoreCase(requiredType)) 
                {
                    result = ThreeState.TRUE;
                    break;
                }
            }
        }
        //If requiredType is null then any view type is accepted
        else if(n > 0) 
        {
                result = ThreeState.TRUE;
        }
        
        LogHolder.log(Log.DEVELOPER_DEBUG, "SOABOMOwnerFilterCondition: ", result);
        return result;
	}
    
    /**
     * Gets the type of view to search for in the BOM.
     * @return String
     */
    public String getViewType()
    {
        return _viewType;
    }
    
    /**
     * Sets the type of view to search for in the BOM.
     * @param view the type of view
     */
    public void setViewType(String view)
    {
        _viewType = view;
    }
}
