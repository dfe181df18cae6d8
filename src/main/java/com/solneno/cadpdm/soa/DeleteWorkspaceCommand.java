/*
 * Deletes the current cache workspace after a sequence of checks shown to the user.
 * validateWorkSpaceForDelete runs four dialogs in a fixed order: files still in session, models
 * reserved by the user, models with a newer version in CAD, and a final confirmation. The first
 * three scan the operation collection or the workspace manager into a DetailMessageData table.
 * displayAlert shows a dialog only when that table has rows; otherwise it returns the
 * NO_ALERT_DISPLAYED sentinel. Only when the checks pass does invokeCommand switch to the default
 * workspace, delete the previous one and refresh the workspace list.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.LogHolder;
import com.solneno.util.StringUtil;

import java.util.Iterator;
import java.util.ResourceBundle;

public class DeleteWorkspaceCommand extends AbstractCurrentWorkspaceCommand
{
    protected static final String LABEL_BUTTON_YES =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblBtnYes";
    protected static final String LABEL_BUTTON_OK =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblBtnOK";
    protected static final String LABEL_BUTTON_NO =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblBtnNo";
    protected static final String LABEL_COLUMN_OBJECT =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblColObject";
    protected static final String LABEL_COLUMN_MODEL =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblColModel";
    protected static final String LABEL_COLUMN_FILENAME =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblColFileName";
    protected static final String LABEL_COLUMN_FILE =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.lblColFile";
    protected static final String MSG_CHECKEDOUT_MODELS_DETAILS =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgCheckedOutModelsDetailsHeader";
    protected static final String MSG_CHECKEDOUT_MODELS_DETAILED_MESSAGE =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgCheckedOutModelsDetails";
    protected static final String MSG_MODIFIED_MODELS_DETAILS =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgModifiedModelsDetailsHeader";
    protected static final String MSG_MODIFIED_MODELS_DETAILED_MESSAGE =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgModifiedModelsDetails";
    protected static final String MSG_INSESSION_MODELS_DETAILS =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgInSessionModelsDetailsHeader";
    protected static final String MSG_INSESSION_MODELS_DETAILED_MESSAGE =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgInSessionModelsDetails";
    protected static final String MSG_DELETION_DETAILED_MESSAGE =
        "com.solneno.cadpdm.soa.DeleteWorkspaceCommand.msgDeletionDetails";
    /**
     * This value must differ from every button index the alert handler returns, because callers
     * compare the choice both against it and against 0.
     */
    protected static final int NO_ALERT_DISPLAYED = 99;
    /**
     * Scanned for reserved and modified models; the in-session check reads the workspace manager
     * instead.
     */
    OperationCollection _operationCollection = null;

    public DeleteWorkspaceCommand(OperationCollection operationCollection)
    {
        super();
        this._operationCollection = operationCollection;
    }
    @Override
    protected void invokeCommand()
    {
        CacheWorkspaceManager workspaceManager;
        CADOperationHandler cadOperationHandler;
        String deleteWorkspace;
        try
        {
            workspaceManager = _serviceManager.getCacheWorkspaceManager();
            cadOperationHandler = _serviceManager.getCADOperationHandler();
            // The name is captured before the switch, because afterwards the current workspace is
            // the default one.
            deleteWorkspace = workspaceManager.getCurrentWorkspaceName();
            if(validateWorkSpaceForDelete())
            {
                //Set the workspace as default so that current one can be deleted
                workspaceManager.setCurrentWorkspace(workspaceManager.getDefaultWorkspaceName());
                cadOperationHandler.setCurrentWorkspace(workspaceManager);
                // The workspace list is re-read only after a successful delete, while the handler
                // is told about the workspace again either way.
                if(workspaceManager.deleteWorkspace(deleteWorkspace))
                {
                    workspaceManager.getWorkSpaces(true);
                }
                cadOperationHandler.setCurrentWorkspace(workspaceManager);
            }
        }
        catch (CADPDMException e)
        {
            // Errors are logged and not rethrown, and one raised after the switch leaves the
            // default workspace current.
            LogHolder.log(e);
        }
    }
    @Override
    protected void postExecute()
    {
    }
    
     /**
      * Any in-session or reserved model blocks deletion, whatever button is pressed. For modified
      * models, 0 (Yes, listed first) accepts and skips the final confirmation, and any other
      * answer aborts. With nothing modified, the final confirmation decides, again with 0 meaning
      * yes.
      */
     protected boolean validateWorkSpaceForDelete()
    {
      int choice = displayModelsInSessionAlert();
      if(choice != NO_ALERT_DISPLAYED)
      {
        return false;
      }
      choice = displayCheckedOutModelsAlert();
      if(choice != NO_ALERT_DISPLAYED)
      {
        return false;
      }
      choice = displayModifiedModelsAlert();
      // For example, a modified-models alert answered 1 (No) returns false here, while an answer
      // of 0 passes this test and returns true on the next.
      if((choice != NO_ALERT_DISPLAYED) && (choice != 0 ))
      {
        return false;
      }
      if (choice == 0)
      {
        return true;
      }
      choice = confirmWorkSpaceDeletion();
      if(choice == 0) return true;
      else
      return false;
    }
    
    /**
     * The rows come from elements that the PDM handler reports as reserved by the user. Only an OK
     * button is offered, so a shown alert always stops the deletion.
     */
    protected int displayCheckedOutModelsAlert()
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        Registry r = ServiceManagerHolder.get().getRegistry();
        String[] columnHeaders =
        { rb.getString(LABEL_COLUMN_MODEL), rb.getString(LABEL_COLUMN_OBJECT) };
        DetailMessageData detailMessageData =
            new DetailMessageData(rb.getString(MSG_CHECKEDOUT_MODELS_DETAILS), columnHeaders);
        // A failing reservation check is logged and the remaining elements are still checked.
        Iterator<OperationElement> iterator = _operationCollection.getIterator();
        String[] detailsRow = null;
        while (iterator.hasNext())
        {
            OperationElement elem = iterator.next();
            try
            {
                if (ServiceManagerHolder.get().getPDMOperationHandler().isReservedByUser(elem))
                {
                    detailsRow = new String[2];
                    detailsRow[0] = r.getModelDisplayName(elem);
                    detailsRow[1] = elem.getCADIdentifier().getCADIdForMessage();
                    detailMessageData.addRowDataInDetailTable(detailsRow);
                }
            }
            catch (CADPDMException e)
            {
                LogHolder.log(e);
            }
        }
        return displayAlert(rb.getString(MSG_CHECKEDOUT_MODELS_DETAILED_MESSAGE), detailMessageData,
                new String[]
                    { rb.getString(LABEL_BUTTON_OK) });
    }
    /**
     * Lists the elements whose stamp comparison reports NEWER in CAD. An exception for one element
     * is logged and the scan goes on.
     */
    protected int displayModifiedModelsAlert()
    {
       Iterator<OperationElement> iterator = _operationCollection.getIterator();
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        String[] columnHeaders =
        { rb.getString(LABEL_COLUMN_MODEL), rb.getString(LABEL_COLUMN_FILE) };
        DetailMessageData detailMessageData =
            new DetailMessageData(rb.getString(MSG_MODIFIED_MODELS_DETAILS), columnHeaders);

        String[] detailsRow = null;

        while (iterator.hasNext())
        {
            OperationElement elem = iterator.next();
            try
            {
              StampComparison compare = elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
                if (compare == StampComparison.NEWER)
                {
                    detailsRow = new String[2];
                    detailsRow[0] = elem.toPDMDisplayString();
                    detailsRow[1] = elem.getCADIdentifier().getCADIdForMessage();
                    detailMessageData.addRowDataInDetailTable(detailsRow);
                }
            }
            catch (CADPDMException e)
            {
               LogHolder.log(e);
            }
        }

        // The current workspace name is substituted into the resource message, so the dialog names
        // the workspace about to be deleted.
        String message = StringUtil.replace ( rb,MSG_MODIFIED_MODELS_DETAILED_MESSAGE, new String[]{ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspaceName()});
        return displayAlert(message,
                detailMessageData, new String[]
                    { LABEL_BUTTON_YES, LABEL_BUTTON_NO });
    }
    /**
     * Generates the metadata so that an alert message is displayed to the user
     * with the list of files in session for the current workspace.
     * 
     * @return alert selection made by the user.
     */
    protected int displayModelsInSessionAlert()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        CacheWorkspaceManager workspaceManager = sm.getCacheWorkspaceManager();

        String[] columnHeaders =
        { rb.getString(LABEL_COLUMN_FILE) };
        DetailMessageData detailMessageData =
                new DetailMessageData(rb.getString(MSG_INSESSION_MODELS_DETAILS), columnHeaders);

        String[] detailsRow = null;
        // Each in-session file becomes one single-column row, using its string form.
        Iterator iterator = workspaceManager.getInSessionFiles(workspaceManager.getCurrentWorkspaceName()).iterator();
        while (iterator.hasNext())
        {
            detailsRow = new String[1];
            detailsRow[0] = iterator.next().toString();
            detailMessageData.addRowDataInDetailTable(detailsRow);
        }

        // An empty file list means no dialog and a sentinel return, which lets the next check run.
        return displayAlert(rb.getString(MSG_INSESSION_MODELS_DETAILED_MESSAGE), detailMessageData,
            new String[] { LABEL_BUTTON_OK });
    }
    
    
    /**
     * Unlike the other alerts, this one is always shown, because it has no table that could be
     * empty.
     */
    protected int confirmWorkSpaceDeletion()
    {
     ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
      AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
      
      String message = StringUtil.replace ( rb,MSG_DELETION_DETAILED_MESSAGE, new String[]{ServiceManagerHolder.get().getCacheWorkspaceManager().getCurrentWorkspaceName()});
      // The caller compares the result with 0, which by the order of this array is Yes.
      return ah.confirm(AlertHandler.INFO, message,
              new String[]
          { LABEL_BUTTON_YES, LABEL_BUTTON_NO });
    }
    /**
     * Shows an alert only when the detail table has rows.
     *
     * @param key
     * @param detailMessageData
     * @param buttonKeys
     * @return alert selection made by the user, or NO_ALERT_DISPLAYED.
     */
    protected int displayAlert(String key, DetailMessageData detailMessageData, String[] buttonKeys)
    {
        // The choice stays the sentinel when the table is empty, so no dialog appears and callers
        // treat the check as passed.
        int choice = NO_ALERT_DISPLAYED;
        if (detailMessageData.getTableSize() > 0)
        {
            AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
            choice = ah.confirm(AlertHandler.INFO, key, detailMessageData, buttonKeys);
        }
        return choice;
    }
}
