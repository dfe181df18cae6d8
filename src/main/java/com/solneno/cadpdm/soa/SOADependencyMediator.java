package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.util.ObjectFilter;
import com.solneno.util.UserCancelException;

/**
 * This is an interface consisting of the methods needed by
 * SOADependencyCollector to mediate dependency collecting.
 */
public interface SOADependencyMediator {

    /** The (integer type) constant representing that all revisions of a 
    model are to be treated as in the scope. */
    public static final int ALL_REVISIONS = 0;
        
    /** The (integer type) constant representing that only the latest revision 
    of a model is to be treated as in the scope. */
    public static final int LATEST_REVISION = 1;


        /**
         * Finds the PDM identifiers of the models.
         * @param   models  the models for which PDM identifications are needed.
         * @param   resolvedModels  the models for which PDM identifications
         * are found.
         * @return true if ALL models have PDM identifications
         * found.   Return false if one or more models do not have PDM identifications.
         * @throws CADPDMException 
         */
        public boolean findPDMIdentifiers(OperationElement[] models, 
                                          OperationElement[] resolvedModels) 
        throws CADPDMException; 
        

      /**
         * Finds PDM identifiers to the missing models in a collection of those models. 
         * @param   oc  the Operation collection that has the missing models.
         * @param   filter a filter for filtering models before the pdm ids are found
         * @return true if ALL models in the collection have PDM identifications
         * found.   Return false if one or more models do not have PDM identifications.
         * @throws CADPDMException
         */
        public boolean findMissingPDMIdentifiers(OperationCollection oc, ObjectFilter filter ) 
        throws CADPDMException; 
        

        /**
         * Batches an inquiry for PDM information for the inquired models.  
         * @param   inquiredElements  the models for which the PDM information 
         * is got.
         * @return true if ALL models have PDM information.
         * Return false if there are models that do not 
         * have PDM information.
         * @throws CADPDMException 
         */
        public boolean findPDMInfo(OperationElement[] inquiredElements) throws CADPDMException;


        /**
         * Batches an inquiry for PDM information for the inquired models,
         * using the registered PDM information.  
         * @param   inquiredElements  the models for the inquiry for 
         * PDM information.
         * @param   resolvedElements  the models for which PDM information
         * is found.
         * @return true if ALL models have PDM information.
         * Return false if there are models that do not 
         * have PDM information.
         * @throws CADPDMException 
         */
        public boolean findRegisteredPDMInfo(OperationElement[] inquiredElements,
                                             OperationElement[] resolvedElements) 
        throws CADPDMException;
        
        
        /**
         * For each model passed in, default PDM information is 
         * assigned to the model.  
         * @param   models  the models to which the default PDM information 
         * is assigned.  
         * @throws CADPDMException 
         */
        public void findDefaultPDMInfo(OperationElement[] models) 
        throws CADPDMException;
                

        /**
         * Check if each model in PDM (has a PDM identifier) has 
         * any master-dependents.
         * @param   models  model collection to be checked.
         * @return  an array of booleans that matches the model array.
         * Each element of the array is true if the corresponding model 
         * has master-dependents in PDM.  The element is false 
         * otherwise.
         * @throws CADPDMException 
         */
        public boolean[] hasMasterParents(OperationElement[] models) 
        throws CADPDMException ;
        
        
        /**
         * For each PDM identifier passed in, find its master PDM identifier, 
         * and return it.  If no master PDM identifier is found, return the 
         * corresponding PDM identifier passed in.
         * @param   pdmIds  an array of PDM identifiers for which master 
         * PDM identifiers are needed.
         * @return the master PDM identifiers, or the PDM identifiers passed in
         * where no master PDM identifier is found.
         * @throws CADPDMException 
         */
        public PDMIdentifier[] getMasterPDMIdentifiers(PDMIdentifier[] pdmIds) 
        throws CADPDMException ;

        
        /**
         * Batches an inquiry for PDM information for the inquired models
         * that are not master models, using the non-master relation.  
         * @param   inquiredElements  the models for which the PDM information 
         * is got.
         * @return true if ALL models have PDM information.
         * Return false if there are models that do not 
         * have PDM information.
         * @throws CADPDMException
         */
        public boolean findPDMInfoForNonMastersUsingNonMasterRel(OperationElement[] inquiredElements) 
        throws CADPDMException;

        
        /**
         * Finds models that are out-of-date in PDM by revision rule.
         * @param   models  the models for which models in PDM 
         * that are out-of-date are found.
         * @param   onlyLatestVersion  scope of the result.
         * @param   addChildren  indicates whether or not the search for 
         * out-of-date models should include children.
         * @throws CADPDMException 
         * @throws UserCancelException  thrown when the user cancels the operation.
         */
        public void findOutOfDateModelsInPDMByRevisionRule(OperationElement[] models,
                                               boolean onlyLatestVersion,
                                               boolean addChildren)
        throws CADPDMException, UserCancelException;
                

        /**
         * Loads the Teamcenter objects of the models into cache.  
         * @param   models   the models that should be loaded into 
         * cache.
         * @throws CADPDMException
         */
        public void loadeAndCacheObjects(OperationElement[] models)
        throws CADPDMException;

}
