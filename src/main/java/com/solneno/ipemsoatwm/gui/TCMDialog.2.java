package com.solneno.ipemsoatwm.gui;

import com.ptc.pfc.pfcSession.Session;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.RegistryUpdator;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.EmptyColumnModel;
import com.solneno.cadpdm.gui.FetchColumnModelCacheManager;
import com.solneno.cadpdm.gui.IsInCADIconColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.OperationCollectionModelEvent;
import com.solneno.cadpdm.gui.OperationCollectionModelListener;
import com.solneno.cadpdm.gui.TableEmptyColumnAdjuster;
import com.solneno.cadpdm.gui.TableFilterPanel;
import com.solneno.cadpdm.gui.TextSearchColumnFilter;
import com.solneno.cadpdm.pe.PEServiceManagerHolder;
import com.solneno.cadpdm.soa.SOARegistryUpdator;
import com.solneno.cadpdm.soa.gui.CADVersionColumnModelUpdate;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.FlatColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.ItemRevisionColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.SOAOperationCollectionModel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.RibbonBar;
import com.solneno.gui.RibbonBarButton;
import com.solneno.gui.RibbonBarButtonGroup;
import com.solneno.util.LogHolder;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableColumn;

public class TCMDialog extends OperationCollectionDialog {

	private OperationCollectionModel _model = null;

	//The Ribbon Bar buttons
	private RibbonBarButton _delBtn = null;
	private RibbonBarButton _prgBtn = null;
	private RibbonBarButton _expBtn = null;
	private RibbonBarButton _impBtn = null;

	//Additional buttons for Ribbon bar
	private RibbonBarButton _newWorkspaceBtn = null;
	private RibbonBarButton _delWorkspaceBtn = null;
	private RibbonBarButton _refreshAllWorkspaceBtn = null;
	private RibbonBarButton _refreshWorkspaceBtn = null;
	private RibbonBarButton _updateWorkspaceBtn = null;

	private JScrollPane _tableScrollPane = null;
	private JLabel _tableMessageLabel = null;
	private TableFilterPanel _tableFilters = null;

	private FetchColumnModelCacheManager _fetchColumn = null;
	private ItemRevisionColumnModel _revisionColumn = null;
	private EmptyColumnModel _emptyColumn = null;
	private IsInCADIconColumnModel _isInCADIconColumn = null;
	private CADVersionColumnModelUpdate _cadVersionColumn = null;
	private NewRevisionOrNewVersionInPDMColumnModelCacheManager _newRevisionOrNewVersionInPDMColumn = null;
	private int _emptyColumnIndex = 0;
	private ModelAccessColumnModel _statusColumn = null;

	public boolean _closeDialogAfterUpdate = false;

	private boolean _isRefreshButtonClicked = false;
	private Set<OperationElement> _delayedRegistryUpdate = null;

	public void updateRegistryForSelectedModels() {
		// Throws NullPointerException if _delayedRegistryUpdate was never assigned, since this
		// class initialises it to null.
		if (_delayedRegistryUpdate.isEmpty())
			return;
		RegistryUpdator registryUpdator = new SOARegistryUpdator(false, false);

		try {
			for (OperationElement elem : _delayedRegistryUpdate) {
				registryUpdator.updateRegistry(elem);
			}
		} catch (CADPDMException e) {
			// One failing element stops the loop; the remaining elements in the set are not
			// updated in this pass.
			LogHolder.log(0, "Registry was not updated.", e);
		} finally {
			// Cleared and saved in finally so that a failure on one element does not leave the
			// rest queued; elements after the failing one are skipped, not retried.
			_delayedRegistryUpdate.clear();
			ServiceManagerHolder.get().getRegistry().saveRegistry();
		}
	}

