package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.TreeTableModel;

/**
 * This class provides the column model for the column in the big tree
 * in the operation collection dialog.
 */
public class DefaultTreeColumnModel
	extends DefaultOperationCollectionColumnModel
{


	public DefaultTreeColumnModel() {

		// The tree column is never marked editable-may-change and has no icon; its class marks it
		// as the tree column.
		super(ServiceManagerHolder.get().getResourceBundle().getString(
																				  LABEL_TITLE ), null, TreeTableModel.class, false);
	}


	/**
	 * @return the display string of the child model
	 */
	@Override
	public Object getValue( final Object rowObject) {

		// Shows the child even when no operation element exists, bypassing the access check.
		return ((CADRelation)rowObject).getChild().toString();
	}


	private static final String	LABEL_TITLE		= "com.solneno.cadpdm.gui.DefaultTreeColumnModel.lblTitle";
}
