package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.LogHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is an implementation of Validator that finds operand objects
 * whose existing item revisions are iPro objects.
 * <p>If there are any (that match) then the Collection of objects will
 * not pass the validate test.
 *
 */
public class IProConversionNeededValidator extends AbstractValidator
{
    public static final String MSG_ERROR =
        "com.solneno.cadpdm.soa.ipro.IProConversionNeededValidator.msgError";
    
    public static final String LBL_COLUMN_MODEL =
        "com.solneno.cadpdm.AbstractValidator.lblColumnHeaderModel";
    public static final String KEY_IPRO_CONV_NEEDED = "com.solneno.cadpdm.soa.ipro.IProConversionNeededValidator.KeyIproConvNeeded";
    
    private CheckInCollection _collection = null;
    /**
     * When set, elements that are still iPro are removed from the operation after the warning.
     */
    private boolean _turnOffOperandFlag = false;

    /**
     * Create the instance with a collection of Items, doesn't turn off
     * operand.
     * @param c The collection of Items to operate on.
     */
    public IProConversionNeededValidator(CheckInCollection c)
    {
        this(c, false);
    }

    /**
     * Create the instance with a collection of Items.
     * @param c The collection of Items to operate on.
     * @param disableOperand if true turn off operand property if
     *     remains iPro
     */
    public IProConversionNeededValidator(CheckInCollection c, boolean disableOperand)
    {
        _collection = c;
        _turnOffOperandFlag = disableOperand;
    }

    /**
     * Validates the operands of the collection.
     * @return True if no iPro object was found and no error occurred,
     *     false otherwise.
     */
    public boolean validate()
    {
        boolean result = true;
        Set<String> revisions = new HashSet<String> ();

        Iterator iter =
            IteratorHelper.newOperandIterator(_collection.getIterator());

        // Every operand is checked even after a failure, so all iPro elements get a warning in one
        // pass.
        while (iter.hasNext () == true)
        {
            OperationElement elem = (OperationElement)iter.next ();

            try
            {
                ItemRevision rev = SOAItemHelper.getExistingItemRev (elem);

                if (rev != null && IProHelper.isIPro(elem))
                {                   
                    // Any iPro element with an existing revision fails validation, whether or not
                    // its operand flag is turned off.
                    result = false;   
                    
                    // The warning names the element by its PDM identifier, shown under the model
                    // column.
                    String messageItemId = elem.getPDMInfo().getPDMIdentifier().toString();
                    
                    // add a warning.
                    newWarning (KEY_IPRO_CONV_NEEDED,
                            new String[ ] {LBL_COLUMN_MODEL},
                            new Object[ ] {messageItemId},
                            true);
                    
                    if (_turnOffOperandFlag)
                    {
                        elem.setOperand(false);
                    }
                }
            }
            catch (CADPDMException e)
            {
                // A PDM error also fails validation, and the loop goes on with the next element.
                result = false;
                newError (MSG_ERROR,
                    new Object[] { elem, e.getLocalizedMessage () });
                LogHolder.log (3, e);
            }
        }

        return result;
    }

}
