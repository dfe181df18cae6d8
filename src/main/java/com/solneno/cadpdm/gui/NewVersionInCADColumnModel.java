/*
 * Provides a table column that shows, for each CAD relation row, an icon comparing the CAD item's
 * version with the one last saved or checked into PDM, plus a matching tooltip. Cell values are
 * icon path strings: getValueByElement asks the element's stamp info for a StampComparison and
 * maps it to a path. The renderer installed by newTableColumn turns that path into an icon.
 * getToolTipText checks foreign-model and session state before falling back to the per-comparison
 * text. Protected hooks return null here so subclasses can supply operation-specific icons and
 * tooltips, using strings the constructor loads into fields.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JLabelRenderer;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This column model provides a comparison between version of the CAD item and 
 * version at last save in or check in into PDM.
 */
public class NewVersionInCADColumnModel extends StampComparisonColumnModel {

    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.lblTitle";

    private static final String TOOLTIP_HEADER =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipHdr";

    private static final String ICON_UNKNOWN =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconUnknown";
    private static final String ICON_INVALID =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconInvalid";
    private static final String ICON_OLDER =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconOlder";
    private static final String ICON_SAME =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconSame";
    private static final String ICON_NEWER =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconNewer";
    protected static final String ICON_FRESH =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconFresh";

    private static final String MSG_UNKNOWN =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgUnknown";
    private static final String MSG_INVALID =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgInvalid";
    private static final String MSG_OLDER =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgOlder";
    private static final String MSG_SAME =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgSame";
    private static final String MSG_NEWER =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgNewer";
    private static final String MSG_FRESH =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgFresh";

    private static final String MSG_NOT_OWNER = 
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.msgNotOwned";
    private static final String  MSG_NOT_IN_CURRENT_WORKSPACE = 
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipNotInCurrentWorkspace";

    private static final String ICON_NOT_MODIFIABLE =
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconNotModifiable";
	private static final String MSG_NOT_IN_SESSION = "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipNotInSession";

	private static final String MSG_REQUIRED_PROPS_EMPTY = 
		"com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipRequiredPropsEmpty"; 
	
	private static final String ICON_YIELD = 
		"com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconParentDuplicated"; 
	
	private static final String MSG_NOT_UNIQUE_MFK = 
		"com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipNotUniqeMFK";
	
	private static final String MSG_INVALID_MFK = 
		"com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipInvalidMFK";
	
	private static final String MSG_FOREIGN_MODEL = 
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.tooltipForeignModel";
    
	
    private static final String INTERNAL_NAME = "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.internameName";

	/**
	 * These fields are filled by the constructor from the resource bundle and stay null when a
	 * lookup fails. The two icon paths also stay null when the bundle value is empty. Most of them
	 * are protected so subclasses can reach them.
	 */
	protected String _notModifiableIconPath = null;
	
	protected String _yieldIconPath = null;
	protected String _requiredEmpty = null;
	protected String _notModifiableToolTip = null;
	protected String _notInCheckoutWorkspaceToolTip = null;
	private String _notInSessionToolTip = null;
	protected String _notUniqueMFKTooltip = null;
	protected String _notUniqueInvalidMFKTooltip = null;
	protected String _foreignModelToolTip = null;

