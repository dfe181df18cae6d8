package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModel;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.ResourceBundle;

/**
 * This is same as NewVersionInCADColumnModel but all the code for the tooltips and
 * iconPath overrides are not in the abstract parent classes but in this specific leaf
 * class.
 */
public class CADVersionColumnModel extends NewVersionInCADColumnModel
{
	private static final String MSG_FETCHED = "com.solneno.cadpdm.soa.gui.CADVersionColumnModel.msgFetched";
	private static final String MSG_UGGEOMETRY_NO = "com.solneno.cadpdm.soa.gui.CADVersionColumnModel.msgUGGeometryNo";
	private static final String MSG_SAME = "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgSame";
	private static final String ICON_FETCHED = "com.solneno.cadpdm.soa.gui.CADVersionColumnModel.iconFetched";
	private static final String ICON_NOT_MODIFIABLE = "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconNotModifiable";

	protected String _ugGeometryNoToolTip = null;
	protected String _modelIsLocalTooltip = null;
	protected String _modelIsLocalIconPath = null;
	protected String _notModifiableIconPath = null;

	public CADVersionColumnModel()
	{
		// post operation version tooltips and icons
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		_ugGeometryNoToolTip = rb.getString(MSG_UGGEOMETRY_NO);
		_modelIsLocalTooltip = rb.getString(MSG_FETCHED);
		String modelInDirIconPath = rb.getString(ICON_FETCHED);
		// An empty bundle entry leaves the icon path null, and a null path means no icon is shown.
		if(!ObjectUtil.isEmpty(modelInDirIconPath))
		{
			_modelIsLocalIconPath = modelInDirIconPath;
		}
		String path = rb.getString(ICON_NOT_MODIFIABLE);
		if(!ObjectUtil.isEmpty(path))
		{
			_notModifiableIconPath = path;
		}
	}

	@Override
	protected String getToolTipTextByElement(OperationElement elem)
	{
		String result = super.getToolTipTextByElement(elem);
		try
		{
			// This compares references, not text, so the post-operation tooltip only replaces the
			// parent's result when the parent returned the very string instance from the bundle.
			if(result == ServiceManagerHolder.get().getResourceBundle().getString(
					MSG_SAME))
			{
				String currentOperationToolTip = this.getToolTipTextByElementForCurrentOperationPost(elem);
				// A null from the hook keeps the parent's tooltip, so subclasses only have to
				// supply the cases they change.
				result = currentOperationToolTip != null ? currentOperationToolTip : result;
			}
		}
		catch(CADPDMException e)
		{
			LogHolder.debug(e);
		}
		return result;
	}

	/**
	 * Hook for subclasses; returning null here means the parent's tooltip is kept.
	 */
	protected String getToolTipTextByElementForCurrentOperationPost(OperationElement elem) throws CADPDMException
	{
		return null;
	}

	/**
	 * Returns the path to an icon that will be used by getImageIconTextByElement(OperationElement
	 * elem).
	 * 
	 * @param elem OperationElement
	 * @param sc StampComparison
	 * @return String null if no icon is to be displayed
	 */
	@Override
	protected String getIconPathFromStampComparison(OperationElement elem, StampComparison sc)
	{
		String result = super.getIconPathFromStampComparison(elem, sc);
		try
		{
			// The post-operation icon is only consulted when the stamp comparison gave no icon, so
			// it never overrides one.
			if(result == null)
			{
				result = this.getIconPathFromStampComparisonForCurOperationPost(elem);
			}
		}
		catch(CADPDMException e)
		{
			LogHolder.debug(e);
		}
		return result;
	}

	/**
	 * Hook for subclasses; null means no icon.
	 */
	protected String getIconPathFromStampComparisonForCurOperationPost(OperationElement elem) throws CADPDMException
	{
		return null;
	}

}
