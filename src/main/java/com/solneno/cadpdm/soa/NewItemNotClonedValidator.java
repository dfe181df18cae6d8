/*
 * Scans an operation collection for non-operand elements that do not auto-assign an item ID and
 * will not be cloned into a new item, and reports each one as a row of original and new name and
 * identifier. An element is flagged when its PDM info lacks the component item or revision, or
 * when its CAD name differs from the new CAD model name. With the plain constructor each row goes
 * out through newWarning; with the flag set, rows gather into one DetailMessageData that is shown
 * in a single OK/Cancel warning whose answer becomes the result. The result stays true only when
 * no element is flagged.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AbstractValidator;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.DetailMessageData;

import java.util.Iterator;

/**
 * <p>Title: NewItemNotClonedValidator </p>
 */
public class NewItemNotClonedValidator extends AbstractValidator 
{
	/**
	 * When true, flagged rows are collected into one confirmation dialog instead of separate
	 * warnings.
	 */
	private boolean _showIndependentWarningAlert = false;
	public final static String MSG_ITEMS_NOT_SELECTED_FOR_CLONE = "com.solneno.cadpdm.soa.NewItemNotClonedValidator.msgItemsNotSelctedForClone";
	public final static String MSG_ITEMS_NOT_SELECTED_FOR_CLONE_DTL = "com.solneno.cadpdm.soa.NewItemNotClonedValidator.msgItemsNotSelctedForCloneDtl";
	private final static String LBL_COLUMN_ORIGINAL_OBJECT = "com.solneno.cadpdm.soa.NewItemNotClonedValidator.lblColumnOrgObject";
	private final static String LBL_COLUMN_ORIGINAL_MODEL = "com.solneno.cadpdm.soa.NewItemNotClonedValidator.lblColumnOrgModel";
	private final static String LBL_COLUMN_NEW_OBJECT = "com.solneno.cadpdm.soa.NewItemNotClonedValidator.lblColumnNewObject";
	private final static String LBL_COLUMN_NEW_MODEL = "com.solneno.cadpdm.soa.NewItemNotClonedValidator.lblColumnNewModel";
	private OperationCollection _collection = null;
	public NewItemNotClonedValidator(OperationCollection c)
	{
		_collection = c;
	}
	public NewItemNotClonedValidator(OperationCollection c,boolean showIndependentWarningAlert)
	{
		_collection = c;
		_showIndependentWarningAlert = showIndependentWarningAlert;
	}

	@Override
	public boolean validate() 
	{
		boolean result = true;
		// These header keys fix the column order, and both row arrays built below follow it:
		// original name, original id, new name, new id.
		String columnHeaders[] = {LBL_COLUMN_ORIGINAL_OBJECT,LBL_COLUMN_ORIGINAL_MODEL,LBL_COLUMN_NEW_OBJECT,LBL_COLUMN_NEW_MODEL};
		Iterator iter = _collection.getIterator();
		DetailMessageData dmd = null;
		while(iter.hasNext())
		{
		    OperationElement elem = (OperationElement) iter.next();
		    // The cast expects every element in the collection to carry SOAInfo.
		    SOAInfo info = (SOAInfo) elem.getPDMInfo();
			// Elements whose item ID is auto-assigned, and operands, are never flagged.
			if(!info.isAutoAssignItemID() && !elem.isOperand() )
			{
			     boolean isNewItemNotSelectedForClone = false;
				 // With both the component item and revision present, the element is flagged only
				 // when it is being renamed; if either is missing, it is always flagged.
				 if (info.getIMANComponentItemRevision() != null && info.getIMANComponentItem() != null)
			     {
			       if (!elem.getCADIdentifier().getCADName().equals(elem.getNewCADModelName())) 
			        {
			          isNewItemNotSelectedForClone = true;
			        }
			      }
				 else
				 {
					   isNewItemNotSelectedForClone = true;
				 }
				if(isNewItemNotSelectedForClone)
				{
					//Add New Validation error as Row in dialog display
					OperationElementDisplayName displayNameFormat = new OperationElementDisplayName(elem,false,true);
					String newName = displayNameFormat.getDisplayName(true);
					CADIdentifier newidTo = ServiceManagerHolder.get().newRenameHelper().getToBeRenamedCadIdentifier(elem);
					// The cast expects every flagged element to be a CheckInElement.
					String originalName = ((CheckInElement)elem).getOriginalDisplayName();
					CADIdentifier originalId = elem.getCADIdentifier();
					if(!_showIndependentWarningAlert)
					{
						newWarning(MSG_ITEMS_NOT_SELECTED_FOR_CLONE_DTL, columnHeaders,
							new Object[] { originalName,originalId, newName,newidTo});
					}
					else
					{
						// Created on the first flagged row, so the dialog data exists only when at
						// least one row has been added.
						if(dmd == null)
						{
							dmd = new DetailMessageData(MSG_ITEMS_NOT_SELECTED_FOR_CLONE_DTL, columnHeaders);
						}
						dmd.addRowDataInDetailTable(new Object[] { originalName,originalId, newName,newidTo});
					}
					result = false;
				}
			}
		}
		// Reaching this point with result false means at least one row was added, so dmd is
		// non-null; the boolean from confirmOKCancel then replaces result, and the user's choice
		// decides whether validation passes.
		if(_showIndependentWarningAlert && result == false)
		{

			ServiceManager sm = ServiceManagerHolder.get();
			AlertHandler ah = sm.getAlertHandler();
			result = ah.confirmOKCancel(AlertHandler.WARNING, MSG_ITEMS_NOT_SELECTED_FOR_CLONE, dmd);

		}
		return result;
	}

}
