/*
 * Walks an operation collection tree breadth-first from the root and logs each parent's children
 * with their column values as OP| verification lines. run expands every visited node so its
 * children have table rows to read. For each parent path it records a map from child identifier
 * string to that child's column strings and a count of how often the child occurs under the
 * parent. A part found under several parents is expanded only once. outputInstructions then sorts
 * parents and children and writes one block per parent to the debug log.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class OutputTreeVerificationsInstruction extends DialogInstruction {
	private String _dialogKey = null;
	/**
	 * Keyed by parent path string, with TREEPATH() for the root; each array holds the child's
	 * column strings at index 0 and an Integer occurrence count at index 1.
	 */
	private HashMap<String, HashMap<String, Object[]>> _outputMap = null;
	private HashMap<CADType, String> _cadTypeToStringMap = null;
	private HashMap<String, String> _iconToStringMap = null;

	public OutputTreeVerificationsInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String dialogKey, HashMap<CADType, String> cadTypeToStringMap, HashMap<String, String> iconToStringMap) {
		super(line, lineNumber, progressMgr, dialogClass);
		_dialogKey = dialogKey;
		_outputMap = new HashMap<String, HashMap<String, Object[]>>();
		_cadTypeToStringMap = cadTypeToStringMap;
		_iconToStringMap = iconToStringMap;
	}

	@Override
	public void run(DialogComponentModel dialog) {
		String errMsg = null;

		try {
			// A frame or any other dialog type fails this cast and is reported through the catch
			// as an unexpected error.
			OperationCollectionDialog ocDialog = (OperationCollectionDialog)dialog;
			JTreeTable table = ocDialog.getTable();

			if (table != null) {
				JTree tree = table.getTree();
				OperationCollectionModel model = (OperationCollectionModel)table.getTreeTableModel();
				OperationCollection c = model.getOperationCollection();
				if (model.isTreeVisible()) {
					List<ColumnInfo> columns = AutomatedTesterHelper.getColumns(ocDialog);

					List<TreePath> toProcess = new ArrayList<TreePath>();
					// Holds identifiers whose children have been listed. If part P sits under both
					// A and B, both paths are queued, but only the first one dequeued gets an
					// entry; the other is skipped.
					HashSet<CADIdentifier> processed = new HashSet<CADIdentifier>();

					Object root = model.getRoot();
					toProcess.add(new TreePath(new Object[] {root}));

					while (toProcess.size() > 0) {
						// Removing from the front of the list makes the walk breadth-first, level
						// by level.
						TreePath parentPath = toProcess.remove(0);
						Object parentNode = parentPath.getLastPathComponent();

						// A path of one component is the root, which has no CADRelation and is
						// always handled.
						boolean isRoot = (parentPath.getPathCount() == 1);

						CADIdentifier parentID = null;
						if (!isRoot) {
							parentID = ((CADRelation)parentNode).getChild();
						}
						if (isRoot || !processed.contains(parentID)) {
							if (!isRoot) {
								processed.add(parentID);
							}

							// Children only get table rows once the parent is expanded, and the
							// row lookup below depends on those rows existing.
							if (!tree.isExpanded(parentPath)) {
								tree.expandPath(parentPath);
							}

							int parentRow = tree.getRowForPath(parentPath);

							HashMap<String, Object[]> childMap = new HashMap<String, Object[]>();
							
							String parentPathStr = isRoot ? "TREEPATH()" : InstructionParser.parseCADIdentifierTreePath(parentPath);
							_outputMap.put(parentPathStr, childMap);
							for (int i = 0; i < model.getChildCount(parentNode); i++) {
								CADRelation childNode = (CADRelation)model.getChild(parentNode, i);
								CADIdentifier childID = childNode.getChild();
								String childIDStr = InstructionParser.parseCADIdentifier(childID);
								// Only the first relation to a child under this parent records
								// columns and queues its path; any later ones only raise the
								// count.
								if (!childMap.containsKey(childIDStr)) {
									List<String> columnList = new ArrayList<String>();
									childMap.put(childIDStr, new Object[] {columnList, 1});

									for (int j = 0; j < columns.size(); j++) {
										ColumnInfo columnInfo = columns.get(j);
										// The child's row is looked up from its path, so
										// expanded earlier siblings do not shift it.
										int row = tree.getRowForPath(parentPath.pathByAddingChild(childNode));
										int col = columnInfo.getColumnIndexTable();
										Object columnValue = table.getValueAt(row, col);
										String columnValueString = AutomatedTesterHelper.getColumnValueString(table, columnInfo, c.get(childID), childID, columnValue, row, _cadTypeToStringMap, _iconToStringMap);

										String columnString = "COL(" + columnInfo.getColumnKey() + "," + InstructionParser.escapeToken((columnValueString == null) ? "" : columnValueString) + ")";

										columnList.add(columnString);
									}

									Object[] parentPathNodes = parentPath.getPath();
									// Builds the same path as pathByAddingChild and queues it, so
									// the child's own children are listed at the next level.
									Object[] childPathNodes = Arrays.copyOf(parentPathNodes, parentPathNodes.length + 1);
									childPathNodes[parentPathNodes.length] = childNode;
									toProcess.add(new TreePath(childPathNodes));
								} else {
									// Example: a parent with three relations to part X yields one
									// entry with count 3, using the column values from the first X
									// row.
									childMap.get(childIDStr)[1] = ((Integer)childMap.get(childIDStr)[1]).intValue() + 1;
								}
							}
						}
					}

					outputInstructions();

					sendPostExecuteSuccess(this);
				} else {
					sendPostExecuteFailure(this, "Model table not in tree view", "Model table not in tree view");
				}
			} else {
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("JTreeTable", dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}

	/**
	 * Parents are sorted by path string and children by identifier string, and each child line is
	 * repeated once per counted instance, so three X relations give three identical OP|LIST lines.
	 */
	protected void outputInstructions() {
		StringBuilder sb = new StringBuilder();
		String cadIDString = null;
		String columnString = null;

		sb.append("Automated Tester results for OUTPUT_DIALOG_TREE_VERIFICATIONS instruction line " + getLineNumber() + ":\n");

		List<String> parentTreePathStrings = new ArrayList<String>(_outputMap.keySet());
		Collections.sort(parentTreePathStrings);

		Iterator<String> parentIter = parentTreePathStrings.iterator();
		while (parentIter.hasNext()) {
			String parentTreePath = parentIter.next();
			HashMap<String, Object[]> childMap = _outputMap.get(parentTreePath);

			sb.append("OP|" + _dialogKey + "|" + "VERIFY_TREE_NODE_EQUALS_CHILD_LIST" + "|" + parentTreePath + "\n");

			List<String> cadIDStrings = new ArrayList<String>(_outputMap.get(parentTreePath).keySet());
			Collections.sort(cadIDStrings);
			
			Iterator<String> childIter = cadIDStrings.iterator();
			while (childIter.hasNext()) {
				cadIDString = childIter.next();

				List<String> columnStrings = (List<String>)childMap.get(cadIDString)[0];
				int instances = ((Integer)childMap.get(cadIDString)[1]).intValue();

				for (int i = 0; i < instances; i++) {
					sb.append("OP|LIST|" + cadIDString);
					
					for (int j=0; j<columnStrings.size(); j++) {
						columnString = columnStrings.get(j);
						sb.append("|" + columnString);
					}

					sb.append("\n");
				}
			}
			// Parent groups are separated by a blank line, with none after the last group.
			if (parentIter.hasNext()) {
				sb.append("\n");
			}
		}

		LogHolder.log(Log.DEBUG, sb.toString());
	}
}
