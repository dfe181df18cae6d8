// Stand-in for the PLM server's SOA client API (not the real one): CAD StructureManagement structures of 2007-01.
package com.teamcenter.services.strong.cad._2007_01;

import java.util.Calendar;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.AssemblyArrangement;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMView;
import com.teamcenter.soa.client.model.strong.RevisionRule;

public interface StructureManagement
{
	public static class OverrideInfo
	{
	}

	/**
	 * This holds only unitNo, today and overrideFolders; the real structure also carries a date
	 * and an end item for effectivity.
	 */
	public static class RevisionRuleEntryProps
	{
		public int unitNo;
		public boolean today;
		public OverrideInfo[] overrideFolders = new OverrideInfo[0];
	}

	public static class RevisionRuleConfigInfo
	{
		public RevisionRule revRule;
		public RevisionRuleEntryProps props = new RevisionRuleEntryProps();
	}

	public static class CreateBOMWindowsInfo
	{
		public String clientId = "";
		public Item item;
		public ItemRevision itemRev;
		public PSBOMView bomView;
		public RevisionRuleConfigInfo revRuleConfigInfo = new RevisionRuleConfigInfo();
		public AssemblyArrangement activeAssemblyArrangement;
	}

	public static class CreateBOMWindowsOutput
	{
		public String clientId = "";
		public BOMWindow bomWindow;
		public BOMLine bomLine;
	}

	public static class CreateBOMWindowsResponse
	{
		public CreateBOMWindowsOutput[] output = new CreateBOMWindowsOutput[0];
		public ServiceData serviceData;
	}

	public static class CloseBOMWindowsResponse
	{
		public ServiceData serviceData;
	}

	public static class ExpandPSData
	{
		public BOMLine bomLine;
		public ItemRevision itemRevOfBOMLine;
	}

	public static class ExpandPSOneLevelInfo
	{
		public BOMLine[] parentBomLines = new BOMLine[0];
		public String excludeFilter = "";
	}

	public static class ExpandPSOneLevelPref
	{
		public boolean expItemRev;
	}

	public static class ExpandPSOneLevelOutput
	{
		public ExpandPSData parent;
		public ExpandPSData[] children = new ExpandPSData[0];
	}

	public static class ExpandPSOneLevelResponse
	{
		public ExpandPSOneLevelOutput[] output = new ExpandPSOneLevelOutput[0];
		public ServiceData serviceData;
	}

	public static class ExpandPSAllLevelsInfo
	{
		public BOMLine[] parentBomLines = new BOMLine[0];
		public String excludeFilter = "";
	}

	public static class ExpandPSAllLevelsPref
	{
		public boolean expItemRev;
	}

	public static class ExpandPSAllLevelsOutput
	{
		public ExpandPSData parent;
		public ExpandPSData[] children = new ExpandPSData[0];
	}

	public static class ExpandPSAllLevelsResponse
	{
		public ExpandPSAllLevelsOutput[] output = new ExpandPSAllLevelsOutput[0];
		public ServiceData serviceData;
	}

	public static class RevisionRuleInfo
	{
		public RevisionRule revRule;
	}

	public static class GetRevisionRulesResponse
	{
		public RevisionRuleInfo[] output = new RevisionRuleInfo[0];
		public ServiceData serviceData;
	}

	public static class AttributesInfo
	{
		public String name = "";
		public String value = "";
	}

	public static class OccNote
	{
		public String noteType = "";
		public String noteText = "";
	}

	public static class AbsOccDataInfo
	{
		public AttributesInfo[] overridesToSet = new AttributesInfo[0];
	}

	public static class AbsOccInfo
	{
		public String clientId = "";
		public String[] cadOccIdPath = new String[0];
		public AbsOccDataInfo absOccData = new AbsOccDataInfo();
	}

	public static class AssemblyArrangementInfo
	{
		public String clientId = "";
		public AssemblyArrangement arrangement;
		public String name = "";
		public boolean isDefault;
		public AbsOccInfo[] absOccInfo = new AbsOccInfo[0];
	}

	public static class RelationAndTypesFilter
	{
		public String relationName = "";
		public String[] relationTypeNames = new String[0];
	}

	public static class DeleteAssemblyArrangementsResponse
	{
		public ServiceData serviceData;
	}
}
