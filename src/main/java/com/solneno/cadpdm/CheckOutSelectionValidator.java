/*
 * Validates a checkout dialog's selection. It counts operand and displayed elements once, in the
 * constructor, and then runs four checks in order. Having nothing to fetch and nothing to display
 * is an error. Having nothing to fetch, having nothing to display while the root is native, or
 * displaying more than the configured window limit each ask the user for OK or Cancel. Each
 * message is loaded lazily from the resource bundle unless a setter has already supplied it.
 */
package com.solneno.cadpdm;

import com.solneno.util.StringUtil;

import java.util.Iterator;

/**
 * Does checkout dialog validation logic. Alerts if nothing to open/checkout or
 * display.
 * 
 */
public class CheckOutSelectionValidator extends AbstractValidator
{
    private CheckOutCollection _checkOutCollection = null;

    /**
     * Both counters are filled only by getOperandCounts and are not recounted by validate.
     */
    private int _operandCnt = 0;

    private int _displayCnt = 0;

    protected static final String MSG_CHECKOUT_NO_DISPLAY = "com.solneno.cadpdm.CheckOutSelectionValidator.msgCheckoutNoDisplay";
    
    protected static final String MSG_CHECKOUT_BIG_DISPLAY = "com.solneno.cadpdm.CheckOutSelectionValidator.msgCheckoutBigDisplay";
    
    protected static final String MSG_CHECKOUT_NO_OPERAND = "com.solneno.cadpdm.CheckOutSelectionValidator.msgCheckoutNoOperand";
    
    protected static final String MSG_CHECKOUT_NO_OPERAND_NO_DISPLAY = "com.solneno.cadpdm.CheckOutSelectionValidator.msgCheckoutNoOperandNoDisplay";
    
    private String _msgCheckOutNoFetchNoDisplay = null;

    private String _msgCheckOutNoFetch = null;

    private String _msgCheckOutNoDisplay = null;
    
    private String _msgCheckOutWindowLimit = null;

    /**
     * Becomes false if any root-of-operation element has a non-native CAD type, which turns off
     * the nothing-to-display prompt.
     */
    private boolean _isRootModelNative = true;

    public CheckOutSelectionValidator(CheckOutCollection collection)
    {
        _checkOutCollection = collection;
        
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getResourceBundle();
        // The counts reflect the collection as it is when the validator is constructed.
        getOperandCounts();
    }

    public int getOperandCount()
    {
        return _operandCnt;
    }

    public int getDisplayCount()
    {
        return _displayCnt;
    }

    public String getNoFetchAndNoDisplayMessage()
    {
        // The bundle is read only when no text has been set; setting the message to null makes the
        // next call look it up again.
        if (_msgCheckOutNoFetchNoDisplay == null)
        {
            _msgCheckOutNoFetchNoDisplay = ServiceManagerHolder.get()
                    .getResourceBundle().getString(MSG_CHECKOUT_NO_OPERAND_NO_DISPLAY);
        }
        
        return _msgCheckOutNoFetchNoDisplay;
    }

    public void setNoFetchAndNoDisplayMessage(String msg)
    {
        _msgCheckOutNoFetchNoDisplay = msg;
    }

    public String getNoFetchMessage()
    {
        if (_msgCheckOutNoFetch == null)
        {
            _msgCheckOutNoFetch = ServiceManagerHolder.get().getResourceBundle()
                    .getString(MSG_CHECKOUT_NO_OPERAND);
        }

        return _msgCheckOutNoFetch;
    }

    public void setNoFetchMessage(String msg)
    {
        _msgCheckOutNoFetch = msg;
    }

    public String getNoDisplayMessage()
    {
        if (_msgCheckOutNoDisplay == null)
        {
            _msgCheckOutNoDisplay = ServiceManagerHolder.get()
                    .getResourceBundle().getString(MSG_CHECKOUT_NO_DISPLAY);
        }

        return _msgCheckOutNoDisplay;
    }

    public void setNoDisplayMessage(String msg)
    {
        _msgCheckOutNoDisplay = msg;
    }
    
    public String getWindowLimitMessage()
    {
        if (_msgCheckOutWindowLimit == null)
        {
            _msgCheckOutWindowLimit = ServiceManagerHolder.get()
                    .getResourceBundle().getString(MSG_CHECKOUT_BIG_DISPLAY);
        }

        return _msgCheckOutWindowLimit;
    }

    public void setWindowLimitMessage(String msg)
    {
        _msgCheckOutWindowLimit = msg;
    }
    
    protected CheckOutCollection getCheckOutCollection()
    {
        return _checkOutCollection;
    }

    /**
     * An element can add to both counts; for example, A as operand and displayed, plus B as
     * displayed only, gives an operand count of 1 and a display count of 2.
     */
    protected void getOperandCounts()
    {
        Iterator iter = _checkOutCollection.getIterator();
        while (iter.hasNext())
        {
            CheckOutElement elem = (CheckOutElement) iter.next();
            if (elem.isOperand())
            {
                _operandCnt++;
            }

            if (elem.isDisplay())
            {
                _displayCnt++;
            }

            if (elem.isRootOfOperation() && !elem.getCADIdentifier().getCADType().isNativeCAD())
            {
                _isRootModelNative = false;
            }
        }
    }

    /**
     * Check for logical minimums (what to fetch and what to display)
     */
    public boolean validate()
    {
        // The first check that fails ends validation, so a Cancel on one prompt stops any later
        // prompts.
        if (!validateNothingToFetchAndDisplay())
        {
            return false;
        }
        
        if (!validateNothingToFetch())
        {
            return false;
        }

        if (!validateNothingToDisplay())
        {
            return false;
        }
        
        if (!validateWindowLimit())
        {
            return false;
        }
    
        return true;
    }

    protected boolean validateNothingToFetch()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        // For example, 0 operands and 2 displayed gives an OK/Cancel prompt, and the user's choice
        // becomes the result.
        if (_operandCnt == 0 && _displayCnt > 0)
        {
            result = ah.confirmOKCancel(AlertHandler.INFO, getNoFetchMessage());
        }

        return result;
    }

    protected boolean validateNothingToFetchAndDisplay()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        AlertHandler ah = sm.getAlertHandler();
        // This is the only check that returns false without asking the user.
        if (_operandCnt == 0 && _displayCnt == 0)
        {
            ah.alert(AlertHandler.ERROR, getNoFetchAndNoDisplayMessage());
            result = false;
        }

        return result;
    }

    protected boolean validateNothingToDisplay()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getOperationType();
        AlertHandler ah = sm.getAlertHandler();
        // When a root model is non-native, this prompt is skipped even if nothing is displayed.
        if (_operandCnt > 0 && _displayCnt == 0 && _isRootModelNative)
        {
            result = ah.confirmOKCancel(AlertHandler.INFO,
                    getNoDisplayMessage());
        }

        return result;
    }

    protected boolean validateWindowLimit()
    {
        boolean result = true;
        ServiceManager sm = ServiceManagerHolder.get();
        sm.getOperationType();
        AlertHandler ah = sm.getAlertHandler();
        // The comparison is strict: with a limit of 10, 10 displayed elements pass and 11 prompt.
        if (_displayCnt > sm.getConfig().getCheckOutWindowLimit())
        {
            // The display count is passed as the only argument for substitution into the
            // window-limit message.
            String msg = StringUtil.replace(sm.getResourceBundle(), getWindowLimitMessage(), new Object[] {new Integer(_displayCnt)});
            result = ah.confirmOKCancel(AlertHandler.INFO, msg);
        }

        return result;
    }
}
