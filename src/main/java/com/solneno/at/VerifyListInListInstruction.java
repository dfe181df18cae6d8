/*
 * Compares the labels of a JList found by its key with the first value of each element in the
 * instruction's list, ignoring case. Both sides are reduced to maps from lowercased text to the
 * position of its first occurrence; missing expected entries, and under the equivalence flag extra
 * dialog entries, produce detail text and error rows before one success or failure is sent.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.GUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

public class VerifyListInListInstruction extends DialogListInstruction
	{
	private boolean _testEquivalence = false;
	private String _listKey = null;
	
	public VerifyListInListInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String listKey, boolean testEquivalence)
		{
		super(line, lineNumber, progressMgr, dialogClass);
		_testEquivalence = testEquivalence;
		_listKey = listKey;
		}

	@Override
	public void run(DialogComponentModel dialog)
		{
		String errMsg = null;
		StringBuilder details = new StringBuilder();
		StringBuilder detailsNotExistInDialog = new StringBuilder();
		StringBuilder detailsNotExistInList = new StringBuilder();
		List<String[]> errorData = new ArrayList<String[]>();
		boolean success = true;
		try
			{
			// A component that is not a JList throws ClassCastException here, reported by the
			// catch as an unexpected error; a null lookup reaches the not-found branch.
			JList list = (JList)dialog.getDialogComponent(_listKey);
			if (list != null)
				{
				ListModel listModel = list.getModel();
				HashMap<String, Integer> actual = new HashMap<String, Integer>();
				for (int i = 0; i < listModel.getSize(); i++)
					{
					// Every model element must be a GUIUtil.LabelHolder; its label field is what
					// gets compared.
					GUIUtil.LabelHolder label = (GUIUtil.LabelHolder)listModel.getElementAt(i);
					String elem = label.label;
					elem = elem.toLowerCase();
					// Keeps the index of the first occurrence only, so labels Alpha, alpha, Beta
					// give alpha at 0 and beta at 2.
					if (!actual.containsKey(elem))
						{
						actual.put(elem, i);
						}
					}
	
				HashMap<String, Integer> expected = new HashMap<String, Integer>();
				for (int i = 0; i < getList().size(); i++)
					{
					ListElementInstruction elemInstruction = getList().get(i);
					String elem = elemInstruction.getStringValues().get(0);
					elem = elem.toLowerCase();
					// The index stored here is the element's position in the instruction list,
					// with duplicates keeping their first position.
					if (!expected.containsKey(elem))
						{
						expected.put(elem, i);
						}
					}

				// Iterating HashMap keys means missing entries are reported in no particular
				// order, each unique text once.
				for (String expectedRow : expected.keySet())
					{
					if (!actual.containsKey(expectedRow))
						{
						success = false;
						if (detailsNotExistInDialog.length() == 0)
							{
							detailsNotExistInDialog.append("List elements in the list that do not exist in the dialog list:\n");
							}
						detailsNotExistInDialog.append("\t" + expectedRow + "\n");	
						errorData.add(new String[]{Integer.toString(expected.get(expectedRow)), "List element does not exist in the dialog list", 
							"List element does not exist in the dialog list"});
						}
					}

				if (_testEquivalence)
					{
					// Check for list elements in the dialog list but not in the list
					for (String actualRow : actual.keySet())
						{
						if (!expected.containsKey(actualRow))
							{
							success = false;
							if (detailsNotExistInList.length() == 0)
								{
								detailsNotExistInList.append("List elements in the dialog list that do not exist in the list:\n");
								}
							detailsNotExistInList.append("\t" + actualRow + "\n");
							errorData.add(new String[]{Integer.toString(actual.get(actualRow)), "Dialog list element does not exist in the list", 
								"Dialog list element does not exist in the list"});
							}
						}
					}

				if (success)
					{
					sendPostExecuteSuccess(this);
					}				
				else
					{
					appendDetails(details, detailsNotExistInDialog);
					appendDetails(details, detailsNotExistInList);
					errorData.add(new String[]{Integer.toString(getLineNumber()), "Verification failed", details.toString()});
					sendPostExecuteFailure(this, errorData);
					}
				}
			else
				{
				sendPostExecuteFailure(this, "GUI component not found",
				    getErrorDetailsMissingComponent(_listKey, dialog));
				}
			}
		catch (Exception e)
			{
			sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
			}
		}

	/**
	 * Joins non-empty sections with a blank line between them, since each section already ends in
	 * a line break.
	 */
	private void appendDetails(StringBuilder details, StringBuilder subDetails)
		{
		if (subDetails.length() != 0)
			{
			if (details.length() != 0)
				{
				details.append("\n");
				}
			details.append(subDetails.toString());
			}
		}
	}
