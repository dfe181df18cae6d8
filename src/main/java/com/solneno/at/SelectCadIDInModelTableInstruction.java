/*
 * Selects the table row whose element has the given CAD identifier, on either a dialog or a frame.
 * Rows are scanned from the top, and the first row whose unwrapped identifier equals _cadID is
 * selected. If no row matches, the failure message names the identifier.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

public class SelectCadIDInModelTableInstruction extends DialogInstruction {
	private CADIdentifier _cadID = null;

	public SelectCadIDInModelTableInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, CADIdentifier cadID) {
		super(line, lineNumber, progressMgr, dialogClass);
		_cadID = cadID;
	}

	@Override
	public void run(DialogComponentModel dialog) {
		String errMsg = null;

		try {
			JTreeTable table = null;

			if (dialog instanceof OperationCollectionDialog) {
				table = ((OperationCollectionDialog)dialog).getTable();
			} else if (dialog instanceof OperationCollectionFrame) {
				table = ((OperationCollectionFrame)dialog).getTable();
			}

			if (table != null) {
				OperationCollectionModel model = (OperationCollectionModel)table.getTreeTableModel();
				// The selection is cleared even when nothing matches, so a failed lookup leaves no
				// row selected.
				table.clearSelection();
				boolean found = false;
				for (int i = 0; i < table.getRowCount(); i++) {
					CADIdentifier cadID = null;
					OperationElement elem = (OperationElement)model.getOperationElementAt(i);
					cadID = PDMIdentifierAdapter.unwrap(elem.getCADIdentifier());

					if (cadID.equals(_cadID)) {
						found = true;
						table.addRowSelectionInterval(i, i);
						// Stops at the first match, so later rows with the same identifier stay
						// unselected.
						break;
					}
				}
				if (found) {
					sendPostExecuteSuccess(this);
				} else {
					sendPostExecuteFailure(this, "CADIdentifier not found", InstructionParser.parseCADIdentifier(_cadID) + " could not be found in the model table");
				}
			} else {
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("JTreeTable", dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
