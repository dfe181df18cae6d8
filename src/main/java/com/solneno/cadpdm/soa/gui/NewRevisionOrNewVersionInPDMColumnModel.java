/*
 * Supplies a table column that shows, for each operation element, how it compares with the data
 * held in PDM, as a StampComparison value with a matching icon and tooltip. The constructor
 * resolves the title, header tooltip and internal name through the resource bundle from
 * ServiceManagerHolder, and registers bundle keys for each comparison value with the base class.
 * getStampComparison obtains the value from the element's stamp info, and getToolTipText turns a
 * table node into an element before building its text. The header icon is loaded once, while the
 * class is initialised, so ServiceManagerHolder must already return a working resource bundle by
 * then.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.cadpdm.gui.IconHelper;
import com.solneno.cadpdm.gui.StampComparisonColumnModel;
import com.solneno.cadpdm.iman.IManStampInfo;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ThreeState;

import javax.swing.Icon;

/**
 *  This is the model for the NewRevisionOrNewVersionInPDM column in the table.
 *  It retrieves, from internalName vs. Value array, the value for each component.
 */
public class NewRevisionOrNewVersionInPDMColumnModel extends StampComparisonColumnModel
{
	/**
	 * These constants are keys into the resource bundle, not display text; the constructor and the
	 * header icon initialiser resolve them.
	 */
	private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.lblTitle";
	private static final String TOOLTIP_HEADER = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.tooltipHdr";
	private static final String ICON_UNKNOWN = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconUnknown";
	private static final String ICON_SAME = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconSame";
	private static final String ICON_UPDATE_VERSION = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconUpdateVersion";
	private static final String ICON_UPDATE_REVISION = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconUpdateRevision";
	private static final String ICON_NEWER_REVISION = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconNewerRevision";
	private static final String MSG_UNKNOWN = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.msgUnknown";
	private static final String MSG_UPDATE_VERSION = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.msgUpdateVersion";
	private static final String MSG_SAME = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.msgSame";
	private static final String MSG_NEWER = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.msgNewer";
	private static final String MSG_UPDATE_REVISION = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.msgUpdateRevision";
	private static final String MSG_NEWER_REVISION = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.msgNewerRevision";
	private static final String INTERNAL_NAME = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.internameName";
	/**
	 * Holds the same key as ICON_NEWER_REVISION, so the header resolves the same bundle entry as
	 * the newer-revision state.
	 */
	private static final String HEADER_ICON_PATH = "com.solneno.cadpdm.gui.NewRevisionOrNewVersionInPDMColumnModel.iconNewerRevision";

    /**
     * Icon for the column header.
     */
	private static final Icon HEADER_ICON = GUIUtil.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().getString(HEADER_ICON_PATH));
	
    /** The one and only constructor. */
    public NewRevisionOrNewVersionInPDMColumnModel () 
    {
		super (ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));
		
		// Header tooltip
		setHeaderToolTipText(ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER));
		
		// icons
		setIconKey (StampComparison.UNKNOWN, ICON_UNKNOWN);
		setIconKey (StampComparison.SAME, ICON_SAME);
		setIconKey (StampComparison.UPDATE_VERSION, ICON_UPDATE_VERSION);
		setIconKey (StampComparison.UPDATE_REVISION, ICON_UPDATE_REVISION);
		setIconKey (StampComparison.NEWER_REVISION, ICON_NEWER_REVISION);
	
		// tooltips
		setToolTipKey(StampComparison.UNKNOWN, MSG_UNKNOWN);
		setToolTipKey(StampComparison.SAME, MSG_SAME);
		// NEWER receives a tooltip key but no icon key in this constructor, unlike the other
		// registered states.
		setToolTipKey(StampComparison.NEWER, MSG_NEWER);
		setToolTipKey(StampComparison.UPDATE_VERSION, MSG_UPDATE_VERSION);	
		setToolTipKey(StampComparison.UPDATE_REVISION, MSG_UPDATE_REVISION);
		setToolTipKey(StampComparison.NEWER_REVISION, MSG_NEWER_REVISION);
	
		// sort descending by default
		setDefaultColumnSortAscending(ThreeState.FALSE);
		
		// Initialise the internal Name
		setColumnInternalName(ServiceManagerHolder.get().getResourceBundle().getString(INTERNAL_NAME));
    }

	/** 
     * In case of IMan Teamcenter SOA, here we retrieve the state of 
     * new Revision or New Version in PDM from IManStampInfo in SOAInfo.
     */
    protected StampComparison getStampComparison(final OperationElement elem)
        throws CADPDMException 
    {
        StampComparison stampValue = null;
        // The cast requires the element's stamp info to be an IManStampInfo; any other type throws
        // ClassCastException here, and the element must have PDM info.
        final IManStampInfo info = (IManStampInfo)elem.getPDMInfo().getStampInfo();
        // The result of the stamp info is returned as is, with no default applied.
        stampValue = info.isNewRevisionOrNewVersionInPDM(elem);
        return stampValue;
    }

    /**
     * @see com.solneno.cadpdm.gui.StampComparisonColumnModel#getNewerIcon(OperationElement)
     */
    public Icon getNewerIcon(OperationElement elem) 
    {
    	// The icon comes from IconHelper for the element itself, not from the icon keys registered
    	// in the constructor.
    	return IconHelper.getIcon(elem);
    }
    
    /** 
     * Set the tool tip according to the stamp comparison value.
     * @see com.solneno.cadpdm.gui.StampComparisonColumnModel#getToolTipText(Object) 
     */
    public String getToolTipText (Object node) 
    {
		// Stays null, so no tooltip is shown, when the node is null or no operation element
		// resolves from it.
		String result = null;
		if (node != null) 
		{
			OperationElement elem = getOperationElement(node);
			if (elem != null) 
			{
				result = getToolTipTextByElement(elem);
				result = formatToolTipText(result);
			}
		}
		return result;
    }
    
    /**
     * @see com.solneno.cadpdm.gui.StampComparisonColumnModel#getHeaderIcon()
     */
    public Icon getHeaderIcon() 
    {
    	// Returns the single icon built in the static initialiser, so every call and every
    	// instance of this column share it.
    	return HEADER_ICON;
    }
	
}
