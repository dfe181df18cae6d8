package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.util.LogHolder;

/**
 * This is the model used by the GetDrawingsDialog.  It is specialized in that
 * it provides additional support for initialization of the components
 * of the dialog.
 */
public class GetDrawingsDialogModel extends SimpleOpenDialogModel
{

	public GetDrawingsDialogModel(
		CheckOutCollection collection, OperationCollectionColumnModel[] cols, boolean disableChangeToBOMDiff)
	{
		super(collection, cols, disableChangeToBOMDiff);
	}

	@Override
	public void initSOACheckOutOptionsView()
	{
		//Show and Set the Options for the GetDrawingsDialog Check Out panel
		ServiceManager sm = ServiceManagerHolder.get();
		// Both the show-dependencies checkbox and the dependencies tree are driven from the same
		// config value, so they start out in agreement.
		Config config = sm.getConfig();
		
		//BackGround Export Panel should be initially NOT visible
		getSOACheckOutOptionsView().setBackgroundExportVisible(false);
		//Update From BOM Panel should be initially NOT visible
		getSOACheckOutOptionsView().setUpdateFromBOMVisible(false);
		// if showDependencies CheckBox was "checked" in the Pref, 
		// set to "selected" in the Options panel and also trigger the action
		getSOACheckOutOptionsView().setShowDependenciesSelected(
			config.getCheckOutDependenciesShow());
		// showDependencies will control whether or not the Dependencies Tree is being shown
		onShowDependenciesChanged(config.getCheckOutDependenciesShow());
		// if Show Levels CheckBox was selected in the Pref, also set the panel to visible
		getSOACheckOutOptionsView().setLevelsVisible(config.getCheckOutLevelsPref());		
	}
	
	@Override
	public void initFilter()
	{
		//Set the Filter Enabler for the GetDrawingsDialog
		ServiceManager sm = ServiceManagerHolder.get();
		try
		{
			// The include-drawing filter's enabler is turned off. Any failure, including one from
			// the filter manager, is only logged, and the filter view is left as it was.
			String drawingFilterName = sm.getFilterManager().getIncludeDrawingFilterName();
			getFilterView().setEnablerEnabled(drawingFilterName,false);
		}
		catch (Exception e)
		{
		   //If any error, just log the information
			LogHolder.log(e);
		}		
	}	  
}
