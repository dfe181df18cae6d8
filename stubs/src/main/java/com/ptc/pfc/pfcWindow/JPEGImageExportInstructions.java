// Stand-in for the CAD system's Java API (not the real one): options of a JPEG image of a window.
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.Settings;
import com.ptc.cipjava.jxthrowable;

public class JPEGImageExportInstructions extends Settings {

	public void SetDotsPerInch(DotsPerInch dpi) throws jxthrowable {
		set("DotsPerInch", dpi);
	}

	public void SetImageDepth(RasterDepth depth) throws jxthrowable {
		set("ImageDepth", depth);
	}
}
