package com.solneno.cadpdm.gui;

/**
 * <code>DialogResult</code> holds the model of a dialog, storing the status
 * of the dialog for further operations.
 */
public class DialogResult {

	/**
	 * 
	 * Create a new <code>DialogResult</code> object 
	 */
	public DialogResult() {
		
		// Starts with no model; getDialogModel returns null until one is set.
		super();
	}

	/**
	 * Sets the model for the dialog
	 * @param model the <code>OperationCollectionModel</code> as status of the dialog 
	 */
	public void setDialogModel(OperationCollectionModel model) {
		_model = model;
	}

	/**
	 * Gets the dialog model for further processing
	 * @return the dialog model
	 */
	public OperationCollectionModel getDialogModel(){
		return _model;
	}
	
	private OperationCollectionModel _model = null;

}
