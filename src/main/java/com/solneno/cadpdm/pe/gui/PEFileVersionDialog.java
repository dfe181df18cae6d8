package com.solneno.cadpdm.pe.gui;

import com.ptc.pfc.pfcModel.Model;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.IconHelper;
import com.solneno.cadpdm.pe.PECADFile;
import com.solneno.cadpdm.pe.PEModelHelper;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.FileUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Opens a dialog that enables the multiple file versions of a file to be displayed to the user.
 */
public class PEFileVersionDialog extends AbstractDialog
{
    /** Serial version unique identifier. */
    private static final long serialVersionUID = 1L;

    /** The normal gap used for between components. */
    private static final int HGAP = 2;

    /** The normal gap used for between components. */
    private static final int VGAP = 2;

    /** The resource bundle key to use for getting the dialog icon. */
    public static final String ICON_MINIMIZED = "com.solneno.cadpdm.pe.gui.PESimpRepDialog.iconMin";

    /** The resource bundle key to use for getting the translated label. */
    public static final String LABEL_TITLE = "com.solneno.cadpdm.pe.gui.PEFileVersionDialog.lblTitle";

    /** The resource bundle key to use for getting the translated label. */
    public static final String LABEL_OK = "com.solneno.cadpdm.pe.gui.PEFileVersionDialog.lblOK";

    /** The resource bundle key to use for getting the translated tooltip. */
    public static final String OK_TOOL_TIP = "com.solneno.cadpdm.pe.gui.PEFileVersionDialog.OKToolTip";

    /** The resource bundle key to use for getting the translated label. */
    public static final String LABEL_CANCEL = "com.solneno.cadpdm.pe.gui.PEFileVersionDialog.lblCancel";

    /** The resource bundle key to use for getting the translated label. */
    private static final String LABEL_VERSION = "com.solneno.cadpdm.pe.gui.PEFileVersionDialog.lblVersion";

    /** The resource bundle key to use for getting the translated label. */
    private static final String LABEL_DATE_TIME = "com.solneno.cadpdm.pe.gui.PEFileVersionDialog.lblDateTime";

    /** The element representing the Creo model. */
    private OperationElement _element = null;

    /** The resource bundle key to use for getting the translated date format for use in the table. */
    private static final String SIMPLE_DATE_FORMAT = "com.solneno.gui.JDateTimeButton.simpleDateFormate";// $NON-NLS-1$

    /** The version files of the element. */
    private File[] _versionFiles = null;

    /** Panel that contains version information. */
    private JPanel _versionPanel = null;

    /** The TableModel for the versions table. */
    private TableModel _versionTableDataModel = null;

    /** Table that displays version information. */
    private JTable _versiontable = null;

    /** A label to display the item name and icon. */
    private JLabel _itemLabel = null;

    private ListSelectionListener _tableListSelectListener = null;

    private Map<Integer, File> _rowToVersion = new HashMap<>();

    /**
     * Creates and initializes a new PEFileVersionDialog
     * 
     * @param elem The element for which we want to display versions.
     */
    public PEFileVersionDialog(OperationElement elem)
    {
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);

        _element = elem;

