package com.solneno.cadpdm.soa.ipro;

import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOACheckOutMediatorImpl;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.util.FileUtil;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.io.File;

/**
 * This class adds on behavior to the {@link SOACheckOutMediatorImpl}
 * to handle PDM check-out/reserve issues related to iPro handling.
 *
 */
public class IProCheckOutMediator extends SOACheckOutMediatorImpl
{    
    private boolean _isIProMode = false;
    
    
    /**
     * No arg constructor.
     */
    public IProCheckOutMediator ()
    {
        // Read once at construction; instances built before a configuration change keep the old
        // mode.
        _isIProMode = ServiceManagerHolder.get().getConfig().
            getIProCompatibility();
    }

    /**
     * Check-out handling for the OperationElement.<br>
     * iPro modifications:
     * <li>if an instance this is a nop.
     * <li>otherwise rename short file to long file.
     * @param elem The OperationElement for which the check-out occurs.
     * @exception CADPDMException Error during check-out operation.
     */
    public void checkOut(CheckOutElement elem)
        throws CADPDMException
    {
        if (isIProInstance(elem))
        {
            LogHolder.debug("Skipping check-out of ", elem,
                " because it is an iPro family table instance");
        }
        else
        {
            // Non-instances (including every element when iPro mode is off) only get the
            // short-to-long rename; nothing else is done here for check-out.
            renameFile(elem);
        }
    }
    
    /**
     * Check-out handling for the operation element.<br>
     * iPro modifications:
     * <li>if an instance this is a nop.
     * <li>otherwise rename short file to long file.
     * @param elem The operation element to check out.
     * @param reserve Reservation flag of the check-out.
     * @param readOnly Read-only flag of the check-out.
     * @exception CADPDMException An error during the
     * check-out of the elements occurred.
     */
    public void checkOut(OperationElement elem, boolean reserve, boolean readOnly)
        throws CADPDMException
    {
        if (isIProInstance(elem))
        {
            LogHolder.debug("Skipping check-out of ", elem,
                " because it is an iPro family table instance");
        }
        else
        {            
            renameFile(elem);
        }
    }

    /**
     * Reserve handling for the OperationElement.<br>
     * iPro modifications: if an instance the skip is logged.
     * @param elem The OperationElement for which the reservation occurs.
     * @exception CADPDMException Error during reserve operation.
     */
    public void reserve(OperationElement elem)
        throws CADPDMException
    {
        // Non-instances are not reserved here either; this method only logs the skip for
        // instances.
        if (isIProInstance(elem))
        {
            LogHolder.debug("Skipping check-out of ", elem,
                " because it is an iPro family table instance");
        }
    }
    
    /**
     * Cancel reservation handling for the OperationElement.<br>
     * iPro modifications:
     * <li>do not perform the operation for instances; return without error.
     * <li>mark the information in the {@link SOAInfo} instance as unknown.
     * @param elem The OperationElement for which the reservation is canceled.
     * @exception CADPDMException Error during cancel reservation operation.
     */
    public void cancelReservation(OperationElement elem)
        throws CADPDMException
    {
        if (isIProInstance(elem))
        {
            // The reservation state of an instance is left unknown because no cancel was sent to
            // the PDM for it.
            SOAInfo info = (SOAInfo)elem.getPDMInfo();
            info.setReserved(ThreeState.UNKNOWN);
            
            LogHolder.debug("Skipping cancel check-out of ", elem,
                " because it is an iPro family table instance");
        }
    }
    
    /**
     * Returns true if the OperationElement is part and instance of an iPro
     * structure.
     * @param elem The element from which the test is done.
     * @return True, if it is an instance, otherwise false.
     * @throws CADPDMException An error looking for the answer.
     */
    private boolean isIProInstance(OperationElement elem)
        throws CADPDMException
    {
        boolean result = false;

        // With iPro mode off no element counts as an instance, so check-out and reserve never
        // skip.
        if (_isIProMode)
        {
            result = IProHelper.isInstance(elem);
        }
        return result;
    }
    
    /**
     * Rename the short file to the long file.
     * @param elem The operation element to check out.
     */
    private void renameFile(OperationElement elem)
    {
        // only iPro operation elements carry a short file
        if (!(elem instanceof IProOperationElement))
        {
            return;
        }

        File shortFile = ((IProOperationElement)elem).getShortFile();

        // Each null or missing value in this chain ends the rename quietly without logging.
        if (shortFile == null || !shortFile.exists())
        {
            return;
        }

        CADFile cadFile = elem.getCADFile();

        if (cadFile == null)
        {
            return;
        }

        File longFile = cadFile.getFile();

        if (longFile == null)
        {
            return;
        }

        // The short file is canonicalized before comparison so that the same path written
        // differently is not renamed onto itself.
        if (!longFile.equals(FileUtil.getCanonicalFile(shortFile)))
        {
            LogHolder.debug("Renaming file ", shortFile, " to ", longFile);
            // The result of renameTo is not checked, so a failed rename leaves the short file in
            // place with no error.
            shortFile.renameTo(longFile);
        }
    }
    
}
