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
public class CloneTreeColumnModel extends TreeColumnModel
{
	/** The translatable of column title */
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.CloneTreeColumnModel.lblTitle";

	/**
	 * Constructs a Clone column.
	 */
	public CloneTreeColumnModel()
	{
		this(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));
	}

	/**
	 * Constructs a Clone column specifying its title explicitly.
	 * 
	 * @param title The title of the column header used in GUIs
	 */
	public CloneTreeColumnModel(String title)
	{
		super(title);
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		// The plain lookup never uses cached data when building the name.
		return this.getValueByElementIfCached(elem, false);
	}

	@Override
	protected Object getValueByElementIfCached(OperationElement elem, boolean useCached)
	{
		Object result = null;
		CheckInElement checkInelem = (CheckInElement) elem;

		// Only the first call builds the name; the useCached flag of later calls has no effect
		// once a name is stored.
		if(checkInelem.getOriginalDisplayName() == null)
		{
			OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem, useCached, true);
			checkInelem.setOriginalDisplayName(displayNameFormat.getDisplayName(true));
		}

		result = checkInelem.getOriginalDisplayName();
		// Throws if the stored display name is null.
		result = StringUtil.formatLeftToRight(result.toString());
		return result;
	}
}
