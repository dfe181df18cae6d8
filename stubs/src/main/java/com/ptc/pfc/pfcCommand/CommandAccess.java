// Stand-in for the CAD system's Java API (not the real one): an enumeration (getValue gives its number).
package com.ptc.pfc.pfcCommand;

import com.ptc.cipjava.EnumValue;

public final class CommandAccess extends EnumValue {

	public static final CommandAccess ACCESS_UNAVAILABLE = new CommandAccess(2);
	public static final CommandAccess ACCESS_AVAILABLE = new CommandAccess(4);

	private CommandAccess(int value) {
		super(value);
	}
}