	protected void cancelAction() {
		super.cancelAction();
		// Runs after the superclass cancel so queued registry changes are written even when the
		// dialog is dismissed without OK.
		updateRegistryForSelectedModels();

		// When the dialog is closing after an update, the automatic regeneration macro is not sent
		// to the session.
		if (!_closeDialogAfterUpdate) {

			try {
				String macro = "~ Command `ProCmdRegenAuto`;";
				Session session = null;
				session = PEServiceManagerHolder.get().getSession();
				// Any failure from the session or the macro is swallowed, so cancelling never
				// fails because regeneration could not run.
				session.RunMacro(macro);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Re-applies the current row filter and filter list after the collection changes; the text
	 * filter and search text are passed only when a text search panel exists, otherwise null.
	 */
	private void collectionChanged(OperationCollection c) {
		TextSearchColumnFilter textSearchPanel = _tableFilters.getTextSearchPanel();
		if (textSearchPanel == null) {
			_tableFilters.getTableFilterModel().executeFilters(
					_tableFilters.getRowFilter(), null,
					_tableFilters.getTableFilterList(), null);
		} else {
			_tableFilters.getTableFilterModel().executeFilters(
					_tableFilters.getRowFilter(),
					textSearchPanel.getTextFilter(),
					_tableFilters.getTableFilterList(),
					textSearchPanel.getSearchText());
		}
	}

	/**
	 * Only elements the PDM handler allows to export get their fetch flag changed; others are left
	 * as they are. The element is cast to CheckOutElement, so callers must pass one whenever
	 * canExport is true.
	 */
	public void selectOperand(OperationElement elem, boolean operand) {
		try {
			PDMOperationHandler pdm = ServiceManagerHolder.get().getPDMOperationHandler();
			if (pdm.canExport(elem)) {
				_fetchColumn.setFetch((CheckOutElement) elem, operand);
			}
		} catch (CADPDMException e) {
			// A failure is logged and the flag stays unchanged; no exception reaches the caller.
			LogHolder.debug("Error determining whether ", elem, " can have its operand flag set");
			LogHolder.log(e);
		}
	}

	/**
	 * *****************************************************************
	 * Table operation
	 * *****************************************************************
	 */

	private OperationCollectionColumnModel[] createColumnModels() {
		OperationCollectionColumnModel[] extra = null;
		OperationCollectionColumnModel[] all = null;
		// The fetch column is kept in a field because selectOperand writes through it.
		_fetchColumn = new FetchColumnModelCacheManager(false, false, isInSessionForeignMdlUpdtEnabled());
		_fetchColumn.setPreferredWidth(OperationCollectionColumnHelper.getFetchWidth());

		_statusColumn = new ModelAccessColumnModel();
		FlatColumnModel flatColumn = new FlatColumnModelCacheManager();
		flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getUpdateObjectColumnWidth());
		// The same operation code 7 is passed to getStandardColumns below, so both must stay in
		// step.
		flatColumn.setOperation(7);
		flatColumn.setVisibleInTableView(ServiceManagerHolder.get().getConfig().isTableColumnsUpdateObjectVisible());

		extra = new OperationCollectionColumnModel[] {
				_isInCADIconColumn = new IsInCADIconColumnModel(),
				_cadVersionColumn = new CADVersionColumnModelUpdate(),
				_newRevisionOrNewVersionInPDMColumn = new NewRevisionOrNewVersionInPDMColumnModelCacheManager(),
				_statusColumn, _fetchColumn, new CADTypeIconColumnModel(),
				flatColumn };
		// The extra columns are merged with the standard set; the revision column is looked up
		// afterwards because it comes from that standard set, not from the extras.
		all = OperationCollectionColumnHelper.getStandardColumns(7, extra);

		// Find the revision column
		for (int i = 0; i < all.length; ++i) {
			OperationCollectionColumnModel columnModel = all[i];
			if (columnModel instanceof ItemRevisionColumnModel) {
				_revisionColumn = (ItemRevisionColumnModel) columnModel;
				// Only the first revision column is kept; _revisionColumn stays null if none is
				// present.
				break;
			}
		}

		// Exactly one column, matched case-insensitively by internal name, is flagged as preferred
		// sort; all others are cleared. If no name matches, no column is flagged.
		setPreferedSortColumn(all);

		_emptyColumn = new EmptyColumnModel();
		// The empty filler column goes after all other columns
		_emptyColumnIndex = all.length;

		OperationCollectionColumnModel[] total = new OperationCollectionColumnModel[_emptyColumnIndex + 1];
		System.arraycopy(all, 0, total, 0, _emptyColumnIndex);
		total[_emptyColumnIndex] = _emptyColumn;

		return total;
	}

	private boolean isInSessionForeignMdlUpdtEnabled() {
		ServiceManager sm = ServiceManagerHolder.get();

		return sm.getConfig().isUpdateForeignModelInSessionEnable();

	}

	private void setPreferedSortColumn(
			OperationCollectionColumnModel[] allColumns) {
		String sortColumnName = ServiceManagerHolder
				.get().getConfig().getUpdateTableColumnsortDefault();
		for (OperationCollectionColumnModel col : allColumns) {
			// Throws NullPointerException if a column has no internal name; a null configured name
			// simply matches nothing.
			if (col.getColumnInternalName().equalsIgnoreCase(sortColumnName)) {
				col.setPreferredSortColumn(true);
			} else {
				col.setPreferredSortColumn(false);
			}
		}

	}

	/**
	 * Columns are created first so the field set by createColumnModels, including the filler
	 * index, exists before the model and table use them.
	 */
	private void createOperationCollectionModel(SyncCollection c) {
		OperationCollectionColumnModel[] columns = createColumnModels();
		_model = new SOAOperationCollectionModel(c, columns, false);
		_model.addOperationCollectionModelListener(new OperationCollectionModelListener() {
			public void collectionChanged(OperationCollectionModelEvent e) {
				// The listener reads the dialog's current collection rather than the event, and
				// skips filtering when no collection is loaded.
				OperationCollection current = TCMDialog.this.getOperationCollectionModel().getOperationCollection();
				if (current != null) {
					TCMDialog.this.collectionChanged(current);
				}
			}
		});

	}

	protected Component createTable() {
		_tableScrollPane = (JScrollPane) super.createTable(true);
		JTable table = getTable();
		// Fill the viewport so the grid and the message label overlay cover the whole area even
		// when there are few rows.
		table.setFillsViewportHeight(true);
		// Auto-resize is off so columns keep their own widths; TableEmptyColumnAdjuster stretches
		// the filler column to take up the leftover space instead.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setGridColor(new Color(215, 215, 215));

		TableEmptyColumnAdjuster emptyColumnAdjuster = new TableEmptyColumnAdjuster(
				_tableScrollPane, table, _emptyColumn, _emptyColumnIndex);
		_tableScrollPane.addComponentListener(emptyColumnAdjuster);
		// The adjuster listens to both scroll pane resizes and header mouse events, so manual
		// column drags also rebalance the filler column.
		table.getTableHeader().addMouseListener(emptyColumnAdjuster);

		// The overlay is added only when vertical grid lines are shown; otherwise the table stays
		// directly in the scroll pane.
		if (table.getShowVerticalLines()) {

			// Extends the vertical grid lines down to the bottom of the scroll pane
			LayerUI<JComponent> verticalLineExtender = new LayerUI<JComponent>() {
				@Override
				public void paint(Graphics g, JComponent c) {
					super.paint(g, c);
					JTable table = getTable();
					Dimension size = _tableScrollPane.getSize();
					g.setColor(table.getGridColor());
					int x = 0;
					// Lines stop two pixels above the scroll pane's bottom edge.
					int y = size.height - 2;
					for (int i = 0; i < table.getColumnCount(); ++i) {
						TableColumn col = table.getColumnModel().getColumn(i);
						int colWidth = col.getWidth();
						x += colWidth;
						// Each line is drawn one pixel left of the running column edge; e.g.
						// widths 80 and 120 give lines at x = 79 and x = 199.
						g.drawLine(x - 1, 0, x - 1, y);
					}

				}
			};
			JLayer layer = new JLayer(table, verticalLineExtender);
			JViewport viewport = new JViewport();
			viewport.add(layer);
			// The table is wrapped in a JLayer inside a new viewport so the painter can draw past
			// the last row.
			_tableScrollPane.setViewport(viewport);

		}

		_tableMessageLabel = new JLabel();
		_tableMessageLabel
				.setFont(GUIUtil.getDefaultUIFont(3, 24));
		_tableMessageLabel.setForeground(new Color(100, 100, 100));

		JLayeredPane layeredTablePanel = new JLayeredPane();
		layeredTablePanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		layeredTablePanel.add(_tableScrollPane, gbc);
		// The table sits on layer 0 and the message label on layer 1, so the label paints above
		// the table in the same grid cell.
		layeredTablePanel.setLayer(_tableScrollPane, 0);

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// The label shares cell 0,0 with the table and is kept 75 pixels below the top without
		// stretching.
		gbc.insets = new Insets(75, 0, 0, 0);
		layeredTablePanel.add(_tableMessageLabel, gbc);
		layeredTablePanel.setLayer(_tableMessageLabel, 1);

		return layeredTablePanel;
	}

	/**
	 * *****************************************************************
	 * Gui
	 * *****************************************************************
	 */
	private JPanel createRibbonBar() {
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		JPanel ribbonPanel = new JPanel(new GridBagLayout());
		RibbonBar ribbonBar = new RibbonBar();
		// Icon paths come from the resource bundle under keys built from this class name, so
		// renaming or moving the class changes every icon key.
		ribbonBar
				.setBannerIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName()
										+ ".iconTeamcenterBanner")));

