/*
 * Gathers the server's deep copy data for the original revisions behind a SaveAs or Revise of the
 * given check-in elements. loadDeepCopyData first resolves old revisions for revised elements that
 * have neither an existing revision nor a stored old revision ID, then keeps the elements whose
 * action state needs data, collects each distinct original revision, fetches the data in one
 * service call, stores it by revision, and lets the operation's SOA descriptor load property
 * descriptors from this helper. After that, getDeepCopyData and getDeepCopyDataForDataset read the
 * stored map for a single element.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckInElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.SaveActionState;
import com.solneno.cadpdm.SaveAsInfo;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SOADeepCopyDataHelper {
	/** Constant for Save as operation */
	public static final String OPERATION_SAVEAS = "SaveAs";

	/** Constant for Revise operation */
	public static final String OPERATION_REVISE = "Revise";
	
	/**
	 * Compared case-insensitively with the two constants; any other value means no element needs
	 * deep copy data.
	 */
	private String _operation = OPERATION_SAVEAS;
	
	private Collection<OperationElement> _elems = new ArrayList<OperationElement>();
	
	/**
	 * Filled by getOldRevisionsForReviseOperation and used as the fallback for revised elements
	 * that carry no old revision ID.
	 */
	private HashMap<OperationElement, ItemRevision> _revisedModelToOldRevisionMap = new HashMap<OperationElement, ItemRevision>();

	/**
	 * Keyed by original revision; replaced as a whole by each loadDeepCopyData call that finds
	 * revisions to request.
	 */
	private HashMap<ModelObject, DeepCopyData[]> _deepCopyDataMap = new HashMap<ModelObject, DeepCopyData[]>();
	
	/**
	 * Switches which action state counts as needing data in the two checks below.
	 */
	private boolean _force = false;
	
	public SOADeepCopyDataHelper(Collection elems, String operation) {
		this(elems, false, operation);
	}
	
	public SOADeepCopyDataHelper(Collection elems, boolean force, String operation) {
		_elems = elems;
		_force = force;
		_operation = operation;
	}
	
	/**
	 * Builds a fresh filtered list on every call; each element is cast to CheckInElement.
	 */
	public Iterator getElemsIterator() {
		Collection elemsToGetDeepCopyData = new ArrayList();
		Iterator iter = _elems.iterator();
		while (iter.hasNext()) {
			CheckInElement elem = (CheckInElement) iter.next();
			if (isLoadDeepCopyDataRequired(elem)) {
				elemsToGetDeepCopyData.add(elem);
			}
		}

		return elemsToGetDeepCopyData.iterator();
	}
	
	private String getOperation() {
		return _operation;
	}

	private boolean isLoadDeepCopyDataRequired(CheckInElement elem) {
		if (getOperation().equalsIgnoreCase(OPERATION_SAVEAS)) {
			return isLoadSaveAsDeepCopyDataRequired(elem);
		} else if (getOperation().equalsIgnoreCase(OPERATION_REVISE)) {
			return isLoadReviseDeepCopyDataRequired(elem);
		} else {
			return false;
		}
	}
	
	/**
	 * Checks whether deep copy data must be loaded for a SaveAs of the element.
	 * When forced, the element must be in the pre-SaveAs state; otherwise the
	 * SaveAs descriptor must be used by the model.
	 * 
	 * @param elem
	 * 
	 * @return
	 */
	private boolean isLoadSaveAsDeepCopyDataRequired(CheckInElement elem) {
		boolean isLoadReq = false;

		PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
		// A missing SaveAsInfo or action state means no data is needed.
		SaveActionState state = elem.getSaveAsInfo() != null?elem.getSaveAsInfo().getActionState():null;

		if (state != null) {
			isLoadReq = _force?state.isPreSaveAsState():pdm.isSaveAsDescriptorUsedByModel(elem);
		}
		return isLoadReq;
	}
	
	/**
	 * Checks whether deep copy data must be loaded for a Revise of the element.
	 * When forced, the element must be in the save state; otherwise it must be
	 * in the revise state.
	 * 
	 * @param elem
	 * 
	 * @return
	 */
	private boolean isLoadReviseDeepCopyDataRequired(CheckInElement elem) {
		boolean isLoadReq = false;
		
		SaveActionState state = elem.getSaveAsInfo() != null?elem.getSaveAsInfo().getActionState():null;
		if (state != null) {
			// For example a save-state element needs data only when forced, and a revise-state
			// element only when not forced.
			isLoadReq = _force?state.isSaveState():state.isReviseState();
		}
		
		return isLoadReq;
	}

	
	public Collection<OperationElement> loadDeepCopyData() throws CADPDMException {
		ArrayList toFindDeepCopyDataRevisionList = new ArrayList();
		Collection<OperationElement> erredModels = null;

		// Runs first so that getOriginalRevisionForDeepCopy can fall back to the old revisions
		// found here.
		getOldRevisionsForReviseOperation();

		Iterator iter = getElemsIterator();
		while (iter.hasNext()) {
			CheckInElement elem = (CheckInElement) iter.next();
			ModelObject rev = getOriginalRevisionForDeepCopy(elem);
			// Keeps each revision once, so several elements sharing one original revision cause a
			// single request.
			if (rev != null && !toFindDeepCopyDataRevisionList.contains(rev)) {
				toFindDeepCopyDataRevisionList.add(rev);
			}
		}

		if (!ObjectUtil.isEmpty(toFindDeepCopyDataRevisionList)) {
			ModelObject[] revisions = new ItemRevision[toFindDeepCopyDataRevisionList.size()];
			revisions = (ModelObject[])toFindDeepCopyDataRevisionList.toArray(revisions);
			
			DataManagementServiceWrapper dmServiceWrapper = new DataManagementServiceWrapper();
			DeepCopyDataWrapper deepCopyDataWrapper = new DeepCopyDataWrapper(revisions, getOperation());
			dmServiceWrapper.getDeepCopyData(deepCopyDataWrapper);
			// Revisions that got empty or null data are mapped back to their elements and
			// returned; the result is null when nothing was requested or no element matched.
			Collection<ModelObject> erredObjs = deepCopyDataWrapper.getEmptyOrNullDeepCopyData();
			_deepCopyDataMap.clear();
			_deepCopyDataMap.putAll(deepCopyDataWrapper.getDeepCopyDataOutput());
			loadPropertyDescriptors();
			erredModels = getOperationElementForRevision(erredObjs, _elems);
		}

		return erredModels;
	}

	/**
	 * Scans all given elements, not only the filtered ones, using the original revision when an
	 * action state exists and the existing revision otherwise; returns a set of matching elements,
	 * or null when none match.
	 */
	private Collection<OperationElement> getOperationElementForRevision(Collection<ModelObject> moObjs, Collection<OperationElement> elemsToLookFor) throws CADPDMException {
		Collection<OperationElement> elems = null;
		if (!ObjectUtil.isEmpty(moObjs)) {
			Iterator<OperationElement> elemsIter = elemsToLookFor.iterator();
			while(elemsIter.hasNext()) {
				OperationElement elem = elemsIter.next();
				ModelObject rev = null;
				if (elem instanceof CheckInElement && ((CheckInElement)elem).getSaveAsInfo() != null
						&& ((CheckInElement)elem).getSaveAsInfo().getActionState() != null) {
					rev = getOriginalRevisionForDeepCopy(elem); 
				}

				//without an original revision, fall back to the existing item revision
				if (rev == null) {
					rev = SOAItemHelper.getExistingItemRev(elem);
				}
				if (rev != null && moObjs.contains(rev)) {
					elems = elems == null?new HashSet():elems;
					elems.add(elem);
				}
			}
		}
		return elems;
	}
	
	private void loadPropertyDescriptors() {
		String operation = getOperation();

		SOADescriptor soaDescriptor = SOAServiceManagerHolder.get()
				.getSOAPropertyDescriptorManager().getSOADescriptorForOperation(operation);
		soaDescriptor.loadDescriptorsFromDeepCopyData(this);
	}

	
	/**
	 * Gives null for a revision that has no stored entry.
	 */
	private DeepCopyData[] getDeepCopyData(ItemRevision revision) {
		ModelObject mdlObj = revision;
		return _deepCopyDataMap.get(mdlObj);
	}

	/**
	 * Returns an empty array when the element has no original revision or resolving it throws, and
	 * null, logged as an error, when the revision has no stored entry.
	 */
	public DeepCopyData[] getDeepCopyData(OperationElement elem) {
		DeepCopyData[] deepCopyData = new DeepCopyData[0];
		try {
			ItemRevision itemRev = getOriginalRevisionForDeepCopy(elem);
			if (itemRev != null) {
				deepCopyData = getDeepCopyData(itemRev);
			}
			if (deepCopyData == null) {
				LogHolder.log(Log.ERROR, "DeepCopyData for revision " + itemRev + " of model " + elem.getCADIdentifier() +  " is null");
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.ERROR,"Error getting original revision for DeepCopy", e);
		}

		return deepCopyData;
	}
	
	/**
	 * Returns the first child entry whose isDatasetDeepCopyData accepts the element, or null when
	 * none does.
	 */
	public DeepCopyData getDeepCopyDataForDataset(OperationElement elem) {
		DeepCopyData datasetDeepCopyData = null;
		DeepCopyData[] itemRevisionDeepCopyDatas = getDeepCopyData(elem);

		if (!ObjectUtil.isEmpty(itemRevisionDeepCopyDatas)) {
			for (int i= 0; i < itemRevisionDeepCopyDatas.length; i++) {
				DeepCopyData childDeepCopyData = itemRevisionDeepCopyDatas[i];
				if (childDeepCopyData.isDatasetDeepCopyData(elem)) {
					datasetDeepCopyData = childDeepCopyData;
					break;
				}
			}
		}

		return datasetDeepCopyData;
	}

	
	/**
	 * Revise state uses the stored old revision ID resolved against the existing item, else the
	 * map; save state uses the component item revision; SaveAs and pre-SaveAs use the SaveAs item
	 * revision; any other state gives null. The element must be a CheckInElement with SaveAsInfo
	 * and an action state.
	 */
	public ItemRevision getOriginalRevisionForDeepCopy(OperationElement elem) throws CADPDMException {

		SaveAsInfo saveAsInfo = ((CheckInElement)elem).getSaveAsInfo();		
		ItemRevision oldItemRev = null;

		if (saveAsInfo.getActionState().isReviseState() || saveAsInfo.getActionState().isSaveState()) {
			if (saveAsInfo.getActionState().isReviseState()) {
				String oldRevId = ((SOAInfo)elem.getPDMInfo()).getOldItemRevision();
				if (oldRevId != null) {
					oldItemRev = SOAItemHelper.getExistingItemRev(SOAItemHelper.getExistingItem(elem), oldRevId);
				} else {
					oldItemRev = _revisedModelToOldRevisionMap.get(elem);
				}
			} 

			else {
				oldItemRev = ((SOAInfo)elem.getPDMInfo()).getIMANComponentItemRevision();
			}

		} 

		else if (saveAsInfo.getActionState().isSaveAsState() || saveAsInfo.getActionState().isPreSaveAsState()) {
			//Doing a save as
			oldItemRev = ((SOASaveAsInfo)saveAsInfo).getSaveAsItemRevision();
		}
		return oldItemRev;
	}

	/**
	 * Any CADPDMException is logged at debug level and swallowed, leaving the map partly or wholly
	 * unfilled.
	 */
	public void getOldRevisionsForReviseOperation() {
		ArrayList<OperationElement> findOldRevisions = new ArrayList<OperationElement>();

		try {
			Iterator iter = getElemsIterator();
			while (iter.hasNext()) {
				CheckInElement elem = (CheckInElement)iter.next();
				SaveAsInfo saveAsInfo = elem.getSaveAsInfo();
				ItemRevision rev = SOAItemHelper.getExistingItemRev(elem);

				SOAInfo info = (SOAInfo)elem.getPDMInfo();
				// Only revised elements with no existing revision and no recorded old revision ID
				// need a lookup.
				if (saveAsInfo.getActionState().isReviseState() && rev == null && ObjectUtil.isEmpty(info.getOldItemRevision())) {
					findOldRevisions.add(elem);
				} 
			}

			OperationElement[] elems = new OperationElement[findOldRevisions.size()];
			elems = findOldRevisions.toArray(elems);

			ItemRevision[] oldItemRevisions = SOAItemHelper.getOldItemRev(elems);
			// Results are paired with elements by index, so the returned array is taken to follow
			// the order of elems.
			for (int i= 0; i < oldItemRevisions.length; i++) {
				_revisedModelToOldRevisionMap.put(elems[i], oldItemRevisions[i]);
			}
		} catch (CADPDMException e) {
			LogHolder.log(Log.DEBUG,"Error getting old revisions ", e);
		}
	}
}
