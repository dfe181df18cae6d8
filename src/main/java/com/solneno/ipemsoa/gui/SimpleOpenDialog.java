/*
 * Lets the user choose which rows of a check-out collection to open, then opens them directly or
 * through a simplified-representation dialog. The static display method builds a new dialog or
 * reuses the single stored one, shows it, then reads its status and disposes it. Construction
 * builds a SimpleOpenDialogModel and then the layout, and registers each panel with the model as a
 * view so the model can read and drive it. The Open and simplified-rep buttons hand validation to
 * the model. On success they call the superclass OK handling; on failure they alert the user and
 * empty the collection.
 */
package com.solneno.ipemsoa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.gui.OpenWorkspacePanelController;
import com.solneno.cadpdm.gui.OperationCollectionColumnHelper;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.gui.SimpleOpenColumnModel;
import com.solneno.cadpdm.pe.gui.PESimpRepDialog;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAInfoImpl;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.ItemRevisionColumnModel;
import com.solneno.cadpdm.soa.gui.OpenWorkSpacePanel;
import com.solneno.cadpdm.soa.gui.SOACheckOutOptionsPanel;
import com.solneno.cadpdm.soa.gui.SOAConfigurationPanel;
import com.solneno.cadpdm.soa.gui.SOASummaryPanel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.gui.JTreeTable;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The dialog keeps the model, the panels and the fetch column in fields, because the button
 * handlers and the workspace controller read them long after createDialog returns.
 */
public class SimpleOpenDialog extends OperationCollectionDialog {
	/** Single instance of the dialog. */
	private static SimpleOpenDialog _dialog = null;

	/** Dialog parameters */
	private static final String DIALOG_ICON = "com.solneno.ipemsoa.gui.FolderTreeDialog.iconMin";

	/** button text */
    private static final String LABEL_OPEN = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutOK";
	private static final String LABEL_OPEN_SIMPREP = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutSimprep";
	private static final String LABEL_CANCEL = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutCancel";
	private static final String TOOLTIP_OPEN = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipOk";
	private static final String TOOLTIP_OPEN_SIMPREP = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipSimRep";
	private static final String TOOLTIP_CANCEL = "com.solneno.ipemsoa.gui.FolderTreeDialog.tooltipCancel";

    private static final String LABEL_CONFIGURE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutConfigure";

	private static final String LABEL_CHECKOUT_BROWSE = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutBrowse";
	private static final String LABEL_CHECKOUT_CHOOSER_OK = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutChooserOK";
	private static final String LABEL_CHECKOUT_CHOOSER_TITLE = "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutChooserTitle";
	private static final String LABEL_CHECKOUT_DESTINATION = "com.solneno.ipemsoa.gui.CheckOutDialog.lblCheckoutDestination";
	private static final String TOOLTIP_BROWSE_WORKSPACE = "com.solneno.ipemsoa.gui.CheckOutDialog.tooltipBrowseWorkspace";
	
	protected static final String LABEL_DIRECTORIES = "com.solneno.gui.AbstractDialog.lblDirectories";

	/** The model. */
	protected SimpleOpenDialogModel _model = null;
	
	private SOACheckOutOptionsPanel _optionsPanel = null;
	private SOASummaryPanel _detailsPanel = null;
	
	/**
	 * Set as a side effect of createColumnModels and later given the table, so it must exist
	 * before createDialog runs.
	 */
	private SimpleOpenColumnModel _simpleOpenColumn = null;		
	/**
	 * Left null by any subclass that overrides createOpenSimpRepButton without creating it;
	 * createDialog and getDialogComponent then leave it out or return null.
	 */
	protected JButton _btnOpenSimpRep = null;
	
	protected OpenWorkSpacePanel _openWorkSpacePanel = null;
	
