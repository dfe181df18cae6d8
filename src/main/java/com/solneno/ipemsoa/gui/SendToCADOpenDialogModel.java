/*
 * Model for the Send To CAD open dialog. Its open handler collects the non-master foreign models
 * the user confirms, validates the selection, removes unselected rows, merges any models from the
 * instruction file, and checks the directory before updating the operation collection. Its own
 * removeUnselected override does nothing, so unselected items are removed only by the explicit
 * superclass call inside the open handler. The set of confirmed non-master foreign models is
 * rebuilt on every open press and made available through a getter.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAOperationHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.FileNotFoundException;
import java.util.HashSet;

public class SendToCADOpenDialogModel extends SimpleOpenDialogModel {
    // ==================================================================
    // ---------------------- serialVersionUID -----------------------
    // ==================================================================
    private static final long serialVersionUID = 1L;

    // ==================================================================
    // ---------------------- Resource Keys -------- --------------------
    // ==================================================================
    private static final String MSG_SLDWORKS_CONFIG_CANNOT_OPENED = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgSldWorksConfigCannotOpened";

    /**
     * This is null until the first open press. Each press replaces it with a new set, which is
     * passed to confirmToOpenForeignNonMaster.
     */
    private HashSet<OperationElement> _nonMasterForeignModelsSelectedForOpen = null;

    /** Constructor 
     * 
     * @param c
     * @param cols
     * @param disableChangeToBOMDiff
     */
    public SendToCADOpenDialogModel(CheckOutCollection c, OperationCollectionColumnModel[] cols, boolean disableChangeToBOMDiff) {
        super(c, cols, disableChangeToBOMDiff);
    }

    /** Intercept the SimpleOpenDiag model's action as we want to open the Send To CAD Workspace.
    *
    * @throws CADPDMException
    * @throws UserCancelException
    * @throws ReportedException
    * @return boolean
    * @see com.solneno.cadpdm.gui.OperationCollectionModel#onOpenButtonPressed()
    */
    @Override
    public boolean onOpenButtonPressed() throws CADPDMException, UserCancelException, ReportedException {
        LogHolder.log(Log.INFO, "PERF: Open Button clicked");
        LogHolder.beginPerfSum();

        _nonMasterForeignModelsSelectedForOpen = new HashSet<OperationElement>();

        SOAOperationHelper.confirmToOpenForeignNonMaster(getOperandIterator(), _nonMasterForeignModelsSelectedForOpen, MSG_SLDWORKS_CONFIG_CANNOT_OPENED);
        boolean isValid = validateSelections();
        // If selection validation fails, the handler returns false before any rows are removed or
        // models merged.
        if (isValid == false) {
            return false;
        }

        // This calls the superclass version directly because this class's own override does
        // nothing.
        super.removeUnselected();
        CheckOutCollection co = null;

        // Models listed in the instruction file, if any
        try {
            // A pause or a missing file is logged and co stays null, so the open goes on with the
            // selected models only.
            co = getInstructionFileModels();
        } catch (UserPauseException | FileNotFoundException e) {
            LogHolder.log(e);
        }

        SOAConfig icfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
        // When getCheckoutEnableDIC is true, setNXJTs runs once for the selected models and again,
        // below, for the instruction-file models.
        if (icfg.getCheckoutEnableDIC()) {
            setNXJTs(); // Masters
        }

        if (!ObjectUtil.isEmpty(co)) // Neither null nor empty: proceed with the instruction file models
        {
            if (icfg.getCheckoutEnableDIC()) {
                setNXJTs(co);
            }

            // copyModels runs only if validateSelection succeeds. If either one fails, the open
            // stops and returns false.
            if (!(validateSelection() && copyModels(co))) {
                return false;
            }
        }

        // The directory check runs whether or not instruction-file models were added.
        if (!validateDirectory()) {
            return false;
        }

        updateOperationCollection();
        
        // Levels are applied only after a successful update; every earlier false return skips both
        // this and updateOperationCollection.
        getSOACheckOutOptionsView().applyLevels();
        return true;
    }

    @Override
    public void removeUnselected() {
        return; // Unselected items are removed only via super.removeUnselected() in onOpenButtonPressed
    }

    /**
     * Returns null if open has not been pressed. Otherwise it returns the field's own set, not a
     * copy.
     */
    public HashSet<OperationElement> getNonMasterForeignModelsSelectedForOpen() {
        return _nonMasterForeignModelsSelectedForOpen;
    }
}
