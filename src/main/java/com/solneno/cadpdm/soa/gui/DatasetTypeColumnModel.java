/*
 * Supplies a text column with the localized dataset type of each operation element, as computed by
 * SOADatasetHelper.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;

public class DatasetTypeColumnModel
	extends DefaultOperationCollectionColumnModel
{

	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.DatasetTypeColumnModel.lblTitle";
	public DatasetTypeColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	protected Object getValueByElement(OperationElement elem)
	{
		String result = "";

		// A CADPDMException from the helper leaves the cell as the empty string instead of failing
		// the table.
		try
		{
			result = SOADatasetHelper.getDatasetTypeLocalizedString(elem);
		}
		catch(CADPDMException e)
		{
		}

		return result;
	}
}
