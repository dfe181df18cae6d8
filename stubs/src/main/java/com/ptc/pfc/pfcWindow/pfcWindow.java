// Stand-in for the CAD system's Java API (not the real one): factory of image export options.
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.jxthrowable;

public class pfcWindow {

	public static JPEGImageExportInstructions JPEGImageExportInstructions_Create(double width, double height)
			throws jxthrowable {
		JPEGImageExportInstructions i = new JPEGImageExportInstructions();
		i.set("Width", width);
		i.set("Height", height);
		return i;
	}
}
