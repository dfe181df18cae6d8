/*
 * Declares the checks a check-in collection answers: multi-representation models, assembly
 * features, whether a parameter is a variable and an element's UDF source.
 */
package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;

public interface PECheckInCollection {

	public abstract boolean isMultiRepModel(OperationElement elem)
			throws CADPDMException;

	public abstract boolean hasMultiRepModel();

	public abstract boolean hasMultiRepModel(OperationElement elem);

	public abstract boolean hasAssemblyFeature() throws CADPDMException;

	public boolean isVariable(String paramName) throws CADPDMException ;	

    public String udfSourceInTeamcenter(OperationElement elem) throws CADPDMException;

	

}
