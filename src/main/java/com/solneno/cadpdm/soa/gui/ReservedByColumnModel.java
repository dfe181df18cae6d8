/*
 * Supplies a String-typed column naming the user who holds an element's reservation. With PDM
 * objects loaded, it combines the reservation user's user_name and user_id through
 * StringUtil.generateUserDisplayName. Otherwise it uses the registry's checked-out-by value. A
 * missing reservation user, an element flagged by shouldValueBeEmpty, or a caught CADPDMException
 * or NotLoadedException each give null.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.User;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

/**
 * This Column retrieves the information, which user has checked out this File.
 */
public class ReservedByColumnModel extends DefaultOperationCollectionColumnModel
{

	/**
	 * Resource bundle key for the column heading.
	 */
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.ReservedByColumnModel.lblTitle";

	/**
	 * Constructor
	 */
	public ReservedByColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	/**
	 * 
	 * @param elem
	 *            The OperationElement to lookup the value
	 * @return Object the value
	 */
	protected Object getValueByElement(OperationElement elem)
	{
		Object value = null;

		if (!shouldValueBeEmpty(elem))
		{
			try
			{

				if (elem.getPDMInfo().isPDMObjectsLoaded())
				{
					User user = SOADatasetHelper.getReservationUser(elem);

					// No reservation user means nothing is reserved, so value stays null.
					if (user == null)
					{
						value = user;
					}
					else
					{
						// Both properties are ensured loaded first, since the strong-model getters
						// throw NotLoadedException for unloaded properties.
						SOAModelManagerHelper.assertPropertyLoaded(user, "user_name");
						SOAModelManagerHelper.assertPropertyLoaded(user, "user_id");

						value = StringUtil.generateUserDisplayName(user.get_user_name(), user.get_user_id());
					}
				}
				else
				{
					// Without loaded PDM objects, the value comes from the registry instead of the
					// server model.
					value = ServiceManagerHolder.get().getRegistry().getCheckedOutBy(elem);
				}

			}
			catch (CADPDMException e)
			{
				// Lookup failures are only logged at debug level, leaving the cell empty.
				LogHolder.log(Log.DEBUG, e);
			}
			catch (NotLoadedException e)
			{
				LogHolder.log(Log.DEBUG, e);
			}
		}

		return value;
	}

}
