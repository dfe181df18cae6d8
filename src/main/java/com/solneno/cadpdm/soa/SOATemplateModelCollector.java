/*
 * Gathers the contents of PDM template folders into an operation collection in a single pass.
 * execute first sets the default operand filter on the collection. expandTemplateFolderItems then
 * asks the CAD DataManagement service to expand all folders in one call and pairs each returned
 * item with the path of the folder it came from. loadsPDMObjectsAndAddElements loads each item's
 * latest existing revision and that revision's datasets, and addOperationElement creates one
 * operand element per dataset, tied to a file built from the folder path. The collection is held
 * only weakly, so it must stay referenced elsewhere while this runs.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.cad._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.Folder;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects the items of template folders in PDM and adds their datasets
 * as operation elements to the operation collection.
 */
public class SOATemplateModelCollector implements InterruptibleOperation {
	private int _limit = -1;
	/**
	 * Starts true and is cleared at the start of the first execute, so the collection runs at most
	 * once; later calls return false at once.
	 */
	private boolean _more = true;
	private boolean _useMonitor = false;
	/**
	 * Weak reference to the target collection; getOperationCollection returns null once the
	 * collection has been garbage collected.
	 */
	private WeakReference _c = null;
	private HashMap<String, Folder> _folderPathToFolder = null;

	public SOATemplateModelCollector(OperationCollection c,
			HashMap<String, Folder> folderPathToFolder) {
		_c = new WeakReference(c);
		_folderPathToFolder = folderPathToFolder;
	}

	public boolean execute() {
		boolean result = false;
		if (!_more)
			return false;
		// Cleared before the work begins, so a run that fails is not retried by a later execute.
		_more = false;
		try {
			ServiceManager sm = ServiceManagerHolder.get();
			SynchronizationHandler sh = sm.getSynchronizationHandler();
			OperationElementSimpleFilter operandFilter = sm.getFilterManager().getCheckOutOperandFilter();
			OperationCollection c = getOperationCollection();
			sh.setOperandDefault(operandFilter, c, null);
			result = expandTemplateFolderItems();
		} catch (Exception e) {
			LogHolder.log(Log.DEBUG, e);
		}
		return result;
	}

	private boolean expandTemplateFolderItems() throws CADPDMException {
		boolean result = false;
		Set<String> keys = _folderPathToFolder.keySet();
		// Map keys and values are copied into parallel arrays, so folder i, its path and entry i
		// of the service response line up by index.
		String[] folderPathArray = new String[keys.size()];
		Folder[] folderArray = new Folder[keys.size()];
		Iterator<String> keyIter = keys.iterator();
		int index = 0;
		while (keyIter.hasNext()) {
			String folderPath = keyIter.next();
			Folder folder = _folderPathToFolder.get(folderPath);
			folderPathArray[index] = folderPath;
			folderArray[index] = folder;
			index++;
		}
		ArrayList<Item> itemList = new ArrayList<Item>();
		ArrayList<String> dirPathList = new ArrayList<String>();
		if (!ObjectUtil.isEmpty(folderArray) && !ObjectUtil.isEmpty(folderPathArray)
				&& folderArray.length == folderPathArray.length) {
			SOAServiceManager ssm = SOAServiceManagerHolder.get();
			DataManagement dm = ssm.getCadDataManagementService();
			DataManagement.ExpandFoldersForCADResponse resp = dm.expandFoldersForCAD(
					folderArray, getFolderPref());
			SOAExceptionHelper.handleServiceError(resp.serviceData);
			// Each response entry i is taken to describe folderArray[i], and every item found
			// there gets folderPathArray[i], so itemList and dirPathList grow in step. For
			// example, two items in folder 0 and one in folder 1 give the paths [p0, p0, p1].
			for (int i = 0; i < resp.output.length; i++) {
				DataManagement.ExpandFoldersForCADItemOutput itemOutput[] = resp.output[i].itemsOutput;
				for (int j = 0; j < itemOutput.length; j++) {
					Item item = itemOutput[j].outputItem;
					itemList.add(item);
					dirPathList.add(folderPathArray[i]);
				}
			}
		}
		// Returns true only when at least one item was found; empty folders leave the collection
		// unchanged.
		if (itemList.size() > 0 && itemList.size() == dirPathList.size()) {
			result = true;
			Item[] items = new Item[itemList.size()];
			items = itemList.toArray(items);
			String[] dirPaths = new String[dirPathList.size()];
			dirPaths = dirPathList.toArray(dirPaths);
			loadsPDMObjectsAndAddElements(items, dirPaths);
		}
		return result;
	}

