package com.solneno.cadpdm;

import java.util.Map;

/**
 * Source of reference elements that may be chained through ReferenceCollectionCollection.
 */
public interface ReferenceOperationCollection
{
    /** Returns the reference element for the new element under the given parent, or null if none.
     */
    OperationElement getReferenceElement(OperationElement parent, OperationElement newElement) throws CADPDMException;
    
    /** Rename old CADIdentifiers to new.
     * @param identifiers - map of OldCADIdentifier -> NewCADIdentifier.
     */
    void rename(Map identifiers);
}
