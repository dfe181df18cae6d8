package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;

import java.util.Collection;

/**
 * Interface for Creo operation element builders.
 */
public interface PEOperationElementBuilder {

    /**
     * This method will retrieve the top level elements of the foreign dataset list.
     * 
     * @param ops The existing operation collection.
     * @param closureRel the related dataset closure rel elements.
     * @return A collection of top level elements.
     * @throws CADPDMException
     */
    public Collection<OperationElement> getTopLevelForeignElements(OperationCollection ops,
        Collection<CADIdentifier> closureRel) throws CADPDMException;

    /**
     * This method will retrieve the foreign dataset identifiers that are checked out and complete.
     * 
     * @param closureDatasetIds related dataset closure rel ids.
     * @return the checked out and complete foreign dataset identifiers
     */
    public Collection<CADIdentifier> getForeignCadIdsCheckedOutCompleted(Collection<CADIdentifier> closureDatasetIds);

    /**
     * This method will check the operation element to determine if it and it's owning dataset are foreign to the root.
     * If so, and the dataset in incomplete, and is checked out, then return true.
     * 
     * @param ops THe related operation collection
     * @param elem The operation operation element to be checked
     * @param foreignIncompleteDataIds Cad identifiers for checked out, incomplete, foreign datasets
     * @return true if the element is related to a top level foreign element
     */
    public boolean isTopLevelForeignElementRelated(OperationCollection ops, OperationElement elem,
        Collection<CADIdentifier> foreignIncompleteDataIds);
}
