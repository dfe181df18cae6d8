/*
 * Supplies a String column, titled from the resource bundle, that shows the owning group of an
 * operation element's existing dataset. The value comes from SOADatasetHelper unless
 * shouldValueBeEmpty excludes the element.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;

/**
 * retrieves Owning Group from a Dataset
 */

public class OwningGroupColumnModel extends DefaultOperationCollectionColumnModel {
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.OwningGroupColumnModel.lblTitle"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public OwningGroupColumnModel() {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	/**
	 * retrieves Owning Group from a Dataset
	 * @return Owning Group
	 */
	@Override
	protected Object getValueByElement(OperationElement elem) {
		Object result = null;
		if (!this.shouldValueBeEmpty(elem)) {
			// Any exception from the lookup or the formatting is swallowed and leaves the result
			// null, so one bad row shows an empty cell instead of failing the table.
			try {
				Dataset ds = SOADatasetHelper.getExistingDataset(elem);
				result = SOADatasetHelper.getOwningGroupDisplayableValue(ds);
			} catch (Exception e) {
				// do nothing
			}
		}
		return result;
	}
}
