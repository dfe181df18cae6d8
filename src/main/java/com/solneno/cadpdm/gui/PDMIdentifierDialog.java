/*
 * Lays out a dialog around a PDMIdentifierModel: a description label, a row with a tree view
 * selector and a refresh button, then the operation table, followed by the standard buttons. Both
 * the table model and validation come from the wrapped PDMIdentifierModel. The static display
 * method keeps one shared instance, created lazily, loads the given collection into it and returns
 * the dialog status. When called off the Swing event thread, display reruns itself on that thread
 * and waits for it to finish.
 */
package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 *
 * Summarizes information about cad operations and matching pdm objects, using {@link com.solneno.cadpdm.PDMInfo PDMInfo}
 * and {@link com.solneno.cadpdm.CADIdentifier CADIdentifier}.
 *
 */

public class PDMIdentifierDialog extends OperationCollectionDialog {
	private static final String LABEL_TITLE = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblTitle";
	private static final String LABEL_OK = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblCancel";
	private static final String LABEL_DESC = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblDesc";
	private static final String LABEL_VIEWS = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblViews";
	private static final String LABEL_TREE = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblTree";
	private static final String LABEL_CONTINUE = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblContinue";
	private static final String LABEL_REFRESH = "com.solneno.cadpdm.gui.PDMIdentifierDialog.lblRefresh";
	private static final String ICON_MINIMIZED = "com.solneno.cadpdm.gui.PDMIdentifierDialog.iconMin";
	private static final String ICON_REFRESH = "com.solneno.cadpdm.gui.PDMIdentifierDialog.iconRef";
	private static final String TOOLTIP_REFRESH = "com.solneno.cadpdm.gui.PDMIdentifierDialog.tooltipRef";

	private PDMIdentifierModel _model = null;

	/**
	 * Constructor.
	 * @param model model to be used by this dialog
	 */
	public PDMIdentifierDialog(PDMIdentifierModel model) {
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		// Must be assigned before createDialog, because building the tree view panel and the table
		// reads the collection model through _model.
		_model = model;
		createDialog();
	}

	/**
	 * Returns contained collection model
	 * @return collection model
	 * @see OperationCollectionDialog#getOperationCollectionModel()
	 */
	public OperationCollectionModel getOperationCollectionModel() {
		// The rows of this table model come from the collection's getIteratorAny and getSizeAny,
		// as set up in PDMIdentifierModel.
		return _model.getOperationCollectionModel();
	}

	private void createDialog() {
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setSize(700, 600);
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		int row = 0;
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0;
		cp.add(new JLabel(rb.getString(LABEL_DESC)), gbc);

		JButton refresh = new JButton();
		// Zero margin keeps the button tight around its icon.
		refresh.setMargin(new Insets(0, 0, 0, 0));
		refresh.setEnabled(true);
		refresh.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doRefresh();
				}
			}
		);
		ImageIcon icon = GUIUtil.newImageIconFromResource(rb.getString(ICON_REFRESH));
		refresh.setIcon(icon);
		refresh.setToolTipText(rb.getString(TOOLTIP_REFRESH));

		TreeViewPanel tvp = new TreeViewPanel(rb.getString(LABEL_VIEWS), getOperationCollectionModel());
		JPanel refPanel = new JPanel(new GridBagLayout());
		GridBagConstraints rpgbc = new GridBagConstraints();
		rpgbc.gridx = 0;
		rpgbc.gridy = 0;
		rpgbc.weightx = 1;
		rpgbc.weighty = 0;
		rpgbc.anchor = GridBagConstraints.WEST;
		rpgbc.fill = GridBagConstraints.NONE;
		rpgbc.insets = new Insets(0, 5, 0, 0);
		refPanel.add(tvp, rpgbc);
		rpgbc.gridx = 1;
		rpgbc.gridy = 0;
		rpgbc.weightx = 1;
		rpgbc.weighty = 0;
		rpgbc.anchor = GridBagConstraints.WEST;
		rpgbc.fill = GridBagConstraints.NONE;
		rpgbc.insets = new Insets(5, 5, 0, 0);
		refPanel.add(refresh, rpgbc);

		gbc.gridx = 0;
		gbc.gridy = row++;
		// The tree view and refresh row sits at the right edge, and with weightx 0 it takes no
		// extra width.
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		cp.add(refPanel, gbc);

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		// Only the table row has vertical weight, so it takes all the height the dialog gains when
		// resized and fills it in both directions.
		gbc.weighty = 1;
		cp.add(createTable(), gbc);

		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
	}

	private JComponent createButtonRow(ResourceBundle rb) {
		JComponentBox viewBox = createViewButtons(rb.getString(LABEL_VIEWS), rb.getString(LABEL_TREE), null, rb.getString(LABEL_CONTINUE), rb.getString(LABEL_REFRESH));
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		p.add(viewBox, gbc);
		return p;
	}

	/**
	 * Checks input and returns {@code true} if input is validated.
	 * @return true if model is valid
	 * @see OperationCollectionDialog#validateModel()
	 */
	public boolean validateModel() {
		// Delegates to the wrapped model; PDMIdentifierModel itself accepts any state.
		return _model.validateModel();
	}

	/**
	 * Returns contained dialog model
	 * @return the model
	 */
	public PDMIdentifierModel getModel() {
		return _model;
	}

/**
 *
 * Shared dialog instance. display() shows it on the Swing event thread,
 * handing the call over to that thread when invoked from another one.
 *
 */
	static private PDMIdentifierDialog _dialog = null;

	/**
	 * Returns the dialog status after showing the dialog for the given collection. The dialog is
	 * created on the first call, and each call replaces the collection it displays.
	 */
	static public boolean display(final OperationCollection collection) throws InterruptedException, InvocationTargetException {
		boolean result = false;
		if (_dialog == null)
			createDialog(collection);
		if (SwingUtilities.isEventDispatchThread()) {
			// Swaps in the collection only if it differs, but always re-sorts the rows, so a
			// repeated call with the same collection still refreshes the order.
			_dialog.getModel().setOperationCollection(collection);
			_dialog.activate();
			result = _dialog.getStatus();
		}
		else {
			Runnable doDisplay = new Runnable() {
				public void run() {
					try {
						// This runs on the event thread, so the nested call takes the first branch
						// and shows the shared dialog there.
						PDMIdentifierDialog.display(collection);
					} catch (Exception e) {}
				}
			};
			SwingUtilities.invokeAndWait(doDisplay); // blocks until doDisplay has run
			result = _dialog.getStatus();
			// Discards the shared instance after a call from another thread, so the next display
			// builds a new dialog and model; calls made on the event thread keep reusing it.
			_dialog = null;
		}
		return result;
	}

	synchronized static protected void createDialog(OperationCollection collection) {
		// Checked again under the class lock, so threads that both saw a null _dialog in display
		// create only one instance.
		if (_dialog == null) {
			_dialog = new PDMIdentifierDialog(new PDMIdentifierModel(collection));
			GUIUtil.center(_dialog);
		}
	}
}
