/*
 * Defines a column whose header comes from a resource key, whose value is null for every row, and
 * whose tooltip is the same resource text for every row.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

/** Column labelled "unknown" that has no value. */
public class UnknownColumnModel extends DefaultOperationCollectionColumnModel {

	private static final String LABEL_UNKNOWN = "com.solneno.cadpdm.gui.UnknownColumnModel.labelUnknown";
	private static final String TOOLTIP_UNKNOWN = "com.solneno.cadpdm.gui.UnknownColumnModel.tooltipUnknown";
	

	public UnknownColumnModel() {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_UNKNOWN),
				null, String.class, false);
	}

	@Override
	public Object getValue(Object rowObject) {
		return null;
	}
	
	@Override
	public String getToolTipText(Object rowObject) {
		return ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_UNKNOWN);
	}
}
