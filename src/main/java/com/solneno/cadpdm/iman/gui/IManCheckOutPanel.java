/*
 * Builds a titled panel with one row: a stretching comment field, a change-ID label and a
 * fixed-width change-ID field, with texts from the service manager's resource bundle. The
 * constructor builds the children, so they exist before any other method runs. Getters trim text
 * or give null for empty text, and setters turn null into blank.
 */
package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ObjectUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for entering a check-out comment and change ID.
 */
public class IManCheckOutPanel extends JPanel
{
	/** The panel title identifier in the bundle*/
	private static final String LABEL_TITLE = "com.solneno.cadpdm.iman.gui.IManCheckOutPanel.lblTitle";

	/** The changeID label title identifier in the bundle*/
	private static final String LABEL_CHANGE_ID = "com.solneno.cadpdm.iman.gui.IManCheckOutPanel.lblChangeID";

	/**
	 * The comment field is the only child with weightx 1.0, so it takes all extra width in the
	 * row.
	 */
	private JTextField _comment = null;
	private JTextField _changeID = null;
	private JLabel _changeIDLabel = null;

	/**
	 * IManCheckOutPanel constructor.
	 */
	public IManCheckOutPanel() 
	{ 
			// The grid-bag layout must be in place before createPanel adds children with
			// constraints.
			super(new GridBagLayout());
			createPanel();
	}

	/** Create the check-out panel */
	private void createPanel()
	{
		final ServiceManager sm = ServiceManagerHolder.get();
		final ResourceBundle rb = sm.getResourceBundle();

		setBorder(
				BorderFactory.createTitledBorder( 
					rb.getString(LABEL_TITLE)
					)
				);

		// One constraints object is reused for all three children, so every field is set again
		// before each add.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);

		_comment = new JTextField();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		add(_comment, gbc);

		_changeIDLabel = new JLabel(rb.getString(LABEL_CHANGE_ID));
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(_changeIDLabel, gbc);

		_changeID = new JTextField(16);
		// Pinning the minimum size to the preferred size keeps the 16-column field from shrinking
		// when the panel gets narrow.
		_changeID.setMinimumSize(_changeID.getPreferredSize());
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(_changeID, gbc);
	}

	public void addActionListener(ActionListener l)
	{
		_comment.addActionListener(l);
		_changeID.addActionListener(l);
	}

	/**
	 * Forwards the state to the two fields and the label.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		_comment.setEnabled(enabled);
		_changeID.setEnabled(enabled);
		_changeIDLabel.setEnabled(enabled);
	}

	public String getComment()
	{
		String result = _comment.getText();

		// Empty text gives null; other text is trimmed, so " A1 " gives "A1".
		if (ObjectUtil.isEmpty(result)) result = null;
		else result = result.trim();

		return result;
	}

	public void setComment(String comment)
	{
		// Null is stored as blank text.
		if (comment == null) comment = "";
		_comment.setText(comment);
	}

	public String getChangeID()
	{
		String result = _changeID.getText();

		if (ObjectUtil.isEmpty(result)) result = null;
		else result = result.trim();

		return result;
	}

	public void setChangeID(String id)
	{
		if (id == null) id = "";
		_changeID.setText(id);
	}
}
