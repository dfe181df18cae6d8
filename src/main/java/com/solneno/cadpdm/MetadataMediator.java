package com.solneno.cadpdm;

/**
 * Supplies per-element metadata values read by the operations that use OperationElement objects.
 */
public interface MetadataMediator {
	
	/**
	 * Returns Instances values.
	 * 
	 * @param elem OperationElement to query
	 * @throws CADPDMException
	 * @return instances
	 */
	public String[] getIpemRetainInstances(OperationElement elem) throws CADPDMException;
	public String[] getIpemRetainInstancesCurrentNames(OperationElement elem) throws CADPDMException;
	public boolean getIsClonedFT(OperationElement elem) throws CADPDMException;
	public boolean getIsCloned(OperationElement elem) throws CADPDMException;
	/**
	 * Unlike the other queries this one declares no CADPDMException.
	 */
	public boolean isValidSimplifiedRepName(OperationElement elem, String value);
}
