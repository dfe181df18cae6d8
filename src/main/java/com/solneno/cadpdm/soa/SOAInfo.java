package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.PDMInfo;
import com.solneno.cadpdm.PDMType;
import com.solneno.util.ThreeState;

/**
 * Instances of this class encapsulate data from the PDM system for an operation.
 * This class contains all methods required by the mediation layer.  Additional
 * methods may be available for a particular PDM system, but should be read from
 * a further-refined interface.
 */
public interface SOAInfo extends PDMInfo
{
    /**
     * Instructs the info to reset its entire status
     */
    public void resetStatus();

    /**
     * @return the item type
     */
    public String getItemType();

    /**
     * The item type to search for
     * @param itemType the item type
     */
    public void setItemType(String itemType);

    /**
     * Returns the workflow name
     */
    public String getWorkflowName();

    /**
     * Sets the workflow name
     */
    public void setWorkflowName(String workflowName);

    /**
     * Returns the ProE Type of the component
     */
    public String getProeType();

    /**
     * Sets an ProE Type to be used in searching.
     * @param proeType an ProE type
     */
    public void setProEType(String proeType);

    /**
     * Returns the item ID associated with this operation
     * @return the item ID associated with this operation
     */
    public String getItemID();

    /**
     * Sets an item ID to be used in searching.
     * @param itemID the item ID to find
     */
    public void setItemID(String itemID);

    /**
     * Returns the item name.  Get the localized name if available.
     * @return the item name
     */
    public String getItemName();

    /**
     * Returns the localized item name, if it is available.
     * Otherwise returns null.
     * @return the localized item name
     */
    public String getLocalizedItemName();

    /**
     * Sets an (english) item name to be used in searching.
     * @param itemName the item name
     * @param resKey the resource bundle key to find a localized
     * name.  Optional.
     */
    public void setItemName(String itemName, String resKey);

    /**
     * Sets an (english) item name to be used in searching.
     * @param itemName the item name
     * @param resKey the resource bundle key to find a localized
     * name.  Optional.
     * @param editable
     */
    public void setItemName(String itemName, String resKey, boolean editable);

    /**
     * Returns the item description.  Get the localized desc if available.
     * @return the item description
     */
    String getItemDsc();

    /**
     * Returns the localized item description, if it is available.
     * Otherwise returns null.
     * @return the localized item description
     */
    String getLocalizedItemDsc();

    /**
     * Sets an (english) item desc to be used in searching.
     * @param itemDsc the item description
     * @param resKey the resource bundle key to find a localized
     * desc.  Optional.
     */
    void setItemDsc(String itemDsc, String resKey);

    /**
     * Sets an (english) item desc to be used in searching.
     * @param itemDsc the item description
     * @param resKey the resource bundle key to find a localized
     * desc.  Optional.
     * @param editable
     */
    void setItemDsc(String itemDsc, String resKey, boolean editable);

    /**
     * Resets the item info's state
     */
    public void resetItemInfo();

    /**
     * Returns the item revision ID associated with this operation.
     * @return the item revision ID associated with this operation
     */
    public String getItemRevision();

    /**
     * Sets the item revision ID to be used in searching.
     * @param itemRevision the item revision ID to find
     */
    public void setItemRevision(String itemRevision);

    /**
     * For use when modifying the revision ID of a component
     * @return the original revision id
     */
    public String getOldItemRevision();

    /**
     * Sets the new revision ID to be used in searching.
     * In cases where old revision does not matter.
     * @param itemRevision the item revision ID to find
     */
    public void setNewItemRevision(String itemRevision);

    /**
     * Sets the old revision ID to be used in searching.
     * @param itemRevision the item revision ID to find
     */
    public void setOldItemRevision(String itemRevision);


    /**
     * Returns the item revision description.  Get the localized desc if possible.
     * @return the item revision description
     */
    String getItemRevisionDsc();

    /**
     * Returns the localized item revision description.
     * Otherwise returns null.
     * @return the localized item revision description
     */
    String getLocalizedItemRevisionDsc();

    /**
     * Sets an item revision desc to be used in searching.
     * @param itemRevDsc the item revision description
     * @param resKey the resource bundle key to find a localized
     * desc.  Optional.
     */
    void setItemRevisionDsc(String itemRevDsc, String resKey);

    /**
     * Sets an (english) item revision desc to be used in searching.
     * @param itemRevDsc the item revision description
     * @param resKey the resource bundle key to find a localized
     * desc.  Optional.
     * @param editable
     */
    void setItemRevisionDsc(String itemRevDsc, String resKey, boolean editable);

    /**
     * Returns the item revision reason associated with this operation.
     * @return the item revision reason associated with this operation
     */
    public String getItemRevisionReason();

    /**
     * Sets the item revision reason to be saved.
     * @param itemRevisionReason the item revision reason
     */
    public void setItemRevisionReason(String itemRevisionReason);

