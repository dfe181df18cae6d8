package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;

/**
 * retrieves Owning Site from a Dataset
 */
public class OwningSiteColumnModel extends DefaultOperationCollectionColumnModel {
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.OwningSiteColumnModel.lblTitle"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public OwningSiteColumnModel() {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
	}

	/**
	 * retrieve the owning site from a dataset
	 * @return owning site of type String
	 */
	@Override
	protected Object getValueByElement(OperationElement elem) {
		Object result = null;
		
		// Blank elements and any lookup failure give a null cell, and a missing dataset is skipped
		// explicitly.
		if(!this.shouldValueBeEmpty(elem)){
			try{
				Dataset ds = SOADatasetHelper.getExistingDataset(elem);
				
				if(ds != null){
					//Make sure Owning Site is loaded
					SOAModelManagerHelper.assertPropertyLoaded(ds, "owning_site");
					
					//get value
					result = SOAModelManagerHelper.reflectGetProperty(ds, "owning_site").getDisplayableValue();
				}
			}catch(Exception e){
				// do nothing
			}
		}
		
		return result;
	}
}
