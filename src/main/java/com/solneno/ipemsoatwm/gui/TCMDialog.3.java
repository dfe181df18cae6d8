package com.solneno.ipemsoatwm.gui;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOperationHandler;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.SyncCollection;
import com.solneno.cadpdm.filters.EnablerTableFilterList;
import com.solneno.cadpdm.gui.CacheManagerTableFilterModel;
import com.solneno.cadpdm.gui.FetchColumnModelCacheManager;
import com.solneno.cadpdm.gui.FileCountStatusPanel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.TableFilterModel;
import com.solneno.cadpdm.gui.TableFilterPanel;
import com.solneno.cadpdm.gui.TableFilterStatusPanel;
import com.solneno.cadpdm.pe.PEOperationElement;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JComponentBox;
import com.solneno.ipemsoatwm.TCMActionHandler;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.ThreeState;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserInterruptException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

@SuppressWarnings("serial")
public class TCMDialog extends OperationCollectionDialog
{
	private OperationCollectionModel _model = null;
	private JButton _returnToCreoBtn = null;
	private JScrollPane _tableScrollPane = null;
	private JLabel _tableMessageLabel = null;
	private TableFilterPanel _tableFilters = null;
	private SOAConfigurationPanel _rulePanel = null;
	private FetchColumnModelCacheManager _fetchColumn = null;
	private SOASummaryPanel _detailsPanel = null;
	private static TCMDialog _dialog = null;
	private boolean _isRefreshButtonClicked = false;
	private boolean _requireGUIRefresh = true;
	private static String _message = "";
	private FileCountStatusPanel _fileCountStatusPanel = null;
	private TableFilterStatusPanel _tableFilterStatusPanel = null;
	private Color _tableHighlightColor = new Color(255, 249, 224);
	private Color _tableBackgroundColor = Color.WHITE;
	private JLabel _lblRefreshAlert = new JLabel();
	private JLabel _lblRefreshAlertIcon = new JLabel();
	private HashSet<CADIdentifier> _refreshedModels = new HashSet<CADIdentifier>();
	TCMActionHandler _actionHandler = null;

	private class FolderOpenListener extends MouseAdapter
	{
		FolderOpenListener()
		{
		}

		public void mouseClicked(MouseEvent e)
		{
			// Only a plain left double click counts; a double click with any modifier key is
			// ignored.
			if (e.getClickCount() != 2 || e.getModifiers() != InputEvent.BUTTON1_MASK)
			{
				return;
			}

			JTable table = getTable();
			int row = table.rowAtPoint(e.getPoint());
			if (row >= 0)
			{
				OperationElement elem = (OperationElement) _model.getOperationElementAt(row);
			}
		}
	}
	
	/**
	 * Returns every element of the collection when refreshAll is set, otherwise only the rows left
	 * visible by the current sort and filter. The view row index goes through
	 * convertRowIndexToModel because the two orders differ once sorted or filtered, so view row 0
	 * may be model row 5.
	 */
	private ArrayList getModelsToBeRefreshed(boolean refreshAll) {
		ArrayList modelsTobeRefreshed = new ArrayList();
		SyncCollection c = TCMDialog.getOperationCollection();
		Iterator iter = null; 
		
		if(refreshAll) {
			OperationElement[] elems = c.toArray();
			// An empty collection leaves the fresh empty list in place instead of a list built
			// from nothing.
			if(!ObjectUtil.isEmpty(elems))
				modelsTobeRefreshed = (ArrayList)ObjectUtil.asList(elems);
		} else {
			// only the rows currently shown in the table
			int currCount = getTable().getRowCount();
			for(int i = 0; i < currCount; i++) {
				int modelrow = getTable().convertRowIndexToModel(i);
				OperationElement elem = (OperationElement)_model.getOperationElementAt(modelrow);
				modelsTobeRefreshed.add(elem);
			}
		}
		return modelsTobeRefreshed;
	}

	/**
	 * Builds the dialog in order: ribbon, workspace, configuration, table, filters, return button
	 * and the summary panel on the right. _model must already be set, since the checkout
	 * collection is read from it.
	 */
	private void createDialog() throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		Config cfg = sm.getConfig();

		BorderFactory.createEmptyBorder();
		setSize(cfg.getCacheManagerWidth(), cfg.getCacheManagerHeight());
		setIconImageFromResource(rb.getString("com.solneno.ipemsoa.gui.SyncDialog.iconMin"));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbcContentPanel = new GridBagConstraints();

