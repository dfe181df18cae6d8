/*
 * Dialog that lists files under a root directory in a sortable tree table and hands the selected
 * rows to an import command. One instance is kept in a static field. display creates it on the
 * first call and activates it on the Swing event thread, re-running itself there through
 * invokeAndWait when called from another thread. Closing or cancelling disposes the instance and
 * clears the field, so the next display builds a new one. The Import button stays disabled until a
 * row is selected. Import converts the selected view rows to model rows, maps them to files and
 * passes them to a command found through the service manager.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.CurrentWorkspaceImportCommand;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JTreeTable;
import com.solneno.util.LogHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * User interface for importing the files from a directory.
 */
public class WorkspaceImportDialog extends AbstractDialog {
    /**
     * Serial version constant.
     */
    private static final long serialVersionUID = 1L;

    // constants
    /**
     * Constant representing horizontal gap. {@value}
     */
    private static final int HGAP = 2;

    /**
     * Constant representing vertical gap. {@value}
     */
    private static final int VGAP = 2;

    /**
     * Constant representing Import button. {@value}
     */
    public static final String LABEL_IMPORT = "com.solneno.cadpdm.gui.WorkspaceImportDialog.lblImport";

    /**
     * Constant representing Close button. {@value}
     */
    public static final String LABEL_CLOSE  = "com.solneno.cadpdm.gui.WorkspaceImportDialog.lblClose";

    /**
     * Constant representing Dialog Title. {@value}
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.WorkspaceImportDialog.lblTitle";

    /**
     * Name of the icon for select all option. {@value}
     */
    private static final String SELECT_ALL_ICON= "com.solneno.cadpdm.gui.WorkspaceImportDialog.iconSelectAll";

    /**
     * ToolTip Text for select all option. {@value}
     */
    private static final String SELECT_ALL_TOOL_TIP  = "com.solneno.cadpdm.gui.WorkspaceImportDialog.iconSelectAllToolTip";

    /**
     * Name of the icon for select none option. {@value}
     */
    private static final String SELECT_NONE_ICON = "com.solneno.cadpdm.gui.WorkspaceImportDialog.iconSelectNone";

    /**
     * ToolTip Text for select none button. {@value}
     */
    private static final String SELECT_NONE_TOOL_TIP = "com.solneno.cadpdm.gui.WorkspaceImportDialog.iconSelectNoneToolTip";

    /**
     * Key of the command for importing the selected files. {@value}
     */
    private static final String IMPORT_COMMAND_CLASS = "com.solneno.cadpdm.gui.WorkspaceImportDialog.importCommandClass";

    /**
     * Tool tip text evey time user hovers over import button. {@value}
     */
    private static final String IMPORT_BTN_TOOL_TIP  = "com.solneno.cadpdm.gui.WorkspaceImportDialog.importBtnToolTip";

    /**
     * Tool tip text every time user hovers over Close button. {@value}
     */
    private static final String CLOSE_BTN_TOOL_TIP  = "com.solneno.cadpdm.gui.WorkspaceImportDialog.closeBtnToolTip";

    /**
     * Dialog instance variable.
     */
    private static WorkspaceImportDialog _dialog = null;

    /**
     * Table reference variable.
     */
    private JTable _fileTable = null;

    /**
     * Button component for select all option.
     */
    private JButton _selectAll = null;

    /**
     * Button component for select none option.
     */
    private JButton _selectNone = null;

    /**
     * Dialog for OperationCollectionModel
     */
    private OperationCollectionDialog _opColDialog = null;

    /**
     * Component which handles whenever there is selection in table.
     */
    private ListSelectionListener _tableListSelectListener = null;

    /**
     * Table Data Model variable.
     */
    private FileCollectionModel _fileTableDataModel = null;

    /**
     * File reference variable.
     */
    private File _directory = null;

    /**
     * Constructor
     *
     * @param - directory - root directory.
     */
    public WorkspaceImportDialog(File directory, OperationCollectionDialog dialog) {
        // The title text comes from the resource bundle under LABEL_TITLE.
        super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
        // _directory must be set before createDialog, because createFileTable builds the file
        // model from it.
        _directory = directory;
        createDialog();
        // _opColDialog is assigned after the UI is built, and it is read only later, in okAction.
        _opColDialog = dialog;
    }

