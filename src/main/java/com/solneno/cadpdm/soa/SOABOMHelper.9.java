package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMView;
import com.teamcenter.soa.client.model.strong.PSBOMViewRevision;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.IteratorHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SOABOMHelper
{

	/**
	 * Update Cad model's suppressed state
	 */
	public static void updateBlIsOccSuppressed(HashMap childHashMapProp, String isBomlineSuppressedStr,
			String bomlineOccUid, ItemRevision revision) throws CADPDMException
	{

		SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		// Nothing happens unless the suppressed-state option is enabled in the configuration.
		if (scfg.getImanBomSetsuppressed()) {
			String isCadMdlSuppressed = (String) childHashMapProp.get("bl_is_occ_suppressed");
			if (ObjectUtil.isEmpty(isCadMdlSuppressed))
				isCadMdlSuppressed = "false";

			boolean isAccessible = false;
			if (revision != null) {
				Item item = SOAItemHelper.getExistingItem(revision);
				if (item != null && isIntegrationBomline(revision))
					isAccessible = true;
			}

			// The BOM value is overwritten with the CAD value only when they differ and the
			// revision has an existing item that is an integration BOM line. An empty CAD value
			// counts as "false".
			if (!isBomlineSuppressedStr.equalsIgnoreCase(isCadMdlSuppressed) && isAccessible) {
				LogHolder.log(99, "Model's suppressed state in BOM and CAD differs so"
						+ " setting state in BOM to match with CAD "
						+ " for BOMLine with Occurrence ID: " + bomlineOccUid);
				childHashMapProp.put("bl_is_occ_suppressed", isCadMdlSuppressed);

			} else {
				LogHolder.log(99, "Model's suppressed state in BOM and CAD is same"
						+ " not setting " + "bl_is_occ_suppressed" + " for BOMLine with Occurrence ID: "
						+ bomlineOccUid);

				// remove bl_is_occ_suppressed if exists
				childHashMapProp.remove("bl_is_occ_suppressed");
			}
		}
	}

	/**
	 * @brief Set BOM show suppress
	 * @param bomWin
	 *            , value
	 * @return String
	 * @throws None
	 */
	public static String setBOMShowSuppOccsPref(BOMWindow[] bomWin, String value)
	{
		String showSuppOccsStr = null;
		SOAConfig scfg = (SOAConfig) ServiceManagerHolder.get().getConfig();
		if (scfg.getImanBomSetsuppressed()) {
			try {
				// Only the first window is read, yet all windows are set, so every entry in bomWin
				// is assumed to share the first window's state. An empty array throws.
				boolean showSuppOccs = bomWin[0].get_show_suppressed_occurrences();
				showSuppOccsStr = Boolean.toString(showSuppOccs);
				// The property is written only when the requested value differs from the current
				// one, saving a service call.
				if (!value.equalsIgnoreCase(showSuppOccsStr))
					setSOAProperties(bomWin, new String[] { value }, "show_suppressed_occurrences");
			} catch (NotLoadedException e) {
				LogHolder.debug(e);
			}
		}
		// Returns the state before any change, or null when the option is off or the property is
		// not loaded, so the caller can restore it.
		return showSuppOccsStr;
	}

	public static void setSOAProperties(ModelObject[] mdlObjs, String[] values, String propertyName)
	{
		try {
			DataManagement.VecStruct vs = new DataManagement.VecStruct();
			vs.stringVec = values;
			Map atts = new HashMap();
			atts.put(propertyName, vs);

			DataManagementService dmService = SOAServiceManagerHolder.get()
					.getDataManagementService();
			LogHolder.debug("PERF: SOA Call starts - setProperties");
			ServiceData sd = dmService.setProperties(mdlObjs, atts);
			LogHolder.debug("PERF: SOA Call ends - setProperties");

			// Service errors are logged at debug level and not rethrown, so the caller cannot tell
			// whether the properties were set.
			SOAExceptionHelper.handleServiceError(sd);
		} catch (SOAException e) {
			LogHolder.debug(e);
		}
	}

	public static void updateBomPropertiesMap(HashMap childPropMap, String bomLineOccUid,
			Double[] transform, boolean setNonIntg)
	{
		if (setNonIntg) {
			childPropMap.put("NONINTEGRATION", "TRUE");
		}
		childPropMap.put("occIDObjStr", bomLineOccUid);
		childPropMap.put("transform", transform);
	}

	/**
	 * Get the selected models for syncing
	 *
	 * @param cBOM
	 * @param roots
	 * @return
	 */
	public static Collection getSelectedModelForSynching(OperationCollection cBOM, Collection roots)
	{
		Collection result = new ArrayList();

		// When the operation has exactly as many roots as requested, every requested root must be
		// found among them; a partial match is discarded so the display-iterator fallback below
		// runs.
		if (cBOM.getSizeRoots() == roots.size()) {
			for (Iterator iter = cBOM.getIteratorRootOnly(); iter.hasNext();) {
				OperationElement elem = (OperationElement) iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				if (roots.contains(id)) {
					result.add(id);
				}
			}
			if (result.size() != roots.size()) {
				result.clear();
			}
		} else {
			Collection rootLocalCopy = new ArrayList();
			rootLocalCopy.addAll(roots);

			for (Iterator iter = cBOM.getIteratorRootOnly(); iter.hasNext();) {
				OperationElement elem = (OperationElement) iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				if (rootLocalCopy.contains(id)) {
					result.add(id);
				}
			}
		}
		// Fallback: search every element in display order, not just roots, so requested
		// identifiers that are non-root children are still returned. Result stays empty if nothing
		// matches.
		if (ObjectUtil.isEmpty(result)) {
			Collection rootLocalCopy = new ArrayList();
			rootLocalCopy.addAll(roots);

			for (Iterator iter = IteratorHelper.newDisplayIterator(cBOM.getIterator()); iter
					.hasNext();) {
				OperationElement elem = (OperationElement) iter.next();
				CADIdentifier id = elem.getCADIdentifier();
				if (rootLocalCopy.contains(id)) {
					result.add(id);
				}
			}
		}
		return result;
	}

	public static String getPDMOccID(BOMLine line)
	{
		String result = null;
		try {
			result = SOAModelManagerHelper.reflectGetProperty(line,
					"bl_occurrence_uid").getStringValue();
		} catch (NotLoadedException e) {
			// Returns null when the occurrence UID property is not loaded.
			LogHolder.log(1, "getPDMOccID error: ", e);
		}
		return result;
	}

	/**
	 * @brief Search the parallel list with an item revision
	 * @param bomLineRevision
	 *            , bomLineItem, childRevisionList, childItemList, bomlineFoundList
	 * @return int
	 */
	private static int getRevisionOrItemMatchIndex(ItemRevision bomLineRevision, Item bomLineItem,
			ArrayList childRevisionList, ArrayList childItemList, ArrayList bomlineFoundList)
	{
		int result = -1;
		for (int index = 0; index < childRevisionList.size(); index++) {
			// Entries already marked found are skipped, so each CAD child is matched to at most
			// one BOM line. The three lists are parallel and must have equal length and index
			// alignment.
			if (!((Boolean) bomlineFoundList.get(index)).booleanValue()) {
				ItemRevision revInCAD = (ItemRevision) childRevisionList.get(index);
				Item itmInCAD = (Item) childItemList.get(index);
				// Reference equality on the revision is tried before the item comparison, so an
				// exact revision match at an index wins over an item match at that same index.
				if (revInCAD == bomLineRevision) {
					result = index;
					break;
				}
				if (isItemMatched(bomLineItem, itmInCAD)) {
					result = index;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @brief Get the ordered BOM Line list
	 * @param allChildBomlinesArr
	 * @return ArrayList
	 * @throws CADPDMException
	 */
	private static ArrayList<BOMLine> getOrderedBOMLineList(ArrayList<BOMLine> allChildBomlinesArr)
			throws CADPDMException
	{

		ArrayList<BOMLine> orderedBomlinesList = new ArrayList<BOMLine>();

		if (ObjectUtil.isEmpty(allChildBomlinesArr))
			return orderedBomlinesList;

		ArrayList<BOMLine> ugGeometryNoAndProFeatureIDList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> ugGeometryNoAndEmptyProFeatureIDList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> proFeatureIdList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> xFormMatrixList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> unitXformMatrixList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> noXformMatrixList = new ArrayList<BOMLine>();
		ArrayList<BOMLine> pendingBLList = new ArrayList<BOMLine>();

		Iterator<BOMLine> blIter = allChildBomlinesArr.iterator();
		while (blIter.hasNext()) {
			BOMLine bl = (BOMLine) blIter.next();
			SOABOMLine bomLine = new SOABOMLine(bl);
			// Classification is exclusive: each line goes into exactly one bucket, tested top to
			// bottom, so a UG line with a feature ID never reaches the transform checks.
			if (isUGGeometry(bl) == false && bomLine.hasProFeatureId()) {
				ugGeometryNoAndProFeatureIDList.add(bl);
			} else if (isUGGeometry(bl) == false) {
				ugGeometryNoAndEmptyProFeatureIDList.add(bl);
			} else if (bomLine.hasProFeatureId()) {
				proFeatureIdList.add(bl);
			} else if (bomLine.checkXFormMatrix() == SOABOMLine.XFormMatrixType.NONUNIT) {
				xFormMatrixList.add(bl);
			} else if (bomLine.checkXFormMatrix() == SOABOMLine.XFormMatrixType.UNIT) {
				unitXformMatrixList.add(bl);
			} else if (bomLine.checkXFormMatrix() == SOABOMLine.XFormMatrixType.NULL) {
				noXformMatrixList.add(bl);
			} else {
				pendingBLList.add(bl);
			}
		}

		// Buckets are appended in a fixed priority: UG geometry lines with a Pro feature ID first,
		// then non-unit, unit and missing transforms, then unclassified lines, and non-UG lines
		// last. Matching consumes candidates in this order, so reordering the addAll calls changes
		// which BOM line pairs with which CAD child.
		orderedBomlinesList.addAll(proFeatureIdList);
		orderedBomlinesList.addAll(xFormMatrixList);
		orderedBomlinesList.addAll(unitXformMatrixList);
		orderedBomlinesList.addAll(noXformMatrixList);
		orderedBomlinesList.addAll(pendingBLList);
		orderedBomlinesList.addAll(ugGeometryNoAndProFeatureIDList);
		orderedBomlinesList.addAll(ugGeometryNoAndEmptyProFeatureIDList);

		return orderedBomlinesList;
	}

	/**
	 * @brief Get the failed elements (revisions) to export
	 * @param notExportedElemsMap
	 * @return ArrayList
	 * @throws CADPDMException
	 */
	public static ArrayList getExportFailedElementsFromBOM(HashMap notExportedElemsMap)
			throws CADPDMException
	{

		ArrayList result = new ArrayList();

		ArrayList blOccUidList = new ArrayList();
		Iterator expIter = notExportedElemsMap.keySet().iterator();
		while (expIter.hasNext()) {

			Object data = expIter.next();
			if (data == null)
				continue;

			// Items and revisions passed in directly are de-duplicated against the result before
			// being added.
			if ((data instanceof Item || data instanceof ItemRevision) && !(result.contains(data))) {
				result.add(data);
			} else if (data instanceof BOMLine) {

				try {
					BOMLine bl = (BOMLine) data;

					SOAModelManagerHelper.assertPropertyLoaded(bl, "bl_item");
					Item item = (Item) bl.get_bl_item();

					// When the line has an item, the BOM line itself is added rather than the
					// item, and the revision lookup is skipped.
					if (item != null && !result.contains(item)) {
						result.add(data);
						continue;
					}

					SOAModelManagerHelper.assertPropertyLoaded(bl, "bl_revision");
					ItemRevision itemRev = (ItemRevision) bl.get_bl_revision();

					if (itemRev != null) {
						if (!result.contains(itemRev)) {
							result.add(itemRev);
						}
					} else {//If BOMLine is not backed by a revision
						String bomlineOccUid = getPDMOccID(bl);
						if (!blOccUidList.contains(bomlineOccUid)) {
							blOccUidList.add(bomlineOccUid);
							// A null entry stands for one BOM line that has no revision; the
							// occurrence UID list keeps one null per distinct occurrence, so
							// duplicates of the same line are added once.
							result.add(null);
						}
					}

				} catch (NotLoadedException e) {
					LogHolder.debug(e.getLocalizedMessage());
				}
			}
		}
		return result;
	}

	/**
	 * @brief Compare if two item objects (one from BOM and the other from CAD)
	 *        are the same item
	 * @param itemFromBOM
	 *            , itemFromCAD
	 * @return boolean
	 */
	private static boolean isItemMatched(Item itemFromBOM, Item itemFromCAD)
	{
		boolean result = false;

		// Either side empty counts as no match; a lookup failure is logged and also counts as no
		// match.
		if (ObjectUtil.isEmpty(itemFromBOM) || ObjectUtil.isEmpty(itemFromCAD))
			return result;

		try {
			if (SOAItemHelper.hasSameItem(itemFromCAD, itemFromBOM))
				result = true;
		} catch (CADPDMException e) {
			LogHolder.log(3, e);
		}
		return result;
	}

	/**
	 * @brief Check out the BOM view revisions of the root revisions and of
	 *        the context revisions of their overrides
	 * @param rootRevs
	 *            , revsToOverrideInfomap, viewType
	 * @return ModelObject[]
	 */
	private static ModelObject[] processCheckoutsForOverridesAndArrangements(ArrayList rootRevs,
			HashMap<ItemRevision, SOAOverrideJTInfoBuilder> revsToOverrideInfomap, String viewType)
	{

		Iterator iter = rootRevs.iterator();
		ModelObject[] result = null;
		ArrayList allRevs = new ArrayList();
		// The roots are always included; the context revisions from each root's override info are
		// added after them, and duplicates are not removed.
		allRevs.addAll(rootRevs);

		while (iter.hasNext()) {
			ItemRevision rootRev = (ItemRevision) iter.next();

			if (!ObjectUtil.isEmpty(revsToOverrideInfomap)) {
				SOAOverrideJTInfoBuilder overrideInfo = (SOAOverrideJTInfoBuilder) revsToOverrideInfomap
						.get(rootRev);
				if (!ObjectUtil.isEmpty(overrideInfo)) {
					HashMap<ItemRevision, ArrayList<String>> contextRevisionCombinationFeatureIDArrMap = overrideInfo
							.getContextRevisionCombinationFeatureIDArrMap();

					allRevs.addAll(contextRevisionCombinationFeatureIDArrMap.keySet());
				}
			}
		}

		ItemRevision[] revs = new ItemRevision[allRevs.size()];
		revs = (ItemRevision[]) (ItemRevision[]) allRevs.toArray(revs);
		result = checkoutBOMViewRevisions(revs, viewType);
		return result;
	}

	/**
	 * @brief Check-out the modifiable BOMViewRevisions
	 * @param revs
	 *            , viewType
	 * @return ModelObject []
	 */
	private static ModelObject[] checkoutBOMViewRevisions(ItemRevision[] revs, String viewType)
	{

		HashMap revBvrMap = new HashMap();
		ModelObject[] mo = null;

		for (int ii = 0; ii < revs.length; ii++) {
			PSBOMViewRevision bvr = null;

			try {
				bvr = SOABOMHelper.getBOMViewRevision(revs[ii], viewType);
			} catch (CADPDMException e1) {
				LogHolder.debug(e1.getLocalizedMessage());
			}
			try {
				// Only modifiable view revisions are collected for checkout. For read-only ones a
				// message is logged, preferring the parent item ID over the object name.
				if (bvr != null && bvr.get_is_modifiable())
					revBvrMap.put(revs[ii], bvr);
				else if (bvr != null && bvr.get_is_modifiable() == false) {
					SOAModelManagerHelper.assertPropertyLoaded(bvr, "object_name");
					String model_name = bvr.get_object_name();
					SOAModelManagerHelper.assertPropertyLoaded(bvr, "bom_view");
					PSBOMView bv = bvr.get_bom_view();
					if (bv != null) {
						SOAModelManagerHelper.assertPropertyLoaded(bv, "parent_item");
						Item pItem = (Item) bv.get_parent_item();
						if (pItem != null) {
							SOAModelManagerHelper.assertPropertyLoaded(pItem, "item_id");
							model_name = SOAModelManagerHelper
									.reflectGetProperty(pItem, "item_id")
									.getStringValue();
						}
					}
					if (model_name != null) {
						String msg = StringUtil.replace(ServiceManagerHolder.get()
								.getResourceBundle(), "com.solneno.cadpdm.soa.SOABOMHelper.msgNoBVRAccess",
								new String[] { model_name });

						LogHolder.log(1, msg);
					}
				}

			} catch (NotLoadedException e) {
				LogHolder.debug(e.getMessage());
			}
		}

		// Returns null when no view revision is modifiable; otherwise checks out the collected
		// view revisions and returns them in map value order.
		if (ObjectUtil.isEmpty(revBvrMap)) {
			return null;
		} else {
			mo = new ModelObject[revBvrMap.size()];
			revs = new ItemRevision[revBvrMap.size()];

			mo = (ModelObject[]) (ModelObject[]) revBvrMap.values().toArray(mo);
			revs = (ItemRevision[]) (ItemRevision[]) revBvrMap.keySet().toArray(revs);

			if (mo != null && mo.length > 0)
				processCheckouts(mo, "", "");
		}

		return mo;
	}

	/**
	 * @brief Get the BOM view revision
	 * @param elem
	 * @return PSBOMViewRevision
	 * @throws ProgrammerException
	 *             , CADPDMException
	 */

	public static PSBOMViewRevision getBOMViewRevision(OperationElement elem)
			throws ProgrammerException, CADPDMException
	{
		PSBOMViewRevision result = null;
		String view = null;

		ItemRevision r = SOAItemHelper.getExistingItemRev(elem);

		if (r != null) {
			CADType t = elem.getCADIdentifier().getCADType();
			SOATypeMap tm = SOAServiceManagerHolder.get().getSOATypeMap();
			String[] views = tm.getParentViewTypes(t);
			// Parent view types are tried in the type map's order; the first that yields a view
			// revision is returned, and null if none do.
			for (int i = 0; i < views.length; i++) {
				view = views[i];
				result = SOABOMHelper.getBOMViewRevision(r, view);
				if (result != null) {
					return result;
				}
			}
		} else {
			// An element without an existing revision yields null rather than an exception.
			LogHolder.log(1, elem, " has a dataset, but no item revision!");
		}
		return result;
	}
}
