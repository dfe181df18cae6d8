package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * This column shows the directory, where the File is checked out.
 */
public class ReservedInColumnModel extends DefaultOperationCollectionColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ReservedInColumnModel.lblTitle";

	/**
	 * Constructor
	 */
	public ReservedInColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);

	}

	/**
	 * 
	 * @param elem
	 *            the OperationElement to lookup the value
	 * @return Object the value
	 */
	protected Object getValueByElement(OperationElement elem)
	{
		Object value = null;
		
		if(!shouldValueBeEmpty(elem))
		{
			try
			{
				// Index 1 of the returned array is shown as the checkout directory. A
				// CADPDMException leaves the cell null.
				value = SOADatasetHelper.getCheckOutDirectory(elem)[1];
			}
			catch (CADPDMException e)
			{
				LogHolder.log(Log.DEBUG, e);
			}
		}

		return value;
	}

}
