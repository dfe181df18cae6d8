/*
 * Keeps one AuxFileInfoMemo per AuxFileInfo and tracks the current command phase, which starts as
 * IN_CAD. Changing the phase clears each memo's command, pre-command flag and element list through
 * reset(), but keeps the failure records. alertAuxFileGenerationFailure later gathers those
 * records from all memos, groups the auxiliary file types by CAD identifier, and raises a single
 * error alert with one table row per model.
 */
package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>AuxFileInfoMemoCollection contains the memorized data used by the auxiliary file generation.</p>
 *
 */
public class AuxFileInfoMemoCollection
{
    /**
     * Keyed by AuxFileInfo, so lookups depend on its equals/hashCode, and adding a memo under an
     * existing key replaces the earlier memo.
     */
    private Map _memoTable = new HashMap();

    private AuxFileCommandPhase _phase = AuxFileCommandPhase.IN_CAD;

    private static final String LBL_COLUMN_MODEL =
                                    "com.solneno.cadpdm.printers.ListPrinter.lblColumnHeaderModel";

    private static final String LBL_AUX_FILE_TYPES =
                                    "com.solneno.cadpdm.AuxFileInfoMemoCollection.lblAuxFileTypes";

    private static final String MSG_AUX_FILE_GEN_FAILED =
                                    "com.solneno.cadpdm.AuxFileInfoMemoCollection.msgAuxFileGenFailed";

    private static final String MSG_AUX_FILE_GEN_FAILED_DETAIL =
                                    "com.solneno.cadpdm.AuxFileInfoMemoCollection.msgAuxFileGenFailedDtl";

    /**
     * Return an iterator iterating over the AuxFileInfo keys.
     * 
     * @return Iterator.
     */
    public Iterator getIterator()
    {
        return _memoTable.keySet().iterator();
    }

    /**
     * Return the memo value corresponding to the input AuxFileInfo.
     * 
     * @param info AuxFileInfo.
     * 
     * @return Memo value.
     */
    public AuxFileInfoMemo getMemo(AuxFileInfo info)
    {
        return (AuxFileInfoMemo) _memoTable.get(info);
    }

    /**
     * Add a memo for the input AuxFileInfo.
     * 
     * @param info AuxFileInfo, memo value
     */
    public void addMemo(AuxFileInfo info, AuxFileInfoMemo memo)
    {
        _memoTable.put(info, memo);
    }

    /**
     * Return the auxiliary file generation phase activated at the moment.
     * 
     * @return AuxFileCommandPhase.
     */
    public AuxFileCommandPhase getPhase()
    {
        return _phase;
    }

    /**
     * Set the auxiliary file generation phase.
     * 
     * @param phase AuxFileCommandPhase.
     */
    public void setPhase(AuxFileCommandPhase phase)
    {
        // Memos are reset only when the phase really changes, so setting the current phase again
        // keeps the pending commands and elements.
        if (!_phase.equals(phase) && !_memoTable.isEmpty())
        {
            Iterator iter = _memoTable.values().iterator();
            while (iter.hasNext())
            {
                ((AuxFileInfoMemo) iter.next()).reset();
            }
        }
        _phase = phase;
    }

    /**
     * Shows an alert message with CAD identifiers and auxiliary file types for all the
     * failed entries. 
     *  
     */
    public void alertAuxFileGenerationFailure()
    {
        // prepare data for the message
        HashMap<CADIdentifier, ArrayList<String>> cadIdToAuxFileType =
                                                                          new HashMap<CADIdentifier, ArrayList<String>>();

        // Only per-element failures, recorded through setFailed(OperationElement), are reported
        // here. The memo-wide isFailed() flag is not read. For example, if memo A of type "x"
        // failed {c1, c2} and memo B of type "y" failed {c1}, the map becomes c1 -> [x, y] and c2
        // -> [x], in HashMap iteration order.
        for (Iterator auxIter = getIterator(); auxIter.hasNext();)
        {
            AuxFileInfo auxInfo = (AuxFileInfo) auxIter.next();
            AuxFileInfoMemo memo = getMemo(auxInfo);
            if (memo != null)
            {
                Collection failedElements = memo.getFailedElements();
                if (!ObjectUtil.isEmpty(failedElements))
                {
                    String auxFileType = memo.getAuxFileType();
                    for (Iterator iterator = failedElements.iterator(); iterator.hasNext();)
                    {
                        CADIdentifier cadId = (CADIdentifier) iterator.next();
                        ArrayList<String> auxFileTypes = cadIdToAuxFileType.get(cadId);
                        if (auxFileTypes == null)
                        {
                            auxFileTypes = new ArrayList<String>();
                        }
                        auxFileTypes.add(auxFileType);
                        // Putting back a list that is already stored for this key is harmless, and
                        // the put stores the list the first time the identifier is seen.
                        cadIdToAuxFileType.put(cadId, auxFileTypes);
                    }
                }
            }
        }

        // Show alert
        if (cadIdToAuxFileType.size() > 0)
        {
            String[] msgColumns = {LBL_COLUMN_MODEL, LBL_AUX_FILE_TYPES};
            DetailMessageData detailMessage = new DetailMessageData(
                                                               MSG_AUX_FILE_GEN_FAILED_DETAIL,
                                                               msgColumns);
            for (Iterator iter = cadIdToAuxFileType.keySet().iterator(); iter.hasNext();)
            {
                CADIdentifier cadID = (CADIdentifier) iter.next();
                ArrayList<String> auxFileTypes = cadIdToAuxFileType.get(cadID);
                // The collected types become one cell, so c1 from the example above shows as "x,
                // y".
                String auxFileType = StringUtil.join(auxFileTypes.iterator(), ", ");
                detailMessage.addRowDataInDetailTable(new Object[] {cadID, auxFileType});
            }
            // The headline text comes from the resource bundle, while the table is passed as
            // detail data with ERROR severity.
            ServiceManager sm = ServiceManagerHolder.get();
            String message = sm.getResourceBundle().getString(MSG_AUX_FILE_GEN_FAILED);
            sm.getAlertHandler().alert(AlertHandler.ERROR, message, detailMessage);
        }
    }

}
