/*
 * Like the immediate-CAD master-name column, with its own bundle title, but passes true for both
 * flags to MasterComparableColumnModel.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

public class MasterNameUltimateCADColumnModel extends MasterComparableColumnModel {

    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.MasterNameUltimateCADColumnModel.lblTitle";

    public MasterNameUltimateCADColumnModel() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true, true);
    }
}
