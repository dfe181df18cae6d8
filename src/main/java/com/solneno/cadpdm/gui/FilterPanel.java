/*
 * Builds a Swing panel with one checkbox per member of an EnablerFilterList, two "as saved"
 * checkboxes preset from the SOAConfig, an edit button for the custom filter and an optional
 * level-limit panel. The constructors call buildPanel, which creates every component, so other
 * methods work only after construction. Ticking a checkbox writes its enabled state into the
 * shared filter list, and updatePanel and setFilterList copy filter state back into the
 * checkboxes. Each checkbox's array index matches its member's position in the list's member
 * iterator, and getEnabler, doEdit and the listener rely on that order. The edit button opens a
 * FilterDialog that doEdit creates once and then reuses.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.OperationType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.filters.EnablerFilterList;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A JPanel that can be embedded into dialogs/panels
 * to display simple and custom filter options.
 */
public class FilterPanel extends JPanel implements FilterView {

    /**
     * Resource bundle keys for the title, edit button and level-limit labels, looked up through
     * the ServiceManager's bundle in buildPanel.
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.FilterPanel.lblTitle";
    private static final String LABEL_EDIT  = "com.solneno.cadpdm.gui.FilterPanel.lblEdit";
    private static final String LABEL_LEVELS  = "com.solneno.cadpdm.gui.FilterPanel.lblLevels";

    /**
     * The save-option labels use keys under the SOAConfigurationPanel namespace, so they must
     * exist in the same bundle.
     */
    private static final String LABEL_AS_SAVED        = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblAsSaved";
    private static final String LABEL_AS_SAVED_MASTER = "com.solneno.cadpdm.soa.gui.SOAConfigurationPanel.lblAsSavedMaster";

    /**
     * Public alert key that doEdit passes to the alert handler when editing the custom filter
     * throws.
     */
    public static final String MSG_ERROR = "com.solneno.cadpdm.gui.FilterPanel.msgError";

    /**
     * Never null after construction, because either constructor assigns it. A caller's
     * EnablerFilterList is used as is, so checkbox clicks change the caller's object.
     */
    private EnablerFilterList _filter = null;

    /**
     * Entry i belongs to the i-th member returned by _filter.getMemberIterator(), including
     * members with duplicate ids that are not shown.
     */
    private JCheckBox[] _enablers = null;

    private JCheckBox _asSaved       = null;
    private JCheckBox _asSavedMaster = null;

    private JButton _customBtn = null;

    /**
     * Created lazily by doEdit on the first edit and kept for later edits.
     */
    private FilterDialog _filterDialog = null;

    private LimitPanel _levels = null;
    /**
     * True adds the level-limit panel and keeps the custom button out of the layout. False leaves
     * out the level-limit panel and allows the custom button.
     */
    private boolean _showOptions = true;

    /**
     * Values read from the SOAConfig at build time, used only to preset the checkboxes; isSaved
     * and isSavedMaster read the checkboxes instead.
     */
    private boolean _saved = false;
    private boolean _savedMaster = false;

    private static final String TOOLTIP_CUSTOM =
        "com.solneno.cadpdm.gui.FilterPanel.tooltipCustom";


    /**
     * Constructor.
     * @param f Simple filter to display. If this is not an EnablerFilterList,
     *    a new EnablerFilterList is created with the specified filter and used
     *    internally.
     * @param showFrame True if this panel should have a border around it,
     *    false otherwise.
     */
    public FilterPanel(OperationElementSimpleFilter f, boolean showFrame) {
        // GridBagLayout is required because buildPanel adds children with GridBagConstraints.
        super(new GridBagLayout());

        if (f instanceof EnablerFilterList) {
            _filter = (EnablerFilterList)f;
        }
        else {
            // A null filter gives an empty EnablerFilterList, so the panel shows no filter
            // checkboxes.
            Collection c = new ArrayList(1);
            if (f != null) {
                c.add(f);
            }

            _filter = new EnablerFilterList(c);
        }

        buildPanel(showFrame);
    }


    public FilterPanel(OperationElementSimpleFilter f, boolean showFrame, boolean options) {
        super(new GridBagLayout());

        if (f instanceof EnablerFilterList) {
            _filter = (EnablerFilterList)f;
        }
        else {
            Collection c = new ArrayList(1);
            if (f != null) {
                c.add(f);
            }

            _filter = new EnablerFilterList(c);
        }

        // Must be set before buildPanel, which reads it to choose between the custom button and
        // the level panel.
        _showOptions = options;
        buildPanel(showFrame);
    }


