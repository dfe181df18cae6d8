// Stand-in for the PLM server's SOA client API (not the real one): structures of the active workspace
// OccurrenceManagementCad service of 2015-10.
package com.awb0.services.strong.activeworkspacebom._2015_10;

import java.util.HashMap;
import java.util.Map;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;

public interface OccurrenceManagementCad
{
	/** The lines from the top line down to one selected line. */
	public static class BOMLineSelectionPath
	{
		public BOMLine[] selectionPath = new BOMLine[0];
	}

	public static class BOMWindowAndSelections
	{
		public BOMWindow bomWindow;
		public BOMLineSelectionPath[] selections = new BOMLineSelectionPath[0];
	}

	/** One window per product context. */
	public static class ProductContextBOMWindowResponse
	{
		public Map<ModelObject, BOMWindowAndSelections> bomWindowsAndSelections = new HashMap<>();
		public ServiceData serviceData;
	}

	/** The windows of each bookmark. */
	public static class SavedBookmarksBOMWindowsResponse
	{
		public Map<ModelObject, BOMWindowAndSelections[]> bomWindowsAndSelections = new HashMap<>();
		public ServiceData serviceData;
	}
}
