package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.MasterComparable;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.ThreeState;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for use with MasterComparable column
 * 
 */
public class MasterComparableRenderer extends DefaultTableCellRenderer
{
    //Key for Bundle to... properties file
    private static final String ICON_UNKNOWN 
        = "com.solneno.cadpdm.gui.MasterComparableRenderer.iconUnknown";
    private static final String ICON_MASTER
        = "com.solneno.cadpdm.gui.MasterComparableRenderer.iconMaster";

    // Whether icons (below) have been set up
    private static boolean _iconsNeedInit = true;

    // Set of icons to be used by all rows - unknown master status, link to parent
    private static Icon _iconUnknown = null;
    private static Icon _iconMaster = null;
    
    // Whether to use the ultimate master rather than immediate.
    private boolean _useUltimate = false;
    
    /**
     * Create a default MasterComparable renderer for rendering the immediate
     * master's identifier.
     */
    public MasterComparableRenderer()
    {
        // Default is to show immediate master
        this(false);
    }
    
    /**
     * Create a MasterComparable renderer for rendering the master's
     * identifier.
     * 
     * @param useUltimate Whether to display ultimate master rather than
     *                    immediate master.
     */
    public MasterComparableRenderer(boolean useUltimate)
    {
        _useUltimate = useUltimate;
    }

    /**
     * Get the TableCellRendererComponent for display
     * 
     * @param table assigned JTable
     * @param value object to use for display
     * @param isSelected boolean indicating selected state
     * @param hasFocus boolean indicating focused state
     * @param row table row
     * @param column table column
     * @return Component to be used for display
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
        String str = "";
        Icon icon = null;
        int alignment = SwingConstants.LEFT;
        // Values that are not MasterComparable, including null, show as an empty cell with no icon
        // and left alignment.
        if (value instanceof MasterComparable)
        {
            MasterComparable mc = (MasterComparable)value;
            Object id = getIdentifierObject(mc);
            if (id != null)
            {
                // Example: a CADIdentifier is shown by its CAD name, and any other identifier by
                // its toString text.
                str = getIdentifierString(id);
            }

            // If the icons haven't been initialized, do that first. The
            // icons are static and shared by all instances.
            if (_iconsNeedInit) initIcons();

            // Set the icon based on the master parent status
            ThreeState hasParent = mc.hasMasterParent();
            // Unknown shows a marker icon, true shows the master icon, and false shows no icon.
            if (hasParent.isUnknown())
            {
                icon = _iconUnknown;
            }
            else if (hasParent.isTrue())
            {
                icon = _iconMaster;
            }

            // Determine alignment based on whether text is present or not
            if ((icon != null) && (str.length() == 0))
            {
                // Center icon-only cells.
                alignment = SwingConstants.CENTER;
            }
        }

        // Display the identifier string rather than the actual object value.
        Component result = super.getTableCellRendererComponent(table,
                str,
                isSelected,
                hasFocus,
                row,
                column);

        // Set the icon
        setIcon(icon);

        // hardcode icon/text gap to 1 pixel. This saves 1 px for the cell
        // when there are a lot of rows and keeps the display pretty tight.
        setIconTextGap(1);
        // Align text depending upon  icon state.
        setHorizontalAlignment(alignment);
        return result;
    }

    /**
     * Initialize the proper icons from values in the bundle
     */
    private void initIcons()
    {
        // Checked again here so that a direct call cannot reload icons that are already loaded.
        if (_iconsNeedInit)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            _iconUnknown = 
           GUIUtil.newImageIconFromResource(rb.getString(ICON_UNKNOWN));
            _iconMaster = 
            GUIUtil.newImageIconFromResource(rb.getString(ICON_MASTER));
            _iconsNeedInit = false;
        }
    }
    
    /**
     * Determine whether the renderer is displaying the ultimate master.
     * 
     * @return boolean where true means display the ultimate master, false
     *                  means display the immediate master.
     */
    public boolean isUltimateMaster()
    {
        return _useUltimate;
    }

    /**
     * Set the renderer to display the ultimate master or immediate master.
     * 
     * @param useUltimate pass true to show the ultimate master, false to
     *                 show the immediate master.
     */
    public void setUltimateMaster(boolean useUltimate)
    {
        _useUltimate = useUltimate;
    }
    
    /**
     * Get the object whose value is to be displayed, which is a common method
     * pulled out to allow for sub-classes to change the behavior without having
     * to override getTableCellRendererComponent(...).
     * 
     * @param mc the MasterComparable to get the desired object from.     
     * @return Object an object that represents the desired identifier. 
     */
    protected Object getIdentifierObject(MasterComparable mc)
    {
        // Return the ultimate master's identifier if that setting is used,
        // otherwise the immediate master's identifier.
        return isUltimateMaster() ? mc.getMasterIdentifier() : mc.getImmediateMasterIdentifier();
    }
    
    /**
     * Get the String representation of the identifier object - if it is a
     * CADIdentifier, then use that class's getCADName() method, otherwise
     * just use the regular the toString().
     *
     * @param id the identifier Object (may be a CADIdentifier or anything
     *             that implements toString()).
     * @return String the String representation of the identifier.
     */
    protected String getIdentifierString(Object id)
    {
       // The caller passes only non-null identifiers, so toString is never called on null here.
       if (id instanceof CADIdentifier) return ((CADIdentifier)id).getCADName();
       return id.toString();
    }
}
