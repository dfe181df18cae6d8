// Stand-in for the PLM server's SOA client API (not the real one): CAD DataManagement structures and operation of 2007-01.
package com.teamcenter.services.strong.cad._2007_01;

import com.teamcenter.services.strong.core._2007_06.PropDescriptor.PropDesc;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.CadAttrMappingDefinition;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.ImanRelation;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;

/**
 * Only two operations are declared here, though the real interface also declares
 * getAllAttrMappings and createOrUpdateRelations, whose structures appear below.
 */
public interface DataManagement
{
	ExpandGRMRelationsResponse expandGRMRelations(ModelObject[] objects, ExpandGRMRelationsPref pref);

	ExpandFoldersForCADResponse expandFoldersForCAD(Folder[] folders, ExpandFolderForCADPref pref);

	public static class AttrMappingInfo
	{
		public CadAttrMappingDefinition cadAttrMappingDefinition;
		public PropDesc propDesc = new PropDesc();
	}

	public static class GetAllAttrMappingsResponse
	{
		public AttrMappingInfo[] attrMappingInfos = new AttrMappingInfo[0];
		public ServiceData serviceData;
	}

	public static class RelationAndTypesFilter2
	{
		public String relationName = "";
		public String[] objectTypeNames = new String[0];
	}

	public static class CreateOrUpdateRelationsInfo
	{
		public String relationType = "";
		public ModelObject primaryObject;
		public ModelObject secondaryObject;
		public ImanRelation relation;
		public ModelObject userData;
	}

	public static class CreateOrUpdateRelationsPref
	{
		public RelationAndTypesFilter2[] info = new RelationAndTypesFilter2[0];
	}

	public static class CreateOrUpdateRelationsResponse
	{
		public ServiceData serviceData;
	}

	public static class ExpandGRMRelationsPref
	{
		public boolean expItemRev;
		public RelationAndTypesFilter2[] info = new RelationAndTypesFilter2[0];
	}

	public static class ExpandGRMRelationsData
	{
		public String relationName = "";
		public ModelObject[] otherSideObjects = new ModelObject[0];
	}

	public static class ExpandGRMRelationsOutput
	{
		public ExpandGRMRelationsData[] otherSideObjData = new ExpandGRMRelationsData[0];
	}

	public static class ExpandGRMRelationsResponse
	{
		public ExpandGRMRelationsOutput[] output = new ExpandGRMRelationsOutput[0];
		public ServiceData serviceData;
	}

	public static class ExpandFolderForCADPref
	{
		public boolean expItemRev;
		public int latestNRevs;
		public RelationAndTypesFilter2[] info = new RelationAndTypesFilter2[0];
	}

	public static class ExpandFoldersForCADItemRevOutput
	{
		public ItemRevision outputItemRevs;
		public Dataset[] outputDatasets = new Dataset[0];
	}

	public static class ExpandFoldersForCADItemOutput
	{
		public Item outputItem;
		public ExpandFoldersForCADItemRevOutput[] itemRevsOutput = new ExpandFoldersForCADItemRevOutput[0];
	}

	public static class ExpandFoldersForCADOutput
	{
		public Folder[] fstlvlFolders = new Folder[0];
		public ExpandFoldersForCADItemOutput[] itemsOutput = new ExpandFoldersForCADItemOutput[0];
		public ExpandFoldersForCADItemRevOutput[] itemRevsOutput = new ExpandFoldersForCADItemRevOutput[0];
	}

	public static class ExpandFoldersForCADResponse
	{
		public ExpandFoldersForCADOutput[] output = new ExpandFoldersForCADOutput[0];
		public ServiceData serviceData;
	}
}