    /**
     * Creates and displays the dialog with the specified parameter.
     *
     * @param - directory - root directory.
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    public static void display(final File directory, final OperationCollectionDialog dialog)
            throws CADPDMException, InterruptedException, InvocationTargetException {
        // When an instance already exists, it is reused and the directory and dialog arguments of
        // this call are not applied to it.
        if (_dialog == null) {
            createDialog(directory, dialog);
        }

        // On the event thread the shared instance is activated directly. From any other thread,
        // the same call is replayed on the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            _dialog.activate();
        } else {
            Runnable doDisplay = new Runnable() {
                public void run() {
                    try {
                        // The replayed call runs on the event thread, so it takes the activate
                        // branch. Its exceptions are logged here and are not passed back to the
                        // original caller.
                        WorkspaceImportDialog.display(directory, dialog);
                    } catch (Exception e) {
                        LogHolder.log(e);
                    }
                }
            };

            // Blocks the calling thread until the event thread has run the replayed display call.
            SwingUtilities.invokeAndWait(doDisplay);
        }
    }

    /**
     * Creates the dialog.
     *
     * @param - directory - root directory.
     */
    private static synchronized void createDialog(File directory, OperationCollectionDialog dialog) throws CADPDMException {
        // The method is synchronized on the class, so two callers cannot both be inside this
        // assignment at once.
        _dialog = new WorkspaceImportDialog(directory, dialog);
        GUIUtil.center(_dialog);
    }

    /**
     * Creates graphical user interface component.
     */
    private void createDialog() {
        // Fixed initial size of 436 by 640 pixels. The centering at the end of this method uses
        // it.
        setSize(436, 640);
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        Container cp = this.getContentPane();
        cp.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        // Insets take top, left, bottom and right, so HGAP fills top and bottom and VGAP fills
        // left and right, giving a 2-pixel margin on every side.
        gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
        int row = 0;

        //JPanel for button panel
        JPanel buttonPanel = (JPanel) createButtonPanel();
        // The select buttons sit in row 0, pushed to the right edge.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        cp.add(buttonPanel, gbc);

        // The file panel is in row 1 with both weights set to 1.0, so it absorbs all extra space
        // when the dialog is resized.
        JPanel filePanel = (JPanel) createFilePanel();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        cp.add(filePanel, gbc);

        // Import stays disabled until the table's selection listener sees at least one selected
        // row.
        addStandardButtons(rb.getString(LABEL_IMPORT), rb.getString(LABEL_CLOSE));
        getOKButton().setToolTipText(rb.getString(IMPORT_BTN_TOOL_TIP));
        getCancelButton().setToolTipText(rb.getString(CLOSE_BTN_TOOL_TIP));
        getOKButton().setEnabled(false);
        GUIUtil.center(this);
    }

