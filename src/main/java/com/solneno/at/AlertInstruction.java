package com.solneno.at;

import com.solneno.util.ObjectUtil;

/**
 * Instruction that expects an alert whose text matches the message (wildcard "*" allowed) and that
 * is answered with the named button; "BUTTON_X" closes the alert by its window close button
 * instead.
 */
public class AlertInstruction extends Instruction
{
    private String _alertMsg = null;
    private String _alertButton = null;
    
    public AlertInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr,
        String alertMsg, String alertButton)
    {
        super(line, lineNumber, progressMgr);
        
        _alertMsg = alertMsg;
        _alertButton = alertButton;
        
        //  Replace any instances of the escape sequence "\n" with the real newline character
        if (!ObjectUtil.isEmpty(_alertMsg))
        {
            // Turns the two-character text backslash-n into a real newline, so "A\nB" in a script
            // line compares against a two-line alert.
            _alertMsg = _alertMsg.replace("\\n", "\n");
        }
    }
    
    public String getAlertMessage()
    {
        return _alertMsg;
    }
    
    public String getAlertButton()
    {
        return _alertButton;
    }

}