        createDialog();
    }

    /**
     * Create and initialize the Dialog for this instance of PEFileVersionDialog
     */
    private void createDialog()
    {
        // The fixed starting size is set before GUIUtil.center runs, so the dialog is centred at
        // this size.
        setSize(325, 200);
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        setIconImageFromResource(rb.getString(ICON_MINIMIZED));

        Container cp = getContentPane();

        cp.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = new Insets(VGAP, HGAP, VGAP, HGAP);

        int row = 0;

        // createVersionPanel builds the table, which reads _element, so _element must be assigned
        // before createDialog is called.
        _versionPanel = (JPanel)createVersionPanel();

        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        cp.add(_versionPanel, gbc);

        addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));

        getOKButton().setToolTipText(rb.getString(OK_TOOL_TIP));
        // OK stays disabled until the selection listener sees a selected row.
        getOKButton().setEnabled(false);

        GUIUtil.center(this);
    }

    /**
     * @see com.solneno.gui.AbstractDialog#validateModel()
     */
    @Override
    public boolean validateModel()
    {
        boolean result = false;

        int row = _versiontable.getSelectedRow();

        // Rows map to files by their position after the newest-first sort. With no row selected,
        // getSelectedRow returns -1, file is null and a PECADFile is built from null.
        File file = _rowToVersion.get(row);

        PECADFile peCADFile = new PECADFile(file);

        // A new object is never null, so once the constructor returns, the element's CAD file is
        // always replaced and the dialog accepts.
        if (peCADFile != null)
        {
            _element.setCADFile(peCADFile);
            result = true;
        }

        return result;
    }

    /**
     * Creates the table for displaying version selection.
     * 
     * @return The newly created table.
     */
    protected Component createVersionTable()
    {
        PECADFile cadFile = (PECADFile)_element.getCADFile();

        // The row count is taken from the array before sorting; sorting only reorders it, so every
        // file gets a row.
        _versionFiles = cadFile.getAssociatedFileVersions();
        _versionTableDataModel = new VersionTableModel(_versionFiles.length);

        _versiontable = new JTable(_versionTableDataModel);
        _versiontable.updateUI();
        _versiontable.setShowHorizontalLines(true);
        _versiontable.setShowVerticalLines(true);
        _versiontable.getTableHeader().setReorderingAllowed(false);
        _versiontable.setRowSelectionAllowed(true);
        _versiontable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _versiontable.setColumnSelectionAllowed(false);

        _versiontable.setBorder(null);

        JScrollPane sp = new JScrollPane();

        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The viewport preferred size comes from the table's size at this point, before any rows
        // are filled.
        _versiontable.setPreferredScrollableViewportSize(new Dimension(_versiontable.getPreferredSize()));
        _versiontable.doLayout();
        sp.getViewport().add(_versiontable);

        sp.setBorder(null);

        populateVersionTable();

        ListSelectionModel lsm = _versiontable.getSelectionModel();

        _tableListSelectListener = new ListSelectionListener()
        {
            /**
             * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
             */
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // The wait cursor covers every selection event, including adjusting ones that are
                // otherwise ignored.
                setCursor(new Cursor(Cursor.WAIT_CURSOR));

                // Only the final event of a selection gesture updates the OK button, so a drag
                // does not toggle it repeatedly.
                if (!e.getValueIsAdjusting())
                {
                    tableRowSelected(_versiontable.getSelectedRowCount() > 0);
                    getOKButton().setEnabled(_versiontable.getSelectedRowCount() > 0);
                }

                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        };

        lsm.addListSelectionListener(_tableListSelectListener);

        return sp;
    }

    /**
     * Called when the table selection changes; does nothing here.
     * 
     * @param selectionExists True if a row is selected.
     */
    public void tableRowSelected(boolean selectionExists)
    {

    }

    /**
     * Creates panel with table and label.
     * 
     * @return The newly created Panel.
     */
    private JComponent createVersionPanel()
    {
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = new Insets(VGAP, HGAP, VGAP, HGAP);

        // Next create and insert a label to the panel.

        _itemLabel = new JLabel();

        // Display the item name and icon over the version table.

        String itemName = _element.getCADIdentifier().getCADName();
        Icon icon = IconHelper.getIcon(_element.getCADIdentifier());

        _itemLabel.setIcon(icon);
        _itemLabel.setText(itemName);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        p.add(_itemLabel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        p.add(createVersionTable(), gbc);

        return p;
    }

    /**
     * Populates the table with the version files and their creation times.
     */
    private void populateVersionTable()
    {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        boolean foundInSessionModel = false;

        if (_element != null)
        {
            // Sort so latest version first.
            Arrays.sort(_versionFiles, Comparator.<File>comparingLong(File::lastModified).reversed());

            for (int ii = 0; ii < _versionFiles.length; ii++)
            {
                File file = _versionFiles[ii];
                _rowToVersion.put(ii, file);

                String fileName = file.getName();

                // Mark the file displayed in session (if any) with an asterisk.
                if (!foundInSessionModel)
                {
                    try
                    {
                        Model mdl = PEModelHelper.getModel(_element.getCADIdentifier());

                        if (mdl != null)
                        {
                            String path = PEModelHelper.getFileName(mdl);
                            File sessionFile = new File(path);

                            // File.equals compares path strings, not the file on disk, so the same
                            // file written under a differently formed path is not marked.
                            if (file.equals(sessionFile))
                            {
                                fileName += " *";
                                foundInSessionModel = true;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // A failure in the session lookup is only logged; the row is still shown
                        // without a marker and later rows try again.
                        LogHolder.log(Log.DEVELOPER_DEBUG, e);
                    }
                }

                // Column 0 holds the name, with a marker when it is the session file, for example
                // "part.prt.3 *".
                _versionTableDataModel.setValueAt(fileName, ii, 0);

                // make date time format according to locale

                FileTime fileTime = FileUtil.getCreationTime(file);
                // The date pattern comes from the resource bundle, so each locale can have its own
                // format; it is reread and a new formatter made for every row.
                String fmt = rb.getString(SIMPLE_DATE_FORMAT);
                SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
                // Creation time is shown, while the row order above comes from last-modified time,
                // so the dates shown may not be in order.
                String fileTimeStr = dateFormat.format(fileTime.toMillis());
                _versionTableDataModel.setValueAt(fileTimeStr, ii, 1);
            }

            _versiontable.repaint();
        }
    }

    /**
     * @see com.solneno.gui.AbstractDialog#getDialogComponent(java.lang.String)
     */
    @Override
    public Object getDialogComponent(String key)
    {
        Object result = null;

        // Keys that match no case return null. A null key makes the String switch throw
        // NullPointerException.
        switch (key)
        {
            case "VERSION_TABLE":
                result = _versiontable;
                break;

            case "BUTTON_OPEN":
                result = getOKButton();
                break;

            case "BUTTON_CANCEL":
                result = getCancelButton();
                break;
        }

        return result;
    }

    /**
     * The table data model for the versions table.
     * */
    private class VersionTableModel extends AbstractTableModel
    {
        /** Serial Version UID. */
        private static final long serialVersionUID = 1L;

        /**
         * Hashtable to maintain column values for each row.
         */
        private Hashtable<Point, Object> _lookup;

        /**
         * Rows in the table.
         */
        private final int _rows;

        /**
         * Columns in the table.
         */
        private final int _cols = 2;

        /**
         * Headers for the columns in the table.
         */
        private final String[] _headers;

        /**
         * Creates a model with the given number of rows.
         */
        public VersionTableModel(int rowCount)
        {
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String version = rb.getString(LABEL_VERSION);
            String dateTime = rb.getString(LABEL_DATE_TIME);

            // set the row number
            _rows = rowCount;

            // declare new hashtable
            _lookup = new Hashtable<Point, Object>();

            // set the headers for the JTable
            _headers = new String[] { version, dateTime };
        }

        /**
         * Returns the column count.
         */
        @Override
        public int getColumnCount()
        {
            return _cols;
        }

        /**
         * Returns the row count
         */
        @Override
        public int getRowCount()
        {
            return _rows;
        }

        /**
         * Returns the header
         */
        @Override
        public String getColumnName(int column)
        {
            return _headers[column];
        }

        /**
         * Returns the value at the given location.
         */
        @Override
        public Object getValueAt(int row, int col)
        {
            // Cells never set return null and show as empty.
            return _lookup.get(new Point(row, col));
        }

        /**
         * Sets the value at the given location.
         */
        @Override
        public void setValueAt(Object value, int row, int column)
        {
            // The row count can never be negative here, because it comes from an array length, so
            // the exception is never thrown. Writes outside the table are silently dropped, and
            // negative indices are not checked.
            if (_rows >= 0)
            {
                if (row < _rows && column < _cols)
                {
                    _lookup.put(new Point(row, column), value);
                }
            }
            else
                throw new IllegalArgumentException("Invalid row/column setting");//$NON-NLS-1$
        }
    }
}
