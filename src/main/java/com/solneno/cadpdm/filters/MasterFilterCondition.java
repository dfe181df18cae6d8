/*
 * Tests whether an element is a master, or tests its parent instead when child testing is switched
 * off. The answer is always TRUE or FALSE, and a missing parent in parent mode counts as FALSE
 * rather than UNKNOWN.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

public class MasterFilterCondition extends AbstractOperationElementFilterCondition
{
	private boolean _testMaster = false;
	private boolean _testChild = true;
	
	public ThreeState evaluate( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		ThreeState result = ThreeState.FALSE;
		
		if ( isChildTested() )
		{
			// In child mode elem must not be null, because isMaster is called on it directly.
			result = elem.isMaster() ? ThreeState.TRUE : ThreeState.FALSE;
		}
		else
		{
			if ( parent != null )
			{
				result = parent.isMaster() ? ThreeState.TRUE : ThreeState.FALSE;
			}
		}
		LogHolder.log(4, "MasterFilterCondition: ", result);
		return result;
	}
	
	public boolean isMasterTested()
	{
		return _testMaster;
	}
	
	public void setMasterTested( boolean testMaster )
	{
		_testMaster = testMaster;
	}
	
	public boolean isChildTested()
	{
		return _testChild;
	}
	
	public void setChildTested( boolean testChild )
	{
		_testChild = testChild;
	}
}  // MasterFilterCondition
