// Stand-in for the PLM server's SOA client API (not the real one): Workflow structures of 2008-06.
package com.teamcenter.services.strong.workflow._2008_06;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.EPMTaskTemplate;

public interface Workflow
{
	/** attachments: uids of the objects to attach; attachmentTypes: 1 target. */
	public static class ContextData
	{
		public String processTemplate = "";
		public int attachmentCount;
		public String[] attachments = new String[0];
		public int[] attachmentTypes = new int[0];
	}

	public static class InstanceInfo
	{
		public ServiceData serviceData;
	}

	public static class Templates
	{
		public EPMTaskTemplate[] workflowTemplates = new EPMTaskTemplate[0];
		public ServiceData serviceData;
	}
}
