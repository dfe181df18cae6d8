/*
 * Shows the change ID recorded when an element's dataset was checked out. It prefers the value
 * already held in the element's SOAInfo and reads the dataset's reservation record only when that
 * value is empty.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.ImanReservation;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

@SuppressWarnings("serial")
public class CheckOutChangeIDColumnModel extends DefaultOperationCollectionColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.CheckOutChangeIDColumnModel.lblTitle";

	public CheckOutChangeIDColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		// Starts as an empty string, so elements that should be blank show "" rather than null.
		String result = "";
		if(!this.shouldValueBeEmpty(elem))
		{
			SOAInfo info = (SOAInfo) elem.getPDMInfo();
			result = info.getDatasetChangeID();

			// A non-empty cached ID skips the reservation lookup entirely.
			if(ObjectUtil.isEmpty(result))
			{
				try
				{
					// get the reservation records
					ImanReservation reservation = SOADatasetHelper.getReservation(elem);
					// With no reservation, or on a CADPDMException (logged at debug), the cached
					// value stays, and it may itself be null or empty.
					if(reservation != null)
					{
						result = SOADatasetHelper.getCheckOutChangeID(reservation);
					}
				}
				catch(CADPDMException e)
				{
					LogHolder.log(Log.DEBUG, e);
				}

			}
		}
		return result;
	}
}
