/*
 * Shows an element's item name in the cache manager. The name comes from PDM when the element's
 * PDM objects are loaded, and from the local registry otherwise.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAItemHelper;

@SuppressWarnings("serial")
public class CacheManagerItemNameColumnModel extends ItemNameColumnModel
{
	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;
		if(!this.shouldValueBeEmpty(elem))
		{
			try
			{
				if(elem.getPDMInfo().isPDMObjectsLoaded())
				{
					// The return value is not used; the name shown is read back from the element's
					// SOAInfo after this call.
					SOAItemHelper.getName(elem, Boolean.valueOf(true));
					result = ((SOAInfo) elem.getPDMInfo()).getLocalizedItemName();
				}
				else
				{
					result = ServiceManagerHolder.get().getRegistry().getItemName(elem);
				}
			}
			catch(CADPDMException e)
			{
			}
		}
		// A CADPDMException leaves the cell null and is not logged.
		return result;
	}
}
