package com.solneno.cadpdm;

import java.util.Collection;

/**
 * Serves as the interface for communication between a concrete CAD specific
 * CADHelper class and the main CAD Integration Framework.  This allows for particular 
 * CAD product functionality to be invoked on behalf of the framework.
 */

public interface CADHelper {
    
    /**
     * This method provides a way to disable the cad integration framework
     * checks related to part placement allowances.
     * 
     * @return true to indicate that the framework should allow the creation of
     * a part/occurrence for placement in an assembly.
     */
    public boolean allowAssemble();
    
    /**
     * This method retrieves the children for a particular model
     * 
     * @param parentElem an OperationElement for which to retrieve the children.
     * 
     * @param parentCADId a CADIdentifier representing the parent element passed in
     * 
     * @param emptyCollection an OperationCollection that may be used by the CADHelper to add
     * additional OperationElement objects.
     * 
     * @param outputChildrenCADId a CADIdentifier Collection that will be populated with CADIndentfier objects
     * representing the children at the parentCADId level passed in.
     * 
     * @param outputChildrenOcc a CADOccIdentifier Collection that will be populated with CADOccIdentifier objects
     * representing the occurrencs of the children at the parentCADId level passed in.
     * 
     * @throws CADPDMException indicates some issue occurred when attempting to obtain the children of the current model
     * for the CADIntegration Framework.
     */
    public void getAssociatedComponentCollection(OperationElement parentElem, 
                                                 CADIdentifier parentCADId, 
                                                 OperationCollection emptyCollection,
                                                 Collection outputChildrenCADId, 
                                                 Collection outputChildrenOcc) throws CADPDMException;
    
    /**
     * This method will suppress features in inputFeaturesCollection and add those that were suppressed
     * to the outputSuppFeaturesCollection.
     * 
     * @param inputFeaturesCollection is the collection to attempt to suppress features for
     * @param outputSuppFeaturesCollection is the collection to populate objects into for those features that were suppressed.
     * 
     * @throws CADPDMException indicates some issue occurred when attempting to suppress the features
     * 
     */
    public void suppressFeatures(Collection inputFeaturesCollection, 
            Collection outputSuppFeaturesCollection) throws CADPDMException;
    
    /**
     * This method will resume features in inputSuppFeaturesCollection and add those that were resumed
     * to outputResumedFeaturesCollection and those that failed the resume operation to outputFailedFeaturesCollection.
     * 
     * @param inputSuppFeaturesCollection is the collection of features to be resumed
     * @param inputSuppArrayListName is a Collection of String names, one for each feature to be resumed.
     * @param inputSuppArrayListID is a Collection of String IDs, one for each feature to be resumed.
     * @param outputResumedFeaturesCollection is the collection to be used to add objects for those features that were resumed.
     * @param outputFailedFeaturesCollection is the collection to be used to add objects for those features that failed to resume.
     * 
     * @throws CADPDMException indicates some issue occurred when attempting to resume the features
     * 
     */
    public void resumeFeatures(Collection inputSuppFeaturesCollection,
                               Collection inputSuppArrayListName,
                               Collection inputSuppArrayListID,
                               Collection outputResumedFeaturesCollection,
                               Collection outputFailedFeaturesCollection) throws CADPDMException;
    
    /**
     * This method will regenerate features in inputFeaturesCollection and add those that were regenerated
     * to the outputRegenFeaturesCollection.
     * 
     * @param inputFeaturesCollection is the collection to attempt to regenerate features for
     * @param outputRegenFeaturesCollection is the collection to populate objects into for those features that were regenerated.
     * 
     * @throws CADPDMException indicates some issue occurred when attempting to regenerate the features
     * 
     */
    public void regenFeatures(Collection inputFeaturesCollection, 
            Collection outputRegenFeaturesCollection) throws CADPDMException;
    
    /**
     * This method will repaint and fit the view, if there is one currently active.
     * 
     * @throws CADPDMException indicates some issue occurred when attempting to repaint
     * 
     */
    public void repaint() throws CADPDMException;
    
    /**
     * This method will replace an assembly instance with the assembly model (pdmObjToCheck)
     * 
     * @param collection a SyncCollection is a collection consisting of SyncNodes, each node containing a corresponding child
     * from a CADIdentifier and occurrence from CADOccIdentifier grouping.
     * @param pdmObjToCheck a Collection of a list of PDM objects that need to be replaced by the parent
     * @param parent a Collection of a list of parent occurrences that need to adopt their associated child PDM object
     * @return true on success, false on failure
     * @throws CADPDMException indicates some issue occurred when attempting to replace the models
     * 
     */
    public boolean replaceModels(SyncCollection collection, Collection pdmObjToCheck, Collection parent) throws CADPDMException;

    /**
     * This method allows the CAD Helper to set BOM attributes on the model load.
     * 
     * @param parentElementArray the parent elements
     * @param childElementArray the child elements
     * @param cadRelationArray an array of CADRelation objects
     * @param parentDataArray a 2D array of the parent data
     * @param childDataArray a 2D array of the child data
     * @return a collection of the occurrences that actually had attributes set
     * 
     * @throws CADPDMException
     */
    public Collection setBOMAttributes(OperationElement[] parentElementArray, 
            OperationElement[] childElementArray,
            CADRelation cadRelationArray[], 
            String[][] parentDataArray, 
            String[][] childDataArray) throws CADPDMException;    
    
    /**
     * Gets the master configuration for the model passed in if one exists
     * 
     * @param elemToProcess an OperationElement representing the element to get the master information for 
     * @return the configuration name
     */
    
    public String getMasterConfiguration(OperationElement elemToProcess);
    
    /**
     * This method is used for hiding features.
     * 
     * @param elemToProcess an OperationElement to process for the request
     * @param webModelID a String id that ties to the WebModelId for the request
     * @return true if the elemToProcess was hidden for the call, false if no elements were hidden and/or an error occurred
     */
    public boolean hideFeature(OperationElement elemToProcess, String webModelID);
    
    /**
     * This method provides the assembly type for the domain
     * 
     * @return a CADType object representing the assembly type for the domain
     */
    public CADType getAssemblyCADType();

}
