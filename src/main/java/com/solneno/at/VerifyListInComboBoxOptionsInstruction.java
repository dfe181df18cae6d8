/*
 * Compares the options of a combo box found by its key with the first value of each element in the
 * instruction's list, ignoring case. Missing expected options, and under the equivalence flag
 * extra combo box options, are collected into detail text and error rows; then a single success,
 * or a failure carrying all rows, is sent. appendDetails joins the two detail sections.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.LOVValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * This class is used to compare the unique options listed in the combo box specified by the given comboBoxKey to the unique
 * options in the list associated with this instruction list.  If testEquivalence is true, then the comparison is a test
 * for unique list equivalence; i.e.; the unique list of options must contain all of the options in the combo box and the
 * combo box must contain all of the options in the list.
 *
 */
public class VerifyListInComboBoxOptionsInstruction extends DialogListInstruction
    {
    private boolean _testEquivalence = false;
    private String _comboBoxKey = null;

    public VerifyListInComboBoxOptionsInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, boolean testEquivalence, String comboBoxKey)
        {
        super(line, lineNumber, progressMgr, dialogClass);
        _testEquivalence = testEquivalence;
        _comboBoxKey = comboBoxKey;
        }

    @Override
    public void run(DialogComponentModel dialog)
        {
        String errMsg = null;
        try
            {
            JComboBox comboBox = null;
            Object component = dialog.getDialogComponent(_comboBoxKey);
            // A component of another type is treated like a missing one and reported as not found.
            if (component != null && component instanceof JComboBox)
                {
                comboBox = (JComboBox)component;
                }

            if (comboBox != null)
                {
                boolean success = true;
                StringBuilder details = new StringBuilder();
                StringBuilder detailsNotExistInComboBox = new StringBuilder();
                StringBuilder detailsNotExistInList = new StringBuilder();
                List<String[]> errorData = new ArrayList<String[]>();

                // Get the unique options in the combo box
                HashMap<String, String> actual = new HashMap<String, String>();
                for (int i = 0; i < comboBox.getItemCount(); i++)
                    {
                    Object item = comboBox.getItemAt(i);
                    String option = null;
                    // LOVValue items contribute their display value; any other item must be a
                    // String, else the cast throws and the catch reports an unexpected error.
                    if (item instanceof LOVValue)
                        {
                        LOVValue value = (LOVValue)item;
                        option = value.getDisplayValue(false);
                        }
                    else
                        {
                        option = (String)item;
                        }
                    // Keying by the uppercase text makes matching case-insensitive and collapses
                    // duplicates; for items Red and RED only the later spelling is kept for
                    // messages.
                    actual.put(option.toUpperCase(), option);
                    }

                // Get the unique options in the list
                HashMap<String, String> expected = new HashMap<String, String>();
                for (int i = 0; i < getList().size(); i++)
                    {
                    ListElementInstruction elemInstruction = getList().get(i);
                    // Only the first string value of each element is compared; an element with no
                    // values throws here.
                    String option = elemInstruction.getStringValues().get(0);
                    String optionUpper = option.toUpperCase();
                    expected.put(optionUpper, option);

                    // Checked per element rather than per unique option, so an expected option
                    // listed twice and missing from the combo box is reported twice, each with its
                    // own line number.
                    if (!actual.containsKey(optionUpper))
                        {
                        success = false;
                        if (detailsNotExistInComboBox.length() == 0)
                            {
                            detailsNotExistInComboBox.append("Options in the list that do not exist in the combobox:\n");
                            }
                        detailsNotExistInComboBox.append("\t" + option + "\n");
                        errorData.add(new String[]
                            {Integer.toString(elemInstruction.getLineNumber()), "Option does not exist in the combobox",
                            "Option does not exist in the combobox"});
                        }
                    }

                // Extra combo box options appear only in the detail text, not as per-line error
                // rows, and are listed in HashMap order, which is unspecified.
                if (_testEquivalence)
                    {
                    // Check for options in the combo box but not in the list
                    Iterator iter = actual.keySet().iterator();
                    while (iter.hasNext())
                        {
                        String optionUpper = (String)iter.next();
                        String option = actual.get(optionUpper);
                        if (!expected.containsKey(optionUpper))
                            {
                            success = false;
                            if (detailsNotExistInList.length() == 0)
                                {
                                detailsNotExistInList.append("Options in the combobox that do not exist in the list:\n");
                                }
                            detailsNotExistInList.append("\t" + option + "\n");
                            }
                        }
                    }

                // Example: combo box Red, Green and list red, blue fail on blue; with equivalence
                // Green is also reported as extra.
                if (success)
                    {
                    sendPostExecuteSuccess(this);
                    }
                else
                    {
                    appendDetails(details, detailsNotExistInComboBox);
                    appendDetails(details, detailsNotExistInList);
                    // The summary row uses this instruction's own line number and follows any
                    // per-element rows.
                    errorData.add(new String[]{Integer.toString(getLineNumber()), "Verification failed", details.toString()});
                    sendPostExecuteFailure(this, errorData);
                    }
                }
            else
                {
                sendPostExecuteFailure(this, "GUI component not found",
                    getErrorDetailsMissingComponent(_comboBoxKey, dialog));
                }
            }
        catch (Exception e)
            {
            sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
            }
        }

    /**
     * Appends a non-empty section, preceded by a line break when text already exists; since each
     * section ends in a line break, this leaves a blank line between sections.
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
