// Stand-in for the PLM server's SOA client API (not the real one): core DataManagement structures and operation of 2013-05.
package com.teamcenter.services.strong.core._2013_05;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

public interface DataManagement
{
	ValidateValuesResponse validateValues(ValidateInput[] inputs);

	public static class DeepCopyData
	{
		public ModelObject attachedObject;
		public String propertyName = "";
		public String propertyType = "";
		public String copyAction = "";
		public boolean isTargetPrimary;
		public boolean isRequired;
		public boolean copyRelations;
		public String operationInputTypeName = "";
		public Map<String, String[]> operationInputs = new HashMap<>();
		public Map<String, String[]> propertyValuesMap = new HashMap<>();
		public DeepCopyData[] childDeepCopyData = new DeepCopyData[0];
	}

	public static class ReviseIn
	{
		public ModelObject targetObject;
		public Map<String, String[]> reviseInputs = new HashMap<>();
		public DeepCopyData[] deepCopyDatas = new DeepCopyData[0];
	}

	public static class ReviseTree
	{
		public ModelObject originalObject;
		public ModelObject objectCopy;
		public ReviseTree[] childReviseNodes = new ReviseTree[0];
	}

	public static class ReviseObjectsResponse
	{
		public ReviseTree[] reviseTrees = new ReviseTree[0];
		public ServiceData serviceData;
	}

	public static class ValidateInput
	{
		public String clientId = "";
		public String businessObjectName = "";
		public int operationType;
		public Map<String, String[]> propValuesMap = new HashMap<>();
	}

	public static class ValidationStatus
	{
		public String propName = "";
		public int valueStatus;
		public String[] modifiedValue = new String[0];
	}

	public static class ValidationResults
	{
		public boolean uniqueID;
		public ValidationStatus[] validationStatus = new ValidationStatus[0];
	}

	public static class ValidateValuesResponse
	{
		public Map<String, ValidationResults> validationResults = new HashMap<>();
		public ServiceData serviceData;
	}
}
