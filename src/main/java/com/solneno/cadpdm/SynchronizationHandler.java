package com.solneno.cadpdm;

import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the interface API for all file operations: checkout, checkin, synch etc.
 * between the CAD system, the PDM system and the local file system.
 */
public interface SynchronizationHandler {

    /** Signals that this is not in a session */
    public static final int NOT_IN_SESSION = 0;
    /** Signals the scope should be the current, in-CAD 'session' */
    public static final int CURRENT_IN_SESSION = 1;
    /** Signals the scope should be element currently checked out */
    public static final int CHECK_OUTS_IN_SESSION = 2;
    /** Signals the scope should be everything in the current, in-CAD 'session' */
    public static final int ALL_IN_SESSION = 3;
    /** Signals the scope should be the selected specified in the current, in-CAD 'session' */
    public static final int SELECTED_IN_SESSION = 4;
    /** Signals the scope should be the selected sidebar specified in the current, in-CAD 'session' */
    public static final int SELECTED_SIDEBAR = 5;
    /** Signals the scope should be the Refresh Cache Manager view */
    public static final int REFRESH_CACHE_MANAGER_VIEW_DISPLAYED = 6;
    /** Signals the scope should be the sidebar update */
    public static final int UPDATE_SIDEBAR = 7;
    /** Signals the scope should be the current in CAD modifications in session */
    public static final int CURRENT_MODIFICATIONS_IN_SESSION = 8;
    /** Signals the scope should be the selected in session, without PDM information
     */
    public static final int SELECTED_IN_SESSION_NO_PDM_INFO = 9;
    /**
     * Signals the scope should be the selected in session, without CAD attributes.
     */
    public static final int SELECTED_IN_SESSION_NO_CAD_ATTRIBUTES = 10;
    /** Signals the scope should be the modified elements in session */
    public static final int MODIFIED_IN_SESSION = 11;
    /**
     * Signals the scope should be everything in the current, in-CAD 'session' but without PDM information
     */
    public static final int ALL_IN_SESSION_NO_PDM_INFO = 12;
    /** Signals to update the cachemanager upon exiting sidebar view background thread */
    public static final int SELECTED_SIDEBAR_CLOSE_BACKGROUND = 13;
    /** Signals the scope should be the selected specified in the current, in-CAD 'session' */
    public static final int SELECTED_IN_CAD = 14;
    /**
     * Signals the scope should be the specified list of root elements.
     */
    public static final int SPECIFIED_ROOTS = 15;
    /** The current in session, setting the roots of the operation. */
    public static final int CURRENT_IN_SESSION_SET_ROOT_OF_OPERATION = 16;
    /** Trace the current in-CAD session - no relations */
    public static final int CURRENT_IN_SESSION_NO_RELATION = 17;
    /** Signals that we're trying to populate the current dir with template parts/assemblies. */
    public static final int TEMPLATE_MODELS_IN_DIR = 18;
    /** Signals that we're trying to populate the current dir with library feature models. */
    public static final int LIBRARY_FEATURE_MODELS_IN_DIR = 19;
    /** 
     * Signals that the scope should be the current, in-session model with same
     * set of operations as checkin current in session.
     */
    public static final int SAVE_AS_CURRENT_IN_SESSION = 20; 
    /** Signals the scope should be everything in the current, in-CAD 'session' that have 
     * unchecked in modifications associated
     */
    public static final int ALL_MODIFICATIONS_IN_SESSION = 21;  
    /** Signals the scope should be the selected specified in the sidebar with same set
     * of operations as checkin selected in session.
     */
    public static final int SAVE_AS_SELECTED_SIDEBAR = 22;
    /** Signals the scope should be the selected specified in current, in-CAD 'session'
     * with same set of operations as checkin selected in session.
     */
    public static final int SAVE_AS_SELECTED_IN_CAD = 23;
    /** Signals the scope should be the selected specified in the sidebar with same set
     * of operations as save selected in session.
     */
    public static final int SAVE_SELECTED_SIDEBAR = 24;
    /** Signals the scope should be the selected specified in current, in-CAD 'session'
     * with same set of operations as save selected in session.
     */
    public static final int SAVE_SELECTED_IN_CAD = 25;
    /** Signals the scope should be the current, in-CAD 'session' */
    public static final int REFRESH_IN_SESSION = 26;
    /** Signals the scope should be selected items in current, in-CAD 'session' */
    public static final int REFRESH_SELECTED = 27;
    /** Signals the scope should be the selected specified in the sidebar with same set
     * of operations as checkin below selected in session.
     */
    public static final int SAVE_AS_BELOW_SELECTED_SIDEBAR = 28;  
    /** Signals the scope should be the selected specified in current, in-CAD 'session'
     * with same set of operations as checkin below selected in session.
     */
    public static final int SAVE_AS_BELOW_SELECTED_IN_CAD = 29;  
    
