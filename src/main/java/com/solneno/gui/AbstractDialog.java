package com.solneno.gui;

import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Partial implementation of JDialog with common components and behavior.
 *
 */
public class AbstractDialog extends JDialog implements Busyable, DialogComponentModel
{
	/** ResourceBundle property key for OK button tool tip */
	protected final static String TOOLTIP_OK 		= "com.solneno.gui.AbstractDialog.tooltipOk";
	/** ResourceBundle property key for Back button tool tip */
	private final static String TOOLTIP_BACK 		= "com.solneno.gui.AbstractDialog.tooltipBack";
	/** ResourceBundle property key for Cancel button tool tip */
	protected final static String TOOLTIP_CANCEL	= "com.solneno.gui.AbstractDialog.tooltipCancel";
	/** ResourceBundle property key for Directories label */
	private final static String LABEL_DIRECTORIES	= "com.solneno.gui.AbstractDialog.lblDirectories";
	
	/**
	 * Read by every dialog on each setVisible call, so changing it affects dialogs shown
	 * afterwards, not ones already visible.
	 */
	private static boolean _isAlwayOnTopEnabled = false;	
	
	/** Static callback to alter enabling of always enabling dialog */
	public static void enableAlwaysOnTop(boolean enable)
	{
		_isAlwayOnTopEnabled = enable;
	}
	
	// Cancel and back flags are static so they are shared across a multi-window workflow
	private static boolean		_cancel = false;
	/**
	 * Static like _cancel: one dialog's Back or Cancel stays visible to the next dialog of the
	 * workflow until someone resets it.
	 */
	private static boolean		_goBack = false;
	private boolean		_busy = false;
	/**
	 * True only after okAction validated successfully; activate() resets it to false before
	 * showing and returns it after.
	 */
	private boolean		_status = false;
	/** Container for dialog "body" area */
	private JPanel	_upperPanel = null;
	/** Container for button area */
	private JPanel	_lowerPanel = null;
	/** The OK button */
	protected JButton	_btnOK = null;
	/** The Cancel button */
	protected JButton	_btnCancel = null;
	/** The Back button */
	protected JButton _btnBack = null;
	/** Container for button area that will always be to the left of original button panel */
	private JPanel _lowerLeftPanel = null;
	/** Container for button area that will always be to the right of original button panel */
	private JPanel _lowerRightPanel = null;
	/**
	 * When false, activate() shows the dialog without firing DialogActivationNotifier.
	 */
	private boolean _enableActivationEvent = true;
	/*
	 * _setBusyCounter counts the outstanding setBusy(true) calls so that
	 * the GlassPane is only unset when the last caller releases it.
	 */
	private Integer _setBusyCounter = 0;	

	/**
	 * Constructor for AbstractDialog.
	 */
	public AbstractDialog()
	{
		// The no-title constructor is the only one that makes the dialog modeless.
		this(GUIUtil.getRootFrame(), null, false);
	}


	/**
	 * Constructor for AbstractDialog.
	 * @param	title	The dialog's title.
	 */
	public AbstractDialog(String title)
	{
		this(GUIUtil.getRootFrame(), title, true);
	}


	/**
	 * Constructor for AbstractDialog.
	 * @param	title	The dialog's title.
	 * @param	modal	Modality
	 */
	public AbstractDialog(String title, boolean modal)
	{
		this(GUIUtil.getRootFrame(), title, modal);
	}


	/**
	 * Constructor for AbstractDialog.
	 * @param	owner			A parent or owner of this modal dialog
	 * @param	title	The dialog's title.
	 * @param	modal	Modality
	 */
	public AbstractDialog(Frame owner, String title, boolean modal)
	{
		// createDialog must run after super so the root pane exists for the glass pane and content
		// pane.
		super(owner, title, modal);
		createDialog();
	}


