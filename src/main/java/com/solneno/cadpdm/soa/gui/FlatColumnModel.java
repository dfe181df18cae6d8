/*
 * Supplies the column with each element's display name, or the folder name for folders, always
 * formatted left-to-right. During check-in, editing a cell changes the item ID through
 * SOAItemIDHelper. The column is hidden in tree view and is not the preferred sort column.
 * getValue computes a fresh display name only for a row with an element when access is allowed,
 * and otherwise uses the cached path.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.soa.OperationElementDisplayName;
import com.solneno.cadpdm.soa.SOAFolderElement;
import com.solneno.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.table.TableColumn;

public class FlatColumnModel
	extends DefaultOperationCollectionColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.FlatColumnModel.lblTitle";
	private static final String LABEL_DISPLAY_TITLE = "com.solneno.cadpdm.soa.gui.FlatColumnModel.lblItemDisplayTitle";
	private static final String TOOLTIP_TOGGLE_VIEW = "com.solneno.cadpdm.soa.gui.FlatColumnModel.tooltipToggleView";
	private static final String INTERNAL_NAME = "com.solneno.cadpdm.soa.gui.FlatColumnModel.tooltipToggleView.internameName";

	private boolean _preferredTextFilterColumn = false;

	/**
	 * Resolved once when the class loads, so the service manager and its bundle must exist before
	 * the class is first used.
	 */
	private static final String _title = ServiceManagerHolder.get().getResourceBundle().getString(LABEL_DISPLAY_TITLE);
	public FlatColumnModel()
	{
		this(_title);
	}

	public FlatColumnModel(String title)
	{
		super(title, null, String.class, false);
		setVisibleInTreeView(false);

		setPreferredSortColumn(false);

		setColumnInternalName(ServiceManagerHolder.get().getResourceBundle().getString(INTERNAL_NAME));

	}

	public void setOperation(int operation)
	{
		super.setOperation(operation);
		// Only check-in makes the column editable; every other operation turns editing off.
		setEditable(operation == OP_CHECK_IN);

		// The sort preference and internal name are re-applied on every operation change, not only
		// in the constructor.
		setPreferredSortColumn(false);

		setColumnInternalName(ServiceManagerHolder.get().getResourceBundle().getString(INTERNAL_NAME));
	}

	protected Object getValueByElement(OperationElement elem)
	{
		return getValueByElementIfCached(elem, false);
	}

	protected Object getValueByElementIfCached(OperationElement elem, boolean useCached)
	{

		ServiceManagerHolder.get();

		Object result = null;

		// Folders show their folder name, or the CAD name when that is null; a null element shows
		// the empty-model display name; other elements use OperationElementDisplayName with the
		// given cache flag.
		if(IManFolderIdentifier.isFolder(elem))
		{
			result = ((SOAFolderElement)elem).getFolderName();
			if(result==null)
				result = elem.getCADIdentifier().getCADName();
		}
		else
		{
		    if(elem ==null)
		        result = getEmptyModelDisplayName();
		    else
		    {
				OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem,useCached,true);
				result = displayNameFormat.getDisplayName(true);
		    }	
		}
		
		 // toString here needs a non-null result from the branches above.
		 result = StringUtil.formatLeftToRight(result.toString());
		 
		 return result;
	}

	protected void setValueByElement(Object aValue, OperationElement elem)
	{
		String val = (String)aValue;

		// The trimmed text, or null, is handed to SOAItemIDHelper as the new item ID.
		if(val!=null)
			val = val.trim();

		SOAItemIDHelper helper = new SOAItemIDHelper();

		helper.changeItemID(elem, val, null);
	}
	
	/**
	 * Sets a default preferred width depending on the operation.
	 */
	public TableColumn 	newTableColumn(int modelIndex)
	{
		TableColumn result  = super.newTableColumn(modelIndex);

		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();

		int operationType = getOperation();
		// A preferred width already set to zero or more is kept; otherwise browse gets 300 pixels
		// and every other operation 150.
		if(result!=null && getPreferredWidth()<0)
		{
			if (operationType == OP_BROWSE)
			{
				result.setPreferredWidth(300);
			}
			else
			{
				result.setPreferredWidth(150);
			}
		}

		return result;
	}

	
	/**
	 * Shows or hides the tree according to the toggle's selected state, then inverts that state;
	 * any exception is ignored.
	 */
	private class ButtonHeaderListener
			implements ActionListener
	{
		ButtonHeaderListener()
		{
		}

		public void actionPerformed(ActionEvent e)
		{

			try
			{
				JToggleButton src = (JToggleButton)e.getSource();
				getOperationCollectionModel().setTreeVisible(src.isSelected());
				src.setSelected(!src.isSelected());				
			}
			catch(Exception dummy)
			{
			}
		}
	}
	
	public void setPreferredTextFilterColumn(boolean preferred)
	{
		// Only stored and returned here; it starts as false.
		_preferredTextFilterColumn = preferred;
	}
	
	public boolean isPreferredTextFilterColumn()
	{
		return _preferredTextFilterColumn;
	}
	
	/**
	 * Uses the cached display name when there is no element or access is not allowed.
	 */
	public Object getValue(Object rowObject)
	{
		Object result = null;
		OperationElement elem = getOperationElement(rowObject);
		
		// With an element and access allowed, the name is computed with useCached false; otherwise
		// the cached path runs, which for a null element returns the empty-model name.
		if(elem!=null && isAccessAllowed())
		{
			result = getValueByElement(elem);	
		}
		else
		{
			result = getValueByElementIfCached(elem, true);
		}
	
		return result;
	}
}