    /**
     * Creates SelectAll and SelectNone buttons.
     */
    private JComponent createButtonPanel() {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
        gbc.fill = GridBagConstraints.BOTH;
        // The maximum size is pinned to the icon's size so that BoxLayout does not stretch the
        // button along the row.
        Icon icon = IconHelper.getIcon( SELECT_ALL_ICON );
        _selectAll = new JButton(icon);
        _selectAll.setToolTipText(rb.getString(SELECT_ALL_TOOL_TIP));
        _selectAll.setBorder(BorderFactory.createTitledBorder(""));
        _selectAll.setContentAreaFilled(false);
        Dimension d1 = new Dimension
            ( icon.getIconWidth(), icon.getIconHeight() );
        _selectAll.setMaximumSize( d1 );
        _selectAll.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selecting all rows fires the selection listener, which enables Import when the
                // table has rows.
                _fileTable.selectAll();
            }
        } );
        p.add(_selectAll, gbc);
        // A fixed 5-pixel horizontal gap separates the two buttons.
        p.add(Box.createRigidArea(new Dimension(5, 0)));
        gbc.gridx = 1;
        _selectNone = new JButton();
        Icon icon2 = IconHelper.getIcon( SELECT_NONE_ICON );
        _selectNone.setIcon( icon2 );
        Dimension d = new Dimension( icon2.getIconWidth(), icon2.getIconHeight() );
        _selectNone.setMaximumSize(d);
        _selectNone.setToolTipText(rb.getString(SELECT_NONE_TOOL_TIP));
        _selectNone.setBorder(BorderFactory.createTitledBorder(""));
        _selectNone.setContentAreaFilled(false);
        _selectNone.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing the selection fires the listener, which disables Import again.
                _fileTable.clearSelection();
            }
        } );
        p.add(_selectNone, gbc);
        return p;
    }

    /**
     * Creates graphical component for file table. 
     */
    private JComponent createFilePanel() {
        // The table gets a grid cell with full weight in both directions, so it fills the panel.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(HGAP, VGAP, HGAP, VGAP);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        p.add(createFileTable(), gbc);
        return p;
    }

    /**
     * Creates graphical component for file table.
     *
     * @return table component object for file table.
     */
    protected Component createFileTable() {
        // The table shows three columns: file type, name and last-modified date.
        FileCollectionColumnModel[] fileTableColumns = {new FileModelTypeColumn(), new FileModelNameColumn(),
              new FileLastModifiedDateColumn()
           };

        // The file model is built from the root directory, which the constructor sets before this
        // method runs.
        _fileTableDataModel = new FileCollectionModel(fileTableColumns, _directory);
        _fileTable = new JTreeTable(_fileTableDataModel, _fileTableDataModel.getTableColumnModel());
        _fileTable.setShowHorizontalLines(false);
        _fileTable.setShowVerticalLines(true);
        _fileTable.getTableHeader().setReorderingAllowed(false);
        _fileTable.getTableHeader().setBackground(new Color(200, 200, 200));
        _fileTable.setRowSelectionAllowed(true);
        _fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _fileTable.setColumnSelectionAllowed(false);
        _fileTable.setBorder(null);
        // Sorting is turned on, so view row indices can differ from model indices. okAction
        // converts them for this reason.
        _fileTable.setAutoCreateRowSorter(true);
        JScrollPane sp = new JScrollPane();
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The viewport's preferred size is the table's preferred size at creation and is not
        // updated afterwards.
        _fileTable.setPreferredScrollableViewportSize(new Dimension(_fileTable.getPreferredSize()));
        _fileTable.doLayout();
        sp.getViewport().add(_fileTable);
        sp.setBorder(null);

        ListSelectionModel lsm = _fileTable.getSelectionModel();
        _tableListSelectListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                WorkspaceImportDialog.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                // Events that are still adjusting are skipped, so the button state is updated once
                // per finished selection change. The wait cursor is set and reset either way.
                if (!e.getValueIsAdjusting()) {
                    // Calls the hook with whether any row is selected, and then enables Import
                    // only in that case.
                    tableRowSelected(_fileTable.getSelectedRowCount() > 0);
                    WorkspaceImportDialog.this.getOKButton().setEnabled(_fileTable.getSelectedRowCount() > 0);
                }

                WorkspaceImportDialog.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        };
        lsm.addListSelectionListener(_tableListSelectListener);
        return(sp);
    }

    /**
     * Cancels the activation of the dialog.
     */
    protected void cancelAction() {
        // Works on the shared static instance rather than on this. Clearing the field makes the
        // next display create a new dialog.
        _dialog.dispose();
        _dialog = null;
    }

    /**
     * Closes the dialog.
     */
    public void close() {
        // After the base class close runs, the shared instance is disposed and the field is
        // cleared, as in cancelAction.
        super.close();
        _dialog.dispose();
        _dialog = null;
    }

    /**
     * Import Button even handler.
     */
    protected void okAction() {
        // Rows come back as view indices. For example, after a descending sort, view row 0 can be
        // model row 5, so each index is converted before the model is asked for files.
        int[] tableIndices = _fileTable.getSelectedRows();
        ArrayList modelIndices = new ArrayList();

        for (int i = 0; i < tableIndices.length; i++) {
            modelIndices.add(_fileTable.convertRowIndexToModel(tableIndices[i]));
        }

        ArrayList filesSelectedForCopy = _fileTableDataModel.getSelectedFiles(modelIndices);
        // The command is found by the bundle key and cast, so the mediator registered under that
        // key must be a CurrentWorkspaceImportCommand.
        CurrentWorkspaceImportCommand cmd = (CurrentWorkspaceImportCommand) ServiceManagerHolder.get().getMediator(IMPORT_COMMAND_CLASS);
        // Hands over the selected files, a true flag, the root directory, the owner dialog and the
        // shared dialog instance before the command executes.
        cmd.initializeCommandParameter(filesSelectedForCopy, true, _directory, _opColDialog, _dialog);
        cmd.execute();
    }

    /**
     * This method called whenever erow gets selected.
     */
    public void tableRowSelected(boolean selectionExists) {
    }

    /**
     * Retrieves dialog component value based on key value passed.
     *
     * @param - key of the UI component.
     * @return UI component object.
     */
    public Object getDialogComponent(String key) {
        // Any key not listed below, including null handling left to the switch, leaves the result
        // null.
        Object result = null;

        switch (key) {
        case "BUTTON_SELECT_ALL":
            result = _selectAll;

            break;

        case "BUTTON_SELECT_NONE":
            result = _selectNone;

            break;

        case "BUTTON_IMPORT":
            // _btnOK and _btnCancel are inherited button fields. They hold the Import and Close
            // buttons that addStandardButtons created.
            result = _btnOK;

            break;

        case "BUTTON_CANCEL":
            result = _btnCancel;

            break;

        // This key returns the file table itself.
        case "VERSION_TABLE":
            result = _fileTable;

            break;

        default:
            break;
        }

        return result;
    }
}
