/*
 * One token of an instruction line: its text and the token number read with it, both set at
 * construction, with the text replaceable later through setTokenString.
 */
package com.solneno.at;

/**
 * 
 * Title: InstructionToken
 * 
 * Description: Base class for all instruction tokens
 * 
 */
public class InstructionToken
{

    private String _tokenString = null;
    private int _tokenNumber = 0;

    public String getTokenString()
    {
        return _tokenString;
    }

    public int getTokenNumber()
    {
        return _tokenNumber;
    }

    public void setTokenString(String value)
    {
        _tokenString = value;
    }
    public InstructionToken(String token, int tokenNumber)
    {
        _tokenString = token;
        _tokenNumber = tokenNumber;
    }
}