		// create ribbon bar at the top of the content pane
		JPanel ribbonBarPanel = createRibbonBar();
		gbcContentPanel.gridx = 0;
		gbcContentPanel.gridy = 0;
		gbcContentPanel.anchor = GridBagConstraints.NORTHWEST;
		gbcContentPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcContentPanel.weightx = 1.;
		gbcContentPanel.weighty = 0.0;
		cp.add(ribbonBarPanel, gbcContentPanel);

		// Create a content panel for left and right panel
		JPanel contentPanel = new JPanel(new GridBagLayout());
		gbcContentPanel.gridx = 0;
		gbcContentPanel.gridy = 1;
		gbcContentPanel.anchor = GridBagConstraints.NORTHWEST;
		gbcContentPanel.fill = GridBagConstraints.BOTH;
		gbcContentPanel.weightx = 1.;
		gbcContentPanel.weighty = 1.;
		gbcContentPanel.insets = new Insets(3, 0, 0, 0);
		cp.add(contentPanel, gbcContentPanel);

		// create two panel left and right
		JPanel leftContentPanel = new JPanel(new GridBagLayout());
		JPanel rightContentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbcSplitPanels = new GridBagConstraints();
		gbcSplitPanels.gridx = 0;
		gbcSplitPanels.gridy = 0;
		gbcSplitPanels.anchor = GridBagConstraints.NORTHWEST;
		gbcSplitPanels.fill = GridBagConstraints.BOTH;
		gbcSplitPanels.weightx = 1.;
		gbcSplitPanels.weighty = 1.;
		contentPanel.add(leftContentPanel, gbcSplitPanels);

		gbcSplitPanels.gridx = 1;
		gbcSplitPanels.gridy = 0;
		gbcSplitPanels.anchor = GridBagConstraints.NORTHWEST;
		gbcSplitPanels.fill = GridBagConstraints.VERTICAL;
		gbcSplitPanels.weightx = 0.0;
		gbcSplitPanels.weighty = 1.;
		contentPanel.add(rightContentPanel, gbcSplitPanels);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		int row = 0;

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.;
		gbc.weighty = 0.;
		leftContentPanel.add(createWorkspacePanel(), gbc);
		
		SOACheckOutCollection c = (SOACheckOutCollection) _model.getOperationCollection();
		SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		String ruleName = icfg.getIManBOMRevisionRuleLatest();
		// The revision rule is set to the latest rule before the configuration panel is created,
		// so the panel starts from that rule.
		c.getSOARevConfiguration().setRevisionRuleName(ruleName);// default to the latest revision rule
		
		createConfigurationPanel();

		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.;
		gbc.weighty = 1.;
		leftContentPanel.add(createTable(), gbc);

