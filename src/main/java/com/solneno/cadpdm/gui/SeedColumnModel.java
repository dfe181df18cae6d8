/*
 * Read-only String column that shows each operation element's seed as text.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Seed;
import com.solneno.cadpdm.ServiceManagerHolder;

public class SeedColumnModel extends DefaultOperationCollectionColumnModel {

    private static final String LABEL_TITLE =  "com.solneno.cadpdm.gui.SeedColumnModel.lblTitle";

    /**
     * Constructor.
     */
    public SeedColumnModel() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, false);
    }

    @Override
    protected Object getValueByElement(OperationElement elem) {
        Seed s = elem.getSeed();
        // Elements without a seed show an empty cell.
        return (s == null ? null : s.toString());
    } // getValueByElement

} // class SeedColumnModel
