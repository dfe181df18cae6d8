// Stand-in for the PLM server's SOA client API (not the real one): the custom service that tells which datasets a
// client holds are out of date against the in-process store.
package com.pro2.services.strong.core;

import java.util.Calendar;

import com.pro2.services.strong.core._2015_10.Update.FindOutOfDateDataset;
import com.pro2.services.strong.core._2015_10.Update.FindOutOfDateDatasetsResponse;
import com.pro2.services.strong.core._2015_10.Update.OutOfDateDatasetOutput;
import com.teamcenter.services.StoreService;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;

public class UpdateService extends StoreService
{
	protected UpdateService(Connection connection)
	{
		super(connection);
	}

	public static UpdateService getService(Connection connection)
	{
		return new UpdateService(connection);
	}

	public FindOutOfDateDatasetsResponse findOutOfDateDatasets(FindOutOfDateDataset[] inputs)
	{
		FindOutOfDateDatasetsResponse r = new FindOutOfDateDatasetsResponse();
		r.serviceData = new ServiceData();
		r.output = check(r.serviceData, inputs);
		return r;
	}

	/**
	 * Per input: out of date when the rule now configures another revision of the item (the output then names that
	 * revision and its dataset of the same type, if any) or the dataset changed after lastModDate; renamed when the
	 * dataset's name differs; an error when the dataset or item is gone.
	 */
	OutOfDateDatasetOutput[] check(ServiceData sd, FindOutOfDateDataset[] inputs)
	{
		OutOfDateDatasetOutput[] out = new OutOfDateDatasetOutput[inputs.length];
		for (int i = 0; i < inputs.length; i++) {
			FindOutOfDateDataset in = inputs[i];
			OutOfDateDatasetOutput o = out[i] = new OutOfDateDatasetOutput();
			ModelObject ds = in.dataset == null ? null : store.find(in.dataset.getUid());
			ModelObject item = in.item == null ? null : store.find(in.item.getUid());
			if (ds == null || item == null) {
				o.hasError = true;
				error(sd, in.dataset, in.datasetName, i, NO_SUCH_OBJECT, "The dataset " + in.datasetName + " or its item no longer exists.");
				continue;
			}
			ModelObject rev = configured(item, in.revisionRule, in.itemRevision);
			o.item = (Item) item;
			o.itemRevision = (ItemRevision) rev;
			o.dataset = (Dataset) ds;
			if (rev != null && rev != in.itemRevision) {
				o.outOfDate = true;
				o.dataset = null;
				for (ModelObject rel : relations(rev, null, null)) {
					ModelObject s = (ModelObject) rel.get("secondary_object");
					if (o.dataset == null && s instanceof Dataset && typeOf(s).equals(in.datasetType)) {
						o.dataset = (Dataset) s;
					}
				}
			} else {
				Calendar mod = (Calendar) ds.get("last_mod_date");
				o.outOfDate = mod != null && in.lastModDate != null && mod.after(in.lastModDate);
			}
			o.isRenamed = o.dataset != null && !str(o.dataset, "object_name").equals(in.datasetName);
			sd.addPlainObject(ds);
		}
		return out;
	}
}
