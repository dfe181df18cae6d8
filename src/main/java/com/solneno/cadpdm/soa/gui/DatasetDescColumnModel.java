/*
 * Shows the dataset description. It uses the value already cached in the element's SOAInfo and
 * otherwise asks SOADatasetHelper to fetch it.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.util.ObjectUtil;

@SuppressWarnings("serial")
public class DatasetDescColumnModel extends DefaultOperationCollectionColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.DatasetDescColumnModel.lblTitle";

	public DatasetDescColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		// Uses an empty string, not null, for elements that should be blank.
		String result = "";
		if(!this.shouldValueBeEmpty(elem))
		{
			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			result = info.getDatasetDsc();
			if(ObjectUtil.isEmpty(result))
			{
				try
				{
					// The return value is unused; the localized description is read back from
					// SOAInfo afterwards. A CADPDMException is swallowed, leaving the cached empty
					// value.
					SOADatasetHelper.getDescription(elem);
					result = ((SOAInfo) elem.getPDMInfo()).getLocalizedDatasetDsc();
				}
				catch(CADPDMException e)
				{
				}

			}
		}
		return result;
	}
}