	private void loadsPDMObjectsAndAddElements(Item[] items, String[] dirPaths)
			throws CADPDMException {
		if (!ObjectUtil.isEmpty(items) && !ObjectUtil.isEmpty(dirPaths)) {
			// itemRevs[i] and datasets[i] belong to items[i]. Each dataset of that revision
			// becomes its own element, and all of them share dirPaths[i].
			ItemRevision[] itemRevs = SOAItemHelper.loadLatestExistingItemRev(items);
			ModelObject[][] datasets = SOADatasetHelper.loadDatasets(itemRevs);
			for (int i = 0; i < items.length; i++) {
				for (int j = 0; j < datasets[i].length; j++) {
					addOperationElement(items[i], itemRevs[i], (Dataset) datasets[i][j], dirPaths[i]);
				}
			}
			// Runs once over the whole collection after all new elements are added, so elements
			// already in the collection are included too.
			SOADatasetHelper.loadAdditionalObjects(getOperationCollection().toArray());
		}
	}

	private void addOperationElement(Item item, ItemRevision revision,
			Dataset dataset, String folderPath) throws CADPDMException {
		SOAOperationCollection coc = (SOAOperationCollection)getOperationCollection();
		String itemId = SOAItemHelper.getExistingItemID(item);
		String revId = SOAItemHelper.getExistingRevID(revision);
		MultiFieldKeyID mfkID = SOAItemHelper.getExistingMFKID(item);
		String dsTypeStr = SOADatasetHelper.getDatasetTypeString(dataset);
		PDMType dsType = TypeFactory.getFactory().getPDMType(dsTypeStr);
		String datasetName =  SOADatasetHelper.getName(dataset);
		PDMIdentifier pdmId =  new IManIdentifier(itemId, revId, dsType.toString(),
				datasetName, mfkID);
		// The PDM info is filled with the same identifier and PDM objects that were passed to
		// newOperationElement, and the element is marked as an operand.
		OperationElement elem = coc.newOperationElement(pdmId, item, revision, dataset);
		SOAInfo info = (SOAInfo)elem.getPDMInfo();
		info.setPDMIdentifier(pdmId);
		info.setIMANComponentItem(item);
		info.setIMANComponentItemRevision(revision);
		info.setIMANComponentDataset(dataset);
		elem.setOperand(true);
		FileSanitizer fileSanitizer = new FileSanitizerImpl();
		File file = fileSanitizer.newFileLogError(folderPath);
		// If no file can be made from the folder path, the element is built but never added to the
		// collection.
		if (file != null) {
			SOADatasetHelper.updateCADFile(elem, file);
			getOperationCollection().add(elem);
		}
	}

	private static DataManagement.ExpandFolderForCADPref getFolderPref() {
		DataManagement.ExpandFolderForCADPref folderPref = new DataManagement.ExpandFolderForCADPref();
		// Folders are expanded to items without their item revisions; the revisions are loaded
		// afterwards by loadsPDMObjectsAndAddElements.
		folderPref.expItemRev = false;
		folderPref.latestNRevs = 0;
		return folderPref;
	}

	public boolean hasMore() {
		return _more;
	}

	public int getLimit() {
		return _limit;
	}

	public void setLimit(int limit) {
		_limit = limit;
	}

	public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException {
		// Sets the monitor flag and then runs the same one-shot execute.
		_useMonitor = true;
		return execute();
	}

	private OperationCollection getOperationCollection() {
		return (OperationCollection) _c.get();
	}
}
