/*
 * Selects every row of the operation collection table found on a dialog or a frame. It reports a
 * missing component if neither type provides the table.
 */
package com.solneno.at;

import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

public class SelectAllInModelTableInstruction extends DialogInstruction {
	public SelectAllInModelTableInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass) {
		super(line, lineNumber, progressMgr, dialogClass);
	}

	@Override
	public void run(DialogComponentModel dialog) {
		try {
			JTreeTable table = null;

			if (dialog instanceof OperationCollectionDialog) {
				table = ((OperationCollectionDialog)dialog).getTable();
			} else if (dialog instanceof OperationCollectionFrame) {
				table = ((OperationCollectionFrame)dialog).getTable();
			}

			if (table != null) {
				// The interval runs from row 0 to the last row; an empty table gives (0, -1),
				// which JTable rejects, so that case ends in the catch.
				table.addRowSelectionInterval(0, table.getRowCount() - 1);
				sendPostExecuteSuccess(this);
			} else {
				sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent("JTreeTable", dialog));
			}
		} catch (Exception e) {
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
