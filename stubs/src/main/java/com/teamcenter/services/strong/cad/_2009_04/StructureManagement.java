// Stand-in for the PLM server's SOA client API (not the real one): CAD StructureManagement structures of 2009-04.
package com.teamcenter.services.strong.cad._2009_04;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface StructureManagement
{
	public static class AttributesInfos
	{
		public String name = "";
		public String[] values = new String[0];
	}

	/** Attributes to set on the object the top line's attribute topLineAttrThatRefersToObject refers to. */
	public static class AttributesInfoForObject
	{
		public String topLineAttrThatRefersToObject = "";
		public AttributesInfos[] attrsToSet = new AttributesInfos[0];
	}

	public static class RelativeStructureParentInfo
	{
		public ModelObject parent;
		public String bomViewTypeName = "";
		public boolean precise;
		public boolean complete;
		public AttributesInfoForObject[] supportingClassAttrs = new AttributesInfoForObject[0];
	}

	public static class CreateOrUpdateRelativeStructurePref
	{
		public String cadOccIdAttrName = "";
		public String bomViewTypeName = "";
	}

	/** output: each parent revision to the BOM view revision that now holds its structure. */
	public static class CreateOrUpdateRelativeStructureResponse
	{
		public Map<ModelObject, ModelObject> output = new HashMap<>();
		public ServiceData serviceData;
	}
}
