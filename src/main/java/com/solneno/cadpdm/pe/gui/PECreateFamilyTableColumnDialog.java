package com.solneno.cadpdm.pe.gui;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcSession.Session;
import com.ptc.pfc.pfcUI.MessageButton;
import com.ptc.pfc.pfcUI.MessageButtons;
import com.ptc.pfc.pfcUI.MessageDialogOptions;
import com.ptc.pfc.pfcUI.MessageDialogType;
import com.ptc.pfc.pfcUI.pfcUI;
import com.solneno.cadpdm.CADException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Asks the user whether a new column should be added to a family table, offering Ignore, Yes, No
 * and Cancel.
 */
public class PECreateFamilyTableColumnDialog
{

    private static final String TITLE_CREATE_FAMILY_TABLE_COLUMN = "com.solneno.cadpdm.pe.gui.PECreateFamilyTableColumn.lblTitle";
    private static final String MSG_CREATE_FAMILY_TABLE_COLUMN = "com.solneno.cadpdm.pe.gui.PECreateFamilyTableColumn.msgQuestion";

    public PECreateFamilyTableColumnDialog()
    {

    }

    /**
     * 
     * @param topCADId the top CAD identifier which is the top assembly
     * @param childCADId the child CAD identifier whose parent will get the new column created within its family table.
     * @param listOfIdentifierToNeverAskAgainToCreateColumn the collection of CAD parent identifiers that have been
     *            selected with the IGNORE button in order to NOT create the column parameter.
     * @return true if the column is to be created, false if otherwise.
     * @throws jxthrowable
     * @throws ProgrammerException
     * @throws UserCancelException
     * @throws CADException
     */
    public boolean showInsertFamilyTableColumnDialog(CADIdentifier topCADId,
                                                     CADIdentifier childCADId,
                                                     Collection<CADIdentifier> listOfIdentifierToNeverAskAgainToCreateColumn) throws jxthrowable, CADException,
                                                                                                                              ProgrammerException,
                                                                                                                              UserCancelException
    {
        boolean result = false;

        ServiceManager sm = ServiceManagerHolder.get();

        OperationMonitor om = sm.getOperationMonitor();

        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        // The operation monitor is disabled before the modal dialog opens, and this method never
        // enables it again.
        om.disable();

        String title = rb.getString(TITLE_CREATE_FAMILY_TABLE_COLUMN);

        Session session = PEServiceManagerHolder.get().getSession();

        MessageDialogOptions mdo = pfcUI.MessageDialogOptions_Create();
        mdo.SetDialogLabel(title);

        MessageButtons mbs = MessageButtons.create();

        mbs.append(MessageButton.MESSAGE_BUTTON_IGNORE);
        mbs.append(MessageButton.MESSAGE_BUTTON_YES);
        mbs.append(MessageButton.MESSAGE_BUTTON_NO);
        mbs.append(MessageButton.MESSAGE_BUTTON_CANCEL);

        mdo.SetButtons(mbs);

        mdo.SetDefaultButton(MessageButton.MESSAGE_BUTTON_YES);

        MessageDialogType mdt = MessageDialogType.MESSAGE_INFO;

        mdo.SetMessageDialogType(mdt);

        String msg = rb.getString(MSG_CREATE_FAMILY_TABLE_COLUMN);

        // The child identifier fills the first placeholder of the message and the top identifier
        // the second, so the bundle text must use them in that order.
        msg = StringUtil.replace(msg, new Object[] { childCADId.getCADIdForMessage(), topCADId.getCADIdForMessage() });

        MessageButton mb = session.UIShowMessageDialog(msg, mdo);

        // The cases below match the integer values of the MessageButton constants rather than the
        // constants themselves, so they rely on those values staying the same.
        int test = mb.getValue();

        switch (test)
        {
            case 2: // Yes
                result = true;
                break;

            case 3: // No
                result = false;
                break;

            // Ignore records the top identifier, not the child, in the caller's collection; adding
            // the same top twice depends on the kind of collection passed in.
            case 6: // Ignore
                listOfIdentifierToNeverAskAgainToCreateColumn.add(topCADId);
                result = false;
                break;

            // Cancel stops the whole operation with UserCancelException instead of returning
            // false.
            case 1: // Cancel
                result = false;
                throw new UserCancelException();

            // Any other button value counts as No.
            default:
                result = false;
                break;
        }

        return result;
    }
}
