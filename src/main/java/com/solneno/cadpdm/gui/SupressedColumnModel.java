package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.NonNullIconRenderer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.TableColumn;

/**
 * Provides TableColumn for elements being supressed.
 */
public class SupressedColumnModel
extends DefaultOperationCollectionColumnModel
{
    
    //=======================================================================
    // Shortcuts

    /**
     * Shortcut to Service Manager.
     */
    private static final ServiceManager sm =
        ServiceManagerHolder.get();
    
    /**
     * Shortcut to resource bundle.
     */
    private static final ResourceBundle rb =
        sm.getResourceBundle();

    //=======================================================================
    // Config keys

    /**
     * Column header icon.
     */
    private static final String ICON_TITLE =
        "com.solneno.cadpdm.gui.SupressedColumnModel.iconTitle";

    /**
     * Icon used when column is true -- supressed
     * */
    private static final String ICON_TRUE =
        "com.solneno.cadpdm.gui.SupressedColumnModel.iconTrue";
    
    /**
     * Column header label.
     */
    private static final String LABEL_TITLE =
        "com.solneno.cadpdm.gui.SupressedColumnModel.lblTitle";

    /**
     * Tool tip used when column is true -- supressed
     * */
    private static final String TOOLTIP_TRUE =
        "com.solneno.cadpdm.gui.SupressedColumnModel.tooltipTrue";
    
    //=======================================================================
    // Runtime settings
    
    /**
     * Column label.
     */
    private static final String labelTitle =
        rb.getString(LABEL_TITLE);
    
    /**
     * Tool tip used when the suppressed is set
     */
    private static final String True =
        rb.getString(TOOLTIP_TRUE);

    /**
     * Column header icon title.
     */
    private static final Icon iconTitle =
        GUIUtil.newImageIconFromResource(rb.getString(ICON_TITLE));
    
    /**
     *  Cell icon for SUPRESSED
     */
    private static final Icon iconTrue =
        GUIUtil.newImageIconFromResource(rb.getString(ICON_TRUE));
   
    //=======================================================================
    // Construction
    
    /**
     * Constructor.
     * Initializes the column's DefaultOperationCollectionColumnModel base.
     */
    public SupressedColumnModel()
    {
        // Resources are read in static initializers, so the service manager must be ready before
        // this class loads.
        super(labelTitle, iconTitle, String.class, false);
        
        // Special column controls
        
        setVisibleInTableView(false);
        
        setPreferredSortColumn(false);
    }

    /**
     * Data associated with the element
     * 
     * @param rowObject the CADRelation wrapped by this element
     * @return Boolean.TRUE if this CADRelation is suppressed
     * */
    public Object getValue(Object rowObject)
    {
        Object result = null;
        // Rows are assumed to be CADRelation objects; the value is TRUE only when suppressed and
        // null otherwise, so the renderer draws an icon only for suppressed rows.
        if (rowObject != null)
        {
            CADRelation supressed = (CADRelation) rowObject;
            if (supressed.isSuppressed())
            {
                result = Boolean.TRUE;
            }
        }
        return result;
    }

    /**
     * Tool tip associated with true and false values.
     * True means the component is supressed
     * @return configured tool tip if the CADRelation is suppressed,
     *         otherwise an empty string.
     */
    public String getToolTipText(Object rowObject)
    {
        // Unsuppressed rows get an empty string rather than null.
        String result = "";
        if (rowObject != null)
        {
            CADRelation supressed = (CADRelation) rowObject;
            if (supressed.isSuppressed())
            {
                result = True;
            }
        }
        return result;
    }
    
    /**
     * Create a new, generic table column for this column model.
     * Calculate optimum column width based on the header icon or title;
     * the preferred width is only set when none is configured.
     * 
     * @return new TableColumn
     */
    public TableColumn newTableColumn(int modelIndex)
    {
        TableColumn result = super.newTableColumn(modelIndex);
        NonNullIconRenderer renderer = new NonNullIconRenderer(iconTrue);
        // Calls result methods with no null check, unlike StampComparisonColumnModel, so super
        // must return a column.
        result.setCellRenderer(renderer);
        int w = 20;
        Icon icon = getIcon();
        Config cfg = ServiceManagerHolder.get().getConfig();
        
        // A header setting of 0 shows the icon. The width is the icon plus 4 pixels, and never
        // less than 20; for example a 16 pixel icon gives 20.
        if (cfg.getTableColumnsHeader() == Config.TABLE_COLUMNS_HEADER_ICON && icon != null)
        {
            int iconWidth = icon.getIconWidth() + 4;
            if (w < iconWidth)
            {
                w = iconWidth;
            }
        }
        else
        {
            Font f = renderer.getFont();
            if (f != null)
            {
                FontMetrics fm = renderer.getFontMetrics(f);
                String title = getColumnName();
                // In text headers the width is the title padded by two spaces on each side. This
                // may be below 20, and if there is no font it stays 20.
                w = fm.stringWidth("  " + title + "  ");
            }
        }
        if (getPreferredWidth() < 0)
        {
            result.setPreferredWidth(w);
        }
        // The max width is always applied, even when a configured preferred width is kept.
        result.setMaxWidth(w);
        return result;
    }

}
