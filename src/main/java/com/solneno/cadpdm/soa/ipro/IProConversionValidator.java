package com.solneno.cadpdm.soa.ipro;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;

/**
 * This class is an implementation of AbstractValidator that checks to
 * determine whether it is possible to convert different configurations
 * to an iPro structure.
 */
public class IProConversionValidator extends AbstractValidator
{
    public static final String MSG_ERROR =
        "com.solneno.cadpdm.soa.ipro.IProConversionValidator.msgError";
    
    public static final String MSG_CANNOT_MODIFY_DATASET =
        "com.solneno.cadpdm.soa.ipro.IProConversionValidator.msgCannotModifyDataset";
    
    public static final String MSG_CANNOT_MODIFY_ITEM_REV =
        "com.solneno.cadpdm.soa.ipro.IProConversionValidator.msgCannotModifyItemRev";
    
    public static final String MSG_RESERVED =
        "com.solneno.cadpdm.soa.ipro.IProConversionValidator.msgReserved";
    
    private static final String KEY_CAN_CONVERT =
        "com.solneno.cadpdm.soa.ipro.IProConversionValidator.keyCanConvert";

    private CheckInCollection _collection = null;

    /**
     * Create the instance with a collection of Items.
     * @param c The collection of Items to operate on.
     */
    public IProConversionValidator (CheckInCollection c)
    {
        _collection = c;
    }

    /**
     * Validates that every iPro item revision of the operands can be
     * converted.
     * @return True if all can be converted and no error occurred,
     *     false otherwise.
     */
    public boolean validate()
    {
        boolean result = true;
        Collection revisions = new HashSet ();

        Iterator iter =
            IteratorHelper.newOperandIterator(_collection.getIterator());

        while (iter.hasNext () == true)
        {
            OperationElement elem = (OperationElement)iter.next ();

            try
            {
                ItemRevision rev = SOAItemHelper.getExistingItemRev (elem);

                if (rev != null && IProHelper.isIPro(elem))
                {
                    String key = rev.toString ();

                    // Revisions are keyed by their string form, so a revision shared by several
                    // elements is checked and reported only once.
                    if (revisions.add (key) == true)
                    {
                        if (canConvert (rev) == false)
                        {
                            result = false;
                        }
                    }
                }
            }
            catch (CADPDMException e)
            {
                result = false;
                newError (MSG_ERROR, new Object[ ] {elem, e.getLocalizedMessage () });
                LogHolder.log (3, e);
            }
        }

        return result;
    }

    /**
     * Checks that the item revision and its CAD datasets can be modified
     * and are not reserved by another user.
     * @param rev The item revision to check.
     * @return True if the item revision can be converted.
     * @throws CADPDMException Error accessing the PDM data.
     */
    public boolean canConvert (ItemRevision rev)
        throws CADPDMException
    {
        boolean result = true;

        // When the revision itself cannot be modified its datasets are not checked, so only one
        // message is reported for it.
        if (SOADatasetHelper.canModify(rev) == false)
        {
            result = false;

            newErrorMessage (MSG_CANNOT_MODIFY_ITEM_REV,
                new Object[] {rev});
        }
        else
        {
            ModelObject [] children =
                SOADatasetHelper.getCADDatasets(rev);
    
            for (int i = 0; i < children.length; ++ i)
            {
                ModelObject child = children[i];
    
                // Only datasets of a PDM type are checked; other CAD children are ignored.
                if (SOADatasetHelper.isPDMType(child))
                {
                    Dataset ds = (Dataset)child;
                    
                    //let the context user do what they want.
                    if (SOADatasetHelper.isReservedByUser(ds) == false)
                    {
                        // A dataset reserved by someone else blocks conversion and the message
                        // names that user.
                        if (SOADatasetHelper.isReservedByAnyone(ds))
                        {
                            result = false;

                            newErrorMessage (MSG_RESERVED,
                                new Object[] {ds, rev,
                                SOADatasetHelper.getReservationUser(ds)});
                        }
                        else
                        {
                            // Modify rights are only checked for unreserved datasets, because a
                            // reservation by another user already fails.
                            if (!SOADatasetHelper.canModify(ds))
                            {
                                result = false;
    
                                newErrorMessage (MSG_CANNOT_MODIFY_DATASET,
                                    new Object[] {ds, rev});
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Create a new error Message.
     * @param msgKey The key or resource for the message.
     * @param args The parameters for the message
     */
    private void newErrorMessage (String msgKey, Object[] args)
    {
        String message = "";

        try
        {
            // A missing resource leaves the message empty and it is still reported without
            // argument substitution.
            message = ServiceManagerHolder.get().
                getResourceBundle ().getString (msgKey);
        }
        catch (MissingResourceException e)
        {
        }

        if ((ObjectUtil.isEmpty (message) == false) &&
            (ObjectUtil.isEmpty (args) == false))
        {
            message = StringUtil.replace (message, args);
        }

        // All conversion problems are reported under one key with the formatted text as the only
        // argument.
        newError (KEY_CAN_CONVERT, null, new Object[] {message}, true);
    }

}
