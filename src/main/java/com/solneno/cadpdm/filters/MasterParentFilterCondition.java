/*
 * Reports whether an element has master parents, testing either the element itself or, when child
 * testing is off, its parent. Check-in elements are asked through the CAD operation handler. All
 * other elements go through the PDM handler's array-based query. A null target yields UNKNOWN, and
 * handler exceptions propagate to the caller.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class MasterParentFilterCondition extends AbstractOperationElementFilterCondition
{
	private boolean _testChild = true;
	
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem ) throws CADPDMException
	{
		// In parent mode a null parent reaches evaluate(null) and therefore gives UNKNOWN.
		return isChildTested() ? evaluate(elem) : evaluate( parent );
	}
	
	public boolean isChildTested()
	{
		return _testChild;
	}
	
	public void setChildTested( boolean testChild )
	{
		_testChild = testChild;
	}

	protected ThreeState evaluate( OperationElement elem ) throws CADPDMException
	{
		ThreeState result = ThreeState.UNKNOWN;
		
		if ( elem != null )
		{
			ServiceManager sm = ServiceManagerHolder.get();
			
			if ( elem instanceof CheckInElement )
			{
				result = sm.getCADOperationHandler().hasMasterParents( elem ) ? ThreeState.TRUE : ThreeState.FALSE;
			}
			else
			{
				// The PDM query takes an array, so the single element is wrapped and only
				// results[0] is read back.
				OperationElement[] elems = { elem };
				boolean[] results = sm.getPDMOperationHandler().hasMasterParents( elems );

				if ( results[0] )
				{
					result = ThreeState.TRUE;
				}
				else
				{
					if ( !results[0] )
					{
						result = ThreeState.FALSE;
					}
				}
			}
		}
		LogHolder.log(4, "MasterParentFilterCondition: ", elem, " is ", result);
		return result;
	}
}  // MasterParentFilterCondition
