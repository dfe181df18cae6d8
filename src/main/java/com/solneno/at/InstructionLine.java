/*
 * Parsed script line holding its line number, its text and its tokens; GetInstructionsReader
 * builds one from each InstructionLineData element.
 */
package com.solneno.at;

import java.util.ArrayList;

/**
 * 
 * Title: InstructionLine
 * 
 * Description: Represents an instruction line and its tokens
 * 
 */
public class InstructionLine
{

    private int _lineNumber = 0;
    private String _line = null;
    private ArrayList<InstructionToken> _tokens = null;

    public int getLineNumber()
    {
        return _lineNumber;
    }

    public String getLine()
    {
        return _line;
    }

    public ArrayList<InstructionToken> getTokens()
    {
        return _tokens;
    }

    /**
     * Starts with an empty token list, so getTokens never returns null for lines built this way.
     */
    public InstructionLine(int lineNumber, String line)
    {
        _lineNumber = lineNumber;
        _line = line;
        _tokens = new ArrayList<InstructionToken>();
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getTokens.
     */
    public InstructionLine(int lineNumber, String line,
                           ArrayList<InstructionToken> tokens)
    {
        _lineNumber = lineNumber;
        _line = line;
        _tokens = tokens;
    }
}
