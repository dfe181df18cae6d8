/*
 * A Swing panel that edits the SOARevConfiguration of a checkout collection and starts rebuilding
 * that collection. A rule combo box and two precise-as-imprecise checkboxes write user changes
 * straight into the configuration held in _revConfig, and can also mark the collection obsolete.
 * The Lock and Unlock buttons act on the selected rows of the enclosing dialog's table. The Build
 * button recomputes dependencies on a separate thread through the enclosing dialog or frame, then
 * refreshes that window's Continue state and table model. buildPanel must create every control
 * before setOperationCollection runs, because that call refreshes the controls; in non-Swim mode
 * doBuild reads _filter, so setFilter is needed before a build.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.LockableReferenceCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.LimitPanel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionFrame;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOADependencyCollector;
import com.solneno.cadpdm.soa.SOARevConfiguration;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.JTreeTable;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;
import com.solneno.util.UserPauseException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * SOAConfigurationPanel is a swing panel containing controls for configuring an <code>SOARevConfiguration</code>
 * used to view an <code>SOACheckOutCollection</code>.
 *
 * @see SOARevConfiguration
 * @see SOACheckOutCollection
 */
public class SOAConfigurationPanel extends JPanel implements SOAConfigurationView {

    /**
     * Resource bundle keys looked up through the service manager's bundle; the MSG_* keys are
     * passed unresolved to the alert handler and the operation monitor.
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblTitle";
    private static final String LABEL_AS_SAVED = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblAsSaved";
    private static final String LABEL_AS_SAVED_MASTER = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblAsSavedMaster";
    private static final String LABEL_BUILD = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblBuild";
    private static final String LABEL_LOCK = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblLock";
    private static final String LABEL_UNLOCK = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblUnlock";
    private static final String LABEL_PRECISE_IS_IMPRECISE = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblPreciseIsImprecise";
    private static final String LABEL_PRECISE_IS_IMPRECISE_MASTER = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblPreciseIsImpreciseMaster";
    private static final String TOOL_TIP_APPLY = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.tooltipApply";
    private static final String MSG_FAIL = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.msgFail";
    private static final String MSG_ERROR = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.msgErr";
    private static final String MSG_DIALOG = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.msgDialog";

    /**
     * Collection whose configuration this panel edits; replaced by setOperationCollection.
     */
    private SOACheckOutCollection _collection = null;
    /**
     * Configuration the controls write to: either the collection's own one (reset true) or this
     * panel's one pushed into a new collection (reset false).
     */
    private SOARevConfiguration _revConfig = null;

    /**
     * When true, the Lock/Unlock/Build row is added at grid cell 0,0.
     */
    private boolean _showBuild = true;
    /**
     * Chooses between a titled border with the combo alone and a label-plus-combo layout with no
     * border.
     */
    private boolean _showButtons = true;
    /**
     * When true, user edits of the rule or checkboxes mark the collection obsolete; selectRule
     * clears it briefly during programmatic selection.
     */
    private boolean _obsoleteOnChange = true;

    private JComboBox _ruleMenu = null;
    private JCheckBox _preciseIsImprecise = null;
    private JCheckBox _preciseIsImpreciseMaster = null;
    private JButton _applyBtn = null;
    private JButton _lockBtn = null;
    private JButton _unlockBtn = null;
    /**
     * Supplied by setFilter and setLimit and read only by doBuild outside Swim mode.
     */
    private FilterPanel _filter = null;
    private LimitPanel _limit = null;

    /**
     * Construct SOAConfigurationPannel with the given SOARevConfiguration to be used to create a temporary checkout collection.
     * The buttons are not shown.
     *
     * @param rc SOARevConfiguration to configure the temporary checkout collection
     * @throws CADPDMException If a CAD Adapter API error occurs
     */
    public SOAConfigurationPanel(SOARevConfiguration rc) throws CADPDMException {
        // This constructor builds no button row and never marks anything obsolete, but keeps the
        // titled border because _showButtons keeps its default of true.
        super(new GridBagLayout());
        _showBuild = false;
        _obsoleteOnChange = false;
        // The service manager's new collection is cast to the SOA type and given rc before
        // buildPanel adopts its configuration.
        SOACheckOutCollection c = (SOACheckOutCollection) ServiceManagerHolder.get().newCheckOutCollection();
        c.setSOARevConfiguration(rc);
        buildPanel(c);
    }

