/*
 * Shows two icon buttons that switch the operation collection view between flat and tree. Only the
 * button that leads away from the current view is enabled and carries a tooltip. A click marks the
 * owning dialog busy. Unless a system field is being edited, it tells the dialog the view state
 * from before the switch, flips the state, writes it to the model and swaps which button is
 * enabled.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**
 * Panel to select Flat View or Tree View
 */
public class TreeViewPanel extends JComponentBox implements ActionListener {

	private static final long serialVersionUID = 1L;

	OperationCollectionModel model = null;
	JButton btnFlat = null;
	JButton btnTree = null;
	boolean isTreeVisible = false;
	/**
	 * Resolved once, when the panel is created.
	 */
	ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

	/** IconKey: Icon for table view switching. */
	private static final String ICON_FLAT = "com.solneno.cadpdm.gui.TreeViewPanel.iconFlat";
	/** IconKey: Icon for tree view switching. */
	private static final String ICON_TREE = "com.solneno.cadpdm.gui.TreeViewPanel.iconTree";
	/** TooltipKey: Tooltip for table view switching button. */
	private static final String TOOLTIP_FLAT = "com.solneno.cadpdm.soa.gui.TreeColumnModel.tooltipToggleView";
	/** TooltipKey: Tooltip for tree view switching button. */
	private static final String TOOLTIP_TREE = "com.solneno.cadpdm.soa.gui.FlatColumnModel.tooltipToggleView";

	public TreeViewPanel(String name, OperationCollectionModel ocm) {
		super(name, true);
		model = ocm;
		buildPanel();
	}

	public void buildPanel() {
		// The model's current view decides which button starts enabled.
		isTreeVisible = model.isTreeVisible();

		btnFlat = new JButton(GUIUtil.newImageIconFromResource(rb.getString(ICON_FLAT)));
		btnFlat.setMargin(new Insets(0, 0, 0, 0));
		btnFlat.setFocusable(false);
		btnFlat.setEnabled(isTreeVisible);
		if (isTreeVisible) {
			btnFlat.setToolTipText(rb.getString(TOOLTIP_FLAT));
		}
		btnFlat.addActionListener(this);
		add(btnFlat);

		btnTree = new JButton(GUIUtil.newImageIconFromResource(rb.getString(ICON_TREE)));
		btnTree.setMargin(new Insets(0, 0, 0, 0));
		btnTree.setFocusable(false);
		btnTree.setEnabled(!isTreeVisible);
		if (!isTreeVisible) {
			btnTree.setToolTipText(rb.getString(TOOLTIP_TREE));
		}
		btnTree.addActionListener(this);
		add(btnTree);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Finds the dialog that contains this panel; busy is set before the check and cleared
		// after it, whatever the check returns.
		OperationCollectionDialog ocd = OperationCollectionDialog.getOperationCollectionDialog(this);

		ocd.setBusy(true);

		if (!ocd.isEditingSystemField()) {

			// Receives the view state from before the switch, because doSwitchView has not run
			// yet.
			ocd.treeViewSwitched(isTreeVisible);
			doSwitchView(ae.getSource());
		}
		
		ocd.setBusy(false);
	}

	private void doSwitchView(Object sourceComp) {
		// Matches the source by identity. Any other source leaves the state as it is, but the
		// model write and button states below still run.
		if (sourceComp == btnFlat) {
			isTreeVisible = false;
			btnTree.setToolTipText(rb.getString(TOOLTIP_TREE));
			btnFlat.setToolTipText(null);
		} else if (sourceComp == btnTree) {
			isTreeVisible = true;
			btnFlat.setToolTipText(rb.getString(TOOLTIP_FLAT));
			btnTree.setToolTipText(null);
		}
		model.setTreeVisible(isTreeVisible);
		
		// Enables the flat button only in tree view and the tree button only in flat view.
		btnFlat.setEnabled(isTreeVisible);
		btnTree.setEnabled(!isTreeVisible);
		
	}

	/**
	 * Returns the button for a fixed key, or null for any other key.
	 */
	public Object getDialogComponent(String key) {
		Object result = null;

		switch (key) {
		case "BUTTON_TABLE_VIEW":
			result = btnFlat;
			break;

		case "BUTTON_TREE_VIEW":
			result = btnTree;
			break;

		default:
			break;
		}

		return result;
	}
}
