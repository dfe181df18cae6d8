package com.solneno.at;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.gui.EditCheckColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.JTreeTable;

/**
 * This class makes it possible to check (or uncheck) check boxes in a column of an Operation Collection dialog
 *
 */
public class CheckAllCheckboxesInColumnInstruction extends DialogInstruction
{
	private String _columnKey = null;
	private boolean _check = true;
	
	/**
	 * Constructs a CheckAllCheckboxesInColumnInstruction
	 * @param line the string version of the instruction line
	 * @param lineNumber the line number
	 * @param progressMgr the progress manager for responding back to the parsing application (like the automated tester)
	 * @param dialogClass the dialog class to attach instructions to
	 * @param columnKey the column that contains the list of check boxes
	 * @param check the value to set the check boxes to. true = all check boxes are checked, false = all check boxes are unchecked
	 */
	public CheckAllCheckboxesInColumnInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr,
		Class dialogClass, String columnKey, boolean check)
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_columnKey = columnKey;
		_check = check;
	}
	
	/**
	 * Check (or uncheck) all checkboxes of the column in the specified dialog
	 * @param dialog the dialog to look for the column checkboxes
	 */
	public void run(DialogComponentModel dialog)
	{
		String errMsg = null;
		StringBuilder details = null;
		try
		{
			boolean columnFound = false;
			boolean failedCheck = false;
			JTreeTable table = null;
			// Only these two dialog kinds expose a table; for any other the column counts as not
			// found.
			if (dialog instanceof OperationCollectionDialog)
				table = ((OperationCollectionDialog)dialog).getTable();
			else if (dialog instanceof OperationCollectionFrame)
				table = ((OperationCollectionFrame)dialog).getTable();

			if (table != null)
			{
				Object component = dialog.getDialogComponent(_columnKey);
				if (component != null && component instanceof EditCheckColumnModel)
				{
					columnFound = true;
					EditCheckColumnModel column = (EditCheckColumnModel) component;
					OperationCollectionModel model = (OperationCollectionModel) table.getTreeTableModel();
					
					int columnIndex = model.getColumnIndex(column);
					// A column absent from the model reports neither success nor failure.
					if (columnIndex >= 0)
					{
						for (int i = 0; i < table.getRowCount(); i++)
						{
							if (table.getModel().isCellEditable(i, columnIndex))
							{
								// Writes through the table model so the change reaches the
								// underlying data.
								table.getModel().setValueAt(new Boolean(_check), i, columnIndex);
							}
							else
							{
								failedCheck = true;
								// The message header is built once, on the first locked row, and
								// each further locked row only adds an identifier.
								if (details == null)
								{
									String checkStr = _check ? "check" : "uncheck";
									errMsg = "Failed to " + checkStr + " column checkboxes";
									details = new StringBuilder("Failed to " + checkStr + " " + 
										_columnKey +
										" checkboxes for the following CADIdentifiers:" +
										"\n\n");
								}
								
								OperationElement elem = (OperationElement) model.getOperationElementAt(i);
								if (elem != null)
									details.append(InstructionParser.parseCADIdentifier(elem.getCADIdentifier()) + "\n");
							}
						}
						
						// Success is sent even when some rows failed, so a failure report can
						// follow it.
						sendPostExecuteSuccess(this);
					}
				}
			}
			
			if (!columnFound)
				sendPostExecuteFailure(this, "GUI component not found",
					getErrorDetailsMissingComponent("column " + _columnKey, dialog));
			else if (failedCheck)
				sendPostExecuteFailure(this, errMsg, details != null ? details.toString() : "");
		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
