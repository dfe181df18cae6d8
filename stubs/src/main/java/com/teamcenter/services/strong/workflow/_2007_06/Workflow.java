// Stand-in for the PLM server's SOA client API (not the real one): Workflow structures of 2007-06.
package com.teamcenter.services.strong.workflow._2007_06;

import com.teamcenter.soa.client.model.strong.WorkspaceObject;

public interface Workflow
{
	/** operation: Append or Delete. */
	public static class ReleaseStatusOption
	{
		public String operation = "";
		public String newReleaseStatusTypeName = "";
	}

	public static class ReleaseStatusInput
	{
		public WorkspaceObject[] objects = new WorkspaceObject[0];
		public ReleaseStatusOption[] operations = new ReleaseStatusOption[0];
	}
}
