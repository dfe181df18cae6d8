package com.solneno.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Partial implementation of JFrame with common components and behavior.
 *  --The getButtonPane() method is from JDialog's implementation.
 * 
 */
public class AbstractFrameDialog extends AbstractFrame {

	/**
	 * This shadows AbstractFrame._busy; isBusy() and setBusy() use the inherited field, so this
	 * one is never read here.
	 */
	private boolean _busy = false;
	private boolean		_status = false;
	/** Container for dialog "body" area */
	private JPanel	_upperPanel = null;
	/** Container for button area */
	private JPanel	_lowerPanel = null;
	/** The OK button */
	private JButton	_btnOK = null;
	/** The Cancel button */
	private JButton	_btnCancel = null;

	/**
	 * Constructor for AbstractFrameDialog.
	 */
	public AbstractFrameDialog() {
		// The no-argument constructor of AbstractFrame has already installed the BusyGlassPane.
		createDialog();
	}

	/**
	 * Constructor for AbstractFrameDialog.
	 * @param	title	The Frame window's title.
	 */
	public AbstractFrameDialog(String title) {
		super(title);
		createDialog();
	}


	private void createDialog()
	{
		// super.getContentPane() is needed here because getContentPane() is overridden to return
		// _upperPanel, which is still null here.
		Container cp = super.getContentPane();
		_upperPanel = new JPanel();
		cp.add(_upperPanel, BorderLayout.CENTER);

		GridLayout layout = new GridLayout();
		layout.setHgap(5);
		_lowerPanel = new JPanel();
		_lowerPanel.setLayout(layout);

		JPanel	btnPanel = new JPanel();
		// Under FlowLayout, the button grid stays at its preferred size, centred.
		btnPanel.add(_lowerPanel);
		cp.add(btnPanel, BorderLayout.SOUTH);
	}


	/**
	 * Add your components to the returned Container to create
	 * the interface proper.
	 * Uses the UpperPanel as the content pane!
	 * @return the dialog's main upper panel for content add().
	 */
	public Container getContentPane()
	{
		return _upperPanel;
	}


	/**
	 * Add buttons to the returned container or use addStandardButtons()
	 * for OK and Cancel.
	 * @return a Container component for buttons.
	 * @see #addStandardButtons(java.lang.String, java.lang.String)
	 */
	public final Container getButtonPane()
	{
		return _lowerPanel;
	}


	/**
	 * Get the Cancel button instance.
	 * @return The Cancel button for the dialog's Cancel button.
	 */
	public JButton getCancelButton()
	{
		return _btnCancel;
	}


	/**
	 * Get the OK button instance.
	 * @return The OK button for the dialog's default button.
	 */
	public JButton getOKButton()
	{
		return _btnOK;
	}


	/**
	 * Add the OK and Cancel buttons.
	 * The "action" for these buttons is okAction() and cancelAction() 
	 * to allow custom processing of the buttons events.
	 * Use getButtonPane().add(JButton) and setDefaultButton() to add
	 * and define your own buttons.
	 * @param ok The text label for the OK button.
	 * @param cancel The text label for the Cancel button.
	 * @see #getButtonPane()
	 * @see javax.swing.JRootPane#setDefaultButton(javax.swing.JButton)
	 */
	public void addStandardButtons(String ok, String cancel)
	{
		// OK:
		_btnOK = new JButton(ok);
		_btnOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					
					// Makes cancelAction ignore Cancel while OK is running; okAction catches
					// validation exceptions itself.
					setBusy(true);
					okAction();
					setBusy(false);
				}
			}
		);
		getButtonPane().add(_btnOK);
		this.getRootPane().setDefaultButton(_btnOK);


		// Cancel:
		_btnCancel = new JButton(cancel);
		_btnCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelAction();
				}
			}
		);
		getButtonPane().add(_btnCancel);

		// Closing the window using the "x" icon at the top
		addWindowListener (new WindowAdapter () 
			{
				// Each call to addStandardButtons adds another listener, so closing would then run
				// cancelAction more than once.
				public void windowClosing (WindowEvent e)
				{
					cancelAction();
				}
			}
		);
	}

	/** Button callback for OK. Validates the model and hides the frame
	 * when validation succeeds. Override for custom processing.
	 * @see #addStandardButtons(java.lang.String, java.lang.String)
	 */
	protected void okAction()
	{
		// An exception from validateModel leaves the status false, so the frame stays open.
		_status = false;
		
		try
		{
			setStatus(validateModel());
		}
		catch(Exception x)
		{
			
		}
		
		if (getStatus())
			setVisible(false);
	}
	
	/** Button callback for Cancel. Hides the frame unless it is busy.
	 * Override for custom processing.
	 * @see #addStandardButtons(java.lang.String, java.lang.String)
	 */
	protected void cancelAction()
	{
		// Cancel and the title-bar close are ignored while busy.
		if (isBusy())
		{
			return;
		}
		setStatus(false);
		setVisible(false);
	}
	
	
	/**
	 * Validates the dialog's model.
	 * @return true if the dialog may be closed with OK
	 */
	public boolean validateModel()
	{
		return true;
	}


	// Implementation Interface
	public boolean getStatus()
	{
		return _status;
	}
	public void setStatus(boolean status)
	{
		_status = status;
	}
	
	/**
	 * Wait for the exit from this dialog.
	 */
	public boolean activate()
		throws InterruptedException, InvocationTargetException
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			setStatus(false);
			// On the event dispatch thread, a frame does not block, so the status returned is
			// normally still false.
			setVisible(true);
		}
		else
		{
			setStatus(false);
			// Blocks the caller until the frame is hidden, so the status reflects how it was
			// closed.
			setVisibleAndWait();
		}
		return getStatus();
	}
	
	
	public void invokeOnSeparateThread(Runnable r)
	{
		invokeOnSeparateThread(r, null);
	}

	
}
