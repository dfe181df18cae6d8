package com.solneno.cadpdm;

/**
 * Interface for a simple validation check for conditions being met to continue. 
 * This is an example of a simple validator, which is owned by the integration
 * implementer. It is not related to the existing {@link Validator}, which is
 * owned by the base classes.</p> 
 * 
 */
public interface SimpleValidator
{
    /**
     * Checks to see if the list of conditions are met to continuing normal
     * operation.</p>
     * 
     * @return Returns <code>true</code> if the conditions are met, otherwise
     *         returns false.
     */
    public boolean validate() ;
}
