package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractTreeTableColumnModel;
import com.solneno.gui.TableHeaderRenderer;
import com.solneno.util.ObjectUtil;

import java.io.File;

import javax.swing.table.TableColumn;

/**
 * Model data for a CAD template table column.
 */
public class TemplateTableColumnModel extends AbstractTreeTableColumnModel
{

    /**
     * Tooltip for the table header renderer for this column.
     */
    private String _headerToolTip = null;

    /**
     * Constructor.
     *
     * @param name the name of the column.
     * @param clazz Class object associated with data rendered in this column.
     */
    public TemplateTableColumnModel(String name, Class clazz)
    {
        super(name, clazz, false);
    }

    /**
     * Creates a new <code>TableColumn</code> for this column
     *
     * @param modelIndex the index of the column in the model
     * @return newly created TableColumn object with default 'name' identifier
     */
    public TableColumn newTableColumn(int modelIndex)
    {
        // A negative preferred width means none was set on this column, so the width from Config
        // is used instead.
        TableColumn result = super.newTableColumn(modelIndex);
        Config cfg = ServiceManagerHolder.get().getConfig();
        if (getPreferredWidth() < 0)
        {
            result.setPreferredWidth(cfg.getTableColumnsWidth());
        }
        // Every column gets its own header renderer; the tooltip is only set when
        // getHeaderToolTipText returns non-empty text.
        TableHeaderRenderer r = new TableHeaderRenderer();
        result.setHeaderRenderer(r);
        String tip = getHeaderToolTipText();
        if (!ObjectUtil.isEmpty(tip))
        {
            r.setToolTipText(tip);
        }


        return result;
    }

    /**
     * Gets the value for this column out of the rowObject.
     *
     * @param rowObject  whose value(s) are to be displayed
     * @return  the value
     */
    public Object getValue(Object rowObject)
    {
        Object result = null;
        // Rows must be File objects; any other type throws ClassCastException. TemplateTableModel
        // catches it in getValueAt and logs it.
        result =
        getValueByTemplateFile((File)rowObject);

        return result;
    }

    /**
     * Gets the value for this column out of the File object.
     *
     * @param tFile  whose value(s) are to be displayed
     * @return  the value
     */
    protected Object getValueByTemplateFile(File tFile)
    {
        // The base class has no value; subclasses override this for each kind of column.
        return null;
    }

    /**
     * Gets the tool tip text for a given file object.
     * @param rowObject  the File object to retrieve tool tip text from
     * @return  the path of the file, or an empty string if rowObject is null
     */
    public String getToolTipText(Object rowObject)
    {
        String result = "";

        if (rowObject != null)
            result = ((File)rowObject).toString();

        return result;
    }

    /**
     * Accessor for header tool tip.
     * @return the header tool tip. If _headerToolTip field is not set,
     * returns the column name.
     */
    public String getHeaderToolTipText()
    {
        // Only null falls back to the column name. An empty string set here is kept, and
        // newTableColumn then sets no tooltip.
        String result = _headerToolTip;
        if (result == null)
        {
            result = getColumnName();
        }
        return result;
    }

    /**
     * Mutator for the header tool tip.
     *
     * @param text to set as tool tip
     */
    public final void setHeaderToolTipText(String text)
    {
        _headerToolTip = text;
    }
}
