/*
 * Modal dialog that edits six precision flags of a SOACheckInCollection: BOM, relation and master,
 * each with a precise flag and a preserve flag. activate binds the collection and copies its flags
 * into the check boxes before showing the dialog. validateModel copies the box states back into
 * the collection.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOACheckInCollection;
import com.solneno.gui.AbstractDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SOAPrecisionDialog extends AbstractDialog
{
	public static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.iconMin";
	public static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblTitle";
	public static final String LABEL_NEW_MODELS = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblNew";
	public static final String LABEL_OLD_MODELS = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblOld";
	public static final String LABEL_PRECISE_BOM = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblPreciseBOM";
	public static final String LABEL_PRESERVE_BOM = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblPreserveBOM";
	public static final String LABEL_PRECISE_RELATION = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblPreciseRelation";
	public static final String LABEL_PRESERVE_RELATION = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblPreserveRelation";
	public static final String LABEL_PRECISE_MASTER = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblPreciseMaster";
	public static final String LABEL_PRESERVE_MASTER = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblPreserveMaster";
	public static final String LABEL_OK = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblOK";
	public static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOAPrecisionDialog.lblCancel";
	/**
	 * Bound by activate and null until then; while it is null, updateDialog and validateModel do
	 * nothing.
	 */
	private SOACheckInCollection _collection = null;
	private JCheckBox _preciseBOM = null;
	private JCheckBox _preserveBOM = null;
	private JCheckBox _preciseRelation = null;
	private JCheckBox _preserveRelation = null;
	private JCheckBox _preciseMaster = null;
	private JCheckBox _preserveMaster = null;

	/**
	 * Both constructors take the title from the resource bundle and build the widgets at once;
	 * they differ only in the owner's type.
	 */
	public SOAPrecisionDialog(Dialog owner)
	{
		super(owner, ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		createDialog();
	}

	public SOAPrecisionDialog(Frame owner)
	{
		super(owner, ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		createDialog();
	}

	public boolean activate(SOACheckInCollection c) throws InterruptedException,
	        InvocationTargetException
	{
		// _collection is assigned before updateDialog so the boxes show this collection's flags
		// rather than those of an earlier activation.
		_collection = c;
		updateDialog();
		return super.activate();
	}

	private void createDialog()
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// One GridBagConstraints object is reused for every cell, which is why each add sets again
		// every field it relies on.
		gbc.insets = new Insets(2, 2, 2, 2);
		int row = 0;


		// --------------------------- panel for new (precise) models
		JPanel pNew = new JPanel(new GridBagLayout());
		// row counts within each panel: the three precise boxes take rows 0 to 2 of pNew, and row
		// restarts at 0 for the next panel.
		_preciseBOM = new JCheckBox(rb.getString(LABEL_PRECISE_BOM), false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pNew.add(_preciseBOM, gbc);

		_preciseRelation = new JCheckBox(rb.getString(LABEL_PRECISE_RELATION), false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pNew.add(_preciseRelation, gbc);
		_preciseRelation.setSelected(true);        // always selected and hidden
		_preciseRelation.setVisible(false);

		_preciseMaster = new JCheckBox(rb.getString(LABEL_PRECISE_MASTER), false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pNew.add(_preciseMaster, gbc);

		// ---------------------------- panel for old (imprecise) models
		JPanel pOld = new JPanel(new GridBagLayout());
		pOld.setBorder(new TitledBorder(rb.getString(LABEL_OLD_MODELS)));
		row = 0;
		_preserveBOM = new JCheckBox(rb.getString(LABEL_PRESERVE_BOM), false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pOld.add(_preserveBOM, gbc);

		_preserveRelation = new JCheckBox(rb.getString(LABEL_PRESERVE_RELATION), false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pOld.add(_preserveRelation, gbc);

		_preserveMaster = new JCheckBox(rb.getString(LABEL_PRESERVE_MASTER), false);
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		pOld.add(_preserveMaster, gbc);

		// add the panel for new models to the dialog
		row = 0;
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(pNew, gbc);

		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));

		// pack sizes the dialog from its components' preferred sizes, so no fixed size is set.
		pack();
	}

	public boolean validateModel()
	{
		// Each box goes to its matching setter; with no collection nothing is stored, and true is
		// returned in every case.
		if (_collection != null)
		{
			_collection.setPreciseBOM(_preciseBOM.isSelected());
			_collection.setPreciseBOMPreserve(_preserveBOM.isSelected());

			_collection.setPreciseRelation(_preciseRelation.isSelected());
			_collection.setPreciseRelationPreserve(_preserveRelation.isSelected());

			_collection.setPreciseRelationMaster(_preciseMaster.isSelected());
			_collection.setPreciseRelationMasterPreserve(_preserveMaster.isSelected());
		}
		return true;
	}

	protected void updateDialog()
	{
		// Without a collection the boxes keep the state they already have.
		if (_collection != null)
		{
			_preciseBOM.setSelected(_collection.isPreciseBOM());
			_preserveBOM.setSelected(_collection.isPreciseBOMPreserve());

			_preciseRelation.setSelected(_collection.isPreciseRelation());
			_preserveRelation.setSelected(_collection.isPreciseRelationPreserve());

			_preciseMaster.setSelected(_collection.isPreciseRelationMaster());
			_preserveMaster.setSelected(_collection.isPreciseRelationMasterPreserve());

		}
	}
}
