package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;

/**
 * Interface for last minute initialization of Registry cache.
 */
public interface RegistryUpdator
{
	/**
	 * Called to as a convenience for the client to locate corresponding objects for the given elements.
	 * Used to batch-query results for later {@link #updateOperandFromRegistry(OperationElement[])} calls.
	 * 
	 * Note : Need to be used for all  the elements at a time , otherwise it creates issues while querying the results.
	 * @param opArr
	 */
	void findModelsFromRegistry(OperationElement[] opArr ) throws CADPDMException , UserCancelException;
	
	/**
	 * Used for updating the registry if needed.
	 */
	public void updateRegistry(OperationElement opArr) throws CADPDMException;
	
	/**
	 * Gets init. information from registry to operand
	 * @param opArr
	 */
	public void updateOperandFromRegistry(OperationElement[] opArr) throws CADPDMException;
}
