package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;

/**
 * The SOAChildHolder is a class used to store the child marked for adding and the parent to which it is marked for adding.
 * It will have either item/itemRev or dataset as a child.
 *
 */
class SOAChildHolder
{
	/**
	 * Public mutable fields are filled by whichever constructor matches the child kind, so any of
	 * item, rev, dataset or bomLine may be null.
	 */
	public OperationElement parent;
	public int relationCode;
	public String reason;
	public boolean imprecise;
	public Item item;
	public ItemRevision rev;
	public Dataset dataset;
	public BOMLine bomLine;
	
	
	public SOAChildHolder()
	{
		
	}
	
	/**
	 * Creates the SOAChildHolder.
	 * @param parent
	 * @param relationCode
	 * @param item
	 */
	public SOAChildHolder(OperationElement parent, int relationCode, Item item)
	{
		this.parent = parent;
		this.relationCode = relationCode;
		this.item = item;
	}
	
	/**
	 * Creates the SOAChildHolder.
	 * @param parent
	 * @param relationCode
	 * @param rev
	 */
	public SOAChildHolder(OperationElement parent, int relationCode, ItemRevision rev)
	{
		this.parent = parent;
		this.relationCode = relationCode;
		this.rev = rev;
	}
	
	/**
	 * Creates the SOAChildHolder.
	 * @param parent
	 * @param relationCode
	 * @param d
	 */
	public SOAChildHolder(OperationElement parent, int relationCode, Dataset d) throws CADPDMException
	{
		this.parent = parent;
		this.relationCode = relationCode;
		this.dataset = d;
		// For a dataset child, the item and revision are looked up from the parent's existing PDM
		// objects, so the parent must already exist in PDM.
		this.item = SOAItemHelper.getExistingItem(parent);
		this.rev = SOAItemHelper.getExistingItemRev(parent);
	}
	
	/**
	 * Creates the SOAChildHolder.
	 * @param parent
	 * @param relationCode
	 * @param i
	 * @param ir
	 * @param d
	 */
	public SOAChildHolder(OperationElement parent, int relationCode, Item i, ItemRevision ir, Dataset d) throws CADPDMException
	{
		this.parent = parent;
		this.relationCode = relationCode;
		// Empty arguments are skipped, leaving those fields null rather than assigning them.
		if(!ObjectUtil.isEmpty(d))
		{
		    this.dataset = d;
		}
		if(!ObjectUtil.isEmpty(i))
		{
		    this.item = i;
		}
		if(!ObjectUtil.isEmpty(ir))
		{
		    this.rev = ir;
		}
	}
	
	/**
	* Creates the SOAChildHolder 
	* @param parent
	* @param rev
	* @param bl
	* @throws CADPDMException
	*/
	public SOAChildHolder(OperationElement parent, 
						  ItemRevision rev, 
						  BOMLine bl) 
	throws CADPDMException
	{
		this.parent = parent;
		// BOM-line children start with relation code 0 and are always marked imprecise. The reason
		// is taken from the BOM line.
		this.relationCode = 0;
		this.rev = rev;
		this.bomLine = bl;
		this.reason = SOABOMHelper.getBOMLineReason(bl);
		this.imprecise = true;
	}
	
	/**
	* Creates the SOAChildHolder 
	* @param parent
	* @param relationCode
	* @param rev
	* @param bl
	* @throws CADPDMException
	*/
	public SOAChildHolder(OperationElement parent, 
						  int relationCode, 
						  ItemRevision rev, 
						  BOMLine bl) 
	throws CADPDMException
	{
		this(parent, rev, bl);
		// The delegated constructor sets the code to 0 first, so the given code must be assigned
		// afterwards.
		this.relationCode = relationCode;
	}


}
