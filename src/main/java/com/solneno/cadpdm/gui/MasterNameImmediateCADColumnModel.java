/*
 * Defines a master-name column whose title comes from the resource bundle, passing true and false
 * as the flags to MasterComparableColumnModel.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

public class MasterNameImmediateCADColumnModel extends MasterComparableColumnModel {

    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.MasterNameImmediateCADColumnModel.lblTitle";

    public MasterNameImmediateCADColumnModel() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true, false);
    }
}
