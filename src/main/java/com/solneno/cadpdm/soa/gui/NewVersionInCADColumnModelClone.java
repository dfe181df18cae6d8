package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModelSave;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

/**
 *  This class adds the Clone state and its variants to the Save column model.
 *  It retrieves the state of Save/Clone of each element and sets the
 *  corresponding icon and tooltip.
 */
public class NewVersionInCADColumnModelClone extends NewVersionInCADColumnModelSave
{
	private static final String TOOLTIP_INVALID_ITEM_FORCLONE = "com.solneno.cadpdm.gui.NewVersionInCADColumnModelClone.tooltipDuplicateItemForClone";
	private static final String TOOLTIP_TOOLBOX_CLONE_NOT_ALLOWED = "com.solneno.cadpdm.gui.NewVersionInCADColumnModelClone.tooltipToolboxCloneNotAllowed";
	private static final String TOOLTIP_NEW_ITEM_REQUIRED = "com.solneno.cadpdm.gui.NewVersionInCADColumnModelClone.tooltipNewItemRequired";
	private static final String TOOLTIP_NEW_MODEL_NAME_REQUIRED = "com.solneno.cadpdm.gui.NewVersionInCADColumnModelClone.tooltipNewModelNameRequired";
	private static final String TOOLTIP_NON_SELECTED_MODEL = "com.solneno.cadpdm.gui.NewVersionInCADColumnModelClone.tooltipNonselectedModel";
    
	protected String _tooltipNewItemRequired = null;
	protected String _toolTipNonSelectedModel = null;
	protected String _tooltipNewMdlNameRequired = null;
	
