/*
 * Checks a check-out collection's operands: each must be an assembly with an existing master
 * dataset, and at most one may be present. validate defers to validateSimplifiedRep, which stops
 * at the first failing element with an alert or a log entry, then refuses the whole set when more
 * than one element passed.
 */
package com.solneno.ipemsoa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.util.Iterator;

public class CheckOutSimplifiedRepValidator extends AbstractValidator {

    private static final String MSG_CHECKOUT_SIMPREP_INSTANCE = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimprepInstance";
    private static final String MSG_CHECKOUT_SIMPREP_NON_ASSEMBLY = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimprepNonAssembly";
    private static final String MSG_CHECKOUT_SIMPREP_MULTIPLE = "com.solneno.ipemsoa.gui.FolderTreeDialog.msgCheckoutSimprepMultiple";
    private CheckOutCollection _checkOutCollection = null;

    public CheckOutSimplifiedRepValidator(CheckOutCollection checkOutCollection) {
        _checkOutCollection = checkOutCollection;
    }

    /**
     * A CADPDMException is logged at ERROR level and the method then returns true, so such a
     * failure does not block the check-out.
     */
    public boolean validate() {
        boolean result = true;

        try {
            if (validateSimplifiedRep())
                result = true;
            else
                result = false;
        } catch (CADPDMException e) {
            LogHolder.log(Log.ERROR, e.getLocalizedMessage());
            result = true;
        }
        return result;
    }

    private boolean validateSimplifiedRep() throws CADPDMException {
        ServiceManager sm = null;
        AlertHandler ah = null;
        CheckOutElement elem = null;
        Dataset ds = null;
        int simpRepAsmCount = 0;
        int simpRepCount = 0;

        sm = ServiceManagerHolder.get();
        ah = sm.getAlertHandler();
        // Returning inside the loop means elements after the first rejected one are never
        // examined.
        for( Iterator iter = IteratorHelper.newOperandIterator( _checkOutCollection.getIterator() ); iter.hasNext(); ) {
            elem = (CheckOutElement) iter.next();
            if (!PEModelHelper.isAssembly(elem)) {
                ah.alert(AlertHandler.ERROR, MSG_CHECKOUT_SIMPREP_NON_ASSEMBLY);
                return false;
            }
            ds = SOADatasetHelper.getExistingDataset(elem);
            // A missing dataset is only logged; unlike the other rejections, no alert reaches the
            // user.
            if (ds == null) {
                LogHolder.log(Log.ERROR, "Dataset for " + elem + " could not be found");
                return false;
            }
            if (!SOADatasetHelper.isMaster(ds)) {
                ah.alert(AlertHandler.ERROR, MSG_CHECKOUT_SIMPREP_INSTANCE);
                return false;
            }
            simpRepAsmCount++;
            simpRepCount++;
        }

        // Both counters grow together, once per accepted element: two master assemblies give 2 and
        // 2, which raises the INFO alert and returns false, while one gives 1 and 1 and passes, as
        // does an empty collection.
        if (simpRepAsmCount > 0 && simpRepCount > 1) {
            ah.alert(AlertHandler.INFO, MSG_CHECKOUT_SIMPREP_MULTIPLE);
            return false;
        }

        return true;
    }
}