		getTable().addMouseListener(new FolderOpenListener());
		// The fetch column needs the table, so this must follow createTable.
		_fetchColumn.setTable(getTable());

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 2, 0, 0);
		
		TableFilterModel tableFilterModel = new CacheManagerTableFilterModel(_model, getTable().getTableRowSorter());
		
		_tableFilters = new TableFilterPanel(_model, (EnablerTableFilterList)sm.getTableFilterManager().getTableFilter(), 
															getTable().getTableRowSorter(), tableFilterModel);	
		leftContentPanel.add(_tableFilters, gbc);
		
		GUIMessagesUpdatorListener guiMessageUpdator = new GUIMessagesUpdatorListener();
		// The same listener hears filter changes and sort changes, so the count message, alert and
		// background stay in step with both.
		_tableFilters.getTableFilterModel().addFilterAppliedListener(guiMessageUpdator);
		getTable().getTableRowSorter().addRowSorterListener(guiMessageUpdator);
		
		_returnToCreoBtn = new JButton(rb.getString("com.solneno.ipemsoa.gui.TCMDialog.lblReturnToCreo"));
		_returnToCreoBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelAction();
			}
		});
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(8, 2, 0, 2);
		cp.add(_returnToCreoBtn, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(8, 2, 0, 2);
		
		// replace the button pane with the refresh alert panel
		JPanel btnJPanel = (JPanel)getButtonPane().getParent();
		btnJPanel.remove(getButtonPane());
		JPanel alertPanel = new JPanel();
		GridBagConstraints gbcForAlertPanel = new GridBagConstraints();
		//add icon label to jpanel
		gbcForAlertPanel.gridx = 0;
		gbcForAlertPanel.gridy = 0;
		gbcForAlertPanel.anchor = GridBagConstraints.WEST;
		gbcForAlertPanel.fill = GridBagConstraints.NONE;
		gbcForAlertPanel.gridwidth = -1;
		gbcForAlertPanel.gridheight = -1;
		gbcForAlertPanel.weightx = 0.0;
		gbcForAlertPanel.weighty = 0.0;
		gbcForAlertPanel.insets = new Insets(0, 2, 0, 2);
		alertPanel.add(_lblRefreshAlertIcon, gbcForAlertPanel);
		
		//add label msg to jpanel
		gbcForAlertPanel.gridx = -1;
		gbcForAlertPanel.gridy = 0;
		gbcForAlertPanel.anchor = GridBagConstraints.WEST;
		gbcForAlertPanel.fill = GridBagConstraints.HORIZONTAL;
		gbcForAlertPanel.gridwidth = GridBagConstraints.REMAINDER;
		gbcForAlertPanel.gridheight = -1;
		gbcForAlertPanel.weightx = 0.0;
		gbcForAlertPanel.weighty = 0.0;
		gbcForAlertPanel.insets = new Insets(0, 2, 0, 2);
		alertPanel.add(_lblRefreshAlert, gbcForAlertPanel);

		btnJPanel.setLayout(new BorderLayout());
		btnJPanel.add(alertPanel,BorderLayout.WEST);
		_detailsPanel = new SOASummaryPanel(_model,
				false,"summary.table.rows.update");
		GridBagConstraints gbcDetails = new GridBagConstraints();
		gbcDetails.gridx = 0;
		gbcDetails.gridy = 0;
		gbcDetails.anchor = GridBagConstraints.NORTHWEST;
		gbcDetails.fill = GridBagConstraints.BOTH;
		gbcDetails.weightx = 0.0;
		gbcDetails.weighty = 1.0;
		gbcDetails.insets = new Insets(2, 2, 2, 2);
		rightContentPanel.add(_detailsPanel, gbcDetails);
		
	}
	
	private class GUIMessagesUpdatorListener implements RowSorterListener, TableFilterModel.FilterAppliedListener
	{
		/** Updating the GUI Message */
		public void sorterChanged(RowSorterEvent e)
		{
			setCountDisplayMessage();
			// The alert and cache columns are updated only when a sorter is installed, since the
			// row conversion in the alert check goes through it.
			if (getTable().getRowSorter() != null)
			{
				setAlertToRefreshModels();
				getOperationCollectionModel().clearAndUpdateCacheColumnValues();
			}
		}
		
		private void setCountDisplayMessage()
		{
			_message = getCountDisplayMessage();
			_fileCountStatusPanel.setText(_message);
			updateNoModelsMatchTableFilterMessage(_tableFilters.isFilterApplied(), getTable().getRowCount());
		}

		/**
		 * One visible row whose identifier is not in the refreshed set is enough to raise the
		 * alert. An empty set raises it as soon as there is at least one row; with no visible rows
		 * the alert is cleared.
		 */
		private void setAlertToRefreshModels()
		{	
			//setting alert if any of the displayed models has not been refreshed
			boolean setAlert = false;
			int currCount = getTable().getRowCount();
			for (int i = 0; i < currCount; i++)
			{
				int modelrow = getTable().convertRowIndexToModel(i);
				OperationElement elem = (OperationElement) _model.getOperationElementAt(modelrow);
				CADIdentifier cadId = elem.getCADIdentifier();
				
				if (ObjectUtil.isEmpty(_refreshedModels))
				{
					setAlert = true;
					break;
				}
				if (!_refreshedModels.contains(cadId))
	 			{// if model in the table is not the part of list of models which are refreshed, set the alert and break loop
					setAlert = true;
					break;
				}
			}
			if(setAlert)
			{
				setAlertForModelRefresh();
			}
			else
			{
				clearAlertForModelRefresh();
			}
		}
		
		/**
		 * A filter counts as applied when either a filter list or search text is present; either
		 * one alone turns the table and its viewport to the highlight colour. Filters without an
		 * icon still count but add no icon to the status panel.
		 */
		public void filterApplied(List<OperationElementSimpleFilter> filters, String searchText)
		{
			boolean isFilterApplied = (!ObjectUtil.isEmpty(filters)) || 
									  (!ObjectUtil.isEmpty(searchText));
			
			List<Icon> filterIcons = new ArrayList<Icon>();
			if (!ObjectUtil.isEmpty(filters))
			{
				for (OperationElementSimpleFilter filter: filters)
				{
					Icon filterIcon = _tableFilters.getTableFilterIcon(filter.getId());
					if (filterIcon != null)
						filterIcons.add(filterIcon);
				}
			}
			getTable().setBackground((isFilterApplied) ? _tableHighlightColor : _tableBackgroundColor);
			_tableScrollPane.getViewport().setBackground((isFilterApplied) ? _tableHighlightColor : _tableBackgroundColor);
			_fileCountStatusPanel.setIsFilterApplied(isFilterApplied);
			_tableFilterStatusPanel.setFilterIcons(filterIcons, searchText);
			updateNoModelsMatchTableFilterMessage(isFilterApplied, getTable().getRowCount());
		}
		
		/**
		 * The no-match message shows only when a filter is applied and zero rows remain; an empty
		 * table with no filter keeps the label hidden.
		 */
		private void updateNoModelsMatchTableFilterMessage(boolean isFilterApplied, int rowCount)
		{
			if (isFilterApplied && rowCount == 0)
			{
				_tableMessageLabel.setVisible(true);
				_tableMessageLabel.setText(ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.ipemsoa.gui.TCMDialog.msgNoModelsMatchTableFilter"));
			}
			else
			{
				_tableMessageLabel.setVisible(false);
				_tableMessageLabel.setText("");
			}
		}
	}

	/** this method set the alert message for model refresh */
	private void setAlertForModelRefresh()
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		String iconpath = rb.getString("com.solneno.ipemsoatwm.gui.TCMDialog.iconWarningRefresh");
		ImageIcon icon = GUIUtil.newImageIconFromResource(iconpath);
		_lblRefreshAlertIcon.setIcon(icon);
		String alert = rb.getString("com.solneno.ipemsoatwm.gui.TCMDialog.msgModelsNeedRefresh");
		_lblRefreshAlert.setText(alert);
	}
	
	/** this method clears the alert message for model refresh */
	private void clearAlertForModelRefresh()
	{
		// A single space rather than an empty string keeps the label's height, so the alert row
		// does not collapse and shift the layout.
		_lblRefreshAlert.setText(" ");
		_lblRefreshAlertIcon.setIcon(null);
	}
	
	private JComponent createButtonRow(ResourceBundle rb)
	{
		ServiceManager sm = ServiceManagerHolder.get();

		JComponentBox fetchBox = createOperandButtons(
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblFetch"),
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblFetchAll"),
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblFetchNone"));

		JComponentBox viewBox = createViewButtons(
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblView"),
				null,
				null,
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblContinue"),
				rb.getString("com.solneno.ipemsoa.gui.SyncDialog.lblRefresh"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		JPanel p = new JPanel(new GridBagLayout());

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.;
		gbc.weighty = 0.;
		p.add(fetchBox, gbc);

		gbc.gridx++;

		gbc.gridx++;

		p.add(viewBox, gbc);

		return p;
	}

	private void executeAddDirectory(final File dir, final OperationCollection c,
		final boolean refreshGUI, final ArrayList displayedElements)
	{
		startOperation(true, true);

		final ServiceManager sm = ServiceManagerHolder.get();

		if (!dir.isDirectory())
		{
			String msg = StringUtil.replace(sm.getResourceBundle(),
				"com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryInvalid",
				new Object[] {dir.getPath()});
			sm.getAlertHandler().alert(2, msg);
			completeTCMOperation();
			return;
		}

		_requireGUIRefresh = true;
		// The worker half runs off the event thread; swingr is handed over with it and does the
		// table and button updates.
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					LogHolder.log(2, "TCM Thread: Starting Add Directory thread");
					_rulePanel.setOperationCollection((SOACheckOutCollection) c, false);
					sm.getSynchronizationHandler();
					sm.getFilterManager().getUpdateOperandFilter();
					// The set is emptied before the worker refills it, so it holds only models
					// seen in this pass and the refresh alert compares against the current pass
					// alone.
					_refreshedModels.clear();
					
					EnablerTableFilterList tableFilter = null; 
					
					tableFilter = _tableFilters.getTableFilterList();
					
					CacheManagerDialogWorker worker = new CacheManagerDialogWorker(_refreshedModels);
					worker.executeAddDirectory(dir, c, refreshGUI, displayedElements, tableFilter);
					
					// An empty collection is reported only for a refresh-button pass; a first load
					// of an empty directory stays silent. Returning here skips the update stamp.
					if (c.getSize() == 0 && _isRefreshButtonClicked)
					{
						sm.getAlertHandler().alert(2, "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryEmpty");
						return;
					}
					// The handler is made on first use and kept, with the static dialog reference,
					// so it is built with whatever in-session setting holds at that moment.
					if(_actionHandler == null)
						_actionHandler = new TCMActionHandler(_dialog, isInSessionForeignMdlUpdtEnabled());
					_actionHandler.performUpdateStamp(c);

				}
				catch (UserInterruptException e)
				{
					// interrupted by the user, nothing to report
				}
				catch (Exception e)
				{
					sm.getAlertHandler().alert(e, "com.solneno.ipemsoa.gui.SyncDialog.msgDirectoryFail");
				}
				finally
				{
					LogHolder.log(2,
						"TCM Thread: Terminating Add Directory thread");
				}
			}
		};

		Runnable swingr = new Runnable()
		{
			public void run()
			{
				LogHolder.log(2,
					"TCM Thread: Starting Add Directory GUI update thread");

				// A null displayedElements marks a full load, so the model is pointed at the
				// collection; a partial refresh keeps the model it already has.
				if (_model != null && displayedElements == null)
				{
					_model.setOperationCollection(c);
				}
				if (_requireGUIRefresh)
				{
					getTable().clearSelection();
					InterruptibleOperation op = c.getInterruptibleOperation();
					// Continue stays enabled only while the interruptible operation has more to
					// do; otherwise the operation is dropped so a later Continue cannot resume it.
					if (op != null && op.hasMore())
					{
						setEnabledContinue(true);
					}
					else
					{
						c.setInterruptibleOperation(null);
						setEnabledContinue(false);
					}
					// Sorting is reapplied before the change event so the row sorter listeners
					// recount rows and recheck the refresh alert against the new rows.
					getTable().applySorter();	
					if (refreshGUI)
						getOperationCollectionModel().
								handleOperationCollectionChanged(getTable());
					completeTCMOperation();
					LogHolder.printPerfSum("PERF: TCM Dialog refresh complete");
				}
				// The flag is cleared whether or not the GUI refresh ran, so one click affects
				// only one pass.
				_isRefreshButtonClicked = false;
				LogHolder.log(2,
					"TCM Thread: Terminating Add Directory GUI update thread");
			}
		};

		try
		{
			invokeOnSeparateThread(r, swingr);
		}
		catch (Exception dummy)
		{
			LogHolder.debug("Error reading directory, " , dummy); 
		}
	}
	
	public void clearInSessionFlag(OperationCollection c)
	{
		clearInSessionFlag(c, false);
	}
	
	/**
	 * Every element loses its model reference. With onlyRemoveModelRef the in-session state read
	 * before the reset is written back unchanged; otherwise it becomes UNKNOWN until checked
	 * again.
	 */
	public void clearInSessionFlag(OperationCollection c, boolean onlyRemoveModelRef)
	{
		Iterator iter = c.getIterator();
		while (iter.hasNext())
		{
			OperationElement elem = (OperationElement) iter.next();
			ThreeState value = elem.isInCAD();
			((PEOperationElement) elem).setModel(null);
			if (onlyRemoveModelRef)
				elem.setInCAD(value);
			else
				elem.setInCAD(ThreeState.UNKNOWN);
		}
	}
	
	private void checkInSessionStatus(OperationCollection c)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		CADOperationHandler cad = sm.getCADOperationHandler();
		try
		{
			// The cast assumes the collection is a SyncCollection with a target directory set.
			cad.assignStatusForModelsInDirectory(c, ((SyncCollection)c).getTargetDirectory().getAbsolutePath());
		}
		catch (UserCancelException e)
		{
			LogHolder.log(0, e);
		}
		catch (CADPDMException e)
		{
			LogHolder.log(0, e);
		}
		getOperationCollectionModel().fireOperationCollectionDataChanged();
	}
}
