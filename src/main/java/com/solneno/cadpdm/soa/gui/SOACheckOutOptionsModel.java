/*
 * Callbacks that a check-out options view reports to: the model is given its view, asked to
 * initialise it, and told of each checkbox change.
 */
package com.solneno.cadpdm.soa.gui;

public interface SOACheckOutOptionsModel
{
    public void setSOACheckOutOptionsView(SOACheckOutOptionsView view);
	
	public void initSOACheckOutOptionsView();
	
	public void onShowDependenciesChanged(boolean selected);
	
	public void onUpdateFromBOMChanged(boolean selected);
	
	public void onBackgroundExportChanged(boolean selected);
}