    /**
     * Display the open dialog.  Wait for completion before returning.
     *
     * @param title the dialog title.
     * @param c the check-out collection.
     */
    public static boolean display(String title, CheckOutCollection c, boolean disableChangeToBOMDiff)
    	throws CADPDMException, InterruptedException, InvocationTargetException
    {
    	/*
    	 * If we have no dialog, or we are not backing up, then create the dialog. If we are
    	 * backing up and have a dialog, then update the dialog's model.
    	 */
    	boolean result = false;
    	// Going back reuses the stored dialog so the user's layout survives, and only its model is
    	// pointed at the new collection.
    	if (AbstractDialog.goBack() && _dialog != null)	// If we are backing up, refresh the GUI based on the new model
    	{
    		// The back flag is cleared at once so the next display call creates a fresh dialog
    		// unless going back is requested again.
    		AbstractDialog.setBack(false);
    		((SimpleOpenDialogModel)_dialog.getOperationCollectionModel()).setCollectionToCurrentState(c);
    	}
    	else	// This is where all dialogs initially get initialized
    	{
    		_dialog = new SimpleOpenDialog(title, c, disableChangeToBOMDiff);
    	}

        GUIUtil.center(_dialog);

        // Swing components must be shown on the event dispatch thread, so a call from any other
        // thread is handed over and waited on.
        if (SwingUtilities.isEventDispatchThread())
        {
            GUIUtil.addRelatedWindowAndRaise(_dialog);
            _dialog.activate();
        }
        else
        {
            Runnable doDisplay = new Runnable()
            {
                public void run()
                {
					// Only this off-thread path sends the title to the operation monitor; a call
					// made on the event thread skips it.
					_dialog.sendMsgToOperationMonitior();
                    try
                    {
                        GUIUtil.addRelatedWindowAndRaise(_dialog);
                        _dialog.activate();
                    }
                    catch (Exception e)
                    {
                        LogHolder.log(Log.ERROR, e);
                    }
                }
            };
            // invokeAndWait blocks, so the status read below reflects what the user did in the
            // dialog.
            SwingUtilities.invokeAndWait(doDisplay);
        }

        result = _dialog.getStatus();
        // The window is removed from the related-window list and disposed after every display,
        // including one that reused the dialog.
        GUIUtil.removeRelatedWindow(_dialog);
        _dialog.dispose();
        return result;
    }

	/**
	 * The model must be built before createDialog, because the layout code reads _model and
	 * _simpleOpenColumn, which both come from createOperationCollectionModel.
	 */
	public SimpleOpenDialog(String title, CheckOutCollection c, boolean disableChangeToBOMDiff)
		throws CADPDMException
	{
		super(title, true);
		createOperationCollectionModel(c, disableChangeToBOMDiff);
		createDialog();
	}

    /**
     * Builds the column models first, because the model takes them in its constructor and the call
     * also fills _simpleOpenColumn.
     */
    protected void createOperationCollectionModel(CheckOutCollection c, boolean disableChangeToBOMDiff)
    {
        OperationCollectionColumnModel[] cols = createColumnModels(true);
        _model = new SimpleOpenDialogModel(c, cols, disableChangeToBOMDiff);
    }
    
	/**
	 * Left panel rows: 0 holds the table, 1 the filter and configuration panel, and 2 the
	 * workspace panel. The right panel holds the summary above the options. One GridBagConstraints
	 * object is reused for every placement, so each field changed for one component carries over
	 * unless it is set again.
	 */
	private void createDialog()
		throws CADPDMException
	{
    	ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        Config cfg = sm.getConfig();
        setSize(cfg.getCheckOutWidth(), cfg.getCheckOutHeight());
        setIconImageFromResource(rb.getString(DIALOG_ICON));
        Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        
        // left-hand panel, containing the table and configuration panel
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2,2,2,2);
        JPanel leftPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints leftgbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;        
        // Only the table row takes the spare vertical space, with weighty 1; the rows below it get
        // 0.
        leftPanel.add(createTable(), gbc);
        // We need the table pointer in the simple open column so we can get the 
        // currently-selected row when the button is pressed
        _simpleOpenColumn.setTable(this.getTable());
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;        
        leftPanel.add(createConfigurationPanel(), gbc);
        
		// The panel gets the inner controller, so its workspace choice can switch the
		// background-export option and read the selected item id.
		_openWorkSpacePanel = new OpenWorkSpacePanel(_model.getCheckOutCollection(), new OpenWorkspacePanelControllerImpl());

        setOpenWorkSpacePanelVisible();
        
    	// Registering the panel with the model lets the model read the chosen workspace during the
    	// open.
    	_model.setOpenWorkspaceView(_openWorkSpacePanel);
    	        		
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        // weighty still holds 0 from the configuration row, so the workspace panel does not grow
        // vertically.
        leftPanel.add(_openWorkSpacePanel, gbc);

        // Add left panel to main panel
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        cp.add(leftPanel, gbc);
       
        // Right-hand side panel, with the check-out summary and options panels
        JPanel rightPanel = new JPanel(new GridBagLayout());

        // Inside the right panel the summary sits at column 1, row 0, and stretches vertically
        // with weighty 1.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0;
        gbc.weighty = 1;

