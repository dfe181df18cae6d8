/*
 * Declares the operations a CAD integration offers to high-level actions. Most methods take an
 * OperationCollection or a single OperationElement, plus raw Collections of models, names or
 * results, and return a boolean or void. Long traversals such as addAll, addDependencies,
 * addMasterParents and addDirectory return an InterruptibleOperation instead of a result and
 * declare no checked exceptions. Batch methods that also declare UserCancelException let an
 * implementation stop part-way when the user cancels. State is exposed only through paired members
 * such as setRoots, setCADWorkspace, setCurrentWorkspace and setDisableStamps/isStampDisable, so
 * callers must set it before the calls that depend on it.
 */
package com.solneno.cadpdm;

import com.solneno.util.ObjectFilter;
import com.solneno.util.UserCancelException;
import com.solneno.util.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The operation handler for Actions and other high-level user initiated
 * processing.
 */
public interface CADOperationHandler {
    /**
     * No checked exception is declared, so an implementation cannot throw CADPDMException here and
     * must report version data without it.
     */
    VersionInfo getVersionInfo();

    boolean canDisplay(OperationElement element) throws CADPDMException;

    /**
     * Same signature and exceptions as the next overload except for the isPreview flag, so a
     * caller chooses the preview variant only by picking that overload.
     */
    boolean findInSession(OperationCollection operations,Collection uniqueModels)
        throws CADPDMException, UserCancelException;

    boolean findInSession(OperationCollection operations,Collection uniqueModels,boolean isPreview)
            throws CADPDMException, UserCancelException;

    /**
     * Unlike the other find methods, this one takes no OperationCollection, so it has no operation
     * context to report against.
     */
    boolean findNamesInSession(Collection uniqueModels,Collection uniqueModelNames)
        throws CADPDMException, UserCancelException;

    /**
     * The four directory searches that follow share the OperationCollection-first layout, the
     * boolean result and the UserCancelException, differing only in which name or model
     * collections they take.
     */
    boolean findNamesInDirectory(OperationCollection operations,Collection models, Collection uniqueModelNames)
        throws CADPDMException, UserCancelException;

    boolean findUniqueNamesInDirectory(OperationCollection operations,Collection modelNames, Collection uniqueModelNames)
        throws CADPDMException, UserCancelException;

    boolean findInDirectory(OperationCollection operations,Collection uniqueNames,Collection uniqueModels)
        throws CADPDMException, UserCancelException;

    /**
     * Adds an extensions collection to the three-argument form; callers that do not pass one use
     * the overload above.
     */
    boolean findInDirectory(OperationCollection operations,Collection uniqueNames,Collection uniqueModels,Collection extensions)
        throws CADPDMException, UserCancelException;

    /**
     * The only traversal that takes a File, and it mixes a raw Collection with a typed
     * ArrayList<CADIdentifier>, so callers must supply CADIdentifier elements for that last
     * argument.
     */
    InterruptibleOperation addDirectory(File directory,
                                                        OperationCollection operations,
                                                        Collection files, ArrayList<CADIdentifier> cadFilesInContainedObjects);

    /**
     * The four add*AsRoot methods share one signature and declare ConfigurationException instead
     * of UserCancelException, so these root-gathering steps cannot be cancelled through that
     * exception.
     */
    boolean addCurrentAsRoot(OperationCollection operations,
                             Collection roots)
            throws CADPDMException, ConfigurationException;

    boolean addModelWindowsAsRoot(OperationCollection operations,
                             Collection roots)
            throws CADPDMException, ConfigurationException;

    boolean addSelectedAsRoot(OperationCollection operations,
                              Collection roots)
            throws CADPDMException, ConfigurationException;

    boolean addUpdateModelsAsRoot(OperationCollection operations,
                              Collection roots)
            throws CADPDMException, ConfigurationException;

    /**
     * The batch form declares UserCancelException while the single-element form at the next
     * overload does not, so per-element saves cannot signal a cancel.
     */
    boolean saveModelPreviewData(
            OperationCollection operations,
            Collection elements,
            String[] labels)
            throws CADPDMException, UserCancelException;

    boolean saveModelPreviewData(
            OperationElement element,
            String data)
            throws CADPDMException;

    /**
     * Labels and values arrive as two separate arrays rather than pairs, so callers must keep them
     * in step.
     */
    boolean saveModelTypeData(OperationCollection operations,
            Collection elements,
            String[] labels,
            String[] values)
            throws CADPDMException, UserCancelException;

