/*
 * Callbacks that the workspace panel calls on its owner to wire and toggle the new and delete
 * buttons, get the operation collection model and load a directory's models.
 */
package com.solneno.ipemsoatwm.gui;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.gui.OperationCollectionModel;

import java.awt.event.ActionListener;
import java.io.File;

public interface TCMWorkSpacePanelController
{

	void addWorkSpaceModels(File dir, OperationCollection c);

	OperationCollectionModel getModel();

	void setDeleteBtnEnabled(boolean b);

	void addDeleteBtnActionListener(ActionListener actionListener);

	void addNewBtnActionListener(ActionListener actionListener);

}
