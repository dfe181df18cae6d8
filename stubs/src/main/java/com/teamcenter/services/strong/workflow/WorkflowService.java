// Stand-in for the PLM server's SOA client API (not the real one): the WorkflowService operations the program calls, working on the in-process store.
package com.teamcenter.services.strong.workflow;

import com.teamcenter.soa.client.Connection;

public class WorkflowService
{
	public static WorkflowService getService(Connection connection)
	{
		return new WorkflowService();
	}
}