    /**
     * Construct SOAConfigurationPanel with the given SOACheckOutCollection.
     *
     * @param c SOACheckOutCollection
     */
    public SOAConfigurationPanel(SOACheckOutCollection c) {
        // Both the button row and obsolete marking are turned on.
        this(c, true, true);
    }

    /**
     * Construct SOAConfigurationPanel with the given SOACheckOutCollection.
     *
     * @param c SOACheckOutCollection
     * @param showButtons If <code>true</code> show a titled border, else show a label and,
     * for manager and sync operations, the Build button.
     */
    public SOAConfigurationPanel(SOACheckOutCollection c, boolean showButtons) {
        super(new GridBagLayout());
        // _obsoleteOnChange keeps its default of true here, so user edits still mark the
        // collection obsolete.
        _showBuild = false;
        _showButtons = showButtons;
        buildPanel(c);
    }


    /**
     * Construct SOAConfigurationPanel with the given SOACheckOutCollection.
     *
     * @param c SOACheckOutCollection
     * @param showBuild If <code>true</code> show the Lock, Unlock and Build buttons.
     * @param obsoleteOnChange If <code>true</code> automatically mark the collection obsolete
     * on rule change and precise treatment.
     */
    public SOAConfigurationPanel(SOACheckOutCollection c, boolean showBuild,
                                 boolean obsoleteOnChange) {
        super(new GridBagLayout());
        _showBuild = showBuild;
        _obsoleteOnChange = obsoleteOnChange;
        buildPanel(c);
    }

