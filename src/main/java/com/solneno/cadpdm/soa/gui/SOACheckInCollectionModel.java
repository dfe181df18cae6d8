package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.SaveItemIdUserExitInfo;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.util.stredit.StrEdit;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This is the class for the SOA version of CheckInCollectionModel.
 *
 */
public class SOACheckInCollectionModel
extends SOAOperationCollectionModel
{
	private static final String LBL_COLUMN_ITEM_ID ="com.solneno.cadpdm.soa.gui.SOACheckInCollectionModel.lblColumnItemID";
	private static final String  MSG_REPLACE_ITEMID_PATTERN_NO_MATCH = "com.solneno.cadpdm.soa.gui.SOACheckInCollectionModel.msgReplaceItemIdPatternNoMatch";
	private static final String  MSG_REPLACE_ITEMID_PATTERN_NO_MATCH_DETAIL = "com.solneno.cadpdm.soa.gui.SOACheckInCollectionModel.msgReplaceItemIdPatternNoMatchDtl";

	/**
	 * Constructor.
	 * 
	 * @param collection
	 * @param helpers
	 * 
	 */
	public SOACheckInCollectionModel(OperationCollection collection, 
			OperationCollectionColumnModel[] helpers) {
		super(collection,helpers);
	}

	/**
	 * Returns an iterator over the selection, filtered to the elements having
	 * a corresponding entry in the OperationCollection
	 * 
	 *@param iterSelection the original iterator
	 *@return Iterator the filtered iterator
	 */	
	public Iterator getNoMissingIterator(Iterator iterSelection)
	{
		Collection elemList =new ArrayList();
		Iterator result = iterSelection;

		OperationCollection c = getOperationCollection();		
		Iterator cIter = c.getIterator();

		while(cIter.hasNext())
		{
			OperationElement elem = (OperationElement) cIter.next();			
			elemList.add(elem.getCADIdentifier());
		}

		result = IteratorHelper.newMemberIterator(iterSelection,elemList);
		return result;
	}

	/**
	 * Get the ItemID-helper without UserExit Data
	 * 
	 *@return SOAItemIDHelper
	 */
	protected SOAItemIDHelper getItemIDHelper()
	{
		return getItemIDHelper(null);
	}

	/**
	 * Get the ItemID-helper with UserExit Data
	 *@return SOAItemIDHelper
	 */
	protected SOAItemIDHelper getItemIDHelper(SaveItemIdUserExitInfo saveItemIdUserExitInfo)
	{
		return new SOAItemIDHelper(this, saveItemIdUserExitInfo);
	}

	/**
	 * execute the change itemId
	 * 
	 * @param iter iterator of the operation selection (these elements will be "processed")
	 * @param cpt its used as the parent. It can be used to prompt the user at different places (depending on the implementation!)
	 * @param helper
	 */
	public void changeItemID(Iterator iter, Component cpt, SOAItemIDHelper helper)
	{
		// The helper does the ID change first; then the elements are renamed from the old-to-new
		// identifier map it recorded.
		helper.changeItemID(iter,cpt);
		renameOperationElements(helper.getCADIdentifierMap());
	}


	public void changeItemID(Iterator iter, StrEdit se, Component cpt, SOAItemIDHelper helper)
	{
		helper.changeItemID(iter,se,cpt);
		renameOperationElements(helper.getCADIdentifierMap());
	}

	/**
	 * change the itemId of one element
	 *
	 */
	public void changeItemID(OperationElement elem, String newID, Component cpt,HashMap userExitpropValues, HashMap cadIDMap, boolean existingItemID)
	{
		// A single-element change carries the new ID and the existing-ID flag to the helper as
		// user-exit data.
		SaveItemIdUserExitInfo saveItemIdUserExitInfo = new SaveItemIdUserExitInfo(newID,existingItemID);
		SOAItemIDHelper helper = getItemIDHelper(saveItemIdUserExitInfo);
		helper.changeItemID(elem, newID, cpt);

		renameOperationElements(helper.getCADIdentifierMap());
		
		// In SWIM mode the helper's model-renamed flag is cleared after the rename, so the next
		// change starts without it.
		if(ServiceManagerHolder.get().isSwim() && helper.getModelRenamed())
		{
		    helper.resetModelRenamed();
		}
		
		// Results go into the caller's maps with putAll: entries are added, and keys already there
		// are overwritten.
		userExitpropValues.putAll(helper.getAttrValueMapforUserExit());
		cadIDMap.putAll(helper.getCADIdentifierMap());
	}

	/**
	 * Get the final Iterator for the execution of a certain operation from a certain selection (some elements might be filtered)
	 * 
	 * @param selectedElems the selected elements
	 * @return Iterator the final iterator
	 */	
	public Iterator getModelsIteratorForOperation(Collection selectedElems)
	{
		// Selected elements absent from the operation collection are filtered out of the returned
		// iterator.
		return IteratorHelper.newNoMissingIterator(selectedElems.iterator(),getOperationCollection());
	}

	/**
	 * Shows msg about any selected items 
	 * for which there was no match found.
	 */

	public void displayItemReplaceNoMatchFoundAlertMessage(ArrayList noMatchFoundItems)throws CADPDMException
	{

		AlertHandler alertHandler = ServiceManagerHolder.get().getAlertHandler();
		DetailMessageData detailMessegeData= new DetailMessageData(
				MSG_REPLACE_ITEMID_PATTERN_NO_MATCH_DETAIL,new String[]{LBL_COLUMN_ITEM_ID});	
		Iterator iter = noMatchFoundItems.iterator();	

		while(iter.hasNext())
		{

			OperationElement opElem = (OperationElement)iter.next();
			String itemId = SOAItemHelper.getExistingItemID(opElem);
			// Elements without an existing item ID get no row in the table.
			if(itemId != null)
			{
				detailMessegeData.addRowDataInDetailTable(new String[]{itemId });	
			}       
		}
        
 		// The alert is raised only if at least one item ID was found; an empty or all-unmatched
 		// list shows nothing.
 		if(detailMessegeData.getTableSize() > 0)
		{
		    alertHandler.alert(AlertHandler.INFO,MSG_REPLACE_ITEMID_PATTERN_NO_MATCH,detailMessegeData);
		}

	}	
}
