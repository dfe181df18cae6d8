/*
 * Fills a dataset's named-reference input with one metadata form, but only when the dataset
 * already has a metadata reference. The form carries a fixed name and description, a status
 * integer, and the first model version stamp. It also carries optional array and boolean
 * properties read from the dataset or element; empty arrays and a false cloned flag are left out.
 * The preference name comes from a fixed constant.
 */
package com.solneno.ipemsoa;

import com.teamcenter.services.strong.cad._2012_09.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class IpemMetadataMediatorImplForRename extends IpemMetadataMediatorImpl {
	
	private static final String TEAMCENTER_NAMED_REFERENCE_PREFERENCE = "IPEM_named_references_metadataform";
	/**
	 * Each call also writes the constant into the inherited field, so that field holds it after
	 * the first call.
	 */
	public String getTeamcenterNamedReferencePreference() {
		_teamcenterNamedReferencePreference = TEAMCENTER_NAMED_REFERENCE_PREFERENCE;
			return _teamcenterNamedReferencePreference;
		}
	
	/**
	 * Fills in the metadata named reference information of the dataset.
	 * 
	 * @param elem The operation element
	 * @param dsInfo the DatasetInfo object.
	 * 
	 * @throws CADPDMException
	 */
	public void updateDatasetNamedRefInfo(OperationElement elem, DataManagement.DatasetInfo dsInfo)
    								throws CADPDMException
    {
		//1. get metadataobject
		
		//2. add properties as required
		
		Dataset dataset = (Dataset)dsInfo.createOrUpdateInput.boReference;
		// When the dataset has no metadata reference, nothing is filled and dsInfo stays as it
		// came in.
		ModelObject metadata = getMetaDataRef(dataset);
		
		if (metadata != null) {
			
			//do what is necessary to fill in the named reference information
			dsInfo.namedReferencePreference = getTeamcenterNamedReferencePreference();
			// Exactly one named-reference entry is created, replacing any array already on dsInfo.
			dsInfo.namedReferenceObjectInfos = new DataManagement.NamedReferenceObjectInfo[1];
			dsInfo.namedReferenceObjectInfos[0] = new DataManagement.NamedReferenceObjectInfo();
			dsInfo.namedReferenceObjectInfos[0].namedReferenceType = "AE_PART_OF";
			dsInfo.namedReferenceObjectInfos[0].namedReferenceName = "MetaData";
			// Relies on a new NamedReferenceObjectInfo already holding createOrUpdateInput and its
			// property maps, since they are written into below without being created here.
			dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.boName = "ipem_MetaDataForm";
	        
	        HashMap<String, String> metadataPropValueMap = new HashMap<String, String>();
	        metadataPropValueMap.put("object_name", "MetaData");
	        metadataPropValueMap.put("object_desc", "iPEM MetaData object");
	        
	        int pro2_StatusValue = getPro2Status(dataset);
	        // The int is turned into text and back before widening. For example, a status of 3
	        // becomes BigInteger 3.
	        BigInteger  bigIntValue = BigInteger.valueOf(Integer.valueOf(Integer.toString(pro2_StatusValue)));
			Map<String, BigInteger> metadataIntPropValueMap = new HashMap<String, BigInteger>();
			metadataIntPropValueMap.put("pro2_status", bigIntValue);
			
	        dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.intProps.putAll(metadataIntPropValueMap);
			// Only the first entry of the version stamp array is used. It is put in the map before
			// the map is copied into stringProps on the next step, so it is included.
			metadataPropValueMap.put("pe_ver_stamp2", (getModelVersionStamp(elem))[0]);
			
			dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.stringProps.putAll(metadataPropValueMap);
			
			HashMap<String, String[]> metadataArrayPropValueMap = new HashMap<String, String[]>();
			
			String[] simpRepNames = getSimplifiedRepNames(dataset);
			// Each array property is added only when it is non-empty, so an empty result leaves
			// that key out of the form input.
			if(!ObjectUtil.isEmpty(simpRepNames)){
				metadataArrayPropValueMap.put("ipem_SR_Names", simpRepNames);
			}
			
            String[] subTypes = getSubTypesfromCAD(elem);
			if(!ObjectUtil.isEmpty(subTypes)){
				metadataArrayPropValueMap.put("pe_subtypes", subTypes);
			}
			
			String[] retainInstances = getIpemRetainInstances(dataset);
            if(!ObjectUtil.isEmpty(retainInstances)){
            	metadataArrayPropValueMap.put("ipem_Retain_Instances", retainInstances);
            }
			
			String[] retainCurrentInstances = getIpemRetainInstancesCurrentNames(dataset);
            if(!ObjectUtil.isEmpty(retainCurrentInstances)){
            	metadataArrayPropValueMap.put("ipem_Retain_Instances_New", retainCurrentInstances);
            }
            
			dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.stringArrayProps.putAll(metadataArrayPropValueMap);
			
	        HashMap<String,Boolean> metadataBoolPropValueMap = new HashMap<String, Boolean>();
			boolean isCloneFT = getIsClonedFT(dataset);
            // Only a true cloned flag is written; false is simply left out.
            if(isCloneFT){
            	metadataBoolPropValueMap.put("ipem_Cloned_FT", isCloneFT);
            }
			dsInfo.namedReferenceObjectInfos[0].createOrUpdateInput.boolProps.putAll(metadataBoolPropValueMap);
			
		}
    }

}
