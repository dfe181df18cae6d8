/*
 * Classifies the relation between parent and element. It answers TRUE when the relation code is
 * one of the listed not-required kinds, FALSE for any other code, and UNKNOWN when no relation is
 * given. The membership code counts only when isDrawing reports the element as a drawing.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.RelationType;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class NotRequiredRelationFilterCondition extends AbstractOperationElementFilterCondition
{
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		ThreeState result = ThreeState.UNKNOWN;
		
		if ( rel != null )
		{
			// Only the numeric relation code is compared, and the parent is never consulted.
			int relCode = rel.getRelationCode();
			
			// relation codes that are not required; code 10 only for drawings
			if ( relCode == RelationType.SUPPRESSED_INT ||
				relCode == RelationType.NON_MASTER_INT ||
				relCode == RelationType.REFERENCE_INT ||
				relCode == RelationType.LAYOUT_INT ||
				relCode == RelationType.INTERCHANGE_ASSEMBLY_INT ||
				( relCode == RelationType.MEMBERSHIP_INT && isDrawing( elem ) ) )
			{
				result = ThreeState.TRUE;
			}
			else
			{
				result = ThreeState.FALSE;
			}
		}
		LogHolder.log(4, "NotRequiredRelationFilterCondition: ", result);
		return result;
	}
}  // NotRequiredRelationFilterCondition
