// Stand-in for the CAD system's Java API (not the real one): what Model.Export writes (its format and the
// settings the program made).
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.Settings;

public class ExportInstructions extends Settings {

	private final String format;

	protected ExportInstructions(String format) {
		this.format = format;
	}

	/** Stand-in only: the format and settings, as written to the export file. */
	public String describe() {
		return format + " " + this;
	}
}
