package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.soa.SOADatasetHelper;

public class CADVersionColumnModelOpen extends CADVersionColumnModel
{
	@Override
	protected String getToolTipTextByElementForCurrentOperationPost(OperationElement elem) throws CADPDMException
	{
		String result = null;
		// model has not been fetched, so it can only mean that it is local in
		// directory
		if (elem.isNotFetchedAlreadyOnDisk())
		{
			boolean isReservedByUser = SOADatasetHelper.isReservedByUser(elem);
			if (isReservedByUser)
			{
				result = this._modelIsLocalTooltip;
			}
		}
		else if (elem.isNotFetchedForUGGeometry())
		{
			result = this._ugGeometryNoToolTip;
		}
		return result;
	}

	@Override
	protected String getIconPathFromStampComparisonForCurOperationPost(OperationElement elem) throws CADPDMException
	{
		String result = null;
		// model has not been fetched, so it can only mean that it is local in
		// directory
		if (elem.isNotFetchedAlreadyOnDisk())
		{
			boolean isReservedByUser = SOADatasetHelper.isReservedByUser(elem);
			if (isReservedByUser)
			{
				result = this._modelIsLocalIconPath;
			}
		}
		else if (elem.isNotFetchedForUGGeometry())
		{
			result = this._notModifiableIconPath;
		}
		return result;
	}

}
