package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAInfo;

/**
 * Column model for original item ID
 */
public class OriginalItemIDColumnModel extends DefaultOperationCollectionColumnModel {
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.OriginalItemIDColumnModel.lblTitle";

	/**
	 * Constructor
	 */
	public OriginalItemIDColumnModel() {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class,true);
	}

	/**
	 * retrieves value from PDM info of the operation element
	 * @return initial item ID
	 */
	@Override
	protected Object getValueByElement(OperationElement elem) {
		Object result = null;
		// The element's PDM info must be a SOAInfo, otherwise the cast throws; unlike the owning
		// columns, no exceptions are caught here.
		SOAInfo info = (SOAInfo) elem.getPDMInfo();
		result = info.getInitialItemID();
		return result;
	}

}
