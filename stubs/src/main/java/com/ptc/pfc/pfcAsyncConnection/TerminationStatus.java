// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcAsyncConnection;

import com.ptc.cipjava.EnumValue;

public final class TerminationStatus extends EnumValue {

	public static final TerminationStatus TERM_EXIT = new TerminationStatus(0);

	private TerminationStatus(int value) {
		super(value);
	}
}
