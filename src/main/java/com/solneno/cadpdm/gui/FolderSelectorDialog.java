package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOABracketHelper;
import com.solneno.gui.AbstractDialog;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;
import com.solneno.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class provides the capability to select a folder in a PLM system.
 *
 */
public class FolderSelectorDialog extends AbstractDialog implements TreeSelectionListener {

    /* These property keys define the resource bundle entry that is used for the dialog title */
    private final static String SELECT_FOLDER = "com.solneno.cadpdm.gui.FolderSelectorDialog.lblSelectFolder";

    private final static String OK = "com.solneno.cadpdm.gui.FolderSelectorDialog.lblOK";

    private final static String CANCEL = "com.solneno.cadpdm.gui.FolderSelectorDialog.lblCancel";

    /*
     * These property keys define the resource bundle entry that is used for the
     * various button labels
     */
    private final static String NEW_FOLDER = "com.solneno.cadpdm.gui.FolderSelectorDialog.lblNewFolder";
    /*
     * Not used: folders are renamed by editing the tree node
     */
    private final static String RENAME_FOLDER = "com.solneno.cadpdm.gui.FolderSelectorDialog.lblRenameFolder";

    private final static String REFRESH = "com.solneno.cadpdm.gui.FolderSelectorDialog.lblRefresh";

    /* Property keys for resource bundle entries for button tool tips */
    private final static String TOOLTIP_NEW_FOLDER = "com.solneno.cadpdm.gui.FolderSelectorDialog.tooltipNewFolder";

    private final static String TOOLTIP_REFRESH = "com.solneno.cadpdm.gui.FolderSelectorDialog.tooltipRefresh";

    /*
     * The property key for a resource bundle entry that is used for the alert message when
     * you don't have write access to the selected folder
     */
    private final static String MSG_WRITE_ACCESS_FOLDER = "com.solneno.cadpdm.gui.FolderSelectorDialog.msgNoAccessToFolder";

    private FolderTreeNode _selectedNode = null;

    private FolderTreeNode _rootNode = null;

    private FolderTreeNode _dummyNode = null;

    private String _dummyNodeName = "Teamcenter"; //PLM System Name

    /*
     * Used in the case of a cancel to put the JTree back to the way it was before user
     * started fiddling with it.
     */
    private TreePath _savedPath = null;

    private JTree _tree = null;

    private FolderSelectorModel _fsm = null;

    /*
     * This button is kept as a member so it can be enabled & disabled when the selected
     * node changes.
     */
    JButton _newFolderButton = null;

    /**
     * Constructor that allows the parent to be set to a Dialog.
     *
     * @param parent the parent dialog
     * @param fsm the FolderSelectorModel object that "backs" this dialog
     * @throws CADPDMException
     */
    public FolderSelectorDialog(Dialog parent, FolderSelectorModel fsm) throws CADPDMException {

        // The title is looked up before the null check below, so a missing resource entry fails
        // first.
        super(parent, ServiceManagerHolder.get().getResourceBundle().getString(SELECT_FOLDER), true);

        if (fsm == null) {
            throw new ProgrammerException("Null FolderSelectorModel");
        }
        _fsm = fsm;

        // The dummy node shows the PLM system name as a synthetic top level above the real root
        // folder; only this constructor creates it.
        _dummyNode = new FolderTreeNode(new String(_dummyNodeName), null, _fsm);
        _rootNode = new FolderTreeNode(_fsm.getRootFolder(), _dummyNode, _fsm);
        // The root's parent is the dummy node, so paths to real folders start with the dummy node
        // in the Dialog case.
        _dummyNode.insert(_rootNode, 0);

        createDialog();
    }

