/*
 * Variant of the save column used for bulk import; it computes the stamp comparison by calling
 * isNewVersionInCAD with an extra true argument.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;

public class NewVersionInCADColumnModelBulkImport extends NewVersionInCADColumnModelSave {

	protected StampComparison getStampComparison(OperationElement elem) throws CADPDMException {
		return elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem,true);
	}

}
