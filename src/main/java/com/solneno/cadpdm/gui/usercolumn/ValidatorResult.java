/*
 * Pairs a result type with a message. The static factories build error and warning results, while
 * the no-argument constructor leaves the type null and the message empty.
 */
package com.solneno.cadpdm.gui.usercolumn;

public class ValidatorResult{
    public ValidatorResultType type;
    public String message;

    public ValidatorResult(){
        this(null,"");
    }
    public ValidatorResult(ValidatorResultType t, String m){
        type = t;
        message = m;
    }

    static public ValidatorResult newErrorResult(String msg){
        return new ValidatorResult(ValidatorResultType.ERROR,msg);
    }

    static public ValidatorResult newWarningResult(String msg){
        return new ValidatorResult(ValidatorResultType.WARNING,msg);
    }
}
