package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CheckOutCollection;

/**
 * defines the interfaces related to OpenWorkspaceView
 */
public interface OpenWorkspaceView  {
	
	/**
	 * If the selected workspace differs from the current one and models are in session,
	 * the user is informed and the selection is reset to the current workspace.
	 * Otherwise the selected workspace becomes the current workspace.
	 */
	void setWorkspaceToCurrentIfInSessionFiles();

	/**
	 * @param checkOutCollection
	 */
	void setWorkSpacePanelCheckOutCollection(CheckOutCollection checkOutCollection);
}
