package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.gui.StampComparisonColumnModel;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import javax.swing.Icon;

/**
 * NewItemRevisionInPDMColumnModel is a column model showing whether a new item revision exists in the PDM.
 */
public class NewItemRevisionInPDMColumnModel extends StampComparisonColumnModel
{
	/** The column title key in the bundle */
	private static final String LABEL_TITLE =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.lblTitle";

	/** The col header tooltip text */
	private static final String TOOLTIP_HEADER =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.tooltipHdr";

	/** The res bundle key for the UNKNOWN comparison icon */
	private static final String ICON_UNKNOWN =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.iconUnknown";

	/** The res bundle key for the OLDER comparison icon */
	private static final String ICON_OLDER =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.iconOlder";

	/** The res bundle key for the SAME comparison icon */
	private static final String ICON_SAME =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.iconSame";

	/** The res bundle key for the NEWER comparison icon */
	private static final String ICON_NEWER =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.iconNewer";

	/** The res bundle key for the UNKNOWN tooltip message */
	private static final String MSG_UNKNOWN =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.msgUnknown";

	/** The res bundle key for the OLDER tooltip message */
	private static final String MSG_OLDER =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.msgOlder";

	/** The res bundle key for the SAME tooltip message */
	private static final String MSG_SAME =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.msgSame";

	/** The res bundle key for the NEWER tooltip message */
	private static final String MSG_NEWER =
		"com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel.msgNewer";

	/** The col header icon key in the bundle */
	private static final String HEADER_ICON_PATH =
		"com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconNewerRevision";

	/** Load the column header icon from the resource bundle */
	private static final Icon HEADER_ICON =
		GUIUtil.newImageIconFromResource(
				ServiceManagerHolder.get().getResourceBundle().getString(HEADER_ICON_PATH)
				);

	public NewItemRevisionInPDMColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));

		// Set the header tool tip text
		setHeaderToolTipText(
				ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER)
		);

		// A failure while setting the keys is logged and construction still completes, so the
		// column may lack some icons or tooltips rather than failing to appear.
		try
		{
			// Setup the comparison icons
			setIconKey(StampComparison.UNKNOWN, ICON_UNKNOWN);
			setIconKey(StampComparison.OLDER, ICON_OLDER);
			setIconKey(StampComparison.SAME, ICON_SAME);
			setIconKey(StampComparison.NEWER, ICON_NEWER);

			// Setup the comparison tooltips
			setToolTipKey(StampComparison.UNKNOWN, MSG_UNKNOWN);
			setToolTipKey(StampComparison.OLDER, MSG_OLDER);
			setToolTipKey(StampComparison.SAME, MSG_SAME);
			setToolTipKey(StampComparison.NEWER, MSG_NEWER);
		}
		catch (Exception e)
		{
			LogHolder.debug("NewItemRevisionInPDMColumnModel caught exception ", e);
			LogHolder.log(Log.DEBUG, e);
		}
	}

	/**
	 * Determines whether a new item revision of the element exists in the PDM.
	 * @param elem The <code>OperationElement</code> reference
	 */
	@Override
	protected StampComparison getStampComparison(OperationElement elem)
	{
		// The cast assumes the element's stamp info is an IManStampInfo; anything else throws
		// ClassCastException, and this method does not catch it.
		IManStampInfo info = (IManStampInfo)elem.getPDMInfo().getStampInfo();
		return info.isNewItemRevisionInPDM(elem);
	}


	/**
	 * Returns the text for the tooltip to display for the given object.
	 * @param node the object for which to return tooltip text.
	 *
	 * @return the tooltip text for the given object.
	 */
	@Override
	public String getToolTipText(Object node)
	{
		// An empty string rather than null is returned when there is no node or no operation
		// element, so the header and cells never get a null tooltip.
		String result = "";
		if (node != null)
		{
			OperationElement elem = getOperationElement(node);
			if (elem != null)
			{
				result = getToolTipTextByElement(elem);
				// Formatting is applied only to text from an element; the empty default is
				// returned as it is.
				result = formatToolTipText(result);
			}
		}
		return result;
	}

	/**
	 * Get the icon for this <code>TableColumn</code>'s header as
	 * you would like it to appear.
	 *
	 * @return The icon to use in the column header
	 */
	@Override
	public Icon getHeaderIcon()
	{
		// The header icon is loaded once when the class is initialised and shared by every
		// instance of this column.
		return HEADER_ICON;
	}
}
