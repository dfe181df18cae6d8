package com.solneno.gui.stredit;

import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.stredit.StrEdit;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * <p>A dialog for editing strings based on a series of UI components that are mapped into the pattern match
 * and replacement behavior of the {@link StrEdit} class.</p>
 * 
 */
public class StrEditAdvancedDialog extends AbstractDialog
{
	private StrEditPanel _editPanel = null;
	/**
	 * Last editor accepted with OK; restored into the panel on each activate, and null until the
	 * first accepted OK.
	 */
	private StrEdit _previousEditor = null;


	public StrEditAdvancedDialog(String title)
	{
		// All constructors create a modal dialog.
		super(title, true);
		createDialog();
	}

	public StrEditAdvancedDialog(Dialog owner, String title)
	{
		super(owner, title, true);
		createDialog();
	}

	public StrEditAdvancedDialog(Frame owner, String title)
	{
		super(owner, title, true);
		createDialog();
	}

	private void createDialog()
	{
		this.setSize(500,500);
		// Create the Edit panel.
		_editPanel = new StrEditPanel();

		Container cp = this.getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2,2,2,2);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(_editPanel, gbc);
		addStandardButtons("OK", "Cancel");

		GUIUtil.center(this);
	}

	/**
	 * <p>Stop any current edit, run the base OK action and remember the editor if the dialog was
	 * accepted.</p>
	 */
	protected void okAction()
	{
		// Stop any current cell editing.
		getEditPanel().stopEditing();
		// Editing is stopped first so a value still in a cell editor is committed before the base
		// OK action runs.
		super.okAction();
		// check for OK and update the _previousEditor
		if(getStatus())
			_previousEditor = getEditPanel().getEditor();
	}


	/**
	 * <p>Validate the editor of the edit panel.</p>
	 * 
	 * @return
	 * the result of the edit panel's validation.
	 */
	public boolean validateModel()
	{
		return _editPanel.validateEditor();
	}


	/**
	 * <p>Restore the last accepted editor when called on the event dispatch thread and activate the
	 * base class.</p>
	 */
	public boolean activate() throws InterruptedException,InvocationTargetException 
	{
		// The panel is restored only on the event dispatch thread; from other threads the panel is
		// left as it is and only the base activation runs.
		if(SwingUtilities.isEventDispatchThread() )
		{
			getEditPanel().setEditor(_previousEditor);
		}
		return super.activate();
	}


	/**
	 * <p>Return the internal edit panel.</p>
	 * 
	 * @return
	 * the underlying StrEditPanel used by this dialog.
	 */
	public StrEditPanel getEditPanel()
	{
		return _editPanel;
	}
}
