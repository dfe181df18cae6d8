/*
 * Declares the SOA-side metadata operations on top of MetadataMediator, in terms of Teamcenter
 * Datasets, OperationElements and the CAD DataManagement PartInfo and DatasetInfo structures. Some
 * methods work on operation elements before a save, some read names, subtypes and dates from
 * existing datasets, and one reads assembly features for a check-in collection from PLMXML. The
 * interface fixes only signatures: any call order or shared state comes from the implementing
 * class.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2012_09.DataManagement;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInCollection;
import com.solneno.cadpdm.MetadataMediator;
import com.solneno.cadpdm.OperationElement;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public interface SOAMetadataMediator extends MetadataMediator
{
	public void updateMetadata(OperationElement[] operations) throws CADPDMException;

	public void prepareMetaDataInfo(OperationElement operation, DataManagement.PartInfo partInfo, DataManagement.DatasetInfo datasetInfo) throws CADPDMException;

	public void prepareSaveAsInputForMetaData(OperationElement operation, Map<String, String[]> properties) throws CADPDMException;

	public String getModelName(Dataset ds) throws CADPDMException;

	/**
	 * Subtypes can be asked for by an operation element or by an existing dataset, through the
	 * overload that follows.
	 */
	public String[] getSubTypesfromTC(OperationElement oe) throws CADPDMException;

	public String[] getSubTypesfromTC(Dataset ds) throws CADPDMException;

	public void getRelMetaData(OperationElement[] operations) throws CADPDMException;

	public Object prepareRelData(LinkedHashMap hmrelTypes) throws CADPDMException;

	/**
	 * Besides CADPDMException, this may throw FileNotFoundException, so callers must handle both.
	 */
	public void identifyAssemblyFeaturesFromPlmxml(CheckInCollection collection) throws CADPDMException, FileNotFoundException;

	String getDocumentName(Dataset ds) throws CADPDMException;
  
    public String getMetadataBusinessObjName();

    public Date getMetadataCreationDate(OperationElement oe) throws CADPDMException;
	
    public String getDuplicateNamedReference();
    
    public boolean canCacheRelationDatasetsWithLongName(Dataset secDataset);	
}
