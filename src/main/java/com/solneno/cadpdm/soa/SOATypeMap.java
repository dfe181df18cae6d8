/*
 * Declares the SOA-specific type queries layered on IManTypeMap. They cover valid item types and
 * workflows per element or PDM type, BOM attribute mapping and default BOM view types, folder
 * column info, and relation types from item revisions to auxiliary file datasets.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.iman.IManTypeMap;
import com.solneno.util.ProgrammerException;

import java.util.Collection;
import java.util.HashSet;

/**
 *	Extends IManTypeMap with SOA specific type queries such as valid item types and workflows.
 */
public interface SOATypeMap extends IManTypeMap 
{
	public String[] getItemRevisionToAuxFileDatasetRelationTypes() throws CADPDMException;

	/**
		Returns the item types that are valid for the given OperationElement.
	*/
	public String[] getValidItemTypes(OperationElement operationElement) throws CADPDMException;

	/**
	 * Called once per PDM type by SOATypeManagerHelper to build the union of item types whose UOM
	 * lists are collected.
	 */
	public String[] getValidItemTypes(PDMType pdmType) throws CADPDMException;
	
	public String[] getValidWorkFlows(OperationElement operationElement) throws CADPDMException;

	public boolean isPdmtocadBOMAttrMappedinXml() throws CADPDMException;

	public boolean isBOMAttrMappedForParentChildTypes(CADType parentCADType, CADType childCADType)	throws ProgrammerException, CADPDMException;

	public String getDefaultBOMViewType(CADType parentCADType) throws CADPDMException;

	public AttributeInfoCollection getColumnInfoCollectionForFolderTypes(AttributeInfoCollection folderColumns, CADType folderType);

	/**
	 * Takes no element or PDM type, so it lists valid item types without reference to any one
	 * element.
	 */
	public String[] getAllValidItemTypes();
	
	public String[] getAllValidItemAndDatasetTypes();

	public Collection getBOMChildTypes() throws CADPDMException;

	public void validateBOMViewCADTypes(HashSet<CADType> additionalCADTypesRequiredForBOM, HashSet<CADType> unsupportedCADTypesInDataCollector) throws CADPDMException;
}
