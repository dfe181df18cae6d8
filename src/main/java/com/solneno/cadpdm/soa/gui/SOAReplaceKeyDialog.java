/*
 * Modal dialog in which the user picks a key field in a combo box, then picks one of three edits
 * (add a prefix, add a suffix, or find text and replace it) and applies it to the rows of the
 * owning OperationCollectionDialog. The dialog is only the view: the SOAReplaceKeyView getters and
 * setters expose the live radio-button and text-field state, and the SOAReplaceKeyDialogModel does
 * the replacing through onReplaceSelectedClicked and onReplaceAllClicked. The model must be stored
 * before the layout is built, because building it asks the model to fill the combo box. An
 * optional preview walks the owner's table, runs the model's string editor over each row's
 * existing item ID, and prints the old and new values.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.soa.ItemIDGenerator;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.LongMessageDialog;
import com.solneno.gui.StringDocument;
import com.solneno.gui.stredit.StrEditPanel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.stredit.StrEdit;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * The Soa Replace Key Dialog.
 * 
 */
public class SOAReplaceKeyDialog extends AbstractDialog implements SOAReplaceKeyView {

    // label keys
    private static final String LABEL_ADD_PREFIX = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAddPrefix";

    private static final String LABEL_ADD_SUFFIX = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAddSuffix";

    /**
     * Key for the find/replace radio-button label; it, like the prefix, suffix and preview keys,
     * sits under the SOAItemIDDialog namespace in the shared bundle.
     */
    private static final String LABEL_FIND = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblReplace";

    /**
     * Same key that the constructor passes as a literal to build the window title.
     */
    private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblTitle";

    private static final String LABEL_REPLACE_KEY = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblReplaceKey";

    private static final String LABEL_REPLACEWITH = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblReplaceWith";

    private static final String LABEL_BTN_REPLACE = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblbtnReplace";

    private static final String LABEL_BTN_REPLACE_ALL = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblbtnReplaceAll";

    private static final String LABEL_BTN_PREVIEW = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblPreview";

    private static final String LABEL_PREVIEW_TITLE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblPreviewTitle";

    private static final String LABEL_BTN_REPLACE_TOOLTIP = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblbtnReplaceTooltip";

    private static final String LABEL_BTN_REPLACE_ALL_TOOLTIP = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblbtnReplaceAllTooltip";

    private static final String LABEL_BTN_PREVIEW_TOOLTIP = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblbtnPreviewTooltip";

    private static final String LABEL_BTN_CLOSE = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblbtnClose";

    private static final String TOOLTIP_BTN_CLOSE = "com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.tooltipbtnClose";

    // message keys
    private static final String MSG_PREVIEW_MATCH = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.msgPreviewMatch";

    /**
     * Format used when the editor yields an empty preview for a row; the preview fills only
     * args[0], the old ID, before formatting it.
     */
    private static final String MSG_PREVIEW_NO_MATCH = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.msgPreviewNoMatch";

    /**
     * Printed once after the row loop when no row produced a new ID, including when there were no
     * rows at all.
     */
    private static final String MSG_PREVIEW_NOTHING = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.msgPreviewNothing";

    /**
     * The three mode buttons share one ButtonGroup, so at most one is selected; the prefix button
     * starts selected, and the model reads the choice through the is...Selected methods.
     */
    private JRadioButton _addPrefixBtn = null;

    private JRadioButton _addSuffixBtn = null;

    private JRadioButton _findStringBtn = null;

    /**
     * Prefix, suffix and replace-with fields get a StringDocument limited by the length constant
     * from SOAItemIDHelper; the documents are rebuilt whenever the key selection changes.
     */
    private JTextField _prefixTextField = null;

    private JTextField _suffixTextField = null;

    /**
     * The find field keeps its default document, so neither the length limit nor the character set
     * applies to it.
     */
    private JTextField _findStringTextField = null;

    private JTextField _replaceWithTextField = null;

    /**
     * Label beside the replace-with field, coloured like the find radio button's text.
     */
    private JLabel _newStringLbl = null;

    // These are not used in the dialog as yet.
    @SuppressWarnings("unused")
    private JCheckBox _genPrefixBtn = null;

