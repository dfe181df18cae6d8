/*
 * Operations a check-out options model uses to read and drive its view: selection and enablement
 * of show dependencies, update from BOM and background export, visibility of update from BOM,
 * background export and levels, and applying the levels setting.
 */
package com.solneno.cadpdm.soa.gui;

public interface SOACheckOutOptionsView
{
	// Checkout Show Dependencies
	public boolean isShowDependenciesSelected();
	
	public void setShowDependenciesSelected(boolean selected);
	
	public void setShowDependenciesEnabled(boolean enabled);
	
	// Update From BOM
	public boolean isUpdateFromBOMSelected();
	
	public void setUpdateFromBOMSelected(boolean selected);
	
	public void setUpdateFromBOMEnabled(boolean enabled);
	// Background file export
	public void setBackgroundExportSelected(boolean sel);
	
	public void setBackgroundExportEnabled(boolean enabled);
	
	public void setLevelsVisible(boolean visible);	
	public void applyLevels();
	public void setUpdateFromBOMVisible(boolean visible);
    public void setBackgroundExportVisible(boolean visible);
}