    /**
     * Returns the filter list that this panel uses.
     */
    public OperationElementFilterList getFilterList() {
        return _filter;
    }


    /**
     * Updates the state of the display based on the current filter settings.
     */
    public void updatePanel() {
        // Each checkbox label is mapped back to an id with getFilterId, so labels must stay equal
        // to the member names set in buildPanel.
        for (int i = 0; i < _enablers.length; i++) {
            String name = _enablers[i].getText();
            String id = _filter.getFilterId(name);
            _enablers[i].setSelected(_filter.isEnabled(id));
        }

        // The level-limit panel is refreshed as well, even when _showOptions kept it out of the
        // layout.
        _levels.updateLimit();

        return;
    }


    /**
     * Creates the GUI.
     * @param showFrame True if the panel contains a titled border,
     *    false otherwise.
     */
    private void buildPanel(boolean showFrame) {
        // The bundle and ServiceManager settings (swim mode, operation type, config) decide which
        // components are created and where they are placed.
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        final Border empty = BorderFactory.createEmptyBorder();

        final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.setBorder(empty);

        //Check for no filter case
        if (_filter == null) {
            _enablers = new JCheckBox[0];
        }
        else {
            //Create the component for the enablers
            _enablers = new JCheckBox[_filter.getMemberSize()];

            //Make a common listener for the items
            ActionListener l = new ActionListener() {
                // One listener serves all checkboxes: it finds the clicked one by identity and
                // resolves its id from the label. If two members share a name, getFilterId decides
                // which id is updated.
                public void actionPerformed(ActionEvent e) {
                    Object src = e.getSource();
                    for (int i = 0; i < _enablers.length; i++) {
                        if (src == _enablers[i]) {
                            String filterID = _filter.getFilterId(_enablers[i].getText());
                            _filter.setEnabled(filterID, _enablers[i].isSelected());
                            break;
                        }
                    }
                }
            };

            //Make each component
            Collection filters = new ArrayList(_enablers.length);
            Iterator iter = _filter.getMemberIterator();
            // i follows the iterator position, which keeps _enablers[i] aligned with the i-th
            // member.
            for (int i = 0; iter.hasNext(); i++) {
                OperationElementSimpleFilter f =
                    (OperationElementSimpleFilter)iter.next();
                String id = f.getId();
                String name = f.getName();

                // Initial tick state comes from the list's current enabled flag for this id.
                _enablers[i] = new JCheckBox(name, _filter.isEnabled(id));
                _enablers[i].addActionListener(l);
                _enablers[i].setBorder(empty);

                //Only add if unique ID
                if (!filters.contains(id)) {

                    //Add to the panel
                    if (!sm.isSwim()) {
                        // Outside swim mode every unique id is shown; in swim mode the "custom" id
                        // (any case) gets a checkbox but is not added.
                        p.add(_enablers[i]);
                    }
                    else {
                        if (!id.equalsIgnoreCase("custom")) {
                            p.add(_enablers[i]);
                        }
                    }

                    //Adding a kludge for the sync and manager modules...
                    //not enabling 'include drawings' and 'implied by top'
                    OperationType opType = sm.getOperationType();
                    // For MANAGER and SYNC operations the two ids below are shown greyed out, and
                    // the match ignores case.
                    if (opType == OperationType.MANAGER ||
                        opType == OperationType.SYNC)
                    {
                        if ((id.equalsIgnoreCase("include drawings")) ||
                            (id.equalsIgnoreCase("Implied by Top")))
                        {
                            _enablers[i].setEnabled(false);
                        }
                    }

                    // filters holds ids already seen. A later member with the same id still gets a
                    // checkbox in the array, keeping indices aligned, but it is neither added nor
                    // disabled.
                    filters.add(id);
                }
            }
        }//if-else filter exists

        //Create the edit button
        _customBtn = new JButton(rb.getString(LABEL_EDIT));
        _customBtn.setToolTipText(rb.getString(TOOLTIP_CUSTOM));
        // The button margin is shared with OperationCollectionDialog so buttons look alike.
        _customBtn.setMargin(OperationCollectionDialog.getButtonMargin());
        _customBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doEdit();
            }
        });

        //Create the level limit panel
        _levels = new LimitPanel(
            rb.getString(LABEL_LEVELS),
            false,
            InterruptibleOperationHelper.HierarchicalTraversalOperation.class,
            true
        );

        //Save options
        _asSaved        = new JCheckBox(rb.getString(LABEL_AS_SAVED), false);
        _asSavedMaster  = new JCheckBox(rb.getString(LABEL_AS_SAVED_MASTER), false);

        _asSaved.setBorder(empty);
        _asSavedMaster.setBorder(empty);

        // The cast requires the configuration to be an SOAConfig; any other type throws
        // ClassCastException here.
        SOAConfig scfg = (SOAConfig)sm.getConfig();
        _saved        = scfg.getIManVersionRelationCheckOut().isSaved();
        _savedMaster  = scfg.getIManVersionRelationCheckOutMaster().isSaved();
        // A relation set to "none" hides its checkbox, but the checkbox still exists, so isSaved
        // and setSaved keep working.
        boolean showAsSaved       = !scfg.getIManVersionRelationCheckOut().isNone();
        boolean showAsSavedMaster = !scfg.getIManVersionRelationCheckOutMaster().isNone();

        JPanel pCheck = new JPanel(new GridBagLayout());
        GridBagConstraints gbcCheck = new GridBagConstraints();

        gbcCheck.insets = new Insets(0, 1, 0, 1);

        // Only a true value needs setting, because both checkboxes start unselected.
        if (_saved) {
            _asSaved.setSelected(_saved);
        }

        if (_savedMaster) {
            _asSavedMaster.setSelected(_savedMaster);
        }

        //Add the save options to the panel
        if (showAsSaved && !sm.isSwim()) {
            // Save options join the filter row p, and only outside swim mode.
            p.add(_asSaved);
        }

        if (showAsSavedMaster && !sm.isSwim()) {
            p.add(_asSavedMaster);
        }


        //Create the panel
        int col = 0;
        // col holds the next free grid column: optional title label, then the options panel, then
        // the level panel.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 2, 0, 3);

        JPanel newPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcNew = new GridBagConstraints();

        String title = rb.getString(LABEL_TITLE);
        if (showFrame) {
            setBorder(BorderFactory.createTitledBorder(title));
        }
        else {
            setBorder(empty);
            // Without a frame the title becomes a label in column 0, which moves the other
            // children one column to the right.
            gbc.gridx = col++;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            add(new JLabel(title), gbc);
        }

        //Filter options
        gbcNew.gridx = 0;
        gbcNew.gridy = 0;
        gbcNew.anchor = GridBagConstraints.CENTER;
        gbcNew.fill = GridBagConstraints.BOTH;
        gbcNew.weightx = 1;

        //Scale the vertical padding with the width of the options
        double factor = 1.0;
        // Vertical padding follows the preferred width of the options row, e.g. width 950 gives
        // factor 1.5 and ipady (int)37.5 = 37; width 500 gives 22; width 300 gives 7.
        Dimension d1 = p.getPreferredSize();
        if (d1.width > 1000) {
            factor = 1.8;
        }
        else if (d1.width > 900) {
            factor = 1.5;
        }
        else if (d1.width > 470) {
            factor = 0.9;
        }
        else {
            factor = 0.3;
        }

        gbcNew.ipady = (int)(factor * 25);
        newPanel.add(p, gbcNew);

        //Handle the custom button
        if (!sm.isSwim() && getCustomFilterIndex() != -1 && !_showOptions) {
            // Reached only outside swim mode, when a custom filter member exists and _showOptions
            // is false; the button sits right of the options.
            gbcNew.gridx = 1;
            gbcNew.gridy = 0;
            gbcNew.anchor = GridBagConstraints.NORTHEAST;
            gbcNew.fill = GridBagConstraints.NONE;
            gbcNew.weightx = 0;
            gbcNew.weighty = 0;

            // gbcNew is reused, so the padding set for the options row must be cleared for the
            // button.
            gbcNew.ipady = 0;
            newPanel.add(_customBtn, gbcNew);
        }

        // The options panel takes all extra width (weightx 1), pushing the level panel to the east
        // edge.
        gbc.gridx = col++;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        add(newPanel, gbc);

        //Level limits
        if (_showOptions) {
            // The level panel goes in the last column, after the optional title label and the
            // options panel.
            gbc.gridx = col++;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            gbc.weighty = 0;
            add(_levels, gbc);
        }
    }


    /**
     * Enables/disables the enabler with the given id [e.g. EnablerFilter constant].
     */
    public void setEnablerEnabled(String id, boolean enabled) {
        // An unknown id or an out-of-sync checkbox array makes this do nothing.
        JCheckBox enabler = getEnabler(id);
        if (enabler != null) {
            enabler.setEnabled(enabled);
        }

        return;
    }


    /**
     * Matches member ids ignoring case and returns the checkbox at the same iterator index; the
     * first match wins, and null means no match or a checkbox count that differs from the member
     * count.
     */
    private JCheckBox getEnabler(String id) {
        JCheckBox result = null;

        Iterator iter = _filter.getMemberIterator();
        // The size check keeps the index lookup from going past the array when the list gained or
        // lost members after buildPanel.
        if ((_enablers == null) || (_enablers.length != _filter.getMemberSize())) {
            return result;
        }

        for (int i = 0; iter.hasNext(); i++) {
            OperationElementSimpleFilter f =
                (OperationElementSimpleFilter)iter.next();
            if (f.getId().equalsIgnoreCase(id)) {
                result = _enablers[i];
                break;
            }
        }

        return result;
    }


    /**
     * Called to edit the custom filter.
     */
    private void doEdit() {
        // The owning dialog is marked busy during the edit: the SOA options dialog in swim mode,
        // otherwise the operation collection dialog.
        ServiceManager sm = ServiceManagerHolder.get();

        AbstractDialog d = null;
        OperationCollectionDialog od = null;
        if (sm.isSwim()) {
            d = AbstractDialog.getSOAOptionsDialog(this);
            d.setBusy(true);
        }
        else {
            od = OperationCollectionDialog.getOperationCollectionDialog(this);
            od.setBusy(true);
        }

        try {
            //Create on demand
            if (_filterDialog == null) {
                try {
                    // The dialog class name comes from the bundle and needs a public constructor
                    // taking a Dialog. Any failure (missing key, class or constructor, wrong type)
                    // is logged and a plain FilterDialog is used instead.
                    String cName = sm.getResourceBundle().
                        getString("FilterDialogKludge");
                    Class c = Class.forName(cName);
                    Constructor ctor = c.getConstructor(new Class[] {Dialog.class});
                    if (sm.isSwim()) {
                        _filterDialog = (FilterDialog)ctor.newInstance(new Object[] {d});
                    }
                    else {
                        _filterDialog = (FilterDialog)ctor.newInstance(new Object[] {od});
                    }
                }
                catch (Exception e) {
                    LogHolder.debug("Cannot create filter dialog: ", e);
                    LogHolder.log(Log.DEBUG, e);
                    if (sm.isSwim()) {
                        _filterDialog = new FilterDialog(d);
                    }
                    else {
                        _filterDialog = new FilterDialog(od);
                    }
                }

                // Centered only when first created; later edits reuse its position.
                GUIUtil.center(_filterDialog);
            }//if

            // The index comes from the member iterator and is also used for _enablers, so both
            // must still be in the same order.
            int index = getCustomFilterIndex();
            OperationElementFilterList f = null;
            if (index != -1) {
                f = (OperationElementFilterList)_filter.getMember(index);
            }
            // Only when activate returns true is the custom filter enabled and its checkbox
            // ticked; without a custom member nothing opens.
            if (f != null && _filterDialog.activate(f)) {
                _filter.setEnabled(f.getId(), true);
                _enablers[index].setSelected(true);
            }
        }
        catch (Exception e) {
            // Errors from creating or running the edit are shown through the alert handler, and
            // the busy flags are cleared afterwards because this catch does not rethrow.
            sm.getAlertHandler().alert(e, MSG_ERROR);
        }

        if (d != null) {
            d.setBusy(false);
        }
        if (od != null) {
            od.setBusy(false);
        }

        return;
    }


    /**
     * Gets the index of the custom filter.
     * @return The location of the custom filter, or -1 if none is found.
     */
    protected int getCustomFilterIndex() {
        // Finds the custom filter by its localized display name (exact, case-sensitive), only
        // among members that are themselves filter lists, and returns the first match's iterator
        // position.
        ServiceManager sm = ServiceManagerHolder.get();
        String name = sm.getResourceBundle().getString(
            "com.solneno.cadpdm.filters.DefaultFilterManager.dataCustomName");

        Iterator iter = _filter.getMemberIterator();
        for (int i = 0; iter.hasNext(); i++) {
            Object obj = iter.next();
            if (obj instanceof OperationElementFilterList) {
                OperationElementFilterList f = (OperationElementFilterList)obj;
                if (name.equals(f.getName())) {
                    return i;
                }
            }
        }

        return -1;
    }


    /**
     * The value is passed directly to the level-limit panel.
     */
    public void setlevelLimit(int limit) {
        _levels.updateLimit(limit);
    }

    /**
     * Sets the current EnablerFilterList to use.
     * @param filterList The filter list to use.
     */
    public void setFilterList(OperationElementFilterList filterList) {
        // The argument must be an EnablerFilterList or the cast throws. Its enabled flags are
        // copied into the checkboxes and into this panel's own _filter, which is not replaced.
        EnablerFilterList f = (EnablerFilterList)filterList;

        for (int i = 0; i < _enablers.length; i++) {
            String name = _enablers[i].getText();
            String filterID = f.getFilterId(name);
            _enablers[i].setSelected(f.isEnabled(filterID));
            _filter.setEnabled(filterID, _enablers[i].isSelected());
        }

        return;
    }

    /**
     * Returns a GUI component based on a key.
     * @param key A constant identifying the filter/button component to return.
     * @return The requested component or null if none is
     *   found/identifiable.
     */
    public Object getDialogComponent(String key) {
        // Maps a symbolic key to a checkbox through getEnabler (ids ignore case) or to the custom
        // button. Any other key gives null, and a null key throws NullPointerException from the
        // string switch.
        Object result = null;

        switch (key) {
            case "FILTER_REQUIRED" :
                result = getEnabler("Required");
                break;

            case "FILTER_INCLUDE_DRAWINGS" :
                result = getEnabler("Include Drawings");
                break;

            case "FILTER_CUSTOM" :
                result = getEnabler("Custom");
                break;

            case "FILTER_IMPLIED" :
                result = getEnabler("Implied");
                break;

            case "FILTER_IMPLIED_BY_TOP" :
                result = getEnabler("Implied by Top");
                break;

            case "FILTER_NOTEBOOKS" :
                result = getEnabler("Notebooks");
                break;

            case "FILTER_CEMS" :
                result = getEnabler("CEMs");
                break;

            case "FILTER_NO_DRAWINGS" :
                result = getEnabler("No Drawings");
                break;

            case "FILTER_NO_IMPLIED" :
                result = getEnabler("No Implied");
                break;

            case "FILTER_NONE" :
                result = getEnabler("None");
                break;

            case "FILTER_PART_TO_ASSEMBLY" :
                result = getEnabler("Part to Assembly");
                break;

            case "FILTER_PART_TO_PART" :
                result = getEnabler("Part to Part");
                break;

            case "FILTER_REFERENCED_BY_GENERIC" :
                result = getEnabler("Referenced by Generic");
                break;

            case "FILTER_REFERENCED_BY_TOP" :
                result = getEnabler("Referenced by Top");
                break;

            case "FILTER_REQUIRED_ITEMS" :
                result = getEnabler("Required Items");
                break;

            case "FILTER_SUPPRESSED" :
                result = getEnabler("Suppressed");
                break;

            case "FILTER_ASSEMBLIES_ONLY" :
                result = getEnabler("Assemblies Only");
                break;

            case "BUTTON_CUSTOM" :
                result = _customBtn;
                break;

            }

        return result;
    }

    /**
     * Read from the checkbox, so the value reflects user changes and setSavedMaster, not the
     * config value kept in _savedMaster.
     */
    public boolean isSavedMaster() {
        return _asSavedMaster.isSelected();
    }


    public boolean isSaved() {
        return _asSaved.isSelected();
    }


    /**
     * Works even when the checkbox is hidden because of a "none" relation or swim mode.
     */
    public void setSavedMaster(boolean setMaster) {
        _asSavedMaster.setSelected(setMaster);
    }


    public void setSaved(boolean setSaved) {
        _asSaved.setSelected(setSaved);
    }

}