    /**
     * Constructor that allows the parent to be set to a Frame.
     *
     * @param parent the parent frame
     * @param fsm the FolderSelectorModel "backing" this dialog
     * @throws CADPDMException
     */
    public FolderSelectorDialog(Frame parent, FolderSelectorModel fsm) throws CADPDMException {

        super(parent, ServiceManagerHolder.get().getResourceBundle().getString(SELECT_FOLDER), true);

        if (fsm == null) {
            throw new ProgrammerException("Null FolderSelectorModel");
        }
        _fsm = fsm;

        _rootNode = new FolderTreeNode(_fsm.getRootFolder(), null, _fsm);

        createDialog();
    }

    /**
     * Should only be called from the constructor. Actually builds the dialog.
     */
    private void createDialog() {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        // without a dummy node the real root folder is the tree root
        _tree = new JTree(_dummyNode != null ? _dummyNode : _rootNode);
        JScrollPane sp = new JScrollPane();
        GridBagConstraints gbc = new GridBagConstraints();
        Container cp = getContentPane();
        DefaultTreeCellRenderer tsRender = new DefaultTreeCellRenderer();

        int row = 0;
        setSize(350, 350);

        // layout the content pane
        cp.setLayout(new GridBagLayout());

        // add the button row
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        cp.add(createButtonRow(), gbc);

        TreeSelectionModel tsModel = _tree.getSelectionModel();
        tsModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        _tree.setEditable(true);
        _tree.setRootVisible(true);
        _tree.addTreeSelectionListener(this);
        _tree.setInvokesStopCellEditing(true);
        tsRender.setLeafIcon(tsRender.getClosedIcon());
        // Row 1 is the real root folder when the dummy node is shown, so the first level of real
        // folders opens at once.
        _tree.expandRow(1);
        _tree.setCellRenderer(tsRender);

        /*
         * This MouseListener is here to ignore any single clicks on folders that can't be
         * selected.
         */
        _tree.addMouseListener(new MouseInputAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A click on empty space or on a folder the model refuses to select clears both
                // the tree selection and the remembered node.
                boolean clear = false;
                TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    Object[] pathComps = path.getPath();
                    // The display path is updated on every click that hits a node, even when the
                    // folder cannot be selected.
                    _fsm.setFolderPathDisplay(pathComps);
                }

                if (path == null) {
                    clear = true;
                }
                else {
                    FolderTreeNode ftn = (FolderTreeNode) path.getLastPathComponent();
                    if (!_fsm.isSelectAllowed(ftn.getFolder())) {
                        clear = true;
                    }
                }
                if (clear) {
                    _tree.clearSelection();
                    _selectedNode = null;
                }
            }
        });

        // set up the tree viewer
        sp.getViewport().add(_tree);

        // add the tree panel
        gbc.gridx = 0;
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        // The tree takes all the extra vertical space while the button row above keeps its
        // preferred height.
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        cp.add(sp, gbc);

        addStandardButtons(rb.getString(OK), rb.getString(CANCEL));
    }

    /**
     * Creates the row of buttons.
     *
     * @return Button Row panel.
     */
    private Component createButtonRow() {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        JPanel bRow = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        int col = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;

        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;

        /**
         * Create the add button, if it's allowed.
         */
        if (_fsm.isCreateAllowed()) {
            gbc.gridx = col++;
            _newFolderButton = new JButton(rb.getString(NEW_FOLDER));
            // Tool tips are set only when the service manager reports isSwim.
            if (sm.isSwim()) {
                _newFolderButton.setToolTipText(rb.getString(TOOLTIP_NEW_FOLDER));
            }
            _newFolderButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    FolderTreeNode newNode;
                    /*
                     * If there is no selected node, then assume that we are adding to the
                     * root node
                     */
                    FolderTreeNode parentNode = _selectedNode;
                    if (parentNode == null) {
                        parentNode = _rootNode;
                    }
                    Object parentFolder = parentNode.getFolder();
                    Object newFolder = null;
                    newNode = null;

                    try {
                        /*
                         * Call getChildCount to ensure children are all loaded
                         */
                        parentNode.getChildCount();

                        String name = rb.getString(NEW_FOLDER);
                        // The new folder gets the button label as its initial name; the user may
                        // rename it in the editor opened below.
                        newFolder = _fsm.createFolder(parentFolder, name);
                        /*
                         * Causes children of this folder to be "refreshed"
                         */
                        _fsm.refreshFolder(parentFolder);
                        // The node is built after refreshFolder so that the model's cached
                        // children already include the new folder.
                        newNode = new FolderTreeNode(newFolder, parentNode, _fsm);

                        /*
                         * Add the newly created folder to the tree.
                         */
                        int index = parentNode.getChildCount();
                        parentNode.insert(newNode, index);
                        ((DefaultTreeModel) _tree.getModel()).nodesWereInserted(parentNode, new int[] { index });

                        /*
                         * Allow the created folder to be renamed by entering "edit" mode
                         */
                        if (_fsm.isRenameAllowed()) {
                            // The selection path is used as the parent path, since the button acts
                            // on the selected node.
                            TreePath path = _tree.getSelectionPath();
                            if (path == null) {
                                /*
                                 * Deal with the case of adding to the top level
                                 */
                                if (_dummyNode != null) {
                                    path = new TreePath(_dummyNode);
                                    path = path.pathByAddingChild(_rootNode);
                                }
                                else {
                                    path = new TreePath(_rootNode);
                                }
                            }
                            path = path.pathByAddingChild(newNode);
                            _tree.startEditingAtPath(path);
                        }
                    }
                    catch (CADPDMException e) {
                        sm.getAlertHandler().alert(e, null);
                        // A failure is shown to the user and logged; the tree keeps whatever was
                        // inserted before the exception.
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
            });
            bRow.add(_newFolderButton, gbc);
        }

        /**
         * Create the refresh button, if it's allowed.
         */
        if (_fsm.isRefreshAllowed()) {
            gbc.gridx = col++;
            JButton refreshButton = new JButton(rb.getString(REFRESH));
            if (sm.isSwim()) {
                refreshButton.setToolTipText(rb.getString(TOOLTIP_REFRESH));
            }
            refreshButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    FolderTreeNode node = null;

                    try {
                        node = _selectedNode;
                        // if nothing is selected, refresh the root folder
                        if (node == null) {
                            node = _rootNode;
                        }

                        /* Don't allow a refresh of the dummy root node */
                        if (node != _dummyNode) {
                            // Closing and reopening the outer SOA bracket discards server-side
                            // state held in it before the folder is reloaded.
                            SOABracketHelper.closeOuterBracket();
                            SOABracketHelper.openOuterBracket();
                            node.refresh();
                        }
                    }
                    catch (CADPDMException e) {
                        sm.getAlertHandler().alert(e, null);
                        LogHolder.log(Log.DEBUG, e);
                    }
                    // The model is reloaded even when the refresh threw, so the view matches the
                    // node's children that were cleared.
                    if (node != null && node != _dummyNode) {
                        ((DefaultTreeModel) _tree.getModel()).reload(node);
                    }
                }
            });
            bRow.add(refreshButton, gbc);
        }

        return bRow;
    }

    /**
     * Returns the FolderSelectorModel for extracting selected information for example.
     *
     * @return the FolderSelectorModel
     */
    public FolderSelectorModel getFolderSelectorModel() {
        return _fsm;
    }

    /**
     * Gets the path that's been selected.
     *
     * @return an array of Folders that represents the path selected. The index of the
     *         selected folder is [n-1].
     */
    public Object[] getSelectedPath() {
        // An empty array is returned rather than null when nothing is selected.
        Object[] result = null;
        TreePath path = _tree.getSelectionPath();
        if (path != null) {
            int n = path.getPathCount();
            result = new Object[n];
            // In the Dialog case element 0 is the dummy node's folder, which is the PLM system
            // name string.
            for (int i = 0; i < n; i++) {
                FolderTreeNode ftn = (FolderTreeNode) path.getPathComponent(i);
                result[i] = ftn.getFolder();
            }
        }
        if (result == null) {
            result = new Object[0];
        }
        return result;
    }

    /**
     * Gets the selected Folder object.
     *
     * @return the selected Folder.
     */
    public Object getSelectedFolder() {
        Object result = null;
        if (_selectedNode != null) {
            result = _selectedNode.getFolder();
        }
        return result;
    }

    /**
     * Gets one of the dialog's components.
     *
     * @param key the type of component ("TREE" or "BUTTON_NEW_FOLDER").
     * @return an Object that is cast to the expected type.
     */
    @Override
    public Object getDialogComponent(String key) {
        Object result = null;
        // Unknown keys return null; BUTTON_NEW_FOLDER is also null when creating folders is not
        // allowed.
        switch (key) {
        case "TREE":
            result = _tree;
            break;
        case "BUTTON_NEW_FOLDER":
            result = _newFolderButton;
            break;
        }
        return result;
    }

    /**
     * Gets the name of the selected Folder. Convenience method that uses the FSM to
     * retrieve the name of the selected Folder.
     *
     * @return the name of the selected Folder.
     */
    public String getSelectedFolderName() {
        // An empty name is returned when nothing is selected or the lookup fails.
        String result = "";
        Object f = getSelectedFolder();
        if (f != null) {
            try {
                result = _fsm.getFolderName(f);
            }
            catch (CADPDMException e) {
                ServiceManagerHolder.get().getAlertHandler().alert(e, null);
                LogHolder.log(Log.DEBUG, e);
            }
        }
        return result;
    }

    /**
     * Sets whether the root node should be shown or not. Root handles are shown only when
     * the root node is hidden.
     *
     * @param rootVisible whether the root node should be shown.
     */
    public void setRootVisible(boolean rootVisible) {
        _tree.setRootVisible(rootVisible);
        _tree.setShowsRootHandles(!rootVisible);
    }

    @Override
    protected void okAction() {

        // Stopping the edit commits a pending rename before the selection is saved.
        _tree.stopEditing();
        // The saved path is what a later cancel restores.
        _savedPath = _tree.getSelectionPath();
        if (_savedPath != null) {
            Object[] pathComps = _savedPath.getPath();
            _fsm.setFolderPathDisplay(pathComps);
        }
        super.okAction();
    }

    @Override
    protected void cancelAction() {

        // Cancelling discards an in-progress rename and resets the selection to the last path
        // confirmed with OK.
        _tree.cancelEditing();
        _selectedNode = null;

        if (_savedPath != null) {
            _tree.setSelectionPath(_savedPath);
            _selectedNode = (FolderTreeNode) _savedPath.getLastPathComponent();
        }
        else {
            _tree.clearSelection();
        }
        super.cancelAction();
    }

    @Override
    public boolean validateModel() {
        boolean result = true;
        Object f = getSelectedFolder();
        // The folder is null when nothing is selected; the model decides whether that passes.
        if (!_fsm.canModifyFolder(f)) {
            AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            ah.alert(AlertHandler.ERROR, StringUtil.replace(rb, MSG_WRITE_ACCESS_FOLDER, new String[] { _fsm
                .getFolderPathForDisplay() }));
            result = false;
        }
        return result;
    }

    /***
     * TreeSelectionListener
     *
     ***/

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Without the new folder button only the selected node is tracked.
        if (_newFolderButton == null) {
            // the new folder button only exists when creating folders is allowed
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null) {
                // A cleared selection leaves the previously selected node in place.
                _selectedNode = (FolderTreeNode) path.getLastPathComponent();
            }
            return;
        }
        TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
            Object selectedObject = path.getLastPathComponent();
            _selectedNode = (FolderTreeNode) selectedObject;
            Object folder = _selectedNode.getFolder();
            // A String folder is the dummy node, under which new folders cannot be created.
            if (!(folder instanceof String)) {
                _newFolderButton.setEnabled(true);
            }
            else {
                _newFolderButton.setEnabled(false);
            }
        }
        else {
            /* Nothing is selected */
            _newFolderButton.setEnabled(true);
        }
    }
}
