/*
 * Decides whether an element passes an item-type exclusion filter. It answers TRUE unless the
 * element's item type is in the configured exclusion list, and FALSE when it is. The list is read
 * from the configuration on the first call and reused afterwards. The item type comes from the
 * element's own stamp when that stamp has one, and otherwise from the registry's reference stamp.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManStamp;
import com.solneno.util.ThreeState;

import java.util.Arrays;
import java.util.List;

public class ItemTypeFilterCondition extends AbstractOperationElementFilterCondition
{
    /**
     * Null until the first evaluate call fills it, so later configuration changes are not picked
     * up by this instance.
     */
    private List<String> _itemtypesToExclude = null;

	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		ThreeState result = ThreeState.TRUE;
		
		Registry r = ServiceManagerHolder.get().getRegistry();
		
		if ( _itemtypesToExclude == null )
		{
    		Config cfg = ServiceManagerHolder.get().getConfig();
    		
    		_itemtypesToExclude = Arrays.asList( cfg.getTableFilterItemTypes() );
		}
		
        IManStamp stamp = (IManStamp)elem.getPDMInfo().getPDMStamp();
        
        if ( stamp == null || stamp.getIManItemType() == null )
        {
    		IManStamp stampFromReg = (IManStamp)r.getPDMReferenceStamp( elem, null, false );
    		
    		if ( stampFromReg != null )
    		{
    		    String itemType = stampFromReg.getIManItemType();
    		    
    			if ( itemType != null && _itemtypesToExclude.contains( itemType ) )
    			{
    				result = ThreeState.FALSE;
    			}
    		}
        }
        else
        {
		    String itemType = stamp.getIManItemType();

			if ( _itemtypesToExclude.contains( itemType ) )
			{
				result = ThreeState.FALSE;
			}
        }
		
		return result;
	}
	
}  // ItemTypeFilterCondition
