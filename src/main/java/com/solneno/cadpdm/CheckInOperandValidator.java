/*
 * Fails validation when a check-in collection has no operands, telling the user in one of two
 * ways.
 */
package com.solneno.cadpdm;

import java.util.ResourceBundle;

public class CheckInOperandValidator extends AbstractValidator
{
    protected static final String MSG_NO_OPERAND = "com.solneno.cadpdm.CheckInOperandValidator.msgNoOperand";    
    private static final String LABEL_OK = "com.solneno.cadpdm.AbstractAlertHandler.lblOK";        
    
    private String _msgNoOperand = null;
    
    private CheckInCollection _collection = null;
    
    public CheckInOperandValidator(CheckInCollection collection)
    {
        _collection = collection;
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        // The message is looked up once, at construction; the other constructor takes the text
        // directly and does not use the resource bundle.
        _msgNoOperand = rb.getString(MSG_NO_OPERAND);
    }
    
    public CheckInOperandValidator(CheckInCollection collection, String msgNoOperand)
    {
        _collection = collection;
        _msgNoOperand = msgNoOperand;    
    }
    
    public  boolean validate() 
    {
        boolean result = true;
        // With zero operands the result is false. The message is shown in an information dialog
        // with a single OK button, unless general messages are suppressed; in that case it is only
        // recorded as a warning.
        if (_collection.getSizeOperands() == 0)
        {
            ServiceManager sm = ServiceManagerHolder.get();
            if (!suppressGeneralMessage())
            {
                AlertHandler ah = sm.getAlertHandler();        
                ah.confirm(AlertHandler.INFO, _msgNoOperand, new String[] {LABEL_OK});                
            }
            else
            {
                newWarning(_msgNoOperand, null);
            }
        
            result = false;
        }
        return result;
    }
}
