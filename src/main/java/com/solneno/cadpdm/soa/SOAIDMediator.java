package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.iman.IManPermanentIdentifier;

/**
 *  This interface must be implemented by all concrete id mediators.
 */
public interface SOAIDMediator
{

    /**
     * Gets the CAD name of the IManIdentifier
     * @param idObject  the identifier of the IMAN object to get the CAD name from
     * @return  the name of the CAD object
     */
    public  String getCADName(IManIdentifier idObject);

    /**
     * Gets the CAD name of the Item, ItemRevision, and saved file
     * @param imanItem  the Item of the IMAN object to get the CAD name from
     * @param imanRevision the revision of the IMAN object to get the CAD name
     * @param dataset the dataset for the IMAN object to get the CAD name from
     * @return  the name of the CAD object
     * @throws CADPDMException
     */
    public  String getCADName(Item imanItem, ItemRevision imanRevision,
                   Dataset dataset) throws CADPDMException;


    /**
     * Gets the CAD identifier of the IManIdentifier
     * @param idObject  the identifier of the IMAN object to get the CAD ID from
     * @return  the ID of the CAD object
     * @throws CADPDMException
     */
    public CADIdentifier getCADIdentifier(IManIdentifier idObject)
                                           throws CADPDMException;

    /**
     * Gets the CAD identifier given the IManPermanentIdentifier
     * @param idObject  the identifier of the IMAN object to get the CAD ID from
     * @param iManPermId  the ID of the IMAN object to get the CAD ID from
     * @return  the ID of the CAD object
     * @throws CADPDMException
     */
    public CADIdentifier getCADIdentifier(IManIdentifier idObject,
          IManPermanentIdentifier iManPermId) throws CADPDMException;

   /**
     * Gets the CAD identifier for the given Item, ItemRevision, and Dataset
     * @param imanItem  the Item of the IMAN object to get the CAD ID from
     * @param imanRevision the revision of the IMAN object to get the CAD ID
     * @param dataset the dataset for the IMAN object to get the CAD ID from
     * @return  the CAD identifier
     * @throws CADPDMException
     */
    public CADIdentifier getCADIdentifier(
           Item imanItem, ItemRevision imanRevision, Dataset dataset)
           throws CADPDMException;

    /**
     * This method changes the Item ID
     * @param opElem  the PDMOperationElement
     * @param sNewItemID the new Item ID string
     * @throws CADPDMException
     */
    public void changeItemID( OperationElement opElem, String sNewItemID )
           throws CADPDMException;


    /**
     * This method changes the Item IDs of multiple PDMOperationElement
     * The elements in the two input arrays correspond to each other
     * @param opElems  the list of PDMOperationElements
     * @param sNewItemIDArray the new Item ID strings
     * @throws CADPDMException
     */
    public void changeItemID( OperationElement[] opElems, String[] sNewItemIDArray )
           throws CADPDMException;

    /**
     * This method changes the Item Revision ID
     * @param opElem  the PDMOperationElement
     * @param sNewItemRevID the new Item Revision ID string
     * @throws CADPDMException
     */
    public void changeItemRevisionID( OperationElement opElem, String sNewItemRevID )
           throws CADPDMException;

    /**
     * This method changes the Item Revision IDs of multiple
     * PDMOperationElements . The user can select specific, auto or none,
     * then call this method to change the Item Revisiont IDs according
     * to the selection.
     * The elements in the two input arrays correspond to each other
     * @param opElems  the list of the PDMOperationElements
     * @param sNewItemRevIDArray the new Item Revision ID strings
     * @throws CADPDMException
     */
    public void changeItemRevisionIDs( OperationElement[] opElems, String[] sNewItemRevIDArray )
           throws CADPDMException;

    /**
	 * This method gets all the Existing Revison IDs for the last Item Revisions.
	 * The user can select specific, auto or none,	called this method. The String[] contains all the revision based on the dataset.
     * @param opElem  the PDMOperationElement
	 * @return the array of Existing Revison IDs
	 * @throws CADPDMException
	 */
    public String[]  getAllExistingRevID( OperationElement opElem )
    		throws   CADPDMException ;

    /**
     * This method changes the MultiFieldKeyID matching every DocumentInfo to a
     * MultiFieldKeyID. The same number of OperationElements and MultiFieldKeyIDs should
     * be passed in.
     * @param opElements the OperationElements that are to be changed
     * @param sMultiFieldKeys the multiFieldKeys that the OperationElements are to
     * be changed to.
     * @throws CADPDMException
     */
    public void changeMultiFieldKeyID( OperationElement[] opElements, MultiFieldKeyID[] sMultiFieldKeys)
           throws CADPDMException;

    /**
     * This method creates a new item id for the top level assembly using the
     * user input
     * @param opElem the element to extract the unmatched list from
     * @return a string that will be used as the itemID
     */
    public String constructItemIDForConfiguration (OperationElement opElem);

    /**
     * Changes the Item ID and the Item Revision ID
     * @param opElements the  OperationElements
     * @throws CADPDMException
     */
    public void changeItemID(OperationElement[] opElements )throws CADPDMException;

    /**
     * Returns the CADIdentifier for the unresolvable CAD occurrence name.
     * @param  bomLine
     * @return the CADIdentifier
     */
    public CADIdentifier getUnReadableCADIdentifier(BOMLine bomLine);

    /**
     * Returns the CADIdentifier for the unresolvable CAD occurrence name.
     * @param cadOcc
     * @return the CADIdentifier
     */
    public CADIdentifier getUnReadableCADIdentifier(String cadOcc);


    /**
     * Returns the CADIdentifier for the CADOccIdentifier that has no IManIdentifer.
     * @param occID
     * @return the CADIdentifier
     */
    public CADIdentifier getUnReadableCADIdentifier(
            CADOccIdentifier occID);

}
