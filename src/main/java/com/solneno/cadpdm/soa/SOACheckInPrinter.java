/*
 * Extends the check-in printer so that each of its three outputs also lists elements that were not
 * completed but are still reserved by the user. Each method first emits the base output. It then
 * scans the operation collection, skips identifiers found in the completed collection and those
 * that SOADatasetHelper does not report as reserved, and gathers the rest in a set. When the set
 * is not empty, a count message from the resource bundle heads a ListPrinter of those identifiers.
 * A CADPDMException during the scan is logged as a warning and shown in place of the list.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.CheckInPrinter;
import com.solneno.cadpdm.printers.ListPrinter;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.awt.FontMetrics;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * This object is used to print a simple message to a stream or into a message
 * dialog.
 */
public class SOACheckInPrinter extends CheckInPrinter
{
    /**
     * Resource key of the message that heads the reserved list; it is filled with one argument,
     * the number of reserved identifiers.
     */
    private final static String MSG_RESERVED = "com.solneno.cadpdm.printers.IManCheckInPrinter.msgReserved";
    /**
     * Column header key, used only by getDetailMessages for the list's single column.
     */
    private final static String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";
    /**
     * Constructor
     *
     * @param c
     * @param completed
     * @param postPrinter
     */
    public SOACheckInPrinter(CheckInCollection c, Collection completed,
          MessagePrinter postPrinter)
    {
        // Passes the collection, the completed identifiers and the follow-up printer on to the
        // base printer.
        super(c, completed, postPrinter);
    }

    /**
     * @param c
     * @param completed
     * @param keyCompleted
     * @param keyCompletedNone
     * @param keyCompletedDetail
     * @param keyCompletedDetailNone
     * @param postPrinter
     */
    public SOACheckInPrinter(OperationCollection c, Collection completed,
          String keyCompleted, String keyCompletedNone,
          String keyCompletedDetail, String keyCompletedDetailNone,
          MessagePrinter postPrinter)
    {
        super(c, completed, keyCompleted, keyCompletedNone, keyCompletedDetail,
              keyCompletedDetailNone, postPrinter);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.util.MessagePrinter#printMessage(java.io.PrintStream)
     */
    public void printMessage(PrintStream ps)
    {
        // The base check-in output comes first, and the reserved list is appended after it.
        super.printMessage(ps);

        // Now inject additional check-in specific messages
        try
        {
            Collection reserved = null;
            OperationCollection c = getOperationCollection();
            Collection completed = getCompletedCollection();

            final Iterator iter = c.getIterator();

            while (iter.hasNext())
            {
                final OperationElement elem = (OperationElement) iter.next();

                final CADIdentifier id = elem.getCADIdentifier();

                // skip completed elements
                if ((completed != null) && (completed.contains(id)))
                {
                    continue;
                }

                if (!SOADatasetHelper.isReservedByUser(elem))
                {
                    continue;
                }

                // The set is created only when the first reserved element is found, so it stays
                // null when there are none.
                if (reserved == null)
                {
                    reserved = new HashSet(); // will not preserve ordering, but
                    // cycle-less and faster
                }

                reserved.add(id);
            }

            // Nothing is appended when no element is reserved.
            if (!ObjectUtil.isEmpty(reserved))
            {
                ps.println();

                // The count is the number of distinct identifiers, since duplicates collapse in
                // the set.
                Object[] args = new Object[] { new Integer(reserved.size()) };

                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

                String msg = StringUtil.replace(rb, MSG_RESERVED, args);

                MessagePrinter mp = new ListPrinter(msg, reserved);

                mp.printMessage(ps);
            }
        }
        catch (CADPDMException e)
        {
            // The error is logged and also printed after a blank line, so the stream shows why the
            // list is missing.
            LogHolder.log(Log.WARNING, e);
            ps.println();
            ps.println(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.util.MessagePrinter#printMessageWordWrap(java.io.PrintStream,
     *      int, java.awt.FontMetrics)
     */
    public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm)
    {
        // Same scan as printMessage, but the base output and the list are wrapped to the given
        // width using the font metrics.
        super.printMessageWordWrap(ps, width, fm);

        // Now inject additional check-in specific messages
        try
        {
            Collection reserved = null;
            OperationCollection c = getOperationCollection();
            Collection completed = getCompletedCollection();

            final Iterator iter = c.getIterator();

            while (iter.hasNext())
            {
                final OperationElement elem = (OperationElement) iter.next();

                final CADIdentifier id = elem.getCADIdentifier();

                // skip completed elements
                if ((completed != null) && (completed.contains(id)))
                {
                    continue;
                }

                if (!SOADatasetHelper.isReservedByUser(elem))
                {
                    continue;
                }

                if (reserved == null)
                {
                    reserved = new HashSet(); // will not preserve ordering, but
                    // cycle-less and faster
                }

                reserved.add(id);
            }

            if (!ObjectUtil.isEmpty(reserved))
            {
                ps.println();

                Object[] args = new Object[] { new Integer(reserved.size()) };

                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

                String msg = StringUtil.replace(rb, MSG_RESERVED, args);

                MessagePrinter mp = new ListPrinter(msg, reserved);

                // Wrapping is delegated to the list printer with the same width and metrics.
                mp.printMessageWordWrap(ps, width, fm);
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.WARNING, e);
            ps.println();
            ps.println(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solneno.util.MessagePrinter#getDetailMessages()
     */
    public ArrayList<DetailMessageData> getDetailMessages()
    {
        // Base detail entries come first, followed by any entry for the reserved list.
        ArrayList<DetailMessageData> result = new ArrayList<DetailMessageData>();

        result.addAll(super.getDetailMessages());

        // Now inject additional check-in specific messages
        try
        {
            Collection reserved = null;
            OperationCollection c = getOperationCollection();
            Collection completed = getCompletedCollection();

            final Iterator iter = c.getIterator();

            while (iter.hasNext())
            {
                final OperationElement elem = (OperationElement) iter.next();

                final CADIdentifier id = elem.getCADIdentifier();

                // skip completed elements
                if ((completed != null) && (completed.contains(id)))
                {
                    continue;
                }

                if (!SOADatasetHelper.isReservedByUser(elem))
                {
                    continue;
                }

                if (reserved == null)
                {
                    reserved = new HashSet(); // will not preserve ordering, but
                    // cycle-less and faster
                }

                reserved.add(id);
            }

            // Built even when nothing is reserved, but only used when the list is added.
            String[] columnHeadersName = { LBL_COLUMN_MODEL };
            if (!ObjectUtil.isEmpty(reserved))
            {
                Object[] args = new Object[] { new Integer(reserved.size()) };

                ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

                String msg = StringUtil.replace(rb, MSG_RESERVED, args);

                MessagePrinter mp = new ListPrinter(msg, reserved,
                      columnHeadersName);

                // The list printer's detail entries carry the count message and the reserved
                // identifiers under the model column.
                result.addAll(mp.getDetailMessages());
            }
        }
        catch (CADPDMException e)
        {
            LogHolder.log(Log.WARNING, e);
            // On error, one detail entry holding the localized message and no column data is
            // added, so the base entries are still returned.
            result.add(new DetailMessageData(e.getLocalizedMessage(),
                  (String[]) null));
        }

        return result;
    }
}
