/*
 * Answers TRUE when the CAD comparison reports the element as NEWER than its stamp records, and
 * FALSE for any other outcome. A CADPDMException is logged as an error and becomes UNKNOWN.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class ModifiedInSessionFilterCondition extends AbstractOperationElementFilterCondition
{
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		ThreeState result = ThreeState.UNKNOWN;
		try
		{
			// elem is used without a null check, so callers must pass a non-null element.
			if ( elem.getPDMInfo().getStampInfo().isNewVersionInCAD( elem ) == StampComparison.NEWER )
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
			LogHolder.log( Log.ERROR, "Error occured while checking the local modification", e );
		}
		return result;
	}
}  // ModifiedInSessionFilterCondition
