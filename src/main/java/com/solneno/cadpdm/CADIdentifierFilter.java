/*
 * Maps an object to the CADIdentifier of the OperationElement it must be, and returns null for a
 * null argument.
 */
package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;

/**
 * Filters OperationElements for CADIdentifier.
 */
public class CADIdentifierFilter implements ObjectFilter {

	@Override
    public Object filter(Object obj) {
		Object result = null;
		if (obj != null) {
			try {
				result = ((OperationElement)obj).getCADIdentifier();
			} catch (ClassCastException e) {
				// Any argument that is not an OperationElement counts as a caller error and is
				// rethrown with the cast failure as its cause.
				throw new ProgrammerException("obj is not an OperationElement", e);
			}
		}
		return result;
	}
}
