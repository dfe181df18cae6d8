/*
 * Base for every instruction. It holds the script line text and its line number and routes
 * progress reports to the InstructionProgressMgr given at construction. Subclasses do their work
 * in run or a variant of it, then report the outcome through the send methods. They pick an
 * errorMsg from the message constants and build details with the getErrorDetails helpers, which
 * delegate to AutomatedTesterHelper.
 */
package com.solneno.at;

import com.solneno.cadpdm.gui.DirectoryChooserDialog;
import com.solneno.gui.DialogComponentModel;

import java.util.List;

/**
 * 
 * Title: Instruction
 * 
 * Description: Base class for all AT instructions
 * 
 */
public class Instruction
{
    /**
     * Constants passed as errorMsg to sendPostExecuteFailure; for example, LoginInstruction
     * reports UNEXPECTED_ERROR_MSG with the exception details when login throws.
     */
    public static final String UNEXPECTED_ERROR_MSG = "Unexpected error";
    public static final String PARSING_ERROR_MSG = "Parse Error";
    public static final String GUI_COMPONENT_NOT_FOUND_MSG = "GUI component not found";
    public static final String MODEL_TABLE_NOT_IN_FLAT_VIEW = "Model table not in flat view";
    public static final String MODEL_TABLE_NOT_IN_TREE_VIEW = "Model table not in tree view";
    public static final String PARENT_TREEPATH_NOT_FOUND_MSG = "Parent tree path not found";
    public static final String VERIFICATION_FAILED_MSG = "Verification failed";
    public static final String INCORRECT_COLUMN_VALUES_MSG = "Incorrect column values";
    public static final String MODELS_DOES_NOT_EXIST_TABLE_MSG = "Model does not exist in the table";
    public static final String MODELS_DOES_NOT_EXIST_DIALOG_TABLE_MSG = "Model does not exist in the dialog table";
    public static final String LIST_ELEMENT_DOES_NOT_EXIST_DIALOG_LIST_MSG = "List element does not exist in the dialog list";
    public static final String DIALOG_LIST_ELEMENT_DOES_NOT_EXIST_LIST_MSG = "Dialog list element does not exist in the list";
    public static final String MODELS_DOES_NOT_EXIST_TREE_MSG = "Child model does not exist in the tree";
    public static final String INCORRECT_NUMBER_OF_INSTANCES = "Incorrect number of instances";
    public static final String UNEXPECTED_ALERT_BEFORE_MSG = "Unexpected alert appeared before this instruction";
    public static final String UNEXPECTED_ALERT_AFTER_MSG = "Unexpected alert appeared after this instruction";
    public static final String UNEXPECTED_DIALOG_BEFORE_MSG = "Unexpected dialog appeared before this instruction";
    public static final String UNEXPECTED_DIALOG_AFTER_MSG = "Unexpected dialog appeared after this instruction";
    public static final String UNEXPECTED_CAD_DIALOG_BEFORE_MSG = "Unexpected CAD dialog appeared before this instruction";
    public static final String UNEXPECTED_CAD_DIALOG_AFTER_MSG = "Unexpected CAD dialog appeared after this instruction";


    private int _lineNumber = 0;
    private String _line = null;
    /**
     * Every send method dereferences this, so passing null to the constructor makes any report
     * throw NullPointerException.
     */
    private InstructionProgressMgr _progressMgr = null;

    public Instruction(String line, int lineNumber,
                       InstructionProgressMgr progressMgr)
    {
        _line = line;
        _lineNumber = lineNumber;
        _progressMgr = progressMgr;
    }

    public String getLine()
    {
        return _line;
    }

    public int getLineNumber()
    {
        return _lineNumber;
    }

    /**
     * Does nothing by default; instructions that work without a dialog override it, as the screen
     * capture instruction does.
     */
    public void run()
    {
    }

    @Override
    public String toString()
    {
        // Returns the raw script line, which is null if the constructor was given null.
        return _line;
    }

    /**
     * Forwards the given instruction, which need not be this one, to the manager's pre-execute
     * notification.
     */
    public void sendPreExecuteStatus(Instruction instruction)
    {
        _progressMgr.sendPreExecuteStatus(instruction);
    }

    public void sendPostExecuteSuccess(Instruction instruction)
    {
        _progressMgr.sendPostExecuteSuccess(instruction);
    }

    /**
     * The failure overloads come in two pairs. One pair takes the instruction object and the other
     * takes bare line text and a number, for reports not tied to an Instruction object. Within
     * each pair, one method accepts a single message and detail string and the other a list of
     * String arrays holding several error rows.
     */
    public void sendPostExecuteFailure(Instruction instruction,
                                       String errorMsg, String errorDetails)
    {
        _progressMgr.sendPostExecuteFailure(instruction, errorMsg, errorDetails);
    }

    public void sendPostExecuteFailure(String line, int lineNumber,
                                       String errorMsg, String errorDetails)
    {
        _progressMgr.sendPostExecuteFailure(line, lineNumber,
                                            errorMsg, errorDetails);
    }

    public void sendPostExecuteFailure(Instruction instruction, List<String[]> errorData)
    {
        _progressMgr.sendPostExecuteFailure(instruction, errorData);
    }

    public void sendPostExecuteFailure(String line, int lineNumber, List<String[]> errorData)
    {
        _progressMgr.sendPostExecuteFailure(line, lineNumber, errorData);
    }

    /**
     * Delegates to AutomatedTesterHelper to format the exception as a detail string for the
     * failure reports.
     */
    public String getErrorDetailsException(Exception e)
    {
        return AutomatedTesterHelper.getErrorDetailsException(e);
    }

    public String getErrorDetailsMissingComponent(String key,
                                                  DialogComponentModel dialog)
    {
        return AutomatedTesterHelper.getErrorDetailsMissingComponent(key, dialog);
    }


    public String getErrorDetailsUnexpectedAlert(String alertMsg, String[] alertBtns, boolean appearedAfterInstruction)
    {
        return AutomatedTesterHelper.getErrorDetailsUnexpectedAlert(alertMsg, alertBtns, appearedAfterInstruction);
    }

    public String getErrorDetailsUnexpectedDialog(DialogComponentModel dialog, boolean appearedAfterInstruction)
    {
        return AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialog, appearedAfterInstruction);
    }


    /**
     * Overload taking a DirectoryChooserDialog; the compiler picks the matching
     * AutomatedTesterHelper overload from the argument's declared type.
     */
    public String getErrorDetailsUnexpectedDialog(DirectoryChooserDialog dialog, boolean appearedAfterInstruction)
    {
        return AutomatedTesterHelper.getErrorDetailsUnexpectedDialog(dialog, appearedAfterInstruction);
    }

}
