/*
 * Dumps the rows of an operation collection table in flat view as OP| script lines. run finds the
 * JTreeTable on a dialog or a frame and rejects tree view. For each row it stores one
 * COL(key,value) string per column in _outputMap, keyed by the row's formatted CAD identifier.
 * outputInstructions then writes the sorted result to the debug log in one message.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OutputTableVerificationsInstruction extends DialogInstruction {
	private String _dialogKey = null;
	/**
	 * Maps a row's identifier string to its column strings; if two rows give the same identifier
	 * string, only the later row's list is kept.
	 */
	private HashMap<String, List<String>> _outputMap = null;
	private HashMap<CADType, String> _cadTypeToStringMap = null;
	private HashMap<String, String> _iconToStringMap = null;

	public OutputTableVerificationsInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String dialogKey, HashMap<CADType, String> cadTypeToStringMap, HashMap<String, String> iconToStringMap) {
		super(line, lineNumber, progressMgr, dialogClass);
		_dialogKey = dialogKey;
		_outputMap = new HashMap<String, List<String>>();
		_cadTypeToStringMap = cadTypeToStringMap;
		_iconToStringMap = iconToStringMap;
	}

	@Override
	public void run(DialogComponentModel dialog) {
		String errMsg = null;

		try {
			JTreeTable table = null;

			// Only these two container types expose the table; any other dialog leaves table null
			// and is reported as a missing component.
			if (dialog instanceof OperationCollectionDialog) {
				table = ((OperationCollectionDialog)dialog).getTable();
			} else if (dialog instanceof OperationCollectionFrame) {
				table = ((OperationCollectionFrame)dialog).getTable();
			}

			if (table != null) {
				OperationCollectionModel model = (OperationCollectionModel)table.getTreeTableModel();
				OperationCollection c = model.getOperationCollection();
				if (!model.isTreeVisible()) {
					// The columns come back in a HashMap, so the order of COL entries within a
					// line follows its iteration order, not the on-screen column order.
					HashMap<String, ColumnInfo> columns = AutomatedTesterHelper.getColumnMap(table, model.getColumns());
					for (int i = 0; i < table.getRowCount(); i++) {
						CADIdentifier cadID = null;
						// The view row is converted to a model index to fetch the element, while
						// getValueAt below uses the view row, so both read the same displayed row.
						OperationElement elem = (OperationElement)model.getOperationElementAt(table.convertRowIndexToModel(i));
						cadID = elem.getCADIdentifier();

						List<String> columnList = new ArrayList<String>();
						_outputMap.put(InstructionParser.parseCADIdentifier(cadID), columnList);
						for (ColumnInfo columnInfo : columns.values()) {
							int row = i;
							int col = columnInfo.getColumnIndexTable();
							Object columnValue = table.getValueAt(row, col);
							String columnValueString = AutomatedTesterHelper.getColumnValueString(table, columnInfo, c.get(cadID), cadID, columnValue, row, _cadTypeToStringMap, _iconToStringMap);

							// Example: column key NAME with value v gives COL(NAME, then v as
							// escaped by escapeToken, then ); a null value is escaped as an empty
							// string instead.
							String columnString = "COL(" + columnInfo.getColumnKey() + "," + InstructionParser.escapeToken((columnValueString == null) ? "" : columnValueString) + ")";

							columnList.add(columnString);
						}
					}

					outputInstructions();

					sendPostExecuteSuccess(this);
				} else {
					sendPostExecuteFailure(this, "Model table not in flat view", "Model table not in flat view");
				}
			} else {
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("JTreeTable", dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}

	protected void outputInstructions() {
		StringBuilder sb = new StringBuilder();
		String cadIDString = null;
		String columnString = null;
		Iterator<String> iter = null;

		sb.append("Automated Tester results for OUTPUT_DIALOG_TABLE_VERIFICATIONS instruction line " + getLineNumber() + ":\n");
		sb.append("OP|" + _dialogKey + "|" + "VERIFY_TABLE_EQUALS_LIST\n");

		// Sorting the identifier strings makes the output order independent of row order and of
		// HashMap order.
		List<String> cadIDStrings = new ArrayList<String>(_outputMap.keySet());
		Collections.sort(cadIDStrings);
		
		iter = cadIDStrings.iterator();
		while (iter.hasNext()) {
			cadIDString = iter.next();
			sb.append("OP|LIST|" + cadIDString);
			List<String> columnStrings = _outputMap.get(cadIDString);
			for (int i=0; i<columnStrings.size(); i++) {
				columnString = columnStrings.get(i);
				sb.append("|" + columnString);
			}
			sb.append("\n");
		}

		LogHolder.log(Log.DEBUG, sb.toString());
	}
}
