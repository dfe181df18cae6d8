/*
 * Receives DisplayChangedEvent notifications through a single displayChanged callback.
 */
package com.solneno.cadpdm;

import java.util.EventListener;

public interface DisplayChangedListener extends EventListener {

	public void displayChanged(DisplayChangedEvent e);

}
