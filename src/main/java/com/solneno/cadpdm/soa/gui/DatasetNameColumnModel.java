/*
 * Supplies a read-only text column with each operation element's dataset name. It prefers the name
 * stored on the element's SOA info and falls back to a lookup through SOADatasetHelper.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.util.ObjectUtil;

public class DatasetNameColumnModel
	extends DefaultOperationCollectionColumnModel
{

	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.DatasetNameColumnModel.lblTitle";
	public DatasetNameColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	protected Object getValueByElement(OperationElement elem)
	{
		String result = "";

		// Elements for which the base class asks for an empty value keep the empty string.
		if(!shouldValueBeEmpty(elem))
		{
			SOAInfo info = (SOAInfo)elem.getPDMInfo();

			result = info.getDatasetName();

			// The helper lookup runs only when the stored name is empty; if that lookup throws
			// CADPDMException, the stored value is returned unchanged.
			if(ObjectUtil.isEmpty(result))
			{
				try
				{
					result = SOADatasetHelper.getName(elem);
				}
				catch(CADPDMException e)
				{
				}
			}
		}

		return result;
	}
}