	public NewVersionInCADColumnModelClone ()
	{
		super();
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();
		// This overrides the field set by the base constructor, so super() must run first.
		_notUniqueInvalidMFKTooltip = rb.getString(TOOLTIP_INVALID_ITEM_FORCLONE);
		_tooltipNewItemRequired = rb.getString(TOOLTIP_NEW_ITEM_REQUIRED);
		_tooltipNewMdlNameRequired = rb.getString(TOOLTIP_NEW_MODEL_NAME_REQUIRED);
		_toolTipNonSelectedModel = rb.getString(TOOLTIP_NON_SELECTED_MODEL);
	}

	
    /**
     * Return the tooltip that represents this element, corresponding to the current operation.
     * @param elem the element for which the tooltip is required
     * @return tool tip text, or null if no tooltip is available.
     */
    protected String getToolTipTextByElementForCurrentOperation(final OperationElement elem)
    {
    	// Check 1 : clone operation parameters
    	String result = null;
    	final PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
    	if (isInvalidStateForClone(elem))
    	{
    		// In an invalid clone state the new item text is the default; it is replaced only when
    		// a rename is needed for an item absent from PDM.
    		result =  _tooltipNewItemRequired;
    		final SaveActionState state = getStateForOperationElement(elem);
    		// Starts true so that a failed lookup keeps the new item message.
    		boolean isItemInPDM = true;
    		try
    		{   // on failure the item is treated as being in PDM
	    		isItemInPDM = pdm.isItemInPDM(elem);
    		}
    		catch (final Exception e)
    		{}
    		if (state.isCloneRenameRequired() && !isItemInPDM)
    		{
    			result = _tooltipNewMdlNameRequired; 
    		}
    	}
    	
    	// Check 2 : base class
    	if (result == null) result = super.getToolTipTextByElementForCurrentOperation(elem);
    	
    	// Check 3 : Is Fresh ?
    	if (result == null && ((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID()) 
    	{
			// The fresh text is used only as a last resort, for auto assigned item IDs.
			result = _freshToolTip;
    	}
    	return result;
    }
    
	/**
	 * Retrieves the path of the icon for the Save/Clone flag for this element.
	 * <ul>
	 * <li>Invalid state for clone => not modifiable icon
	 * <li>Toolbox model, or model that cannot be cloned => null
	 * <li>In all other cases it falls back to base class, or the fresh icon
	 * for an auto assigned item ID.
	 * </ul>
	 *
	 * @param elem the element for which the icon is required.
	 * @return the absolute path of the icon, or null if no icon is available.
	 */
	protected String getIconPathFromStampComparisonForCurOperation(final OperationElement elem)
	{
	    String result = null;
        final ServiceManager sm = ServiceManagerHolder.get();
	    final ResourceBundle rb = sm.getResourceBundle();

	    if (isInvalidStateForClone(elem))
	    {
	    	// Every invalid clone state shows the not modifiable icon before any other rule is
	    	// applied.
	    	result = _notModifiableIconPath;
	    }
	    else
	    {
	    	// Toolbox models and models that cannot be cloned get no icon.
	    	if (!elem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("sldtbx") 
	    			&& (!(elem instanceof CheckInElement) || !((CheckInElement)(elem)).getSaveAsInfo().getActionState().isCloneNotClonable()))
	    	{
	    		result = super.getIconPathFromStampComparisonForCurOperation(elem);
	    		if (result == null && ((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID())
	    	    {
		            result = rb.getString("com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconFresh");   
	    	        // Side effect: the shared not modifiable tooltip field is switched to the
	    	        // fresh text whenever the fresh icon is chosen.
	    	        _notModifiableToolTip = _freshToolTip;
	    	    }
	    	}
	    }
	    return result;
	}
	
	/**
	 * Retrieves the path of the icon according to the stamp comparison
		 * @param elem op elem
		 * @param sc stamp comparison
		 * @return icon path
	 */
	protected String getIconPath (final OperationElement elem, final StampComparison sc) 
	{
		String result = null;
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();
		// Models that cannot be cloned get no icon at all, ahead of every other rule.
		if (elem instanceof CheckInElement && ((CheckInElement)elem).getSaveAsInfo().getActionState().isCloneNotClonable())
			return result;
		
	    // The fresh icon needs a CheckInElement with an auto assigned or non-empty initial item
	    // ID, and also a valid clone state.
	    if (elem instanceof CheckInElement && 
				(((SOAInfo)elem.getPDMInfo()).isAutoAssignItemID() || 
				(!ObjectUtil.isEmpty(((SOAInfo)elem.getPDMInfo()).getInitialItemID())))
				&& isValidStateForClone(elem))
	    {
	        result = rb.getString("com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconFresh");   
	        // Same side effect as above: the tooltip field follows the fresh icon.
	        _notModifiableToolTip = _freshToolTip;
	    }
	    else
		{
			result = super.getIconPath(elem, sc);
		}
		return result;
	}
	
    /**
     * Returns true if the element is in one of the three states, which
     * are clone configuration new item required, clone new configuration
     * new item required, and clone rename required.
     * @param elem element for which the state is asked
     * @return true for invalid state, false for valid state for clone.
     */
    private boolean isInvalidStateForClone(final OperationElement elem)
    {
        boolean result = false;
        final SaveActionState state = getStateForOperationElement(elem); 
    	// A null state counts as valid, so elements without a save state never block on clone
    	// rules.
    	if (state != null
    			&&
    (state.isCloneConfigurationNewItemRequired() || state.isCloneNewConfigurationNewItemRequired() || state.isCloneRenameRequired()))
    	{
    		result = true;
    	}
        return result;
    }

    /**
     * Returns true if the element is in one of the three states, which
     * are clone as, clone configuration, and clone new configuration.
     * @param elem element for which the state is asked
     * @return true for valid state for clone, false otherwise.
     */
    private boolean isValidStateForClone(final OperationElement elem)
    {
        boolean result = false;
        final SaveActionState state = getStateForOperationElement(elem); 
        // A null state returns false here too, so both this check and isInvalidStateForClone can
        // be false for the same element.
        if (state != null && (state.isClone() || state.isCloneConfiguration() || state.isCloneNewConfiguration()))
        {
            result = true;
        }
        return result;
    }

	protected String getTooltipForUnSelectedModel()
	{
		return _toolTipNonSelectedModel;
	}
}
