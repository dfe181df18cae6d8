/*
 * Builds the detail tables shown after an update-style check-out: a table of completed models, an
 * optional table of skipped models, and then any detail messages from a chained post-processing
 * printer. It extends CheckOutPrinter and reads the check-out result, the operation collection and
 * the completed collection through inherited accessors. Each row pairs an element's display name
 * with a model identifier. For non-native CAD models, that identifier is replaced by the element's
 * non-native id string when that string is non-empty. Message texts and update notes come from the
 * service manager's resource bundle.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.CheckOutResult;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.printers.CheckOutPrinter;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;

public class UpdatePrinter extends CheckOutPrinter {

    /**
     * Resource-bundle keys; the four completion keys go to the superclass constructor in the order
     * completed, zero, detail, detail-zero.
     */
    private static final String MSG_COMPLETED = "com.solneno.cadpdm.printers.UpdatePrinter.msgCompleted";
    private static final String MSG_COMPLETED_DETAIL = "com.solneno.cadpdm.printers.UpdatePrinter.msgCompletedDtl";
    private static final String MSG_COMPLETED_ZERO = "com.solneno.cadpdm.printers.UpdatePrinter.msgCompletedZero";
    private static final String MSG_COMPLETED_DETAIL_ZERO = "com.solneno.cadpdm.printers.UpdatePrinter.msgCompletedDtlZero";
    private static final String LBL_COLUMN_MODEL = "com.solneno.cadpdm.printers.UpdatePrinter.lblColumnHeaderModel";
    private static final String LBL_COLUMN_OBJECT = "com.solneno.cadpdm.printers.UpdatePrinter.lblColumnHeaderObject";
    private static final String LBL_COLUMN_UPDATE_NOTE = "com.solneno.cadpdm.printers.UpdatePrinter.lblColumnHeaderUpdateNote";
    /**
     * Text for the third column of the completed table: the in-session key when the element
     * reports it is in CAD, the on-disk key otherwise.
     */
    private static final String LBL_COLUMN_UPDATE_NOTE_INSESSION = "com.solneno.cadpdm.printers.UpdatePrinter.lblColumnHeaderUpdateNoteInSession";
    private static final String LBL_COLUMN_UPDATE_NOTE_ONDISK = "com.solneno.cadpdm.printers.UpdatePrinter.lblColumnHeaderUpdateNoteOnDisk";

    /**
     * Heading key for the skipped table, formatted with one argument: the number of skipped
     * identifiers.
     */
    private static final String MSG_SKIPPED = "com.solneno.cadpdm.printers.UpdatePrinter.msgSkipped";

    public UpdatePrinter(CheckOutResult cr, MessagePrinter postPrinter) {
        super(cr, MSG_COMPLETED, MSG_COMPLETED_ZERO, MSG_COMPLETED_DETAIL, MSG_COMPLETED_DETAIL_ZERO, postPrinter);
    }

    /**
     * Assembles the list in a fixed order: the completed table first (always added, possibly with
     * no columns), the skipped table only when one was built, and the post printer's messages
     * last.
     */
    public ArrayList<DetailMessageData> getDetailMessages() {
        ArrayList<DetailMessageData> result = new ArrayList<DetailMessageData>();

        //get detail table for modified CAD
        DetailMessageData completeDetailMsgData = buildTableForCompletedCollection();
        result.add(completeDetailMsgData);

        //get detail table for skipped CAD
        DetailMessageData skipDetailMsgData = buildTableForSkippedCollection();
        // The skipped builder returns null when there is no check-out result or nothing was
        // skipped; this test adds only a built table.
        if (!ObjectUtil.isEmpty(skipDetailMsgData)) {
            result.add(skipDetailMsgData);
        }

        // Add detailed messages for post processing.
        if (_postPrinter != null) {
            result.addAll(_postPrinter.getDetailMessages());
        }

        return result;
    }

    /**
     * The heading counts every skipped identifier, so three skipped give the argument 3. A row is
     * added only for identifiers that have an element in the operation collection, so the table
     * can list fewer rows than the heading states. With no operation collection, the table has its
     * headers but no rows.
     */
    private DetailMessageData buildTableForSkippedCollection() {
        DetailMessageData result = null;

        CheckOutResult cr = getCheckOutResult();
        if (cr != null && !ObjectUtil.isEmpty(cr.skippedCheckOut)) {

            Object[] args = { new Integer(cr.skippedCheckOut.size()) };
            ServiceManager sm = ServiceManagerHolder.get();
            ResourceBundle rb = sm.getResourceBundle();
            String msg = StringUtil.replace(rb, MSG_SKIPPED, args);

            String[] columnHeadersName = { LBL_COLUMN_OBJECT, LBL_COLUMN_MODEL };
            DetailMessageData dtlMsgDataForSkippedCollection = new DetailMessageData(msg, columnHeadersName);

            OperationCollection c = getOperationCollection();
            if (c != null) {
                Iterator iter = cr.skippedCheckOut.iterator();

                while (iter.hasNext()) {
                    CADIdentifier cadId = (CADIdentifier) iter.next();
                    Object cadIdForDisplay = cadId;
                    CheckOutElement opElem = (CheckOutElement) c.get(cadId);
                    if (opElem != null) {
                        // For a non-native CAD type, the cell shows the element's non-native id
                        // string when it is non-empty; otherwise the CADIdentifier object itself
                        // stays as the cell value.
                        if (!cadId.getCADType().isNativeCAD()) {
                            String fileName = opElem.getCadIdStringForNonNativeModel();
                            if (!ObjectUtil.isEmpty(fileName)) {
                                cadIdForDisplay = fileName;
                            }
                        }

                        // Same display-name settings as the completed table, so both tables name
                        // objects alike.
                        OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(opElem, false, true);
                        String displayName = displayNameFormat.getDisplayName(true);
                        Object[] rowValues = { displayName, cadIdForDisplay };
                        dtlMsgDataForSkippedCollection.addRowDataInDetailTable(rowValues);
                    }
                }
            }

            result = dtlMsgDataForSkippedCollection;
        }

        return result;
    }

    /**
     * Walks the superclass's completed collection. Because the loop condition also tests c, a
     * missing operation collection ends the loop at once, and identifiers without an element are
     * passed over. If no row was added, the method returns a table with the detail message and no
     * columns instead of an empty three-column table.
     */
    private DetailMessageData buildTableForCompletedCollection() {
        DetailMessageData result = null;

        String msg = getAlertMessageDetail();
        String[] columnHeadersName = { LBL_COLUMN_OBJECT, LBL_COLUMN_MODEL, LBL_COLUMN_UPDATE_NOTE };
        DetailMessageData dtlMsgDataForCompleteCollection = new DetailMessageData(msg, columnHeadersName);

        OperationCollection c = getOperationCollection();

        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        // Used only to tell whether any row was added, so identifiers that collapse into one entry
        // do not change the outcome.
        Collection completedModified = new HashSet();
        Collection completed = super.getCompletedCollection();
        for (Iterator iter = completed.iterator(); c != null && iter.hasNext();) {
            CADIdentifier cadId = (CADIdentifier) iter.next();

            Object cadIdForDisplay = cadId;
            CheckOutElement opElem = (CheckOutElement) c.get(cadId);
            if (opElem != null) {
                if (!cadId.getCADType().isNativeCAD()) {
                    String fileName = opElem.getCadIdStringForNonNativeModel();
                    if (!ObjectUtil.isEmpty(fileName)) {
                        cadIdForDisplay = fileName;
                    }
                }
                completedModified.add(cadIdForDisplay);
                OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(opElem, false, true);
                String displayName = displayNameFormat.getDisplayName(true);
                // A true in-CAD flag selects the in-session note; any other value selects the
                // on-disk note.
                boolean isInSession = opElem.isInCAD().isTrue();
                if (isInSession) {
                    Object[] rowValues = { displayName, cadIdForDisplay, rb.getString(LBL_COLUMN_UPDATE_NOTE_INSESSION) };
                    dtlMsgDataForCompleteCollection.addRowDataInDetailTable(rowValues);
                } else {
                    Object[] rowValues = { displayName, cadIdForDisplay, rb.getString(LBL_COLUMN_UPDATE_NOTE_ONDISK) };
                    dtlMsgDataForCompleteCollection.addRowDataInDetailTable(rowValues);
                }
            }
        }

        // Example: three completed identifiers, none found in the operation collection, leave this
        // set empty, so the column-less table is returned.
        if (ObjectUtil.isEmpty(completedModified)) {
            String[] columnHeaders = StringUtil.EMPTY_STRING_ARRAY;
            DetailMessageData dtlMsgDataForEmptyCollection = new DetailMessageData(msg, columnHeaders);
            result = dtlMsgDataForEmptyCollection;
        } else {
            result = dtlMsgDataForCompleteCollection;
        }

        return result;
    }
}