    /** Signals the scope should be the all in current, in-CAD 'session'
     * with same set of operations as checkin below selected in session.
     */
    public static final int SAVE_AS_ALL_IN_SESSION = 30; 
    /**
     * Signals the scope should be specified/selected roots for a Bulk Import.
     */
    public static final int BULK_IMPORT_SPECIFIED_ROOTS = 31;
    
    /**
     * What kind of Drawings to Include when adding selected elements in sidebar
     */
    public enum IncludeDrawingTypes{
    	/**
    	 * The order of the constants fixes their ordinal values, so new values belong at the end
    	 * if ordinals are stored or compared anywhere.
    	 */
    	ALL_DRAWINGS  // all the drawings that are related(implied and external) to the Model Parts
    	, EXTERNAL_DRAWINGS // Only those drawing that were explicltly associated to the Model by External Association
    	, IMPLIED_DRAWINGS  // Only those drawings that are related Implicitly 
    }
    
    /**
     * What to Include when adding selected elements in sidebar
     */
    public enum GetDrawingToInclude{
    	/**
    	 * Order fixes the ordinals, as with IncludeDrawingTypes.
    	 */
    	NONE  		// Get None
    	, DRAWINGS_ONLY // Drawings but not dependenciess
    	, DEPENDENCIES_ONLY_FOR_DRAWINGS // Only Detail dependencies of Drawings
    	, DRAWING_AND_DEPENDENCIES // Get Drawings and their dependencies
    }
	/**
     * Adds to the <code>OperationCollection</code> in question the family table
     * members for each<code>OperationElement</code> that already exists in the<code>OperationCollection</code>.
     * @param elems The <code>OperationCollection</code> to be augmented.
     * @return <code>true</code> if the collection was augmented, false otherwise.
     * @throws CADPDMException
     * @throws UserPauseException If the user pauses the operation currently in progress.
     * @throws UserCancelException If the user cancels the operation currently in progress.
     */
    boolean addAllFamilyTableMembers (OperationCollection elems) throws CADPDMException,
            UserPauseException, UserCancelException;

    /**
     * Copy the given elements.
     * @param elementsToCopyIt - Iterator containing all the OperationElement objects.
     * @param operationCollection - An OperationCollection containing all the OperationEements which might
     *                              be needed for the fix. Used for resolving duplicates.
     * @param operationElementTo The element being copied to.
     * @param showPropress - Boolean indicating whether to show a ProgressMonitor
     * @throws CADPDMException
     * @return <b>true</b> if the copy was successful; <b>false</b> otherwise.
     */
    boolean copy(Iterator elementsToCopyIt, OperationCollection operationCollection,
                        OperationElement operationElementTo, boolean checkoutParts,
                        boolean isRootSet, boolean showPropress) throws CADPDMException;

    /**
     * Copy the relations from the given OperationCollection and apply those on copied object
     * @param sourceCollection OperationCollection
     * @param disallowCreateRelations boolean
     * @param targetCollectionMapping HashMap
     * @param elementFrom OperationElement
     * @param elementTo OperationElement
     * @param targetCollection OperationCollection
     */
    void copyRelations(OperationCollection sourceCollection,boolean disallowCreateRelations, HashMap targetCollectionMapping, OperationElement elementFrom, OperationElement elementTo, OperationCollection targetCollection) throws CADPDMException;
    
    /**
     * Copy the relations from one element and apply those on the copied object
     * @param isMetaMode boolean
     * @param elementFrom OperationElement
     * @param elementTo OperationElement
     */
    void copyRelations(boolean isMetaMode, OperationElement elementFrom, OperationElement elementTo);
    
    /**
     * Copy the given element.
     * @param operationElementFrom - An OperationElement representing the fromElement in
     *                                                 the View Release process.
     * @param operationCollection - An OperationCollection containing all the OperationEements which might
     *                              be needed for the fix. Used for resolving duplicates.
     * @param operationElementTo - An OperationElement representing the toElement in
     *                                                        the View Release process.
     * @param showPropress - Boolean indicating whether to show a ProgressMonitor
     * @throws CADPDMException
     * @return <b>true</b> if the copy was successful; <b>false</b> otherwise.
     */
    boolean copy(OperationElement operationElementFrom, OperationCollection operationCollection,
                  OperationElement operationElementTo, boolean checkoutParts,
                  boolean isRootSet, boolean showPropress) throws CADPDMException;

