/*
 * Shows the owning group of an element's dataset. It reads the PDM dataset when PDM objects are
 * loaded, and the local registry otherwise.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOADatasetHelper;

@SuppressWarnings("serial")
public class CacheManagerOwningGroupColumnModel extends OwningGroupColumnModel
{

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;
		if(this.shouldValueBeEmpty(elem))
		{
			return result;
		}
		if(elem.getPDMInfo().isPDMObjectsLoaded())
		{
			try
			{
				// A missing dataset or any exception leaves the cell null, with nothing logged.
				Dataset ds = SOADatasetHelper.getExistingDataset(elem);
				if(ds != null)
				{
					result = SOADatasetHelper.getOwningGroupDisplayableValue(ds);
				}
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			// This lookup sits outside the try, so its exceptions reach the caller.
			result = ServiceManagerHolder.get().getRegistry().getGroup(elem);
		}
		return result;
	}

}