        _detailsPanel = new SOASummaryPanel(_model, false);
        rightPanel.add(_detailsPanel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        gbc.weighty = 0;        

        // The options panel has to be registered with the model before initSOACheckOutOptionsView,
        // because that call fills the view the model holds.
        _optionsPanel = new SOACheckOutOptionsPanel(_model);
    	_model.setSOACheckOutOptionsView(_optionsPanel);
		_model.initSOACheckOutOptionsView();
        rightPanel.add(_optionsPanel, gbc);

        // add right-hand panel to dialog
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;

        gbc.fill = GridBagConstraints.VERTICAL;
        // REMAINDER makes the right panel span every row of the content pane, beside the left
        // panel.
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 1;
        cp.add(rightPanel, gbc);
    
        // buttons
        _btnOK = new JButton(rb.getString(LABEL_OPEN));
        _btnOK.setToolTipText(rb.getString(TOOLTIP_OPEN));
        
        // Busy is switched off again after okAction, because okAction catches every Exception
        // itself.
        _btnOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	setBusy(true);
            	okAction();
            	setBusy(false);
            }
        });

        // Called after the OK button and before Cancel, so any simplified-rep button lands between
        // them in the button pane.
        createOpenSimpRepButton();
        
        _btnCancel = new JButton(rb.getString(LABEL_CANCEL));
        _btnCancel.setToolTipText(rb.getString(TOOLTIP_CANCEL));
        _btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelAction();
            }
        });

        // add buttons to button pane
        getButtonPane().add(_btnOK);
        if (_btnOpenSimpRep != null) {
        	getButtonPane().add(_btnOpenSimpRep);
        }
        getButtonPane().add(_btnCancel);
	}
	
	/**
	 * Overridable hook; this version always shows the panel.
	 */
	protected void setOpenWorkSpacePanelVisible() {
		// The open workspace panel is always displayed
		_openWorkSpacePanel.setVisible(true);
	}

	/**
	 * Protected so a subclass can change or drop the extra button; the null check in createDialog
	 * allows either.
	 */
	protected void createOpenSimpRepButton() {
	    
    	ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        
        _btnOpenSimpRep = new JButton(rb.getString(LABEL_OPEN_SIMPREP));
        _btnOpenSimpRep.setToolTipText(rb.getString(TOOLTIP_OPEN_SIMPREP));
        _btnOpenSimpRep.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Unlike the OK handler, this one ends any table edit before the action reads the
            	// rows.
            	stopEditing();
            	setBusy(true);
            	openRepAction();
            	setBusy(false);
            }
        });
        
		// Called once when the button is built; this class leaves the button enabled.
		setOpenSimpRepButtonEnabled();
	}

	/**
	 * Empty hook that subclasses may override to enable or disable the button by node type.
	 */
	public void setOpenSimpRepButtonEnabled()
	{
		// The button stays enabled for all types of nodes
	}
	
	/**
	 * Create the panel that contains the configuration rule panel and the
	 * filter panel.
	 */
	private JPanel createConfigurationPanel()
	{
		// The filter panel is built and registered before the rule panel, which is then handed
		// that same filter.
		ServiceManager sm = ServiceManagerHolder.get();
        ResourceBundle rb = sm.getResourceBundle();
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcconfig = new GridBagConstraints();
        panel.setBorder(BorderFactory.createTitledBorder(rb.getString(LABEL_CONFIGURE)));

        // Create the filter panel from the collection's filter.
        FilterPanel filters = new FilterPanel(_model.getOperationCollection().getFilter(), false, false);
        // The saved flags are read before initFilter runs and are copied to the rule panel below.
        boolean saved = filters.isSaved();
        boolean savedMaster = filters.isSavedMaster();
        
        _model.setFilterView(filters);
        _model.initFilter();        

        SOACheckOutCollection c = (SOACheckOutCollection)_model.getCheckOutCollection();
        SOAConfigurationPanel rulePanel = new SOAConfigurationPanel(c, false);
        // Disable the lock buttons in the open dialog.
        rulePanel.setLockEnabled(false);
        rulePanel.setUnlockEnabled(false);
        // Restore the saved state of the filter.
        rulePanel.setFilter(filters);
        rulePanel.setAsSaved(saved);
        rulePanel.setAsSavedMaster(savedMaster);
        // The rule panel is registered as the model's configuration view before that view is
        // initialized.
        _model.setSOAConfigurationView(rulePanel);
		_model.initSOAConfigurationView();		
		
        // Filters take row 0 at their natural width; the rule panel in row 1 gets weightx 1 to
        // take spare width.
        gbcconfig.gridx = 0;
        gbcconfig.gridy = 0;
        gbcconfig.weightx = 0;
        gbcconfig.weighty = 0;
        gbcconfig.fill = GridBagConstraints.HORIZONTAL;
        gbcconfig.anchor = GridBagConstraints.NORTHWEST;
        panel.add(filters, gbcconfig);
        gbcconfig.weightx = 1;
        gbcconfig.gridy = 1;
        panel.add(rulePanel, gbcconfig);

        return panel;
	}
	

	/**
	 * @return {@link com.solneno.cadpdm.gui.OperationCollectionModel}
	 */
    public OperationCollectionModel getOperationCollectionModel()
    {
        // Returns the subclass-typed model, so display can cast it back to SimpleOpenDialogModel.
        return _model;
    }

    /**
     * Called when the user presses the "open" button.
     */
    protected void okAction()
    {
    	
    	LogHolder.entering( "SimpleOpenDialog.okAction" );
    	// The operation roots are set before the model validates the selection.
    	setRootsOfOperation();
    	try
    	{
    		// The superclass OK handling runs only when the model accepts the directory and the
    		// selection and has updated the collection.
    		if (_model.onOpenButtonPressed())
    		{
    			super.okAction();
    		}
    	}
        catch (ReportedException re)
        {
            // Do nothing because the error is already alerted.
        }
        catch (Exception e)
        {
			// Any other failure is shown to the user and the operation collection is emptied, so
			// nothing half-selected gets opened.
			ServiceManagerHolder.get().getAlertHandler().alert(e, null);
			_model.getOperationCollection().removeAll(null);
        }
    	finally
    	{
    		// Runs on success, on a reported error and on failure alike.
    		_model.getCheckOutCollection().setObsolete(false);
			LogHolder.exiting("SimpleOpenDialog.okAction");
    	}
    }
    

    /**
     * Called when the user presses the "open with rep" button.
     */
    private void openRepAction()
    {
    	LogHolder.entering("SimpleOpenDialog.openRepAction" );
    	// The status starts as false, so any exit before the user confirms the simplified-rep
    	// dialog counts as not confirmed.
    	setStatus( false );
    	try
    	{
    		if (_model.onOpenRepButtonPressed())
    		{
    			// This dialog is hidden while the simplified-rep dialog is shown for the element
    			// the model picked.
    			this.setVisible(false);
    			PESimpRepDialog srd	= new PESimpRepDialog(_model.getCheckOutCollection(), _model.getSimplifiedRepElement());
    			GUIUtil.center(srd);
		        // The superclass handlers are called directly, so this class's okAction override,
		        // with its second validation, is skipped.
		        if (srd.activate())
		        {
		        	super.okAction();
		        }
		        else
		        {
		        	super.cancelAction();
		        }		        
    		}
     	}
        catch (Exception e)
        {
			ServiceManagerHolder.get().getAlertHandler().alert(e, null);
			// Any exception here, including a user cancel passed up from the model, is alerted and
			// empties the check-out collection.
			_model.getCheckOutCollection().removeAll(null);
        }
    	finally
    	{
    		_model.getCheckOutCollection().setObsolete(false);
    		LogHolder.exiting("SimpleOpenDialog.openRepAction");
    	}
    }
    
    /**
     * Update the summary panel for a selection change.
     */
	public void tableRowSelected(boolean selectionExists) 
	{	
		// The superclass handling runs first; this method then refreshes the summary panel.
		super.tableRowSelected(selectionExists);

		ServiceManagerHolder.get();
		
		if (selectionExists) {			
			selectionExists = false;
			// The summary has three cases: more than one row shows the multiple-rows state, one
			// row shows that element, and none shows the no-row state.
			if (getTable().getSelectedRowCount() > 1) {
				_detailsPanel.populateSummary(null, SOASummaryPanel.MULTIPLE_ROWS_SELECTED_INT);
			}
			else {
				// With one row selected, each element the iterator yields is shown in turn, so the
				// last one stays in the summary.
				Iterator iter = new SelectionIterator(getTable(), true);
				while (iter.hasNext())
				{
					final CheckOutElement elem = (CheckOutElement) iter.next();					
					_detailsPanel.populateSummary(elem, 0);
				}
			}
		}
		else
			_detailsPanel.populateSummary(null, SOASummaryPanel.NO_ROW_SELECTED_INT);		
		
		// The dialog is repainted after every selection change, whichever case ran.
		repaint();
	}
	/**
	 * Send the dialog title to the operation monitor.
	 */
	protected void sendMsgToOperationMonitior() 
	{		
		 // An empty title is not sent, so the monitor keeps its previous message.
		 if (!ObjectUtil.isEmpty(getTitle())) {
			 ServiceManager sm = ServiceManagerHolder.get();
	         OperationMonitor om = sm.getOperationMonitor();
	         om.update(getTitle());
		 }
	}

	
	/*
	 * Create the columns for the open operation.
	 */
	protected OperationCollectionColumnModel[] createColumnModels(boolean enableDisplay)
	{
		// Create the columns that are only needed by open.
		_simpleOpenColumn = new SimpleOpenColumnModel();
		// The fetch column uses the fetch width; the tree and flat object columns share the
		// object-column width.
		_simpleOpenColumn.setPreferredWidth(OperationCollectionColumnHelper.getFetchWidth());
		
		OperationCollectionColumnModel treeColumn = new TreeColumnModel();
		treeColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		treeColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_OUT);

		FlatColumnModel flatColumn = new FlatColumnModel();
		// The flat object column is marked as the preferred sort column.
		flatColumn.setPreferredSortColumn(true);
		flatColumn.setPreferredWidth(OperationCollectionColumnHelper.getObjectColumnWidth());
		flatColumn.setOperation(OperationCollectionColumnModel.OP_CHECK_OUT);
		
		// The order of these four columns is the order passed to getStandardColumns, which returns
		// the full column set for the check-out operation.
		OperationCollectionColumnModel[] cols = {
			_simpleOpenColumn,
			new CADTypeIconColumnModel(),
			treeColumn,			
			flatColumn,
		};
		OperationCollectionColumnModel[] all = OperationCollectionColumnHelper.
			getStandardColumns(OperationCollectionColumnModel.OP_CHECK_OUT, cols);
		// Disallow changing revision for this operation.
		for (int i=0; i<all.length; i++)
		{
			// Every item-revision column in the full set is made read-only for revision, so
			// opening uses each row's revision as listed.
			OperationCollectionColumnModel col = all[i];
			if (col instanceof ItemRevisionColumnModel)
			{
				ItemRevisionColumnModel itemRevCol = (ItemRevisionColumnModel) col;
				itemRevCol.setAllowChangeRevision(false);
			}
		}

		return all;
	}
	
	/* (non-Javadoc)
	 * @see com.solneno.gui.AbstractDialog#getDialogComponent(java.lang.String)
	 */
	public Object getDialogComponent(String key)
	{
		// Three keys (compared by exact spelling) map to buttons, and any other key is passed to
		// the options panel.
		Object result = null;
		// map requests by key
		if (key.equals("BUTTON_OPEN"))
			result = _btnOK;
		else if (key.equals("BUTTON_CANCEL"))
			result = _btnCancel;
		else if (key.equals("BUTTON_SIMP_REP"))
			result = _btnOpenSimpRep;
		else
			// ask our OPTIONS panel
			result = _optionsPanel.getDialogComponent(key);
		return result;
	}
	
	
	// Implementation of PanelController interface
	public class OpenWorkspacePanelControllerImpl implements OpenWorkspacePanelController
	{
		/**
		 * The option panel's checkbox and the model are both updated, so what is shown matches
		 * what the open will do.
		 */
		public void changeOptionsState(boolean isWorkspaceCurrent)
		{		
			if (isWorkspaceCurrent)
			{
				// Current workspace: background export is off and may be changed.
				_optionsPanel.setBackgroundExportSelected(false);
				_optionsPanel.setBackgroundExportEnabled(true);
    			_model.onBackgroundExportChanged(false);
			}
			else
			{
				// Other workspace: background export is forced on.
				_optionsPanel.setBackgroundExportSelected(true);
				_optionsPanel.setBackgroundExportEnabled(false);
				_model.onBackgroundExportChanged(true);
			}
		}
	
		/**
		 * Returns an item id only when exactly one row is selected, and null otherwise; for
		 * example, two selected rows give null.
		 */
		public String getItemIdFromSelection()
		{
			String itemID = null;
			
			JTreeTable jTreeTable = getTable();
			
			if( !ObjectUtil.isEmpty(jTreeTable) )
			{
				int selectedCount = jTreeTable.getSelectedRows().length;
				
				if(selectedCount == 1)
				{
					// Each element's PDM info is cast to SOAInfoImpl; if the iterator yields
					// several elements, the last one that is not null sets the id.
					Iterator iter = new SelectionIterator(jTreeTable, false);
		    		
		    		while (iter.hasNext()) {
		    			OperationElement elem = (OperationElement) iter.next();
		    			
		    			if( elem != null )
		    				itemID = ((SOAInfoImpl)elem.getPDMInfo()).getItemID();
		    		}
				}
			}
			
			return itemID;
		}

	}
}
