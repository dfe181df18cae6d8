/*
 * A display checkbox column whose editability requires the parent's check, the CAD handler's
 * canDisplay, optionally the PDM handler's canExport, and a PDM type other than ProGph. It applies
 * no native-CAD or file-type rules. Its setDisplay works in every operation type and fires no
 * collection change event. A newly set operand updates only the mandatory flags.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

public class DisplayColumnModelLegacy extends EditCheckColumnModel
{

	/**
	 * Uses the same bundle keys as DisplayColumnModel, so both columns show the same title, icon
	 * and tooltips.
	 */
	private static final String LABEL_TITLE            = "com.solneno.cadpdm.gui.DisplayColumnModel.lblTitle";
	private static final String ICON_TITLE             = "com.solneno.cadpdm.gui.DisplayColumnModel.iconTitle";
	private static final String TOOLTIP_ENABLED        = "com.solneno.cadpdm.gui.DisplayColumnModel.tooltipEnabled";
	private static final String TOOLTIP_DISABLED       = "com.solneno.cadpdm.gui.DisplayColumnModel.tooltipDisabled";

	private boolean _autoOperandOn = false;
	private boolean _requireFetch = false;
	
	public DisplayColumnModelLegacy(){
		this( true, true, true );
	}
	
	public DisplayColumnModelLegacy( boolean editable ){	    
		this( editable, true, true );
    }
	
	public DisplayColumnModelLegacy( boolean editable, boolean autoOperandOn, boolean requireFetch ){		
		super( ServiceManagerHolder.get().getResourceBundle().getString( LABEL_TITLE ),
        		GUIUtil.newImageIconFromResource(
        				ServiceManagerHolder.get().getResourceBundle().getString( ICON_TITLE ) ), 
				        Boolean.class, false );
        
        setEditableProtected( editable );
        _autoOperandOn = autoOperandOn;
        _requireFetch = requireFetch;
        
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        
        String ttEnabled  = rb.getString( TOOLTIP_ENABLED );
        String ttDisabled = rb.getString( TOOLTIP_DISABLED );
        
        if ( ObjectUtil.isEmpty( ttEnabled ) )  {ttEnabled  = null;}
        if ( ObjectUtil.isEmpty( ttDisabled ) ) {ttDisabled = null;}        
        setToolTipText ( ttEnabled, ttDisabled );	
        
	}

	/**
	 * Each check runs only if the previous one passed. For example, with canDisplay true and fetch
	 * not required, an element of PDM type ProGph still yields false.
	 */
	protected boolean isCellEditableByElement(OperationElement oelem){
		boolean result = false;

		if ( super.isCellEditableByElement( oelem ) ) {
			try {
				ServiceManager sm = ServiceManagerHolder.get();
				result = sm.getCADOperationHandler().canDisplay(oelem);
				if (result && _requireFetch) {
					result = sm.getPDMOperationHandler().canExport(oelem);
				}
			}
			catch (CADPDMException ce) {
				result = false;
			}
		}   
		
		if ( result && oelem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("ProGph") )
			result = false;
		
		return result;
	}
	

	@Override
	protected Object getValueByElement(OperationElement oelem)
	{
		return (( CheckOutElement ) oelem).isDisplay() ? Boolean.TRUE
				: Boolean.FALSE;
	}

	@Override
	protected void setValueByElement(Object aValue, OperationElement oelem)
	{
		boolean value = (( Boolean ) aValue).booleanValue();
		boolean oldOperand = oelem.isOperand();
		setDisplay((CheckOutElement)oelem, value);
		// Only a false-to-true operand transition updates the mandatory flags, and a failure is
		// just logged.
		if (oelem.isOperand() && !oldOperand)
		{
			try {
				ServiceManagerHolder.get().getSynchronizationHandler().setMandatory(oelem, null);
			}
			catch (Exception e)
			{
				LogHolder.debug("Error while setting mandatory flags", e);
				LogHolder.log( Log.DEBUG, e );
			}
		}
	}

	public void setAutoOperandOn(boolean autoOperandOn)
	{
		this._autoOperandOn = autoOperandOn;
	}

	public void setRequireFetch(boolean requireFetch)
	{
		this._requireFetch = requireFetch;
	}

	public void setDisplay(CheckOutElement celem, boolean isDisplay)
	{
		// Switching display on succeeds only for editable elements, while switching off is always
		// applied.
		if (isDisplay)
			isDisplay = isCellEditableByElement(celem);
		celem.setDisplay(isDisplay);
		
		if ( celem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("ProGph") )
			celem.setDisplay(false);
		
		// An operand is set only when display survived the editability check and auto-operand is
		// on; turning display off leaves the operand unchanged.
		if (isDisplay && _autoOperandOn)
		{
			celem.setOperand(true);
		}
	}

	@Override
	protected Object getValueByElementReadOnly(OperationElement oelem)
	{
		return getValueByElement(oelem);
	}

}
