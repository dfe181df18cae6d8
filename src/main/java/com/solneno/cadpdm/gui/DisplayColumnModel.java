/*
 * A Boolean checkbox column whose value is the display flag of each checked-out element.
 * Editability combines the parent's check, a native-CAD requirement, CAD and PDM handler checks,
 * and file-type rules tied to the current operation type. Edits go through setDisplay, which will
 * not switch display on for an element that fails that check and may also mark the element as an
 * operand. When an element newly becomes an operand, its mandatory flags and PDM operand state are
 * updated, and a change event is fired on the collection model. In insert or replace operations
 * the flag is left untouched.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

public class DisplayColumnModel extends EditCheckColumnModel
{
	
	private static final String LABEL_TITLE            = "com.solneno.cadpdm.gui.DisplayColumnModel.lblTitle";
	private static final String ICON_TITLE             = "com.solneno.cadpdm.gui.DisplayColumnModel.iconTitle";
	private static final String TOOLTIP_ENABLED        = "com.solneno.cadpdm.gui.DisplayColumnModel.tooltipEnabled";
	private static final String TOOLTIP_DISABLED       = "com.solneno.cadpdm.gui.DisplayColumnModel.tooltipDisabled";
	private static final String TOOLTIP_HEADER_CHECKBOX = "com.solneno.cadpdm.gui.DisplayColumnModel.tooltipHeaderCheckBox";

	
	/**
	 * When true, switching display on also marks the element as an operand.
	 */
	private boolean _autoOperandOn = false;
	/**
	 * When true, display also requires the PDM handler to allow export of the element.
	 */
	private boolean _requireFetch = false;
	
	/**
	 * Defaults to editable, with auto-operand and fetch requirement both on.
	 */
	public DisplayColumnModel(){        
        this( true, true, true );
	}
	
	public DisplayColumnModel( boolean editable ){
        this( editable, true, true );
    }
	
	public DisplayColumnModel( boolean editable, boolean autoOperandOn, boolean requireFetch ){
		// Title and icon come from the service manager's resource bundle; a missing key makes
		// ResourceBundle.getString throw during construction.
		super( ServiceManagerHolder.get().getResourceBundle().getString( LABEL_TITLE ),
        		GUIUtil.newImageIconFromResource(
        				ServiceManagerHolder.get().getResourceBundle().getString( ICON_TITLE ) ), 
				        Boolean.class, false );
        
        setEditableProtected( editable );
        _autoOperandOn = autoOperandOn;
        _requireFetch = requireFetch;
        
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        sm.getConfig();
        
        String ttEnabled  = rb.getString( TOOLTIP_ENABLED );
        String ttDisabled = rb.getString( TOOLTIP_DISABLED );
        
        // Empty bundle values are passed on as null rather than as empty tooltip text.
        if ( ObjectUtil.isEmpty( ttEnabled  ) ){ ttEnabled  = null; }
        if ( ObjectUtil.isEmpty( ttDisabled ) ){ ttDisabled = null; }
        
        this.setToolTipText( ttEnabled, ttDisabled );	

        this.setHeaderCheckBoxToolTipText( rb.getString(TOOLTIP_HEADER_CHECKBOX) );
        
        
	}

	protected boolean isCellEditableByElement( OperationElement oelem ){
		boolean result = false;

		if (super.isCellEditableByElement(oelem)) {
			try {
			// Do not allow display of non-native CAD data
				if (!oelem.getCADIdentifier().getCADType().isNativeCAD())
					return false;
			ServiceManager sm = ServiceManagerHolder.get();			
			result = sm.getCADOperationHandler().canDisplay( oelem );
			
			if ( result ) {
				if ( result && _requireFetch ){
				result = sm.getPDMOperationHandler().canExport(oelem);
				}
			if (result) {
				String type = oelem.getCADIdentifier().getCADType()
						.getString();
				// The tbx and lfp checks ignore case, but PRT, ASM and GPH are compared
				// case-sensitively. For example, under ASSEMBLE_COMP_INT a type "prt" is rejected
				// while "PRT" passes, and GPH is rejected under every operation type.
				if (type.equalsIgnoreCase("sldtbx")
						|| type.equalsIgnoreCase("sldlfp")) {
					result = false;
				}
				// operation type 11 only allows PRT and ASM; GPH is never allowed
				else if ( (!type.equals("PRT") && !type.equals("ASM")
						&& sm.getOperationType().getInt() == OperationType.ASSEMBLE_COMP_INT) || type.equals("GPH") )
				  {
				  result = false;
				  }
				// operation type 13 only allows sldasm and sldprt
				else if( !type.equals("sldasm") && !type.equals("sldprt")
						&& sm.getOperationType().getInt() == OperationType.INSERT_INT )
				  {
				  result = false;
				  }
			}
			} else
				return true;
			}
			catch (CADPDMException ce) {
				// A handler failure makes the cell not editable instead of propagating.
				result = false;
			}
		}   
		return result;
	}
	

	/**
	 * Assumes every element in this column is a CheckOutElement; any other type throws
	 * ClassCastException.
	 */
	protected Object getValueByElement( OperationElement oelem )
	{
		return (( CheckOutElement ) oelem).isDisplay() ? Boolean.TRUE
				: Boolean.FALSE;
	}

	protected void setValueByElement(Object aValue,  OperationElement oelem)
	{
		boolean value = (( Boolean ) aValue).booleanValue();
		// The operand state is captured before setDisplay so that only a false-to-true transition
		// triggers the mandatory and PDM updates below.
		boolean oldOperand = oelem.isOperand();
		setDisplay( (CheckOutElement) oelem, value );
		if (oelem.isOperand() && !oldOperand)
		{
			try {
				ServiceManagerHolder.get().getSynchronizationHandler().setMandatory(oelem, null);
				
				ServiceManagerHolder.get().getPDMOperationHandler().setOperandForCheckedOutElem( oelem );
			}
			catch (Exception e)
			{
				// Failures are only logged and do not roll back the display change already made.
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

	public void setDisplay( CheckOutElement celem, boolean isDisplay )
	{
	    // Returns before any change, including the change event, so insert or replace operations
	    // leave the flag as is.
	    if ( ServiceManagerHolder.get().getOperationType().isInsertOrReplace() ){
	        return;
	    }
	    
		if ( isDisplay ) {
		    // A request to switch display on is downgraded to off for non-editable elements;
		    // switching off is always honoured.
		    isDisplay = isCellEditableByElement( celem );
		}
		celem.setDisplay( isDisplay );
		
		if ( celem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("ProGph") )
			celem.setDisplay(false);
		
		// Turning display off never clears an operand flag set earlier.
		if (isDisplay && _autoOperandOn)
		{
			celem.setOperand( true );
		}
		
		// Notifies the collection model's listeners that this element changed.
		getOperationCollectionModel().fireOperationCollectionDataChanged( celem );
	}
	

	protected Object getValueByElementReadOnly( OperationElement oelem )
	{
		return getValueByElement( oelem );
	}

}
