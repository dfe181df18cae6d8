package com.solneno.cadpdm.soa.gui;

/** 
 * defines the interfaces related to OpenWorkspaceModel
 */
public interface OpenWorkspaceModel {
	
	/**
	 * initialize open workspace panel view
	 * @param openWorkspaceView
	 */
	void setOpenWorkspaceView(OpenWorkspaceView openWorkspaceView);
	
}
