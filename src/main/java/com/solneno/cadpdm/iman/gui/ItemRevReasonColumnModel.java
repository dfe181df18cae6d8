package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManInfo;
import com.solneno.util.LogHolder;

/**
 * The ItemRevReasonColumnModel displays the item revision reason of each element.
 */
public class ItemRevReasonColumnModel extends DefaultOperationCollectionColumnModel
{
	/** The item revision reason title identifier in the bundle*/
	private static final String LABEL_TITLE = "com.solneno.cadpdm.iman.gui.ItemRevReasonColumnModel.lblTitle";

	public ItemRevReasonColumnModel()
	{
		// Get a reference to the ResourceBundle:
		super(
				ServiceManagerHolder.get().getResourceBundle().
				getString(LABEL_TITLE),
				null, String.class, false);
	}

	/**
	 * Retrieves the item revision reason of the element.
	 *
	 * @return object, the value in the cell of the element for this column
	 */
	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;

		try
		{
			// get the IMan info out of the element and read its item revision reason.
			result = ((IManInfo)elem.getPDMInfo()).getItemRevisionReason();
		}
		catch (Exception e)
		{
			LogHolder.debug("Failed to get item revision reason from ", elem, ": ", e);
		}

		// Null means the reason could not be read or was not set; the column renders this as an
		// empty cell.
		return result;
	}
}
