/*
 * Answers TRUE when PDM holds a newer or updated revision of the element than CAD, FALSE
 * otherwise, and UNKNOWN for a null element.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.util.ThreeState;

public class LaterRevisionFilterCondition extends AbstractOperationElementFilterCondition
{
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem ) throws CADPDMException
	{
		ThreeState result = ThreeState.UNKNOWN;

		if ( elem != null )
		{
			IManStampInfo stampInfo = (IManStampInfo) elem.getPDMInfo().getStampInfo();
			// A CADPDMException from the comparison is not caught here, so it reaches the caller
			// instead of becoming UNKNOWN.
			StampComparison Stampcomp = stampInfo.isNewRevisionOrNewVersionInPDM( elem );

			if ( Stampcomp.isUpdateRevision() || Stampcomp.isNewerRevision() )
			{
				result = ThreeState.TRUE;
			}
			else
			{
				result = ThreeState.FALSE;
			}
		}

		return result;
	}
}  // LaterRevisionFilterCondition
