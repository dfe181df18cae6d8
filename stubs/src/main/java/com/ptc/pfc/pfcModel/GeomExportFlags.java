// Stand-in for the CAD system's Java API (not the real one): geometry options of a STEP or IGES export.
package com.ptc.pfc.pfcModel;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class GeomExportFlags extends Settings {

	public void SetBezier(boolean value) throws jxthrowable {
		set("Bezier", value);
	}

	public void SetExtendSRF(boolean value) throws jxthrowable {
		set("ExtendSRF", value);
	}
}
