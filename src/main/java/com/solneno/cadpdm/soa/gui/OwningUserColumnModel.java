/*
 * Supplies a String column, titled from the resource bundle, that shows the owning user of an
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
 * Column model for Owning User
 */
public class OwningUserColumnModel  extends DefaultOperationCollectionColumnModel{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.OwningUserColumnModel.lblTitle";//$NON-NLS-1$

	/**
	 * Constructor
	 */
	public OwningUserColumnModel() {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	/** 
	 * retrieves Owning User from the existing Dataset of the operation element
	 */
	@Override
	protected Object getValueByElement(OperationElement elem) {
		Object result = null;
		if(!this.shouldValueBeEmpty(elem)){
			// Any exception from the dataset lookup or the formatting is swallowed and leaves the
			// result null, so the cell shows no value.
			try{				
				Dataset ds = SOADatasetHelper.getExistingDataset(elem);
				result = SOADatasetHelper.getOwningUserDisplayableValue(ds);				
			}catch(Exception e){
				//do nothing
			}	
		}
		return result;
	}
}