    boolean saveModelTypeData(OperationElement element,
            String label,
            String value)
            throws CADPDMException;

    /**
     * Returns void, so failure can only show up as a CADPDMException.
     */
    void saveTableData(
        CADIdentifier identifier,
        String type,
        String label,
        String value)
        throws CADPDMException;

    boolean setStatusBarData(String data) throws CADPDMException;

    /**
     * Declares no exception and takes only the collection, unlike setRoots further down, which
     * also takes an OperationCollection but returns nothing.
     */
    boolean setRootsOfOperation(OperationCollection operations);

    /**
     * Result maps each CADIdentifier to a collection of CADIdentifiers, the one fully typed map in
     * the cyclic-reference lookup.
     */
    Map<CADIdentifier,Collection<CADIdentifier>> getCyclicalReferences(Collection<CADIdentifier> modelIds)
             throws CADPDMException;

    /**
     * Returns an InterruptibleOperation without declaring checked exceptions, so any failure must
     * surface through that object or as an unchecked exception.
     */
    InterruptibleOperation addAll(OperationCollection operations, Collection destination);

    InterruptibleOperation addDependencies(OperationCollection operations,Collection destination);

    /**
     * Adds an isMaster flag to the two-argument form; the element-based overload below takes no
     * OperationCollection.
     */
    InterruptibleOperation addDependencies(OperationCollection operations,Collection destination,boolean isMaster);

    InterruptibleOperation addDependencies(
            OperationElement element,
            Collection destination);

    InterruptibleOperation addMasterParents(OperationElement element, Collection destination, boolean excludeThruWindchill);

    /**
     * Adds a recursive flag to the three-argument form; both take the excludeThruWindchill flag.
     */
    InterruptibleOperation addMasterParents(OperationElement element, Collection destination, boolean excludeThruWindchill, boolean recursive);

    boolean hasMasterParents(OperationElement element)
            throws CADPDMException;
    
    /**
     * Maps one identifier to another and may throw, unlike the isModel-style checks below.
     */
    CADIdentifier getMasterCADIdentifier(CADIdentifier parentIdentifier)
			throws CADPDMException;

    boolean deleteInDirectory(OperationCollection operations,Collection deletions)
        throws CADPDMException, UserCancelException;

    /**
     * Adds a dependentTypes collection to the two-argument directory delete.
     */
    boolean deleteInDirectory(OperationCollection operations,Collection deletions, Collection dependentTypes)
        throws CADPDMException, UserCancelException;

    boolean deleteInSession(OperationCollection operations,Collection deletions)
        throws CADPDMException, UserCancelException;

    /**
     * Five open overloads follow: batch with and without isPreview, single element with and
     * without isPreview, and a plain File; only the batch forms declare UserCancelException.
     */
    boolean open(OperationCollection operations,Collection models)
        throws CADPDMException, UserCancelException;

    boolean open(
            OperationCollection operations,
            Collection models,
            boolean isPreview)
        throws CADPDMException, UserCancelException;

    boolean open(OperationElement element)
        throws CADPDMException;

    boolean open(
            OperationElement element,
            boolean isPreview)
        throws CADPDMException;

    boolean open(File file)
        throws CADPDMException;

    boolean isCADFile(File file)
        throws CADPDMException;

    void rename(OperationElement element, CADIdentifier newIdentifier)
        throws CADPDMException;

    /**
     * Adds the openModelIsntNeeded flag to the two-argument rename; both return void, so failure
     * shows only as an exception.
     */
    void rename(OperationElement element, CADIdentifier newIdentifier, boolean openModelIsntNeeded)
            throws CADPDMException;

    boolean save(OperationCollection operations,Collection models)
        throws CADPDMException, UserCancelException;

    boolean saveUpdateModified(OperationCollection operations, Collection operands, Collection toCheckIn, boolean checkIn)
        throws CADPDMException, UserCancelException;

    /**
     * Returns void and declares no exception, so its results can reach the caller only through the
     * two collections it is given or other state.
     */
    void getOperandAndUserModfiedModels(OperationCollection operations, Collection modelsToCheckout, Collection toCheckIn);

    void assignStatus(OperationCollection operations)
        throws CADPDMException, UserCancelException;

    /**
     * Takes the status as a plain String, unlike assignStatus, which takes only the collection.
     */
    void assignStatusForModelsInDirectory(OperationCollection operations, String status)
            throws CADPDMException, UserCancelException;

    boolean getAttributes(
        OperationElement element,
        AttributeInfoCollection infos,
        AttributeValueCollection values)
        throws CADPDMException;