    @SuppressWarnings("unused")
    private JCheckBox _genSuffixBtn = null;

    @SuppressWarnings("unused")
    private boolean _genSuffixPrev = false;

    @SuppressWarnings("unused")
    private JCheckBox _genStringBtn = null;

    @SuppressWarnings("unused")
    private boolean _genStringPrev = false;

    @SuppressWarnings("unused")
    private JButton _previewBtn = null;

    /**
     * Filled by the model in createDialog; its action listener swaps the text-field documents when
     * the key changes.
     */
    private JComboBox _replaceKeyComboBox = null;

    private LongMessageDialog _previewDialog = null;

    private JButton _advancedPreviewBtn = null;

    private LongMessageDialog _advancedPreviewDialog = null;

    /**
     * Replace-selected, replace-all and close buttons are also reachable by string key through
     * getDialogComponent.
     */
    private JButton _btnReplaceSelected = null;

    private JButton _btnReplaceAll = null;

    private JButton _btnClose = null;

    /**
     * Built by createMessagePrinter or set through setPreviewMessagePrinter; the preview button
     * reads it at click time and shows an empty message while it is null.
     */
    private MessagePrinter _previewPrinter = null;

    @SuppressWarnings("unused")
    private boolean _ignoreCase = true;

    /**
     * Holds the editing logic and the replace actions; the combo-box listener and both replace
     * actions call into it.
     */
    private SOAReplaceKeyDialogModel _model = null;

    /**
     * Create the Replace Key dialog
     * 
     * @param f
     *            The owning operation collection dialog
     * @param model
     *            The dialog model
     *
     * @throws CADPDMException
     */
    public SOAReplaceKeyDialog(OperationCollectionDialog f, SOAReplaceKeyDialogModel model) throws CADPDMException {
        super(f, ServiceManagerHolder.get().getResourceBundle()
                .getString("com.solneno.cadpdm.soa.gui.SOAReplaceKeyDialog.lblTitle"), true);
        // Must be assigned before createDialog, which calls _model.initSearchKeyComboBox and
        // installs listeners that read _model.
        _model = model;
        createDialog();
        // Runs after createDialog's GUIUtil.center, so the final position is relative to the
        // owner.
        setLocationRelativeTo(f);
    }

    public SOAReplaceKeyDialogModel getModel() {
        return _model;
    }

    /**
     * Return a component
     * 
     * @param key
     *            Component identifier
     * @return The component
     */
    @Override
    public Object getDialogComponent(String key) {
        // Maps a string identifier to one of the dialog's widgets; for example "TEXT_FIELD_FIND"
        // returns _findStringTextField.
        Object result = null;

        switch (key) {
        case "BUTTON_REPLACE_ALL":
            result = _btnReplaceAll;
            break;
        case "BUTTON_REPLACE_SELECTED":
            result = _btnReplaceSelected;
            break;
        case "BUTTON_CLOSE":
            result = _btnClose;
            break;
        case "COMBO_BOX_KEY_FIELD":
            result = _replaceKeyComboBox;
            break;
        case "RADIO_BUTTON_ADD_PREFIX":
            result = _addPrefixBtn;
            break;
        case "RADIO_BUTTON_ADD_SUFFIX":
            result = _addSuffixBtn;
            break;
        case "RADIO_BUTTON_FIND":
            result = _findStringBtn;
            break;
        case "TEXT_FIELD_PREFIX":
            result = _prefixTextField;
            break;
        case "TEXT_FIELD_SUFFIX":
            result = _suffixTextField;
            break;
        case "TEXT_FIELD_FIND":
            result = _findStringTextField;
            break;
        case "TEXT_FIELD_REPLACE":
            result = _replaceWithTextField;
            break;
        // Unknown keys, and widgets without a key such as the labels, leave the result null.
        default:
            break;
        }

        return result;
    }

