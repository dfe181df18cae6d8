/*
 * Declares the operations a CAD-to-PDM handler offers: finding PDM identifiers for CAD elements;
 * check-in, check-out, reserve and cancel; collecting dependencies, drawings and master parents;
 * reading and writing attributes and multi-field keys; stamps; and out-of-date checks. Bulk
 * methods work on an OperationCollection, and many also take a caller-supplied failures
 * collection. Single-element forms take an OperationElement. The dependency-gathering methods
 * return an InterruptibleOperation instead of a result value. Two attribute-value HashMaps are
 * exposed through getters that are paired with clear methods.
 */
package com.solneno.cadpdm;

import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.util.Descriptor;
import com.solneno.util.ObjectFilter;
import com.solneno.util.ProgrammerException;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;
import com.solneno.util.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public interface PDMOperationHandler
{
    public VersionInfo getVersionInfo();

    public enum ItemValidationStatus
    {
        /**
         * These are the result values of validateIsMultiFieldKeyIDUnique, which answers in four
         * states where isMultiFieldKeyIDUnique gives only a boolean.
         */
        UNKNOWN, UNIQUEITEM, NOTUNIQUEITEM, INVALIDITEM
    }

    /**
     * Both findPDMIdentifiers overloads declare UserCancelException next to CADPDMException, so a
     * caller must handle a user cancel separately from a PDM failure; the second overload adds a
     * bAll flag.
     */
    public boolean findPDMIdentifiers(OperationCollection col) throws CADPDMException, UserCancelException;

    public boolean findPDMIdentifiers(OperationCollection col, boolean bAll) throws CADPDMException, UserCancelException;

    public PDMIdentifier getPDMIdentifier(PermanentIdentifier pid, OperationElement checkForLatestRev) throws CADPDMException;

    /**
     * Batch call that takes an element array and returns an array of PermanentIdentifier, the
     * handle type that getPDMIdentifier takes.
     */
    public PermanentIdentifier[] updatePermanentIdentifier(OperationElement[] operationElements) throws CADPDMException;

    public boolean isRenamed(OperationElement element) throws CADPDMException;

    /**
     * The can* queries for check-in, aux files, export and reserve each take one element and
     * return a boolean, matching the bulk operations declared below.
     */
    public boolean canCheckIn(OperationElement element) throws CADPDMException;

    public boolean canCheckInAuxFiles(OperationElement elem) throws CADPDMException;

    public boolean canExport(OperationElement elem) throws CADPDMException;

    public boolean canExport(OperationElement elem, File propertyFile) throws CADPDMException;

    public boolean canReserve(OperationElement elem) throws CADPDMException;

    /**
     * Takes a CheckInCollection rather than a plain OperationCollection, plus a failures
     * collection.
     */
    public boolean checkIn(CheckInCollection col, Collection failures) throws CADPDMException, UserCancelException;

    /**
     * Takes no elements, only a failures collection, and declares UserCancelException but not
     * CADPDMException.
     */
    public boolean checkInAuxFiles(Collection failures) throws UserCancelException;

    /**
     * Setter only: nothing in this interface reads the flag back.
     */
    public void setOwnership(boolean setOwnership);

    /**
     * checkOut has two forms: one on a CheckOutCollection, the other on a plain
     * OperationCollection with clone and exporting flags.
     */
    public boolean checkOut(CheckOutCollection col, Collection failures) throws CADPDMException, UserCancelException;

    public boolean checkOut(OperationCollection col, boolean clone, boolean exporting, Collection failures) throws CADPDMException, UserCancelException;

    public boolean checkOutAuxFiles(OperationElement elem, AuxFileInfo info) throws CADPDMException;

    public boolean reserve(OperationCollection col, Collection failures) throws CADPDMException, UserCancelException;

    /**
     * Cancel takes its own CancelCheckOutCollection type, as check-in and the first checkOut form
     * take their own types.
     */
    public boolean cancelCheckOut(CancelCheckOutCollection col, Collection failures) throws CADPDMException, UserCancelException;

    public boolean addCheckOuts(OperationCollection results) throws CADPDMException, UserCancelException;

    /**
     * Same shape as addCheckOuts, with an extra ArrayList argument.
     */
    public boolean addSaveCheckOuts(OperationCollection results, ArrayList cfAuxFiles) throws CADPDMException, UserCancelException;

    /**
     * Returns void, so its outcome can come back only through its arguments or an exception.
     */
    public void assignStatus(OperationCollection statuses, Collection failures) throws CADPDMException, UserCancelException;

    public boolean addAsRoot(PDMIdentifier pdmID, OperationCollection results) throws CADPDMException;

    /**
     * The addDependencies, addDrawings and addMasterDependencies forms declare no checked
     * exception and return an InterruptibleOperation; the addMasterParents forms further down do
     * declare CADPDMException.
     */
    public InterruptibleOperation addDependencies(OperationCollection results);

    public InterruptibleOperation addDependencies(OperationCollection results, Collection userSelectedElements);

    /**
     * Drawing selection is controlled by two SynchronizationHandler nested types and an int type
     * code.
     */
    public InterruptibleOperation addDrawings(OperationCollection results, SynchronizationHandler.IncludeDrawingTypes action, SynchronizationHandler.GetDrawingToInclude drawingTypes, int typeCode);

    /**
     * Single-element form that takes a master element instead of a collection and returns the same
     * InterruptibleOperation type.
     */
    public InterruptibleOperation addDependencies(OperationElement masterElement);

    public InterruptibleOperation addMasterDependencies(OperationCollection results, Collection userSelectedElements);

    /**
     * Both addMasterParents forms take the skipMaster flag; the collection form also takes the
     * user-selected elements.
     */
    public InterruptibleOperation addMasterParents(OperationElement results, boolean skipMaster) throws CADPDMException;

    public InterruptibleOperation addMasterParents(OperationCollection results, Collection userSelectedElements, boolean skipMaster) throws CADPDMException;

    public boolean hasMasterParents(OperationElement element) throws CADPDMException;

    /**
     * Array form of the query above, returning one boolean array for the whole batch.
     */
    public boolean[] hasMasterParents(OperationElement[] elems) throws CADPDMException;

    public PDMIdentifier getMasterPDMIdentifier(OperationElement element) throws CADPDMException;

    /**
     * getMasterPDMIdentifier accepts either an element or a non-master PDMIdentifier, and
     * getMasterPDMIdentifiers below is the array form of the identifier version.
     */
    public PDMIdentifier getMasterPDMIdentifier(PDMIdentifier nonMasterPDMId) throws CADPDMException;

    public PDMIdentifier[] getMasterPDMIdentifiers(PDMIdentifier[] nonMasterPDMId) throws CADPDMException;

    /**
     * The single form takes an AttributeInfoCollection together with the value collection; the
     * batch form below takes an array of value collections and no info collection.
     */
    public boolean getAttributes(OperationElement element, AttributeInfoCollection info, AttributeValueCollection values) throws CADPDMException;

    public boolean getAttributes(OperationElement[] elements, AttributeValueCollection[] values) throws CADPDMException;

    public boolean setAttributes(OperationElement element, AttributeValueCollection values) throws CADPDMException;

    /**
     * updateStamps works on a whole collection with a failures collection, while updateStamp
     * handles one element.
     */
    public void updateStamps(OperationCollection results, Collection failures) throws CADPDMException;

    public void updateStamp(OperationElement elem) throws CADPDMException;

    public boolean copySeed(PDMIdentifier pdmID, CADFile localPath) throws CADPDMException;

    public boolean isCfgInPDM(PDMInfo[] pdmInfo) throws CADPDMException;

    /**
     * Both updateFileNames forms filter with an ObjectFilter, the type that
     * newObjectFilterForDirectory produces; the second form adds an ignoreCase flag.
     */
    public void updateFileNames(OperationCollection results, ObjectFilter filenameFilter) throws CADPDMException, UserCancelException;

    public void updateFileNames(OperationCollection results, ObjectFilter filenameFilter, boolean ignoreCase) throws CADPDMException, UserCancelException;

    public ObjectFilter newObjectFilterForDirectory(File dir);

    /**
     * Returns void, so its results can come back only through the three caller-supplied
     * ArrayLists.
     */
    public void getAttributeNames(CADType type, ArrayList attrs, ArrayList pdmNames, ArrayList mappedCadAttributeNames) throws CADPDMException;

    /**
     * Paired with clearOperationElementAttrValuesMap; the prop-desc values map below has the same
     * pairing, while the mandatory-values map has no clear method.
     */
    public HashMap getOperationElementAttrValuesMap();

    public void clearOperationElementAttrValuesMap();

    public String getPDMPropertyName(OperationElement cadNode, AttributeInfo attr);

    public String getAttributePropName(AttributeInfo attr);

    public void getColumnMappingValues(OperationCollection col);

    public boolean canCheckInDisOwned(OperationElement elem) throws CADPDMException;

    /**
     * Takes failures as an ArrayList, unlike the Collection type that most other methods use.
     */
    public boolean isRequiredPropEmpty(OperationElement elem, ArrayList failures) throws CADPDMException;

    public HashMap getMandatoryAttrValuesMap();

    public enum DRCheck
    {
        DRConditionTXR, DRConditionCloned, DRConditionNone
    }

    /***
     * Method to get HashMap of values from TC for table rows marked 'Populate Create Description Value'
     * through CopySettings / Adapter Specific tab.
     *
     * @return a HashMap with a key/value pair
     */
    public HashMap getPropDescValuesInTCMap();

    public void clearPropDescValuesMap();

    /**
     * Two forms, one over an array and one over an Iterator of elements; both take a HashMap of
     * the type getPropDescValuesInTCMap returns and both return a List of elements.
     */
    public List<OperationElement> populateCreateDescPropValues(OperationElement[] elem, HashMap valuesFromTC) throws CADPDMException;
    public List<OperationElement> populateCreateDescPropValues(Iterator<OperationElement> elem, HashMap valuesFromTC) throws CADPDMException;

    public void overrideCADMappedValues(OperationElement elem, AttributeValueCollection values) throws CADPDMException;

    public boolean getPropDescValues(OperationElement elem, AttributeInfoCollection attrInfo, AttributeValueCollection values) throws CADPDMException;

    /**
     * getPropDescValuesfromTC has three forms: this one returns an array of value collections, the
     * next returns nothing and takes an array of info collections, and a later one returns a
     * HashMap for a single AttributeInfo.
     */
    public AttributeValueCollection[] getPropDescValuesfromTC(OperationElement[] elems) throws CADPDMException;

    public void getPropDescValuesfromTC( OperationElement[] elems, AttributeInfoCollection[] attrInfoforRootelemCollection) throws CADPDMException;

    public void writeAttributeValuesToCadOnSave(OperationCollection operationCol);

    public boolean updateCreateDescValueForNonMaster( OperationElement elem, OperationElement masterElement, AttributeValue val);

    /**
     * The bulk form takes a collection and a HashMap, the same parameter shape as
     * setNewMFKIDsAndFind; a single-element form follows.
     */
    public void setAttributesAndUpdateMFK(Collection collection, HashMap checkInMaps)
         throws CADPDMException;

    public void setAttributesAndUpdateMFK(OperationElement element) throws CADPDMException;

    /**
     * updateOperands comes with and without a failures collection, while updateOperand handles one
     * element with check-in and reserve flags.
     */
    public void updateOperands(OperationCollection col) throws CADPDMException;

    public void updateOperands(OperationCollection col, Collection failures) throws CADPDMException;

    public void setOperandForCheckedOutElem(OperationElement elem) throws CADPDMException;

    public boolean hasLaterVersionInTC(OperationElement elem) throws CADPDMException;

    public boolean isVersionLatest(OperationElement elem) throws CADPDMException;

    public void updateOperand(OperationElement elem, boolean checkInAction, boolean reserve) throws CADPDMException;

    /**
     * The only method here that declares UserPauseException, so callers must handle a pause as
     * well as a cancel.
     */
    public void updateDependencies(CheckOutCollection checkOutCollection) throws CADPDMException, UserPauseException, UserCancelException;

    public boolean isBOMComponent(OperationElement element, CADRelation relation, boolean ignoreAssemblyPositions) throws CADPDMException;

    /**
     * Reports through the DRCheck enum declared above rather than a boolean, and takes an extra
     * ArrayList argument.
     */
    public DRCheck hasParentMissingDRChildren(OperationElement cadelement, ArrayList errmsgArray) throws CADPDMException;

    public boolean isDrwUnderSameItem(OperationCollection checkInCollection);

    public boolean[] hasMasterDependency(OperationElement[] elems) throws CADPDMException;

    /**
     * The only member that depends on the gui package, through its OperationCollectionModel
     * argument.
     */
    public void addDrawingToNonMastersItemID(OperationCollection addCheckOutCollection, ArrayList array, OperationCollectionModel col);

    public void cleanRegBeforeUpdate(OperationCollection checkOutCollection, Collection m_errors)
         throws CADPDMException;

    /**
     * Declares plain Exception, so callers must catch more than CADPDMException.
     */
    public void updatePDMInfoAttributes(OperationCollection checkOutCollection) throws UserCancelException, Exception;

	public boolean clearColumnValuesForRefreshedElems(OperationCollection col) throws CADPDMException;
    /**
     * Method to check for Non Master items. NoNMaster items are Drawings and CADFiles that are
     * having revision ID different from the revision ID of master they are attached to.
     */
    public InterruptibleOperation addNonMasters(OperationCollection col, Collection userSelectedElements, boolean buildXRefs) throws CADPDMException;

    /**
     * Takes the check-in items and a collection of non-changed items; isValidSaveActionState and
     * getSaveActionFilter below are the per-element save-action queries.
     */
    public void setSaveAction(OperationCollection checkinItems, Collection nonChangedItems)
        throws CADPDMException;

    /**
     * Method to check if the element is in a valid save action state.
     *
     * @param element - OperationElement for which the element verification has to be done.
     *
     * @return boolean value indicating if the state is valid or not
     */
    public boolean isValidSaveActionState(OperationElement element);

    /**
     * Method to Get SaveAction Filter Element.
     *
     * @param element - OperationElement for which the verification has to be done.
     *
     * @return the save action filter condition for the element.
     */
    public SaveActionFilterCondition getSaveActionFilter(OperationElement element);

    public Descriptor getDescriptor(OperationElement element);

    public boolean isMultiFieldKeyIDUnique(OperationElement cadelement);

    public ItemValidationStatus validateIsMultiFieldKeyIDUnique(OperationElement cadelement);

    /**
     * filterMFKAttributes and filterItemType both take an AttributeInfoCollection and return one,
     * so callers must use the returned collection.
     */
    public AttributeInfoCollection filterMFKAttributes(AttributeInfoCollection attrInfo, OperationElement cadNode, boolean bProceed_WithMFK_IDs,
        boolean isItemOnly);

    public void getNonMFKPropDescriptorAttrValueCollection(AttributeValueCollection nonMFKPropDescriptorAttrValueCollection, OperationElement element)
        throws CADPDMException;

    public void updateMFKPropsAndPDMInfoForUserExits(AttributeValueCollection mfkpropsCollection, OperationElement element)
        throws CADPDMException;

    public boolean isInCheckOutExportWorkspace(OperationElement element);

    public AttributeInfoCollection filterItemType(AttributeInfoCollection attrInfo);

    /**
     * Takes an element array and an array of value collections, the same shape as the batch
     * getAttributes.
     */
    public void setItemTypeAttrMapping(OperationElement[] elems, AttributeValueCollection[] attrValCollection)
        throws CADPDMException;

    public boolean isDatasetReservedByUser(OperationElement element) throws CADPDMException;

    /**
     * The only member that declares ProgrammerException; it takes an existing PDMIdentifier and a
     * local CADType.
     */
    public PDMIdentifier getPDMIdentifierForJT(PDMIdentifier getPDMIdentifierObject, CADType localCadTypeJT)
            throws ProgrammerException, CADPDMException;

    public void setNewMFKIDsAndFind(Collection elements, HashMap checkInMaps) throws CADPDMException;

    public String getNamedRefTypeForPreviewFiles(OperationElement element) throws CADPDMException;

    public String getItemTypeString(OperationElement element) throws CADPDMException;

    public Object getValueForUserDefinedColumn(OperationElement element, Object colValue, AttributeInfoCollection attrInfo)throws CADPDMException;

    public boolean canCloneModel(OperationElement elem);

    public boolean isItemInPDM(OperationElement elem)throws CADPDMException;
    public boolean isSaveAsDescriptorUsedByModel(OperationElement element);
    public boolean isCopyFromOriginalAllowedByDescriptor(OperationElement element);

	public HashMap getPropDescValuesfromTC(OperationElement[] elems, AttributeInfo copySettingAttr) throws CADPDMException;

	/**
	 * The find and refresh methods for out-of-date models share the bTestPDMInfoAttr flag; refresh
	 * also takes the updated models and a HashSet of CADIdentifier.
	 */
	public void findOutOfDateModelsInPDMByRevisionRule(OperationCollection col, Collection failures, boolean bTestPDMInfoAttr)
			throws CADPDMException, UserCancelException;

	public void refreshOutOfDateModelsInPDMByRevisionRule(Collection updatedModels, boolean bTestPDMInfoAttr,
        OperationCollection col, HashSet<CADIdentifier> latestRevision ) throws CADPDMException, UserCancelException;

	/**
	 * Checks if the structure of the element has been modified
	 *
	 * @param operationElement
	 * @throws CADPDMException
	 */
	public boolean isStructureModified(OperationElement operationElement) throws CADPDMException;


    public boolean hasMultiDataset(OperationElement operationElement);

    public boolean hasDatasetAndNamedReference(OperationElement element) throws CADPDMException;

    /**
     * Another dependency collector that returns an InterruptibleOperation, with the same
     * parameters as the two-argument addDependencies.
     */
    public InterruptibleOperation addDependenciesForCacheManager(OperationCollection col, Collection userSelectedElements);

    /**
     * Reservation is checked three ways: by anyone, by the user, and for the dataset through
     * isDatasetReservedByUser above.
     */
    public boolean isReservedByAnyone(OperationElement element) throws CADPDMException;

    public RegistryUpdator getRegistryUpdator();

    public boolean isReservedByUser(OperationElement operationElement) throws CADPDMException;

}
