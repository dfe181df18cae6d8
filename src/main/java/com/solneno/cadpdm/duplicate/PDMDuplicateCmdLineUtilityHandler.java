package com.solneno.cadpdm.duplicate;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.PDMCmdLineUtilityHandler;
import com.solneno.util.ReportedException;

import java.util.List;

/**
 * Extends the command line utility handler with the steps a duplicate run needs: fetch the
 * instruction file, remove its named reference, export the duplicated models and report what was
 * exported.
 */
public interface PDMDuplicateCmdLineUtilityHandler extends PDMCmdLineUtilityHandler 
{
    /***
     * Download the duplicate instruction file based on the given item ID and itemRevID.
     *  
     * @param itemID
     * @param itemRevID
     * @return
     * @throws CADPDMException
     * @throws ReportedException
     */
    public String downloadDuplicatedInstructionFile(String itemID, String itemRevID)
        throws CADPDMException, ReportedException; 

    /***
     * Delete fileName in the duplicate instruction file named reference.
     * 
     * @param fileName
     * @throws CADPDMException
     */
    public void deleteDuplicateInstructionFileNamedReference(String fileName)
        throws CADPDMException;

    
    /***
     * Exports the duplicated models into the given export directory.
     *  
     * @param itemIDs
     * @param fromModelNames are always related to old model names
     * @param toModelNames are always related to duplicated model names
     * @param exportDirStr
     */
    public void exportDuplicatedModels(List<String> itemIDs, 
                                       List<String> fromModelNames, 
                                       List<String> toModelNames,
                                       String exportDirStr)
        throws ReportedException, Exception; 

    /***
     * Return CheckOutCollection that provides pre-exported information of each individual row of the
     * duplicated data.
     * 
     * @return
     */
    public CheckOutCollection getExportedDuplicatedModelsCollection();
    
}
