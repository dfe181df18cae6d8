/*
 * Checks that the combo box stored in the dialog under a key has a selected option matching the
 * expected text, ignoring case. run fetches the component by key, gets the text of the selected
 * item, compares it and reports one success or failure. A key that maps to nothing, or to a
 * component that is not a combo box, is reported as a missing component.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.LOVValue;
import com.solneno.util.ObjectUtil;

import javax.swing.JComboBox;

public class VerifySelectedComboBoxOptionInstruction extends DialogInstruction
{
    private String _comboBoxKey = null;
    private String _selectedComboBoxOption = null;


    public VerifySelectedComboBoxOptionInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr,
                                                   Class dialogClass, String comboBoxKey, String comboBoxOption)
    {
        super(line, lineNumber, progressMgr, dialogClass);
        _comboBoxKey = comboBoxKey;
        _selectedComboBoxOption = comboBoxOption;

    }


    @Override
    public void run(DialogComponentModel dialog)
    {
        String errMsg = null;
        try
        {
            JComboBox comboBox = null;
            Object component = dialog.getDialogComponent(_comboBoxKey);
            // Any component other than a JComboBox leaves comboBox null, so it is handled the same
            // as an absent key.
            if (component != null && component instanceof JComboBox)
            {
                comboBox = (JComboBox) component;
            }
            if( comboBox != null)
            {
                Object item = comboBox.getSelectedItem();
                String selectedOption = null;
                // An LOVValue item is compared by its display value from getDisplayValue(false),
                // not by the item itself.
                if (item instanceof LOVValue)
                {
                    LOVValue value = (LOVValue)item;
                    selectedOption = value.getDisplayValue(false);
                }
                else
                {
                    // Any other item is cast to String, and a non-String item throws
                    // ClassCastException, which the catch reports as "Unexpected error".
                    selectedOption = (String)item;
                }
                // Both branches end in the same equalsIgnoreCase call, so the result is a
                // case-insensitive match: expected "Yes" passes for a selected "YES" but fails for
                // "Yes " with a trailing space.
                if ((ObjectUtil.isEmpty(selectedOption) && selectedOption.equalsIgnoreCase(_selectedComboBoxOption)) ||
                     !ObjectUtil.isEmpty(selectedOption) && selectedOption.equalsIgnoreCase(_selectedComboBoxOption))
                {
                    sendPostExecuteSuccess(this);
                }
                else
                {
                    // actual != expected. Send errors
                    StringBuilder errDtls = new StringBuilder();
                    // The details list the expected and the selected option together so the report
                    // shows both values.
                    errDtls.append("Selected ComboBox Option does not match expected:\n");
                    errDtls.append("\tExpected Option:  " + _selectedComboBoxOption + "\n");
                    errDtls.append("\tSelected Option:  " + selectedOption + "\n");
                    sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
                }
            }
            else
            {
                // Error. Cannot find the component
                sendPostExecuteFailure(this, "GUI component not found", getErrorDetailsMissingComponent(_comboBoxKey, dialog));
            }
        }
        catch(Exception e)
        {
            sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
        }
    }

}
