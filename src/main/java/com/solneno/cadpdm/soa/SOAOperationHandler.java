package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.strong.ImanQuery;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.PDMType;
import com.solneno.util.ObjectFilter;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Teamcenter-specific operations; most return an InterruptibleOperation that does the work when
 * run.
 */
public interface SOAOperationHandler extends PDMOperationHandler
{
    /**
     * Adds the parents of the given elements.
     */
    public InterruptibleOperation addParents(final Collection elements,
            final OperationCollection validElements,
            final SOAFolderElement folder) throws CADPDMException;

    /**
     * Adds the dependencies of the given elements.
     * @param datasetParts collector of the elements whose dependencies are added
     * @param relatedElements the elements to add the dependencies for
     * @return an InterruptibleOperation adding the dependencies
     */
    public InterruptibleOperation addDependencies(final SOAElementCollector datasetParts,
            final Collection relatedElements);

    /**
     * Adds the dependencies of every element held by the collector.
     */
    public InterruptibleOperation addDependencies(final SOAElementCollector datasetParts);


    /**
     * Adds the master models that the given elements depend on, using the collector as a cache.
     */
    public InterruptibleOperation addMasterDependencies(final SOAElementCollector cache, final Collection els);

    /**
     * Adds the contents of the given folders.
     */
    public InterruptibleOperation addFolderContents(final SOAFolderCollection folders)
            throws CADPDMException;

    /**
     * Adds the contents of the given folders.
     */
    public InterruptibleOperation addFolderContents(final SOAFolderCollection folders,
            final SOAFolderElement folder) throws CADPDMException;

    /**
     * Adds assemblies implied by instruction file
     */
    public InterruptibleOperation addInstructionFileContents(final File instructionFile,
            final OperationCollection bcComponents,
            final OperationElement bcComponentType) throws FileNotFoundException, CADPDMException;
    
    /**
     * Adds the BOM contents read from the instruction file.
     */
    public InterruptibleOperation addInstructionFileBOMContents(final File instructionFile,
    		final OperationCollection bcComponents) throws FileNotFoundException, CADPDMException;
  
    /**
     * Refreshes each element in the collection.
     */
    public boolean refresh(final OperationCollection bcComponents) throws CADPDMException,
            UserCancelException;

    /**
     * Overloads differ by status codes, relation type, saved query or cached searches; results go
     * into the given collection.
     */
    public InterruptibleOperation search(final String name, final String statusCode,
            final PDMType bcFolderType, final String ownerUserId,
            final OperationCollection elements, final OperationElement origElement);

    public InterruptibleOperation search(final String imanInStatusCode, final String imanWipStatusCode,
            final String name, final PDMType bcComponentType,
            final String ownerUserId, final OperationCollection bcComponents, 
            final OperationElement bcIcmatElement);

    public InterruptibleOperation search(final String imanInStatusCode, final String imanWipStatusCode,
            final String name, 
            final PDMType bcComponentType,  final String ownerUserId,
            final PDMType bcRelationType, 
            final OperationCollection elements, final OperationElement origElement);    

    /**
     * Runs the given saved query with statuses and query attributes.
     */
    public InterruptibleOperation search(final ImanQuery query, final String[] statuses,
            final String[] queryAttributes, final OperationCollection elements,
            final OperationElement origElement);
    
    public InterruptibleOperation search(final String name, final String statusCode,
            final PDMType bcComponentType, final String ownerUserId,
            final SOAElementCollector cachedSearches,
            final OperationCollection elements, final OperationElement origElement);

    /**
     * @param elements elements whose file names are updated
     * @param funcFilter filter giving the file names
     * @throws CADPDMException
     * @throws UserCancelException
    */
    @Override
    public void updateFileNames(final OperationCollection elements, final ObjectFilter funcFilter)
            throws CADPDMException, UserCancelException;

    @Override
    public ObjectFilter newObjectFilterForDirectory(final File dir);

    /**
     * Filter that keeps file names in their current directory.
     */
    public ObjectFilter newObjectFilterForSameDirectory();

    public ObjectFilter newObjectFilterForReservation() throws CADPDMException;

    /**
     * Processes the overrides and arrangements of the check-in collection.
     */
    public void processOverridesAndArrangements(final CheckInCollection checkIn,
            final SOACheckInHelper cical) throws CADPDMException, FileNotFoundException;

    /**
     * Checks the access restrictions on the dependencies of the check-in.
     * @param ids dependencies to check
     * @param checkIn CheckInCollection to check
     */
    public boolean validateAccessRestrictionsOnDependencies(final ArrayList ids, final CheckInCollection checkIn)
            throws CADPDMException;

    /**
     * Adds template models found in a PDM folder; templateItems maps templates to items.
     */
    public InterruptibleOperation addTemplateModelFromPDMFolder(final OperationCollection elements, final HashMap templateItems);
    
}
