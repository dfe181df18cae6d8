/*
 * Token that carries an identifier name plus an ordered list of sub-tokens; GetInstructionsReader
 * fills that list through addElement while it parses nested token elements.
 */
package com.solneno.at;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: IdentifierToken
 * 
 * Description: Represents an identifier token (the form is [IDENTIFIER(ELEMENT1,...ELEMENTN)]
 * 
 */
public class IdentifierToken extends InstructionToken
{

    private String _identifier = null;
    private ArrayList<InstructionToken> _elements = null;

    public String getIdentifier()
    {
        return _identifier;
    }

    public void addElement(InstructionToken token)
    {
        _elements.add(token);
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect this token.
     */
    public List<InstructionToken> getElements()
    {
        return _elements;
    }

    public int getElementCount()
    {
        return _elements.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getElementCount() minus 1.
     */
    public InstructionToken getElementAt(int index)
    {
        return _elements.get(index);
    }

    public IdentifierToken(String token, int tokenNumber, String identifier)
    {
        super(token, tokenNumber);
        _identifier = identifier;
        _elements = new ArrayList<InstructionToken>();
    }
}
