/*
 * Combines child conditions with three-valued AND, evaluated in the order they were added. A FALSE
 * child decides the result at once, TRUE children give TRUE when no FALSE appears, and UNKNOWN
 * children are ignored.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementFilterCondition;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.util.ArrayList;
import java.util.Iterator;

public class LogicalAndFilterCondition extends AbstractOperationElementFilterCondition
{
	private ArrayList _conditions = new ArrayList( 2 );
	
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem ) throws CADPDMException
	{
		ThreeState result = ThreeState.UNKNOWN;
		
		int n = _conditions.size();
		
		// With no children there is nothing to combine, so UNKNOWN is returned without logging.
		if ( n == 0 )
		{
			return result;
		}

		for ( int i = 0; i < n; i++ )
		{
			OperationElementFilterCondition condition = (OperationElementFilterCondition) _conditions.get( i );
			ThreeState c = condition.evaluate( parent, rel, elem );
			
			// Stops at the first FALSE, so later children are not evaluated. For example,
			// [UNKNOWN, TRUE, UNKNOWN] gives TRUE, while [TRUE, FALSE, TRUE] gives FALSE after
			// only two calls.
			if ( c.isFalse() )
			{
				result = ThreeState.FALSE;
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "LogicalAndFilterCondition: ", result);
				return result;
			}
			else if ( c.isTrue() )
			{
				result = ThreeState.TRUE;
			}
		}
		
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "LogicalAndFilterCondition: ", result);
		return result;
	}
	
	public Iterator getConditionIterator()
	{
		return _conditions.iterator();
	}
	
	public void clearConditions()
	{
		_conditions.clear();
	}
	
	public void addCondition( OperationElementFilterCondition condition )
	{
		_conditions.add( condition );
	}
}  // LogicalAndFilterCondition
