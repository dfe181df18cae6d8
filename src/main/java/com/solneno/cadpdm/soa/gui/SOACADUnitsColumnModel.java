package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.CADUnitsColumnModel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

/**
 * CAD Units Column, which prevents interactive modification
 * if user cant checkin this dataset.
 * 
 */
public class SOACADUnitsColumnModel extends CADUnitsColumnModel
{
	
    /**
     * Check wether this column is editable by a certain element
     * 
     */
	protected boolean isCellEditableByElement(OperationElement elem)
	{
		// Only cells the base model already allows are checked further; the column is editable
		// only when the element can also be checked in.
		boolean result = super.isCellEditableByElement(elem);
		
		if(result)
		{
			try 
			{
				PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
				
				if(!pdm.canCheckIn(elem))
				{
					result = false;
				}
			}
			catch (Exception e) 
			{
				LogHolder.debug("Error determining whether CADUnits can be edited");
				LogHolder.log(Log.DEBUG,e);
			}
		}

		return result;
	}
}
