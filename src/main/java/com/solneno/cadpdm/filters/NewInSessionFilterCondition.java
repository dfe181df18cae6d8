/*
 * Answers TRUE when the CAD comparison marks the element as fresh, and FALSE otherwise. A
 * CADPDMException is logged as an error rather than rethrown, and the result is UNKNOWN.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class NewInSessionFilterCondition extends AbstractOperationElementFilterCondition
{
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		ThreeState result = ThreeState.UNKNOWN;
		try
		{
			// elem is dereferenced here without a null check.
			if ( elem.getPDMInfo().getStampInfo().isNewVersionInCAD( elem ).isFresh() )
			{
				result = ThreeState.TRUE;
			}
			else
			{
				result = ThreeState.FALSE;
			}
		}
		catch ( CADPDMException e )
		{
			LogHolder.log( Log.ERROR, "Error occured while checking new status for model", e );
		}
		return result;
	}
}  // NewInSessionFilterCondition
