/*
 * A Swing panel that implements the check-out options view. Its background-export, update-from-BOM
 * and show-dependencies checkboxes and a levels limit panel are stacked in one column under a
 * titled border. Each checkbox listener forwards the box's current selection to the model given at
 * construction. The view methods let the model read and set selection, enablement and visibility.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.LimitPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SOACheckOutOptionsPanel extends JPanel implements SOACheckOutOptionsView
{
	/**
	 * Every checkbox listener calls it without a null check, so the model must be non-null before
	 * any click.
	 */
	private SOACheckOutOptionsModel _model = null;
	
	private JCheckBox _btnShowDep = null;
	private JCheckBox _btnUpdateFromBOM = null;
	private JCheckBox _btnBackgroundExport = null;
    private LimitPanel _levels = null;
	
	
	private static final String LABEL_CHECKOUT_OPTIONS = 
        "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckOutOptions"; 
	private static final String LABEL_LEVELS = 
        "com.solneno.cadpdm.gui.FilterPanel.lblLevels";
	private static final String LABEL_SHOW_DEPENDENCIES = 
        "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutShowDep";
	private static final String LABEL_UPDATE_FROM_BOM = 
        "com.solneno.ipemsoa.gui.FolderTreeDialog.lblSync";
	private static final String LABEL_LOAD_MODELS = 
        "com.solneno.ipemsoa.gui.FolderTreeDialog.lblCheckoutOpenAll";
	private static final String LABEL_BACKGROUND_EXPORT =
        "com.solneno.cadpdm.soa.gui.SOACheckOutOptionsPanel.lblBackgroundExport";
	
	public SOACheckOutOptionsPanel(SOACheckOutOptionsModel model)
	{
		super(new GridBagLayout());

		_model = model;

		createComponents();
	}

	private void createComponents()
	{
		final ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		
        // Background export starts unselected, show dependencies starts from the config's
        // getCheckOutDependenciesShow value, and update from BOM starts unselected by JCheckBox
        // default.
        _btnBackgroundExport = new JCheckBox( 
						rb.getString(LABEL_BACKGROUND_EXPORT),
                        false);
        _btnBackgroundExport.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Both branches just pass the box's current selection state to the model.
						if (_btnBackgroundExport.isSelected())
						{
							_model.onBackgroundExportChanged(true);
						}
						else
						{
							_model.onBackgroundExportChanged(false);
						}
					}
				});
        
		// Checkout Show Dependencies
		_btnShowDep = new JCheckBox( 
			rb.getString(LABEL_SHOW_DEPENDENCIES),
			ServiceManagerHolder.get().getConfig().getCheckOutDependenciesShow());
		_btnShowDep.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object src = e.getSource();
				if (src instanceof JCheckBox)
				{
				    _model.onShowDependenciesChanged( _btnShowDep.isSelected() );
				}
			}	
		});

		// Update From BOM
		_btnUpdateFromBOM = new JCheckBox(rb.getString(LABEL_UPDATE_FROM_BOM));
		_btnUpdateFromBOM.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
		        _model.onUpdateFromBOMChanged(_btnUpdateFromBOM.isSelected());
		    }
		});

		// A single empty border instance replaces the default border on all three checkboxes and
		// the levels panel.
		Border empty = BorderFactory.createEmptyBorder();
		_btnShowDep.setBorder(empty);
		_btnUpdateFromBOM.setBorder(empty);
		_btnBackgroundExport.setBorder(empty);

        // The levels limit is tied to the hierarchical traversal operation class; applyLevels
        // forwards to this panel's apply.
        _levels = new LimitPanel(
			      rb.getString(LABEL_LEVELS),
				  false,
				  InterruptibleOperationHelper.HierarchicalTraversalOperation.class,
				  true);
		_levels.setBorder(empty);

		setBorder(new TitledBorder(rb.getString(LABEL_CHECKOUT_OPTIONS)));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		// Rows 0 to 3, in order: background export, update from BOM, show dependencies and levels.
		// gridy++ keeps the other constraints, and only the levels row switches to centered.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		add(_btnBackgroundExport, gbc);
        
        gbc.gridy++;
        add(_btnUpdateFromBOM,gbc);
        
		gbc.gridy++;
		add(_btnShowDep, gbc);
		
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.CENTER;
		add(_levels, gbc);
	}

	// -- Inherited methods from SOACheckOutOptionsView --------------------------

	public boolean isShowDependenciesSelected()
	{
		return _btnShowDep.isSelected();
	}
	
	public void setShowDependenciesSelected(boolean selected)
	{
		_btnShowDep.setSelected(selected);
	}
	
	public void setUpdateFromBOMEnabled(boolean enabled)
	{
		_btnUpdateFromBOM.setEnabled(enabled);
	}
	
	public void setUpdateFromBOMVisible(boolean visible)
	{
		_btnUpdateFromBOM.setVisible(visible);
	}
	
    public void setBackgroundExportVisible(boolean visible)
    {
        _btnBackgroundExport.setVisible(visible);
    }
	public boolean isUpdateFromBOMSelected()
	{
		return _btnUpdateFromBOM.isSelected();
	}
	
	public void setUpdateFromBOMSelected(boolean selected)
	{
		_btnUpdateFromBOM.setSelected(selected);
	}
	
	public void setLevelsVisible(boolean visible)
	{
		this._levels.setVisible(visible);
	}
	
	public void applyLevels()
	{
		this._levels.apply();
	}	
	public void setShowDependenciesEnabled(boolean enabled){
	    _btnShowDep.setEnabled(enabled);
	}
	/**
	 * Maps a string key to one of the three checkboxes. An unknown key returns null, and a null
	 * key throws NullPointerException in the string switch. This method is not declared in
	 * SOACheckOutOptionsView.
	 */
	public Object getDialogComponent(final String key){
	    Object result = null;
	    switch(key){
	    case "CHECKBOX_BACKGROUND_EXPORT":
	        result = _btnBackgroundExport;
	        break;
	    case "CHECKBOX_SHOW_DEPENDENCIES":
	        result = _btnShowDep;
	        break;
	    case "CHECKBOX_UPDATE_FROM_BOM":
	        result = _btnUpdateFromBOM;
	        break;
	    }
	    return result;
	}
	@Override
	public void setBackgroundExportSelected(boolean selected)
	{
	    _btnBackgroundExport.setSelected( selected );
	}
	  public void setBackgroundExportEnabled(boolean enabled){
	        _btnBackgroundExport.setEnabled(enabled);
	    }
}
