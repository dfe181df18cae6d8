// Stand-in for the PLM server's SOA client API (not the real one): CAD StructureManagement structures of 2008-06.
package com.teamcenter.services.strong.cad._2008_06;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AssemblyArrangementInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RelationAndTypesFilter;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public interface StructureManagement
{
	public static class AbsOccAttachment2
	{
		public String relationTypeName = "";
		public ModelObject overrideObject;
	}

	public static class AbsOccDataInfo2
	{
		public double[] occTransform = new double[0];
		public AttributesInfo[] overridesToSet = new AttributesInfo[0];
		public AbsOccAttachment2[] attachments = new AbsOccAttachment2[0];
	}

	public static class AbsOccInfo2
	{
		public String[] cadOccIdPath = new String[0];
		public AbsOccDataInfo2 absOccData = new AbsOccDataInfo2();
	}

	public static class CreateOrUpdateAbsoluteStructureInfo3
	{
		public ItemRevision contextItemRev;
		public AbsOccInfo2[] bvrAbsOccInfo = new AbsOccInfo2[0];
		public AssemblyArrangementInfo[] arrAbsOccInfo = new AssemblyArrangementInfo[0];
	}

	public static class CreateOrUpdateAbsoluteStructurePref3
	{
		public String cadOccIdAttrName = "";
		public boolean overwriteForLastModDate;
		public RelationAndTypesFilter[] relationFilters = new RelationAndTypesFilter[0];
		public String[] overridesToSynchronize = new String[0];
	}

	/** absOccOutput: the cadOccIdPath (joined by "~") of each absolute occurrence input to the object that holds its data. */
	public static class CreateOrUpdateAbsoluteStructureResponse2
	{
		public Map<String, ModelObject> absOccOutput = new HashMap<>();
		public ServiceData serviceData;
	}
}
