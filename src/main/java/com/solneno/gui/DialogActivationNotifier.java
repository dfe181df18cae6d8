package com.solneno.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered listeners when a dialog or frame is activated.
 */
public class DialogActivationNotifier
{
	/**
	 * One static list is shared by the whole application. A listener added twice is notified
	 * twice, and remove takes out one entry.
	 */
	private static List<ActiveDialogListener> _listeners = new ArrayList<ActiveDialogListener>();

	public static void addDialogActivatedListener(ActiveDialogListener listener)
	{
		_listeners.add(listener);
	}

	public static void removeDialogActivatedListener(ActiveDialogListener listener)
	{
		_listeners.remove(listener);
	}

	public static void fireDialogActivatedEvent(DialogComponentModel dialog)
	{
		// The size is read on every pass, so a listener added during the loop is notified too. A
		// listener removed during the loop can cause the next one to be skipped.
		for (int i = 0; i < _listeners.size(); i++)
		{
			_listeners.get(i).dialogActivated(dialog);
		}
	}

	public static interface ActiveDialogListener
	{
		/**
		 * @param dialog the dialog that is being shown
		 */
		public void dialogActivated(DialogComponentModel dialog);
	}
}
