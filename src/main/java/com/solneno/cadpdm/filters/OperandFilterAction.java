/*
 * Marks elements as operands of the current operation, and counterAction clears that mark again.
 * Check-in elements are marked only when the PDM handler allows check-in and the element is
 * displayed. Check-out elements are marked only when export is allowed, and all other elements are
 * marked unconditionally.
 */
package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;

public class OperandFilterAction extends AbstractOperationElementFilterAction
{
	public void action( OperationElement parent, CADRelation rel, OperationElement elem ) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		PDMOperationHandler pdm = sm.getPDMOperationHandler();
		
		if ( elem instanceof CheckInElement )
		{
			CheckInElement ciElem = (CheckInElement)elem;
			// When a check fails, the operand flag is left as it was rather than set to false.
			if ( pdm.canCheckIn( elem ) && ciElem.isDisplay() )
			{
				elem.setOperand( true );
			}
		}
		else if ( elem instanceof CheckOutElement )
		{
			if ( pdm.canExport( elem ) )
			{
				elem.setOperand( true );
			}
		}
		else
		{
			elem.setOperand( true );
		}
	}
	
	public void counterAction( OperationElement parent, CADRelation rel, OperationElement elem )
	{
		elem.setOperand( false );
		// For check-out elements, the reserved and display flags are cleared along with the
		// operand flag.
		if ( elem instanceof CheckOutElement )
		{
			((CheckOutElement)elem).setReserved( false );
			((CheckOutElement)elem).setDisplay( false );
		}
	}
	
}  // OperandFilterAction
