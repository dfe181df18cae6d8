package com.solneno.cadpdm;

import com.solneno.util.AttributeType;
import com.solneno.util.Logable;
import com.solneno.util.ThreeState;

import java.util.Iterator;

/**
 * This interface represents an element in an operation collection. It
 * contains all the non-calculated information about the element, such as
 * the CAD identifier, CAD filename, cached PDM information, etc.
 * 
 */
public interface OperationElement extends Logable {

    /**
     * Identifies the element; the collection allows at most one element for each CAD identifier.
     */
    CADIdentifier getCADIdentifier();

    OperationCollection getOperationCollection();

    void setOperationCollection(OperationCollection opColl);

    void clearOperationFlags();

    // Is this element a Master?
    boolean isMaster();

    boolean isRelatedDrawingFromCAD();

    void setIsRelatedDrawingFromCAD(boolean isRelatedDrawing);

    boolean isRelatedDrawingFromPDM();

    void setIsRelatedDrawingFromPDM(boolean isRelatedDrawing);

    boolean isFetchedDependencyOfRelatedDrawingFromPDM();

    void setIsFetchedDependencyOfRelatedDrawingFromPDM(boolean isFetchedDependencyOfRelatedDrawing);

    ThreeState isModelResolvedInCAD();

    void setIsModelResolvedInCAD(ThreeState isModelResolved);

    void setMaster(boolean isMaster);

    CADIdentifier getMasterDependency();

    MasterComparable getMasterComparable();

    void setMasterComparable(MasterComparable mc);

    CADUnits getCADUnits();

    void setCADUnits(CADUnits units);

    CADFile getCADFile();

    void setCADFile(CADFile cadFile);

    Seed getSeed();

    void setSeed(Seed seed);

    PDMInfo getPDMInfo();

    void setPDMInfo(PDMInfo info);

    PDMInfo[] getMultiPDMInfo();

    void setMultiPDMInfo(PDMInfo[] infoCollection);

    void addMultiPDMInfo(PDMInfo info);

    /**
     * useAllMatchingInfo controls how infos matched by the comparator are merged. The int result's
     * meaning is defined by implementations.
     */
    int addMultiPDMInfo(PDMInfo info, PDMInfoComparator verifyInfoMatching, boolean useAllMatchingInfo)
            throws CADPDMException;

    CADIdentifier[] getDependencies();

    boolean hasRelation(CADIdentifier id);

    boolean hasAllRelations();

    void setAllRelations(boolean hasAllRelations);

    void addRelation(CADRelation rel);

    void addViewRelation(CADRelation viewRel);

    /**
     * filerFake is passed to implementations to control handling of relations they treat as fake.
     */
    void addRelation(CADRelation rel, boolean filerFake);

    void removeRelation(CADRelation rel);

    void clearRelations();

    void clearViewRelations();

    CADRelation[] getRelations();

    CADRelation[] getViewRelations();

    /**
     * Combines the ordinary relations and the view relations.
     */
    CADRelation[] getAllRelations();

    CADRelation[] getNonMasterRelations();

    CADRelation[] getMasterRelations();

    Iterator getBOMActionIterator();

    void addBOMAction(com.solneno.cadpdm.BOMAction bomAction);

    void clearBOMActions();

    int getBOMActionListSize();

    boolean isOperand();

    void setOperand(boolean isOperand);

    boolean isModelFromJT();

    void setModelFromJT(boolean isModelFromJT);

    boolean getSaveModelFromJT();

    void setSaveModelFromJT(boolean isSaveModelFromJT);

    boolean isUDF();

    void setUDF(boolean is_UDF);

    String getUDFType();

    void setUDFType(String UDFType);

    ThreeState isInCAD();

    void setInCAD(ThreeState isInCAD);

    com.solneno.cadpdm.Stamp getCADStamp();

    void setCADStamp(com.solneno.cadpdm.Stamp cadStamp);

    /**
     * Copies element data from another element; the variant below also brings the relations
     * across.
     */
    void copyFrom(OperationElement srcElem);
    
    // This method is used when the duplicate operation element is being added.
    void copyFromWithRelations(OperationElement duplicateElement);    

    // new relations are added to the filteredRelations list. This list of
    // filtered relations
    // is the one used whenever the Child Drawings/Models are put in a Ref or
    // BOM collection.
    void addFilteredRelation(CADRelation filteredRel);

    void removeFilteredRelation(CADRelation filteredRel);

    CADRelation[] getFilteredRelations();    
    
    boolean isInPDM();
    
    /**
     * Tell if this operation element is the same item as another one.
     * 
     * @param otherElem 
     *      The operation element to compare with.
     * @return 
     *      Whether if the two operation elements represent the same item.
     */
    boolean hasSameItem( OperationElement otherElem ) throws CADPDMException;

    /**
     * throwException decides whether invalid input raises an exception or is only reported through
     * the return value.
     */
    int getValidateInputOperationType(boolean throwException, boolean handleDrawingsSeparately);

    int getOperationType(SaveActionState actionState, boolean handleNested, boolean throwException);
    
    // this method is to be used only while displaying the contents of an
    // operation element.
    // The concerned Adapters will have their own implementation of this method
    // to provide with any relevant item
    // information.
    String toPDMDisplayString();
    
    // this variant allows the inclusion of the item number and/or revision
    // while getting the display string for the given operation element
    String toPDMDisplayString(boolean includeItemNumber);

    boolean canCheckout() throws com.solneno.cadpdm.CADPDMException;

    PDMIdentifier getOriginalPDMIdentifier();

    // returns the enumerated value describing the model fetch status for the
    // operation element
    AbstractOperationElement.ModelFetchStatus getModelFetchStatus();

    void setModelFetchStatus(AbstractOperationElement.ModelFetchStatus fetchStatus);

    boolean isNotFetchedForUGGeometry();

    boolean isNotFetchedAlreadyOnDisk();

    /**
     * Distinct from being a root in the collection graph; see getRootsOfOperation.
     */
    boolean isRootOfOperation();

    void setRootOfOperation(boolean isRootOfOperation);

    // returns the operation type to be used while calculating the next (unique)
    // value for an attribute.
    int getGenerateNextValuesOperationType(AttributeType attributeType);

    String getNewCADModelName();

    void setNewCADModelName(String newCADModelName);

    boolean performSearchInTCIfNotInRegistry();

    // tells you if an operation element has been modified in the BOMView, after
    // having
    // fetched the BOM. After a fetch, an operation element is not flagged as
    // "modified" and
    // will be considered "unmodified".
    boolean isBOMModified();
    
    /**
     * Specifies whether the CAD model should be renamed, if need be,
     * as part of the checkout/check-in logic.
     * 
     * @return boolean
     */
    boolean canRenameModel();
    
    boolean isNativeCADModel();
}
