// Stand-in for the PLM server's SOA client API (not the real one): LOV structures of 2013-05.
package com.teamcenter.services.strong.core._2013_05;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ListOfValues;

public interface LOV
{
	public static class LOVInput
	{
		public String boName = "";
		public String operationName = "";
		public Map<String, String[]> propertyValues = new HashMap<>();
	}

	public static class LovFilterData
	{
		public String filterString = "";
		public int maxResults;
		public int numberToReturn;
	}

	public static class InitialLovData
	{
		public LOVInput lovInput = new LOVInput();
		public String propertyName = "";
		public LovFilterData filterData = new LovFilterData();
	}

	/** Where a search stands (the service continues from it): the lists searched, the filter and the next row. */
	public static class LOVData
	{
		public ListOfValues[] lovs = new ListOfValues[0];
		public LovFilterData filterData = new LovFilterData();
		public int startIndex;
	}

	public static class LOVColumnNames
	{
		public String lovValueProp = "";
		public String lovDescrProp = "";
		public Map<String, String> displayNames = new LinkedHashMap<>();
		public Map<String, BigInteger> columnManagementFlags = new LinkedHashMap<>();
		public String[] filterProperties = new String[0];
	}

	public static class LOVBehaviorData
	{
		/** 1 restricted, 2 editable, 3 range. */
		public int lovUsage;
		public String rangeLowerLimit = "";
		public String rangeUpperLimit = "";
		public String[] dependendProps = new String[0];
		public boolean[] descriptionsAttached = new boolean[0];
		public LOVColumnNames columnNames = new LOVColumnNames();
	}

	public static class LOVValueRow
	{
		public Map<String, String[]> propDisplayValues = new HashMap<>();
		public Map<String, String[]> propInternalValues = new HashMap<>();
		public Map<String, BigInteger> propInternalValueTypes = new HashMap<>();
		public LOVValueRow[] childRows = new LOVValueRow[0];
	}

	public static class LOVSearchResults
	{
		public LOVBehaviorData behaviorData = new LOVBehaviorData();
		public LOVData lovData = new LOVData();
		public LOVValueRow[] lovValues = new LOVValueRow[0];
		public boolean moreValuesExist;
		public ServiceData serviceData;
	}

	public static class ValidateLOVValueSelectionsResponse
	{
		public boolean propHasValidValues;
		public String[] dependentPropNames = new String[0];
		public LOVValueRow updatedPropValues;
		public ServiceData serviceData;
	}
}
