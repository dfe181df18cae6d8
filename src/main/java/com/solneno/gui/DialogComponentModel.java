package com.solneno.gui;

/**
 * A dialog or frame whose UI components can be looked up by key, so that the automated tester
 * can find and drive them.
 */
public interface DialogComponentModel
{
	/**
	 * Return the UI component based on a unique key.
	 * @param key unique name for this component
	 * @return UI component instance, or null if none
	 */
	public Object getDialogComponent(String key);

	/**
	 * Closes the dialog as if Cancel were pressed.
	 */
	public void close();
}
