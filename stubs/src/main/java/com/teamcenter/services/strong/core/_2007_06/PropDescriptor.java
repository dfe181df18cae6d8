// Stand-in for the PLM server's SOA client API (not the real one): PropDescriptor structures of 2007-06.
package com.teamcenter.services.strong.core._2007_06;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface PropDescriptor
{
	public static class PropDescInfo
	{
		public String typeName = "";
		public String[] propNames = new String[0];
	}

	/** One property description; propValueType: 1 char, 2 date, 3 double, 4 float, 5 int, 6 logical, 7 short, 8 string, 9 reference. */
	public static class PropDesc
	{
		public String propName = "";
		public String displayName = "";
		public int propValueType;
		public int maxLength;
		public boolean isArray;
		public ModelObject lov;
	}

	public static class PropDescOutput
	{
		public String propName = "";
		public PropDesc propertyDesc = new PropDesc();
	}

	public static class AttachedPropDescsResponse
	{
		public Map<String, PropDescOutput[]> inputTypeNameToPropDescOutput = new HashMap<>();
		public ServiceData serviceData;
	}
}