    /**
     * Add to the <code>OperationCollection</code> the objects indicated by the argument.
     * @param src the source of the objects.
     * @param filter The parameters by which candidate elements are selected.
     * @return An interruptible <code>InterruptibleOperation</code>.
     */
    InterruptibleOperation addFromCAD (int src, OperationElementSimpleFilter filter, 
        OperationCollection collection);

    /**
     * Add to the <code>OperationCollection</code> the objects indicated by the argument.
     * @param dir specifies the directory content to consider.
     * @param filter The parameters by which candidate elements are selected.
     * @return An interruptible <code>InterruptibleOperation</code>.
     */
    InterruptibleOperation addFromDirectory (File dir, OperationElementSimpleFilter filter,
                OperationCollection collection);

    /**
     * Add to the <code>OperationCollection</code> the objects indicated by the argument.
     * @param src specified whether the selected content should come from the local cache.
     * @param filter The parameters by which candidate elements are selected.
     * @return An interruptible <code>InterruptibleOperation</code>.
     */
    InterruptibleOperation addFromPDM (boolean src, OperationElementSimpleFilter filter, OperationCollection collection);

    /**
     * Add to the <code>OperationCollection</code> the drawings of elements in the collection.
     * @param src specified whether the selected content should come from the local cache.
     * @param filter The parameters by which candidate elements are selected.
     * @return An interruptible <code>InterruptibleOperation</code>.
     */
    InterruptibleOperation addDrawingsFromPDM (boolean src, OperationElementSimpleFilter filter
    				, OperationCollection collection
    				, IncludeDrawingTypes includeDrawingType
    				, GetDrawingToInclude getDrawingToIncludeOption
    				, int rootHelper);

    /**
     * Adds to the collection the master parents, found in CAD, of the given elements; the flag
     * decides whether those parents are marked as modified.
     */
    boolean addMasterParentsFromCAD(OperationElementSimpleFilter filter, OperationCollection collection, Collection elements, boolean setModifiedAttributeOnParents) throws CADPDMException,UserCancelException, UserPauseException;

    /**
     * As above; the last flag decides whether relations are added too.
     */
    boolean addMasterParentsFromCAD(OperationElementSimpleFilter filter, OperationCollection collection, Collection elements, boolean setModifiedAttributeOnParents, boolean shouldAddRelations) throws CADPDMException,UserCancelException, UserPauseException;

    
    /**
     * PDM counterpart of addMasterParentsFromCAD, with the same flags.
     */
    boolean addMasterParentsFromPDM(OperationElementSimpleFilter filter, OperationCollection collection, Collection elements, boolean setModifiedAttributeOnParents) throws CADPDMException,UserCancelException, UserPauseException;
    boolean addMasterParentsFromPDM(OperationElementSimpleFilter filter, OperationCollection collection, Collection elements, boolean setModifiedAttributeOnParents,boolean shouldAddRelations) throws CADPDMException,UserCancelException, UserPauseException;
    /**
     * The flag decides whether a distance is computed while the comparable is built.
     */
    MasterComparable getMasterComparableFromCAD(OperationElement element, boolean computeDistance) throws CADPDMException;
    MasterComparable getMasterComparableFromPDM(OperationElement element, boolean computeDistance) throws CADPDMException;
    /**
     * Batch form over an array of elements; rasterize is passed straight through to the
     * implementation.
     */
    MasterComparable[] getMasterComparablesFromPDM(OperationElement[] element, boolean computeDistance, boolean rasterize) throws CADPDMException;

    /**
     * Looks up PDM identifiers for the members of the collection.
     */
    void findPDMIdentifiers(OperationCollection collection) throws CADPDMException, UserCancelException;

    /**
     * As {@link #findPDMIdentifiers(OperationCollection)}, with the given reset flag.
     * @see #findPDMIdentifiers(OperationCollection)
     */
    void findPDMIdentifiers(OperationCollection collection, boolean reset) throws CADPDMException, UserCancelException;

    /**
     * Checks each <code>OperationCollection</code> member to determine if any have multiple
     * PDM File entries for a particular entry and resolves them.
     * @param collection the collection to be checked
     * @throws CADPDMException
     * @throws UserCancelException
     */
    void resolveMultiPDMInfo(OperationCollection collection) throws CADPDMException, UserCancelException;

