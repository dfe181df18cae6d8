/*
 * Supplies a table column that shows the CAD name of the master an operation element depends on.
 * Master elements, and elements without a master dependency, yield null.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;

public class MasterNameColumnModel extends DefaultOperationCollectionColumnModel {

    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.MasterNameColumnModel.lblTitle";

    public MasterNameColumnModel() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
    }

    protected Object getValueByElement(OperationElement elem) {
        String result = null;
        // A master element yields null even if it has a dependency.
        if (!elem.isMaster()) {
            CADIdentifier id = elem.getMasterDependency();
            if (id != null) {
                result = id.getCADName();
            }
        }
        return result;
    }
}
