package com.solneno.util;

import com.solneno.gui.DetailMessageData;

import java.util.ArrayList;

/**
 * Interface for objects that provide textual detail data to be displayed.
 *
 * The Messages are returned in an ArrayList. This may be used for anything, however error messages
 * and detailed information are the ones expected to be used.
 */
public interface DetailMessagePrinter {

	/**
	 * Callers add the returned list to their own results, so it must not be null.
	 */
	public ArrayList<DetailMessageData> getDetailMessages();

}