	/**
	 * Constructor for AbstractDialog.
	 * @param	owner			A parent or owner of this modal dialog
	 * @param	title	The dialog's title.
	 * @param	modal	Modality
	 */
	public AbstractDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		createDialog();
	}
	
	/** 
	 * Builds the content and button areas and adds WindowClosingEventListener as Window Listener
	 */
	private void createDialog()
	{
		// super.getContentPane() is needed here because this class overrides getContentPane() to
		// return _upperPanel, which is still null at this point.
		Container cp = super.getContentPane();
		_upperPanel = new JPanel();
		cp.add(_upperPanel, BorderLayout.CENTER);

		GridLayout layout = new GridLayout();
		layout.setHgap(5);
		_lowerPanel = new JPanel();
		_lowerPanel.setLayout(layout);
		_lowerLeftPanel = new JPanel();
		_lowerRightPanel = new JPanel();
		// A 1-pixel preferred width lets the 0.5 weights share out the extra space, keeping the
		// centre button panel centred whatever the side panels hold.
		_lowerLeftPanel.setPreferredSize(new Dimension(1,0));
		_lowerRightPanel.setPreferredSize(new Dimension(1,0));
		_lowerLeftPanel.setLayout(new BorderLayout(0,0));
		_lowerRightPanel.setLayout(new BorderLayout(0,0));								

		JPanel	btnPanel = new JPanel();
		btnPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets=new java.awt.Insets(5,0,5,0);
		// Each cell spans three rows so that the side panels and the button panel get the same
		// height.
		c.gridheight=3;
		c.gridwidth=1;			
		c.gridx = 0;
		c.gridy = 0;
		c.weightx=0.5;
		c.fill = GridBagConstraints.BOTH;
		c.anchor=GridBagConstraints.WEST;
		btnPanel.add(_lowerLeftPanel, c);
		c.gridx = 1;
		c.gridy = 0;
		c.weightx=0;
		c.fill = GridBagConstraints.NONE;
		c.anchor=GridBagConstraints.CENTER;
		btnPanel.add(_lowerPanel, c);
		c.gridx = 2;
		c.gridy = 0;
		c.weightx=0.5;
		c.fill = GridBagConstraints.BOTH;
		c.anchor=GridBagConstraints.EAST;
		btnPanel.add(_lowerRightPanel, c);
		cp.add(btnPanel, BorderLayout.SOUTH);

		// The glass pane must be a BusyGlassPane, or setBusy only flips the flag and counts
		// nothing.
		setGlassPane(new BusyGlassPane(getRootPane(), this));
		// Closing via the title bar is routed through WindowClosingEventListener, which may refuse
		// while busy.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingEventListener());
	}	

	/**
	 * Adds a panel of buttons to the left of the original lower button panel
	 */
	public void addLeftButtonPanel(JPanel panel)
	{
		// Only one side panel is kept; adding another replaces the previous one.
		if(_lowerLeftPanel.getComponentCount()>0)
			_lowerLeftPanel.removeAll();
		_lowerLeftPanel.add(panel);
	}
	/**
	 * Adds a panel of buttons to the right of the original lower button panel
	 */
	public void addRightButtonPanel(JPanel panel)
	{
		if(_lowerRightPanel.getComponentCount()>0)
			_lowerRightPanel.removeAll();
		_lowerRightPanel.add(panel);
	}	

	/**
	 * Uses the UpperPanel as the content pane!
	 * @return The dialog's main panel.
	 */
	public Container getContentPane()
	{
		// Components added through getContentPane() go above the button row, not into the root
		// content pane.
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
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		// OK:
		_btnOK = new JButton(ok);
		// Throws MissingResourceException if the bundle lacks the tooltip key.
		_btnOK.setToolTipText(rb.getString(TOOLTIP_OK));
		_btnOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Wraps okAction so that a click on Cancel in the meantime is ignored by
					// cancelAction. okAction catches its own validation exceptions, but an
					// exception thrown by an override would skip setBusy(false) and leave the
					// counter raised.
					setBusy(true);
					okAction();
					setBusy(false);
				}
			}
		);
		// Disable focus for buttons as it leaves a messy appearance when dialog is disabled.
		// Removes outer/inner border around button.
		// Tool tip will still show when mouse is over button
		_btnOK.setFocusable(false);
		getButtonPane().add(_btnOK);
		// Clears the shared cancel flag left over from an earlier dialog in the workflow.
		setCancel (false);
		
		// Cancel:
		_btnCancel = new JButton(cancel);
		_btnCancel.setToolTipText(rb.getString(TOOLTIP_CANCEL));
		_btnCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelAction();
				}
			}
		);
		// Disable focus for buttons as it leaves a messy appearance when dialog is disabled.
		// Removes outer/inner border around button.
		// See comments above for the OK button.
		_btnCancel.setFocusable(false);
		getButtonPane().add(_btnCancel);
	}

	/**
	 * Adds standard buttons to dialog
	 * @param ok
	 * @param back
	 * @param cancel
	 */
	public void addStandardButtons(String ok, String back, String cancel)
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();
		// OK:
		_btnOK = new JButton(ok);
		_btnOK.setToolTipText(rb.getString(TOOLTIP_OK));
		_btnOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setBusy(true);
					okAction();
					setBusy(false);
				}
			}
		);
		getButtonPane().add(_btnOK);
		// Unlike the two-button variant, Enter triggers OK here, and these buttons keep focus.
		this.getRootPane().setDefaultButton(_btnOK);

		// Back:
		_btnBack = new JButton(back);
		_btnBack.setToolTipText(rb.getString(TOOLTIP_BACK));
		_btnBack.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					backAction();
				}
			}
		);
		getButtonPane().add(_btnBack);
		

		// Cancel:
		_btnCancel = new JButton(cancel);
		_btnCancel.setToolTipText(rb.getString(TOOLTIP_CANCEL));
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
	}
	
	/**
	 * Button callback for OK. Validates the model and hides the dialog
	 * when validation succeeds. Override for custom processing.
	 * @see #addStandardButtons(java.lang.String, java.lang.String)
	 */
	protected void okAction()
	{
		// Any exception from validateModel leaves the status false, so the dialog stays open.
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


	/**
	 * Button callback for Cancel. Marks the dialog as cancelled and hides it,
	 * unless the dialog is busy. Override for custom processing.
	 * @see #okAction()
	 * @see #addStandardButtons(java.lang.String, java.lang.String)
	 */
	protected void cancelAction()
	{
		// Cancel is ignored while an OK action or other busy work is running.
		if (isBusy())
		{
			return;
		}
		// The flag is static, so a caller can read it after this instance is gone.
		setCancel(true);
		setStatus(false);
		setVisible(false);
	}
	
	/**
	 * Can be called externally to close this dialog without triggering
	 * validation or other methods from OK button, just as if Cancel
	 * button were pressed
	 */
	public void close()
	{
		// Acts only on a visible dialog, so a hidden one keeps its cancel flag and status.
		if (this.isVisible())
		{
			setCancel(true);
			setStatus(false);
			setVisible(false);
		}
	}
	

	/**
	 * Button callback for Back. Sets the back flag and triggers the Cancel button.
	 * @see #okAction()
	 * @see #addStandardButtons(java.lang.String, java.lang.String, java.lang.String)
	 */
	protected void backAction()
	{
		setBack(true);
		// Needs the three-button addStandardButtons; otherwise the Cancel button is null. The
		// click runs cancelAction, so Back also sets the cancel flag.
		getCancelButton().doClick();
	}
	
	/**
	 * @return the _back of the static window previously closed 
	 */
	public static boolean goBack()
	{
		return _goBack;
	}
	
	/**
	 * @param back the _back value to set for any static windows that will be instantiated which needs access to the value
	 */
	public static void setBack(boolean back)
	{
		_goBack = back;
	}
	


	/**
	 * Return the UI component based on a unique key.
	 * @param name unique name for this component (UIComponent)
	 * @return UI component instance, or null if none
	 */
	public Object getDialogComponent(String name)
	{
		return null;
	}

	
	public boolean getCancel()
	{
		return _cancel;
	}
	
	public void setCancel(boolean cancel)
	{
		_cancel = cancel;
	}
	
	public void setEnableActivationEvent(boolean value){
		//Added to enable Activation event for Dialog classes
		_enableActivationEvent = value;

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
	 * Applies the always-on-top setting, or the subclass override of it,
	 * before changing visibility.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// Applied on every show and every hide; a non-UNKNOWN override wins over the static
		// default.
		boolean enableAlwaysOnTop = _isAlwayOnTopEnabled;
		
		if(!setAlwaysOnTopValueOverride().isUnknown())
		{
			enableAlwaysOnTop = setAlwaysOnTopValueOverride().isTrue();
		}

		setAlwaysOnTop(enableAlwaysOnTop);
		
		super.setVisible(visible);
	}
	protected ThreeState setAlwaysOnTopValueOverride()
	{
		return ThreeState.UNKNOWN;
	}
	

	/**
	 * Sets the IconImage of the panel parent container
	 */
	public void setIconImageFromResource(String name){
		// The icon is set on the owner frame only; a dialog owned by another dialog gets no icon.
		Container c = this.getParent();
		if (c instanceof Frame){
			ImageIcon icon = GUIUtil.newImageIconFromResource(name);
			if (icon != null)
				((Frame)c).setIconImage(icon.getImage());
		}
	}
	
	
	/**
	 * Wait for the exit from this dialog.
	 * Calls made on the event disptach thread are executed immediately.
	 * Calls made from other threads are synchronized and the caller is blocked.
	 * @see SwingUtilities#isEventDispatchThread()
	 */
	public boolean activate()
		throws InterruptedException, InvocationTargetException
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			if (_enableActivationEvent)
			{
				DialogActivationNotifier.fireDialogActivatedEvent(this);

			}
			// Reset before showing so a modal dialog returns true only when OK was validated while
			// it was open.
			setStatus(false);
			if (this != null) {
				setVisible(true);
		}
		}
		else
		{
			// Off the event dispatch thread, the call re-enters activate() on that thread and
			// blocks until it finishes; exceptions there are logged, and the status read
			// afterwards is then false.
			Runnable doActivate = new Runnable()
			{
				public void run()
				{
					try {
						activate();
					}catch (Exception e) {
						LogHolder.log(e);
					}
				}
			};
			SwingUtilities.invokeAndWait(doActivate);
		}
		return getStatus();
	}
	
	
	// Busyable Interface for blocking threaded operations while in Dialog.
	public boolean isBusy()
	{
		return _busy;
	}
	
	public void setBusy(boolean busy)
	{
		setBusy(busy, null);
	}
	
    /*
	 * Sets the busy state; a non-null enableFocusTransfer is passed on to the
	 * BusyGlassPane, otherwise its default focus handling is used.
	 */
	public void setBusy(boolean busy,Boolean enableFocusTransfer){
		setBusyWithLock(busy,enableFocusTransfer);
	}

    private synchronized void setBusyWithLock(boolean busy,Boolean enableFocusTransfer)
	{
		Component glassPane = getGlassPane();
		if (glassPane instanceof BusyGlassPane)
		{
			BusyGlassPane busyGlassPane = (BusyGlassPane)glassPane;
			if(busy){
				// Nested setBusy(true) calls stack. For example, two sets followed by one unset
				// leave the counter at 1 and the pane still busy.
				_setBusyCounter++;

				setBusy(busyGlassPane, busy, enableFocusTransfer);
				_busy = busy;
			}
			else{
				// Extra unsets are logged with a stack trace and do not drive the counter below
				// zero.
				if(_setBusyCounter>0)
					_setBusyCounter--;
				else{
					StringBuffer detailMsg = new StringBuffer("Calls to unset GlassPane exceed calls to set it.");
					detailMsg.append("\n");						
					detailMsg.append(ExceptionUtil.toString(new Throwable()));
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, detailMsg);	
				}
				
				if(_setBusyCounter==0){	
					setBusy(busyGlassPane, busy, enableFocusTransfer);
					_busy = busy;
				}	
			}
			
		}
		else{
			_busy = busy;
		}
	}
	
	/**
	 * Added to set the value to the local Glass Pane
	 * @param busyGlassPane
	 * @param busy
	 * @param enableFocusTransfer
	 */
	private void setBusy(BusyGlassPane busyGlassPane,boolean busy,Boolean enableFocusTransfer){
		if(enableFocusTransfer!=null){
			busyGlassPane.setBusy(busy,enableFocusTransfer.booleanValue());
		}else{
			busyGlassPane.setBusy(busy);
		}
	}

	/**
	 * Calls the GUIUtil.invokeOnSeparateThread() method.
	 * @param r Runnable containing a thread to be executed.
	 * @see GUIUtil.invokeOnSeparateThread()
	 */
	public void invokeOnSeparateThread(Runnable r)
	{
		invokeOnSeparateThread(r, null);
	}
	
	
	/**
	 * Calls the GUIUtil.invokeOnSeparateThread() method.
	 * @param r Runnable containing a thread to be executed.
	 * @see GUIUtil.invokeOnSeparateThread()
	 */
	public void invokeOnSeparateThread(Runnable r, Runnable swingr)
	{
		GUIUtil.invokeOnSeparateThread(r, swingr, this);
	}
	

	public static int getThreadCount()
	{
		return GUIUtil.getThreadCount();
	}

	/**
	 * Accessor for the SOA options dialog.
	 * @return always null
	 */
	public static AbstractDialog getSOAOptionsDialog(Component comp)
	{
		return null;
	}

	private class WindowClosingEventListener extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			AbstractWindowClosingEventHandler h = AbstractWindowClosingEventHandler.getWindowClosingEventHandler();
			// The handler decides from the busy state whether closing is allowed; if it refuses,
			// the window stays open.
			if(h.canCloseWindow(isBusy()))
			{
				// cancelAction does nothing while busy, yet dispose still runs if the handler
				// allowed the close.
				cancelAction();
				dispose();
			}
		}
	}
	
	public void joinBackgroundThread() throws InterruptedException
	{
		
	}

	/**
	 * @param _chooser
	 * This method sets SelectionMode, FileFilter, MultiSelectionEnabled and Title of JFileChooser object
	 * so that it selects a directory instead of a file.
	 */
	public void createDirectoryChooser(JFileChooser _chooser, String title)
	{
		String t = ServiceManagerHolder.get().getResourceBundle().getString(title);
		_chooser.setDialogTitle(t);
		// Removing the accept-all filter leaves FolderFilter as the only filter choice.
		_chooser.setAcceptAllFileFilterUsed(false);
		_chooser.setFileFilter(new FolderFilter());
		_chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		_chooser.setMultiSelectionEnabled(false);
	}
	
	/**
	 * This class implements FileFilter to force JFileChooser to list only folders, no file.
	 *
	 */
	private class FolderFilter extends FileFilter
	{
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
		public String getDescription()
		{
			return ServiceManagerHolder.get().getResourceBundle().getString(LABEL_DIRECTORIES);
		}

	}


	/**
	 * Check if this window is holding other operation to complete
	 * 
	 * @return true if there is a pending operation on this window
	 */
	public boolean isOperationPendingOnWindow()
	{
		// Any dialog not closed with a validated OK counts as pending, including one that was
		// never shown.
		return !(getStatus());
	}
	
	public boolean alertPropertyChange(String propName,ArrayList elemsInTc,ArrayList _changedPropCadIds)
	{
		return true;
	}


}
