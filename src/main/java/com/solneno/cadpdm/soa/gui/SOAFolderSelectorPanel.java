/*
 * Swing panel that shows the check-in destination folder in a read-only text field with a Browse
 * button, and passes the chosen folder to the SOACheckInCollection of the enclosing
 * OperationCollectionDialog. A click runs doBrowseOrShowParentDialog, then doBrowse, which opens a
 * FolderSelectorDialog, stores the choice, updates the collection and text field, and asks the
 * dialog to refresh its OK button. validateFolder may prompt the user before check-in, and
 * setFolder applies the stored choice or falls back to the Newstuff folder. _path and
 * selectedFolder are static, so every instance shares them and a newly built panel starts from the
 * last browsed path.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Folder;
import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.FolderSelectorDialog;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.cadpdm.soa.SOAFolderHelper;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel for selecting a folder to check the collection into.
 */
public class SOAFolderSelectorPanel extends JPanel {
	private static final String LABEL_ADD_TO_FOLDER = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblAddToFolder";
	private static final String LABEL_DESTINATION_FOLDER = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblDestFolder";
	private static final String LABEL_BROWSE = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblBrowse";
	private static final String LABEL_NO_FOLDER_SELECTED = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblNoFolderSelected";
	private static final String LABEL_CHECKIN_WITHOUT_FOLDER = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblCheckInNoFolder";
	private static final String LABEL_SELECT_FOLDER = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblSelectFolder";
	private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.lblCancel";
	private static final String MSG_PROMPT = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.msgPrompt";
	private static final String TOOLTIP_BROWSE = "com.solneno.cadpdm.soa.gui.SOAFolderSelectorPanel.tooltipBrowse";
	private JLabel _destFolderField = null;

	/**
	 * The button used to open the folder selector.
	 */
	private JButton _browseButton = null;

	/**
	 * Displays the folder we want to check collection into
	 */
	private JTextField _destFolderTextField = null;
	
	private static String _path = null;
	
	/**
	 * Holds either a Folder or a String from the selector; a String means no real folder, so the
	 * collection is given null.
	 */
	private static Object selectedFolder = null;

	/**
	 * Shown in the text field while no folder has been browsed.
	 */
	private String DEFAULT_FOLDER = "Teamcenter\\Home\\Newstuff";

	private JCheckBox _newItemsOnlyCheck = null;

	private JCheckBox _newstuffCheck = null;

	/**
	 * Created on the first browse and reused by later browses.
	 */
	private FolderSelectorDialog _fsd = null;

	public SOAFolderSelectorPanel() {
		super(new GridBagLayout());
		buildPanel();

	}

