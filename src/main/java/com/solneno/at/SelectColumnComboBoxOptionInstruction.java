package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;
import com.solneno.gui.LOVValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Sets the option of a combo box cell in the row identified by a CAD identifier, in the column
 * registered under the given key.
 */
public class SelectColumnComboBoxOptionInstruction extends DialogInstruction {
	private String _columnKey = null;		// The column key in the TABLE
	private CADIdentifier _cadID = null;    // The cad identifier of the row to select the combo box option in
	private String _comboBoxOption = null; // Name of the option to select in the combo box
	
	/**
	 * Creates a new select combo box option instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 * @param columnKey column key in the model table of the combo box
	 * @param cadID cad identifier of the row to select the combo box option in
	 * @param comboBoxOption name of the option to select in the combo box
	 */
	public SelectColumnComboBoxOptionInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, 
											    String columnKey, CADIdentifier cadID, String comboBoxOption) {
		super(line, lineNumber, progressMgr, dialogClass);
		_columnKey = columnKey;
		_cadID = cadID;
		_comboBoxOption = comboBoxOption;
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog containing the model table
	 */
	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		List<String[]> errorData = new ArrayList<String[]>();
		
		 try{	
			 boolean columnFound = false;
			 boolean cadIDFound = false;
			 boolean optionFound = false;
			 
			 JTreeTable table = null;
			 if(dialog instanceof OperationCollectionDialog ) {
				 table = ((OperationCollectionDialog)dialog).getTable();
			 }
			 else if( dialog instanceof OperationCollectionFrame ) {
				 table = ((OperationCollectionFrame)dialog).getTable(); 
			 }
			 
			 if( table != null ){
			 	Object component = dialog.getDialogComponent(_columnKey);
				// The key must name a column model in the dialog; anything else ends as the
				// missing-column failure below.
				if(component != null && component instanceof DefaultOperationCollectionColumnModel) {
			 		DefaultOperationCollectionColumnModel column = (DefaultOperationCollectionColumnModel) component;
			 	
			 		OperationCollectionModel model = (OperationCollectionModel) table.getTreeTableModel();
					int columnModelIndex = model.getColumnIndex(column);
					if(columnModelIndex >= 0){
						columnFound = true;
						//Get the index of the column
						int columnIndex = table.convertColumnIndexToView(columnModelIndex); 
						
						for(int i=0; i<table.getRowCount(); i++){
							OperationElement elem = (OperationElement) model.getOperationElementAt(i);
							CADIdentifier cadID = elem.getCADIdentifier();
							if(cadID instanceof PDMIdentifierAdapter) 
								cadID = ((PDMIdentifierAdapter)cadID).getCADIdentifier();
					
							// Assumes every row has a CAD identifier, since a null one throws here
							// and is reported as an unexpected error.
							if(cadID.equals(_cadID)) {
								cadIDFound = true;
								JComboBox comboBox = null;
								
								table.addRowSelectionInterval(i, i);
								// Starting the edit makes the editor's combo box the live
								// component for this cell, so the selection below reaches the
								// table.
								table.editCellAt(i, columnIndex, null);
							
								// Get the cell editor for this column and get the combo box to see what options are there
								DefaultCellEditor tableCellEditor = (DefaultCellEditor) table.getCellEditor(i, columnIndex);
								if(tableCellEditor != null){
									Object tableCellEditorComponent = tableCellEditor.getComponent();
									if(tableCellEditorComponent != null && tableCellEditorComponent instanceof JComboBox){
										comboBox = (JComboBox) tableCellEditorComponent;
									}
								}
								
								//Once the combo box has been identified, then set the value of the combo box
								if(comboBox != null) {
									if(comboBox.isEnabled()){
										for(int j=0; j<comboBox.getItemCount(); j++){
											Object item = comboBox.getItemAt(j);
											String option = null;
											
											if(item instanceof LOVValue){
												LOVValue value = (LOVValue) item;
												// LOVValue items are matched by their display value,
												// other items by toString.
												option = value.getDisplayValue(false);
											}
											else
												option = comboBox.getItemAt(j).toString();
									
											// If the option value is the same as the name, then set it
											if(option.equalsIgnoreCase(_comboBoxOption)){
												optionFound = true;
												comboBox.setSelectedIndex(j);
												break;
											}
										}
									
										// Could not find the option, so send a post execute failure
										if(!optionFound){
											sendPostExecuteFailure(this, "Combo box option not found", 
													 "Combo box option \"" + _comboBoxOption + "\"" +
									 	 		 	 " was not found in column combo box"); 	
										}
										else{
											sendPostExecuteSuccess(this);
										}
									}
									else{
										sendPostExecuteFailure(this, "Combo box not enabled", 
															   "Column combo box is not enabled so it cannot be changed"); 
									}	
								}
								else{
									sendPostExecuteFailure(this, "Column combo box not found", "Combo box could not be found in column " + _columnKey);
								}
								// Only the first row with the identifier is handled; later
								// duplicates are ignored.
								break;
							}
						}
						if(!cadIDFound)
							sendPostExecuteFailure(this, "CADIdentifier not found", InstructionParser.parseCADIdentifier(_cadID) + " could not be found in the model table"); 
					}
				}
			}
			// Reached whenever no column was found, including when no tree table exists, so that
			// case is reported as a missing column.
			if(!columnFound){
				sendPostExecuteFailure(this, "GUI component not found", 
									   getErrorDetailsMissingComponent("column "+_columnKey, dialog));	
			}
		}
		catch(Exception e){
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}		
	}
}
