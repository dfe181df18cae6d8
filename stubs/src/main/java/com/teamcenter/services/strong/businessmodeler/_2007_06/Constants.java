// Stand-in for the PLM server's SOA client API (not the real one): business modeler Constants structures of 2007-06.
package com.teamcenter.services.strong.businessmodeler._2007_06;

import com.teamcenter.soa.client.model.ServiceData;

public interface Constants
{
	public static class TypeConstantKey
	{
		public String typeName = "";
		public String constantName = "";
	}

	public static class TypeConstantValue
	{
		public TypeConstantKey key = new TypeConstantKey();
		public String value = "";
	}

	public static class TypeConstantValueResponse
	{
		public TypeConstantValue[] constantValues = new TypeConstantValue[0];
		public ServiceData serviceData;
	}

	public static class PropertyConstantKey
	{
		public String typeName = "";
		public String propertyName = "";
		public String constantName = "";
	}

	public static class PropertyConstantValue
	{
		public String value = "";
	}

	public static class PropertyConstantValueResponse
	{
		public PropertyConstantValue[] constantValues = new PropertyConstantValue[0];
		public ServiceData serviceData;
	}
}
