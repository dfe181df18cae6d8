package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.ObjectFactory;

/**
 *  This class contains common methods for the concrete id mediator.
 */
public abstract class SOAIDMediatorImpl
       implements SOAIDMediator, ObjectFactory.SingletonObject
{

    /**
     * Gets the CAD name of the PDMIdentifier
     *
     * @param idObject  the identifier of the PDM object to get the CAD name from
     * @return  the name of the CAD object
     */
    public String getCADName(IManIdentifier idObject)
    {
        // The CAD name here is the dataset name held by the identifier, so renaming the dataset
        // renames the CAD object as this mediator sees it.
        return idObject.getDatasetName();
    }

    /**
     * Gets the CAD name of the Item, ItemRevision, and saved file
     * @param imanItem  the Item of the IMAN object to get the CAD name from
     * @param imanRevision the revision of the IMAN object to get the CAD name
     * @param dataset the dataset for the IMAN object to get the CAD name from
     * @return  the name of the CAD object
     * @throws CADPDMException
     */
    public String getCADName(Item imanItem, ItemRevision imanRevision, Dataset dataset)
                                        throws CADPDMException
    {
        // Only the dataset decides the name; the item and revision arguments are accepted for the
        // interface but not consulted.
        return SOADatasetHelper.getName(dataset);
    }

    /**
     * Gets the CAD identifier of the IManIdentifier.
     * @param idObject  the identifier of the IMAN object to get the CAD ID from
     * @return  the ID of the CAD object
     * @throws CADPDMException
     */
    public abstract CADIdentifier getCADIdentifier(IManIdentifier idObject)
                                         throws CADPDMException;

    /**
     * Gets the CAD identifier for the given Item, ItemRevision, and Dataset.
     * @param imanItem  the Item of the IMAN object to get the CAD ID from
     * @param imanRevision the revision of the IMAN object to get the CAD ID
     * @param dataset the dataset for the IMAN object to get the CAD ID from
     * @return  the CAD identifier
     * @throws CADPDMException
     */
    public abstract CADIdentifier getCADIdentifier(
           Item imanItem, ItemRevision imanRevision, Dataset dataset)
           throws CADPDMException;

    /**
     * Changes the Item ID.
     * @param opElem  the OperationElement
     * @param sNewItemID the new Item ID string
     * @throws CADPDMException
     */
    public void changeItemID( OperationElement opElem, String sNewItemID )
           throws CADPDMException
    {
        // The PDM info of every element handled here must be an SOAInfo, or this cast throws
        // ClassCastException.
        SOAInfo soaInfo = (SOAInfo) opElem.getPDMInfo();
        SOAItemHelper.setItemIDAndFind(soaInfo, sNewItemID);
    }

    /**
     * Changes the Item IDs of multiple OperationElements. The user can select
     * the specific, auto or none, then call this method to change the Item IDs
     * according to the selection. The elements in the two input arrays correspond
     * to each other.
     * @param opElems  the list of OperationElements
     * @param sNewItemIDArray the new Item ID strings
     * @throws CADPDMException
     */
    public void changeItemID( OperationElement[] opElems, String[] sNewItemIDArray )
           throws CADPDMException
    {
        // The two arrays are matched by index, so they must be the same length and in the same
        // order.
        SOAItemHelper.setItemIDAndFind(opElems, sNewItemIDArray);
    }

    /**
     * Changes the MultiFieldKeyID of the given OperationElements. The same number
     * of OperationElements and MultiFieldKeyIDs should be passed in.
     * @param opElems the OperationElements that are to be changed
     * @param mfkIDs the MultiFieldKeyIDs that the OperationElements are to be changed to
     * @throws CADPDMException
     */
    public void changeMultiFieldKeyID( OperationElement[] opElems,
           MultiFieldKeyID[] mfkIDs )
           throws CADPDMException
    {
        // Elements and keys are paired by position, so a length mismatch pairs keys with the wrong
        // elements.
        SOAItemHelper.setMultiFieldKeyAndFind(opElems, mfkIDs);
    }

    /**
     * Changes the Item Revision ID.
     * @param opElems  the OperationElement
     * @param sNewItemRevID the new Item Revision ID string
     * @throws CADPDMException
     */
    public void changeItemRevisionID( OperationElement opElems, String sNewItemRevID )
           throws CADPDMException
    {
    	// The single element is wrapped in a one-slot array so that the single and bulk revision
    	// changes share one code path.
    	OperationElement opArray[] = new OperationElement[1];
    	opArray[0]=opElems;
    	
    	String revIDArray[] = new String[1];
    	revIDArray[0]= sNewItemRevID;
    	
        // Both arrays have length one, so the element and its revision ID stay paired at index
        // zero.
        SOAItemHelper.setNewItemRevisionAndFind(opArray,revIDArray);
    }

    /**
	 * This method gets all the Existing Revison IDs for the last Item Revisions.
	 * The user can select specific, auto or none,	called this method. The String[] contains all the revision based on the dataset.
     * @param opElem  the PDMOperationElement
	 * @return the array of Existing Revison IDs
	 * @throws CADPDMException
	 */
	public String[] getAllExistingRevID ( OperationElement opElem )
				throws CADPDMException
	{
	 // The lookup is delegated to the item helper, so its result and failure behaviour are those
	 // of the helper.
	 return SOAItemHelper.getAllExistingRevID(opElem);
	}	
    /**
     * Changes the Item Revision IDs of multiple OperationElements . The user
     * can select specific, auto or none, then call this
     * method to change the Item Revisiont IDs according to the selection. The
     * elements in the two input arrays correspond to each other.
     * @param opElems  the list of the OperationElements
     * @param sNewItemRevIDArray the new Item Revision ID strings
     * @throws CADPDMException
     */
    public void changeItemRevisionIDs( OperationElement[] opElems, String[] sNewItemRevIDArray )
           throws CADPDMException
    {
        // Revision IDs are matched to elements by array index.
        SOAItemHelper.setNewItemRevisionAndFind(opElems, sNewItemRevIDArray);
    }


    /**
     * @return true to indicate singleton object
     */
    public boolean isSingleton()
    {
        // Returning true makes the object factory hand out one shared instance, so implementations
        // must not keep per-operation state in fields.
        return true;
    }

}
