package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampComparison;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JLabelRenderer;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Base class for table columns that display StampComparison values.
 * 
 */
public abstract class StampComparisonColumnModel
    extends DefaultOperationCollectionColumnModel
{
    /**
     * Message key for StampComparison.UNKNOWN.
     */
    public static final String MSG_UNKNOWN =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel.msgUnknown";
    
    /**
     * Message key for StampComparison.INVALID.
     */
    public static final String MSG_INVALID =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel.msgInvalid";
    
    /**
     * Message key for StampComparison.OLDER.
     */
    public static final String MSG_OLDER =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel.msgOlder";
    
    /**
     * Message key for StampComparison.SAME.
     */
    public static final String MSG_SAME =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel.msgSame";
    
    /**
     * Message key for StampComparison.NEWER.
     */
    public static final String MSG_NEWER =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel.msgNewer";
    
    /**
     * Message key for StampComparison.UPDATE_REVISION.
     */
    public static final String MSG_UPDATE_REVISION =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel." +
        "msgUpdateRevision";
    
    /**
     * Message key for StampComparison.NEWER_REVISION.
     */
    public static final String MSG_NEWER_REVISION =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel." +
        "msgNewerRevision";
    
    /**
     * Message key for StampComparison.UPDATE_VERSION.
     */
    public static final String MSG_UPDATE_VERSION =
        "com.solneno.cadpdm.gui.StampComparisonColumnModel." +
        "msgUpdateVersion";
    
    /**
     * Icons corresponding to various StampComparison values.
     */
    private Icon _unknownIcon = null;
    private Icon _invalidIcon = null;
    private Icon _olderIcon = null;
    private Icon _sameIcon = null;
    private Icon _newerIcon = null;
    private Icon _fetchedIcon = null;
    private Icon _freshIcon = null;
    private Icon _updateRevisionIcon = null;
    private Icon _newerRevisionIcon = null;
    private Icon _updateVersionIcon = null;
    
    /**
     * Tool tip messages corresponding to various StampComparison values.
     */
    private String _unknownToolTip = null;
    private String _invalidToolTip = null;
    private String _olderToolTip = null;
    protected String _sameToolTip = null;
    private String _newerToolTip = null;
    private String _fetchedToolTip = null;
    private String _updateRevisionToolTip = null;
    private String _newerRevisionToolTip = null;
    private String _updateVersionToolTip = null;
    protected String _freshToolTip = null;
    
    
    /**
     * Element of the latest value fetched, used by the renderer.
     */
    private OperationElement _elementForRenderer = null;
    
    /**
     * Icon paths corresponding to various StampComparison values, null for any missing paths.
     */
    private HashMap _iconPathMap = new HashMap();
    
    /**
     * Constructor for StampComparison-based column.
     * 
     * @param name  column name
     */
    public StampComparisonColumnModel(String name)
    {
        // No header icon is given; the column's values are StampComparison objects.
        super(name, null, StampComparison.class, false);
        
        setPreferredSortColumn(false);
    }
    
    /**
     * Get the StampComparison for the given element,
     * falling back to StampComparison.UNKNOWN on error.
     * 
     * @param elem                  wrapped element
     * @return                      stamp comparison
     */
    private StampComparison getStampComparisonRobust(
        OperationElement elem)
    {
        // UNKNOWN is the fallback, so any exception from the subclass still shows a value instead
        // of breaking rendering.
        StampComparison result =
            StampComparison.UNKNOWN;
        
        try
        {
            result = getStampComparison(elem);
        }
        catch (Exception e)
        {
            LogHolder.debug("StampComparisonColumnModel caught exception ",
                e, " from ", elem);
            // The exception is logged and not rethrown, so one bad element does not stop the table
            // from painting.
            LogHolder.log(Log.DEBUG, e);
        }
        
        return result;
    }
    
    /**
     * Get the StampComparison for the given element.
     * This method should be implemented by a subclass.
     * 
     * @param elem                  wrapped element
     * @return                      stamp comparison
     * @throws CADPDMException      problem getting stamp comparison
     */
    protected abstract StampComparison
    getStampComparison(OperationElement elem)
        throws CADPDMException;
    
    /**
     * Get the Icon display for the given StampComparison.
     * 
     * @param elem                  wrapped element
     * @param sc                    stamp comparison associated
     * @return                      icon associated with stamp comparison
     */
    protected Icon getIconFromStampComparison(OperationElement elem, StampComparison sc)
    {
        return doStampComparisonForIcon(elem, sc);
    }
    
    /**
     * Subclasses can override getIconFromStampComparison and still call this for the default
     * mapping.
     */
    protected Icon doStampComparisonForIcon(OperationElement elem, StampComparison sc)
    {
        Icon result = null;
        try
        {
            // A null comparison is shown with the UNKNOWN icon.
            if (sc == null)
            {
                result = getUnknownIcon(elem);
            }
            else
            {
                // These integer cases must match StampComparison.getInt for each constant, and
                // must stay in step with setIconKey and getToolTipTextByElement. Codes 5 and 6
                // have no icon of their own and fall to UNKNOWN.
                switch (sc.getInt())
                {
                case StampComparison.UNKNOWN_INT:
                    result = getUnknownIcon(elem);
                    break;
                case StampComparison.INVALID_INT:
                    result = getInvalidIcon(elem);
                    break;
                case StampComparison.OLDER_INT:
                    result = getOlderIcon(elem);
                    break;
                case StampComparison.SAME_INT:
                    result = getSameIcon(elem);
                    break;
                case StampComparison.NEWER_INT:
                    result = getNewerIcon(elem);
                    break;
                case StampComparison.FETCHED_INT:
                    result = getFetchedIcon(elem);
                    break;
                case StampComparison.FRESH_INT:
                    result = getFreshIcon(elem);
                    break;
                case StampComparison.UPDATE_REVISION_INT:
                    result = getUpdateRevisionIcon(elem);
                    break;
                case StampComparison.NEWER_REVISION_INT:
                    result = getNewerRevisionIcon(elem);
                    break;
                case StampComparison.UPDATE_VERSION_INT:
                    result = getUpdateVersionIcon(elem);
                    break;
                default:
                    result = getUnknownIcon(elem);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            LogHolder.debug("StampComparisonColumnModel caught exception ",
                e, " from ", elem);
            LogHolder.log(Log.DEBUG, e);
        }
        
        return result;
    }
    
    /**
     * Get the configured icon for StampComparison.UNKNOWN, null if none available.
     */
    public Icon getUnknownIcon(OperationElement elem)
    {
        return _unknownIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.INVALID, null if none available.
     */
    public Icon getInvalidIcon(OperationElement elem)
    {
        return _invalidIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.OLDER, null if none available.
     */
    public Icon getOlderIcon(OperationElement elem)
    {
        return _olderIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.SAME, null if none available.
     */
    public Icon getSameIcon(OperationElement elem)
    {
        return _sameIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.NEWER, null if none available.
     */
    public Icon getNewerIcon(OperationElement elem)
    {
        return _newerIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.FETCHED, null if none available.
     */
    public Icon getFetchedIcon(OperationElement elem)
    {
        return _fetchedIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.FRESH, null if none available.
     */
    public Icon getFreshIcon(OperationElement elem)
    {
        return _freshIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.UPDATE_REVISION, null if none available.
     */
    public Icon getUpdateRevisionIcon(OperationElement elem)
    {
        return _updateRevisionIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.NEWER_REVISION, null if none available.
     */
    public Icon getNewerRevisionIcon(OperationElement elem)
    {
        return _newerRevisionIcon;
    }
    
    /**
     * Get the configured icon for StampComparison.UPDATE_VERSION, null if none available.
     */
    public Icon getUpdateVersionIcon(OperationElement elem)
    {
        return _updateVersionIcon;
    }
    
    /**
     * Set icon key for the given StampComparison.
     * 
     * @param sc    stamp comparison to associate with icon
     * @param key   resource key for icon, or null to disregard
     */
    public final void setIconKey(StampComparison sc, String key)
    {
        // A null key leaves the path null, which clears the icon for this comparison.
        String path = null;
        if (key != null)
        {
            path = ServiceManagerHolder.get().getResourceBundle().getString(key);
        }
        Icon icon = null;
        // The path is recorded only when non-empty, so getIconPath returns null for comparisons
        // with no configured icon. An earlier path is not removed if the key is later cleared.
        if (!ObjectUtil.isEmpty(path))
        {
            icon = GUIUtil.newImageIconFromResource(path);
            _iconPathMap.put(sc.getInt(), path);
        }
        // Comparison codes outside the handled set are silently ignored.
        switch (sc.getInt())
        {
        case StampComparison.UNKNOWN_INT:
            _unknownIcon = icon;
            break;
        case StampComparison.INVALID_INT:
            _invalidIcon = icon;
            break;
        case StampComparison.OLDER_INT:
            _olderIcon = icon;
            break;
        case StampComparison.SAME_INT:
            _sameIcon = icon;
            break;
        case StampComparison.NEWER_INT:
            _newerIcon = icon;
            break;
        case StampComparison.FETCHED_INT:
            _fetchedIcon = icon;
            break;
        case StampComparison.FRESH_INT:
            _freshIcon = icon;
            break;
        case StampComparison.UPDATE_REVISION_INT:
            _updateRevisionIcon = icon;
            break;
        case StampComparison.NEWER_REVISION_INT:
            _newerRevisionIcon = icon;
            break;
        case StampComparison.UPDATE_VERSION_INT:
            _updateVersionIcon = icon;
            break;
        default:
            break;
        }
    }
    
    /**
     * Set tool tip message for the given StampComparison.
     * 
     * @param sc    stamp comparison to associate with tool tip
     * @param key   resource key for tool tip, or null to disregard
     */
    public final void setToolTipKey(StampComparison sc, String key)
    {
        // Unlike setIconKey, a null key leaves any earlier tool tip in place.
        if (key == null)
        {
            return;
        }
        String msg = ServiceManagerHolder.get().getResourceBundle().getString(key);
        switch (sc.getInt())
        {
        case StampComparison.UNKNOWN_INT:
            _unknownToolTip = msg;
            break;
        case StampComparison.INVALID_INT:
            _invalidToolTip = msg;
            break;
        case StampComparison.OLDER_INT:
            _olderToolTip = msg;
            break;
        case StampComparison.SAME_INT:
            _sameToolTip = msg;
            break;
        case StampComparison.NEWER_INT:
            _newerToolTip = msg;
            break;
        case StampComparison.FETCHED_INT:
            _fetchedToolTip = msg;
            break;
        case StampComparison.FRESH_INT:
            _freshToolTip = msg;
            break;
        case StampComparison.UPDATE_REVISION_INT:
            _updateRevisionToolTip = msg;
            break;
        case StampComparison.NEWER_REVISION_INT:
            _newerRevisionToolTip = msg;
            break;
        case StampComparison.UPDATE_VERSION_INT:
            _updateVersionToolTip = msg;
            break;
        default:
            break;
        }
    }
    
    /**
     * Get the stamp comparison.
     * 
     * @param rowObject     row object
     * @return             	stamp comparison
     */
    public Object getValue(Object rowObject)
    {
        Object result = null;
        OperationElement elem = null;
        
        // Access is checked first; when denied the value is null and the renderer's element is
        // cleared.
        if (isAccessAllowed())
        {
            elem = getOperationElement(rowObject);
            if (elem != null)
            {
                result = getValueByElement(elem);
            }
        }
        
        // The renderer has no access to the row, so the element is kept here. Rendering must
        // follow getValue for the same cell, so this is valid only for the cell just fetched.
        _elementForRenderer = elem;
        
        return result;
    }
    
    /**
     * Get a new table column for this column model.
     * 
     * @return      table column
     */
    public TableColumn newTableColumn(int modelIndex)
    {
        TableColumn result =  super.newTableColumn(modelIndex);
        if (result != null)
        {
            // The width is fixed at 20 pixels to fit an icon-only cell.
            result.setPreferredWidth(20);
            result.setMaxWidth(20);
            
            TableCellRenderer r = new JLabelRenderer()
            {
                /**
                 * Get the icon from the value.
                 */
                 public Icon getIconFromValue(Object value)
                 {
                     Icon icon = null;
                     
                    if (isAccessAllowed())
                    {
                        // UNKNOWN is the default icon when no element was fetched for this cell.
                        icon = _unknownIcon;
                         if (_elementForRenderer != null)
                         {
                             icon = getIconFromStampComparison(_elementForRenderer,
                                 (StampComparison)value);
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
     * Get value for the given element.
     * 
     * @param elem    element to get value for
     * @return value.
     */
    protected Object getValueByElement(OperationElement elem)
    {
        return getStampComparisonRobust(elem);
    }
    
    /**
     * Get the tool tip text for the given element.
     * 
     * @param elem              element to get value for
     * @return                  tool tip text
     */
    protected String getToolTipTextByElement(
        OperationElement elem)
    {
        String result = null;
        try
        {
            // getStampComparisonRobust never throws; the catch below covers an override that does.
            StampComparison sc = getStampComparisonRobust(elem);

            if (sc != null)
            {
                switch (sc.getInt())
                {
                    case StampComparison.UNKNOWN_INT:
                        result = _unknownToolTip;
                        break;
                    case StampComparison.INVALID_INT:
                        result = _invalidToolTip;
                        break;
                    case StampComparison.OLDER_INT:
                        result = _olderToolTip;
                        break;
                    case StampComparison.SAME_INT:
                        result = _sameToolTip;
                        break;
                    case StampComparison.NEWER_INT:
                        result = _newerToolTip;
                        break;
                    case StampComparison.FETCHED_INT:
                        result = _fetchedToolTip;
                        break;
                    case StampComparison.FRESH_INT:
                        result = _freshToolTip;
                        break;
                    case StampComparison.UPDATE_REVISION_INT:
                        result = _updateRevisionToolTip;
                        break;
                    case StampComparison.NEWER_REVISION_INT:
                        result = _newerRevisionToolTip;
                        break;
                    case StampComparison.UPDATE_VERSION_INT:
                        result = _updateVersionToolTip;
                        break;
                    default:
                        // Codes without their own tool tip fall back to the UNKNOWN text.
                        result = _unknownToolTip;
                }
            }
        }
        catch (Exception e)
        {
            LogHolder.debug("StampComparisonColumnModel caught exception ",
                e, " from ", elem);
            LogHolder.log(Log.DEBUG, e);
        }
        
        return result;
    }
    
    /**
     * Get the last-used element for this renderer.
     * 
     * @return latest element
     */
    public OperationElement getelemForRenderer()
    {
        return _elementForRenderer;
    }
    
    /**
     * Is the column searchable?
     * 
     * @return false.
     */
    public boolean isColumnSearchable()
    {
        return false; 
    }
    
    /**
     * Return the configured icon path for the given stamp comparison,
     * using the UNKNOWN path when the stamp comparison is null.
     * 
     * @param elem      element to get stamp comparison for
     * @param sc        stamp comparison
     */
    protected String getIconPath(OperationElement elem, StampComparison sc)
    {
        String result = null;
        try
        {
            if (sc == null)
            {
                // A null comparison uses the path stored under code 0, the UNKNOWN code used in
                // setIconKey.
                result = (String)_iconPathMap.get(StampComparison.UNKNOWN_INT);
            }
            else
            {
                result = (String)_iconPathMap.get(sc.getInt());
            }
        }
        catch (Exception e)
        {
            LogHolder.debug("StampComparisonColumnModel caught exception ",
                e, " from ", elem);
            LogHolder.log(Log.DEBUG, e);
        }
        return result;
    }
    
    /**
     * Return the icon path for the given stamp comparison.
     * A subclass may override this to provide an explicit mapping.
     * 
     * @param elem      element to get stamp comparison for
     * @param sc        stamp comparison
     */
    protected String getIconPathFromStampComparison(OperationElement elem,
        StampComparison sc)
    {
        // A subclass may override this to map comparisons to icon paths.
        return getIconPath(elem, sc);
    }

}
