package com.solneno.at;

import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * <p>This instruction allows you to select an element in the dialog's
 * main tree (or JTreeTable).  The element selected will be based on
 * the tree path given to the instruction.</p>
 * 
 * <p>In an operation collection dialog the path is searched as a cad
 * relation tree path in the object column of the JTreeTable; in other
 * dialogs it is searched as a string tree path in the dialog's tree.</p>
 */
public class SelectInTreeInstruction extends DialogInstruction {
	private TreeNodePath _treeNodePath = null;	      // Tree node path
	
	/**
	 * Creates a new select in tree instruction
	 * @param line line of text of this instruction
	 * @param lineNumber line number corresponding to this instruction
	 * @param progressMgr automated tester instruction progress manager
	 * @param dialogClass dialog for automated tester instructions
	 * @param treeNodePath tree node path
	 */
	public SelectInTreeInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, 
									TreeNodePath treeNodePath) {
		super(line, lineNumber, progressMgr, dialogClass);
		_treeNodePath = treeNodePath;
	}

	/**
	 * Runs this instruction using automated tester logic on the specified dialog
	 * @param dialog dialog containing the tree
	 */
	public void run(DialogComponentModel dialog) {
		String errMsg = null;
		
		 try{
			 // Operation collection dialogs and frames search the JTreeTable; other dialogs
			 // take the plain tree branch below.
			 if(dialog instanceof OperationCollectionDialog || dialog instanceof OperationCollectionFrame){
				 JTreeTable table = null;
				 if(dialog instanceof OperationCollectionDialog ) {
					 table = ((OperationCollectionDialog)dialog).getTable(); 	 
				 }
				 else if( dialog instanceof OperationCollectionFrame ) {
					 table = ((OperationCollectionFrame)dialog).getTable(); 
				 }
								 
				 if( table != null ){
					OperationCollectionModel model = (OperationCollectionModel) table.getTreeTableModel();
					
					// Get all of the column indices in the model and add them to a map
					HashMap<String, ColumnInfo> columnMap = AutomatedTesterHelper.getColumnMap(table, model.getColumns());

					// The "OBJECT" column holds the tree nodes, and the path search needs its
					// table index.
					if(columnMap.containsKey("OBJECT")){
						ColumnInfo treeColumn = columnMap.get("OBJECT");
	
						TreePath treePath = AutomatedTesterHelper.findCADRelationTreePath(table, _treeNodePath, treeColumn.getColumnIndexTable());
						if(treePath != null){
							// The path is taken as visible once found; a collapsed path gives row
							// -1 and the selection throws.
							int index = table.getTree().getRowForPath(treePath);
							table.setRowSelectionInterval(index, index); 
							// The argument 5 is passed unchanged to the JTreeTable scroll method.
							table.scrollRowToVisible(index, 5);
							
							sendPostExecuteSuccess(this);
						}
						else
							sendPostExecuteFailure(this, "Tree path not found", "Tree path " + _treeNodePath + " could not be found in the tree"); 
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
		 	else{
		 		// Other dialogs must register their tree under the key "TREE".
		 		JTree tree = (JTree) dialog.getDialogComponent("TREE");
		 		if(tree != null){
		 			// Find the string tree paths
		 			TreePath treePath = AutomatedTesterHelper.findStringTreePath(tree, _treeNodePath);
		 			
		 			if(treePath != null){
		 				int index = tree.getRowForPath(treePath);
		 				// Replaces the tree's selection with this single row.
		 				tree.setSelectionInterval(index, index); 
		 				tree.scrollRowToVisible(index);
		 				
		 				sendPostExecuteSuccess(this);
		 			}
		 			else
		 				sendPostExecuteFailure(this, "Tree path not found", "Tree path " + _treeNodePath + " could not be found in the tree"); 		 		
		 		}
		 		else{
		 			sendPostExecuteFailure(this, "GUI component not found", 
										   getErrorDetailsMissingComponent("JTree", dialog)); 
		 		}
		 	}
		 	
		}
		catch(Exception e){
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
