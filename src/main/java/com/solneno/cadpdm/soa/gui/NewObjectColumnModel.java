/*
 * Fills a table column with the ID a new object will get, in a fixed order. It stays blank for
 * check-in elements that cannot be cloned and shows the localized auto-assign label when the SOA
 * info assigns IDs automatically. Otherwise it takes the parent's value.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAInfo;

public class NewObjectColumnModel extends TreeColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.NewObjectColumn.lblTitle";
	private static final String LABEL_AUTO_ASSIGN = "label.assignAutomatically";

	public NewObjectColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), String.class);
		setVisibleInTableView(true);
		setPreferredSortColumn(false);
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;
		if (!shouldValueBeEmpty(elem))
		{

			// Checked first, so such elements stay blank even when their ID would be
			// auto-assigned; elements that are not a CheckInElement skip this test.
			if (elem instanceof CheckInElement && ((CheckInElement)elem).getSaveAsInfo().getActionState().isCloneNotClonable())
			{
				// Leave the column blank
				result = null;
			}
			else if (((SOAInfo) elem.getPDMInfo()).isAutoAssignItemID())
			{
				// Will be assigned automatically
				result = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_AUTO_ASSIGN);
			}
			else
			{
				// User assigns
				result = super.getValueByElement(elem);
			}
		}
		return result;
	}
}
