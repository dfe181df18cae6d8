package com.solneno.cadpdm;

/**
 * Supplies per-CAD-type attribute mappings in each direction between CAD and PDM.
 */
public interface AttributeMap {

	/**
	* Return the mapping of CAD-to-PDM attributes for the specified CAD type.
	* @param cadInfo the CAD type
	* @exception CADPDMException thrown from subclass if thrown while loading or validating
	*  the attributes
	*/
	AttributeInfoCollection cadToPDM(CADType cadInfo) throws CADPDMException;
 
   /**
	* Return the mapping of PDM-to-CAD attributes for the specified CAD type.
	* @param cadInfo the CAD type
	* @exception CADPDMException thrown from subclass if thrown while loading or validating
	*  the attributes
	*/
	AttributeInfoCollection pdmToCAD(CADType cadInfo) throws CADPDMException;

	/**
	 * Mapping for PDM info attributes from CAD, one of the CadToPdmMappingType kinds.
	 */
	AttributeInfoCollection cadToPDMInfo(CADType cadInfo) throws CADPDMException;

	AttributeInfoCollection pdmInfoToCAD(CADType cadInfo) throws CADPDMException;

	/**
	* Validate constraint data in the attribute mapping. The validation
	*  will return silently if the mapping is valid, otherwise throw an exception.
	* @exception CADPDMException thrown of any mappings are invalid
	*/
	void validate() throws CADPDMException;

	/**
	 * Unlike the direction mappings, these four throw ConfigurationException; three are resolved
	 * per operation element rather than per CAD type.
	 */
	AttributeInfoCollection cadToPDMItemTypeMapping(CADType cadInfo)  throws ConfigurationException;
	
	AttributeInfoCollection cadToPDMNonPDMInfoMFK(OperationElement operationElement) throws ConfigurationException;
	
	AttributeInfoCollection cadToPDMInfoNonMFK(OperationElement operationElement)  throws ConfigurationException;
	
	AttributeInfoCollection cadToPDMInfoMFK(OperationElement operationElement) throws ConfigurationException;

	
}//AttributeMap
