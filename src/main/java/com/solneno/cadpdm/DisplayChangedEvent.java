/*
 * Carries the CheckOutElement whose display changed, as both the event source and a typed field.
 */
package com.solneno.cadpdm;

import java.util.EventObject;

public class DisplayChangedEvent extends EventObject {

	private CheckOutElement _elemChanged = null;
	
	public DisplayChangedEvent(CheckOutElement elem) {
		super(elem);
		_elemChanged = elem;
	}

	public CheckOutElement getDisplayChangedElem() {
		return _elemChanged;
	}

}
