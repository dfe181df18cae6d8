/*
 * Checks a multi-line expected text against the message of a LongMessageDialog, line by line. The
 * constructor splits the expected text into lines once; run splits the dialog's message the same
 * way and then either requires the two sets of lines to be equal or requires every expected line
 * to appear among the actual lines, as the flag selects. Each outcome goes out through
 * sendPostExecuteSuccess or sendPostExecuteFailure, and any exception inside run is reported as an
 * unexpected error.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.LongMessageDialog;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VerifyExistsInTextField extends DialogInstruction
    {
    /**
     * True selects set equality of expected and actual lines; false only requires each expected
     * line to be present.
     */
    private boolean _testEquivalence = false;
    private String[] _textArray = null;
    private String[] _actualTextArray = null;

    private String _text = null;
    private String _textFieldKey = null;

    public VerifyExistsInTextField(String line, int lineNumber, InstructionProgressMgr progressMgr,
        Class dialogClass, String textFieldKey, String text, boolean checkFlag)
        {
        super(line, lineNumber, progressMgr, dialogClass);
        _textFieldKey = textFieldKey;
        _text = text;
        _testEquivalence = checkFlag;

        // Turns each backslash followed by n into a real line break, so a single instruction line
        // can hold several expected lines; text must be non-null, since this call runs outside any
        // try.
        String _textToArray = _text.replace("\\n", "\n");
        // The optional carriage return lets CRLF and LF breaks split alike, and split drops
        // trailing empty lines.
        _textArray = _textToArray.split("\\r?\\n");
        }

    @Override
    public void run(DialogComponentModel dialog)
        {
        String actualText = null;
        boolean missingComponent = false;
        List<String> _actualTextAsList = null;
        List<String> _textAsList = null;
        try
            {
            // Any other dialog class, or any other field key, takes the improper-use failure
            // below.
            if (dialog instanceof LongMessageDialog && _textFieldKey.equals("TEXT_FIELD_DETAILS"))
                {
                actualText = ((LongMessageDialog)dialog).getMessageString();
                // A null message string throws here and is reported by the catch as an unexpected
                // error.
                _actualTextArray = actualText.split("\\r?\\n");
                // Line breaks become backslash-n again so the actual text prints on one line in
                // failure details.
                actualText = actualText.replace("\n", "\\n");
                }
            else
                {
                // Improper use of this instruction
                missingComponent = true;
                StringBuilder errDtls = new StringBuilder();
                errDtls.append("Improper use of instruction in incorrect dialog class:\n");
                errDtls.append("\tExpected Dialog Class:  " + LongMessageDialog.class + "\n");
                errDtls.append("\tActual Dialog Class:    " + dialog.getClass() + "\n");
                sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
                }

            // missingComponent skips both comparisons once the improper-use failure is sent, so
            // only one outcome is reported.
            if(!missingComponent && _testEquivalence)
                {
                _actualTextAsList = arrayToList(_actualTextArray);
                _textAsList = arrayToList(_textArray);
                // Only compare when the text field holds some text
                if(!ObjectUtil.isEmpty(actualText))
                    {
                    // Sets ignore order and repeats: actual lines b, a, a equal expected lines a,
                    // b, but an extra actual line c fails.
                    if (new HashSet<>(_actualTextAsList).equals(new HashSet<>(_textAsList)))
                        {
                        sendPostExecuteSuccess(this);
                        }
                    else
                        {
                        StringBuilder errDtls = new StringBuilder();
                        errDtls.append("Text field does not contain the expected text:\n");
                        errDtls.append("\tExpected Text:  " + _text + "\n");
                        errDtls.append("\tActual Text:    " + actualText + "\n");
                        sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
                        }
                    }
                else
                    {
                    StringBuilder errDtls = new StringBuilder();
                    errDtls.append("Text field does not contain the expected text:\n");
                    errDtls.append("\tExpected Text:  " + _text + "\n");
                    errDtls.append("\tActual Text:    " + actualText + "\n");
                    sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
                    }
                }
            else if(!missingComponent && !_testEquivalence){
                _actualTextAsList = arrayToList(_actualTextArray);
                _textAsList = arrayToList(_textArray);
                if(!ObjectUtil.isEmpty(actualText)) {
                    // Each expected line must equal a whole actual line, case included; extra
                    // actual lines are allowed. The first missing line sends a failure and returns
                    // so that success is not sent too.
                    for(int i = 0; i < _textAsList.size(); i++) {
                        if(!_actualTextAsList.contains(_textAsList.get(i))) {
                            // Text field does not contain the expected text
                            StringBuilder errDtls = new StringBuilder();
                            errDtls.append("Text field does not contain the expected text:\n");
                            errDtls.append("\tExpected Text:  " + _text + "\n");
                            errDtls.append("\tActual Text:    " + actualText + "\n");
                            sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
                            return;
                        }
                    }
                    sendPostExecuteSuccess(this);
                }
                else {
                        // Text field does not contain the expected text
                        StringBuilder errDtls = new StringBuilder();
                        errDtls.append("Text field does not contain the expected text:\n");
                        errDtls.append("\tExpected Text:  " + _text + "\n");
                        errDtls.append("\tActual Text:    " + actualText + "\n");
                        sendPostExecuteFailure(this, "Verification failed", errDtls.toString());
                        }
                }
            }
        catch (Exception e)
            {
            sendPostExecuteFailure(this, "Unexpected error", getErrorDetailsException(e));
            }
        }


    /**
     * Copies the array into a list in order, for contains and HashSet.
     */
    private List<String> arrayToList(String[] array) {
        List<String> result = new ArrayList<String>(array.length);
        for (String i : array) {
            result.add(i);
        }
        return result;
    }

    }