    /**
     * Resets the itemRevision info's state
     */
    public void resetItemRevisionInfo();

    /**
     * Returns the dataset type associated with this operation.
     */
    public String getDatasetType();

    /**
     * Returns the dataset type object to be used in this operation.
     */
    public PDMType getDatasetTypeObject();

    /**
     * Sets the dataset type to be used in this operation.
     */
    public void setDatasetType(String datasetType);

    /**
     * Sets the dataset type object.
     */
    public void setDatasetTypeObject(PDMType type);

    /**
     * Returns the Dataset's Named Reference
     * @return the Dataset's Named Ref
     */
    public String getNamedRef();

    /**
     * Sets an Named Ref to be used in searching.
     * @param dsName
     */
    public void setNamedRef(String dsName);


    /**
     * Returns the dataset description.  Get the localized name if possible.
     * @return the dataset description
     */
    String getDatasetDsc();

    /**
     * Returns the localized dataset description.
     * Otherwise returns null.
     * @return the localized dataset description
     */
    String getLocalizedDatasetDsc();

    /**
     * Sets an (english) dataset desc to be used in searching.
     * @param dsDsc the dataset description
     * @param resKey the resource bundle key to find a localized
     * desc.  Optional.
     */
    void setDatasetDsc(String dsDsc, String resKey);

    /**
     * Sets an (english) dataset desc to be used in searching.
     * @param dsDsc the dataset description
     * @param resKey the resource bundle key to find a localized
     * desc.  Optional.
     * @param editable
     */
    void setDatasetDsc(String dsDsc, String resKey, boolean editable);

    /**
     * Returns the name associated with this operation.
     * @return the name associated with this operation
     */
    public String getDatasetName();

    /**
     * Sets a name to be used in searching.
     * @param datasetName the name to find
     */
    public void setDatasetName(String datasetName);

    /**
     * Returns the change id to be used in this operation.
     */
    public String getDatasetChangeID();

    /**
     * Sets the change ID to be used in this operation.
     * @param changeID an integer, or null/empty string to indicate no
     * wild-carding
     */
    public void setDatasetChangeID(String changeID);

    /**
     * Returns the reason to be used in this operation.
     */
    public String getDatasetReason();

    /**
     * Sets the reason to be used in this operation.
     */
    public void setDatasetReason(String reason);

    /**
     * Get the item that represents the ENGINEERING OBJECT in Teamcenter
     *
     * @return ImanItem loaded with properties or null if none
     */
    public Item getIMANComponentItem();

    /**
     * Sets the item that represents the ENGINEERING OBJECT in Teamcenter
     *
     * Optimization note: Implementation should remove any
     * loaded properties from this item as they may be stale.
     *
     * @param item that represents the ENGINEERING OBJECT in Teamcenter
     */
    public void setIMANComponentItem(Item item);


    /**
     * Indicates that the item should be checked in the PDM system
     */
    public void setItemInPDMUnknown();


    /**
     * @return three-state enum telling whether item should exist in PDM
     */
    public ThreeState isItemInPDM();


    /**
     * Returns the item revision that represents the ENGINEERING OBJECT in PDM
     *
     * @return ImanItemRevision loaded or null if none
     */
    public ItemRevision getIMANComponentItemRevision();

    /**
     * Sets the item revision that represents the ENGINEERING OBJECT in PDM
     *
     * Optimization note: Implementation should remove any
     * loaded properties from this rev as they may be stale.
     *
     * @param revision item revision that represents the ENGINEERING OBJECT in PDM
     */
    public void setIMANComponentItemRevision(ItemRevision revision);


    /**
     * Indicates that the item revision should be checked in
     * the PDM system.
     */
    public void setItemRevisionInPDMUnknown();


    /**
     * @return three-state enum telling whether item rev should exist in PDM
     */
    public ThreeState isItemRevisionInPDM();


    /**
     * Returns the dataset that represents the ENGINEERING OBJECT in PDM
     *
     * @return ImanDataset loaded or null if none
     */
    public Dataset getIMANComponentDataset();

    /**
     * Sets the dataset that represents the ENGINEERING OBJECT in PDM
     *
     * Optimization note: Implementation should remove any
     * loaded properties from this ds as they may be stale.
     *
     * @param dataset dataset that represents the ENGINEERING OBJECT in PDM
     */
    public void setIMANComponentDataset(Dataset dataset);


    /**
     * Separate from the dataset above: the comparator uses this version's creation date to rank
     * infos that share an item and revision.
     */
    public Dataset getIMANComponentDatasetVersion();

    /**
     * Sets the dataset version that comparison uses when item and revision are identical.
     */
    public void setIMANComponentDatasetVersion(Dataset dsRev);

    /**
     * Indicates that the dataset should be checked in the PDM
     * system.
     */
    public void setDatasetInPDMUnknown();


