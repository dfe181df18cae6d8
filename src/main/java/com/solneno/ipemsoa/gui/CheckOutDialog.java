package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.AlertHandler;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutDependenciesDialogType;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.Validator;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.DisplayColumnModel;
import com.solneno.cadpdm.gui.FetchColumnModel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.ReserveColumnModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.pe.PECheckOutCollection;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.SOACheckOutOptionsPanel;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The dependencies dialog of an open from the PDM: shows the collection with its dependencies as
 * a tree, where the user picks what to fetch, reserve and display, and the revision rule and
 * filters. OK validates the collection and updates it for the checkout.
 */
public class CheckOutDialog extends OperationCollectionDialog {

	private static final String ICON_MINIMIZED = "com.solneno.ipemsoa.gui.CheckOutDialog.iconMin";
	private static final String LABEL_OK = "com.solneno.ipemsoa.gui.CheckOutDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCancel";
	private static final String LABEL_CONFIGURE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure";
	private static final String MSG_VALIDATION_ERROR = "com.solneno.ipemsoa.gui.CheckOutDialog.msgValidationError";
	private static final String MSG_VALIDATION_WARNING = "com.solneno.ipemsoa.gui.CheckOutDialog.msgValidationWarning";

	private BaseCheckOutDialogModel _model = null;
	private FetchColumnModel _fetchColumn = null;
	private SOASummaryPanel _detailsPanel = null;
	private SOACheckOutOptionsPanel _optionsPanel = null;

	/**
	 * Shows the dependencies of an open and waits until the dialog is closed.
	 *
	 * @return true if OK was pressed
	 */
	public static boolean display(String title, CheckOutCollection c)
			throws InterruptedException, InvocationTargetException {
		return display(title, c, CheckOutDependenciesDialogType.OPENDEPENDENCIES);
	}

	/**
	 * Shows the dependencies and waits until the dialog is closed. For the dependencies of
	 * drawings the background export and update from BOM options are not offered.
	 *
	 * @return true if OK was pressed
	 */
	public static boolean display(final String title, final CheckOutCollection c,
			final CheckOutDependenciesDialogType type) throws InterruptedException, InvocationTargetException {
		// A one-element array, so the Runnable can hand back the dialog it creates on the event
		// thread.
		final CheckOutDialog[] dialog = new CheckOutDialog[1];
		Runnable doDisplay = new Runnable() {
			public void run() {
				dialog[0] = new CheckOutDialog(title, c, type);
				GUIUtil.center(dialog[0]);
				GUIUtil.addRelatedWindowAndRaise(dialog[0]);
				try {
					// An exception from activate() is only logged. The dialog is still
					// unregistered and disposed, and its status is returned.
					dialog[0].activate();
				} catch (Exception e) {
					LogHolder.log(Log.ERROR, e);
				}
				GUIUtil.removeRelatedWindow(dialog[0]);
				dialog[0].dispose();
			}
		};
		// invokeAndWait throws an Error if called on the event dispatch thread, so in that case
		// the dialog is run directly.
		if (SwingUtilities.isEventDispatchThread())
			doDisplay.run();
		else
			SwingUtilities.invokeAndWait(doDisplay);
		// dialog[0] has been set by now, because both paths have run doDisplay to completion. The
		// status is read after dispose().
		return dialog[0].getStatus();
	}

	public CheckOutDialog(String title, CheckOutCollection c, CheckOutDependenciesDialogType type) {
		super(title, true);
		// Display can be chosen only when no simplified representation is to be opened.
		_model = new BaseCheckOutDialogModel(c, createColumnModels(((PECheckOutCollection) c).getSimpRepType() == 0),
				true, false);
		createDialog(type);
	}

	public OperationCollectionModel getOperationCollectionModel() {
		return _model;
	}

	public void selectOperand(OperationElement elem, boolean operand) {
		// _fetchColumn is set by createColumnModels during construction.
		_fetchColumn.setFetch((CheckOutElement) elem, operand);
	}