    boolean setAttributes(CADAttributeSyncCollection attrSyncHolders)
            throws CADPDMException;

    /**
     * These type checks declare no checked exception and return only a boolean, so an
     * implementation must decide without throwing CADPDMException.
     */
    boolean isModel(CADIdentifier identifier);

    boolean isAssembly(OperationElement element);

    boolean isPart(OperationElement element);

    boolean isDrawing(OperationElement element);

    boolean isToolboxPart(OperationElement element);

    boolean isLayout(OperationElement element);

    String newFileName(CADIdentifier identifier);

    void updateFileNames(OperationCollection operations,ObjectFilter filter)
        throws CADPDMException, UserCancelException;

    void updateStamps(OperationCollection operations,Collection elements)
        throws CADPDMException;

    /**
     * Single-element form that also takes a Registry.PurgeMemo, which updateStamps does not take.
     */
    void updateStamp(OperationElement element, Registry.PurgeMemo memo) throws CADPDMException;

    CADHelper getCADHelper();

    boolean copySeed(File file, CADFile targetCADFile) throws CADPDMException;

    CADIdentifier getGenericCadId(CADIdentifier cadIdentifier)
            throws CADPDMException;

    boolean hasAssemblyFeature(OperationCollection operations)
            throws CADPDMException;

    boolean isMultiRepModel(OperationCollection operations,
                            OperationElement element)
            throws CADPDMException;

    File getDefaultTargetDirectory()
            throws CADPDMException;

    boolean isVariable(OperationCollection operations,
                       String name)
            throws CADPDMException;

    /**
     * Returns the subtype as an int rather than a CADType.
     */
    int getCADSubType(OperationElement element)
            throws CADPDMException;

    String getCADArrangementName(OperationCollection operations)
            throws CADPDMException;

    boolean hasCADArrangement(OperationCollection operations)
            throws CADPDMException;

    /**
     * Overloads the collection form at 232 but declares no exception.
     */
    boolean hasCADArrangement(OperationElement element);

    /**
     * The limitToActiveArrangement flag lets callers request only the active arrangement's names.
     */
    String[] getCADArrangementNames(OperationElement element,
                                    boolean limitToActiveArrangement)
            throws CADPDMException;

    Collection getCADArrangementExclusions(OperationElement element)
            throws CADPDMException;

    boolean isCADArrangementActive(OperationElement element);

    /**
     * Add the model to the CAD document.
     */
    int addModel(CADIdentifier parentIdentifier, CADIdentifier modelIdentifier, CADRelation relation, CADFile file,double[] instancePos)
            throws CADPDMException;

    boolean replaceModel(OperationElement operationElement,
                         Collection collection)
            throws CADPDMException;

    /**
     * Takes both a CADOccIdentifier and the selected CADFile, unlike replaceModel, which works
     * from an element and a collection.
     */
    boolean replaceModelFromBOM(CADIdentifier currentIdentifier,
                                   CADIdentifier identifier,
                                   CADIdentifier selectedIdentifier,
                                   CADOccIdentifier occIdentifier,
                                   CADFile selectedFile)
            throws CADPDMException;

    boolean deleteModel(CADIdentifier parentIdentifier, CADIdentifier modelIdentifier, CADRelation relation)
            throws CADPDMException;

    boolean suppressModel(CADIdentifier parentIdentifier, CADIdentifier modelIdentifier, CADRelation relation)
            throws CADPDMException;

    boolean updateModel(CADIdentifier modelIdentifier, CADFile windchillFile)
            throws CADPDMException;

    /**
     * updateModels and insertModels declare UserCancelException, while the single updateModel
     * above does not.
     */
    boolean updateModels(OperationCollection operations, Collection dependents)
            throws CADPDMException, UserCancelException;

    boolean insertModels(OperationCollection operations, CADIdentifier parentIdentifier, Collection dependents)
            throws CADPDMException, UserCancelException;

    /**
     * Set the BOM Attributes on the relation and return it. If a value does not exist then it will not be updated on the relation.
     */
    Collection setBOMAttributes(CADIdentifier[] parentIds,CADIdentifier[] childIds, CADRelation[] relations,
                                String[][] names,String[][] values,Map results)
            throws CADPDMException;

    /**
     * Declares no exception, so a file that cannot be read must be handled inside the
     * implementation.
     */
    CADType getTemplateType(File file);

    boolean setPermissions(OperationCollection operations, Collection editables, boolean isPreview, Collection checkedBy)
        throws CADPDMException, UserCancelException;

