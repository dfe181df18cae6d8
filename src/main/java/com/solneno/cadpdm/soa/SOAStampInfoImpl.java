package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.DefaultStampInfo;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Stamp;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.iman.IManStamp;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

/**
 * This class calculates PDM stamp properties used by rules and conditions by comparing the PDM stamp to the reference stamp and a variety of other methods.
 *
 * @see com.solneno.cadpdm.soa.SOAInfoImpl
 * @see com.solneno.cadpdm.DefaultPDMInfo
 * @see com.solneno.cadpdm.OperationElement
 */

public class SOAStampInfoImpl extends DefaultStampInfo implements IManStampInfo {
	/**
	 * Cached result of isNewItemRevisionInPDM; null means not yet computed, and reset() clears it
	 * so the next call recomputes.
	 */
	private StampComparison _newItemRevisionInPDM = null;

	/**
	* Default constructor.
	*/
	public SOAStampInfoImpl() {
	}

	/**
	* Reset all cached properties so that StampInfo will recalculate.
	* @see com.solneno.cadpdm.PDMInfo
	*/
	public void reset() {
		// Clear the local cache before the parent resets its own cached properties.
		_newItemRevisionInPDM = null;
		super.reset();
	}

	/**
	 * Test if there is a new revision of the Item Revision in the PDM system.
	 * @param elem element whose PDM stamp is being investigated
	 * @return StampComparison of the Item Revision stamp values in elem and the PDM repository.  Return UNKNOWN if elem has no PDM stamp.  SAME if there is no latest item revision in PDM; that indicates the item does not exist in PDM.
	 */
	public StampComparison isNewItemRevisionInPDM(OperationElement elem) {
		// The first result is cached for every later call, whatever element is passed, until
		// reset() is called.
		if (_newItemRevisionInPDM == null) {
			IManStamp pdm = (IManStamp)elem.getPDMInfo().getPDMStamp();
			if (pdm != null) {
				String rPDM = pdm.getIManItemRevision();
				String rLatestPDM = pdm.getIManLatestItemRevision();
				// The order of tests matters: a missing latest revision means the item is not in
				// PDM and gives SAME, even when the stamp's own revision is also empty.
				if (ObjectUtil.isEmpty(rLatestPDM)) {
					_newItemRevisionInPDM = StampComparison.SAME;
					LogHolder.log(Log.DEVELOPER_DEBUG, "isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem, " because the item does not exist");
				} else if (ObjectUtil.isEmpty(rPDM)) {
					_newItemRevisionInPDM = StampComparison.OLDER;
					LogHolder.log(Log.DEVELOPER_DEBUG, "isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem, " because the item revision does not exist");
				} else if (rLatestPDM.equals("TXD_inaccessible")) {
					_newItemRevisionInPDM = StampComparison.UNKNOWN;
					LogHolder.log(Log.DEVELOPER_DEBUG, "isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem, " because the latest item revision is inaccessible");
				} else {
					// Revision IDs are compared as text ignoring case, so "a" and "A" give SAME.
					// Any difference gives NEWER, without judging which revision is higher.
					if (!rPDM.equalsIgnoreCase(rLatestPDM))
						_newItemRevisionInPDM = StampComparison.NEWER;
					else _newItemRevisionInPDM = StampComparison.SAME;
					LogHolder.log(Log.DEVELOPER_DEBUG, "isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " for ", elem, " because of revision ID comparison");
				}
			} else {
				_newItemRevisionInPDM = StampComparison.UNKNOWN;
				LogHolder.log(Log.DEVELOPER_DEBUG, "isNewItemRevisionInPDM: ", _newItemRevisionInPDM, " because ", elem, " has no PDM stamp");
			}
		}
		return _newItemRevisionInPDM;
	}

	/**
	 * Test if there is a new BOM Version in PDM.  BOMs are not implemented in this class, so the default value of UNKNOWN is returned.
	 * @param elem comparison to make
	 * @return StampComparison result from comparing the PDM and reference stamps
	 *
	 */
	public StampComparison isNewBOMVersionInPDM(OperationElement elem) {
		// Always UNKNOWN, whatever elem is.
		return StampComparison.UNKNOWN;
	}

	/**
	 * Test if there is a new revision or new version of elem in PDM.  This method
	 * invokes the all-argument version with all defaults.
	 * @param elem comparison to make
	 * @return StampComparison result from comparing the PDM and reference stamps
	 * @throws CADPDMException throws solneno's generic exception
	 *
	 */
	public StampComparison isNewRevisionOrNewVersionInPDM(OperationElement elem) throws CADPDMException {
		return isNewRevisionOrNewVersionInPDM(elem, false);
	}

	/**
	 * Test if there is a new revision or new version of elem in PDM.  A PDM system
	 * has revisions as well as versions.  Compare CAD-file PDM stamp information with that recorded in the reference stamp returned by the Registry.  Item revisions are compared as text; dataset versions are compared for equality.
	 * @param useLaterRevAndVerFlagFromRegistry -- only check Registry for latest revision and latest version if this flag is true
	 * @throws CADPDMException throws solneno's generic exception
	 * @param elem comparison to make
	 * @return result from comparing the PDM and reference stamps
	 *
	 */
	public StampComparison isNewRevisionOrNewVersionInPDM(OperationElement elem, boolean useLaterRevAndVerFlagFromRegistry) throws CADPDMException {
		// Unlike isNewItemRevisionInPDM, this result is not cached and is recomputed on each call.
		StampComparison stampValue = null;
		Stamp pdm = elem.getPDMInfo().getPDMStamp();
		Registry r = ServiceManagerHolder.get().getRegistry();
		Stamp ref = r.getPDMReferenceStamp(elem);
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: PDM stamp ", pdm);
		LogHolder.log(pdm);
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: PDM reference stamp ", ref);
		LogHolder.log(ref);
		// A null PDM stamp gives UNKNOWN even when a reference stamp exists.
		if (pdm == null) {
			stampValue = StampComparison.UNKNOWN;
			LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because reference stamp and PDM stamp is null in ", elem);
		} else if (pdm != null && pdm.exists().isFalse()) {
			stampValue = StampComparison.SAME;
			LogHolder.log(Log.DEVELOPER_DEBUG, "isNewVersionInPDM: ", stampValue, " because ", elem, " not in PDM");
		} else if (ref == null) {
			stampValue = StampComparison.SAME;
			OperationCollection c = elem.getOperationCollection();
			// Masters, "sldtbx" CAD types and elements outside a collection keep SAME. Other
			// elements take the master's result, computed with the flag false.
			if (elem.isMaster() || elem.getCADIdentifier().getCADType().toString().equalsIgnoreCase("sldtbx") || c == null) {
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because reference stamp is null in ", elem);
			} else {
				OperationElement master = c.getMaster(elem);
				stampValue = isNewRevisionOrNewVersionInPDM(master);
			}
		} else {
			// Both stamps are cast to IManStamp here, so non-IManStamp stamps throw
			// ClassCastException.
			String revPDM = ((IManStamp)pdm).getIManItemRevision();
			String revLatestPDM = ((IManStamp)pdm).getIManLatestItemRevision();
			Integer verPDM = ((IManStamp)pdm).getIManDatasetVersion();
			Integer verREF = ((IManStamp)ref).getIManDatasetVersion();
			stampValue = StampComparison.UNKNOWN;
			// A stamp revision that differs from the reference revision takes precedence over
			// every version check.
			if (isRevisionLater(elem, pdm, ref)) {
				stampValue = StampComparison.UPDATE_REVISION;
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because PDM item revision is newer than reference item revision in ", elem);
			} else if (revPDM != null && revLatestPDM != null && !revPDM.equalsIgnoreCase(revLatestPDM)) {
				// With the flag set, the result is UPDATE_REVISION only if the Registry reports a
				// latest revision. Otherwise it stays UNKNOWN and no later branch is tried.
				if (useLaterRevAndVerFlagFromRegistry) {
					if (r.isLatestRev(elem))
						stampValue = StampComparison.UPDATE_REVISION;
				} else {
					stampValue = StampComparison.NEWER_REVISION;
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because PDM item revision is older than reference item revision in ", elem);
				}
			} else if (!SOADatasetHelper.isDataset0(elem)) {
				stampValue = StampComparison.NEWER;
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because PDM version is latest ", elem);
			} else if (verPDM != null && !verPDM.equals(verREF)) {
				stampValue = StampComparison.UPDATE_VERSION;
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because dataset version in PDM stamp is different than dataset version in reference stamp ", elem);
			} else if (useLaterRevAndVerFlagFromRegistry && r.isLatestVer(elem)) {
				stampValue = StampComparison.UPDATE_VERSION;
			} else {
				stampValue = StampComparison.SAME;
				LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: ", stampValue, " because dataset version in PDM stamp is same as dataset version in reference stamp ", elem);
			}
		}
		LogHolder.log(Log.HIGH_LEVEL_DEBUG, "isNewRevisionOrNewVersionInPDM: comparison gave ", stampValue, " in ", elem);
		return stampValue;
	}

	/**
	 * Determine if the revision stored in pdmStamp is different than that recorded in refStamp.  Revisions are treated as text and compared ignoring case; if only one of them is set they are considered different.
	 * @param elem comparison to make
	 * @param pdmStamp stamp used as left operand of comparison
	 * @param refStamp stamp used as right operand of comparison
	 * @throws CADPDMException throws solneno's generic exception
	 * @return true if the revisions in the PDM and reference stamps differ
	 *
	 */
	public boolean isRevisionLater(OperationElement elem, Stamp pdmStamp, Stamp refStamp) throws CADPDMException {
		boolean result = false;
		String pdmRev = ((IManStamp)pdmStamp).getIManItemRevision();
		String refRev = ((IManStamp)refStamp).getIManItemRevision();
		// An empty value counts the same as a missing one. Example: "A" vs "" is true, "A" vs "a"
		// is false, "" vs null is false.
		if (ObjectUtil.isEmpty(pdmRev) && ObjectUtil.isEmpty(refRev)) {
			// both empty: treated as the same revision
		} else {
			if (!ObjectUtil.isEmpty(pdmRev) && !ObjectUtil.isEmpty(refRev)) {
				if (!pdmRev.equalsIgnoreCase(refRev))
					result = true;
			} else result = true;
		}
		return result;
	}

	/**
	 * Determine if the item revision in the PDM stamp of elem is the same
	 * as the item revision in its reference stamp.  If either stamp or either
	 * revision is missing, the revisions are considered the same.
	 * @param elem comparison to make
	 * @throws CADPDMException throws solneno's generic exception
	 * @return result from comparing the PDM stamp with the reference stamp
	 *
	 */
	public boolean isFetchedRevisionSame(OperationElement elem) throws CADPDMException {
		// Defaults to true, so a missing stamp or an empty revision on either side counts as the
		// same.
		boolean result = true;
		Registry r = ServiceManagerHolder.get().getRegistry();
		Stamp pdmStamp = elem.getPDMInfo().getPDMStamp();
		Stamp refStamp = r.getPDMReferenceStamp(elem);
		if (pdmStamp != null && refStamp != null) {
			IManStamp imanPDMStamp = (IManStamp)pdmStamp;
			IManStamp imanRefStamp = (IManStamp)refStamp;
			String pdmRev = imanPDMStamp.getIManItemRevision();
			String refRev = imanRefStamp.getIManItemRevision();
			if (!ObjectUtil.isEmpty(pdmRev) && !ObjectUtil.isEmpty(refRev) && !pdmRev.equalsIgnoreCase(refRev)) {
				result = false;
			}
		}
		return result;
	}
}