    /**
     * Simple method to set default actions for the radio button and text fields.
     * This assumes there are two text fields and a radio button.
     * 
     * @param r
     *            The radio button that will get the focus when the text fields
     *            change.
     * @param t
     *            Text Field 1
     * @param tOther
     *            Text Field 2
     */
    protected void addDefaultActions(final JRadioButton r, JTextField t, JTextField tOther) {
        // Entering a field selects its mode, so typing into the suffix field makes suffix the
        // active edit without clicking the radio button.
        FocusListener fl = new FocusListener() {
            public void focusGained(FocusEvent e) {
                r.setSelected(true);
            }

            public void focusLost(FocusEvent e) {
            }
        };

        // Pressing Enter in a field selects its mode and immediately runs replace-selected.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selecting first matters: the model reads the radio-button state through the
                // view, so the replace must see the mode of the field Enter was pressed in.
                r.setSelected(true);
                replaceSelectedAction();
            }
        };

        t.addFocusListener(fl);
        t.addActionListener(al);
        // Prefix and suffix pass null here; only the find mode ties two fields (find and
        // replace-with) to one button.
        if (tOther != null) {
            tOther.addFocusListener(fl);
            tOther.addActionListener(al);
        }
    }

    /**
     * Adds a separator component
     * 
     * @param row
     *            The row in the GridBagLayout.
     */
    protected void addSeparator(int row) {
        // The separator takes a full row, spans all remaining columns and stretches horizontally;
        // callers pass ++gbc.gridy so their own row counter moves past it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        getContentPane().add(new JSeparator(), gbc);
        gbc.gridwidth = 1;
    }

    /**
     * Configures the preview
     * 
     * @param btn
     *            The button used to activate the preview
     * @param preview
     *            The LongMessageDialog containing the preview
     * @param panel
     *            A panel that needs to be notified to stop editing, such as
     *            a StrEditPanel.
     */
    protected void configurePreview(AbstractButton btn, final LongMessageDialog preview, final StrEditPanel panel) {
        // create the preview
        createMessagePrinter();
        // Fixed preview window size of 600 by 400 pixels, set each time the preview is configured.
        preview.setSize(600, 400);

        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Commits any edit in progress in the panel before validating, so the preview
                // reflects the text just typed.
                if (panel != null) {
                    panel.stopEditing();
                }

                // A failed validation shows no preview at all.
                if (!validateModel()) {
                    return;
                }

                try {
                    // With no printer, an empty DetailMessageData is shown instead.
                    if (_previewPrinter != null) {
                        preview.setMessage(_previewPrinter, true);
                    } else {
                        preview.setMessage(new DetailMessageData("", null), true);
                    }
                    preview.activate();
                } catch (Throwable e1) {
                    LogHolder.log(e1);
                }
            }
        });
    }

    /**
     * Creates the dialog
     *
     */
    private void createDialog() {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        // Initial size only; the content pane uses a GridBagLayout filled row by row below.
        setSize(400, 300);
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());

        JPanel replaceKeyPanel = new JPanel(new FlowLayout());
        JLabel lblSearch = new JLabel(rb.getString(LABEL_REPLACE_KEY));
        _replaceKeyComboBox = new JComboBox();
        // Fixed preferred size of 200 by 20 pixels, so long key names do not widen the FlowLayout
        // row.
        _replaceKeyComboBox.setPreferredSize(new Dimension(200, 20));
        
        // The combo is filled before its listener is added, so the items added here do not trigger
        // the document rebuild below.
        _model.initSearchKeyComboBox(_replaceKeyComboBox);
        
        replaceKeyPanel.add(lblSearch);
        replaceKeyPanel.add(_replaceKeyComboBox);
        _replaceKeyComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Only an item-ID key restricts characters; for any other key null is passed, so
                // the length limit is all that remains.
                boolean isItemIDKeySelected = _model.isSelectedComboBoxKeyIsItemID();
                char invalidChars[] = null;

                if (isItemIDKeySelected) {
                    invalidChars = SOAItemIDHelper.getInValidTCChars();
                }
                // Each field gets a new document built from the same length constant and the
                // character set chosen above.
                _prefixTextField.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
                        invalidChars, null));
                _suffixTextField.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
                        invalidChars, null));
                _replaceWithTextField.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
                        invalidChars, null));

            }

        });

        // Row 0 holds the key selector panel, centred across both columns.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 2;
        cp.add(replaceKeyPanel, gbc);

        // Separators take rows 1, 3, 5 and 8; prefix is row 2, suffix row 4, find row 6 and
        // replace-with row 7.
        addSeparator(++gbc.gridy);

        _addPrefixBtn = new JRadioButton(rb.getString(LABEL_ADD_PREFIX));
        _addSuffixBtn = new JRadioButton(rb.getString(LABEL_ADD_SUFFIX));
        _findStringBtn = new JRadioButton(rb.getString(LABEL_FIND));
        ButtonGroup grp = new ButtonGroup();
        grp.add(_addPrefixBtn);
        grp.add(_addSuffixBtn);
        grp.add(_findStringBtn);
        // Prefix is the default mode, so one mode is selected from the start.
        _addPrefixBtn.setSelected(true);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        // Each mode row gets vertical weight, so those rows share any extra height when the dialog
        // is resized.
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        cp.add(_addPrefixBtn, gbc);

        _prefixTextField = new JTextField();
        // The initial documents apply the item-ID character restrictions before any key change has
        // fired the listener.
        _prefixTextField.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
                SOAItemIDHelper.getInValidTCChars(), null));

        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // The wider right inset set here stays on gbc for every later widget, including the labels
        // in column 0.
        gbc.insets = new Insets(2, 2, 2, 10);
        cp.add(_prefixTextField, gbc);

        addDefaultActions(_addPrefixBtn, _prefixTextField, null);

        addSeparator(++gbc.gridy);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        // gridwidth is still 1 from the prefix row, so the suffix button fills only column 0.
        cp.add(_addSuffixBtn, gbc);
        _suffixTextField = new JTextField();
        _suffixTextField.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
                SOAItemIDHelper.getInValidTCChars(), null));
        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        cp.add(_suffixTextField, gbc);

        addDefaultActions(_addSuffixBtn, _suffixTextField, null);

        addSeparator(++gbc.gridy);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        cp.add(_findStringBtn, gbc);
        _findStringTextField = new JTextField();
        _newStringLbl = new JLabel(rb.getString(LABEL_REPLACEWITH));
        // Matches the radio button's text colour so the two find-mode rows look alike.
        _newStringLbl.setForeground(_findStringBtn.getForeground());
        _replaceWithTextField = new JTextField();
        _replaceWithTextField.setDocument(new StringDocument(SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
                SOAItemIDHelper.getInValidTCChars(), null));

        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        cp.add(_findStringTextField, gbc);

        // Replace-with goes on its own row under find, with its label in column 0.
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        cp.add(_newStringLbl, gbc);

        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        cp.add(_replaceWithTextField, gbc);

        // Focus or Enter in either find field selects the find mode.
        addDefaultActions(_findStringBtn, _findStringTextField, _replaceWithTextField);

        addSeparator(++gbc.gridy);

        // Buttons go into the AbstractDialog button pane, not into the grid.
        createStandardButtons();

        // window close requires cancel
        addWindowListener(new WindowAdapter() {
            // Closing from the window frame runs the same cancelAction as the Close button.
            public void windowClosing(WindowEvent e) {
                cancelAction();
            }
        });

        GUIUtil.center(this);
    }

    /**
     * Creates the standard button panels
     *
     */
    private void createStandardButtons() {
        ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();

        String lblReplace = rb.getString(LABEL_BTN_REPLACE);
        String lblReplaceAll = rb.getString(LABEL_BTN_REPLACE_ALL);

        _btnReplaceSelected = new JButton(lblReplace);
        // This tooltip is replaced a few lines below by the replace-specific tooltip.
        _btnReplaceSelected.setToolTipText(rb.getString("com.solneno.gui.AbstractDialog.tooltipOk"));
        _btnReplaceSelected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Marks the dialog busy for the whole model call; replaceSelectedAction also
                // toggles busy internally.
                setBusy(true);
                replaceSelectedAction();
                setBusy(false);
            }
        });
        _btnReplaceSelected.setToolTipText(rb.getString(LABEL_BTN_REPLACE_TOOLTIP));
        // Not focusable, so clicking the button leaves keyboard focus in the field being edited.
        _btnReplaceSelected.setFocusable(false);
        getButtonPane().add(_btnReplaceSelected);

        _btnReplaceAll = new JButton(lblReplaceAll);
        _btnReplaceAll.setToolTipText(rb.getString("com.solneno.gui.AbstractDialog.tooltipOk"));
        _btnReplaceAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusy(true);
                replaceAllAction();
                setBusy(false);
            }
        });
        _btnReplaceAll.setToolTipText(rb.getString(LABEL_BTN_REPLACE_ALL_TOOLTIP));
        _btnReplaceAll.setFocusable(false);
        getButtonPane().add(_btnReplaceAll);

        _btnClose = new JButton(rb.getString(LABEL_BTN_CLOSE));
        _btnClose.setToolTipText(rb.getString(TOOLTIP_BTN_CLOSE));
        _btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same path as closing the window, so both ways out end in cancelAction.
                cancelAction();
            }
        });

        getButtonPane().add(_btnClose);
    }

    /**
     * Builds a MessagePrinter whose printMessage and getDetailMessages walk the same rows and
     * format them the same way, one to a stream and one to a single detail string.
     */
    private void createMessagePrinter() {
        ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

        _previewPrinter = new MessagePrinter() {
            public void printMessage(PrintStream ps) {
                try {
                    // The rows come from the owner's table, so any other owner type prints
                    // nothing.
                    Window w = getOwner();
                    if (!(w instanceof OperationCollectionDialog)) {
                        return;
                    }

                    OperationCollectionDialog ocd = (OperationCollectionDialog) w;

                    // var alloc outside loop
                    Iterator iter = new SelectionIterator(ocd.getTable());
                    StrEdit se = _model.getEditor();
                    ItemIDGenerator gen = new ItemIDGenerator();
                    // A fresh ItemIDGenerator is attached to the model's editor on each print,
                    // replacing whatever generator the editor held before.
                    se.setGenerator(gen);
                    OperationElement elem;
                    String newID;
                    String oldID;
                    String formatMatch = rb.getString(MSG_PREVIEW_MATCH);
                    String formatNoMatch = rb.getString(MSG_PREVIEW_NO_MATCH);

                    // do not initialize args - just change its index 0 and 1
                    String args[] = new String[2];
                    boolean foundMatch = false;

                    while (iter.hasNext()) {
                        elem = (OperationElement) iter.next();
                        // add the preview component to the generator
                        gen.setOperationElement(elem);

                        oldID = SOAItemHelper.getExistingItemID(elem);
                        // An empty result counts as no match for this row.
                        newID = se.preview(oldID);

                        if (ObjectUtil.isEmpty(newID)) {
                            // Only args[0] is rewritten here; args[1] still holds the new ID from
                            // the last matching row.
                            args[0] = oldID;
                            ps.println(StringUtil.replace(formatNoMatch, args));
                        } else {
                            foundMatch = true;
                            args[0] = oldID;
                            args[1] = newID;
                            ps.println(StringUtil.replace(formatMatch, args));
                        }
                    }

                    // Printed once, after all rows, only when no row matched.
                    if (!foundMatch) {
                        ps.println(rb.getString(MSG_PREVIEW_NOTHING));
                    }

                } catch (Exception e) {
                    // Errors are logged at debug level, and output already written stays partial.
                    LogHolder.log(Log.DEBUG, e);
                }
            }

            public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm) {
                // Width and font metrics are ignored; the output matches printMessage.
                printMessage(ps);
            }

            public ArrayList getDetailMessages() {
                // Returns an empty list when the owner is not an OperationCollectionDialog or when
                // an exception occurs before the final add.
                ArrayList result = new ArrayList();

                try {
                    Window w = getOwner();
                    if (!(w instanceof OperationCollectionDialog)) {
                        return result;
                    }

                    OperationCollectionDialog ocd = (OperationCollectionDialog) w;

                    // var alloc outside loop
                    Iterator iter = new SelectionIterator(ocd.getTable());
                    StrEdit se = _model.getEditor();
                    ItemIDGenerator gen = new ItemIDGenerator();
                    se.setGenerator(gen);
                    OperationElement elem;
                    String newID;
                    String oldID;
                    String formatMatch = rb.getString(MSG_PREVIEW_MATCH);
                    String formatNoMatch = rb.getString(MSG_PREVIEW_NO_MATCH);

                    // do not initialize args - just change its index 0 and 1
                    String args[] = new String[2];
                    boolean foundMatch = false;
                    StringBuffer detailBuffer = new StringBuffer();

                    while (iter.hasNext()) {
                        elem = (OperationElement) iter.next();
                        // add the preview component to the generator
                        gen.setOperationElement(elem);

                        oldID = SOAItemHelper.getExistingItemID(elem);
                        newID = se.preview(oldID);

                        if (ObjectUtil.isEmpty(newID)) {
                            args[0] = oldID;
                            detailBuffer.append(StringUtil.replace(formatNoMatch, args));
                        } else {
                            foundMatch = true;
                            args[0] = oldID;
                            args[1] = newID;
                            detailBuffer.append(StringUtil.replace(formatMatch, args));
                        }
                        // Each row ends with a newline, so every old/new pair sits on its own line
                        // in the single detail string.
                        detailBuffer.append("\n");
                    }

                    if (!foundMatch) {
                        // A blank line separates the row list from the nothing-matched message.
                        detailBuffer.append("\n");
                        detailBuffer.append(rb.getString(MSG_PREVIEW_NOTHING));
                    }
                    // All rows go into one DetailMessageData, so the list holds at most one entry.
                    result.add(new DetailMessageData(detailBuffer.toString(), null));
                } catch (Exception e) {
                    LogHolder.log(Log.DEBUG, e);
                }

                return result;
            }
        };
    }

    private void replaceSelectedAction() {
        try {
            setBusy(true);
            // Exceptions from the model are logged here and not rethrown, so neither the button
            // nor the Enter handler sees them; finally clears the busy state even on failure.
            _model.onReplaceSelectedClicked();
        } catch (Exception e) {
            LogHolder.log(e);
        } finally {
            setBusy(false);
        }
    }

    private void replaceAllAction() {
        try {
            setBusy(true);
            // Same handling as replace-selected, but the model's replace-all path is called.
            _model.onReplaceAllClicked();
        } catch (Exception e) {
            LogHolder.log(e);
        } finally {
            setBusy(false);
        }
    }

    public void setPreviewMessagePrinter(MessagePrinter mp) {
        // configurePreview calls createMessagePrinter and overwrites this field, so a printer set
        // here stays in use only if it is set after configurePreview.
        _previewPrinter = mp;
    }

    // ---------------------------------------------------------------
    // SOAReplaceKeyView
    @Override
    public boolean isAddPrefixButtonSelected() {
        // The view getters read live Swing state at call time; the model calls them during
        // validation and replace.
        return _addPrefixBtn.isSelected();
    }

    @Override
    public boolean isAddSuffixButtonSelected() {
        return _addSuffixBtn.isSelected();
    }

    @Override
    public boolean isFindButtonSelected() {
        return _findStringBtn.isSelected();
    }

    @Override
    public String getPrefixText() {
        return _prefixTextField.getText();
    }

    @Override
    public String getSuffixText() {
        return _suffixTextField.getText();
    }

    @Override
    public String getFindText() {
        return _findStringTextField.getText();
    }

    @Override
    public String getReplaceWithText() {
        return _replaceWithTextField.getText();
    }

    @Override
    public Object getSelectedKeyComboBoxItem() {
        // Returns null when the combo has no selection.
        return _replaceKeyComboBox.getSelectedItem();
    }

    @Override
    public void setPrefixText(String text) {
        // The setters write the field text directly, and the text then passes through that field's
        // current document.
        _prefixTextField.setText(text);
    }

    @Override
    public void setSuffixText(String text) {
        _suffixTextField.setText(text);
    }

    @Override
    public void setFindText(String text) {
        _findStringTextField.setText(text);
    }

    @Override
    public void setReplaceWithText(String text) {
        _replaceWithTextField.setText(text);
    }

}
