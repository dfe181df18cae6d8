package com.solneno.cadpdm;

/**
 * Interface for a simple validation check on a CAD identifier. It is owned by
 * the integration implementer and is not related to the existing
 * {@link Validator}.</p>
 * 
 */
public interface SimpleCADIdentifierValidator
{
    /**
     * Checks to see if the list of conditions are met to continuing normal
     * operation.</p>
     * 
     * @param id The CAD identifier to check.
     * @return Returns <code>true</code> if the conditions are met, otherwise
     *         returns false.
     */
    public boolean validate( CADIdentifier id ) ;
}
