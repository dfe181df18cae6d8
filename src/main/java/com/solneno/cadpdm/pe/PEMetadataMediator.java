/*
 * Extends the general metadata mediator with per-element queries that return a string array, a
 * single string or an int, each taking an OperationElement and allowed to throw CADPDMException.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.MetadataMediator;
import com.solneno.cadpdm.OperationElement;

public interface PEMetadataMediator
    extends MetadataMediator
{
    /**
     * Get simplified rep names as a String array.
     */
    public String[] getSimplifiedRepNames(OperationElement elem)
	throws CADPDMException;
    public String getPEVersionStamp (OperationElement elem)
	throws CADPDMException;
    public String[] getSubTypesfromTC(OperationElement elem)
	throws CADPDMException;
    public int getPro2Status (OperationElement elem)
	throws CADPDMException;

}
