/*
 * Supports a command-line duplicate flow against a Teamcenter server. It finds a dataset by UID
 * and downloads or deletes its duplicate-instruction named reference, and it bulk-exports
 * duplicated item revisions and datasets. The download path resolves the dataset through a lazy
 * per-instance cache, so the first UID it loads is the one kept. exportDuplicatedModels preloads
 * every UID, resolves typed objects, runs a BulkExport under the CHECKOUT / DISPATCHER_DUPLICATE
 * operation, and stores the resulting CheckOutCollection for callers to read afterwards.
 */
package com.solneno.cadpdm.soa.duplicate;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.OperationSubType;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.duplicate.PDMDuplicateCmdLineUtilityHandler;
import com.solneno.cadpdm.soa.SOACmdLineUtility;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAFileExporter;
import com.solneno.cadpdm.soa.SOAMetadataMediator;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.export.BulkExport;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SOADuplicateCmdLineUtility extends SOACmdLineUtility implements
		PDMDuplicateCmdLineUtilityHandler {
	/**
	 * Filled on the first getTopLevelDuplicatedDataset call and then reused for the life of this
	 * object, whatever UID later calls pass.
	 */
	Dataset _topLevelDuplicatedDataset = null;
	/**
	 * Stays null until exportDuplicatedModels finishes its export.
	 */
	private CheckOutCollection _exportedModelsCollection = null;

	// Constructor
	//
	public SOADuplicateCmdLineUtility() {
		super();
	}

	public void deleteDuplicateInstructionFileNamedReference(String datasetUID)
			throws CADPDMException {
		// An empty or null UID makes this a silent no-op rather than an error.
		if (ObjectUtil.isEmpty(datasetUID))
			return;
		Dataset dataset = SOADatasetHelper
				.getExistingDataset(datasetUID);
		// The named-reference type comes from the metadata mediator, so only references of that
		// configured type are deleted from the dataset.
		SOAMetadataMediator mediator = (SOAMetadataMediator) ServiceManagerHolder
				.get().getMediator(SOAMetadataMediator.class);
		String duplicateNamedReferenceType = mediator
				.getDuplicateNamedReference();
		SOADatasetHelper.deleteNamedReferenceFile(dataset,
				duplicateNamedReferenceType);
	}

	/**
	 * Returns null without contacting the server when the UID is empty, and throws
	 * ReportedException when the UID does not resolve to a Dataset.
	 */
	public String downloadDuplicatedInstructionFile(String datasetUID,
			String exportDir) throws CADPDMException, ReportedException {
		String instructionFile = null;
		if (!ObjectUtil.isEmpty(datasetUID)) {
			LogHolder.log(Log.INFO,
					"Downloading duplicated instruction file attached to datasetUID "
							+ datasetUID + " to directory " + exportDir);

			// Goes through the cache, so a second call on the same object skips the server lookup.
			Dataset ds = getTopLevelDuplicatedDataset(datasetUID);

			SOAFileExporter fileExporter = new SOAFileExporter();
			if (ds == null) {
				LogHolder
						.log(Log.ERROR,
								"Not able to obtain dataset reference from UID.");
				throw new ReportedException();
			}
			instructionFile = fileExporter.exportDuplicateInstructionFile(ds,
					exportDir);

			LogHolder
					.log(Log.INFO,
							"Downloaded duplicated instruction file attached to datasetUID "
									+ datasetUID + " to directory " + exportDir
									+ " successfully.");
		}
		return instructionFile;
	}

	/**
	 * Returns null in three cases: the lookup returns no objects, the first object is not a
	 * Dataset, or a CADPDMException occurs (that is logged, not rethrown).
	 */
	private Dataset loadDatasetFromUID(String datasetUID) {
		Dataset result = null;
		try {
			List dsObjects = SOAModelManagerHelper
					.getOrLoadObjects(new String[] { datasetUID });
			if (dsObjects.size() > 0) {
				ModelObject mo = (ModelObject) dsObjects.get(0);
				if (mo instanceof Dataset) {
					result = (Dataset) mo;
				}
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR, e);
		}
		return result;
	}

	public void exportDuplicatedModels(List<String> revUids,
			List<String> datasetUids, List<String> itemUids, String exportPath)
			throws ReportedException, Exception {

		// Item UIDs are only preloaded here and are never passed to the export itself.
		List<String> allUids = new ArrayList<String>();
		allUids.addAll(itemUids);
		allUids.addAll(revUids);
		allUids.addAll(datasetUids);
		// All UIDs are loaded in one call before the getObject lookups in getItemRevisions and
		// getDatasets.
		SOAModelManagerHelper
				.getOrLoadObjects(allUids
						.toArray(new String[] {}));

		// Each array matches its input list in length and order; a UID that cannot be resolved
		// leaves a null slot.
		ItemRevision[] itemRevisions = getItemRevisions(revUids);
		Dataset[] datasets = getDatasets(datasetUids);
		BulkExport be = new BulkExport();
		be.addDatasets(itemRevisions, datasets);
		be.setExportDir(exportPath);
		be.setDeleteFiles(true);
		ServiceManager sm = ServiceManagerHolder.get();
		// Both operation values are set on the shared ServiceManager before export() is called.
		sm.setOperationType(OperationType.CHECKOUT);
		sm.setOperationSubType(OperationSubType.DISPATCHER_DUPLICATE);
		be.export();
		setExportedDuplicatedModelsCollection(be.getCheckOutCollection());
	}

	/**
	 * Builds one slot per UID. For example, ["a","b"] where "b" fails gives [dsA, null]. A cast
	 * failure is caught by the same catch and logged at debug level.
	 */
	private Dataset[] getDatasets(List datasetUids) {
		Dataset[] datasets = new Dataset[datasetUids.size()];
		Iterator iter = datasetUids.iterator();
		int i = 0;
		while (iter.hasNext()) {
			String uid = (String) iter.next();
			Dataset ds = null;
			try {
				ds = (Dataset) SOAModelManagerHelper.getObject(uid);
			} catch (Exception e) {
				LogHolder.debug("Cannot find revision for UID ", uid, ": ", e);
				LogHolder.log(Log.DEBUG, e);
			}
			datasets[i] = ds;

			i++;
		}
		return datasets;
	}

	/**
	 * Mirrors getDatasets for revisions. Failures are logged at debug level and leave null entries
	 * at the matching index.
	 */
	private ItemRevision[] getItemRevisions(List revUids) {
		ItemRevision[] itemRevisions = new ItemRevision[revUids.size()];
		Iterator iter = revUids.iterator();
		int i = 0;
		while (iter.hasNext()) {
			String uid = (String) iter.next();
			ItemRevision rev = null;
			try {
				rev = (ItemRevision) SOAModelManagerHelper.getObject(uid);
			} catch (Exception e) {
				LogHolder.debug("Cannot find revision for UID ", uid, ": ", e);
				LogHolder.log(Log.DEBUG, e);
			}
			itemRevisions[i] = rev;

			i++;
		}
		return itemRevisions;
	}

	public CheckOutCollection getExportedDuplicatedModelsCollection() {
		return _exportedModelsCollection;
	}

	public void setExportedDuplicatedModelsCollection(
			CheckOutCollection modelCollection) {
		_exportedModelsCollection = modelCollection;
	}

	/**
	 * Lazy load: the UID is used only while the cache is still empty.
	 */
	public Dataset getTopLevelDuplicatedDataset(String datasetUID) {
		if (_topLevelDuplicatedDataset == null) {
			_topLevelDuplicatedDataset = loadDatasetFromUID(datasetUID);
		}
		return _topLevelDuplicatedDataset;
	}
}
