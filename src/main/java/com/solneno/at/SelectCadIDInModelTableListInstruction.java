package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Selects every table row whose CAD identifier is named by one of the list elements, and reports
 * each element whose identifier matched no row.
 */
public class SelectCadIDInModelTableListInstruction extends DialogListInstruction {
	/**
	 * Creates a new select CAD Identifier in model table list instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 */
	public SelectCadIDInModelTableListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, 
												  Class dialogClass) {
		super(line, lineNumber, progressMgr, dialogClass);
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog whose model table rows are selected
	 */
	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		List<String[]> errorData = new ArrayList<String[]>();
		
		 try{
			 JTreeTable table = null;
			 if(dialog instanceof OperationCollectionDialog ) {
				 table = ((OperationCollectionDialog)dialog).getTable();	 
			 }
			 else if( dialog instanceof OperationCollectionFrame ) {
				 table = ((OperationCollectionFrame)dialog).getTable(); 
			 }
			 
			 if( table != null ){
				// Assumes the tree table model of both dialog kinds is an
				// OperationCollectionModel; any other model lands in the generic failure handler.
				OperationCollectionModel model = (OperationCollectionModel) table.getTreeTableModel();
				
				// First clear the selection in the table
				table.clearSelection();		
			
				//Create a hash map in order to keep track of all the CADIdentifiers selected on the table
				HashMap<CADIdentifier, ListElementInstruction> cadIdentifierMap = new HashMap<CADIdentifier, ListElementInstruction>();
				
				// Add all CADIdentifiers to the HashMap
				for(int i=0; i<getList().size(); i++) {
					ListElementInstruction element =  getList().get(i);
					// Elements with equal CAD identifiers collapse into one entry, so only the
					// last one's line number can appear in an error.
					cadIdentifierMap.put(element.getCADIdentifier(), element);
				}
				
				// Parse the table and compare the cadIdentifiers
				for(int i=0; i<table.getRowCount(); i++){
					OperationElement elem = (OperationElement) model.getOperationElementAt(i);
					CADIdentifier cadID = elem.getCADIdentifier();
					// Rows wrapped in a PDM adapter are compared by the CAD identifier they wrap,
					// so list entries match either kind of row.
					if(cadID instanceof PDMIdentifierAdapter) 
						cadID = ((PDMIdentifierAdapter)cadID).getCADIdentifier();
					
					if(cadIdentifierMap.containsKey(cadID)) {
						// Rows are added to the selection rather than replacing it, so all matches
						// stay selected together.
						table.addRowSelectionInterval(i, i);
						// Removing the match leaves the map holding exactly the identifiers still
						// unselected, which decides success below.
						cadIdentifierMap.remove(cadID);
					}
				}	
				// Rows already selected in the loop stay selected even when the instruction then
				// reports a failure.
				if(ObjectUtil.isEmpty(cadIdentifierMap)) 
					sendPostExecuteSuccess(this);
				else {
					StringBuilder details = new StringBuilder("Failed to select the following CADIdentifiers:\n\n");
					Iterator iter = cadIdentifierMap.keySet().iterator();
					while(iter.hasNext()) {
						CADIdentifier cadID = (CADIdentifier) iter.next();
						ListElementInstruction elemInstruction = cadIdentifierMap.get(cadID);
						details.append(InstructionParser.parseCADIdentifier(cadID)+"\n");
						// One error row per unmatched element points at that element's own line,
						// and a summary row for this instruction follows.
						errorData.add(new String[] {Integer.toString(elemInstruction.getLineNumber()), "Failed to select CADIdentifier",
										   		    "Failed to select this CADIdentifier in the model table"});
					}
					
					errorData.add(new String[] {Integer.toString(getLineNumber()), "Failed to select CADIdentifier",
					   		     				details.toString()});
			 
					sendPostExecuteFailure(this, errorData);
				}
			}
			else{
				sendPostExecuteFailure(this, "GUI component not found", 
										getErrorDetailsMissingComponent("JTreeTable", dialog)); 	
			}
		}
		catch(Exception e){
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
