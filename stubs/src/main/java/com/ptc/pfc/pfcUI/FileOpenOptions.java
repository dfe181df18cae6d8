// Stand-in for the CAD system's Java API (not the real one): options of the file open dialog.
package com.ptc.pfc.pfcUI;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class FileOpenOptions extends Settings {

	public void SetDialogLabel(String label) throws jxthrowable {
		set("DialogLabel", label);
	}
}
