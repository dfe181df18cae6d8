package com.solneno.cadpdm.soa.filters;

import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.FilterOptionMap;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.filters.AbstractOperationElementFilterCondition;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.cadpdm.soa.SOAOperationElement;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ThreeState;

import java.util.Set;

/**
 * Filters CAD relations based on what is in the BOM.
 */
public class SOABOMFilterCondition extends AbstractOperationElementFilterCondition
{
    /**
     * Used as the key to the filter option to indicate that a default
     * BOM filter should exist if one is not supplied.
     */
    public static final Object HAS_BOM_CONDITION = new Object();

    /**
     * Type of view to check for in the BOM.
     */
    private String[] _viewType = null;

    /* (non-Javadoc)
     * @see com.solneno.cadpdm.OperationElementFilterCondition#evaluate(
	 * com.solneno.cadpdm.OperationElement, 
	 * com.solneno.cadpdm.CADRelation, 
	 * com.solneno.cadpdm.OperationElement)
     */
    public ThreeState evaluate(OperationElement parent, CADRelation rel,
        OperationElement elem) throws CADPDMException
    {   
        // A root element has no parent, so its BOM membership is UNKNOWN rather than FALSE.
        if (parent == null) {
        	return ThreeState.UNKNOWN;
        }

        String[] views = _viewType;    
        // With no explicit view type set, the allowed views come from the type map for this
        // parent/child CAD type pair.
        if (views == null)        	
        {
        	CADType parentType = parent.getCADIdentifier().getCADType();
        	CADType elemType = elem.getCADIdentifier().getCADType();
        	views = SOAServiceManagerHolder.get().getSOATypeMap().getViewTypes(parentType, elemType);
        }

        ThreeState result = ThreeState.FALSE;
        // Some masters may not have view types
        if (ObjectUtil.isEmpty(views))
        {
			LogHolder.log(Log.DEVELOPER_DEBUG, "SOABOMFilterCondition: ", result);
            return result;
        }

        //Get the parent and child items
        ItemRevision parentRev = SOAItemHelper.getExistingItemRev(parent);
        if( parentRev ==null)
        {
			LogHolder.log(Log.DEVELOPER_DEBUG, "SOABOMFilterCondition: ", result);
        	return result;
        }

        Item elemItem = SOAItemHelper.getExistingItem(elem);
        if( elemItem == null ) 
		{
			LogHolder.log(Log.DEVELOPER_DEBUG, "SOABOMFilterCondition: ", result);
			return result;
		}

		// A relation excluded from the BOM, or a GRM-only dependency action, passes without
		// checking the BOM at all.
		if ((rel != null && rel.isExcludeFromBOM()) || 
				parent.getOperationCollection().getDependencyAction().isGRMOnly())
		{  
            result = ThreeState.TRUE;
            return result;
		}
		// TRUE as soon as any view's BOM set contains the child item; a null set for a view is
		// logged and skipped.
		for (int i=0; i<views.length; i++)
		{          		
			// Assumes the parent is an SOAOperationElement.
			Set items = ((SOAOperationElement)parent).getBOMDependenciesSet(views[i]);

			if (items == null)
			{
                LogHolder.log(Log.DEVELOPER_DEBUG, "SOABOMFilterCondition: No BOM dependencies set");
			}
			else if (items.contains(elemItem)) 
			{
				result = ThreeState.TRUE;
				break;
			}
		}
        LogHolder.log(Log.DEVELOPER_DEBUG, "SOABOMFilterCondition: ", result);
        return result;
    }
    
    /**
     * Gets the type of view to search for in the BOM.
     * @return String
     */
    public String getViewType()
    {
        // Only the first entry is exposed, because setViewType always keeps at most one entry.
        return _viewType == null ? null : _viewType[0];
    }
    
    /**
     * Sets the type of view to search for in the BOM.
     * @param view the type of view
     */
    public void setViewType(String view)
    {
    	if (view == null)
        	_viewType = null;
        else
        {
        	// The existing array is reused, so the setter overwrites the single entry in place.
        	if (_viewType == null)
				_viewType = new String[]{view};
			else
				_viewType[0] = view;
		}
    }
    
    /**
     * Returns whether the filter option map has a BOM condition.
     * @param f the map to test
     * @return boolean
     */
    public static boolean isBOMConditionPresent(FilterOptionMap f)
    {
        boolean result = false;
        if (f != null)
            result = f.getFilterOption(HAS_BOM_CONDITION) != null;
        return result;
    }
}
