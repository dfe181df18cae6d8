/*
 * Models a check-in column that holds "true" or "false" for whether an element's model comes from
 * JT. Editing it can only switch that flag off.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAConfig;

@SuppressWarnings("serial")
public class DICModelColumnModel extends DefaultOperationCollectionColumnModel
{
	/** The translatable of column title */
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.DICModelColumnModel.lblTitle";
	/** The tool tip text in the header cell */
	private static final String TOOLTIP_HEADER = "com.solneno.cadpdm.gui.DICModelColumnModel.tooltipHdr";

	public DICModelColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, String.class, true);
	}

	@Override
	public void setOperation(int code)
	{
		super.setOperation(code);
		// The column is editable only during check-in. For any other operation, or when the
		// config's checkout DIC flag is off, it is hidden in both the tree and the table views.
		this.setEditable(code == OP_CHECK_IN);
		setHeaderToolTipText(ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER));
		// The service manager's config must be an SOAConfig, or this cast throws
		// ClassCastException.
		SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		if(code != OP_CHECK_IN || !icfg.getCheckoutEnableDIC())
		{
			super.setVisibleInTreeView(false);
			super.setVisibleInTableView(false);
		}
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;
		// The value is a string rather than a Boolean, to match the String.class column type.
		boolean isJT=elem.isModelFromJT();
		if (isJT) {
			result = "true";
		} else {
			result = "false";
		}
		return result;
	}
	
	@Override
	protected void setValueByElement(Object aValue, OperationElement elem) 
	{
		String val = (String) aValue;
		if (val != null){
			val = val.trim();
		}
				
		// Only "false" has an effect, trimmed and in any case (for example " False "): it marks
		// the model to be saved and clears the JT flag. "true", null or any other text is ignored,
		// so this column never sets the JT flag.
		if(val != null && val.toString().equalsIgnoreCase("false")){
			elem.setSaveModelFromJT(true);
			elem.setModelFromJT(false);
		}

	}
}