    /**
     * Resolves conflicts associated with a check out.
     * @param collection The collection corresponding to the check out about to start.
     * @param checkoutResult The result of the conflict check result.
     * @throws CADPDMException
     * @throws UserCancelException
     */
    void resolveCheckOutConflicts(CheckOutCollection collection,
            CheckOutResult checkoutResult) throws CADPDMException, UserCancelException;

    /**
     * Handles an error that occurred during a check out.
     * @param collection The collection being worked upon when the error occurred.
     * @param elements The <code>OperationElement</code>s for which the exception was thrown
     * @param error The exception that was thrown.
     * @throws CADPDMException
     * @throws UserCancelException
     */
    void resolveCheckOutError(CheckOutCollection collection, Collection elements, CADPDMException error )
            throws CADPDMException, UserCancelException;

    /**
     * Completes family tables in the collection; the flag decides whether added members are made
     * integration mandatory.
     */
    void resolveCompleteFamilyTable(OperationCollection collection,boolean setIntegrationMandatory) throws CADPDMException, UserPauseException, UserCancelException;

    /**
     * Checks that members of a family table cloud can be checked in or out together.
     */
    void familyTableCloudCanBeCheckedOutOrCheckInTogether(OperationCollection collection) throws CADPDMException;

	/*
	 * for handling bulkimport only.
	 */
    void resolveCheckOutError(CADPDMException cadpdmException) throws CADPDMException, UserCancelException;

    /**
     * Performs appropriate actions when unmapped types are discovered.
     * @param unmappedTypes the <code>Collection</code> containing unmapped types.
     */
    public void resolveUnmappedTypes (Collection unmappedTypes, OperationCollection collection) throws UserCancelException;

    /**
     * Removes references (if required).
     * @param collection The <code>OperationCollection</code> in question.
     * @param references the references to be removed.
     * @return <b>true</b> if references were removed.  <b>false</b> if there were none.
     */
    boolean removeReferences (OperationCollection collection, Collection references);

    /**
     * Resolves dependencies of the collection that are unknown, from the PDM.
     * @param collection all the elements.
     * @throws CADPDMException
     */
    void resolveUnknownDependenciesFromPDM(OperationCollection collection) throws CADPDMException, UserCancelException;
    /**
     * The flag decides whether dependencies of newly resolved elements are resolved in turn.
     */
    void resolveUnknownDependenciesFromPDM(OperationCollection collection, boolean recursive) throws CADPDMException, UserCancelException;


    /**
     * For all parameters in <code>elems</code> that differ between the two systems (CAD or PDM),
     * present those  parameters to the user and allow unsynchronization as desired.
     * @param elem elements with unsynchronized attributes
     * @throws CADPDMException
     */
    void resolveUnsynchronizedAttributes (Collection elem) throws CADPDMException;

    /**
     * Set the <code>OperandStatus</code> of the elements to the value indicated by
     * the default operand. This is different from having the element to be mandatory.
     */
    void setOperandDefault(OperationElementSimpleFilter filter,  OperationCollection collection, Collection elements) throws CADPDMException, UserCancelException;

    /**
     * Sets the mandatory status for each <code>OperationElement</code> in the specified set.
     * @param all
     * @param termination
     * @return the result of setting the mandatory status.
     * @throws CADPDMException
     * @throws UserCancelException
     */
    boolean setMandatory(OperationCollection all, Map termination) throws CADPDMException, UserCancelException;
    /**
     * Limits the mandatory setting to the given elements.
     */
    boolean setMandatory(OperationCollection all, Collection elements, Map termination) throws CADPDMException, UserCancelException;
    /**
     * With the flag set, mandatory is applied only where no child exists.
     */
    boolean setMandatory(OperationCollection all, boolean onlyIfNoChildExists, Map termination) throws CADPDMException, UserCancelException;

    /**
    * Convenience method that doesn't create/update an OperationCollection.
    */
   boolean setMandatory(OperationElement element, Map termination) throws CADPDMException;

   /**
    * Convenience method that doesn't create/update an OperationCollection.
    */
   boolean setMandatory(OperationElement element, boolean onlyIfNoChildExists, Map termination) throws CADPDMException;

