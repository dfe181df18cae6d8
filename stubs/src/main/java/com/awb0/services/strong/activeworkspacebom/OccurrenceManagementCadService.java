// Stand-in for the PLM server's SOA client API (not the real one): BOM windows for active workspace product contexts
// (Awb0ProductContextInfo: awb0Product, an item or revision, and awb0CurrentRevRule) and saved bookmarks
// (Awb0SavedBookmark: awb0ProductList of product contexts) of the in-process store.
package com.awb0.services.strong.activeworkspacebom;

import java.util.ArrayList;
import java.util.List;

import com.awb0.services.strong.activeworkspacebom._2015_10.OccurrenceManagementCad.BOMWindowAndSelections;
import com.awb0.services.strong.activeworkspacebom._2015_10.OccurrenceManagementCad.ProductContextBOMWindowResponse;
import com.awb0.services.strong.activeworkspacebom._2015_10.OccurrenceManagementCad.SavedBookmarksBOMWindowsResponse;
import com.teamcenter.services.StoreService;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Awb0ProductContextInfo;
import com.teamcenter.soa.client.model.strong.Awb0SavedBookmark;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.RevisionRule;

public class OccurrenceManagementCadService extends StoreService
{
	protected OccurrenceManagementCadService(Connection connection)
	{
		super(connection);
	}

	public static OccurrenceManagementCadService getService(Connection connection)
	{
		return new OccurrenceManagementCadService(connection);
	}

	/** One window per product context, showing its product configured by its rule (no lines selected). */
	public ProductContextBOMWindowResponse createBOMWindowsFromContexts(Awb0ProductContextInfo[] contexts, boolean expand)
	{
		ProductContextBOMWindowResponse r = new ProductContextBOMWindowResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < contexts.length; i++) {
			BOMWindowAndSelections w = window(r.serviceData, contexts[i], i);
			if (w != null) {
				r.bomWindowsAndSelections.put(contexts[i], w);
			}
		}
		return r;
	}

	/** The windows of the product contexts of each bookmark. */
	public SavedBookmarksBOMWindowsResponse createBOMWindowsFromBookmarks(Awb0SavedBookmark[] bookmarks, boolean expand)
	{
		SavedBookmarksBOMWindowsResponse r = new SavedBookmarksBOMWindowsResponse();
		r.serviceData = new ServiceData();
		for (int i = 0; i < bookmarks.length; i++) {
			List<BOMWindowAndSelections> l = new ArrayList<>();
			for (ModelObject context : refs(bookmarks[i], "awb0ProductList")) {
				BOMWindowAndSelections w = window(r.serviceData, context, i);
				if (w != null) {
					l.add(w);
				}
			}
			r.bomWindowsAndSelections.put(bookmarks[i], l.toArray(new BOMWindowAndSelections[0]));
		}
		return r;
	}

	private BOMWindowAndSelections window(ServiceData sd, ModelObject context, int index)
	{
		ModelObject product = context == null ? null : (ModelObject) context.get("awb0Product");
		if (product == null) {
			error(sd, context, null, index, NO_SUCH_OBJECT, "The product context names no product.");
			return null;
		}
		CreateBOMWindowsInfo info = new CreateBOMWindowsInfo();
		info.itemRev = product instanceof ItemRevision ? (ItemRevision) product : null;
		info.item = product instanceof Item ? (Item) product : null;
		info.revRuleConfigInfo.revRule = (RevisionRule) context.get("awb0CurrentRevRule");
		CreateBOMWindowsResponse resp = StructureManagementService.getService(connection).createBOMWindows(new CreateBOMWindowsInfo[] { info });
		for (int k = 0; k < resp.serviceData.sizeOfPartialErrors(); k++) {
			sd.addPartialError(resp.serviceData.getPartialError(k));
		}
		if (resp.output.length == 0) {
			return null;
		}
		sd.addCreatedObject(resp.output[0].bomWindow);
		sd.addCreatedObject(resp.output[0].bomLine);
		BOMWindowAndSelections w = new BOMWindowAndSelections();
		w.bomWindow = resp.output[0].bomWindow;
		return w;
	}
}
