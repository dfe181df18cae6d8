package com.solneno.cadpdm;

import com.solneno.util.UserCancelException;

import java.util.Collection;

/**
 * Copies attribute values between CAD and PDM sides of an operation element.
 */
public interface AttributeCopier {

	/**
	 * Kinds of CAD-to-PDM attribute mapping.
	 */
	enum CadToPdmMappingType {
		/**
		 * Use to map CAD item type to PDM item type.
		 */
		cadToPDMItemTypeMapping,
		/**
		 * This mapping type is used to extract attributes of non-PDM info attributes of
		 * type MFK
		 */
		cadToPDMNonPDMInfoMFK,
		/**
		 * This mapping type is for non-MFK attributes of PDM Info
		 */
		cadToPDMInfoNonMFK,
		/**
		 * This MFK type is for MFK attributes
		 */
		cadToPDMInfoMFK
	}

	/**
	 * Reads attribute values from the CAD side without writing them to PDM.
	 */
	AttributeValueCollection fromCAD(OperationElement operationElement) throws CADPDMException;

	void cadToPDM(OperationElement operationElement) throws CADPDMException;

	/**
	 * Returns a boolean outcome of syncing PDM values back into the CAD attributes.
	 */
	boolean pdmToCAD(CADAttributeSyncCollection cadAttributeSyncCollection) throws CADPDMException;

	void cadToPDMInfo(OperationElement operationElement) throws CADPDMException;

	void pdmInfoToCAD(CADAttributeSyncCollection cadAttributeSyncCollection) throws CADPDMException;

	/**
	 * May throw UserCancelException, so prompting for mandatory values can be cancelled by the
	 * user.
	 */
	void setMandatoryAttributes(OperationElement operationElement) throws CADPDMException, UserCancelException;

	/**
	 * Copies the given CAD attribute values to PDM using the mapping of the given
	 * type.
	 *
	 * @param operationElement
	 * @param values
	 * @param cadToPdmMappingtype
	 * @throws CADPDMException
	 */
	void cadToPDM(OperationElement operationElement, AttributeValueCollection values, CadToPdmMappingType cadToPdmMappingtype)
			throws CADPDMException;

	/**
	 * Collects the PDM-to-CAD BOM attributes for the given elements and relations.
	 *
	 * @throws CADPDMException
	 */
	Collection pdmToCADBOMAttr(OperationCollection opCollection, OperationElement opElemtList[], OperationElement updatedElemList[],
			CADRelation relParams[], String attrListNames[][], String attrListValues[][]) throws CADPDMException;

}
