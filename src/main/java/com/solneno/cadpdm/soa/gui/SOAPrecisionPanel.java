/*
 * Builds a titled Swing panel with a checkbox that switches precise BOM mode on a check-in
 * collection and keeps the checkbox in step with that collection. The checkbox listener writes the
 * new flag into the collection straight away. Depending on the configured auto-relation setting,
 * it then copies the flag to the two relation flags, asks the user first, or leaves them alone.
 * setState reads the collection's flags back into the checkbox label and selection. doChange opens
 * a reused advanced dialog and refreshes the panel when that dialog reports a change.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.Approval;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.gui.GUIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SOAPrecisionPanel extends JPanel {

    private static final String LABEL_TITLE =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblTitle";

    private static final String LABEL_PRECISE_BOM_NEW =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblPreciseBOMNew";

    private static final String LABEL_PRECISE_BOM_ALL =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblPreciseBOMAll";

    private static final String LABEL_PRESERVE_BOM =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblPreserveBOM";

    private static final String LABEL_ADVANCED =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblAdv";

    private static final String LABEL_YES =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblYes";
    private static final String LABEL_NO =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.lblNo";



    private static final String MSG_PROMPT_PRECISE =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.msgPromptPrecise";
    private static final String MSG_PROMPT_IMPRECISE =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.msgPromptImprecise";
    private static final String MSG_PROMPT_PRESERVE =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.msgPromptPreserve";
    private static final String MSG_PROMPT_DO_NOT_PRESERVE =
            "com.solneno.cadpdm.soa.gui.SOAPrecisionPanel.msgPromptNoPreserve";

    private JCheckBox _preciseBOM = null;
    private JCheckBox _preserveBOM = null;
    /**
     * Created on the first doChange call and reused on later calls, so it is centered only once.
     */
    private SOAPrecisionDialog _advancedDialog = null;

    /**
     * The listener keeps writing to this constructor's collection, even when setState is later
     * called with another collection.
     */
    public SOAPrecisionPanel(SOACheckInCollection collection) {
        super(new GridBagLayout());
        buildPanel(collection);
    }

    private void buildPanel(final SOACheckInCollection collection) {
        final ServiceManager manager = ServiceManagerHolder.get();
        final ResourceBundle bundle = manager.getResourceBundle();
        setBorder(new TitledBorder(bundle.getString(LABEL_TITLE)));
        GridBagConstraints constraints = new GridBagConstraints();

        // The cast throws ClassCastException if the service manager's config is not an SOAConfig.
        final SOAConfig icfg = (SOAConfig) manager.getConfig();


        String lblNewBOM = bundle.getString(LABEL_PRECISE_BOM_NEW);
        String lblAllBOM = bundle.getString(LABEL_PRECISE_BOM_ALL);

        // The label and selection given here are overwritten by the setState call at the end of
        // buildPanel.
        _preciseBOM = new JCheckBox(lblNewBOM, false);
        _preciseBOM.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object src = e.getSource();
                if (src instanceof JCheckBox) {
                    // isSelected already holds the state after the click, so precise is the new
                    // value.
                    boolean precise = ((JCheckBox) src).isSelected();
                    // The BOM flag is set before any prompt, so it changes even if the user later
                    // declines the relation change.
                    collection.setPreciseBOM(precise);
                    // 0: relations follow the BOM setting, 1: ask the user first
                    switch (icfg.getIManPreciseBOMAutoRelation().getInt()) {
                        case Approval.ALWAYS_INT:
                            collection.setPreciseRelation(precise);
                            collection.setPreciseRelationMaster(precise);
                            break;
                        case Approval.PROMPT_INT:
                            AlertHandler alertHandler =
                                    manager.getAlertHandler();
                            String[] btns = {bundle.getString(LABEL_YES),
                                             bundle.getString(LABEL_NO)};
                            String msg = (precise) ? bundle.getString(MSG_PROMPT_PRECISE) :
                                         bundle.getString(MSG_PROMPT_IMPRECISE);
                            // confirm returns the index of the chosen button, and LABEL_YES is
                            // first in btns.
                            int confirmed =
                                    alertHandler.confirm(AlertHandler.INFO,
                                                         msg, btns);
                            // Any result other than index 0 leaves both relation flags as they
                            // were.
                            if (confirmed == 0) {
                                collection.setPreciseRelation(precise);
                                collection.setPreciseRelationMaster(precise);
                            }
                            break;
                        // Any other config value changes only the BOM flag.
                        default:
                    }
                }
            }
        });


        _preserveBOM = new JCheckBox(bundle.getString(LABEL_PRESERVE_BOM),
                                     false);


        JPanel panelContent = new JPanel();
        panelContent.add(_preciseBOM);

        // With fill NONE and weightx 1.0, the content panel keeps its preferred size and sits
        // centered in any extra width.
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        add(panelContent, constraints);

        // This must run after both checkboxes exist, because setState uses both of them.
        setState(collection);
    }

    /**
     * When preserve is true the checkbox shows the new-BOM label, otherwise the all-BOM label. The
     * selection always mirrors isPreciseBOM.
     */
    protected void setState(SOACheckInCollection collection) {
        boolean preserve = collection.isPreciseBOMPreserve();
        _preserveBOM.setSelected(preserve);
        ResourceBundle bundle = ServiceManagerHolder.get().getResourceBundle();
        if (preserve) {
            _preciseBOM.setText(bundle.getString(LABEL_PRECISE_BOM_NEW));
        } else {
            _preciseBOM.setText(bundle.getString(LABEL_PRECISE_BOM_ALL));
        }
        _preciseBOM.setSelected(collection.isPreciseBOM());
    }

    protected void doChange() {
        OperationCollectionDialog dialog =
                OperationCollectionDialog.getOperationCollectionDialog(this);
        // Editing is stopped and the dialog is marked busy before the collection is read from its
        // model.
        dialog.stopEditing();
        dialog.setBusy(true);
        try {
            OperationCollectionModel model =
                    dialog.getOperationCollectionModel();
            // The cast assumes that the enclosing dialog's model holds an SOACheckInCollection.
            SOACheckInCollection ic =
                    (SOACheckInCollection) model.getOperationCollection();
            if (_advancedDialog == null) {
                _advancedDialog = new SOAPrecisionDialog(dialog);
                GUIUtil.center(_advancedDialog);
            }
            // The panel is refreshed only when activate returns true.
            if (_advancedDialog.activate(ic)) {
                setState(ic);
            }
        } catch (Exception e) {
            ServiceManagerHolder.get().getAlertHandler().alert(e, null);
        }
        dialog.setBusy(false);
    }
}
