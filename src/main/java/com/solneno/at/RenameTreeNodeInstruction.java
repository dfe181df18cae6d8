/*
 * Renames a node in the dialog's TREE component. The node is found by its string path, any edit in
 * progress is stopped, its user object is replaced with the new name, and its row is selected.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

import javax.swing.JTree;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class RenameTreeNodeInstruction extends DialogInstruction {
	private TreeNodePath _treeNodePath = null;
	private String _newName = null;

	public RenameTreeNodeInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, TreeNodePath treeNodePath, String newName) {
		super(line, lineNumber, progressMgr, dialogClass);
		_treeNodePath = treeNodePath;
		_newName = newName;
	}

	@Override
	public void run(DialogComponentModel dialog) {
		String errMsg = null;

		try {
			// A component stored under TREE that is not a JTree fails this cast and is reported as
			// an unexpected error.
			JTree tree = (JTree)dialog.getDialogComponent("TREE");
			if (tree != null) {
				TreePath treePath = AutomatedTesterHelper.findStringTreePath(tree, _treeNodePath);
				if (treePath != null) {
					if (tree.isEditing()) {
						tree.stopEditing();
					}

					// The node must be a MutableTreeNode, or the cast throws into the catch.
					MutableTreeNode node = (MutableTreeNode)treePath.getLastPathComponent();
					node.setUserObject(_newName);

					int index = tree.getRowForPath(treePath);
					// An interval from a row to itself selects exactly the renamed node's row.
					tree.setSelectionInterval(index, index);

					sendPostExecuteSuccess(this);
				} else {
					sendPostExecuteFailure(this, "Tree path not found", "Tree path " + _treeNodePath + " could not be found in the tree");
				}
			} else {
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("JTree", dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
