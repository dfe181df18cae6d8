/*
 * Dialog instruction that also owns a list of ListElementInstruction entries, which is created
 * empty in the constructor and returned by getList.
 */
package com.solneno.at;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: DialogListInstruction
 * 
 * Description: Base class for all instructions that reference a list
 * 
 */
public class DialogListInstruction extends DialogInstruction
{

    private List<ListElementInstruction>  _list = null;

    public DialogListInstruction(String line, int lineNumber,
                                 InstructionProgressMgr progressMgr,
                                 Class dialogClass)
    {
        super(line, lineNumber, progressMgr, dialogClass);
        _list = new ArrayList<ListElementInstruction>();
    }

    /**
     * Returns the live list, so callers fill it by adding to the returned object.
     */
    public List<ListElementInstruction> getList()
    {
        return _list;
    }


}