    /**
     * @return three-state enum telling whether dataset should exist in PDM
     */
    public ThreeState isDatasetInPDM();


    /**
     * Returns the unit of measure for this component.  May not be
     * specified.
     *
     * @return unit of measure or null if not specified
     */
    public String getIMANComponentUnitOfMeasure();


    /**
     * Sets the unit of measure for this component.
     *
     * @param uom unit of measure or null if not specified
     */
    public void setIMANComponentUnitOfMeasure(String uom);


    /**
     * Determines if this info object holds the specified form object
     * as a data object to be used to enrich the PDM model.
     * @param form the form key
     * @return true if a form is present
     */
    public boolean containsComponentForm(Object form);


    /**
     * Returns an array of forms stored for the given form key.
     * Clients should check the form type to ensure
     * that it is one of the required types.
     *
     * In the case where forms are not required, clients may call
     * containsComponentForm() first before attempting this call.
     *
     * @param form the form key
     * @return array of the specified forms or null if form is not present
     * @see #containsComponentForm(Object)
     */
    public Object[] getComponentForm(Object form);


    /**
     * Sets the specified array of data forms to be used in PDM model enrichment.
     * @param form the form key
     * @param dataForms an array of data forms
     */
    public void setComponentForm(Object form, Object[] dataForms);


    /**
     * Clears the collection of data forms specified for enrichment
     */
    public void resetComponentForm();



    /**
     * Retrieves the item ID for the current OperationElement
     * @return MultiFieldKeyId
     */
    public MultiFieldKeyID getMultiFieldKeyID();

    /**
     * Sets the item ID for the current OperationElement
     * @param mfkId the new Item ID
     */
    public void setMultiFieldKeyID(MultiFieldKeyID mfkId);


    /**
     * Sets a flag for this PDM Info object indicating that the user selected that
     * this object should ignore the item ID he/she typed in the confict resolution dialog
     * and calculate the ID automatically
     * @param b the value to set
     */
    public void setIsAutoAssignItemID(boolean b);


   /**
    * To get the flag for this PDM Info object indicating that the user selected that
    * this object should ignore the item ID he/she typed in the confict resolution dialog
    * and calculate the ID automatically
    * @return the value set
    */
    public boolean isAutoAssignItemID();


    /**
     * Sets the Item ID to the immutable singular ID used
     * when the component was produced originally.
     * @param sInitID
     */
    public void setInitialItemID(String sInitID);


    /**
     * Gets the Item ID that is set to the immutable singular ID used
     * when the component was produced originally.
     * @return sInitID
     */
    public String getInitialItemID();



    /**
     * Three-state answer for the dataset as it was originally resolved, independent of later edits
     * to this info.
     */
    public ThreeState isOriginalDatasetInPDM();



    /**
     * The key as first resolved, kept so that edits can be detected against it.
     */
    public MultiFieldKeyID getInitialMultiFieldKeyID();



    /**
     * True when the current multi-field key still equals the initial one.
     */
    public boolean isMutliFieldKeyIDSameAsInitial();



	/**
	 * True when the item ID has not been changed from the initial item ID.
	 */
	public boolean isItemIdSameAsInitial();


    /**
     * Indicates that the model associated with this info is already present in the PDM system.
     */
    public void setModelIsInPDM();



    /**
     * During checkin, if this flag is false after attempts to locate the model in the PDM system with
     * its current name and information, then the name of the part and assembly have NOT been changed
     * since they were checked in the last time.  This will cause the system to find the object with
     * the specified name and make sure it is still current in the transform phase.  If the flag is
     * set to true, this means that the system will try to locate the item based on itemID.
     * @return whether the model was renamed in the PDM system
     */
    public boolean isRenamedInPDM();


    /**
     * Sets the flag read by isRenamedInPDM, which decides whether lookup goes by name or by item
     * ID.
     */
    public void setIsRenamedInPDM(boolean bool);


    /**
     * Records whether the model is known to the registry; Unknown means not yet determined.
     */
    public void setModeInRegistry(ModelInRegistry modelInRegistry);

    public ModelInRegistry getModeInRegistry();

    /**
     * Three values so that "not checked yet" is kept apart from a definite answer either way.
     */
    public static enum ModelInRegistry {
        InRegistry, NotInRegistry, Unknown
    };


    // key for operation setting dialog
     String MSG_ITEM_REVISION_REASON_AS_SAVED = "com.solneno.cadpdm.soa.SOAInfo.msgRevAsSaved";
     /**
      * Resource key for the revision reason shown when the revision is locked.
      */
     String MSG_ITEM_REVISION_REASON_LOCKED = "com.solneno.cadpdm.soa.SOAInfo.msgRevLocked";
     /**
      * Resource key for the revision reason shown for a precise revision.
      */
     String MSG_ITEM_REVISION_REASON_PRECISE = "com.solneno.cadpdm.soa.SOAInfo.msgRevPrecise";
}
