/*
 * Instruction for a directory chooser dialog that extends Instruction directly, not
 * DialogInstruction, so it has no dispatcher helper. It stores the dialog class and has a
 * run(dialog) that does nothing here.
 */
package com.solneno.at;

import com.solneno.cadpdm.gui.DirectoryChooserDialog;

public class DirectoryChooserDialogInstruction extends Instruction
{

    private Class _dialogClass = null;

    public DirectoryChooserDialogInstruction(String line, int lineNumber,
                                             InstructionProgressMgr progressMgr,
                                             Class dialogClass)
    {
        super(line, lineNumber, progressMgr);
        _dialogClass = dialogClass;
    }

    public Class getDialogClass()
    {
        return _dialogClass;
    }

    public void run(DirectoryChooserDialog dialog)
    {
    }}
