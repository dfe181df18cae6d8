/*
 * Shows the open dialog for the Send To CAD workspace, built on SimpleOpenDialog with its own
 * SendToCADOpenDialogModel. The static display method either reuses the one held dialog when the
 * user goes back, loading the given collection into its model, or builds a new dialog. It then
 * shows the dialog on the Swing event thread and returns its status after disposing it. The
 * constructor passes the instruction file path and the PSE/active-workspace flag to the model, and
 * okAction adds background-export steps after the base OK handling.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.gui.SOACheckOutCollectionModel;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/** Open dialog, for opening the Send To CAD WorkSpace
 */
public class SendToCADOpenDialog extends SimpleOpenDialog {
    /**
     * One instance shared across display calls. It is never cleared after dispose, so a later
     * go-back call can reuse its model state, and get() returns it.
     */
    private static SendToCADOpenDialog _dialog = null;

    public static boolean display(String title, CheckOutCollection c, boolean disableChangeToBOMDiff, String instructionFile, boolean isSendFromPSEOrActiveWorkspace) throws
                                                                                                                                                                               CADPDMException,
                                                                                                                                                                               InterruptedException,
                                                                                                                                                                               InvocationTargetException {
        boolean result = false;

        // The dialog is reused only when the back flag is set and an earlier dialog exists. The
        // flag is cleared right away, so the next normal call builds a new dialog.
        if (AbstractDialog.goBack() && _dialog != null) {
            AbstractDialog.setBack(false);
            // The background-export choice is copied from the earlier dialog's collection into c
            // before c replaces the model's state; otherwise going back would lose that choice.
            c.setBackgroundExportSelection(((SOACheckOutCollectionModel) _dialog.getOperationCollectionModel()).getCheckOutCollection().isBackgroundExportSelected());
            ((SimpleOpenDialogModel) _dialog.getOperationCollectionModel()).setCollectionToCurrentState(c);
        } else {
            _dialog = new SendToCADOpenDialog(title, c, disableChangeToBOMDiff, instructionFile, isSendFromPSEOrActiveWorkspace);
        }

        GUIUtil.center(_dialog);

        // On the event thread the dialog is raised and activated directly. From any other thread,
        // invokeAndWait blocks until the Runnable returns, so getStatus below runs only after
        // activation.
        if (SwingUtilities.isEventDispatchThread()) {
            GUIUtil.addRelatedWindowAndRaise(_dialog);
            _dialog.activate();
        } else {
            Runnable doDisplay = new Runnable() {
                @Override
                public void run() {
                    // Only the off-thread path sends the operation-monitor message. Errors from
                    // raising or activating are logged inside run, so they do not reach the caller
                    // as InvocationTargetException.
                    _dialog.sendMsgToOperationMonitior();
                    try {
                        GUIUtil.addRelatedWindowAndRaise(_dialog);
                        _dialog.activate();
                    } catch (Exception e) {
                        LogHolder.log(Log.ERROR, e);
                    }
                }
            };

            SwingUtilities.invokeAndWait(doDisplay);
        }

        // The status is read before the window is removed and disposed. After this, _dialog still
        // refers to the disposed instance.
        result = _dialog.getStatus();
        GUIUtil.removeRelatedWindow(_dialog);
        _dialog.dispose();
        return result;
    }

    public SendToCADOpenDialog(String title, CheckOutCollection c, boolean disableChangeToBOMDiff, String instructionFile, boolean isSendFromPSEOrActiveWorkspace) throws
                                                                                                                                                                           CADPDMException {
        super(title, c, disableChangeToBOMDiff);

        // Disable the simplified rep button when BOM diff changes are disabled
        setOpenSimpRepButtonEnabled();

        // Set the instruction file path
        if (_model != null) {
            // The cast relies on _model having been set by createOperationCollectionModel, the
            // only method in this class that assigns it.
            SendToCADOpenDialogModel sendToCAdDlgModel = (SendToCADOpenDialogModel) _model;
            sendToCAdDlgModel.setInstructionFile(instructionFile);
            sendToCAdDlgModel.setIsSendFromPSEOrActiveWorkspace(isSendFromPSEOrActiveWorkspace);
        }
    }

    @Override
    public void setOpenSimpRepButtonEnabled() {
        // This only ever disables the button. When the flag is false, the button keeps whatever
        // state the superclass gave it.
        if (_model.getDisableChangeToBOMDiff()) {
            _btnOpenSimpRep.setEnabled(false);
        }
    }

    @Override
    protected void createOperationCollectionModel(CheckOutCollection c, boolean disableChangeToBOMDiff) {
        // Builds the model with createColumnModels(true).
        OperationCollectionColumnModel[] cols = createColumnModels(true);
        _model = new SendToCADOpenDialogModel(c, cols, disableChangeToBOMDiff);

    }

    /** Hook to let model know not to check the Disp column for the background export.
     * 
     */
    @Override
    protected void okAction() {
        // The base OK handling runs first. The model then clears the display flag for background
        // export and takes the workspace panel's target directory, and the directory is in place
        // before validateBackgroundExport is called.
        super.okAction();

        SendToCADOpenDialogModel model = (SendToCADOpenDialogModel) _model;
        model.uncheckDisplayFlagForBackgroundExport();

        model.setTargetDirectory(_openWorkSpacePanel.getCheckOutCollection().getTargetDirectory());
        model.validateBackgroundExport();
    }

    /**
     * Returns the last dialog built or reused by display, which may already be disposed, or null
     * before display is first called.
     */
    public static SendToCADOpenDialog get() {
        return _dialog;
    }
}
