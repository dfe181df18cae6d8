package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractTreeTableColumnModel;
import com.solneno.gui.AbstractTreeTableModel;
import com.solneno.gui.JLabelRenderer;
import com.solneno.gui.JTreeTable;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ReverseComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A model for the template table.
 */
public class TemplateTableModel extends AbstractTreeTableModel
{
    /**
     * Template files of the data model.
     */
    private File[] _temfiles = null;

    /**
     * Model implementation for column properties.
     */
    private AbstractTreeTableColumnModel[] _modelColumns = null;

    /**
     * Implementation of TableColumnModel to handle column properties.
     */
    private TableColumnModel _tableColumnModel = null;

    ///////////////////////////// Resource Bundle Keys ////////////////////////
    /**  - Template Filename label. */
    private static final String LABEL_TEMPLATE_FILENAME =
        "com.solneno.cadpdm.gui.TemplateTableModel.lblTemplateName";

    /**  - Template Filetype label. */
    private static final String LABEL_TEMPLATE_TYPE =
        "com.solneno.cadpdm.gui.TemplateTableModel.lblTemplateType";

    /**  - Column Header tooltip */
    private static final String TOOLTIP_HEADER
        = "com.solneno.cadpdm.gui.TemplateTableModel.tooltipHdr";

    /** - Title of the icon column. */
    private static final String LABEL_TITLE
        = "com.solneno.cadpdm.gui.TemplateTableModel.lblTitle";



    /**
     * Default constructor.
     * @param files is the files to display.
     */
    public TemplateTableModel(File[] files)
    {
        // The root object is only a placeholder, because this model is a flat list and never shows
        // a tree.
        super(new Object());
        _temfiles = new File[files.length];
        // The array passed in is kept as is, not copied, so sorting reorders the caller's array.
        // The null check in getRowCount cannot help here, because files.length above already
        // throws on null.
        _temfiles = files;
        _modelColumns = createTemplateColumnModels();
        _tableColumnModel = new DefaultTableColumnModel();
        for (int i = 0; i < _modelColumns.length; i++)
        {
            // Each column gets its index in _modelColumns as its model index, so the order in
            // createTemplateColumnModels sets both display order and getValueAt lookup.
            TableColumn c = _modelColumns[i].newTableColumn(i);
            if (c == null) c = new TableColumn(i);

            if (c.getHeaderValue() == null)
                c.setHeaderValue(_modelColumns[i].getColumnName());
            _tableColumnModel.addColumn(c);
        }
    }

    /**
     * Returns the number of columns in the model.
     *
     * @return the number of columns in the model.
     */
    public int getColumnCount()
    {
        return _modelColumns.length;
    }

    /**
     * Returns the number of templates.
     *
     * @return  the number of templates
     */
    public int getRowCount()
    {
        return _temfiles == null ? 0 : _temfiles.length;
    }

    /**
     * Returns the value for the cell at col and row.
     *
     * @param   row    the row whose value is to be looked up
     * @param   col    the column whose value is to be looked up
     * @return  the value Object at the specified cell
     */
    public Object getValueAt(int row, int col)
    {
        // Negative rows are not checked and would throw ArrayIndexOutOfBoundsException.
        if (_temfiles != null && row < _temfiles.length)
        {
            return getValueAt(_temfiles[row], col);
        }
        return null;
    }



    /**
     * Gets the table column model that contains the columns of this
     * table model.
     *
     */
    public TableColumnModel getTableColumnModel()
    {
        return _tableColumnModel;
    }


    /**
     * Returns true if the tree structure should be visible.
     *
     * @return always false
     */
    public boolean isTreeVisible()
    {
        return false;
    }

    /**
     * Does nothing; the tree structure is never shown.
     *
     */
    public void setTreeVisible(boolean visible)
    {
    }

    /**
     * Overridden as abstract in base class.
     *
     * @return null
     */
    public Object getChild(Object parent, int index)
    {
        return null;
    }

    /**
     * Overridden as abstract in base class.
     *
     * @return 0
     */
    public int getChildCount(Object parent)
    {
        return 0;
    }

    /**
     * Assumes that column at columnIndex displays a property of the rowObject.
     *
     * @param node whose value is returned
     * @param columnIndex index in column model
     * @return if column model supplies value object, returns object, otherwise
     * a null is returned.
     */
    public Object getValueAt(Object node, int columnIndex)
    {
        Object result = null;
        try
        {
            // Any failure inside a column, such as a bad cast or a missing CAD type, is logged and
            // shows as a null cell instead of stopping the table from painting.
            result = _modelColumns[columnIndex].getValue(node);
        } catch (Exception e)
        {
            LogHolder.debug("Error in getValue: ", e);
            LogHolder.log(Log.DEBUG, e);
        }
        return result;
    }

    /**
     * Returns tool tip for column property and row item.
     *
     * @param table table for which the tooltip is being retrieved
     * @param rowIndex row in table
     * @param columnIndex column in the table
     * @return the tool tip to display for a given column
     */
    public String getToolTipText(JTreeTable table, int rowIndex, int columnIndex)
    {
        String result = null;
        // Unlike getValueAt, this has no null or range check; an index out of range throws before
        // the try block.
        Object node = _temfiles[rowIndex];
        try
        {
            result = _modelColumns[columnIndex].getToolTipText(node);
        } catch (Exception e)
        {
            LogHolder.debug("Error in getToolTipText: ", e);
            LogHolder.log(Log.DEBUG, e);
        }
        return result;
    }

    /**
     * Set the files and fire a tree structure change.
     */
    public void setFiles(File[] files)
    {
        _temfiles = files;
        // Both tree and table listeners are told, since JTreeTable may listen as either.
        fireTreeStructureChanged(this, new Object[] {new Object()});
        fireTableDataChanged();
    }

