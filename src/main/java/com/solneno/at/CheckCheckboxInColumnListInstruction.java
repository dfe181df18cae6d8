package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.EditCheckColumnModel;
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
 * This class makes it possible to check a list of check boxes in a column of an Operation Collection dialog
 *
 */
public class CheckCheckboxInColumnListInstruction extends DialogListInstruction
{
	private String _columnKey = null;
	private boolean _check = true;
	
	/**
	 * Constructs a CheckCheckboxInColumnListInstruction
	 * @param line the string version of the instruction line
	 * @param lineNumber the line number
	 * @param progressMgr the progress manager for responding back to the parsing application (like the automated tester)
	 * @param dialogClass the dialog class to attach instructions to
	 * @param columnKey the column that contains the list of check boxes
	 * @param check the value to set the check boxes to. true = all check boxes are checked, false = all check boxes are unchecked
	 */
	public CheckCheckboxInColumnListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr,
		Class dialogClass, String columnKey, boolean check)
	{
		super(line, lineNumber, progressMgr, dialogClass);
		_columnKey = columnKey;
		_check = check;
	}
	
	/**
	 * Check (or uncheck) the listed checkboxes in the specified dialog
	 * @param dialog the dialog to look for listed checkboxes
	 */
	public void run(DialogComponentModel dialog)
	{
		String errMsg = null;
		List<String[]> errorData = new ArrayList<String[]>();
		try
		{
			boolean columnFound = false;
			JTreeTable table = null;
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
					// Keyed by identifier, so duplicate identifiers in the list collapse to the
					// last entry.
					HashMap<CADIdentifier, ListElementInstruction> cadIdentifierMap = new HashMap<CADIdentifier, ListElementInstruction>();
					for (int i = 0; i < getList().size(); i++)
					{
						ListElementInstruction element = getList().get(i);
						cadIdentifierMap.put(element.getCADIdentifier(), element);
					}
					
					OperationCollectionModel model = (OperationCollectionModel) table.getTreeTableModel();
					
					int columnIndex = model.getColumnIndex(column);
					OperationElement elem = null;
					if (columnIndex >= 0)
					{
						for (int i = 0; i < table.getRowCount(); i++)
						{
							// With the tree shown, rows map through tree paths instead of flat
							// model indices.
							if (model.isTreeVisible())
							{
								Object node = table.getTree().getPathForRow(i).getLastPathComponent();
								elem = model.getOperationElementFromNode(node);
							}
							else
								elem = (OperationElement) model.getOperationElementAt(i);
							
							CADIdentifier cadID = elem.getCADIdentifier();
							// Adapters are unwrapped so table rows match the plain identifiers
							// given in the list.
							if (cadID instanceof PDMIdentifierAdapter)
								cadID = ((PDMIdentifierAdapter)cadID).getCADIdentifier();
							
							if (cadIdentifierMap.containsKey(cadID) &&
									table.getModel().isCellEditable(i, columnIndex))
							{
								table.getModel().setValueAt(new Boolean(_check), i, columnIndex);
								// Matched entries are removed, so whatever is left lists the
								// identifiers not found or not editable.
								cadIdentifierMap.remove(cadID);
							}
						}
					
						if (ObjectUtil.isEmpty(cadIdentifierMap))
							sendPostExecuteSuccess(this);
						else
						{
							String checkStr = _check ? "check" : "uncheck";
							errMsg = "Failed to " + checkStr + " column checkboxes";
							StringBuilder details = new StringBuilder("Failed to " + checkStr + " " + 
								_columnKey +
								" checkboxes for the following CADIdentifiers:" +
								"\n\n");

							Iterator iter = cadIdentifierMap.keySet().iterator();
							while (iter.hasNext())
							{
								CADIdentifier cadID = (CADIdentifier) iter.next(); 
								ListElementInstruction elemInstruction = cadIdentifierMap.get(cadID);
								String detailsLine = _check ? "Checkbox not checked" : "Checkbox not unchecked";
								details.append(InstructionParser.parseCADIdentifier(cadID) + "\n");
								// Each unmatched entry is reported against its own instruction
								// line; a summary entry for this instruction follows.
								errorData.add(
									new String[] {
										Integer.toString(elemInstruction.getLineNumber()),
										detailsLine,
										detailsLine});
							}
							errorData.add(new String[]{Integer.toString(this.getLineNumber()), errMsg,	details.toString()});
							
							sendPostExecuteFailure(this, errorData);
						}
					}
				}
			}
			
			if (!columnFound)
				sendPostExecuteFailure(this, "GUI component not found",
					getErrorDetailsMissingComponent("column " + _columnKey, dialog));
		}
		catch(Exception e)
		{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
		}
	}
}
