/*
 * Shows one shared options window for a check-out. It has a row of check boxes (show dependencies,
 * CAD sync, local BOM), a filter panel and a revision-rule panel, each bound to a
 * CheckOutCollection. display builds the instance once, rebinds it to the caller's collection and
 * title, and moves to the event dispatch thread when called from another thread. store copies
 * configuration and preference values into a static list of alternating keys and values. doReset,
 * run by Reset and Cancel, reads that list back into the widgets and then pushes the widget state
 * into the collection, so store must have filled the list before either button is used.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.OperationElementFilterList;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.FilterPanel;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAPreferenceManager;
import com.solneno.cadpdm.soa.SOAServiceManager;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.LogHolder;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SOAOptionsDialog extends AbstractDialog
{
	private static final int HGAP = 2;
	private static final int VGAP = 2;
	private static final String LABEL_CHECKOUT_SHOW_DEPENDENCIES = "com.solneno.swimsoa.gui.FolderTableDialog.lblCheckoutShowDep";
	private static final String LABEL_SYNC = "com.solneno.swimsoa.gui.FolderTableDialog.lblSync";
	private static final String LABEL_LOCAL_BOM = "com.solneno.swimsoa.gui.FolderTableDialog.lblLocalBOM";
	private static final String LABEL_CHECKOUT_OPTIONS = "com.solneno.swimsoa.gui.FolderTableDialog.lblCheckOutOptions";
	private static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOAOptionsDialog.iconMin";
	private static final String LABEL_OK = "com.solneno.cadpdm.soa.gui.SOAOptionsDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOAOptionsDialog.lblCancel";
	private static final String LABEL_RESET = "com.solneno.cadpdm.soa.gui.SOAOptionsDialog.lblReset";

	private FilterPanel _filters = null;
	private JCheckBox _btnDep = null;
	private JCheckBox _btnSyncCAD = null;
	private JCheckBox _btnLocalBOM = null;
	/**
	 * Both flags start false and feed hasLocalBOM, which decides whether the local BOM box may be
	 * selected or enabled.
	 */
	private boolean _hasLocalBOMFromPortal = false;
	private boolean _hasLocalBOMFromFile = false;
	private SOAConfigurationPanel _rulePanel = null;
	private CheckOutCollection _checkOutCollection = null;
	/**
	 * Filter list read from the stored list; it is assigned only in doReset and then written into
	 * the collection by updateCheckoutCollection, so it is null until the first reset.
	 */
	private OperationElementFilterList filterList = null;
	/**
	 * The one shared instance, built lazily by the static createDialog and reused by every display
	 * call.
	 */
	private static SOAOptionsDialog _dialog = null;
	/**
	 * Sync box state captured when the options row was built; doReset restores the sync and local
	 * BOM boxes from this value rather than from the stored list.
	 */
	private static boolean btnSyncadstatus = false; 
	/**
	 * Filled by store as key, value, key, value; each value sits at the index right after its key.
	 */
	private static ArrayList props = new ArrayList();
	
	/**
	 * The collection must be a SOACheckOutCollection because createDialog casts it for the rule
	 * panel, and it is assigned before createDialog because the options row and filter panel read
	 * it while being built.
	 */
	public SOAOptionsDialog(String title, CheckOutCollection collection) throws CADPDMException
	{
		super(title, true);
		_checkOutCollection = collection; 
		createDialog();
	}		
	
	/**
	 * Singleton constructor
	 */
	private static synchronized void createDialog(String title, CheckOutCollection collection) throws CADPDMException
	{
		// Synchronized with a null check so concurrent first calls build only one instance; later
		// calls leave the existing dialog and its collection as they are.
		if (_dialog == null)
		{
			_dialog = new SOAOptionsDialog(title, collection);
			GUIUtil.center(_dialog);
		}
	}
	
	/**
	 * Create the dialog 
	 */
	private void createDialog() throws CADPDMException
	{
		// Components are stacked in one column: options row at gridy 0, filter panel at 1,
		// revision-rule panel at 2, buttons at 3.
		setSize(900,300);
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));
	
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(HGAP, VGAP, VGAP, VGAP);
		int row = 0;
		// add the top row for operations (checkout only)
		gbc.gridx = 0;
		gbc.gridy =  row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		cp.add(createOptionsRow(rb), gbc);
	
			
		// add the filter panel
		_filters = new FilterPanel(_checkOutCollection.getFilter(), true);
		gbc.gridx = 0;
		gbc.gridy =  row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		cp.add(_filters, gbc);
		
		// add the panel for revision rule and associations
	    _rulePanel = new SOAConfigurationPanel((SOACheckOutCollection)_checkOutCollection, false, false);

	    // lock on iman options is not available here
		_rulePanel.setLockEnabled(false);
		_rulePanel.setUnlockEnabled(false);
		gbc.gridx = 0;
		gbc.gridy =  row++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		cp.add(_rulePanel, gbc);
		
		// add the buttons
		JPanel btns = new JPanel(new GridLayout(1, 0, HGAP, VGAP));
		JButton ok = new JButton(rb.getString(LABEL_OK));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The busy flag brackets okAction so the overridden setBusy can disable the
				// operation monitor once the work ends.
				setBusy(true);
				okAction();
				setBusy(false);
			}			
		});
		btns.add(ok);
		
		JButton reset = new JButton(rb.getString(LABEL_RESET));
        reset.setEnabled(true);
		reset.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			   doReset();
			}			
		});
		btns.add(reset);
		
		JButton cancel = new JButton(rb.getString(LABEL_CANCEL));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel first restores the stored settings into the widgets and the collection,
				// so edits made in this session are discarded before the dialog closes.
				doReset();
				cancelAction();
			}			
		});
		btns.add(cancel);
		gbc.gridx = 0;
		// The rule panel row left gridy at 2, so incrementing it puts the buttons on row 3.
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		cp.add(btns, gbc);

	}
	

    /**
     * Convenience method
     * 
     * @param title
     * @param collection
     * @return <code>true</code> if the option dialog completed normally (the user clicked the "OK" button).
     * @throws CADPDMException
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    public static boolean display(final String title, final CheckOutCollection collection)
        	throws CADPDMException, InterruptedException, InvocationTargetException
    {
        boolean result = false;
		if (_dialog == null)
		{
			createDialog(title, collection);
		}
		// On the event dispatch thread the dialog is rebound and shown directly. On any other
		// thread this same method is re-entered through invokeAndWait, which blocks until that
		// call returns, and the answer is then read here.
		if (SwingUtilities.isEventDispatchThread())
		{
			// Rebinding before activation makes a reused dialog show the widgets for this call's
			// collection.
			_dialog.setCheckOutCollection(collection);
			_dialog.setTitle(title);
			GUIUtil.addRelatedWindowAndRaise(_dialog);
            _dialog.activate();
            
            // get the user's answer
            result = _dialog.getStatus();                	
		}
		else
		{
			// show the dialog on the event dispatch thread
            Runnable doDisplay = new Runnable()
			{
				public void run()
				{
                    try 
                    {
    					display(title, collection);
                    }
                    catch (Exception e)
                    {
                        // Exceptions in the event-thread call are only logged; the caller still
                        // goes on to read getStatus.
                        LogHolder.log(e);
                    }
				}				
			};
			SwingUtilities.invokeAndWait(doDisplay);
            
            // get the user's answer                	
            result = _dialog.getStatus();
            // Only this branch removes the dialog from the related windows after it has been
            // shown.
            GUIUtil.removeRelatedWindow(_dialog);
		}
		return result;
    }
    
    /**
     * Set the CAD collection and object owner panels.
     * (updates the revision rule and repaints check-out operation panel)
     * 
     * @param collection
     */
    public void setCheckOutCollection(CheckOutCollection collection)
    {
    	_checkOutCollection = collection;           
        // The filter choices move from the panel into the new collection, so they carry over from
        // one display to the next.
        _checkOutCollection.setFilter(_filters.getFilterList());
        _filters.updatePanel();
		_rulePanel.setOperationCollection((SOACheckOutCollection)_checkOutCollection, false);
		// Here the show-dependencies box writes into the collection; it is not read from it.
		_checkOutCollection.setShowDependencies(_btnDep.isSelected());
		DependencyAction da = _checkOutCollection.getDependencyAction(); 
		// Sync is checked unless the dependency action is GRM-only. Local BOM is checked only if a
		// local BOM exists and the action adds GRM, and it stays enabled only while sync is
		// checked. Example: isGRMOnly true turns sync off, so local BOM is disabled whatever
		// isAddGRM returns.
		_btnSyncCAD.setSelected( ! da.isGRMOnly());
		_btnLocalBOM.setSelected(hasLocalBOM() && da.isAddGRM());
		_btnLocalBOM.setEnabled(hasLocalBOM() && _btnSyncCAD.isSelected());
    }
    /**
     * Creates the row of check-out option check boxes.
     */  
    public JComponent createOptionsRow(ResourceBundle rb)
   {
	    // This box starts from the collection and writes each toggle straight back to it, unlike
	    // the sync box, whose listener only changes whether local BOM is enabled.
	    _btnDep = new JCheckBox(rb.getString(LABEL_CHECKOUT_SHOW_DEPENDENCIES), _checkOutCollection.isShowDependencies());
		_btnDep.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object src = e.getSource();
				if (src instanceof JCheckBox)
				{
					_checkOutCollection.setShowDependencies(((JCheckBox)src).isSelected());
				}
			}		
		});
	
		_btnSyncCAD = new JCheckBox(rb.getString(LABEL_SYNC));
		_btnSyncCAD.setSelected( ! _checkOutCollection.getDependencyAction().isGRMOnly());
		// Recorded once, when the row is built; doReset later restores the sync box to this value.
		btnSyncadstatus = _btnSyncCAD.isSelected();
		_btnSyncCAD.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (_btnSyncCAD.isSelected())
				{
					_btnLocalBOM.setEnabled(hasLocalBOM());
				}
				else
				{
					// Unchecking sync disables local BOM but leaves its selection unchanged.
					_btnLocalBOM.setEnabled(false);
				}
			}		
		});

		_btnLocalBOM = new JCheckBox(rb.getString(LABEL_LOCAL_BOM)); 
		// With both local BOM flags still false, the box is created unselected and disabled.
		_btnLocalBOM.setSelected(hasLocalBOM() && _btnSyncCAD.isSelected());
		_btnLocalBOM.setEnabled(hasLocalBOM() && _btnSyncCAD.isSelected());
	
		Border empty = BorderFactory.createEmptyBorder();
		_btnDep.setBorder(empty);
		_btnSyncCAD.setBorder(empty);
		_btnLocalBOM.setBorder(empty);
		int col = 0;
	
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(new TitledBorder(rb.getString(LABEL_CHECKOUT_OPTIONS)));

 		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(HGAP, VGAP, VGAP, VGAP);

		// The first two column positions get no component, so the three boxes land in columns 2 to
		// 4; GridBagLayout gives empty columns no width.
		gbc.gridx = col++;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;		
		
		gbc.gridx = col++;
		gbc.gridy = 0;
		
		gbc.gridx = col++;
		gbc.gridy = 0;
		p.add(_btnDep, gbc);
		
		gbc.gridx = col++;
		gbc.gridy =  0;
		p.add(_btnSyncCAD, gbc);
		
		gbc.gridx = col++;
		gbc.gridy = 0;
		p.add(_btnLocalBOM, gbc);

		return p;
	}
	
	private boolean hasLocalBOM()
	{
		return _hasLocalBOMFromPortal || _hasLocalBOMFromFile;
	}
	
	/**
	 * Restore the dialog settings from the stored preferences
	 */
	public void doReset()
	{
	    // Each value is found by locating its key in the stored list and taking the element after
	    // it. The sync and local BOM boxes come from btnSyncadstatus and hasLocalBOM instead.
	    ArrayList prop = getStoreMap();
	    int idx = 0;
	    idx = prop.indexOf("checkout.dependencies.show");
		Boolean checkoutDependecies = (Boolean)(prop.get(idx + 1));
		if(checkoutDependecies)
		{
		    _btnDep.setSelected(true); 
		}
		else
		{
		    _btnDep.setSelected(false); 
		}
	
		
	    if (btnSyncadstatus)
		{
			_btnSyncCAD.setSelected(true);
		}
		else
		{
			_btnSyncCAD.setSelected(false);
		}

		
		if (btnSyncadstatus && hasLocalBOM())
		{
			_btnLocalBOM.setSelected(true);
			_btnLocalBOM.setEnabled(true);
		}
		else
		{		
			_btnLocalBOM.setSelected(false);
			_btnLocalBOM.setEnabled(false);
		}
		
	    idx = 0;
	    idx = prop.indexOf("revision rulename");
		String ruleName = (String)(prop.get(idx + 1));
		_rulePanel.setRuleMenu(ruleName);
		
		
	    idx = 0;
	    idx = prop.indexOf("iman.preciseisimprecise");
		Boolean precise = (Boolean)(prop.get(idx + 1));
		_rulePanel.setPreciseIsImprecise(precise);


	    idx = 0;
	    idx = prop.indexOf("iman.preciseisimprecise.configuration");
		Boolean preciseConfiguration = (Boolean)(prop.get(idx + 1));
		_rulePanel.setPreciseConfiguration(preciseConfiguration);
		
	    idx = 0;
	    idx = prop.indexOf("limit.levels");
		// store saved limit.levels as an Integer, so it is unboxed here.
		int limit = ((Integer)(prop.get(idx + 1))).intValue();
		_filters.setlevelLimit(limit);
			
	    idx = 0;
	    idx = prop.indexOf("filters.checkout.choices");
		// Kept in the field so updateCheckoutCollection can push the same list into the
		// collection.
		filterList = (OperationElementFilterList)(prop.get(idx + 1));
		
		_filters.setFilterList(filterList);

        _filters.repaint();

		// Runs last so the collection takes the restored widget values.
		updateCheckoutCollection();
	}

    
  	public static AbstractDialog getSOAOptionsDialog(Component comp)
    {
    	AbstractDialog result = null;
        // Walks up the parent chain from comp and returns the first enclosing SOAOptionsDialog, or
        // null when there is none or comp is null.
        while (comp != null)
        {
            if (comp instanceof SOAOptionsDialog)
            {
                result = (SOAOptionsDialog)comp;
                break;
            }
            else
            {
                comp = comp.getParent();
            }
        }
        return result;
    }
    
    /**
     * If setting busy to false, then only disable the operation monitor
     * when the dialog is no longer busy.
     */
    public void setBusy(boolean state)
    {
        super.setBusy(state);
        // After super.setBusy(false) the dialog can still report busy when other callers hold it,
        // so the monitor is disabled only once isBusy returns false.
        if ( ! state)
        {
            // only reset when everyone wants to reset
            boolean reset = ! isBusy();
            if (reset)
            {
    			ServiceManagerHolder.get().getOperationMonitor().disable();
            }
        }
    }
    public void updateCheckoutCollection()
    {
        // force the collection to use the current dialog settings
        _checkOutCollection.setShowDependencies(_btnDep.isSelected());
        _rulePanel.setOperationCollection((SOACheckOutCollection)_checkOutCollection, false);
		// filterList is the value doReset last read; it is null until a reset has run.
		_checkOutCollection.setFilter(filterList);
        _filters.setFilterList(filterList);
        
    }
      public static void store()
    {
    	// Each setting is appended as a key string followed by its value, in this order:
    	// dependency display, lightweight open, precise-is-imprecise, its configuration flag (read
    	// from getIManPreciseRelationMaster), level limit, revision rule name, check-out filter.
    	// The cast requires the configured Config to be an SOAConfig.
    	Config cfg = ServiceManagerHolder.get().getConfig();
    	SOAConfig icfg = (SOAConfig)cfg;
        SOAServiceManager soasm = SOAServiceManagerHolder.get();
    	SOAPreferenceManager spm = soasm.getSOAPreferenceManager();
    	Boolean checkoutDependecies = new Boolean(cfg.getCheckOutDependenciesShow());
    	props.add("checkout.dependencies.show");
    	props.add(checkoutDependecies);
    	Boolean lightWeight = new Boolean(spm.getLightweight());
    	props.add("sw.openlightweight");
    	props.add(lightWeight);
    	props.add("iman.preciseisimprecise");
    	Boolean precise = new Boolean(icfg.getIManPreciseIsImprecise());
    	props.add(precise);
    	props.add("iman.preciseisimprecise.configuration");
    	Boolean preciseConfiguration = new Boolean(icfg.getIManPreciseRelationMaster());
    	props.add(preciseConfiguration);
    
    	props.add("limit.levels");
    	int limit = cfg.getLimitLevels();
    	props.add(new Integer(limit));
    	OperationElementFilterList filterList = null;
    	String revRuleName = null;
		try
		{
	    	filterList = ServiceManagerHolder.get().getFilterManager().getCheckOutFilter();
	    	revRuleName = soasm.getSOARevisionRuleManager().getDefaultRevisionRuleName();
		}
		catch (CADPDMException e)
		{			
			// A failure in either lookup is only printed; if the filter lookup throws, the rule
			// name is never read and both stay null.
			e.printStackTrace();
		}
    	// The rule and filter pairs are always added; a value that could not be read is null.
    	props.add("revision rulename");
    	props.add(revRuleName);
        props.add("filters.checkout.choices");
    	props.add(filterList);
    }
      public static ArrayList getStoreMap()
      {
    	  // Returns the list object itself, so callers see the entries that later store calls
    	  // append.
    	  return props;
      }
	
}