	/**
	 * Builds the panel
	 */
	private void buildPanel() {
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		setBorder(BorderFactory.createTitledBorder(
				rb.getString(LABEL_ADD_TO_FOLDER)));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		int row = 0;

		rb.getString(LABEL_DESTINATION_FOLDER);
		rb.getString(LABEL_NO_FOLDER_SELECTED);
		_destFolderTextField = new JTextField();
	// The static _path takes priority, so a rebuilt panel shows the last browsed folder instead of
	// the default.
	if (_path != null) {
				_destFolderTextField.setText(_path);
	} else {
			_destFolderTextField.setText(DEFAULT_FOLDER);
	}
			_destFolderTextField.setEditable(false);
			_destFolderTextField.setBackground(Color.WHITE);

	gbc.gridx = 0;
	gbc.gridy = row;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.weightx = 1.0;
	gbc.weighty = 0;
	// When _destFolderField is non-null it takes the first grid cell in place of the text field.
	if (_destFolderField != null) {
			add(_destFolderField, gbc);
	} else {
			add(_destFolderTextField, gbc);
	}
    
	_browseButton = new JButton(
			rb.getString(LABEL_BROWSE));
	_browseButton.setMargin(OperationCollectionDialog.getButtonMargin());
			_browseButton.setToolTipText(
			rb.getString(TOOLTIP_BROWSE));
	_browseButton.setFocusable(false);
	_browseButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
					doBrowseOrShowParentDialog();
		}
	});
	gbc.gridx = 1;
	gbc.gridy = row;
	// A gridheight of 0 equals GridBagConstraints.REMAINDER, so the button spans the rest of its
	// column.
	gbc.gridheight = 0;
			gbc.anchor = GridBagConstraints.NORTHEAST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0;
	gbc.weighty = 0;
	add(_browseButton, gbc);
	}

	/**
	 * Pops up the dialog to choose the TC folder
	 */
	private void doBrowse() {
		LogHolder.log(Log.INFO, "PERF: Browse button clicked");
		LogHolder.beginPerfSum();
		OperationCollectionDialog d = OperationCollectionDialog
				.getOperationCollectionDialog(SOAFolderSelectorPanel.this);
		// Editing is stopped before the dialog goes busy, so pending table edits are committed
		// first.
		d.stopEditing();
		d.setBusy(true);

		try {

			SOAFolderSelectorModel fsm = new SOAFolderSelectorModel();
			if (_fsd == null) {
				_fsd = new FolderSelectorDialog(d, fsm);
				GUIUtil.center(_fsd);
			}

			LogHolder.log(Log.INFO, "PERF: Select Folder Dialog Displayed");

			LogHolder.printPerfSum("Save Browse folder");

			// The selection is applied only when activate returns true.
			if (_fsd.activate()) {

				selectedFolder = _fsd.getSelectedFolder();
				SOACheckInCollection ic = getSOACheckInCollection();
				if (ic != null) {
					if (!(selectedFolder instanceof String)) {
						ic.setSelectedFolder((Folder) selectedFolder);
					}
					else{
						ic.setSelectedFolder(null);
					}
				}

				ServiceManager sm = ServiceManagerHolder.get();
				ResourceBundle rb = sm.getResourceBundle();

				rb.getString(LABEL_NO_FOLDER_SELECTED);
				final String folderName = _fsd.getSelectedFolderName();

				_path = fsm.getFolderPathForDisplay();

				if (_path != null) {

					// For example, path "Teamcenter\Home" with folder "Parts" gives the last
					// segment "Home", which differs, so the path becomes "Teamcenter\Home\Parts";
					// a path already ending in "parts" (case ignored) is kept as is.
					String subString = _path.substring(_path.lastIndexOf("\\") + 1);
					if (!subString.equalsIgnoreCase(folderName)){
						_path = _path + "\\" + folderName;

					}
					_destFolderTextField.setText(_path);
					// An explicit folder was chosen, so new items are not flagged for Newstuff.
					ic.setAddNewToNewStuff(false);

					enableOrDisableOkButtonOnFolderSelection();

				}

			}

		} catch (Exception e) {
			LogHolder.log(e);
		}
		// Placed after the catch so the busy state is also cleared after a caught exception.
		d.setBusy(false);
	}
	
	/**
	 * Returns true when check-in may proceed: there is no collection, no prompt is needed, the
	 * user picks check-in without a folder, or the helper throws (the error is logged and result
	 * stays true). Choosing Select Folder browses and returns false, so the user must confirm
	 * again; Cancel also returns false.
	 */
	public boolean validateFolder(){
		SOACheckInCollection c = getSOACheckInCollection();
		if (c == null){
			return true;
		}
		
		boolean result = true;
		try {
		if (SOAFolderHelper.isFolderPromptNeeded(c)){
			// Ask where to put the items
			String[] btns = new String[] { LABEL_CHECKIN_WITHOUT_FOLDER,
					LABEL_SELECT_FOLDER, LABEL_CANCEL };
			AlertHandler ah = ServiceManagerHolder.get().getAlertHandler();
			// confirm returns the index of the pressed button within btns, which matches the case
			// labels.
			switch (ah.confirm(AlertHandler.INFO, MSG_PROMPT,
					btns)) {
			case 0: // No folder
				// In this case, the item will be put in Newstuff which is
				// default behavior in TC, so do not have to do anything
				result = true;
				break;
			case 1: // Select folder
				doBrowse();
				result = false;
				break;
			case 2: // Cancel
			default:
				result = false;
			}
		}
		} catch (CADPDMException e) {
			LogHolder.debug("Error querying for item, ", e);
			LogHolder.log(Log.DEBUG, e);
		}
		
		return result;
	}
	

	/**
	 * Returns null when the panel has no enclosing dialog; a collection that is not a
	 * SOACheckInCollection makes the cast throw ClassCastException.
	 */
	private SOACheckInCollection getSOACheckInCollection() {
		OperationCollection result = null;
		OperationCollectionDialog d = OperationCollectionDialog
				.getOperationCollectionDialog(SOAFolderSelectorPanel.this);

		if (d != null) {
			result = d.getOperationCollectionModel().getOperationCollection();
		}
		return (SOACheckInCollection) result;
	}

	/**
	 * Looks up components by string key; an unknown key returns null.
	 */
	public Object getDialogComponent(String key) {
		Object result = null;
		switch (key) {
		case "BUTTON_BROWSE_TC_FOLDER":
			result = _browseButton;
			break;
		case "TEXT_FIELD_TC_FOLDER":
			result = _destFolderTextField;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Pushes the shared selectedFolder into the collection; if nothing is selected, it looks up
	 * the Newstuff folder, and if that lookup fails it sets addNewToNewStuff to true instead.
	 */
	public void setFolder() {
		
		if (selectedFolder != null){

		SOACheckInCollection ic = getSOACheckInCollection();
			if (ic != null) {
				if (!(selectedFolder instanceof String)) {
					ic.setSelectedFolder((Folder) selectedFolder);
				} else {
					ic.setSelectedFolder(null);
				}
				ic.setAddNewToNewStuff(false);

			}
		} else {

			SOACheckInCollection ic = getSOACheckInCollection();
			if (ic != null) {
				try {
					selectedFolder = SOAFolderHelper.getNewstuffFolder();
					ic.setSelectedFolder((Folder) selectedFolder);
					ic.setAddNewToNewStuff(false);
				} catch (CADPDMException e) {
					LogHolder.debug("Error in getting Newstuff folder, ", e);
					LogHolder.log(Log.DEBUG, e);
					ic.setAddNewToNewStuff(true);
				}
			}

		}

	}
	
	/**
	 * Browsing is skipped while a system field is being edited; doBrowse sets and clears busy
	 * itself, so busy is cleared twice on that path.
	 */
	private void doBrowseOrShowParentDialog() {
		OperationCollectionDialog ocd = OperationCollectionDialog
				.getOperationCollectionDialog(SOAFolderSelectorPanel.this);
		ocd.setBusy(true);
		if (!ocd.isEditingSystemField()) {

			doBrowse();// this will get the folder selected
		}
		ocd.setBusy(false);
	}
	
	/**
	 * An empty path leaves the OK button alone; otherwise the dialog decides its state from the
	 * path.
	 */
	private void enableOrDisableOkButtonOnFolderSelection() {
		if (!ObjectUtil.isEmpty(_destFolderTextField.getText())) {
			final String folderPath = _destFolderTextField.getText();

			final OperationCollectionDialog ocd = OperationCollectionDialog
					.getOperationCollectionDialog(SOAFolderSelectorPanel.this);
			if (ocd != null) {
				ocd.enableOrDisableOkButtonOnFolderSelection(folderPath, true);
			}
		}
	}
	
	/**
	 * Returns "" only when the text field has not been created.
	 */
	public String getSelectedFolderPath(){
		String result = "";
		
		if (_destFolderTextField != null) {
			result = _destFolderTextField.getText();
		}

		return result;
	}
	
	/**
	 * For example, "CAD" shows "Teamcenter\Home\CAD" and selects the Home child named "CAD"; if
	 * the helper returns null, setFolder falls back to looking up Newstuff.
	 */
	public void setDefaultFolderOnDialogLaunch(String defaultFolder) {
		_destFolderTextField.setText("Teamcenter\\Home\\" + defaultFolder);
		selectedFolder = SOAFolderHelper.getChildOfHomeFolder(defaultFolder);
		setFolder();
	}
	

}
