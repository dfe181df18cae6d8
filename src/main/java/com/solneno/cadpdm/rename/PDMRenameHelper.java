/*
 * Declares the rename operations that do not belong to either the CAD-neutral or the CAD-specific
 * side, leaving their behaviour to implementations. Callers pass state between the methods through
 * shared arguments. An OperationCollection of models to rename goes to validation and dependency
 * discovery. Discovery fills a Map of unrelated masters that later methods read. A Record, which
 * maps old identifiers to new ones and parents to the old child they need updated, goes to
 * addParents, updateNamedRefsAndPDMObjects and findMasterParents.
 */
package com.solneno.cadpdm.rename;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.RenameInfo;
import com.solneno.util.ReportedException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The PDMRenameHelper handles interactions that are neither CAD neutral nor CAD
 * specific.
 */
public interface PDMRenameHelper {

    public OperationCollection findModelsToRename(RenameInfo renameInfo)
    throws Exception;

    public boolean validateRenameModels(OperationCollection renameModels, RenameInfo renameInfo, boolean logInfo) throws Exception;

    /**
     * Takes the collection produced by findModelsToRename plus a working directory and fills
     * unRelatedMastersMap, the same map type that validateDependencies and
     * getUnRelatedMastersRevisionElems accept.
     */
    public void findDependenciesForModelsToRename(OperationCollection renameModels,
            File dir, Map unRelatedMastersMap)
    throws ReportedException, Exception;

    public boolean validateDependencies(Map unRelatedMastersMap, boolean logInfo) throws ReportedException,
    Exception;

    /**
     * The Record argument lets an implementation consult or mark which parents still need their
     * child references updated.
     */
    public boolean addParents(PDMIdentifier parentIdentifier, Map masters,
            Record record, Map unrelateDMasterrsMap )
            throws ReportedException, Exception;

    public boolean showRenameDialog(Map renameModels, RenameInfo renameInfo) throws Exception;

    public PDMIdentifier getNewPDMIdentifier(PDMIdentifier oldIdentifier, String newID);

    /**
     * Receives the Record so that already renamed or already updated models can be recognised.
     */
    public void updateNamedRefsAndPDMObjects(RenameInfo renameInfo, Record record) throws ReportedException,
    Exception;

    public void checkInToTC(CheckOutCollection models, List partNameList) throws CADPDMException;

    public void renameDataset(CheckOutElement operElement, String newID) throws Exception;

    public void setAll(OperationCollection renamedModels);

    public File getParentDirectory(File file, PDMIdentifier parentIdentifier)
    throws ReportedException;

    public Collection findMasterParents(PDMIdentifier pdmIdentifier, Record record)
    throws ReportedException, Exception;

    public boolean findMasterDependencies(Collection parents, CheckOutCollection checkOutColl) throws Exception;

    public void checkoutModelsFromPDM(CheckOutCollection masters, boolean checkOutPDM)
    throws Exception;

    public CheckOutElement addDependencies(PDMIdentifier pdmIdentifier,
             File dir,  CheckOutCollection allMasters) throws Exception;

    public void setMFKID(RenameInfo renameInfo, PDMIdentifier pdmIdentifier);

    public String getNewItemID(RenameInfo renameInfo);

    public String getNewItemName(OperationElement opElement, RenameInfo renameInfo);

    public OperationCollection getUnRelatedMastersRevisionElems(Map unRelatedMastersMap);

}
