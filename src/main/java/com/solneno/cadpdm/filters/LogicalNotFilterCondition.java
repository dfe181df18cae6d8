/*
 * Inverts one wrapped condition in three-valued logic, turning TRUE into FALSE and FALSE into
 * TRUE. UNKNOWN passes through unchanged, and the result is also UNKNOWN when no wrapped condition
 * is set. Exceptions from the wrapped condition propagate to the caller.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterCondition;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class LogicalNotFilterCondition extends AbstractOperationElementFilterCondition
{
	private OperationElementFilterCondition _condition = null;
	
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem ) throws CADPDMException
	{
		ThreeState result = ThreeState.UNKNOWN;
		
		// The condition stays null until setCondition is called, and setCondition(null) returns to
		// that state.
		if ( _condition != null )
		{
			ThreeState c = _condition.evaluate( parent, rel, elem );
			
			if ( c.isTrue() )
			{
				result = ThreeState.FALSE;
			}
			else if ( c.isFalse() )
			{
				result = ThreeState.TRUE;
			}
		}
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "LogicalNotFilterCondition: ", result);
		return result;
	}
	
	public OperationElementFilterCondition getCondition()
	{
		return _condition;
	}
	
	public void setCondition( OperationElementFilterCondition condition )
	{
		_condition = condition;
	}
}  // LogicalNotFilterCondition