	private OperationCollectionColumnModel[] createColumnModels(boolean enableDisplay) {
		// Also assigns _fetchColumn, which createDialog and selectOperand rely on afterwards.
		_fetchColumn = new FetchColumnModel(false, enableDisplay);
		_fetchColumn.setPreferredWidth(OperationCollectionColumnHelper.getFetchWidth());
		ReserveColumnModel reserveColumn = new ReserveColumnModel(false);
		reserveColumn.setPreferredWidth(OperationCollectionColumnHelper.getReserveWidth());
		DisplayColumnModel displayColumn = new DisplayColumnModel(enableDisplay);
		displayColumn.setPreferredWidth(OperationCollectionColumnHelper.getDisplayWidth());

		TreeColumnModel treeColumn = new TreeColumnModel();
		treeColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		treeColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_OUT);
		FlatColumnModel flatColumn = new FlatColumnModel();
		flatColumn.setPreferredSortColumn(true);
		flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		flatColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_OUT);

		OperationCollectionColumnModel[] cols = { _fetchColumn, reserveColumn, displayColumn,
				new CADTypeIconColumnModel(), treeColumn, flatColumn, };
		return OperationCollectionColumnHelper.getStandardColumns(OperationCollectionColumnModel.OP_CHECK_OUT, cols);
	}

	private void createDialog(CheckOutDependenciesDialogType type) {
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();
		setSize(cfg.getCheckOutWidth(), cfg.getCheckOutHeight());
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// Table with the configuration below it on the left
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		cp.add(createTable(), gbc);
		// The fetch column needs the table, which exists only after createTable().
		_fetchColumn.setTable(getTable());

		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		cp.add(createConfigurationPanel(rb), gbc);

		// Summary and options on the right
		JPanel rightPanel = new JPanel(new GridBagLayout());
		GridBagConstraints rgbc = new GridBagConstraints();
		rgbc.gridx = 0;
		rgbc.fill = GridBagConstraints.BOTH;
		rgbc.weighty = 1;
		_detailsPanel = new SOASummaryPanel(_model, false);
		rightPanel.add(_detailsPanel, rgbc);
		rgbc.weighty = 0;
		_optionsPanel = new SOACheckOutOptionsPanel(_model);
		// The view is set before initSOACheckOutOptionsView, which fills it.
		_model.setSOACheckOutOptionsView(_optionsPanel);
		_model.initSOACheckOutOptionsView();
		// The background export and update from BOM options are hidden only for drawing
		// dependencies.
		if (type == CheckOutDependenciesDialogType.DRAWINGDEPENDENCIES) {
			_optionsPanel.setBackgroundExportVisible(false);
			_optionsPanel.setUpdateFromBOMVisible(false);
		}
		rightPanel.add(_optionsPanel, rgbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 1;
		cp.add(rightPanel, gbc);

		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
	}

	/**
	 * The filters and the revision rule the dependencies were collected with.
	 */
	private JPanel createConfigurationPanel(ResourceBundle rb) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_CONFIGURE)));
		FilterPanel filters = new FilterPanel(_model.getOperationCollection().getFilter(), false, false);
		// The saved flags are read before the filter view is set and initialised, so the rule
		// panel below receives the state the filter had when created.
		boolean saved = filters.isSaved();
		boolean savedMaster = filters.isSavedMaster();
		_model.setFilterView(filters);
		_model.initFilter();

		SOAConfigurationPanel rulePanel = new SOAConfigurationPanel(
				(SOACheckOutCollection) _model.getCheckOutCollection(), false);
		rulePanel.setLockEnabled(false);
		rulePanel.setUnlockEnabled(false);
		rulePanel.setFilter(filters);
		rulePanel.setAsSaved(saved);
		rulePanel.setAsSavedMaster(savedMaster);
		_model.setSOAConfigurationView(rulePanel);
		_model.initSOAConfigurationView();

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(filters, gbc);
		gbc.gridy = 1;
		gbc.weightx = 1;
		panel.add(rulePanel, gbc);
		return panel;
	}

	/**
	 * Validates the choices and the collection, then updates the collection for the checkout
	 * (dependency action, file names, BOM sync, background export) and closes with OK.
	 */
	protected void okAction() {
		// A pending cell edit is committed before the selections are validated.
		stopEditing();
		ServiceManager sm = ServiceManagerHolder.get();
		CheckOutCollection c = _model.getCheckOutCollection();
		try {
			// The checks short-circuit: pre-validation runs only when the selections are valid,
			// and the validator runs only after both pass.
			if (_model.validateSelections() && doPreValidationChecksOnCollection()) {
				Validator v = sm.newValidator(c);
				boolean valid = v.validate();
				// The user may accept an invalid collection. If the validator suppresses its
				// message, the result stays invalid and the dialog stays open.
				if (!valid && !v.suppressGeneralMessage()) {
					AlertHandler ah = sm.getAlertHandler();
					valid = ah.confirmValidatorOKCancel(MSG_VALIDATION_ERROR, MSG_VALIDATION_WARNING, null, null, v);
				}
				if (valid) {
					// The collection is changed only after validation passes. Background export is
					// checked after this update.
					_model.updateOperationCollection();
					_model.validateBackgroundExport();
					if (FolderTreeDialog.validateSafeToOpen(c.getIterator(), false,
							c.getBackgroundExportHelper() == null)) {
						// Only this call closes the dialog with OK. Any failure earlier leaves it
						// open, and exceptions are shown as an alert.
						super.okAction();
					}
				}
			}
		} catch (Exception e) {
			sm.getAlertHandler().alert(e, null);
		}
	}

	/**
	 * Shows the summary of the selected row, or of the selection.
	 */
	public void tableRowSelected(boolean selectionExists) {
		super.tableRowSelected(selectionExists);
		if (!selectionExists) {
			_detailsPanel.populateSummary(null, SOASummaryPanel.NO_ROW_SELECTED_INT);
		} else if (getTable().getSelectedRowCount() > 1) {
			_detailsPanel.populateSummary(null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT);
		} else {
			Iterator iter = new SelectionIterator(getTable(), true);
			// With one row selected, the iterator yields that row's element.
			while (iter.hasNext()) {
				_detailsPanel.populateSummary((CheckOutElement) iter.next(), 0);
			}
		}
		repaint();
	}

	public Object getDialogComponent(String key) {
		Object result;
		// Keys other than the two buttons are looked up in the options panel.
		if (key.equals("BUTTON_OK"))
			result = _btnOK;
		else if (key.equals("BUTTON_CANCEL"))
			result = _btnCancel;
		else
			result = _optionsPanel.getDialogComponent(key);
		return result;
	}
}
