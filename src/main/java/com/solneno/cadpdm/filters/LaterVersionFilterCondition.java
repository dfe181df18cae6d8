/*
 * Answers TRUE when comparing the element's stamp with PDM reports a newer state or an updated
 * version, and FALSE otherwise. A null element yields UNKNOWN, and so does a CADPDMException
 * during the comparison. That exception is only logged at debug level, so callers never see it.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class LaterVersionFilterCondition extends AbstractOperationElementFilterCondition
{
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		ThreeState result = ThreeState.UNKNOWN;

		if ( elem != null )
		{
			ServiceManagerHolder.get();
			
			try
			{
				IManStampInfo stampInfo = (IManStampInfo) elem.getPDMInfo().getStampInfo();
				
				StampComparison Stampcomp = stampInfo.isNewRevisionOrNewVersionInPDM( elem );

				if ( Stampcomp.isNewer() || Stampcomp.isUpdateVersion() )
				{
					result = ThreeState.TRUE;
				}
				else
				{
					result = ThreeState.FALSE;
				}
			}
			catch ( CADPDMException e)
			{
				// On this path result keeps its UNKNOWN starting value.
				LogHolder.debug( e );
			}
		}
		
		return result;
	}
}  // LaterVersionFilterCondition