		//Add additional buttons : 

		RibbonBarButtonGroup workspaceGroup = new RibbonBarButtonGroup(
				rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblRibbonBarGroupWorkspace"));

		_newWorkspaceBtn = new RibbonBarButton();
		_newWorkspaceBtn.setText(rb.getString("com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblBtnNew"));
		_newWorkspaceBtn
				.setIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconNew")));
		_newWorkspaceBtn
				.setDisabledIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconNewDisabled")));
		_newWorkspaceBtn.setToolTipText(rb.getString("com.solneno.cadpdm.soa.gui.WorkSpacePanel.lblNewBtnToolTip"));

		workspaceGroup.addButton(_newWorkspaceBtn);

		_delWorkspaceBtn = new RibbonBarButton();
		_delWorkspaceBtn.setText(rb
				.getString("com.solneno.ipemsoa.gui.SyncDialog.lblDelete"));
		_delWorkspaceBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconDelete")));
		_delWorkspaceBtn
				.setDisabledIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconDeleteDisabled")));
		_delWorkspaceBtn.setToolTipText(rb
				.getString("com.solneno.cadpdm.gui.TCMWorkSpacePanel.lblDeleteBtnToolTip"));

		workspaceGroup.addButton(_delWorkspaceBtn);

		_refreshAllWorkspaceBtn = new RibbonBarButton();
		_refreshAllWorkspaceBtn
				.setText(rb
						.getString("com.solneno.ipemsoa.gui.SyncDialog.lblRefreshAll"));
		_refreshAllWorkspaceBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName() + ".iconRefreshAll")));
		_refreshAllWorkspaceBtn
				.setDisabledIcon(GUIUtil
						.newImageIconFromResource(rb
								.getString(TCMDialog.class
										.getName() + ".iconRefreshAllDisabled")));
		_refreshAllWorkspaceBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoatwm.gui.TCMDialog.tooltipRefAll"));

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before the refresh so code run during the refresh can tell the
				// request came from a ribbon button.
				_isRefreshButtonClicked = true;
				// true selects every model for "refresh all"; false, in the other listener,
				// selects only the filtered set.
				ArrayList modelsToBeRefreshed = getModelsToBeRefreshed(true);
				doRefresh("refresh all",
						modelsToBeRefreshed);
			}
		};
		_refreshAllWorkspaceBtn.addActionListener(al);
		workspaceGroup.addButton(_refreshAllWorkspaceBtn);

		_refreshWorkspaceBtn = new RibbonBarButton();
		_refreshWorkspaceBtn.setText(rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblRefresh"));
		_refreshWorkspaceBtn.setIcon(GUIUtil.newImageIconFromResource(rb.getString(
				TCMDialog.class.getName() + ".iconRefresh")));
		_refreshWorkspaceBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(
				TCMDialog.class.getName() + ".iconRefreshDisabled")));
		_refreshWorkspaceBtn.setToolTipText(rb.getString("com.solneno.ipemsoatwm.gui.TCMDialog.tooltipRef"));

		ActionListener refreshRibbonBtnListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_isRefreshButtonClicked = true;
				ArrayList modelsTobeRefreshed = getModelsToBeRefreshed(false);
				doRefresh("refresh filtered", modelsTobeRefreshed);
			}
		};

		_refreshWorkspaceBtn.addActionListener(refreshRibbonBtnListener);
		workspaceGroup.addButton(_refreshWorkspaceBtn);

		_updateWorkspaceBtn = new RibbonBarButton();
		_updateWorkspaceBtn
				.setText(rb
						.getString("com.solneno.ipemsoa.gui.TCMDialog.lblOK"));
		_updateWorkspaceBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName() + ".iconUpdate")));
		_updateWorkspaceBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName()
				+ ".iconUpdateDisabled")));
		_updateWorkspaceBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoa.gui.SyncDialog.tooltipOk"));
		_updateWorkspaceBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		workspaceGroup.addButton(_updateWorkspaceBtn);

		RibbonBarButtonGroup utilitiesGroup = new RibbonBarButtonGroup(
				rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblRibbonBarGroupUtilities"));
		_delBtn = new RibbonBarButton();
		_delBtn.setText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.lblDeleteAll"));
		_delBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconDeleteAll")));
		_delBtn.setDisabledIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconDeleteAllDisabled")));
		_delBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipDeleteAll"));
		_delBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doDelete();
			}
		});
		utilitiesGroup.addButton(_delBtn);

		_prgBtn = new RibbonBarButton();
		_prgBtn.setText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblPurgeAll"));
		_prgBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb.getString(TCMDialog.class.getName() + ".iconPurgeAll")));
		_prgBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName()
				+ ".iconPurgeAllDisabled")));
		_prgBtn.setToolTipText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipPurgeAll"));
		_prgBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null argument is passed for the purge-all button.
				doPurge(null);
			}
		});
		utilitiesGroup.addButton(_prgBtn);

		_expBtn = new RibbonBarButton();
		_expBtn.setText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblExportAll"));
		_expBtn.setIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName() + ".iconExportAll")));
		_expBtn.setDisabledIcon(GUIUtil.newImageIconFromResource(rb.getString(TCMDialog.class.getName()
				+ ".iconExportAllDisabled")));
		_expBtn.setToolTipText(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipExportAll"));
		_expBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExport(false);
			}
		});
		utilitiesGroup.addButton(_expBtn);

		_impBtn = new RibbonBarButton();
		_impBtn.setText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.lblImportAll"));
		_impBtn.setIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconImportAll")));
		_impBtn.setDisabledIcon(GUIUtil
				.newImageIconFromResource(rb
						.getString(TCMDialog.class.getName()
								+ ".iconImportAllDisabled")));
		_impBtn.setToolTipText(rb
				.getString("com.solneno.ipemsoa.gui.TCMDialog.tooltipImportAll"));
		_impBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doImport();
			}
		});
		utilitiesGroup.addButton(_impBtn);

		ribbonBar.addGroup(workspaceGroup);
		ribbonBar.addGroup(utilitiesGroup);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		ribbonPanel.add(ribbonBar, gbc);
		return ribbonPanel;
	}

}
