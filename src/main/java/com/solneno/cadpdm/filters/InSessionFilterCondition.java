/*
 * Returns TRUE when the element's isInCAD state is TRUE, and FALSE otherwise, including when that
 * state is UNKNOWN.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ThreeState;

public class InSessionFilterCondition extends AbstractOperationElementFilterCondition {
	@Override
	public ThreeState evaluate(OperationElement parent, CADRelation rel,
			OperationElement elem) {
		ThreeState result = ThreeState.UNKNOWN;
		if (elem.isInCAD().isTrue()) {
			result = ThreeState.TRUE;
		} else {
			result = ThreeState.FALSE;
		}
		return result;
	}
}