    public NewVersionInCADColumnModel() {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE));

        ServiceManager sm = ServiceManagerHolder.get();
        setHeaderToolTipText(sm.getResourceBundle().getString(TOOLTIP_HEADER));
        // The title and header tooltip are read outside this try, so a missing key there fails
        // construction. Any exception in here is only logged at debug level, and every field
        // assigned after the failing step stays null.
        try {
            setIconKey(StampComparison.UNKNOWN, ICON_UNKNOWN);
            setIconKey(StampComparison.INVALID, ICON_INVALID);
            setIconKey(StampComparison.OLDER, ICON_OLDER);
            setIconKey(StampComparison.SAME, ICON_SAME);
            setIconKey(StampComparison.NEWER, ICON_NEWER);
            setIconKey(StampComparison.FRESH, ICON_FRESH);

            setToolTipKey(StampComparison.UNKNOWN, MSG_UNKNOWN);
            setToolTipKey(StampComparison.INVALID, MSG_INVALID);
            setToolTipKey(StampComparison.OLDER, MSG_OLDER);
            setToolTipKey(StampComparison.SAME, MSG_SAME);
            setToolTipKey(StampComparison.NEWER, MSG_NEWER);
            setToolTipKey(StampComparison.FRESH, MSG_FRESH);

            sm.getConfig();
            ResourceBundle rb = sm.getResourceBundle();
            
            _notModifiableToolTip = rb.getString(MSG_NOT_OWNER); 
            // The workspace tooltip is built only when a single check-out workspace is supported,
            // with the current workspace name put into the text by StringUtil.replace; otherwise
            // it stays null.
            if (sm.getIntegrationCharacteristics().isSingleCheckOutWorkspaceSupported()) {
                String currentWorkspaceName = sm.getCacheWorkspaceManager().getCurrentWorkspaceName();
                _notInCheckoutWorkspaceToolTip = StringUtil.replace(rb.getString(MSG_NOT_IN_CURRENT_WORKSPACE), 
                        new String[]{currentWorkspaceName});
                
            }

            String path = rb.getString(ICON_NOT_MODIFIABLE);
            // An empty bundle value leaves the path null rather than storing it; the yield icon
            // path below follows the same rule.
            if (!ObjectUtil.isEmpty(path)) {
            	_notModifiableIconPath = path;
            }
            
            _notInSessionToolTip = rb.getString(MSG_NOT_IN_SESSION);
            _notUniqueMFKTooltip =  rb.getString(MSG_NOT_UNIQUE_MFK);
            _notUniqueInvalidMFKTooltip = rb.getString(MSG_INVALID_MFK);
            _requiredEmpty = rb.getString(MSG_REQUIRED_PROPS_EMPTY);
            
            String yieldIconPath = rb.getString(ICON_YIELD);
            if (!ObjectUtil.isEmpty(yieldIconPath)) {
            	_yieldIconPath = yieldIconPath;
            }
          
            // Adding a tooltip for the foreign model column.
            _foreignModelToolTip = rb.getString(MSG_FOREIGN_MODEL);
            
            // The column's default sort is set to not ascending.
            setDefaultColumnSortAscending(ThreeState.FALSE);
            setColumnInternalName(rb.getString(INTERNAL_NAME));
        }
        catch (Exception e) {
            LogHolder.debug("NewVersionInCADColumnModel caught exception ", e);
            LogHolder.log(Log.DEBUG, e);
        }
    }
    
    /**
     * Builds a new icon on each call from the path stored by the constructor, which is null when
     * the bundle entry was empty.
     */
    public Icon getNonModifiableIcon() {
    	return GUIUtil.newImageIconFromResource(_notModifiableIconPath);
    }
    
    /**
     * Determine stamp comparison between CAD version and version of the record
     * in the PDM.
     */
    protected StampComparison getStampComparison(OperationElement elem) throws CADPDMException {
        // The element is passed back to its own stamp info, which computes the comparison against
        // the PDM record.
        return elem.getPDMInfo().getStampInfo().isNewVersionInCAD(elem);
    }

    /**
     * Elements whose value should be empty get the unselected-model tooltip. Otherwise the
     * operation hook is asked first, and the superclass's per-comparison tooltip is used only when
     * the hook returns null.
     */
    protected String getToolTipTextByElement(OperationElement elem) {
        String result = null;

        if (!shouldValueBeEmpty(elem)) {
			result = getToolTipTextByElementForCurrentOperation (elem);
			if (result == null) {
				result = super.getToolTipTextByElement(elem);
			}        	
        }
        else {
        	result = getTooltipForUnSelectedModel();
        }
        
        return result;
    }
    
	/**
	 * Null means no operation-specific tooltip, so the caller falls back to the comparison
	 * tooltip.
	 */
	protected String getToolTipTextByElementForCurrentOperation(
			OperationElement elem) {
		return null;
	}
    
	/**
	 * Mirrors the tooltip logic, except that an element whose value should be empty gets a null
	 * path instead of alternative text.
	 */
	protected String getIconPathFromStampComparison(OperationElement elem,
			StampComparison sc) {
		String result = null;

		if (!shouldValueBeEmpty(elem)) {
			result = getIconPathFromStampComparisonForCurOperation (elem);

			if (result == null) {
				result = super.getIconPathFromStampComparison(elem, sc);
			}
		}

		return result;
	}
    
    
	/**
	 * Null defers to the icon path mapped from the StampComparison.
	 */
	protected String getIconPathFromStampComparisonForCurOperation(OperationElement elem) {
		return null;
	}
	/**
     * Compute the tooltip text of a specific table cell.
     */
    public String getToolTipText(Object rowObject) {
    	String         result = null;
    	OperationElement elem = null;
    
        if (rowObject != null) {    	        	
        	elem = getOperationElement(rowObject);
        	// Non-null row objects must be CADRelation instances, or this cast throws
        	// ClassCastException. The child identifier serves both the foreign-model check and the
        	// not-in-session text when no element is found.
        	CADIdentifier cadID = ((CADRelation)rowObject).getChild();
            result =  getForeignModelTooltip (cadID);
        	
            if(result == null ){
                   if (elem == null) {
	            	result = getNotInSessionTooltip(cadID);
	            }
	            else {
	                OperationCollection oc = elem.getOperationCollection();            
	                CADIdentifier id = elem.getCADIdentifier();
	                // The element is looked up again in its own collection by CAD identifier. If
	                // it is no longer there, the row is treated as not in session instead of
	                // showing its stamp comparison.
	                OperationElement opElem = oc.get(id);
	                if (opElem == null) {
	                	result = getNotInSessionTooltip(id);
	                }
	                else {
	                	result = getToolTipTextByElement (opElem);
	                }
	            }
            }
        }
        // Formatting is applied to every result, including null when rowObject is null.
        result = formatToolTipText(result);
        return result;
    }
	
    /**
     * A non-null result here takes priority over every other tooltip in getToolTipText; this base
     * version returns null, so the session checks always run.
     */
    protected String getForeignModelTooltip(CADIdentifier cadID) {

		return null;
	}

	/**
	 * The identifier is ignored and the same text is returned for every element; subclasses can
	 * use it to tailor the message.
	 */
	protected String getNotInSessionTooltip(CADIdentifier id) {
		return _notInSessionToolTip;
	}
	
    public TableColumn newTableColumn(int modelIndex) {
		TableColumn result = super.newTableColumn(modelIndex);
		// A null column from the superclass is returned as is, without a renderer.
		if (result != null) {
	        // Cell values reaching this renderer are icon path strings from getValueByElement.
	        // Without access it returns no icon. With no renderer element, or an element missing
	        // from its own collection, it shows the not-modifiable icon. Otherwise an empty path
	        // gives no icon and a non-empty one is loaded as a resource.
	        TableCellRenderer r = new JLabelRenderer() {
	            public Icon getIconFromValue(Object value) {
	            	Icon icon = null;
	            	if(NewVersionInCADColumnModel.this.isAccessAllowed()) {
	            		OperationElement elem = NewVersionInCADColumnModel.this.getelemForRenderer();
	            		icon = NewVersionInCADColumnModel.this.getUnknownIcon(elem);

	            		if(elem != null){
	            			OperationCollection oc = elem.getOperationCollection();            
	            			CADIdentifier id = elem.getCADIdentifier();
	            			if(oc.get(id)==null) {
	            				icon = GUIUtil.newImageIconFromResource(_notModifiableIconPath);
	            			}
	            			else {
	            				if (!ObjectUtil.isEmpty(value)) {
	            					icon = GUIUtil.newImageIconFromResource((String) value);
	            				}
	            				else {
	            					icon = null;
	            				}
	            			}
	            		}
	            		else {
	            			icon = GUIUtil.newImageIconFromResource(_notModifiableIconPath);
	            		}
	            	}
	            	return icon;
	            }
	        };
	        result.setCellRenderer(r);
		}
		return result;
    }
    
    /**
     * Returns the inherited _sameToolTip field; subclasses can override this to show other text
     * for rows whose value should be empty.
     */
    protected String getTooltipForUnSelectedModel() {
		return _sameToolTip;
	}

    private static final String HEADER_ICON_PATH = 
        "com.solneno.cadpdm.gui.NewVersionInCADColumnModel.iconHeaderNewer_Transperent";

    /**
     * Loaded once during class initialization, so the resource bundle must already be reachable
     * through ServiceManagerHolder when this class is first used; if that lookup throws,
     * initialization fails.
     */
    private static final Icon HEADER_ICON = 
      GUIUtil.newImageIconFromResource(ServiceManagerHolder.get().getResourceBundle().
          getString(HEADER_ICON_PATH));

    public Icon getHeaderIcon() {
        return HEADER_ICON;
    }

    protected Object getValueByElement(OperationElement elem) {
        Object result = null;

        // The value is the icon path for the comparison, or null. A CADPDMException from the stamp
        // lookup is logged and also gives null.
        try {
            StampComparison sc = getStampComparison(elem);
            result = getIconPathFromStampComparison(elem, sc);
        }
        catch (CADPDMException e) {
            LogHolder.log(e);
        }
        
        return result;
    }

    /**
     * @return The icon path for Fresh status.
     */
    public String getFreshIconPath() {
        return ServiceManagerHolder.get().getResourceBundle().getString(ICON_FRESH);
    }

    /**
     * @return The icon path for Non Modifiable status.
     */
    public String getNonModifiableIconPath() {
        // These getters read the bundle on each call and return the raw value, so unlike
        // _notModifiableIconPath an entry the constructor treated as empty comes back unchanged.
        return ServiceManagerHolder.get().getResourceBundle().getString(ICON_NOT_MODIFIABLE);
    }

    /**
     * @return The icon path for Newer status.
     */
    public String getNewerIconPath() {
        return ServiceManagerHolder.get().getResourceBundle().getString(ICON_NEWER);
    }

    /**
     * @return The icon path for Older status.
     */
    public String getOlderIconPath() {
        return ServiceManagerHolder.get().getResourceBundle().getString(ICON_OLDER);
    }

    /**
     * @return The icon path for Invalid status.
     */
    public String getInvalidIconPath() {
        return ServiceManagerHolder.get().getResourceBundle().getString(ICON_INVALID);
    }

    /**
     * @return The icon path for Unknown status.
     */
    public String getUnknownIconPath() {
        return ServiceManagerHolder.get().getResourceBundle().getString(ICON_UNKNOWN);
    }

}
