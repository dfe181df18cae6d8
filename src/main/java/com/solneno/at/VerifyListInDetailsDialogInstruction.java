/*
 * Compares the rows of a LongMessageDialog's table text with rows built from the instruction's
 * list elements, ignoring case. Each list element's values are joined into one row string that
 * must equal a whole line of the dialog rows; under the equivalence flag, dialog rows absent from
 * the list are reported too. Results go out as one success or as a failure carrying per-element
 * error rows and a summary, with appendDetails and arrayToList supporting run.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.LongMessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VerifyListInDetailsDialogInstruction extends DialogListInstruction
    {
    private boolean _testEquivalence = false;
    private String actualText = null;
    private List<String> _actualTextAsList = null;
    /**
     * Expected rows, lowercased, in list order, filled by run.
     */
    private List<String> _expected = new ArrayList<String>();
    /**
     * Maps each expected row to the line number of its list element; for duplicate rows the later
     * line number wins.
     */
    private HashMap<String, Integer> _expectedMap = new HashMap<String, Integer>();
    private String[] _actualTextArray = null;

    public VerifyListInDetailsDialogInstruction(String line,
                                                 int lineNumber,
                                                 InstructionProgressMgr progressMgr,
                                                 Class dialogClass,
                                                 boolean testEquivalence)
        {
        super(line, lineNumber, progressMgr, dialogClass);
        _testEquivalence = testEquivalence;
        }

    @Override
    public void run(DialogComponentModel dialog)
        {
        List<String[]> errorData = new ArrayList<String[]>();
        StringBuilder details = new StringBuilder();
        StringBuilder detailsNotExistInDialog = new StringBuilder();
        StringBuilder detailsNotExistInList = new StringBuilder();
        boolean missingComponent = false;
        boolean success = true;
        try
            {
            if(dialog instanceof LongMessageDialog)
                {
                /* Split the dialog's table rows by line so each row can be
                compared with the expected models from the instruction.*/
                actualText = ((LongMessageDialog)dialog).getMessageStringRows();
                // An empty message string splits into a single empty row; a null one throws and is
                // reported as an unexpected error.
                _actualTextArray = actualText.split("\\r?\\n");
                actualText = actualText.replace("\n", "\\n");
                _actualTextAsList = arrayToList(_actualTextArray);
                for(int i = 0; i < getList().size(); i++)
                    {
                    //build the list of columns as a String, then setting this
                    //String in the expected as if it was a single string
                    String expectedString = "";
                    ListElementInstruction elemInstruction = getList().get(i);
                    // Joins the element's values with " || ", so values ModelA and 1.0 give the
                    // row modela || 1.0 after lowercasing, which must equal a whole dialog row.
                    for(int ii = 0; ii < elemInstruction.getStringValues().size(); ii++)
                        {
                        if(ii == elemInstruction.getStringValues().size()-1)
                            {
                            expectedString += elemInstruction.getStringValues().get(ii);
                            }
                        else
                            {
                            expectedString += elemInstruction.getStringValues().get(ii)+" || ";
                            }
                        }
                    _expectedMap.put(expectedString.toLowerCase(), elemInstruction.getLineNumber());
                    _expected.add(expectedString.toLowerCase());
                    }
                // Rows are checked in list order; each miss adds a detail line and an error row at
                // the element's line number.
                for (String expectedRow : _expected)
                    {
                    if (!_actualTextAsList.contains(expectedRow))
                        {
                        success = false;
                        if (detailsNotExistInDialog.length() == 0)
                            {
                            detailsNotExistInDialog.append("Models in the list that do not exist in the dialog table:\n");
                            }
                        detailsNotExistInDialog.append("\t" + expectedRow + "\n");
                        errorData.add(new String[]{Integer.toString(_expectedMap.get(expectedRow)),
                                                   "Model does not exist in the dialog table",
                                                   "Model does not exist in the dialog table"});
                        }
                    }
                if (_testEquivalence)
                    {
                    // Check for rows in the table but not in the list
                    for (String actualRow : _actualTextAsList)
                        {
                        if (!_expected.contains(actualRow))
                            {
                            success = false;
                            if (detailsNotExistInList.length() == 0)
                                {
                                detailsNotExistInList.append("Rows in the dialog table that do not exist in the list:\n");
                                }
                            detailsNotExistInList.append("\t" + actualRow + "\n");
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
                    // The summary row carries this instruction's own line number after the
                    // per-element rows.
                    errorData.add(new String[]{Integer.toString(getLineNumber()), "Verification failed",
                                               details.toString()});
                    sendPostExecuteFailure(this, errorData);
                    }
                }
            else
                {
                // Any other dialog type fails without looking at the list.
                sendPostExecuteFailure(this, "Details Dialog is not an instance of LongMessageDialog",
                    "Details Dialog is not an instance of LongMessageDialog");
                }
            }
        catch (Exception e)
            {
            sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
            }
        }

    /**
     * Appends a non-empty section after a line break when earlier text exists, leaving a blank
     * line between sections because each section ends in a line break.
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

    /**
     * Lowercases every row while copying, which, with the lowercased expected rows, makes the
     * comparison case-insensitive.
     */
    private List<String> arrayToList(String[] array)
        {
        List<String> result = new ArrayList<String>(array.length);
        for (String i : array)
            {
            result.add(i.toLowerCase());
            }
        return result;
        }
    }
