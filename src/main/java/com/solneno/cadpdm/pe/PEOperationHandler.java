package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.UserCancelException;

import java.io.File;
import java.util.Collection;

/**
 * Extensions to the Operation Handler interface for Creo Parametric.
 */

public interface PEOperationHandler extends CADOperationHandler {
    
    /**
     * Find the models in the directory.
     *
     * @param ops    Collection of models to find
     * @param models Models that cannot be found
     * @param errors collected errors
     * @param someWindow Creo window data that can be used for lookup
     * @param keepDisplayed if true, keep the found models displayed
     *
     * @return if the load was completed
     **/
    public boolean findInDirectory(OperationCollection ops, Collection models,
                                   Collection errors, Collection someWindow,
                                   boolean keepDisplayed)
                                   throws CADPDMException, UserCancelException;
    
    /**
     * Remove the models in the directory.
     *
     * @param ops    Collection of models to remove
     * @param models Models that cannot be removed
     * @param errors collected errors
     * @param keepDisplayed if true, keep the models displayed
     *
     * @return if the removal was completed
     **/
    public boolean deleteInDirectory(OperationCollection ops, Collection models,
                                   Collection errors, boolean keepDisplayed)
                                   throws CADPDMException, UserCancelException;
    
    /**
     * Purge the models in the directory.
     * 
     * @param ops    Collection of models to purge
     * @param filesToRemove models that cannot be purged
     * @param objectType type of objects to purge
     * 
     * @return true if the purge was completed
     **/
    public boolean purgeInDirectory(OperationCollection ops, Collection filesToRemove, int objectType)
            throws CADPDMException, UserCancelException;
    
    /**
     * Purge all unreferenced models in the directory.
     * 
     * @param ops    Collection of models to purge
     * @param filesToRemove models that cannot be purged
     * 
     * @return true if the purge was completed
     **/
    public boolean purgeInDirectory(OperationCollection ops, Collection filesToRemove)
            throws CADPDMException, UserCancelException;

    /**
     * Open a model into the Creo workspace.
     * 
     * @param ops    Collection of models to open
     * @param flags  list of flag collections
     * @param useUserDirectory if true, use the user directory
     * 
     * @return true if the open was completed
     **/
    public boolean openMasterRep(OperationCollection ops, Collection flags, boolean useUserDirectory)
            throws CADPDMException, UserCancelException;

    /**
     * Open all simplified representations for a model into the Creo workspace.
     * 
     * @param ops    Collection of models to open
     * @param flags  list of flag collections
     * @param useUserDirectory if true, use the user directory
     * 
     * @return true if the open was completed
     **/
    public boolean openSimpRep(CheckOutCollection ops, Collection flags, boolean useUserDirectory)
            throws CADPDMException, UserCancelException;

    /**
     * Get the current working directory of CAD.  If using local workspace,
     * then will get local CAD workspace directory.
     *
     * @return      Directory
     * @exception   CADPDMException    general catch-all
     */
    @Override
    public File getWorkingDirectory() throws CADPDMException;

    /**
     * Set working directory for datasets that will be checked out to
     * local CAD workspace.
     *
     * @param dir Local CAD workspace directory (from configuration)
     * @exception CADPDMException    general catch-all
     */
    public void setWorkingDirectory(File dir) throws CADPDMException;

    /**
     * Set working directory to dir of the CHECKED OUT dataset.
     *
     * @param checked Checked out dataset
     * @exception CADPDMException    general catch-all
     */
    public void setWorkingDirectory(CheckOutCollection checked)
            throws CADPDMException;

    /**
     * Save master rep modified and in session elements.
     *
     * @param ops list of elements to save
     * @param flags list of flag collections
     * @return list of elements saved
     * @exception CADPDMException general catch-all
     */
    public Collection saveModified(OperationCollection ops, Collection elements,
            Collection flags, boolean skipAsm, boolean saveAs, Collection log)
            throws CADPDMException, UserCancelException;

    /**
     * Get collection of "TEMPLATE" and feature libraries directories from the CAD system.
     *
     * @exception CADPDMException    general catch-all
     */
    public Collection getTemplateDirs() throws CADPDMException;

    /**
     * Create a new model of the desired type in Creo.
     *
     * @param ops the ops to add the new model to
     * @param flags the flags that describe the values of the new op element
     * @param checkAgainstTemplate if true, check the operation element against
     * the "Create Model from Template" list
     *
     * @return false if user canceled model creation process
     **/
    public boolean newModel(OperationCollection ops, Collection flags,
                            boolean checkAgainstTemplate);

    /**
     * Verify that this combination instance is derived from the selected generic.
     * 
     * @param instance
     * @return true if instance is confirmed to be based on selected generic.
     * @throws CADPDMException
     */
    public boolean addGenericFromInstanceToTopGeneric(OperationElement instance) throws CADPDMException;
}