    boolean isInSession(OperationElement element) throws CADPDMException;
    
    boolean hasMasterParentOperands(OperationElement element) throws CADPDMException;
    
    boolean setCreateDescAttributes(OperationElement operationElement, AttributeValueCollection descAttrs) throws CADPDMException;

    void saveModels(OperationElement element) throws CADPDMException;

    /**
     * One of the few methods returning a typed collection, Collection<CADIdentifier>.
     */
    Collection<CADIdentifier> getAllModelsInSession() throws CADPDMException;
    
    boolean isModelModifiedInSession(OperationElement element);
    
    /**
     * Takes no argument, so the set returned by getCADIDsUnableToUpdate is filled from state the
     * implementation already holds.
     */
    void setCADIDsUnableToUpdate();
    
	public HashSet getCADIDsUnableToUpdate();

	OperationElement getModelOperationElement(OperationElement element);
	
	public boolean isCADSessionActive();
	
	/**
	 * Paired with isCADSessionActive, which declares no exception, while closing may throw
	 * CADPDMException.
	 */
	public void closeCADSystem() throws CADPDMException;

    ArrayList<String[]> getCADSuppressions(final OperationElement element) throws CADPDMException;

    void purgeAllOlderVersions(OperationCollection operations, Collection operands) throws UserCancelException, CADPDMException;
  		
    /**
     * The firstChar flag lets a first character have a different set of invalid characters from
     * the rest.
     */
    char[] getInValidModelNameChars(boolean firstChar);
    
    void getDocModelsInBackground(OperationCollection operations)
    		throws CADPDMException;

    /**
     * hideurlErrors is passed per call, so each caller decides whether such errors are hidden.
     */
    boolean mapPdmToCadAttributesAsync(OperationCollection operations,Collection modelIDs,Collection attributes, boolean hideurlErrors)
            throws CADPDMException, UserCancelException;

    Collection getFamilyMembers(CADIdentifier cadIdentifier) throws CADPDMException;

    boolean isManagedNonMaster(OperationElement parentNode);

    void assignCadFileForInSession(OperationElement[] selectednonMasterModels) throws CADPDMException;

    /**
     * Declares no exception and returns void, unlike setRootsOfOperation, which reports a boolean.
     */
    void setRoots(OperationCollection roots);

    Map<CADType, Map<Integer, String>> getParentChildMapWithAllowedRelations() throws CADPDMException;

    File getWorkingDirectory() throws CADPDMException;

    void identifyInSessionModelsFromDifferentDirectory(OperationCollection operationCollection, Collection operands, Collection inSessionModels) throws CADPDMException;

    HashMap getAbsoluteTransMatrixHolderForPositionalFlexAsm(OperationElement element) throws CADPDMException;

	Collection openModelsInBackground(OperationCollection operations,
			Collection models);

    /**
     * The only method returning a List of result objects, one CADStructureSyncOccResult per
     * element.
     */
    List<CADStructureSyncOccResult> structureSyncInCAD(CADStructureSyncCollection pdmHoldersMap,String creator, List<CADIdentifier> virtualComponentIds, boolean isPreview, boolean isRecursiveUpdate) throws CADPDMException;

    void updateIsInCADFlag(Collection displayedOperations);

    HashSet<String> getInSessionFiles(String fileName);

    void setCADWorkspace(File workspaceValue);

	/**
	 * Element-based overload of the collection form at 212; both may throw CADPDMException.
	 */
	boolean hasAssemblyFeature(OperationElement opeartionElement)throws CADPDMException;

	void setCurrentWorkspace(CacheWorkspaceManager currentWorkspaceManager)throws CADPDMException;

	boolean isLibraryFeaturePart(CADIdentifier identifier);

	/**
	 * String-path overload of isCADFile(File); both declare CADPDMException.
	 */
	boolean isCADFile(String filePath) throws CADPDMException;

	boolean isAnnotationFileType(CADIdentifier identifier);

	CADIdentifier getCADIdentifer(CADFile cadFile);

	/**
	 * Returns a raw HashMap, so callers must know the key and value types.
	 */
	HashMap getCADFilesFromDirectory(File directory, boolean displayCheckedOutModelsOnly)throws CADPDMException;

	/**
	 * Setter read back by isStampDisable; it declares no exception.
	 */
	void setDisableStamps(boolean value);
	
	boolean isStampDisable();

	/**
	 * Takes a File and declares no exception, unlike getCADFilesFromDirectory, which may throw.
	 */
	boolean directoryContainsCADFile(File folder);

}