    public File[] getFiles() {
        return _temfiles;
    }

     /**
     * Returns true because this table model shows sort arrows.
     *
     * @return true
     */
    public boolean canDisplaySortArrows() {
        return true;
    }

    /**
     * Sorts the table rows based on text order specified by the column's
     * comparator.
     *
     * @return true if this table model's rows were sorted.
     */
    public boolean sortTableRows()
    {
        boolean changed = false;
        // getSortColumnIndex must be within 0 to 2; a column without a comparator leaves the row
        // order unchanged and returns false.
        Comparator cmp =
            _modelColumns[getSortColumnIndex()].getComparator();
        if ((cmp != null) && (_temfiles != null))
        {
            if (!isSortColumnAscending())
                cmp = new ReverseComparator(cmp);
            // This sorts _temfiles in place, which is also the array returned by getFiles and
            // given to the constructor or setFiles.
            Arrays.sort(_temfiles, cmp);
            fireTableDataChanged();
            changed = true;
        }
        return changed;
    }


    /**
     * Builds three columns in a fixed order: CAD type icon, name without extension, then
     * extension.
     */
    private AbstractTreeTableColumnModel[] createTemplateColumnModels()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        final String lTN = rb.getString(LABEL_TEMPLATE_FILENAME);
        final String lTT = rb.getString(LABEL_TEMPLATE_TYPE);

        // Column1 is the icon column
        AbstractTreeTableColumnModel col1 =
                new FileTypeIconColumnModel(
                ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
                CADType.class);

        AbstractTreeTableColumnModel col2 = new FileNameColumnModel(lTN, String.class);
        AbstractTreeTableColumnModel col3 = new FileTypeColumnModel(lTT, String.class);

        AbstractTreeTableColumnModel[] templatecolumns = {col1, col2, col3};
        return templatecolumns;
    }

    /**
     * Icon column model for templates. Value is the CAD type of the template.
     */
    private class FileTypeIconColumnModel extends TemplateTableColumnModel
    {
        /** Constructor */
        public FileTypeIconColumnModel(String name, Class clazz)
        {
            super(name, clazz);
            setHeaderToolTipText(ServiceManagerHolder.get().getResourceBundle().getString(TOOLTIP_HEADER));
        }

        /**
         * Creates a new <code>TableColumn</code> for this column.
         *
         * @param modelIndex the index of the column in the model
         * @return newly created TableColumn object with default 'name' identifier
         */
        public TableColumn newTableColumn(int modelIndex)
        {
            TableColumn result = super.newTableColumn(modelIndex);

            // Fixed at 20 pixels and not resizable, so the column is just wide enough for the type
            // icon.
            result.setPreferredWidth(20);
            result.setResizable(false);

            TableCellRenderer r = new JLabelRenderer()
            {
                public Icon getIconFromValue(Object value)
                {
                    // A null CAD type shows as an empty cell rather than failing in IconHelper.
                    return (value == null) ? null :
                        IconHelper.getIcon((CADType)value);
                }
            };
            result.setCellRenderer(r);
            return result;
        }

        /**
         * Returns the CAD type for display as an icon.
         * @param rowObject template file to examine.
         * @return CAD type associated with the template.
         */
        public Object getValueByTemplateFile(File rowObject)
        {
            Object result = null;
            ServiceManager sm = ServiceManagerHolder.get();
            // Looks up the type on each call through the current ServiceManager; nothing is cached
            // per file.
            CADType cadType = sm.getCADOperationHandler().getTemplateType(rowObject);
            result = cadType;

            return result;
        }



        /**
         * Returns the string form of the row object as the tooltip.
         * @param rowObject File object to generate message from.
         * @return get message from row object
         */
        public String getToolTipText(Object rowObject)
        {
            String result = "";

            if (rowObject != null)
                    result = rowObject.toString();

            return result;
        }

    }

        /**
         * Template Type column model. Value is the file extension.
         */
        private class FileTypeColumnModel extends TemplateTableColumnModel
        {
            /** Constructor */
            public FileTypeColumnModel(String name, Class clazz)
            {
                super(name, clazz);
            }


            /**
             * Returns the template file extension.
             * @param rowObject file object to be examined for the file type.
             * @return template file type
             */
            public Object getValueByTemplateFile(File rowObject)
            {
                Object result = null;

                // Only the name is split, not the full path, so index 1 is the extension of the
                // last path part.
                String[] path =
                    FileUtil.pathAndExtension(rowObject.getName());
                    String filetype = path[1];

                    result = filetype;


                return result;
            }


        }

     /**
     * Template Name data column. Value is the file name without extension.
     */
    private class FileNameColumnModel extends TemplateTableColumnModel
    {
        /** Constructor */
        public FileNameColumnModel(String name, Class clazz)
        {
            super(name, clazz);
        }

        /**
         * Creates a new <code>TableColumn</code> for this column
         *
         * @param modelIndex the index of the column in the model
         * @return newly created TableColumn object with default 'name' identifier
         */
        public TableColumn newTableColumn(int modelIndex)
        {
            TableColumn result = super.newTableColumn(modelIndex);
            // This fixed width always replaces the width set from Config in the base class.
            int w = 250;
            result.setPreferredWidth(w);
            return result;
        }

        /**
         * Returns the template file name without extension.
         * @param rowObject to be examined for the template name.
         * @return template filename
         */
        public Object getValueByTemplateFile(File rowObject)
        {
            Object result  = null;
        String[] path =
                    FileUtil.pathAndExtension(rowObject.getName());
            String name = path[0];
            result = name;
            return result;
        }
    }
}