    /**
     * Trys to update all files, regardless of which repository has newer information.
     * @see com.solneno.cadpdm.StampInfo
     * @see com.solneno.cadpdm.StampMediator
     * @param collection  The collection to update
     * @param checkoutResult  The <code>CheckOutResult</code> to apply
     * @throws CADPDMException
     * @throws UserCancelException
     */
    void update (CheckOutCollection collection, CheckOutResult checkoutResult) throws CADPDMException, UserCancelException;
    /**
     * forceUpdate allows the update to go ahead even where the normal stamp comparison would skip
     * it.
     */
    void update (CheckOutCollection collection, CheckOutResult checkoutResult, boolean forceUpdate) throws CADPDMException, UserCancelException;
    /**
     * update the file refs for cad models according to the supplied checkResult
     * @param collection collection of operation elements
     * @param checkoutResult contains info about what kind of repackaging occurred
     * @throws CADPDMException
     * @throws UserCancelException
     */
    void updateModels(CheckOutCollection collection, CheckOutResult checkoutResult) throws CADPDMException, UserCancelException;

    /**
     * Updates all attributes
     * @param collection
     */
    void updateAttributes(OperationCollection collection) throws CADPDMException, UserCancelException;

    /**
     * Clears the modified version bit on the given CAD stamp.
     */
    void unsetModifiedVersionStampBit(Stamp cadStamp);


    /**
     * Updates attributes for a given set of OperationElements
     * @param collection
     * @param toUpdate the elements to update.
     * @param updateAttrs the attributes to update.
     */
    void updateAttributes(OperationCollection collection, Collection toUpdate, Collection updateAttrs) throws CADPDMException, UserCancelException;

    /**
     * Update all stamps for all objects in the collection.
     * @param collection
     * @throws CADPDMException
     * @see #updateStamps(OperationCollection, Collection)
     * @see #updateStamps(OperationElement, Registry.PurgeMemo)
     */
    void updateStamps(OperationCollection collection) throws CADPDMException, UserCancelException;

    /**
     * Update Stamps as in updateStamps(OperationCollection), but do so only
     * for the appropriate members of <code>toUpdate</code>.
     * @param collection
     * @param toUpdate Objects requiring Stamp updates.
     * @throws CADPDMException
     * @see #updateStamps(OperationCollection)
     * @see #updateStamps(OperationElement, Registry.PurgeMemo)
     */
    void updateStamps(OperationCollection collection, Collection toUpdate) throws CADPDMException, UserCancelException;

    /**
     * Update Stamps as per updateStamps(OperationCollection), but do so only for
     * the object in question.
     * @param element The element to be stamp-updated.
     * @param purgeMemo
     * @throws CADPDMException
     * @see #updateStamps(OperationCollection, Collection)
     * @see #updateStamps(OperationCollection)
     */
    void updateStamps (OperationElement element, Registry.PurgeMemo purgeMemo) throws CADPDMException;

    /**
     * Updates objects stamps and add to registry
     * @param collection
     * @param toUpdate
     * @throws CADPDMException
     */
    void updateStampsAndRegister(OperationCollection collection, Collection toUpdate) throws CADPDMException;

    /**
     * Look at the family tables and determine if they are consistent.
     * @param collection
     * @param shouldVerify
     * @param selectedElements
     * @param shouldSelectIfNotAlreadyInCollection
     * @throws CADPDMException
     * @throws UserCancelException
     */
    void verifyConsistentFamilyTables(OperationCollection collection,boolean shouldVerify, Collection selectedElements,boolean shouldSelectIfNotAlreadyInCollection) throws CADPDMException, UserCancelException, UserPauseException;

    /**
     * Deletes the check out conflicts of the collection.
     * @param collection The <code>CheckOutCollection</code> in question.
     * @param checkoutResult The <code>CheckOutResult</code> holding the conflicts.
     */
    void deleteCheckOutConflicts (CheckOutCollection collection, CheckOutResult checkoutResult) throws CADPDMException,
    UserCancelException;

    /**
     * Set the <code>OperandStatus</code> of the element specified such that our next
     * build operation <i>will</i> produce the desired result.
     * @param elem The <code>OperationElement</code> whose status is being modified.
     * @param isBulkEdit Special handling occurs during bulk edit.
     * @return <b>true</b> if the operand status was changed;
     *              <b>false</b> if there was no change (so attributes aren't blown away)
     */
    boolean setOrUnsetOperandOfAllMandatoryElems (OperationElement elem, boolean isBulkEdit) throws CADPDMException;

