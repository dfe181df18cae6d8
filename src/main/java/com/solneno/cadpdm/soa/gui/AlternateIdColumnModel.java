/*
 * Shows the alternate id of an element's existing item: each value request looks the item up
 * through SOAItemHelper and reads its current id.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Item;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

@SuppressWarnings("serial")
public class AlternateIdColumnModel extends DefaultOperationCollectionColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.AlternateIdColumnModel.lblTitle";

	public AlternateIdColumnModel()
	{
		super(
				ServiceManagerHolder.get().getResourceBundle().getString(
						LABEL_TITLE),
				null,
				String.class,
				false);
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object value = null;
		// Elements that should be blank skip the lookup and give null.
		if(!this.shouldValueBeEmpty(elem))
		{
			try
			{
				// A missing item, or any exception from the lookup or the id read, leaves the cell
				// null; exceptions are logged only at debug level.
				Item item = SOAItemHelper.getExistingItem(elem);
				if(item != null)
				{
					value = item.get_current_id();
				}
			}
			catch(Exception e)
			{
				LogHolder.log(Log.DEBUG,e);
			}
		}
		return value;
	}

}
