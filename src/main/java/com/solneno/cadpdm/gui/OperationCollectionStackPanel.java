/*
 * Shows a navigation bar for the folder stack: a combo box bound to the stack's list model, with a
 * button panel to its left that receives components passed to add(Component). Choosing an entry
 * moves the stack's current index and hands the chosen collection to the optional table model. It
 * then clears the enclosing dialog's table selection and, for a collection flagged for automatic
 * execution, runs the dialog's action once and clears the flag.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 *
 * Displays {@link com.solneno.cadpdm.OperationCollection OperationCollections}
 * in the folder stack maintained by {@link OperationCollectionStack OperationCollectionStack}.
 *
 */

public class OperationCollectionStackPanel extends JPanel {
	private JPanel _btns = null;
	public OperationCollectionStackPanel(String back, String forward, OperationCollectionStack stack, OperationCollectionModel ocm) {
		super(new GridBagLayout());
		createPanel(back, forward, stack, ocm);
	}

	/**
	 * Single-argument add is redirected into the button panel, so it can only be used after
	 * createPanel has set _btns; the layout calls in createPanel use add(Component, Object) and
	 * reach this panel itself.
	 */
	public Component add(Component component) {
		_btns.add(component);
		return component;
	}

	private void createPanel(String back, String forward, final OperationCollectionStack stack, final OperationCollectionModel ocm) {
		int hGap = 2;
		int vGap = 2;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(vGap, hGap, vGap, hGap);
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getResourceBundle();

		final JComboBox menu = new JComboBox(stack.getFolderListModel());
		// Set before the listener is attached, so the initial selection does not switch folders or
		// touch the table model.
		menu.setSelectedIndex(stack.getCurrentFolderIndex());
		menu.setEditable(false);
		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JComboBox src = (JComboBox) e.getSource();
					OperationCollection c = stack.selectFolder(src.getSelectedIndex());
					if (ocm != null)
						ocm.setOperationCollection(c);
					// The dialog is looked up from this panel on every switch, so the panel also
					// works outside a dialog, where d is null and only the model is updated.
					OperationCollectionDialog d = OperationCollectionDialog.getOperationCollectionDialog(OperationCollectionStackPanel.this);
					if (d != null) {
						JTable t = d.getTable();
						if (t != null)
							t.clearSelection();
						if (c.isAutoExecute()) {
							d.doOshte();
							// Clearing the flag makes the automatic run happen only on the first
							// switch to this collection.
							c.setAutoExecute(false);
						}
					}
				} catch (Exception dummy) {
					LogHolder.debug("Error while switching collections: ", dummy);
					LogHolder.log(Log.DEBUG, dummy);
				}
			}
		});

		gbc.gridx = 1;
		gbc.gridy = 0;
		// Gives the combo box 500 extra pixels of width on top of its preferred size; reset to
		// zero below so the button panel does not inherit it.
		gbc.ipadx = 500;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0;
		this.add(menu, gbc);
		gbc.ipadx = 0;

		_btns = new JPanel();
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		this.add(_btns, gbc);
	}
}