    /**
     * Compare names between data dependencies and the child collection to
     * determine if any entry has been renamed.  Set the names in the dependencies
     * to agree with the current items <i>if</i> the names have been changed.
     * @param collection all candidate elements for consideration.
     * @return boolean <b>true</b> if something was renamed; <b>false</b> if nothing was renamed.
     */
    boolean syncNamesForRenamedModels(OperationCollection collection, boolean sessionUpdate) throws UserCancelException, CADPDMException;

    /**
     * <b>True</b> indicates that subsequent operations are to be performed as
     * a result of a post-file-download dependency update.  <b>False</b> indicates
     * otherwise.
     */
    void setIsPostFiledownloadDependencyCall(boolean isPostFiledownloadDependencyCall);

    /**
     * Adds the non-master occurrences of the given elements to the collection.
     */
    void addNonMastersToCollection(OperationCollection collection,Collection toAdd) throws UserCancelException, CADPDMException;

    /**
     * Assigns a master comparable to the members of the collection.
     */
    void setMasterComparable(OperationCollection collection) throws CADPDMException;

    /**
     * With complain set, the implementation may report a problem with the new master to the user.
     */
    MasterComparable setMasterComparable(OperationCollection collection, OperationElement newMaster, boolean complain);

    /**
     * PDM counterpart of addNonMastersToCollection, with a filter and a parent-modification flag.
     */
    boolean addNonMastersFromPDM (OperationElementSimpleFilter filter, OperationCollection collection, Collection toAdd, boolean setModifiedAttributeOnParents) throws CADPDMException,UserCancelException, UserPauseException;

    /**
     * With the flag set, checks run even when nothing in the collection is selected.
     */
    void doPreValidationChecksOnCollection(OperationCollection collection, boolean forceIfNothingSelected) throws UserCancelException, CADPDMException, UserPauseException;

    /**
     * For the supplied collection, resolve
     * 1. mandatory
     * 2. ef/tm for masters which have mandatory instances
     * @param collection from which all elements mandatory are to be resolved
     */
    void resolveMandatory(OperationCollection collection, boolean setIntegrationMandatory) throws UserCancelException, CADPDMException;

    /**
	 * For every element in Collection
	 * 	- Check if CAD Model exists locally
	 * 	- If it is missing, flag an error message
	 * @param collection
	 * 
	 */
    void doesModelFileExistsInDirectory(OperationCollection collection);

    /**
     * For every ModelFile(Part/Assembly) in Collection
     * 	- Find the associated DrawingFiles in PDM
     * 	- Put these associations into a map
     * 
     * @param collection
     * 
     */
    void populateViewRelations(OperationCollection collection);
    
    /**
     * This ensures that the supplied checkin element  can be copied
     *
     * @param elementsToCopyIt
     * @param operationCollection
     * @param operationElementTo
     * @param checkoutParts
     * @param isRootSet
     * @param showPropress
     * @return <b>true</b> if the copy was successful; <b>false</b> otherwise.
     * @throws CADPDMException
     */
    boolean copyCheckInElement(Iterator elementsToCopyIt, OperationCollection operationCollection,
            OperationElement operationElementTo, boolean checkoutParts,
            boolean isRootSet, boolean showPropress) throws CADPDMException;

    /**
     * Update CAD Stamp and Register Multiple Elements. After checkin
     * 
     * @param collection
     * @param toUpdate
     * @throws CADPDMException
     */
    void updateCADStampAndRegister(OperationCollection collection, Collection toUpdate) throws CADPDMException;
    
    
    /**
     * Looks for Any CAD model in the supplied collection
     * for which there is a LOCAL newer than Session.
     * 
     * @param collection
     * @param rootsOfOperation
     */
    void identifyCADModifiedModels(OperationCollection collection, Collection rootsOfOperation) throws CADPDMException;

    
    /**
     * Following signatures are for using in Cache Manager
     */
    InterruptibleOperation addFromDirectoryForCacheManager(File dir, OperationElementSimpleFilter filter,
                                                           OperationCollection collection, EnablerTableFilterList enablerTableFilters,
                                                           HashSet collectionSet, ArrayList finalElems);

    /**
     * Loads the given PDM elements and caches them in one pass; the name is kept exactly as it
     * stands.
     */
    void loadeAndCacheObjects(OperationElement[] pdmOElementArray) throws CADPDMException;

    InterruptibleOperation addFromPDMForCacheManager(boolean src, OperationElementSimpleFilter filter, OperationCollection collection);
    
    // returns true only if something was alerted.. false otherwise for all else
    boolean alertModelsInSession(Collection<OperationElement> eles);
}
