/*
 * Drops elements known to be in CAD by returning null and passes the others back unchanged. It
 * throws ProgrammerException when the CAD state is unknown, and throws ClassCastException for
 * objects that are not OperationElement.
 */
package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;
import com.solneno.util.ThreeState;

/**
 * This filter removes elements that are in CAD.
 */
public class InCADFilter implements ObjectFilter {

	/**
	 * @see com.solneno.util.ObjectFilter#filter(Object)
	 */
	public Object filter(Object obj) {
		OperationElement elem = (OperationElement)obj;
		ThreeState inCAD = elem.isInCAD();
		if (inCAD.isTrue()) {
			obj = null;
		} else if (inCAD.isUnknown()) {
			throw new ProgrammerException("Unknown state");
		}
		return obj;
	}

}
