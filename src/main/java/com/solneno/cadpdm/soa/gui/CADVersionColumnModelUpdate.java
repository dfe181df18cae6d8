/*
 * Supplies the Update operation's post-operation tooltip and icon for the version column. Each
 * hook returns the "model is local" text or icon only when the dataset is reserved by the user,
 * PDM holds a newer or updated revision or version, and the element was skipped because it is
 * already on disk. Otherwise it returns null, and CADVersionColumnModel keeps its own result.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.cadpdm.soa.SOADatasetHelper;

public class CADVersionColumnModelUpdate extends CADVersionColumnModel
{

	@Override
	protected String getToolTipTextByElementForCurrentOperationPost(OperationElement elem) throws CADPDMException
	{
		String result = null;
		boolean isReservedByUser = SOADatasetHelper.isReservedByUser(elem);
		IManStampInfo info = (IManStampInfo) elem.getPDMInfo().getStampInfo();
		StampComparison stampValue = info.isNewRevisionOrNewVersionInPDM(elem);
		// Any one of the four stamp flags is enough. A CADPDMException from here or from the
		// reservation check goes to CADVersionColumnModel, which logs it at debug and keeps the
		// parent's value.
		boolean showModelLocalIcon = stampValue.isNewer() ||
				stampValue.isNewerRevision() || stampValue.isUpdateRevision() || stampValue.isUpdateVersion();
		if (isReservedByUser && showModelLocalIcon && elem.isNotFetchedAlreadyOnDisk())
		{
			result = this._modelIsLocalTooltip;
		}
		return result;
	}

	@Override
	protected String getIconPathFromStampComparisonForCurOperationPost(OperationElement elem) throws CADPDMException
	{
		String result = null;
		boolean isReservedByUser = SOADatasetHelper.isReservedByUser(elem);
		IManStampInfo info = (IManStampInfo) elem.getPDMInfo().getStampInfo();
		StampComparison stampValue = info.isNewRevisionOrNewVersionInPDM(elem);
		boolean showModelLocalIcon = stampValue.isNewer() ||
				stampValue.isNewerRevision() || stampValue.isUpdateRevision() || stampValue.isUpdateVersion();
		// This is the same test as the tooltip hook, so for the same element state the icon and
		// the tooltip agree.
		if (isReservedByUser && showModelLocalIcon && elem.isNotFetchedAlreadyOnDisk())
		{
			result = this._modelIsLocalIconPath;
		}
		return result;
	}

}
