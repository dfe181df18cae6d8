package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.OperationElementDisplayName;
import com.solneno.util.StringUtil;

/**
 * <p>
 * Clone Model tree column interacts directly with the owningDataset or Item to show the name and ID
 * of the dataset/item
 * </p>
 */
@SuppressWarnings("serial")
public class CloneFlatColumnModel extends FlatColumnModel
{
	/** The translatable of column title */
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.CloneTreeColumnModel.lblTitle";

	/**
	 * Constructs a Clone column.
	 */
	public CloneFlatColumnModel()
	{
		this(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));
	}

	/**
	 * Constructs a Clone column specifying its title explicitly.
	 * 
	 * @param title The title of the column header used in GUIs
	 */
	public CloneFlatColumnModel(String title)
	{
		super(title);
	}

	/**
	 * Returns the object corresponding to the operation element.
	 * 
	 * @param elem The operation element
	 * @return The corresponding object
	 */
	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;
		// The cast assumes this column is only used with check-in elements; any other element type
		// throws ClassCastException.
		CheckInElement checkInelem = (CheckInElement) elem;

		// The display name is computed once and stored on the element, so later calls reuse it,
		// never rebuilding it without cached data.
		if(checkInelem.getOriginalDisplayName() == null)
		{
			OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, false, true);
			checkInelem.setOriginalDisplayName(displayNameFormat.getDisplayName(true));
		}

		result = checkInelem.getOriginalDisplayName();
		// Throws if the stored display name is null.
		result = StringUtil.formatLeftToRight(result.toString());
		return result;
	}
}
