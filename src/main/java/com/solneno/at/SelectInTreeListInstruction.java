package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * <p>This instruction allows you to select multiple elements in the dialog's
 * main JTreeTable.  Each tree path of the list is searched either by its
 * cad identifier or as a cad relation tree path; the rows are only selected
 * if all of the tree paths were found.</p>
 */
public class SelectInTreeListInstruction extends DialogListInstruction {

	/**
	 * Creates a new select in tree list instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 */
	public SelectInTreeListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass){
		super(line, lineNumber, progressMgr, dialogClass);
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog containing the JTreeTable
	 */
	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		
		 try{
			 JTreeTable table = null;
			 if(dialog instanceof OperationCollectionDialog ) {
				 table = ((OperationCollectionDialog)dialog).getTable();	 
			 }
			 else if( dialog instanceof OperationCollectionFrame ) {
				 table = ((OperationCollectionFrame)dialog).getTable(); 
			 }
			 
		 	if(table != null){
				// Get all of the column indices in the model and add them to a map
				OperationCollectionModel model = (OperationCollectionModel) table.getTreeTableModel();
				HashMap<String, ColumnInfo> columnMap = AutomatedTesterHelper.getColumnMap(table, model.getColumns());

				if(columnMap.containsKey("OBJECT")){
					ColumnInfo treeColumn = columnMap.get("OBJECT");
					// Keep track of the tree paths that need to be selected
					List treePaths = new ArrayList<TreePath>();

					boolean success = true;
					StringBuilder details = new StringBuilder();
					List<String[]> errorData = new ArrayList<String[]>();
		 			
		 			boolean printedNotInTreeHeader = false;
					
		 			for(int i=0; i<getList().size(); i++){
		 				ListElementInstruction elemInstruction = getList().get(i);
		 				
		 				TreeNodePath treeNodePath = elemInstruction.getTreePath();
		 				
		 				TreePath treePath = null;
		 			 	// Paths of CAD identifiers use the identifier lookup; other paths are
		 			 	// followed as CAD relations down the "OBJECT" column.
		 			 	if(treeNodePath.isElementInstanceOf(CADIdentifier.class))
							treePath = AutomatedTesterHelper.findCADIdentifierTreePath(table, treeNodePath);
		 				else
							treePath = AutomatedTesterHelper.findCADRelationTreePath(table, treeNodePath, treeColumn.getColumnIndexTable());

		 				if(treePath != null)
		 			 		treePaths.add(treePath);
		 				else{
		 					// The loop keeps running after a miss so every missing path is
		 					// reported, not just the first.
		 					success = false;

		 					// The header goes into the details only once, before the first missing
		 					// path.
		 					if(!printedNotInTreeHeader){
			 					printedNotInTreeHeader = true;
		 						details.append("TreePaths in the list that could not be found in the tree:\n\n");
		 					}
		 					
		 			 		details.append(treeNodePath + "\n");
		 			 		// Per-element rows have no detail text; the full list of missing paths
		 			 		// goes in the summary row for this instruction.
		 			 		errorData.add(new String[] {Integer.toString(elemInstruction.getLineNumber()), 
			 					  						"Selection failed", null});
		 				}
		 			}
		 			
		 			// Rows are selected only after every path is found, so a failure leaves the
		 			// selection unchanged.
		 			if(success){
		 				for(int i=0; i<treePaths.size(); i++){
		 					TreePath treePath = (TreePath) treePaths.get(i);
		 					int index = table.getTree().getRowForPath(treePath);
		 					// Adds to any existing selection instead of replacing it.
		 					table.addRowSelectionInterval(index, index); 
		 					table.scrollRowToVisible(index, 5);	
		 				}
		 				
		 				sendPostExecuteSuccess(this);
		 			}
		 			else{
		 				errorData.add(new String[] {Integer.toString(getLineNumber()), "Selection failed", details.toString()});
		 				sendPostExecuteFailure(this, errorData);
		 			}
				}
				else{
					sendPostExecuteFailure(this, "Tree column not found", "Tree column not found in the JTreeTable"); 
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