    /**
     * Called once from each constructor; the controls are created before setOperationCollection,
     * whose updatePanel call touches all of them.
     */
    private void buildPanel(SOACheckOutCollection c) {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        Border empty = BorderFactory.createEmptyBorder();

        if (_showButtons) {
            setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_TITLE)));
        } else {
            setBorder(empty);
        }
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 2, 0, 2);

        // If the rule names can't be fetched, the combo starts empty and the error is only logged
        // at debug level.
        String[] rules = StringUtil.EMPTY_STRING_ARRAY;
        try {
            rules = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getAllowedRevisionRuleNames();
        } catch (CADPDMException e) {
            LogHolder.log(Log.DEBUG, e);
        }
        _ruleMenu = new JComboBox(rules);

        DependencyAction da = c.getDependencyAction();
        // A non-editable JComboBox ignores setSelectedItem for an item not in its list, so the
        // combo is made editable just long enough to show the collection's rule name, which may
        // not be among the allowed names.
        if (da.isAddGRM() && sm.isSwim()) {
            _ruleMenu.setEditable(true);
            _ruleMenu.setSelectedItem(c.getSOARevConfiguration().getRevisionRuleName());
        }
        _ruleMenu.setEditable(false);

        // Added after the initial selection, while _revConfig is still null. A null selection, or
        // the name already in the configuration, changes nothing; for example, reselecting the
        // current rule leaves the collection not obsolete. Any exception is only logged.
        _ruleMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    String newName = getSelectedRevisionRuleName();
                    String oldName = _revConfig.getRevisionRuleName();
                    if (newName != null && !newName.equals(oldName)) {
                        _revConfig.setRevisionRuleName(newName);
                        if (_obsoleteOnChange) getOperationCollection().setObsolete(true);
                    }
                } catch (Exception exc) {
                    LogHolder.log(Log.DEBUG, exc);
                }
            }
        });


        // With a titled border the combo sits alone in column 1. Column 0 is free for the button
        // row.
        if (_showButtons) {
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            add(_ruleMenu, gbc);
        }
        // Label mode: the title text goes in column 0 as a label, and the combo stretches in
        // column 1.
        if (!_showButtons) {
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            add(new JLabel(rb.getString(LABEL_TITLE)), gbc);

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            add(_ruleMenu, gbc);
        }

        // Each checkbox writes its state straight into _revConfig when the user clicks it;
        // setSelected called from code does not fire this listener.
        _preciseIsImprecise = new JCheckBox(rb.getString(LABEL_PRECISE_IS_IMPRECISE), false);
        _preciseIsImprecise.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean state = _preciseIsImprecise.isSelected();
                _revConfig.setPreciseTreatedAsImprecise(state);
                if (_obsoleteOnChange) getOperationCollection().setObsolete(true);
            }
        });

        _preciseIsImpreciseMaster = new JCheckBox(rb.getString(LABEL_PRECISE_IS_IMPRECISE_MASTER), false);
        _preciseIsImpreciseMaster.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean state = _preciseIsImpreciseMaster.isSelected();
                _revConfig.setPreciseTreatedAsImpreciseMaster(state);
                if (_obsoleteOnChange) getOperationCollection().setObsolete(true);
            }
        });

        _preciseIsImprecise.setBorder(empty);
        _preciseIsImpreciseMaster.setBorder(empty);

        // The same button instance may later be moved to the Build-only panel below.
        _applyBtn = new JButton(rb.getString(LABEL_BUILD));
        _applyBtn.setMargin(OperationCollectionDialog.getButtonMargin());
        _applyBtn.setToolTipText(rb.getString(TOOL_TIP_APPLY));
        _applyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBuild();
            }
        });

        _lockBtn = new JButton(rb.getString(LABEL_LOCK));
        _lockBtn.setMargin(OperationCollectionDialog.getButtonMargin());
        _lockBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doLock(true);
            }
        });

        _unlockBtn = new JButton(rb.getString(LABEL_UNLOCK));
        _unlockBtn.setMargin(OperationCollectionDialog.getButtonMargin());
        _unlockBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doLock(false);
            }
        });

        // One row with any number of columns and a 2-pixel horizontal gap.
        JPanel p = new JPanel(new GridLayout(1, 0, 2, 0));
        p.add(_lockBtn);
        p.add(_unlockBtn);
        p.add(_applyBtn);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // Across the constructors, _showBuild is only true while _showButtons is true, so this row
        // never shares cell 0,0 with the title label.
        if (_showBuild) add(p, gbc);


        if (!_showButtons) {
            // manager and sync operations get a Build button next to the rule menu
            if (sm.getOperationType() == OperationType.MANAGER ||
                    sm.getOperationType() == OperationType.SYNC  ) {
                // Adding _applyBtn here takes it out of panel p, since a Swing component has only
                // one parent.
                JPanel panel = new JPanel(new GridLayout(1, 0, 2, 0));
                panel.add(_applyBtn);
                gbc.gridx = 2;
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.NONE;
                gbc.weightx = 0.0;
                gbc.weighty = 0.0;
                add(panel, gbc);
            }
        }

        // reset must be true here because _revConfig is still null; the collection's configuration
        // is adopted and the controls are refreshed from it.
        setOperationCollection(c, true);

        // When the dependency action adds GRM, the three configuration controls stay visible but
        // disabled; this runs after the refresh so the shown values are current.
        _ruleMenu.setEnabled(!da.isAddGRM());
        _preciseIsImprecise.setEnabled(!da.isAddGRM());
        _preciseIsImpreciseMaster.setEnabled(!da.isAddGRM());
    }


    /**
     * Refresh the controls from the current SOARevConfiguration.
     */
    public void updatePanel() {
        // Reads from _revConfig only; selecting the rule fires the combo listener, which finds the
        // same name already set and changes nothing.
        _preciseIsImprecise.setSelected(_revConfig.isPreciseTreatedAsImprecise());
        _preciseIsImpreciseMaster.setSelected(_revConfig.isPreciseTreatedAsImpreciseMaster());
        selectRule(_revConfig.getRevisionRuleName());
    }

    /**
     * Returns the <code>SOARevConfiguration</code> used to configure the checkout collection.
     */
    public SOARevConfiguration getSOARevConfiguration() {
        // Reads through the collection; after setOperationCollection this is the same object as
        // _revConfig.
        return _collection.getSOARevConfiguration();
    }

    private CheckOutCollection getOperationCollection() {
        return (CheckOutCollection) _collection;
    }

    /**
     * Returns the component registered under the given key, or <code>null</code> if the key is unknown.
     */
    public Object getDialogComponent(String key) {
        // Keys other than the two listed return null.
        Object result = null;
        switch (key) {
            case "COMBO_BOX_REV_CONFIG":
                result = _ruleMenu;
                break;

            case "BUTTON_APPLY_REV_CONFIG":
                result = _applyBtn;
                break;
        }
        return result;
    }


    /**
     * Set the SOACheckOutCollection for this panel.
     *
     * @param c SOACheckOutCollection
     * @param reset If <code>true</code> reset the SOARevConfiguration to that of the
     * SOACheckOutCollection, else reset the SOACheckOutCollection to use this panel's
     * SOARevConfiguration.
     */
    public void setOperationCollection(SOACheckOutCollection c, boolean reset) {
        // Example: with reset false, switching to a new collection carries the user's current rule
        // and checkbox choices into it; with reset true, the panel shows the new collection's own
        // settings. Either way the controls are refreshed afterwards.
        _collection = c;
        if (reset) {
            _revConfig = c.getSOARevConfiguration();
        } else {
            c.setSOARevConfiguration(_revConfig);
        }
        updatePanel();
    }

    /**
     * Returns the name of the selected revision rule.
     */
    public String getSelectedRevisionRuleName() {
        // Returns null when nothing is selected.
        return (String) _ruleMenu.getSelectedItem();
    }

    /**
     * Set the selected revision rule name.
     *
     * @param name Revision rule name to select.
     */
    public void selectRule(String name) {

        // An empty name falls back to the default rule. If that lookup fails, the name stays as
        // given and only null is skipped below.
        if (ObjectUtil.isEmpty(name)) {
            try {
                name = SOAServiceManagerHolder.get().getSOARevisionRuleManager().getDefaultRevisionRuleName();
            } catch (CADPDMException e) {
                LogHolder.log(Log.DEBUG, e);
            }
        }
        if (name != null) {
            // JComboBox fires its action listener synchronously on setSelectedItem. Clearing the
            // flag lets a programmatic selection update the rule name without marking the
            // collection obsolete, and the saved value is then restored.
            boolean ooc = _obsoleteOnChange;
            _obsoleteOnChange = false;
            _ruleMenu.setSelectedItem(name);
            _obsoleteOnChange = ooc;
        }
    }

    /**
     * Enable the Lock button.
     */
    public void setLockEnabled(boolean enable) {
        // Used by callers to match the button to the current table selection.
        _lockBtn.setEnabled(enable);
    }

    /**
     * Enable the Unlock button.
     */
    public void setUnlockEnabled(boolean enable) {
        _unlockBtn.setEnabled(enable);
    }

    /**
     * Lock or unlock all selected dependencies.
     *
     * @param lock If <code>true</code> lock else unlock
     */
    public void doLock(boolean lock) {
        // The busy state brackets the loop. If the dialog has no table, nothing is locked or
        // unlocked.
        OperationCollectionDialog d = OperationCollectionDialog.getOperationCollectionDialog(this);
        d.stopEditing();
        d.setBusy(true);
        JTreeTable tbl = d.getTable();
        if (tbl != null) {
            LockableReferenceCollection locks = _collection.getLockedRevisions();
            // Walks the selected rows of the tree table, each as an OperationElement. Locking
            // takes the element itself, while unlocking takes only its CAD identifier.
            Iterator iter = new SelectionIterator(tbl);
            while (iter.hasNext()) {
                OperationElement elem = (OperationElement) iter.next();
                if (lock) {
                    locks.lock(elem);
                } else {
                    locks.unlock(elem.getCADIdentifier());
                }
            }
        }
        d.setBusy(false);
    }

    /**
     * Recompute all component <code>ObjectReferences</code> in the checkout collection
     * with the current configuration.
     */
    public void doBuild() {
        // Any top-level ancestor that is not an OperationCollectionFrame is treated as an
        // OperationCollectionDialog, and exactly one of d and f is non-null below.
        boolean isFrame = false;
        Component parent = getTopLevelAncestor();
        if (parent instanceof OperationCollectionFrame) {
            isFrame = true;
        }

        final OperationCollectionDialog d = isFrame ? null : (OperationCollectionDialog) parent;
        final OperationCollectionFrame f = isFrame ? (OperationCollectionFrame) parent : null;


        // The window is busy from here until invokeOnSeparateThread returns.
        final ServiceManager sm = ServiceManagerHolder.get();
        if (isFrame) {
            f.stopEditing();
            f.setBusy(true);
        } else {
            d.stopEditing();
            d.setBusy(true);
        }
        try {
            // The return value is discarded; an exception here is reported with MSG_ERROR and no
            // build is started.
            sm.getOperationMonitor();
            try {
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            // Outside Swim, the filter's as-saved flags are copied into _revConfig
                            // and the limit is refreshed before recomputing; this needs setFilter
                            // to have been called.
                            if (!sm.isSwim()) {
                                setAsSaved(_filter.isSaved());
                                setAsSavedMaster(_filter.isSavedMaster());
                                if (_limit != null) _limit.updateLimit();
                            }
                            // The shared map returned by getBOMDependenciesMap is emptied, so each
                            // build starts from an empty map.
                            SOADependencyCollector.getBOMDependenciesMap().clear();
                            // A frame recomputes through its own applyRevRule, a dialog through
                            // updateDependencies.
                            if (f != null) f.applyRevRule();
                            if (d != null) updateDependencies();
                        } catch (UserInterruptException uie) {
                            // user interrupted with no cancel, allow to exit
                        } catch (Exception e) {
                            // Failures other than a user interrupt are reported with the MSG_FAIL
                            // key.
                            sm.getAlertHandler().alert(e, MSG_FAIL);
                        }
                    }
                };
                // Second runnable handed to invokeOnSeparateThread. If the interruptible operation
                // still has more work, Continue is enabled; otherwise Continue is disabled and the
                // operation is cleared so later checks see none. The table model is then told the
                // collection changed.
                Runnable swingr = new Runnable() {
                    public void run() {
                        InterruptibleOperation op = getOperationCollection().getInterruptibleOperation();
                        if (op != null && op.hasMore()) {
                            if (f != null) f.setEnabledContinue(true);
                            if (d != null) d.setEnabledContinue(true);
                        } else {
                            if (d != null) d.setEnabledContinue(false);
                            if (f != null) f.setEnabledContinue(false);
                            getOperationCollection().setInterruptibleOperation(null);
                        }
                        if (f != null)
                            f.getOperationCollectionModel().handleOperationCollectionChanged(f.getTable());
                        if (d != null)
                            d.getOperationCollectionModel().handleOperationCollectionChanged(d.getTable());
                    }
                };
                if (isFrame) {
                    f.invokeOnSeparateThread(r, swingr);
                } else {
                    d.invokeOnSeparateThread(r, swingr);
                }
            } catch (Exception dummy) {
            }
        } catch (Exception e) {
            sm.getAlertHandler().alert(e, MSG_ERROR);
        }
        if (isFrame) {
            f.setBusy(false);
        } else {
            d.setBusy(false);
        }
    }

    /**
     * Recompute the dependencies of the checkout collection shown in the given dialog.
     *
     * @param dialog dialog showing the checkout collection
     */
    public void doBuild(OperationCollectionDialog dialog) {

        // Dialog-only variant: it skips copying the filter and limit, clearing the BOM map and
        // applyRevRule, and only runs updateDependencies.
        final OperationCollectionDialog d = dialog;
        d.stopEditing();
        d.setBusy(true);
        final ServiceManager sm = ServiceManagerHolder.get();
        try {
            sm.getOperationMonitor();
            try {
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            updateDependencies();
                        } catch (UserInterruptException uie) {
                            // user interrupted with no cancel, allow to exit
                        } catch (Exception e) {
                            sm.getAlertHandler().alert(e, MSG_FAIL);
                        }
                    }
                };
                // Same Continue and table refresh as in doBuild, limited to the one dialog.
                Runnable swingr = new Runnable() {
                    public void run() {
                        InterruptibleOperation op = getOperationCollection().getInterruptibleOperation();
                        if (op != null && op.hasMore()) {
                            d.setEnabledContinue(true);
                        } else {
                            d.setEnabledContinue(false);
                            getOperationCollection().setInterruptibleOperation(null);
                        }
                        d.getOperationCollectionModel().handleOperationCollectionChanged(d.getTable());
                    }
                };
                d.invokeOnSeparateThread(r, swingr);
            } catch (Exception dummy) {
            }
        } catch (Exception e) {
            sm.getAlertHandler().alert(e, MSG_ERROR);
        }
        d.setBusy(false);
    }


    /**
     * A SYNC operation whose subtype is not a directory sync uses SOAUpdateModelHelper, a subtype
     * of SOARevIDHelper; every other case uses SOARevIDHelper. The operation monitor is notified
     * after the update.
     */
    private void updateDependencies()
            throws CADPDMException, UserCancelException, UserPauseException {

        ServiceManager sm = ServiceManagerHolder.get();

        OperationType opType = sm.getOperationType();
        SOARevIDHelper helper = new SOARevIDHelper();
        if(opType == OperationType.SYNC && !(sm.getOperationSubType().isSyncDir()) ){
            helper = new SOAUpdateModelHelper();
        }
        helper.updateDependencies(getOperationCollection());

        sendMsgToOperationMonitior();
    }

    /**
     * This and the next two setters implement SOAConfigurationView by only enabling or disabling a
     * control.
     */
    public void setRuleMenuEnabled(boolean enable) {
        _ruleMenu.setEnabled(enable);
    }

    public void setPreciseIsImpreciseEnabled(boolean enable) {
        _preciseIsImprecise.setEnabled(enable);
    }

    public void setPreciseIsImpreciseMasterEnabled(boolean enable) {
        _preciseIsImpreciseMaster.setEnabled(enable);
    }

    /**
     * The combo selection may already write the name and mark the collection obsolete through the
     * listener. The direct write makes sure the configuration gets the name even when a
     * non-editable combo ignores it because it is not in the list.
     */
    public void setRuleMenu(String rule) {
        _ruleMenu.setSelectedItem(rule);
        _revConfig.setRevisionRuleName(rule);
    }

    /**
     * JCheckBox.setSelected fires no ActionEvent, so the configuration is written here directly
     * and the collection is not marked obsolete.
     */
    public void setPreciseIsImprecise(boolean precise) {
        _preciseIsImprecise.setSelected(precise);
        _revConfig.setPreciseTreatedAsImprecise(precise);
    }

    /**
     * Same as setPreciseIsImprecise, but for the master setting.
     */
    public void setPreciseConfiguration(boolean preciseConfiguration) {
        _preciseIsImpreciseMaster.setSelected(preciseConfiguration);
        _revConfig.setPreciseTreatedAsImpreciseMaster(preciseConfiguration);
    }

    /**
     * Writes to the configuration only; no control shows this value.
     */
    public void setAsSaved(boolean asSaved) {
        _revConfig.setAsSaved(asSaved);
    }

    public void setAsSavedMaster(boolean asSavedMaster) {
        _revConfig.setAsSavedMaster(asSavedMaster);
    }

    /**
     * Only in Swim mode; the monitor receives the MSG_DIALOG key.
     */
    private static void sendMsgToOperationMonitior() {
        ServiceManager sm = ServiceManagerHolder.get();
        if (sm.isSwim()) {
            OperationMonitor om = sm.getOperationMonitor();
            om.update(MSG_DIALOG);
        }
    }

    /**
     * Stored for doBuild, which reads its saved and saved-master states.
     */
    public void setFilter(FilterPanel _filters) {
        this._filter = _filters;
    }

    /**
     * May stay null; doBuild skips the limit refresh then.
     */
    public void setLimit(LimitPanel limit) {
        this._limit = limit;
    }

    /**
     * An editable combo accepts names not in its list, through typing or setSelectedItem.
     */
    public void setRuleMenuEditable(boolean editable) {
        _ruleMenu.setEditable(editable);
    }
}
