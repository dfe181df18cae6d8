package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.gui.AbstractDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 *	dialog for choosing sync roots option
 */
public class SyncRootsDialog extends AbstractDialog
{
	// resource keys
	private static final String ICON_MINIMIZED    = "com.solneno.cadpdm.gui.SyncRootsDialog.iconMin";
	private static final String LABEL_TITLE       = "com.solneno.cadpdm.gui.SyncRootsDialog.lblTitle";
	private static final String LABEL_CURRENT     = "com.solneno.cadpdm.gui.SyncRootsDialog.lblCurrent";
	private static final String LABEL_CHECK_OUTS  = "com.solneno.cadpdm.gui.SyncRootsDialog.lblCheckOuts";
	private static final String LABEL_ALL         = "com.solneno.cadpdm.gui.SyncRootsDialog.lblAll";
	private static final String LABEL_OK          = "com.solneno.cadpdm.gui.SyncRootsDialog.lblOK";
	private static final String LABEL_CANCEL      = "com.solneno.cadpdm.gui.SyncRootsDialog.lblCancel";


	// radio buttons to choose each of the options
	private JRadioButton _currentBtn    = null;
	private JRadioButton _checkOutsBtn  = null;
	private JRadioButton _allBtn        = null;

	/** gap used in GridBagLayout */
	protected final int HGAP = 2;
	protected final int VGAP = 2;

	/**
	 *	  constructor
	 *	  @param owner parent dialog
	 */
	public SyncRootsDialog(Dialog owner)
	{
		// The title has to be fetched statically here because the superclass constructor runs
		// before any instance field or method of this class is usable.
		super(owner, ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		createDialog();
	}

	/**
	 *	  constructor
	 *	  @param owner parent frame
	 */
	public SyncRootsDialog(Frame owner)
	{
		super(owner, ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		createDialog();
	}

	/**
	 *	create main UI components
	 */
	private void createDialog()
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		// setup dialog basics
		setSize(300, 150);
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		// get handle to content pane
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		// get buttons
		_currentBtn = new JRadioButton(rb.getString(LABEL_CURRENT));
		_checkOutsBtn = new JRadioButton(rb.getString(LABEL_CHECK_OUTS));
		_allBtn = new JRadioButton(rb.getString(LABEL_ALL));

		// put them in a group
		ButtonGroup grp = new ButtonGroup();
		grp.add(_currentBtn);
		grp.add(_checkOutsBtn);
		grp.add(_allBtn);

		// setup results
		_currentBtn.setSelected(true);

		// setup cell constraints
		GridBagConstraints gbc 		= new GridBagConstraints();
		gbc.gridx 					= 0;
		gbc.gridy 					= 0;
		// Insets takes top, left, bottom, right, so HGAP lands on top and bottom and VGAP on left
		// and right; both are 2, so swapping them changes nothing today.
		gbc.insets 					= new Insets(HGAP, VGAP, HGAP, VGAP);
		gbc.anchor					= GridBagConstraints.WEST;
		gbc.fill					= GridBagConstraints.VERTICAL;
		gbc.weightx 				= 0;
		// weighty of 1 spreads the extra height of the 150 pixel window evenly across the three
		// rows instead of bunching them in the centre.
		gbc.weighty					= 1;

		// lay out the current radio button
		cp.add(_currentBtn, gbc);

		gbc.gridy++;
		cp.add(_checkOutsBtn, gbc);

		gbc.gridy++;
		cp.add(_allBtn, gbc);

		// Add Ok, Cancel buttons
		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
	}

	/**
	 *  @return selection (should get called upon return)
	 */
	public int getSelection()
	{
		// 0 is returned only if no button is selected; the group starts with the current button
		// selected, so after construction one of 1, 2 or 3 is expected.
		int result = 0;

		if (_currentBtn.isSelected())
		{
			// Callers depend on these codes: 1 current, 2 check-outs, 3 all. Reordering the
			// buttons must not change them.
			result = 1;
		}
		else if (_checkOutsBtn.isSelected())
		{
			result = 2;
		}
		else if (_allBtn.isSelected())
		{
			result = 3;
		}
		return result;
	}
}
