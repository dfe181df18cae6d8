/*
 * Dialog instruction that reports success as soon as run(dialog) is called, without examining the
 * dialog, and returns false from isInvokeRequired instead of the DialogInstruction default of
 * true.
 */
package com.solneno.at;

import com.solneno.gui.DialogComponentModel;

public class ManualVerificationInstruction extends DialogInstruction
{
    public ManualVerificationInstruction(String line, int lineNumber, 
                                InstructionProgressMgr progressMgr, Class dialogClass)
    {
        super(line, lineNumber, progressMgr, dialogClass);
    }
    
    @Override
    public boolean isInvokeRequired()
    {
        return false;
    }

    @Override
    public void run(DialogComponentModel dialog)
    {
        sendPostExecuteSuccess(this);
    }
}
