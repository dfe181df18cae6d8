package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.ExceptionUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ThreeState;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Partial implementation of JFrame with common components and behavior.
 * 
 */
public class AbstractFrame extends JFrame implements Busyable,DialogComponentModel {

	private boolean _busy = false;
	private boolean _enableActivationEvent = true;
	/**
	 * Set while a thread off the event dispatch thread waits in setVisibleAndWait; cleared by
	 * hiding the frame or by interruption.
	 */
	private volatile boolean _waiting = false;
	/** ResourceBundle property key for Directories label */
	private final static String LABEL_DIRECTORIES	= "com.solneno.gui.AbstractDialog.lblDirectories";

	private static boolean _isAlwayOnTopEnabled = false;
	
	/** Static callback to alter enabling of always enabling dialog */
	public static void enableAlwaysOnTop(boolean enable)
	{
		_isAlwayOnTopEnabled = enable;
	}
	
	// Counts outstanding setBusy(true) calls
    private int _setBusyCounter = 0;

	/**
	 * Constructor for AbstractFrame.
	 */
	public AbstractFrame() {
		// Passing nulls goes to the two-argument constructor, which installs the BusyGlassPane.
		this(null, null);
	}

	/**
	 * Constructor for AbstractFrame.
	 * @param	title	The Frame window's title.
	 */
	public AbstractFrame(String title) {
		this(title, null);
	}

	/**
	 * Constructor for AbstractFrame.
	 * @param	gc	An instance of GraphicsConfiguration
	 */
	public AbstractFrame(GraphicsConfiguration gc) {
		this(null, gc);
	}

	/**
	 * Constructor for AbstractFrame.
	 * @param	title	The Frame window's title.
	 * @param	gc		An instance of GraphicsConfiguration
	 */
	public AbstractFrame(String title, GraphicsConfiguration gc) {
		super(title, gc);
		setGlassPane(new BusyGlassPane(getRootPane(), this));
	}

	public void setIconImageFromResource(String name)
	{
		ImageIcon icon = GUIUtil.newImageIconFromResource(name);
		if (icon != null)
		{
			setIconImage(icon.getImage());
		}
	}
	
	/**
	 * Added to enable activation event for Frame classes
	 * @param value
	 */
	public void setEnableActivationEvent(boolean value){
		_enableActivationEvent = value;
	}
	
	/*
	 * Shows the frame; callers off the event dispatch thread are held
	 * until the frame is hidden, using the _waiting flag.
	 */
	public void setVisibleAndWait()	{
		if (SwingUtilities.isEventDispatchThread())
		{
			setVisible(true);
		}
		else
		{
			// Set before the hand-off so that a hide during invokeAndWait is not missed.
			_waiting = true;
			Runnable doActivate = new Runnable()
			{
				public void run()
				{
					try {
						setVisibleAndWait();						
					}catch (Exception e) {
					}
				}
			};
			try {
				SwingUtilities.invokeAndWait(doActivate);		
				// Polls every 500 ms until setVisible(false) or hide() clears _waiting; this
				// returns only when the frame is hidden.
				while(_waiting){
					Thread.sleep(500);
				}
				
			}catch (InvocationTargetException e){
				_waiting = false;
			}catch (InterruptedException e) {
				_waiting = false;
		}
			
		}
	}
	
	
	public void setVisible(boolean visible)
	{
		
		boolean enableAlwaysOnTop = _isAlwayOnTopEnabled;
		
		// A non-UNKNOWN override from a subclass wins over the static default.
		if(!setAlwaysOnTopValueOverride().isUnknown())
		{
			enableAlwaysOnTop = setAlwaysOnTopValueOverride().isTrue();
		}

		setAlwaysOnTop(enableAlwaysOnTop);

		// Fires only on a hidden-to-shown change, so repeated setVisible(true) calls do not fire
		// it again.
		if(visible &&!this.isVisible() &&  _enableActivationEvent)
		{
			DialogActivationNotifier.fireDialogActivatedEvent(this);
		}
		
		super.setVisible(visible);
		
		// Releases any thread polling in setVisibleAndWait.
		if(!visible)
			_waiting = false;
	}
	
	
	
	protected ThreeState setAlwaysOnTopValueOverride()
	{
		return ThreeState.UNKNOWN;
	}
	
	
	/**
     * Hides the frame and releases any caller waiting in setVisibleAndWait().
	 */
	public void hide()
	{
		super.hide();
		_waiting = false;
	}
	
	/**
	 * Can be called externally to close this dialog without triggering
	 * validation or other methods from OK button, just as if Cancel
	 * button were pressed
	 */
	public void close()
	{
		if (this.isVisible())
		{
			setVisible(false);
		}
	}	
	
	/**
	 * Returns whether the frame is busy, which prevents some activities
	 */
	public boolean isBusy()
	{
		return _busy;
	}

	/**
	 * Does a call back to the setBusy() of the BusyGlassPane.
	 * Nested calls are counted, so the busy flag (_busy) is only reset
	 * when the last caller unsets it.
	 */
	public synchronized void setBusy(boolean busy)
	{
		Component glassPane = getGlassPane();
		if (glassPane instanceof BusyGlassPane)
		{
			if(busy){
				_setBusyCounter++;
				((BusyGlassPane)glassPane).setBusy(busy);
				_busy = busy;
			}
			else{
				// Extra unsets are logged with a stack trace, and the counter never goes below
				// zero.
				if(_setBusyCounter>0)
					_setBusyCounter--;
				else{
					StringBuffer detailMsg = new StringBuffer("Calls to unset GlassPane exceed calls to set it.");
					detailMsg.append("\n");						
					detailMsg.append(ExceptionUtil.toString(new Throwable()));
					LogHolder.log(Log.HIGH_LEVEL_DEBUG, detailMsg);	
				}
				
				// For example, two sets followed by one unset leave the counter at 1 and the frame
				// still busy.
				if(_setBusyCounter==0){	
					((BusyGlassPane)glassPane).setBusy(busy);
					_busy = busy;
				}
				
			}
		}
		else
		{
			_busy = busy;
		}
	}

	public Object getDialogComponent(String key)
	{
		return null;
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
	 * @param _chooser
	 * This method sets SelectionMode, FileFilter, MultiSelectionEnabled and Title of JFileChooser object
	 * so that it selects a directory instead of a file.
	 */
	public void createDirectoryChooser(JFileChooser _chooser, String title)
	{
		String t = ServiceManagerHolder.get().getResourceBundle().getString(title);
		_chooser.setDialogTitle(t);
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


	@Override
	public boolean isOperationPendingOnWindow()
	{
		// For frame always true
		return true;
	}
	
}
