/*
 * Swing panel that lists the cache workspaces in a styled combo box and keeps a delete button,
 * owned by the controller, in step with the selection. Delete is disabled while the configured
 * default workspace is chosen. Selecting a workspace makes it current in the cache workspace
 * manager and reloads its models through the controller. The delete listener runs
 * DeleteWorkspaceCommand and, if the current workspace then differs from the selection, rebuilds
 * the combo items with its first action listener detached. The constructor registers the new and
 * delete listeners on the controller, and the controller supplies the operation collection model
 * and does the model loading.
 */
package com.solneno.ipemsoatwm.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CacheWorkspaceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.soa.DeleteWorkspaceCommand;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.cadpdm.soa.gui.WorkSpacePanel;
import com.solneno.gui.GUIUtil;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class TCMWorkSpacePanel extends WorkSpacePanel
{

    private TCMWorkSpacePanelController _tcmWorkSpacePanelController = null;

    private static final long serialVersionUID = 1L;

    /**
     * These are resource bundle keys: the icon path and tooltip text are read from the bundle at
     * runtime, and a missing key throws MissingResourceException.
     */
    private static final String ICON_CURRENT_WORKSPACE = "com.solneno.ipemsoatwm.gui.TCMWorkSpacePanel.iconCurrentWorkspace";
    private static final String TOOLTIP_CURRENT_WORKSPACE = "com.solneno.ipemsoatwm.gui.TCMWorkSpacePanel.tooltipCurrentWorkspace";

    public TCMWorkSpacePanel(TCMWorkSpacePanelController tcmWorkSpacePanelController)
    {
        // Must be assigned before buildTCMWorkSpacePanel runs, because that method calls the
        // controller and would throw NullPointerException on a null field.
        this._tcmWorkSpacePanelController = tcmWorkSpacePanelController;

        this.buildTCMWorkSpacePanel();

        // The panel's own new button is hidden, while the new-workspace listener is attached to
        // the controller's button below.
        this.hideNewButton();

        this.setBorder(null);

        tcmWorkSpacePanelController.addNewBtnActionListener(this.createActionListenerForNewBtn());
        tcmWorkSpacePanelController.addDeleteBtnActionListener(this.createActionListenerForDeleteBtn());
    }

    /**
     * Sets the first delete-button state from the combo selection: disabled when it equals the
     * default workspace name exactly (case-sensitive), enabled otherwise. A selected item must
     * exist, or equals is called on null.
     */
    private void buildTCMWorkSpacePanel()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        if (this._workSpaceDropDown.getSelectedItem().equals(ServiceManagerHolder.get().getConfig().getImanDefaultWorkspaceName()))
        {
            this._tcmWorkSpacePanelController.setDeleteBtnEnabled(false);
        }
        else
        {
            this._tcmWorkSpacePanelController.setDeleteBtnEnabled(true);
        }
    }

    @Override
    protected JLabel createCurrentLabel()
    {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
        JLabel currentLabel = new JLabel();
        currentLabel.setIcon(GUIUtil.newImageIconFromResource(rb.getString(ICON_CURRENT_WORKSPACE)));
        currentLabel.setToolTipText(rb.getString(TOOLTIP_CURRENT_WORKSPACE));
        return currentLabel;
    }

    @Override
    protected JComboBox<String> createWorkspaceDropDown(String[] items)
    {
        // The superclass builds and fills the combo, and only styling is added here.
        JComboBox<String> workspaceDropDown = super.createWorkspaceDropDown(items);

        workspaceDropDown.setForeground(new Color(90,90,90));
        workspaceDropDown.setFont(workspaceDropDown.getFont().deriveFont(Font.BOLD , 16.0F));
        workspaceDropDown.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(
                    JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
            {

                JLabel label = (JLabel) super.getListCellRendererComponent(list,
                        value, index, isSelected, cellHasFocus);

                // Each entry drawn by this renderer gets the font that the default renderer set,
                // derived to plain 12pt, unlike the bold 16pt set on the combo itself.
                label.setFont(label.getFont().deriveFont(Font.PLAIN, 12.0F));

                return label;

            }
        });
        return workspaceDropDown;
    }

    /**
     * Delete is disabled whenever the workspace given is the configured default workspace, then the
     * cache manager switches workspace and the table is reloaded.
     */
    @Override
    protected void setWorkSpace(String workSpaceName)
    {
        // The comparison is case-sensitive, while the delete listener and resetWorkspaceToCurrent
        // compare names ignoring case.
        if(workSpaceName.equals(ServiceManagerHolder.get().getConfig().getImanDefaultWorkspaceName()))
        {
            this._tcmWorkSpacePanelController.setDeleteBtnEnabled(false);
        }
        else
        {
            this._tcmWorkSpacePanelController.setDeleteBtnEnabled(true);
        }

        CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
        // Must come before addWorkSpaceModels, which reads the current workspace path to choose
        // the directory it loads.
        cacheWorkspaceMgr.setCurrentWorkspace(workSpaceName);
        addWorkSpaceModels();
    }

    public ActionListener createActionListenerForDeleteBtn()
    {

        return new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get()
                        .getCacheWorkspaceManager();

                // Runs on the controller model's operation collection; the command decides what
                // gets deleted.
                DeleteWorkspaceCommand cmd = new DeleteWorkspaceCommand(TCMWorkSpacePanel.this._tcmWorkSpacePanelController.getModel().getOperationCollection());
                cmd.execute();
                // The combo is only rebuilt when the delete changed the manager's current
                // workspace so that it no longer matches the selected item, ignoring case.
                if (!(TCMWorkSpacePanel.this._workSpaceDropDown.getSelectedItem().toString().equalsIgnoreCase(cacheWorkspaceMgr.getCurrentWorkspaceName())))
                {
                    // Only the first listener is detached, so that the model and selection changes
                    // below are not delivered to it. It is re-added at the end, and the array must
                    // not be empty.
                    ActionListener[] actionListeners = TCMWorkSpacePanel.this._workSpaceDropDown.getActionListeners();
                    TCMWorkSpacePanel.this._workSpaceDropDown.removeActionListener(actionListeners[0]);
                    TCMWorkSpacePanel.this._workSpaceDropDown.setModel(new DefaultComboBoxModel<String>(cacheWorkspaceMgr
                            .getWorkSpaces(false)));
                    TCMWorkSpacePanel.this._workSpaceDropDown.setSelectedItem(cacheWorkspaceMgr.getCurrentWorkspaceName());
                    TCMWorkSpacePanel.this.addWorkSpaceModels();

                    // Only the disable case is handled; for any other workspace the button keeps
                    // its present state.
                    if (cacheWorkspaceMgr.getCurrentWorkspaceName().equals(ServiceManagerHolder.get().getConfig().getImanDefaultWorkspaceName()))
                    {
                        TCMWorkSpacePanel.this._tcmWorkSpacePanelController.setDeleteBtnEnabled(false);
                    }

                    TCMWorkSpacePanel.this._workSpaceDropDown.addActionListener(actionListeners[0]);

                }
            }
        };
    }

    /**
     * Builds a sync collection that targets the current workspace directory, with the latest
     * revision rule and the update filter. A CADPDMException or ProgrammerException is logged at
     * debug level, and the controller is still called with a collection that is null or partly set
     * up. The cast assumes an SOACheckOutCollection.
     */
    private void addWorkSpaceModels()
    {
        CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get()
                .getCacheWorkspaceManager();
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        File dir = fileSanitizer.newFileLogError(cacheWorkspaceMgr.getCurrentWorkspacePath());

        SyncCollection c = null;
        try
        {
            c = ServiceManagerHolder.get().newSyncCollection();
            c.setTargetDirectory(dir);

            String ruleName = SOAServiceManagerHolder.get()
                    .getSOARevisionRuleManager().getLatestRevisionRuleName();
            ((SOACheckOutCollection) c).getSOARevConfiguration().setRevisionRuleName(ruleName);
            c.setFilter(ServiceManagerHolder.get()
                    .getFilterManager().getUpdateFilter());
        }
        catch (CADPDMException | ProgrammerException exp)
        {
            LogHolder.debug(exp);
        }

        this._tcmWorkSpacePanelController.addWorkSpaceModels(dir, c);
    }

    @Override
    public Object getDialogComponent(String key)
    {
        Object result = null;

        switch (key)
        {

            case "BUTTON_NEW_WORKSPACE":
                result = this._btnNew;
                break;
            case "COMBO_BOX_WORKSPACE":
                result = this._workSpaceDropDown;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Points the combo back at the manager's current workspace, through the inherited update
     * method, only when the names differ ignoring case.
     */
    public void resetWorkspaceToCurrent()
    {
        CacheWorkspaceManager cacheWorkspaceMgr = ServiceManagerHolder.get().getCacheWorkspaceManager();
        if (!(this._workSpaceDropDown.getSelectedItem().toString().equalsIgnoreCase(cacheWorkspaceMgr.getCurrentWorkspaceName())))
        {
            this.updateWorkSpaceDropDownSelection(cacheWorkspaceMgr.getCurrentWorkspaceName());
        }
    }

}
